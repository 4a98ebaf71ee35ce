/*
 * Builds a device preview window. The window acquires detector frames or loads them from files,
 * draws the selected frame as a colour-mapped picture, and counts particle clusters in a
 * rectangular selection of that frame. The constructor reads the static stt* settings, builds
 * every menu and panel in layout(), then wires all handlers in listeners(). Those statics must be
 * seeded before construction, and listeners() must follow layout() because it dereferences the
 * buttons, fields and analysis items that layout() creates. Frames are held by the host and
 * addressed by integer IDs kept in IDlist, while workFrame holds the one on show and feeds
 * show_picture, getParameters and JSelectedAnalysis. Acquisition (thrMeasurement), file loading
 * (LoadFile) and the offline histograms run on threads of their own and hand the controls back
 * through activate_controls or threadEnd; the running analysis totals grow across frames until a
 * new load or measurement resets them.
 */
package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.easyapi.Frame;
import cz.renvelin.pixelman.shared.easyapi.HwInfos;
import cz.renvelin.pixelman.shared.gui.ExtFileFilter;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.mpxutils.HwInfoItemMgr;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPictureObserverInterface;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * The window (mFrame), the parent frame used for the confirm dialogs (mParentFrame) and the other
 * DevView members are inherited; this class fills that window with its own menu bar and panels.
 */
public class SimplePreviewView extends DevView {

    /* program description*/
    private final String programVersion = "1.3";

    /* persistent settings */
    static private boolean sttFiniteCounts;
    /**
     * These settings are held in statics, so every instance in the same JVM shares them. The
     * static getters and setters near the end read and seed them, and the handlers write them back
     * as the user changes a control. sttFiniteCounts mirrors the run-to-end check box, which in
     * thrMeasurement turns the fixed frame count into a rolling buffer of the newest frames.
     */
    static private boolean sttIntegralMode;
    /**
     * Initial value of the acquisition-count spinner. SpinnerNumberModel throws for a value below
     * its minimum of 1, so this must be at least 1 before the window is built; setNumAcqParam
     * later clamps and stores it.
     */
    static private int sttExpCount;
    static private double sttExpTime;
    static private double sttDelay;
    static private String sttMpxMode;
    /**
     * Slider state as a triple: index 0 is the slider minimum, 1 its maximum and 2 its value.
     * layout() applies them in that order, and the slider mouse handlers copy them back on
     * release.
     */
    static private final int[] sttSliderMin = new int[3];
    static private final int[] sttSliderMax = new int[3];
    /**
     * Index into colormaps. JComboBox.setSelectedIndex throws for an index outside 0 to 5, so a
     * stored value out of that range breaks layout().
     */
    static private int sttColorMap;
    static private boolean sttAutoRange;
    /**
     * Index into the autorange choices, 0 to 4; show_picture maps it to a pair of fractiles.
     */
    static private int sttRange;
    /**
     * 0 selects the basic analysis table, 1 the extended one and 2 turns analysis off; layout()
     * and the analysis menu handlers use exactly these three values.
     */
    static private int sttAnalysis;
    static private boolean sttMirror;
    /**
     * Rotation in degrees. Only 0, 90, 180 and 270 select a menu item in layout(); any other value
     * leaves the rotation group with no selection.
     */
    static private int sttRotate;
    static private boolean sttShowGrid;
    static private boolean sttOverWarn;
    static private boolean sttUnderWarn;
    /**
     * Directory the file dialogs open in. Each dialog that returns a file stores here the
     * directory it ended in.
     */
    static private String sttLastDir;
    /**
     * Language code used as the default Locale and, through it, as the suffix of the resource
     * bundle name. layout() selects the EN or CZ item only for "en" or "cz".
     */
    static private String sttLanguage;
    /**
     * Radiation source index, 0 to 3. The analysis code reads it to decide how cluster kinds are
     * grouped into the basic table.
     */
    static private int sttRadiationSource;
    /**
     * Bias value in volts, held as text. The constructor writes it to the device's "HV" item, and
     * the bias dialog stores each accepted value here.
     */
    static private String sttBiasVoltage;
    
    //rotate values
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    
    /**
     * Base name of the resource bundle that every label is looked up in, for example
     * "ixnolin/language_en". The constructor also hands it to the shared input validator so its
     * messages use the same bundle.
     */
    public static String language;
   
    /* Pixelman functions */
    private static PixelmanFuncsInterface mFuncs = SimplePreview.mFuncs;
    /**
     * Helper the Help menu uses to open the online help and the web page.
     */
    private JSPFunctions jspFuncs = new JSPFunctions();

    /* device description*/
    private String deviceType;
    private String deviceName;
    /**
     * Nine cluster-analysis criteria. changeRadiationSource sets them as a group, and
     * getCACriteria passes them to JSelectedAnalysis in a fixed order; being static, they are
     * shared by all instances.
     */
    private static int sttDotPixCount;
    private static int sttSBXY;
    private static int sttHBIPC;
    private static int sttHTIPC;
    private static int sttSTMIC;
    private static double sttHBRD;
    private static double sttHBIBR;
    private static double sttHTIBR;
    private static double sttSTIR;

    /*****************
     *  Menu items   *
     *****************/
    private JMenuBar mMenuBar = new JMenuBar();
    //main items
    private JMenu menuFile = new JMenu();
    private JMenu menuView = new JMenu();
    private JMenu menuTools = new JMenu();
    private JMenu menuOptions = new JMenu();
    private JMenu menuHelp = new JMenu();

    //view
    private JCheckBoxMenuItem menuViewMirror = new JCheckBoxMenuItem();
    private JMenu menuViewRotate = new JMenu();
    private JRadioButtonMenuItem menuView0 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuView90 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuView180 = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuView270 = new JRadioButtonMenuItem();
    private JCheckBoxMenuItem menuViewGrid = new JCheckBoxMenuItem();
    private JMenu menuViewWarning = new JMenu();
    private JCheckBoxMenuItem menuViewWarningUnder = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem menuViewWarningOver = new JCheckBoxMenuItem();
    
    //file
    private JMenuItem menuFileLoad = new JMenuItem();
    private JMenuItem menuFileSave = new JMenuItem();
    private JMenuItem menuFileSetFDFile = new JMenuItem();
    private JMenuItem menuFileSetFDPath = new JMenuItem();
    private JMenuItem menuFileSaveMeasurement = new JMenuItem();
    private JMenuItem menuFileExportPicture = new JMenuItem();
    private JMenuItem menuFileExportAllPictures = new JMenuItem();
    private JMenuItem menuFileRestart = new JMenuItem();
    private JMenuItem menuFileExit = new JMenuItem();

    /**
     * layout() replaces this with a fresh group before the rotation items are added.
     */
    private ButtonGroup rotateGroup = new ButtonGroup();
   
    //tools
    private JMenu menuToolsHistograms = new JMenu();
    private JMenuItem menuToolsHistogramsSizes = new JMenuItem();
    private JMenuItem menuToolsHistogramsAllSizes = new JMenuItem();
    private JMenuItem menuToolsHistogramsVolumes = new JMenuItem();
    private JMenuItem menuToolsHistogramsAllVolumes = new JMenuItem();
    private JMenuItem menuToolsHistogramsRate = new JMenuItem();
    private JMenuItem menuToolsHistogramTotalEnergy = new JMenuItem();
    private JMenuItem menuToolsHistogramsAll = new JMenuItem();
    private JMenuItem menuToolsPictureHistogram = new JMenuItem();
    private JCheckBoxMenuItem menuToolsIntegralFrame = new JCheckBoxMenuItem();
    private JMenuItem menuToolsSnapshot = new JMenuItem();

    //options
    private JMenu menuOptionsSource = new JMenu();
    private ButtonGroup menuOptionsSourceGroup = new ButtonGroup();
    private JRadioButtonMenuItem menuOptionsSourceAm = new JRadioButtonMenuItem("241 Am");
    private JRadioButtonMenuItem menuOptionsSourceUraniumGlass = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuOptionsSourceElectrode = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuOptionsSourceOther = new JRadioButtonMenuItem();
    //options
    private JMenu menuOptionsMpxmode = new JMenu();
    private ButtonGroup menuModegroup = new ButtonGroup(); 
    private JRadioButtonMenuItem menuOptionsMpxmodeMedipix = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuOptionsMpxmodeTimepix = new JRadioButtonMenuItem();
    private JMenu menuOptionsAnalysis = new JMenu();
    private ButtonGroup menuAnalysisgroup = new ButtonGroup(); 
    /**
     * These are created in layout(), so they stay null until layout() has run. listeners() adds
     * handlers to them and must not run earlier.
     */
    private JRadioButtonMenuItem menuOptionsAnalysisBasic;
    private JRadioButtonMenuItem menuOptionsAnalysisExtend;
    private JRadioButtonMenuItem menuOptionsAnalysisOff;
    private JMenuItem menuOptionsBias = new JMenuItem();
    private JMenuItem menuOptionsRestoreSettings = new JMenuItem();
    //Language
    private JMenu menuOptionsLanguage = new JMenu();
    private ButtonGroup menuLanguageGroup = new ButtonGroup(); 
    private JRadioButtonMenuItem menuOptionsLanguageEN = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuOptionsLanguageCZ = new JRadioButtonMenuItem();
   
    //help
    private JMenuItem menuHelpMX10Web = new JMenuItem();
    private JMenuItem menuHelpHelp = new JMenuItem();
    private JMenuItem menuHelpAbout = new JMenuItem();

    /* analysis counts */
    private long analysis_total;
    /**
     * Running sums of each cluster kind over all frames analysed since the last reset.
     * loadAndAnalyze and closeFrames zero them, and getAllFramesAnalysis adds to them.
     */
    private long analysis_dots;
    private long analysis_smallblobs;
    private long analysis_curlytracks;
    private long analysis_heavyblobs;
    private long analysis_heavytracks;
    private long analysis_straighttracks;

    /* icons */
    private URL imageURL;
    /**
     * Scratch holders reused by every icon swap; they carry no state from one handler to the next.
     */
    private ImageIcon icon;

    /* frames */
    private MpxFrame workFrame = new MpxFrame(SimplePreview.mFuncs); // the table of the plugin as last initialized
    /**
     * Copied from the constructor argument only after listeners() has run. The handlers read it
     * only when they fire, by which time it is set.
     */
    private int deviceID;
    /**
     * Running sum of frames in integral mode. It is created the same size as workFrame and reused
     * by thrMeasurement and createIntegralFrame.
     */
    private MpxFrame intFrame;
    int[] outAnalysisID = new int[1];
    /**
     * IDs of the frames of the current file or measurement, in frame order, so the frame the user
     * sees as number n is IDlist.get(n - 1). loadAndAnalyze and closeFrames close the frames and
     * clear the list.
     */
    private ArrayList IDlist = new ArrayList(10);
    /**
     * The constructor makes this the first picture of the panel, so it is the same object that
     * setRotation updates through Picture.getPicture(0).
     */
    private JMpxPicture picDescription = new JMpxPicture();
    /**
     * Zero-based index into IDlist of the frame on show; the navigation handlers derive it from
     * the one-based text in txtFframe.
     */
    private int frameNumber;
    /**
     * True while the acquisition loop should go on. thrMeasurement checks it at the top of each
     * pass, so clearing it stops the loop after the frame in progress.
     */
    private boolean measurementRun = false;
    /**
     * True when the Start button will start a measurement, false while one runs and the button
     * acts as Stop. getAcqPars clears it and threadEnd sets it again.
     */
    private boolean start_state = true;
    /**
     * Gates the picture's file-drop observer: a drop starts a LoadFile only while this is true,
     * and deactivateControls clears it while work runs.
     */
    private boolean observe = true;

    /**
     * Minimum window size, also the size the window is reset to when settings are restored.
     */
    private Dimension minDim = new Dimension();
    private boolean underWarning;
    private boolean overWarning;
    /**
     * The window's content pane. Its TransferHandler is removed while work runs and put back
     * afterwards, which turns file drops on the window off and on.
     */
    private JComponent transferComponent;
    /**
     * Whether histograms are built for the extended cluster kinds. It is static and is set by
     * setAnalysis and by the analysis menu items.
     */
    private static boolean extend_analysis = false;//default is basic
    /**
     * Time in milliseconds when the current measurement started; TIM shows the time elapsed since
     * then.
     */
    private long startTime;
    /**
     * Timer for the clock label, created in listeners(). It is started when a measurement starts
     * and stopped in threadEnd.
     */
    Timer TIM;
    /**
     * Selection that the analysis and the selection totals are computed on. The constructor sets
     * it to the whole frame, and each zoom replaces it.
     */
    private Rectangle rctgSelection = new Rectangle();

    /**
     * Each online histogram window is paired with an observer. The observer stays null until its
     * window is first opened, so every exists check catches the NullPointerException and treats it
     * as "no window".
     */
    private OnlineVolumeHistogramObserver hVolObs;
    OnlineVolumeHistogram vHist;
    private OnlineVolumesHistogramObserver hVolAllObs;
    OnlineVolumesHistogram vAllHist;
    private OnlineSizesHistogramObserver hSizeAllObs;
    OnlineSizesHistogram sAllHist;
    private OnlineSizeHistogramObserver hSizeObs;
    OnlineSizeHistogram sHist;
    private OnlineRateHistogramObserver hRateObs;
    OnlineRateHistogram rHist;
    private OnlineEnergyHistogramObserver hEnergyObs;
    OnlineEnergyHistogram eHist;

    /**
     * Set when a long acquisition is aborted, so the frame in progress is not added to the
     * integral frame.
     */
    private boolean threadInteruption = false;

    /**
     * True once the newest frame has been summed into intFrame and closed. closeFrames then skips
     * closing the IDs in IDlist, and createIntegralFrame refuses to run.
     */
    private boolean frameIsIntegral = false;
    /*********************
     * GUI objects       *
     *********************/
    //main panel
    private JPanel mainPanel;
    //panels
    private JPanel toolbarPanel = new JPanel(new MigLayout("", "", ""));
    /**
     * The picture grows with the window, while the other panels keep fixed widths.
     */
    private JPanel picturePanel = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
    private JPanel allSettingPanel = new JPanel(new MigLayout("hidemode 3", "", "-4[][][]"));
    private JPanel acqPanel = new JPanel(new MigLayout("hidemode 3", "[][]", "-6[][]"));
    private JPanel settingPanel = new JPanel(new MigLayout("hidemode 3", "[][]", "-6[][]"));
    private JPanel analysisPanel = new JPanel(new MigLayout("hidemode 3", "", "-6[][][]"));
    private JPanel controlPanel = new JPanel(new MigLayout("", "[]20[]10[]10[]", ""));
    //info panel
    private JPanel infoPanel = new JPanel(new MigLayout("", "", ""));
    //buttons
    private JButton btnOpen;
    private JButton btnSave;
    private JButton btnRotateRight;
    private JButton btnRotateLeft;
    private JButton btnMirror;
    private JButton btnGrid;
    private JButton btnUnzoom;
    private JLabel lblWarning;

    //picture
    private JMpxPicturesPanel Picture = new JMpxPicturesPanel();
    //acquisition
    private JCheckBox chboxRun2End = new JCheckBox();
    private JCheckBox chboxIntegral = new JCheckBox();
    private JLabel lblAcqCount = new JLabel();
    private SpinnerNumberModel spinAcqCountModel;
    private JSpinner spinAcqCount;
    private JLabel lblAcqTime = new JLabel();
    private JDoubleTextField txtfAcqTime;
    private JLabel lblDelay = new JLabel();
    private JDoubleTextField txtFDelay;
    private JLabel lblAcqProgress = new JLabel();
    /**
     * The text is fixed from sttExpCount when the field is initialised, and it is rewritten on
     * each start and after each frame.
     */
    private JLabel lblProgress = new JLabel("0/" + sttExpCount);
    private JLabel lblMpxModeText;
    private JLabel lblMpxMode = new JLabel();
    private JLabel lblTime = new JLabel("0 s");
    //settings
    private JLabel lblMinLevel = new JLabel();
    private JDoubleTextField txtFMinLevel;
    private JSlider slidMin = new JSlider();
    private JLabel lblMaxLevel = new JLabel();
    private JDoubleTextField txtFMaxLevel;
    private JSlider slidMax = new JSlider();
    private JCheckBox chboxAutoRange = new JCheckBox();
    String[] autorange = {
        "Min-max", "0,001-0,999", "0,005-0,995", "0,01-0,99",
        "0,05-0,95"
    };
    /**
     * The choices map by index to the fractile pairs in show_picture: 0 uses the frame's min and
     * max, 1 the 0.001 and 0.999 fractiles, and so on up to 4 for 0.05 and 0.95.
     */
    private JComboBox comboAutoRange = new JComboBox(autorange);
    private JLabel lblSetCMap = new JLabel();
    /**
     * The index order here is the colour-map number given to workFrame.setColorMap.
     */
    private static String[] colormaps = {"Gray", "Jet", "Hot", "Cool", "Inverted gray", "HSL"};
    private JComboBox comboSetCMap = new JComboBox(colormaps);
    /**
     * Column 0 holds the labels and column 1 the values. The rows are: 0 cursor position, 1 pixel
     * value, 2 minimum, 3 maximum, 4 pixel count, 5 total of the whole frame, 6 total of the
     * selection, 7 frame count and 8 radiation source.
     */
    private JTable tabInfo = new JTable(new DefaultTableModel(tabData.innerData, tabData.header));
    /**
     * Rows 1 to 5 are alpha, beta, gamma, other and total. Column 1 counts the current selection
     * and column 2 all frames so far.
     */
    private JTable tabAnalysisBasic = new JTable(new DefaultTableModel(analysisTabDataBasic.innerData, analysisTabDataBasic.header));
    /**
     * Rows 1 to 7 follow the order of the analysis list: total, dots, small blobs, curly tracks,
     * heavy blobs, heavy tracks, straight tracks. The columns are as in the basic table.
     */
    private JTable tabAnalysisExtend = new JTable(new DefaultTableModel(analysisTabDataExtend.innerData, analysisTabDataExtend.header));

