/*
 * Runs a settings dialog for one device. The constructor reads device info, chip IDs, DAC values
 * and supported acquisition modes through the plugin function interface and loads them into the
 * dialog and its table models. Button, tab and selection events come back through the inner
 * observer classes registered in registerObserver, which either reload values from hardware or
 * write them to it. DACs for every chip are kept in one flat array, and the slice for the chip
 * shown in the dialog is copied into it before a chip switch or an apply. showDialog refreshes the
 * dialog from stored settings and returns the flag that applyValues sets.
 */
package cz.renvelin.pixelman.jmpxctrlui.dialogs;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.ByteBufferRef;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.jmpxctrlui.data.DevAcqSettings;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.gui.LinkedHashMapTableModel;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.gui.validation.ExponentialFormat;
import cz.renvelin.pixelman.shared.mpxutils.DacsController;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

public class DeviceSettingsController {
	
	public static final String DIALOG_TITLE = "Device Settings";
	public static final String CHIPBOARD = "Chipboard";
	public static final String JPREVIEW = "jpreview";
	public static final String SHOW_DEV_FRAME = "ShowDevMpxFrame";
		
	private PixelmanFuncsInterface mFuncs;
	private int mDevID;
	private DevInfo mDevInfo = new DevInfo();	
	private HwInfoItemsTableModel mHwInfoItemsModel;
	private LinkedHashMapTableModel mDevInfoModel;
	private ChipAttribsTableModel mChipAttribsModel;
	private DeviceSettingsDlg mDialog;
	private DacsController mDacsController;
	/**
	 * Chip whose DACs the dialog currently shows; it picks the slice of mDacsValuesForAllChips
	 * that dialog edits go into.
	 */
	private int mCurrChipNumber;
	/**
	 * Laid out chip after chip: DAC i of chip c sits at dacsCount * c + i. With 10 DACs per chip,
	 * DAC 3 of chip 2 is at index 23.
	 */
	private short[] mDacsValuesForAllChips;
	/**
	 * Set again by showDialog, so analog values are read from hardware only on the first switch to
	 * the DAC tab after each opening.
	 */
	private boolean mDacsTabFirstChange = true;
	/**
	 * Mode values in the same order as the texts in the dialog's mode list, so a selected index
	 * maps back to a mode value.
	 */
	private List<Integer> mAcqModes = new ArrayList<Integer>();
	private DevAcqSettings mDevAcqSettings = new DevAcqSettings();
	private String mCustomName = "";
	/**
	 * Reset on every showDialog and set only by applyValues, through either OK or Apply.
	 */
	private boolean mDialogClosedOK = false;
	private ExponentialFormat mExpFormat = new ExponentialFormat(3, 3);
	private String mChipIDs = "";
	
	public DeviceSettingsController(PixelmanFuncsInterface pixelmanFunctions, int devID, JFrame ownerFrame) {
		mFuncs = pixelmanFunctions;
		mDevID = devID;
		mCurrChipNumber = 0;
		// DevInfo must be filled first, because getDeviceInfoTable, fillAcqModes, getChipIDs and
		// the burst and shutter flags below all read it.
		mFuncs.mpxCtrlGetDevInfo(mDevID, mDevInfo);
		
		mHwInfoItemsModel = new HwInfoItemsTableModel(pixelmanFunctions, devID);
		mDevInfoModel = new LinkedHashMapTableModel(getDeviceInfoTable());
		mDacsController = new DacsController(mFuncs, mDevID);
		mChipAttribsModel = new ChipAttribsTableModel(pixelmanFunctions, devID);
		
		// Copies the values loaded with chip argument -1 into the start of the flat array, which
		// is sized for every chip.
		mDacsController.loadDacsValues(-1);
		mDacsValuesForAllChips = new short[mDacsController.getChipsCount() * mDacsController.getDacsCount()];
		System.arraycopy(mDacsController.getDacsValues(), 0, mDacsValuesForAllChips, 0, mDacsController.getDacsValues().length);
		// The dialog can only be built here, because it takes the DAC names and chip count from
		// the loaded controller.
		mDialog = new DeviceSettingsDlg(ownerFrame, DIALOG_TITLE, mDacsController.getDacsNames(), mDacsController.getChipsCount());
		fillAcqModes();
		fillChipIDs();
		
		// Burst and external shutter controls are enabled only when their bits are set in the
		// device's supported modes.
		mDialog.setBurstEnabled((mDevInfo.suppAcqModes & 0x1000L) > 0L);
		mDialog.setExtShutterEnabled((mDevInfo.suppAcqModes & 0x100L) > 0L);
		
		// No hardware read here; the dialog shows the values loaded just above.
		fillDacValues(false, mCurrChipNumber);
		
		mDialog.setHwInfoItemsTableModel(mHwInfoItemsModel);
		mDialog.setDevInfoTableModel(mDevInfoModel);
		mDialog.setChipAttribsModel(mChipAttribsModel);
		
		registerObserver();
	}
		
