package GarmeLio;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.mpxutils.LockedFrameBuffInfo;
import cz.renvelin.pixelman.shared.mpxutils.LockedFrameBuffer;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPictureInterface;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanelInterface;
import cz.renvelin.pixelman.shared.preview.MpxSubFrame;

import java.awt.Rectangle;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Class representing displayed frame.
 */
public class NMpxFrame {
    private static final String ATTR_PREVRANGE = "Preview range";
    private static final String ATTR_PREVRANGE_DESC = "Range for preview window";
    private static final String ATTR_FRAMECOMMENT = "FrameComment";

    /** Frame name of main MpxSubFrame */
    public static final String FRAME_NAME = "Frame";
    /** MpxSubFrame relative index of main frame */
    public static final int MAIN_FRAME_INDEX = 0;


    //--------------------------------------------------------------------------------------------
    //-----   Members

    private PixelmanFuncsInterface mFuncs;
    private JMpxPicturesPanelInterface mPictures;
    private ArrayList<MpxSubFrame> mSubFrames = new ArrayList<MpxSubFrame>();


    private int mFrameID = 0;
    private int mDevID = 0;
    private int mFrameType = 0;
    private boolean mFrameLocked = false;
    private double mRangeMin = 0;
    private double mRangeMax = 0;
    private boolean mFrameOpened = false;

    private boolean mSaveRange = false;
    private boolean mLoadRangeFromFrame = false;
    private boolean mRangeLoaded = false;

    private double mTimeInfo = 0;
    private boolean mTimeValid = false;

    private boolean mAutoNormalize = false;

    private long mFilterChainID = -1;

    private String mFileName = null;
    private int mMultiFrameFileIndex = 0;
    private int mMultiFrameFileCount = 0;

    private String mFrameComment = null;


    /** NMpxFrame constructor */
    public NMpxFrame(PixelmanFuncsInterface pixelmanFunctions) {
        mFuncs = pixelmanFunctions;
    }


    /**
     * NMpxFrame initialization.
     * Gets frame width and height from DevInfo.
     * Creates first subframe.
     */
    public int initialize(int devID) {
        if (-1 == devID) {
            return -1;
        }
        mDevID = devID;
        DevInfo devInfo = new DevInfo();
        if (mFuncs.mpxCtrlGetDevInfo(devID, devInfo) != 0) {
            return -1;
        }

        int width = devInfo.rowLen;
        // Height is derived from total pixel count; for example 65536 pixels with rowLen 256 give
        // 256 rows. A zero rowLen yields a 0x0 frame instead of dividing by zero.
        int height = devInfo.rowLen > 0 ? devInfo.pixCount / devInfo.rowLen : 0;
        initialize(width, height);
        fillChipNumbers(devInfo);

        return 0;
    }


    /**
     * Initializes frame with the size.
     */
    public int initialize(int width, int height) {
        // All subframes are dropped, so only the main subframe exists until loadSubFrames adds
        // more for a loaded frame.
        mSubFrames.clear();
        MpxSubFrame subFrame = new MpxSubFrame(mFuncs);

        if (mPictures != null) {
            // Pictures are rebuilt in step with subframes, so picture index i keeps matching
            // subframe index i.
            mPictures.removeAllPictures();
            JMpxPicture picture = mPictures.addPicture(FRAME_NAME);
            subFrame.setPictureInterface(picture);
        }
        subFrame.initialize(width, height);
        mSubFrames.add(subFrame);
        return 0;
    }


    /**
     * Initializes frame size and also all subframes from frameID.
     */
    public int initializeByFrameSize(int frameID) {

        long[] width = {0};
        long[] height = {0};
        int res = mFuncs.getFrameSize(frameID, width, height);
        if (res != 0) {
            return res;
        }

        if (!mSubFrames.isEmpty()) {
            MpxSubFrame subFrame = mSubFrames.get(0);
            // Do not re-initialize if the frame size is not changed
            if (width[0] != subFrame.getWidth() || height[0] != subFrame.getHeight() ||
                    subFrame.getWidth() == 0 || subFrame.getHeight() == 0) {
                // Any size change, or a still-empty main subframe, rebuilds the subframe list and
                // all pictures from scratch.
                return initialize((int) width[0], (int) height[0]);
            }
            return 0;
        }

        return initialize((int) width[0], (int) height[0]);
    }


    //--------------------------------------------------------------------------------------------
    //-----   Loading frames

    /**
     * Loads values from Pixelman frame.
     * Internal reference is incremented.
     * Do NOT close frameID in Pixelman core !
     * @return  zero if OK
     */
    public int loadFrameFromID(int frameID) {
        // Clearing file state marks the frame as caller-owned, so loadFrameByID will not take
        // ownership of it.
        mFileName = null;
        mMultiFrameFileCount = 0;
        mMultiFrameFileIndex = 0;
        return loadFrameByID(frameID);
    }


    /**
     * Loads values from Pixelman acquisition.
     * @param frameNumber   0-based frame index in acquisition
     * @return  zero if OK
     */
    public int loadFrameFromAcq(int frameNumber) {
        // mDevID starts at 0, so this check only rejects a negative ID set elsewhere.
        if (mDevID < 0) {
            return -1;
        }

        int[] frameID = new int[1];
        if (mFuncs.mpxCtrlGetFrameID(mDevID, frameNumber, frameID) != 0) {
            return -1;
        }
        return loadFrameFromID(frameID[0]);
    }


    /**
     * Loads first frame stored in the file.
     * @return  zero if OK
     */
    public int loadFrameFromFile(String fileName) {
        return loadFrameFromFile(fileName, 0);
    }


