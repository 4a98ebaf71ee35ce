/*
 * Plugin entry point that builds a small borderless menu frame when initialized. When started, it
 * restores the frame's saved bounds from an ini config, attaches a popup menu to the frame and
 * shows it. Finalizing writes the frame's current bounds back to the same config. The host must
 * call initializePlugin before startPlugin or finalizePlugin, because both use the frame and menu
 * handler created there.
 */
package cz.renvelin.pixelman.jfastmenu;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.PixelmanMenuHandler;
import cz.renvelin.pixelman.shared.Settings;

import javax.swing.JPopupMenu;

public class JDebugMenu implements JPluginInterface {

    /**
     * Name of the plugin
     */
    public static final String PLUGIN_NAME = "jfastmenu";
    /**
     * Resource path appended to the temporary directory given to initializePlugin, so the icon is
     * read as a file from that directory.
     */
    public static final String PIXELMAN_ICON = "/resources/icon.png";
    
    private PixelmanFuncsInterface mPixelmanFuncs;
    private PixelmanMenuHandler mMenuHandler;
    private MenuFrame mMainFrame = null;
          
    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }
    
    @Override
    public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, 
                                String temporaryDirectory,
                                String nativeLibDirectory) {
        mPixelmanFuncs = pixelmanFuncsInterface;        
         
        mMenuHandler = new PixelmanMenuHandler(mPixelmanFuncs);
                
        mMainFrame = new MenuFrame();
        mMainFrame.initialize(temporaryDirectory + PIXELMAN_ICON, mPixelmanFuncs);
        
        // Zero is returned unconditionally; a failure to read the icon is handled inside
        // MenuFrame.initialize.
        return 0;
    }
    
    @Override
    public void finalizePlugin() {
        // Same config path as startPlugin, so the position saved here is the one restored on the
        // next start.
        Settings cfg = new Settings("configs/jdebugmenu.ini");
        cfg.putRectangleValue("General", "Pos", mMainFrame.getBounds());
        cfg.saveToFile();
    }
      
    @Override
    public void startPlugin() {
                
        Settings cfg = new Settings("configs/jdebugmenu.ini");    
        // The frame's current packed bounds act as the default when the config holds no saved
        // position yet.
        mMainFrame.setBounds(cfg.getRectangleValue("General", "Pos", mMainFrame.getBounds()));  
        
        JPopupMenu menu = mMenuHandler.createPixelmanMenuSwing();
        mMainFrame.setPopupMenu(menu);
        mMainFrame.setVisible(true);
    }
    
    @Override
    public void setPluginsManagerInterface(JPluginsManagerInterface jPluginsManagerInterface) {
    } 

    @Override
    public int getAPIVersion(){
        // Interface version reported to the plugin host.
        return 221;
    }

    public void installMenu() {
       
    }
    
}
