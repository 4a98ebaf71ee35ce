/*
 * Manages one detector device's control panel and starts and tracks acquisitions on it, on top of
 * the plugin function interface mFuncs. Settings are read into fields by loadSettings, pushed to
 * the view by setViewParameters and written back by saveSettings. createView builds the view and
 * registers one observer per panel button and menu entry; most of them change a field or call a
 * device function. startAcquisition builds an AcqControl, and an AcqProgressTimer polls it every
 * 100 ms until AcqControlObserver sees the end code and clears mAcqControl. mAcqControl being
 * non-null is the shared flag that an acquisition is running, and it is read by the view enable
 * state, the API entry points and the timer thread.
 */
package cz.renvelin.pixelman.jmpxctrlui;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.CallbackFuncInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.ExtFilterChainInfo;
import cz.renvelin.jplugininterface.structs.Mpx3AcqParameters;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqParameters;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqSettings;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqStatus;
import cz.renvelin.pixelman.jmpxctrlui.data.DevAcqSettings;
import cz.renvelin.pixelman.jmpxctrlui.dialogs.AcqSettingsDlg;
import cz.renvelin.pixelman.jmpxctrlui.dialogs.DeviceSettingsController;
import cz.renvelin.pixelman.jmpxctrlui.dialogs.Mpx3AcqSettingsDlg;
import cz.renvelin.pixelman.shared.PixelmanMenuHandler;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.dialogs.TestPulseSettingsDlg;
import cz.renvelin.pixelman.shared.dialogs.TestPulsesSettings;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithView;
import cz.renvelin.pixelman.shared.multidevmgr.DevViewInterface;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

/**
 * Controller of the main UI for Mpx device
 *
 */
public class MpxDeviceController extends DevControllerWithView<MpxDeviceView> {
	
	/**
	 * Short and long plugin names, returned by getPluginShortName and getPluginLongName.
	 */
	public static final String PLUGIN_NAME = "jmpxctrlui";
	public static final String PLUGIN_NAME_LONG = "Device Control";
	
	/**
	 * Section names that group each data object's values in the settings store; saveSettings and
	 * loadSettings must use the same name, or stored values are no longer found.
	 */
	private static final String STG_SECTION_ACQPARAMS = "AcquisitionParameters";
	private static final String STG_SECTION_ACQSETTINGS = "AcquisitionSettings";
	private static final String STG_SECTION_ACQ_DEVSETTINGS = "AcquisitionDeviceSettings";
	private static final String STG_SECTION_TESTPULSES = "TestPulsesSettings";

	/**
	 * Keys for single values stored at the top level of the settings (null section); each key is
	 * written in saveSettings and read back in loadSettings under the same constant.
	 */
	private static final String STG_REFRESH_DACS = "RefreshDACs";
	private static final String STG_REFRESH_PIXCFG = "RefreshPixCfg";
	private static final String STG_REFRESH_DACS_FRAMES = "RefreshDACsFrames";
	private static final String STG_REFRESH_PIXCFG_FRAMES = "RefreshPixCfgFrames";
	private static final String STG_LOADDACS_PIXCFG = "LoadDACsPixCfg";
	private static final String STG_LOG_PANEL_VISIBLE = "LogPanelVisible";
	private static final String STG_FILTER_PANEL_VISIBLE = "FilterPanelVisible";
	private static final String STG_COMMENT_PANEL_VISIBLE = "CommentPanelVisible";
	private static final String STG_SAVE_STG_BEFORE_ACQ = "SaveSettingsBeforeAcq";
	public static final String STG_DEVSPECIFIC_VISIBLE = "DevSpecificVisible";
	public static final String STG_RECONNECT_ON_ERROR = "ReconnectOnError";

	
	/**
	 * Returned as the dock view name of DevSpecificPanelDockView.
	 */
	public static final String VIEW_NAME = "Device Control Panel";
	
	/**
	 * Acquisition parameters
	 */
	private AcqParameters mAcqViewParams = new AcqParameters();
	/**
	 * Latest progress snapshot. It is written from the AcqProgressTimer thread and handed out by
	 * getAcqProgress only while mAcqControl is non-null.
	 */
	private AcqStatus mAcqStatus = new AcqStatus();
	private AcqSettings mAcqSettings = new AcqSettings();
	private DevAcqSettings mDevAcqSettings = new DevAcqSettings();
	private TestPulsesSettings mTpSettings = new TestPulsesSettings();
	/**
	 * Filled from the device in init for mpxType 4 or 5 and again before the dialog in
	 * onMpx3SpecAcqDialog, then written back to the device after that dialog.
	 */
	private Mpx3AcqParameters mMpx3AcqParams = new Mpx3AcqParameters();
	/**
	 * Non-null only from startAcquisition until AcqControlObserver receives end code 2.
	 * startAcquisitionAPI, getAcqProgress, the abort paths and the view's enable state all test it
	 * to tell whether an acquisition is running.
	 */
	private AcqControl mAcqControl = null;
	/**
	 * A new timer is made for each acquisition and stopped when it ends.
	 */
	private AcqProgressTimer mAcqProgressTimer = null;

	/**
	 * Refresh flags and frame counts are handed to AcqControl only at acquisition start, so menu
	 * changes made during a run apply to the next one.
	 */
	private boolean mRefreshDACs = true;
	private boolean mRefreshPixelCfg = false;
	private int mRefreshDACsFrames = 0;
	private int mRefreshPixelCfgFrames = 0;
	private boolean mSuppressMask = false;
	/**
	 * Info messages are appended here, each followed by a newline, and the whole text is resent to
	 * the view. Only the clear-log action empties it.
	 */
	private String mMessageLog = "";
	/**
	 * Passed as the boolean argument to every pixel-config load and save call, and used as the
	 * companion flag for the ASCII variants.
	 */
	private boolean mLoadSaveDacsPixCfg = true;
	private boolean mSaveSettingsBeforeAcq = true;
	/**
	 * Created lazily by onDeviceSettingsDialog and replaced on reconnect.
	 */
	private DeviceSettingsController mDeviceSetttingsController = null;
	private DockViewInterface mPreviewDockView;
	private boolean mFilterPanelVisible = false;
	private boolean mLogPanelVisible = false;
	private boolean mCommentPanelVisible = false;
	private boolean mViewVisible = false;
	private String mFrameComment = "";
	private boolean mDevSpecificVisible = true;
	/**
	 * Observers registered through registerCloseViewObserver; they are notified from
	 * onViewCloseAction.
	 */
	private Observable<Object> mCloseViewObservable = new Observable<Object>();
	private DevSpecificPanelDockView mDevSpecificDockView; 
	/**
	 * Callback event IDs; -1 means no event is registered. setEventsIDs replaces all three, and
	 * each is raised with setCBEvent together with the device ID.
	 */
	private long mDevStgChangedEventID = -1;
	private long mAcqStartedEventID = -1;
	private long mAcqFinishedEventID = -1;
	private boolean mReconnectOnError = false;
	private boolean mIsParallel = false;

