package cz.renvelin.pixelman.jpreview;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.ObjectInfo;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.CallbackFuncInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.multidevmgr.DockView;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;
import cz.renvelin.pixelman.shared.multidevmgr.NewControllerInterface;
import cz.renvelin.pixelman.shared.multidevmgr.TilesDockView;

import java.util.ArrayList;

import net.miginfocom.swing.MigLayout;

/**
 * Main class of the JPreview plugin. 
 *
 */
public class JPreview implements JPluginInterface {
	
	
	/** Reference to the Pixelman functions interface */
	private PixelmanFuncsInterface mPixelmanFuncs;		
	
	/** Reference to the JPluginsManager */
	private JPluginsManagerInterface mPluginsMgr = null;
		
	/** MultiDockViewMgr */
	private MultiDevMgrWithDockView<PreviewController, DockViewInterface> mPreviewManager;
	
	/** Main DockView of the plugin. */
	private DockView mPreviewDockView = new DockView(DOCK_ID, "", 1070, 760);
	
	/** Observable called when a new DevID is created (PreviewControler is made). */
	private Observable<Integer> mNewPreviewObservable = new Observable<Integer>();
	
	/** TilesDockView - overview tiles view of all opened multidevices views. */
	private TilesDockView mTilesPreviewDockView = new TilesDockView(OVERVIEW_DOCK_ID, "Preview Overview");
	
	
	
	
	
	/** Plugin name. */
	public static final String PLUGIN_NAME = "jpreview";
	
	/** DockView ID. */
	public static final String DOCK_ID = PLUGIN_NAME + "dock";
	
	/** TilesDockView (preview overview) ID. */
	public static final String OVERVIEW_DOCK_ID = "jtiles" + "preview" + "dock";
	
	/** Section name in settings. */
	public static final String STG_SECTION_PREVIEWDOCK = "PreviewViewSettings";
	
	/** View prefix. */
	public static final String STG_PREFIX_PREVIEWDOCK = "View";
	
	
	
	/** String ID for plugin manager - dockview of SingleImageView for a one Dac panel. */
	public static final String PREVIEW_DAC_DOCKVIEW = "PreviewDacDockView";
	
	/** Description for plugin manager - dockview of SingleImageView for a one Dac panel. */
	public static final String PREVIEW_DAC_DOCKVIEW_DSC = "DockView of Preview Window for Dac Panel";
	
	/** String ID for plugin manager - dockview of SingleImageView from PixCfgCtrlUi. */
	public static final String PREVIEW_CTRLUI_DOCKVIEW = "PreviewCtrlUiDockView";
	
	/** Description for plugin manager - dockview of SingleImageView from PixCfgCtrlUi. */
	public static final String PREVIEW_CTRLUI_DOCKVIEW_DSC = "DockView of Preview Window for JMpxCtrlUI";
		
	
	public static final String NEW_PREVIEW_OBSERVABLE = "NewPreviewObservable";
	
	public static final String NEW_PREVIEW_OBSERVABLE_DSC = "Observable for New Preview Window (parameter devID)";
	
	
	
	private static final int DEFAULT_WIDTH = 1070, DEFAULT_HEIGHT = 760;
	
	
	

