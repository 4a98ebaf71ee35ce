/*
 * Plugin entry point for the host. initializePlugin must run first: it stores the host functions
 * in static fields and builds and initializes the multi-device manager with its dock view.
 * startPlugin then starts that manager and finalizePlugin exits it. Both would fail on a null
 * manager if called earlier.
 */
package ixnolin;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.multidevmgr.DockView;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;

public class ExtendPreview implements JPluginInterface {
    public static final String PLUGIN_NAME = "extend_preview";
    public static final String PLUGIN_NAME_LONG = "Extend preview";
    /**
     * Static so that other classes, such as getClusterParams, can call host functions; it stays
     * null until initializePlugin runs.
     */
    public static PixelmanFuncsInterface mFuncs;
    private MultiDevMgrWithDockView<SimplePreviewController, DockView> mManager;
    private DockView mDigitalTestDockView = new DockView("digitaltestdock", "");


    @Override
    public void setPluginsManagerInterface(JPluginsManagerInterface pi) {
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public int getAPIVersion() {
        return 220;
    }

    @Override
    public int initializePlugin(PixelmanFuncsInterface factory, String jPath, String jLibPath) {
        mFuncs = factory;
        // The view and the analysis read SimplePreview's table, also when this plugin is loaded alone.
        SimplePreview.mFuncs = factory;
        mManager = new MultiDevMgrWithDockView<SimplePreviewController, DockView>(SimplePreviewController.class, mDigitalTestDockView, mFuncs);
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
}
