/*
 * Runs one device's threshold-equalization window and drives the native plugin. initialize
 * registers this view for the plugin's progress callbacks and narrows the THL fields to the device
 * maximum. start reads the controls into a new EqParams, passes them through the NativeLib
 * setters, and calls Start only if every setter returned 0. callback moves each report onto the
 * Swing thread; on the Done operation it re-enables the controls and calls showResult, which reads
 * the statistics and plots the distributions. mUnits is set by start and read by showResult and
 * plotDistributions. The mask, set-THL and save buttons act on the last result and are enabled
 * only while idle and while EqReady reports a result.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.MpxErrors;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.plot2D.Plot2D;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Window of the threshold equalization of one device: its parameters, start and abort, the
 * progress the native plugin reports, and the result (statistics of each unit and chip, the
 * distributions of the noise edges at the lowest and highest adjustment and equalized), with the
 * actions on it: masking the pixels far from the mean, setting THL below the noise, saving the
 * distributions. The equalization itself runs in the native plugin (NativeLib).
 */
public class ThsEqualizationView extends DevView implements CallbackInterface {

    /** Operations the native plugin reports. */
    public static final int OP_IDLE = 0;
    /**
     * Operation codes, used as indices into OP_NAMES, so their values and the order of OP_NAMES
     * must stay aligned.
     */
    public static final int OP_DIGTEST = 1;
    public static final int OP_AUTORANGE = 2;
    public static final int OP_SCAN = 3;
    public static final int OP_EQUALIZE = 4;
    public static final int OP_DONE = 5;
    /**
     * callback shows "Operation n" for any code outside 0..5 instead of indexing past this array.
     */
    private static final String[] OP_NAMES = { "Idle", "Digital test", "THL auto range", "THL scan",
            "Equalization", "Done" };
    /** Adjustment level of the equalized distribution in GetDistribVal. */
    private static final int LEVEL_EQUALIZED = -1;

    /**
     * Both ids must be assigned before the constructor calls enableGUI, which queries NativeLib
     * with mDevID and compares mChipCount with 1.
     */
    private final int mDevID;
    private final int mChipCount;
    /**
     * Only shown in the controls by setToGUI. start and getEqParams read the controls, not this
     * object.
     */
    private EqParams mEqParams = new EqParams();
    /**
     * Number of units whose statistics showResult and plotDistributions read: the chip count when
     * the last start equalized chips separately, otherwise 1. It stays 1 until start runs.
     */
    private int mUnits = 1;

    private JPanel jPnlMainPanel;
    private JMenuBar mMenuBar = new JMenuBar();
    private JComboBox<String> jCmbType = new JComboBox<>(new String[] { "Noise (frames)", "Test pulses" });
    private JCheckBox jChbInterpolate = new JCheckBox("Interpolate adjustment levels");
    /**
     * Initial range 0..1023; initialize replaces it with 0..the device's maximum THL.
     */
    private JIntTextField jEdtFrom = new JIntTextField(0, mFrame, 0, 1023);
    private JIntTextField jEdtTo = new JIntTextField(0, mFrame, 0, 1023);
    private JIntTextField jEdtStep = new JIntTextField(1, mFrame, 1, 1023);
    private JCheckBox jChbAutoRange = new JCheckBox("Auto range");
    private JIntTextField jEdtAcqCount = new JIntTextField(1, mFrame, 1, 1000000);
    private JDoubleTextField jEdtAcqTime = new JDoubleTextField(0.01, mFrame, 1e-6, 1e4);
    private JIntTextField jEdtSpacing = new JIntTextField(1, mFrame, 1, 256);
    /**
     * The count limit has no upper bound other than the int maximum.
     */
    private JIntTextField jEdtCountLimit = new JIntTextField(10, mFrame, 1, Integer.MAX_VALUE);
    private JIntTextField jEdtTpCount = new JIntTextField(100, mFrame, 1, 1000000);
    private JDoubleTextField jEdtTpHeight = new JDoubleTextField(50, mFrame, 0, 1e4);
    private JDoubleTextField jEdtTpPeriod = new JDoubleTextField(0.001, mFrame, 1e-7, 10);
    private JCheckBox jChbMaskDigBad = new JCheckBox("Mask digitally bad pixels");
    private JCheckBox jChbThsOptim = new JCheckBox("Optimize THS");
    private JCheckBox jChbThCoarse = new JCheckBox("Set THL coarse");
    private JCheckBox jChbSeparately = new JCheckBox("Chips separately");
    private JCheckBox jChbBalance = new JCheckBox("Balance THL of the chips");
    private JButton jBtnStart = new JButton("Start");
    private JButton jBtnAbort = new JButton("Abort");
    private JLabel jLblOperation = new JLabel(OP_NAMES[OP_IDLE]);
    private JLabel jLblState = new JLabel(" ");
    private JProgressBar jPrgProgress = new JProgressBar(0, 100);
    private JTextArea jTxtResult = new JTextArea(6, 50);
    private Plot2D jPltDistrib = new Plot2D(1);
    private JDoubleTextField jEdtMaskDistance = new JDoubleTextField(10, mFrame, 0, 1e4);
    private JButton jBtnMask = new JButton("Mask distant pixels");
    private JDoubleTextField jEdtNoisyLess = new JDoubleTextField(10, mFrame, -1e4, 1e4);
    private JButton jBtnSetThl = new JButton("Set THL");
    private JButton jBtnSaveDistrib = new JButton("Save distributions...");

