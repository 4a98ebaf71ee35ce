/*
 * Runs a scan of the device's DACs. For each DAC chosen in a bitmask, it steps the DAC through a
 * value range, reads back that DAC's analog value on every chip, and passes each reading to the
 * view and into a results array. initializeController reads the DAC names and precisions from the
 * device and must run before any scan, because array sizes and value clipping depend on them. A
 * scan starts from the view's start observer on its own thread and stops early when the shared
 * mAborting flag is set. Pixel configuration and DACs are saved first and written back in a
 * finally block, then results go to a tab-separated file if a path was given.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.IntArrayRef;
import cz.renvelin.jplugininterface.structs.MpxDacs;
import cz.renvelin.jplugininterface.structs.StringArrayRef;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithViewDynamic;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Controller class for the DAC dependency scan.
 */
public class DacDependController extends
        DevControllerWithViewDynamic<DacDependView> {

    private static final String DAC_DEPEND_NAME = "DACs Dependency Scan";
    private static final String DAC_DEPEND_STG = "jdacdependscan";

    private int mMpxType;
    private int mChipCount;
    /**
     * Number of DACs per chip as reported by the device; also the stride between chips in the flat
     * DAC array and the middle dimension of the results array.
     */
    private int mDacsCount;
    /**
     * Bit width of each DAC, indexed like mDacNames; a DAC with precision p accepts values 0 to
     * 2^p - 1.
     */
    private int[] mDacsPrecisions;
    /**
     * Set by abortScan through the view's abort observer and cleared when each scan thread starts;
     * the scan loop polls it before every device call.
     */
    private boolean mAborting = false;
    private String[] mDacNames;
    /**
     * Number of values of the widest DAC; it sizes each per-DAC block in the results array.
     */
    private int mMaxDacVal;

    @Override
    protected void initializeController() {
        mMpxType = mDeviceInfo.mpxType;
        mChipCount = mDeviceInfo.numberOfChips;
        super.initializeController();

        StringArrayRef dacNames = new StringArrayRef();
        IntArrayRef dacsPrecisions = new IntArrayRef();
        int[] maxChip_noUsed = new int[1];
        mFuncs.mpxCtrlGetDACsNames(this.mDevID, dacNames, dacsPrecisions,
                maxChip_noUsed);
        ((DacDependView) mView).setDACNames(dacNames.array);
        // The DAC count must be set before the view and settings are used, since the scan loops
        // and file output iterate up to it.
        mDacsCount = dacNames.array.length;
        mDacsPrecisions = dacsPrecisions.array;
        // highest DAC precision in bits, then the number of values it allows
        mMaxDacVal = 0;
        for (int i = 0; i < mDacsPrecisions.length; i++) {
            if (mMaxDacVal < mDacsPrecisions[i])
                mMaxDacVal = mDacsPrecisions[i];
        }
        // The loop left the largest precision in bits; shifting turns it into a value count, e.g.
        // precisions of 8 and 10 give 1 << 10 = 1024.
        mMaxDacVal = 1 << mMaxDacVal;
        mDacNames = dacNames.array;
        DacDependParams params = new DacDependParams();
        // Settings must be loaded before params read from them, so the view starts with the stored
        // scan range and DAC selection.
        this.loadSettings();
        params.loadFromSettings(mSettings);
        ((DacDependView) mView).setDacParams(params);
        registerObservers();
    }

    public void startScan() {
        // The scan runs off the caller's thread; parameters are taken from the view only when the
        // thread starts.
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                mAborting = false;
                scanFunc(((DacDependView) mView).getDacParams());
            }
        });
        t1.start();
    }

    public void abortScan() {
        mAborting = true;
    }

    public void scanFunc(DacDependParams params) {
        ((DacDependView) mView).onStart();

        // device types 4 and 5 use two bytes per pixel
        int pixCount = mChipCount
                * ((mMpxType == 4
                        || mMpxType == 5) ? 2 : 1) * 256
                * 256;
        ByteBuffer origPixCfg = ByteBuffer.allocateDirect(pixCount);
        short[] origDACs = new short[MpxDacs.getDACsCount(mMpxType)
                * mChipCount];
        short[] defsDACs = new short[origDACs.length];
        short[] dacs = new short[origDACs.length];

        double[] chipVals = new double[mChipCount];
        // Flat layout [chip][dac][value], each DAC block mMaxDacVal long; slots never scanned stay
        // 0.
        double[] results = new double[mDacsCount * mChipCount * mMaxDacVal];

        // get actual pixels configuration
        // so we can restore it after the scan
        if (0 != mFuncs.mpxCtrlGetPixelsCfg(this.mDevID, origPixCfg,
                pixCount, -1)) {
            JOptionPane.showMessageDialog(((DacDependView) mView).getFrame(),
                    "Could not get pixels configuration.");
            return;
        }
        // get actual dacs
        // so we can restore them after the scan

        if (0 != mFuncs.mpxCtrlGetDACs(this.mDevID, origDACs,
                origDACs.length, -1)) {
            JOptionPane.showMessageDialog(((DacDependView) mView).getFrame(),
                    "Could not get DACs.");
            return;
        }

        // in the scan we will reset all mask bits so pixels will be included in
        // the scan
        SharedFuncsNative.resetPixCfgBits(0, this.mDevID);

        // With setDefaults each DAC is scanned against the device default values rather than the
        // values found before the scan.
        if (params.setDefaults) {
            // load DACs defaults
            mFuncs.mpxCtrlSetDACsDefault(this.mDevID);
            // get defaults
            if (0 != mFuncs.mpxCtrlGetDACs(this.mDevID, defsDACs,
                    defsDACs.length, -1)) {
                JOptionPane.showMessageDialog(
                        ((DacDependView) mView).getFrame(),
                        "Could not get DACs.");
                // Mask bits were already reset and defaults already loaded, so both saved settings
                // are written back before giving up.
                mFuncs.mpxCtrlSetPixelsCfg(this.mDevID, origPixCfg,
                        origPixCfg.capacity(), -1);
                mFuncs.mpxCtrlSetDACs(this.mDevID, origDACs, origDACs.length, -1);
                return;
            }
        }

        // The finally block also runs on the aborts and error returns inside the loop, so partial
        // results are still restored, written and reported to the view.
        try {
            for (int dacId = 0; dacId < mDacsCount; dacId++) {
                // Bit dacId of the mask selects the DAC, e.g. selectedDACs = 5 (binary 101) scans
                // DACs 0 and 2 only.
                if ((params.selectedDACs & (1 << dacId)) == 0) {
                    continue;
                }
                // reload DACs
                if (params.setDefaults) {
                    // Each DAC starts from a fresh copy of the base values, so the value left by
                    // the previous DAC's scan does not carry over.
                    System.arraycopy(defsDACs, 0, dacs, 0, defsDACs.length);
                } else {
                    System.arraycopy(origDACs, 0, dacs, 0, origDACs.length);
                }
                // notify the view about the scanned DAC
                ((DacDependView) mView).newDAC(dacId, mDacNames[dacId]);

                // do a DAC value scan
                for (int dacVal = params.from; dacVal <= params.to; dacVal += params.step) {
                    // stop the scan immediately when aborting
                    if (mAborting)
                        return;
                    // Values beyond this DAC's own range end its scan, e.g. with precision 8 the
                    // scan stops once dacVal reaches 256 even if params.to is higher.
                    if (dacVal >= 1 << mDacsPrecisions[dacId])
                        break;
                    // set DAC value in the array for all chips
                    for (int i = 0; i < mChipCount; i++) {
                        // The same value is written for this DAC on every chip; chip i's DACs
                        // start at i * mDacsCount.
                        dacs[i * mDacsCount + dacId] = (short) dacVal;
                    }
                    // stop the scan immediately when aborting
                    if (mAborting)
                        return;
                    // set the DAC value in the chip
                    if (0 != mFuncs.mpxCtrlSetDACs(this.mDevID, dacs,
                            dacs.length, -1)) {
                        JOptionPane
                                .showMessageDialog(
                                        ((DacDependView) mView).getFrame(),
                                        "Could not set DACs.");
                        return;
                    }
                    // stop the scan immediately when aborting
                    if (mAborting)
                        return;
                    // readout analog values
                    if (0 != mFuncs.mpxCtrlGetSingleDACAnalog(
                            this.mDevID, chipVals, chipVals.length, dacId, -1,
                            1)) {
                        JOptionPane
                                .showMessageDialog(
                                        ((DacDependView) mView).getFrame(),
                                        "Could not get analog values of DACs.");
                        return;
                    }
                    ((DacDependView) mView).scanResult(dacId, dacVal, chipVals);
                    // Index example: with 14 DACs and mMaxDacVal 256, chip 1, DAC 2, value 10
                    // lands at 1*14*256 + 2*256 + 10 = 4106.
                    for (int i = 0; i < chipVals.length; i++) {
                        results[i * mDacsCount * mMaxDacVal + dacId
                                * mMaxDacVal + dacVal] = chipVals[i];
                    }
                }
            }
        }
        // restore orig settings
        finally {
            // put back original settings
            mFuncs.mpxCtrlSetPixelsCfg(this.mDevID, origPixCfg,
                    origPixCfg.capacity(), -1);
            // Restoring happens before the file is written, so a failing write cannot leave the
            // device in its scan state.
            mFuncs.mpxCtrlSetDACs(this.mDevID, origDACs, origDACs.length, -1);
            // store results
            onFinished(params, results);
            // notify the view
            ((DacDependView) mView).onFinish();
        }
    }

    public void onFinished(DacDependParams params, double[] results) {
        // An empty path means the results are only shown in the view and not saved.
        if (!params.filePath.equals("")) {
            String filename = params.filePath;
            if (params.append) {
                // In append mode the name is passed to SharedFuncs.getFileNameIdx together with a
                // suffix built from the scan range, e.g. "_0-255_step".
                filename = SharedFuncs.getFileNameIdx(filename, params.step, 1,
                        "_" + params.from + "-" + params.to + "_step", "",
                        512);
            }
            // Write failures are only printed; the device has already been restored by the caller.
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(
                        filename));
                for (int chip = 0; chip < mChipCount; chip++) {
                    if (chip > 1)
                        writer.write("Chip: " + chip + "\n");
                    // Header row holds only the selected DACs, in index order, matching the value
                    // columns below.
                    for (int dac = 0; dac < mDacsCount; dac++) {
                        if ((params.selectedDACs & (1 << dac)) != 0)
                            writer.write(String.format("%10s\t",
                                    mDacNames[dac]));
                    }
                    writer.write("\n");
                    // Rows follow the requested range, not the clipped one, so values above a
                    // DAC's precision show up as 0. Rows stop before mMaxDacVal, the end of each
                    // DAC's block.
                    for (int dacVal = params.from; dacVal <= params.to; dacVal += params.step) {
                        if (dacVal >= mMaxDacVal)
                            break;
                        for (int dac = 0; dac < mDacsCount; dac++) {
                            if ((params.selectedDACs & (1 << dac)) == 0)
                                continue;
                            // Same index formula as in scanFunc, so each column reads back the
                            // values that scan stored for that DAC.
                            writer.write(String.format("%10f\t", results[chip
                                    * mDacsCount * mMaxDacVal + dac
                                    * mMaxDacVal + dacVal]));
                        }
                        writer.write("\n");
                    }
                    writer.write("\n");
                }
                writer.flush();
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Start and abort clicks in the view are routed to startScan and abortScan; the view calls
     * these observers, and this class does not call them itself.
     */
    private void registerObservers() {
        // abort observer
        ((DacDependView) mView).registerAbortObserver(new Observer<Object>() {
            @Override
            public void update(Observable<Object> o, Object arg) {
                abortScan();
            }
        });
        ((DacDependView) mView).registerStartObserver(new Observer<Object>() {
            @Override
            public void update(Observable<Object> o, Object arg) {
                startScan();
            }
        });
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
    }

    @Override
    public void saveSettings() {
        // Without a view there are no parameters to read, so nothing is saved.
        if (mView == null)
            return;
        super.saveSettings();
        // Scan parameters are stored after the base settings, in the same settings object that
        // initializeController loads them from.
        DacDependParams params = ((DacDependView) mView).getDacParams();
        params.saveToSettings(mSettings);
    }

    @Override
    public void exit() {
        super.exit();
    }

    @Override
    protected DacDependView createView() {
        // The view is given the device type and chip count so it can lay out per-chip results.
        return new DacDependView(mMpxType, mChipCount);
    }

    @Override
    protected void onViewCloseAction() {
    }

    @Override
    protected List<DockViewInterface> getDockDevViewsList() {
        // No dockable device views are supplied.
        return null;
    }

    @Override
    protected String getPluginShortName() {
        // The short name differs from the settings file prefix returned by
        // getSettingsFileNamePrefix.
        return "jthsequalization";
    }

    @Override
    protected String getPluginLongName() {
        return DAC_DEPEND_NAME;
    }

    @Override
    protected void viewVisibleChanged(boolean b) {
    }

    @Override
    public String getSettingsFileNamePrefix() {
        return DAC_DEPEND_STG;
    }

}
