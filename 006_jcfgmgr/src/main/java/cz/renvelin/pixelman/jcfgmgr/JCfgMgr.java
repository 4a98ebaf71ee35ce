/*
 * Serves as the plugin's entry point. initializePlugin first checks the shared library version and
 * returns -1 on failure; otherwise it stores the Pixelman functions and creates and initializes a
 * CfgMgrController with them. startPlugin and finalizePlugin only forward to that controller, so
 * they need initializePlugin to have returned 0 first.
 */
package cz.renvelin.pixelman.jcfgmgr;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;

/**
 * Main plugin's class - entry point for plugin's execution.
 */
public class JCfgMgr implements JPluginInterface {
    public static final String PLUGIN_NAME = "jcfgmgr";
    public static final String PLUGIN_NAME_LONG = "Configs Manager";

    private PixelmanFuncsInterface mFuncs;
    private CfgMgrController mController;

    @Override
    public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, String temporaryDirectory,
                                String nativeLibDirectory) {
        // On failure no controller is created, which leaves mController null.
        if (!SharedFuncs.checkSharedVersion(
                19,
                PLUGIN_NAME)) {
            return -1;
        }
        mFuncs = pixelmanFuncsInterface;
        mController = new CfgMgrController();
        mController.init(mFuncs);
        return 0; //no error
    }

    @Override
    public void finalizePlugin() {
        mController.exit();
    }

    @Override
    public void startPlugin() {
        mController.start();
    }

    @Override
    public void setPluginsManagerInterface(JPluginsManagerInterface pluginsManagerInterface) {
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public int getAPIVersion() {
        return 222;
    }
}