    /**
     * Builds and lays out the controls, shows the default parameters and enables the idle state.
     * NativeLib is already queried here, through enableGUI, for auto-range support and a ready
     * result.
     */
    public ThsEqualizationView(int mpxType, int devId, int chipCount, DevInfo devInfo,
            PixelmanFuncsInterface funcs) {
        mDevID = devId;
        mChipCount = chipCount;
        jTxtResult.setEditable(false);
        jTxtResult.setLineWrap(true);
        jPrgProgress.setStringPainted(true);
        jPltDistrib.setDefLineStyle(Plot2D.STYLE_LINE);
        jPltDistrib.setAutoRangeY(true);
        jPltDistrib.setAxisNames("THL", "Pixels");
        layoutPanels();
        addHandlers();
        // Must come before enableGUI, because enableGUI reads the selected type to decide which
        // fields are editable.
        setToGUI(mEqParams);
        enableGUI(true);
        mFrame.pack();
    }

    /**
     * Replaces the stored parameters and shows them in the controls. Enabled states are not
     * recomputed here.
     */
    public void setEqParams(EqParams params) {
        mEqParams = params;
        setToGUI(params);
    }

    /** Takes the device's progress reports and its THL range. */
    public void initialize() {
        // Registers this view before anything else so the plugin's progress reports reach
        // callback.
        NativeLib.registerCallback(mDevID, this);
        // The device's THL maximum becomes the upper limit of both range fields.
        int max = NativeLib.GetMaxThVal(mDevID);
        jEdtFrom.setRange(0, max);
        jEdtTo.setRange(0, max);
        // Shows the parameters again under the new ranges and recomputes which controls are
        // enabled.
        setToGUI(mEqParams);
        enableGUI(true);
    }

    /**
     * Always builds a new object from the current controls, so edits made after setEqParams are
     * included, and mEqParams is left untouched.
     */
    public EqParams getEqParams() {
        EqParams p = new EqParams();
        p.eqType = jCmbType.getSelectedIndex();
        p.interpolate = jChbInterpolate.isSelected();
        p.from = jEdtFrom.getIntValue();
        p.to = jEdtTo.getIntValue();
        p.step = jEdtStep.getIntValue();
        p.thAutoRange = jChbAutoRange.isSelected();
        p.acqCount = jEdtAcqCount.getIntValue();
        p.acqTime = jEdtAcqTime.getDoubleValue();
        p.spacing = jEdtSpacing.getIntValue();
        p.countLimit = jEdtCountLimit.getIntValue();
        p.tpCount = jEdtTpCount.getIntValue();
        p.tpHeight = jEdtTpHeight.getDoubleValue();
        p.tpPeriod = jEdtTpPeriod.getDoubleValue();
        p.maskDigBad = jChbMaskDigBad.isSelected();
        p.thsOptim = jChbThsOptim.isSelected();
        p.setThCoarse = jChbThCoarse.isSelected();
        p.chipsSeparately = jChbSeparately.isSelected();
        p.balanceChipsThl = jChbBalance.isSelected();
        p.maskDistance = jEdtMaskDistance.getDoubleValue();
        p.noisyLess = jEdtNoisyLess.getDoubleValue();
        return p;
    }

