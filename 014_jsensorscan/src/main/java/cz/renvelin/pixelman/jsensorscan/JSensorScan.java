/*
 * Plugin entry point: initializePlugin stores the host functions and builds a multi-device manager
 * for JSensorScanController with one dock view, and startPlugin and finalizePlugin forward to that
 * manager's start and exit.
 */
package cz.renvelin.pixelman.jsensorscan;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.multidevmgr.DockView;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;

public class JSensorScan implements JPluginInterface {

    public static final String PLUGIN_NAME = "jsensorscan";
    public static final String PLUGIN_NAME_LONG = "Java Sensor Scan";
    /**
     * Static, so it can be read as JSensorScan.mFuncs without a plugin instance; it is set on each
     * initializePlugin call.
     */
    public static PixelmanFuncsInterface mFuncs;
    private MultiDevMgrWithDockView<JSensorScanController, DockView> mManager;
    private DockView mDigitalTestDockView = new DockView("digitaltestdock", "");

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public int getAPIVersion() {
        return 222;
    }

    @Override
    public int initializePlugin(PixelmanFuncsInterface funcs,
            String tempDirectory, String nativeLibDirectory) {
        mFuncs = funcs;
        // Must run before startPlugin or finalizePlugin, which call mManager without a null check.
        mManager = new MultiDevMgrWithDockView<>(JSensorScanController.class,
                mDigitalTestDockView, mFuncs);
        mManager.initialize();
        return 0;
    }

    @Override
    public void startPlugin() {
        mManager.start();
    }

    @Override
    public void finalizePlugin() {
        mManager.exit();
    }

    @Override
    public void setPluginsManagerInterface(JPluginsManagerInterface manager) {
    }

}
