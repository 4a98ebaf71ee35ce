/*
 * Per-device controller that adds a "Sensor scan" menu entry, builds the scan view on demand, and
 * moves the scan parameters between stored settings and static fields of JSensorScanView. Because
 * the parameters live in static view fields, loadSettings and saveSettings of every controller
 * instance read and write the same values.
 */
package cz.renvelin.pixelman.jsensorscan;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.MenuFuncInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithViewDynamic;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;

import java.util.List;

public class JSensorScanController extends DevControllerWithViewDynamic<JSensorScanView> {

    /**
     * Kept here because createView builds the view for this device number.
     */
    private int devID;
    // STORING OF PROPERTIES
    public static final String STG_SECTION_TP_SCAN = "TPScan";
    public static final String STG_OUTPUT_PATH = "OutputPath";
    public static final String STG_NUM_PULSES = "NumPulses";
    public static final String STG_NUM_FRAMES = "NumFrames";
    public static final String STG_NUM_REP = "NumRepetetions";
    public static final String STG_PULSE_HEIGHT = "PulseHeight";
    public static final String STG_SPACING = "Spacing";
    public static final String STG_PERIOD = "Period";
    public static final String STG_PULSE_MIN = "PulseMin";
    public static final String STG_PULSE_MAX = "PulseMax";
    public static final String STG_PULSE_STEP = "PulseStep";
    public static final String STG_BIAS_MIN = "BiasMin";
    public static final String STG_BIAS_MAX = "BiasMax";
    public static final String STG_BIAS_STEP = "BiasStep";
    public static final String STG_LIN_CRIT = "LinearityCriterium";

    @Override
    public void init(PixelmanFuncsInterface funcs, int devID, DevInfo devInfo) {
        this.devID = devID;
        super.init(funcs, devID, devInfo);
        this.mAutoStart = false;
        // A one-element array holding 0, passed to addMenuItem; the callback below ignores the
        // value it receives.
        long[] param = new long[1];
        param[0] = 0;
        // Registers the Sensor scan item under Utilities; the first menu call builds the
        // JSensorScanView through createView, each one shows it.
        mFuncs.addMenuItem(JSensorScan.PLUGIN_NAME, "Sensor scan", "Utilities",
                new MenuFuncInterface() {
            @Override
            public void menuFunction(long param) {
                // The menu parameter is not used; every call just shows the view.
                showView(true);
            }
        }, 0, param, 0);
    }

    @Override
    protected JSensorScanView createView() {
        // Builds a JSensorScanView bound to the device number saved in init.
        return new JSensorScanView(devID);
    }

    @Override
    protected List<DockViewInterface> getDockDevViewsList() {
        // Returns null: the controller adds no per-device dock views.
        return null;
    }

    @Override
    protected void onViewCloseAction() {
        // No clean-up is done when the view is closed.
        return;
    }

    @Override
    protected String getPluginShortName() {
        return JSensorScan.PLUGIN_NAME;
    }

    @Override
    protected String getPluginLongName() {
        return JSensorScan.PLUGIN_NAME_LONG;
    }

    @Override
    protected void viewVisibleChanged(boolean isVisible) {
        // Visibility changes of the view are ignored.
        return;
    }

    @Override
    public void loadSettings() {
        // Base settings load first; each scan parameter then comes from section TPScan with the
        // third argument as fallback, for example 10 pulses, 1 frame, spacing 2, period 0.003,
        // pulse 0 to 112 in steps of 8, bias 0 to 100 in steps of 5 and linearity criterion 0.1.
        super.loadSettings();
        JSensorScanView.setOutputPath(mSettings.getStringValue(
                STG_SECTION_TP_SCAN, STG_OUTPUT_PATH, ""));
        JSensorScanView.setNumPulses(mSettings.getIntegerValue(
                STG_SECTION_TP_SCAN, STG_NUM_PULSES, 10));
        JSensorScanView.setNumOfFrames(mSettings.getIntegerValue(
                STG_SECTION_TP_SCAN, STG_NUM_FRAMES, 1));
        JSensorScanView.setSpacing(mSettings.getIntegerValue(
                STG_SECTION_TP_SCAN, STG_SPACING, 2));
        JSensorScanView.setPeriod(mSettings.getDoubleValue(
                STG_SECTION_TP_SCAN, STG_PERIOD, 0.003));
        JSensorScanView.setPulseMin(mSettings.getIntegerValue(
                STG_SECTION_TP_SCAN, STG_PULSE_MIN, 0));
        JSensorScanView.setPulseMax(mSettings.getIntegerValue(
                STG_SECTION_TP_SCAN, STG_PULSE_MAX, 112));
        JSensorScanView.setPulseStep(mSettings.getIntegerValue(
                STG_SECTION_TP_SCAN, STG_PULSE_STEP, 8));
        JSensorScanView.setBiasMin(mSettings.getIntegerValue(
                STG_SECTION_TP_SCAN, STG_BIAS_MIN, 0));
        JSensorScanView.setBiasMax(mSettings.getIntegerValue(
                STG_SECTION_TP_SCAN, STG_BIAS_MAX, 100));
        JSensorScanView.setBiasStep(mSettings.getIntegerValue(
                STG_SECTION_TP_SCAN, STG_BIAS_STEP, 5));
        // The linearity criterion is read as a double, like the period; the other numeric values
        // are integers.
        JSensorScanView.setLinearityCriterium(mSettings.getDoubleValue(STG_SECTION_TP_SCAN, STG_LIN_CRIT, 0.1));
    }

    @Override
    public void saveSettings() {
        // Writes the same keys and types that loadSettings reads, so a save followed by a load
        // restores the view's current values; a key added to one method must be added to the
        // other.
        super.saveSettings();
        mSettings.putStringValue(STG_SECTION_TP_SCAN,STG_OUTPUT_PATH,JSensorScanView.getOutputPath());
        mSettings.putIntegerValue(STG_SECTION_TP_SCAN,STG_NUM_PULSES,JSensorScanView.getNumPulses());
        mSettings.putIntegerValue(STG_SECTION_TP_SCAN,STG_NUM_FRAMES, JSensorScanView.getNumOfFrames());
        mSettings.putIntegerValue(STG_SECTION_TP_SCAN,STG_SPACING,JSensorScanView.getSpacing());
        mSettings.putDoubleValue(STG_SECTION_TP_SCAN,STG_PERIOD,JSensorScanView.getPeriod());
        mSettings.putIntegerValue(STG_SECTION_TP_SCAN,STG_PULSE_MIN,JSensorScanView.getPulseMin());
        mSettings.putIntegerValue(STG_SECTION_TP_SCAN,STG_PULSE_MAX,JSensorScanView.getPulseMax());
        mSettings.putIntegerValue(STG_SECTION_TP_SCAN,STG_PULSE_STEP,JSensorScanView.getPulseStep());
        mSettings.putIntegerValue(STG_SECTION_TP_SCAN,STG_BIAS_MIN,JSensorScanView.getBiasMin());
        mSettings.putIntegerValue(STG_SECTION_TP_SCAN,STG_BIAS_MAX,JSensorScanView.getBiasMax());
        mSettings.putIntegerValue(STG_SECTION_TP_SCAN,STG_BIAS_STEP,JSensorScanView.getBiasStep());
        mSettings.putDoubleValue(STG_SECTION_TP_SCAN,STG_LIN_CRIT,JSensorScanView.getLinearityCriterium());        
    }

    @Override
    public void exit() {
        super.exit();
    }

}
