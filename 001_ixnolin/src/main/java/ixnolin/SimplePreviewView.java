package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Preview view for one device. mFuncs is read from SimplePreview once, at class load, and every
 * instance shares that reference.
 */
public class SimplePreviewView extends DevView {

    /* program description*/
    private final String programVersion = "1.3";

    /* persistent settings */
    static private boolean sttFiniteCounts;
    /**
     * The stt fields are static, so every instance in the JVM shares one copy. A change made in
     * one view is seen by, and can be overwritten by, any other view.
     */
    static private boolean sttIntegralMode;
    static private int sttExpCount;
    static private double sttExpTime;
    static private double sttDelay;
    static private String sttMpxMode;
    /**
     * The array reference is final but its three slots are not, so the slider limits can still
     * change and are shared by all instances.
     */
    static private final int[] sttSliderMin = new int[3];
    static private final int[] sttSliderMax = new int[3];
    static private int sttColorMap;
    static private boolean sttAutoRange;
    static private int sttRange;
    static private int sttAnalysis;
    static private boolean sttMirror;
    static private int sttRotate;
    static private boolean sttShowGrid;
    static private boolean sttOverWarn;
    static private boolean sttUnderWarn;
    static private String sttLastDir;
    static private String sttLanguage;
    static private int sttRadiationSource;
    static private String sttBiasVoltage;
    
    //rotate values
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    
    /**
     * Public and static, so any class can change it for all views at once.
     */
    public static String language;
   
    /* Pixelman functions */
    private static PixelmanFuncsInterface mFuncs = SimplePreview.mFuncs;
    private JSPFunctions jspFuncs = new JSPFunctions();

    /* device description*/
    private String deviceType;
    private String deviceName;
    /**
     * These device values are static too, so they are shared by all instances, not kept per view.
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
    /**
     * This is the only source item whose text is set in the declaration.
     */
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
    private long analysis_dots;
    private long analysis_smallblobs;
    private long analysis_curlytracks;
    private long analysis_heavyblobs;
    private long analysis_heavytracks;
    private long analysis_straighttracks;

    /* icons */
    private URL imageURL;
    private ImageIcon icon;

    /* frames */
    private MpxFrame workFrame = new MpxFrame(mFuncs);
    private int deviceID;
    private MpxFrame intFrame;
    /**
     * A one-element array lets a called method hand back an int through it.
     */
    int[] outAnalysisID = new int[1];
    /**
     * Raw list; 10 is only the starting capacity, and it grows past that when needed.
     */
    private ArrayList IDlist = new ArrayList(10);
    private JMpxPicture picDescription = new JMpxPicture();
    private int frameNumber;
    private boolean measurementRun = false;
    private boolean start_state = true;
    private boolean observe = true;

    private Dimension minDim = new Dimension();
    private boolean underWarning;
    private boolean overWarning;
    private JComponent transferComponent;
    /**
     * Static, so basic versus extended analysis is one choice shared by all views. It starts as
     * basic (false).
     */
    private static boolean extend_analysis = false;//default is basic
    private long startTime;
    /**
     * A javax.swing.Timer fires its actions on the Swing event thread, so they can touch
     * components directly.
     */
    Timer TIM;
    private Rectangle rctgSelection = new Rectangle();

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

    private boolean threadInteruption = false;

    private boolean frameIsIntegral = false;
    /*********************
     * GUI objects       *
     *********************/
    //main panel
    private JPanel mainPanel;
    //panels
    private JPanel toolbarPanel = new JPanel(new MigLayout("", "", ""));
    /**
     * A single cell that grows and fills, so the picture takes all the space the panel gets.
     */
    private JPanel picturePanel = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
    /**
     * With hidemode 3, hidden components take no space in MigLayout, so hiding one closes its gap.
     * The negative leading gap pulls the first row up.
     */
    private JPanel allSettingPanel = new JPanel(new MigLayout("hidemode 3", "", "-4[][][]"));
    /**
     * The -6 top gap tightens the sub-panels that sit inside allSettingPanel.
     */
    private JPanel acqPanel = new JPanel(new MigLayout("hidemode 3", "[][]", "-6[][]"));
    private JPanel settingPanel = new JPanel(new MigLayout("hidemode 3", "[][]", "-6[][]"));
    private JPanel analysisPanel = new JPanel(new MigLayout("hidemode 3", "", "-6[][][]"));
    /**
     * Column gaps are 20, 10 and 10 pixels between the four controls.
     */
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
     * Built from sttExpCount as it stands when this view is created, so the label shows 0 until a
     * count has been stored, and it does not follow later changes on its own.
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
    /**
     * Display text for the auto-range choices, written with comma decimals. The position of each
     * entry in this array is its index in the combo box.
     */
    String[] autorange = {
        "Min-max", "0,001-0,999", "0,005-0,995", "0,01-0,99",
        "0,05-0,95"
    };
    private JComboBox comboAutoRange = new JComboBox(autorange);
    private JLabel lblSetCMap = new JLabel();
    /**
     * Static and shared. The order here sets each colormap's index in comboSetCMap.
     */
    private static String[] colormaps = {"Gray", "Jet", "Hot", "Cool", "Inverted gray", "HSL"};
    private JComboBox comboSetCMap = new JComboBox(colormaps);
    /**
     * DefaultTableModel copies the given arrays into its own vectors, so editing a table does not
     * change tabData, and later changes to tabData do not reach the table.
     */
    private JTable tabInfo = new JTable(new DefaultTableModel(tabData.innerData, tabData.header));
    /**
     * Only one of the basic and extended analysis tables is meant to match the current analysis
     * choice. Each one keeps its own copied model.
     */
    private JTable tabAnalysisBasic = new JTable(new DefaultTableModel(analysisTabDataBasic.innerData, analysisTabDataBasic.header));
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

}
