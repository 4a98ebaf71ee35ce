package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.easyapi.Frame;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.preview.MpxFrame;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;

public class SimplePreviewView extends DevView {
	// ////////////////////////////////////////////////////////////////////////////
	// Initialization

	private static PixelmanFuncsInterface mFuncs = SimplePreview.mFuncs;

	private String deviceName;

	private MpxFrame workFrame = new MpxFrame(mFuncs);
	private MpxFrame intFrame;

	/**
	 * This list holds Integer frame IDs. The loops cast each entry to Integer, so anything else
	 * stored here fails when read.
	 */
	private ArrayList IDlist = new ArrayList(10);

	private int frameNumber;

	private static boolean extend_analysis = false;

	private Rectangle rctgSelection = new Rectangle();

	private boolean frameIsIntegral = false;

	private JRadioButtonMenuItem menuOptionsAnalysisOff;

	public class create_histogram_rate extends Thread {
		public create_histogram_rate() {
		}

		@Override
		public void run() {
			// This runs on its own thread. It walks every frame in IDlist through workFrame, so
			// the frame shown before the run is saved here and reloaded at the end.
			mFrame.setCursor(Cursor.WAIT_CURSOR);
			int tempActualFrame = workFrame.getFrameID();

			deactivateControls();

			//storing the actual number of frame
			String actualFNumber = txtFframe.getText();

			// The window title comes from the resource bundle for the static language field, with
			// the device name appended.
			String histName = ResourceBundle.getBundle(language)
					.getString("HIST_RATE_HIST_WINDOW_NAME") + " - Offline, " + deviceName;

			ArrayList alAll = new ArrayList();
			ArrayList alDots = new ArrayList();
			ArrayList alCurly = new ArrayList();
			ArrayList alSmallB = new ArrayList();
			ArrayList alHeavyB = new ArrayList();
			ArrayList alHeavyT = new ArrayList();
			ArrayList alStraight = new ArrayList();

			//volani metody
			//->zanalyzuje kazdy frame v IDlist
			//->vrati histogram
			//->volani histogramu

			if (IDlist.size() > 0) {
				for (int y = 0; y < IDlist.size(); y++) {
					workFrame.loadFrameFromID((Integer) IDlist.get(y)); //choose single frame

					// Each frame is analysed only inside rctgSelection, using the current cluster
					// criteria.
					JSelectedAnalysis analysis = new JSelectedAnalysis(rctgSelection, workFrame.
								getData(), workFrame.
								getWidth(), getCACriteria());
						ArrayList partNum = new ArrayList();
						partNum = analysis.getAnalysis();
						// The slots of the analysis result are read by position: 0 all, 1 dots, 2
						// small blobs, 3 curly, 4 heavy blobs, 5 heavy tracks, 6 straight. Item y
						// of every list belongs to frame y of IDlist.
						alAll.add(y, Integer.parseInt(partNum.get(0).toString()));
						alDots.add(y, Integer.parseInt(partNum.get(1).toString()));
						alSmallB.add(y, Integer.parseInt(partNum.get(2).toString()));
						alCurly.add(y, Integer.parseInt(partNum.get(3).toString()));
						alHeavyB.add(y, Integer.parseInt(partNum.get(4).toString()));
						alHeavyT.add(y, Integer.parseInt(partNum.get(5).toString()));
						alStraight.add(y, Integer.parseInt(partNum.get(6).toString()));
					}
			}

			// alSmallB is passed before alCurly, matching the order the slots were read above.
			// With an empty IDlist, every list passed here is empty.
			histogram_rate view = new histogram_rate(SimplePreviewView.getRadiationSource(),
					extend_analysis, histName, alAll, alDots, alSmallB, alCurly, alHeavyB,
					alHeavyT, alStraight);
			view.setVisible(true);


			// activate the controls
			activate_controls();
			// Loading frames in the loop may change the frame-number field, so the value saved
			// before the loop is put back.
			txtFframe.setText(actualFNumber);
			mFrame.setCursor(Cursor.DEFAULT_CURSOR);
			// Reloading the saved ID leaves workFrame on the frame that was shown before the
			// histogram was built.
			workFrame.loadFrameFromID(tempActualFrame);
		}
	}

