/*
 * Builds a Swing window for a FITPix-type device that runs test-pulse scans over a 256 by 256
 * pixel matrix and shows the results. A pulse-height scan sweeps the injected pulse height at a 50
 * V bias. A bias scan sweeps the high voltage at a fixed pulse. The complete scan chains both and
 * rescales the bias-scan TOT into pulse-height units. Each scan runs on its own Thread subclass,
 * which disables the settings, fills per-pixel matrices of shape [65536][steps], saves text files
 * under the output path and then re-enables the controls. The data-selection radio buttons copy
 * one step of a matrix into workFrame, and showPicture then recolours it and plots row and column
 * slices. The static stt settings are written by key listeners and read when the step vectors are
 * built.
 */
package cz.renvelin.pixelman.jsensorscan;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.easyapi.Frame;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.mpxutils.HwInfoItemMgr;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.plot2D.Plot2D;
import cz.renvelin.pixelman.shared.plot2D.PlotLine;
import cz.renvelin.pixelman.shared.plot2D.Point;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPictureObserverInterface;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**The device view and main class Java Sensor
 */
class JSensorScanView extends DevView implements Observer {


    /**
     * Static, so every view shares the function table taken from JSensorScan when this class is
     * first initialised; all device, frame and acquisition calls go through it.
     */
    private static PixelmanFuncsInterface mFuncs = JSensorScan.mFuncs;
    /**
     * Helper that sends raw device commands, writes matrices, vectors and frames to text files,
     * and cuts row and column slices out of frame data.
     */
    private SCFunctions scFuncs = new SCFunctions();
    // Observer
    private msgSender sender;
    /**
     * Set only when the device interface name starts with "FITPix"; for other devices it keeps its
     * default of 0.
     */
    private int deviceID;

    // Settings variables
    private static String sttOutputPath = "";
    /**
     * These settings, together with sttOutputPath above, are static, so every view in the JVM
     * shares them and a new view starts its text fields from the values last typed in any view.
     */
    private static int sttNumPulses = 10;
    private static int sttNumOfFrames = 1;
    private static int sttSpacing = 2;
    /**
     * Pulse period in seconds, as the Period tooltip says; it is passed unchanged to every
     * test-pulse acquisition.
     */
    private static double sttPeriod = 0.003;
    /**
     * With the defaults 0, 112 and 8, getPulseHeight yields (112-0)/8+1 = 15 heights: 0, 8, ...,
     * 112.
     */
    private static int sttPulseMin = 0;
    private static int sttPulseMax = 112;
    private static int sttPulseStep = 8;
    /**
     * With the defaults 0, 100 and 5, getBias yields (100-0)/5+1 = 21 bias values: 0, 5, ..., 100
     * V.
     */
    private static int sttBiasMin = 0;
    private static int sttBiasMax = 100;
    private static int sttBiasStep = 5;
    /**
     * Written by setLinearityCriterium; getOptimalPulse reads the criterium from
     * txtfLinearityCriterium instead of from this field.
     */
    private static double sttLinCrit = 0.1;
    /**
     * Mirrors the two Warnings menu items; showPicture refreshes both from the menu before each
     * repaint.
     */
    private static boolean sttOverWarn = false;
    private static boolean sttUnderWarn = false;
    /**
     * Used only to fill the pixel-position fields when the layout is built.
     */
    private static int[] sttPixelPosition = {0, 0};
    private static int sttColorMap = 1;
    /**
     * Each slider array holds {minimum, maximum, value}, recorded by that slider's change listener
     * after every move.
     */
    private static int[] sttSliderMin = new int[3];
    private static int[] sttSliderMax = new int[3];
    /**
     * Mirrors the Auto range checkbox; swingLayout reads it to restore which level controls are
     * enabled.
     */
    private static boolean sttAutoRange = false;
    /**
     * Index into the autorange labels, written when the auto-range combo changes.
     */
    private static int sttRange = 0;
    
    // Menu
    private JMenuBar mMenuBar = new JMenuBar();
    private JMenu menuFile = new JMenu("File");
    private JMenu menuView = new JMenu("View");
    /**
     * Submenu holding the under- and over-warning check items; showPicture reads their state and
     * passes it to updatePicture.
     */
    private JMenu menuViewWarning = new JMenu();
    private JCheckBoxMenuItem menuViewWarningUnder = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem menuViewWarningOver = new JCheckBoxMenuItem();
    private JMenu menuTools = new JMenu("Tools");
    private JMenu menuOptions = new JMenu("Options");
    private JMenu menuHelp = new JMenu("Help");
    private JMenuItem menuFileExit = new JMenuItem("Exit");

    // Program variables
    ////Pulse height scan
    private double[][] PHScanData;
    private ArrayList phValues;
    /**
     * Per pixel, column 0 is the TOT at the optimal pulse height and column 1 the TOT at the
     * highest scanned pulse. interpolatePHScan fills it and getConvertedData uses it as the two
     * ends of a linear scale.
     */
    private double[][] interpolatedPHData;

    /**
     * Per pixel (row = x + 256*y) and bias step (column), the TOT accumulated over
     * txtfNumberOfFrames acquisitions.
     */
    private double[][] BiasScanData;
    /**
     * Readback voltage from "HV ver" at each bias step, which can differ from the requested
     * integer; it is saved as Bias.txt and sets the graph count in the Graphs button.
     */
    private double[] realBias;

    ////Vectors, matrices
    double[][] convertedDataPH_vs_Bias;
    /**
     * Indexed like BiasScanData; plotSelectedGraph reads it when the Thickness button is selected.
     */
    double[][] convertedDataThickness;
    double[][] convertedDataCapacity;
    /**
     * Points appended by plotGraph during a running scan to draw pixel 0's curve live; each scan
     * method clears it before its first point.
     */
    private ArrayList graphData = new ArrayList();
    /**
     * Zoom rectangle reported by the picture observer; it is null until the first zoom and is
     * passed to setSelection to pick the region the statistics cover.
     */
    private Rectangle rctnglSelection;
    /**
     * True while a scan thread runs, so a click on the picture updates the slices but skips
     * plotSelectedGraph, which would read matrices that are still being filled.
     */
    private boolean thrObsScanning = false;

    // Panels
    private JPanel pnlMain = new JPanel(new MigLayout("", "", ""));
    // Left column - Input data, settings and output messages
    private JPanel pnlLeft = new JPanel(new MigLayout("", "[grow,fill]", ""));
    // Middle column - Frame visualization
    private JPanel pnlMidd = new JPanel(new MigLayout("", "[grow,fill]", ""));
    // Right column - Data selection, frame settings and information
    private JPanel pnlRigth = new JPanel(new MigLayout("", "", ""));

    // Scan type
    private JRadioButton radbtnPHScan = new JRadioButton("Get pulse height scan", false);
    private JRadioButton radbtnBiasScan = new JRadioButton("Get bias scan", false);
    /**
     * The complete scan is the preselected scan type.
     */
    private JRadioButton radbtnCompleteScan = new JRadioButton("Get complete TP scan", true);
    ButtonGroup btngroupScanType = new ButtonGroup();
    // Settings
    private JButton btnStart = new JButton("Start");
    /**
     * Each settings field starts from its static setting, and its key listener writes the value
     * back on every key release.
     */
    private JTextField txtfOutputPath = new JTextField(sttOutputPath);
    private JTextField txtfNumPulses = new JTextField(String.valueOf(sttNumPulses));
    /**
     * Accepts 1 to Integer.MAX_VALUE; both scan loops read the frame count straight from this
     * field instead of from sttNumOfFrames.
     */
    private JIntTextField txtfNumberOfFrames = new JIntTextField(sttNumOfFrames, mFrame, 1, Integer.MAX_VALUE);
    private JLabel lblSpacing = new JLabel("Spacing: ");
    private JTextField txtfSpacing = new JTextField(String.valueOf(sttSpacing));
    private JLabel lblPeriod = new JLabel("Period");
    private JTextField txtfPeriod = new JTextField(String.valueOf(sttPeriod));
    private JTextField txtfPulseMin = new JTextField(String.valueOf(sttPulseMin));
    private JTextField txtfPulseMax = new JTextField(String.valueOf(sttPulseMax));
    private JTextField txtfPulseStep = new JTextField(String.valueOf(sttPulseStep));
    private JTextField txtfBiasMin = new JTextField(String.valueOf(sttBiasMin));
    private JTextField txtfBiasMax = new JTextField(String.valueOf(sttBiasMax));
    private JTextField txtfBiasStep = new JTextField(String.valueOf(sttBiasStep));
    /**
     * Accepts any non-negative value; getOptimalPulse uses it as the limit on |difference| / mean
     * between neighbouring TOT samples.
     */
    private JDoubleTextField txtfLinearityCriterium = new JDoubleTextField(sttLinCrit, mFrame, 0d, Double.MAX_VALUE);
    private JCheckBox chbxUseManulPH = new JCheckBox("Manul set optimal PH");
    /**
     * Range 0 to 1000. It is the fixed pulse of a standalone bias scan, and the optimal pulse
     * itself when the manual checkbox is ticked.
     */
    private JIntTextField txtfOptimalPulse = new JIntTextField(0, mFrame, 0, 1000);
    // Messages



