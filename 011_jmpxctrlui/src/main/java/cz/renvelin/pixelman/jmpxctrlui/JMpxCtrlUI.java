/*
 * Runs the device control plugin. initializePlugin registers the three events, builds a
 * MultiDevMgrWithDockView of MpxDeviceControllers, initializes JMpxCtrlUIAPI, and routes five
 * mpxctrl callbacks by device id to the matching controller. startPlugin links each controller to
 * the per-device dock view published by the jpreview plugin, both for existing previews and for
 * previews reported later, and then starts the manager. Other plugins reach this one through the
 * objects it registers with the plugins manager, which happens only when that manager interface
 * was set.
 */
package cz.renvelin.pixelman.jmpxctrlui;

import cz.renvelin.jplugininterface.JPluginInfoInterface;
import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.ObjectInfo;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.CallbackFuncInterface;
import cz.renvelin.jplugininterface.structs.ExtCBEventInfo;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.multidevmgr.DockView;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;
import cz.renvelin.pixelman.shared.multidevmgr.NewControllerInterface;

import net.miginfocom.swing.MigLayout;

/**
 * Plugin class of the device control: a control window (MpxDeviceController) for each device,
 * the exported functions of JMpxCtrlUIAPI and the events "AcqSerStarted", "AcqSerFinished" and
 * "DevStgChanged" (parameter: the device id). Publishes "NewCtrlUIObservable" (notified with the
 * id of each started control) and, per device, "DevSpecificCtrlUiDockView" for the
 * device-specific panels; docks the windows into the preview's "PreviewCtrlUiDockView".
 */
public class JMpxCtrlUI implements JPluginInterface {

	/**
	 * Taken from MpxDeviceController, so the controllers and this class use the same plugin name.
	 */
	public static final String PLUGIN_NAME = MpxDeviceController.PLUGIN_NAME;

	protected static final String PREVIEW_PLUGIN_NAME = "jpreview";
	public static final String PREVIEW_CTRLUI_DOCKVIEW = "PreviewCtrlUiDockView";
	public static final String NEW_PREVIEW_OBSERVABLE = "NewPreviewObservable";

	public static final String NEW_CTRLUI_OBSERVABLE = "NewCtrlUIObservable";
	public static final String DEVSPECIFIC_DOCKVIEW = "DevSpecificCtrlUiDockView";

	public static final String EVENT_DEVSTGCHANGED = "DevStgChanged";
	public static final String EVENT_ACQSERSTARTED = "AcqSerStarted";
	public static final String EVENT_ACQSERFINISHED = "AcqSerFinished";

	private PixelmanFuncsInterface mFuncs;
	private JPluginsManagerInterface mPluginsMgr = null;
	private MultiDevMgrWithDockView<MpxDeviceController, DockView> mManager;
	private DockView mDockView = new DockView(PLUGIN_NAME + "dock", "");
	private Observable<Integer> mNewCtrlUIObservable = new Observable<Integer>();
	/**
	 * Event ids stay -1 when the host refuses an event, and are handed on to each controller as
	 * they are.
	 */
	private long mDevStgChangedID = -1;
	private long mAcqSerStartedID = -1;
	private long mAcqSerFinishedID = -1;

