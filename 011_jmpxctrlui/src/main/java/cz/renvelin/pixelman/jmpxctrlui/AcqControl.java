/*
 * Runs a measurement series for one device on its own thread. run() copies the output settings
 * from the parameters given earlier through setAcqParameters, setAcqSettings and setTpSettings and
 * builds file names. It then loops over repeats: it refreshes DACs and pixel configuration, waits
 * an optional delay and calls the acquisition function in mFuncs that matches acqType. The public
 * notify methods update the frame counter, check the count limit, refresh during a series and save
 * images, filtered frames and incremental integrals. getProgress turns the timers and counters
 * into an AcqStatus, and abortAcq sets the mAborting flag that run checks.
 */
package cz.renvelin.pixelman.jmpxctrlui;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqParameters;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqSettings;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqStatus;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BOOL;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.dialogs.TestPulsesSettings;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.mpxutils.LockedFrameBuffInfo;
import cz.renvelin.pixelman.shared.mpxutils.LockedFrameBuffer;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are shared between the run thread, the fast-acquisition timer thread and callers of the
 * public methods.
 */
public class AcqControl extends Thread {
    /**
     * Bytes per 32-bit pixel count; checkCountLimit divides the locked buffer's byte size by it to
     * get the pixel count.
     */
    public static final int U32SIZE = 4;

    /**
     * Inserted by getIncIntFileName before the file part of a path, e.g. "data/run.txt" becomes
     * "data/ii_run.txt".
     */
    public static final String INTEGRAL_FILE_PREFIX = "ii_";
    /**
     * Passed to getFileNameIdx as the repeat prefix when repOutput is 0, both for output names and
     * for the scan in prepareRepeatCounter.
     */
    public static final String REPEAT_FILE_PREFIX = "_r";
    public static final int TIMEOUT_TO_GET_LOCKED_BUFFER = 100;
    public static final String STG_SECTION_ACQCONTROL = "AcquisitionControl";
    
    /**
     * Event codes go in the first element of the int[] sent to observers; the second element
     * carries the repeat counter, or 0 for EVENT_ACQ_FINISHED.
     */
    public static final int EVENT_ACQREP_STARTED = 0;
    public static final int EVENT_ACQREP_FINISHED = 1;
    public static final int EVENT_ACQ_FINISHED = 2;
    
    /**
     * Status codes held in mStatus and reported by getProgress; run ends with READY, or with ERROR
     * if the last result failed without an abort.
     */
    public static final int ACQ_STAT_READY = 0;
    public static final int ACQ_STAT_DACS = 1;
    public static final int ACQ_STAT_PIXCFG = 2;
    public static final int ACQ_STAT_ACQ = 3;
    public static final int ACQ_STAT_WAITING = 4;
    public static final int ACQ_STAT_READING = 5;
    public static final int ACQ_STAT_ERROR = 6;

    private PixelmanFuncsInterface mFuncs;
    private AcqParameters mAcqParams = new AcqParameters();
    private AcqSettings mAcqSettings = new AcqSettings();
    private AcqStatus mAcqStatus = new AcqStatus();
    private Observable<int[]> mAcqObservable = new Observable<int[]>();
    private TestPulsesSettings mTpSettings = new TestPulsesSettings();
    /**
     * One-element array, so the same flag object can be handed to SharedFuncs.waitThread; abortAcq
     * sets it to 1, and run's loop tests it.
     */
    private int[] mAborting = {0};
    /**
     * Flags passed with the raw file name to the acquisition calls; run sets them to 0 when raw
     * output is off, and then the calls get a null name.
     */
    private int mRawFileFlags = 0;
    private int mFiltFileFlags = 0;
    /**
     * The booleans request a refresh before each repeat; the frame counts request one every N
     * finished frames inside a series, and 0 turns that off.
     */
    private boolean mRefreshDACs = true;
    private boolean mRefreshPixelsCfg = true;
    private boolean mTrigWaiting = false;
    private boolean mRepWaiting = false;
    private int mRefreshDACsFrames = 0;
    private int mRefreshPixelsCfgFrames = 0;
    private int mDevID = -1;
    private String mCurRawFileName;
    private String mCurFiltFileName;
    private int mAcqFinishedCount = 0;
    /**
     * Values from SharedFuncs.getPreciseTime; getProgress divides their differences by 1000.0.
     */
    private long mCurAcqStart = -1;
    private long mTotalAcqStart = -1;
    private long mWaitStart = -1;
    /**
     * Filled by mpxCtrlGetAcqMode at the start of run; startedByTrigger and knownAcqTime test its
     * bits, so both see 0 before run.
     */
    private int[] mAcqMode = new int[1];
    private String mRawDirName = "";
    private String mFiltDirName = "";
    private int mRepeatDigits = 4;
    /**
     * Index of the current repeat: -1 until run calls prepareRepeatCounter, then raised by one
     * after each measurement.
     */
    private int mRepeatCounter = 0;
    /**
     * Mean pixel count from checkCountLimit, compared with acqCount, which acqType 2 uses as the
     * count threshold.
     */
    private int mCountLimMean = 0;
    /**
     * IDs of the incremental integral frames, 0 when none exists; saveIncInt creates them when
     * needed and closeIncIntFrames closes them before each repeat.
     */
    private int[] mRawIncIntID = new int[1];
    private int[] mFiltIncIntID = new int[1];
    private boolean mIsRunning = false;
    private MpxFrame mMpxFrame = null;
    private JMpxPicturesPanel mPictures = new JMpxPicturesPanel();
    private int mStatus = 0;
    private boolean mFileOutputEnabled = false;
    private boolean mFilterOutputEnabled = false;
    private String mFileOutput = "";
    private String mFilterOutput = "";
    private double mDelay = 0.0;
    private double mDelayFrom = 0.0;
    private double mDelayTo = 0.0;
    /**
     * -1 when repeat is off, 0 for no upper bound, otherwise the last repeat index run will
     * measure.
     */
    private int mRepeatCount = -1;
    private boolean mReconnectOnError = false;
    /**
     * Set only while performCompressedDataAcquisition runs; it polls progress every 200 ms.
     */
    private Timer mTimer;
    /**
     * Preview frame for fast acquisition, created once and reused by later repeats.
     */
    private int[] mCompFrameID = new int[1];