    private JLabel lblPos = new JLabel();
    private JButton btnStart;
    private JButton btnFLeft;
    private JButton btnFRight;
    private JIntTextField txtFframe;
    private JProgressBar progress = new JProgressBar();
    private JSlider slidFrameSelect = new JSlider();
    private JLabel lblCompactVTotal;
    private JLabel lblCompactVAll;
    private JLabel lblCompactVPixCount;

    /**
     * Builds and shows the window for device devID. The static settings, in particular sttLanguage
     * and sttMpxMode, must be set beforehand, because both are dereferenced here and in layout().
     */
    public SimplePreviewView(final int devID) {
	Thread.currentThread().setContextClassLoader(SimplePreviewView.class.getClassLoader());
	mFuncs = SimplePreview.mFuncs; //core getter
        // sttLanguage + "" yields the text "null" when no language was set.
        Locale.setDefault(new Locale(sttLanguage+""));
        // With sttLanguage "en", the default locale prints as "en", which gives the bundle name
        // "ixnolin/language_en".
        language = "ixnolin/language_"+String.valueOf(Locale.getDefault());
        cz.renvelin.pixelman.shared.gui.validation.AbstractInputValidator.language = language;
	DevInfo devInfo = new DevInfo();
	// Fills devInfo. Its interface name becomes deviceType, which decides, below and in layout(),
	// whether the device-only menu items and the pixel configuration apply.
	mFuncs.mpxCtrlGetDevInfo(devID, devInfo);
	deviceType = devInfo.ifaceName;
	deviceName = deviceType + " " + devInfo.chipboardID;

	// The panel is attached before initialize so that the frame has a picture to draw into.
	workFrame.setPicturesPanelInterface(Picture);     // set picture panel to workFrame    
	workFrame.initialize(devID);
	// The selection starts as the whole frame, so the analysis and the totals cover every pixel
	// until the user zooms.
	rctgSelection.width = workFrame.getWidth();
	rctgSelection.height = workFrame.getHeight();

	// layout() must come first, because it creates the components that the transfer handler,
	// listeners() and changeRadiationSource use.
	this.layout();
	transferComponent = (JComponent) this.mFrame.getContentPane();
	transferComponent.setTransferHandler(new MyFileTransferHandler());
	this.listeners();
        // Reapplies the stored source, which fills the analysis criteria and the source row of
        // tabInfo. It needs the menus and table that layout() built.
        this.changeRadiationSource(this.sttRadiationSource);
	deviceID = devID;

	this.mFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	this.mFrame.setResizable(true);
	this.mFrame.pack();
	this.mFrame.setVisible(true);  
        
        // The window may not shrink below 857 by 574 pixels.
        minDim.width = 857;
        minDim.height = 574;
	this.mFrame.setMinimumSize(minDim);
	// Dummy and file devices have no pixel configuration to reset. A real device gets the mode
	// code matching sttMpxMode, the same codes the Mode menu items send.
	if (!deviceType.startsWith("dummy") && !deviceType.contains("file")) {
	    if (this.sttMpxMode.equals("medipix")) {
		cz.renvelin.pixelman.shared.SharedFuncsNative.resetPixCfgBits(4, deviceID);
	    } else {
		cz.renvelin.pixelman.shared.SharedFuncsNative.resetPixCfgBits(5, deviceID);
	    }
	}

	// Buffer for the integral sum, sized like the work frame so that each acquired frame can be
	// added to it.
	intFrame = new MpxFrame(mFuncs);

	intFrame.initialize(workFrame.getWidth(), workFrame.getHeight());    // create dummy frame same size as work frame
	
	this.picDescription = Picture.getPicture(0);       // set current picture to first one
	
	// A drop onto the picture starts a background load, but only while observe is true, so a drop
	// during a measurement or a load is ignored.
	Picture.registerFileDropObserver(new Observer<String>() {     // register observer, which will react on droping file into graph 
	    @Override
	    public void update(Observable<String> observable, String arg) {
		if (observe) {
		    LoadFile loadFile = new LoadFile(arg);
		    loadFile.start();
		}
	    }

	});
	
	// Picture callbacks: a zoom becomes the analysis selection, and a cursor move updates the
	// position and value rows of tabInfo; the other callbacks do nothing.
	JMpxPictureObserverInterface observ = new JMpxPictureObserverInterface() {
	    @Override
	    public void zoomChanged(JMpxPicture sender, Rectangle rect) {
		rctgSelection = rect;
		// Refreshes min, max, pixel count and totals for the new selection before the analysis
		// runs, so both tables agree.
		SimplePreviewView.this.getParameters();                // get all changed parameters from gui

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
                // The shown coordinates are one-based, so pixel [0,0] appears as [1,1].
                SimplePreviewView.this.tabInfo.setValueAt("[" + String.valueOf(coords.x + 1) + "," + String.valueOf(coords.y + 1) + "]", 0, 1);
		// Row-major index: with width 256, cursor (3,2) gives 3 + 2*256 = 515. A cursor below the
		// last row gives an index past the data, and the catch then shows 0.
		int absPosition = coords.x + (coords.y * SimplePreviewView.this.workFrame.getWidth());       // count cursor position in data array
		double value = 0.0;                  // if cursor is not in frame area, it counts 0 value
		try{value = SimplePreviewView.this.workFrame.getData().get(absPosition);       
                }catch(IndexOutOfBoundsException exx)
		{
		 value =0.0;
		}
                // Keeps three decimals: 12.34567 becomes round(12345.67) = 12346, shown as 12.346.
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
        // Puts the last bias the user accepted back onto the device.
        hwMg.setHwInfoItem("HV",sttBiasVoltage);                        // set last Bias value used

    }

		/**
		 * Layout for main window
		 */
		private void layout(){
			//Main panel initialization
			mFrame.add(mainPanel = new JPanel(new MigLayout("hidemode 1","[][][]","[][top]")));

			//initialize main window
			mMenuBar.add(menuFile);
			// Every text is fetched from the bundle named by language at build time. A change of
			// language therefore shows only after the window is built again, and the language
			// items exit the application for that reason.
			menuFile.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE"));
			mFrame.setJMenuBar(mMenuBar);
			
			//add menu to main window
			menuView.setText(
					ResourceBundle.getBundle(language).getString("MENU_VIEW"));
			mMenuBar.add(menuView);
			menuTools.setText(
					ResourceBundle.getBundle(language).getString("MENU_TOOLS"));
			mMenuBar.add(menuTools);
			menuOptions.setText(
					ResourceBundle.getBundle(language).getString("MENU_OPTIONS"));
			mMenuBar.add(menuOptions);
			menuHelp.setText(
					ResourceBundle.getBundle(language).getString("MENU_HELP"));
			mMenuBar.add(menuHelp);
			
			//add items to submenu
			menuFileLoad.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_LOAD"));
			menuFile.add(menuFileLoad);
			menuFileSave.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_SAVE"));
			menuFile.add(menuFileSave);
			menuFileSetFDFile.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_SETFDFILE"));
			menuFileSetFDPath.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_SETFDPATH"));
			// Choosing the source file or folder of a file device applies only to such a device,
			// so these items are added only when the type starts with "filedevice".
			if (this.deviceType.startsWith("filedevice")) {
				menuFile.add(menuFileSetFDFile);
				menuFile.add(menuFileSetFDPath);
			}
			
			menuFileSaveMeasurement.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_SAVE_MEASUREMENT"));
			// The export items start disabled. loadAndAnalyze enables picture export, and
			// threadEnd enables all three once frames exist.
			menuFileSaveMeasurement.setEnabled(false);
			menuFile.add(menuFileSaveMeasurement);
			menuFileExportPicture.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_EXPORT_PICTURE"));
			menuFileExportPicture.setEnabled(false);
			menuFile.add(menuFileExportPicture);
			menuFileExportAllPictures.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_EXPORT_ALL_PICTURES"));
			menuFileExportAllPictures.setEnabled(false);
			menuFile.add(menuFileExportAllPictures);
			menuFileRestart.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_RESTART"));
			// Restart revives real hardware only, so dummy and file devices do not get this item.
			if (!(this.deviceType.startsWith("filedevice") || this.deviceType.startsWith("dummy") )) {				
				menuFile.addSeparator();
				menuFile.add(menuFileRestart);
				menuFile.addSeparator();
			}
			menuFileExit.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_EXIT"));
			menuFile.add(menuFileExit);
			
			
			menuViewMirror.setText(
					ResourceBundle.getBundle(language).getString("MENU_VIEW_MIRROR"));
			menuView.add(menuViewMirror);
			// The menu states start from the stored settings, so the menus match the picture,
			// which is set from the same statics further down.
			menuViewMirror.setSelected(sttMirror);
			menuViewRotate.setText(
				ResourceBundle.getBundle(language).getString("MENU_VIEW_ROTATE"));
			menuView.add(menuViewRotate);
			// A new group replaces the field's group, and the items are created here, overwriting
			// the instances from the field initialisers.
			rotateGroup = new ButtonGroup();
			menuViewRotate.add(menuView0 = new JRadioButtonMenuItem("0\u00b0"));
			rotateGroup.add(menuView0);
			menuViewRotate.add(menuView90 = new JRadioButtonMenuItem("90"));
			rotateGroup.add(menuView90);
			menuViewRotate.add(menuView180 = new JRadioButtonMenuItem("180"));
			rotateGroup.add(menuView180);
			menuViewRotate.add(menuView270 = new JRadioButtonMenuItem("270"));
			rotateGroup.add(menuView270);
			// Selects the item that matches the stored angle; a value outside the four angles
			// selects none.
			switch(sttRotate){
			    case 0: menuView0.setSelected(true); break;
			    case 90: menuView90.setSelected(true); break;
			    case 180: menuView180.setSelected(true); break;
			    case 270: menuView270.setSelected(true); break;
			    default: break;
			}
			this.menuViewGrid.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_GRID"));
			this.menuViewGrid.setSelected(sttShowGrid);
			this.menuView.add(this.menuViewGrid);
			this.menuView.add(this.menuViewWarning);
			this.menuViewWarning.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_WARNING"));
			this.menuViewWarning.add(this.menuViewWarningUnder);
			this.menuViewWarningUnder.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_WARNING_UNDER"));
			this.menuViewWarningUnder.setSelected(sttUnderWarn);
			this.menuViewWarning.add(this.menuViewWarningOver);
			this.menuViewWarningOver.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_WARNING_OVER"));
			this.menuViewWarningOver.setSelected(sttOverWarn);
			
			menuTools.add(menuToolsHistograms);
			menuToolsHistograms.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS"));

			this.menuToolsHistogramsRate.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_RATE"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsRate);
			this.menuToolsHistogramsAllVolumes.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_ALL_VOLUMES"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsAllVolumes);
			this.menuToolsHistogramsVolumes.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_VOLUMES"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsVolumes);
			this.menuToolsHistogramsAllSizes.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_ALL_SIZES"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsAllSizes);
			this.menuToolsHistogramsSizes.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_SIZES"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsSizes);
			this.menuToolsHistograms.add(this.menuToolsHistogramTotalEnergy);
			this.menuToolsHistogramTotalEnergy.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_TOTAL_ENERGY"));
			this.menuToolsHistogramsAll.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_ALL"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsAll);

			this.menuToolsPictureHistogram.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_PICTURE_HISTOGRAM"));
			this.menuTools.add(this.menuToolsPictureHistogram);
			// Enabled once frames exist: at the end of loadAndAnalyze and in threadEnd.
			this.menuToolsPictureHistogram.setEnabled(false);

			this.menuToolsIntegralFrame.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_INTEGRAL_FRAME"));
			// activate_controls enables this when more than one frame is loaded and integral mode
			// is off.
			this.menuToolsIntegralFrame.setEnabled(false);
			this.menuTools.add(this.menuToolsIntegralFrame);

			this.menuToolsSnapshot.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_SNAPSHOT"));
			this.menuTools.add(this.menuToolsSnapshot);

			this.menuOptionsSource.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE"));
			this.menuOptions.add(this.menuOptionsSource);

			this.menuOptionsSource.add(this.menuOptionsSourceAm);
			this.menuOptionsSourceGroup.add(this.menuOptionsSourceAm);

			this.menuOptionsSourceUraniumGlass.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE_URANIUM_GLASS"));
			this.menuOptionsSource.add(this.menuOptionsSourceUraniumGlass);
			this.menuOptionsSourceGroup.add(this.menuOptionsSourceUraniumGlass);

			this.menuOptionsSourceElectrode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE_THORIUM_ELECTRODE"));
			this.menuOptionsSource.add(this.menuOptionsSourceElectrode);
			this.menuOptionsSourceGroup.add(this.menuOptionsSourceElectrode);

			this.menuOptionsSourceOther.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE_OTHER"));
			this.menuOptionsSource.add(this.menuOptionsSourceOther);
			this.menuOptionsSourceGroup.add(this.menuOptionsSourceOther);

			this.menuOptionsMpxmode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE"));
			// The counting/energy mode is a hardware setting, so the menu is offered only for
			// devices that are neither file nor dummy. The selection below is still set, so
			// lblMpxMode and the measurement code find one item selected.
			if (!(this.deviceType.startsWith("filedevice") || this.deviceType.startsWith("dummy") )) {
				this.menuOptions.add(this.menuOptionsMpxmode);
			}
			this.menuModegroup = new ButtonGroup();
			this.menuOptionsMpxmodeMedipix.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_COUNTING"));
			this.menuOptionsMpxmode.add(this.menuOptionsMpxmodeMedipix);
			this.menuModegroup.add(this.menuOptionsMpxmodeMedipix);

			this.menuOptionsMpxmodeTimepix.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_ENERGY"));
			this.menuOptionsMpxmode.add(this.menuOptionsMpxmodeTimepix);
			this.menuModegroup.add(this.menuOptionsMpxmodeTimepix);

			// Any stored mode other than "medipix", including null, selects the energy mode.
			if("medipix".equals(sttMpxMode)) 
					this.menuOptionsMpxmodeMedipix.setSelected(true);
			else 
				this.menuOptionsMpxmodeTimepix.setSelected(true);

			this.menuOptions.add(this.menuOptionsAnalysis);
			this.menuOptionsAnalysis.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_ANALYSIS"));
			this.menuAnalysisgroup = new ButtonGroup();
			
			// For sttAnalysis 0, 1 or 2, exactly one of the three analysis items ends up selected,
			// and the group keeps them exclusive.
			this.menuOptionsAnalysis.add(menuOptionsAnalysisBasic = new JRadioButtonMenuItem(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_ANALYSIS_BASIC")));
			if(sttAnalysis==0)
			  menuOptionsAnalysisBasic.setSelected(true);
			    else
			   menuOptionsAnalysisBasic.setSelected(false);
			menuAnalysisgroup.add(menuOptionsAnalysisBasic);
			
			this.menuOptionsAnalysis.add(menuOptionsAnalysisExtend = new JRadioButtonMenuItem(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_ANALYSIS_EXTEND")));
			menuAnalysisgroup.add(menuOptionsAnalysisExtend);
			if(sttAnalysis==1)
			   menuOptionsAnalysisExtend.setSelected(true);
			     else
			   menuOptionsAnalysisExtend.setSelected(false);
			
		    this.menuOptionsAnalysis.add(menuOptionsAnalysisOff = new JRadioButtonMenuItem(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_ANALYSIS_OFF")));
			this.menuOptionsAnalysis.add(menuOptionsAnalysisOff);
			menuAnalysisgroup.add(menuOptionsAnalysisOff);
			if(sttAnalysis==2)
			   menuOptionsAnalysisOff.setSelected(true);
			      else
			   menuOptionsAnalysisOff.setSelected(false);

			// Hardware bias applies only to real devices. Otherwise the field's initial item
			// remains, attached to no menu, so the handler added in listeners() still has an
			// object to attach to.
			if (!(this.deviceType.startsWith("filedevice") || this.deviceType.startsWith("dummy") )) {
				this.menuOptions.add(this.menuOptionsBias = new JMenuItem(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_BIAS")));
			}
			
			this.menuOptions.add(this.menuOptionsRestoreSettings);
			this.menuOptionsRestoreSettings.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_RESTORE_SETTINGS"));

			
			this.menuOptions.add(this.menuOptionsLanguage);
			this.menuOptionsLanguage.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_LANGUAGE"));
			this.menuLanguageGroup.add(this.menuOptionsLanguageCZ = new JRadioButtonMenuItem("CZ"));
			this.menuLanguageGroup.add(this.menuOptionsLanguageEN = new JRadioButtonMenuItem("EN"));
			this.menuOptionsLanguage.add(this.menuOptionsLanguageEN);
			this.menuOptionsLanguage.add(this.menuOptionsLanguageCZ);
			
			// A code other than "en" or "cz" leaves both language items unselected.
			if(sttLanguage.equals("en"))
			  this.menuOptionsLanguageEN.setSelected(true);
			else if(sttLanguage.equals("cz"))
			  this.menuOptionsLanguageCZ.setSelected(true);	

			this.menuHelp.add(menuHelpMX10Web);
			this.menuHelpMX10Web.setText(ResourceBundle.getBundle(language).getString("MENU_HELP_MX10_WEB"));
			
			this.menuHelp.add(this.menuHelpHelp);
			this.menuHelp.addSeparator();
			this.menuHelpHelp.setText(ResourceBundle.getBundle(language).getString("MENU_HELP_CONTENTS"));

			this.menuHelp.add(this.menuHelpAbout);
			this.menuHelpAbout.setText(ResourceBundle.getBundle(language).getString("MENU_HELP_ABOUT"));

			// Icons load through this class's loader from the ixnolin/icons resources. If a
			// file is missing, getResource returns null and the ImageIcon constructor throws.
			ClassLoader cldr = this.getClass().getClassLoader();
			//set tool bar icons
			imageURL = cldr.getResource("ixnolin/icons/icoOpen.jpg");
			icon = new ImageIcon(imageURL);
			btnOpen = new JButton(icon);
			btnOpen.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_OPEN"));
						
			imageURL = cldr.getResource("ixnolin/icons/icoSave.jpg");
			icon = new ImageIcon(imageURL);
			btnSave = new JButton(icon);
			btnSave.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_SAVE"));

			imageURL = cldr.getResource("ixnolin/icons/icoRotR.jpg");
			icon = new ImageIcon(imageURL);
			btnRotateRight = new JButton(icon);
			btnRotateRight.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_ROT_RIGHT"));
			
			imageURL = cldr.getResource("ixnolin/icons/icoRotL.jpg");
			icon = new ImageIcon(imageURL);
			btnRotateLeft = new JButton(icon);
			btnRotateLeft.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_ROT_LEFT"));
			
			if(sttMirror){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror2.jpg");
			}else{
					imageURL = cldr.getResource("ixnolin/icons/icoMirror.jpg");
			}
			icon = new ImageIcon(imageURL);
			btnMirror = new JButton(icon);
			btnMirror.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_MIRROR"));
			
			imageURL = cldr.getResource("ixnolin/icons/icoRatio.jpg");
			icon = new ImageIcon(imageURL);
			
			if(sttShowGrid)
				imageURL = cldr.getResource("ixnolin/icons/icoGrid2.jpg");
			else
				imageURL = cldr.getResource("ixnolin/icons/icoGrid.jpg");
			icon = new ImageIcon(imageURL);				
			btnGrid = new JButton(icon);
			btnGrid.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_GRID"));
			
			imageURL = cldr.getResource("ixnolin/icons/icoUnzoom.png");
			icon = new ImageIcon(imageURL);
			btnUnzoom = new JButton(icon);
			btnUnzoom.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_UNZOOM"));
			
			imageURL = cldr.getResource("ixnolin/icons/warning.png");
			icon = new ImageIcon(imageURL);
			lblWarning = new JLabel(icon);
			lblWarning.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_WARNING"));
			lblWarning.setVisible(false);

			//picture panel initialization	
			picturePanel.add(Picture,"width 256:256:,height 256:256:");
			picturePanel.setBorder(BorderFactory.createEtchedBorder());
			
			//set colormap and picture orientation
			workFrame.setColorMap(0,sttColorMap);
			JMpxPicture picture = Picture.getPicture(0);
			picture.setRotation(sttRotate);
			picture.setMirrored(sttMirror);
			picture.setGridVisible(sttShowGrid);
			picture.updatePicture();
	
			//acquisition panel initialization
			JPanel helpAcqPanel = new JPanel();
			
			chboxRun2End.setText(ResourceBundle.getBundle(language).getString("CHBOX_RUN2END"));
			chboxRun2End.setSelected(sttFiniteCounts);
			chboxIntegral.setText(ResourceBundle.getBundle(language).getString("CHECKBOX_INTEGRAL"));
			chboxIntegral.setSelected(sttIntegralMode);
			lblAcqCount.setText(ResourceBundle.getBundle(language).getString("LBL_ACQ_COUNT"));
			// Spinner from 1 upward in steps of 1. setNumAcqParam later clamps the upper end to
			// 1000 or 10000, depending on run-to-end.
			this.spinAcqCountModel = new SpinnerNumberModel(sttExpCount, 1, Integer.MAX_VALUE, 1);
			this.spinAcqCount = new JSpinner(spinAcqCountModel);
			txtfAcqTime = new JDoubleTextField(sttExpTime,mFrame,1e-12,1e9);
			lblAcqTime.setText(ResourceBundle.getBundle(language).getString("LBL_ACQ_TIME"));
			lblDelay.setText(ResourceBundle.getBundle(language).getString("LBL_DELAY"));
			txtFDelay = new JDoubleTextField(sttDelay,mFrame,0.0,Double.MAX_VALUE);
			acqPanel.setBorder(BorderFactory.createTitledBorder(
					ResourceBundle.getBundle(language).getString("ACQ_PANEL_TITLE")));
			lblAcqProgress.setText(ResourceBundle.getBundle(language).getString("LBL_ACQPROGRESS"));
			lblMpxModeText = new JLabel(ResourceBundle.getBundle(language).getString("LBL_MPX_MODE"));
			if(sttMpxMode.equals("medipix")){
			    lblMpxMode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_COUNTING"));
			}
			else{
				lblMpxMode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_ENERGY"));
			}
						
			//colormap panel initialization			
			JPanel helpSettingPanel = new JPanel();
			
			lblMinLevel.setText(ResourceBundle.getBundle(language).getString("LBL_MIN_LEVEL"));
			// With auto range on, the level sliders and fields are disabled, because show_picture
			// overwrites them from the frame.
			slidMin.setEnabled(!sttAutoRange);

			//set min - max slider values
			slidMin.setMinimum(sttSliderMin[0]);
			slidMin.setMaximum(sttSliderMin[1]);
			slidMin.setValue(sttSliderMin[2]);			
			slidMin.setMinorTickSpacing(1);
			slidMin.setMajorTickSpacing(10);

			lblMaxLevel.setText(ResourceBundle.getBundle(language).getString("LBL_MAX_LEVEL"));
			// Created with 1.0 but set straight away to the stored slider maximum; the minimum
			// field below works the same way.
			txtFMaxLevel = new JDoubleTextField(1.0,mFrame,0.0,Double.MAX_VALUE);
			txtFMaxLevel.setValue(sttSliderMax[2]);
			txtFMaxLevel.setEnabled(!sttAutoRange);
			slidMax.setEnabled(!sttAutoRange);

			slidMax.setMinimum(sttSliderMax[0]);
			slidMax.setMaximum(sttSliderMax[1]);
			slidMax.setValue(sttSliderMax[2]);			
			slidMax.setMinorTickSpacing(1);
			slidMax.setMajorTickSpacing(10);

			txtFMinLevel = new JDoubleTextField(0.0,mFrame,0.0,Double.MAX_VALUE);
			txtFMinLevel.setValue(sttSliderMin[2]);
			txtFMinLevel.setEnabled(!sttAutoRange);

			lblSetCMap.setText(ResourceBundle.getBundle(language).getString("LBL_SET_COLORMAP"));
			comboSetCMap.setEnabled(true);
			// Both indexes must lie within their combo's choices, otherwise setSelectedIndex
			// throws.
			comboSetCMap.setSelectedIndex(sttColorMap);
			chboxAutoRange.setText(ResourceBundle.getBundle(language).getString("CHBOX_AUTO_RANGE"));
			chboxAutoRange.setSelected(sttAutoRange);
			comboAutoRange.setEnabled(sttAutoRange);
			comboAutoRange.setSelectedIndex(sttRange);
			
			// Disabled so the user cannot edit the values. Only the label column is filled here;
			// the values come from getParameters, the cursor callback and changeRadiationSource.
			tabInfo.setEnabled(false);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_VALUE"), 1, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_PIXEL_COUNT"), 4, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_TOTAL_FRAME"), 5, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_TOTAL_SELECTION"), 6, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_FRAMES_COUNT"), 7, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE"), 8, 0);
			
			settingPanel.setBorder(BorderFactory.createTitledBorder(
					ResourceBundle.getBundle(language).getString("SETTING_PANEL_TITLE")));                                     
			
			//analysis panel initialization
			
			JPanel helpAnalysisPanel = new JPanel();
			
			// Row 0 of both analysis tables holds the column headings, and the counts start at row
			// 1.
			tabAnalysisExtend.setEnabled(false);
			tabAnalysisExtend.setVisible(true);
			tabAnalysisExtend.setEnabled(false);
			tabAnalysisExtend.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_FRAME"), 0, 0);
			tabAnalysisExtend.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ACT_FRAME"), 0, 1);
			tabAnalysisExtend.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ALL_FRAMES"), 0, 2);
			tabAnalysisExtend.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ALL_FRAMES"), 1, 0);

			tabAnalysisBasic.setEnabled(false);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_FRAME"), 0, 0);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ACT_FRAME"), 0, 1);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ALL_FRAMES"), 0, 2);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("histogram_TAB_ALPHA"), 1, 0);         
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("histogram_TAB_OTHER"), 4, 0);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ALL_FRAMES"), 5, 0);
			
			analysisPanel.setBorder(BorderFactory.createTitledBorder(
					ResourceBundle.getBundle(language).getString("ANALYSIS_PANEL_TITLE")));

			//command panel initialization
			//set button icons
			imageURL = cldr.getResource("ixnolin/icons/icoStart.jpg");
			icon = new ImageIcon(imageURL);
			btnStart = new JButton(icon);

			imageURL = cldr.getResource("ixnolin/icons/icoLeft.jpg");
			icon = new ImageIcon(imageURL);
			btnFLeft = new JButton(icon);
			btnFLeft.setEnabled(false);
			btnFLeft.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_PREVIOUS_FRAME"));
			// One-based frame number shown to the user; it stays disabled until frames exist.
			txtFframe = new JIntTextField(0,mFrame,0,Integer.MAX_VALUE);
			txtFframe.setEnabled(false);
			Font f = new Font("Dialog", Font.BOLD, 20);
			txtFframe.setFont(f);
			txtFframe.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_FRAME_NUMBER"));
			txtFframe.setHorizontalAlignment(SwingConstants.CENTER);
			imageURL = cldr.getResource("ixnolin/icons/icoRight.jpg");
			icon = new ImageIcon(imageURL);
			btnFRight = new JButton(icon);
			btnFRight.setEnabled(false);
			btnFRight.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_NEXT_FRAME"));		       
				
			// Shown only while a measurement runs. getAcqPars sets its maximum and threadEnd hides
			// it again.
			progress.setVisible(false);
			progress.setStringPainted(true);								
			
			//acquisition panel
			acqPanel.add(helpAcqPanel,"span 2,w 200!,h 0!,wrap");			
			acqPanel.add(chboxRun2End,"wrap,span 2,w 200!");
			acqPanel.add(chboxIntegral,"wrap,span 2");			
			acqPanel.add(lblAcqCount);			
			acqPanel.add(spinAcqCount,"w 80!,wrap");
			acqPanel.add(lblAcqTime);
			acqPanel.add(txtfAcqTime, "w 80!,wrap");
			acqPanel.add(lblDelay);
			acqPanel.add(txtFDelay, "w 80!,wrap");
			acqPanel.add(lblAcqProgress);
			acqPanel.add(lblProgress, "wrap");
			acqPanel.add(lblTime, "wrap");
			acqPanel.add(lblMpxModeText);
			acqPanel.add(lblMpxMode);
			
			//colormaps panel
			settingPanel.add(helpSettingPanel,"span 2,w 200!,h 0!,wrap");			
			settingPanel.add(lblMinLevel);
			settingPanel.add(txtFMinLevel, "w 80!,wrap");			
			settingPanel.add(slidMin, "align center,w 125,wrap,span 3");			
			settingPanel.add(lblMaxLevel);
			settingPanel.add(txtFMaxLevel,"w 80!,wrap");
			settingPanel.add(slidMax, "align center,w 125,wrap,span 2");
			settingPanel.add(lblSetCMap);
			settingPanel.add(comboSetCMap,"w 80!,wrap");
			settingPanel.add(chboxAutoRange,"w 110!");
			settingPanel.add(comboAutoRange, "w 80!,wrap");
			settingPanel.add(tabInfo,"span,w 200!");
			
									
			//analysis panel
			analysisPanel.add(helpAnalysisPanel, "w 200!,h 0!,wrap");
			
			//control panel
			controlPanel.add(btnStart, "w 100!, h 40!");
			controlPanel.add(btnFLeft, "w 40!,h 40!");
			controlPanel.add(txtFframe, "w 70!,h 40!");
							
			//add tool bar to main panel
			mainPanel.add(toolbarPanel, "wrap");
			mainPanel.add(picturePanel,"push,growx,growy");		
			mainPanel.add(allSettingPanel,"wrap");	
			allSettingPanel.add(acqPanel);			
			allSettingPanel.add(settingPanel, "wrap, span 1 2,top");
			allSettingPanel.add(analysisPanel);		
			allSettingPanel.setVisible(true);
			mainPanel.add(controlPanel);		
			mainPanel.add(infoPanel);
			
			tabAnalysisExtend.getColumnModel().getColumn(0).setPreferredWidth(115);	
			f=new Font("Dialog", Font.BOLD, 11);
			tabAnalysisBasic.setFont(f);
			tabAnalysisExtend.setFont(f);
			tabInfo.setFont(f);			
			if(sttAnalysis == 0)
			  tabAnalysisBasic.setVisible(true);
			else
			  tabAnalysisBasic.setVisible(false);		

			//add buttons to toolbar panel
			toolbarPanel.add(btnOpen, "w 30!, h 30!");			
			toolbarPanel.add(btnSave, "w 30!,h 30!");
			toolbarPanel.add(btnRotateRight,"w 30!, h 30!");
			toolbarPanel.add(btnRotateLeft,"w 30!, h 30!");
			toolbarPanel.add(btnMirror, "w 30!, h 30!");
			toolbarPanel.add(btnGrid, "w 30!, h 30!");
			toolbarPanel.add(lblWarning,"w 30!,h 30!");
		
			controlPanel.add(btnFRight, "w 40!,h 40!,wrap");
			
			Font FLabel = new Font("Dialog", Font.BOLD, 22);
			JLabel lblCompactVTotalDsc = new JLabel();
			lblCompactVTotalDsc.setFont(FLabel);
			infoPanel.add(lblCompactVTotalDsc);
			// The tooltips use HTML so that their font and size can be set.
			String energyHint = ResourceBundle.getBundle(language).getString("HINT_ENERGY");
			String html = "<html><p><font color=\"#000000\" size=\"4\" face=\"Verdana\">"+energyHint+"</font></p></html>";
			lblCompactVTotalDsc.setToolTipText(html);
			imageURL = cldr.getResource("ixnolin/icons/icoEnergy.jpg");
			icon = new ImageIcon(imageURL);
			lblCompactVTotalDsc.setIcon(icon);			

			lblCompactVTotal = new JLabel("0");
			lblCompactVTotal.setFont(FLabel);
			infoPanel.add(lblCompactVTotal,"w 110!,gapx 10");
	
			JLabel lblComactVAllDsc = new JLabel();
			lblComactVAllDsc.setFont(FLabel);
			imageURL = cldr.getResource("ixnolin/icons/icoNumberParticles.jpg");
			icon = new ImageIcon(imageURL);
			lblComactVAllDsc.setIcon(icon);
			infoPanel.add(lblComactVAllDsc);
			String numOfParticlesHing = ResourceBundle.getBundle(language).getString("HINT_NUM_OF_ALL_PARTICLES");
			html = "<html><p><font color=\"#000000\" size=\"4\" face=\"Verdana\">"+numOfParticlesHing+"</font></p></html>";
			lblComactVAllDsc.setToolTipText(html);
			lblCompactVAll = new JLabel("0");
			lblCompactVAll.setFont(FLabel);
			infoPanel.add(lblCompactVAll,"w 70!,gapx 10");
			
			
			JLabel lblCompactVPixCountDsc = new JLabel();
			infoPanel.add(lblCompactVPixCountDsc,"gapx 10");
			imageURL = cldr.getResource("ixnolin/icons/icoPixCount.jpg");
			icon = new ImageIcon(imageURL);
			lblCompactVPixCountDsc.setIcon(icon);
			String pixCountHing = ResourceBundle.getBundle(language).getString("HINT_PIXEL_COUNT");
			html = "<html><p><font color=\"#000000\" size=\"4\" face=\"Verdana\">"+pixCountHing+"</font></p></html>";
			lblCompactVPixCountDsc.setToolTipText(html);
			
			
			lblCompactVPixCount = new JLabel("0");
			lblCompactVPixCount.setFont(FLabel);
			infoPanel.add(lblCompactVPixCount,"w 70!,gapx 10");
			
			controlPanel.add(progress,"w 100!");
			controlPanel.add(slidFrameSelect,"w 170!,span 3");
			slidFrameSelect.setEnabled(false);	
			
			// The slider still has the default range of 0 to 100 here; loadAndAnalyze and
			// threadEnd set it to run from 1 to the number of frames.
			slidFrameSelect.setValue(1);
			
			analysisPanel.add(tabAnalysisExtend,"w 200!,wrap");
			analysisPanel.add(tabAnalysisBasic,"w 200!,wrap");
			
			// Shows only the table that sttAnalysis selects; with 2, both tables are hidden.
			if(sttAnalysis==0)
				tabAnalysisExtend.setVisible(false);	
				else if(sttAnalysis==1)
				tabAnalysisBasic.setVisible(false);
				  else{
				  tabAnalysisExtend.setVisible(false);
				  tabAnalysisBasic.setVisible(false);
				}
			analysisPanel.add(lblPos);				
		}

	/**
	 * Attaches every handler. It must run after layout() because it dereferences components
	 * created there, and it creates TIM, which the Start button needs.
	 */
	private void listeners(){
//Window closing - listener
		mFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window goes through the same confirm dialog as File Exit.
				// DO_NOTHING_ON_CLOSE, set in the constructor, keeps the window open until the
				// user confirms.
				exitFunction();
			}
		});

//action listeners - MENU FILE
		menuFileLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				dialog.show(true, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_LOAD"), OpenSaveFileDialog.ASCII_MATRIX);

				// String.valueOf turns a cancelled dialog's null into the text "null", so the null
				// check below, not this string, decides whether to load.
				String path = String.valueOf(dialog.getDialog().getSelectedFile());

				if (dialog.getDialog().getSelectedFile() != null){
					sttLastDir = OpenSaveFileDialog.getLastDirectory();
					(new LoadFile(path)).start();
				}
			}
		});

		menuFileSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveFrame();
			}
		});

		menuFileSetFDFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SET_FILEDEV_FILE"), OpenSaveFileDialog.ASCII_MATRIX);

				String cesta = String.valueOf(dialog.getDialog().getSelectedFile());

				if (dialog.getDialog().getSelectedFile() != null){
					sttLastDir = OpenSaveFileDialog.getLastDirectory();
					// Item 0 of the file device holds the path it reads frames from. The frame
					// count is queried only when setting that item succeeded.
					HwInfos info = HwInfos.create(deviceID);
					boolean rc = info.set(0, cesta);
					if (rc == true){
						int[] FC = new int[1];
						mFuncs.getFrameCount(cesta, FC);
					}
				}
			}
		});

		menuFileSetFDPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				// The directory chooser returns null on cancel, which leaves the device unchanged.
				String cesta = OpenSaveFileDialog.showDirectorySelectDialog(mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SET_FILEDEV_PATH"));

				if (cesta != null){
					sttLastDir = cesta;
					HwInfos info = HwInfos.create(deviceID);
					info.set(0, cesta);
				}
			}
		});

		menuFileSaveMeasurement.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAllFrames2File();
			}
		});

		menuFileExportPicture.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);


				if (dialog.getDialog().getSelectedFile() != null){
					sttLastDir = OpenSaveFileDialog.getLastDirectory();
					// show adds ".png" when the name lacks it, so an existing file is
					// overwritten only after the user confirms.
					boolean exists = (new File(cesta)).exists();
					if(exists)
					{
						int response = JOptionPane.showConfirmDialog(mParentFrame, ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
						if(response == JOptionPane.YES_OPTION)
						{
							JMpxPicture obraz = new JMpxPicture();
							obraz = Picture.getPicture(0);
							// Saves the picture at the window's current width and height; the last
							// two arguments are passed to saveImage as given.
							obraz.saveImage(cesta, mFrame.getWidth(), mFrame.getHeight(), 2, 3);
						}
					}
					else
					{
						JMpxPicture obraz = new JMpxPicture();
						obraz = Picture.getPicture(0);
						obraz.saveImage(cesta, mFrame.getWidth(), mFrame.getHeight(), 2, 3);
					}

				}
			}
		});

		menuFileExportAllPictures.addActionListener(new ActionListener() {
			// Export runs on its own thread because it redraws and saves every frame in turn.
			public void actionPerformed(ActionEvent e) {
				(new export_all_pictures()).start();
			}
		});

		menuFileRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				mFuncs.mpxCtrlReviveMpxDevice(deviceID);
			}
		});

		menuFileExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitFunction();
			}
		});

