/*
 * Plugin entry point of the filter chain editor. initializePlugin checks the shared library
 * version and then builds and initializes a FChEdtController with the host interface;
 * finalizePlugin tells the controller to exit.
 */
package cz.renvelin.pixelman.jfcheditor;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;

/**
 * Main plugin's class - entry point of the filter chain editor; its window opens from the host's
 * menu item the controller adds.
 */
public class JFChEditor implements JPluginInterface
{
	public static final String PLUGIN_NAME = "jfcheditor";

	private FChEdtController mController;

	@Override
	public int initializePlugin(PixelmanFuncsInterface pixelmanFuncsInterface, String temporaryDirectory,
		String nativeLibDirectory)
	{
		// If the shared version check fails, initialization returns -1 and no controller is made.
		if (!SharedFuncs.checkSharedVersion(19, PLUGIN_NAME))
			return -1;
		mController = new FChEdtController();
		mController.init(pixelmanFuncsInterface);
		return 0;
	}

	@Override
	public void finalizePlugin()
	{
		mController.exit();
	}

	/**
	 * startPlugin and setPluginsManagerInterface do nothing, because everything is set up in
	 * initializePlugin and no other plugin's objects are used.
	 */
	@Override
	public void startPlugin()
	{
	}

	@Override
	public void setPluginsManagerInterface(JPluginsManagerInterface pluginsManagerInterface)
	{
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
}