    /**
     * Return codes of performFastAcq that are turned into error messages.
     */
    private static final int ERR_MEMFUL = 9000;
    private static final int ERR_READMFAIL = 9001;
    private static final int ERR_TIMEOUT = 9002;
    private static final int ERR_MEASFAIL = 9003;

	/**
	 * Both start times are set here so getProgress returns small times even before run starts.
	 */
	public AcqControl(PixelmanFuncsInterface pixelmanFuncions, int deviceID,  Settings settings) {
        super("AcqCountrolThread" + deviceID);
        mFuncs = pixelmanFuncions;
        mDevID = deviceID;
        mCurAcqStart = SharedFuncs.getPreciseTime();
        mTotalAcqStart = SharedFuncs.getPreciseTime();
    }

    public void run() {
        int res = 0;
        mIsRunning = true;
        mCurAcqStart = SharedFuncs.getPreciseTime();
        // The mode must be read before startedByTrigger and, later, knownAcqTime are used.
        mFuncs.mpxCtrlGetAcqMode(mDevID, mAcqMode);
        mTrigWaiting = startedByTrigger();
        mRepWaiting = false;

        // Working copies: mAcqParams itself is left unchanged while run adjusts flags and names.
        mRawFileFlags = mAcqParams.fileOutputType;
        mFiltFileFlags = mAcqParams.filterOutputType;
        mFileOutput = mAcqParams.fileOutput;
        mFilterOutput = mAcqParams.filterOutput;

        int[] acqRepFinished = {EVENT_ACQREP_FINISHED, 0};
        int[] acqRepStarted = {EVENT_ACQREP_STARTED, 0};
        // Bit 4 is added when a single output file is requested.
        if (mAcqParams.singleFile) {
            mRawFileFlags |= 4;
        }
        if (mAcqParams.filterSingleFile) {
            mFiltFileFlags |= 4;
        }

        // saveImg uses mMpxFrame, so the image objects must exist before any frame is saved as an
        // image.
        if (mAcqSettings.imgOutputType != 0) {
            prepareImageObjects();
        }

        // Raw output needs bit 0x8000 clear, nonzero flags, a non-empty name and the enabled
        // switch; filtered output also needs a nonzero filter chain.
        mFileOutputEnabled = (mRawFileFlags & 0x8000) == 0 && mRawFileFlags != 0 && !mFileOutput.equals("") && mAcqParams.fileOutputEnabled;
        mFilterOutputEnabled = (mFiltFileFlags & 0x8000) == 0  && mFiltFileFlags != 0 && mAcqParams.filterChainID != 0 && !mFilterOutput.equals("") && mAcqParams.filterOutputEnabled;
        mCurRawFileName = "";
        if (!mFileOutputEnabled) {
            mRawFileFlags = 0;
        }
        // Without repeats the names are used as given. With repOutput 1 each repeat gets its own
        // directory: the directory part is kept with a trailing slash and the file part with a
        // leading slash, to be joined in prepareFileName.
        if (!mAcqParams.repeatEnabled) {
            if (mFileOutputEnabled) {
                mCurRawFileName = mFileOutput;
            }
            if (mFilterOutputEnabled) {
                mCurFiltFileName = mFilterOutput;
            }
        }
        else if (mAcqParams.repeatEnabled && mAcqSettings.repOutput == 1) {
            if (mFileOutputEnabled) {
                mRawDirName = SharedFuncs.getFilePath(mFileOutput) + "/";
                mFileOutput = "/" + SharedFuncs.getFileNameFromPath(mFileOutput);
            }
            if (mFilterOutputEnabled) {
                mFiltDirName = SharedFuncs.getFilePath(mFilterOutput) + "/";
                mFilterOutput = "/" + SharedFuncs.getFileNameFromPath(mFilterOutput);
            }
        }

        // Digits must be chosen before prepareRepeatCounter, which builds candidate names with
        // mRepeatDigits.
        mRepeatCounter = -1;
        // The delay from setAcqParameters is discarded here; checkRepeatDelay picks one from the
        // range before each wait.
        mDelay = 0.0;
        prepareRepeatDigits();
        prepareRepeatCounter();
        // The loop runs once when repeat is off, because the while condition also needs
        // repeatEnabled.
        do {
            mAcqStatus.errorMessage = "";
            //refresh DACs
            mStatus = ACQ_STAT_DACS;
            if (mRefreshDACs) {
                mFuncs.mpxCtrlRefreshDACs(mDevID);
            }
            //refresh pixels configuration
            mStatus = ACQ_STAT_PIXCFG;
            if (mRefreshPixelsCfg) {
                mFuncs.mpxCtrlRefreshPixelsCfg(mDevID);
            }
            // Integral sums start over with each repeat.
            closeIncIntFrames();
            // Trace with repeatCount 3 and a start counter of 0: counters 0 to 3 each measure, and
            // at 4 the loop breaks, giving four measurements. A count of 0 or -1 never breaks
            // here.
            if (mRepeatCount > 0 && mRepeatCounter > mRepeatCount) {
                break;
            }
          
            startInt();
            // From the second pass on, the previous repeat is reported finished with the already
            // raised counter, then the optional random delay runs. The last repeat gets no such
            // event; EVENT_ACQ_FINISHED follows instead.
            if (mRepeatCounter > 0) {
                acqRepFinished[1] = mRepeatCounter;
                mAcqObservable.notifyObservers(acqRepFinished);
                if (mDelayFrom > 0.0 || mDelayTo > 0.0) {
                    mStatus = ACQ_STAT_WAITING;
                    checkRepeatDelay();
                    mWaitStart = SharedFuncs.getPreciseTime();
                    mRepWaiting = true;
                    SharedFuncs.waitThread(mDelay, mAborting, 1);
                    mRepWaiting = false;
                }
            }
            // An abort during the delay stops the loop before the next measurement starts.
            if(mAborting[0] != 0) {
                break;
            }
            //prepare file name for the measurement
          
            if (mAcqParams.repeatEnabled) {
                if (mFileOutputEnabled) {
                    prepareFileName(true);
                }
                if (mFilterOutputEnabled) {
                    prepareFileName(false);                    
                }  
                if (mRepeatCounter > 0) {
                    acqRepStarted[1] = mRepeatCounter;
                    mAcqObservable.notifyObservers(acqRepStarted);
                }
            }
            //perform measurement
            mStatus = ACQ_STAT_ACQ;
            // Limit count (2) asks for a huge frame count so the series goes on until
            // checkCountLimit aborts it. An acqType outside 0 to 4 leaves res from the previous
            // pass.
            switch(mAcqParams.acqType) {
                case 0: //frame acquisition                    
                    res = mFuncs.mpxCtrlPerformFrameAcq(mDevID, mAcqParams.acqCount, mAcqParams.acqTime, mRawFileFlags, (mRawFileFlags != 0) ? mCurRawFileName : null);
                    break;
                case 1: //integral acquisition
                    res = mFuncs.mpxCtrlPerformIntegralAcq(mDevID, mAcqParams.acqCount, mAcqParams.acqTime, mRawFileFlags, (mRawFileFlags != 0) ? mCurRawFileName : null);
                    break;
                case 2: //limit count
                    res = mFuncs.mpxCtrlPerformIntegralAcq(mDevID, 1000000000, mAcqParams.acqTime, mRawFileFlags, (mRawFileFlags != 0) ? mCurRawFileName : null);
                    break;
                case 3: //test pulses
                    res = mFuncs.mpxCtrlPerformTestPulseAcq(mDevID, mTpSettings.spacing, mTpSettings.height, mTpSettings.period, mTpSettings.count, null, mTpSettings.manualTpBits);
                    break;
                case 4: //fast data acq
                	res = performCompressedDataAcquisition(mDevID, mAcqParams.acqCount, mAcqParams.acqTime, (mRawFileFlags != 0) ? mCurRawFileName : null);
                    break;
            }

            // A reconnect is tried only for a failure not caused by an abort; its result replaces
            // res, so a good reconnect ends with READY status.
            if(res != 0 && mAborting[0] == 0 && mReconnectOnError) {
                res = mFuncs.mpxCtrlReconnectMpx(mDevID);
            }
            mRepeatCounter++;
        } while (mAcqParams.repeatEnabled && mAborting[0] == 0);
        // On abort, integral types save what they have summed so far; save reads frame index 0 for
        // them.
        if (mAborting[0] != 0) {
            // aborted
            if (mAcqParams.acqType == 1 || mAcqParams.acqType == 2) { //integral measurement or limit count
                save();
            }
        }
       
        // performCompressedDataAcquisition clears mTimer itself, so this only handles a timer
        // still set; on success the counter is set to the full count.
        if(mTimer != null) {
            if(res == 0) {
                mAcqFinishedCount = mAcqParams.acqCount;
            }
            mTimer.cancel();
            mTimer = null;
        }
        
        mStatus = (res != 0 && mAborting[0] == 0 ? ACQ_STAT_ERROR : ACQ_STAT_READY);
        // mIsRunning is cleared only after the final event, so abortAcq with waiting returns after
        // observers have been told.
        mAcqObservable.notifyObservers(new int[] {EVENT_ACQ_FINISHED, 0});
        mIsRunning = false;        
    }


