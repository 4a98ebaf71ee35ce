/*
 * Plugin entry point that keeps one JDeviceSpecificController per device in a multi-device manager
 * and routes host events to them. The host calls setPluginsManagerInterface and initializePlugin
 * before startPlugin. Initialization checks the shared-library version and builds the manager.
 * startPlugin then registers the callbacks, attaches each device's dock view published by the
 * jmpxctrlui plugin, and starts the manager. Every callback carries the device ID in
 * callbackParam, which selects the controller, and events for unknown devices are dropped.
 */
package cz.renvelin.pixelman.jdevicespecific;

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

public class JDeviceSpecific implements JPluginInterface
{
    public final static String PLUGIN_NAME = "jdevicespecific";
    public final static String PLUGIN_NAME_LONG = "Device Specific Settings";

    private static final String CTRLUI_CB_DEVSTGCHANGED = "DevStgChanged";
    private static final String CTRLUI_CB_ACQSERSTARTED = "AcqSerStarted";
    private static final String CTRLUI_CB_ACQSERFINISHED = "AcqSerFinished";
    public static final String CTRLUI_DEVSPECIFIC_DOCK_ID = "ctrluidevspecdock";  // DockView ID
    protected static final String CTRLUI_PLUGIN_NAME = "jmpxctrlui";
    public static final String CTRLUI_DEVSPECIFIC_DOCKVIEW = "DevSpecificCtrlUiDockView";
    public static final String NEW_CTRLUI_OBSERVABLE = "NewCtrlUIObservable";


