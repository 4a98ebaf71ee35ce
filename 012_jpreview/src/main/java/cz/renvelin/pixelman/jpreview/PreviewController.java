/*
 * Drives a device preview window. It loads frames into an MpxFrame from a running acquisition,
 * from a file, by frame ID or from the device's service frames, picks a display range, and pushes
 * the picture, histogram and selection statistics to a PreviewView. Settings are read into fields
 * by loadSettings, copied onto the frame and view by setViewParameters, and written back by
 * saveSettings. User actions arrive through observers registered on the view, and each handler
 * updates the shared fields and then reruns the matching show or update steps. New frames are
 * shown at once from onAcqCompleted or, in asynchronous mode, by a timer that hands showLatesFrame
 * to the Swing thread.
 */
package cz.renvelin.pixelman.jpreview;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.ByteBufferRef;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.ExtFilterChainInfo;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.gui.validation.ExponentialFormat;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithView;
import cz.renvelin.pixelman.shared.multidevmgr.DevViewInterface;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPictureObserverInterface;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

/**
 * Controller for the devices preview window.
 * Handles updates of the displayed frame.
 * 
 */
public class PreviewController extends DevControllerWithView<PreviewView> {
	
	public static final String STG_SECTION_PREVIEW = "Preview";
	public static final String PLUGIN_NAME = "jpreview";
	public static final String VIEW_NAME = "Preview Window";
	public static final String FILTER_CHAIN_NONE = "None";
	/**
	 * AUTORANGE values are the cases of setAutoRange and are stored under STG_AUTORANGE_TYPE.
	 * MINMAX uses the frame's min and max, each FRACTILE pair cuts the same share from both ends
	 * (FRACTILE_001 uses 0.001 and 0.999), and SMART uses the frame's smart range.
	 */
	public static final int AUTORANGE_MINMAX = 0;
	public static final int AUTORANGE_FRACTILE_001 = 1;
	public static final int AUTORANGE_FRACTILE_005 = 2;
	public static final int AUTORANGE_FRACTILE_01 = 3;
	public static final int AUTORANGE_FRACTILE_05 = 4;
	public static final int AUTORANGE_SMART = 5;

	/**
	 * The keys below name entries in the STG_SECTION_PREVIEW section, except
	 * STG_SECTION_IMAGEPREF, which is the section handed to ImagePref for its own values.
	 */
	public static final String SETTINGS_FILE_NAME_PREFIX = "jpreview";
	public static final String STG_SECTION_IMAGEPREF = "ImagePreferences";
	public static final String STG_AUTOUPDATE = "AutoUpdate";
	public static final String STG_AUTORANGE = "AutoRange";
	public static final String STG_COUNTRATE = "CountRate";
	public static final String STG_AUTORANGE_TYPE = "AutoRangeType";
	public static final String STG_SAVE_FRAME_RANGE = "SaveFrameRange";
	public static final String STG_LOAD_FRAME_RANGE = "LoadFrameRange";
	public static final String STG_INTERPOLATE_IMAGE = "InterpolateImage";
	public static final String STG_SHOW_GRID = "ShowGrid";
	public static final String STG_INSTANT_RANGE_UPDATE = "InstantRangeUpdate";
	public static final String STG_SYNCHRONOUS_UPDATE = "SyncUpdates";
	public static final String STG_IGNORE_MASKED_PIXELS = "IgnoreMaskedPixels";
	public static final String STG_REFRESH_PERIOD = "RefreshPeriod";
	public static final String STG_MIRROR_IMAGE = "Mirror";
	public static final String STG_ROTATE_IMAGE = "Rotation";
	public static final String STG_FILTER_CHAIN = "FilterChain";
	public static final String STG_COLOR_MAP = "ColorMap";
	public static final String STG_HISTOGRAM = "Histogram";
	public static final String STG_UNDERWARNING = "UnderWarning";	
	public static final String STG_OVERWARNING = "OverWarning";
	public static final String STG_CTRLUI_HIDDEN = "CtrlUiHidden";
	public static final String STG_DACPANEL_HIDDEN = "DacPanelHidden";
	public static final String STG_AUTO_ASPECTRATIO = "AutoAspectRatio";	
	public static final String STG_MIN_RANGE = "MinRange";
	public static final String STG_MAX_RANGE = "MaxRange";
	public static final String STG_DIALOG_DIR = "DialogDirectory";

	/**
	 * Both dock views are inner classes, so they reach mView and the hidden flags of this
	 * controller directly.
	 */
	private PreviewCtrlUIDockView mPreviewDockView = new PreviewCtrlUIDockView();
	private PreviewDacPanelDockView mPreviewDacPanelDockView = new PreviewDacPanelDockView();		
	
	/**
	 * Holds the loaded frame and its statistics. It is not built when init runs without a device
	 * or with a device reporting no pixels, and setViewParameters checks it for null.
	 */
	private MpxFrame mMpxFrame;
	
	/**
	 * Number of frames that can be stepped through, taken from getFrameCount for acquisitions or
	 * from the file's multi-frame count; showFrame rejects indexes outside 0 to mFramesCount-1.
	 */
	private int mFramesCount;
	private boolean mUnderWarning = false;
	private boolean mOverWarning = false;
	/**
	 * Current display range used for the picture and histogram; auto range, ranges stored with a
	 * frame, service frames and the sliders all write these two fields.
	 */
	private double mMinRange = 0.0;
	private double mMaxRange = 1.0;	
	
	/**
	 * True shows each acquisition right away from onAcqCompleted. False leaves it to mUpdateTimer,
	 * which polls showLatesFrame every mRefreshPeriod milliseconds while the view is visible and
	 * auto update is on.
	 */
	private boolean mSyncUpdate = true;
	/**
	 * Zero-based index of the data frame shown; -1 before any frame, which showFrame treats as out
	 * of range and ignores.
	 */
	private int mCurrentFrame = -1;
	/**
	 * Set when a new acquisition or file is available and cleared by showLatesFrame, so each timer
	 * poll shows a given acquisition only once.
	 */
	private boolean mRequestUpdate = false;
	private UpdateTimer mUpdateTimer = new UpdateTimer();
	/**
	 * Timer period in milliseconds, normally one of the values in maxAutoUpdateToRefreshPeriod;
	 * 200 is the default.
	 */
	private int mRefreshPeriod = 200;	
	private boolean mAutoUpdate = true;	
	private boolean mAutoRange = true;
	private boolean mCountRate = false;
	private int mAutoRangeType = AUTORANGE_MINMAX;	
	private boolean mInstantUpdates = true;
	private boolean mIgnoreMasked = false;
	
	/**
	 * Frame coordinates where the popup menu was opened; setPixelsMask and setPixelCfg act on this
	 * point later, once a menu item is chosen.
	 */
	private Point mPopupCoords;
	/**
	 * Rectangles selected on the current picture, newest last. mPopUpSelectedRegions is a copy
	 * taken when the popup opens, so a menu action uses the selection as it was at that moment.
	 */
	private ArrayList<Rectangle> mSelectedRegions = new ArrayList<Rectangle>();
	private ArrayList<Rectangle> mPopUpSelectedRegions = new ArrayList<Rectangle>();

	/**
	 * Frame IDs of the device's service frames, indexed by service frame number 1 to 6; slot 0
	 * stays unused because index 0 means the normal data frame in showServiceFrame.
	 */
	private int[] mServiceFrames = new int[7];
	/**
	 * -1 while data frames are shown. Otherwise it holds the service frame number on screen, which
	 * stops showLatesFrame and makes reloadFrame redisplay that service frame.
	 */
	private int mCurrentServiceFrameIndex = -1;

	private boolean mSaveRange = true;
	private boolean mLoadRange = true;
	private boolean mHistogramEnabled = true;
	/**
	 * Filter chain ID passed to the frame, -1 for none. mFilterChainList is the list last read by
	 * getFilterChainList, in the order of the names shown in the view after the leading None.
	 */
	private long mFilterChainID = -1;
	private List<ExtFilterChainInfo> mFilterChainList = null;
	
	private ImagePref mImagePref = new ImagePref();
	private boolean mInterpolateImage = false;
	private boolean mShowGrid = false;
	private boolean mMirrorImage = false;
	private int mRotation = 0;
	private int mColorMap = 0;
	
	/**
	 * Path of a loaded multi-frame file, or null when frames come from the acquisition; showFrame
	 * and reloadFrame choose their source by this.
	 */
	private String mFileName = null;
	private boolean mPopupMenuEnabled = true;
	private boolean mCtrlUiHidden = false;
	private boolean mDacPanelHidden = true;
	private boolean mAutoAspectRatio = false;
	/**
	 * Set when a pixel configuration change arrived while the view was hidden or auto update was
	 * off. The change is applied when the view is shown or before the next showFrame.
	 */
	private boolean mPixCfgChanged = false;
	
	private Observable<Integer> mOnCloseViewObservable = new Observable();
	/**
	 * Index into mSelectedRegions whose statistics and histogram are shown; updateFrameInfo and
	 * updateHistogram reset it to 0 when it falls outside the list.
	 */
	private int mSelection = 0;
	/**
	 * Last mouse position over the selected picture, null until the mouse has moved over it; used
	 * to refresh the count field when a new frame is shown.
	 */
	private Point mMousePos = null;	
	
	/**
	 * Constructor.
	 */
	public PreviewController() {
		// mAutoStart and mDockViewID are inherited fields; the dock view ID is the key looked up
		// in mDockViews when the window is docked.
		mAutoStart = true;
		mDockViewID = "jpreviewdock";
	}
	