    private int performCompressedDataAcquisition(final int devID, int acqCount, double acqTime, String fileName) {
    	int rc = 0;

    	// ".pcts" is added unless already there; a null name is passed on as "" to performFastAcq.
    	if(fileName != null && !fileName.isEmpty()) {
    		if(!fileName.endsWith(".pcts")) {
    			fileName += ".pcts";
    		}
    	}
    	
    	mAcqFinishedCount = 0;
        
        // The 256x256 preview frame is created only once and kept for later calls.
        if(mCompFrameID[0] == 0) {
            mFuncs.createFrame(mCompFrameID, 256, 256, 4 | 0x100, "jmpxctrlui");
        }


	    // The task first runs at once and then every 200 ms on the Timer's own thread. It stores
	    // the reported index plus one as the finished count and, when the preview updates
	    // automatically, pushes the last frame to it.
	    mTimer = new Timer();
	    mTimer.schedule(new TimerTask() {public void run() {
	    	int[] acqIndex = new int[1];
	    	
            getFastAcqProgress(devID, acqIndex);
            mAcqFinishedCount = acqIndex[0] + 1;
            if (mCompFrameID[0] != 0 && isPreviewAutoupdate(devID)) {
	            fillFastAcqLastFrame(devID, mCompFrameID[0]);
                showFrameInPreview(devID, mCompFrameID[0]);
            }
	    }}, new Date(), 200);
        
    	
    	rc = performFastAcq(devID, acqCount, acqTime, (fileName == null) ? "" : fileName);
    	
        // Each known error code sets the message that getProgress returns in mAcqStatus; other
        // nonzero codes leave it empty, since run clears it each repeat.
        if(rc != 0) {
        	if(rc == ERR_MEASFAIL) mAcqStatus.errorMessage = "Starting measurement failed.";
        	if(rc == ERR_TIMEOUT) mAcqStatus.errorMessage = "Reading matrix failed: timeout.";
        	if(rc == ERR_MEMFUL) mAcqStatus.errorMessage = "Cannot measure more frames. Memory full.";
        	if(rc == ERR_READMFAIL) mAcqStatus.errorMessage = "Reading matrix failed."; 
        }
        
        // The timer is stopped here, so run later finds mTimer null.
        mTimer.cancel();
        mTimer = null;        
    	return rc;
    }