    /**
     * eqType is used as the combo index, so it must be 0 or 1.
     */
    private void setToGUI(EqParams p) {
        jCmbType.setSelectedIndex(p.eqType);
        jChbInterpolate.setSelected(p.interpolate);
        jEdtFrom.setIntValue(p.from);
        jEdtTo.setIntValue(p.to);
        jEdtStep.setIntValue(p.step);
        jChbAutoRange.setSelected(p.thAutoRange);
        jEdtAcqCount.setIntValue(p.acqCount);
        jEdtAcqTime.setDoubleValue(p.acqTime);
        jEdtSpacing.setIntValue(p.spacing);
        jEdtCountLimit.setIntValue(p.countLimit);
        jEdtTpCount.setIntValue(p.tpCount);
        jEdtTpHeight.setDoubleValue(p.tpHeight);
        jEdtTpPeriod.setDoubleValue(p.tpPeriod);
        jChbMaskDigBad.setSelected(p.maskDigBad);
        jChbThsOptim.setSelected(p.thsOptim);
        jChbThCoarse.setSelected(p.setThCoarse);
        jChbSeparately.setSelected(p.chipsSeparately);
        jChbBalance.setSelected(p.balanceChipsThl);
        jEdtMaskDistance.setDoubleValue(p.maskDistance);
        jEdtNoisyLess.setDoubleValue(p.noisyLess);
    }

    /** Hands the parameters to the native plugin and starts the equalization. */
    private void start() {
        EqParams p = getEqParams();
        int dev = mDevID;
        // For example, 4 chips with "Chips separately" checked gives 4 units; unchecked gives 1
        // unit whatever the chip count.
        mUnits = p.chipsSeparately ? mChipCount : 1;
        // Java evaluates all varargs arguments left to right before firstError runs, so every
        // setter is called even after one fails, and only the first nonzero code is kept. Auto
        // range is sent as enabled only when it is both checked and supported for the chosen type.
        int rc = firstError(NativeLib.SetEqParams(dev, p.eqType, p.interpolate, p.from, p.to, p.step),
                NativeLib.SetAcqParams(dev, p.acqCount, p.spacing, p.acqTime, p.countLimit),
                NativeLib.SetTpParams(dev, p.spacing, p.tpCount, p.tpHeight, p.tpPeriod),
                NativeLib.EnableThAutoRange(dev, p.thAutoRange && NativeLib.SupportAutoRange(dev, p.eqType)),
                NativeLib.EnableThsOptim(dev, p.thsOptim), NativeLib.SetMaskingDigBad(dev, p.maskDigBad),
                NativeLib.EnableSetThCoarse(dev, p.setThCoarse), NativeLib.EqChipsSeparately(dev, p.chipsSeparately),
                NativeLib.SetBalanceChipsThl(dev, p.balanceChipsThl));
        // The run starts only when all the setters returned 0.
        if (rc == 0)
            rc = NativeLib.Start(dev);
        // On failure the controls stay enabled and the previous plot is kept. Only the error text
        // replaces the old result.
        if (rc != 0) {
            jTxtResult.setText("The equalization did not start (error " + rc + ").");
            return;
        }
        // The old result is cleared and the controls are disabled until callback reports Done.
        jTxtResult.setText("");
        jPltDistrib.clearAllLayers();
        enableGUI(false);
    }