//action listeners - MENU VIEW
		menuViewMirror.addActionListener(new ActionListener() {
			// Here, this is the anonymous listener. Its class comes from the same loader as the
			// view, so the icon resources resolve the same way.
			ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				if (menuViewMirror.isSelected()){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror2.jpg");
					icon = new ImageIcon(imageURL);
					btnMirror.setIcon(icon);
					menuViewMirror.setSelected(true);

					// setMirrored also sets the menu state and sttMirror, so the button, the menu
					// and the saved setting stay in step.
					setMirrored(0, true);
				}else if (menuViewMirror.isSelected() == false){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror.jpg");
					icon = new ImageIcon(imageURL);
					btnMirror.setIcon(icon);
					menuViewMirror.setSelected(false);

					setMirrored(0, false);
				}
			}
		});

		menuView0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each rotation item sets its angle on picture 0; setRotation also stores the
				// angle in sttRotate.
				setRotation(0, 0);
			}
		});

		menuView90.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotation(0, 90);
			}
		});

		menuView180.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotation(0, 180);
			}
		});

		menuView270.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotation(0, 270);
			}
		});

		menuViewGrid.addActionListener(new ActionListener() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				if (menuViewGrid.isSelected()){
					// Keeps the menu item and the button icon in step on the grid state; the
					// button handler further down does the same from the other side.
					setGridVisible(0, true);

					imageURL = cldr.getResource("ixnolin/icons/icoGrid2.jpg");
					icon = new ImageIcon(imageURL);
					btnGrid.setIcon(icon);
				}else if (menuViewGrid.isSelected() == false){
					setGridVisible(0, false);

					imageURL = cldr.getResource("ixnolin/icons/icoGrid.jpg");
					icon = new ImageIcon(imageURL);
					btnGrid.setIcon(icon);
				}
			}
		});

		menuViewWarningUnder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The warning flags are read from the menu states inside show_picture, so a redraw
				// is all that is needed.
				show_picture();
			}
		});

		menuViewWarningOver.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				show_picture();
			}
		});