    private int abortCompressedDataAcquisition(final int devID) {
    	return abortFastAcq(devID);
    }
    
    public AcqStatus getProgress() {
        double current = SharedFuncs.getPreciseTime();
        mAcqStatus.acqRunTime = (current - mCurAcqStart) / 1000.0;
        mAcqStatus.totalTime = (current - mTotalAcqStart) / 1000.0;
        mAcqStatus.acqIndex = mAcqFinishedCount;
        mAcqStatus.acqCount = mAcqParams.acqCount;
        mAcqStatus.repeatCount = mRepeatCount;
        // The repeat index is clamped to repeatCount once the counter passes it, e.g. count 3 and
        // counter 4 give 3. With repeat off (count -1) the test is true, so -1 is reported.
        if (mRepeatCounter > mRepeatCount && mRepeatCount != 0) {
            mAcqStatus.repeatIndex = mRepeatCount;
        }
        else {
            mAcqStatus.repeatIndex = mRepeatCounter;
        }
        mAcqStatus.triggerWaiting = mTrigWaiting;

        if (mAcqParams.acqType != 3) { //not test pulse
            mAcqStatus.acqProgress = 0.0;
            // Progress of one frame is elapsed time over acqTime, capped at 1, e.g. 0.5 of 2.0
            // gives 0.25. It stays 0 while waiting for a trigger or when the mode has no known
            // time, and is 1 once all frames are done.
            if (!mTrigWaiting && knownAcqTime()) {
                mAcqStatus.acqProgress = mAcqStatus.acqIndex == mAcqParams.acqCount ? 1.0 : Math.min(1.0, mAcqStatus.acqRunTime / mAcqParams.acqTime);
            }
            // Limit count reports mean over limit, e.g. 50 of 200 gives 0.25; other types add the
            // frame progress to the finished count, e.g. (3 + 0.5) / 10 gives 0.35.
            mAcqStatus.totalProgress = mAcqParams.acqType == 2 ? (double) mCountLimMean / mAcqParams.acqCount : (mAcqStatus.acqIndex + mAcqStatus.acqProgress) / mAcqParams.acqCount;
            if (mAcqStatus.totalProgress > 1.0) {
                mAcqStatus.totalProgress = 1.0;
            }
        }
        else {
            // Test pulses are reported as complete.
            mAcqStatus.acqProgress = mAcqStatus.totalProgress = 1.0;
        }

        mAcqStatus.status = mStatus;
        return mAcqStatus;
    }

    public boolean startedByTrigger() {
        // Any of bits 0x10, 0x20, 0x40 or 0x80 in the mode means acquisition waits for a trigger.
        return (mAcqMode[0] & (0x10 | 0x20 | 0x40 | 0x80)) != 0;
    }

    private boolean knownAcqTime() {
        // Bits 1, 0x10 or 0x40 mean the frame time is known, so time-based progress is shown.
        return (mAcqMode[0] & (1 | 0x10 | 0x40)) != 0;
    }

