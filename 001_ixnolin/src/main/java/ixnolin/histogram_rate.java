/*
 * Shows a tabbed Swing window of per-frame count histograms and exports them as XLS, plain text or
 * PNG. The constructor keeps seven per-frame count lists. swingLayout then builds the menus and
 * calls create_histograms and do_tabbed_layout, and listeners wires up the menu actions. Each tab
 * has an upper plot of counts over frames and a lower draw_mod_histogram plot; while being built,
 * the lower plot writes a frequency table of those counts into the outer mod lists.
 * extend_analysis fixes the layout: seven tabs, one per list, or five grouped tabs that add
 * derived alpha and beta lists. Every export maps the selected tab index to lists in tab order,
 * and style or grid changes rebuild all panels and refill the mod lists.
 */
package ixnolin;

import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.ExtFileFilter;
import cz.renvelin.pixelman.shared.plot2D.Plot2D;
import cz.renvelin.pixelman.shared.plot2D.PlotLine;
import cz.renvelin.pixelman.shared.plot2D.Point;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Frame subclass whose state lives in instance fields shared by the constructor, the anonymous
 * menu listeners and the inner draw_mod_histogram class. Menu actions arrive on the Swing event
 * thread, so the rebuilds and exports they start run one at a time there and never overlap on the
 * shared lists.
 */
public class histogram_rate extends JFrameWithIcon{

    /**
     * Helper whose sumLists builds the alpha and beta lists, the merged straight-track list and
     * the alpha column of the hist exports; one instance is created per frame.
     */
    private histFuncs hFuncs; 
    /**
     * Title given to the picture being exported; both export_picture methods set it just before
     * each save.
     */
    private String title;
    /**
     * Resource bundle base name taken from SimplePreviewView.language when the frame is built. The
     * dialog captions and picture titles use it, while menu texts and sheet headers read
     * SimplePreviewView.language again at each call.
     */
    private String language;

    /**
     * Takes the radiation source code, the analysis mode, the frame title and seven per-frame
     * count lists. The lists come in the order total, dots, small blobs, curly tracks, heavy
     * blobs, heavy tracks, straight tracks. They are the caller's own objects, so anything this
     * frame adds to them is seen by the caller too.
     */
    histogram_rate(int radSource, boolean ext_an, String histName, ArrayList total, ArrayList dots, ArrayList smallbolbs,
            ArrayList curlytracks, ArrayList heavybobls, ArrayList heavytracks, ArrayList straighttracks) {
        super(histName);

        language = SimplePreviewView.language;
        radiationSource = radSource;
        hFuncs = new histFuncs();
        // Field initializers have already run at this point, so these assignments replace the
        // fresh empty lists declared below with the caller's lists.
        dataTotal = total;
        dataDots = dots;
        dataSmallblobs = smallbolbs;
        dataCurlytracks = curlytracks;
        dataHeavyblobs = heavybobls;
        dataHeavytracks = heavytracks;
        dataStraighttracks = straighttracks;
        // Fixed for the frame's life; no code in this class changes it after construction, so the
        // tab layout never switches mode.
        extend_analysis = ext_an;

        // Padding needs all seven lists to be empty at once; each then gets a single 0. createData
        // throws on an empty list, and with one 0 it builds the single point (0,1), so every tab
        // opens showing one frame of count 0.
        if (dataTotal.isEmpty() && dataDots.isEmpty() && dataSmallblobs.isEmpty()
                && dataCurlytracks.isEmpty() && dataHeavyblobs.isEmpty() && dataHeavytracks.isEmpty()
                && dataStraighttracks.isEmpty()) {
            SimplePreview.mFuncs.logMsg("ixnolin", "Error: Empty histogram data", 0);
            
            dataTotal.add(0, 0);
            dataDots.add(0, 0);
            dataSmallblobs.add(0, 0);
            dataCurlytracks.add(0, 0);
            dataHeavyblobs.add(0, 0);
            dataHeavytracks.add(0, 0);
            dataStraighttracks.add(0, 0);
        }
        // swingLayout creates the panels and menus before listeners attaches the actions, so the
        // histogram fields the actions use are already set when they are registered.
        swingLayout();
        listeners();
    }
    /**
     * Per-frame counts; index i belongs to frame i+1, as the exports number their rows from 1.
     * Each raw export reads its lists at every index below dataTotal.size(), so those lists are
     * expected to be at least that long. Every element must be an Integer for the (int) casts used
     * throughout.
     */
    private ArrayList dataTotal = new ArrayList();
    private ArrayList dataDots = new ArrayList();
    private ArrayList dataSmallblobs = new ArrayList();
    private ArrayList dataCurlytracks = new ArrayList();
    private ArrayList dataHeavyblobs = new ArrayList();
    private ArrayList dataHeavytracks = new ArrayList();
    private ArrayList dataStraighttracks = new ArrayList();
    /**
     * Alpha list of grouped mode. create_histograms reassigns it on every rebuild from sumLists of
     * the heavy-blob and heavy-track lists, and for source 0 also of small blobs. It stays empty
     * in extended mode.
     */
    private ArrayList dataAlfa = new ArrayList();
    /**
     * Beta list of grouped mode. For source 0 it receives one 0 per frame on the first build only;
     * for other sources create_histograms reassigns it from sumLists of curly tracks and small
     * blobs on every rebuild. It stays empty in extended mode.
     */
    private ArrayList dataBeta = new ArrayList();
    //menu
    private JMenuBar mainMenuBar = new JMenuBar();
    /**
     * File menu items in the order swingLayout adds them: raw data of the selected tab, raw data
     * of all types, frequency table of the selected tab, frequency tables of all types, upper
     * picture, lower picture, then exit.
     */
    private JMenu menuFile = new JMenu();
    private JMenuItem menuFileExportData = new JMenuItem();
    private JMenuItem menuFileExportAllData = new JMenuItem();
    private JMenuItem menuFileExportHistData = new JMenuItem();
    private JMenuItem menuFileExportAllHistData = new JMenuItem();
    private JMenuItem menuFileExportUpperPicture = new JMenuItem();
    private JMenuItem menuFileExportBottomPicture = new JMenuItem();
    private JMenuItem menuFileExit = new JMenuItem();
    private JMenu menuEdit = new JMenu();
    private JMenu menuEditLinestyle = new JMenu();
    /**
     * Slim and normal share lineStyleGroup, so selecting one clears the other; their listeners set
     * lineStyle to 1 and 2 and rebuild the plots.
     */
    private JRadioButtonMenuItem menuEditLinestyleSlim = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuEditLinestyleNormal = new JRadioButtonMenuItem();
    /**
     * Grid toggle; swingLayout selects it at start to match the initial showGrid of true, and its
     * listener copies the new state into showGrid.
     */
    private JCheckBoxMenuItem menuEditGrid = new JCheckBoxMenuItem();
    private ButtonGroup lineStyleGroup = new javax.swing.ButtonGroup();
    //konec menu
    private Dimension minDim = new Dimension();
    //upravene data ze skupinovych funkci
    private ArrayList modDataTotal = new ArrayList();
    /**
     * Together with modDataTotal just above, these are the count halves of the frequency tables.
     * Right after create_histograms, entry k is the number of frames whose value is the k-th
     * distinct value, followed by a 0 for each repeated value. Alfa and Beta are not filled by
     * createData; the hist exports assign them from sumLists.
     */
    private ArrayList modDataDots = new ArrayList();
    private ArrayList modDataSmallblobs = new ArrayList();
    private ArrayList modDataCurlytracks = new ArrayList();
    private ArrayList modDataHeavyblobs = new ArrayList();
    private ArrayList modDataHeavytracks = new ArrayList();
    private ArrayList modDataStraighttracks = new ArrayList();
    private ArrayList modDataAlfa = new ArrayList();
    private ArrayList modDataBeta = new ArrayList();
    //upravene x-ove data ze skupinovych funkci
    private ArrayList modXDataTotal = new ArrayList();
    /**
     * Value halves that pair index by index with the count lists above: the distinct per-frame
     * values in ascending order, then a 0 for each repeat. createFinTotalData and
     * createFinOtherData rewrite both halves into one entry per value from 0 to the largest total
     * value. They stay that way until the next create_histograms.
     */
    private ArrayList modXDataDots = new ArrayList();
    private ArrayList modXDataSmallblobs = new ArrayList();
    private ArrayList modXDataCurlytracks = new ArrayList();
    private ArrayList modXDataHeavyblobs = new ArrayList();
    private ArrayList modXDataHeavytracks = new ArrayList();
    private ArrayList modXDataStraighttracks = new ArrayList();
    private ArrayList modXDataAlfa = new ArrayList();
    private ArrayList modXDataBeta = new ArrayList();
    //styl a mrizka histogramu
    private int lineStyle = 1;
    /**
     * Grid flag passed into every plot built by create_histograms; only the grid menu item changes
     * it, and a change takes effect through a full rebuild.
     */
    private boolean showGrid = true;
    //promenne pro vypocty urcene pro export do souboru nebo ulozeni obrazku
    private boolean extend_analysis;
    /**
     * Column data for the single-tab exports. choose_data points it at one of the data or mod
     * lists without copying, so the export reads the live list; it is reassigned before every such
     * export.
     */
    ArrayList inputData; //vstupni data
    /**
     * x column for the same exports: frame numbers 1..n in the raw export, the mod value list of
     * the chosen tab in the hist export.
     */
    ArrayList inputXData;
    /**
     * Read only in grouped mode by create_histograms: 0 takes the merge path, and any other value
     * takes the plain sums.
     */
    private int radiationSource;
    /**
     * Becomes true after the first grouped build with source 0 and is never reset. Later rebuilds
     * therefore skip the zero fill of dataBeta and the curly-track merge.
     */
    private boolean curlyMerged = false;
    