	public class create_histogram_totalEnergy extends Thread{
		public create_histogram_totalEnergy(){
		}

		public void run(){
			mFrame.setCursor(Cursor.WAIT_CURSOR);
			int tempActualFrame = workFrame.getFrameID();

			deactivateControls();

			//storing the actual number of frame
			String actualFNumber = txtFframe.getText();

			String histName = ResourceBundle.getBundle(language).
					getString("HIST_TOTAL_ENERGY_HIST_WINDOW_NAME")
					+ " - Offline, " + deviceName;

			ArrayList totalEnergy = new ArrayList();

			if (IDlist.size() > 0) {
				for (int y = 0; y < IDlist.size(); y++) {
					workFrame.loadFrameFromID((Integer)IDlist.get(y)); //choose single frame

					// The frame total is cast to int, so any fractional part is dropped. For
					// example, 1234.9 becomes 1234.
					totalEnergy.add(y, (int)workFrame.getTotal(0));
				}
			}

			HistogramFramesEnergy view = new HistogramFramesEnergy(histName, totalEnergy);

			view.setVisible(true);

			activate_controls();

			txtFframe.setText(actualFNumber);
			mFrame.setCursor(Cursor.DEFAULT_CURSOR);
			// The same save-and-restore as in the rate histogram: the user's frame and frame
			// number come back after the scan.
			workFrame.loadFrameFromID(tempActualFrame);

		}
	}




	public class create_picture_histogram extends Thread {
		public create_picture_histogram() {
		}

		@Override
		public void run() {
			mFrame.setCursor(Cursor.WAIT_CURSOR);

			//getting info from JSelectedAnalysis
			JSelectedAnalysis analysis = new JSelectedAnalysis(rctgSelection, workFrame.
					getData(), workFrame.
					getWidth(), getCACriteria());

			Frame actualFrame = analysis.getFrameSelectionData();

			pictureHistogram cnv =
					new pictureHistogram(actualFrame.getDataCopy(),deviceName);

			cnv.setVisible(true);
			mFrame.setCursor(Cursor.DEFAULT_CURSOR);
		}
	}

	private void errorMissingCA(String CAFunc) {
		// Clicking the "analysis off" item runs that item's own handlers, turning off cluster
		// analysis before any further call into it is made.
		menuOptionsAnalysisOff.doClick();

		// The log entry follows the click, so the analysis is already switched off when the
		// missing library is reported.
		mFuncs.logMsg("ixnolin", "Error: clusteranalysis.dll is corrupt or missing. Can´t call function " + CAFunc, 0L);
	}

	/////////////////////////////////////////////////////////////////
	// Static variables
	//
	private static boolean sttFiniteCounts;
	/**
	 * These static fields hold settings shared by every view instance. Writing one through a
	 * setter changes it for all views.
	 */
	private static boolean sttIntegralMode;
	private static int sttExpCount;
	private static double sttExpTime;
	private static double sttDelay;
	private static String sttMpxMode;

	/**
	 * Each slider array holds three values: index 0 is the minimum, 1 is the maximum and 2 is the
	 * current value. The setters and getters below use these fixed indices.
	 */
	private static final int sttSliderMin[] = new int[3];
	private static final int sttSliderMax[] = new int[3];

	private static int sttColorMap;
	private static boolean sttAutoRange;
	private static int sttRange;

	private static int sttAnalysis;
	private static boolean sttMirror;
	private static int sttRotate;
	private static boolean sttShowGrid;

	private static boolean sttOverWarn;
	private static boolean sttUnderWarn;

	private static String sttLastDir;

	private static String sttLanguage;
	private static int sttRadiationSource;

	private static int sttDotPixCount;

	private static int sttSBXY;
	private static int sttHBIPC;
	private static int sttHTIPC;
	private static int sttSTMIC;

	private static double sttHBRD;
	private static double sttHBIBR;
	private static double sttHTIBR;
	private static double sttSTIR;

	private static String sttBiasVoltage;

	public static String language;


	protected JPanel getMainPanel() {
		return this.mainPanel;
	}

	protected JMenuBar getMainMenuBar() {
		return this.mMenuBar;
	}