    /**
     * Loads frame stored in the file.
     * The file may (or may not) contain multiple frames.
     * @param frameIndex    0-based index of the frame in the file
     * @return  zero if OK
     */
    public int loadFrameFromFile(String fileName, int frameIndex) {
        int[] count = new int[1];
        int res = mFuncs.getFrameCount(fileName, count);
        if (res != 0) {
            // If counting fails, the file is treated as a single frame and index 0 is loaded.
            count[0] = 1;
            frameIndex = 0;
        }
        mFileName = fileName;
        mMultiFrameFileCount = count[0];

        res = loadMultiFrame(frameIndex);
        return res;
    }


    /**
     * Reloads frame from previously loaded multi-frame file.
     * @param frameIndex    0-based index of the frame in the file
     * @return  zero if OK
     */
    public int loadMultiFrame(int frameIndex) {
        // The open frame is closed before loading the next index of the same file. mFileName must
        // already be set by loadFrameFromFile.
        if (mFrameOpened) {
            // Remove old frame
            long[] refCount = new long[1];
            mFuncs.closeFrame(mFrameID, refCount);
            mFrameOpened = false;
        }

        int[] frameID = new int[1];
        mMultiFrameFileIndex = frameIndex;
        int res = mFuncs.loadFrame(frameID, mFileName, mMultiFrameFileIndex);
        if (res != 0) {
            return res;
        }
        // The result of loadFrameByID is ignored, so subframe load errors still return 0 here.
        loadFrameByID(frameID[0]);
        return 0;
    }


    /**
     * Creates new frame with given parameters.
     */
    public int createFrame(int width, int height, int flags, String frameName, String creator) {
        int[] frameID = new int[1];
        int rc = mFuncs.createFrame(frameID, width, height, flags, creator);
        if (rc != 0) {
            return rc;
        }
        rc = mFuncs.setFrameName(frameID[0], frameName);
        if (rc != 0) {
            return rc;
        }

        // mFrameID is assigned before loadFrameByID. The new frame is not marked opened unless
        // filtering or conversion creates a copy.
        mFrameID = frameID[0];
        loadFrameByID(mFrameID);
        return 0;
    }


    //--------------------------------------------------------------------------------------------
    //-----   Frame locking and access

    /**
     * Locks frame data, After usage, data must be unlocked by unlock().
     */
    public Buffer getLockedData() {
        // A frame ID of 0 means nothing is loaded; the caller gets null and must not call unlock
        // expecting an effect.
        if (mFrameID == 0) {
            mFuncs.logMsg("jmpxloader", "No frame loaded, frameID=0.", 0);
            return null;
        }
        Buffer result = null;
        LockedFrameBuffer buff = new LockedFrameBuffer(mFuncs, mFrameID);
        // Hack: as PixelMANf bytebuffers are BIG_ENDIAN, always use native
        buff.getBuffer().order(ByteOrder.nativeOrder());

        // Frame data types: 11 = double, 4 = short, 7 = integer
        if (mFrameType == 11) {
            result = buff.getBuffer().asDoubleBuffer();
        }
        if (mFrameType == 4) {
            result = buff.getBuffer().asShortBuffer();
        }
        if (mFrameType == 7) {
            result = buff.getBuffer().asIntBuffer();
        }
        // The flag is set even for an unrecognized type where null is returned, so unlock still
        // releases the core lock.
        mFrameLocked = true;
        return result;
    }


    /**
     * Unlocks frame data.
     */
    public void unlock() {
        if (mFrameLocked) {
            mFuncs.unlockFrame(mFrameID);
            mFrameLocked = false;
        }
    }

    /** Puts a selection of values into current frame.
     * Points are expected in ascending order.
     */
    public int put(int[] point, double[] value){
        // The point and value arrays pair by index; point must be ascending so that one cursor y
        // can walk both in a single pass.
        if(point.length != value.length) return -1;
        int frameID = getFrameID();
        if (frameID != 0) {
            try{
                long[] width = {0};
                long[] height = {0};
                int rc = mFuncs.getFrameSize(frameID, width, height);
                if (rc != 0) {
                    // If the size lookup fails, a 256x256 frame is assumed.
                    width[0] = 256;
                    height[0] = 256;
                }

                // Read raw data from Pixelman frame to Java
                int size = (int) width[0] * (int) height[0] * SharedFuncs.getDataTypeSize(11);
                ByteBuffer buffIn = ByteBuffer.allocateDirect(size);
                buffIn.order(ByteOrder.nativeOrder()); // Hack: Problem with BIG_ENDIAN in PixelMANf

                ByteBuffer buff = ByteBuffer.allocateDirect(size);
                buff.order(ByteOrder.nativeOrder()); // Hack: Problem with BIG_ENDIAN in PixelMANf

                long[] byteSize = {size};
                rc = mFuncs.getFrameData(frameID, buffIn, byteSize, 11);
                if (rc != 0) {
                    return -2;
                }

                DoubleBuffer doubleBuffer = buff.asDoubleBuffer();
                DoubleBuffer doubleBufferIn = buffIn.asDoubleBuffer();
                for(int x = 0; x < point.length; x++){
                    if( point[x] >= getPixelCount()) return -3;
                }
                int y = 0;
                for(int i = 0; i < getPixelCount(); i++){
                    // A point listed twice is only matched once, because y advances past it after
                    // the first hit.
                    if(i != point[y]){
                        doubleBuffer.put(i, doubleBufferIn.get(i));
                    } else if(i == point[y]){
                        doubleBuffer.put(i, value[y]);
                        // y stops at the last index, so every pixel after the final point is
                        // copied unchanged.
                        if(y< (value.length)-1) y++;
                    }
                }

                // Write the buffer into a new Pixelman double matrix frame
                int[] newFrameID = {0};
                // The edited data goes into a new frame, which then replaces the current one
                // through loadFrameFromID; the old frame is not closed here.
                rc = mFuncs.createFrame(newFrameID, width[0], height[0], 267, "");
                if (rc != 0) {
                    return -4;
                }
                LockedFrameBuffer lockBuff = new LockedFrameBuffer(mFuncs, newFrameID[0]);
                for (int i = 0; i < lockBuff.getSize(); i++) {
                    // The copy is byte by byte, so the new frame's buffer must hold exactly size
                    // bytes in the same layout.
                    lockBuff.getBuffer().put(i, buff.get(i));
                }
                lockBuff.unLock();

                loadFrameFromID(newFrameID[0]);
                if (mFrameID != newFrameID[0]) {
                    mFuncs.closeFrame(newFrameID[0], null);
                } else {
                    mFrameOpened = true;
                }
            }catch(java.lang.IndexOutOfBoundsException err) {
                return -5;
            }
        }
	return 0;
    }

