/*
 * Plugin entry point. initializePlugin checks the shared library version and the license,
 * returning -1 if either check fails; otherwise it creates a ScriptingController, gives it the
 * functions interface and the temporary directory, and returns 0. startPlugin and finalizePlugin
 * forward to the controller's start and exit, so they depend on a successful initialization.
 */
package cz.renvelin.pixelman.jscripting;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;

public class JScripting implements JPluginInterface {

    public static final String PLUGIN_NAME = "jscripting";
    public static final String PLUGIN_NAME_LONG = "Python Scripting";
    public static final String LICENSE = "IEAP Private";
      
    private static final int PLUGIN_ID = 4; 
    private static final int PLUGIN_CLASS = 3; 
    
    private PixelmanFuncsInterface mFuncs;
    private ScriptingController mScriptController;
    
    @Override
    public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, String temporaryDirectory, String nativeLibDirectory) 
    {
        // Stops before the functions interface is stored if the shared library check fails.
        if (!SharedFuncs.checkSharedVersion(19, PLUGIN_NAME))
            return -1;
        mFuncs = pixelmanFuncsInterface;
        // A one-element array, read back after checkLicense as the result of the license check.
        boolean[] isLicensed = new boolean[1];
        mFuncs.checkLicense(PLUGIN_NAME, 1, PLUGIN_CLASS, PLUGIN_ID, 0,0,0, isLicensed);
        if (!isLicensed[0])
        {
            return -1;
        }
        mScriptController = new ScriptingController();
        mScriptController.init(mFuncs);
        mScriptController.setTempDir(temporaryDirectory);
        return 0;
    }

    @Override
    public String getPluginName() 
    {
        return PLUGIN_NAME;
    }

    public PixelmanFuncsInterface getFuncs()
    {
        return mFuncs;
    }
    
    public void startPlugin() 
    {
        mScriptController.start();
    }

    public void finalizePlugin() 
    {
        mScriptController.exit();
    }

    public void setPluginsManagerInterface(JPluginsManagerInterface pluginsManagerInterface) 
    {
    }

    public int getAPIVersion() 
    {
        return 222;
    }

    public String getLicense() 
    {
        return LICENSE;
    }

    
}
