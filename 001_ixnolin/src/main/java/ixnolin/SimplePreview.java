/*
 * Serves as the plugin entry point. The dock view is built in the constructor, and
 * initializePlugin keeps the host functions in a static field and then creates and initializes the
 * multi-device manager. startPlugin and finalizePlugin both call that manager, so initializePlugin
 * must run before either of them.
 */
package ixnolin;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.multidevmgr.DockView;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;

//This class represents the main entry point to Simple preview
public class SimplePreview implements JPluginInterface {
    public static final String PLUGIN_NAME="ixnolin";
    public static final String PLUGIN_NAME_LONG="Pixelman Simple Preview";
    /**
     * Static, so other classes can reach the host functions; it is null until initializePlugin
     * runs.
     */
    public static PixelmanFuncsInterface mFuncs;
    private MultiDevMgrWithDockView<SimplePreviewController, DockView> mManager;
    private DockView mDigitalTestDockView;
    public SimplePreview()
    {
	//! Create dock view.
        mDigitalTestDockView = new DockView("digitaltestdock","");
    }
    @Override
    public String getPluginName() 
    {
	return PLUGIN_NAME;
    }

    @Override
    public int getAPIVersion() 
    {
	return 222;
    }

  @Override
  public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface,
	String temporaryDirectory, String nativeLibDirectory) 
  {
      mFuncs=pixelmanFuncsInterface;
      mManager=new MultiDevMgrWithDockView<>(SimplePreviewController.class, mDigitalTestDockView,mFuncs);
      mManager.initialize();
      // Always reports success; no other value is returned.
      return 0;
  }
  @Override
  public void startPlugin() 
  {
  	mManager.start();

  }

  @Override
  public void finalizePlugin() 
  {
  	mManager.exit();
  }

/**
 * The plugins manager passed in is ignored.
 */
@Override
public void setPluginsManagerInterface(
		JPluginsManagerInterface pluginsManagerInterface) {
}

}
