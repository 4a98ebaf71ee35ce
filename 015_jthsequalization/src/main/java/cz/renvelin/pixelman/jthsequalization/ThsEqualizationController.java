/*
 * Manages a threshold equalization device plugin. It stores the device type and chip count and
 * creates a native equalization object for the device. It moves equalization parameters from
 * settings into the view, writes them back on save, and frees the native object on exit.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithViewDynamic;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;

import java.util.List;

import javax.swing.JOptionPane;

public class ThsEqualizationController extends DevControllerWithViewDynamic<ThsEqualizationView>{

    private int mMpxType;
    private int mChipCount;
    private DevInfo mDevInfo;

    @Override
    protected void initializeController() {
        super.initializeController();

        //initiz eq
        int rc =NativeLib.CreateEq(mDevID);
        if (rc == -302){
            JOptionPane.showMessageDialog(null,  "Plugin thsequalization is not added in Pixelman.\nPlease add it and restart Pixelman.");
            return;
        }

        //load settings
        EqParams eqParams = new EqParams();
        // Parameters are read into a fresh EqParams from the stored settings and handed to the
        // view before the view initializes its values.
        eqParams.loadFromSettings(mSettings);
        mView.setEqParams(eqParams);

        //iniz values
        mView.initialize();
    }

    @Override
    public void init(PixelmanFuncsInterface pixelmanFuncs, int devID, DevInfo deviceInfo){
        mMpxType = deviceInfo.mpxType;
        mChipCount = deviceInfo.numberOfChips;
        // For type values of 4 and above the base init is skipped, though type and chip count are
        // still stored.
        if (mMpxType >= 4)
            return;

        super.init(pixelmanFuncs, devID, deviceInfo);
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
    }

    @Override
    public void saveSettings() {
        // Parameters are read from the view, so without a view nothing is saved, base settings
        // included.
        if (mView == null)
            return;

        super.saveSettings();
        EqParams eqParams = mView.getEqParams();
        eqParams.saveToSettings(mSettings);
    }

    @Override
    public void exit() {
        super.exit();

        // The native object is freed only when the controller finished initializing.
        if (mControllerInitialized)
            NativeLib.FreeEq(mDevID);
    }

    @Override
    protected void viewVisibleChanged(boolean visible) {
    }

    @Override
    protected ThsEqualizationView createView() {
        // Type and chip count come from init, so init must run before the view is created.
        return new ThsEqualizationView(mMpxType, mDevID, mChipCount, mDevInfo, mFuncs);
    }

    @Override
    protected List<DockViewInterface> getDockDevViewsList() {
        return null;
    }

    @Override
    protected void onViewCloseAction() {

    }

    @Override
    protected String getPluginShortName() {
        return "jthsequalization";
    }

    @Override
    protected String getPluginLongName() {
        return "Threshold Equalization";
    }
}