	@Override
	public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, String temporaryDirectory,
			String nativeLibDirectory) {
		if (!SharedFuncs.checkSharedVersion(19, PLUGIN_NAME))
			return -1;
		// Executing the instanceof test resolves MigLayout, so a missing MigLayout library throws
		// NoClassDefFoundError here, before any host state is touched.
		checkExtDepencies();
		mFuncs = pixelmanFuncsInterface;

		// The events exist before the controllers, which get their ids as they are made.
		mDevStgChangedID = addEvent(EVENT_DEVSTGCHANGED, "Device settings changed");
		mAcqSerStartedID = addEvent(EVENT_ACQSERSTARTED, "Acquisition series started");
		mAcqSerFinishedID = addEvent(EVENT_ACQSERFINISHED, "Acquisition series finished");

		mManager = new MultiDevMgrWithDockView<MpxDeviceController, DockView>(MpxDeviceController.class, mDockView, mFuncs);
		// Two hooks on the manager. The first gives each new controller its event ids and dock
		// view; the second notifies mNewCtrlUIObservable with the device id once a controller has
		// started.
		mManager.setNewControllerInterface(new NewCtrlUIControllerObserver());
		mManager.setNewControllerStarted(new NewControllerInterface() {
			public void newController(Object controller, int devID) {
				mNewCtrlUIObservable.notifyObservers(devID);
			}
		});
		mManager.initialize();
		// The exported functions get the same host interface and manager as this class.
		JMpxCtrlUIAPI.initialize(mFuncs, mManager);

		// For these five mpxctrl callbacks, callbackParam is the device id. For example, 3 looks
		// up the controller of device 3 and calls onAcqStarted on it. A device with no controller
		// is ignored, and userData is always 0.
		mFuncs.registerCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_ACQSTART, new CallbackFuncInterface() {
			public void callbackFunction(long callbackParam, long userData) {
				MpxDeviceController controller = mManager.getController((int) callbackParam);
				if (controller != null)
					controller.onAcqStarted();
			}
		}, 0);
		mFuncs.registerCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_ACQCOMPL, new CallbackFuncInterface() {
			public void callbackFunction(long callbackParam, long userData) {
				MpxDeviceController controller = mManager.getController((int) callbackParam);
				if (controller != null)
					controller.onAcqCompleted();
			}
		}, 0);
		mFuncs.registerCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_ACQSERCOMPL, new CallbackFuncInterface() {
			public void callbackFunction(long callbackParam, long userData) {
				MpxDeviceController controller = mManager.getController((int) callbackParam);
				if (controller != null)
					controller.onAcqSerCompleted();
			}
		}, 0);
		mFuncs.registerCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_ACQPREREAD, new CallbackFuncInterface() {
			public void callbackFunction(long callbackParam, long userData) {
				MpxDeviceController controller = mManager.getController((int) callbackParam);
				if (controller != null)
					controller.onAcqPreread();
			}
		}, 0);
		mFuncs.registerCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_INFOMSG, new CallbackFuncInterface() {
			public void callbackFunction(long callbackParam, long userData) {
				MpxDeviceController controller = mManager.getController((int) callbackParam);
				if (controller != null)
					controller.onErrorInfoMessage();
			}
		}, 0);

		// Published with devID -1, meaning the plugin as a whole, and only when
		// setPluginsManagerInterface was called before initializePlugin.
		if (mPluginsMgr != null)
			mPluginsMgr.registerPluginObject(PLUGIN_NAME, new ObjectInfo(NEW_CTRLUI_OBSERVABLE,
					"Observable for new device control (parameter devID)", mNewCtrlUIObservable), -1);
		return 0;
	}

	@Override
	public void startPlugin() {
		if (mPluginsMgr != null) {
			JPluginInfoInterface plugin = mPluginsMgr.getPluginInfo(PREVIEW_PLUGIN_NAME);
			if (plugin != null) {
				// Previews made later are reported through this observable.
				ObjectInfo objInfo = plugin.getObject(NEW_PREVIEW_OBSERVABLE);
				// The check ensures the published object is an Observable before it is cast raw
				// and a device-id observer is attached.
				if (objInfo != null && objInfo.object instanceof Observable)
					((Observable) objInfo.object).addObserver(new Observer<Integer>() {
						public void update(Observable<Integer> o, Integer devID) {
							addPreviewDockView(devID);
						}
					});
			}
			// Covers the previews that already exist. addPreviewDockView skips controllers that
			// already have a preview, so a second call for the same device does nothing.
			for (MpxDeviceController controller : mManager.getControllers())
				addPreviewDockView(controller.getDevID());
		}
		// Started after the previews are joined, so a control shown at start is docked.
		mManager.start();
	}

	@Override
	public void finalizePlugin() {
		mManager.exit();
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
	public void setPluginsManagerInterface(JPluginsManagerInterface pluginsManagerInterface) {
		mPluginsMgr = pluginsManagerInterface;
	}

	private void checkExtDepencies() throws NoClassDefFoundError {
		Object x = new String();
		// The test itself is never true; only the class resolution matters.
		if (x instanceof MigLayout)
			return;
	}

	/**
	 * Adds this plugin's event; its id, or -1 when the host refuses it.
	 */
	private long addEvent(String name, String description) {
		ExtCBEventInfo info = new ExtCBEventInfo();
		info.pluginName = PLUGIN_NAME;
		info.eventName = name;
		info.description = description + " (parameter devID)";
		long[] id = {-1};
		// A return of 0 from addCBEvent is taken as success, and the id it wrote into id[0] is
		// used; any other code gives -1.
		return mFuncs.addCBEvent(info, id) == 0 ? id[0] : -1;
	}

	/**
	 * Docks the device's control into its preview, once the preview has published its dock view.
	 */
	private void addPreviewDockView(int devID) {
		// Returns without change when there is no plugins manager, no jpreview plugin, no
		// controller for devID, or when the controller already has a preview.
		if (mPluginsMgr == null)
			return;
		JPluginInfoInterface plugin = mPluginsMgr.getPluginInfo(PREVIEW_PLUGIN_NAME);
		MpxDeviceController controller = mManager.getController(devID);
		if (plugin == null || controller == null || controller.hasPreview())
			return;
		ObjectInfo objInfo = plugin.getObject(devID, PREVIEW_CTRLUI_DOCKVIEW);
		if (objInfo != null && objInfo.object instanceof DockViewInterface)
			controller.setPreview((DockViewInterface) objInfo.object);
	}

	/**
	 * A new control gets the event ids, publishes its device-specific dock view and joins its
	 * preview.
	 */
	class NewCtrlUIControllerObserver implements NewControllerInterface {
		public void newController(Object controller, int devID) {
			// If the device's preview has not published its dock view yet, addPreviewDockView does
			// nothing here; the NewPreviewObservable observer attached in startPlugin calls it
			// again when that preview is reported.
			MpxDeviceController ctrl = (MpxDeviceController) controller;
			ctrl.setEventsIDs(mDevStgChangedID, mAcqSerStartedID, mAcqSerFinishedID);
			if (mPluginsMgr != null) {
				mPluginsMgr.registerPluginObject(PLUGIN_NAME, new ObjectInfo(DEVSPECIFIC_DOCKVIEW,
						"DockView for the device specific panel in the device control", ctrl.getDevSpecificDockView()), devID);
				addPreviewDockView(devID);
			}
		}
	}
}