    /**
     * Returns the first nonzero code: (0, -5, -3) gives -5. No codes, or all zeros, give 0.
     */
    private static int firstError(int... rcs) {
        for (int rc : rcs)
            if (rc != 0)
                return rc;
        return 0;
    }

    /** Progress from the native plugin, on its thread. */
    public void callback(final int op, final int pos, final int check) {
        // Called on the plugin's thread; the update is queued without waiting, so that thread is
        // not blocked. The current THL, adjustment and sub-acquisition are read when the queued
        // update runs, not when the report arrived.
        SharedFuncs.runInSwingThreadWithoutWait(() -> {
            // The bar's range is 0..100, and its model clamps values outside that range.
            jPrgProgress.setValue(pos);
            jLblOperation.setText(op >= 0 && op < OP_NAMES.length ? OP_NAMES[op] : "Operation " + op);
            // The sub-acquisition index is shown 1-based, so index 0 of 3 reads "1/3".
            jLblState.setText(String.format("THL %d, adj. %d, sub-acq. %d/%d",
                    NativeLib.GetCurThVal(mDevID), NativeLib.GetCurAdjVal(mDevID),
                    NativeLib.GetCurSubAcq(mDevID) + 1, NativeLib.GetSubAcqCount(mDevID)));
            // On Done, check is treated as the run's result code: 0 for success, the aborted code,
            // or another error.
            if (op == OP_DONE) {
                enableGUI(true);
                showResult(check);
            }
        });
    }

    /** Statistics of the last equalization, after the result rc of an action on it. */
    private void showResult(int rc) {
        StringBuilder text = new StringBuilder();
        // An abort gets its own message. Any other nonzero code is shown as a failure, and the
        // statistics below still follow whenever a result is ready.
        if (rc != 0)
            text.append(rc == MpxErrors.MPXERR_ACQABORTED ? "Aborted.\n" : "Failed (error " + rc + ").\n");
        // Without a ready result the text holds only the error line, or nothing, and the result
        // buttons are disabled.
        boolean ready = NativeLib.EqReady(mDevID);
        if (ready) {
            int dev = mDevID;
            // Chip lines compare the lowest and highest adjustment levels: with 16 levels,
            // adjustment 0 and 15.
            int levels = NativeLib.GetAdjLevelsCount(dev);
            for (int u = 0; u < mUnits; u++) {
                text.append(String.format("Unit %d: equalized mean %.2f, std. dev. %.2f; masked %d pixels,"
                        + " the others mean %.2f, std. dev. %.2f%n", u, NativeLib.GetEqualMean(dev, u),
                        NativeLib.GetEqualStdDev(dev, u), NativeLib.GetMaskedPixels(dev, u),
                        NativeLib.GetMaskMean(dev, u), NativeLib.GetMaskStdDev(dev, u)));
                text.append(String.format("   adjustment mean %.2f, std. dev. %.2f; distance of the ends %.2f"
                        + " (optimal %.2f)%n", NativeLib.GetAdjMeanE(dev, u), NativeLib.GetAdjStdDevE(dev, u),
                        NativeLib.GetDistrDistance(dev, u), NativeLib.GetOptimalDistance(dev, u)));
            }
            // Chip lines cover every chip, whether or not the units were separate chips.
            for (int c = 0; c < mChipCount; c++)
                text.append(String.format("Chip %d: adjustment 0: %.2f +/- %.2f, adjustment %d: %.2f +/- %.2f%n",
                        c, NativeLib.GetAdjMean(dev, c, 0), NativeLib.GetAdjStdDev(dev, c, 0), levels - 1,
                        NativeLib.GetAdjMean(dev, c, levels - 1), NativeLib.GetAdjStdDev(dev, c, levels - 1)));
            plotDistributions(levels);
        }
        jTxtResult.setText(text.toString());
        // The mask button calls this with MaskDistantPixels' code, so the statistics shown
        // afterwards are re-read after masking.
        jBtnMask.setEnabled(ready);
        jBtnSetThl.setEnabled(ready);
        jBtnSaveDistrib.setEnabled(ready);
    }