    public void setAcqObserver(Observer<int[]> observer) {
        mAcqObservable.addObserver(observer);
    }

    /**
     * Must be called before start(); run re-derives the enabled flags and names from these values
     * and resets mDelay. repeatCount is forced to -1 when repeat is off.
     */
    public void setAcqParameters(AcqParameters acqParams) {
        mAcqParams = acqParams;
        mFileOutputEnabled = acqParams.fileOutputEnabled;
        mFilterOutputEnabled = acqParams.filterOutputEnabled;
        mFileOutput = acqParams.fileOutput;
        mFilterOutput = acqParams.filterOutput;
        mDelay = acqParams.delay;
        mDelayFrom = acqParams.delayFrom;
        mDelayTo = acqParams.delayTo;
        mRepeatCount = mAcqParams.repeatCount;
        if (!mAcqParams.repeatEnabled) {
            mRepeatCount = -1;
        }
    }

    public void setAcqSettings(AcqSettings acqSettings) {
        mAcqSettings = acqSettings;
    }

    public void setTpSettings(TestPulsesSettings tpSettings) {
        mTpSettings = tpSettings;
    }

    /**
     * Meaningful while waitingForRep is true; before the first wait mWaitStart is -1.
     */
    public long getWaitTime() {
        return SharedFuncs.getPreciseTime() - mWaitStart;
    }

    public boolean waitingForTrigger() {
        return mTrigWaiting;
    }

    public boolean waitingForRep() {
        return mRepWaiting;
    }

    public void setRefreshDACs(boolean doRefresh, int framesRefresh) {
        mRefreshDACs = doRefresh;
        mRefreshDACsFrames = framesRefresh;
    }

    public void setRefreshPixelsCfg(boolean doRefresh, int framesRefresh) {
        mRefreshPixelsCfg = doRefresh;
        mRefreshPixelsCfgFrames = framesRefresh;
    }

    public void setReconnectOnError(boolean reconnectOnError) {
        this.mReconnectOnError = reconnectOnError;
    }

    /**
     * Restarts the frame timer and ends a pending trigger wait.
     */
    public void notifyAcqStart() {
        mCurAcqStart = SharedFuncs.getPreciseTime();
        if (mTrigWaiting) {
            mTrigWaiting = false;
        }
    }

    /**
     * The counter is raised first, because save and getCurFileName use count - 1 as the frame
     * index. Per-frame refreshes skip the last frame, e.g. every 5 frames of 10 refreshes only
     * after frame 5. A trigger wait is re-armed while frames remain.
     */
    public void notifyAcqCompl() {
        mAcqFinishedCount++;
        if (mAcqParams.acqType == 2) {
            checkCountLimit();
        }
        // Each frame is saved for frame acquisitions, or whenever incremental integrals are on.
        if (mAcqParams.acqType == 0 || mAcqSettings.incIntegral != 0) {
            save();
        }
        if (mRefreshDACsFrames > 0 && mAcqFinishedCount % mRefreshDACsFrames == 0 && mAcqFinishedCount < mAcqParams.acqCount) {
            mStatus = ACQ_STAT_DACS;
            mFuncs.mpxCtrlRefreshDACs(mDevID);
            mStatus = ACQ_STAT_ACQ;
        }
        if (mRefreshPixelsCfgFrames > 0 && mAcqFinishedCount % mRefreshPixelsCfgFrames == 0 && mAcqFinishedCount < mAcqParams.acqCount) {
            mStatus = ACQ_STAT_PIXCFG;
            mFuncs.mpxCtrlRefreshPixelsCfg(mDevID);
            mStatus = ACQ_STAT_ACQ;
        }
        if (mAcqFinishedCount < mAcqParams.acqCount && startedByTrigger()) {
            mTrigWaiting = true;
        }
        mStatus = ACQ_STAT_ACQ;
    }
    
    /**
     * Integral types save once per finished series.
     */
    public void notifyAcqSerCompl() {
        if (mAcqParams.acqType == 1 || mAcqParams.acqType == 2) { //integral measurement or limit count => may be incremental integrals
            save();
        }
    }
    
    public void notifyAcqPreread() {
        mStatus = ACQ_STAT_READING;
    }
    
	public void abortAcq() {
        abortAcq(true);
    }

    /**
     * A second call returns at once, because the flag is never reset. With waiting, it polls every
     * 10 ms until run has finished and the thread has ended; interrupts are ignored. For a thread
     * never started, both tests are false and it returns at once.
     */
    public void abortAcq(boolean waitForAbort) {
        if (mAborting[0] == 1) {
            return;
        }
        mAborting[0] = 1;
        
        if (mAcqParams.acqType == 4) {		// Compressed data acquisition
            abortCompressedDataAcquisition(mDevID);
        }
        else {
        	mFuncs.mpxCtrlAbortOperation(mDevID);
        }
        
        if (waitForAbort) {
            while (mIsRunning || isAlive()) {
                try {
                    sleep(10);
                }
                catch(InterruptedException e) {
                }
            }
        }
    }