    /** Puts a single value into current frame.
     */
    public int put(int point, double value)  {
        int frameID = getFrameID();
        if (frameID != 0) {
            try{
                long[] width = {0};
                long[] height = {0};
                int rc = mFuncs.getFrameSize(frameID, width, height);
                if (rc != 0) {
                    width[0] = 256;
                    height[0] = 256;
                }

                // Read raw data from Pixelman frame to Java
                int size = (int) width[0] * (int) height[0] * SharedFuncs.getDataTypeSize(11);
                ByteBuffer buffIn = ByteBuffer.allocateDirect(size);
                buffIn.order(ByteOrder.nativeOrder()); // Hack: Problem with BIG_ENDIAN in PixelMANf

                ByteBuffer buff = ByteBuffer.allocateDirect(size);
                buff.order(ByteOrder.nativeOrder()); // Hack: Problem with BIG_ENDIAN in PixelMANf

                long[] byteSize = {size};
                rc = mFuncs.getFrameData(frameID, buffIn, byteSize, 11);
                if (rc != 0) {
                    return -1;
                }

                DoubleBuffer doubleBuffer = buff.asDoubleBuffer();
                DoubleBuffer doubleBufferIn = buffIn.asDoubleBuffer();
                ArrayList<Integer> coords = new ArrayList<>();
                for(int i = 0; i < getPixelCount(); i++){
                    if(i != point){
                        doubleBuffer.put(i, doubleBufferIn.get(i));
                    } else if(i == point){
                        doubleBuffer.put(i, value);
                    }
                    // A point outside the frame is caught only inside the loop, so when the pixel
                    // count is 0 the result is still 0.
                    if( point >= getPixelCount()) return -2;
                }

                // Write the buffer into a new Pixelman double matrix frame
                int[] newFrameID = {0};
                rc = mFuncs.createFrame(newFrameID, width[0], height[0], 267, "");
                if (rc != 0) {
                    return -3;
                }
                LockedFrameBuffer lockBuff = new LockedFrameBuffer(mFuncs, newFrameID[0]);
                for (int i = 0; i < lockBuff.getSize(); i++) {
                    lockBuff.getBuffer().put(i, buff.get(i));
                }
                lockBuff.unLock();

                loadFrameFromID(newFrameID[0]);
                if (mFrameID != newFrameID[0]) {
                    mFuncs.closeFrame(newFrameID[0], null);
                } else {
                    mFrameOpened = true;
                }
            }catch(java.lang.IndexOutOfBoundsException err) {
                return -4;
            }
        }
        return 0;
    }
    //--------------------------------------------------------------------------------------------
    //-----   Displaying

    /**
     * Display frame or subframe with given range.
     * Calls JMpxPicture.updatePicture(...).
     * @param subFrame
     */
    public void updatePicture(int subFrame, double minRange, double maxRange,
            boolean underWarning, boolean overWarning) {
        if (subFrame < 0 || subFrame >= mSubFrames.size() || mSubFrames.get(subFrame) == null) {
            return;
        }
        // The stored range is updated only for valid subframe indexes, and it is shared by all
        // subframes.
        mSubFrames.get(subFrame).updatePicture(minRange, maxRange,
                underWarning, overWarning);
        mRangeMin = minRange;
        mRangeMax = maxRange;
        // The shared range is written to the current frame's attribute after every valid display
        // update when saving is on.
        if (mSaveRange) {
            saveFrameRange();
        }
    }


    /**
     * Updates main subframe picture with given range.
     * Calls JMpxPicture.updatePicture(...).
     */
    public void updatePicture(double minRange, double maxRange,
            boolean underWarning, boolean overWarning) {
        updatePicture(MAIN_FRAME_INDEX, minRange, maxRange, underWarning, overWarning);
    }


    /**
     * Updates frame or subframe picture with min and max range values.
     * Calls JMpxPicture.updatePicture(...).
     * @param subFrame
     */
    public void updatePicture(int subFrame, boolean underWarning, boolean overWarning) {
        updatePicture(subFrame, mRangeMin, mRangeMax, underWarning, overWarning);
    }

    /**
     * Updates main subframe picture with min and max range values.
     * Calls JMpxPicture.updatePicture(...).
     */
    public void updatePicture(boolean underWarning, boolean overWarning) {
        updatePicture(mRangeMin, mRangeMax, underWarning, overWarning);
    }


    //--------------------------------------------------------------------------------------------
    //-----   Accessing values