    //grafika
    private JPanel mainPanel = new javax.swing.JPanel(new MigLayout("", "[grow,fill]", "[][grow,fill]"));
    /**
     * Panel held at zero height above the tabs; nothing is added to it in this class.
     */
    private JPanel workPanelRate = new JPanel();
    /**
     * Emptied and refilled by do_tabbed_layout; its selected index drives every export and picture
     * action.
     */
    private JTabbedPane tabbPanel = new JTabbedPane();
    /**
     * Upper plots. Grouped mode sets histogramTotal, histogramAlfa, histogramCurlytracks (fed
     * dataBeta), histogramGama (fed dataDots) and histogramStraighttracks. Extended mode sets the
     * seven per-type fields. The fields the current mode does not build stay null.
     */
    private draw_histogram histogramTotal;
    private draw_histogram histogramDots;
    private draw_histogram histogramSmallblobs;
    private draw_histogram histogramCurlytracks;
    private draw_histogram histogramHeavyblobs;
    private draw_histogram histogramHeavytracks;
    private draw_histogram histogramStraighttracks;
    private draw_histogram histogramAlfa;
    private draw_histogram histogramGama;
    /**
     * Lower frequency plots, built by the same two branches with type codes that choose which mod
     * lists they fill; the same null rule applies as for the upper plots.
     */
    private draw_mod_histogram histogramModTotal;
    private draw_mod_histogram histogramModDots;
    private draw_mod_histogram histogramModSmallblobs;
    private draw_mod_histogram histogramModCurlytracks;
    private draw_mod_histogram histogramModHeavyblobs;
    private draw_mod_histogram histogramModHeavytracks;
    private draw_mod_histogram histogramModStraighttracks;
    private draw_mod_histogram histogramModAlfa;
    private draw_mod_histogram histogramModGama;
    //popisky pro graf
    private String xLabel;
    /**
     * Axis captions read once in swingLayout: the plain pair labels the upper plots, the Mod pair
     * the lower ones, and every rebuild reuses them.
     */
    private String yLabel;
    private String xLabelMod;
    private String yLabelMod;

    /**
     * Reads the axis captions, assembles the File and visual menus, builds the plots and tabs, and
     * packs the frame; it runs once, from the constructor.
     */
    private void swingLayout() {
        // The captions must be read before create_histograms below, which passes them into every
        // plot it builds.
        xLabel = ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_FRAME");
        yLabel = ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_COUNT");
        xLabelMod = ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_modX");
        yLabelMod = ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_FRAME_COUNT");
//menu
        mainPanel.add(workPanelRate, "wrap,h 0!");
        this.setJMenuBar(this.mainMenuBar);

        this.mainMenuBar.add(this.menuFile);
        this.menuFile.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE"));
        this.menuFile.add(this.menuFileExportData);
        this.menuFileExportData.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_DATA"));
        this.menuFile.add(this.menuFileExportAllData);
        this.menuFileExportAllData.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_ALL_DATA"));
        this.menuFile.add(this.menuFileExportHistData);
        this.menuFileExportHistData.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_MENU_EXPORT_HIST_DATA"));
        this.menuFile.add(this.menuFileExportAllHistData);
        this.menuFileExportAllHistData.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_MENU_EXPORT_ALL_HIST_DATA"));
        this.menuFile.add(this.menuFileExportUpperPicture);
        this.menuFileExportUpperPicture.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_MENU_EXPORT_UPPER_PICTURE"));
        this.menuFile.add(this.menuFileExportBottomPicture);
        this.menuFileExportBottomPicture.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_MENU_EXPORT_BOTTOM_PICTURE"));
        this.menuFile.addSeparator();
        this.menuFile.add(this.menuFileExit);
        this.menuFileExit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE_EXIT"));

        this.mainMenuBar.add(this.menuEdit);
        this.menuEdit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_VISAGE"));
        this.menuEdit.add(this.menuEditLinestyle);
        this.menuEditLinestyle.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE"));
        this.menuEditLinestyle.add(this.menuEditLinestyleSlim);
        this.menuEditLinestyleSlim.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE_SLIM"));
        this.lineStyleGroup.add(menuEditLinestyleSlim);
        // Preselects slim, which matches the initial lineStyle of 1, so menu and plots agree
        // before any click.
        this.menuEditLinestyleSlim.setSelected(true);
        this.menuEditLinestyle.add(this.menuEditLinestyleNormal);
        this.menuEditLinestyleNormal.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE_NORMAL"));
        this.lineStyleGroup.add(this.menuEditLinestyleNormal);
        this.menuEdit.add(this.menuEditGrid);
        this.menuEditGrid.setSelected(true);
        this.menuEditGrid.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_VIEW_GRID"));
//konec menu

        create_histograms();
        // do_tabbed_layout adds the panels create_histograms just built, so it must run second;
        // pack then sizes the frame to the tabs.
        do_tabbed_layout();
        this.add(mainPanel);
        pack();
    }
    //menu akce

    private void listeners() {
        // Exports the raw per-frame counts of the selected tab, as a two-column sheet or as two
        // text lines. Each anonymous listener carries its own helper methods, so the choose_data
        // and export methods here are separate from the same-named ones in the hist listener
        // below.
        this.menuFileExportData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Only the xls and ASCII filters are offered, and
                // setAcceptAllFileFilterUsed(false) removes the catch-all, so the branch below is
                // picked from the description of the filter in use.
                FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                    OpenSaveFileDialog.ASCII_MATRIX};
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                // show returns the path the user picked; the filter in use is read from the dialog
                // right after it closes.
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                // A cancelled dialog gives a null cesta. The real null check on getSelectedFile
                // follows below.
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();