	/**
	 * Shows the preview frame.
	 * Make the preview frame visible if <b>visible</b> = true,
	 * makes it invisible if <b>visible</b> = false and it is
	 * not docked to the devices manager window.
	 * @param visible
	 */
	public void showPreview(boolean visible) {
		if(visible)
			showView(true);
		else if(!mView.isDocked())
			mView.showView(false);		
	}

	/**
	 * Returns object of the DockViewInterface for the preview window control UI
	 * @return
	 */
	public DockViewInterface getCtrlUiPreviewDockView() {
		return mPreviewDockView;
	}
	
	/**
	 * Returns object of the DockViewInterface for the DAC panel of the preview window
	 * @return
	 */
	public DockViewInterface getDacPreviewDockView() {
		return mPreviewDacPanelDockView;
	}

	/**
	 * Device variant: reads the device info through mpxCtrlGetDevInfo and passes it to init, so a
	 * device reporting zero pixels gets no MpxFrame.
	 */
	public void initialize(PixelmanFuncsInterface pixelmanFuncs, int devID, String settingsFile) {
		mSettings = new Settings(settingsFile);
		DevInfo devInfo = new DevInfo();
	    pixelmanFuncs.mpxCtrlGetDevInfo(devID, devInfo);
		init(pixelmanFuncs, devID, devInfo);
	}
	
	/**
	 * Deviceless variant for a plain width by height frame. It passes devID -1 and no device info,
	 * so service frames and the frame popup are turned off and the frame is sized directly.
	 */
	public void initialize(PixelmanFuncsInterface pixelmanFuncs, int width, int height, String settingsFile) {
		mSettings = new Settings(settingsFile);
		super.init(pixelmanFuncs, -1, null);
		mView.setServiceFramesEnabled(false);
		mView.setFramePopupEnabled(false);
		mMpxFrame = new MpxFrame(pixelmanFuncs);
		mMpxFrame.setPicturesPanelInterface(mView.getPictures());		
		mMpxFrame.initialize(width, height);
		
		setViewParameters();
        registerObservers();
	}
	
	/**
	 * Initializes the preview window.
	 * @param pixelmanFuncs reference to the Pixelman's public functions interface.
	 * @param devID ID number of the device, used in all operation with the device.
	 * @param deviceInfo information about the device.
	 */
	@Override
	public void init(PixelmanFuncsInterface pixelmanFuncs, int devID, DevInfo deviceInfo) {
		super.init(pixelmanFuncs, devID, deviceInfo);
		
		// The frame is only built for a real device with pixels; otherwise mMpxFrame keeps its
		// previous value.
		if(devID > -1 && deviceInfo.pixCount > 0) {
			mMpxFrame = new MpxFrame(pixelmanFuncs);
			mMpxFrame.setPicturesPanelInterface(mView.getPictures());		
			mMpxFrame.initialize(devID);
			
			// update service frames
			int[] frameID = new int[1];
			mFuncs.getServiceFrame(devID, 1L, frameID);
			mServiceFrames[1] = frameID[0];
			mFuncs.getServiceFrame(devID, 2L, frameID);
			mServiceFrames[2] = frameID[0];		
			mFuncs.getServiceFrame(devID, 3L, frameID);
			mServiceFrames[3] = frameID[0];
			// Type 3 devices fetch service frame 5 instead of 4, and type 4 devices also fetch
			// frame 6; setServiceFramesEnable enables the matching menu entries.
			if(mDeviceInfo.mpxType == 3) {
				mFuncs.getServiceFrame(devID, 5L, frameID);
				mServiceFrames[5] = frameID[0];
			} else {
				mFuncs.getServiceFrame(devID, 4L, frameID);
				mServiceFrames[4] = frameID[0];
			}
			if(mDeviceInfo.mpxType == 4) {
				mFuncs.getServiceFrame(devID, 6L, frameID);
				mServiceFrames[6] = frameID[0];
			}
		}
		
		// Parameters and observers are set up after the frame exists, since setViewParameters and
		// the registered handlers reach into mMpxFrame.
		setViewParameters();       
        registerObservers();
 	}
	
	@Override
	protected PreviewView createView() {
		// The hidden flags are applied before the view is returned, so the panels start in the
		// state held by the controller.
		PreviewView view = new PreviewView();
		view.setCtrlUiHidden(mCtrlUiHidden);
		view.setDacPanelHidden(mDacPanelHidden);
		
		return view;
	}
	
	/**
	 * Copies the controller's fields onto the frame and the view. The frame part runs only when a
	 * frame exists, and its call to setIgnoreMaskedPixels goes through onPixCfgChanged, which
	 * either reloads the frame or marks the change as pending.
	 */
	private void setViewParameters() {
		if(mMpxFrame != null) {
			mMpxFrame.setSaveRange(mSaveRange);
			mMpxFrame.setLoadRange(mLoadRange);
			mMpxFrame.setColorMap(0, mColorMap);
			mMpxFrame.setAutoNormalize(mCountRate);
			setIgnoreMaskedPixels(mIgnoreMasked);
		}
		
		if(mView == null)
			return;
		
		mView.setAutoStart(mAutoStart);
		mView.setAutoUpdate(mAutoUpdate);
		mView.setCountRate(mCountRate);
		mView.setAutoRangeType(mAutoRangeType);		
		mView.setAutoRangeEnabled(mAutoRange);
		mView.setMaxUpdate(refreshPeriodToMaxAutoUpdate(mRefreshPeriod));		
		
		// Slider bounds are reset to 0..1 before the stored min and max are set; the next
		// updateRange replaces them with the frame's real minimum and maximum.
		mView.setMinRange(0, 1.0);
		mView.setMaxRange(0, 1.0);
		mView.setMin(mMinRange);
		mView.setMax(mMaxRange);
        mView.setInstantUpdate(mInstantUpdates);
        
        mView.setAsyncUpdate(!mSyncUpdate);

        mView.setLoadRange(mLoadRange);
        mView.setSaveRange(mSaveRange);
        mView.setHistogramEnabled(mHistogramEnabled);        
        mView.setFilterChains(getFilterChainList());
        mView.setInterpolation(mInterpolateImage);
        mView.setMirrored(mMirrorImage);
        
        mView.setColorMap(mColorMap);
        mView.setUnderWarning(mUnderWarning);
        mView.setOverWarning(mOverWarning);

        mView.setGridVisible(mShowGrid);
        mView.setRotation(mRotation);
        mView.setIgnoreMaskedPixels(mIgnoreMasked);
        
        // The per-frame enable mask is set first; the next line then turns the whole service frame
        // menu on only when a device is attached.
        setServiceFramesEnable();
        
        mView.setServiceFramesEnabled(mDevID > -1);
        mView.setCtrlUiHidden(mCtrlUiHidden);
        mView.setDacPanelHidden(mDacPanelHidden);
        mView.setAutoAspectRatio(mAutoAspectRatio);
        // Chip display is offered only for devices with more than one chip, and never without
        // device info.
        if(mDeviceInfo != null)
        	mView.setChipsEnabled(mDeviceInfo.numberOfChips > 1);
        else
        	mView.setChipsEnabled(false);
        // The pixel popup is used only with a device, since its actions write that device's pixel
        // configuration.
        mPopupMenuEnabled = mDevID > -1;
	}
	
	@Override
    public void reconnect() {
		// The old frame's link to the picture panel is cleared before a new frame is built for the
		// same device ID and attached in its place.
		super.reconnect();
		mMpxFrame.setPicturesPanelInterface(null);
		mMpxFrame = new MpxFrame(mFuncs);
		mMpxFrame.setPicturesPanelInterface(mView.getPictures());		
		mMpxFrame.initialize(mDevID);
		
		setViewParameters();
    }
	
	/**
	 * Method is called when the preview window
	 * becomes visible or invisible.
	 * Method infers the new state to all
	 * DevViewVisibleObservers registered to the
	 * attached DevViewInterface object.
	 * @param visible - flag for shown/hidden window.
	 */
	protected void viewVisibleChanged(boolean visible) {
		// The hidden flags are read back from the view first, so only panels that are shown are
		// told about the visibility change.
		mCtrlUiHidden = mView.getCtrlUiHidden();
		mDacPanelHidden = mView.getDacPanelHidden();
		if(!mCtrlUiHidden)
			mPreviewDockView.notifyDevViewVisibleObservers(visible);
		if(!mDacPanelHidden)
			mPreviewDacPanelDockView.notifyDevViewVisibleObservers(visible);
		// In asynchronous mode the timer runs only while the view is visible.
		if(!mSyncUpdate) {
			if(visible) {
				mUpdateTimer.start(mRefreshPeriod); 
			}else {
				mUpdateTimer.stop();
			}
		}
		
		if(!visible) {
			mOnCloseViewObservable.notifyObservers();
		}
		
		// A pixel configuration change deferred while the view was hidden is applied as soon as it
		// becomes visible.
		if(mPixCfgChanged && visible) {
			onPixCfgChanged();
		}
	}
		
	/**
	 * Sets title of preview window.
	 * Method tries to set title of 
	 * the DevViewInterface object.
	 * @param title
	 */
	public void setViewTitle(String title) {
		mView.setViewTitle(title);
	}
	
	/**
	 * Public method to show custom frame 
	 * in the preview window.
	 * @param frameID
	 * @return
	 */
	public int showFrameInPreview(int frameID) {
		return showMpxFrame(frameID);
	}
	
	/**
	 * Function to get actual state (shown/hidden) of Preview Window.
	 * @return True if Preview Window is shown, otherwise FALSE.
	 */
	public boolean isPreviewWndVisible() {
		return isPreviewVisible();
	}