	//////////////////////////////////////////////////////////////////////
	//    Setters and getters
	//

	public static void setLanguage(String language) {
		sttLanguage = language;
	}

	public static String getLanguage() {
		return sttLanguage;
	}

	public static void setFiniteCounts(boolean integral) {
		sttFiniteCounts = integral;
	}

	public static boolean getFiniteCounts() {
		return sttFiniteCounts;
	}

	public static void setIntegral(boolean integral) {
		sttIntegralMode = integral;
	}

	public static boolean getIntegral() {
		return sttIntegralMode;
	}

	public static void setAcqCount(int acqcount) {
		sttExpCount = acqcount;
	}

	public static int getAcqCount() {
		return sttExpCount;
	}

	public static void setAcqTime(double time) {
		sttExpTime = time;
	}

	public static double getAcqTime() {
		return sttExpTime;
	}

	public static void setDelay(double delay) {
		sttDelay = delay;
	}

	public static double getDelay() {
		return sttDelay;
	}

	public static void setMpxMode(String mpxmode) {
		sttMpxMode = mpxmode;
	}

	public static String getMpxMode() {
		return sttMpxMode;
	}

	public static void setSlidMinMinimum(int minVal) {
		sttSliderMin[0] = minVal;
	}

	public static int getSlidMinMinimum() {
		return sttSliderMin[0];
	}

	public static void setSlidMinMaximum(int maxVal) {
		sttSliderMin[1] = maxVal;
	}

	public static int getSlidMinMaximum() {
		return sttSliderMin[1];
	}

	public static void setSlidMinValue(int value) {
		sttSliderMin[2] = value;
	}

	public static int getSlidMinValue() {
		return sttSliderMin[2];
	}

	public static void setSlidMaxMinimum(int minVal) {
		sttSliderMax[0] = minVal;
	}

	public static int getSlidMaxMinimum() {
		return sttSliderMax[0];
	}

	public static void setSlidMaxMaximum(int maxVal) {
		sttSliderMax[1] = maxVal;
	}

	public static int getSlidMaxMaximum() {
		return sttSliderMax[1];
	}

	public static void setSlidMaxValue(int value) {
		sttSliderMax[2] = value;
	}

	public static int getSlidMaxValue() {
		return sttSliderMax[2];
	}

	public static void setColorMap(int color) {
		sttColorMap = color;
	}

	public static int getColorMap() {
		return sttColorMap;
	}

	public static void setAutoRange(boolean autoRange) {
		sttAutoRange = autoRange;
	}

	public static boolean getAutoRange() {
		return sttAutoRange;
	}

	public static void setRange(int range) {
		sttRange = range;
	}

	public static int getRange() {
		return sttRange;
	}

	public static void setRotation(int rotation) {
		sttRotate = rotation;
	}

	public static int getRotation() {
		return sttRotate;
	}

	public static void setMirrored(boolean mirrored) {
		sttMirror = mirrored;
	}

	public static boolean getMirrored() {
		return sttMirror;
	}

	public static void setShowGrid(boolean grid) {
		sttShowGrid = grid;
	}

	public static boolean getShowGrid() {
		return sttShowGrid;
	}

	public static void setUnderWarn(boolean warn) {
		sttUnderWarn = warn;
	}

	public static boolean getUnderWarn() {
		return sttUnderWarn;
	}

	public static void setOverWarn(boolean warn) {
		sttOverWarn = warn;
	}

	public static boolean getOverWarn() {
		return sttOverWarn;
	}

	public static void setAnalysis(int analysis) {
		sttAnalysis = analysis;

		// Any nonzero analysis value turns on extend_analysis. The rate histogram passes this
		// static flag on, so a change here affects histograms opened later.
		if (sttAnalysis == 0) {
			extend_analysis = false;
		}
		else {
			extend_analysis = true;
		}
	}

	public static int getAnalysis() {
		return sttAnalysis;
	}

	public static void setLastDir(String dir) {
		sttLastDir = dir;
	}

	public static String getLastDir() {
		return sttLastDir;
	}

	public static void setRadiationSource(int source) {
		sttRadiationSource = source;
	}

	public static int getRadiationSource() {
		return sttRadiationSource;
	}