    private JTextArea txtaMsg = new JTextArea();
    private JScrollPane scrollPaneMsg = new JScrollPane(txtaMsg);
    // PH scan Graph
    private Plot2D p2dPlot = new Plot2D(1);
    // Image slices
    private ButtonGroup btngroupNumPix = new ButtonGroup();
    private Plot2D p2dSliceX = new Plot2D(1);
    private Plot2D p2dSliceY = new Plot2D(1);
    // Data selection
    private JRadioButton radbtnPHScanData = new JRadioButton("PH scan data");
    private JRadioButton radbtnBiasScanData = new JRadioButton("Bias scan data");
    private JRadioButton radbtnPH2Bias = new JRadioButton("PH converted");
    private JRadioButton radbtnThickness = new JRadioButton("Thickness");
    ButtonGroup btngroupScanData = new ButtonGroup();
    /**
     * Starts with range 0 to 0; each data-selection listener widens it to the number of steps of
     * the chosen data minus one.
     */
    private JIntTextField txtfSelectDataFrame = new JIntTextField(0, mFrame, 0, 0);
    private JButton btnPlotSelectedGraphs = new JButton("Graphs");
    // Frame pannel
    private MpxFrame workFrame = new MpxFrame(mFuncs);
    private JMpxPicturesPanel Picture = new JMpxPicturesPanel();
    /**
     * getFrameParameters and the picture observer write only column 1 of this table: row 0 holds
     * coordinates, row 1 the pixel value, and rows 2 to 7 min, max, pixel count, total, mean and
     * standard deviation.
     */
    private JTable tabFrameInfo = new JTable(new DefaultTableModel(tabFrameData.innerData, tabFrameData.header));
    // DataSelection panel
    private JPanel pnlDataSelection = new JPanel(new MigLayout("hidemode 3", "[][]", "-6[][]"));
    // Frame settings panel
    private JPanel pnlFrameSettings = new JPanel(new MigLayout("hidemode 3", "[][]", "-6[][]"));
    // Fake panel for creating space
    private JPanel helpSettingPanel = new JPanel();
    // Pixel position panel
    private JIntTextField txtfPixPosX = new JIntTextField(0, mFrame, 0, 255);
    private JIntTextField txtfPixPosY = new JIntTextField(0, mFrame, 0, 255);
    // Level panel
    private JLabel lblMinLevel = new JLabel();
    private JTextField txtFMinLevel = new JTextField();
    private JSlider slidMin = new JSlider();
    private JLabel lblMaxLevel = new JLabel();
    private JTextField txtFMaxLevel = new JTextField();
    private JSlider slidMax = new JSlider();
    private JCheckBox chboxAutoRange = new JCheckBox("Auto range");
    /**
     * Entry order matches the cases 0 to 4 in showPicture: full min-max, then symmetric fractile
     * pairs.
     */
    String autorange[] = {"Min-max", "0,001-0,999", "0,005-0,995", "0,01-0,99", "0,05-0,95"};
    private JComboBox comboAutoRange = new JComboBox(autorange);
    private JLabel lblSetCMap = new JLabel();
    /**
     * The selected index is passed unchanged as the colour map id to workFrame.setColorMap.
     */
    private static String colormaps[] = {"Gray", "Jet", "Hot", "Cool", "Inverted gray", "HSL"};
    private JComboBox comboSetCMap = new JComboBox(colormaps);

    /**
     This method creates menu bar.
     */
    private void createMenus() {
        // The menu bar goes on the inherited mFrame window; Exit is the only item added to any
        // menu.
        mMenuBar.add(menuFile);
        mMenuBar.add(menuView);
        mMenuBar.add(menuTools);
        mMenuBar.add(menuOptions);
        mMenuBar.add(menuHelp);
        mFrame.setJMenuBar(mMenuBar);

        menuFile.add(menuFileExit);
    }

    /**
     This method creates a swing graphic layout.
     */
    private void swingLayout() {

        // Add panel to JMpxLoader window
        pnlMain.add(pnlLeft);
        // The window is laid out as three columns: settings and messages on the left, picture and
        // slices in the middle, data selection and frame settings on the right.
        pnlMain.add(pnlMidd);
        pnlMain.add(pnlRigth);

        // Menu - view
        menuView.add(menuViewWarning);
        menuViewWarning.setText("Warnings");
        menuViewWarning.add(menuViewWarningUnder);
        menuViewWarningUnder.setText("Underwarning");
        // Both warning items start from the shared static flags, so overlays chosen in a previous
        // view carry over.
        menuViewWarningUnder.setSelected(sttUnderWarn);
        menuViewWarning.add(menuViewWarningOver);
        menuViewWarningOver.setText("Overwarning");
        menuViewWarningOver.setSelected(sttOverWarn);

        /*    -----   Left pannel -----   */
        // Create settings and output messages

        pnlLeft.add(new JLabel("Settings: "), "wrap");
        // Output path
        pnlLeft.add(new JLabel("Set output path: "), "wrap");
        pnlLeft.add(txtfOutputPath, "wrap,span 4");

        // Input data
        pnlLeft.add(new JLabel("Number of pulses: "));
        pnlLeft.add(txtfNumPulses, "wrap, span 3");
        pnlLeft.add(new JLabel("Number of frames"));
        pnlLeft.add(txtfNumberOfFrames, "wrap,span 3");
        pnlLeft.add(lblSpacing);
        // With spacing 2, for example, this gives 2*2 = 4 subacquisitions per test-pulse
        // acquisition.
        lblSpacing.setToolTipText("Distance between nonmasked pixels (number of subacq. is spacing*spacing");
        pnlLeft.add(txtfSpacing, "wrap, span 3");
        pnlLeft.add(lblPeriod);
        lblPeriod.setToolTipText("Period of pulses [s] (distance between pulses is same as length i.e. period/2)");
        pnlLeft.add(txtfPeriod, "wrap, span 3");
        pnlLeft.add(new JLabel("Pulse height range: [from/to/step]"));
        // The "w 40!" constraint pins the three range fields to a fixed 40 px so that min, max and
        // step fit on one row after the label.
        pnlLeft.add(txtfPulseMin, "w 40!");
        pnlLeft.add(txtfPulseMax, "w 40!");
        pnlLeft.add(txtfPulseStep, "w 40!, wrap");
        pnlLeft.add(new JLabel("Bias range: [from/to/step] V"));
        pnlLeft.add(txtfBiasMin, "w 40!");
        pnlLeft.add(txtfBiasMax, "w 40!");
        pnlLeft.add(txtfBiasStep, "w 40!,wrap");
        pnlLeft.add(new JLabel("Set linearity criterium: "));
        pnlLeft.add(txtfLinearityCriterium, "wrap");

        // Scan type
        pnlLeft.add(radbtnPHScan, "w 150!,wrap");
        pnlLeft.add(radbtnBiasScan, "w 150!");
        // The optimal-pulse field sits next to the bias-scan option because a standalone bias scan
        // uses it as its pulse height.
        pnlLeft.add(txtfOptimalPulse, "wrap");
        pnlLeft.add(chbxUseManulPH, "wrap");
        pnlLeft.add(radbtnCompleteScan, "w 150!,wrap");
        // Grouping makes the three scan types exclusive, which the Start listener relies on when
        // it picks the first selected one.
        btngroupScanType.add(radbtnPHScan);
        btngroupScanType.add(radbtnBiasScan);
        btngroupScanType.add(radbtnCompleteScan);

        // Start button
        pnlLeft.add(btnStart, "wrap,w 100!");
        // Messages and graph
        pnlLeft.add(scrollPaneMsg, "w 460,h 100!,span,wrap");
        // The same plot shows live scan points during a scan and one pixel's curve afterwards.
        pnlLeft.add(p2dPlot, "w 460,h 200!,wrap,span 2");
        pnlLeft.setBorder(BorderFactory.createTitledBorder(""));

        // Format message and scroll panels
        txtaMsg.setEditable(false);
        txtaMsg.setWrapStyleWord(true);
        Font font = new Font("Serif", Font.BOLD, 12);
        txtaMsg.setFont(font);
        // A scroll bar is always shown so the text area width does not jump when the messages grow
        // past the visible height.
        scrollPaneMsg.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        

        /*    -----   Middle pannel -----   */
        // Show images
        pnlMidd.add(Picture, "wrap");
        // Show image slices: first row then column
        pnlMidd.add(p2dSliceX, "wrap,h 150!");
        // Rows are fixed at 150 px so the two slice plots keep their height when the window is
        // resized.
        pnlMidd.add(p2dSliceY, "wrap,h 150!");


        /*    -----   Right pannel -----   */
        // Select image
        pnlRigth.add(pnlDataSelection, "center,wrap");
        // Frame settings
        pnlRigth.add(pnlFrameSettings, "center");
        pnlRigth.setBorder(BorderFactory.createTitledBorder(""));


        // Pixel position pannel
        txtfPixPosX.setText(String.valueOf(sttPixelPosition[0]));
        txtfPixPosY.setText(String.valueOf(sttPixelPosition[1]));

        // Level panel
        // Min level
        lblMinLevel.setText("Min level");
        // Both sliders start at 0 to 1; typing into the level text fields later widens their
        // bounds to the typed values.
        slidMin.setMinimum(0);
        slidMin.setMaximum(1);
        slidMin.setValue(0);
        slidMin.setMinorTickSpacing(1);
        slidMin.setMajorTickSpacing(10);
        lblMaxLevel.setText("Max level");
        // Max level
        txtFMaxLevel.setText("1");
        slidMax.setMinimum(0);
        slidMax.setMaximum(1);
        slidMax.setValue(1);
        slidMax.setMinorTickSpacing(1);
        slidMax.setMajorTickSpacing(10);
        txtFMinLevel.setText("0");
        //Set color map
        lblSetCMap.setText("Set color map");
        comboSetCMap.setSelectedIndex(0);

        // Enable / disable component
        slidMin.setEnabled(!sttAutoRange);
        txtFMaxLevel.setEnabled(!sttAutoRange);
        slidMax.setEnabled(!sttAutoRange);
        txtFMinLevel.setEnabled(!sttAutoRange);
        chboxAutoRange.setSelected(sttAutoRange);
        comboAutoRange.setEnabled(sttAutoRange);

        // Data selection
        pnlDataSelection.setBorder(BorderFactory.createTitledBorder("Data selection"));

        // Group of data selection buttons
        btngroupScanData.add(radbtnPHScanData);
        btngroupScanData.add(radbtnBiasScanData);
        btngroupScanData.add(radbtnPH2Bias);
        btngroupScanData.add(radbtnThickness);

        // Data selection
        pnlDataSelection.add(radbtnPHScanData);
        // The frame-index field shares the first row with the PH button; it is read for all four
        // data choices.
        pnlDataSelection.add(txtfSelectDataFrame, "wrap,w 70!");
        pnlDataSelection.add(radbtnBiasScanData);
        pnlDataSelection.add(btnPlotSelectedGraphs, "wrap");
        pnlDataSelection.add(radbtnPH2Bias, "wrap");
        
        // Disabled until a scan has finished
        radbtnPHScanData.setEnabled(false);
        radbtnBiasScanData.setEnabled(false);
        radbtnPH2Bias.setEnabled(false);
        radbtnThickness.setEnabled(false);


        // Frame settings pannel
        pnlFrameSettings.setBorder(BorderFactory.createTitledBorder("Frame settings"));
        // A zero-height placeholder, 200 px wide and spanning both columns, fixes the minimum
        // width of the frame-settings panel.
        pnlFrameSettings.add(helpSettingPanel, "span 2,w 200!,h 0!,wrap");
        
            // Pixel position
        pnlFrameSettings.add(new JLabel("Pixel position [x,y]"));
        pnlFrameSettings.add(txtfPixPosX, "w 50!");
        pnlFrameSettings.add(txtfPixPosY, "w 50!,wrap");
        
            // Levels
        pnlFrameSettings.add(lblMinLevel);
        pnlFrameSettings.add(txtFMinLevel, "w 80!,wrap");
        pnlFrameSettings.add(slidMin, "align center,w 125,wrap,span 3");
        pnlFrameSettings.add(lblMaxLevel);
        pnlFrameSettings.add(txtFMaxLevel, "w 80!,wrap");
        pnlFrameSettings.add(slidMax, "align center,w 125,wrap,span 2");
        pnlFrameSettings.add(lblSetCMap);
        pnlFrameSettings.add(comboSetCMap, "w 80!,wrap");
        pnlFrameSettings.add(chboxAutoRange, "w 110!");
        pnlFrameSettings.add(comboAutoRange, "w 80!,wrap");
        
        // The info table is added straight to the panel without a scroll pane, so its header row
        // is not shown.
        pnlFrameSettings.add(tabFrameInfo, "span,w 200!");

        // Frame settings
        mFrame.add(pnlMain);
        // pack sizes the window to the preferred sizes of the three columns just added.
        mFrame.setResizable(true);
        mFrame.pack();
        mFrame.setTitle("Java Sensor Scan");
    }