    /**
     * With repOutput 0 the repeat index goes into the file name, with the "_r" prefix and, for
     * frame acquisitions, a "_" suffix. Otherwise the index goes into the directory name, that
     * directory is created, and the file part is appended, cut to 512 characters.
     */
    private void prepareFileName(boolean rawFile) {
        String fileName = "";
        if (mAcqSettings.repOutput == 0) {
            fileName = SharedFuncs.getFileNameIdx(rawFile ? mFileOutput : mFilterOutput, mRepeatCounter, mRepeatDigits, REPEAT_FILE_PREFIX, mAcqParams.acqType == 0 ? "_" : "", 512);
        }
        else {
            fileName = SharedFuncs.getFileNameIdx(rawFile ? mRawDirName : mFiltDirName, mRepeatCounter, mRepeatDigits, "", "", 512);
            new File(fileName).mkdirs();
            fileName += rawFile ? mFileOutput : mFilterOutput;
            if (fileName.length() > 512) {
                fileName = fileName.substring(0, 512);
            }
        }
        if (rawFile) {
            mCurRawFileName = fileName;
        }
        else {
            mCurFiltFileName = fileName;
        }
    }

    private String getIncIntFileName(String baseFileName) {
        String fileName = baseFileName;
        // Either kind of separator counts; with none, pos is -1 and the prefix goes at the start,
        // e.g. "a/b.txt" becomes "a/ii_b.txt" and "b.txt" becomes "ii_b.txt".
        int pos = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(0, pos + 1) + INTEGRAL_FILE_PREFIX +  fileName.substring(pos + 1);
    }

    /**
     * A digit count from the settings wins; otherwise it follows repeatCount, with 4 when the
     * count is not positive.
     */
    private void prepareRepeatDigits() {
        if (mAcqSettings.repDigits > 0) {
            mRepeatDigits = mAcqSettings.repDigits;
        }
        else {
            mRepeatDigits = (mRepeatCount > 0) ? SharedFuncs.getDigitsCount(mRepeatCount) : 4;
        }
    }

    /**
     * When repStart is set and some output is on, indexes from 0 are tried until no file or
     * directory has that name, so new output follows what already exists. Raw names are used when
     * raw output is on, else filtered ones. If every index up to repeatCount exists, the counter
     * ends above it and run stops at once.
     */
    private void prepareRepeatCounter() {
        mRepeatCounter = 0;
        String name = "";
        if (mAcqSettings.repStart == 0 || (!mFileOutputEnabled && !mFilterOutputEnabled)) {
            return;
        }
        String baseName = "";
        if (mAcqSettings.repOutput == 1) {
            baseName = mFileOutputEnabled ? mRawDirName : mFiltDirName;
        }
        else {
            baseName = mFileOutputEnabled ? mFileOutput : mFilterOutput;
        }
        while (mRepeatCount == 0 || mRepeatCounter <= mRepeatCount) {
            if (mAcqSettings.repOutput == 1) {
                name = SharedFuncs.getFileNameIdx(baseName, mRepeatCounter, mRepeatDigits, "", "", 512);
            }
            else {
                name = SharedFuncs.getFileNameIdx(baseName, mRepeatCounter, mRepeatDigits, REPEAT_FILE_PREFIX, mAcqParams.acqType == 0 ? "_" : "", 512);
            }
            if(new File(name).exists()) {
                mRepeatCounter++;
            }
            else {
                break;
            }
        }
    }

    private void checkRepeatDelay() {
        // Equal bounds give a fixed delay; otherwise a uniform random value in the range, e.g.
        // from 1.0 and 3.0 anything in between.
        if (mDelayFrom == mDelayTo) {
            mDelay = mDelayFrom;
        }
        else {
            mDelay = Math.random() * (mDelayTo - mDelayFrom) + mDelayFrom;
        }
    }

    /**
     * Null passes through. The index is the finished count minus one, padded to the digits of
     * acqCount - 1, e.g. with acqCount 100 the padding fits 99.
     */
    private String getCurFileName(String baseFileName) {
        if (baseFileName == null) {
            return baseFileName;
        }
        int acqDig = SharedFuncs.getDigitsCount(mAcqParams.acqCount - 1);
        return SharedFuncs.getFileNameIdx(baseFileName, mAcqFinishedCount - 1, acqDig, "", "", 512);
    }

    /**
     * Sums frame 0 as unsigned 32-bit counts into a long, then takes the mean, e.g. 10, 20, 30, 40
     * give 25. Reaching acqCount aborts the operation and returns 1. Returns -1 if the frame ID
     * can't be read; a null buffer leaves the mean as it was. The buffer is unlocked on every path
     * after locking.
     */
    private int checkCountLimit() {
        int[] id = new int[1];
        if (mFuncs.mpxCtrlGetFrameID(mDevID, 0, id) != 0) {
            return -1;
        }
        LockedFrameBuffer lckBuff = new LockedFrameBuffer(mFuncs, id[0]);
        ByteBuffer buff = lckBuff.getBuffer();
        if (buff != null) {
            long buffSize = lckBuff.getSize() / U32SIZE;
            long sum = 0;
            IntBuffer intBuff = buff.asIntBuffer();
            for (int i = 0; i < buffSize; i++) {
                sum += intBuff.get(i) & 0xFFFFFFFFL;
            }
            mCountLimMean = (int)((double)sum / (double)buffSize);
            if (mCountLimMean >= mAcqParams.acqCount) {
                mFuncs.mpxCtrlAbortOperation(mDevID);
                lckBuff.unLock();
                return 1;
            }
        }

        lckBuff.unLock();
        return 0;
    }

