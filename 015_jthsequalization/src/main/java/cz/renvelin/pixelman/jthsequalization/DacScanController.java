/*
 * Sweeps one DAC across a range of values on every chip of a device, takes frame or test-pulse
 * acquisitions at each value, and reduces each chip's pixels to total, mean and median counts for
 * plotting. startScan runs the repeats on a worker thread. Each repeat calls scanFunc, which
 * programs the DACs through setDacs, acquires, passes each frame to getFrameStats and sends the
 * newest point to the view. Every run becomes a ScanSerie kept in mScanSeries, and changeCurrent
 * redraws all of them for the statistic, chip and differential mode the view selects. View events
 * reach the controller through observers wired in registerObservers, and scan parameters move
 * between the view and settings through DacScanParams.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.dialogs.TestPulsesSettings;
import cz.renvelin.pixelman.shared.easyapi.DACs;
import cz.renvelin.pixelman.shared.easyapi.Frame;
import cz.renvelin.pixelman.shared.easyapi.PixCfg;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithViewDynamic;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DacScanController extends DevControllerWithViewDynamic<DacScanView> {


    /**
     * Selectors for which per-chip statistic is plotted; stored in mCurType and compared in
     * scanFunc and changeCurrent, where any value other than TOTAL or MEAN plots the median.
     */
    public static final int TOTAL = 0;
    public static final int MEAN = 1;
    public static final int MEDIAN = 2;

    private static final String DAC_SCAN_NAME = "DACs Scan";
    private static final String DAC_SCAN_STG = "jdacscan";
    /**
     * Pixel count of one chip's 256 x 256 matrix; frame buffers hold the chips back to back, so
     * chip k starts at k * MATRIX_SIZE.
     */
    private static final int MATRIX_SIZE = (256 * 256);

    private DACs mDacs;
    private int mChipCount;
    /**
     * Unmasked pixels per chip, refreshed at the start of every scanFunc call and used as the
     * divisor and median window when ignoreMasked is set.
     */
    private int[] mActivePixCount;
    /**
     * Set by abortScan from the view's side and polled by the scan thread between DAC steps and
     * between repeats.
     */
    private boolean mAborting = false;

    /**
     * Every series measured since the last clearData; each repeat appends a new one, and
     * changeCurrent redraws all of them.
     */
    private List<ScanSerie> mScanSeries = new ArrayList<ScanSerie>();

    /**
     * mCurChip and mCurType hold whatever changeCurrent last selected, and scanFunc uses them to
     * choose which value of each finished step is sent live to the plot.
     */
    private ScanSerie mCurScanSerie;
    private int mCurChip;
    private int mCurType;
    private int mCurRepeat;
    private long mStartTime;
    private boolean mDifferential;


    @Override
    protected void initializeController() {
        // Settings must be loaded before DacScanParams reads mSettings, and mDacs must exist
        // before the view can be given DAC names, the chip count and range limits.
        super.initializeController();
        loadSettings();
        mDacs = DACs.create(mDevID);
        mChipCount = mDacs.getChipCount();
        DacScanParams params = new DacScanParams();
        params.loadFromSettings(mSettings);

        mView.setDACNames(mDacs.getDacNames().toArray(new String[0]));
        mView.setChipCount(mChipCount);
        mView.setToGUI(params);
        registerObservers();
        // Both range limits follow the maximum of the primary DAC stored in settings; later
        // changes arrive through the DAC-changed observers.
        mView.setDacFromMax(mDacs.getDacMaxValue(params.dacIndex));
        mView.setDacToMax(mDacs.getDacMaxValue(params.dacIndex));
    }

    /**
     * Runs the scan off the caller's thread. The repeat loop runs max(repeat, 1) times, so a
     * repeat of 0 still scans once. It stops after the first pass unless repeatEnabled is set, and
     * it also stops on a failed pass or on abort. Each pass rereads the view's parameters. Auto
     * conversion is switched off for the whole run and switched back on before onFinish reports
     * the result of the last pass.
     */
    public void startScan() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                mAborting = false;
                mStartTime = new Date().getTime();
                mFuncs.mpxCtrlSetAutoConvToSM(mDevID, false);
                DacScanParams params = mView.getFromGUI();
                boolean rc = false;
                for (int r = 0; r < Math.max(params.repeat, 1); r++){
                    mCurRepeat = r;
                    rc = scanFunc(mView.getFromGUI());
                    if (!rc || mAborting || !params.repeatEnabled)
                        break;
                }
                mFuncs.mpxCtrlSetAutoConvToSM(mDevID,true);
                mView.onFinish(rc);
            }
        });
        thread.start();
    }

    /**
     * Raises the flag polled by the scan loops and asks the device to stop the operation currently
     * running.
     */
    public void abortScan() {
        mAborting = true;
        mFuncs.mpxCtrlAbortOperation(mDevID);
    }

    /**
     * Performs one pass over the DAC range. Returns false as soon as an acquisition or frame
     * lookup fails, and true when the range completes or the pass is aborted. The new series is
     * added to mScanSeries before measuring, so a partly measured series stays in the plot data.
     */
    public boolean scanFunc(DacScanParams params) {
        mView.onStart();
        mDacs.getDAC(0, 0);
        mActivePixCount = getActivePixCount();

        mCurScanSerie = new ScanSerie();
        // One ScanPoint per DAC value and chip, indexed by (th - from) / step; for from 0, to 255,
        // step 5 that is 255 / 5 + 1 = 52 rows.
        mCurScanSerie.data = new ScanPoint[(params.to - params.from) / params.step + 1][mChipCount];
        for (int i = 0; i < (params.to - params.from) / params.step + 1; i++)
            for (int j = 0; j < mChipCount; j++)
                mCurScanSerie.data[i][j] = new ScanPoint();
        mCurScanSerie.from = params.from;
        mCurScanSerie.step = params.step;
        mDifferential = params.differential;
        mScanSeries.add(mCurScanSerie);
        Frame integralFrame = null;
        try {
            // The loop runs while th < to, so with from 0, to 255, step 5 it measures 0, 5, ...,
            // 250, which is 51 values.
            for (int th = params.from; th < params.to; th += params.step) {
                // Returning true treats an abort as a completed pass and leaves the points
                // measured so far in the series.
                if (mAborting)
                    return true;

                mView.onNewDac(th);

                setDacs(params, th);

                if (params.integral){
                    // A fresh integral frame is created for each DAC value, so summed data never
                    // crosses DAC steps; it is closed after the acquisitions for this value.
                    integralFrame = Frame.createFrame("dacscan_integral",mDevID, 267, "jthsequalization");
                }
                // Output flags come from the chosen output type, and single-file output adds one
                // more flag bit.
                int flags = SharedFuncs.getFileFlagsFromIndex(params.outputType);
                if (params.singleFile)
                    flags |= 4;
                // Each acquisition's statistics are added to the same ScanPoint for this DAC value
                // through getFrameStats.
                for (int curAcq = 0; curAcq < params.acqCount; curAcq++) {
                    //perform acquisition
                    String curFileName = getCurrentFileName(params, th, curAcq);
                    if (params.acqType == DacScanParams.ACQ_NORMAL) {
                        if (params.outputEnabled) {
                            if (mFuncs.mpxCtrlPerformFrameAcq(mDevID, 1, params.acqTime, flags, curFileName) != 0)
                                return false;
                        } else {
                            if (mFuncs.mpxCtrlPerformFrameAcq(mDevID, 1, params.acqTime, 0L, null) != 0)
                                return false;
                        }
                    } else {
                        TestPulsesSettings tps = params.tpSettings;
                        if (mFuncs.mpxCtrlPerformTestPulseAcq(mDevID, tps.spacing, tps.height, tps.period, tps.count, null, tps.manualTpBits) != 0)
                            return false;
                    }

                    int[] frameID = {0};
                    // The frame just acquired is looked up by ID so it can be saved, summed into
                    // the integral frame and measured.
                    if (mFuncs.mpxCtrlGetFrameID(mDevID, 0, frameID) != 0)
                        return false;
                    //test pulse acquisition does not save the frame itself
                    if (params.acqType == DacScanParams.ACQ_TP && params.outputEnabled){
                        mFuncs.saveFrame(frameID[0],curFileName,flags);
                    }

                    // In integral mode the statistics still come from the single frame just taken.
                    // The file holds the running sum of all frames at this DAC value and is
                    // written under the same name after each acquisition, because
                    // getCurrentFileName adds no acquisition index in integral mode.
                    if (params.integral && integralFrame != null){
                        integralFrame.addToFrame(frameID[0]);
                        getFrameStats(params, (th - params.from) / params.step, frameID[0]);
                        if (params.outputEnabled)
                            mFuncs.saveFrame(integralFrame.getFrameID(), curFileName, flags);
                    } else {
                        getFrameStats(params, (th - params.from) / params.step, frameID[0]);
                    }
                    // The percentage is integer arithmetic on the DAC value; for example, th 100
                    // with to 255 gives 39.
                    mView.onAcqProgress(curAcq + 1, params.acqCount, mCurRepeat + 1, params.repeat,
                            th*100 / params.to,
                            new Date().getTime() - mStartTime);
                }

                // Closing and clearing the frame here keeps the finally block from closing it a
                // second time.
                if (integralFrame != null) {
                    integralFrame.close();
                    integralFrame = null;
                }

                // Marks the end (exclusive) of the values measured; changeCurrent derives the point
                // count from it, so a series is only plottable after its first step finishes.
                mCurScanSerie.to = th + params.step;
                // Only the selected chip and statistic are sent live; the differential values come
                // from ScanPoint, which was given the previous step's point.
                ScanPoint spoint = mCurScanSerie.data[(th - params.from) / params.step][mCurChip];
                if (mCurType == TOTAL)
                    mView.onNewPoint(th, mDifferential ? spoint.diffTotal : spoint.total);
                else if (mCurType == MEAN)
                    mView.onNewPoint(th, mDifferential ? spoint.diffMean : spoint.mean);
                else
                    mView.onNewPoint(th, mDifferential ? spoint.diffMedian : spoint.median);
            } //th loop

            // Reports completion at 100 percent once every DAC value has been measured.
            mView.onAcqProgress(params.acqCount,params.acqCount,mCurRepeat + 1,params.repeat,100.0,new Date().getTime() - mStartTime);
        } finally{
            // Closes an integral frame that was left open when a failed acquisition returned from
            // inside the loop.
            if (integralFrame != null)
                integralFrame.close();
        }
        return true;
    }

    //statistics for each chip
    private void getFrameStats(DacScanParams params, int step, int frameID) {
        Frame frame = Frame.loadFromID(frameID, true);
        // Returns without recording anything when no frame can be loaded for the ID.
        if (frame == null)
            return;
        //we count with real frame data, must lock frame
        double[] matrixData = new double[MATRIX_SIZE];
        //get matrix data using Frame class methods
        for (int k = 0; k < mChipCount; k++) {
            double sum = 0;
            if (frame.getType() == 4) {
                ShortBuffer buff = frame.getShortBuffer();
                for (int i = 0; i < MATRIX_SIZE; i++) {
                    matrixData[i] = buff.get(k * MATRIX_SIZE + i);
                    if (matrixData[i] > 0)
                        sum += matrixData[i];
                }
            }
            if (frame.getType() == 7) {
                IntBuffer buff = frame.getIntBuffer();
                for (int i = 0; i < MATRIX_SIZE; i++) {
                    matrixData[i] = buff.get(k * MATRIX_SIZE + i);
                    if (matrixData[i] > 0)
                        sum += matrixData[i];
                }
            }
            if (frame.getType() == 11) {
                DoubleBuffer buff = frame.getDoubleBuffer();
                for (int i = 0; i < MATRIX_SIZE; i++) {
                    matrixData[i] = buff.get(k * MATRIX_SIZE + i);
                    if (matrixData[i] > 0)
                        sum += matrixData[i];
                }
            }

            // Sorting ascending puts the lowest values first, so the median is read by position.
            Arrays.sort(matrixData);
            if (params.ignoreMasked) {
                // With ignoreMasked, the mean divides by the chip's unmasked count and the median
                // is the middle of the highest active values, treating the lowest entries as
                // masked pixels. For 65000 active pixels the index is 65536 - 65000 + 32500 =
                // 33036.
                mCurScanSerie.data[step][k].addData(sum, sum / mActivePixCount[k], matrixData[MATRIX_SIZE - mActivePixCount[k] + mActivePixCount[k] / 2], step > 0 ? mCurScanSerie.data[step - 1][k] : null);
            } else {
                // Otherwise all 65536 pixels count: the mean divides by 65536 and the median is
                // element 32768.
                mCurScanSerie.data[step][k].addData(sum, sum / 65536.0, matrixData[MATRIX_SIZE / 2], step > 0 ? mCurScanSerie.data[step - 1][k] : null);
            }
        }
        // Releases the frame loaded above; the early return for a null frame has nothing to
        // release.
        frame.unlock();
    }


    /**
     * Drops every stored series; the view's graph is cleared separately by the clear observer.
     */
    public void clearData() {
        mCurScanSerie = null;
        mScanSeries.clear();
    }

    /**
     * Rebuilds one plot line per stored series for the given statistic, chip and differential
     * flag. It then stores the chip and type so that later live points from scanFunc match the
     * plot.
     */
    public void changeCurrent(int type, int chip, boolean diff) {
        List<double[]> lines = new ArrayList<double[]>(mScanSeries.size());
        int[] froms = new int[mScanSeries.size()];
        int[] steps = new int[mScanSeries.size()];
        for (int s = 0; s < mScanSeries.size(); s++) {
            ScanSerie serie = mScanSeries.get(s);
            // Only finished steps count, because to marks the end of the measured values; for
            // example, from 0, step 5 and to 15 gives 3 points, and a series whose to is still
            // below from gives none.
            int count = Math.max((serie.to - serie.from) / serie.step, 0);

            double[] data = new double[count];
            if (type == TOTAL) {
                for (int i = 0; i < count; i++)
                    data[i] = diff ? serie.data[i][chip].diffTotal : serie.data[i][chip].total;
            } else {
                if (type == MEAN) {
                    for (int i = 0; i < count; i++)
                        data[i] = diff ? serie.data[i][chip].diffMean : serie.data[i][chip].mean;
                } else {
                    for (int i = 0; i < count; i++)
                        data[i] = diff ? serie.data[i][chip].diffMedian : serie.data[i][chip].median;
                }
            }
            lines.add(data);
            froms[s] = serie.from;
            steps[s] = serie.step;
        }
        mView.onReplacePlot(lines, froms, steps);
        mCurChip = chip;
        mCurType = type;
    }

    /**
     * Programs the swept DAC to th on every chip. In window mode it also sets a second DAC to th +
     * delta, clamped to 0 through that DAC's maximum; for example, th 250, delta 10 and maximum
     * 255 gives 255. Values are staged with setDAC and then applied by the single setDACs call.
     */
    private void setDacs(DacScanParams params, int th) {
        if (params.window) {
            int dacVal2 = th + (params.delta);
            if (dacVal2 < 0) dacVal2 = 0;
            if (dacVal2 > mDacs.getDacMaxValue(params.dacIndex2)) dacVal2 = mDacs.getDacMaxValue(params.dacIndex2);

            for (int i = 0; i < mDacs.getChipCount(); i++)
                 mDacs.setDAC(params.dacIndex2, i, dacVal2, false, 0L);
        }

        for (int i = 0; i < mDacs.getChipCount(); i++)
            mDacs.setDAC(params.dacIndex, i, th, false, 0L);

        mDacs.setDACs();
    }

    /**
     * Despite the array's name, returns the unmasked pixels per chip: 65536 minus the masked count
     * from the pixel configuration.
     */
    private int[] getActivePixCount() {
        PixCfg pixCfg = PixCfg.create(mDevID, true);
        int[] masked = new int[mChipCount];
        for (int k = 0; k < mChipCount; k++) masked[k] = 256 * 256 - pixCfg.getChipMaskedCount(k);
        return masked;
    }

    /**
     * Builds an output file name from the base name in params. The prefix names the DAC, or both
     * DACs and delta in window mode. The suffix adds the acquisition index only when several
     * acquisitions go to separate files, plus the repeat index when repeats are on, for example
     * "_2_r0003". Single-file output passes 0 in place of the DAC value, so every step shares one
     * name.
     */
    private String getCurrentFileName(DacScanParams params, int th, int curAcq) {
        String file = params.outputFile;

        String prefix = "";
        String suffix = "";

        if (params.window)
            prefix += String.format("_%s-w%d%s", mDacs.getDacName(params.dacIndex) , params.delta , mDacs.getDacName(params.dacIndex2));
        else
            prefix += "_" + mDacs.getDacName(params.dacIndex);

        if (params.acqCount > 1 && !params.integral && !params.singleFile){
            if (params.repeatEnabled)
                suffix += String.format("_%d_r%04d",curAcq,mCurRepeat);
            else
                suffix += "_"+curAcq;

        } else {
            if (params.repeatEnabled)
                suffix += String.format("_r%04d",mCurRepeat);
        }

        if (params.singleFile)
            return SharedFuncs.getFileNameIdx( file, 0, 0, prefix, suffix, 0);
        return SharedFuncs.getFileNameIdx( file, th, 3, prefix, suffix, 0);
    }


    /**
     * Routes each view event to the controller; the type, chip and differential observers all
     * replot through changeCurrent and keep the other two selections unchanged.
     */
    private void registerObservers() {
        mView.registerAbortObserver(new Observer<Object>() {
            public void update(Observable<Object> observable, Object arg) {
                abortScan();
            }
        });
        mView.registerStartObserver(new Observer<Object>() {
            public void update(Observable<Object> observable, Object arg) {
                startScan();
            }
        });

        mView.registerTestPulsesObserver(new Observer<Object>() {
            public void update(Observable<Object> observable, Object arg) {
                mView.showTpSettingsDlg(mDeviceInfo);
            }
        });

        mView.registerTypeChangeObserver(new Observer<Integer>() {
            @Override
            public void update(Observable<Integer> observable, Integer arg) {
                changeCurrent(arg, mCurChip, mDifferential);
            }
        });

        mView.registerChipChangeObserver(new Observer<Integer>() {
            @Override
            public void update(Observable<Integer> observable, Integer arg) {
                changeCurrent(mCurType, arg, mDifferential);
            }
        });

        mView.registerClearObserver(new Observer<Object>() {
            @Override
            public void update(Observable<Object> observable, Object arg) {
                clearData();
                mView.clearGraph();
            }
        });

        // Both DAC selectors set the range limits from the maximum of the DAC just chosen.
        mView.registerDacs1Changed(new Observer<Integer>() {
            @Override
            public void update(Observable<Integer> observable, Integer arg) {
                mView.setDacFromMax(mDacs.getDacMaxValue(arg));
                mView.setDacToMax(mDacs.getDacMaxValue(arg));
            }
        });

        mView.registerDacs2Changed(new Observer<Integer>() {
            @Override
            public void update(Observable<Integer> observable, Integer arg) {
                mView.setDacFromMax(mDacs.getDacMaxValue(arg));
                mView.setDacToMax(mDacs.getDacMaxValue(arg));
            }
        });

        mView.registerDifferential(new Observer<Boolean>() {
            @Override
            public void update(Observable<Boolean> observable, Boolean arg) {
                mDifferential = arg;
                changeCurrent(mCurType, mCurChip, mDifferential);
            }
        });
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
    }

    @Override
    public void saveSettings() {
        // Does nothing until initialization has finished, since it reads the current parameters
        // back from the view.
        if (!mControllerInitialized)
            return;
        super.saveSettings();
        mView.getFromGUI().saveToSettings(mSettings);
    }

    @Override
    public void exit() {
        super.exit();
    }


    @Override
    protected DacScanView createView() {
        return new DacScanView();
    }

    /**
     * This controller provides no dock views.
     */
    protected List<DockViewInterface> getDockDevViewsList() {
        return null;
    }

    protected void onViewCloseAction() {

    }

    protected String getPluginShortName() {
        return "jthsequalization";
    }

    protected String getPluginLongName() {
        return DAC_SCAN_NAME;
    }

    protected void viewVisibleChanged(boolean visible) {

    }

    public String getSettingsFileNamePrefix() {
        return DAC_SCAN_STG;
    }
}