                // No export runs when no file was selected or when the description matches neither
                // branch.
                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) { //.xls
                    // show adds the extension only when the name does not already end with it,
                    // and the existence check uses the resulting path.
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        // Declining the overwrite prompt skips only the export; the last directory
                        // is still stored below.
                        if (response == JOptionPane.YES_OPTION) {
                            // choose_data must run first, since the export reads inputData and
                            // inputXData, which only choose_data sets.
                            choose_data();
                            export_data_xls(cesta);
                        }
                    } else {//file does not exist
                        choose_data();
                        export_data_xls(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII")) { //.txt
                    // Same flow as the xls branch, but the export writes text lines instead of a
                    // workbook.
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            choose_data();
                            export_data_txt(cesta);
                        }
                    } else { //file does not exist
                        choose_data();
                        export_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            } //vybira jake se maji data vypocitat
            
            // Picks the list behind the selected tab. Example: with three frames and tab 1 in
            // extended mode, inputXData becomes [1,2,3] and inputData is dataDots itself. A tab
            // index outside the switch leaves inputData a new empty list.
            private void choose_data(){
                int tab = tabbPanel.getSelectedIndex(); //dynamicky panel
                inputData = new ArrayList();
                inputXData = new ArrayList();
                // Frame numbers start at 1 and always follow dataTotal.size(), whichever list is
                // chosen below.
                for(int x=0;x<dataTotal.size();x++){
                    inputXData.add(x,x+1);
                }

                if (extend_analysis) {//vetvim podle typu analyzy! (rozsirena vs skupinove) 1)Rozsirena
                    switch (tab) {
                    case 0:
                        inputData = dataTotal;
                        break;
                    case 1:
                        inputData = dataDots;
                        break;
                    case 2:
                        inputData = dataSmallblobs;
                        break;
                    case 3:
                        inputData = dataCurlytracks;
                        break;
                    case 4:
                        inputData = dataHeavyblobs;
                        break;
                    case 5:
                        inputData = dataHeavytracks;
                        break;
                    case 6:
                        inputData = dataStraighttracks;
                        break;
                    default:
                        break;
                    }
                }else if (!extend_analysis) { //2)seskupena
                    // In grouped mode the alpha and beta columns are the lists built by
                    // create_histograms, as plotted. Tab 3 maps to dots and tab 4 to straight tracks,
                    // as in the tab layout.
                    switch(tab){
                        case 0:
                            inputData = dataTotal;
                            break;
                    case 1:
                        inputData = dataAlfa;
                            break;
                    case 2:
                        inputData = dataBeta;
                            break;
                    case 3:
                        inputData = dataDots;
                            break;
                    case 4:
                        inputData = dataStraighttracks;
                            break;
                    default:
                        break;
                    }
                }                
            }//konec choose_data()
            
            //vypocteny export do xls souboru
            private void export_data_xls(String cesta) {
                // Writes a header row and then one row per frame: frame number in column 0, count
                // in column 1. If the file cannot be opened, the error is logged and nothing is
                // written.
                try {
                    FileOutputStream out = null; // vytvori soubor zeptej se, kam ma byt ulozen
                    try {
                        // FileOutputStream creates the file or truncates an existing one, which is
                        // why the overwrite prompt runs before this point.
                        out = new FileOutputStream(cesta);
                    } catch (FileNotFoundException f) {
                        Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, f);
                        return;
                    }
                    // HSSFWorkbook writes the binary .xls format, matching the filter offered in
                    // the dialog.
                    Workbook wb = new HSSFWorkbook();//vytvori novy workbook
                    Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    //vytvoreni hlavicky
                    r = s.createRow(0);
                    c = r.createCell(0);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_FRAME_NUMBER"));
                    c = r.createCell(1);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_COUNT"));

                    //zapis jednotlivych dat do xls souboru
                    for (int x = 1; x < inputXData.size() + 1; x++) {
                        // Row x holds list index x-1 because row 0 is the header. The (int) casts
                        // need Integer elements in both lists.
                        r = s.createRow(x);
                        c = r.createCell(0);
                        c.setCellValue((int)inputXData.get(x-1));
                        c = r.createCell(1);
                        c.setCellValue((int)inputData.get(x-1));
                    }
                    // The whole workbook is built in memory and then written in one call before
                    // the stream is closed.
                    wb.write(out);
                    out.close();
                } catch (IOException i) {}
            } //konec export_data_xls

            // Writes two lines through export_list: the frame numbers, then the counts, each space
            // separated and ended by a semicolon.
            private void export_data_txt(String cesta) {
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                BufferedWriter out = new BufferedWriter(fstream);
                    export_list(inputXData,out);
                        export_list(inputData, out);
                
                // Closing the BufferedWriter flushes its buffer to the file; a failure there is
                // only logged.
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Exports every type's raw per-frame counts side by side, as sheet columns or as text
        // lines. Unlike the single-tab export, it does not depend on the selected tab.
        this.menuFileExportAllData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                    OpenSaveFileDialog.ASCII_MATRIX};
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();

                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) { //.xls
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_all_data_xls(cesta);
                        }
                    } else {//file does not exist
                        export_all_data_xls(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("txt")) { //.txt
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) { 
                            export_all_data_txt(cesta);
                        }
                    } else { //file does not exist
                        export_all_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }
            //vybere jaka data se budou exportovat
            private void export_all_data_xls(String cesta) {
                //podobne jako export_data_xls();
                try {
                    // Writes a header row, then one row per frame: frame number in column 0, total
                    // in column 1, then the type columns. Grouped mode writes alpha, beta, dots
                    // and straight tracks under the Alpha, Beta, Gamma and Other headers. Extended
                    // mode writes the six types in list order.
                    FileOutputStream out = null; // vytvori soubor zeptej se, kam ma byt ulozen
                    try {
                        out = new FileOutputStream(cesta);
                    } catch (FileNotFoundException f) {
                        Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, f);
                        return;
                    }
                    Workbook wb = new HSSFWorkbook();//vytvori novy workbook
                    Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    //vytvoreni hlavicky
                    r = s.createRow(0);
                    c = r.createCell(0);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_FRAME_NUMBER"));
                    c = r.createCell(1);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_ALL"));
                    if (!extend_analysis) {
                        c = r.createCell(2);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_ALPHA"));
                        c = r.createCell(3);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_BETA"));
                        c = r.createCell(4);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_GAMA"));
                        c = r.createCell(5);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_OTHER"));
                    } else if (extend_analysis) {
                        c = r.createCell(2);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_DOTS"));
                        c = r.createCell(3);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_SMALLBLOBS"));
                        c = r.createCell(4);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_CURLYTRACKS"));
                        c = r.createCell(5);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_HEAVYBLOBS"));
                        c = r.createCell(6);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_HEAVYTRACKS"));
                        c = r.createCell(7);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_STRAIGHTTRACKS"));
                    }

                    //zapis jednotlivych dat do xls souboru
                    for (int x = 1; x < dataTotal.size() + 1; x++) {
                        // Column 0 is x itself, since rows and frame numbers both start at 1; the
                        // data index is x-1.
                        r = s.createRow(x);
                        c = r.createCell(0);
                        c.setCellValue(x);
                        c = r.createCell(1);
                        c.setCellValue((int) dataTotal.get(x - 1));
                        // Grouped mode reads dataStraighttracks as it stands after any source 0
                        // merge, so the exported Other column matches the plotted one.
                        if (!extend_analysis) {
                            //selekce jednotlivych dat
                            c = r.createCell(2);
                            // dataAlfa and dataBeta come from create_histograms, not from this
                            // method.
                            c.setCellValue((int)dataAlfa.get(x-1));
                            c = r.createCell(3);
                            c.setCellValue((int)dataBeta.get(x-1));
                            c = r.createCell(4);
                            c.setCellValue((int)dataDots.get(x-1));
                            c = r.createCell(5);
                            c.setCellValue((int)dataStraighttracks.get(x-1));
                        } else {
                            c = r.createCell(2);
                            c.setCellValue((int) dataDots.get(x - 1));
                            c = r.createCell(3);
                            c.setCellValue((int) dataSmallblobs.get(x - 1));
                            c = r.createCell(4);
                            c.setCellValue((int) dataCurlytracks.get(x - 1));
                            c = r.createCell(5);
                            c.setCellValue((int) dataHeavyblobs.get(x - 1));
                            c = r.createCell(6);
                            c.setCellValue((int) dataHeavytracks.get(x - 1));
                            c = r.createCell(7);
                            c.setCellValue((int) dataStraighttracks.get(x - 1));
                        }
                    }
                    wb.write(out);
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histFuncs.class.getName()).log(Level.SEVERE, null, ex);
                }
            } //konec (export_all_data_xls)

            // Text form of the same table: one line per column, in the same order as the sheet,
            // starting with frame numbers 1..n.
            private void export_all_data_txt(String cesta) {
                //viz. export_data_txt
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                BufferedWriter out = new BufferedWriter(fstream);
                // Built here because this listener has no choose_data; four frames, for example,
                // give the line "1 2 3 4;".
                ArrayList frameNumber = new ArrayList();
                for(int x=0;x<dataTotal.size();x++){
                    frameNumber.add(x,x+1);
                }
                if (extend_analysis) {
                        export_list(frameNumber, out);
                        export_list(dataTotal, out);
                        export_list(dataDots, out);
                        export_list(dataSmallblobs, out);
                        export_list(dataCurlytracks, out);
                        export_list(dataHeavyblobs, out);
                        export_list(dataHeavytracks, out);
                        export_list(dataStraighttracks, out);
                } else if (!extend_analysis) {
                        export_list(frameNumber, out);
                        export_list(dataTotal, out);
                        export_list(dataAlfa,out);
                        export_list(dataBeta,out);
                        export_list(dataDots,out);
                        export_list(dataStraighttracks,out);
                }
                 try {
                     out.close();
                 } catch (IOException ex) {
                     Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                 }
            }
            //konec export_all_data_txt();            
        });

        // Exports the frequency table of the selected tab: each distinct per-frame count with the
        // number of frames that had it, padded by finData so that no value is skipped.
        this.menuFileExportHistData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                    OpenSaveFileDialog.ASCII_MATRIX};
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();

                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) { //.xls
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) { 
                            // This choose_data reads the mod lists as they are now, so padding
                            // done by an earlier all-hist export shows here until the next
                            // rebuild.
                            choose_data();
                            export_data_xls(cesta);
                        }
                    } else {//file does not exist
                        choose_data();
                        export_data_xls(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII")) { //.txt
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            choose_data();
                            export_data_txt(cesta);
                        }
                    } else { //file does not exist
                        choose_data();
                        export_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            } //vybira jake se maji data vypocitat
            
            // Points inputData and inputXData at the mod lists of the selected tab. Grouped mode
            // builds only types 0, 1, 3, 4 and 6. Right after create_histograms, modDataHeavyblobs
            // therefore holds the alpha table and modDataCurlytracks the beta table, while the
            // heavy-track and small-blob lists are empty.
            private void choose_data(){
                int tab = tabbPanel.getSelectedIndex(); //dynamicky panel
                inputData = new ArrayList();
                inputXData = new ArrayList();
                if (extend_analysis) {//vetvim podle typu analyzy! (rozsirena vs skupinove) 1)Rozsirena
                    switch (tab) {
                    case 0:
                        inputData = modDataTotal;
                        inputXData = modXDataTotal;
                        break;
                    case 1:
                        inputData = modDataDots;
                        inputXData = modXDataDots;
                        break;
                    case 2:
                        inputData = modDataSmallblobs;
                        inputXData = modXDataSmallblobs;
                        break;
                    case 3:
                        inputData = modDataCurlytracks;
                        inputXData = modXDataCurlytracks;
                        break;
                    case 4:
                        inputData = modDataHeavyblobs;
                        inputXData = modXDataHeavyblobs;
                        break;
                    case 5:
                        inputData = modDataHeavytracks;
                        inputXData = modXDataHeavytracks;
                        break;
                    case 6:
                        inputData = modDataStraighttracks;
                        inputXData = modXDataStraighttracks;
                        break;
                    default:
                        break;
                    }
                }else if (!extend_analysis) { //2)seskupena
                    switch(tab){
                        case 0:
                            inputData = modDataTotal;
                            inputXData = modXDataTotal;
                            break;
                    case 1:
                        // The combined lists are kept in the Alfa fields as well as in inputData
                        // and inputXData, so createFinOtherData later sees them too.
                        modDataAlfa = hFuncs.sumLists(modDataHeavyblobs, modDataHeavytracks);
                        inputData = modDataAlfa;
                        modXDataAlfa = hFuncs.sumLists(modXDataHeavyblobs, modXDataHeavytracks);
                        inputXData = modXDataAlfa;
                            break;
                    case 2:
                        // Tab 2 does the same for beta, from the curly-track and small-blob lists,
                        // and keeps the results in the Beta fields.
                        modDataBeta = hFuncs.sumLists(modDataCurlytracks, modDataSmallblobs);
                        inputData = modDataBeta;
                        modXDataBeta = hFuncs.sumLists(modXDataCurlytracks, modXDataSmallblobs);
                        inputXData = modXDataBeta;
                            break;
                    case 3:
                        inputData = modDataDots;
                        inputXData = modXDataDots;
                            break;
                    case 4:
                        inputData = modDataStraighttracks;
                        inputXData = modXDataStraighttracks;
                            break;
                    default:
                        break;
                    }
                }                
            }//konec choose_data()
            
            //vypocteny export do xls souboru
            private void export_data_xls(String cesta) {
                // Writes a header row with the mod captions, then one row per point from finData:
                // value in column 0, frame count in column 1.
                try {
                    FileOutputStream out = null; // vytvori soubor zeptej se, kam ma byt ulozen
                    try {
                        out = new FileOutputStream(cesta);
                    } catch (FileNotFoundException f) {
                        Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, f);
                        return;
                    }
                    Workbook wb = new HSSFWorkbook();//vytvori novy workbook
                    Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    //vytvoreni hlavicky
                    r = s.createRow(0);
                    c = r.createCell(0);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_modX"));
                    c = r.createCell(1);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_FRAME_COUNT"));

                    // Example: x [0,1,3,0] with counts [1,1,2,0] gives rows
                    // (0,1),(1,1),(2,0),(3,2); the trailing zero pair is dropped and value 2 gets
                    // count 0.
                    ArrayList data = finData(inputXData, inputData);
                    
                    //zapis jednotlivych dat do xls souboru
                    for (int x = 1; x < data.size() + 1; x++) {
                        Point P = (Point) data.get(x-1);
                        r = s.createRow(x);
                        c = r.createCell(0);
                        c.setCellValue(P.x);
                        c = r.createCell(1);
                        c.setCellValue(P.y);
                    }
                    wb.write(out);
                    out.close();
                } catch (IOException i) {}
            } //konec export_data_xls
            
            // Text form of the same table: a line of values, then a line of frame counts.
            private void export_data_txt(String cesta) {
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                BufferedWriter out = new BufferedWriter(fstream);
                // Splitting the points into two int lists lets export_list print plain whole
                // numbers.
                ArrayList data = finData(inputXData,inputData);
                    ArrayList lstX = new ArrayList();
                    ArrayList lstY = new ArrayList();
                    for(int x=0;x<data.size();x++){
                        Point P = (Point) data.get(x);
                        lstX.add((int)P.x);
                        lstY.add((int)P.y);
                    }
                    export_list(lstX,out);
                    export_list(lstY, out);
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        
        // Exports all frequency tables side by side on a common value axis. Both helpers first
        // rewrite the mod lists in place with createFinTotalData and createFinOtherData. After
        // that, every column has one entry per value from 0 to the largest total value.
        this.menuFileExportAllHistData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                    OpenSaveFileDialog.ASCII_MATRIX};
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();

                // Same xls or txt choice and overwrite prompt as the raw all-types export above.
                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) { //.xls
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {                            
                            export_all_data_xls(cesta);
                        }
                    } else {//file does not exist
                        export_all_data_xls(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("txt")) { //.txt
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) { 
                            export_all_data_txt(cesta);
                        }
                    } else { //file does not exist
                        export_all_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }
            //vybere jaka data se budou exportovat
            private void export_all_data_xls(String cesta) {
                //podobne jako export_data_xls();
                try {
                    // Writes the header, pads the mod lists, then one row per value: value in
                    // column 0, frame count of the total in column 1, then the per-type counts.
                    FileOutputStream out = null; // vytvori soubor zeptej se, kam ma byt ulozen
                    try {
                        out = new FileOutputStream(cesta);
                    } catch (FileNotFoundException f) {
                        Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, f);
                        return;
                    }
                    Workbook wb = new HSSFWorkbook();//vytvori novy workbook
                    Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    //vytvoreni hlavicky
                    r = s.createRow(0);
                    c = r.createCell(0);
                    // Column 0 of this sheet holds values rather than frame numbers, and it takes
                    // the histogram_COUNT caption.
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_COUNT"));
                    c = r.createCell(1);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_ALL"));
                    if (!extend_analysis) {
                        c = r.createCell(2);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_ALPHA"));
                        c = r.createCell(3);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_BETA"));
                        c = r.createCell(4);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_GAMA"));
                        c = r.createCell(5);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_OTHER"));
                    } else if (extend_analysis) {
                        c = r.createCell(2);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_DOTS"));
                        c = r.createCell(3);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_SMALLBLOBS"));
                        c = r.createCell(4);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_CURLYTRACKS"));
                        c = r.createCell(5);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_HEAVYBLOBS"));
                        c = r.createCell(6);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_HEAVYTRACKS"));
                        c = r.createCell(7);
                        c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_export_STRAIGHTTRACKS"));
                    }
                    
                    // Order matters: createFinOtherData sizes every type list from modXDataTotal,
                    // so the total lists must be padded first.
                    createFinTotalData();
                    createFinOtherData();
                    
                    //zapis jednotlivych dat do xls souboru
                    for (int x = 1; x < modDataTotal.size() + 1; x++) {
                        r = s.createRow(x);
                        c = r.createCell(0);
                        // Column 0 is the padded value axis, so row x carries value x-1.
                        c.setCellValue((int)modXDataTotal.get(x-1));
                        c = r.createCell(1);
                        c.setCellValue((int) modDataTotal.get(x - 1));
                        // Grouped columns: alpha is recomputed on each row from the padded
                        // heavy-blob and heavy-track lists, beta is the curly-track table (fed
                        // dataBeta in this mode), then dots and straight tracks.
                        if (!extend_analysis) {
                            //selekce jednotlivych dat
                            modDataAlfa = hFuncs.sumLists(modDataHeavyblobs, modDataHeavytracks);
                            
                            c = r.createCell(2);
                            c.setCellValue((int)modDataAlfa.get(x-1));
                            c = r.createCell(3);
                            c.setCellValue((int)modDataCurlytracks.get(x-1));
                            c = r.createCell(4);
                            c.setCellValue((int)modDataDots.get(x-1));
                            c = r.createCell(5);
                            c.setCellValue((int)modDataStraighttracks.get(x-1));
                        } else {
                            c = r.createCell(2);
                            c.setCellValue((int) modDataDots.get(x - 1));
                            c = r.createCell(3);
                            c.setCellValue((int) modDataSmallblobs.get(x - 1));
                            c = r.createCell(4);
                            c.setCellValue((int) modDataCurlytracks.get(x - 1));
                            c = r.createCell(5);
                            c.setCellValue((int) modDataHeavyblobs.get(x - 1));
                            c = r.createCell(6);
                            c.setCellValue((int) modDataHeavytracks.get(x - 1));
                            c = r.createCell(7);
                            c.setCellValue((int) modDataStraighttracks.get(x - 1));
                        }
                    }
                    wb.write(out);
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histFuncs.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            
            // Same padding idea as finData, but applied in place to modXDataTotal and
            // modDataTotal. Points are dropped here only when both x and count are 0.
            // Example: x [0,2,5] with counts [4,1,3] keeps (0,4),(2,1),(5,3). The lists become x 0..5
            // with counts [4,0,1,0,0,3].
            private void createFinTotalData(){
                // Both total lists must be the same length and hold Integer elements; values and
                // counts are read in pairs by index.
                ArrayList lstReduce = new ArrayList();
                for(int x=0;x<modXDataTotal.size();x++){
                    if((int) modXDataTotal.get(x) != 0 || (int) modDataTotal.get(x) != 0){
                        Point P = new Point((int) modXDataTotal.get(x), (int) modDataTotal.get(x));
                        lstReduce.add(P);
                    }
                }
                ArrayList lstExport = new ArrayList();
                // At least one point must be kept. Otherwise get(-1) throws, and the export
                // that called this stops before writing rows.
                Point endPoint = (Point) lstReduce.get(lstReduce.size() - 1);
                // Placeholders with count 0 for every value below the last kept one.
                for(int x=0;x<endPoint.x;x++){
                    lstExport.add(x,new Point(x, 0));
                }
                // The last kept point is skipped here and appended after the loop, since index
                // endPoint.x does not exist yet.
                for(int x=0;x<lstReduce.size()-1;x++){
                    Point P = (Point) lstReduce.get(x);
                    lstExport.set((int)P.x, lstReduce.get(x));
                }
                lstExport.add(endPoint);
                // The lists are cleared only after lstExport is complete, because building it
                // reads them.
                modXDataTotal.clear();
                modDataTotal.clear();
                for(int x=0;x<lstExport.size();x++){
                    Point P = (Point) lstExport.get(x);
                    modXDataTotal.add((int) P.x);
                    modDataTotal.add((int) P.y);
                }
            }
            
            // Aligns every type table to the padded total axis. Each output list gets one entry
            // per index of modXDataTotal: the x list holds the index and the count list the frames
            // for that value, or 0. Example with totals padded to values 0..3 and dots x [1,3]
            // with counts [5,2]: modXDataDots becomes [0,1,2,3] and modDataDots [0,5,0,2].
            private void createFinOtherData(){
                ArrayList lstDots = new ArrayList();
                ArrayList lstSmallB = new ArrayList();
                ArrayList lstCurly = new ArrayList();
                ArrayList lstHeavyB = new ArrayList();
                ArrayList lstHeavyT = new ArrayList();
                ArrayList lstStraight = new ArrayList();
                ArrayList lstAlpha = new ArrayList();
                ArrayList lstBeta = new ArrayList();
                for(int x=0;x<modXDataTotal.size();x++){
                    // One Point(0,0) object fills all eight lists; later code only reads it and
                    // never changes it.
                    Point P = new Point(0,0);
                    lstDots.add(P);
                    lstSmallB.add(P);
                    lstCurly.add(P);
                    lstHeavyB.add(P);
                    lstHeavyT.add(P);
                    lstStraight.add(P);
                    lstAlpha.add(P);
                    lstBeta.add(P);
                }
                for(int x=0;x<modXDataDots.size();x++){
                    // Entries with x 0 are skipped. This drops the trailing filler pairs from
                    // createData and also any real count for value 0, so index 0 always ends with
                    // count 0 in these lists.
                    if((int) modXDataDots.get(x) != 0){
                        Point P = new Point((int) modXDataDots.get(x), (int) modDataDots.get(x));
                        // add at an index inserts and shifts the rest right. For createData tables
                        // the values arrive ascending and distinct, so each point lands at its own
                        // index. The index must not exceed the list's current size, or add throws.
                        lstDots.add((int)P.x, P);
                    }
                }
                
                // Each source pair is cleared only after its loop has read it; all of them are
                // refilled at the end.
                modXDataDots.clear();
                modDataDots.clear();
                for(int x=0;x<modXDataSmallblobs.size();x++){
                    if((int) modXDataSmallblobs.get(x) != 0){
                        Point P = new Point((int) modXDataSmallblobs.get(x), (int) modDataSmallblobs.get(x));
                        lstSmallB.add((int)P.x,P);
                    }
                }
                modXDataSmallblobs.clear();
                modDataSmallblobs.clear();
                for(int x=0;x<modXDataCurlytracks.size();x++){
                    if((int) modXDataCurlytracks.get(x) != 0){
                        Point P = new Point((int) modXDataCurlytracks.get(x), (int) modDataCurlytracks.get(x));
                        lstCurly.add((int)P.x,P);
                    }
                }
                
                modXDataCurlytracks.clear();
                modDataCurlytracks.clear();
                for(int x=0;x<modXDataHeavyblobs.size();x++){
                    if((int) modXDataHeavyblobs.get(x) != 0){
                        Point P = new Point((int) modXDataHeavyblobs.get(x), (int) modDataHeavyblobs.get(x));
                        lstHeavyB.add((int)P.x,P);
                    }
                }
                
                modXDataHeavyblobs.clear();
                modDataHeavyblobs.clear();
                for(int x=0;x<modXDataHeavytracks.size();x++){
                    if((int) modXDataHeavytracks.get(x) != 0){
                        Point P = new Point((int) modXDataHeavytracks.get(x), (int) modDataHeavytracks.get(x));
                        lstHeavyT.add((int)P.x,P);
                    }
                }
                modXDataHeavytracks.clear();
                modDataHeavytracks.clear();
                for(int x=0;x<modXDataStraighttracks.size();x++){
                    if((int) modXDataStraighttracks.get(x) != 0){
                        Point P = new Point((int) modXDataStraighttracks.get(x), (int) modDataStraighttracks.get(x));
                        lstStraight.add((int)P.x,P);
                    }
                }
                
                modXDataStraighttracks.clear();
                modDataStraighttracks.clear();
                // Alpha and beta are aligned the same way from whatever they hold. Right after
                // create_histograms they are empty, so they come out as all zeros.
                for(int x=0;x<modXDataAlfa.size();x++){
                    if((int) modXDataAlfa.get(x) != 0){
                        Point P = new Point((int) modXDataAlfa.get(x), (int) modDataAlfa.get(x));
                        lstAlpha.add((int)P.x,P);
                    }
                }
                
                modXDataAlfa.clear();
                modDataAlfa.clear();
                for(int x=0;x<modXDataBeta.size();x++){
                    if((int) modXDataBeta.get(x) != 0){
                        Point P = new Point((int) modXDataBeta.get(x), (int) modDataBeta.get(x));
                        lstBeta.add((int)P.x,P);
                    }
                }
                modXDataBeta.clear();
                modDataBeta.clear();
                
                // Only the first modXDataTotal.size() entries are read, so inserted points that
                // shifted past that length are dropped.
                for(int x=0;x<modXDataTotal.size();x++){
                    Point P = (Point) lstDots.get(x);
                    modXDataDots.add(x);
                    modDataDots.add((int)P.y);
                    P = (Point) lstSmallB.get(x);
                    modXDataSmallblobs.add(x);
                    modDataSmallblobs.add((int)P.y);
                    P = (Point) lstCurly.get(x);
                    modXDataCurlytracks.add(x);
                    modDataCurlytracks.add((int)P.y);
                    P = (Point) lstHeavyB.get(x);
                    modXDataHeavyblobs.add(x);
                    modDataHeavyblobs.add((int)P.y);
                    P = (Point) lstHeavyT.get(x);
                    modXDataHeavytracks.add(x);
                    modDataHeavytracks.add((int)P.y);
                    P = (Point) lstStraight.get(x);
                    modXDataStraighttracks.add(x);
                    modDataStraighttracks.add((int)P.y);
                    P = (Point) lstAlpha.get(x);
                    modXDataAlfa.add(x);
                    modDataAlfa.add((int)P.y);
                    P = (Point) lstBeta.get(x);
                    modXDataBeta.add(x);
                    modDataBeta.add((int)P.y);
                    
                }
                
            }
            
            // Text form of the all-types table: pads the mod lists, then writes one line per
            // column in the same order as the sheet.
            private void export_all_data_txt(String cesta) {
                //viz. export_data_txt
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                // Padding runs only after the file has opened, so a file that cannot be opened
                // leaves the mod lists untouched.
                createFinTotalData();
                createFinOtherData();
                BufferedWriter out = new BufferedWriter(fstream);
                if (extend_analysis) {
                    export_list(modXDataTotal, out);
                    export_list(modDataTotal, out);
                    export_list(modDataDots, out);
                    export_list(modDataSmallblobs, out);
                    export_list(modDataCurlytracks, out);
                    export_list(modDataHeavyblobs, out);
                    export_list(modDataHeavytracks, out);
                    export_list(modDataStraighttracks, out);
                } else if (!extend_analysis) {
                    export_list(modXDataTotal, out);
                    export_list(modDataTotal, out);
                    // Grouped mode writes alpha as the sumLists result of the padded heavy lists,
                    // and beta as the curly-track table.
                    modDataAlfa = hFuncs.sumLists(modDataHeavyblobs, modDataHeavytracks);
                    export_list(modDataAlfa,out);
                    export_list(modDataCurlytracks,out);
                    export_list(modDataDots,out);
                    export_list(modDataStraighttracks,out);
                }
                
                try { //zavre soubor
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            //konec export_all_data_txt();            
        });

        // Rebuilds all plots with the slim style (1); the handler acts only when the item ends up
        // selected.
        this.menuEditLinestyleSlim.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleSlim.isSelected()) {
                    int tab = tabbPanel.getSelectedIndex();
                    lineStyle = 1;
                    // Changing style or grid creates new panels and new Plot2D objects. createData
                    // therefore runs again and refills the cleared mod lists.
                    create_histograms();
                    do_tabbed_layout();
                    // The tab count depends only on extend_analysis, so the saved index still
                    // exists after the rebuild.
                    tabbPanel.setSelectedIndex(tab);
                }
            }
        });
        // Same as the slim handler, with style 2.
        this.menuEditLinestyleNormal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleNormal.isSelected()) {
                    int tab = tabbPanel.getSelectedIndex();
                    lineStyle = 2;
                    create_histograms();
                    do_tabbed_layout();
                    tabbPanel.setSelectedIndex(tab);
                }
            }
        });

        // Both branches rebuild with the new grid flag and restore the tab; they differ only in
        // the value given to showGrid.
        this.menuEditGrid.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditGrid.isSelected()) {
                    int tab = tabbPanel.getSelectedIndex();
                    showGrid = true;
                    create_histograms();
                    do_tabbed_layout();
                    tabbPanel.setSelectedIndex(tab);
                } else if (!menuEditGrid.isSelected()) {
                    int tab = tabbPanel.getSelectedIndex();
                    showGrid = false;
                    create_histograms();
                    do_tabbed_layout();
                    tabbPanel.setSelectedIndex(tab);
                }
            }

        });

        // Saves the upper plot of the selected tab as PNG, with the same overwrite prompt and
        // directory update as the data exports.
        this.menuFileExportUpperPicture.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);
                
                // Only the selected file is checked, since the PNG filter is the only one offered.
                if (dialog.getDialog().getSelectedFile() != null) {
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_picture(cesta);
                        }
                    } else {//file does not exist                      
                        export_picture(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // Maps the selected tab to its upper plot and a localized title. Grouped tab 2 uses
            // histogramCurlytracks, which plots dataBeta, and tab 3 uses histogramGama, which
            // plots dots.
            private void export_picture(String cesta) {
                int tab = tabbPanel.getSelectedIndex(); //dynamicky panel
                if (extend_analysis) {
                    switch (tab) {
                        case 0:
                            title = ResourceBundle.getBundle(language).getString("ALL");
                            histogramTotal.saveHistogram(cesta, title);
                            break;
                        case 1:
                            title = ResourceBundle.getBundle(language).getString("DOTS");
                            histogramDots.saveHistogram(cesta, title);
                            break;
                        case 2:
                            title = ResourceBundle.getBundle(language).getString("SMALLBLOBS");
                            histogramSmallblobs.saveHistogram(cesta, title);
                            break;
                        case 3:
                            title = ResourceBundle.getBundle(language).getString("CURLYTRACKS");
                            histogramCurlytracks.saveHistogram(cesta, title);
                            break;
                        case 4:
                            title = ResourceBundle.getBundle(language).getString("HEAVYBLOBS");
                            histogramHeavyblobs.saveHistogram(cesta, title);
                            break;
                        case 5:
                            title = ResourceBundle.getBundle(language).getString("HEAVYTRACKS");
                            histogramHeavytracks.saveHistogram(cesta, title);
                            break;
                        case 6:
                            title = ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS");
                            histogramStraighttracks.saveHistogram(cesta, title);
                            break;
                        default:
                            break;
                    }
                } else if (!extend_analysis) {
                    switch (tab) {
                        case 0:
                            title = ResourceBundle.getBundle(language).getString("ALL");
                            histogramTotal.saveHistogram(cesta, title);
                            break;
                        case 1:
                            title = ResourceBundle.getBundle(language).getString("ALPHA");
                            histogramAlfa.saveHistogram(cesta, title);
                            break;
                        case 2:
                            title = ResourceBundle.getBundle(language).getString("BETA");
                            histogramCurlytracks.saveHistogram(cesta, title);
                            break;
                        case 3:
                            title = ResourceBundle.getBundle(language).getString("GAMA");
                            histogramGama.saveHistogram(cesta, title);
                            break;
                        case 4:
                            title = ResourceBundle.getBundle(language).getString("OTHER");
                            histogramStraighttracks.saveHistogram(cesta, title);
                            break;
                        default:
                            break;
                    }
                }
            }

        });
        // Same as the upper-picture action, but for the lower frequency plot of the selected tab.
        this.menuFileExportBottomPicture.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);
                
                if (dialog.getDialog().getSelectedFile() != null) {
                    boolean exists = new File(cesta).exists();
                    if (exists) { //file already exists
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_picture(cesta);
                        }
                    } else {//file does not exist                      
                        export_picture(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // Here the plots are draw_mod_histogram panels, whose saveHistogram adds .png only
            // when missing and shows the title only in the saved file.
            private void export_picture(String cesta) {
                int tab = tabbPanel.getSelectedIndex(); //dynamicky panel
                if (extend_analysis) {
                    switch (tab) {
                        case 0:
                            title = ResourceBundle.getBundle(language).getString("ALL");
                            histogramModTotal.saveHistogram(cesta, title);
                            break;
                        case 1:
                            title = ResourceBundle.getBundle(language).getString("DOTS");
                            histogramModDots.saveHistogram(cesta, title);
                            break;
                        case 2:
                            title = ResourceBundle.getBundle(language).getString("SMALLBLOBS");
                            histogramModSmallblobs.saveHistogram(cesta, title);
                            break;
                        case 3:
                            title = ResourceBundle.getBundle(language).getString("CURLYTRACKS");
                            histogramModCurlytracks.saveHistogram(cesta, title);
                            break;
                        case 4:
                            title = ResourceBundle.getBundle(language).getString("HEAVYBLOBS");
                            histogramModHeavyblobs.saveHistogram(cesta, title);
                            break;
                        case 5:
                            title = ResourceBundle.getBundle(language).getString("HEAVYTRACKS");
                            histogramModHeavytracks.saveHistogram(cesta, title);
                            break;
                        case 6:
                            title = ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS");
                            histogramModStraighttracks.saveHistogram(cesta, title);
                            break;
                        default:
                            break;
                    }
                } else if (!extend_analysis) {
                    switch (tab) {
                        case 0:
                            title = ResourceBundle.getBundle(language).getString("ALL");
                            histogramModTotal.saveHistogram(cesta, title);
                            break;
                        case 1:
                            title = ResourceBundle.getBundle(language).getString("ALPHA");
                            histogramModAlfa.saveHistogram(cesta, title);
                            break;
                        case 2:
                            title = ResourceBundle.getBundle(language).getString("BETA");
                            histogramModCurlytracks.saveHistogram(cesta, title);
                            break;
                        case 3:
                            title = ResourceBundle.getBundle(language).getString("GAMA");
                            histogramModGama.saveHistogram(cesta, title);
                            break;
                        case 4:
                            title = ResourceBundle.getBundle(language).getString("OTHER");
                            histogramModStraighttracks.saveHistogram(cesta, title);
                            break;
                        default:
                            break;
                    }
                }
            }

        });
        // Hides the frame without disposing it, so its lists and panels stay in memory and
        // setVisible(true) would show it as it was.
        this.menuFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
    }

    //pomocne funkce
    //vypocita grafy pro zobrazeni
    private void create_histograms() {
        // Builds the upper and lower plot panels for the current mode and style. The mod lists are
        // cleared first because each new draw_mod_histogram fills its lists through createData.
        // Without clearing, a rebuild would insert a second table into the same lists.
        for (ArrayList modList : new ArrayList[]{modXDataTotal, modDataTotal, modXDataDots, modDataDots,
                modXDataSmallblobs, modDataSmallblobs, modXDataCurlytracks, modDataCurlytracks,
                modXDataHeavyblobs, modDataHeavyblobs, modXDataHeavytracks, modDataHeavytracks,
                modXDataStraighttracks, modDataStraighttracks, modXDataAlfa, modDataAlfa, modXDataBeta, modDataBeta}) {
            modList.clear();
        }
        // Extended mode: each upper plot shows one list by frame, in list order.
        if (extend_analysis) {
            histogramTotal = new draw_histogram(dataTotal, xLabel, yLabel, lineStyle, showGrid);
            histogramDots = new draw_histogram(dataDots, xLabel, yLabel, lineStyle, showGrid);
            histogramSmallblobs = new draw_histogram(dataSmallblobs, xLabel, yLabel, lineStyle, showGrid);
            histogramCurlytracks = new draw_histogram(dataCurlytracks, xLabel, yLabel, lineStyle, showGrid);
            histogramHeavyblobs = new draw_histogram(dataHeavyblobs, xLabel, yLabel, lineStyle, showGrid);
            histogramHeavytracks = new draw_histogram(dataHeavytracks, xLabel, yLabel, lineStyle, showGrid);
            histogramStraighttracks = new draw_histogram(dataStraighttracks, xLabel, yLabel, lineStyle, showGrid);
            // Each lower plot gets a type code equal to its tab index, so tab k's lower plot fills
            // the mod pair that choose_data reads for tab k.
            histogramModTotal = new draw_mod_histogram(dataTotal, xLabelMod, yLabelMod, 0, lineStyle, showGrid);
            histogramModDots = new draw_mod_histogram(dataDots, xLabelMod, yLabelMod, 1, lineStyle, showGrid);
            histogramModSmallblobs = new draw_mod_histogram(dataSmallblobs, xLabelMod, yLabelMod, 2, lineStyle, showGrid);
            histogramModCurlytracks = new draw_mod_histogram(dataCurlytracks, xLabelMod, yLabelMod, 3, lineStyle, showGrid);
            histogramModHeavyblobs = new draw_mod_histogram(dataHeavyblobs, xLabelMod, yLabelMod, 4, lineStyle, showGrid);
            histogramModHeavytracks = new draw_mod_histogram(dataHeavytracks, xLabelMod, yLabelMod, 5, lineStyle, showGrid);
            histogramModStraighttracks = new draw_mod_histogram(dataStraighttracks, xLabelMod, yLabelMod, 6, lineStyle, showGrid);
        } else if (!extend_analysis) {
            // For radiation source 0, small blobs go to alpha and curly tracks are merged into
            // straight tracks. dataBeta holds one 0 per frame. This merge replaces
            // dataStraighttracks, so it is done only on the first build.
            if (radiationSource==0){
                // dataAlfa is reassigned on every rebuild, unlike the guarded part below.
                dataAlfa = hFuncs.sumLists(dataHeavyblobs, dataHeavytracks);
                dataAlfa = hFuncs.sumLists(dataAlfa, dataSmallblobs);
                if (!curlyMerged) {
                    for (int x = 0; x < dataTotal.size(); x++) {
                        dataBeta.add(0);
                    }
                    // From here on, the field refers to the sumLists result, not to the list the
                    // caller passed in.
                    dataStraighttracks = hFuncs.sumLists(dataStraighttracks, dataCurlytracks);
                    curlyMerged = true;
                }
                
            }else{//ostatni
                // Other sources reassign both alpha and beta on every rebuild.
                dataAlfa = hFuncs.sumLists(dataHeavyblobs, dataHeavytracks);
                dataBeta = hFuncs.sumLists(dataCurlytracks, dataSmallblobs);
                
            }
            // Upper plots for the five grouped tabs; beta is drawn by histogramCurlytracks and
            // dots by histogramGama.
            histogramTotal = new draw_histogram(dataTotal, xLabel, yLabel, lineStyle, showGrid);
            histogramGama = new draw_histogram(dataDots, xLabel, yLabel, lineStyle, showGrid);
            histogramCurlytracks = new draw_histogram(dataBeta, xLabel, yLabel, lineStyle, showGrid);
            // Both the upper and the lower alpha plot use dataAlfa.
            histogramAlfa = new draw_histogram(dataAlfa, xLabel, yLabel, lineStyle, showGrid);
            histogramStraighttracks = new draw_histogram(dataStraighttracks, xLabel, yLabel, lineStyle, showGrid);
            // Type 0 fills the total mod lists in both modes.
            histogramModTotal = new draw_mod_histogram(dataTotal, xLabelMod, yLabelMod, 0, lineStyle, showGrid);
            // Grouped lower panels reuse type codes: alpha fills the heavy-blob mod lists (4),
            // beta the curly-track ones (3), dots (1) and straight tracks (6). The small-blob and
            // heavy-track mod lists stay empty.
            histogramModAlfa = new draw_mod_histogram(dataAlfa, xLabelMod, yLabelMod, 4, lineStyle, showGrid);
            histogramModCurlytracks = new draw_mod_histogram(dataBeta, xLabelMod, yLabelMod, 3, lineStyle, showGrid);
            histogramModGama = new draw_mod_histogram(dataDots, xLabelMod, yLabelMod, 1, lineStyle, showGrid);
            histogramModStraighttracks = new draw_mod_histogram(dataStraighttracks, xLabelMod, yLabelMod, 6, lineStyle, showGrid);
        }
    }

    //vlozeni vypoctenych grafu do dynamickeho panelu
    private void do_tabbed_layout() {
        // Puts the current plot panels into the tab pane; the minimum size is set again on each
        // call.
        minDim.setSize(650, 455);
        setMinimumSize(minDim);

        // removeAll drops the old panels, so a rebuild does not add a second set of tabs.
        tabbPanel.removeAll();
        // Adding a component already in mainPanel first removes it, so on a rebuild workPanelRate
        // and tabbPanel each appear once, in this order.
        mainPanel.add(workPanelRate, "wrap,h 0");
        mainPanel.add(tabbPanel);
        // Extended mode: seven tabs in list order with fixed English titles, each holding its
        // upper plot above its lower one. Indices 0-6 are the ones choose_data and export_picture
        // switch on.
        if (extend_analysis==true) {
            JPanel helpPanelTotal = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab("All", helpPanelTotal);
            helpPanelTotal.add(histogramTotal, "wrap");
            helpPanelTotal.add(histogramModTotal);
            JPanel helpPanelDots = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab("Dots", helpPanelDots);
            helpPanelDots.add(histogramDots, "wrap");
            helpPanelDots.add(histogramModDots);
            JPanel helpPanelSmallblobs = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab("Small blobs", helpPanelSmallblobs);
            helpPanelSmallblobs.add(histogramSmallblobs, "wrap");
            helpPanelSmallblobs.add(histogramModSmallblobs);
            JPanel helpPanelCurlytracks = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab("Curlytracks", helpPanelCurlytracks);
            helpPanelCurlytracks.add(histogramCurlytracks, "wrap");
            helpPanelCurlytracks.add(histogramModCurlytracks);
            JPanel helpPanelHeavyblobs = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab("Heavyblobs", helpPanelHeavyblobs);
            helpPanelHeavyblobs.add(histogramHeavyblobs, "wrap");
            helpPanelHeavyblobs.add(histogramModHeavyblobs);
            JPanel helpPanelHeavytracks = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab("Heavytracks", helpPanelHeavytracks);
            helpPanelHeavytracks.add(histogramHeavytracks, "wrap");
            helpPanelHeavytracks.add(histogramModHeavytracks);
            JPanel helpPanelStraighttracks = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab("Straighttracks", helpPanelStraighttracks);
            helpPanelStraighttracks.add(histogramStraighttracks, "wrap");
            helpPanelStraighttracks.add(histogramModStraighttracks);
        }else if (extend_analysis==false){
            // Grouped mode: five tabs with localized titles in the order all, alpha, beta, gamma,
            // other, matching the grouped switches in the listeners.
            JPanel helpPanelTotal = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), helpPanelTotal);
            helpPanelTotal.add(histogramTotal, "wrap");
            helpPanelTotal.add(histogramModTotal);
            JPanel helpPanelHeavyblobs = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALPHA"), helpPanelHeavyblobs);
            helpPanelHeavyblobs.add(histogramAlfa, "wrap");
            helpPanelHeavyblobs.add(histogramModAlfa);
            JPanel helpPanelCurlytracks = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_BETA"), helpPanelCurlytracks);
            helpPanelCurlytracks.add(histogramCurlytracks, "wrap");
            helpPanelCurlytracks.add(histogramModCurlytracks);
            JPanel helpPanelDots = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_GAMMA"), helpPanelDots);
            helpPanelDots.add(histogramGama, "wrap");
            helpPanelDots.add(histogramModGama);
            JPanel helpPanelStraighttracks = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_OTHER"), helpPanelStraighttracks);
            helpPanelStraighttracks.add(histogramStraighttracks, "wrap");
            helpPanelStraighttracks.add(histogramModStraighttracks);
        }
    } //konec do_tabbed_layout()

    //nastavi hodnoty, pro ktere je cetnost rovna nule
    private ArrayList finData(ArrayList xData, ArrayList yData){
        // Turns a value list and a count list into a list of Points, one per value from 0 to the
        // last kept value, with count 0 where a value is missing. Both lists must be the same
        // length and hold Integer elements.
        ArrayList lstReduced = new ArrayList();
                for(int x=0;x<xData.size();x++){
                        Point P = new Point((int) xData.get(x), (int) yData.get(x));
                        // Dropping pairs where both parts are 0 removes the filler that createData
                        // appends for repeated values.
                        if(P.y != 0 || P.x != 0){
                            lstReduced.add(P);
                        }
                }
                ArrayList lstExport = new ArrayList();
                // An empty reduced list gives an empty result, so the xls export writes only its
                // header and the text export writes nothing.
                if(lstReduced.size() > 0){
                    Point endPoint = (Point) lstReduced.get(lstReduced.size() - 1);
                    // Example: x [1,3] with counts [2,2] gives endPoint (3,2) and placeholders
                    // (0,0),(1,0),(2,0).
                    for(int x=0;x<endPoint.x;x++){
                        lstExport.add(x,new Point(x, 0));
                    }
                    // Continuing the example, (1,2) replaces index 1, giving counts [0,2,0] so
                    // far. Each value before the last must lie between 0 and endPoint.x - 1, or
                    // set throws.
                    for(int x=0;x<lstReduced.size()-1;x++){ 
                        Point P = (Point) lstReduced.get(x);
                        lstExport.set((int)P.x, lstReduced.get(x));
                    }
                    // The last point goes at index endPoint.x, right after the placeholders; the
                    // example ends as counts [0,2,0,2] for values 0..3.
                    lstExport.add(endPoint);
            }
                return lstExport;
    }
    
    //exportuje data do ascii matice
    private void export_list(ArrayList list, BufferedWriter out){
        // Writes the elements on one line separated by spaces and ends the line with a semicolon
        // and newline; [1,2,3] gives "1 2 3;". An empty list writes nothing, not even a newline. A
        // failed write is logged and the loop goes on with the next element.
        for(int x=0;x<list.size();x++){ //cista data
                    if(x<list.size()-1){
                        try {
                            out.write(String.valueOf(list.get(x)) +" ");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }else if(x==list.size()-1){
                        try {
                            out.write(String.valueOf(list.get(x)) +";\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
    }
    
    //konec pomocne funkce
    private class draw_mod_histogram extends JPanel {

        /**
         * The list this panel was built from, held by reference.
         */
        private ArrayList dataInput;
        /**
         * Points (value, frame count) from createData, handed to the plot as its line data.
         */
        private ArrayList data;
        private Plot2D histogram;

        /**
         * Saves under cesta with .png always appended, even when the path already ends with it.
         */
        public void saveHistogram(String cesta) {
            histogram.savePlotToFile(cesta + ".png");
        }

        /**
         * Appends .png only when missing. The title is put on the plot for the save and then set
         * back to empty, so the plot on screen stays untitled.
         */
        public void saveHistogram(String cesta, String title) {
            histogram.setGraphTitle(title);
            if(cesta.endsWith(".png")){
                histogram.savePlotToFile(cesta);
            }else{
                histogram.savePlotToFile(cesta + ".png");
            }
            histogram.setGraphTitle("");
        }

        /**
         * Builds the frequency plot for d; type picks which outer mod lists createData fills. The
         * plot is added with a minimum size of 200 by 80.
         */
        draw_mod_histogram(ArrayList d, String xLabel, String yLabel, int type, int lineS,boolean showGrid) {
            setLayout(new MigLayout("", "[grow,fill]", "[grow,fill]"));
            dataInput = d;            //primo data
            data = createData(dataInput, type);
            // plotHistogram creates the histogram field, so it must run before the add below.
            plotHistogram(data, xLabel, yLabel,lineS,showGrid);
            add(histogram, "width 200:,height 80:");

        } //konec konstruktoru, JPanel

        /**
         * Counts how often each value occurs. Example: [3,1,3,0] sorts to [0,1,3,3] and gives
         * points (0,1),(1,1),(3,2) plus one filler (0,0), because the arrays are sized by element
         * count, not by distinct values. An empty list throws ArrayIndexOutOfBoundsException at
         * the last-value step below.
         */
        private ArrayList createData(ArrayList dataInput, int type) {
            ArrayList outputData = new ArrayList(); //sem budou vlozena upravena data
            // clone gives a shallow copy, so sorting leaves the caller's list in frame order.
            outputData = (ArrayList) dataInput.clone();
            // Sorting needs mutually comparable elements, and the (int) casts below need Integer.
            Collections.sort(outputData); // setridi list
            int hodnota[] = new int[outputData.size()]; //array for distinct values
            int cetnost[] = new int[outputData.size()]; // array for how many times value occurs
            int list[] = new int[outputData.size()];
            for (int x = 0; x < outputData.size(); x++) {
                list[x] = (int) outputData.get(x);
            }
            int i = 0;
            // Run-length pass over the sorted array: i advances only when the next value differs,
            // so cetnost[i] counts the length of one run.
            for (int x = 0; x < list.length - 1; x++) {

                hodnota[i] = list[x];
                if (list[x] == list[x + 1]) {
                    cetnost[i]++;
                } else {
                    cetnost[i]++;
                    i++;
                }
            }
            // The loop stops one short because it compares with the next element, so the last
            // element is counted here.
            hodnota[i] = list[list.length - 1];
            cetnost[i]++;            
            
            //vypise data do outputData
            outputData.clear();
            // Every slot is written out, including unused slots past i, which stay 0 and become
            // (0,0) fillers; finData and createFinTotalData drop them by skipping zero pairs.
            for (int x = 0; x < hodnota.length; x++) {
                Point point = new Point();
                point.x = hodnota[x];
                point.y = cetnost[x];
                outputData.add(x, point);
                // The type argument picks which of the outer frame's mod lists receive the table:
                // 0 total, 1 dots, 2 small blobs, 3 curly tracks, 4 heavy blobs, 5 heavy tracks, 6
                // straight tracks. Building this panel is what fills those lists. The hist-data
                // exports read them afterwards, so create_histograms must run before any of those
                // exports. The lists are only appended to here; create_histograms clears them first.
                switch(type){
                        case 0:
                            modXDataTotal.add(x, hodnota[x]);
                            modDataTotal.add(x,cetnost[x]);
                            break;
                    case 1:
                        modXDataDots.add(x, hodnota[x]);
                        modDataDots.add(x, cetnost[x]);
                            break;
                    case 2:
                        modXDataSmallblobs.add(x, hodnota[x]);
                        modDataSmallblobs.add(x, cetnost[x]);
                            break;
                    case 3:
                        modXDataCurlytracks.add(x, hodnota[x]);
                        modDataCurlytracks.add(x, cetnost[x]);
                            break;
                    case 4:
                        modXDataHeavyblobs.add(x, hodnota[x]);
                        modDataHeavyblobs.add(x, cetnost[x]);
                            break;
                    case 5:
                        modXDataHeavytracks.add(x, hodnota[x]);
                        modDataHeavytracks.add(x, cetnost[x]);
                        break;
                    case 6:
                        modXDataStraighttracks.add(x, hodnota[x]);
                        modDataStraighttracks.add(x, cetnost[x]);
                        break;
                    default:
                        break;
                }
                }
                
            return outputData;
        } //konec createData();                

        private void plotHistogram(ArrayList data, String xLabel, String yLabel, int lineS, boolean showGrid) {
            // One Plot2D with one empty line at index 0, into which the createData points go as a
            // single PlotLine. Style and grid are fixed when the panel is built, so changing them
            // needs a rebuild.
            histogram = new Plot2D(1);
            histogram.addEmptyLine(0);
            PlotLine line = new PlotLine();
            line.data = data;                //vstupni data
            histogram.addLine(line, 0);
            histogram.setLineStyle(lineS, 0);
            histogram.setAxisNames(xLabel, yLabel);
            histogram.setShowGrid(showGrid);
        } //konec plotHistogram();

    } // konec class draw_mod_histogram;        
}