	/**
	 * Function to get actual state (auto update checked/not) of Preview Window.
	 * @return True if Preview Window is in auto update mode, otherwise FALSE.
	 */
	public boolean isPreviewAutoUpdate() {
		if(mView != null)
			return mView.isAutoUpdate();
		else 
			return false;
	}
	
	/**
	 * Add action executed when the view is closed
	 * @param obs Observer to be activated on the close action
	 */
	public void registerOnCloseViewObserver(Observer<Integer> obs) {
		mOnCloseViewObservable.addObserver(obs);
	}

	@Override
	public void loadSettings() {
		// Each value falls back to the current field value when its key is missing, so the field
		// initialisers act as defaults.
		super.loadSettings();
		
		mAutoUpdate = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_AUTOUPDATE, mAutoUpdate);
		mAutoRange = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_AUTORANGE, mAutoRange);
		mCountRate = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_COUNTRATE, mCountRate);
		mAutoRangeType = mSettings.getIntegerValue(STG_SECTION_PREVIEW, STG_AUTORANGE_TYPE, mAutoRangeType);
		mImagePref.loadFromSettings(mSettings, STG_SECTION_IMAGEPREF);
		mSaveRange = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_SAVE_FRAME_RANGE, mSaveRange);
		mLoadRange = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_LOAD_FRAME_RANGE, mLoadRange);
		mInterpolateImage = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_INTERPOLATE_IMAGE, mInterpolateImage);
		mShowGrid = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_SHOW_GRID, mShowGrid);
        mInstantUpdates = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_INSTANT_RANGE_UPDATE, mInstantUpdates);
        mSyncUpdate = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_SYNCHRONOUS_UPDATE, mSyncUpdate);
        mIgnoreMasked = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_IGNORE_MASKED_PIXELS, mIgnoreMasked);
        mRefreshPeriod = mSettings.getIntegerValue(STG_SECTION_PREVIEW, STG_REFRESH_PERIOD, mRefreshPeriod);
        mMirrorImage = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_MIRROR_IMAGE, mMirrorImage);
        mRotation = mSettings.getIntegerValue(STG_SECTION_PREVIEW, STG_ROTATE_IMAGE, mRotation);
        mColorMap = mSettings.getIntegerValue(STG_SECTION_PREVIEW, STG_COLOR_MAP, mColorMap);
        mHistogramEnabled = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_HISTOGRAM, mHistogramEnabled);
        mUnderWarning = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_UNDERWARNING, mUnderWarning);
        mOverWarning = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_OVERWARNING, mOverWarning);
        mCtrlUiHidden = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_CTRLUI_HIDDEN, mCtrlUiHidden);
        mDacPanelHidden = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_DACPANEL_HIDDEN, mDacPanelHidden);
        mAutoAspectRatio = mSettings.getBooleanValue(STG_SECTION_PREVIEW, STG_AUTO_ASPECTRATIO, mAutoAspectRatio);
        mMinRange = mSettings.getDoubleValue(STG_SECTION_PREVIEW, STG_MIN_RANGE, mMinRange);
        mMaxRange = mSettings.getDoubleValue(STG_SECTION_PREVIEW, STG_MAX_RANGE, mMaxRange);
        
        // The last directory of the file dialogs is shared through OpenSaveFileDialog; it is
        // restored here and written back in saveSettings.
        OpenSaveFileDialog.setLastDirectory(mSettings.getStringValue(STG_SECTION_PREVIEW, STG_DIALOG_DIR, null));
	}
	
	@Override
	public void saveSettings() {
		super.saveSettings();

		// Panel and aspect-ratio flags live in the view, so they are read back before saving; the
		// other fields are kept current by the observers.
		mCtrlUiHidden = mView.getCtrlUiHidden();
		mDacPanelHidden = mView.getDacPanelHidden();
		mAutoAspectRatio = mView.getAutoAspectRatio();
		
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_AUTOUPDATE, mAutoUpdate);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_AUTORANGE, mAutoRange);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_COUNTRATE, mCountRate);
		mSettings.putIntegerValue(STG_SECTION_PREVIEW, STG_AUTORANGE_TYPE, mAutoRangeType);
		mImagePref.saveToSettings(mSettings, STG_SECTION_IMAGEPREF);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_SAVE_FRAME_RANGE, mSaveRange);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_LOAD_FRAME_RANGE, mLoadRange);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_INTERPOLATE_IMAGE, mInterpolateImage);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_SHOW_GRID, mShowGrid);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_INSTANT_RANGE_UPDATE, mInstantUpdates);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_SYNCHRONOUS_UPDATE, mSyncUpdate);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_IGNORE_MASKED_PIXELS, mIgnoreMasked);
		mSettings.putIntegerValue(STG_SECTION_PREVIEW, STG_REFRESH_PERIOD, mRefreshPeriod);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_MIRROR_IMAGE, mMirrorImage);
		mSettings.putIntegerValue(STG_SECTION_PREVIEW, STG_ROTATE_IMAGE, mRotation);
		mSettings.putIntegerValue(STG_SECTION_PREVIEW, STG_COLOR_MAP, mColorMap);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_HISTOGRAM, mHistogramEnabled);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_UNDERWARNING, mUnderWarning);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_OVERWARNING, mOverWarning);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_CTRLUI_HIDDEN, mCtrlUiHidden);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_DACPANEL_HIDDEN, mDacPanelHidden);
		mSettings.putBooleanValue(STG_SECTION_PREVIEW, STG_AUTO_ASPECTRATIO, mAutoAspectRatio);
		mSettings.putDoubleValue(STG_SECTION_PREVIEW, STG_MIN_RANGE, mMinRange);
		mSettings.putDoubleValue(STG_SECTION_PREVIEW, STG_MAX_RANGE, mMaxRange);
		mSettings.putStringValue(STG_SECTION_PREVIEW, STG_DIALOG_DIR, OpenSaveFileDialog.getLastDirectory());
	}
	
	protected List<DockViewInterface> getDockDevViewsList() {
		// No list of dock views is offered; the two inner dock views are reached through their own
		// getters.
		return null;
	}
	
	/**
	 * Notifies the docked control UI and DAC panel that the view is being closed.
	 */
	protected void onViewCloseAction() {
		mPreviewDockView.notifyDevViewCloseObservers();
		mPreviewDacPanelDockView.notifyDevViewCloseObservers();
	}
	
	protected String getPluginShortName() {
		return PLUGIN_NAME;
	}
	
	protected String getPluginLongName() {
		return VIEW_NAME;
	}
	
	public String getSettingsFileNamePrefix() {
		return SETTINGS_FILE_NAME_PREFIX;
	}
	
	/**
	 * Applies a pixel configuration change. When the view is hidden or auto update is off it only
	 * marks the change as pending, and viewVisibleChanged or showFrame applies it later.
	 */
	public void onPixCfgChanged() {
		if(!isPreviewVisible() || !mAutoUpdate) {
			mPixCfgChanged = true;
			return;
		}
		
		ByteBufferRef buffer = new ByteBufferRef();
		long[] size = new long[1];
		// Service frame 1 serves as the mask. Its buffer is read only when masked pixels are
		// ignored and locking returns 0, is read as native-order 16-bit values so capacity counts
		// values rather than bytes, and is unlocked right after being handed to the frame.
		int maskBitFrame = mServiceFrames[1];
		if(mIgnoreMasked && mFuncs.getLockedFrameBuff(maskBitFrame, buffer, size, 500) == 0) {
			ShortBuffer sBuffer = buffer.buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
			mMpxFrame.setIgnoreMasked(true, sBuffer, sBuffer.capacity());
			mFuncs.unlockFrame(maskBitFrame);
		}
		// The reload runs whether or not the mask step ran, so turning the option off also
		// redraws.
		mPixCfgChanged = false;
		reloadFrame();		
	}
	
	public void onAcqCompleted() {
		// The view learns the new count first. The frame is shown here only in synchronous mode;
		// otherwise the pending request is picked up by the timer.
		mFramesCount = getFrameCount();
        mView.setFrameCount(mFramesCount);
        mRequestUpdate = true;
        if(mSyncUpdate)
			showLatesFrame();
	}
	
	private int getFrameCount() {
		int[] acqType = new int[1];
		long[] frameFilled = new long[1];
		// A failed query gives 0 frames, which makes every later showFrame return early. Any other
		// acquisition type counts as one frame, so acqType 2 with 10 filled frames still gives 1.
		if(mFuncs.mpxCtrlGetAcqInfo(mDevID, null, null, acqType, frameFilled) != 0)
			return 0;
		else
			// acquisition types 0 and 1 report the number of filled frames
			return (acqType[0] != 0 && acqType[0] != 1) ? 1 : (int)frameFilled[0];
	}
	
	/**
	 * The method called during stepping between 
	 * frames of the multiframe acquisition.
	 * <b>frameNumber</b> - index of frame to show.
	 * @param frameNumber
	 */
	private void showFrame(int frameNumber) {
		// Indexes are zero-based; with no frames, or mCurrentFrame still -1, nothing is shown.
		if(frameNumber < 0 || frameNumber >= mFramesCount)
			return;		
		
		if(mPixCfgChanged) {
			onPixCfgChanged();
		}
		//loads frame to be shown
		int res = 0;
		// A loaded file supplies the frames while mFileName is set; otherwise they come from the
		// acquisition.
		if(mFileName != null)
			res = mMpxFrame.loadMultiFrame(frameNumber);
		else
			res = mMpxFrame.loadFrameFromAcq(frameNumber);
		
		// On a failed load the previous picture and statistics stay on screen.
		if(res != 0)
			return;
		
		// Selections reach the frame before its statistics are read. Any range stored with the
		// frame is applied next, then updateRange resets the slider bounds and, with auto range
		// on, replaces that stored range. The picture is drawn only after the range is final.
		updateSelections();
		if(mLoadRange) {
			if(mMpxFrame.isRangeLoaded()) {
				double[] range = mMpxFrame.getLoadedRange();
				setMinRangeValue(range[0]);
				setMaxRangeValue(range[1]);
			}
		}
		updateRange();
		updatePicture();
		updateFrameInfo();
		
		//does show preview frame
		if(mMpxFrame.isTimeValid())
			mView.setTime(mMpxFrame.getTime());
	}
	
	/**
	 * Follows the same steps as showFrame for a frame given by ID, returning -1 if it cannot be
	 * loaded and 0 otherwise. It neither checks mFramesCount nor changes mCurrentFrame.
	 */
	private int showMpxFrame(int frameID) {
		
		int res = mMpxFrame.loadFrameFromID(frameID);
		if(res != 0)
			return -1;
		
		updateSelections();
		if(mLoadRange) {
			if(mMpxFrame.isRangeLoaded()) {
				double[] range = mMpxFrame.getLoadedRange();
				setMinRangeValue(range[0]);
				setMaxRangeValue(range[1]);
			}
		}
		updateRange();
		updatePicture();
		updateFrameInfo();
		
		//does show preview frame
		if(mMpxFrame.isTimeValid())
			mView.setTime(mMpxFrame.getTime());
				
		return 0;
	}
	
	/**
	 * Method shows service frame 
	 * (load, set min, max, count, show).
	 * <b>serviceFrameIndex</b> - index of service frame.
	 * @param serviceFrameIndex
	 */
	private void showServiceFrame(int serviceFrameIndex) {
		// Index 0 leaves service frames and returns to the current data frame, clearing
		// mCurrentServiceFrameIndex so auto update works again.
		if(serviceFrameIndex == 0) {
			mCurrentServiceFrameIndex = -1;
			showFrame(mCurrentFrame);
			return;
		}
		
		// On a failed load the index is not stored, so the view keeps what it showed.
		if(mMpxFrame.loadFrameFromID(mServiceFrames[serviceFrameIndex]) != 0)
			return;
		
		mCurrentServiceFrameIndex = serviceFrameIndex;
		// Service frames get a fixed range from 0 that depends on the frame number and device
		// type, e.g. frame 3 on a type 4 or 5 device gives 0..31. Auto range is not applied here.
		mMinRange = 0.0;
		switch (serviceFrameIndex) {
			case 1:
			case 2:
			case 6:
				mMaxRange = 1.0;
				break;
			case 3:
				if(mDeviceInfo.mpxType == 3)
					mMaxRange = 15.0;
				else if(mDeviceInfo.mpxType == 4
						|| mDeviceInfo.mpxType == 5)
					mMaxRange = 31.0;
				else
					mMaxRange = 7.0;
				break;
			case 4:
				mMaxRange = (mDeviceInfo.mpxType == 4 
								|| mDeviceInfo.mpxType == 5) 
								? 31.0
								: 7.0;
				break;
			case 5:
				mMaxRange = 3.0;
				break;
		}
		
		// Both sliders are bounded to 0..max, so the user stays inside the fixed range.
		mView.setMinRange(0, mMaxRange);
		mView.setMaxRange(0, mMaxRange);
		mView.setMin(mMinRange);
		mView.setMax(mMaxRange);

		// Selections are set on picture 0 here, while data frames use the selected picture.
		mMpxFrame.setSelections(0, mSelectedRegions);
		updateHistogram();
		updatePicture();
		updateFrameInfo();	
	}
	
	/**
	 * Method showing latest frame acquired in multiframe acquisition.
	 */
	private synchronized void showLatesFrame() {
		// Reached from the timer through the Swing thread or directly from onAcqCompleted; being
		// synchronized, two calls never run it at the same time.
		if(!mAutoUpdate)
			return;
		if(!mRequestUpdate) // request from PreviewController.onAcqCompleted()
			return;
		if(mCurrentServiceFrameIndex > -1) {
			return;
		}
		// The request is consumed and the file source dropped before the visibility check. A
		// hidden view therefore draws nothing but still moves to the last acquired index.
		mRequestUpdate = false;
		mFileName = null;
		mCurrentFrame = mFramesCount - 1;
		if(!isPreviewVisible())
			return;
		
		// The view counts frames from 1, hence the +1.
		mView.setFrameIndex(mCurrentFrame+1);
		showFrame(mCurrentFrame);
	}
	
	/**
	 * Method updating picture in active window.
	 */
	private void updatePicture() {
		// Draws with the controller's range and warning flags, so callers set mMinRange and
		// mMaxRange first.
		int selectedPicture = mView.getPictures().getSelectedPicture();
		mMpxFrame.updatePicture(selectedPicture, mMinRange, mMaxRange, mUnderWarning, mOverWarning);
	}

	/**
	 * Method updates current selections for
	 * selected picture.
	 */
	private void updateSelections() {
		int selectedPicture = mView.getPictures().getSelectedPicture();
		// With no selection the frame keeps whatever selection it had, such as the zoom rectangle
		// set by zoomChanged.
		if(!mSelectedRegions.isEmpty())
			mMpxFrame.setSelections(selectedPicture, mSelectedRegions);
	}

	/**
	 * Method updates Frame Statistics field for
	 * selected picture for specified selection.
	 * @param selection
	 */
	private void updateFrameInfo(int selection) {
		int selectedPicture = mView.getPictures().getSelectedPicture();
		// frame info fields: 1 count, 2 min, 3 max, 4 pixels, 5 sum, 6 mean, 7 std. deviation, 8 SNR, 9 comment
		mView.setFrameInfoDoubleValue(3, mMpxFrame.getSelectionMax(selectedPicture, selection));
		mView.setFrameInfoDoubleValue(2, mMpxFrame.getSelectionMin(selectedPicture, selection));
		mView.setFrameInfoDoubleValue(4, mMpxFrame.getSelectionPixCount(selectedPicture, selection));
		mView.setFrameInfoDoubleValue(5, mMpxFrame.getSelectionTotal(selectedPicture, selection));
		mView.setFrameInfoDoubleValue(6, mMpxFrame.getSelectionMean(selectedPicture, selection));
		mView.setFrameInfoDoubleValue(7, mMpxFrame.getSelectionStdDeviation(selectedPicture, selection));
		mView.setFrameInfoValue(9, mMpxFrame.getFrameComment());
		// The count field is refreshed only after the mouse has been over the selected picture.
		if(mMousePos != null)
			mView.setFrameInfoDoubleValue(1, mMpxFrame.getCount(selectedPicture, mMousePos.x, mMousePos.y));
		
		double[] means = null;
		// With two or more selections an SNR is computed from the last two: means 10 and 4 with
		// deviations 3 and 4 give |10-4|/sqrt(9+16) = 1.2, and zero deviations give 0 instead of
		// dividing by zero. The per-selection means are passed only in this case; otherwise null
		// goes to the view.
		if(mSelectedRegions.size() > 1) {
			double stddev1 = mMpxFrame.getSelectionStdDeviation(selectedPicture, mSelectedRegions.size()-2);
			double stddev2 = mMpxFrame.getSelectionStdDeviation(selectedPicture, mSelectedRegions.size()-1);
			double mean1 = mMpxFrame.getSelectionMean(selectedPicture, mSelectedRegions.size()-2);
			double mean2 = mMpxFrame.getSelectionMean(selectedPicture, mSelectedRegions.size()-1);
			double sqrt = stddev1 * stddev1 + stddev2 * stddev2;
			double snr = sqrt == 0 ? 0 : Math.abs((mean1 - mean2) / Math.sqrt(sqrt));
			mView.setFrameInfoDoubleValue(8, snr);
			means = new double[mSelectedRegions.size()];
			for(int i = 0; i < mSelectedRegions.size(); i++) {
				means[i] = mMpxFrame.getSelectionMean(selectedPicture, i);
			}
		}else {
			mView.setFrameInfoDoubleValue(8, 0.0);
		}	
				
		mView.setFrameInfoSelections(mSelectedRegions, means);		
	}

	/**
	 * Method updates Frame Statistics field for
	 * selected picture.
	 */
	private void updateFrameInfo() {
		// An index left over from a larger selection list falls back to 0; e.g. a list shrunk from
		// 3 to 1 with mSelection 2 shows selection 0.
		if(mSelectedRegions.size() <= mSelection) {
			mSelection = 0;
		}
		updateFrameInfo(mSelection);
	}

	/**
	 * Method updates Histogram field for
	 * selected picture and selected selection.
	 * @param selection
	 */
	private void updateHistogram(int selection) {
		if(mHistogramEnabled) {
			int selectedPicture = mView.getPictures().getSelectedPicture();
			// The histogram has 256 bins spread over the current display range, so it is
			// recomputed whenever min or max changes.
			double[] histData = mMpxFrame.getSelectionHistogram(selectedPicture, selection, mMinRange, mMaxRange, 256);
			mView.setHistogramData(mMinRange, mMaxRange, histData);		
		}
	}

	/**
	 * Method updates Histogram field for
	 * selected picture.
	 */
	private void updateHistogram() {
		// Same fallback to selection 0 as in updateFrameInfo.
		if(mSelection >= mSelectedRegions.size()) {
			mSelection = 0;
		}
		updateHistogram(mSelection);
	}

	/**
	 * Method for range update.
	 */
	private void updateRange() {
		// Slider bounds are always refreshed from the frame; the values inside them are replaced
		// only when auto range is on.
		setRange();
		if(mAutoRange)
			setAutoRange();		
	}
	
	/**
	 * Method for reload frame.
	 */
	private void reloadFrame() {
		// A service frame on screen is redisplayed instead of the data frame.
		if(mCurrentServiceFrameIndex > -1) {
			showServiceFrame(mCurrentServiceFrameIndex);
			return;
		}

		// Only acquisitions recount their frames; a loaded file keeps the count read when it was
		// opened.
		if(mFileName == null)
			mFramesCount = getFrameCount();
        mView.setFrameCount(mFramesCount);
		//show current single frame
        showFrame(mCurrentFrame);		
	}

	private void setAutoRange() {
		// Each fractile pair trims the same share from both ends, e.g. AUTORANGE_FRACTILE_01 takes
		// the 0.01 and 0.99 fractiles. An unknown type leaves the range unchanged.
		int selectedPicture = mView.getPictures().getSelectedPicture();
		switch (mAutoRangeType) {
		case AUTORANGE_MINMAX:
			setMinRangeValue(mMpxFrame.getMin(selectedPicture));
			setMaxRangeValue(mMpxFrame.getMax(selectedPicture));
			break;
		case AUTORANGE_FRACTILE_001:
			setMinRangeValue(mMpxFrame.getFractile(selectedPicture, 0.001));
			setMaxRangeValue(mMpxFrame.getFractile(selectedPicture, 0.999));
			break;
		case AUTORANGE_FRACTILE_005:
			setMinRangeValue(mMpxFrame.getFractile(selectedPicture, 0.005));
			setMaxRangeValue(mMpxFrame.getFractile(selectedPicture, 0.995));
			break;
		case AUTORANGE_FRACTILE_01:
			setMinRangeValue(mMpxFrame.getFractile(selectedPicture, 0.01));
			setMaxRangeValue(mMpxFrame.getFractile(selectedPicture, 0.99));
			break;
		case AUTORANGE_FRACTILE_05:
			setMinRangeValue(mMpxFrame.getFractile(selectedPicture, 0.05));
			setMaxRangeValue(mMpxFrame.getFractile(selectedPicture, 0.95));
			break;
		case AUTORANGE_SMART:
			setMinRangeValue(mMpxFrame.getSmartRangeMin(selectedPicture));
			setMaxRangeValue(mMpxFrame.getSmartRangeMax(selectedPicture));
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the field, slider and histogram in step; unlike onMinRangeChanged it does not switch
	 * auto range off.
	 */
	private void setMinRangeValue(double value) {
		mMinRange = value;
		mView.setMin(value);
		updateHistogram();
	}

	private void setMaxRangeValue(double value) {
		mMaxRange = value;
		mView.setMax(value);
		updateHistogram();
	}

	/**
	 * Slider bounds span the frame's minimum to maximum. A flat frame would give an empty span, so
	 * the max slider gets one more unit: all pixels equal to 5 give bounds 5..6.
	 */
	private void setRange() {
		double min = mMpxFrame.getMin(mView.getPictures().getSelectedPicture());
		double max = mMpxFrame.getMax(mView.getPictures().getSelectedPicture());
		mView.setMinRange(min, max);
		
		if(min == max)
			mView.setMaxRange(min, max+1.0);
		else
			mView.setMaxRange(min, max);
		
		updateHistogram();
	}
	
	/**
	 * Sets pixel mask for given range
	 * @param masked - if masked or not
	 * @param range - range to be masked (bit array)
	 * 					0x1 	- selected pixel
	 * 					0x2 	- pixel's column
	 * 					0x4		- pixel's row
	 * 					0x8 	- entire chip
	 * 					0x10 	- selected regions
	 * 					0x20 	- more than
	 */
	private void setPixelsMask(boolean masked, int range) {
		// Width and height come from picture 0 and bound the column, row and whole-chip ranges
		// below.
		int width = mMpxFrame.getWidth(0);
		int height = mMpxFrame.getHeight(0);
		int mask = 0x1; //unmasked
		if(masked)
			mask = 0x0; //masked
		
		//set (un)mask for one pixel
		if((range & 0x1) == 1) {
			SharedFuncsNative.setPixCfgBits(mPopupCoords.x, mPopupCoords.x+1, mPopupCoords.y, mPopupCoords.y+1, 0, mask, mDevID, width, height);
		}
			
		//set (un)mask for whole column
		if((range & 0x2) == 2) {
			SharedFuncsNative.setPixCfgBits(mPopupCoords.x, mPopupCoords.x+1, 0, height, 0, mask, mDevID, width, height);
		}
		
		//set (un)mask for whole row
		if((range & 0x4) == 4) {
			SharedFuncsNative.setPixCfgBits(0, width, mPopupCoords.y, mPopupCoords.y+1, 0, mask, mDevID, width, height);
		}
		
		//set (un)mask for whole chip
		if((range & 0x8) == 8) {
			SharedFuncsNative.setPixCfgBits(0, width, 0, height, 0, mask, mDevID, width, height);
		}
		
		//set (un)mask for selected regions
		if((range & 0x10) == 16) {
			if(mPopUpSelectedRegions.isEmpty())
				return;
			for(int i =0; i < mPopUpSelectedRegions.size(); i++) {
				Rectangle rect = mPopUpSelectedRegions.get(i);					
				SharedFuncsNative.setPixCfgBits(rect.x, rect.x + rect.width, rect.y, rect.y + rect.height, 0, mask, mDevID, width, height);
			}
		}
		
		//set mask for pixels with more/less pixels than threshold
		if((range & 0x20) == 32) {
			// A negative count from the view skips this step; otherwise the frame's raw data and
			// the count go to the native call.
			int count = mView.getMaskPixelCount();
			if(count >= 0) {
				SharedFuncsNative.setPixCfgBitsCount(0, width, 0, height, 0, mask,
									mDevID, width, height, mMpxFrame.getRawData(), count);
			}
		}
	}
	
	/**
	 * Opens the pixel configuration window.
	 */
	private void setPixelCfg() {
		// Without a selection the dialog gets a zero-size rectangle at the popup point; otherwise
		// it gets every rectangle selected when the popup opened.
		if(mPopUpSelectedRegions.isEmpty()) {
			Rectangle rect = new Rectangle(mPopupCoords.x, mPopupCoords.y, 0, 0);
			new PixelCfgDialog().showPixCfgDialog(mDeviceInfo, mDevID, rect, mSettings);
		} else {
			new PixelCfgDialog().showPixCfgDialog(mDeviceInfo, mDevID, mPopUpSelectedRegions, mSettings);			
		}
	}
	
	/**
	 * Shift TH mask to pixel pixels with number of pixels less than count below THL
	 */
	private void shiftTHL() {
		// A negative count from the view cancels the shift.
		int count = mView.getShiftTHLCount();
		if(count >= 0)
			SharedFuncsNative.shiftTHL(mDevID, mMpxFrame.getWidth(0), mMpxFrame.getHeight(0), mMpxFrame.getRawData(), count);
	}
	
	/**
	 * Method setting state (enable/disable) for
	 * service frames depend on device type.	
	 */
	private void setServiceFramesEnable() {
		if(mDeviceInfo == null)
			return;
		
		// Bits 0x1, 0x2 and 0x4 are always on. 0x10 is added for type 3 devices and 0x8 for all
		// others, and 0x20 for type 4, matching the service frames init fetches for each type.
		int enabled = 0x1 + 0x2 + 0x4;
		if(mDeviceInfo.mpxType == 4)
			enabled |= 0x20;
		if(mDeviceInfo.mpxType == 3)
			enabled |= 0x10;
		else 
			enabled |= 0x8;

		/* set enable/disable for frames in menu */
		mView.setServiceFramesEnabled(enabled);
	}

	/**
	 * Sets frame size to <b>zoom</b>
	 * @param zoom
	 */
	private void setFrameSize(double zoom) {
		// The new window size is the frame size times zoom plus the border around the picture: a
		// 256-pixel-wide frame at zoom 2, in a 600-wide window showing a 540-wide picture, gives
		// 512 + 60 = 572.
		int selectedPicture = mView.getPictures().getSelectedPicture();
		int width = mMpxFrame.getWidth(selectedPicture);
		int height = mMpxFrame.getHeight(selectedPicture);
		Dimension pic = mView.getPictureSize(selectedPicture);
		mView.setZoom(selectedPicture, zoom);
		
		/* change frame window size depending on zoom, 
		 * if window is docked, change the size in
		 * the dock view, if not change directly */
		if(mView.isDocked()) {
			// When docked, the dock view's bounds are resized instead of the view's own; a missing
			// dock view leaves the size unchanged.
			DockViewInterface dockView = mDockViews.get(mDockViewID);
			if(dockView != null) {
				Rectangle viewBounds = dockView.getViewBounds();
				int xBorder = viewBounds.width - pic.width;
				int yBorder = viewBounds.height - pic.height;
				dockView.setViewBounds(
						new Rectangle(viewBounds.x, viewBounds.y,
				        (int)(width * zoom + xBorder), (int)(height * zoom + yBorder)));
			}
		}else {
			Rectangle viewBounds = mView.getViewBounds();
			int xBorder = viewBounds.width - pic.width;
			int yBorder = viewBounds.height - pic.height;
			mView.setViewBounds(
					new Rectangle(viewBounds.x, viewBounds.y,
			        (int)(width * zoom + xBorder), (int)(height * zoom + yBorder)));
		}
	}

	/**
	 * Turning the option off clears the mask on the frame here; turning it on leaves the mask to
	 * onPixCfgChanged, which reads service frame 1.
	 */
	private void setIgnoreMaskedPixels(boolean ignore) {
		mIgnoreMasked = ignore;
		if(!mIgnoreMasked) {
			mMpxFrame.setIgnoreMasked(ignore, null, 0);
		}
		
		onPixCfgChanged();
	}
	
	private List<String> getFilterChainList() {
		ArrayList<String> list = new ArrayList<String>();
		// The list is fetched again on each call and kept, so onFilterChainChanged indexes the
		// same order the view shows.
		mFilterChainList = mFuncs.getFilterChainsList();

		// None is always first, so the view index of a chain is one more than its list index.
		list.add(FILTER_CHAIN_NONE);
		for(ExtFilterChainInfo filterChain : mFilterChainList) {
			list.add(filterChain.filterChainName);
		}
		
		return list;
	}
	
	/**
	 * Maps a menu index to a period in milliseconds, from 0 giving 1000 ms down to 5 giving 1 ms;
	 * an unknown index gives 200 ms.
	 */
	private int maxAutoUpdateToRefreshPeriod(int maxUpdate) {
		switch(maxUpdate) {
		case 0:
			return 1000;
		case 1:
			return 500;
		case 2:
			return 200;
		case 3:
			return 100;
		case 4:
			return 50;
		case 5:
			return 1;
		default:
			return 200;			
		}
	}
	
	/**
	 * Inverse of maxAutoUpdateToRefreshPeriod. A period not in the table, such as 300 from a
	 * settings file, maps to index 2, which reads back as 200.
	 */
	private int refreshPeriodToMaxAutoUpdate(int refreshPeriod) {
		switch(refreshPeriod) {
		case 1:
			return 5;
		case 50:
			return 4;
		case 100:
			return 3;
		case 200:
			return 2;
		case 500:
			return 1;
		case 1000:
			return 0;
		default:
			return 2;			
		}
	}
	
	/**
	 * Only shows the view; hide requests coming through a dock view are ignored.
	 */
	private void showPreviewView(boolean visible) {
		if(visible)
			showView(true); 
	}
	
	private boolean isPreviewVisible() {
		if(mView == null)
			return false;
		
		// A docked view asks its dock view for visibility; if no dock view is found, the window
		// frame's visibility is used.
		if(mView.isDocked()) {

			DockViewInterface dockView = getDevViewDockInterface(mView, mView.getDockViewID());
			if(dockView != null)
				return dockView.isDevViewVisible(mView);
		}
		
		return mView.isFrameVisible();
	}
	
	@Override
	public void exit() {
		super.exit();
	}
	
	public void dockToDockView(String newDockViewID) {
		// Delegates to the inherited dockViewIDChanged.
		dockViewIDChanged(newDockViewID);
	}
	
	public Map<String, DockViewInterface> getDockViews() {
		return mDockViews;
	}	
		
	// Observer implementation
	
	private void onMaxRangeChanged(double newValue) {
		// A manual change switches auto range off in both the field and the view, so the next
		// frame keeps the user's range.
		mMaxRange = newValue;
		mAutoRange = false;
		updateSelections();
		mView.setAutoRangeEnabled(false);
		updatePicture();
		updateHistogram();
	}
	
	private void onMinRangeChanged(double newValue) {
		mMinRange = newValue;
		mAutoRange = false;
		updateSelections();
		mView.setAutoRangeEnabled(false);
		updatePicture();
		updateHistogram();
	}
	
	private void onUnderWarningChanged(boolean selected) {
		mUnderWarning = selected;
		updatePicture();
	}
	
	private void onOverWarningChanged(boolean selected) {
		mOverWarning = selected;
		updatePicture();
	}
	
	private void onColorMapChanged(int colorMap) {
		mColorMap = colorMap;
		// Every sub-frame gets the map, not only sub-frame 0 as in setViewParameters.
		for(int i = 0; i < mMpxFrame.getSubFramesCount(); i++) {
			mMpxFrame.setColorMap(i, colorMap);
		}
		updatePicture();
	}
	
	private void onUpdateButton(int frameIndex) {
		// frameIndex is zero-based; the observer has already subtracted 1 from the view's index.
		mCurrentFrame = frameIndex;
		showFrame(frameIndex);
	}
	
	private void onAutoUpdateSelectedChanged(boolean update) {
		mAutoUpdate = update;
		
		// The timer is driven only in asynchronous mode; in synchronous mode the flag alone gates
		// showLatesFrame.
		if(!mAutoUpdate && !mSyncUpdate) 
			mUpdateTimer.stop();
		
		if(mAutoUpdate && !mSyncUpdate) 
			mUpdateTimer.start(mRefreshPeriod);
	}
	
	private void onAutoRangeSelectedChanged(boolean selected) {
		// Turning auto range on recomputes the range at once; turning it off keeps the current
		// values.
		mAutoRange = selected;
		
		if(mAutoRange)
			setAutoRange();
		
		updatePicture();
	}
	
	private void onAutoRangeTypeChanged(int newType) {
		mAutoRangeType = newType;
		mAutoRange = true;
		if(mAutoRange) {
			setAutoRange();
			updatePicture();
		}
	}
	
	private void onMaxAutoUpdateIntervalChanged(int interval) {
		// A stopped timer stays stopped, and the new period takes effect at its next start.
		mRefreshPeriod = maxAutoUpdateToRefreshPeriod(interval);
		if(mUpdateTimer.isRunnig()) {
			mUpdateTimer.restart(mRefreshPeriod);
		}
	}
	
	private void onRotationChanged(int rotation) {
		mRotation = rotation;
		mView.setRotation(rotation);
	}
	
	private void onMirrorImageChanged(boolean mirrored) {
		mMirrorImage = mirrored;
		mView.setMirrored(mirrored);
	}
	
    private void onCountRateSelectedChanged(boolean selected) {
		// The count rate flag is kept and passed to the frame, and the current frame is reloaded so
		// the change shows at once.
		mCountRate = selected;
		mMpxFrame.setAutoNormalize(selected);
		reloadFrame();
    }
    
    /**
     * autoAspectRation true comes from the automatic request and does nothing while the view is
     * hidden; the menu command passes false and always runs.
     */
    private void onEnsureAspectRatio(boolean autoAspectRation) {
    	if(autoAspectRation) {
    		if(!isPreviewVisible())
    			return;
    	}
		
		int selectedPicture = mView.getPictures().getSelectedPicture();
		JMpxPicture picture = mView.getPictures().getPicture(selectedPicture);
		if(picture == null)
			return;
		
		Dimension pic = picture.getPicureSize();
		int wDiff = 0;
		int hDiff = 0;
		// With scroll bars, the axis with the smaller zoom is stretched to match the larger, and
		// the zoom is set to the larger one truncated to an integer. Zoom 3 across and 2 down
		// gives hDiff = h - h*1.5, a negative value that grows the height by half.
		if(picture.isScrollBarsVisible()) {
			double zoomFX = picture.getZoomFactorX();
			double zoomFY = picture.getZoomFactorY();
			if(zoomFX > zoomFY) {
				hDiff = (int)(pic.height - pic.height * (zoomFX / zoomFY));
			}else {
				wDiff = (int)(pic.width - pic.width * (zoomFY / zoomFX));
			}
			
			picture.setZoom((int)Math.max(zoomFX, zoomFY));
		}else {
			// Without scroll bars, the width is fitted to the frame's aspect at the current
			// height: a 600x400 picture of a 256x256 frame gives wDiff = 600 - 400 = 200, so the
			// window narrows by 200.
			double width = mMpxFrame.getWidth(selectedPicture);
			double height = mMpxFrame.getHeight(selectedPicture);
			wDiff = pic.width - (int)(width * (pic.height / height));
		}
		
		if(mView.isDocked()) {
			DockViewInterface dockView = mDockViews.get(mDockViewID);
			if(dockView != null) {
				Rectangle viewBounds = dockView.getViewBounds();
				Rectangle monitorBounds =SharedFuncs.getPointMonitorBounds(viewBounds.getLocation());
				// Growth is clamped to the monitor's right edge: 100 px from the monitor's left,
				// width 1000, wDiff -500 and a 1280 monitor give wDiff = 1100 - 1280 = -180, and
				// the new width of 1180 ends at the edge.
				if(viewBounds.x - monitorBounds.x + viewBounds.width - wDiff > monitorBounds.width) {
					wDiff = -(monitorBounds.width - (viewBounds.x - monitorBounds.x + viewBounds.width));
				}
				dockView.setViewBounds(
						new Rectangle(viewBounds.x, viewBounds.y,
						viewBounds.width - wDiff, viewBounds.height - hDiff));
			}
		}else {
			Rectangle viewBounds = mView.getViewBounds();
			Rectangle monitorBounds =SharedFuncs.getPointMonitorBounds(viewBounds.getLocation());
			if(viewBounds.x - monitorBounds.x + viewBounds.width - wDiff > monitorBounds.width) {
				wDiff = -(monitorBounds.width - (viewBounds.x - monitorBounds.x + viewBounds.width));
			}
			mView.setViewBounds(
					new Rectangle(viewBounds.x, viewBounds.y,
					viewBounds.width - wDiff, viewBounds.height - hDiff));
		}
		
		// After resizing, a zoomed picture scrolls back to its zoomed area.
		if(picture.isScrollBarsVisible())
			picture.scrollToZoomedRect();
    }
    
    private void onSavePicture(String fileName) {
		// Image extensions save the rendered picture with the preference size and flags; any other
		// name saves the frame data of the selected picture.
		if(SharedFuncs.isImageExt(fileName)) {
			JMpxPicture picture = mView.getPictures().getPicture(mView.getPictures().getSelectedPicture());
			picture.saveImage(fileName, mImagePref.width, mImagePref.height, mImagePref.imageSize, mImagePref.getImageFlags());
		}else {
			mMpxFrame.saveFrame(fileName, mView.getPictures().getSelectedPicture());
		}
    }  
    
    private void onImagePreferences() {
		ImagePrefDialog dialog = new ImagePrefDialog();
		// The dialog's result replaces the preferences, which saveSettings then stores.
		mImagePref = dialog.showDialog(mImagePref);
    }
    
    private void onAsyncUpdateChanged(boolean asyncUpdate) {
    	// The timer is started only if it is not running and stopped only if it is.
    	mSyncUpdate = !asyncUpdate;
    	if(mSyncUpdate && mUpdateTimer.isRunnig())
    		mUpdateTimer.stop();
    	if(!mSyncUpdate && !mUpdateTimer.isRunnig())
			mUpdateTimer.start(mRefreshPeriod);
    }
    
    private void onLoadPictureFromFile(String fileName) {
    	// mFileName is set before loading, so showFrame reads from the file rather than from the
    	// acquisition.
    	mFileName = fileName;
		int res = mMpxFrame.loadFrameFromFile(fileName);
		if(res != 0) {
			JOptionPane.showMessageDialog(null, 
					"Frame \"" + fileName + "\" could not be loaded."
					, "Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// The file's frame count replaces the acquisition count, and frame 0 is shown; the view
		// labels it as frame 1.
		mFramesCount = mMpxFrame.getMultiFrameCount();
		mCurrentFrame = 0;
        mView.setFrameCount(mFramesCount);
        mRequestUpdate = true;
	    mView.setFrameIndex(mCurrentFrame+1);
		showFrame(0);
		
    }

    private void onPopupMenuActivated(int index) {    	
    	// 256 and 512 are single commands. Any other index is a bit set for setPixelsMask, with
    	// bit 0x40 choosing mask over unmask: 0x41 masks the pixel and 0x01 unmasks it.
    	if(index == 256) {
    		shiftTHL();
    	} else if(index == 512) {
    		setPixelCfg();
    	} else {
    		setPixelsMask((index & 0x40) > 1, index);
    	}
    }
    
    private void onFilterChainChanged(int filterChainID) {
    	// The index is already shifted by 1 for the leading None, so -1 means no chain; otherwise
    	// it picks an entry of mFilterChainList whose own filterChainID replaces the index.
    	// Without a list the method returns before the frame is changed or reloaded.
    	if(filterChainID < 0)
    		mFilterChainID = -1;
    	else {
    		mFilterChainID = filterChainID;
    		if(mFilterChainList == null)
    			return;
    		
    		ExtFilterChainInfo filterChain = mFilterChainList.get((int)mFilterChainID);
    		if(filterChain != null) {
    			mFilterChainID = filterChain.filterChainID;
    		}
    	}
		mMpxFrame.setFilterChainID(mFilterChainID);
    	reloadFrame();
    }
    
    private void onSelectedPictureChanged() {
		int selectedPicture = mView.getPictures().getSelectedPicture();
		// The picture's rectangles replace the list and the newest becomes the active selection;
		// the range is recomputed for the newly selected picture.
		mSelectedRegions.clear();
		mSelectedRegions.addAll(mView.getPictures().getPicture(selectedPicture).getSelectedRects());
		mSelection = mSelectedRegions.isEmpty() ? 0 : mSelectedRegions.size() - 1;
		updateSelections();
		updateRange();
		updatePicture();
    	updateFrameInfo(); 
    }

    private void registerObservers() {
        // Registers one handler per view event; most store the value in a field and refresh only
        // what depends on it.
        mView.registerMenuAutoStartObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> o, Boolean arg) {
				mAutoStart = arg;
			}});
        mView.registerMaxRangeObserver(new Observer<Double>() {
			@Override
			public void update(Observable o, Double arg) {
				onMaxRangeChanged(arg);
			}});
        mView.registerMinRangeObserver(new Observer<Double>() {
			@Override
			public void update(Observable o, Double arg) {
				onMinRangeChanged(arg);				
			}});
        mView.registerUnderWarningObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				onUnderWarningChanged(arg);
			}});
        mView.registerOverWarningObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				onOverWarningChanged(arg);
			}});
        mView.registerColorMapObserver(new Observer<Integer>() {
			@Override
			public void update(Observable o, Integer arg) {
				onColorMapChanged(arg);
			}});
        mView.registerUpdateButtonObserver(new Observer<Integer>() {
			@Override
			public void update(Observable o, Integer arg) {
				// The view counts frames from 1, while the controller uses zero-based indexes.
				onUpdateButton(arg-1);
			}});
        mView.registerAutoUpdateSelectedObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				onAutoUpdateSelectedChanged(arg);
			}});
        mView.registerAutoRangeSelectedObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				onAutoRangeSelectedChanged(arg);
			}});
        mView.registerAutoRangeTypeObserver(new Observer<Integer>() {
			@Override
			public void update(Observable o, Integer arg) {
				onAutoRangeTypeChanged(arg);
			}});
        mView.registerMenuAsyncUpdateObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				onAsyncUpdateChanged(arg);
			}});
        mView.registerMenuMaxAutoUpdateObserver(new Observer<Integer>() {
			@Override
			public void update(Observable o, Integer arg) {
				onMaxAutoUpdateIntervalChanged(arg);
			}});
        mView.registerMenuInstantRangeUpdateObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				mInstantUpdates = arg;
			}});
        mView.registerPopUpMenuObserver(new Observer<Integer>() {
			@Override
			public void update(Observable o, Integer arg) {
				onPopupMenuActivated(arg);
			}});
        mView.registerRotationObserver(new Observer<Integer>() {
			@Override
			public void update(Observable o, Integer arg) {
				onRotationChanged(arg);
			}});
        mView.registerMenuMirrorImageObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				onMirrorImageChanged(arg);
			}});
        mView.registerMenuServiceFramesObserver(new Observer<Integer>() {
			@Override
			public void update(Observable o, Integer arg) {
				showServiceFrame(arg);
			}});
        mView.registerFrameSizeObserver(new Observer<Double>() {
			@Override
			public void update(Observable o, Double arg) {
				setFrameSize(arg);
			}});
        mView.registerMenuEnsureRatioObserver(new Observer<Object>(){
			public void update(Observable o, Object arg) {
				onEnsureAspectRatio(false);
			}});
        mView.registerMenuShowGridObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				mShowGrid = arg;
				mView.setGridVisible(arg);
			}});
        mView.registerMenuInterpolateImageObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				mInterpolateImage = arg;
				mView.setInterpolation(arg);
			}});
        mView.registerMenuShowChipsObserver(new Observer<Object>(){
			public void update(Observable o, Object arg) {
				mView.showChipNumbers(0);
			}});
        mView.registerMenuIgnoreMaskedPixObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				setIgnoreMaskedPixels(arg);
			}});
        mView.registerMenuLoadFrameRange(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				mLoadRange = arg;
				mMpxFrame.setLoadRange(arg);
			}});
        mView.registerMenuSaveFrameRangeObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				mSaveRange = arg;
				mMpxFrame.setSaveRange(arg);
			}});
        mView.registerCountRateObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				onCountRateSelectedChanged(arg);
			}});
        mView.registerHistogramObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				mHistogramEnabled = arg;
			}});
        mView.getPictures().registerSelectedPictureChangeObserver(new Observer<Integer>() {
			@Override
			public void update(Observable o, Integer arg) {
				onSelectedPictureChanged();
			}});
        mView.registerSavePictureObserver(new Observer<String>() {
			@Override
			public void update(Observable o, String arg) {
				onSavePicture(arg);
			}});
        mView.registerFilterChainOpenedObserver(new Observer<Object>(){
			public void update(Observable o, Object arg) {
				mView.setFilterChains(getFilterChainList());
			}});
        mView.registerFilterChainChangedObserver(new Observer<Integer>() {
			@Override
			public void update(Observable o, Integer arg) {
				// Index 0 in the view is None, so 1 is subtracted before the index is used on
				// mFilterChainList.
				onFilterChainChanged(arg-1);
			}});
        mView.registerMenuPreferencesObserver(new Observer<Object>(){
			public void update(Observable o, Object arg) {
				onImagePreferences();
			}});
        mView.registerLoadPictureObserver(new Observer<String>(){
			@Override
			public void update(Observable o, String arg) {
				// A null name means no file was chosen, and it is ignored.
				if(arg != null)
					onLoadPictureFromFile(arg);
			}});
        mView.registerCtrlUiHideObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> observable, Boolean arg) {
				mPreviewDockView.notifyDevViewVisibleObservers(arg);
			}
		});
        mView.registerDacPanelHideObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> observable, Boolean arg) {
				mPreviewDacPanelDockView.notifyDevViewVisibleObservers(arg);
			}
		});
        mView.registerDoAutoAspectRation(new Observer<Object>() {
			public void update(Observable<Object> observable, Object arg) {
				onEnsureAspectRatio(true);
			}
		});

        // Picture events such as zoom, selection and mouse movement go to MpxPictureObserver.
        mView.getPictures().setPicturesObserver(new MpxPictureObserver());

    }
    
    /**
     * Drives asynchronous updates with a java.util.Timer. Each start schedules a fresh UpdateTask,
     * since a cancelled TimerTask cannot be scheduled again; stop cancels the task but keeps the
     * timer for later starts.
     */
    class UpdateTimer {

		private Timer mTimer;
    	private boolean mRunning = false;
    	private TimerTask mTimerTask = null;

    	public UpdateTimer() {
    		mTimer = new Timer("UpdateTimer");
    	}

    	public void start(long period) {
    		if(mRunning)
    			stop();
    		
    		// The task starts now and repeats every period milliseconds; starting while running
    		// first cancels the old task, so only one task polls.
    		mTimer.schedule(mTimerTask = new UpdateTask(), new Date(), period);
    		
    		mRunning = true;
    	}
    	
    	public void stop() {
    		if(mRunning) {
    			if(mTimerTask != null) {
    				mTimerTask.cancel();
    			}
    			mRunning = false;
    		}
    	}

    	public boolean isRunnig() {
    		return mRunning;
    	}

    	public void restart(long period) {
    		stop();
    		start(period);
    	}

    	/**
    	 * Timer tasks run on the timer's own thread, so the work is passed to the Swing thread
    	 * without waiting for it.
    	 */
    	class UpdateTask extends TimerTask {
    		@Override
    		public void run() {
    			SharedFuncs.runInSwingThreadWithoutWait(new Runnable() {
    				@Override
    				public void run() {
    					showLatesFrame();
    				}});
    		}
    	}
    }
    
    /**
     * Receives events from the pictures panel and keeps mSelectedRegions, mSelection and mMousePos
     * in step with what the user does on the picture.
     */
    class MpxPictureObserver implements JMpxPictureObserverInterface{

    	private ExponentialFormat mExpFormat = new ExponentialFormat(3, 3);

		private Rectangle zoomRect;

		/**
		 * A zoom rectangle smaller than the frame becomes the only selection, and zooming out to
		 * the full frame leaves none. Any exception from the size check is ignored and leaves the
		 * list empty. The rectangle is kept in zoomRect for rectanglesChanged.
		 */
		public void zoomChanged(JMpxPicture sender, Rectangle rect) {
			mSelectedRegions.clear();
			mSelection = 0;
			try {
				if(rect.width != mMpxFrame.getWidth() || rect.height != mMpxFrame.getHeight())
					mSelectedRegions.add(rect);
			}catch(Exception ex) {
				
			}
			mMpxFrame.setSelection(sender.getPictureID(), rect);
			zoomRect = rect;
			updateRange();
	    	updateFrameInfo();
	    	updateHistogram();
		}

		/**
		 * Takes copies of the point and the current selections, so the chosen menu action later
		 * works on them even if the selection changes meanwhile.
		 */
		public void popupMenuActivated(JMpxPicture sender, List<Rectangle> rects, int x, int y) {
			if(!mPopupMenuEnabled)
				return;
			mView.showPopup(true);
			mPopupCoords = new Point(x, y);
			mPopUpSelectedRegions.clear();
			mPopUpSelectedRegions.addAll(mSelectedRegions);
		}
		 
		public void onClick(JMpxPicture sender, Point coords, int button) {
		}

		/**
		 * Removing all rectangles falls back to the last zoom rectangle as the frame's selection;
		 * otherwise the newest rectangle becomes active.
		 */
		public void rectanglesChanged(JMpxPicture sender, List<Rectangle> rects) {
			mSelectedRegions.clear();
			if(rects != null)
				mSelectedRegions.addAll(rects);
			if(rects.isEmpty())
				mMpxFrame.setSelection(sender.getPictureID(), zoomRect);
			else 
				mMpxFrame.setSelections(sender.getPictureID(), rects);
			mSelection = rects.size() > 0 ? rects.size() - 1 : 0;
	    	updateFrameInfo();
	    	updateHistogram();
		}

		/**
		 * Only the info panel follows a rectangle while it is dragged; statistics wait for
		 * rectanglesChanged.
		 */
		public void rectangleResizing(Rectangle rect) {
			mView.setFrameInfoSelections(Arrays.asList(rect));
		}

		public void coordinatesChanged(JMpxPicture sender, Point coords) {
			mView.setFrameInfoMouseCoords(coords);

			int index = mView.getPictures().getSelectedPicture();
			// Coordinates are shown for any picture, but the count and mMousePos follow only the
			// selected one.
			if(index == sender.getPictureID()) {
				mMousePos = coords;
				mView.setFrameInfoDoubleValue(1, mMpxFrame.getCount(sender.getPictureID(), coords.x, coords.y));
			}			
		}

		public String getToolTip(JMpxPicture sender, Point coords) {
			// Coordinates are shown counting from 1: pixel (0, 0) appears as [1, 1].
			double count = mMpxFrame.getCount(sender.getPictureID(), coords.x, coords.y);
			return "<html>["+String.valueOf(coords.x + 1) + ", " + String.valueOf(coords.y + 1) + "]"
					+ "=" + mExpFormat.format(count) + "</html>";
		}
    }
    
    /**
     * Dock view that embeds a control UI device view in the preview window. It has no bounds of
     * its own, since getViewBounds returns null and setViewBounds does nothing, and it answers
     * visibility questions with the preview's visibility.
     */
    class PreviewCtrlUIDockView implements DockViewInterface{
    	
    	public static final String DOCK_VIEW_ID = "previewctrluidock";
		private DevViewInterface mDevView;

		public void addDevView(DevViewInterface view, String viewTitle) {
			mView.setCtrlUI(view);
			mView.reLayout();
			// The new view learns at once whether it can be seen: only when the preview is visible
			// and the control UI is not hidden.
			view.notifyVisibleObservers(isPreviewVisible() && !mCtrlUiHidden);
			mView.setCtrlUiMenuBar(view.getViewMenuBar());
			mDevView = view;
		}

		public void removeDevView(DevViewInterface view) {
			mView.setCtrlUiMenuBar(null);
			mView.setCtrlUI(null);
			mView.reLayout();
			mDevView = null;
		}

		public void notifyDevViewVisibleObservers(boolean visible) {
			if(mDevView != null)
				mDevView.notifyVisibleObservers(visible);
		}

		public void notifyDevViewCloseObservers() {
			if(mDevView != null)
				mDevView.notifyCloseObservers();
		}

		public void registerUndockObserver(DevViewInterface devView, Observer<String> o) {
			if(mView != null)
				mView.registerUndockObserver(o);
		}

		@Override
		public String getDockViewID() {
			return DOCK_VIEW_ID;
		}

		@Override
		public Rectangle getViewBounds() {
			return null;
		}

		@Override
		public void setViewBounds(Rectangle bounds) {
			
		}

		/**
		 * Showing is passed to the Swing thread without waiting; hide requests are ignored.
		 */
		public void showView(boolean visible) {
			if(visible) {
				SharedFuncs.runInSwingThreadWithoutWait(new Runnable() {				
					@Override
					public void run() {
						showPreviewView(true);
					}});
				}
		}

		public void focusView(DevViewInterface view) {
		}

		public String getDockViewName() {
			return VIEW_NAME;
		}

		public boolean isViewVisible() {
			return isPreviewVisible();
		}

		@Override
		public boolean isDevViewVisible(DevViewInterface devView) {
			return isViewVisible();
		}

		public void setViewTitle(String title) {
		}

		public void setViewMenuBar(JMenuBar menuBar) {
		}

		public void registerSelectedViewChangedObserver(Observer o) {
		}

		public void packView() {
		}
    }
    
    /**
     * Works like the control UI dock view, but for the DAC panel, with its own undock observer.
     */
    class PreviewDacPanelDockView implements DockViewInterface{
    	
    	public static final String DOCK_VIEW_ID = "previewdacdock";
		private DevViewInterface mDevView;

		public void addDevView(DevViewInterface view, String viewTitle) {
			mView.setDacPanel(view);
			mView.reLayout();
			// The panel is reported visible only when the preview is visible and the DAC panel is
			// not hidden.
			view.notifyVisibleObservers(isPreviewVisible() && !mDacPanelHidden);
			mView.setDacPanelMenuBar(view.getViewMenuBar());
			mDevView = view;
		}

		public void removeDevView(DevViewInterface view) {
			mView.setDacPanelMenuBar(null);
			mView.setDacPanel(null);
			mView.reLayout();
			mDevView = null;
		}

		public void notifyDevViewVisibleObservers(boolean visible) {
			if(mDevView != null)
				mDevView.notifyVisibleObservers(visible);
		}

		public void notifyDevViewCloseObservers() {
			if(mDevView != null)
				mDevView.notifyCloseObservers();
		}

		public void registerUndockObserver(DevViewInterface devView, Observer<String> o) {
			if(mView != null)
				mView.registerDacPanelUndockObserver(o);
		}

		@Override
		public String getDockViewID() {
			return DOCK_VIEW_ID;
		}

		@Override
		public Rectangle getViewBounds() {
			return null;
		}

		@Override
		public void setViewBounds(Rectangle bounds) {
			
		}

		public void showView(boolean visible) {
			if(visible) {
				SharedFuncs.runInSwingThreadWithoutWait(new Runnable() {				
					@Override
					public void run() {
						showPreviewView(true);
					}});
				}
		}

		/**
		 * The DAC panel's menu item shows the panel: a hidden one is opened as by its Show button,
		 * in the Swing thread after showView has shown the preview.
		 */
		public void focusView(DevViewInterface view) {
			SharedFuncs.runInSwingThreadWithoutWait(new Runnable() {
				@Override
				public void run() {
					// Only a hidden panel is changed, so a repeated call does nothing.
					if(mView.getDacPanelHidden()) {
						mView.setDacPanelHidden(false);
						notifyDevViewVisibleObservers(isPreviewVisible());
					}
				}});
		}

		public String getDockViewName() {
			return VIEW_NAME;
		}

		public boolean isViewVisible() {
			return isPreviewVisible();
		}

		@Override
		public boolean isDevViewVisible(DevViewInterface devView) {
			return isViewVisible();
		}

		public void setViewTitle(String title) {
		}

		public void setViewMenuBar(JMenuBar menuBar) {
		}

		public void registerSelectedViewChangedObserver(Observer o) {
		}

		public void packView() {
		}
    }
}