	/**
	 * Constructor 
	 *
	 */
	public MpxDeviceController() {
		super();
		// The dock-specific view is created here, before any view exists, so
		// getDevSpecificDockView never returns null.
		mDockViewID = "previewctrluidock";
		mDevSpecificDockView = new DevSpecificPanelDockView();
	}
	
	@Override
	public void init(PixelmanFuncsInterface pixelmanFuncs, int devID, DevInfo deviceInfo)
	{
		// The base init runs first because mFuncs, mDevID and mDeviceInfo, used below, come from
		// it.
		super.init(pixelmanFuncs, devID, deviceInfo);
		// Rebuilds the tools and utilities menus each time the manager reports a menu change. The
		// user parameter is 0.
		mFuncs.registerCallback("mpxmgr", "MenuChanged", new CallbackFuncInterface() {
			public void callbackFunction(long data, long userParam) {
				recreateToolsMenu();
			}
		}, 0);
		// Device-side acquisition parameters are read only for types 4 and 5; other types keep the
		// default object.
		if(deviceInfo.mpxType == 4 || deviceInfo.mpxType == 5)
		{
			mFuncs.getMpx3AcqPars(mDevID, mMpx3AcqParams);
		}
		mIsParallel = true;
		setViewParameters();
	}

	/**
	 * access to the external preview dock view
	 * @param previewDockView
	 */
	public void setPreview(DockViewInterface previewDockView) 
	{
		// The preview is stored for the preview menu entry, which shows it only when it has been
		// set, and is also added as a dock view.
		mPreviewDockView = previewDockView;
		addDockView(previewDockView);
	}

	public boolean hasPreview() {
		return mPreviewDockView != null;
	}

	public String getFrameComment() {
		return mFrameComment;
	}

	public boolean isViewVisible() {
		return mViewVisible;
	}

	public void registerCloseViewObserver(Observer<Object> observer) {
		mCloseViewObservable.addObserver(observer);
	}
	
	@Override
	public void reconnect()
	{
		// After the base reconnect, the view state is refreshed if a view exists, and a new
		// DeviceSettingsController is bound to this device and the view's parent frame.
		super.reconnect();
		if(mView != null)
			setViewParameters();
		mDeviceSetttingsController = new DeviceSettingsController(mFuncs, mDevID, mView.getParentFrame());
	 }

	@Override
	public void exit ()
	{
		// A running acquisition is aborted before the base class shuts down.
		if(mAcqControl != null)
			mAcqControl.abortAcq();
		super.exit();
	}

	@Override
	public void start() {
		// Tools menu, filter chain list and acquisition parameters are refreshed whenever the
		// controller starts.
		super.start();
		recreateToolsMenu();
		((MpxDeviceView)mView).fillFilterChain(getFilterChainsNames());
		((MpxDeviceView)mView).setAcqParameters(mAcqViewParams);
	}

	@Override
	protected MpxDeviceView createView() {
		// Observers are registered right after the view is built because every register method
		// casts mView. Panel visibility then comes from the fields set by loadSettings.
		mView = new MpxDeviceView(0);
		registerPanelObservers();
		registerFileMenuObservers();
		registerAcqViewMenuObservers();
		registerDebugMenuObservers();
		registerOptionsMenuObservers();
	
		((MpxDeviceView)mView).setShowFilterPanel(mFilterPanelVisible);
		((MpxDeviceView)mView).setShowLogPanel(mLogPanelVisible);
		((MpxDeviceView)mView).setShowCommentPanel(mCommentPanelVisible);
		return (MpxDeviceView) mView;
	}

	private void setViewParameters()
	{
		// The suppress-masked flag is read from the device, not from settings. All other values
		// come from fields, and the UI is enabled only when no acquisition is running.
		mSuppressMask = getSupressedMasked();
		((MpxDeviceView)mView).fillFilterChain(getFilterChainsNames());
		((MpxDeviceView)mView).setAcqParameters(mAcqViewParams);
		((MpxDeviceView)mView).setLogMessages("");
		((MpxDeviceView)mView).setAcqProgress(mAcqStatus);
		((MpxDeviceView)mView).setSuppressedMask(mSuppressMask);
		((MpxDeviceView)mView).setRefreshDacs(mRefreshDACs, mRefreshDACsFrames);
		((MpxDeviceView)mView).setLoadSaveDacsPixCfg(mLoadSaveDacsPixCfg);
		((MpxDeviceView)mView).setReconnectOnError(mReconnectOnError);
		((MpxDeviceView)mView).setSaveSettingsBeforeAcq(mSaveSettingsBeforeAcq);
		((MpxDeviceView)mView).setRefreshPixCfg(mRefreshPixelCfg, mRefreshPixelCfgFrames);
		((MpxDeviceView)mView).setMpxType(mDeviceInfo.mpxType);
		((MpxDeviceView)mView).setAutoStart(mAutoStart);
		((MpxDeviceView)mView).setUiEnableState(mAcqControl == null);
		((MpxDeviceView)mView).setShowFilterPanel(mFilterPanelVisible);
		((MpxDeviceView)mView).setShowLogPanel(mLogPanelVisible);
		((MpxDeviceView)mView).setShowCommentPanel(mCommentPanelVisible);
		((MpxDeviceView)mView).setDevSpecificPanelVisible(mDevSpecificVisible);

		// Labels are passed in this fixed order; reordering them changes which entry appears at
		// each position of the view's list.
		String[] strAcqType = new String[]{"Frames", "Integral", "Int. count lim.", "Test pulses", "Compressed Data"};
		((MpxDeviceView) mView).fillAcqTypes(strAcqType);

	}