//action listeners - MENU TOOLS
		menuToolsHistogramsSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Without run-to-end, the histogram is built once, offline, from the frame on
				// show. With run-to-end, an online window is opened, and thrMeasurement feeds it
				// after each frame.
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_sizes()).start();
				}else{
					boolean exist;
					try{
						exist = hSizeObs.getExists();
					}catch(NullPointerException ex){
						exist = false;
					}
					if(exist == false){
						// A window is opened only if none exists. Its observer is created with it
						// and flagged as existing, so later clicks reuse the window.
						sHist = new OnlineSizeHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("HIST_WINDOW_NAME")+" - Online, "+deviceName);
						sHist.setVisible(true);
						hSizeObs = new OnlineSizeHistogramObserver(sHist);
						sHist.setObserver(hSizeObs);
						hSizeObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_all_sizes()).start();
				}else{
					boolean exist;
					try{
							exist = hSizeAllObs.getExists();
					}catch(NullPointerException ex) {
							exist = false;
					}
					if(exist == false){
							sAllHist = new OnlineSizesHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("ALL_SIZE_HIST_WINDOW_NAME")+" - Online, "+deviceName);
							sAllHist.setVisible(true);
							hSizeAllObs = new OnlineSizesHistogramObserver(sAllHist);
							sAllHist.setObserver(hSizeAllObs);
							hSizeAllObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsVolumes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_volumes()).start();
				}else{
					boolean exist;
					try{
						exist = hVolObs.getExists();
					}catch(NullPointerException ex) {
						exist = false;
					}
					if(exist == false){
						vHist = new OnlineVolumeHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("HIST_VOUME_WINDOW_NAME")+" - Online, "+deviceName);
						vHist.setVisible(true);
						hVolObs = new OnlineVolumeHistogramObserver(vHist);
						vHist.setObserver(hVolObs);
						hVolObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsAllVolumes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_all_volumes()).start();
				}else{
					boolean exist;
					try{
						exist = hVolAllObs.getExists();
					}catch(NullPointerException ex) {
						exist = false;
					}
					if(exist == false){
						vAllHist = new OnlineVolumesHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("ALL_VOLUMES_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						vAllHist.setVisible(true);
						hVolAllObs = new OnlineVolumesHistogramObserver(vAllHist);
						vAllHist.setObserver(hVolAllObs);
						hVolAllObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramTotalEnergy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_totalEnergy()).start();
				}else{
					boolean exist;
					try{
						exist = hEnergyObs.getExists();
					}catch(NullPointerException ex) {
						exist = false;
					}
					if(exist == false){
						eHist = new OnlineEnergyHistogram(ResourceBundle.getBundle(language).getString("HIST_TOTAL_ENERGY_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						eHist.setVisible(true);
						hEnergyObs = new OnlineEnergyHistogramObserver(eHist);
						eHist.setObserver(hEnergyObs);
						hEnergyObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsRate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					create_histogram_rate thrCreateHistRate = new create_histogram_rate();
					// run() is called directly, so the rate histogram is built on the event
					// thread, and the handler returns only once the window is shown.
					thrCreateHistRate.run();
				}else{
					boolean exist;
					try{
						exist = hRateObs.getExists();
					}catch(NullPointerException ex) {
						exist = false;
					}
					if(exist == false){
						rHist = new OnlineRateHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("HIST_RATE_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						rHist.setVisible(true);
						hRateObs = new OnlineRateHistogramObserver(rHist);
						rHist.setObserver(hRateObs);
						hRateObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					// Each offline histogram runs on its own thread but is joined before the next
					// one starts. They are therefore built one after another, and the event thread
					// waits for all four.
					if(IDlist.isEmpty() == false){
						create_histogram_all_sizes histSizes = new create_histogram_all_sizes();
						histSizes.start();
						try {
							histSizes.join();
						} catch (InterruptedException ex) {
							Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
						}

						create_histogram_all_volumes histVol = new create_histogram_all_volumes();
						histVol.start();
						try {
							histVol.join();
						} catch (InterruptedException ex) {
							Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
						}

						create_histogram_rate histRate = new create_histogram_rate();
						histRate.start();
						try {
							histRate.join();
						} catch (InterruptedException ex) {
							Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
						}

						create_histogram_totalEnergy histEnergy = new create_histogram_totalEnergy();
						histEnergy.start();
						try {
							histEnergy.join();
						} catch (InterruptedException ex) {
							Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
						}
					}else{
						JOptionPane.showMessageDialog(mFrame, ResourceBundle.getBundle(language).getString("MSG_NO_HIST_DATA"));
					}
				}else{
					// With run-to-end on, opens whichever of the four online windows does not
					// exist yet; windows already open are left as they are.
					boolean rateExist, volumesExist, sizeExist, energyExist;
					try{rateExist = hRateObs.getExists();}catch(NullPointerException ex) {rateExist = false;}
					try{volumesExist = hVolAllObs.getExists();}catch(NullPointerException ex) {volumesExist = false;}
					try{sizeExist = hSizeAllObs.getExists();}catch(NullPointerException ex) {sizeExist = false;}
					try{energyExist = hEnergyObs.getExists();}catch(NullPointerException ex) {energyExist = false;}

					if(rateExist == false){
						rHist = new OnlineRateHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("HIST_RATE_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						rHist.setVisible(true);
						hRateObs = new OnlineRateHistogramObserver(rHist);
						rHist.setObserver(hRateObs);
						hRateObs.setExists(true);
					}
					if(volumesExist == false){
						vAllHist = new OnlineVolumesHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("ALL_VOLUMES_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						vAllHist.setVisible(true);
						hVolAllObs = new OnlineVolumesHistogramObserver(vAllHist);
						vAllHist.setObserver(hVolAllObs);
						hVolAllObs.setExists(true);
					}
					if(sizeExist == false){
						sAllHist = new OnlineSizesHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("ALL_SIZE_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						sAllHist.setVisible(true);
						hSizeAllObs = new OnlineSizesHistogramObserver(sAllHist);
						sAllHist.setObserver(hSizeAllObs);
						hSizeAllObs.setExists(true);
					}
					if(energyExist == false){
						eHist = new OnlineEnergyHistogram(ResourceBundle.getBundle(language).getString("HIST_TOTAL_ENERGY_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						eHist.setVisible(true);
						hEnergyObs = new OnlineEnergyHistogramObserver(eHist);
						eHist.setObserver(hEnergyObs);
						hEnergyObs.setExists(true);
					}
				}
			}
		});

		menuToolsPictureHistogram.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				(new create_picture_histogram()).start();
			}
		});

		menuToolsIntegralFrame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				(new createIntegralFrame()).start();
			}
		});

		menuToolsSnapshot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				JMPxSnapshot snap=null;

				// The snapshot takes the analysis column that matches what is shown: all-frames
				// counts when an integral frame is displayed, selection counts otherwise. Basic
				// gives 5 rows and extended 7, and the selection total is appended last.
				if (menuOptionsAnalysisBasic.isSelected()){
					ArrayList analysis = new ArrayList();

					for (int x = 0; x<5; x++){
						if ((menuToolsIntegralFrame.isSelected()) || (chboxIntegral.isSelected())){
							analysis.add(x, tabAnalysisBasic.getValueAt(x+1, 2));
						}else{
							analysis.add(x, tabAnalysisBasic.getValueAt(x+1, 1));
						}
					}

					analysis.add(analysis.size(), tabInfo.getValueAt(6, 1));

					// The level fields are parsed as doubles here. The snapshot receives the
					// current frame data, the selection and the view settings.
					snap = new JMPxSnapshot(deviceName, workFrame.getData(), rctgSelection, workFrame.getWidth(), Double.parseDouble(txtFMinLevel.getText()), Double.parseDouble(txtFMaxLevel.getText()), menuViewWarningUnder.getState(),
                                                    menuViewWarningOver.getState(),sttColorMap, sttRotate, sttMirror, analysis);

				}else if (menuOptionsAnalysisExtend.isSelected()){
					ArrayList analysis = new ArrayList();

					for (int x = 0; x<7; x++){
						if ((menuToolsIntegralFrame.isSelected()) || (chboxIntegral.isSelected())){
							analysis.add(x, tabAnalysisExtend.getValueAt(x+1, 2));
						}else{
							analysis.add(x, tabAnalysisExtend.getValueAt(x+1, 1));
						}
					}

					analysis.add(analysis.size(), tabInfo.getValueAt(6, 1));

					snap = new JMPxSnapshot(deviceName, workFrame.getData(), rctgSelection, workFrame.getWidth(), Double.parseDouble(txtFMinLevel.getText()), Double.parseDouble(txtFMaxLevel.getText()),
                                                    menuViewWarningUnder.getState(), menuViewWarningOver.getState(),
                                                    sttColorMap, sttRotate, sttMirror, analysis);
				}else{
					snap = new JMPxSnapshot(deviceName, workFrame.getData(), rctgSelection, workFrame.getWidth(), Double.parseDouble(txtFMinLevel.getText()), Double.parseDouble(txtFMaxLevel.getText()), menuViewWarningUnder.getState(),
                                                    menuViewWarningOver.getState(), sttColorMap, sttRotate, sttMirror);
				}

				snap.setVisible(true);
			}
		});



