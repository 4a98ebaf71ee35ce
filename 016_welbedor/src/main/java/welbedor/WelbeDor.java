/*
 * Plugin entry point the host calls. initializePlugin keeps the host's function interface in the
 * static mFuncs, which every other class here reads, and startPlugin opens the main window.
 * initializePlugin must run first, since WelbeDorGUI reads mFuncs in its constructor.
 */
package welbedor;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;

public class WelbeDor implements JPluginInterface {

    public static final String PLUGIN_NAME = "welbedor";
    public static final String PLUGIN_NAME_LONG = "Java work plugin";
    
    //znovupouzitelna instance
    public static PixelmanFuncsInterface mFuncs;

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public int getAPIVersion() {
        return 0xDD;
    }

    @Override
    public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, String temporaryDirectory, String nativeLibDirectory) {
        mFuncs = pixelmanFuncsInterface;
        // Returns 0 whatever was passed, null included.
        return 0;
    }

    @Override
    public void startPlugin() {
        WelbeDorGUI view = new WelbeDorGUI();
        view.setVisible(true);
    }

    @Override
    public void finalizePlugin() {
    }

    @Override
    public void setPluginsManagerInterface(JPluginsManagerInterface pluginsManagerInterface) {
    }
}