	@Override
	public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, String tempDir, String nativeLibDir){
				
		// Refuses to load with -1 when the shared library version check fails for version 19.
		if ( ! SharedFuncs.checkSharedVersion(19, PLUGIN_NAME) ) return -1;
		
		// JAR DEPENDENCY CHECK
		checkExtDepencies();		
		
		// storing ref
		mPixelmanFuncs = pixelmanFuncsInterface;
		
		ArrayList<DockViewInterface> dockViews = new ArrayList<DockViewInterface>();
		dockViews.add(mPreviewDockView);		
		dockViews.add(mTilesPreviewDockView);
		
		// MultiDockViewMgr
		mPreviewManager = new MultiDevMgrWithDockView<PreviewController, DockViewInterface>(
			PreviewController.class, dockViews, mPixelmanFuncs);
		
		// Both observers must be set before initialize so controllers created during it are
		// reported.
		mPreviewManager.setNewControllerInterface(new NewPreviewControllerObserver());
		mPreviewManager.setNewControllerStarted(new PreviewControllerStartedObserver());
		mPreviewManager.initialize();
		
		// initializing JPreviewAPI
		JPreviewAPI.initialize(pixelmanFuncsInterface, mPreviewManager);
		
		// REGISTERING PIXELMAN CALLBACKS
		mPixelmanFuncs.registerCallback("mpxctrl",
			"AcqCompleted",
			new AcqCompletedHandler(), (long)0);
		
		mPixelmanFuncs.registerCallback("mpxctrl",
			"PixCfg",
			new PixelCfgChangedHandler(), (long)0);		
		
		
		// PLUGIN MANAGER
		if ( mPluginsMgr != null ){
			ObjectInfo objectInfo =
				new ObjectInfo(NEW_PREVIEW_OBSERVABLE, NEW_PREVIEW_OBSERVABLE, mNewPreviewObservable);
			// -1 registers the object for the plugin as a whole and not for a single device.
			mPluginsMgr.registerPluginObject(PLUGIN_NAME, objectInfo, -1);
		}
		
		return 0;
		
	}	// initializePlugin


	@Override
	public void finalizePlugin() {		
		mPreviewManager.exit();
	}
	
	
	@Override
	public void startPlugin(){
		mPreviewManager.start();		
	}	
	

	@Override
	public String getPluginName() {
		return PLUGIN_NAME;
	}
	
	
	@Override
	public int getAPIVersion() {
		return 222;		
	}	
	

	@Override
	public void setPluginsManagerInterface(JPluginsManagerInterface pluginsManagerInterface){
		mPluginsMgr = pluginsManagerInterface;
	}
	
	
	/**
	 * Checks external libraries. Miglayout.
	 * @throws NoClassDefFoundError when some external library is missing.
	 */
	private void checkExtDepencies() throws NoClassDefFoundError {
		// MigLayout
		Object x = new String();  boolean result = (x instanceof MigLayout);
	}
	

	
	// delegate class - newPreviewControler ////////

	
	class NewPreviewControllerObserver implements NewControllerInterface {
		/**
		 * Registers the two dock views of each new controller under its device ID.
		 */
		public void newController(Object controller, int devID) {			
			
			PreviewController contrl = (PreviewController)controller;
			
			if ( mPluginsMgr != null ){
				
				ObjectInfo objectInfoDac =
					new ObjectInfo(PREVIEW_DAC_DOCKVIEW, PREVIEW_DAC_DOCKVIEW_DSC, 
						contrl.getDacPreviewDockView());
				
				ObjectInfo objectInfoCtrl =
					new ObjectInfo(PREVIEW_CTRLUI_DOCKVIEW, PREVIEW_CTRLUI_DOCKVIEW_DSC, 
						contrl.getCtrlUiPreviewDockView());
				
				mPluginsMgr.registerPluginObject(PLUGIN_NAME, objectInfoDac, devID);
				mPluginsMgr.registerPluginObject(PLUGIN_NAME, objectInfoCtrl, devID);
			}			
		}
	}
	

	
	// delegate class - newPreviewControllerStarted ////	

	
	class PreviewControllerStartedObserver implements NewControllerInterface {		
		public void newController(Object controller, int devID) {
			// Observers receive the device ID only once the controller has started.
			mNewPreviewObservable.notifyObservers(devID);
		}
	}
	
	
	
	// delegate class - acqCompleted ////////
	
	
	class AcqCompletedHandler implements CallbackFuncInterface {
				
		public void callbackFunction(long callbackParam, long userData) {			
			// The callback parameter is narrowed to int to use it as the device ID.
			PreviewController controller = mPreviewManager.getController((int) callbackParam);			
			if ( controller != null ) controller.onAcqCompleted();				
		}		
	}
	
	
	
	class PixelCfgChangedHandler implements CallbackFuncInterface {
				
		public void callbackFunction(long callbackParam, long userData) {			
			PreviewController controller = mPreviewManager.getController((int) callbackParam);			
			if ( controller != null ) controller.onPixCfgChanged();				
		}		
	}
		
}	// class JPreview
