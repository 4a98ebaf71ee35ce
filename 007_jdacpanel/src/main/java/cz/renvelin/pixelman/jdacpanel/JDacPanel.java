package cz.renvelin.pixelman.jdacpanel;

import cz.renvelin.jplugininterface.JPluginInfoInterface;
import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.ObjectInfo;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.CallbackFuncInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.multidevmgr.DockView;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;
import cz.renvelin.pixelman.shared.multidevmgr.NewControllerInterface;

import net.miginfocom.swing.MigLayout;

public class JDacPanel implements JPluginInterface {

	// Constants

	/** Plug-in name */
	public static final String PLUGIN_NAME = "jdacpanel";

	/** Plug-in name */
	public static final String PLUGIN_NAME_LONG = "DAC Control Panel";

	/** Preview plugin name */
	protected static final String PREVIEW_PLUGIN_NAME = "jpreview";

	/** Preview DAC info dock view name */
	public static final String PREVIEW_DAC_DOCKVIEW = "PreviewDacDockView";

	/** New preview observable name */
	public static final String NEW_PREVIEW_OBSERVABLE = "NewPreviewObservable";

	/** Preview DAC info dock Id */
	public static final String PREVIEW_DAC_DOCK_ID = "previewdacdock";

	/** Pixelman functions */
	private PixelmanFuncsInterface mPixelmanFuncs;

	// Usings some functions from others plug-ins

	/** Plug-in manager interface */
	private JPluginsManagerInterface mPluginsMgr = null;

	/** Object managing multiple devices instances */
	private MultiDevMgrWithDockView<DacPanelController, DockView> mDacPanelManager;

	/** DAC panel dock view */
	private DockView mDacPanelDockView = new DockView("jdacpaneldock", "");