    /**
     * Resets statistics in given subframe.
     * This leads to recalculation on next call of statistic getters.
     */
    public void resetVals(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return;
        }
        mSubFrames.get(subFrame).resetVals();
    }


    /**
     * Resets statistics in all subframes.
     */
    public void resetVals() {
        for (int i = 0; i < mSubFrames.size(); i++) {
            mSubFrames.get(i).resetVals();
        }
    }


    /**
     * Returns data of the given subframe.
     * If subframe is not valid or data not loaded, returns null.
     */
    public ByteBuffer getRawData(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return null;
        }
        return mSubFrames.get(subFrame).getRawData();
    }

    /**
     * Returns data of the given subframe.
     * If subframe is not valid or data not loaded, returns null.
     */
    public DoubleBuffer getData(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return null;
        }
        return mSubFrames.get(subFrame).getData();
    }
    
     /** Returns data of the main subframe. */
    public DoubleBuffer getData() {
        return getData(MAIN_FRAME_INDEX);
    }

    /** Returns data of the main subframe. */
    public ByteBuffer getRawData() {
        return getRawData(MAIN_FRAME_INDEX);
    }


    /**
     * Saves selected data to file.
     * If zoomed and there is more than single selection, saves displayed area.
     * Otherwise, if there is any selection, saves selected area.
     */
    public int saveFrame(String fileName, int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return -1;
        }
        // Zooming ?
        JMpxPicture picture = mPictures != null ? mPictures.getPicture(subFrame) : null;
        
        // When zoomed with several selections, the displayed area is saved instead of the
        // selections.
        if (picture != null && picture.isZoomed() && mSubFrames.get(subFrame).getSelectionCount() > 1) {
            // 1 = displayed area
            return mSubFrames.get(subFrame).save(fileName, 1);
        }
        if (mSubFrames.get(subFrame).getSelectionCount() > 0) {
            // 0 = selected area
            return mSubFrames.get(subFrame).save(fileName, 0);
        }
        // Nothing is saved without any selection.
        return -1;
    }


    /**
     * Adds entire frame to the given frameID.
     * Returns 0 if OK.
     */
    public int addToFrame(int frameID) {
        // Both frames must be non-zero and have equal dimensions; values from frameID are added
        // into this frame in place.
        if (frameID == 0) {
            mFuncs.logMsg("jmpxloader", "Invalid frame ID (frameID==0).", 0);
            return -1;
        }
        if (this.mFrameID == 0) {
            mFuncs.logMsg("jmpxloader", "No frame loaded yet (frameID==0).", 0);
            return -1;
        }
        LockedFrameBuffInfo buffIn = new LockedFrameBuffInfo(mFuncs, frameID);
        LockedFrameBuffInfo buff = new LockedFrameBuffInfo(mFuncs, this.mFrameID);

        if (buffIn.getWidth() != buff.getWidth() || buffIn.getHeight() != buff.getHeight()) {
            mFuncs.logMsg("jmpxloader", "Frames dimensions do not match !", 0);
            buff.unLock();
            buffIn.unLock();
            return -1;
        }

        int rc = SharedFuncsNative.addToMatrix(buff.getBuffer(), buff.getType(),
                buffIn.getBuffer(), buffIn.getType(), buff.getItemCount());

        // Both locks are released even when the native add fails.
        buff.unLock();
        buffIn.unLock();

        return rc;
    }


    /**
     * Returns frame's attribute as string.
     */
    public String getAttribute(String frameAttribute) {
        if (mFrameID == 0) {
            mFuncs.logMsg("jmpxloader", "No frame loaded, frameID=0.", 0);
            return null;
        }

        long[] size = new long[1];
        int[] type = new int[1];
        type[0] = 0;
        size[0] = 512;
        ByteBuffer buff = ByteBuffer.allocateDirect(512);
        buff.order(ByteOrder.nativeOrder()); // Hack: Problem with BIG_ENDIAN in PixelMANf

        int res = mFuncs.getFrameAttrib(mFrameID, frameAttribute, buff, size, type);

        // -4: buffer too small, size holds the required size
        if (res == -4) {
            // This buffer gets no nativeOrder setting, so the retry reads with the default
            // big-endian order.
            buff = ByteBuffer.allocateDirect((int) size[0]);
            res = mFuncs.getFrameAttrib(mFrameID, frameAttribute, buff, size, type);
        }

        if (res == 0) {
            String[] output = new String[1];
            int dataTypeSize = SharedFuncs.getDataTypeSize(type[0]);
            // The byte size is converted to an item count for the reported type. For example, 16
            // bytes of doubles give 2 items.
            if (SharedFuncsNative.getStringFromData(type[0], buff, (int) size[0] / dataTypeSize, output, false) == 0) {
                return output[0];
            }
        }
        return null;
    }


    //--------------------------------------------------------------------------------------------
    //-----   Other internal methods

    /**
     * Loads values from Pixelman frame.
     * Internal reference is incremented.
     * Do NOT close frameID in Pixelman core !
     * @return  zero if OK
     */
    private int loadFrameByID(int frameID) {
        if (frameID == 0) {
            return -1;
        }

        if (mFrameLocked) {
            unlock();
        }
        if (mFrameOpened) {
            // Remove old frame if opened as file
            mFuncs.closeFrame(mFrameID, null);
            mFrameOpened = false;
        }

        // Chip-by-chip ?
        int[] newID = new int[1];
        newID[0] = frameID;
        // On return newID holds either the same ID, or a converted duplicate that this object now
        // owns.
        convertToSuperMatrix(newID);
        
        if (mFileName != null) {
            // A converted duplicate replaces a file-loaded original, so the original is closed
            // here. Otherwise the file frame itself stays open and must be closed on the next
            // load.
            if (frameID != newID[0]) {
                // Convertion done - close original
                mFuncs.closeFrame(frameID, null);
            } else {
                // This flag is only set when mFileName is non-null. Frames passed in by ID are
                // never closed here, because the caller keeps ownership of them.
                mFrameOpened = true;
            }
        }
        frameID = newID[0];

        // Process by filter chain if defined
        if (mFilterChainID != -1 && mFuncs.getFilteredFrame(mFilterChainID, frameID, newID) == 0) {
            if (mFrameOpened) {
                // Remove old frame if opened
                mFuncs.closeFrame(frameID, null);
            } else {
                mFrameOpened = true;
            }
            frameID = newID[0];
        }

        // Main sub frame
        if (mSubFrames.isEmpty()) {
            mSubFrames.add(new MpxSubFrame(mFuncs));
        }
        // Subframe 0 is always the whole frame; real subframes start at index 1, so subframe idx
        // from the core maps to list index idx + 1.
        MpxSubFrame subFrame = mSubFrames.get(0);

        // -1 = main frame, not a subframe
        subFrame.loadFromFrame(frameID, -1);

        // mFrameID is set only after the subframe loads because the attribute loaders below read
        // the final, converted and filtered, frame.
        mFrameID = frameID;
        int[] type = new int[1];
        mFuncs.getFrameType(frameID, type);
        mFrameType = type[0];

        int rc = loadSubFrames(frameID);
        if (rc != 0) {
            return rc;
        }

        // Load frame range
        if (mLoadRangeFromFrame) {
            loadFrameRange();
        }
        // Load frame acquisition time
        loadTimeInformation();
        // Load FrameComment
        loadFrameComment();

        // Normalization runs after stats are loaded but before resetVals, so statistics are
        // recomputed from the divided data.
        if (mAutoNormalize && mTimeValid) {
            normalize(mTimeInfo);
        }
        resetVals(); // no stats at the moment, will be calculated on first access
        return 0;
    }


    /**
     * Reloads all subframes.
     * Number of subframes depends on acquisition settings and data file.
     */
    private int loadSubFrames(int frameID) {
        int[] subFramesCount = new int[1];
        mFuncs.getSubframeCount(frameID, subFramesCount);

        // Create subframes if Mpx3 counter selection is 2 and there are no subframes
        if (loadMpx3AcqParsCounterSelAttr(frameID) == 2 && subFramesCount[0] == 0) {
            SharedFuncsNative.createMpx3Subframes(frameID, true);
            mFuncs.getSubframeCount(frameID, subFramesCount);
        }
        int idx = 0;
        for (idx = 0; idx < subFramesCount[0]; idx++) {
            MpxSubFrame subFrame;
            // Existing subframe objects and pictures are reused by index so that their settings
            // survive reloads.
            if (idx + 1 < mSubFrames.size()) {
                // Use existing
                subFrame = mSubFrames.get(idx + 1);
            } else {
                subFrame = new MpxSubFrame(mFuncs);
                mSubFrames.add(subFrame);
            }
            String name = subFrame.getName(frameID, idx);

            subFrame.setName(name);

            if (mPictures != null) {
                JMpxPicture picture;
                // Picture slots are 0 for the main frame plus one per subframe, so subframe idx
                // needs at least idx + 2 pictures.
                if (mPictures.getPicturesCount() < idx + 2) {
                    picture = mPictures.addPicture(name);
                } else {
                    picture = mPictures.getPicture(idx + 1);
                }
                subFrame.setPictureInterface(picture);
                picture.setPictureName(name);
            }
            if (subFrame.loadFromFrame(frameID, idx) != 0) {
                return -3;
            }
        }
        // Remove unused
        while (idx < mSubFrames.size() - 1) {
            if (mPictures != null) {
                mPictures.removePicture(mSubFrames.size() - 1);
            }
            mSubFrames.remove(mSubFrames.size() - 1);
        }

        return 0;
    }


    /**
     * Fills numbers of detector chips.
     * Used in multichip case only.
     */
    private void fillChipNumbers(DevInfo devInfo) {
        if (devInfo.numberOfChips > 1) {
            int[] chips = new int[devInfo.numberOfChips];
            int[] angles = new int[devInfo.numberOfChips];
            int[] width = new int[1];
            int[] height = new int[1];
            boolean[] createSubFrames = new boolean[1];
            if (mFuncs.mpxCtrlGetMatrixLayout(mDevID, width, height,
                    chips, angles, createSubFrames) != 0) {
                height[0] = 0;
                width[0] = 0;
                chips = null;
            }
            // This assumes initialize has already created subframe 0. The layout is only applied
            // when a picture is attached.
            if (mSubFrames.get(0).getPicture() != null) {
                mSubFrames.get(0).getPicture().setChipNumbers(
                    chips, width[0], height[0]);
            }
        }
    }


    /**
     * Save current range to attribute
     */
    private void saveFrameRange() {
        ByteBuffer buff = ByteBuffer.allocateDirect(16);
        buff.order(ByteOrder.nativeOrder()); // Hack: Problem with BIG_ENDIAN in PixelMANf
        DoubleBuffer dBuff = buff.asDoubleBuffer();
        dBuff.put(0, mRangeMin);
        dBuff.put(1, mRangeMax);

        // The two doubles take 16 bytes: min at offset 0 and max at offset 8, in native order.
        int res = mFuncs.setFrameAttrib(mFrameID, ATTR_PREVRANGE, buff, 16);
        // -202: attribute does not exist yet, add it as two doubles
        if (res == -202) {
            byte[] data = new byte[16];
            for (int i = 0; i < 16; i++) {
                data[i] = buff.get(i);
            }
            mFuncs.addFrameAttrib(mFrameID, ATTR_PREVRANGE, ATTR_PREVRANGE_DESC,
                    11, data, 2L);
        }
    }


    /**
     * Load last range from attribute
     */
    private boolean loadFrameRange() {
        long[] prevSize = new long[1];
        int[] type = new int[1];
        type[0] = 0;
        prevSize[0] = 16;
        ByteBuffer buff = ByteBuffer.allocateDirect(16);
        buff.order(ByteOrder.nativeOrder()); // Hack: Problem with BIG_ENDIAN in PixelMANf

        // Succeeds only when the stored attribute fits in 16 bytes. Otherwise the previous range
        // is kept and reported as not loaded.
        int res = mFuncs.getFrameAttrib(mFrameID, ATTR_PREVRANGE, buff, prevSize, type);
        if (res == 0) {
            DoubleBuffer dBuff = buff.asDoubleBuffer();
            mRangeMin = dBuff.get(0);
            mRangeMax = dBuff.get(1);
            mRangeLoaded = true;
        } else {
            mRangeLoaded = false;
        }
        return mRangeLoaded;
    }

    /**
     * Load FrameComment from frame attribute
     */
    private boolean loadFrameComment() {
        mFrameComment = null;
        long[] commentSize = new long[1];
        int[] type = new int[1];
        type[0] = 0;
        commentSize[0] = 512;
        ByteBuffer buff = ByteBuffer.allocateDirect(512);
        buff.order(ByteOrder.nativeOrder()); // Hack: Problem with BIG_ENDIAN in PixelMANf

        int res = mFuncs.getFrameAttrib(mFrameID, ATTR_FRAMECOMMENT, buff, commentSize, type);

        // -4: buffer too small, commentSize holds the required size
        if (res == -4) {
            buff = ByteBuffer.allocateDirect((int) commentSize[0]);
            res = mFuncs.getFrameAttrib(mFrameID, ATTR_FRAMECOMMENT, buff, commentSize, type);
        }

        if (res == 0) {
            String[] output = new String[1];
            // The comment is decoded as type 1 with commentSize items, so one byte per item is
            // assumed.
            if (SharedFuncsNative.getStringFromData(1, buff, (int) commentSize[0], output, false) == 0) {
                mFrameComment = output[0];
            }
        }
        return (mFrameComment != null);
    }


    /**
     * Loads acquisition time information.
     */
    private void loadTimeInformation() {
        long[] prevSize = new long[1];
        prevSize[0] = Double.SIZE / Byte.SIZE;
        ByteBuffer buff = ByteBuffer.allocateDirect((int) prevSize[0]);
        buff.order(ByteOrder.nativeOrder()); // Hack: Problem with BIG_ENDIAN in PixelMANf

        // A null type means the attribute type is not checked; the 8 bytes are read as one double.
        int res = mFuncs.getFrameAttrib(mFrameID, "Acq time", buff, prevSize, null);
        if (res == 0) {
            mTimeInfo = buff.asDoubleBuffer().get(0);
            mTimeValid = true;
        } else {
            mTimeValid = false;
        }
    }


    /**
     * Divides entire main frame by given value.
     * Does nothing if value == 0.
     * If there are any subframes, they are NOT changed !
     */
    private void normalize(double value) {
        // Dividing by zero is skipped, so a zero acquisition time leaves the data unchanged.
        if (value == 0) {
            return;
        }
        if (mSubFrames.size() < 1) {
            return;
        }

        // Only the main subframe buffer changes; subframe data and the core frame stay
        // unnormalized.
        DoubleBuffer buff = mSubFrames.get(0).getData();
        for (int i = 0; i < buff.capacity(); i++) {
            buff.put(i, buff.get(i) / value);
        }
    }

    /**
     * Loads Mpx3Counter attribute, returns counter index if succesful,
     * Else returns -1
     */
    private int loadMpx3AcqParsCounterSelAttr(int frameID) {
        long[] prevSize = new long[1];
        int[] type = new int[1];
        type[0] = 0;
        prevSize[0] = Byte.SIZE / Byte.SIZE;
        ByteBuffer buff = ByteBuffer.allocateDirect((int) prevSize[0]);
        // Hack: No need for ByteOrder

        int res = mFuncs.getFrameAttrib(frameID, "Mpx3Counter", buff, prevSize, type);
        // This reads a single byte, so byte order does not matter. Any failure reports -1, which
        // never matches selection 2.
        return res == 0 ? (int) buff.get(0) : -1;
    }


    /** Converts Chip-by-chip or Diced frames to Mpx2 SuperMatrix formatted frames.
     * <br>Hexa syntax: Hexa to frame // Calls "Hexa to frame" from the fcheditor library
     * <br>Diced syntax: Quad to frame // Calls "Quad to frame" from the fcheditor library
     * <br>Selects the function based on given frameID (width)
     * <br>Removes the ChipByChip attribute
     */
    private void convertToSuperMatrix(int[] frameID) {
        long[] size = new long[1];
        int[] type = new int[1];
        size[0] = Integer.SIZE / Byte.SIZE;
        ByteBuffer buff = ByteBuffer.allocateDirect(Integer.SIZE / Byte.SIZE);

        // Only 4 bytes are read as an int flag; a missing attribute means the frame is already in
        // the normal layout.
        if (mFuncs.getFrameAttrib(frameID[0], "ChipByChip", buff, size, type) != 0) {
            return; // no such attrib
        }
        buff.order(ByteOrder.nativeOrder());
        if (buff.asIntBuffer().get(0) == 0) {
            return;
        }

        // Diced
        long[] width = new long[1];
        long[] height = new long[1];
        mFuncs.getFrameSize(frameID[0], width, height);

        int[] newID = new int[1];
        if (mFuncs.duplicateFrame(frameID[0], newID) != 0) {
            return;
        }

        // The same buffer is reused to pass the duplicate's ID as the argument to the conversion
        // call.
        buff.asIntBuffer().put(0, newID[0]);
        // Call conversions
        if (mFuncs.callFuncItem("fcheditor", width[0] == 768 ? "Hexa to frame" : "Quad to frame", buff, null) == 0 &&
            mFuncs.removeAttrib(newID[0], "ChipByChip") == 0) {
                frameID[0] = newID[0];
                // The converted duplicate is owned here and must be closed on the next load.
                mFrameOpened = true;
                return; // done
        }

        // On failure the duplicate is discarded and the caller keeps the original ID.
        mFuncs.closeFrame(newID[0], null);
    }


    public void setPicturesPanelInterface(JMpxPicturesPanelInterface pictsInterface) {
        mPictures = pictsInterface;
    }

    public void setPictureInterface(int subFrame, JMpxPictureInterface pictInterface) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return;
        }
        mSubFrames.get(subFrame).setPictureInterface(pictInterface);
    }


    /**
     * Set values equal to 0 to be ignored in statistics and histogram calculation.
     * This is useful if mask is loaded and non-masked pixels are used.
     * @param subFrame          subframe index
     * @param enable            set to false to no longer ignore 0 pixels
     * @param maskFrame         buffer of 16bits masking data where 0 = pixel to ignore
     * @param maskFrameSize     buffer length
     */
    public void setIgnoreMasked(int subFrame, boolean enable, ShortBuffer maskFrame, int maskFrameSize) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return;
        }
        mSubFrames.get(subFrame).setIgnoreMasked(enable, maskFrame, maskFrameSize);
    }


    /**
     * Set values equal to 0 to be ignored in statistics and histogram calculation.
     * This is useful if mask is loaded and non-masked pixels are used.
     * @param enable            set to false to no longer ignore 0 pixels
     * @param maskFrame         buffer of 16bits masking data where 0 = pixel to ignore
     * @param maskFrameSize     buffer length
     */
    public void setIgnoreMasked(boolean enable, ShortBuffer maskFrame, int maskFrameSize) {
        setIgnoreMasked(MAIN_FRAME_INDEX, enable, maskFrame, maskFrameSize);
    }


    public void setSaveRange(boolean saveRange) {
        mSaveRange = saveRange;
    }


    public void setLoadRange(boolean loadRange) {
        mLoadRangeFromFrame = loadRange;
    }


    /**
     * Returns min and max range loaded by loadFrame[FromID,FromFile].
     */
    public double[] getLoadedRange() {
        double[] result = new double[2];
        result[0] = mRangeMin;
        result[1] = mRangeMax;

        return result;
    }


    /**
     * Returns true if frame range was set by loadFrame[FromID,FromFile] and load option enabled.
     */
    public boolean isRangeLoaded() {
        return mRangeLoaded;
    }


    /**
     * Returns true if acquisition time is valid.
     */
    public boolean isTimeValid() {
        return mTimeValid;
    }


    /**
     * Returns acquisition time.
     * Used for time normalization.
     */
    public double getTime() {
        return mTimeInfo;
    }


    /**
     * Where set to true, automatically divids by acquisition time.
     */
    public void setAutoNormalize(boolean normalize) {
        mAutoNormalize = normalize;
    }


    /**
     * Sets filter chain ID to all loaded frames.
     * Default: -1.
     */
    public void setFilterChainID(long filterChainID) {
        mFilterChainID = filterChainID;
    }


    public String getFrameComment(){
       return mFrameComment;
    }

     /**
     * Returns list of loaded subframes names.
     */
    public List<String> getSubFramesNames() {
        List<String> list = new ArrayList<String>(mSubFrames.size());
        for (MpxSubFrame subFrame : mSubFrames) {
            list.add(subFrame.getName());
        }
        return list;
    }


    /**
     * Recalculates auto range for the subframe and returns computed range value.
     * Data in the subframe must exist.
     */
    public double getSmartRange(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 1.0;
        }
        return mSubFrames.get(subFrame).getSmartRange();
    }

    /**
     * Recalculates auto range for the subframe and returns computed range minimum.
     * Data in the subframe must exist.
     */
    public double getSmartRangeMin(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 1.0;
        }
        return mSubFrames.get(subFrame).getSmartRangeMin();
    }


    /**
     * Recalculates auto range for the subframe and returns computed range maximum.
     * Data in the subframe must exist.
     */
    public double getSmartRangeMax(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 1.0;
        }
        return mSubFrames.get(subFrame).getSmartRangeMax();
    }


    /**
     * Recalculates auto range for the main subframe and returns computed range value.
     * @return computed value
     */
    public double getSmartRange() {
        // No bounds check here; this throws if the subframe list is empty.
        return mSubFrames.get(0).getSmartRange();
    }

    /**
     * Returns number of frames in the opened multiframe file.
     * Returns 0 if no multiframe file is opened.
     */
    public int getMultiFrameCount() {
        return mMultiFrameFileCount;
    }


    /**
     * Set the subframe color map type
     * @param subFrame      subframe index
     * @param colorMapIndex colormap index to use
     */
    public void setColorMap(int subFrame, int colorMapIndex) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return;
        }
        mSubFrames.get(subFrame).setColorMap(colorMapIndex);
    }


    //--------------------------------------------------------------------------------------------
    //--- Get methods ---

    public int getSubFramesCount() {
        return mSubFrames.size();
    }

    public int getWidth() {
        return mSubFrames.get(MAIN_FRAME_INDEX).getWidth();
    }

    public int getHeight() {
        return mSubFrames.get(MAIN_FRAME_INDEX).getHeight();
    }

    /**
     * Returns total number of pixels in the frame.
     */
    public int getPixelCount() {
        // The count comes from the main subframe, so it is 0 before initialize sets a size.
        return mSubFrames.get(MAIN_FRAME_INDEX).getHeight() * mSubFrames.get(MAIN_FRAME_INDEX).getWidth();
    }

    /**
     * Returns type of frame.
     */
    public int getType() {
        return mFrameType;
    }


    /**
     * Returns ID of data frame.
     */
    public int getFrameID() {
        return mFrameID;
    }


    public boolean isLocked() {
        return mFrameLocked;
    }


    public int getWidth(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getWidth();
    }

    public int getHeight(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getHeight();
    }

    /** Returns current display range minimum */
    public double getMinRange(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getMinRange();
    }

    /** Returns current display range maximum */
    public double getMaxRange(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getMaxRange();
    }

    /** Returns minimum pixel value */
    public double getMin(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getMin();
    }

    /** Returns maximum pixel value */
    public double getMax(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getMax();
    }

    /** Returns mean pixel value */
    public double getMean(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getMean();
    }

    /** Returns sum of pixel values */
    public double getTotal(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getTotal();
    }

    /** Returns number of pixels taken to statistics calculation */
    public double getPixCount(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getPixCount();
    }

    /** Returns standard deviation of pixel values */
    public double getStdDeviation(int subFrame) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getStdDeviation();
    }

    /** Returns selection minimum.
     * If index is -1, returns minimum in entire frame or subframe.
     */
    public double getSelectionMin(int subFrame, int index) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getSelectionMin(index);
    }

    /** Returns selection maximum.
     * If index is -1, returns maximum in entire frame or subframe.
     */
    public double getSelectionMax(int subFrame, int index) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getSelectionMax(index);
    }

    /** Returns mean value of selection.
     * If index is -1, returns mean of entire frame or subframe.
     */
    public double getSelectionMean(int subFrame, int index) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getSelectionMean(index);
    }

    /** Returns sum of values in selection.
     * If index is -1, returns sum of values in entire frame or subframe.
     */
    public double getSelectionTotal(int subFrame, int index) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getSelectionTotal(index);
    }

    /** Returns number of pixels taken to calculation from selection.
     * If index is -1, returns count of pixels in entire frame or subframe.
     */
    public double getSelectionPixCount(int subFrame, int index) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getSelectionPixCount(index);
    }

    /** Returns standard deviation of selection.
     * If index is -1, returns standard deviation of entire frame or subframe.
     */
    public double getSelectionStdDeviation(int subFrame, int index) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getSelectionStdDeviation(index);
    }

    /** Returns histogram of frame or subframe with given borders and number of bins.
     */
    public double[] getHistogram(int subFrame, double from, double to, int binCount) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return null;
        }
        return mSubFrames.get(subFrame).getHistogram(from, to, binCount);
    }


    /** Returns histogram of currently selected area.
     * If index is -1, returns histogram of entire frame or subframe.
     * @param subFrame      subframe index
     * @param index         area index
     * @param from          minimum
     * @param to            maximum
     * @param binCount      histogram resolution
     */
    public double[] getSelectionHistogram(int subFrame, int index, double from, double to, int binCount) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return null;
        }
        return mSubFrames.get(subFrame).getSelectionHistogram(index, from, to, binCount);
    }


    /** Returns fractile of values in entire frame or subframe
     * @param subFrame      subframe index
     * @param frac          fractile fraction 0..1
     * @param precision     fractile precision
     */
    public double getFractile(int subFrame, double frac, int precision) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getFractile(frac, precision);
    }


    public double getFractile(int subFrame, double frac) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getFractile(frac);
    }


    /** Returns fractile of values in currently selected area.
     * If index is -1, returns fractile of values in entire frame or subframe.
     * @param subFrame      subframe index
     * @param index         area index
     * @param frac          fractile fraction 0..1
     * @param precision     fractile precision
     */
    public double getSelectionFractile(int subFrame, int index, double frac, int precision) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        return mSubFrames.get(subFrame).getSelectionFractile(index, frac, precision);
    }


    public double getSelectionFractile(int subFrame, int index, double frac) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        // The default precision is 256.
        return mSubFrames.get(subFrame).getSelectionFractile(index, frac, 256);
    }


    public double getCount(int subFrame, int x, int y) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return 0;
        }
        // Returns 0 before data is loaded, rather than letting the subframe read a null buffer.
        if (mSubFrames.get(subFrame).getData() == null) {
            return 0;
        }
        return mSubFrames.get(subFrame).getCountAt(x, y);
    }


    /** Sets cursor positions.
     * All selectors not included in the list are automatically removed !
     */
    public void setSelections(int subFrame, List<Rectangle> selections) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return;
        }
        mSubFrames.get(subFrame).setSelections(selections);
    }


    /**
     * Sets only one entire-frame cursor.
     * All selectors are automatically removed !
     */
    public void setSelection(int subFrame, Rectangle selection) {
        if (subFrame < 0 || subFrame >= mSubFrames.size()) {
            return;
        }
        mSubFrames.get(subFrame).setSelection(selection);
    }

}