    /**
     This method creates action listeners.
     */
    private void listeners() {

        // Menu - file
        // - exit
        menuFileExit.addActionListener(new ActionListener() {

            // Closing is delegated to the "jmpxloader" function item "Exit" through the plugin
            // interface, with no arguments.
            public void actionPerformed(ActionEvent e) {
                // Close device window and unload the module
                mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
            }
        });

        // Menu - view
        menuViewWarningUnder.addActionListener(new ActionListener() {

            // Toggling either warning item just repaints; showPicture reads the check state
            // itself.
            public void actionPerformed(ActionEvent e) {
                showPicture();
            }
        });
        menuViewWarningOver.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showPicture();
            }
        });

        // Start button
        btnStart.addActionListener(new ActionListener() {

            // The scan runs on a new thread so the Swing event thread stays free for messages and
            // plot updates; only the first selected scan type starts.
            public void actionPerformed(ActionEvent e) {
                // Clear messages and graph
                p2dPlot.clearAllLayers();
                p2dPlot.addEmptyLine(0);
                txtaMsg.setText("");
                // Select and start scan type
                if (radbtnPHScan.isSelected()) {
                    new PHScan().start();
                } else if (radbtnBiasScan.isSelected()) {
                    new BiasScan().start();
                } else if (radbtnCompleteScan.isSelected()) {
                    new completeTPScan().start();
                }
            }
        });

        // Output path
        txtfOutputPath.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                setOutputPath(txtfOutputPath.getText());
            }
        });
        // Number of pulses
        txtfNumPulses.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                // Text that does not parse as a number is ignored, so the setting keeps its last
                // valid value while the user is still typing.
                try {
                    setNumPulses(Integer.parseInt(txtfNumPulses.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
        // Number of frames
        txtfNumberOfFrames.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    // This only updates sttNumOfFrames; the scans themselves read
                    // txtfNumberOfFrames.
                    setNumOfFrames(Integer.parseInt(txtfNumberOfFrames.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
        // Spacing
        txtfSpacing.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    setSpacing(Integer.parseInt(txtfSpacing.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
        // Period
        txtfPeriod.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    setPeriod(Double.parseDouble(txtfPeriod.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
        // Pulse minimum
        txtfPulseMin.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    setPulseMin(Integer.parseInt(txtfPulseMin.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
        // Pulse maximum
        txtfPulseMax.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    setPulseMax(Integer.parseInt(txtfPulseMax.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
        // Pulse step
        txtfPulseStep.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    setPulseStep(Integer.parseInt(txtfPulseStep.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
         // Bias minimum
        txtfBiasMin.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    setBiasMin(Integer.parseInt(txtfBiasMin.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
        // Bias maximum
        txtfBiasMax.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    setBiasMax(Integer.parseInt(txtfBiasMax.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
        // Bias step
        txtfBiasStep.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    setBiasStep(Integer.parseInt(txtfBiasStep.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });
        // Linearity criterium
        txtfLinearityCriterium.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    setLinearityCriterium(Double.parseDouble(txtfLinearityCriterium.getText()));
                } catch (NumberFormatException ex) {
                }
            }
        });

        
        // Select data frame
        txtfSelectDataFrame.addKeyListener(new KeyAdapter() {

            // The index is only acted on inside the range set by the last data selection. doClick
            // re-runs the selected button's listener so it reloads workFrame at the new index.
            public void keyReleased(KeyEvent e) {
                if (txtfSelectDataFrame.getIntValue() >= txtfSelectDataFrame.getMinRange() && txtfSelectDataFrame.getIntValue() <= txtfSelectDataFrame.getMaxRange()) {
                    // Recalculate selected matric once certain plots are elected again
                    if (radbtnPHScanData.isSelected()) {
                        radbtnPHScanData.doClick();
                    } else if (radbtnBiasScanData.isSelected()) {
                        radbtnBiasScanData.doClick();
                    } else if (radbtnPH2Bias.isSelected()) {
                        radbtnPH2Bias.doClick();
                    } else if (radbtnThickness.isSelected()) {
                        radbtnThickness.doClick();
                    }
                }
            }
        });

        // Graph button
        btnPlotSelectedGraphs.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // The null check guards on converted data, which only a finished complete scan
                // produces.
                if (convertedDataPH_vs_Bias != null) {
                    // The matrix has one row per bias step and 256 columns along the pixel row set
                    // by the Y field; source index y*256+x means y = 3 reads pixels 768 to 1023.
                    double[][] PH2BiasMatrix = new double[realBias.length][256];
                    for (int i = 0; i < realBias.length; i++) {
                        for (int x = 0; x < 256; x++) {
                            PH2BiasMatrix[i][x] = convertedDataPH_vs_Bias[txtfPixPosY.getIntValue() * 256 + x][i];
                        }
                    }
                    new JSensorScanGraphs(PH2BiasMatrix, realBias.length, "Pulse height dependency to bias", "Row [px]", "Pulse height");
                } else {
                    sendMessage("No input data!");
                }
            }
        });

        // Data selection
        // PH scan data
        radbtnPHScanData.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Throws NullPointerException through PHScanData when no pulse-height scan has
                    // run; the catch below turns that into a message.
                    int pulseHeight[] = getPulseHeight();
                    txtfSelectDataFrame.setRange(0, pulseHeight.length - 1);
                    int frameNum = txtfSelectDataFrame.getIntValue();
                    // Clamps the index to the last step computed from the text fields; with 0, 112
                    // and 8 this is (112-0)/8 = 14, the last of 15 heights.
                    int maxFrameNum = (Integer.parseInt(txtfPulseMax.getText()) - Integer.parseInt(txtfPulseMin.getText())) / Integer.parseInt(txtfPulseStep.getText());
                    if (maxFrameNum < frameNum) {
                        frameNum = maxFrameNum;
                        txtfSelectDataFrame.setText(String.valueOf(frameNum));
                    }
                    // Copies column frameNum of every pixel row into workFrame, so pixel index x
                    // maps to (x % 256, x / 256) in the picture.
                    for (int x = 0; x < (256 * 256); x++) {
                        workFrame.getData().put(x, PHScanData[x][frameNum]);
                    }
                    showPicture();
                    plotSelectedGraph();
                } catch (NullPointerException ex) {
                    sendMessage("No data for vizualization!");
                }
                // Runs even after a failed copy, so the table shows the statistics of whatever
                // workFrame holds.
                getFrameParameters();
            }
        });
        
        // Bias scan data
        radbtnBiasScanData.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // The index range follows the bias vector, with 21 entries and so 0 to 20 for
                    // the default 0 to 100 V in steps of 5.
                    txtfSelectDataFrame.setRange(0, getBias().length - 1);
                    int frameNum = txtfSelectDataFrame.getIntValue();
                    int maxFrameNum = (Integer.parseInt(txtfBiasMax.getText()) - Integer.parseInt(txtfBiasMin.getText())) / Integer.parseInt(txtfBiasStep.getText());
                    if (maxFrameNum < frameNum) {
                        frameNum = maxFrameNum;
                        txtfSelectDataFrame.setText(String.valueOf(frameNum));
                    }
                    for (int x = 0; x < (256 * 256); x++) {
                        workFrame.getData().put(x, BiasScanData[x][frameNum]);
                    }
                    showPicture();
                    plotSelectedGraph();
                } catch (NullPointerException ex) {
                    sendMessage("No data for vizualization!");
                }
                getFrameParameters();
            }
        });
        
        // Display converted PH
        radbtnPH2Bias.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // The converted data has one column per bias step, so it uses the same index
                    // range and clamp as the bias data.
                    txtfSelectDataFrame.setRange(0, getBias().length - 1);
                    int frameNum = txtfSelectDataFrame.getIntValue();
                    int maxFrameNum = (Integer.parseInt(txtfBiasMax.getText()) - Integer.parseInt(txtfBiasMin.getText())) / Integer.parseInt(txtfBiasStep.getText());
                    if (maxFrameNum < frameNum) {
                        frameNum = maxFrameNum;
                        txtfSelectDataFrame.setText(String.valueOf(frameNum));
                    }
                    for (int x = 0; x < (256 * 256); x++) {
                        workFrame.getData().put(x, convertedDataPH_vs_Bias[x][frameNum]);
                    }
                    showPicture();
                    plotSelectedGraph();
                } catch (NullPointerException ex) {
                    sendMessage("No data for vizualization!");
                }
                getFrameParameters();
            }
        });

        // Level panel 
        comboSetCMap.addActionListener(new ActionListener() {

            // A colour map change only recolours; the level bounds are kept.
            public void actionPerformed(ActionEvent e) {
                showPicture();
            }
        });

        chboxAutoRange.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Display of colormap range
                if (chboxAutoRange.isSelected()) {
                    comboAutoRange.setEnabled(true);
                    slidMin.setEnabled(false);
                    slidMax.setEnabled(false);
                    txtFMaxLevel.setEnabled(false);
                    txtFMinLevel.setEnabled(false);
                    sttAutoRange = true;
                } else if (!chboxAutoRange.isSelected()) {
                    comboAutoRange.setEnabled(false);
                    slidMin.setEnabled(true);
                    slidMax.setEnabled(true);
                    txtFMaxLevel.setEnabled(true);
                    txtFMinLevel.setEnabled(true);
                    sttAutoRange = false;
                }
                // Binary for pixel range (0-1)
                double max = Double.parseDouble(txtFMaxLevel.getText());
                if (max == 0) {
                    txtFMaxLevel.setText("1");
                }
                showPicture();
            }
        });
        comboAutoRange.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Stores the choice for later views, then repaints with the new fractile range.
                sttRange = comboAutoRange.getSelectedIndex();
                showPicture();
            }
        });
        // Sliders
        slidMin.addChangeListener(new ChangeListener() {

            // Writing the text field first lets showPicture, which parses the text fields in
            // manual mode, pick up the new slider value.
            public void stateChanged(ChangeEvent e) {
                // Get value from slider
                double minimum = slidMin.getValue();
                // Convert to int
                txtFMinLevel.setText(String.valueOf((int) minimum));
                showPicture();
                // Recorded after the repaint; nothing in the shown code restores the sliders from
                // these arrays.
                sttSliderMin[0] = slidMin.getMinimum();
                sttSliderMin[1] = slidMin.getMaximum();
                sttSliderMin[2] = slidMin.getValue();
            }
        });
        slidMax.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                double maximum = slidMax.getValue();
                txtFMaxLevel.setText(String.valueOf((int) maximum));
                showPicture();
                sttSliderMax[0] = slidMax.getMinimum();
                sttSliderMax[1] = slidMax.getMaximum();
                sttSliderMax[2] = slidMax.getValue();
            }
        });
        // Textfields
        txtFMinLevel.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    // Both sliders get the typed minimum as their lower bound, so the max slider
                    // cannot go below it. Setting slidMin's value fires its change listener, which
                    // rewrites the text and repaints. For example, typing 20 gives both sliders a
                    // minimum of 20 and moves slidMin to 20.
                    double min = Double.parseDouble(txtFMinLevel.getText());
                    slidMax.setMinimum((int) min);
                    slidMin.setMinimum((int) min);
                    slidMin.setValue((int) min);
                } catch (NumberFormatException err) {
                }
                showPicture();
            }
        });
        txtFMaxLevel.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                try {
                    // The max slider and the upper bound of the min slider both take the typed
                    // value, so the min level cannot be dragged above the max.
                    double max = Double.parseDouble(txtFMaxLevel.getText());
                    slidMax.setMaximum((int) max);
                    slidMax.setValue((int) max);
                    slidMin.setMaximum((int) max);
                } catch (NumberFormatException err) {
                }
                showPicture();
            }
        });
        
    }

    /**
     * Pulse-height scan: sets 50 V and, for each pulse height, sends the height to the device,
     * sums txtfNumberOfFrames test-pulse acquisitions into a new frame, saves it and stores it as
     * column x of PHScanData.
     */
    private void getPulseHeightScan() {
        // Set pixel to test pulse
        // Clear design dacs
        graphData.clear();
        sendMessage("Starting pulse height scan.");
        // The same four-byte command is sent again before each pulse height below, ahead of that
        // height's own command.
        scFuncs.sendFitpixCommand(deviceID, (byte) 0x43, (byte) 0x0b, (byte) 0x00, (byte) 0x00);
        // Unmask pixels&set TP to whole pixel matrix
        long[] m = new long[4];
        double[] PPH = new double[1];
        PPH[0] = 50;
        // A first acquisition at pulse height 50, with all-zero manual bits and the flag false,
        // runs before anything is measured. Its return code is not checked, and the 2 s sleep
        // below follows it.
        mFuncs.mpxCtrlPerformTestPulseAcq(deviceID, sttSpacing, PPH, sttPeriod, sttNumPulses, m, false);

        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            Logger.getLogger(JSensorScanView.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Get vector with pulse heights
        int pulseHeight[] = getPulseHeight();
        // Number of digits in the step count, used to zero-pad file indexes: 15 heights gives 2,
        // so files are named F00 to F14 and sort in order.
        int pulseRange = String.valueOf(pulseHeight.length).length();

        // Set bias to 50 V and wait till it settles
        HwInfoItemMgr hwInfoMgr = new HwInfoItemMgr(mFuncs, deviceID);
        // The whole pulse-height scan runs at this one bias; maxBias also ends up in each file
        // name.
        hwInfoMgr.setHwInfoItem("HV", "50");
        boolean canContinue = false;
        int maxBias = 50;
        int count = 0;
        // Waits until the readback rounds to 50 V. From the 15th 200 ms poll on, the loop also
        // ends when two readings around a sleep agree, which covers a setting the supply never
        // reaches. A non-numeric readback throws NumberFormatException out of the scan.
        while ((int) Math.round(Double.parseDouble(hwInfoMgr.getHwInfoItem("HV ver"))) != maxBias && !canContinue) {
            try {
                int v = (int) Math.round(Double.parseDouble(hwInfoMgr.getHwInfoItem("HV ver")));
                Thread.sleep(200);
                count++;
                if (count >= 15) {
                    // Exits loop in case that requested value is not a valid one
                    if (v == (int) Math.round(Double.parseDouble(hwInfoMgr.getHwInfoItem("HV ver")))) {
                        canContinue = true;
                    }
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(JSensorScanView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        sendMessage("Bias set to " + hwInfoMgr.getHwInfoItem("HV ver") + " V!");
        

        // Do pulse height scan
        PHScanData = new double[65536][pulseHeight.length];

        for (int x = 0; x < pulseHeight.length; x++) {

            // Set to threshold 5 (3rd thr counter on which pixels will depend on testpulse)
            byte p1 = (byte) 0x05;
            byte p2 = (byte) 0x00;
            // The height is split into high and low bytes for the command; for example 112 gives
            // p3 = 0x00 and p4 = 0x70.
            byte p3 = (byte) (pulseHeight[x] >> 8);
            byte p4 = (byte) (pulseHeight[x] & 0xFF);

            // Clear design dacs
            scFuncs.sendFitpixCommand(deviceID, (byte) 0x43, (byte) 0x0b, (byte) 0x00, (byte) 0x00);
            scFuncs.sendFitpixCommand(deviceID, p1, p2, p3, p4);

            


            long[] manual = new long[4];
            manual[0] = 0;
            manual[1] = 0;
            manual[2] = 0;
            manual[3] = 0;
            boolean manualTPBits = false;
            double[] PH = new double[1];
            PH[0] = pulseHeight[x];
            int[] ID = new int[1];
            // A fresh 256 by 256 frame for this pulse height collects the sum of all acquisitions
            // made at it; it is closed at the end of the pass.
            mFuncs.createFrame(ID, 256, 256, 267, "JSensorScan");
            Frame F = Frame.loadFromID(ID[0]);

            sendMessage("Pulse height: " + String.valueOf(PH[0]));
            int rc = 1; // Nonzero so that the acquisition is performed

            for (int i = 0; i < txtfNumberOfFrames.getIntValue(); i++) {
                rc = 1;
                // Rc errors 8 occurs, while stopping is executed - loop is continued till stopping is done completely
                while (rc != 0) {
                    // The same acquisition is repeated until it returns 0.
                    rc = mFuncs.mpxCtrlPerformTestPulseAcq(deviceID, sttSpacing, PH, sttPeriod, sttNumPulses, manual, manualTPBits);
                    
                    
                }


                // Wait till execution of selected code is done
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.getLogger(JSensorScanView.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Select newly created frame
                int[] FID = new int[1];
                // Index 0 selects the device's latest acquired frame, which is summed into F and
                // then closed so acquisition frames do not pile up.
                mFuncs.mpxCtrlGetFrameID(deviceID, 0, FID);
                // Create frame in which to add all acquisition
                F.addToFrame(FID[0]);
                // Close acquisition frames
                long[] refCount = new long[1];
                mFuncs.closeFrame(FID[0], refCount);
            }

            // The summed frame is shown right away, so the picture follows the scan one pulse
            // height at a time.
            workFrame.loadFrameFromID(F.getFrameID());
            showPicture();
            getFrameParameters();

            // Paths are built with '/' separators under the output path; the directories are not
            // created here.
            String pathName = txtfOutputPath.getText() + "/PHScan/raw_data/";
            // The format string is assembled first and then filled with x. With pulseRange 2, x =
            // 3 and height 24 this gives "F03_PH=24.0_Bias=50.txt"; the height prints with ".0"
            // because PH is a double array.
            String fileName = String.format("F%0" + pulseRange + "d_PH=" + PH[0] + "_Bias=" + maxBias + ".txt", x);

            // Save frames with summarized acquisitions
            F.saveToFile(pathName + fileName, false);

            // The frame is held locked while its 65536 values are read into the matrix and until
            // the live plot point is added.
            F.lock();
            // Load PHscan spectra to array
            for (int i = 0; i < (F.getWidth() * F.getHeight()); i++) {

                PHScanData[i][x] = F.getDouble(i);

            }

            // Displays spectra of individual pixels
            plotGraph(pulseHeight[x], PHScanData[0][x], "Pulse height", "TOT");

            F.unlock();
            F.close();
        }



        // Save vectors and matrices to text file

        String path = txtfOutputPath.getText() + "/PHScan/perpix_spectra/";
        String file = "original_PHScanSpectra.txt";
        // Writes the whole matrix, 65536 rows by one column per pulse height, as one text file.
        scFuncs.saveMatrixDouble(PHScanData, 256 * 256, pulseHeight.length, path + file);



    }

    /**
     * Plots one pixel's values across all steps of the selected data. It throws
     * NullPointerException when that data has not been measured, which the data-selection
     * listeners catch.
     */
    private void plotSelectedGraph() {
        // What data we would like to plot
        // Get selected pixel
        int pulseHeight[] = getPulseHeight();
        ArrayList lstData = new ArrayList();
        String labelX = "";
        String labelY = "";

        // Linear pixel index x + 256*y, matching the matrix rows; x = 10 and y = 2 gives 522.
        int pixel = Integer.parseInt(txtfPixPosX.getText()) + (256 * Integer.parseInt(txtfPixPosY.getText()));
        if (radbtnPHScanData.isSelected()) {

            for (int x = 0; x < pulseHeight.length; x++) {
                // New point - x are pulse heights, y is TOT
                Point P = new Point();
                P.y = PHScanData[pixel][x];
                P.x = pulseHeight[x];
                lstData.add(x, P);
                labelX = "Pulse height";
                labelY = "TOT";
            }
        } else if (radbtnBiasScanData.isSelected()) {
            // The x axis uses the requested integer bias values, not the readback voltages in
            // realBias.
            int bias[] = getBias();

            for (int x = 0; x < bias.length; x++) {
                // New point - x are bias values, y is TOT
                Point P = new Point();
                P.y = BiasScanData[pixel][x];
                P.x = bias[x];
                lstData.add(x, P);
                labelX = "Bias";
                labelY = "TOT";
            }
        } else if (radbtnPH2Bias.isSelected()) {
            int bias[] = getBias();

            for (int x = 0; x < bias.length; x++) {
                // New point - x are bias values, y is converted pulse height
                Point P = new Point();
                P.y = convertedDataPH_vs_Bias[pixel][x];
                P.x = bias[x];
                lstData.add(x, P);
                labelX = "Bias";
                labelY = "Pulse height";
            }
        } else if (radbtnThickness.isSelected()) {
            int bias[] = getBias();

            for (int x = 0; x < bias.length; x++) {
                // New point - x are bias values, y is thickness data
                Point P = new Point();
                P.y = convertedDataThickness[pixel][x];
                P.x = bias[x];
                lstData.add(x, P);
                labelX = "Bias";
                labelY = "Capacity";
            }
        }
        // Create and show graph
        p2dPlot.clearAllLayers();
        p2dPlot.addEmptyLine(0);
        PlotLine line = new PlotLine();
        line.data = lstData;
        p2dPlot.addLine(line, 0);
        p2dPlot.setAxisXName(labelX);
        p2dPlot.setAxisYName(labelY);
    }

    /**
     * Appends one point to graphData and adds a line holding the whole accumulated list, so during
     * a scan the curve grows by one point per step.
     */
    private void plotGraph(double pointX, double pointY, String labelX, String labelY) {
        // Function adds point to existing data

        Point P = new Point();
        P.x = pointX;
        P.y = pointY;
        graphData.add(P);


        p2dPlot.addEmptyLine(0);
        PlotLine line = new PlotLine();
        line.data = graphData;
        p2dPlot.addLine(line, 0);
        p2dPlot.setAxisXName(labelX);
        p2dPlot.setAxisYName(labelY);

    }

    /**
     * Finds the lowest pulse height from which a pixel's TOT curve is both steady and rising, and
     * takes the highest such value over all pixels. A return of 0 means no pixel qualified, and
     * the complete scan then stops before the bias scan.
     */
    private double getOptimalPulse() {
        // Find optimal pulse by DNL check of all pixels
        // TOT of pixel under test pulse is equal to 0 (digital code for TOT is 1024-1144)
        // TOT above 0 is linear if there are X consecutive values with difference smaller then some criterium
        double optimalPulse = 0;
        if (!chbxUseManulPH.isSelected()) {

            int PH_vec[] = getPulseHeight();
            double optimalPH[] = new double[256 * 256];
            double criterium = txtfLinearityCriterium.getDoubleValue();

            for (int i = 0; i < (256 * 256); i++) {
                int linCount = 0;
                int diffCount = 0;
                // linCount counts consecutive pairs whose |difference| / mean is below the
                // criterium; diffCount counts consecutive non-decreasing pairs. For example, with
                // criterium 0.1 and TOT 100, 105, ..., 125 at heights 0, 8, ..., 40, both counts
                // reach 5 at x = 4, so the pixel's optimum is PH_vec[4] = 32.
                for (int x = 0; x < (PH_vec.length - 1); x++) {
                    double difference = PHScanData[i][x + 1] - PHScanData[i][x];
                    double sum = (PHScanData[i][x] + PHScanData[i][x + 1]);
                    double mean = sum / 2;
                    if ((Math.abs(difference) / mean) < criterium) {
                        linCount++;
                    } else {
                        linCount = 0;
                    }
                    if (difference >= 0) {
                        diffCount++;
                    } else {
                        diffCount = 0;
                    }
                    if ((linCount > 4) && (diffCount > 3)) {
                        optimalPH[i] = PH_vec[x];
                        // Setting x past the end stops the loop at the first qualifying pair;
                        // pixels that never qualify keep 0.
                        x = PH_vec.length;
                    }
                }
            }

            // Highest optimal pulse height of all pixels
            for (int x = 0; x < optimalPH.length; x++) {
                if (optimalPH[x] > optimalPulse) {
                    optimalPulse = optimalPH[x];
                }
            }

        } else {
            // In manual mode the PH scan data is not examined at all, so this branch also works
            // when no pulse-height scan has run.
            optimalPulse = txtfOptimalPulse.getIntValue();
        }

        sendMessage("Optimal pulse height: " + String.valueOf(optimalPulse));
        return (optimalPulse);
    }

    /**
     * Keeps only two PH-scan points per pixel, the TOT at the optimal pulse and at the highest
     * pulse. These are the ends of the linear TOT-to-pulse-height scale used by getConvertedData.
     */
    private void interpolatePHScan(double optPulse) {
        // Vectors as pedestals for interpolation of PH scan
        // Find vectors in uninterpolated PH scan
        int pulses[] = getPulseHeight();
        int leftInterp = 0;
        // The index is that of the last pulse height equal to optPulse; if none matches it stays 0
        // and the first scanned height is used.
        for (int x = 0; x < pulses.length; x++) {
            if (pulses[x] == optPulse) {
                leftInterp = x;
            }
        }

        // Save vectors, leftmost is left border of interpolation, rightmost is right border of interpolation
        interpolatedPHData = new double[256 * 256][2];
        for (int i = 0; i < (256 * 256); i++) {
            interpolatedPHData[i][0] = PHScanData[i][leftInterp];
            interpolatedPHData[i][1] = PHScanData[i][pulses.length - 1];
        }


    }

    /**
     * Bias scan: for each requested bias it sets the high voltage, waits for the readback, sends
     * optPulse to the device and sums txtfNumberOfFrames test-pulse acquisitions into a new frame.
     * The frame is saved, stored as column x of BiasScanData, and pixel 0's value is plotted
     * against the measured voltage.
     */
    private void getBiasScan(int optPulse) {
        // Vector with bias values to scan
        int biasInt[] = getBias();

        HwInfoItemMgr hwInfoMgr = new HwInfoItemMgr(mFuncs, deviceID);

        // Allocated anew on each call, so a new bias scan discards the previous results before any
        // step is measured.
        BiasScanData = new double[256 * 256][biasInt.length];

        graphData.clear();

        realBias = new double[biasInt.length];
        // Measurement loop
        for (int x = 0; x < biasInt.length; x++) {

            // Set desired bias
            hwInfoMgr.setHwInfoItem("HV", String.valueOf(biasInt[x]));
            boolean canContinue = false;
            int count = 0;
            // Poll the high-voltage readback every 200 ms until it rounds to the requested bias.
            // From the 15th poll (about 3 s) on, the loop also ends if the reading did not change across
            // the last sleep, which covers a request the supply cannot reach.
            while ((int) Math.round(Double.parseDouble(hwInfoMgr.getHwInfoItem("HV ver"))) != (biasInt[x]) && !canContinue) {
                try {
                    int v = (int) Math.round(Double.parseDouble(hwInfoMgr.getHwInfoItem("HV ver")));
                    Thread.sleep(200);
                    count++;
                    if (count >= 15) {
                        // Exits loop in case that requested value is not a valid one
                        if (v == (int) Math.round(Double.parseDouble(hwInfoMgr.getHwInfoItem("HV ver")))) {
                            canContinue = true;
                        }
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(JSensorScanView.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Set pixel to pulse injection
            // Clear design dacs
            scFuncs.sendFitpixCommand(deviceID, (byte) 0x43, (byte) 0x0b, (byte) 0x00, (byte) 0x00);

            byte p1 = (byte) 0x05;
            byte p2 = (byte) 0x00;
            // Same byte split as in the pulse-height scan; optPulse 106 gives 0x00 and 0x6A.
            byte p3 = (byte) (optPulse >> 8);
            byte p4 = (byte) (optPulse & 0xFF);
            scFuncs.sendFitpixCommand(deviceID, p1, p2, p3, p4);

            // Unmask pixels&set TP to whole pixel matrix

            long[] manual = new long[4];
            manual[0] = 0;
            manual[1] = 0;
            manual[2] = 0;
            manual[3] = 0;
            boolean manualTPBits = false;
            double[] PH = new double[1];



            // Accquire n frames at the time


            String pathName = txtfOutputPath.getText() + "/BiasScan/raw_data/";
            // The acquisition and the file name use this fixed height of 106, while optPulse
            // reaches the device only through the command above.
            PH[0] = 106;
            sendMessage("Pulse height: " + String.valueOf(PH[0]));
            // Digits of the step count for zero-padding: 21 steps gives 2, so step 4 at 20 V
            // becomes "F04_Bias=20_PH=106.0.txt".
            int biasRange = String.valueOf(biasInt.length).length();
            String fileName = String.format("F%0" + biasRange + "d_Bias=" + biasInt[x] + "_PH=" + PH[0] + ".txt", x);

            // Frames created for storing accumulated data
            int[] ID = new int[1]; // Frame ID of newly added empty frame
            mFuncs.createFrame(ID, 256, 256, 267, "JSensorScan");
            Frame F = Frame.loadFromID(ID[0]);

            int rc = 1;

            sendMessage("Bias set to " + hwInfoMgr.getHwInfoItem("HV ver") + " V!");
            // The actual readback voltage is kept, so later plots and Bias.txt show the voltage
            // reached, not the one requested.
            realBias[x] = Double.parseDouble(hwInfoMgr.getHwInfoItem("HV ver"));

            for (int i = 0; i < txtfNumberOfFrames.getIntValue(); i++) {
                rc = 1;
                // Rc errors 8 occurs, while stopping is executed - loop is continued till stopping is done completely
                while (rc != 0) {
                    rc = mFuncs.mpxCtrlPerformTestPulseAcq(deviceID, sttSpacing, PH, sttPeriod, sttNumPulses, manual, manualTPBits);
                     
                }

                // Wait till execution of selected code is done
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.getLogger(JSensorScanView.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Select newly created frame
                int[] frameID = new int[1];
                mFuncs.mpxCtrlGetFrameID(deviceID, 0, frameID);
                // Close acquisition frames
                long[] refCount = new long[1];
                // Create frame in which to add all acquisition

                F.addToFrame(frameID[0]);
                // Each acquisition frame is closed once its data has been added to F.
                mFuncs.closeFrame(frameID[0], refCount);

            }

            workFrame.loadFrameFromID(F.getFrameID());
            showPicture();
            getFrameParameters();
            // The summed frame is saved after it is displayed and its statistics are updated.
            F.saveToFile(pathName + fileName, false);

            F.lock();

            // Save to array
            for (int i = 0; i < (F.getWidth() * F.getHeight()); i++) {

               
                BiasScanData[i][x] = F.getDouble(i);


            }

            F.unlock();

            F.close();
            // Displays spectra of individual pixels
            plotGraph(realBias[x], BiasScanData[0][x], "Bias", "TOT");





        }

        // Save vectors and matrices to text file
        String filename = txtfOutputPath.getText() + "/BiasScan/perpix_spectra/BiasScan_perpix_spectra.txt";
        // One file holds all pixels as rows and all bias steps as columns.
        scFuncs.saveMatrixDouble(BiasScanData, 256 * 256, biasInt.length, filename);


    }

    /**
     * Maps every pixel's bias-scan TOT onto pulse height by linear interpolation between its two
     * PH-scan anchors. It needs interpolatedPHData, BiasScanData and realBias from the earlier
     * steps of the complete scan.
     */
    private void getConvertedData(double optimalPulse) {
        graphData.clear();
        // Interpolate TOT amplitude to max pulse height per pixel
        // PH scan range divided to two parts
        int bias[] = getBias();
        int PH[] = getPulseHeight();
        convertedDataPH_vs_Bias = new double[256 * 256][bias.length];
        convertedDataThickness = new double[256 * 256][bias.length];
        convertedDataCapacity = new double[256 * 256][bias.length];

        for (int i = 0; i < (256 * 256); i++) {
            for (int x = 0; x < bias.length; x++) {
                double PHValue = 0;
                // Check if TOT values at optimal and maximum pulse height are not equal
                double TOTRange = interpolatedPHData[i][1] - interpolatedPHData[i][0];
                if (TOTRange != 0) {
                    // PHStep is pulse units per TOT unit. For example, optimal 32, highest pulse
                    // 112, anchor TOT 120 and 200 give (112-32)/80 = 1.0, so a bias-scan TOT of
                    // 160 maps to (160-120)*1.0+32 = 72.
                    double PHStep = (PH[PH.length - 1] - optimalPulse) / (TOTRange);
                    PHValue = ((BiasScanData[i][x] - interpolatedPHData[i][0]) * PHStep) + optimalPulse;
                }
                // Pixels whose two anchors have equal TOT would divide by zero, so they keep 0.
                convertedDataPH_vs_Bias[i][x] = PHValue;
            }
        }

        // Save pulse height vs. bias matrix to file
        String filenamePH_vs_Bias = txtfOutputPath.getText() + "/PH2Bias/PH2Bias_perpix_spectra-PH_vs_Bias.txt";
        String filenameThickness = txtfOutputPath.getText() + "/PH2Bias/PH2Bias_perpix_spectra-Thickness.txt";
        String filenameCapacity = txtfOutputPath.getText() + "/PH2Bias/PH2Bias_perpix_spectra-Capacity.txt";
        String filenameBias = txtfOutputPath.getText() + "/PH2Bias/Bias.txt";
        // Writes the converted matrix, the measured voltages, and one frame per bias step, using
        // the requested integer bias values to name the frame files.
        scFuncs.saveMatrixDouble(convertedDataPH_vs_Bias, 256 * 256, bias.length, filenamePH_vs_Bias);
        scFuncs.saveVectorDouble(realBias, filenameBias);

        // Save as frames
        String pathThickness = txtfOutputPath.getText() + "/PH2Bias/Frames-thickness/";
        String pathTOTvsBias = txtfOutputPath.getText() + "/PH2Bias/Frames-PH_vs_Bias/";
        scFuncs.saveDataMatrixAsFrames(pathTOTvsBias, bias, convertedDataPH_vs_Bias);
        String pathCapacity = txtfOutputPath.getText() + "/PH2Bias/Frames-Capacity/";


    }

    /**
     * Each message goes on a new line prefixed with an HH.mm.ss time stamp. Scan threads and the
     * observer update call it as well as the event thread.
     */
    private void sendMessage(String message) {
        // Clock
        String timeStamp = new SimpleDateFormat("HH.mm.ss").format(Calendar.getInstance().getTime());
        txtaMsg.append("\n" + timeStamp + ": " + message);
        // Selecting all text moves the caret to the end, which scrolls the text area to the newest
        // message.
        txtaMsg.selectAll();
    }

    /**
     * Builds the pulse-height vector from the static settings. A reversed min and max is swapped
     * in the settings themselves, so the swap persists for later calls.
     */
    private int[] getPulseHeight() {
        // Range Pulse-Height values
        // The code is in case that user mixed up values (set minimum bigger than maximum)
        if (sttPulseMin > sttPulseMax) {
            int min = sttPulseMin;
            int max = sttPulseMax;
            sttPulseMin = max;
            sttPulseMax = min;

        }

        // The division is integer before Math.round, so a range that is not a multiple of the step
        // drops the remainder: 0 to 100 by 30 gives 100/30+1 = 4 heights, 0, 30, 60 and 90. A step
        // of 0 throws ArithmeticException.
        int[] PHVector = new int[(int) Math.round((sttPulseMax - sttPulseMin) / sttPulseStep + 1)];
        PHVector[0] = sttPulseMin;
        int y = 1;
        // Stop at the array end when the range is not a multiple of the step
        for (int x = sttPulseMin; x < sttPulseMax && y < PHVector.length;) {
            x = x + sttPulseStep;
            PHVector[y] = x;
            y++;
        }
        return (PHVector);
    }

    /**
     * Builds the bias vector the same way as getPulseHeight, including the lasting swap of a
     * reversed min and max.
     */
    private int[] getBias() {
        // Range of bias values
        // The code is in case that user mixed up values (set minimum bigger than maximum)
        if (sttBiasMin > sttBiasMax) {
            int min = sttBiasMin;
            int max = sttBiasMax;
            sttBiasMin = max;
            sttBiasMax = min;

        }

        // For example, 0 to 100 by 5 gives 21 values, and 10 to 25 by 10 gives 15/10+1 = 2 values,
        // 10 and 20.
        int[] bias = new int[(int) Math.round((sttBiasMax - sttBiasMin) / sttBiasStep + 1)];
        bias[0] = sttBiasMin;
        int y = 1;
        // Stop at the array end when the range is not a multiple of the step
        for (int x = sttBiasMin; x < sttBiasMax && y < bias.length;) {
            x = x + sttBiasStep;
            bias[y] = x;
            y++;
        }
        return (bias);
    }

    /**
     * Restricts workFrame's statistics to the zoom rectangle and fills rows 2 to 7 of the info
     * table.
     */
    private void getFrameParameters() {
        workFrame.setSelection(0, rctnglSelection);
        // Round double values to 4 decimals
        double min = Math.round(workFrame.getMin(0) * 10000);
        tabFrameInfo.setValueAt((double) min / 10000, 2, 1);
        double max = Math.round(workFrame.getMax(0) * 10000);
        tabFrameInfo.setValueAt((double) max / 10000, 3, 1);
        tabFrameInfo.setValueAt((int) workFrame.getPixCount(0), 4, 1);
        tabFrameInfo.setValueAt((int) workFrame.getTotal(0), 5, 1);
        double mean = Math.round(workFrame.getMean(0) * 10000);
        tabFrameInfo.setValueAt((double) mean / 10000, 6, 1);
        double std = Math.round(workFrame.getStdDeviation(0) * 10000);
        tabFrameInfo.setValueAt((double) std / 10000, 7, 1);
    }

    /**
     * Repaints workFrame with the selected colour map and a level range taken from the auto-range
     * choice or from the level fields, then redraws the row and column slices at the selected
     * pixel.
     */
    private void showPicture() {
        // These 0 and 1 defaults stay in place only if auto range holds an index outside the five
        // cases.
        double min = 0, max = 1;
        // Set colormap
        sttColorMap = comboSetCMap.getSelectedIndex();
        workFrame.setColorMap(0, sttColorMap);

        // Auto range
        if (chboxAutoRange.isSelected()) {

            int range = comboAutoRange.getSelectedIndex();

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
                    min = workFrame.getFractile(0, 0.01);
                    max = workFrame.getFractile(0, 0.99);
                    break;
                case 4:
                    min = workFrame.getFractile(0, 0.05);
                    max = workFrame.getFractile(0, 0.95);
                    break;
                default:
                    break;
            }

            // The computed range is shown rounded to integers, while updatePicture gets the
            // unrounded min and max.
            double maximum = Math.round(max);
            double minimum = Math.round(min);
            txtFMaxLevel.setText(String.valueOf((int) maximum));
            txtFMinLevel.setText(String.valueOf((int) minimum));

        } else {
            try {
                min = Double.parseDouble(txtFMinLevel.getText());
                max = Double.parseDouble(txtFMaxLevel.getText());
            } catch (NumberFormatException ex) {

                // If either text field fails to parse, both levels come from the slider positions
                // instead.
                min = slidMin.getValue();
                max = slidMax.getValue();
            }
        }

        // The warning flags are refreshed from the menu on every repaint, so the menu is the only
        // source of truth for them.
        if (menuViewWarningUnder.isSelected() == false) {
            sttUnderWarn = false;
        } else {
            sttUnderWarn = true;
        }
        if (menuViewWarningOver.isSelected() == false) {
            sttOverWarn = false;
        } else {
            sttOverWarn = true;
        }
        workFrame.updatePicture(min, max, sttUnderWarn, sttOverWarn);
        java.awt.Point point = new java.awt.Point();
        point.x = txtfPixPosX.getIntValue();
        point.y = txtfPixPosY.getIntValue();
        plotSlices(point);

    }

    /**
     * getFrameSlices returns two point lists for the given pixel: index 0 is drawn in the upper
     * plot with the x coordinate in its title, and index 1 in the lower plot with the y
     * coordinate.
     */
    private void plotSlices(java.awt.Point point) {

        ArrayList lstSlices = scFuncs.getFrameSlices(point, workFrame.getData(), workFrame.getWidth(), workFrame.getHeight());

        p2dSliceX.clearAllLayers();
        PlotLine line = new PlotLine();
        line.data = (ArrayList) lstSlices.get(0);
        p2dSliceX.addEmptyLine(0);
        p2dSliceX.addLine(line, 0);
        p2dSliceX.setAxisXName("Pixel");
        p2dSliceX.setAxisYName("Height");
        p2dSliceX.setGraphTitle("Row: " + point.x);

        p2dSliceY.clearAllLayers();
        line = new PlotLine();
        line.data = (ArrayList) lstSlices.get(1);
        p2dSliceY.addEmptyLine(0);
        p2dSliceY.addLine(line, 0);
        p2dSliceY.setAxisXName("Pixel");
        p2dSliceY.setAxisYName("Height");
        p2dSliceY.setGraphTitle("Column: " + point.y);

    }

    /**
     * Called as the last step of every scan thread; it lowers the scanning flag before re-enabling
     * the controls.
     */
    private void threadEnd() {
        thrObsScanning = false;
        controlsOn();

    }

    /**
     * The data-selection buttons are enabled even for data a scan did not produce; their listeners
     * report the missing data.
     */
    private void controlsOn() {
        // Settings
        txtfOutputPath.setEnabled(true);
        txtfNumPulses.setEnabled(true);
        txtfNumberOfFrames.setEnabled(true);
        txtfSpacing.setEnabled(true);
        // The period field is toggled through setEditable, unlike the other fields, so it stays
        // enabled but read-only during a scan.
        txtfPeriod.setEditable(true);
        txtfPulseMin.setEnabled(true);
        txtfPulseMax.setEnabled(true);
        txtfPulseStep.setEnabled(true);
        txtfBiasMin.setEnabled(true);
        txtfBiasMax.setEnabled(true);
        txtfBiasStep.setEnabled(true);
        txtfLinearityCriterium.setEnabled(true);
        radbtnPHScan.setEnabled(true);
        radbtnBiasScan.setEnabled(true);
        radbtnCompleteScan.setEnabled(true);
        // Data selection
        radbtnPHScanData.setEnabled(true);
        radbtnBiasScanData.setEnabled(true);
        radbtnPH2Bias.setEnabled(true);
        radbtnThickness.setEnabled(true);
    }

    /**
     * Called at the start of every scan thread so settings cannot change while the scan reads
     * them.
     */
    private void controlsOff() {
        // Settings
        txtfOutputPath.setEnabled(false);
        txtfNumPulses.setEnabled(false);
        txtfNumberOfFrames.setEnabled(false);
        txtfSpacing.setEnabled(false);
        txtfPeriod.setEditable(false);
        txtfPulseMin.setEnabled(false);
        txtfPulseMax.setEnabled(false);
        txtfPulseStep.setEnabled(false);
        txtfBiasMin.setEnabled(false);
        txtfBiasMax.setEnabled(false);
        txtfBiasStep.setEnabled(false);
        txtfLinearityCriterium.setEnabled(false);
        radbtnPHScan.setEnabled(false);
        radbtnBiasScan.setEnabled(false);
        radbtnCompleteScan.setEnabled(false);
        // Data selection
        radbtnPHScanData.setEnabled(false);
        radbtnBiasScanData.setEnabled(false);
        radbtnPH2Bias.setEnabled(false);
        radbtnThickness.setEnabled(false);
    }

    private void addObservers() {
        // The sender is built with this view as its observer, so messages it receives reach update
        // and then the text area; scFuncs gets the same sender.
        sender = new msgSender(this);
        setMsgSender(sender);
        scFuncs.setMsgSender(sender);

    }

    /**
     * All setup happens only for FITPix interfaces; for any other device the view is left without
     * layout or listeners.
     */
    public JSensorScanView(int devID) {
        DevInfo devInfo = new DevInfo();
        mFuncs.mpxCtrlGetDevInfo(devID, devInfo);
        String deviceType = devInfo.ifaceName;

        if (deviceType.startsWith("FITPix")) {
            deviceID = devID;
            // The pictures panel is attached and the frame initialised before swingLayout packs
            // the window, and before listeners can call showPicture on workFrame.
            workFrame.setPicturesPanelInterface(Picture);
            workFrame.initialize(devID);
            addObservers();
            createMenus();
            swingLayout();
            listeners();
            SharedFuncsNative.resetPixCfgBits(5, deviceID);

            // The observer keeps the statistics, info table, pixel fields and slices in step with
            // zoom, mouse movement and clicks on the picture.
            JMpxPictureObserverInterface observ = new JMpxPictureObserverInterface() {

                public void zoomChanged(JMpxPicture jmp, Rectangle rctngl) {
                    // Storing the rectangle before recomputing makes the statistics cover the
                    // zoomed area.
                    rctnglSelection = rctngl;
                    getFrameParameters();
                }

                public void popupMenuActivated(JMpxPicture jmp, List<Rectangle> list, int i, int i1) {
                }

                public void rectanglesChanged(JMpxPicture jmp, List<Rectangle> list) {
                }

                public void rectangleResizing(Rectangle rctngl) {
                }

                public void coordinatesChanged(JMpxPicture jmp, java.awt.Point coords) {
                    tabFrameInfo.setValueAt("[" + String.valueOf(coords.x) + "," + String.valueOf(coords.y) + "]", 0, 1);
                    // Converts the hovered (x, y) to a linear index using the frame width; on a
                    // 256-wide frame (3, 2) gives 515. An index outside the data shows 0.
                    int absPosition = coords.x + (coords.y * workFrame.getWidth());
                    double value = 0;
                    try {
                        value = workFrame.getData().get(absPosition);
                    } catch (IndexOutOfBoundsException exx) {
                        value = 0;
                    }
                    tabFrameInfo.setValueAt(String.valueOf(value), 1, 1);
                }

                public String getToolTip(JMpxPicture jmp, java.awt.Point point) {
                    return null;
                }

                public void onClick(JMpxPicture jmp, java.awt.Point point, int i) {
                    // A click makes the clicked pixel the selected one for both the slices and the
                    // per-pixel graph.
                    txtfPixPosX.setText(String.valueOf(point.x));
                    txtfPixPosY.setText(String.valueOf(point.y));
                    plotSlices(point);
                    if (!thrObsScanning) {
                        plotSelectedGraph();
                    }
                }
            };
            Picture.setPicturesObserver(observ);
        }
    }

    protected JPanel getMainPanel() {
        // The main panel returned here is only the left settings column.
        return pnlLeft;
    }

    protected JMenuBar getMainMenuBar() {
        return mMenuBar;
    }

    public void setMsgSender(msgSender MS) {
        sender = MS;
    }

    @Override
    public void update(Observable ob, Object object) {
        // The Observable is assumed to be the msgSender created in addObservers; its pending
        // message is appended to the text area.
        sendMessage(((msgSender) ob).receiveMessage());
    }

    // Scans
    private class completeTPScan extends Thread {

        /**
         * Runs the full chain in order: pulse-height scan, optimal pulse, anchors, bias scan at
         * that pulse, then conversion. Each step reads the fields the previous one filled.
         */
        @Override
        public void run() {
            // Disable controls in gui while measurement is running
            controlsOff();
            // While gui is blocked, this parameter informs another scan can not be started
            thrObsScanning = true;
            // Disable complete scan option
            radbtnCompleteScan.setEnabled(false);

            // Pulse height scan
            getPulseHeightScan();
           
            double optimalPulse = getOptimalPulse();
            // An optimal pulse of 0 means no pixel qualified, so no bias scan or conversion runs.
            if (optimalPulse != 0) {
                interpolatePHScan(optimalPulse);
                getBiasScan((int) optimalPulse);
                
                getConvertedData(optimalPulse);
                radbtnCompleteScan.setEnabled(true);
            } else {
                sendMessage("No optimal pulse height, measurement canceled");
            }
            sendMessage("Done!");
            threadEnd();
        }
    }

    /**
     * Runs only the pulse-height scan and reports the optimal pulse it would give, without
     * interpolation or bias scan.
     */
    private class PHScan extends Thread {

        @Override
        public void run() {
            // Disable controls in gui while measurement is running
            controlsOff();
            // While gui is blocked, this parameter informs another scan can not be started
            thrObsScanning = true;
            getPulseHeightScan();
            double pulse = getOptimalPulse();
            sendMessage("Optimal pulse: " + String.valueOf(pulse));
            sendMessage("Done!");
            threadEnd();

        }
    }

    /**
     * Runs only the bias scan, with the pulse from txtfOptimalPulse; no conversion follows, so
     * converted data stays as it was.
     */
    private class BiasScan extends Thread {

        @Override
        public void run() {
            // Disable controls in gui while measurement is running
            controlsOff();
            // While gui is blocked, this parameter informs another scan can not be started
            thrObsScanning = true;
            getBiasScan(txtfOptimalPulse.getIntValue());
            sendMessage("Done!");
            threadEnd();
        }
    }

    // Settings
    public static void setOutputPath(String path) {
        // The setters store values without checks; getPulseHeight and getBias later swap reversed
        // ranges and size their vectors from these fields.
        sttOutputPath = path;
    }

    public static String getOutputPath() {
        return (sttOutputPath);
    }

    public static void setNumPulses(int nPulses) {
        sttNumPulses = nPulses;
    }

    public static int getNumPulses() {
        return (sttNumPulses);
    }

    public static void setNumOfFrames(int frames) {
        sttNumOfFrames = frames;
    }

    public static int getNumOfFrames() {
        return (sttNumOfFrames);
    }

    public static void setSpacing(int spacing) {
        sttSpacing = spacing;
    }

    public static int getSpacing() {
        return (sttSpacing);
    }

    public static void setPeriod(double period) {
        sttPeriod = period;
    }

    public static double getPeriod() {
        return (sttPeriod);
    }

    public static void setPulseMin(int pulseMin) {
        // Any int is accepted; a min above the max is swapped the next time getPulseHeight runs.
        sttPulseMin = pulseMin;
    }

    public static int getPulseMin() {
        return (sttPulseMin);
    }

    public static void setPulseMax(int pulseMax) {
        sttPulseMax = pulseMax;
    }

    public static int getPulseMax() {
        return (sttPulseMax);
    }

    public static void setPulseStep(int pulseStep) {
        // A step of 0 is stored as is and makes the next getPulseHeight throw ArithmeticException.
        sttPulseStep = pulseStep;
    }

    public static int getPulseStep() {
        return (sttPulseStep);
    }
    
    public static void setBiasMin(int biasMin) {
        sttBiasMin = biasMin;
    }

    public static int getBiasMin() {
        return (sttBiasMin);
    }

    public static void setBiasMax(int biasMax) {
        sttBiasMax = biasMax;
    }

    public static int getBiasMax() {
        return (sttBiasMax);
    }

    public static void setBiasStep(int biasStep) {
        // A step of 0 is stored as is and makes the next getBias throw ArithmeticException.
        sttBiasStep = biasStep;
    }

    public static int getBiasStep() {
        return (sttBiasStep);
    }

    public static void setLinearityCriterium(double linCrit) {
        // Stored only; getOptimalPulse reads txtfLinearityCriterium directly.
        sttLinCrit = linCrit;
    }

    public static double getLinearityCriterium() {
        return (sttLinCrit);
    }
}