    /**
     * Returns early when there is no filter, image output or integral. Frame acquisitions read
     * frame count - 1, others frame 0. Raw data files come from the acquisition call itself; here
     * only images and integrals are written from the raw frame.
     */
    private int save() {
        if (mAcqParams.filterChainID == 0 && mAcqSettings.imgOutputType == 0 && mAcqSettings.incIntegral == 0) {
            return 0;
        }
        String fileNameIdx;
        int[] id = new int[1];
        mFuncs.mpxCtrlGetFrameID(mDevID, (mAcqParams.acqType == 0) ? (mAcqFinishedCount - 1) : 0, id);
        fileNameIdx = "";
        fileNameIdx = getCurFileName(mCurRawFileName);
        if (mAcqSettings.imgOutputType == 1 || mAcqSettings.imgOutputType == 3) {
            saveImg(id[0], fileNameIdx, false);
        }
        if (mAcqSettings.incIntegral != 0) {
            saveIncInt(id[0], mRawIncIntID, 7, fileNameIdx, (mAcqSettings.imgOutputType == 1 || mAcqSettings.imgOutputType == 3));
        }
        if (mAcqParams.filterChainID != 0) {
            // getFilteredFrame replaces id with the filtered frame's ID; it is closed at the end.
            // On failure the error is logged and the filtered output is skipped.
            if (mFuncs.getFilteredFrame(mAcqParams.filterChainID, id[0], id) != 0) {
                mFuncs.logMsg("jmpxctrlui", "Failed to get filtered frame (number: " + String.valueOf(mAcqFinishedCount - 1) +")", 0L);
                return -1;
            }
            // A single filtered file keeps its fixed name; otherwise the name gets the frame
            // index.
            fileNameIdx = mAcqParams.filterSingleFile ? mCurFiltFileName : getCurFileName(mCurFiltFileName);
            if (mFilterOutputEnabled && fileNameIdx != null && !fileNameIdx.equals("")) {
                mFuncs.saveFrame(id[0], fileNameIdx, mFiltFileFlags);
            }
            if (mAcqSettings.incIntegral != 0 && fileNameIdx != null) {
                saveIncInt(id[0], mFiltIncIntID, 11, fileNameIdx, (mAcqSettings.imgOutputType == 2 || mAcqSettings.imgOutputType == 3));
            }
            if (mAcqSettings.imgOutputType == 2 || mAcqSettings.imgOutputType == 3) {
                saveImg(id[0], fileNameIdx, false);
            }
            long[] refCount = new long[1];
            mFuncs.closeFrame(id[0], refCount);
        }
        return 0;
    }

    /**
     * Both frames are locked; an integral frame the same size as the source is created when
     * needed, and both locks are released on every path. Returns -1 if the integral buffer is
     * empty or the sizes differ. addToMatrix adds width times height source elements into the
     * integral buffer.
     */
    private int saveIncInt(int id, int[] incIntID, int type, String baseFileName, boolean saveImage) {
        LockedFrameBuffInfo lckBuff = new LockedFrameBuffInfo(mFuncs, id);
        if (incIntID[0] == 0) {
            mFuncs.createFrame(incIntID, lckBuff.getWidth(), lckBuff.getHeight(), (type | 0x100), "jmpxctrlui");
        }

        LockedFrameBuffInfo lckBuffInt = new LockedFrameBuffInfo(mFuncs, incIntID[0]);
        if (lckBuffInt.getSize() == 0) {
            lckBuffInt.unLock();
            lckBuff.unLock();
            return -1;
        }

        if (lckBuffInt.getWidth() != lckBuff.getWidth() || lckBuffInt.getHeight() != lckBuff.getHeight()) {
            lckBuffInt.unLock();
            lckBuff.unLock();
            return -1;
        }
        SharedFuncsNative.addToMatrix(lckBuffInt.getBuffer(), lckBuffInt.getType(), lckBuff.getBuffer(), lckBuff.getType(), lckBuff.getWidth() * lckBuff.getHeight());

        String fileName = getIncIntFileName(baseFileName);
        // incIntegral 1 or 3 writes the integral frame; 2 or 3 writes a PNG, but only if saveImage
        // is set.
        if (mAcqSettings.incIntegral == 1 || mAcqSettings.incIntegral == 3) {
            mFuncs.saveFrame(incIntID[0], fileName, (2 | 0x100));
        }
        if (saveImage && (mAcqSettings.incIntegral == 2 || mAcqSettings.incIntegral == 3)) {
            // The integral frame is unlocked before saveImg loads it by ID.
            lckBuffInt.unLock();
            saveImg(incIntID[0], fileName, true);
        }
        else {
            lckBuffInt.unLock();
        }
        lckBuff.unLock();
        return 0;
    }

