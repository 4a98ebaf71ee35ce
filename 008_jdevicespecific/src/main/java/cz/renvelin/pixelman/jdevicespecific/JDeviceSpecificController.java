/*
 * Controls the device-specific settings window for one device. init accepts only certain chip
 * types or the composite and file interfaces, and createView picks the matching view subclass.
 * Acquisition and configuration callbacks reach that view only while it is visible. mRunning
 * records whether an acquisition series is in progress, so the view's enabled state can be
 * restored whenever it becomes visible again.
 */
package cz.renvelin.pixelman.jdevicespecific;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithView;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;

import java.util.List;

public class JDeviceSpecificController  extends DevControllerWithView<JDeviceSpecificView> 
{
	private DockViewInterface mCtrlUIDockView = null;
	private boolean mViewVisible = false;
	private boolean mRunning = false;
	
	public JDeviceSpecificController() {
		super();
		mDockViewID = "ctrluidevspecdock";
		
	}
	
	@Override
	public void init(PixelmanFuncsInterface PixelmanFuncs, int device_id, DevInfo dev_info)
	{
	    // Device info and id are stored before the filter below, so they are set even for a
	    // rejected device.
	    mDeviceInfo = dev_info;

		mDevID = device_id;

		// A rejected device returns before super.init and loadSettings, so it gets no base
		// initialization and no loaded settings.
		if (!(dev_info.mpxType == 3 || 
			  dev_info.mpxType == 2 ||
			  dev_info.mpxType == 5 || 
			  dev_info.mpxType == 4 ||
			  dev_info.ifaceType == 12 || dev_info.ifaceType==2))	// composite or file
			return;
		
		super.init(PixelmanFuncs, device_id, dev_info);
		loadSettings();
	}
	
	protected JDeviceSpecificView createView()
	{
    	// Interface type is tested before chip type, so a file or composite device gets FileDevice
    	// or Composite whatever its mpxType. Any combination not matched below, such as mpxType 4,
    	// yields null.
    	if (mDeviceInfo.ifaceType == 2)
    		return new FileDevice(mDevID, mDeviceInfo);
    	
    	if (mDeviceInfo.ifaceType == 12)
    		return new Composite(mDevID, mDeviceInfo);
    	
    	
    	if (mDeviceInfo.mpxType == 5)
    		return new Medipix3Rx(mDevID, mDeviceInfo);  
    	
    	if (mDeviceInfo.mpxType == 3 || mDeviceInfo.mpxType == 2)
    		return new Medipix2(mDevID, mDeviceInfo);
    	
    	return null;
	}

	public void start()
	{
		if (mView != null)
			((JDeviceSpecificView)mView).start();
	}

	public void onDacChanged()
	{
		if (mView != null && mViewVisible) ((JDeviceSpecificView)mView).onDacChanged();	
	}

	public void onAcqCompleted()
	{
		if (mView != null && mViewVisible) ((JDeviceSpecificView)mView).onAcqCompleted();	
	}

	public void onAcqSerCompleted()
	{
		// mRunning is updated even while the view is hidden, so viewVisibleChanged can later apply
		// the right enabled state.
		mRunning = false;
		if (mView != null && mViewVisible) 
		{
			((JDeviceSpecificView)mView).setGuiEnabledState(true);
			// Re-enables the GUI first, then reuses the per-acquisition refresh. The view's own
			// onAcqSerCompleted hook is not called.
			onAcqCompleted();
		}
	}
	
	public void onAcqStarted()
	{
		mRunning = true;
		if (mView != null && mViewVisible)
		{
			((JDeviceSpecificView)mView).setGuiEnabledState(false);
			((JDeviceSpecificView)mView).onAcqStarted();
		}
	}

	public void onDevStgChanged()
	{
		if (mView != null && mViewVisible) ((JDeviceSpecificView)mView).onDevStgChanged();	
	}
	
	public void onPixCfgChanged()
	{
		if (mView != null &&  mViewVisible) ((JDeviceSpecificView)mView).onPixCfgChanged();
	}

	public void onHwInfoChanged()
	{
		if (mView != null &&  mViewVisible) ((JDeviceSpecificView)mView).onHwInfoChanged();
	}

	@Override
  protected List<DockViewInterface> getDockDevViewsList() {
		return null;
   }

	@Override
	protected void setViewTitle() 
	{
	    if(mView == null) return;
	    
		if (mDeviceInfo == null)
		{
			mView.setViewTitle(getPluginLongName());
			return;
		}
		
		// A serial reported by the view takes precedence. When the view returns null, the numeric
		// ifaceSerial from DevInfo is used.
		String ifaceSerial =  mView.getIfaceSerial();
		if (ifaceSerial == null)
			ifaceSerial = String.valueOf(mDeviceInfo.ifaceSerial);
		
		// editable device names
		if ( ! mCustomName.equals(""))
			mView.setViewTitle(getPluginLongName() + " (" + mCustomName + ")");
		else
			mView.setViewTitle(getPluginLongName() + 
					" (" +	mDeviceInfo.ifaceName + ": " + ifaceSerial + 
					", Chip: " + mDeviceInfo.chipboardID + ")");
		
	}

    @Override
    protected void onViewCloseAction() 
    {
    }

    @Override
    protected String getPluginShortName() {
      return "jdevicespecific";
    }

    @Override
    protected String getPluginLongName() {
      return "Device Specific Settings";
    }

    @Override
	protected void viewVisibleChanged(boolean visible) 
	{
		mViewVisible = visible;
		// Events are only forwarded while the view is visible, so values are refreshed when it
		// becomes visible to catch up on missed changes. The enabled state is applied whether the
		// view is shown or hidden.
		if (visible) ((JDeviceSpecificView)mView).refreshValues();
		((JDeviceSpecificView)mView).setGuiEnabledState(!mRunning);
	}

		
	public void setCtrlUI(DockViewInterface dockView)
	{
		mCtrlUIDockView = dockView;
		addDockView(dockView);
	}
	
	public boolean hasCtrlUI()
	{
		return (mCtrlUIDockView != null);
	}
	
	@Override
	public void loadSettings() {
	  // The base class loads mSettings first, then the view reads its own values from it.
	  // saveSettings follows the same order.
	  super.loadSettings();
	  if (mView != null)
		  ((JDeviceSpecificView)mView).loadSettings(mSettings);
	    
	}

	@Override
	public void saveSettings() {
	  super.saveSettings();
	  if (mView != null)
		  ((JDeviceSpecificView)mView).saveSettings(mSettings);
	  }
}