//action listeners - MENU OPTIONS
		menuOptionsSourceAm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Each source item reapplies its index through changeRadiationSource, which also
				// loads that source's analysis criteria.
				changeRadiationSource(0);
			}
		});

		menuOptionsSourceUraniumGlass.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				changeRadiationSource(1);
			}
		});

		menuOptionsSourceElectrode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				changeRadiationSource(2);
			}
		});

		menuOptionsSourceOther.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				changeRadiationSource(3);
			}
		});

		menuOptionsMpxmodeMedipix.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends the mode code to the device and stores the mode name that the constructor
				// and layout() test.
				SharedFuncsNative.resetPixCfgBits(4, deviceID);
				lblMpxMode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_COUNTING"));
				sttMpxMode = "medipix";
			}
		});

		menuOptionsMpxmodeTimepix.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SharedFuncsNative.resetPixCfgBits(5, deviceID);
				lblMpxMode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_ENERGY"));
				sttMpxMode = "timepix";
			}
		});

		menuOptionsAnalysisExtend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Switches the visible table and sets extend_analysis, which the histograms opened
				// afterwards use.
				if (menuOptionsAnalysisExtend.isSelected()){
					tabAnalysisBasic.setVisible(false);
					tabAnalysisExtend.setVisible(true);
					extend_analysis = true;
					sttAnalysis = 1;
				}
			}
		});

		menuOptionsAnalysisBasic.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (menuOptionsAnalysisBasic.isSelected()){
					tabAnalysisExtend.setVisible(false);
					tabAnalysisBasic.setVisible(true);		
					extend_analysis = false;
					sttAnalysis = 0;
				}
			}
		});

		menuOptionsAnalysisOff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Turning analysis off hides both tables and blanks their value columns;
				// extend_analysis keeps its last value.
				tabAnalysisExtend.setVisible(false);
				tabAnalysisBasic.setVisible(false);

				for (int x = 1; x < 6; x++){
					tabAnalysisBasic.setValueAt("", x, 1);
					tabAnalysisBasic.setValueAt("", x, 2);
				}

				for (int x = 1; x < 8; x++){
					tabAnalysisExtend.setValueAt("", x, 1);
					tabAnalysisExtend.setValueAt("", x, 2);
				}

				sttAnalysis = 2;
			}
		});

		menuOptionsBias.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows the device's current HV item in the prompt. A cancelled prompt returns
				// null and changes nothing.
				HwInfoItemMgr hwInfoMgr = new HwInfoItemMgr(SimplePreview.mFuncs, deviceID);
				String actual_bias=hwInfoMgr.getHwInfoItem("HV");
				int bias=0;
				String string_bias= JOptionPane.showInputDialog(null, ResourceBundle.getBundle(language).getString("MSG_BIAS_TEXT") + actual_bias + "V", ResourceBundle.getBundle(language).getString("MSG_BIAS_TITLE"), JOptionPane.QUESTION_MESSAGE);
				if(string_bias != null){
					try{
						bias=Integer.valueOf(string_bias);
						// Only whole numbers from 5 to 100 inclusive are written. "120" or "4"
						// shows the error, and "12.5" fails to parse and shows it too.
						if(bias>=5 && bias<=100){
							hwInfoMgr.setHwInfoItem("HV",String.valueOf(bias));
							sttBiasVoltage = String.valueOf(bias);
						}else{
							JOptionPane.showMessageDialog(transferComponent, ResourceBundle.getBundle(language).getString("MSG_BIAS_ERROR"));
						}
					}catch (NumberFormatException err){
						JOptionPane.showMessageDialog(transferComponent, ResourceBundle.getBundle(language).getString("MSG_BIAS_ERROR"));
					}
				}
			}
		});

		menuOptionsRestoreSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Object[] options = {ResourceBundle.getBundle(language).getString("MSG_EXIT_YES"), ResourceBundle.getBundle(language).getString("MSG_EXIT_NO")};
				// Option 0 is the first button, Yes. Any other result, including closing the
				// dialog, keeps the settings.
				int dialog = JOptionPane.showOptionDialog(null, ResourceBundle.getBundle(language).getString("MSG_EXIT_RESTORE"), "Simple preview", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
				if (dialog == 0){
					sttFiniteCounts = false;
                                        sttIntegralMode = true;
					sttExpCount = 100;
					sttExpTime = 0.1;
					sttDelay = 0.0;
					sttMpxMode = "timepix";
					sttSliderMin[0] = 0;
					sttSliderMin[1] = 1;
					sttSliderMin[2] = 0;
					sttSliderMax[0] = 0;
					sttSliderMax[1] = 50;
					sttSliderMax[2] = 50;
					sttColorMap = 2;
					sttAutoRange = false;
					sttRange = 0;
					sttAnalysis = 0;
					sttMirror = false;
					sttRotate = 0;
					sttShowGrid = false;
					sttOverWarn = false;
					sttUnderWarn = false;

					// Reapplies the current source so that its analysis criteria are loaded again;
					// the source itself is not reset.
					changeRadiationSource( getRadiationSource() );

					mFrame.setSize(minDim);

					// Asks the host to exit, so the next start builds the window from the reset
					// statics; a nonzero result is only logged.
					int rc = SimplePreview.mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
					mFrame.dispose();
					if(rc != 0) mFuncs.logMsg("ixnolin", "Call function item error: Can´t exit pixelman", 0);
				}
			}
		});

		menuOptionsLanguageEN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Object[] options = {ResourceBundle.getBundle(language).getString("MSG_EXIT_YES"), ResourceBundle.getBundle(language).getString("MSG_EXIT_NO")};
				int dialog = JOptionPane.showOptionDialog(null, ResourceBundle.getBundle(language).getString("MSG_EXIT_LAYOUT"), "Simple preview", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
				// Yes stores the new language and exits, since labels are read only when the
				// window is built; No stores the other language code.
				if(dialog == 0){
					sttLanguage = "en";
					int rc = SimplePreview.mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
					mFrame.dispose();
					if(rc != 0) mFuncs.logMsg("ixnolin", "Call function item error: Can´t exit pixelman", 0);
				}else{
					sttLanguage = "cz";
				}

			}
		});

		menuOptionsLanguageCZ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Object[] options = {ResourceBundle.getBundle(language).getString("MSG_EXIT_YES"), ResourceBundle.getBundle(language).getString("MSG_EXIT_NO")};
				int dialog = JOptionPane.showOptionDialog(null, ResourceBundle.getBundle(language).getString("MSG_EXIT_LAYOUT"), "Simple preview", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
				if(dialog == 0){
					sttLanguage = "cz";
					int rc = SimplePreview.mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
					mFrame.dispose();
					if(rc != 0) mFuncs.logMsg("ixnolin", "Call function item error: Can´t exit pixelman", 0);
				}else{
					sttLanguage = "en";
				}
			}
		});

//action listeners - MENU HELP
		menuHelpMX10Web.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				jspFuncs.openWebsites("www.vendor-site.example/index.php");
			}
		});

		menuHelpHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help shown depends on the stored language code.
				jspFuncs.openOnlineHelp(sttLanguage);
			}
		});

		menuHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aboutBox box = new aboutBox("1.3");
				box.setVisible(true);
				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				// Places the box's top-left corner 200 pixels left of and 100 pixels above the
				// screen centre.
				box.setLocation(dim.width/2-200,dim.height/2-100);
			}
		});

//mouse listeners and action listeners - BUTTONS
		btnOpen.addMouseListener(new MouseAdapter() {
            // A left-button press and release swap between the pressed and the normal icon; the
            // other toolbar and control buttons follow the same pattern.
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoOpen2.jpg");
					icon = new ImageIcon(imageURL);
					btnOpen.setIcon(icon);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoOpen.jpg");
					icon = new ImageIcon(imageURL);
					btnOpen.setIcon(icon);
                }
            }
        });

		btnOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				dialog.show(true, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_LOAD"), OpenSaveFileDialog.ASCII_MATRIX);

				String path = String.valueOf(dialog.getDialog().getSelectedFile());

				if (dialog.getDialog().getSelectedFile() != null){
					sttLastDir = OpenSaveFileDialog.getLastDirectory();
					(new LoadFile(path)).start();
				}
			}
		});

		btnSave.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoSave2.jpg");
					icon = new ImageIcon(imageURL);
					btnSave.setIcon(icon);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoSave.jpg");
					icon = new ImageIcon(imageURL);
					btnSave.setIcon(icon);
                }
            }
        });

		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveFrame();
			}
		});

		btnRotateRight.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRotR2.jpg");
					icon = new ImageIcon(imageURL);
					btnRotateRight.setIcon(icon);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRotR.jpg");
					icon = new ImageIcon(imageURL);
					btnRotateRight.setIcon(icon);
				}
			}
		});

		btnRotateRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Steps clockwise, 0 to 90 to 180 to 270 and back to 0, choosing the step from the
				// selected menu item.
				if(menuView270.isSelected()){
					setRotation(0, 0);
					menuView0.setSelected(true);
				}else if(menuView0.isSelected()){
					setRotation(0, 90);
					menuView90.setSelected(true);
				}else if(menuView90.isSelected()){
					setRotation(0, 180);
					menuView180.setSelected(true);
				}else if(menuView180.isSelected()){
					setRotation(0, 270);
					menuView270.setSelected(true);
				}
			}
		});

		btnRotateLeft.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRotL2.jpg");
					icon = new ImageIcon(imageURL);
					btnRotateLeft.setIcon(icon);
				}

			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRotL.jpg");
					icon = new ImageIcon(imageURL);
					btnRotateLeft.setIcon(icon);
				}
			}
		});

		btnRotateLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Steps the other way: 0 to 270 to 180 to 90 to 0.
				if(menuView0.isSelected()){
					setRotation(0, 270);
					menuView270.setSelected(true);
				}else if(menuView270.isSelected()){
					setRotation(0, 180);
					menuView180.setSelected(true);
				}else if(menuView180.isSelected()){
					setRotation(0, 90);
					menuView90.setSelected(true);
				}else if(menuView90.isSelected()){
					setRotation(0, 0);
					menuView0.setSelected(true);
				}
			}
		});


		btnMirror.addActionListener(new ActionListener() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				// Toggles based on the menu state, so the button and the menu item act on the same
				// flag.
				if (menuViewMirror.isSelected() == false){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror2.jpg");
					icon = new ImageIcon(imageURL);
					btnMirror.setIcon(icon);
					menuViewMirror.setSelected(true);

					setMirrored(0, true);

				}else if (menuViewMirror.isSelected()){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror.jpg");
					icon = new ImageIcon(imageURL);
					btnMirror.setIcon(icon);
					menuViewMirror.setSelected(false);

					setMirrored(0, false);
				}
			}
		});

		btnGrid.addActionListener(new ActionListener() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				if (menuViewGrid.isSelected() == false){
					setGridVisible(0, true);

					menuViewGrid.setSelected(true);

					imageURL = cldr.getResource("ixnolin/icons/icoGrid2.jpg");
					icon = new ImageIcon(imageURL);
					btnGrid.setIcon(icon);
				}else if (menuViewGrid.isSelected()){
					setGridVisible(0, false);

					menuViewGrid.setSelected(false);

					imageURL = cldr.getResource("ixnolin/icons/icoGrid.jpg");
					icon = new ImageIcon(imageURL);
					btnGrid.setIcon(icon);
				}
			}
		});

		btnUnzoom.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoUnzoom2.png");
					icon = new ImageIcon(imageURL);
					btnUnzoom.setIcon(icon);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoUnzoom.png");
					icon = new ImageIcon(imageURL);
					btnUnzoom.setIcon(icon);
				}
			}
		});

		btnUnzoom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

//mouse listeners and action listeners - PARAMETRY - FRAME PARAMETERS
		chboxRun2End.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Changing run-to-end changes the count limit, so the spinner value is clamped
				// again.
				sttFiniteCounts = chboxRun2End.isSelected();
				setNumAcqParam();
			}
		});

		chboxIntegral.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only stored here; thrMeasurement reads the check box itself when it runs.
				sttIntegralMode = chboxIntegral.isSelected();
			}
		});

		spinAcqCount.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setNumAcqParam();
			}
		});

		txtfAcqTime.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try{
					// A field that does not parse stores 0 as the acquisition time.
					sttExpTime = txtfAcqTime.getDoubleValue();
				}catch(NumberFormatException ex) {
					sttExpTime = 0;
				}
			}
		});

		txtFDelay.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				try{
					// Unlike the time field, this parses the raw text; text that does not parse
					// stores 0.
					sttDelay = Double.parseDouble(txtFDelay.getText());
				}catch(NumberFormatException ex){
					sttDelay = 0;
				}
			}
		});

//mouse listeners and action listeners - PARAMETRY - FRAME ADJUSTING
		comboSetCMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				show_picture();
			}
		});       

		slidMin.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent me) {
			}
			public void mousePressed(MouseEvent me) {
			
			}
			public void mouseReleased(MouseEvent me) {
				// The slider value goes into the text field, which show_picture reads first. The
				// slider state is saved to sttSliderMin only on release.
				double minimum = slidMin.getValue(); 
				txtFMinLevel.setValue((int)minimum);
				show_picture();
				sttSliderMin[0] = slidMin.getMinimum();
				sttSliderMin[1] = slidMin.getMaximum();
				sttSliderMin[2] = slidMin.getValue();
			}
			public void mouseEntered(MouseEvent me) {
		
			}
			public void mouseExited(MouseEvent me) {
		
			}
		});

		slidMax.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent me) {
			}
			public void mousePressed(MouseEvent me) {
			
			}
			public void mouseReleased(MouseEvent me) {
				double maximum = slidMax.getValue(); 
				txtFMaxLevel.setValue((int)maximum);
				show_picture();
				sttSliderMax[0] = slidMax.getMinimum();
				sttSliderMax[1] = slidMax.getMaximum();
				sttSliderMax[2] = slidMax.getValue();
			}      
			public void mouseEntered(MouseEvent me) {
        
			}
			public void mouseExited(MouseEvent me) {

			}
		});

		txtFMinLevel.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try{
					// The typed minimum becomes the lower bound of both sliders. Text that does
					// not parse is ignored, but the picture is still redrawn.
					double min=Double.parseDouble(txtFMinLevel.getText()); 
					slidMax.setMinimum((int)min);
					slidMin.setMinimum((int)min);
					slidMin.setValue((int)min);
				}catch(NumberFormatException e1){}
				show_picture();
			}
		});

		txtFMaxLevel.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try{
					// In the same way, the typed maximum becomes the upper bound of both sliders.
					double max=Double.parseDouble(txtFMaxLevel.getText());
					slidMax.setMaximum((int)max);
					slidMax.setValue((int)max);
					slidMin.setMaximum((int)max);
				}catch(NumberFormatException e1){}
				show_picture();
			}
		});

		chboxAutoRange.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Auto range disables the manual levels, because show_picture will write them from
				// the frame.
				if (chboxAutoRange.isSelected()){
					comboAutoRange.setEnabled(true);
					slidMin.setEnabled(false);
					slidMax.setEnabled(false);
					txtFMaxLevel.setEnabled(false);
					txtFMinLevel.setEnabled(false);
					sttAutoRange = true;
				}else if (chboxAutoRange.isSelected() == false){
					comboAutoRange.setEnabled(false);
					slidMin.setEnabled(true);
					slidMax.setEnabled(true);
					txtFMaxLevel.setEnabled(true);
					txtFMinLevel.setEnabled(true);
					sttAutoRange = false;
				}
				// A maximum of 0 in the field is replaced by 1 before the redraw.
				double max = Double.parseDouble(txtFMaxLevel.getText());
				if( max == 0){
					txtFMaxLevel.setValue(1);
				}
				show_picture();
			}
		});

		comboAutoRange.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stores the chosen index so the next window starts with the same range choice.
				sttRange = comboAutoRange.getSelectedIndex();
				show_picture();
			}
		});

//mouse listeners and action listeners - PANEL CONTROLS
		btnStart.addActionListener(new ActionListener() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				// A file device can start only if the file stored in its item 0 exists.
				boolean canStart = true;

				if ("filedevice".equals(deviceType)) {
					HwInfos info = HwInfos.create(deviceID);
					String filePath = info.get(0);
					File file = new File(filePath);

					if (file.exists()){
						canStart = true;
					}else{
						canStart = false;
						JOptionPane.showMessageDialog(mFrame, ResourceBundle.getBundle(language).getString("MSG_NO_FILE_FILEDEV"));
					}
				}

				if (canStart){

					// Resets the progress label to 0 of the chosen count and clears the
					// integral-frame tool, since a new measurement replaces the frames.
					lblProgress.setText("0/" + spinAcqCount.getValue());
					menuToolsIntegralFrame.setSelected(false);

					// Start: locks the controls, starts the clock and the measurement thread, and
					// turns the button into Stop.
					if (start_state){
						threadInteruption = false;
						deactivateControls();
						startTime = System.currentTimeMillis();
						TIM.start();

						// Set before the thread starts, whose loop runs only while it is true.
						measurementRun = true;
						(new thrMeasurement()).start();

						imageURL = cldr.getResource("ixnolin/icons/icoStop.jpg");
						icon = new ImageIcon(imageURL);
						btnStart.setIcon(icon);

					}else if (start_state == false){
						// Stop: with an exposure under 10 seconds, this only clears
						// measurementRun, so the loop ends after the frame in progress and
						// threadEnd restores the button and cursor. A longer exposure asks first
						// and then aborts the acquisition on the device.
						double acqTime = txtfAcqTime.getDoubleValue();
						if (acqTime < 10){
							btnStart.setEnabled(false);
		
							mFrame.setCursor(Cursor.WAIT_CURSOR);

							observe = true;

							transferComponent.setTransferHandler(new MyFileTransferHandler());

							lblWarning.setVisible(false);

							measurementRun = false;
						}else if (Double.parseDouble(txtfAcqTime.getText()) >= 10){
							Object[] options = {ResourceBundle.getBundle(language).getString("MSG_EXIT_YES"), ResourceBundle.getBundle(language).getString("MSG_EXIT_NO")};
							int dialog = JOptionPane.showOptionDialog(null, ResourceBundle.getBundle(language).getString("MSG_ABORT_ACQ"), "Simple preview", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
							if(dialog == 0){
								// Tells the loop not to add the aborted frame to the integral sum.
								threadInteruption = true;
								mFuncs.mpxCtrlAbortOperation(deviceID);
								btnStart.setEnabled(false);

								mFrame.setCursor(Cursor.WAIT_CURSOR);

								observe = true;

								transferComponent.setTransferHandler(new MyFileTransferHandler());

								lblWarning.setVisible(false);

								// A new, unstarted thrMeasurement is used only for its
								// interrupt(), which runs threadEnd on this thread. The running
								// thread stops because measurementRun is now false.
								measurementRun = false;
								
								(new thrMeasurement()).interrupt();
							}
						}
					}
				}
			}
		});

		btnStart.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			// x tracks which pressed icon to show next: the start icon when idle, the stop icon on
			// the following press.
			int x = 0;
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if ((x==0) && (measurementRun==false)){
						imageURL = cldr.getResource("ixnolin/icons/icoStart2.jpg");
						icon = new ImageIcon(imageURL);
						btnStart.setIcon(icon);
						x = 1;
					}else if (x==1){
						imageURL = cldr.getResource("ixnolin/icons/icoStop2.jpg");
						icon = new ImageIcon(imageURL);
						btnStart.setIcon(icon);
						x = 0;
					}
				}
			}
		});