	public boolean showDialog() {
		mDacsTabFirstChange = true; //pro kazde vyvolani Dialogu se hodnoty DACs kompi z HW		
		mDialogClosedOK = false;
		mHwInfoItemsModel.updateHwInfoItemsValues();
		setDevAcqSettingsToDialog();
		// The single-element array is an out parameter, so the stored name is replaced by whatever
		// the device reports.
		String[] customName = {mCustomName};
		mFuncs.mpxCtrlGetCustomName(mDevID, customName);
		mCustomName = customName[0];
		mDialog.setCustomName(mCustomName);
		// Matrix layout applies only to multi-chip devices; the chip and angle arrays are sized to
		// the chip count.
		if (mDacsController.getChipsCount() > 1){			
			int[] width = new int[1];
			int[] height  = new int[1];
			int[] chips = new int[mDacsController.getChipsCount()];
			int[] angles = new int[chips.length];
			boolean[] createSubFrames = new boolean[1];			
			mFuncs.mpxCtrlGetMatrixLayout(mDevID, width, height, chips, angles, createSubFrames);			
			mDialog.setMatrixLayout(width[0], height[0], chips, angles, createSubFrames[0]);
		}
		
		mDialog.ShowDialog();		
		return mDialogClosedOK;
	}
	
	public DevAcqSettings getDevAcqSettings(){
		return mDevAcqSettings;
	}
	
	public String getCustomName(){
		return mCustomName;
	}
	
	public void setDevAcqSettings(DevAcqSettings devAcqSettings){
		mDevAcqSettings = devAcqSettings;
	}
	
	public void setCustomName(String customName){
		mCustomName = customName;
	}
			
	
	/**
	 * With reload false, the controller's cached analog values are shown again without touching
	 * hardware.
	 */
	private void fillAnalogValues(boolean reload, int chipNumber){
		if (reload)
			mDacsController.loadDacsAnalogValues(chipNumber);
		double[] analogValues = mDacsController.getDacsAnalogValues();
		mDialog.fillDacsAnalogValues(analogValues);
	}
	
	//if reload == true, values are read from hw
	private void fillDacValues(boolean reload, int chipNumber){
		if (reload)
			mDacsController.loadDacsValues(chipNumber);			
		short[] dacValues = mDacsController.getDacsValues();
		int[] dacPrecisions = mDacsController.getDacsPrecisions();
		mDialog.fillDacsValues(dacValues, dacPrecisions);				
	}
		
	/**
	 * Keeps only modes whose bit is set in suppAcqModes. If only the first and third entries are
	 * supported, the dialog lists two texts and index 1 maps to the third mode value.
	 */
	private void fillAcqModes(){
		ArrayList<String> modes = new ArrayList<String>(DevAcqSettings.ACQ_MODES.length);
		mAcqModes.clear();
		for (int i = 0; i < DevAcqSettings.ACQ_MODES.length; i++){
			if ((mDevInfo.suppAcqModes & DevAcqSettings.ACQ_MODES[i]) != 0){
				modes.add(DevAcqSettings.ACQ_MODES_TEXTS[i]);
				mAcqModes.add(DevAcqSettings.ACQ_MODES[i]);
			}
		}
		mDialog.fillAcqModes(modes);
	}
	
	/**
	 * CHIPBOARD is appended after the chip IDs, so selector index numberOfChips means the
	 * chipboard rather than a chip.
	 */
	private void fillChipIDs(){
		List<String> chipIDs = getChipIDs();
		chipIDs.add(CHIPBOARD);
		mDialog.fillChipIDs(chipIDs);
	}
	
	private List<String> getChipIDs(){
		// The extra capacity leaves room for the CHIPBOARD entry that fillChipIDs adds.
		ArrayList<String> chipIDs = new ArrayList<String>(mDevInfo.numberOfChips + 1);
		String[] chipID = new String[1];
		for (int i = 0; i < mDevInfo.numberOfChips; i++){
			// One out array is reused for every call, and each ID is copied into the list before
			// the next call overwrites it.
			mFuncs.mpxCtrlGetChipID(mDevID, i, chipID);
			chipIDs.add(chipID[0]);
		}
		return chipIDs;
	}
	