	public static void setDotPixCount(int pixcount) {
		sttDotPixCount = pixcount;
	}

	public static int getDotPixCount() {
		return sttDotPixCount;
	}

	public static void setsttSBXY(int SBXY){
		sttSBXY = SBXY;
	}

	public static int getsttSBXY() {
		return sttSBXY;
	}

	public static void setsttHBIPC(int HBIPC){
		sttHBIPC = HBIPC;
	}

	public static int getsttHBIPC(){
		return sttHBIPC;
	}

	public static void setsttHTIPC(int HTIPC){
		sttHTIPC = HTIPC;
	}

	public static int getsttHTIPC(){
		return sttHTIPC;
	}

	public static void setsttSTMIC(int STMIC){
		sttSTMIC = STMIC;
	}

	public static int getsttSTMIC(){
		return sttSTMIC;
	}

	public static void setsttHBRD(double HBRD){
		sttHBRD = HBRD;
	}

	public static double getsttHBRD(){
		return sttHBRD;
	}

	public static void setsttHBIBR(double HBIBR){
		sttHBIBR = HBIBR;
	}

	public static double getsttHBIBR(){
		return sttHBIBR;
	}

	public static void setsttHTIBR(double HTIBR){
		sttHTIBR = HTIBR;
	}

	public static double getsttHTIBR(){
		return sttHTIBR;
	}

	public static void setsttSTIR(double STIR){
		sttSTIR = STIR;
	}

	public static double getsttSTIR(){
		return sttSTIR;
	}

	public static void setBiasVoltage(String bias) {
        sttBiasVoltage = bias;
    }
	/////////////////////////////////////////////////////////////////
	// Integral Threads definition
	public class createIntegralFrame extends Thread {
		public createIntegralFrame() {
		}

		@Override
		public void run() {
			// Integration needs at least two frames. frameIsIntegral keeps this block from running
			// on a frame that is already integral.
			if ( (IDlist.size() > 1) && (frameIsIntegral == false) ) {

				// The integral frame takes its size from workFrame, so every frame in IDlist is
				// expected to have that same width and height.
				intFrame.createFrame(workFrame.getWidth(), workFrame.getHeight(), 267, "integral frame", "preview");

				if (menuToolsIntegralFrame.isSelected()) {
					for (int x = 0; x < IDlist.size(); x++) {
						// Every frame ID is added into the single integral frame, summing the
						// whole list.
						intFrame.addToFrame( ( (Integer) IDlist.get(x)).intValue());
					}
					//prepsani aktualniho framu ve workFrame integralnim framem
					workFrame.loadFrameFromID(intFrame.getFrameID());
					//deaktivace ovladacek dusledku integrovaneho meritka
					btnFLeft.setEnabled(false);
					txtFframe.setEnabled(false);
					btnFRight.setEnabled(false);
					slidFrameSelect.setEnabled(false);
					txtFframe.setText("1");
				}

				if (!menuToolsIntegralFrame.isSelected()) {
					activate_controls();
					// frameNumber is zero-based and indexes IDlist. The field shows frameNumber +
					// 1, so frame 0 appears as "1".
					workFrame.loadFrameFromID(((Integer) IDlist.get(frameNumber)).intValue());
					txtFframe.setText(String.valueOf(frameNumber + 1)); //1 to get user recognizable number of frame
				}

				//prekresleni novych pameti v upper screen
				show_picture();
				getParameters();

				//analyza za predpokladu, ze analyza neni vypnuta
				if (!menuOptionsAnalysisOff.isSelected()) {
					// The analysis table is refilled only when analysis is enabled. If it is off,
					// the table keeps its earlier contents.
					JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
					fillAnalysisTableBySelection(analyze.getAnalysis());
				}

			}
		}
	}

	///////////////////////////////////////////////////////////////
	private JPanel mainPanel;
	private JMenuBar mMenuBar = new JMenuBar();
	private JCheckBoxMenuItem menuToolsIntegralFrame = new JCheckBoxMenuItem();

	///////////////////////////////////////////////////////////////

	private JButton btnFLeft;
	private JButton btnFRight;
	private JIntTextField txtFframe;
	private JSlider slidFrameSelect = new JSlider();

}