	@Override
	public void saveSettings()
	{
		// View values are pulled into the fields first, so the saved state matches what the user
		// sees. The base saveSettings runs last.
		mAutoStart = ((MpxDeviceView)mView).getAutoStart();
		mDevSpecificVisible = ((MpxDeviceView)mView).getDevSpecificVisible();

		mAcqViewParams = ((MpxDeviceView)mView).getAcqParameters();
		mAcqViewParams.saveToSettings(mSettings, STG_SECTION_ACQPARAMS);
		mAcqSettings.saveToSettings(mSettings, STG_SECTION_ACQSETTINGS);
		mDevAcqSettings.saveToSettings(mSettings, STG_SECTION_ACQ_DEVSETTINGS);
		
		mSettings.putBooleanValue(null, STG_REFRESH_DACS, mRefreshDACs);
		mSettings.putBooleanValue(null, STG_REFRESH_PIXCFG, mRefreshPixelCfg);
		mSettings.putIntegerValue(null, STG_REFRESH_DACS_FRAMES, mRefreshDACsFrames);
		mSettings.putIntegerValue(null, STG_REFRESH_PIXCFG_FRAMES, mRefreshPixelCfgFrames);
		mSettings.putBooleanValue(null, STG_LOADDACS_PIXCFG, mLoadSaveDacsPixCfg);
		mSettings.putBooleanValue(null, STG_SAVE_STG_BEFORE_ACQ, mSaveSettingsBeforeAcq);
		mSettings.putBooleanValue(null, STG_FILTER_PANEL_VISIBLE, mFilterPanelVisible);
		mSettings.putBooleanValue(null, STG_LOG_PANEL_VISIBLE, mLogPanelVisible);
		mSettings.putBooleanValue(null, STG_COMMENT_PANEL_VISIBLE, mCommentPanelVisible);
		mSettings.putBooleanValue(null, STG_DEVSPECIFIC_VISIBLE, mDevSpecificVisible);
		mSettings.putBooleanValue(null, STG_RECONNECT_ON_ERROR, mReconnectOnError);
		mTpSettings.saveSettings(mSettings, STG_SECTION_TESTPULSES);
		super.saveSettings();
	}

	@Override
	public void loadSettings()
	{
		// The base loadSettings runs first so mSettings is loaded. Each getter falls back to the
		// field's current value, so a missing key keeps the initial value, for example
		// mRefreshDACs stays true.
		super.loadSettings();

		// mFuncs is passed along so the parameters can be loaded with access to the device
		// functions.
		mAcqViewParams.loadFromSettings(mSettings, STG_SECTION_ACQPARAMS, mFuncs);
		mAcqSettings.loadFromSettings(mSettings, STG_SECTION_ACQSETTINGS);
		mDevAcqSettings.loadFromSettings(mSettings, STG_SECTION_ACQ_DEVSETTINGS);
		
		mRefreshDACs = mSettings.getBooleanValue(null, STG_REFRESH_DACS, mRefreshDACs);
		mRefreshPixelCfg = mSettings.getBooleanValue(null, STG_REFRESH_PIXCFG, mRefreshPixelCfg);
		mRefreshDACsFrames = mSettings.getIntegerValue(null, STG_REFRESH_DACS_FRAMES, mRefreshDACsFrames);
		mRefreshPixelCfgFrames = mSettings.getIntegerValue(null, STG_REFRESH_PIXCFG_FRAMES, mRefreshPixelCfgFrames);
		mLoadSaveDacsPixCfg = mSettings.getBooleanValue(null, STG_LOADDACS_PIXCFG, mLoadSaveDacsPixCfg);
		mSaveSettingsBeforeAcq = mSettings.getBooleanValue(null, STG_SAVE_STG_BEFORE_ACQ, mSaveSettingsBeforeAcq);
		mLogPanelVisible = mSettings.getBooleanValue(null, STG_LOG_PANEL_VISIBLE, mLogPanelVisible);
		mFilterPanelVisible = mSettings.getBooleanValue(null, STG_FILTER_PANEL_VISIBLE, mFilterPanelVisible);
		mCommentPanelVisible = mSettings.getBooleanValue(null, STG_COMMENT_PANEL_VISIBLE, mCommentPanelVisible);
		mDevSpecificVisible = mSettings.getBooleanValue(null, STG_DEVSPECIFIC_VISIBLE, mDevSpecificVisible);
		mReconnectOnError = mSettings.getBooleanValue(null, STG_RECONNECT_ON_ERROR, mReconnectOnError);
		mTpSettings.loadSettings(mSettings, STG_SECTION_TESTPULSES);
	}

	public DockViewInterface getDevSpecificDockView()
	{
		return mDevSpecificDockView;
	}

	public void onAcqStarted()
	{
		// Start, completion, series-completion and preread notifications are forwarded only while
		// an acquisition controller exists and are ignored otherwise. On start the UI is also
		// disabled.
		if(mAcqControl!=null)
		{
			mAcqControl.notifyAcqStart();
			((MpxDeviceView)mView).setUiEnableState(false);
		}
	}

	public void onAcqCompleted()
	{
		if(mAcqControl!=null)
		{
			mAcqControl.notifyAcqCompl();
		}
	}

	public void onAcqSerCompleted()
	{
		if(mAcqControl!=null)
		{
			mAcqControl.notifyAcqSerCompl();
		}
	}

	public void onAcqPreread()
	{
		if(mAcqControl!=null)
		{
			mAcqControl.notifyAcqPreread();
		}
	}

	public void onErrorInfoMessage()
	{
		// One-element arrays serve as out parameters for the message type and text.
		int[] msgType = new int[1];
		String[] msg = new String[]{""};
		mFuncs.mpxCtrlGetInfoMsg(mDevID, msgType, msg);
		// An empty message is ignored, so polling with nothing pending does not add blank lines to
		// the log.
		if(!msg[0].equals(""))
		{
			mMessageLog += msg[0] + "\n";
			((MpxDeviceView)mView).setLogMessages(mMessageLog);
		}
	}