	private String chipIDsToString(List<String> chipIDs){
		// Turns a list such as [A, B] into "A, B". Every bracket is removed, including any inside
		// an ID.
		return chipIDs.toString().replace("[", "").replace("]", "");
	}
		
	private void registerObserver(){
		mDialog.registerOKObserver(new OKObserver());
		mDialog.registerApplyObserver(new ApplyObserver());
		mDialog.registerCancelObserver(new CancelObserver());
		mDialog.registerTestNowObserver(new TestNowObserver());
		mDialog.registerRefreshSenseObserver(new RefreshSenseObserver());
		mDialog.registerDefaultValuesObserver(new DefaultValuesObserver());
		mDialog.registerChipNumberObserver(new ChipNumberObserver());
		mDialog.registerTabMainObserver(new TabMainObserver());
		mDialog.registerAutoRefreshObserver(new AutoRefreshObserver());
		mDialog.registerShowInPreviewObserver(new ShowInPreviewObserver());
	}
	
	private LinkedHashMap<String, String> getDeviceInfoTable(){
		// Insertion order of the LinkedHashMap becomes the row order of the info table.
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		
		result.put("Interface:", mDevInfo.ifaceName);	
		result.put("Device ID:", chipIDsToString(getChipIDs()));
		result.put("Medipix type:", SharedFuncs.getMpxTypeString(mDevInfo.mpxType));
		result.put("Number of chips:", String.valueOf(mDevInfo.numberOfChips));
		result.put("Hw timer range [s]:", mExpFormat.format(mDevInfo.timerMinVal) + " - " + mExpFormat.format(mDevInfo.timerMaxVal));
		result.put("Hw timer step [s]:", mExpFormat.format(mDevInfo.timerStep));
		result.put("Mpx clock [MHz]:", mExpFormat.format(mDevInfo.clockTimepix));
		result.put("Readout clock [MHz]:", mExpFormat.format(mDevInfo.clockReadout));
		
		return result;
	}
		
	/**
	 * Must run before mCurrChipNumber changes; otherwise the edited values would be stored in the
	 * new chip's slice.
	 */
	private void getCurretDacsFromDialog(){
		short[] dacsVals = mDialog.getDacsValues();
		for (int i = 0; i < dacsVals.length; i++)
			mDacsValuesForAllChips[mDacsController.getDacsCount() * mCurrChipNumber + i] = dacsVals[i];
	}
	
	/**
	 * The selected index is mapped through mAcqModes, and burst is then carried as bit 0x1000 on
	 * top of the mode.
	 */
	private void getCurrentDevAcqSettingsFromDialog(){
		try {
			mDevAcqSettings.mode = mAcqModes.get(mDialog.getAcqMode());
		}
		catch(Exception e) {} //no valid selection - acq. mode stays unchanged
		mDevAcqSettings.polarity = mDialog.getPolarity();
		mDevAcqSettings.timer = mDialog.getTimer();
		mDevAcqSettings.extShutter = mDialog.getExtShutter();
		if (mDialog.getBurst())
			mDevAcqSettings.mode |= 0x1000;
		
	}
	
	/**
	 * Inverse of getCurrentDevAcqSettingsFromDialog. If the stored mode is not in the supported
	 * list, the dialog keeps its current selection.
	 */
	private void setDevAcqSettingsToDialog(){
		int mode = mDevAcqSettings.mode & ~0x1000; //odstraneni priznaku mod Burst
		int index = mAcqModes.indexOf(mode);
		if (index > -1)
			mDialog.setAcqMode(index);
		mDialog.setTimer(mDevAcqSettings.timer);
		mDialog.setPolarity(mDevAcqSettings.polarity);
		mDialog.setExtShutter(mDevAcqSettings.extShutter);
		mDialog.setBurst((mDevAcqSettings.mode & 0x1000) > 0);
	}
				