//mouse listeners and action listeners - PANEL FRAME
		btnFLeft.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoLeft2.jpg");
					icon = new ImageIcon(imageURL);
					btnFLeft.setIcon(icon);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoLeft.jpg");
					icon = new ImageIcon(imageURL);
					btnFLeft.setIcon(icon);
				}
			}
		});

		btnFLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Steps back one frame, wrapping from the first to the last. With text "3",
				// frameNumber becomes 2, then 1, and "2" is shown. With text "1" it becomes 0 and
				// wraps to IDlist.size() - 1.
				if (IDlist.isEmpty() == false){
					try{
						frameNumber=Integer.parseInt(txtFframe.getText());
						frameNumber=frameNumber-1;

						if (frameNumber>0){
							frameNumber=frameNumber-1;
							int cID=(Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							txtFframe.setText(String.valueOf(frameNumber+1));
							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}else{
							frameNumber=IDlist.size()-1;
							int cID=(Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							txtFframe.setText(String.valueOf(frameNumber+1));
							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}
					}catch(NumberFormatException e1){}
				}
			}
		});

		txtFframe.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (IDlist.isEmpty() == false){
					int fNum=0;

					try{
						fNum = Integer.parseInt(txtFframe.getText());
						fNum = fNum-1;
						// Accepts one-based numbers from 1 to the frame count; anything else puts
						// back the number of the frame on show.
						if ((fNum >= 0) && (fNum < IDlist.size())){
							frameNumber = fNum;
							int cID = (Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}else{
							txtFframe.setText(String.valueOf(frameNumber+1));
						}
					}catch(NumberFormatException e1){}
				}
			}
		});      

		btnFRight.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRight2.jpg");
					icon = new ImageIcon(imageURL);
					btnFRight.setIcon(icon);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRight.jpg");
					icon = new ImageIcon(imageURL);
					btnFRight.setIcon(icon);
				}
			}
		});

		btnFRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (IDlist.isEmpty() == false){
					try{
						frameNumber=Integer.parseInt(txtFframe.getText());
						frameNumber=frameNumber-1;

						// Steps forward one frame, wrapping from the last to the first. With 5
						// frames and text "5", frameNumber 4 is not below 4, so frame 1 is loaded.
						if (frameNumber<(IDlist.size()-1)){
							frameNumber=frameNumber+1;
							int cID=(Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							txtFframe.setText(String.valueOf(frameNumber+1));
							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}else{
							frameNumber=0;
							int cID=(Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							txtFframe.setText(String.valueOf(frameNumber+1));
							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}
					}catch(NumberFormatException e1){}
				}
			}
		});

		slidFrameSelect.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				// Ignored while integral mode shows a summed frame. Setting the slider from the
				// buttons also fires this listener, so that frame is loaded a second time.
				if (chboxIntegral.isSelected() == false){														//integral frame mode is off
					txtFframe.setText(String.valueOf(slidFrameSelect.getValue()));
					if (IDlist.size() > 0) {workFrame.loadFrameFromID((Integer)IDlist.get(slidFrameSelect.getValue()-1));}

					show_picture();
					getParameters();
				}
			}
		});

		slidFrameSelect.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent me) {
				// Analysis runs only when the slider is released, not on every change while it is
				// dragged.
				if ((menuOptionsAnalysisOff.isSelected() == false) && (menuOptionsAnalysisOff.isSelected() == false)){
					JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
					fillAnalysisTableBySelection(analyze.getAnalysis());
				}
			}
		});

		// Fires every millisecond and shows the seconds, a point and the leftover milliseconds
		// without padding: 5030 ms shows as "5.30 s".
		TIM = new Timer(1, new ActionListener() {
			int x = 0;

			public void actionPerformed(ActionEvent e) {

				long time = -(startTime - System.currentTimeMillis());
				long seconds = time / 1000;

				lblTime.setText(String.valueOf(seconds) + "." + String.valueOf(time-(seconds * 1000)) + " s");
			}
		});
	}

	/**
	 * Accepts a file dropped on the window and loads the first file of the list on a LoadFile
	 * thread.
	 */
	private class MyFileTransferHandler extends TransferHandler {

        public MyFileTransferHandler() {
        }

        @Override
        public boolean canImport(JComponent component, DataFlavor[] flavors) {
            // Accepts every flavour; importData decides, and it logs a drop that is not a file
            // list.
            return true;
        }

        @Override
        public boolean importData(JComponent comp, Transferable t) {
            try {
                List l = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
                Iterator iter = l.iterator();
                File file;
                file = (File) iter.next();
                String path = file.getCanonicalPath();
                if (path != null) {
                    new LoadFile(path).start();
                }
            } catch (UnsupportedFlavorException ex) {
                Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Returns false whether or not a load was started.
            return false;
        }
    }

	/**
	 * Loads data file into frames and performs analysis on it
	 * 
	 * @param cesta Path to the data file
	 * @return error code
	 */
    private int loadAndAnalyze(String cesta) {
        // Before loading, resets the integral tool and enables picture export.
        menuToolsIntegralFrame.setSelected(false);
        menuFileSaveMeasurement.setEnabled(false);
        menuFileExportPicture.setEnabled(true);
        menuFileExportAllPictures.setEnabled(true);
        int x = 0;
        int y;
        long[] s = new long[1];
        // Closes the frames of the previous file or measurement before their IDs are dropped.
        if (IDlist.size() > 0) {
           for (; x < IDlist.size() ; x++) {
               mFuncs.closeFrame((Integer)IDlist.get(x),s);
           }
        }
        IDlist.clear();
        int[] fc = new int[1];
        int[] newID = new int[1];
        // A file may hold several frames; a count of 0 means a single frame, read with index 0.
        mFuncs.getFrameCount(cesta, fc);
        int frameCount = fc[0];
        analysis_total = 0;
        analysis_dots = 0;
        analysis_smallblobs = 0;
        analysis_curlytracks = 0;
        analysis_heavyblobs = 0;
        analysis_heavytracks = 0;
        analysis_straighttracks = 0;
        JSelectedAnalysis analyze = null;
        
        if (frameCount > 0) {
            for (y = 0; y < frameCount; y++) {
                // Each frame gets its own ID. The first load error shows a message and returns at
                // once, leaving the frames already loaded in IDlist.
                int err = mFuncs.loadFrame(newID, cesta, y); //1 fragment muze obsahovat vice snimku
                if (err != 0) {
                    JOptionPane.showMessageDialog(transferComponent, ResourceBundle.getBundle(language).getString("ERROR_LOAD_FILE"));
                    return err;
                }
                IDlist.add(y,newID[0]);
                //Invokes analysis
                if (!menuOptionsAnalysisOff.isSelected()) {
                    // With analysis on, each frame is analysed as it loads and its counts are
                    // added to the all-frames totals.
                    workFrame.loadFrameFromID(newID[0]);
                    analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
                    getAllFramesAnalysis(analyze.getAnalysis());
                }
            }
          
            slidFrameSelect.setEnabled(true);
            // Ends with the first frame on show.
            workFrame.loadFrameFromID(((Integer)IDlist.get(0)));
        } 
        else if (frameCount == 0) {
            int err = mFuncs.loadFrame(newID, cesta, 0);
            if (err != 0) {
                JOptionPane.showMessageDialog(transferComponent, ResourceBundle.getBundle(language).getString("ERROR_LOAD_FILE"));
                return err;
            }
            IDlist.add(0,newID[0]);
            workFrame.loadFrameFromID(((Integer)IDlist.get(0)));
            //Invokes analysis
            analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
            getAllFramesAnalysis(analyze.getAnalysis());
        }
        // No analysis exists when it is switched off
        if (analyze != null) {
            fillAnalysisTableBySelection(analyze.getAnalysis());
        }
        
        // The frame count row shows the count the file reported, which is 0 for a single-frame
        // file.
        tabInfo.setValueAt(frameCount, 7, 1);  //File->Running selection length in frames 
        txtFframe.setText("1");
        getParameters();
        // The slider runs from 1 to the number of frames loaded. Setting its value fires its
        // listener, which loads frame 1 again.
        slidFrameSelect.setMinimum(1);
        slidFrameSelect.setMaximum(IDlist.size());
        slidFrameSelect.setValue(1);
        menuToolsPictureHistogram.setEnabled(true);
        return 0;
    }

    /**
     * Saves frames from <code>IDlist</code> array list into specific file format.
     */
    private void saveAllFrames2File() {
        FileFilter XYC_MATRIX_SINGLE = new ExtFileFilter(ResourceBundle.getBundle(language).getString("DIALOG_SAVE2SINGLE_FILE"), ".txt");
        FileFilter XYC_MATRIX_MULTI = new ExtFileFilter(ResourceBundle.getBundle(language).getString("DIALOG_SAVE2SEPARETE_FILES"), ".txt");
        FileFilter ASCII_MATRIX_MULTI = new ExtFileFilter(ResourceBundle.getBundle(language).getString("DIALOG_SAVE2ASCIISEPARETE_FILES"), ".txt");
        // Filter order in the dialog: one file for all frames, then ASCII files per frame, then
        // separate files per frame.
        FileFilter[] FILTER = {XYC_MATRIX_SINGLE, ASCII_MATRIX_MULTI, XYC_MATRIX_MULTI};
        OpenSaveFileDialog dialog = new OpenSaveFileDialog();
        dialog.setCurrentDirectory(sttLastDir);
        dialog.getDialog().setAcceptAllFileFilterUsed(false);
        String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), FILTER);
        // saveAllOrig picks the format by the words in this description, so the bundle texts must
        // keep those words.
        String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
        if (cesta != null) {
            sttLastDir = OpenSaveFileDialog.getLastDirectory();
            // Saving loads each frame into workFrame, so the frame on show is remembered here and
            // restored afterwards.
            int tempID = workFrame.getFrameID(); //Actual frameID, preserved for reload
            saveAllOrig(cesta, selectedFilter);
            workFrame.loadFrameFromID(tempID);  //reload original frame
            show_picture();
          }    
     }

    /**
     * Saves frames stored in <code>IDlist</code> array list in the file format chosen by the selected filter.
     */
    private void saveAllOrig(String filepath, String selectedFilter) {
        // Drops the last four characters, taken as the extension: "run.txt" gives "run".
        String cesta = filepath.substring(0, filepath.length() - 4);

        // export into ASCII format.
        if (selectedFilter.contains("ASCII")) {
            // Names are padded to the number of digits in the frame count: 12 frames give
            // "run00.txt" to "run11.txt".
            int listRange = String.valueOf(IDlist.size()).length(); //Digits of the frame count
            for (int x = 0; x < IDlist.size(); x++) {
                workFrame.loadFrameFromID((Integer)IDlist.get(x));
                String name = String.format(cesta + "%0" + listRange + "d.txt", x);
                // The format flag is passed to the host unchanged; the per-frame branch below
                // differs only in its flag.
                mFuncs.saveFrame((Integer)IDlist.get(x), name, 2L);
            }
        } 
        
        // export each frame into a separate file
        else if (selectedFilter.contains("separate") || selectedFilter.contains("každý")) {
            // The descriptions come from the active bundle, so the words of both languages are
            // tested.
            int listRange = String.valueOf(IDlist.size()).length(); //Digits of the frame count
            for (int x = 0; x < IDlist.size(); x++) {
                workFrame.loadFrameFromID((Integer)IDlist.get(x));
                String name = String.format(cesta + "%0" + listRange + "d.txt", x);
                mFuncs.saveFrame((Integer)IDlist.get(x), name, 4098L);
            }
        } 
        
        // export all frames into a single file
        else if (selectedFilter.contains("single") || selectedFilter.contains("všechny")) {
            File description = new File(cesta + ".txt");
            boolean exists = description.exists();
            // An existing file is overwritten only after confirmation, and its .dsc and .idx
            // siblings are deleted first.
            if (exists) {
                int response = JOptionPane.showConfirmDialog(mParentFrame, ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                if (response == 0) {
                    description = new File(cesta + ".dsc");
                    exists = description.exists();
                    if (exists) {
                        description.delete();
                    }
                    description = new File(cesta + ".idx");
                    exists = description.exists();
                    if (exists) {
                        description.delete();
                    }
                    // With an empty frame list, the frame on show is saved on its own.
                    if (IDlist.isEmpty()) {
                        mFuncs.saveFrame(workFrame.getFrameID(), cesta + ".txt", 4102L);
                    }
                    for (int x = 0; x < IDlist.size(); x++) {
                        workFrame.loadFrameFromID((Integer)IDlist.get(x));
                        // A confirmed overwrite writes frame 0 with flag 4098L and the rest with
                        // 4102L; a new file gets 4102L for every frame.
                        if (x == 0) {
                            mFuncs.saveFrame((Integer)IDlist.get(x), cesta + ".txt", 4098L);
                        } else {
                            mFuncs.saveFrame((Integer)IDlist.get(x), cesta + ".txt", 4102L);
                        }
                    }
                }
            } else {
                if (IDlist.isEmpty()) {
                    mFuncs.saveFrame(workFrame.getFrameID(), cesta + ".txt", 4102L);
                }
                for (int x = 0; x < IDlist.size(); x++) {
                    workFrame.loadFrameFromID((Integer)IDlist.get(x));
                    if (x == 0) {
                        mFuncs.saveFrame((Integer)IDlist.get(x), cesta + ".txt", 4102L);
                    } else {
                        mFuncs.saveFrame((Integer)IDlist.get(x), cesta + ".txt", 4102L);
                    }
                }
            }
        }
    }

    /**
     * Query for actual MIN, MAX, PIXCOUNT and TOT parameters
     */
    private void getParameters() {
        // The whole-frame total is read with the selection widened to the full frame. The user's
        // selection is then restored for the remaining values, so it stays in effect afterwards.
        Rectangle rctgWholeFrame = new Rectangle(workFrame.getWidth(), workFrame.getHeight());
        workFrame.setSelection(0, rctgWholeFrame);
        tabInfo.setValueAt((int) workFrame.getTotal(0), 5, 1);
        workFrame.setSelection(0, rctgSelection);
        // Keeps four decimals: 0.123456 gives round(1234.56) = 1235, shown as 0.1235.
        double min = (Math.round((workFrame.getMin(0)) * 10000));
        tabInfo.setValueAt(min / 10000, 2, 1);
        double max = (Math.round((workFrame.getMax(0)) * 10000));
        tabInfo.setValueAt(max / 10000, 3, 1);
        tabInfo.setValueAt((int) workFrame.getPixCount(0), 4, 1); //File->Pixelman JPixelSelection->Pixels count selection
        tabInfo.setValueAt((int) workFrame.getTotal(0), 6, 1); //File->Pixelman JPixelSelection->TOT selection
        // The info panel repeats the selection total and the pixel count from the table.
        lblCompactVTotal.setText(String.valueOf(tabInfo.getValueAt(6, 1)));
        lblCompactVPixCount.setText(String.valueOf(tabInfo.getValueAt(4, 1)));
    }

    /**
     * Takes the display range and color map from the controls and redraws <code>workFrame</code>
     * via <code>MpxFrame.updatePicture</code>.
     */
    private void show_picture() {
        // The defaults of 0 and 1 are used only if the auto-range index matches no case.
        double min = 0;
        double max = 1;

        // Reading the colour map here keeps sttColorMap in step with the combo on every redraw.
        sttColorMap = comboSetCMap.getSelectedIndex();
        workFrame.setColorMap(0, sttColorMap);

        if (chboxAutoRange.isSelected()) {
            int range = (int)comboAutoRange.getSelectedIndex();
            switch (range) {
                case 0:
                    min = workFrame.getMin(0);
                    max = workFrame.getMax(0);
                    break;
                case 1:
                    min = workFrame.getFractile(0, 0.001);
                    max = workFrame.getFractile(0, 0.999);
                    break;
                case 2:
                    min = workFrame.getFractile(0, 0.005);
                    max = workFrame.getFractile(0, 0.995);
                    break;
                case 3:
                    min = workFrame.getFractile(0, 0.010);
                    max = workFrame.getFractile(0, 0.990);
                    break;
                case 4:
                    min = workFrame.getFractile(0, 0.050);
                    max = workFrame.getFractile(0, 0.950);
                    break;
            }

            // Only the fields and sliders get rounded integers; the picture is drawn with the
            // unrounded min and max.
            double maximum = Math.round(max);
            double minimum = Math.round(min);

            txtFMaxLevel.setValue((int) maximum);
            txtFMinLevel.setValue((int) minimum);

            // The sliders take their bounds from the rounded fields: a min of 3.6 and a max of
            // 41.2 give both sliders the range 4 to 41.
            slidMin.setMinimum(Integer.valueOf(txtFMinLevel.getText()));
            slidMin.setMaximum(Integer.valueOf(txtFMaxLevel.getText()));
            slidMin.setValue(Integer.valueOf(txtFMinLevel.getText()));
            slidMax.setMinimum(Integer.valueOf(txtFMinLevel.getText()));
            slidMax.setMaximum(Integer.valueOf(txtFMaxLevel.getText()));
            slidMax.setValue(Integer.valueOf(txtFMaxLevel.getText()));

        } else {
            try { //Tries to parse values for thresholds from text areas
                // Manual levels come from the text fields; the sliders are used only when the text
                // does not parse.
                min = Double.parseDouble(txtFMinLevel.getText());
                max = Double.parseDouble(txtFMaxLevel.getText());
            } catch (NumberFormatException ex) { //If conversion fails acts as fast settting from sliders
                min = slidMin.getValue();
                max = slidMax.getValue();
            }
        }


        // The warning flags follow the menu items and are saved for the next start.
        if (menuViewWarningUnder.isSelected() == false) {
            sttUnderWarn = false;
            underWarning = false;         
        } else {
            sttUnderWarn = true;
            underWarning = true;  
        }

        if (menuViewWarningOver.isSelected() == false) {
            sttOverWarn = false;
            overWarning = false;
        } else {
            sttOverWarn = true;
            overWarning = true;
        }

       workFrame.updatePicture(min, max, underWarning, overWarning);
    }

    /**
     * Enables enabled controls, creates <code>MyFileTransferHandler</code> - JComponent <code>transferComponent</code>
     */
    private void activate_controls() {
        // Re-enables what deactivateControls disabled and turns file drops back on. Frame
        // navigation is enabled only when more than one frame is loaded and no integral frame is
        // shown.
        menuToolsHistogramsSizes.setEnabled(true);
        menuToolsHistogramsVolumes.setEnabled(true);
        chboxRun2End.setEnabled(true);
        chboxIntegral.setEnabled(true);
        observe = true;
        transferComponent.setTransferHandler(new MyFileTransferHandler());
        menuFile.setEnabled(true);
        menuTools.setEnabled(true);
        btnOpen.setEnabled(true);
        btnSave.setEnabled(true);
        spinAcqCount.setEnabled(true);
        txtfAcqTime.setEnabled(true);
        txtFDelay.setEnabled(true);
        if (IDlist.size() > 1 && !chboxIntegral.isSelected() && !menuToolsIntegralFrame.isSelected()) {
            menuToolsIntegralFrame.setEnabled(true);
            btnFLeft.setEnabled(true);
            txtFframe.setEnabled(true);
            btnFRight.setEnabled(true);
            if (IDlist.size() > 1) {
                slidFrameSelect.setEnabled(true);
                // The frame field then shows the last frame, which is the one a measurement ended
                // on.
                txtFframe.setText(String.valueOf(IDlist.size()));
            } else {
                txtFframe.setText("1");
            }

        } else {
            // With a single frame or an integral frame, navigation stays off and the field shows
            // 1.
            btnFLeft.setEnabled(false);
            txtFframe.setEnabled(false);
            btnFRight.setEnabled(false);
            txtFframe.setText("1");
        }

    }

    /**
     * Deactivates all controls on main frame, removes <code>transferComponent.setTransferHandler(null)</code>
     */
    private void deactivateControls() {
            // Turns off file drops both on the picture (observe) and on the window (the transfer
            // handler), then disables the controls that start or change work.
            observe = false;
            transferComponent.setTransferHandler(null);

            menuFile.setEnabled(false);
            menuTools.setEnabled(false);
            btnOpen.setEnabled(false);
            btnSave.setEnabled(false);
            chboxIntegral.setEnabled(false);
            spinAcqCount.setEnabled(false);
            txtfAcqTime.setEnabled(false);
            txtFDelay.setEnabled(false);
            chboxRun2End.setEnabled(false);
            slidFrameSelect.setEnabled(false);

    }

    /**
     * Saves apparent frame on workFrame.
     */
    private void saveFrame() {
        OpenSaveFileDialog dialog = new OpenSaveFileDialog();
        dialog.setCurrentDirectory(sttLastDir);
        dialog.getDialog().setAcceptAllFileFilterUsed(false);
        dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.ASCII_MATRIX);
        String cesta = String.valueOf(dialog.getDialog().getSelectedFile());
        if (dialog.getDialog().getSelectedFile() != null) {
            sttLastDir = OpenSaveFileDialog.getLastDirectory();
            File description = new File(cesta + ".txt");
            boolean exists = description.exists();
            if (exists) {
                int response = JOptionPane.showConfirmDialog(mParentFrame, ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                // Confirming an overwrite also deletes the .dsc and .idx files of the same base
                // name before saving.
                if (response == 0) {
                    description = new File(cesta + ".dsc");
                    exists = description.exists();
                    if (exists) {
                        description.delete();
                    }
                    description = new File(cesta + ".idx");
                    exists = description.exists();
                    if (exists) {
                        description.delete();
                    }
                    // ".txt" is appended even if the chosen name already ends in it, and the
                    // existence check above was made on the same suffixed name.
                    mFuncs.saveFrame(workFrame.getFrameID(), cesta + ".txt", 2L);
                }
            } else {
            	mFuncs.saveFrame(workFrame.getFrameID(), cesta + ".txt", 2L);
            }
        }
    }

    private void setRotation(int index, int rot) {
	// Angles outside 0 to 270 are ignored. A value inside that range that is not a right angle
	// skips the switch and only redraws.
	if (rot < 0 || rot > 270) {
	    return;
	}
	JMpxPicture picture = Picture.getPicture(index);
	if (picture == null) {
	    return;
	}
	// Each case keeps the menu item, both picture references and sttRotate in step.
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

    private void setMirrored(int index, boolean mirrored) {
	// When there is no picture, the menu and sttMirror are left untouched.
	JMpxPicture picture = Picture.getPicture(index);
	if (picture == null) {
	    return;
	}
	this.menuViewMirror.setSelected(mirrored);
	picture.setMirrored(mirrored);
	picture.updatePicture();
	sttMirror = mirrored;
    }

    private void setGridVisible(int index, boolean visible) {
	// Stores sttShowGrid so the next window starts with the same grid state.
	JMpxPicture picture = Picture.getPicture(index);
	if (picture == null) {
	    return;
	}

	picture.setGridVisible(visible);
	sttShowGrid = visible;
    }

    private void getAllFramesAnalysis(ArrayList partNum) {
	// Adds one frame's counts, list indexes 0 to 6, to the running totals and writes them to
	// column 2. The basic table groups them by source. For source 0 with running totals [10, 4, 2,
	// 1, 1, 1, 1]: alpha is 2 + 1 + 1 = 4, beta 0, gamma 4, other 1 + 1 = 2 and total 10.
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
	if (SimplePreviewView.getRadiationSource() == 0) {
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_smallblobs + (int) this.analysis_heavyblobs + (int) this.analysis_heavytracks, 1, 2);  // alfa
	    this.tabAnalysisBasic.setValueAt("0", 2, 2);                                                                                               // betta
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_dots, 3, 2);                                                                          // gamma
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_straighttracks + (int) this.analysis_curlytracks, 4, 2);                              // zbyle
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_total, 5, 2);                                                                         // spolu

	} else {
	    // For the other sources, alpha is heavy blobs plus heavy tracks, beta is small blobs plus
	    // curly tracks, and other is the straight tracks alone.
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_heavyblobs + (int) this.analysis_heavytracks, 1, 2);   // alfa
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_curlytracks + (int) this.analysis_smallblobs, 2, 2);   // betta
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_dots, 3, 2);                                           // gamma
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_straighttracks, 4, 2);                                 // zbyle
	    this.tabAnalysisBasic.setValueAt((int) this.analysis_total, 5, 2);                                          // spolu

	}
	// The info panel shows the all-frames total.
	this.lblCompactVAll.setText(String.valueOf(this.tabAnalysisExtend.getValueAt(1, 2)));
    }

    private void fillAnalysisTableBySelection(ArrayList CA_selection) {                                                                               // 1 vplni extend tabulku
	// Writes one analysis result to column 1 of both tables. The entries must be Long, because the
	// sums below cast them.
	this.tabAnalysisExtend.setValueAt(CA_selection.get(0), 1, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(1), 2, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(2), 3, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(3), 4, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(4), 5, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(5), 6, 1);
	this.tabAnalysisExtend.setValueAt(CA_selection.get(6), 7, 1);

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

    //-------------------- Set criteria of clusters analysis ------------------
    private ArrayList getCACriteria() {
	// The list is built in this fixed order: the five integer criteria first, then the four
	// ratios.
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
	// Selects the source's menu item, shows its name in tabInfo row 8 and loads its nine criteria.
	// An index outside 0 to 3 matches no case, so only the stored source index changes.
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
	// Clamps the count: below 1 becomes 1; with run-to-end the maximum is 1000, without it 10000.
	// For example, 1500 with run-to-end becomes 1000.
	int value = (Integer) this.spinAcqCount.getModel().getValue();
	if (value < 1) {
	    value = 1;
	} else if (value >= 1000 && this.chboxRun2End.isSelected()) {
	    value = 1000;
	} else if (value >= 10000 && !this.chboxRun2End.isSelected()) {
	    value = 10000;
	}
	// Writing the value back fires the spinner's change listener once more, which then finds the
	// value already in range.
	this.spinAcqCount.setValue(value);
	sttExpCount = value;
    }

    private void exitFunction() {
	// Three choices: exit, stay, or save the measurement and then exit.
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
	    // With frames present, this clicks Save Measurement, whose dialog runs before the exit;
	    // without frames it exits directly.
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

    /**
     * Runs one measurement off the event thread: it locks navigation, closes the old frames, reads
     * the parameters, runs the acquisition loop, then restores the GUI in threadEnd.
     */
    public class thrMeasurement extends Thread {
        /* trida pro spusteni mereni v separatnim threadu od GUI */
        
        int absoluteFrameNumber=1; /* absolutni cislo framu od zacatku mereni */
        
        public void run() {
            lockBasicControls();
            closeFrames();
            ArrayList acqPars=getAcqPars();
            measurement(acqPars);
            threadEnd();
        }

        @Override
        public void interrupt() {
            // interrupt() does not interrupt this thread; it only runs threadEnd, so stopping
            // depends on measurementRun.
            threadEnd();
        }
        
        // casti rutiny s mereni
        
        private void lockBasicControls() {
            /* uzamkne urcite controly behem mereni */
            btnFLeft.setEnabled(false);
            // Navigation is locked because IDlist is rewritten while frames arrive.
            txtFframe.setEnabled(false);
            btnFRight.setEnabled(false);
            txtFframe.setText("1");} /* side effect - aktuální snímek nastaví na první */
        
        private void closeFrames() {
            /* zavre framy v Pixelmanu */
            long[] refCount=new long[1];
            //pokud prave existuji nejake normalni framy (a vubec nejsou framy z integraliky)
            if ((IDlist.size()>0)&&(!frameIsIntegral)) {
                // Frames that were already closed after being summed into intFrame are not closed
                // again.
                for (int i=0; i<IDlist.size(); i++) {
                    mFuncs.closeFrame((int)IDlist.get(i), refCount);}
                // uzavřít nahrané v globální DLL
                mFuncs.mpxCtrlCloseFrames(deviceID);}
            // The list and the all-frames totals start empty for each measurement.
            IDlist.clear();
            System.gc();
            /* reset click analysis counters */
            analysis_total=0;
            analysis_dots=0;
            analysis_smallblobs=0;
            analysis_curlytracks=0;
            analysis_heavyblobs=0;
            analysis_heavytracks=0;
            analysis_straighttracks=0;}
        
        private ArrayList getAcqPars() {
            /* uchovava parametry akvizice */
            ArrayList acqPars=new ArrayList();
            // From here on, the Start button acts as Stop.
            start_state=false;
            // pocet framu
            int acqCount=(Integer)spinAcqCount.getValue();
            acqPars.add(0,acqCount);
            // doba akvizice zadana uzivatelem
            double acqTime=txtfAcqTime.getDoubleValue();
            acqPars.add(1,acqTime);
            // kratka pauza mezi akvizicemi zadana uzivatelem
            double delay_in;
            try {delay_in=txtFDelay.getDoubleValue();}
            catch (NumberFormatException err) {delay_in=0;}
            // Converts seconds to milliseconds: 0.25 gives 250, and a negative or unparsable delay
            // gives 0.
            if (delay_in<0) {delay_in=0;} else {delay_in*=1000;}
            int delay=(int) Math.round(delay_in);
            acqPars.add(2,delay);
            //nastavi progressbar spravny maximalni rozsah
            progress.setVisible(true);
            // The progress bar runs from 0 to the frame count.
            progress.setMaximum(acqCount);
            //kontrola konfigurace detektoru v rezimu Medipix
            boolean isFullyConfigured[]=new boolean[1];
            long[] configParts=new long[1];
            // In counting mode, a device that reports an incomplete configuration shows the
            // warning icon with its own tooltip.
            SimplePreview.mFuncs.mpxCtrlGetConfigInfo(deviceID, isFullyConfigured, configParts);
            if ((isFullyConfigured[0]==true)&&(menuOptionsMpxmodeMedipix.isSelected())) {
                lblWarning.setVisible(false);}
             else if ((isFullyConfigured[0]==false)&&(menuOptionsMpxmodeMedipix.isSelected())) {
                lblWarning.setVisible(true);
                lblWarning.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_WARNING_MEDIPIX"));}
            //kontrola kalibrace
            int[] calibType=new int[1];
            int[] matrixCount=new int[1];
            // With neither a calibration type nor matrices, the general warning is shown; its
            // tooltip can replace the counting-mode tooltip set above.
            mFuncs.getCalibrationType(deviceID, 0, calibType, matrixCount);
            if ((calibType[0]==0)&&(matrixCount[0]==0)) {
                lblWarning.setVisible(true);
                lblWarning.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_WARNING"));}
            //konec kontroly kalibrace
            return acqPars;}
        
        private void measurement(ArrayList acqPars) {
            /* vlastni mereni - vse okolo kresleni a zobrazovani je ve zvlastni casti */
            
            long refCount[]=new long[1];
            int ID_input[]=new int[1];
            int ID_output[]=new int[1];
            int res;
            
            if (chboxIntegral.isSelected()) {
                // A new integral frame is created for each measurement, sized like the work frame.
                intFrame.createFrame(workFrame.getWidth(), workFrame.getHeight(), 267, "integral frame", "preview");}            
            // x counts the stored frames and advances only after a successful frame, so a failed
            // acquisition retries at the same index. Without run-to-end and with a count of 3,
            // frames 0, 1 and 2 are stored, and threadEnd ends the loop when x reaches 3.
            for (int x=0;(x<=(Integer)acqPars.get(0))&&(measurementRun);) {
                frameIsIntegral=false;
                // With run-to-end, the count acts as a window. When the window is full, the oldest
                // frame is closed and dropped, so the new frame goes at the end, index count - 1,
                // and the progress bar turns indeterminate.
                if (x==(Integer)acqPars.get(0) && (chboxRun2End.isSelected()==true)) { /*po dosazeni poctu framu se maze nejstarsi frame - DELOLD*/
                    progress.setIndeterminate(true);
                    progress.setStringPainted(false);
                    x--; /*behem mazani x stale odpovida posledni DELOLD strance - pokud by bylo +1, zacala by se naplnovat nova stranka!*/
                    mFuncs.closeFrame((int)IDlist.get(0), refCount);
                    IDlist.remove(0);
                    System.gc();}
                progress.setValue(x); /*nastaveni progressbaru*/
                // Acquires one frame with the given exposure time; a nonzero result is an error,
                // handled below.
                int rc=mFuncs.mpxCtrlPerformFrameAcq(deviceID, 1, (Double)acqPars.get(1), 0L, "");
                // When a file device fails, it has run out of frames, so the measurement ends.
                // Other devices wait 100 ms, reconnect and try again.
                if ((rc!=0)&&(deviceType.startsWith("filedevice"))&&(measurementRun)) { /*filedevice dosáhl konce souboru*/
                    threadEnd();
                    JOptionPane.showMessageDialog(mFrame, ResourceBundle.getBundle(language).getString("MSG_NO_FRAMES"));}
                 else if ((rc!=0)&&(measurementRun)) { /*ostatní error*/
                    try {
                        Thread.sleep(100);} /*kratka pauza pred opetovnym pripojenim*/
                     catch (InterruptedException ex) {
                        Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);}
                    mFuncs.mpxCtrlReconnectMpx(deviceID);}                
                // A failed acquisition is retried with the same x, so IDlist stays in step.
                if (rc!=0) {continue;}
                if (rc==0) {
                    // Fetches the ID of the frame just acquired.
                    mFuncs.mpxCtrlGetFrameID(deviceID, 0, ID_input);
                    /* v rezimu Timepix se pouzije kalibrovany frame */
                    if (menuOptionsMpxmodeTimepix.isSelected()) {
                        //pri vyjimce se kalibrace po kratke pauze zopakuje
                        try {res=mFuncs.getCalibratedFrame(deviceID, ID_input[0], ID_output, 0.0);}
                        catch (Exception ex) {
                            try {Thread.sleep(150);}
                            catch (InterruptedException ex1) {
                                Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex1);}
                            res=mFuncs.getCalibratedFrame(deviceID, ID_input[0], ID_output, 0.0);}
                        // The calibrated frame replaces the raw one only when calibration returns
                        // 0; otherwise the raw frame is kept and opened.
                        if (res==0) {
                            IDlist.add(x, ID_output[0]);}
                         else {
                            IDlist.add(x, ID_input[0]);
                            mFuncs.openFrame(ID_input[0], refCount);}}
                     else {
                        IDlist.add(x, ID_input[0]);
                        mFuncs.openFrame(ID_input[0], refCount);}
                    // The stored frame is put on show before the analysis reads workFrame.
                    workFrame.loadFrameFromID((int)IDlist.get(x));}
                // zjisti, ktera okna histogramu existuji
                boolean histVExist;
                // The online histogram windows are checked on every frame, so a window opened
                // during a measurement starts receiving data from the next frame.
                try {histVExist=hVolObs.getExists();} catch (NullPointerException ex) {histVExist=false;}
                boolean histVAllExist;
                try {histVAllExist=hVolAllObs.getExists();} catch (NullPointerException ex) {histVAllExist=false;}
                boolean histSExist;
                try {histSExist=hSizeObs.getExists();} catch (NullPointerException ex) {histSExist=false;}
                boolean histSAllExist;
                try {histSAllExist=hSizeAllObs.getExists();} catch (NullPointerException ex) {histSAllExist=false;}
                boolean histRExist;
                try {histRExist=hRateObs.getExists();} catch (NullPointerException ex) {histRExist=false;}                
                boolean histTotalEnergyExist;
                try {histTotalEnergyExist=hEnergyObs.getExists();} catch (NullPointerException ex) {histTotalEnergyExist=false;}                
                // With analysis on, one analysis of the selection fills column 1, adds to the
                // totals, and feeds whichever size, volume and rate windows exist.
                if (menuOptionsAnalysisOff.isSelected()==false) {
                    JSelectedAnalysis analyze=new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
                    ArrayList lstAnalysis=analyze.getAnalysis();
                    fillAnalysisTableBySelection(lstAnalysis);
                    getAllFramesAnalysis(lstAnalysis);
                    if (histSAllExist || histSExist) {
                        ArrayList lstSizeSpectrum=analyze.getFrameSpectra("size");
                        if (histSAllExist) {
                            hSizeAllObs.setHistData(lstSizeSpectrum);
                            sAllHist.update(hSizeAllObs, null);}
                        if (histSExist) {
                            hSizeObs.setHistData(lstSizeSpectrum);
                            sHist.update(hSizeObs, null);}}
                    if (histVAllExist || histVExist) {
                        if (histVAllExist) {
                            hVolAllObs.setHistData(analyze.getFrameSpectra("volume"));
                            vAllHist.update(hVolAllObs, null);}
                        if (histVExist) {
                            hVolObs.setHistData(analyze.getFrameSpectra("volume"));
                            vHist.update(hVolObs, null);}}
                    if (histRExist) {
                        hRateObs.setHistData(lstAnalysis);
                        rHist.update(hRateObs, null);}}
                // The total-energy window is fed with the frame's total even when analysis is off.
                if (histTotalEnergyExist) {
                    ArrayList lstTotalEnergy=new ArrayList();
                    lstTotalEnergy.add(Double.valueOf(workFrame.getTotal(0)));
                    hEnergyObs.setHistData(lstTotalEnergy);
                    eHist.update(hEnergyObs, null);}
                /*-- pro integraliku --*/
                try {Thread.sleep((int)acqPars.get(2));} catch (Exception e) {/* prerusena thread GUImi */}  /*kratka pauza mezi akvizicemi, prerusitelna GUImi */
                // In integral mode, the new frame is added to intFrame, which takes its place on
                // show, and the frame is then closed; an aborted frame is skipped.
                if (chboxIntegral.isSelected() && !threadInteruption) {
                    intFrame.addToFrame((int)IDlist.get(x));
                    workFrame.loadFrameFromID(intFrame.getFrameID());
                    long[] ref=new long[1];
                    mFuncs.closeFrame((int)IDlist.get(x), ref); /*pricteny frame se uzavre*/
                    frameIsIntegral=true;}
                /*-- konec integraliky --*/
                getParameters();
                // The frame field shows the number of stored frames, and tabInfo row 7 the
                // absolute number of frames since the start, which keeps growing in run-to-end
                // mode.
                txtFframe.setText(String.valueOf(IDlist.size()));
                tabInfo.setValueAt(String.valueOf(absoluteFrameNumber),7,1);
                // The progress text is one-based: after the first frame of 100 it reads "1/100".
                lblProgress.setText(String.valueOf(x+1)+"/"+(Integer)acqPars.get(0));
                show_picture();
                x++;
                absoluteFrameNumber++;
                // Ends a finite measurement once x reaches the count; a run-to-end measurement
                // never takes this branch.
                if (x==(Integer)acqPars.get(0) && (chboxRun2End.isSelected()==false)){
                    threadEnd();}}}
        
        /**
         * Shared by a normal end, a file device running out of frames, and the Stop button, so it
         * may run on the event thread or on the measurement thread.
         */
        private void threadEnd() {
            /* provádí posledni kroky spolecne jak pro start tak synchronizaci GUI pro stop */
            TIM.stop();
            progress.setIndeterminate(false);
            progress.setStringPainted(true);
            progress.setVisible(false);
            // Clearing measurementRun stops the acquisition loop at its next check.
            measurementRun=false;
            start_state=true;
            /* nastaveni GUI */
            menuFileSaveMeasurement.setEnabled(true);
            menuFileExportPicture.setEnabled(true);
            menuFileExportAllPictures.setEnabled(true);
            ClassLoader cldr = this.getClass().getClassLoader();
            imageURL = cldr.getResource("ixnolin/icons/icoStart.jpg");
            icon = new javax.swing.ImageIcon(imageURL);
            btnStart.setIcon(icon);
            activate_controls();
            // activate_controls has just written the frame field, so frameNumber becomes the index
            // of the frame that field shows.
            frameNumber=Integer.parseInt(txtFframe.getText())-1;
            lblWarning.setVisible(false);
            /* nastaveni slideru podle nacteneho poctu framu*/
            slidFrameSelect.setMinimum(1);
            // The slider spans all stored frames and points at the newest one.
            if (IDlist.size()>0) {
                    slidFrameSelect.setMaximum(IDlist.size());
                    slidFrameSelect.setValue(IDlist.size());}
            //u filedevice se znovu nastavi cesta k souboru
            if (deviceType.startsWith("filedevice")) {
            // Writes the file device's path back to its item 0.
            HwInfos info = HwInfos.create(deviceID);
            String path=info.get(0);
            info.set(0, path);}
            // An integral frame is on show, so navigation is disabled. The slider's model clamps
            // setValue(0) to its minimum of 1.
            if (chboxIntegral.isSelected()) {
                    txtFframe.setText("1");
                    txtFframe.setEnabled(false);
                    slidFrameSelect.setEnabled(false);
                    slidFrameSelect.setValue(0);}                
            menuToolsPictureHistogram.setEnabled(true);
            System.gc();
            observe=true;
            btnStart.setEnabled(true);
            mFrame.setCursor(Cursor.DEFAULT_CURSOR);}} // konec thrMeasurement

    /* trida pro spusteni nacitani dat ve zvlastnim threadu a aby neblokovala GUI */
    public class LoadFile extends Thread {
        
        private volatile String path;
        
        public LoadFile(String p) {
            super();
            this.path=p;}
        
        /**
         * Loads and analyses a file off the event thread, with the controls locked until it is
         * done. The frame field and the navigation buttons are re-enabled at the end, even for a
         * single frame.
         */
        public void run() {
            mFrame.setCursor(Cursor.WAIT_CURSOR);
            deactivateControls();
            btnFLeft.setEnabled(false);
            btnFRight.setEnabled(false);
            btnStart.setEnabled(false);
            txtFframe.setEnabled(false);
            loadAndAnalyze(path);
            show_picture();
            activate_controls();
            btnFLeft.setEnabled(true);
            btnFRight.setEnabled(true);
            btnStart.setEnabled(true);
            txtFframe.setEnabled(true);
            txtFframe.setText("1");
            mFrame.setCursor(Cursor.DEFAULT_CURSOR);}}

	/**
	 * Builds the offline rate histogram. The selection of each frame in IDlist is analysed, and
	 * its seven counts are collected per kind, with frame y at position y.
	 */
	public class create_histogram_rate extends Thread {
		public create_histogram_rate() {
		}

		@Override
		public void run() {
			mFrame.setCursor(Cursor.WAIT_CURSOR);
			// Loading frames changes workFrame, so the frame on show and its number are saved here
			// and put back at the end.
			int tempActualFrame = workFrame.getFrameID();

			deactivateControls();

			//storing the actual number of frame
			String actualFNumber = txtFframe.getText();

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

					JSelectedAnalysis analysis = new JSelectedAnalysis(rctgSelection, workFrame.
								getData(), workFrame.
								getWidth(), getCACriteria());
						ArrayList partNum = new ArrayList();
						partNum = analysis.getAnalysis();
						// The counts arrive as Long; toString and parseInt turn them into Integer
						// for the histogram lists.
						alAll.add(y, Integer.parseInt(partNum.get(0).toString()));
						alDots.add(y, Integer.parseInt(partNum.get(1).toString()));
						alSmallB.add(y, Integer.parseInt(partNum.get(2).toString()));
						alCurly.add(y, Integer.parseInt(partNum.get(3).toString()));
						alHeavyB.add(y, Integer.parseInt(partNum.get(4).toString()));
						alHeavyT.add(y, Integer.parseInt(partNum.get(5).toString()));
						alStraight.add(y, Integer.parseInt(partNum.get(6).toString()));
					}
			}

			// The window receives the source and extend_analysis, so its grouping follows the
			// analysis settings at the time it opens.
			histogram_rate view = new histogram_rate(SimplePreviewView.getRadiationSource(),
					extend_analysis, histName, alAll, alDots, alSmallB, alCurly, alHeavyB,
					alHeavyT, alStraight);
			view.setVisible(true);


			// activate the controls
			activate_controls();
			// Restores the frame number, which activate_controls may have overwritten.
			txtFframe.setText(actualFNumber);
			mFrame.setCursor(Cursor.DEFAULT_CURSOR);
			workFrame.loadFrameFromID(tempActualFrame);
		}
	}

	/**
	 * Offline histogram of each frame's total, frame by frame in IDlist order; the totals are
	 * truncated to int.
	 */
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

					totalEnergy.add(y, (int)workFrame.getTotal(0));
				}
			}

			HistogramFramesEnergy view = new HistogramFramesEnergy(histName, totalEnergy);

			view.setVisible(true);

			activate_controls();

			txtFframe.setText(actualFNumber);
			mFrame.setCursor(Cursor.DEFAULT_CURSOR);
			workFrame.loadFrameFromID(tempActualFrame);

		}
	}

	/**
	 * Opens the offline histogram window of the cluster sizes or volumes (spectType "size" or
	 * "volume") in the selection: of the shown frame, or with allFrames summed over the frames of
	 * IDlist. The window's title is the bundle's text under nameKey.
	 */
	private void showSpectraHistogram(String spectType, boolean allFrames, String nameKey) {
		// Goes frame by frame through IDlist, or once over the frame on show. The spectra lists of
		// the first frame become the sums, and later frames are added to them bin by bin.
		mFrame.setCursor(Cursor.WAIT_CURSOR);
		int tempActualFrame = workFrame.getFrameID();
		deactivateControls();
		String actualFNumber = txtFframe.getText();
		String histName = ResourceBundle.getBundle(language).getString(nameKey) + " - Offline, " + deviceName;

		// Seven spectra (all, dots, small blobs, curly, heavy blobs, heavy tracks, straight); bin i
		// counts the clusters of size (volume) i.
		ArrayList sums = null;
		for (int y = 0; y < (allFrames ? IDlist.size() : 1); y++) {
			if (allFrames) {
				workFrame.loadFrameFromID((Integer) IDlist.get(y));
			}
			ArrayList spectra = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(),
					getCACriteria()).getFrameSpectra(spectType);
			if (sums == null) {
				sums = spectra;
			} else {
				for (int c = 0; c < sums.size(); c++) {
					ArrayList sum = (ArrayList) sums.get(c);
					ArrayList add = (ArrayList) spectra.get(c);
					for (int b = 0; b < sum.size(); b++) {
						// Adds bin by bin over the bins of the sum: [1, 2] plus [0, 3] gives [1,
						// 5].
						sum.set(b, (Integer) sum.get(b) + (Integer) add.get(b));
					}
				}
			}
		}
		// With no frames in IDlist, seven one-bin lists holding 0 let the window open empty.
		if (sums == null) {
			sums = new ArrayList();
			for (int c = 0; c < 7; c++) {
				sums.add(new ArrayList(java.util.Collections.nCopies(1, 0)));
			}
		}

		// The x-axis label follows the spectrum type; any type other than "size" is labelled as
		// volume.
		String xLabel = ResourceBundle.getBundle(language).getString("size".equals(spectType) ? "histogram_SIZE" : "histogram_VOLUME");
		histogram view = new histogram(SimplePreviewView.getRadiationSource(), extend_analysis, histName, xLabel,
				ResourceBundle.getBundle(language).getString("histogram_COUNT"), (ArrayList) sums.get(0),
				(ArrayList) sums.get(1), (ArrayList) sums.get(2), (ArrayList) sums.get(3), (ArrayList) sums.get(4),
				(ArrayList) sums.get(5), (ArrayList) sums.get(6));
		view.setVisible(true);

		activate_controls();
		txtFframe.setText(actualFNumber);
		mFrame.setCursor(Cursor.DEFAULT_CURSOR);
		workFrame.loadFrameFromID(tempActualFrame);
	}

	/** Histogram of the cluster sizes of the shown frame. */
	public class create_histogram_sizes extends Thread {
		@Override
		public void run() {
			showSpectraHistogram("size", false, "HIST_WINDOW_NAME");
		}
	}

	/** Histogram of the cluster sizes of all frames. */
	public class create_histogram_all_sizes extends Thread {
		@Override
		public void run() {
			showSpectraHistogram("size", true, "ALL_SIZE_HIST_WINDOW_NAME");
		}
	}

	/** Histogram of the cluster volumes (energies) of the shown frame. */
	public class create_histogram_volumes extends Thread {
		@Override
		public void run() {
			showSpectraHistogram("volume", false, "HIST_VOUME_WINDOW_NAME");
		}
	}

	/** Histogram of the cluster volumes (energies) of all frames. */
	public class create_histogram_all_volumes extends Thread {
		@Override
		public void run() {
			showSpectraHistogram("volume", true, "ALL_VOLUMES_HIST_WINDOW_NAME");
		}
	}

	/**
	 * Saves the picture of each frame of IDlist as a PNG file, named as chosen plus the frame's
	 * number (zero-padded to the digits of the frame count, as saveAllOrig names them).
	 */
	public class export_all_pictures extends Thread {
		@Override
		public void run() {
			// Runs on its own thread. The dialog returns null on cancel, and with no frames
			// nothing is saved.
			OpenSaveFileDialog dialog = new OpenSaveFileDialog();
			dialog.setCurrentDirectory(sttLastDir);
			dialog.getDialog().setAcceptAllFileFilterUsed(false);
			String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);
			if (cesta == null || IDlist.isEmpty()) {
				return;
			}
			sttLastDir = OpenSaveFileDialog.getLastDirectory();
			// The extension is stripped so the frame number goes before it: "img.png" with 12
			// frames gives img00.png to img11.png.
			if (cesta.endsWith(".png")) {
				cesta = cesta.substring(0, cesta.length() - 4);
			}
			mFrame.setCursor(Cursor.WAIT_CURSOR);
			int tempActualFrame = workFrame.getFrameID();
			deactivateControls();
			String actualFNumber = txtFframe.getText();
			int listRange = String.valueOf(IDlist.size()).length();
			JMpxPicture obraz = Picture.getPicture(0);
			for (int x = 0; x < IDlist.size(); x++) {
				workFrame.loadFrameFromID((Integer) IDlist.get(x));
				// Each frame is drawn before its picture is saved, so each file shows that frame
				// with the current levels and colour map.
				show_picture();
				obraz.saveImage(cesta + String.format("%0" + listRange + "d", x) + ".png", mFrame.getWidth(), mFrame.getHeight(), 2, 3);
			}
			// The frame that was on show before the export is put back and drawn again.
			workFrame.loadFrameFromID(tempActualFrame);
			show_picture();
			activate_controls();
			txtFframe.setText(actualFNumber);
			mFrame.setCursor(Cursor.DEFAULT_CURSOR);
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

			// Histogram of the pixel values inside the selection of the frame on show.
			Frame actualFrame = analysis.getFrameSelectionData();

			pictureHistogram cnv =
					new pictureHistogram(actualFrame.getDataCopy(),deviceName);

			cnv.setVisible(true);
			mFrame.setCursor(Cursor.DEFAULT_CURSOR);
		}
	}

	private void errorMissingCA(String CAFunc) {
		// Switching analysis off through doClick runs that item's listener, which hides and clears
		// both tables.
		menuOptionsAnalysisOff.doClick();

		mFuncs.logMsg("ixnolin", "Error: clusteranalysis.dll is corrupt or missing. Can´t call function " + CAFunc, 0L);
	}

	/**
	 * Accessors for the main panel and the menu bar.
	 */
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
		// Static accessors used to seed the settings before a window is built and to read them
		// back. The setters change only the stored value, not a window already on screen.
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

	/**
	 * The slider accessors address the triples: index 0 is the minimum, 1 the maximum and 2 the
	 * value.
	 */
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

	/**
	 * Static overload that only stores the angle; the private setRotation(int, int) is the one
	 * that turns the picture.
	 */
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

	/**
	 * Any value other than 0, including 2 for off, sets extend_analysis.
	 */
	public static void setAnalysis(int analysis) {
		sttAnalysis = analysis;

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

	/**
	 * Stores the index only; changeRadiationSource also loads the matching criteria.
	 */
	public static void setRadiationSource(int source) {
		sttRadiationSource = source;
	}

	public static int getRadiationSource() {
		return sttRadiationSource;
	}

	/**
	 * Criteria accessors; changeRadiationSource overwrites all nine whenever a source is chosen.
	 */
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

	public static String getBiasVoltage() {
		return sttBiasVoltage;
	}

	/////////////////////////////////////////////////////////////////
	// Integral Threads definition
	public class createIntegralFrame extends Thread {
		/**
		 * When the tool is checked, sums all frames in IDlist into intFrame and shows the sum;
		 * when it is unchecked, goes back to the frame last navigated to.
		 */
		public createIntegralFrame() {
		}

		@Override
		public void run() {
			// Needs at least two frames, and none of them may already have been summed during
			// acquisition.
			if ( (IDlist.size() > 1) && (frameIsIntegral == false) ) {

				intFrame.createFrame(workFrame.getWidth(), workFrame.getHeight(), 267, "integral frame", "preview");

				if (menuToolsIntegralFrame.isSelected()) {
					for (int x = 0; x < IDlist.size(); x++) {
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
					// frameNumber is the zero-based index of the frame last shown, which is
					// restored together with its one-based number.
					workFrame.loadFrameFromID(((Integer) IDlist.get(frameNumber)).intValue());
					txtFframe.setText(String.valueOf(frameNumber + 1)); //1 to get user recognizable number of frame
				}

				//prekresleni novych pameti v upper screen
				show_picture();
				getParameters();

				//analyza za predpokladu, ze analyza neni vypnuta
				if (!menuOptionsAnalysisOff.isSelected()) {
					// Counts the clusters of whichever frame is now on show, summed or single.
					JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
					fillAnalysisTableBySelection(analyze.getAnalysis());
				}

			}
		}
	}

}