    private void saveImg(int id, String fileName, boolean integral) {
        if (fileName == null) {
            return;
        }
        // The extension is replaced by ".png", e.g. "out/run.txt" becomes "out/run.png".
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0 && (dotIndex > fileName.lastIndexOf('\\') || dotIndex > fileName.lastIndexOf('/'))) {
            fileName = fileName.substring(0, dotIndex);
        }
        fileName += ".png";
        saveImg(id, integral ? mAcqSettings.imgRangeIntegral : mAcqSettings.imgRangeFrame, mAcqSettings.colorMap, integral ? mAcqSettings.imgRangeIntFrom : mAcqSettings.imgRangeFrameFrom, integral ? mAcqSettings.imgRangeIntTo : mAcqSettings.imgRangeFrameTo, fileName);
    }

    /**
     * Range 0 uses the frame's min and max, range 2 goes from 0 to the smart range, any other
     * value uses the given bounds. The image is written at 512x512; mMpxFrame must have been made
     * by prepareImageObjects.
     */
    private void saveImg(int id, int range, int colorMap, double rangeFrom, double rangeTo, String fileName) {
        mMpxFrame.setColorMap(0, colorMap);
        mMpxFrame.loadFrameFromID(id);
        double from = rangeFrom;
        double to = rangeTo;
        if (range == 0) {
            from = mMpxFrame.getMin(0);
            to = mMpxFrame.getMax(0);
        }
        else if (range == 2) {
            from = 0.0;
            to = mMpxFrame.getSmartRange();
        }
        mMpxFrame.updatePicture(from, to, true, true);
        mPictures.getPicture(0).saveImage(fileName, 512, 512, 3, 3);
    }

    /**
     * Created once and kept; later calls do nothing.
     */
    private void prepareImageObjects() {
        if (mMpxFrame != null) {
            return;
        }
        mMpxFrame = new MpxFrame(mFuncs);
        mMpxFrame.setPicturesPanelInterface(mPictures);
        mMpxFrame.initialize(mDevID);
    }

    /**
     * IDs are reset to 0 so saveIncInt creates fresh integral frames.
     */
    private void closeIncIntFrames() {
        if (mRawIncIntID[0] != 0) {
            long[] refCount = new long[1];
            mFuncs.closeFrame(mRawIncIntID[0], refCount);
            mRawIncIntID[0] = 0;
        }
        if (mFiltIncIntID[0] != 0) {
            long[] refCount = new long[1];
            mFuncs.closeFrame(mFiltIncIntID[0], refCount);
            mFiltIncIntID[0] = 0;
        }
    }

    private void startInt() {
        // The total start is reset too, so getProgress's totalTime counts from the start of the
        // current repeat.
        mCurAcqStart = mTotalAcqStart = SharedFuncs.getPreciseTime();
        mCountLimMean = 0;
        mAcqFinishedCount = 0;
    }
    
    
    
    /**
     * Calls PerformFastAcq of the fitpix plugin by name with the packed device, count, time and
     * file name.
     */
    public int performFastAcq(int devID, int acqCount, double acqTime, String fileName) {
        int rc = mFuncs.callFuncItem("fitpix", "PerformFastAcq",
                new Parameters(new AbstractParameter[]{new I32(devID), new I32(acqCount), new DOUBLE(acqTime), new STRING(fileName)}).getBuffer(), null);
    	return rc;
    }
    
    public int abortFastAcq(int devID) {
        int rc = mFuncs.callFuncItem("fitpix", "AbortFastAcq",
                new Parameters(new AbstractParameter[]{new I32(devID)}).getBuffer(), null);
    	return rc;
    }
    
    /**
     * The output buffer holds one U32 that receives the index; it is copied into acqIndex[0].
     */
    public int getFastAcqProgress(int devID, int[] acqIndex) {
        Parameters params = new Parameters(new AbstractParameter[]{new U32(1)});
        int rc = mFuncs.callFuncItem("fitpix", "GetFastAcqProgress",
                new Parameters(new AbstractParameter[]{new U32(devID)}).getBuffer(), params.getBuffer());
        Long acqindex = params.getParams()[0].getU32();
        acqIndex[0] = acqindex.intValue();
    	return rc;
    }
    
    public int fillFastAcqLastFrame(int devID, int frameID) {
        new Parameters(new AbstractParameter[]{new U32()});
        int rc = mFuncs.callFuncItem("fitpix", "FillFastAcqLastFrame",
                new Parameters(new AbstractParameter[]{new U32(devID), new U32(frameID)}).getBuffer(), null);
    	return rc;
    }

    /**
     * Any nonzero return code is treated as no automatic update.
     */
    public boolean isPreviewAutoupdate(int devID) {
        Parameters params = new Parameters(new AbstractParameter[]{new BOOL()});
        int rc = mFuncs.callFuncItem("jpreview", "IsAutoupdate",
                new Parameters(new AbstractParameter[]{new U32(devID)}).getBuffer(), params.getBuffer());
    	if (rc != 0) return false;
    	else return params.getParams()[0].getBOOL();
    }

    public int showFrameInPreview(int devID, int frameID) {
        int rc = mFuncs.callFuncItem("jpreview", "ShowDevMpxFrame",
                new Parameters(new AbstractParameter[]{new U32(devID), new U32(frameID)}).getBuffer(), null);
    	return rc;
    }
}
