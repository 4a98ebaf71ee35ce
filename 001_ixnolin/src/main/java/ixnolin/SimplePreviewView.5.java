package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.mpxutils.HwInfoItemMgr;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPictureObserverInterface;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;

public class SimplePreviewView extends DevView {
   
   private static int sttExpCount;
   private static String sttMpxMode;
   private static boolean sttMirror;
   private static int sttRotate;
   private static boolean sttShowGrid;
   private static String sttLanguage;
   private static int sttRadiationSource;
   private static String sttBiasVoltage;
   public static String language;
   private static PixelmanFuncsInterface mFuncs = SimplePreview.mFuncs;
   private String deviceType;
   private String deviceName;
   private static int sttDotPixCount;
   private static int sttSBXY;
   private static int sttHBIPC;
   private static int sttHTIPC;
   private static int sttSTMIC;
   private static double sttHBRD;
   private static double sttHBIBR;
   private static double sttHTIBR;
   private static double sttSTIR;
   private JCheckBoxMenuItem menuViewMirror = new JCheckBoxMenuItem();
   private JRadioButtonMenuItem menuView0 = new JRadioButtonMenuItem();
   private JRadioButtonMenuItem menuView90 = new JRadioButtonMenuItem();
   private JRadioButtonMenuItem menuView180 = new JRadioButtonMenuItem();
   private JRadioButtonMenuItem menuView270 = new JRadioButtonMenuItem();
   private JMenuItem menuFileSaveMeasurement = new JMenuItem();
   private JRadioButtonMenuItem menuOptionsSourceAm = new JRadioButtonMenuItem("241 Am");
   private JRadioButtonMenuItem menuOptionsSourceUraniumGlass = new JRadioButtonMenuItem();
   private JRadioButtonMenuItem menuOptionsSourceElectrode = new JRadioButtonMenuItem();
   private JRadioButtonMenuItem menuOptionsSourceOther = new JRadioButtonMenuItem();
   private long analysis_total, analysis_dots, analysis_smallblobs, analysis_curlytracks, analysis_heavyblobs, analysis_heavytracks, analysis_straighttracks;
   private MpxFrame workFrame = new MpxFrame(mFuncs);
   private int deviceID;
   private MpxFrame intFrame;

   private ArrayList IDlist = new ArrayList(10);
   private JMpxPicture picDescription = new JMpxPicture();
   private boolean measurementRun = false;
   private boolean observe = true;
   private Dimension minDim = new Dimension();
   private JComponent transferComponent;
   private Rectangle rctgSelection = new Rectangle();
   private JMpxPicturesPanel Picture = new JMpxPicturesPanel();
   private JCheckBox chboxRun2End = new JCheckBox();
   private JSpinner spinAcqCount;
   private JTable tabInfo = new JTable(new DefaultTableModel(tabData.innerData,
	   tabData.header));
    private JTable tabAnalysisBasic = new JTable(new DefaultTableModel(analysisTabDataBasic.innerData,
	    analysisTabDataBasic.header));
    private JTable tabAnalysisExtend = new JTable(new DefaultTableModel(analysisTabDataExtend.innerData,
	    analysisTabDataExtend.header));
   private JLabel lblCompactVAll;

    /**
     * Only 0, 90, 180 and 270 change anything. Other values within 0..270 pass the range check but
     * match no case, so the picture is only repainted. The menu selection, the description picture
     * and sttRotate are kept in step with the picture.
     */
    private void setRotation(int index, int rot) {
	if (rot < 0 || rot > 270) {
	    return;
	}
	JMpxPicture picture = Picture.getPicture(index);
	if (picture == null) {
	    return;
	}
	switch (rot) {
	    case 0:
		this.menuView0.setSelected(true);
		picture.setRotation(0);
		this.picDescription.setRotation(0);
		sttRotate = 0;
		break;
	    case 90:
		this.menuView90.setSelected(true);
		picture.setRotation(90);
		this.picDescription.setRotation(90);
		sttRotate = 90;
		break;
	    case 180:
		this.menuView180.setSelected(true);
		picture.setRotation(180);
		this.picDescription.setRotation(180);
		sttRotate = 180;
		break;
	    case 270:
		this.menuView270.setSelected(true);
		picture.setRotation(270);
		this.picDescription.setRotation(270);
		sttRotate = 270;
		break;
	}
	picture.updatePicture();
    }
    
