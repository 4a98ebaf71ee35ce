/*
 * Plugs the configs manager window into the shared single-view controller. It supplies the view
 * and the plugin's names, and it passes each visibility change to the view: showing the view
 * connects and lists configs, and hiding it disconnects.
 */
package cz.renvelin.pixelman.jcfgmgr;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.singlemgr.SingleControllerWithView;

public class CfgMgrController extends SingleControllerWithView<CfgMgrView> {

    @Override
    public void init(PixelmanFuncsInterface pixelmanFuncs) {
        mAutoStart = true;
        super.init(pixelmanFuncs);
    }

    public void start() {
        //nothing
    }

    @Override
    public void exit() {
        super.exit();
    }

    @Override
    protected CfgMgrView createView() {
        // The view gets the plugin functions so that it can call the config server and open the
        // login and edit dialogs.
        return new CfgMgrView(mFuncs);
    }

    protected void onViewClose() {
        //nothing
    }

    protected void onViewOpen() {
        //nothing
    }

    protected String getPluginShortName() {
        return "jcfgmgr";
    }

    protected String getPluginLongName() {
        return "Configs Manager";
    }

    protected void viewVisibleChanged(boolean visible) {
        if (visible) {
            mView.onOpen();
        }
        else {
            mView.onClose();
        }
    }
}