	private void startAcquisition()
	{
		// When enabled, controller settings are saved to file and the device configuration is
		// saved with null paths before anything else.
		if(mSaveSettingsBeforeAcq)
		{
			saveSettings();
			mSettings.saveToFile();
			mFuncs.mpxCtrlSaveMpxCfg(mDevID, null, null);
		}
		//check if we can overwrite output files:
		if(mAcqViewParams.fileOutputEnabled)
		{
			// When bit 0x8000 of the output type is set, the existence check is skipped. If the
			// user declines to overwrite, the method returns before any AcqControl is created, so
			// nothing is started.
			if((mAcqViewParams.fileOutputType & 0x8000) == 0)
			{
				//no single image files - check files:
				if(!canOverwriteFiles(mAcqViewParams.fileOutput, mAcqViewParams.acqCount))
					return;
			}
		}
		// A filter chain ID of 0 means no filter chain, so filter output files are only checked
		// when a chain is selected. The ID is resolved from the selected chain name before the
		// check.
		mAcqViewParams.filterChainID = getFilterChainIDByName(mAcqViewParams.filterChain);
		if(mAcqViewParams.filterChainID != 0)
		{
			if((mAcqViewParams.filterOutputType & 0x8000) == 0)
			{
				//no single image files - check files:
				if(!canOverwriteFiles(mAcqViewParams.filterOutput, mAcqViewParams.acqCount))
					return;
			}
		}
		
		// The parameters are read again from the view after the checks and the chain ID is
		// resolved again from the new name; the checks above used the previously stored
		// mAcqViewParams.
		mAcqControl = new AcqControl(mFuncs, mDevID, mSettings);
		mAcqViewParams = ((MpxDeviceView)mView).getAcqParameters();
		mAcqViewParams.filterChainID = getFilterChainIDByName(mAcqViewParams.filterChain);
		mAcqControl.setAcqParameters(mAcqViewParams);
		mAcqControl.setAcqSettings(mAcqSettings);
		mAcqControl.setTpSettings(mTpSettings);
		mAcqControl.setAcqObserver(new AcqControlObserver());
		mAcqControl.setRefreshDACs(mRefreshDACs, mRefreshDACsFrames);
		mAcqControl.setRefreshPixelsCfg(mRefreshPixelCfg, mRefreshPixelCfgFrames);
		mAcqControl.setReconnectOnError(mReconnectOnError);
		
		// The timer starts polling at once; mAcqControl is already set, so the first poll can read
		// progress.
		mAcqProgressTimer = new AcqProgressTimer();
		((MpxDeviceView)mView).setAcqParameters(mAcqViewParams);
		((MpxDeviceView)mView).setUiEnableState(false);
		mAcqControl.start();
		// The started event is raised only after start() returns and only if an ID was registered.
		if(mAcqStartedEventID != -1)
			mFuncs.setCBEvent(mAcqStartedEventID, mDevID);
	}

	/**
	 * get list of filter chain names
	 * @return names of all filter chains
	 */
	private List<String> getFilterChainsNames()
	{
		// Names are returned in the order of the list from mFuncs.getFilterChainsList.
		List<String> filterChains = new ArrayList<String>();
		List<ExtFilterChainInfo> filterChainInfos = mFuncs.getFilterChainsList();
		for (ExtFilterChainInfo info : filterChainInfos)
			filterChains.add(info.filterChainName);
		return filterChains;
	}

	/**
	 * find the filter chain id based on it's name
	 * @param name of the filter to be found
	 * @return filterChainID, or 0 if not found
	 */
	private long getFilterChainIDByName(String name)
	{
		// Linear scan that returns the ID of the first chain whose name matches. A null name
		// matches nothing and gives 0.
		List<ExtFilterChainInfo> filterChainInfos = mFuncs.getFilterChainsList();
		for (ExtFilterChainInfo info : filterChainInfos)
			if(info.filterChainName.equals(name)) return info.filterChainID;
		return 0;
	}

	private boolean getSupressedMasked()
	{
		// One-element array used as the out parameter of the native getter.
		boolean[] suppress = new boolean[1];
		mFuncs.mpxCtrlGetSuppressMasked(mDevID, suppress);
		return suppress[0];
	}

	private void getDevAcqSettings()
	{
		// Polarity, hardware timer state and acquisition mode are read from the device into
		// mDevAcqSettings. A true polarity is stored as 0 and false as 1.
		boolean[] polarity = new boolean[1];
		int[] state = new int[1];  
		int[] mode = new int[1];
		mFuncs.mpxCtrlGetPolarity(mDevID, polarity);
		mFuncs.mpxCtrlGetHwTimer(mDevID, state);
		mFuncs.mpxCtrlGetAcqMode(mDevID, mode);
		mDevAcqSettings.mode = mode[0];
		mDevAcqSettings.timer = state[0];
		mDevAcqSettings.polarity = polarity[0]?0:1;
	}
	
	/**
	 * Checks, if the output files can be overwritten, eventually asks the user. 
	 * @param baseFileName
	 * @param acqCount
	 */
	private boolean canOverwriteFiles(String baseFileName, int acqCount)
	{
		// Three cases: a single acquisition without singleFile checks baseFileName itself;
		// singleFile asks to append to baseFileName; otherwise indexed file names are checked. A
		// JOptionPane result of 0 (Yes) returns true, and a missing file returns true with no
		// prompt.
		String message;
		
		if(acqCount == 1 && !mAcqViewParams.singleFile)
		{
			if(new File(baseFileName).exists())
			{
				message = "File " + baseFileName + " already exists. Do you want to continue and overwrite it ?";
				return JOptionPane.showConfirmDialog(null, message, "Overwrite files", JOptionPane.YES_NO_OPTION) == 0;
			}
			else return true;
		}
		else if(mAcqViewParams.singleFile)
		{
			if(new File(baseFileName).exists())
			{
				message = "File " + baseFileName + " already exists. Do you want to continue and append to it ?";
				return JOptionPane.showConfirmDialog(null, message, "Append to the file", JOptionPane.YES_NO_OPTION) == 0;
			}
			else return true;			
		}
		else
		{
			// Digit width comes from the highest index, acqCount - 1. The cap to 10000 comes after
			// it, so for acqCount 50000 only indices 0 to 9999 are checked, but they are named
			// with the width for 49999. The first existing file triggers one prompt.
			int digits = SharedFuncs.getDigitsCount(acqCount - 1);
			acqCount = Math.min(acqCount, 10000);
			for(int i = 0; i<acqCount; i++)
			{
				String fileName = SharedFuncs.getFileNameIdx(baseFileName, i, digits, "", "", 512);
				if(new File(fileName).exists() && !mAcqViewParams.singleFile)
				{
					message = String.format("Some files with base file name %s already exist. Do you want to continue and overwrite them?", baseFileName, acqCount-1);
					return JOptionPane.showConfirmDialog(null, message, "Overwrite files", JOptionPane.YES_NO_OPTION) == 0;		
				}
			}
			return true;
		}
	}

	private void recreateToolsMenu()
	{
		// A new handler is made on every call. It puts the device menu into the tools menu and the
		// Utilities, Devices and Script menu groups into the utilities menu.
		PixelmanMenuHandler menHandler = new PixelmanMenuHandler(mFuncs);
		menHandler.insertDeviceMenu(mDevID, ((MpxDeviceView)mView).getToolsMenu());
		menHandler.insertMenus(new String[] {
				"Utilities",
				"Devices",
				"Script"
			}, ((MpxDeviceView)mView).getUtilitiesMenu());
	}