	@Override
	public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, String temporaryDirectory,
			String nativeLibDirectory) {
		
		// Refuses to load unless the shared library passes the version check; -1 signals failed
		// initialization to the host.
		if (!SharedFuncs.checkSharedVersion(19,PLUGIN_NAME))
			   return -1;	
		
		// Touching MigLayout forces class loading, so a missing library fails here with
		// NoClassDefFoundError instead of later during UI construction.
		checkExtDepencies(); // Check external libraries. If fail, throw error
		mPixelmanFuncs = pixelmanFuncsInterface; // Get Pixelman functions

		mDacPanelManager = new MultiDevMgrWithDockView<DacPanelController, DockView>(DacPanelController.class, mDacPanelDockView, mPixelmanFuncs);

		// Must be set before initialize so controllers created for existing devices also get their
		// preview dock view.
		mDacPanelManager.setNewControllerInterface(new NewDacControllerObserver());
		
		// Initialize Manager with current devices
		mDacPanelManager.initialize();

		// Register callbacks
		mPixelmanFuncs.registerCallback("mpxctrl", "AcqCompleted", new AcqCompletedHandler(), 0);
		// Callback names must match the event names published by the "mpxctrl" plug-in exactly,
		// including spaces.
		mPixelmanFuncs.registerCallback("mpxctrl", "DACs set", new DacChangedHandler(), 0);
		mPixelmanFuncs.registerCallback("mpxctrl", "ExtDACSet", new ExtDacChangedHandler(), 0);

		return 0;
	}

	@Override
	public void finalizePlugin() {

		// Call exit function on MultiDevMgr
		mDacPanelManager.exit();
	}

	@Override
	public String getPluginName() {
		return "jdacpanel";
	}

	@Override
	public int getAPIVersion() {
		return 222; // Return current API version
	}

	@Override
	public void startPlugin() {
		// Without the plug-in manager, preview linking and start are both skipped, so the manager
		// is never started.
		if (mPluginsMgr == null)
			return;

		// Find preview plugin
		JPluginInfoInterface plugin = mPluginsMgr.getPluginInfo(PREVIEW_PLUGIN_NAME);
		if (plugin != null) {

			ObjectInfo objInfo = plugin.getObject(NEW_PREVIEW_OBSERVABLE);
			if (objInfo != null) {
				// The preview plug-in also notifies through this observer for previews created
				// later; startPlugin handles those already present.
				if (objInfo.object instanceof Observable) {
					((Observable)objInfo.object).addObserver(new NewPreviewObserver());
				}
			}
			
			// Get preview dock view for each controller
			for (DacPanelController controller : mDacPanelManager.getControllers()) {

				// Get preview DAC dock view
				objInfo = plugin.getObject(controller.getDevID(), PREVIEW_DAC_DOCKVIEW);

				if (objInfo == null)
					continue;

				if (objInfo.object == null)
					continue;

				Object obj = objInfo.object;
				if (obj instanceof DockViewInterface) {
					DockViewInterface dockView = (DockViewInterface) obj;
					controller.setPreview(dockView);
				}
			}

		}
		// Started after previews are linked, so controllers see their preview at start.
		mDacPanelManager.start();
		
	}

	@Override
	public void setPluginsManagerInterface(JPluginsManagerInterface pluginsManagerInterface) {
		mPluginsMgr = pluginsManagerInterface;
	}

	private void checkExtDepencies() throws NoClassDefFoundError {
		Object x = new String();
		if (x instanceof MigLayout)
			return;
	}

	/**
	 * Add preview DAC dock view to the controller of the device
	 * @param devID device ID
	 */
	private void addPreviewDockView(int devID) {
		if (mPluginsMgr == null)
			return;
		// find preview plugin
		JPluginInfoInterface plugin = mPluginsMgr.getPluginInfo(PREVIEW_PLUGIN_NAME);
		if (plugin != null) {

			DacPanelController controller = mDacPanelManager.getController(devID);
			if (controller == null)
				return;

			// A controller is linked at most once, whether reached via startPlugin, a
			// new-controller event or a new-preview event.
			if (controller.hasPreview())
				return;

			// Get DAC info dock view
			ObjectInfo objInfo = plugin.getObject(devID, PREVIEW_DAC_DOCKVIEW);

			if (objInfo == null)
				return;

			if (objInfo.object == null)
				return;

			Object obj = objInfo.object;
			if (obj instanceof DockViewInterface) {
				DockViewInterface dockView = (DockViewInterface) obj;
				controller.setPreview(dockView);
			}

		}
	}

	/**
	 * Adds preview dock view when the preview plug-in reports a new preview.
	 */
	class NewPreviewObserver implements Observer<Integer> {
		@Override
		public void update(Observable o, Integer arg) {
			addPreviewDockView(arg.intValue());
		}
	}

	/**
	 * Adds preview dock view for a newly created controller.
	 */
	class NewDacControllerObserver implements NewControllerInterface {
		@Override
		public void newController(Object controller, int devID) {
			addPreviewDockView(devID);
		}
	}
	
	
	/**
	 * AcqCompleted callback handler
	 *
	 */
	class AcqCompletedHandler implements CallbackFuncInterface {
		public void callbackFunction(long callbackParam, long userData) {
			// The callback parameter carries the device ID; callbacks for devices without a
			// controller are ignored.
			DacPanelController controller = mDacPanelManager.getController((int)callbackParam);
			if (controller != null)
				controller.acqCompleted();
		}
	}
	
	/**
	 * DACChanged callback handler
	 *
	 */
	class DacChangedHandler implements CallbackFuncInterface {
		public void callbackFunction(long callbackParam, long userData) {
			DacPanelController controller = mDacPanelManager.getController((int)callbackParam);
			if (controller != null)
				controller.dacChanged(); 
		}
	}
	
	/**
	 * ExtDACSet callback handler
	 */
	class ExtDacChangedHandler implements CallbackFuncInterface {
		public void callbackFunction(long callbackParam, long userData) {
			DacPanelController controller = mDacPanelManager.getController((int)callbackParam);
			if (controller != null)
				controller.extDacChanged();
		}
	}
	
}
