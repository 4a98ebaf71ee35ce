/*
 * Plugin entry point that hands nearly all work to a multi-device manager. The constructor builds
 * one dock view, initializePlugin stores the host function interface and creates and initializes
 * the manager with DigitalTestController as the per-device controller type, startPlugin starts it
 * and finalizePlugin exits it. initializePlugin must run before startPlugin or finalizePlugin,
 * since both use the manager it creates.
 */
package cz.renvelin.pixelman.digitaltest;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.multidevmgr.DockView;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;

public class DigitalTest implements JPluginInterface {

	public static final String PLUGIN_NAME = "digitaltest";
	public static final String PLUGIN_NAME_LONG = "Multi Digital Test";

    private PixelmanFuncsInterface mFuncs;

    private MultiDevMgrWithDockView<DigitalTestController, DockView> mManager;
    private DockView mDigitalTestDockView;

    public DigitalTest() {
    	// The dock view's id is the plugin name with "dock" appended, giving "digitaltestdock".
    	mDigitalTestDockView = new DockView(PLUGIN_NAME + "dock", "");
    }

    @Override
    public int getAPIVersion() {
        return 220;
    }

    @Override
    public String getPluginName() {
    	return PLUGIN_NAME;
    }

    @Override
    public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, String temporaryDirectory, String nativeLibDirectory) {
        mFuncs = pixelmanFuncsInterface;

        // The controller class itself, not an instance, is passed along with the dock view built
        // in the constructor.
        mManager = new MultiDevMgrWithDockView<DigitalTestController, DockView>(DigitalTestController.class, mDigitalTestDockView, mFuncs);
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
    public void setPluginsManagerInterface(JPluginsManagerInterface pluginsManagerInterface) {
    	// nothing to do here
    }
}