	private void applyValues(){
		// The current chip's slice is saved first, so the single call below with chip -1 sends the
		// DACs of all chips at once, and only if the dialog reports a change.
		getCurretDacsFromDialog();		
		if (mDialog.dacsChanged())
			mFuncs.mpxCtrlSetDACs(mDevID, mDacsValuesForAllChips, mDacsValuesForAllChips.length, -1);
		mDialog.setDacsChanged(false);
		// Tab 1 is the DAC tab; its analog readback is refreshed only while it is visible.
		if (mDialog.getCurrentTab() == 1)
			fillAnalogValues(true, mCurrChipNumber);
		getCurrentDevAcqSettingsFromDialog();
		
		
		mFuncs.mpxCtrlSetHwTimer(mDevID, mDevAcqSettings.timer);		
		int mode = mDevAcqSettings.mode;
		// The external shutter bit is added only to the value sent to the device, not to
		// mDevAcqSettings.mode, which keeps extShutter as its own field.
		if (mDevAcqSettings.extShutter)
			mode |= 0x100;
		mFuncs.mpxCtrlSetAcqMode(mDevID, mode);
		// Polarity index 0 is sent as true.
		mFuncs.mpxCtrlSetPolarity(mDevID, mDevAcqSettings.polarity == 0);
		mCustomName = mDialog.getCustomName();
		mFuncs.mpxCtrlSetCustomName(mDevID, mCustomName);
		// A changed matrix layout is followed by a reconnect.
		if ((mDacsController.getChipsCount() > 1) && mDialog.isMatrixLayoutChanged()){
			int[] chips = new int[mDacsController.getChipsCount()];
			int[] angles = new int[chips.length];
			Dimension size = new Dimension();
			boolean[] createSubFrames = new boolean[1];
			mDialog.getMatrixLayout(size, chips, angles, createSubFrames);
			mFuncs.mpxCtrlSetMatrixLayout(mDevID, size.width, size.height, chips, angles, createSubFrames[0]);
			mFuncs.mpxCtrlReconnectMpx(mDevID);
		}	
		mDialogClosedOK = true;
	}
	
	/**
	 * Applies, closes, then reconnects if an edited hardware info item requires it.
	 */
	class OKObserver implements Observer<Object>{
		
		public void update(Observable o, Object arg) {
			applyValues();
			mDialog.closeDialog();
			if (mHwInfoItemsModel.isHwItemNeedingReconnectChanged()) mFuncs.mpxCtrlReconnectMpx(mDevID);
		}
	}
	
	/**
	 * Applies nothing from the dialog, but changed hardware info items still trigger a reconnect.
	 */
	class CancelObserver implements Observer<Object>{

		public void update(Observable o, Object arg) {
			mDialog.closeDialog();
			if (mHwInfoItemsModel.isHwItemNeedingReconnectChanged()) mFuncs.mpxCtrlReconnectMpx(mDevID);
		}
		
	}
	
	class ApplyObserver implements Observer<Object>{

		public void update(Observable o, Object arg) {
			applyValues();
			mDialog.setDacsChanged(false);
		}
	}
	
	/**
	 * Fills the good and bad pixel counts only when the digital test returns 0. For example, 65000
	 * good of 65536 pixels shows 99.18% good and 536 bad (0.82%).
	 */
	class TestNowObserver implements Observer<Object>{

		public void update(Observable o, Object arg) {
			long[] goodPixels = new long[1];
			int[] frameID = new int[1];
			frameID[0] = 0;
			goodPixels[0] = 0;
			int totalPixels = mDevInfo.pixCount;
			if (mFuncs.mpxCtrlPerformDigitalTest(mDevID, goodPixels, frameID, mDialog.getShowInPreview(), 0.0) == 0){ //test prezil vporadku
				double goodPerc = 100.0 * goodPixels[0] / totalPixels;
				mDialog.setGoodPixels(String.format("%d \t(%.2f%%)", goodPixels[0], goodPerc));
				mDialog.setBadPixels(String.format("%d \t(%.2f%%)", (totalPixels - goodPixels[0]), 100.0 - goodPerc));				
				// A result frame is loaded and its raw data passed on only when the test returned
				// a frame ID and the masked pixel option is checked.
				if ((frameID[0] != 0) && (mDialog.getMaskedPixel())){
					MpxFrame mpxFrame = new MpxFrame(mFuncs);
					mpxFrame.initialize(mDevID);
					mpxFrame.loadFrameFromID(frameID[0]);
					SharedFuncsNative.setPixCfgBitsCount(0, mpxFrame.getWidth(0), 0, mpxFrame.getHeight(0), 0, 0, mDevID, mpxFrame.getWidth(0), mpxFrame.getHeight(0), mpxFrame.getRawData(), 0.0);					
				}
			}
		}
		
	}
	
	class RefreshSenseObserver implements Observer<Object>{

		public void update(Observable o, Object arg) {
			fillAnalogValues(true, mCurrChipNumber);			
		}
		
	}
	
	/**
	 * Sets defaults on the device, then reads both digital and analog values back so the dialog
	 * matches the hardware.
	 */
	class DefaultValuesObserver implements Observer<Object>{