	private void onDeviceSettingsDialog()
	{
		//get the settings from mpx device
		//open the dialog with appropriate settings
		if(mDeviceSetttingsController == null)
			mDeviceSetttingsController = new DeviceSettingsController(mFuncs, mDevID, mView.getParentFrame());
		// The current device state is read before the dialog opens, so the dialog starts from the
		// device's values rather than from the last saved ones.
		getDevAcqSettings();
		mDeviceSetttingsController.setDevAcqSettings(mDevAcqSettings);
		// On confirmation the dialog's settings and custom name are kept and the settings-changed
		// event is raised. On cancel nothing changes.
		if(mDeviceSetttingsController.showDialog())
		{
			//if user confirms - keep the new settings
			mDevAcqSettings = mDeviceSetttingsController.getDevAcqSettings();
			mCustomName = mDeviceSetttingsController.getCustomName();
			if(mDevStgChangedEventID != -1)
				mFuncs.setCBEvent(mDevStgChangedEventID, mDevID);
		}
	}
	
	private void onAcqSettingsDialog()
	{
		// mAcqSettings is handed to the dialog; nothing else is done with the outcome here.
		AcqSettingsDlg dialog = new AcqSettingsDlg(mView.getParentFrame());
		dialog.showDialog(mAcqSettings);
	}
	
	private void onMpx3SpecAcqDialog()
	{
		// Values are read fresh from the device and written back after the dialog returns,
		// whatever the user chose. The second argument is true only for mpxType 5.
		mFuncs.getMpx3AcqPars(mDevID, mMpx3AcqParams);
		Mpx3AcqSettingsDlg dialog = new Mpx3AcqSettingsDlg(mView.getParentFrame());
		dialog.showDialog(mMpx3AcqParams, mDeviceInfo.mpxType == 5);
		mFuncs.setMpx3AcqPars(mDevID, mMpx3AcqParams);
	}

	private void onTestPulseDialog()
	{
		// The dialog gets the device info and edits the shared mTpSettings object, which
		// AcqControl receives at the next start.
		TestPulseSettingsDlg dialog = new TestPulseSettingsDlg(mView.getParentFrame(), mDeviceInfo);
		dialog.showDialog(mTpSettings);
	}

	private boolean isCtrlUIVisible()
	{
		// No view counts as hidden. A docked view is asked through its dock view; if it is not
		// docked or no dock view is found, frame visibility decides.
		if(mView == null) return false;
		if(mView.isDocked())
		{
			DockViewInterface docView = getDevViewDockInterface (mView, mView.getDockViewID());
			if(docView != null) return docView.isDevViewVisible (mView);
		}
		return mView.isFrameVisible();
	}

	private void showCtrlUiView()
	{
		showView(true);
	}
	
	
	/**
	 * Replaces all three event IDs at once; pass -1 for any event that should not be raised.
	 */
	public void setEventsIDs(long devStgChangedID, long acqStartedID, long acqFinishedID)
	{
		mDevStgChangedEventID = devStgChangedID;
		mAcqStartedEventID = acqStartedID;
		mAcqFinishedEventID = acqFinishedID;
	}

	/**
	 * Listens to AcqControl. Only code 2 in arg[0] ends the run here, and other codes are ignored.
	 */
	class AcqControlObserver implements Observer<int[]>{

		@Override
		public void update(Observable o, int[] arg) {
			if(arg[0] == 2)
			{
				//user abort or complete acquisition:
				if(mAcqProgressTimer != null) mAcqProgressTimer.stopTimer();
				// Clearing the controller lets startAcquisitionAPI start again and makes
				// getAcqProgress return null.
				mAcqControl = null;
				((MpxDeviceView)mView).setUiEnableState(true);
				if(mAcqFinishedEventID != -1) mFuncs.setCBEvent(mAcqFinishedEventID, mDevID);
			}
		}
	}
	
	private void registerPanelObservers()
	{
		((MpxDeviceView)mView).registerStartObserver(new Observer<Object>() {
			public void update(Observable o, Object arg) {
				// The panel's start button calls startAcquisition directly; during a run the view
				// has been disabled through setUiEnableState(false).
				startAcquisition();
			}
		});
		((MpxDeviceView)mView).registerAbortObserver(new Observer<Object>() {
			public void update(Observable o, Object arg) {
				// Abort has an effect only while an acquisition is running.
				if(mAcqControl != null) mAcqControl.abortAcq(false);
			}
		});
		((MpxDeviceView)mView).registerClearLogObserver(new Observer<Object>() {
			public void update(Observable o, Object arg) {
				mMessageLog = "";
				((MpxDeviceView)mView).setLogMessages("");
			}
		});
		((MpxDeviceView)mView).registerAcqParamsObserver(new Observer<Object>() {
			public void update(Observable o, Object arg) {
				// Parameters are re-read from the view on every change, so later reads use the
				// edited values.
				mAcqViewParams = ((MpxDeviceView)mView).getAcqParameters();
			}
		});
		((MpxDeviceView)mView).registerCommentChangedObserver(new Observer<String>() {
			@Override
			public void update(Observable o, String arg) {
				mFrameComment = arg;
			}
		});
		((MpxDeviceView)mView).registerFilterChainNeedRefreshObserver(new Observer<Object>() {
			public void update(Observable o, Object arg) {
				((MpxDeviceView)mView).fillFilterChain(getFilterChainsNames());
			}
		});
		
	}

