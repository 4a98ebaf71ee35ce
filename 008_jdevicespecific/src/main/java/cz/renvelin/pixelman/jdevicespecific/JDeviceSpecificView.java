/*
 * Abstract base for the per-device settings windows that keeps the device id, its DevInfo and a
 * HwInfos for that device. layoutPanels places the main panel in the frame under a menu bar
 * holding the docking menu. The controller's event calls land on empty hooks that subclasses
 * override.
 */
package cz.renvelin.pixelman.jdevicespecific;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.easyapi.HwInfos;
import cz.renvelin.pixelman.shared.gui.TitledPanel;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;

import java.awt.LayoutManager;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

abstract public class JDeviceSpecificView extends DevView
{
	/**
	 * Lets a TitledPanel ask for a drop-down menu, which each subclass supplies through
	 * getPanelPopupMenu.
	 */
	class PanelWithMenu extends JPanel implements TitledPanel.DropMenuInterface
	{
		public PanelWithMenu(LayoutManager lm){super(lm);}
		public PanelWithMenu(){super();}
		
		public JPopupMenu getDropMenu() {return getPanelPopupMenu();}
	}
	
	protected PanelWithMenu jPnlMainPanel = new PanelWithMenu();
  protected DevInfo mDevInfo;
  protected HwInfos mHwInfos;
  protected int mDevID;
  protected JMenuBar mMenuBar = new JMenuBar();
  protected PixelmanFuncsInterface mFuncs = SharedFuncs.getPixelmanFuncs();
  
	public JDeviceSpecificView(int device_id, DevInfo dev_info)
	{
		super();
		mDevID = device_id;
		mDevInfo = dev_info;
		mHwInfos = HwInfos.create(device_id);
	}

	public void start()
	{
	}
	
	/**
	 * No-op by default. The controller passes false while an acquisition runs and true once the
	 * series ends.
	 */
	public void setGuiEnabledState(boolean enabled)
	{
	}

	public void refreshValues()
	{
	}

	protected void layoutPanels()
	{
		mFrame.add(jPnlMainPanel);
		mMenuBar.add(mDockingMenu);
		mFrame.setJMenuBar(mMenuBar);
	}
	
	abstract protected JPopupMenu getPanelPopupMenu();
	
	protected void onDacChanged() {};
	protected void onAcqCompleted() {};
	protected void onAcqSerCompleted() {};
	protected void onAcqStarted() {};
	protected void onDevStgChanged() {};
	protected void onPixCfgChanged() {};
	protected void onHwInfoChanged() {};
	
	protected JPanel getMainPanel()
	{
		return jPnlMainPanel;
	}
	
	/**
	 * Returning null makes the controller fall back to the DevInfo serial in the window title.
	 */
	protected String getIfaceSerial()
	{
		return null;
	}

	protected void saveSettings(Settings settings) {}
	protected void loadSettings(Settings settings) {}
	
	protected JMenuBar getMainMenuBar()
	{
		return mMenuBar;
	}
}
