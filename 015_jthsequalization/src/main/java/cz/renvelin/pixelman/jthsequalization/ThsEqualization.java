/*
 * On initialization this plugin entry point wires NativeLib to the host's function interface, then
 * builds three multi-device managers, each tied to a controller class and its own DockView. The
 * host is expected to call initializePlugin, then startPlugin, then finalizePlugin. The later two
 * use the manager fields without null checks, so they rely on initialization having run.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.multidevmgr.DockView;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;

/*
 * Threshold equalization plugin 
 *
 */
public class ThsEqualization implements JPluginInterface
{
	public static final String PLUGIN_NAME = "jthsequalization";
	public static final String PLUGIN_NAME_LONG = "Threshold Equalization";
	/**
	 * Library name passed with every NativeLib call and callback registration; it must equal the
	 * name under which the native library is known to the host.
	 */
	public static final String THEQ_LIB = "thsequalization";

	
	private PixelmanFuncsInterface mFuncs;
	private MultiDevMgrWithDockView<ThsEqualizationController, DockView> mManager;
	private MultiDevMgrWithDockView<DacDependController, DockView> mDacDependManager;
	private MultiDevMgrWithDockView<DacScanController, DockView> mDacScanManager;

	private DockView mThsEqualizationDockView = new DockView(
			"thsequalizationdock", "");
	private DockView mDacDependDockView = new DockView("dacdependdock", "");
	private DockView mDacScanDockView = new DockView("dacscanddock", "");
	
	/** {@inheritDoc} */
	public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface,
			String temporaryDirectory, String nativeLibDirectory) {
		mFuncs = pixelmanFuncsInterface;
		
		// Runs before the managers are created, so NativeLib's interface and native callback are
		// set up before any controller exists.
		NativeLib.initialize(mFuncs);

		mManager = new MultiDevMgrWithDockView<ThsEqualizationController, DockView>(
				ThsEqualizationController.class, mThsEqualizationDockView, mFuncs);
		mManager.initialize();
		
		mDacDependManager = new MultiDevMgrWithDockView<DacDependController, DockView>(
				DacDependController.class, mDacDependDockView, mFuncs);
		mDacDependManager.initialize();

		mDacScanManager = new MultiDevMgrWithDockView<DacScanController, DockView>(
				DacScanController.class, mDacScanDockView, mFuncs);
		mDacScanManager.initialize();
		
		// Always reports 0; there is no failure path here.
		return 0;
	}


	/** {@inheritDoc} */
	public void startPlugin() {
		mManager.start();
		mDacDependManager.start();
		mDacScanManager.start();
	}

	public void finalizePlugin() {
		mManager.exit();
		mDacDependManager.exit();
		mDacScanManager.exit();
	}

	/** {@inheritDoc} */
	public void setPluginsManagerInterface(
			JPluginsManagerInterface pluginsManagerInterface) {
	}

	/** {@inheritDoc} */
	public String getPluginName() {
		return PLUGIN_NAME;
	}

	/** {@inheritDoc} */
	public int getAPIVersion() {
		return 222;
	}
}