    /** Edges at the lowest and highest adjustment and equalized, over the THL range scanned. */
    private void plotDistributions(int levels) {
        // The range comes from the plugin rather than the From/To fields, so it is the range the
        // plugin reports as scanned.
        int from = NativeLib.GetCurThFrom(mDevID);
        int to = NativeLib.GetCurThTo(mDevID);
        jPltDistrib.clearAllLayers();
        // Three layers: adjustment level 0, the highest level, and the equalized distribution.
        for (int level : new int[] { 0, levels - 1, LEVEL_EQUALIZED }) {
            // Math.max avoids a negative array size when to is below from: from 10 and to 9 give
            // an empty layer.
            double[] data = new double[Math.max(to - from + 1, 0)];
            // Counts are summed over the units, so one curve covers all chips. With 4 units, each
            // THL point is the sum of 4 values.
            for (int th = from; th <= to; th++)
                for (int u = 0; u < mUnits; u++)
                    data[th - from] += NativeLib.GetDistribVal(mDevID, u, level, th);
            jPltDistrib.addLine(from, 1, data.length, data, 0);
        }
        jPltDistrib.setRangeX(from, to);
    }

    private void enableGUI(boolean enabled) {
        // The type decides which fields are editable: acquisition time and count limit for noise,
        // the three test-pulse fields for test pulses.
        boolean tp = jCmbType.getSelectedIndex() == EqParams.TYPE_TP;
        jBtnStart.setEnabled(enabled);
        // Abort is enabled exactly when Start is not, that is, only while a run is in progress.
        jBtnAbort.setEnabled(!enabled);
        jCmbType.setEnabled(enabled);
        jChbInterpolate.setEnabled(enabled);
        jEdtFrom.setEnabled(enabled);
        jEdtTo.setEnabled(enabled);
        jEdtStep.setEnabled(enabled);
        // Support depends on the selected type, which is why a type change calls this method
        // again.
        jChbAutoRange.setEnabled(enabled && NativeLib.SupportAutoRange(mDevID, jCmbType.getSelectedIndex()));
        jEdtAcqCount.setEnabled(enabled);
        jEdtAcqTime.setEnabled(enabled && !tp);
        jEdtSpacing.setEnabled(enabled);
        jEdtCountLimit.setEnabled(enabled && !tp);
        jEdtTpCount.setEnabled(enabled && tp);
        jEdtTpHeight.setEnabled(enabled && tp);
        jEdtTpPeriod.setEnabled(enabled && tp);
        jChbMaskDigBad.setEnabled(enabled);
        jChbThsOptim.setEnabled(enabled);
        jChbThCoarse.setEnabled(enabled);
        // The multi-chip options are editable only on devices with more than one chip.
        jChbSeparately.setEnabled(enabled && mChipCount > 1);
        jChbBalance.setEnabled(enabled && mChipCount > 1);
        // The result actions require both the idle state and a ready result from the plugin.
        boolean ready = enabled && NativeLib.EqReady(mDevID);
        jBtnMask.setEnabled(ready);
        jBtnSetThl.setEnabled(ready);
        jBtnSaveDistrib.setEnabled(ready);
    }

    private void addHandlers() {
        // The combo box can change only while idle, so true is the correct state to restore.
        jCmbType.addActionListener(e -> enableGUI(true));
        jBtnStart.addActionListener(e -> start());
        // Nothing is re-enabled here; that happens only when callback receives Done.
        jBtnAbort.addActionListener(e -> NativeLib.Abort(mDevID, false));
        jBtnMask.addActionListener(e -> showResult(NativeLib.MaskDistantPixels(mDevID, jEdtMaskDistance.getDoubleValue())));
        jBtnSetThl.addActionListener(e -> {
            // Its message is appended, keeping the statistics already shown.
            int rc = NativeLib.SetThRelativeToNoise(mDevID, jEdtNoisyLess.getDoubleValue());
            jTxtResult.append(rc == 0 ? "THL set " + jEdtNoisyLess.getDoubleValue() + " below the noise.\n"
                    : "THL not set (error " + rc + ").\n");
        });
        jBtnSaveDistrib.addActionListener(e -> {
            // A null return (dialog cancelled) saves nothing.
            String file = OpenSaveFileDialog.showDialog(false, mFrame, "Save distributions",
                    OpenSaveFileDialog.ASCII_MATRIX);
            if (file != null) {
                int rc = NativeLib.SaveDistrib(mDevID, file);
                jTxtResult.append(rc == 0 ? "Distributions saved to " + file + ".\n"
                        : "Distributions not saved (error " + rc + ").\n");
            }
        });
    }