    /**
     * Nothing changes if no picture exists at index, including the stored sttMirror setting.
     */
    private void setMirrored(int index, boolean mirrored) {
	JMpxPicture picture = Picture.getPicture(index);
	if (picture == null) {
	    return;
	}
	this.menuViewMirror.setSelected(mirrored);
	picture.setMirrored(mirrored);
	picture.updatePicture();
	sttMirror = mirrored;
    }
    
    /**
     * Unlike the rotation and mirror setters, this neither repaints the picture nor updates a menu
     * item.
     */
    private void setGridVisible(int index, boolean visible) {
	JMpxPicture picture = Picture.getPicture(index);
	if (picture == null) {
	    return;
	}

	picture.setGridVisible(visible);
	sttShowGrid = visible;
    }

    /**
     * Adds the per-frame particle counts in partNum to running totals and refreshes column 2 of
     * both analysis tables. partNum must hold at least seven Long values in the order total, dots,
     * small blobs, curly tracks, heavy blobs, heavy tracks, straight tracks. Totals are stored as
     * long but written to the tables cast to int, so values above Integer.MAX_VALUE wrap.
     */
    private void getAllFramesAnalysis(ArrayList partNum) {
	this.analysis_total += ((Long) (partNum.get(0))).longValue();
	this.tabAnalysisExtend.setValueAt((int) this.analysis_total, 1, 2);
	this.analysis_dots += ((Long) (partNum.get(1))).longValue();
	this.tabAnalysisExtend.setValueAt((int) this.analysis_dots, 2, 2);
	this.analysis_smallblobs += ((Long) (partNum.get(2))).longValue();
	this.tabAnalysisExtend.setValueAt((int) this.analysis_smallblobs, 3, 2);
	this.analysis_curlytracks += ((Long) (partNum.get(3))).longValue();
	this.tabAnalysisExtend.setValueAt((int) this.analysis_curlytracks, 4, 2);
	this.analysis_heavyblobs += ((Long) (partNum.get(4))).longValue();
	this.tabAnalysisExtend.setValueAt((int) this.analysis_heavyblobs, 5, 2);
	this.analysis_heavytracks += ((Long) (partNum.get(5))).longValue();
	this.tabAnalysisExtend.setValueAt((int) this.analysis_heavytracks, 6, 2);
	this.analysis_straighttracks += ((Long) (partNum.get(6))).longValue();
	this.tabAnalysisExtend.setValueAt((int) this.analysis_straighttracks, 7, 2);
	// For source 0 (241 Am) small blobs count toward alpha and beta is fixed at "0". For every
	// other source small blobs and curly tracks count as beta instead. The "other" row changes to
	// match.
	if (SimplePreviewView.getRadiationSource() == 0) {
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_smallblobs + (int) this.analysis_heavyblobs + (int) this.analysis_heavytracks, 1, 2);  // alfa
	    this.tabAnalysisBasic.setValueAt("0", 2, 2);                                                                                               // betta
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_dots, 3, 2);                                                                          // gamma
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_straighttracks + (int) this.analysis_curlytracks, 4, 2);                              // zbyle
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_total, 5, 2);                                                                         // spolu

	} else {
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_heavyblobs + (int) this.analysis_heavytracks, 1, 2);   // alfa
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_curlytracks + (int) this.analysis_smallblobs, 2, 2);   // betta
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_dots, 3, 2);                                           // gamma
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_straighttracks, 4, 2);                                 // zbyle
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_total, 5, 2);                                          // spolu

	}
	// The compact label mirrors the cumulative total at extended-table row 1, column 2.
	this.lblCompactVAll.setText(String.valueOf(this.tabAnalysisExtend.getValueAt(1, 2)));
    }

    /**
     * Fills column 1 of both tables from the selection statistics. The indices follow the same
     * seven-entry order as getAllFramesAnalysis. Casts to Long assume the entries are Long,
     * otherwise a ClassCastException occurs.
     */
    private void fillAnalysisTableBySelection(ArrayList CA_selection) {                                                                               // 1 vplni extend tabulku
	this.tabAnalysisExtend.setValueAt(CA_selection.get(0), 1, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(1), 2, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(2), 3, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(3), 4, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(4), 5, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(5), 6, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(6), 7, 1);

	// The basic table groups classes the same way as getAllFramesAnalysis, depending on the
	// radiation source.
	if (SimplePreviewView.getRadiationSource() == 0) { // 2 vplni BASIC TAB alfa
	    this.tabAnalysisBasic.setValueAt(((Long) CA_selection.get(2)) + ((Long) CA_selection.get(4)) + ((Long) CA_selection.get(5)), 1, 1);  // 3 alfa malé shluky,husté shluky,husté trasy
	    this.tabAnalysisBasic.setValueAt("0", 2, 1);                                                                                        // 4 beta = 0
	    this.tabAnalysisBasic.setValueAt(CA_selection.get(1), 3, 1);                                                                             // 5 gamma
	    this.tabAnalysisBasic.setValueAt(((Long) CA_selection.get(6)) + ((Long) CA_selection.get(3)), 4, 1);           // 6 rovné + zakřivené trasy jako other
	    this.tabAnalysisBasic.setValueAt(CA_selection.get(0), 5, 1);                                                                             // 7 spolu = spolu

	} else { // 2 vplni BASIC TAB betta
	    this.tabAnalysisBasic.setValueAt(((Long) CA_selection.get(4)) + ((Long) CA_selection.get(5)), 1, 1);           // 3 alfa ( husté shluky + husté trasy )

	    this.tabAnalysisBasic.setValueAt(((Long) CA_selection.get(2)) + ((Long) CA_selection.get(3)), 2, 1);           // 4 beta
	    this.tabAnalysisBasic.setValueAt(CA_selection.get(1), 3, 1);                                                                             // 5 gamma
	    this.tabAnalysisBasic.setValueAt(CA_selection.get(6), 4, 1);                                                                             // 6 other
	    this.tabAnalysisBasic.setValueAt(CA_selection.get(0), 5, 1);                                                                             // 7 spolu
	}
    }

    //-------------------- drag & drop of files -------------------------------
    private class MyFileTransferHandler extends TransferHandler {

	public MyFileTransferHandler() {
	}

	/**
	 * Accepts every flavor, so a drop without a file list only fails inside importData and is
	 * logged there.
	 */
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] flavors) {
	    return true;
	}

	/**
	 * Only the first file of a dropped list is loaded, on its own LoadFile thread. An empty list
	 * makes iter.next() throw NoSuchElementException, which is not caught here. The method always
	 * returns false, even after a load was started.
	 */
	@Override
	public boolean importData(JComponent comp, Transferable t) {
	    try {
		List l = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
		Iterator iter = l.iterator();
		File file = (File) iter.next();
		String path = file.getCanonicalPath();
		if (path != null) {
		    new LoadFile(path).start();
		}
	    } catch (UnsupportedFlavorException ex) {
		Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
	    } catch (IOException ex) {
		Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
	    }
	    return false;
	}
    }

    //-------------------- Set criteria of clusters analysis ------------------
    private ArrayList getCACriteria() {
	ArrayList CA_criteria = new ArrayList();
	CA_criteria.add(0, this.sttDotPixCount); // Dots
	CA_criteria.add(1, this.sttSBXY);	 //SB xy
	CA_criteria.add(2, this.sttHBIPC);	 //HB Interruptions Pixel Count
	CA_criteria.add(3, this.sttHTIPC);	 //HT Interruptions Pixel Count
	CA_criteria.add(4, this.sttSTMIC);	 //ST Minimum Straight Interval Count
	CA_criteria.add(5, this.sttHBRD);	 //REL DENSITY HB
	CA_criteria.add(6, this.sttHBIBR);	 //INTERRUPTIONS BRANCHES RATIO HB
	CA_criteria.add(7, this.sttHTIBR);	//INTERRUPTIONS BRANCHES RATIO HT	
	CA_criteria.add(8, this.sttSTIR);	 //CONCAVITY RATIO ST

	return CA_criteria;
    }

    //-------------------- Change radiation source 
    private void changeRadiationSource(int sourceType) {
	switch (sourceType) {
	    case 0:				//241 Am
		this.menuOptionsSourceAm.setSelected(true);
		SimplePreviewView.setRadiationSource(0);
		this.tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_SOURCE_AM"), 8, 1);
		this.sttDotPixCount = 4;                 //DotPixelCount
		this.sttSBXY = 2;			  // SB_xy
		this.sttHBIPC = 1;			  // HB Interruptions Pixel Count
		this.sttHTIPC = 1;			  // HT Interruptions Pixel Count
		this.sttSTMIC = 30;                  // ST MinimumStraight Interval Count 
		this.sttHBRD = 1.2;			  // REL DENSITY HB
		this.sttHBIBR = 0.2;			  // INTERRUPTIONS BRANCHES RATIO HB
		this.sttHTIBR = 0.2;			  // INTERRUPTIONS BRANCHES RATIO HT
		this.sttSTIR = 0.9;			  // CONCAVITY RATIO ST
		break;
	    case 1:				//Uranium glass
		this.menuOptionsSourceUraniumGlass.setSelected(true);
		SimplePreviewView.setRadiationSource(1);
		this.tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE_URANIUM_GLASS"), 8, 1);
		this.sttDotPixCount = 3;                 // DotPixelCount
		this.sttSBXY = 3;			  // SB_xy
		this.sttHBIPC = 1;			  // HB Interruptions Pixel Count
		this.sttHTIPC = 7;			  // HT Interruptions Pixel Count
		this.sttSTMIC = 25;                  // ST MinimumStraight Interval Count 
		this.sttHBRD = 1.2;			  // REL DENSITY HB
		this.sttHBIBR = 0.5;			  // INTERRUPTIONS BRANCHES RATIO HB
		this.sttHTIBR = 0.2;			  // INTERRUPTIONS BRANCHES RATIO HT
		this.sttSTIR = 0.9;			  // CONCAVITY RATIO ST
		break;
	    case 2:				// Thorium electrode
		this.menuOptionsSourceElectrode.setSelected(true);
		SimplePreviewView.setRadiationSource(2);
		this.tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE_THORIUM_ELECTRODE"), 8, 1);
		this.sttDotPixCount = 2;                 // DotPixelCount
		this.sttSBXY = 3;			  // SB_xy
		this.sttHBIPC = 1;			  // HB Interruptions Pixel Count
		this.sttHTIPC = 14;			  // HT Interruptions Pixel Count
		this.sttSTMIC = 30;                  // ST MinimumStraight Interval Count 
		this.sttHBRD = 1.2;			  // REL DENSITY HB
		this.sttHBIBR = 0.5;			  // INTERRUPTIONS BRANCHES RATIO HB
		this.sttHTIBR = 0.2;			  // INTERRUPTIONS BRANCHES RATIO HT
		this.sttSTIR = 0.9;			  // CONCAVITY RATIO ST
		break;
	    case 3:				// Other source
		this.menuOptionsSourceOther.setSelected(true);
		SimplePreviewView.setRadiationSource(3);
		this.tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE_OTHER"), 8, 1);
		this.sttDotPixCount = 2;                 // DotPixelCount
		this.sttSBXY = 2;			  // SB_xy
		this.sttHBIPC = 2;			  // HB Interruptions Pixel Count
		this.sttHTIPC = 7;			  // HT Interruptions Pixel Count
		this.sttSTMIC = 20;                  // ST MinimumStraight Interval Count 
		this.sttHBRD = 1.2;			  // REL DENSITY HB
		this.sttHBIBR = 0.5;			  // INTERRUPTIONS BRANCHES RATIO HB
		this.sttHTIBR = 0.2;			  // INTERRUPTIONS BRANCHES RATIO HT
		this.sttSTIR = 0.9;			  // CONCAVITY RATIO ST
		break;
	}
	SimplePreviewView.setRadiationSource(sourceType);
    }

    //-------------------- Set parameters of acquisition ----------------------
    private void setNumAcqParam() {
	int value = (Integer) this.spinAcqCount.getModel().getValue();
	if (value < 1) {
	    value = 1;
	} else if (value >= 1000 && this.chboxRun2End.isSelected()) {
	    value = 1000;
	} else if (value >= 10000 && !this.chboxRun2End.isSelected()) {
	    value = 10000;
	}
	this.spinAcqCount.setValue(value);
	sttExpCount = value;
    }

    /**
     * YES exits without saving. CANCEL (the "save" button) saves first, but only when IDlist has
     * measurements. NO or closing the dialog does nothing. The frame is disposed even if the
     * loader's Exit call fails; that failure is only logged.
     */
    private void exitFunction() {
	Object[] options = {ResourceBundle.getBundle(language).getString("MSG_EXIT_YES"),
	    ResourceBundle.getBundle(language).getString("MSG_EXIT_NO"),
	    ResourceBundle.getBundle(language).getString("MSG_EXIT_SAVE")};
	int dialog = JOptionPane.showOptionDialog(null, ResourceBundle.getBundle(language).getString("MSG_EXIT"),
		"Simple preview", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
	if (dialog == JOptionPane.YES_OPTION) {
	    int rc = mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
	    mFrame.dispose();
	    if (rc != 0) {
		mFuncs.logMsg("ixnolin", "Call function item error: Can´t exit pixelman", 0L);
	    }
	} else if (dialog == JOptionPane.CANCEL_OPTION) {
	    if (!IDlist.isEmpty()) {
		menuFileSaveMeasurement.doClick();
		int rc = mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
		mFrame.dispose();
		if (rc != 0) {
		    mFuncs.logMsg("ixnolin", "Call function item error: Can´t exit pixelman", 0L);
		}
	    } else {
		int rc = mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
		mFrame.dispose();
		if (rc != 0) {
		    mFuncs.logMsg("ixnolin", "Call function item error: Can´t exit pixelman", 0L);
		}
	    }
	}
    }
    
    public SimplePreviewView(final int devID) {
	// Sets the context class loader so ResourceBundle and similar lookups resolve resources from
	// this plugin's loader.
	Thread.currentThread().setContextClassLoader(SimplePreviewView.class.getClassLoader());
	mFuncs = SimplePreview.mFuncs; //core getter
        // sttLanguage+"" makes a null setting become the string "null" rather than throwing. The
        // bundle name is derived from the resulting default locale.
        Locale.setDefault(new Locale(sttLanguage+""));
        language = "ixnolin/language_"+String.valueOf(Locale.getDefault());
	DevInfo devInfo = new DevInfo();
	mFuncs.mpxCtrlGetDevInfo(devID, devInfo);
	deviceType = devInfo.ifaceName;
	deviceName = deviceType + " " + devInfo.chipboardID;

	workFrame.setPicturesPanelInterface(Picture);     // set picture panel to workFrame    
	workFrame.initialize(devID);
	// The selection starts as the whole frame.
	rctgSelection.width = workFrame.getWidth();
	rctgSelection.height = workFrame.getHeight();

	this.layout();
	// The transfer handler is installed after layout(), which must have created mFrame's content
	// pane.
	transferComponent = (JComponent) this.mFrame.getContentPane();
	transferComponent.setTransferHandler(new MyFileTransferHandler());
	this.listeners();
        // Applies the stored source so the thresholds and info table are set before any analysis
        // runs.
        this.changeRadiationSource(this.sttRadiationSource);
	deviceID = devID;

	// Closing the window does nothing by itself, so exit goes through exitFunction and its save
	// prompt.
	this.mFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	this.mFrame.setResizable(true);
	this.mFrame.pack();
	this.mFrame.setVisible(true);  
        
        // The minimum size is set after pack() and setVisible.
        minDim.width = 857;
        minDim.height = 574;
	this.mFrame.setMinimumSize(minDim);
	// Pixel configuration bits are reset only on real hardware, not on dummy or file-based
	// devices. The first argument differs between medipix mode and any other mode.
	if (!deviceType.startsWith("dummy") && !deviceType.contains("file")) {
	    if (this.sttMpxMode.equals("medipix")) {
		cz.renvelin.pixelman.shared.SharedFuncsNative.resetPixCfgBits(4, deviceID);
	    } else {
		cz.renvelin.pixelman.shared.SharedFuncsNative.resetPixCfgBits(5, deviceID);
	    }
	}

	intFrame = new MpxFrame(mFuncs);

	// intFrame matches workFrame in size so the two can be combined pixel for pixel.
	intFrame.initialize(workFrame.getWidth(), workFrame.getHeight());    // create dummy frame same size as work frame
	
	// Replaces the placeholder picture created at construction with the panel's first picture. The
	// observer below attaches to that picture.
	this.picDescription = Picture.getPicture(0);       // set current picture to first one
	
	Picture.registerFileDropObserver(new Observer<String>() {     // register observer, which will react on droping file into graph 
	    @Override
	    public void update(Observable<String> observable, String arg) {
		// File drops onto the picture are ignored while observe is false.
		if (observe) {
		    LoadFile loadFile = new LoadFile(arg);
		    loadFile.start();
		}
	    }

	});
	
	JMpxPictureObserverInterface observ = new JMpxPictureObserverInterface() {
	    @Override
	    public void zoomChanged(JMpxPicture sender, Rectangle rect) {
		rctgSelection = rect;
		SimplePreviewView.this.getParameters();                // get all changed parameters from gui

		// Selection analysis runs only while no measurement is active, because during a run the
		// zoom rectangle changes together with each incoming frame. getParameters() is called
		// first so the criteria handed to JSelectedAnalysis reflect the current GUI state.
		if (!measurementRun) {                  // if measurement is already running, ignore selection (comes together with new frames)
		    JSelectedAnalysis SA = new JSelectedAnalysis(rect, workFrame.getData(),
			    workFrame.getWidth(), getCACriteria());               // take all parameters for analysis, return statistic what is inside rectangle                                                                            
		    ArrayList CA_list = SA.getAnalysis();   //get list of analysis , evaluated from rectangle
		    fillAnalysisTableBySelection(CA_list);
		}
	    }

	    @Override
	    public void popupMenuActivated(JMpxPicture sender, List<Rectangle> rects, int x, int y) {
	    }

	    @Override
	    public void rectanglesChanged(JMpxPicture sender, List<Rectangle> rects) {
	    }

	    @Override
	    public void rectangleResizing(Rectangle rect) {
	    }

	    @Override
	    public void coordinatesChanged(JMpxPicture sender, Point coords) {
                // Coordinates are shown 1-based, so pixel (0,0) appears as "[1,1]".
                SimplePreviewView.this.tabInfo.setValueAt("[" + String.valueOf(coords.x + 1) + "," + String.valueOf(coords.y + 1) + "]", 0, 1);
		// Converts the 2-D cursor position to an index in the row-major data array. With a frame
		// width of 256, the point (3,2) gives 3 + 2*256 = 515. A cursor outside the frame can
		// yield an index past the end, which the catch below turns into 0.
		int absPosition = coords.x + (coords.y * SimplePreviewView.this.workFrame.getWidth());       // count cursor position in data array
		double value = 0.0;                  // if cursor is not in frame area, it counts 0 value
		try{value = SimplePreviewView.this.workFrame.getData().get(absPosition);       
                }catch(IndexOutOfBoundsException exx)
		{
		 value =0.0;
		}
                // Rounds the pixel value to three decimals. For example, 12.34567 becomes 12346
                // after scaling, and 12346/1000 gives 12.346.
                double pixelValue = Math.round(value * 1000.0);
                SimplePreviewView.this.tabInfo.setValueAt(String.valueOf(pixelValue / 1000), 1, 1);
	    }

	    @Override
	    public String getToolTip(JMpxPicture sender, Point coords) {
		return "";
	    }

	    @Override
	    public void onClick(JMpxPicture sender, Point coords, int button) {
	    }

	};
	picDescription.setPictureObserver(observ);
        HwInfoItemMgr hwMg =  new HwInfoItemMgr (SimplePreview.mFuncs, deviceID);      // manager for internal settings such as Bias or Threshold values
        // Restores the last used bias voltage to the device's "HV" item.
        hwMg.setHwInfoItem("HV",sttBiasVoltage);                        // set last Bias value used

    }

}