	private void registerFileMenuObservers()
	{
		((MpxDeviceView)mView).registerMenuReconnectDevObserver(new Observer<Object>() {
			@Override
			public void update(Observable<Object> ob, Object arg) {
				mFuncs.mpxCtrlReconnectMpx(mDevID);
			}
		});
		((MpxDeviceView)mView).registerMenuRestartDevObserver(new Observer<Object>() {
			@Override
			public void update(Observable<Object> ob, Object arg) {
				mFuncs.mpxCtrlReviveMpxDevice(mDevID);
			}
		});
		((MpxDeviceView)mView).registerMenuLoadConfigObserver(new Observer<String>() {
			@Override
			public void update(Observable<String> ob, String arg) {
				// A null path means the file chooser was cancelled and is ignored. Other file
				// observers below follow the same rule.
				if(arg != null)
				{
					mFuncs.mpxCtrlLoadMpxCfg(mDevID, arg, null);
					// A companion pixel config named after the config path plus ".bpc" is loaded
					// if it exists; for "det.cfg" that is "det.cfg.bpc". Its boolean flag is
					// false, unlike the menu load that uses mLoadSaveDacsPixCfg.
					if(new File(arg + ".bpc").exists()) mFuncs.mpxCtrlLoadPixelsCfg(mDevID, arg +".bpc", false);
					if(mDevStgChangedEventID != -1)
						mFuncs.setCBEvent(mDevStgChangedEventID, mDevID);
				}
			}
		});
		((MpxDeviceView)mView).registerMenuSaveConfigObserver(new Observer<String>() {
			@Override
			public void update(Observable<String> ob, String arg) {
				if(arg != null) mFuncs.mpxCtrlSaveMpxCfg(mDevID, arg, null);
			}
		});
		((MpxDeviceView)mView).registerMenuSaveConfigDefObserver(new Observer<Object>() {
			@Override
			public void update(Observable<Object> ob, Object arg) {
				mFuncs.mpxCtrlSaveMpxCfgAsDefault(mDevID);
			}
		});
		((MpxDeviceView)mView).registerMenuLoadBinPixCfgObserver(new Observer<String>() {
			@Override
			public void update(Observable<String> ob, String arg) {
				if(arg != null) mFuncs.mpxCtrlLoadPixelsCfg(mDevID, arg, mLoadSaveDacsPixCfg);
			}
		});
		((MpxDeviceView)mView).registerMenuSaveBinPixCfgObserver(new Observer<String>() {
			@Override
			public void update(Observable<String> ob, String arg) {
				if(arg != null) mFuncs.mpxCtrlSavePixelsCfg(mDevID, arg, mLoadSaveDacsPixCfg);
			}
		});
		((MpxDeviceView)mView).registerMenuLoadFramesObserver(new Observer<String>() {
			@Override
			public void update(Observable<String> ob, String arg) {
				if(arg != null)
				{
					int[] frameID = new int[1];
					// The loaded frame's ID is written into a local array that is not used
					// afterwards.
					mFuncs.loadFrame(frameID, arg, 0);
				}
			}
		});
		((MpxDeviceView)mView).registerMenuSaveFramesObserver(new Observer<Object[]>() {
			@Override
			public void update(Observable<Object[]> ob, Object[] arg) {
				if(arg != null){
					// arg[0] carries the file name and arg[1] the Integer passed as the last
					// argument.
					mFuncs.mpxCtrlSaveFrame(mDevID, (String)arg[0], -1, (Integer) arg[1]);
				}
			}
		});
		((MpxDeviceView)mView).registerMenuResetPixCfgObserver(new Observer<Integer>() {
			@Override
			public void update(Observable<Integer> ob, Integer arg) {
				// Index 0 resets the whole pixel configuration; any other index n is passed on as
				// n - 1, so 3 becomes 2.
				if(arg == 0)
					mFuncs.mpxCtrlResetPixelsCfg(mDevID, -1);
				else
					SharedFuncsNative.resetPixCfgBits(arg-1, mDevID);
			}
		});
		((MpxDeviceView)mView).registerMenuSetModeObserver(new Observer<Integer>() {
			@Override
			public void update(Observable<Integer> ob, Integer arg) {
				// The mode index is shifted by 4 before the same native call, so mode 0 is sent as
				// 4.
				SharedFuncsNative.resetPixCfgBits(arg+4, mDevID);
			}
		});
		((MpxDeviceView)mView).registerMenuLoadAsciiObserver(new Observer<Object[]>() {
			@Override
			public void update(Observable<Object[]> ob, Object[] arg) {
				if(arg == null) return;
				String fileName = (String) arg[0];
				int index = (Integer) arg[1];
				// Only indices 0 to 5 are accepted; others are dropped without a message. The same
				// bound applies to the save below.
				if(index < 0 || index >= 6) return;
				mFuncs.mpxCtrlLoadPixelsCfgAscii(mDevID, fileName, index, mLoadSaveDacsPixCfg);
			}
		});
		((MpxDeviceView)mView).registerMenuSaveAsciiObserver(new Observer<Object[]>() {
			@Override
			public void update(Observable<Object[]> ob, Object[] arg) {
				if(arg == null) return;
				String fileName = (String) arg[0];
				int index = (Integer) arg[1];
				if(index < 0 || index >= 6) return;
				mFuncs.mpxCtrlSavePixelsCfgAscii(mDevID, fileName, index, mLoadSaveDacsPixCfg);
			}
		});
	}
	