    @Override
    public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, String temporaryDirectory, String nativeLibDirectory)
    {
        // Returns -1 and refuses to load when the shared-library version check for 19 fails. In
        // that case mFuncs and mManager stay unset.
        if (!SharedFuncs.checkSharedVersion(19, PLUGIN_NAME))
            return -1;

        mFuncs                  = pixelmanFuncsInterface;
        // The manager receives the controller class and the dock view built at construction, whose
        // ID is "jdevicespecificdock".
        mManager                = new MultiDevMgrWithDockView<JDeviceSpecificController, DockView>(JDeviceSpecificController.class, mDigitalTestDockView, mFuncs);
        mManager.initialize();

        return 0;
    }

    @Override
    public void startPlugin()
    {
        // Without a plugins manager, the plugin registers no callbacks and never starts the
        // manager.
        if (mPluginsMgr == null)
            return;

        registerCallbacks();

        // Plugin data from jmpxctrlui
        JPluginInfoInterface plugin = mPluginsMgr.getPluginInfo("jmpxctrlui");
        if (plugin != null)
        {
            // observer for new jmpxctrlui devices
            ObjectInfo objInfo = plugin.getObject(NEW_CTRLUI_OBSERVABLE);
            // Devices that jmpxctrlui announces after this point reach addCtrlUIDockView through
            // this observer. The loop below covers the controllers that already exist.
            if (objInfo != null && objInfo.object instanceof Observable)
                ((Observable)objInfo.object).addObserver(new Observer<Integer>() {
                    @Override
                    public void update(Observable<Integer> observable, Integer deviceID)
                    {
                        addCtrlUIDockView(deviceID);
                    }
                });

            // Looks up each existing controller's dock view by device ID and attaches it when
            // jmpxctrlui publishes one of the expected type.
            for (JDeviceSpecificController ctrl : mManager.getControllers())
            {
                // jmpxctrlui UI
                objInfo = plugin.getObject(ctrl.getDevID(), CTRLUI_DEVSPECIFIC_DOCKVIEW);
                if (objInfo != null && objInfo.object != null && objInfo.object instanceof DockViewInterface)
                {
                    DockViewInterface ctrlUI = (DockViewInterface) objInfo.object;
                    ctrl.setCtrlUI(ctrlUI);
                }
            }
        }

        // The manager starts last, after the callbacks and dock views are in place.
        mManager.start();
    }

    @Override
    public void finalizePlugin()
    {
        // Depends on initializePlugin having succeeded, since mManager is created only there.
        mManager.exit();
    }

    @Override
    public String getPluginName()
    {
        return PLUGIN_NAME;
    }

    @Override
    public int getAPIVersion()
    {
        // Fixed plugin API version reported to the host.
        return 222;
    }

    @Override
    public void setPluginsManagerInterface(JPluginsManagerInterface pluginsManagerInterface)
    {
        // Must be set before startPlugin, which otherwise returns without doing anything.
        mPluginsMgr = pluginsManagerInterface;
    }

    private void addCtrlUIDockView(int deviceID)
    {
        if (mPluginsMgr == null)
            return;
        JPluginInfoInterface plugin = mPluginsMgr.getPluginInfo(CTRLUI_PLUGIN_NAME);
        if (plugin != null)
        {
            JDeviceSpecificController ctrl =  mManager.getController(deviceID);
            if (ctrl == null)
                return;

            // Skips controllers that already have a control UI, so a dock view attached in
            // startPlugin is not replaced.
            if (ctrl.hasCtrlUI())
                return; // ctrl UI was already set before

            ObjectInfo  objInfo = plugin.getObject(deviceID, CTRLUI_DEVSPECIFIC_DOCKVIEW);
            if (objInfo != null && objInfo.object != null && objInfo.object instanceof DockViewInterface)
            {
                DockViewInterface ctrlUI = (DockViewInterface) objInfo.object;
                ctrl.setCtrlUI(ctrlUI);
            }
        }
    }

    private void registerCallbacks()
    {
        // default callbacks
        mFuncs.registerCallback("mpxctrl", "AcqCompleted", new CallbackFuncInterface()
        {
            @Override
            public void callbackFunction(long callbackParam, long dataParam)
            {
                // callbackParam carries the device ID and is narrowed to int for the lookup.
                // Callbacks for devices with no controller are ignored, and every handler below
                // follows the same pattern.
                JDeviceSpecificController ctrl =  mManager.getController((int) callbackParam);
                if (ctrl != null)
                    ctrl.onAcqCompleted();
            }
        }, 0);

        mFuncs.registerCallback("mpxctrl", "AcqSerCompleted", new CallbackFuncInterface()
        {
            @Override
            public void callbackFunction(long callbackParam, long dataParam)
            {
                JDeviceSpecificController ctrl =  mManager.getController((int) callbackParam);
                if (ctrl != null)
                    ctrl.onAcqSerCompleted();
            }
        }, 0);

        mFuncs.registerCallback("mpxctrl", "DACs set", new CallbackFuncInterface()
        {
            @Override
            public void callbackFunction(long callbackParam, long dataParam)
            {
                JDeviceSpecificController ctrl =  mManager.getController((int) callbackParam);
                if (ctrl != null)
                    ctrl.onDacChanged();
            }
        }, 0);

        mFuncs.registerCallback("mpxctrl", "PixCfg", new CallbackFuncInterface()
        {
            @Override
            public void callbackFunction(long callbackParam, long dataParam)
            {
                JDeviceSpecificController ctrl =  mManager.getController((int) callbackParam);
                if (ctrl != null)
                    ctrl.onPixCfgChanged();
            }
        }, 0);

        // The host's AcqPreStart event and jmpxctrlui's series-started event both lead to
        // onAcqStarted.
        mFuncs.registerCallback("mpxctrl", "AcqPreStart", new CallbackFuncInterface()
        {
            @Override
            public void callbackFunction(long callbackParam, long dataParam)
            {
                JDeviceSpecificController ctrl =  mManager.getController( (int)callbackParam);
                if (ctrl != null)
                    ctrl.onAcqStarted();
            }
        }, 0);

        mFuncs.registerCallback("mpxctrl", "HwInfoChanged",  new CallbackFuncInterface()
        {
            @Override
            public void callbackFunction(long callbackParam, long dataParam)
            {
                JDeviceSpecificController ctrl = mManager.getController((int)callbackParam);
                if (ctrl != null)
                    ctrl.onHwInfoChanged();
            }
        }, 0);


        // External plugins callbacks

        mFuncs.registerCallback(CTRLUI_PLUGIN_NAME, CTRLUI_CB_DEVSTGCHANGED, new CallbackFuncInterface()
        {
            @Override
            public void callbackFunction(long callbackParam, long dataParam)
            {
                JDeviceSpecificController ctrl =  mManager.getController((int) callbackParam);
                if (ctrl != null)
                    ctrl.onDevStgChanged();
            }
        }, 0);

        mFuncs.registerCallback(CTRLUI_PLUGIN_NAME, CTRLUI_CB_ACQSERSTARTED, new CallbackFuncInterface()
        {
            @Override
            public void callbackFunction(long callbackParam, long dataParam)
            {
                JDeviceSpecificController ctrl =  mManager.getController((int) callbackParam);
                if (ctrl != null)
                    ctrl.onAcqStarted();
            }
        }, 0);

        // The host's AcqSerCompleted event and jmpxctrlui's series-finished event both lead to
        // onAcqSerCompleted.
        mFuncs.registerCallback(CTRLUI_PLUGIN_NAME, CTRLUI_CB_ACQSERFINISHED, new CallbackFuncInterface()
        {
            @Override
            public void callbackFunction(long callbackParam, long dataParam)
            {
                JDeviceSpecificController ctrl =  mManager.getController((int) callbackParam);
                if (ctrl != null)
                    ctrl.onAcqSerCompleted();
            }
        }, 0);

    }

    private PixelmanFuncsInterface mFuncs;
    private JPluginsManagerInterface mPluginsMgr = null;
    private MultiDevMgrWithDockView<JDeviceSpecificController, DockView> mManager;
    /**
     * Created when the plugin object is constructed, so it already exists when initializePlugin
     * passes it to the manager.
     */
    private DockView mDigitalTestDockView = new DockView(PLUGIN_NAME+"dock", "");
}