    protected JPanel getMainPanel() {
        return jPnlMainPanel;
    }

    protected JMenuBar getMainMenuBar() {
        return mMenuBar;
    }

    private void layoutPanels() {
        // Two columns: parameters and progress form the first row, and the result panel spans both
        // columns in the second, which grows.
        mFrame.add(jPnlMainPanel = new JPanel(new MigLayout("", "10 [fill] [fill, grow] 10", "10 [fill] [fill, grow] 10")));

        JPanel pars = new JPanel(new MigLayout("", "[] [fill, grow] [fill, grow] [fill, grow]", ""));
        pars.setBorder(new TitledBorder("Parameters"));
        pars.add(new JLabel("Type:"));
        pars.add(jCmbType, "span 3, wrap");
        pars.add(new JLabel("THL from/to/step:"));
        pars.add(jEdtFrom, "w 50:");
        pars.add(jEdtTo, "w 50:");
        pars.add(jEdtStep, "w 50:, wrap");
        // "skip" leaves the label column empty so these checkboxes line up under the fields.
        pars.add(jChbAutoRange, "skip, span 3, split 2");
        pars.add(jChbInterpolate, "wrap");
        pars.add(new JLabel("Acq. count/time [s]:"));
        pars.add(jEdtAcqCount);
        pars.add(jEdtAcqTime, "wrap");
        pars.add(new JLabel("Spacing/count limit:"));
        pars.add(jEdtSpacing);
        pars.add(jEdtCountLimit, "wrap");
        pars.add(new JLabel("Test pulses count/height [mV]/period [s]:"));
        pars.add(jEdtTpCount);
        pars.add(jEdtTpHeight);
        pars.add(jEdtTpPeriod, "wrap");
        pars.add(jChbMaskDigBad, "span 2");
        pars.add(jChbThsOptim);
        pars.add(jChbThCoarse, "wrap");
        pars.add(jChbSeparately, "span 2");
        pars.add(jChbBalance, "span 2, wrap");
        pars.add(jBtnStart, "span 4, split 2, right");
        pars.add(jBtnAbort);
        jPnlMainPanel.add(pars);

        JPanel progress = new JPanel(new MigLayout("", "[fill, grow]", ""));
        progress.setBorder(new TitledBorder("Progress"));
        progress.add(jLblOperation, "wrap");
        progress.add(jPrgProgress, "wrap");
        progress.add(jLblState);
        // Fixed width 240. "wrap" ends the first row.
        jPnlMainPanel.add(progress, "aligny top, w 240!, wrap");

        JPanel result = new JPanel(new MigLayout("", "[] [fill, grow] [] [fill, grow] [] []", "[fill] [fill, grow] []"));
        result.setBorder(new TitledBorder("Result"));
        result.add(new JScrollPane(jTxtResult), "span 6, growx, wrap");
        result.add(jPltDistrib, "span 6, growx, h 200:, wrap");
        result.add(new JLabel("Distance from the mean:"));
        result.add(jEdtMaskDistance, "w 50:");
        result.add(jBtnMask);
        result.add(jEdtNoisyLess, "w 50:");
        result.add(jBtnSetThl);
        result.add(jBtnSaveDistrib);
        jPnlMainPanel.add(result, "span 2");

        // mDockingMenu comes from DevView and is the only menu on this window's bar.
        mMenuBar.add(mDockingMenu);
        mFrame.setJMenuBar(mMenuBar);
    }
}