		public void update(Observable o, Object arg) {
			mFuncs.mpxCtrlSetDACsDefault(mDevID);
			fillDacValues(true, mCurrChipNumber);
			fillAnalogValues(true, mCurrChipNumber);			
		}
	}
	
	/**
	 * Saves the old chip's edits, switches chip, then reloads that chip's values from hardware.
	 */
	class ChipNumberObserver implements Observer<Integer>{

		public void update(Observable o, Integer arg) {
			getCurretDacsFromDialog(); //ulozeni hodnot z dialogu do pole DacsValuesForAllChips			
			mCurrChipNumber = arg;
			fillDacValues(true, mCurrChipNumber);
			fillAnalogValues(true, mCurrChipNumber);			
		}
		
	}
	
	class TabMainObserver implements Observer<Integer>{

		public void update(Observable o, Integer arg) {
			// Digital DAC values are reloaded on every visit to tab 1, analog values only on the
			// first visit.
			if (arg == 1){
				fillAnalogValues(mDacsTabFirstChange, mCurrChipNumber); //pro prvni pokus z dialogu se musi nacist anal. hodnoty z mpx
				fillDacValues(true, mCurrChipNumber);
				mDacsTabFirstChange = false;
			}				
		}

	}
	
	/**
	 * Argument 1 starts a new refresh timer; any other value cancels the running one.
	 */
	class AutoRefreshObserver implements Observer<Integer>{
		
		private AutoRefreshTimer mTimer = null;

		public void update(Observable o, Integer arg) {
			boolean selected = (arg == 1); 
			
			if (selected)
				mTimer = new AutoRefreshTimer();
			else
				if (mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
		}
	}
	
	/**
	 * First queries the attribute's byte size and type with a null buffer, then builds a frame
	 * large enough to hold the data and passes it to the jpreview plugin.
	 */
	class ShowInPreviewObserver implements Observer<Object[]>{

		public void update(Observable o, Object[] arg) {
			int chipNumber = (Integer)arg[0];
			String chipAttrib = (String)arg[1];
			long[] size = new long[1];
			int[] type = new int[1];
			int rc = mFuncs.mpxCtrlGetChipAttribData(mDevID, chipNumber, chipAttrib, null, size, type);
			// Number of elements is the byte size divided by the size of the element type.
			int buffSize = (int)size[0] / SharedFuncsNative.getDataTypeSize(type[0]);
			if (buffSize == 0) return;
			int sq = (int)Math.sqrt(buffSize); //pro nalezeni optimalnich rozmeru obrazku
			int width = 0;
			int height= 0;
			// Picks the largest divisor not above the square root as the width, for a near-square
			// image. For example, 1000 elements gives sq 31, width 25 and height 40.
			for (int i = sq; sq > 0; i--)
				if (buffSize % i == 0){
					width = i;
					break;
				}
			height = buffSize / width;
			
			int[] frameID = new int[1];
			rc = mFuncs.createFrame(frameID, width, height, 267, "jmpxctrlui");
			ByteBufferRef buff = new ByteBufferRef();
			// The frame buffer is locked, filled by the second attribute query and then unlocked.
			rc = mFuncs.getLockedFrameBuff(frameID[0], buff, size, 0L);
			
			rc = mFuncs.mpxCtrlGetChipAttribData(mDevID, chipNumber, chipAttrib, buff.buffer, size, type);
			rc = mFuncs.unlockFrame(frameID[0]);
			
			// Device ID and frame ID are packed as two U32 parameters for the preview function
			// item.
			rc = mFuncs.callFuncItem(JPREVIEW, SHOW_DEV_FRAME, new Parameters(new AbstractParameter[]{new U32(Long.valueOf(mDevID)), new U32(Long.valueOf(frameID[0]))}).getBuffer(), null);
		}
		
	}
	
	
	/**
	 * Named after the device. It runs process right away and then every REFRESH_PERIOD
	 * milliseconds on the timer's own thread.
	 */
	class AutoRefreshTimer extends Timer{
		
		private static final int REFRESH_PERIOD = 500;
		
		public AutoRefreshTimer(){
			super("AutoRefreshTimer" + mDevID);
			schedule(new TimerTask(){
				@Override
				public void run() {
					process();
				}
			}, new Date(), REFRESH_PERIOD);
		}
		
		public void process(){
			mHwInfoItemsModel.updateHwInfoItemsValues();
		}
		
		/**
		 * Does one last refresh before stopping the timer.
		 */
		public void stopTimer(){
			process();
			cancel();
		}
		
	}

}