	private void registerAcqViewMenuObservers()
	{
		((MpxDeviceView)mView).registerMenuTestPulsesObserver(new Observer<Object>() {
			public void update(Observable o, Object arg) {
				onTestPulseDialog();
			}
		});
		((MpxDeviceView)mView).registerMenuShowFilterPanelObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				// The field is stored before the null-view check, so saveSettings keeps the choice
				// even without a view. The log and comment observers below follow the same order.
				mFilterPanelVisible = arg;
				if(mView == null) return;
				((MpxDeviceView)mView).setShowFilterPanel(mFilterPanelVisible);
			}
		});
		((MpxDeviceView)mView).registerMenuShowLogPanelObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				mLogPanelVisible = arg;
				if(mView == null) return;
				((MpxDeviceView)mView).setShowLogPanel(mLogPanelVisible);
			}
		});
		((MpxDeviceView)mView).registerMenuShowCommentPanelObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable o, Boolean arg) {
				mCommentPanelVisible = arg;
				if(mView == null) return;
				((MpxDeviceView)mView).setShowCommentPanel(mCommentPanelVisible);
			}
		});
	}
	
	private void registerDebugMenuObservers()
	{
		((MpxDeviceView)mView).registerMenuSwTriggerStartObsever(new Observer<Object>() {
			public void update(Observable o, Object arg) {
				// Code 1 starts the software trigger and code 2 below stops it.
				mFuncs.mpxCtrlTrigger(mDevID, 1);
			}
		});
		((MpxDeviceView)mView).registerMenuSwTriggerStopObserver(new Observer<Object>() {
			public void update(Observable o, Object arg) {
				mFuncs.mpxCtrlTrigger(mDevID, 2);
			}
		});
		((MpxDeviceView)mView).registerMenuAbortOperationObserver(new Observer<Object>() {
			public void update(Observable o, Object arg) {
				// Aborts the device operation directly, without going through AcqControl, so
				// mAcqControl and the UI state are left as they are.
				mFuncs.mpxCtrlAbortOperation(mDevID);
			}
		});
	}

	private void registerOptionsMenuObservers()
	{
		((MpxDeviceView)mView).registerMenuDevSettingsObserver(new Observer<Object>() {
			public void update(Observable<Object> ob, Object arg) {
				onDeviceSettingsDialog();
			}
		});
		((MpxDeviceView)mView).registerMenuAcqSettingsObserver(new Observer<Object>() {
			public void update(Observable<Object> ob, Object arg) {
				onAcqSettingsDialog();
			}
		});
		((MpxDeviceView)mView).registerMenuSpecAcqSettingsObserver(new Observer<Object>() {
			public void update(Observable<Object> ob, Object arg) {
				onMpx3SpecAcqDialog();
			}
		});
		((MpxDeviceView)mView).registerMenuRefreshDacsObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> ob, Boolean arg) {
				// The refresh flags and frame counts only change fields here; they reach
				// AcqControl at the next startAcquisition.
				mRefreshDACs = arg;
			}
		});
		((MpxDeviceView)mView).registerMenuRefreshPixCfgObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> ob, Boolean arg) {
				mRefreshPixelCfg = arg;
			}
		});
		((MpxDeviceView)mView).registerMenuRefreshDacsFramesObserver(new Observer<Integer>() {
			@Override
			public void update(Observable<Integer> ob, Integer arg) {
				mRefreshDACsFrames = arg;
			}
		});
		((MpxDeviceView)mView).registerMenuRefreshPixCfgFramesObserver(new Observer<Integer>() {
			@Override
			public void update(Observable<Integer> ob, Integer arg) {
				mRefreshPixelCfgFrames = arg;
			}
		});
		((MpxDeviceView)mView).registerMenuLoadSaveDacsPixCfgObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> ob, Boolean arg) {
				// The value is read back from the view rather than taken from arg.
				mLoadSaveDacsPixCfg = ((MpxDeviceView)mView).getLoadSaveDacsPixCfg();
			}
		});
		((MpxDeviceView)mView).registerMenuSaveSettingsBeforeAcq(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> ob, Boolean arg) {
				mSaveSettingsBeforeAcq = ((MpxDeviceView)mView).getSaveSettingsBeforeAcq();
			}
		});
		((MpxDeviceView)mView).registerMenuReconnectOnErrorObserver (new Observer<Boolean>()
		{
			@Override
			public void update (Observable<Boolean> ob, Boolean arg) {
				mReconnectOnError = arg;
			}
		});
		((MpxDeviceView)mView).registerMenuSupressMaskedPixObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> ob, Boolean arg) {
				// Unlike the refresh options, this setting is sent to the device at once.
				mSuppressMask = ((MpxDeviceView)mView).getSuppressedMask();
				mFuncs.mpxCtrlSetSuppressMasked(mDevID, mSuppressMask);
			}
		});
		((MpxDeviceView)mView).registerMenuPreviewObserver(new Observer<Object>() {
			public void update(Observable<Object> ob, Object arg) {
				// Shows the preview only if setPreview has been called.
				if(mPreviewDockView!=null)
					mPreviewDockView.showView (true);
			}
		});
		((MpxDeviceView)mView).registerDeviceSpecificHideObservable(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> observable, Boolean arg) {
				// The hosted dev view is told about the change first, then the flag is re-read
				// from the view so saveSettings stores it.
				mDevSpecificDockView.notifyDevViewVisibleObservers(arg);
				mDevSpecificVisible = ((MpxDeviceView)mView).getDevSpecificVisible();
			}
		});
	}

	public void abortAcquisition()
	{
		// Does nothing when no acquisition is running.
		if(mAcqControl != null) mAcqControl.abortAcq(false);
	}
	
	public boolean startAcquisitionAPI()
	{
		// False only when an acquisition is already running. True means startAcquisition was
		// called; it does not report whether an overwrite prompt ended the start early.
		if(mAcqControl != null) return false;
		startAcquisition();	
		return true;
	}
	
	public void setAcqParams(int acqType, int acqCount, double acqTime)
	{
		mAcqViewParams.acqType = acqType;
		mAcqViewParams.acqCount = acqCount;
		mAcqViewParams.acqTime = acqTime;
		// Fields are updated even without a view and pushed to the view when it exists. The
		// setters below follow the same pattern.
		if(mView != null) ((MpxDeviceView)mView).setAcqParameters(mAcqViewParams);
	}
	
	public void setAcqRepeatParams(boolean repeatEnabled, int repeatCount, double repeatDelay)
	{
		mAcqViewParams.repeatCount = repeatCount;
		mAcqViewParams.repeatEnabled = repeatEnabled;
		mAcqViewParams.delay = repeatDelay;
		// One delay value fills delay, delayFrom and delayTo alike.
		mAcqViewParams.delayFrom = repeatDelay;
		mAcqViewParams.delayTo = repeatDelay;
		if(mView != null) ((MpxDeviceView)mView).setAcqParameters(mAcqViewParams);		
	}
	
	public void setRawOutputParams(boolean rawOutputEnabled, int outputType, String filePath)
	{
		mAcqViewParams.fileOutputEnabled = rawOutputEnabled;
		mAcqViewParams.fileOutputType = outputType;
		mAcqViewParams.fileOutput = filePath;
		if(mView != null) ((MpxDeviceView)mView).setAcqParameters(mAcqViewParams);		
	}
	
	public void setFiltOutputParams(int filterChainID, int outputType, String filePath)
	{
		mAcqViewParams.filterChainID = filterChainID;
		ExtFilterChainInfo info = new ExtFilterChainInfo();
		// A lookup result of 0 means the chain was found and its name is stored; otherwise the
		// name is empty. startAcquisition and getAcqParams recompute filterChainID from
		// filterChain, so the stored name, not this ID, decides the chain used.
		if(mFuncs.getFilterChainInfo(filterChainID, info) == 0)
			mAcqViewParams.filterChain = info.filterChainName;
		else
			mAcqViewParams.filterChain = "";
		mAcqViewParams.filterOutput = filePath;
		mAcqViewParams.filterOutputType = outputType;
		if(mView != null) ((MpxDeviceView)mView).setAcqParameters(mAcqViewParams);				
	}
	
	public void setRepOutputParams(int repeatType, int repeatDigits, int repeatStart)
	{
		// Only the settings object changes; the view is not updated.
		mAcqSettings.repOutput = repeatType;
		mAcqSettings.repDigits = repeatDigits;
		mAcqSettings.repStart = repeatStart;
	}	
	
	public void setImgParams(int colorMap, int imageOutput, int frameRangeType, int integralRangeType)
	{
		mAcqSettings.colorMap = colorMap;
		mAcqSettings.imgOutputType = imageOutput;
		mAcqSettings.imgRangeFrame = frameRangeType;
		mAcqSettings.imgRangeIntegral = integralRangeType;
	}
	
	public void setImgRanges(double rangeFrom, double rangeTo, double intRangeFrom, double intRangeTo)
	{
		// Doubles are truncated toward zero by the int cast, so 12.9 becomes 12 and -0.5 becomes
		// 0.
		mAcqSettings.imgRangeFrameFrom = (int) rangeFrom;
		mAcqSettings.imgRangeFrameTo = (int) rangeTo;
		mAcqSettings.imgRangeIntFrom = (int) intRangeFrom;
		mAcqSettings.imgRangeIntTo = (int) intRangeTo;
	}
	
	public void setIncIntegral(int integralOutput)
	{
		mAcqSettings.incIntegral = integralOutput;
	}
	
	public AcqParameters getAcqParams()
	{
		// The chain ID is recomputed from the name on each call, and the live parameter object is
		// returned, so callers' changes affect this controller.
		mAcqViewParams.filterChainID = getFilterChainIDByName(mAcqViewParams.filterChain);
		return mAcqViewParams;
	}
	
	public AcqSettings getAcqSettings()
	{
		return mAcqSettings;
	}
	
	public AcqStatus getAcqProgress()
	{
		// Returns null whenever no acquisition is running, even if a snapshot from a past run is
		// still held.
		if(mAcqControl != null) 
			return mAcqStatus;
		else
			return null;
	}
	
	public void setComment(String comment)
	{
		// The comment is stored even when there is no view, and is pushed to the view when one
		// exists.
		mFrameComment = comment;
		if(mView != null)
			((MpxDeviceView)mView).setFrameComment(comment);
	}

	public String getComment()
	{
		return mFrameComment;
	}

	public boolean getSingleFile()
	{
		return mAcqViewParams.singleFile;
	}

	public void setSingleFile(boolean singleFile)
	{
		mAcqViewParams.singleFile = singleFile;
		if(mView != null)
			((MpxDeviceView)mView).setAcqParameters(mAcqViewParams);			
	}
	
	@Override 
	protected List<DockViewInterface> getDockDevViewsList()
	{
		// Returns null.
		return null;
	}
	
	@Override
	protected void onViewCloseAction()
	{
		// Tells everyone registered through registerCloseViewObserver that the view is closing.
		mCloseViewObservable.notifyObservers();
	}

	/**
	 * class to call refresh of acquisition progress information and send results to mView
	 */
	class AcqProgressTimer extends Timer
	{
		/**
		 * Poll period in milliseconds. The first run is scheduled for the current time, so polling
		 * begins at once.
		 */
		private static final int REFRESH_PERIOD = 100;
		public AcqProgressTimer()
		{
			// The timer thread's name includes the device ID.
			super("AcqProgressTimer"+mDevID);
			TimerTask task = new TimerTask()
			{
				@Override
				public void run() {
					process();
				}
			};
			// Timer.schedule with a period is fixed-delay, so a slow poll pushes back later ones
			// instead of bunching them up.
			schedule(task, new Date(), REFRESH_PERIOD);
		}
		
		public void process()
		{
			// Runs on the timer thread and updates the view from there. After mAcqControl is
			// cleared, each call returns at once.
			if(mAcqControl == null) return;
			mAcqStatus = mAcqControl.getProgress();
			if(mAcqStatus != null && mView != null)
				((MpxDeviceView)mView).setAcqProgress(mAcqStatus);
		}
		
		public void stopTimer()
		{
			// One last poll pushes the final progress before cancel stops further runs.
			process();
			cancel();
		}
		
	}
	
	@Override
	protected String getPluginShortName() {
		return PLUGIN_NAME;
	}

	@Override
	protected String getPluginLongName() {
		return PLUGIN_NAME_LONG;
	}

	@Override
	protected void viewVisibleChanged(boolean isVisible) {
		// The hosted dev view follows control-panel visibility only while the device-specific
		// panel is enabled.
		mViewVisible = isVisible;
		if(mDevSpecificVisible && mDevSpecificDockView != null)
			mDevSpecificDockView.notifyDevViewVisibleObservers(isVisible);
	}

	/**
	 * Dock view that places a dev view inside MpxDeviceView's device-specific panel rather than in
	 * a separate frame. It holds at most one dev view, and a new add replaces the old one. Bounds,
	 * focus, title, pack and menu setters do nothing, and getViewBounds returns null.
	 */
	class DevSpecificPanelDockView implements DockViewInterface
	{
		boolean ignoreShowView = false;
		/**
		 * ID reported by getDockViewID for this dock view.
		 */
		public static final String DOCK_VIEW_ID = "ctrluidevspecdock";
		private DevViewInterface mDevView;

		@Override
		public void addDevView (DevViewInterface devView, String devKey)
		{
			((MpxDeviceView)mView).setDevSpecificPanel(devView);
			// The new panel starts visible only if the control UI is visible and the
			// device-specific panel is enabled.
			devView.notifyVisibleObservers(isCtrlUIVisible() && mDevSpecificVisible);
			((MpxDeviceView)mView).setDevSpecificPanelMenuBar(devView.getViewMenuBar());
			mDevView = devView;
		}

		@Override
		public void removeDevView (DevViewInterface devView)
		{
			((MpxDeviceView)mView).setDevSpecificPanelMenuBar(null);
			((MpxDeviceView)mView).setDevSpecificPanel(null);
			mDevView = null;
		}

		@Override
		public void notifyDevViewVisibleObservers(boolean controlVisible)
		{
			if(mDevView != null)
			{
				mDevView.notifyVisibleObservers(controlVisible);
			}
		}

		@Override
		public void notifyDevViewCloseObservers()
		{
			if(mDevView != null)
				mDevView.notifyCloseObservers();
		}

		@Override
		public void registerUndockObserver(DevViewInterface devView, Observer<String> observer)
		{
			// The devView argument is ignored; the observer is registered on the main view, if one
			// exists.
			if(mView!=null)			
				((MpxDeviceView)mView).registerUndockObserver(observer);
		}

		@Override
		public void setViewBounds (Rectangle bounds)
		{
		}

		@Override
		public Rectangle getViewBounds ()
		{
			return null;
		}

		@Override
		public void focusView (DevViewInterface devView)
		{
		}

		@Override
		public void showView (final boolean setVisible)
		{
			// Only a request to show is acted on, and it is posted to the Swing thread without
			// waiting; a request to hide is ignored.
			if(setVisible)
				SharedFuncs.runInSwingThreadWithoutWait(new Runnable()
				{
					public void run()
					{
						MpxDeviceController.this.showCtrlUiView();
					}
				});
		}

		@Override
		public void setViewTitle (String title)
		{
		}

		@Override
		public String getDockViewID ()
		{
			return DOCK_VIEW_ID;
		}

		@Override
		public String getDockViewName ()
		{
			return VIEW_NAME;
		}

		@Override
		public boolean isViewVisible ()
		{
			return isCtrlUIVisible();
		}

		@Override
		public boolean isDevViewVisible (DevViewInterface devView)
		{
			// Every dev view gets the visibility of the control UI, whatever the argument.
			return isViewVisible();
		}

		@Override
		public void packView ()
		{
		}

		@Override
		public void setViewMenuBar (JMenuBar menu)
		{			
		}
    	public void registerSelectedViewChangedObserver (@SuppressWarnings("rawtypes") Observer observer)
    	{			
    	}
	}


}
