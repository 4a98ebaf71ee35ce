/*
 * Shows a live, tabbed set of size histograms whose counts pile up from repeated observer
 * notifications. Each update call pulls seven lists from the OnlineSizesHistogramObserver and adds
 * them bin by bin into fixed int arrays of running totals. It then rebuilds the per-category lists
 * from those totals and, when extended analysis is off, folds them into alpha, beta and other
 * groups chosen by the radiation source. redrawHistograms pushes the lists into HSTOnline plots,
 * which also apply the line style and grid flag that the Edit menu sets. File menu handlers export
 * the selected tab, all lists or a PNG picture, and Reset zeroes the totals. setObserver must be
 * called before the first update, exit or window close, since those paths use the observer without
 * a null check.
 */
package ixnolin;

import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.ExtFileFilter;
import cz.renvelin.pixelman.shared.plot2D.Plot2D;
import cz.renvelin.pixelman.shared.plot2D.PlotLine;
import cz.renvelin.pixelman.shared.plot2D.Point;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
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

/**
 * This class creates an HistSize's window
 */
class OnlineSizesHistogram extends JFrameWithIcon implements Observer {

    /**
     * Localization Bundle name
     */
    private String language;
    /**
     * Created at the end of the constructor and used only from update and the menu handlers, so it
     * is set before any of them can run.
     */
    private histFuncs hFuncs;
    /**
     * Source of the per-bin data read in update and the object told when this window goes away; it
     * stays null until setObserver is called.
     */
    private OnlineSizesHistogramObserver hSizeObs;
    /**
     * names of axes
     */
    private final String xAxisLabel;
    /**
     * Both axis labels are looked up once in the constructor and reapplied by HSTOnline.update on
     * every redraw.
     */
    private final String yAxisLabel;
    /**
     * parameters of plot
     */
    private int lineStyle = 1;
    /**
     * Read by HSTOnline.update on each redraw; the defaults match the Slim radio item and the Grid
     * check box, which createMenu preselects.
     */
    private boolean showGrid = true;
    /**
     * extended analysis flag and histogram name for export
     */
    private final boolean extend_analysis;
    private String histTitle;
    /**
     * underlaying data in int values
     */
    private int[] dataTotalInt = new int[15000];
    /**
     * Running totals per bin for each category, kept across updates; update adds incoming counts
     * at index x from element x+1 of each list. Each array holds 15000 bins, so incoming lists may
     * have at most 15001 elements, and Reset swaps in fresh zeroed arrays.
     */
    private int[] dataDotInt = new int[15000];
    private int[] dataSmallBlobslInt = new int[15000];
    private int[] dataCurlyTracksInt = new int[15000];
    private int[] dataHeavyBlobsInt = new int[15000];
    private int[] dataHeavyTracksInt = new int[15000];
    private int[] dataStraightTracksInt = new int[15000];
    /**
     * underlaying data in ArrayLists
     */
    ArrayList lstTotal, lstDots, lstSmallB, lstCurly,
            lstHeavyB, lstHeavyT, lstStraight, lstAlpha, lstBeta, lstOther;
    /**
     * main Menu
     */
    private final JMenuBar mainMenuBar = new JMenuBar();
    /**
     * File Menu
     */
    private final JMenu menuFile = new JMenu();
    /**
     * All three export items open a save dialog, ask before overwriting an existing file and then
     * remember the chosen directory.
     */
    private final JMenuItem menuFileExportData = new JMenuItem();
    private final JMenuItem menuFileExportAllData = new JMenuItem();
    private final JMenuItem menuFileExportPicture = new JMenuItem();
    private final JMenuItem menuFileExit = new JMenuItem();
    /**
     * Edit Menu
     */
    private final JMenu menuEdit = new JMenu();
    private final JMenu menuEditLinestyle = new JMenu();
    /**
     * Each of the three style items sets lineStyle to 1, 2 or 3 in its listener, and that value
     * goes to Plot2D.setLineStyle.
     */
    private final JRadioButtonMenuItem menuEditLinestyleSlim = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem menuEditLinestyleNormal = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem menuEditLineStyleLine = new JRadioButtonMenuItem();
    private final JCheckBoxMenuItem menuEditGrid = new JCheckBoxMenuItem();
    /**
     * Makes the three line style items mutually exclusive, so at most one is selected and its
     * listener's isSelected check passes.
     */
    private final ButtonGroup lineStyleGroup = new ButtonGroup();
    /**
     * Reset Menu
     */
    private final JMenu menuReset = new JMenu("Reset");
    /**
     * Panels for graphs
     */
    private final int radiationSource;
    /**
     * The single grow,fill column and row let the tabbed pane fill the whole window when it is
     * resized.
     */
    private final JPanel mainPanel = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
    /**
     * The tab index is the only key chose_data and export_histogram use to pick a list or plot, so
     * tab order must match their switch cases.
     */
    private final JTabbedPane tabbPanel = new JTabbedPane();
    /**
     * Each plot has one layer and draws a single line on layer 0, which HSTOnline.update replaces
     * on every redraw.
     */
    private final HSTOnline hstTotal = new HSTOnline(1);
    private final HSTOnline hstDots = new HSTOnline(1);
    private final HSTOnline hstSmallB = new HSTOnline(1);
    private final HSTOnline hstCurly = new HSTOnline(1);
    private final HSTOnline hstHeavyB = new HSTOnline(1);
    private final HSTOnline hstHeavyT = new HSTOnline(1);
    private final HSTOnline hstStraight = new HSTOnline(1);
    private final HSTOnline hstAlpha = new HSTOnline(1);
    private final HSTOnline hstBeta = new HSTOnline(1);

    /**
     * Creates a menu for Online histogram
     */
    private void createMenu() {
        //set MenuBar
        this.setJMenuBar(mainMenuBar);

        //File Menu
        mainMenuBar.add(this.menuFile);
        // Every menu text is looked up in the bundle named by the language field, which the
        // constructor sets before swingLayout calls this method; a missing key throws
        // MissingResourceException.
        this.menuFile.setText(ResourceBundle.getBundle(language).getString("MENU_FILE"));
        this.menuFile.add(menuFileExportData);
        this.menuFileExportData.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_DATA"));
        this.menuFile.add(menuFileExportAllData);
        this.menuFileExportAllData.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_ALL_DATA"));
        this.menuFile.add(menuFileExportPicture);
        this.menuFileExportPicture.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_PICTURE"));
        this.menuFile.addSeparator();
        this.menuFile.add(menuFileExit);
        this.menuFileExit.setText(ResourceBundle.getBundle(language).getString("MENU_FILE_EXIT"));

        //Edit Menu
        mainMenuBar.add(this.menuEdit);
        this.menuEdit.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_VISAGE"));
        this.menuEdit.add(menuEditLinestyle);
        this.menuEditLinestyle.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE"));
        this.menuEditLinestyle.add(menuEditLinestyleSlim);
        this.menuEditLinestyleSlim.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_SLIM"));
        this.lineStyleGroup.add(menuEditLinestyleSlim);
        // Preselected to agree with the initial lineStyle value of 1.
        this.menuEditLinestyleSlim.setSelected(true);

        // Normal and Line join the same group as Slim, so selecting one deselects the others.
        this.menuEditLinestyle.add(menuEditLinestyleNormal);
        this.menuEditLinestyleNormal.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_NORMAL"));
        this.lineStyleGroup.add(menuEditLinestyleNormal);

        this.menuEditLinestyle.add(menuEditLineStyleLine);
        this.menuEditLineStyleLine.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_LINE"));
        this.lineStyleGroup.add(menuEditLineStyleLine);

        this.menuEdit.add(menuEditGrid);
        // Checked at start to agree with the initial showGrid value of true.
        this.menuEditGrid.setSelected(true);
        this.menuEditGrid.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_GRID"));

        // Reset Menu
        this.mainMenuBar.add(this.menuReset);
    }

    /**
     * Sets graphical user interface for Online histogram
     */
    private void swingLayout() {

        //Creates menu
        this.createMenu();
        //min size for gui
        Dimension minDim = new Dimension(650, 320);
        // Sets only a lower bound on the window size; pack below picks the actual starting size.
        this.setMinimumSize(minDim);
        //Lists
        lstTotal = new ArrayList();
        // The lists start empty so that an export or redraw before the first update finds empty
        // lists; HSTOnline.update then plots a single zero point and the text export writes 0;
        // placeholders.
        lstDots = new ArrayList();
        lstSmallB = new ArrayList();
        lstCurly = new ArrayList();
        lstHeavyB = new ArrayList();
        lstHeavyT = new ArrayList();
        lstStraight = new ArrayList();
        lstAlpha = new ArrayList();
        lstBeta = new ArrayList();
        lstOther = new ArrayList();
        //Settings tabbbed panels
        if (extend_analysis) {
            // Extended mode shows seven tabs in the order total, dots, small blobs, curly, heavy
            // blobs, heavy tracks, straight, which is the index order chose_data and
            // export_histogram assume.
            this.tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), this.hstTotal);
            this.tabbPanel.addTab("Dots", this.hstDots);
            this.tabbPanel.addTab("Small blobs", this.hstSmallB);
            this.tabbPanel.addTab("Curlytracks", this.hstCurly);
            this.tabbPanel.addTab("Heavyblobs", this.hstHeavyB);
            this.tabbPanel.addTab("Heavytracks", this.hstHeavyT);
            this.tabbPanel.addTab("Straighttracks", this.hstStraight);
        } else if (extend_analysis == false) {
            // Basic mode shows five tabs: total, alpha, beta, a Gamma tab backed by hstDots, and
            // an other tab backed by hstStraight; redrawHistograms feeds lstOther into hstStraight
            // here.
            this.tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), this.hstTotal);
            this.tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALPHA"), this.hstAlpha);
            this.tabbPanel.addTab("Beta", this.hstBeta);
            this.tabbPanel.addTab("Gamma", this.hstDots);
            this.tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_OTHER"), this.hstStraight);
        }
        //general panel
        this.mainPanel.add(this.tabbPanel);
        this.add(this.mainPanel);
        // Sizes the frame to its contents after the menu and tabs have been added.
        this.pack();
    }

    /**
     * Adds Listeners for some menu items
     */
    private void listeners() {

        //Export Data
        this.menuFileExportData.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                //filters for file chooser
                FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                    OpenSaveFileDialog.ASCII_MATRIX};
                //create dialog for choosing a file
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                // Starts the dialog in the directory last saved to, which is shared through
                // SimplePreviewView.
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());  //Remember diRectory
                // With the accept-all filter disabled, the chosen filter is always one of the two
                // given, so its description decides between spreadsheet and text output.
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                // The filter description is read even when the dialog was cancelled; the branches
                // below check for a selected file before writing anything.
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                //if selected path exist than save
                if ((dialog.getDialog().getSelectedFile() != null) && (selectedFilter.contains("xls"))) {
                    //check if is file exist
                    boolean exists = (new File(cesta)).exists();
                    // chose_data returns the live list behind the selected tab (and sets
                    // histTitle), so the export uses the latest totals without copying them.
                    ArrayList inputData = chose_data();
                    if (exists) {
                        //if file exists ask for overwait
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            // Writing happens only on a Yes answer; a No answer leaves the file
                            // untouched but still records the directory below.
                            hFuncs.export_data_xls(cesta, inputData, 0);
                        }
                    } else {
                        hFuncs.export_data_xls(cesta, inputData, 0);
                    }
                    // Saves the dialog's last directory so the next dialog opens there.
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());    //Remember diRectory
                } else if ((dialog.getDialog().getSelectedFile() != null) && (selectedFilter.contains("ASCII"))) {
                    boolean exists = (new File(cesta)).exists();
                    ArrayList inputData = chose_data();
                    if (exists) {
                        //if file exists ask for overwait
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            // export_data_txt receives the same list chose_data picked for the
                            // current tab.
                            hFuncs.export_data_txt(cesta, inputData);
                        }
                    } else {
                        hFuncs.export_data_txt(cesta, inputData);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());    //Remember diRectory
                }
            }
        });
        // Export all data
        this.menuFileExportAllData.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                //filters for file chooser
                FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                    OpenSaveFileDialog.ASCII_MATRIX};
                //create dialog for choosing a file
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                // Same directory memory and filter setup as the single-list export above.
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());  //Remember diRectory
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                // Padding below happens before the checks, so the lists are changed even when the
                // dialog was cancelled.
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                //equal arrays
                fillArrays2sameLenght(lstDots);
                fillArrays2sameLenght(lstSmallB);
                fillArrays2sameLenght(lstCurly);
                fillArrays2sameLenght(lstHeavyB);
                fillArrays2sameLenght(lstHeavyT);
                fillArrays2sameLenght(lstStraight);
                fillArrays2sameLenght(lstAlpha);
                fillArrays2sameLenght(lstBeta);
                fillArrays2sameLenght(lstOther);
                // For source 0 the other group is the one to export, so the lstStraight field is
                // pointed at lstOther and passed where the straight list goes; the field keeps
                // that list until the next update rebuilds it.
                if (radiationSource == 0) {
                    lstStraight = lstOther;
                }
                //if selected path exist than save
                if ((dialog.getDialog().getSelectedFile() != null) && (selectedFilter.contains("xls"))) {
                    //check if is file exist
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        //if file exists ask for overwait
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            // Every category list is passed, plus the mode flag, and
                            // export_all_data_xls chooses which to write; lstOther reaches it only
                            // through the reassignment above.
                            hFuncs.export_all_data_xls(cesta, 0, extend_analysis, lstTotal, lstDots,
                                    lstSmallB, lstCurly, lstHeavyB, lstHeavyT, lstStraight, lstAlpha, lstBeta);
                        }
                    } else {
                        hFuncs.export_all_data_xls(cesta, 0, extend_analysis, lstTotal, lstDots,
                                lstSmallB, lstCurly, lstHeavyB, lstHeavyT, lstStraight, lstAlpha, lstBeta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());    //Remember diRectory
                } else if ((dialog.getDialog().getSelectedFile() != null) && (selectedFilter.contains("ASCII"))) {
                    // Same overwrite prompt as above, then the text writer defined below.
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        //if file exists ask for overwait
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_all_data_txt(cesta);
                        }
                    } else {
                        export_all_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());    //Remember diRectory
                }
            }

            /**
             * writes export to the text file
             *
             * @param cesta
             */
            private void export_all_data_txt(String cesta) {

                // FileWriter opens the path for overwrite, so an existing file is truncated once
                // the user has agreed to replace it.
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    // If the file cannot be opened, the error is logged and nothing is written.
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                // The buffered writer collects all list output; close at the end flushes it to
                // disk.
                BufferedWriter out = new BufferedWriter(fstream);
                if (extend_analysis) {
                    // An empty list would add nothing, so 0; is written in its place to keep a
                    // field for that list. After the padding above, a list can only be empty here
                    // when lstTotal is empty too.
                    if (lstTotal.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // Extended mode writes seven lists in tab order: total, dots, small blobs,
                    // curly, heavy blobs, heavy tracks, straight.
                    hFuncs.export_list(lstTotal, out);
                    if (lstDots.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstDots, out);
                    if (lstSmallB.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstSmallB, out);
                    if (lstCurly.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstCurly, out);
                    if (lstHeavyB.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstHeavyB, out);
                    if (lstHeavyT.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstHeavyT, out);
                    if (lstStraight.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // For source 0 this is lstOther, because of the reassignment made before the
                    // export.
                    hFuncs.export_list(lstStraight, out);
                } else if (extend_analysis == false) {
                    // Basic mode writes five lists in tab order: total, alpha, beta, dots (the
                    // Gamma tab), other.
                    if (lstTotal.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstTotal, out);
                    if (lstAlpha.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstAlpha, out);
                    if (lstBeta.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstBeta, out);
                    if (lstDots.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstDots, out);
                    if (lstOther.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstOther, out);
                }
                try {
                    // Closing flushes the buffered output; a failure is only logged, so the caller
                    // gets no sign that the file may be incomplete.
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        //Export Picture
        this.menuFileExportPicture.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // This dialog offers only the PNG filter, so no filter check is needed before
                // saving.
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());  //Remember diRectory
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                // The path returned here is what export_histogram gets, and the existence check
                // below is done on the same string.
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);
                //if selected path exist than save
                if (dialog.getDialog().getSelectedFile() != null) {
                    //check if is file exist
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        //if file exists ask for overwait
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            // The picture saved is the one in the tab selected when the menu item
                            // was used.
                            export_histogram(cesta);
                        }
                    } else {
                        export_histogram(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());    //Remember diRectory
                }
            }

            /**
             * saves the histogram of the selected tab as a PNG picture
             *
             * @param cesta
             */
            private void export_histogram(String cesta) {
                // The extension is added only when it is missing; the caller's dialog has added
                // it already before the exists check.
                if (!cesta.endsWith(".png")) {
                    cesta = cesta + ".png";
                }
                // Picks the plot to save from the current tab; an index with no matching case
                // saves nothing.
                int tab = tabbPanel.getSelectedIndex();
                if (!extend_analysis) {
                    switch (tab) {
                        case 0:
                            // A title is set only for the saved image and then cleared, so the
                            // plot on screen stays untitled. The title keys follow the tab order
                            // used in swingLayout.
                            hstTotal.setGraphTitle(ResourceBundle.getBundle(language).getString("ALL"));
                            hstTotal.savePlotToFile(cesta);
                            hstTotal.setGraphTitle("");
                            break;
                        case 1:
                            hstAlpha.setGraphTitle(ResourceBundle.getBundle(language).getString("ALPHA"));
                            hstAlpha.savePlotToFile(cesta);
                            hstAlpha.setGraphTitle("");
                            break;
                        case 2:
                            hstBeta.setGraphTitle(ResourceBundle.getBundle(language).getString("BETA"));
                            hstBeta.savePlotToFile(cesta);
                            hstBeta.setGraphTitle("");
                            break;
                        case 3:
                            // The Gamma tab is backed by hstDots, so that plot is saved under the
                            // GAMA title.
                            hstDots.setGraphTitle(ResourceBundle.getBundle(language).getString("GAMA"));
                            hstDots.savePlotToFile(cesta);
                            hstDots.setGraphTitle("");
                            break;
                        case 4:
                            // The other tab is backed by hstStraight, which shows lstOther in
                            // basic mode.
                            hstStraight.setGraphTitle(ResourceBundle.getBundle(language).getString("OTHER"));
                            hstStraight.savePlotToFile(cesta);
                            hstStraight.setGraphTitle("");
                            break;
                    }
                } else {
                    switch (tab) {
                        case 0:
                            // Extended tabs map one to one onto the seven category plots in the
                            // order they were added.
                            hstTotal.setGraphTitle(ResourceBundle.getBundle(language).getString("ALL"));
                            hstTotal.savePlotToFile(cesta);
                            hstTotal.setGraphTitle("");
                            break;
                        case 1:
                            hstDots.setGraphTitle(ResourceBundle.getBundle(language).getString("DOTS"));
                            hstDots.savePlotToFile(cesta);
                            hstDots.setGraphTitle("");
                            break;
                        case 2:
                            hstSmallB.setGraphTitle(ResourceBundle.getBundle(language).getString("SMALLBLOBS"));
                            hstSmallB.savePlotToFile(cesta);
                            hstSmallB.setGraphTitle("");
                            break;
                        case 3:
                            hstCurly.setGraphTitle(ResourceBundle.getBundle(language).getString("CURLYTRACKS"));
                            hstCurly.savePlotToFile(cesta);
                            hstCurly.setGraphTitle("");
                            break;
                        case 4:
                            hstHeavyB.setGraphTitle(ResourceBundle.getBundle(language).getString("HEAVYBLOBS"));
                            hstHeavyB.savePlotToFile(cesta);
                            hstHeavyB.setGraphTitle("");
                            break;
                        case 5:
                            hstHeavyT.setGraphTitle(ResourceBundle.getBundle(language).getString("HEAVYTRACKS"));
                            hstHeavyT.savePlotToFile(cesta);
                            hstHeavyT.setGraphTitle("");
                            break;
                        case 6:
                            hstStraight.setGraphTitle(ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS"));
                            hstStraight.savePlotToFile(cesta);
                            hstStraight.setGraphTitle("");
                            break;
                    }
                }
            }
        });

        //Exit
        this.menuFileExit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The frame is only hidden, not disposed, so its totals and plots remain in
                // memory.
                setVisible(false);
                // Tells the observer the window is gone, the same notice the windowClosing handler
                // gives; this throws if setObserver was never called.
                hSizeObs.setExists(false);
            }
        });

        //VisageSlim
        this.menuEditLinestyleSlim.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleSlim.isSelected()) {
                    // The style applies to every plot because redrawHistograms rebuilds all
                    // visible plots and each rebuild reads lineStyle.
                    lineStyle = 1;
                    // The plot is redrawn from the current running totals.
                    redrawHistograms();
                }
            }
        });

        //Visage Normal
        this.menuEditLinestyleNormal.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleNormal.isSelected()) {
                    // Style 2 takes effect the same way through the next redraw.
                    lineStyle = 2;
                    redrawHistograms();
                }
            }
        });

        //Visage Line
        this.menuEditLineStyleLine.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLineStyleLine.isSelected()) {
                    // Style 3 is passed to Plot2D.setLineStyle like the other two values.
                    lineStyle = 3;
                    redrawHistograms();
                }
            }
        });

        //Visage Show Grid
        this.menuEditGrid.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The check box state is copied into showGrid and every plot is redrawn so all
                // tabs agree; both branches together cover every state.
                if (menuEditGrid.isSelected()) {
                    showGrid = true;
                    redrawHistograms();
                } else if (menuEditGrid.isSelected() == false) {
                    showGrid = false;
                    redrawHistograms();
                }
            }
        });

        //Reset menu
        this.menuReset.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                //Set arrays to 0 value
                dataTotalInt = new int[15000];
                dataDotInt = new int[15000];
                dataSmallBlobslInt = new int[15000];
                dataCurlyTracksInt = new int[15000];
                dataHeavyBlobsInt = new int[15000];
                dataHeavyTracksInt = new int[15000];
                dataStraightTracksInt = new int[15000];
                //delete plot lines
                //Histograms
                hstTotal.deleteLine(0, 0);
                // Removes the drawn line from each plot, including hidden tabs, so all plots
                // appear empty right after the reset.
                hstDots.deleteLine(0, 0);
                hstSmallB.deleteLine(0, 0);
                hstCurly.deleteLine(0, 0);
                hstHeavyB.deleteLine(0, 0);
                hstHeavyT.deleteLine(0, 0);
                hstStraight.deleteLine(0, 0);
                hstAlpha.deleteLine(0, 0);
                hstBeta.deleteLine(0, 0);
                // The Reset menu has no items and acts on a click on its title, so it is
                // deselected to stop it staying highlighted.
                menuReset.setSelected(false);
            }
        });
    }

    /**
     * constructor for HistSize
     *
     * @param radSource
     * @param ea
     * @param histName
     */
    public OnlineSizesHistogram(int radSource, boolean ea, String histName) {
        // histName becomes the window title through the JFrameWithIcon constructor.
        super(histName);
        // language must be set before the axis labels and the menu texts are looked up, so it
        // comes first.
        this.language = SimplePreviewView.language;
        this.extend_analysis = ea;
        this.radiationSource = radSource;
        // The axis labels are final and read by every HSTOnline.update call, so they are set
        // before any plot can be updated.
        this.xAxisLabel = ResourceBundle.getBundle(language).getString("histogram_SIZE");
        this.yAxisLabel = ResourceBundle.getBundle(language).getString("histogram_COUNT");
        // Widgets are built first so that listeners can attach handlers to menu items that already
        // exist.
        this.swingLayout();
        this.listeners();
        // The histFuncs instance is created after the listeners; this works because the handlers
        // only use it when an event fires.
        hFuncs = new histFuncs();

        // Closing with the window button tells the observer the same thing as the Exit menu item.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                hSizeObs.setExists(false);
            }
        });

    }

    /**
     * Sets observer object
     *
     * @param ob
     */
    public void setObserver(OnlineSizesHistogramObserver ob) {
        // Must be called before update runs or the window is closed, since both use this reference
        // directly.
        this.hSizeObs = ob;
    }

    /**
     * on update calculate arrays and show histograms
     *
     * @param ob
     * @param object
     */
    @Override
    public void update(Observable ob, Object object) {
        //take arrayList froch observer object
        ArrayList data = hSizeObs.getHistData();
        // Expects at least seven lists in the order total, dots, small blobs, curly, heavy blobs,
        // heavy tracks, straight; each must be at least as long as the total list.
        ArrayList totalList = (ArrayList) data.get(0);
        ArrayList dotList = (ArrayList) data.get(1);
        ArrayList smallBList = (ArrayList) data.get(2);
        ArrayList curlyList = (ArrayList) data.get(3);
        ArrayList heavyBList = (ArrayList) data.get(4);
        ArrayList heavyTList = (ArrayList) data.get(5);
        ArrayList straightList = (ArrayList) data.get(6);
        //Lists
        lstTotal = new ArrayList();
        lstDots = new ArrayList();
        lstSmallB = new ArrayList();
        lstCurly = new ArrayList();
        lstHeavyB = new ArrayList();
        lstHeavyT = new ArrayList();
        lstStraight = new ArrayList();
        lstAlpha = new ArrayList();
        lstBeta = new ArrayList();
        lstOther = new ArrayList();
        //sums the arrays together
        for (int x = 0; x < totalList.size() - 1; x++) {
            dataTotalInt[x] += (Integer) totalList.get(x + 1);
            dataDotInt[x] += (Integer) dotList.get(x + 1);
            dataSmallBlobslInt[x] += (Integer) smallBList.get(x + 1);
            dataCurlyTracksInt[x] += (Integer) curlyList.get(x + 1);
            dataHeavyBlobsInt[x] += (Integer) heavyBList.get(x + 1);
            dataHeavyTracksInt[x] += (Integer) heavyTList.get(x + 1);
            dataStraightTracksInt[x] += (Integer) straightList.get(x + 1);
            // Since x always equals the list's current size, add(x, value) just appends, giving
            // lists as long as the incoming list minus one.
            lstTotal.add(x, dataTotalInt[x]);
            lstDots.add(x, dataDotInt[x]);
            lstSmallB.add(x, dataSmallBlobslInt[x]);
            lstCurly.add(x, dataCurlyTracksInt[x]);
            lstHeavyB.add(x, dataHeavyBlobsInt[x]);
            lstHeavyT.add(x, dataHeavyTracksInt[x]);
            lstStraight.add(x, dataStraightTracksInt[x]);
        }
        // calculate   lists  for tabs
        //for alpha XRay
        if ((extend_analysis == false) && (radiationSource == 0)) {
            // For source 0, alpha combines small blobs, heavy blobs and heavy tracks, and other
            // combines curly and straight tracks.
            lstAlpha = hFuncs.sumLists(lstSmallB, lstHeavyB, lstHeavyT);
            int value = 0;
            // Beta gets a single zero entry, so its plot and its export show one zero bin instead
            // of an empty list.
            lstBeta.add(0, value);
            lstOther = hFuncs.sumLists(lstCurly, lstStraight);
        } //for alpha and beta
        else if ((extend_analysis == false) && (radiationSource != 0)) {
            // For any other source, alpha combines heavy blobs and heavy tracks, and beta combines
            // small blobs and curly tracks.
            lstAlpha = hFuncs.sumLists(lstHeavyB, lstHeavyT);
            lstBeta = hFuncs.sumLists(lstSmallB, lstCurly);
            // lstOther is the same object as lstStraight here, so padding one during export also
            // pads the other.
            lstOther = lstStraight;
        }
        //invoke histogram update function
        redrawHistograms();
    }

    /**
     * redraws the histograms from the current lists without adding data
     */
    private void redrawHistograms() {
        // Only the plots shown in the current mode are updated; the others keep whatever they last
        // drew.
        if (extend_analysis) {
            hstTotal.update(lstTotal);
            hstDots.update(lstDots);
            hstSmallB.update(lstSmallB);
            hstCurly.update(lstCurly);
            hstHeavyB.update(lstHeavyB);
            hstHeavyT.update(lstHeavyT);
            hstStraight.update(lstStraight);
        } else {
            // In basic mode the dots list feeds the Gamma tab and lstOther feeds hstStraight,
            // matching the tab setup in swingLayout.
            hstTotal.update(lstTotal);
            hstDots.update(lstDots);
            hstBeta.update(lstBeta);
            hstAlpha.update(lstAlpha);
            hstStraight.update(lstOther);
        }
    }

    /**
     * Data to plot layers data
     *
     * @param dataInput
     * @return outputData as ArrayList
     */
    private ArrayList createData(ArrayList dataInput) {
        ArrayList outputData = new ArrayList();
        // Turns a list of counts into points with x equal to index plus one; for example [4, 0, 2]
        // becomes (1,4), (2,0), (3,2).
        for (int x = 0; x < dataInput.size(); x++) {
            Point bod = new Point();
            bod.x = x + 1;
            // Each element is cast to Integer, so the list must hold only Integer values.
            bod.y = (Integer) dataInput.get(x);
            outputData.add(x, bod);
        }
        return outputData;
    }

    /**
     * selected right data from load by tab
     *
     * @return ArrayList inputData
     */
    private ArrayList chose_data() {
        // The tab index is mapped to the list in the same order the tabs were added in
        // swingLayout.
        int tab = tabbPanel.getSelectedIndex();
        // If the index matches no case (for example -1 when no tab is selected), this empty list
        // is returned and an empty export results.
        ArrayList inputData = new ArrayList();
        if (extend_analysis) {
            switch (tab) {
                case 0:
                    // The field itself is returned, not a copy, so later changes to the field's
                    // list are seen by the caller.
                    inputData = lstTotal;
                    histTitle = ResourceBundle.getBundle(language).getString("ALL");
                    break;
                case 1:
                    inputData = lstDots;
                    histTitle = ResourceBundle.getBundle(language).getString("DOTS");
                    break;
                case 2:
                    inputData = lstSmallB;
                    histTitle = ResourceBundle.getBundle(language).getString("SMALLBLOBS");
                    break;
                case 3:
                    inputData = lstCurly;
                    histTitle = ResourceBundle.getBundle(language).getString("CURLYTRACKS");
                    break;
                case 4:
                    inputData = lstHeavyB;
                    histTitle = ResourceBundle.getBundle(language).getString("HEAVYBLOBS");
                    break;
                case 5:
                    inputData = lstHeavyT;
                    histTitle = ResourceBundle.getBundle(language).getString("HEAVYTRACKS");
                    break;
                case 6:
                    inputData = lstStraight;
                    histTitle = ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS");
                    break;
            }
        } else if (extend_analysis == false) {
            switch (tab) {
                case 0:
                    inputData = lstTotal;
                    histTitle = ResourceBundle.getBundle(language).getString("ALL");
                    break;
                case 1:
                    // Alpha and beta are the lists computed in update for the radiation source.
                    inputData = lstAlpha;
                    histTitle = ResourceBundle.getBundle(language).getString("ALPHA");
                    break;
                case 2:
                    inputData = lstBeta;
                    histTitle = ResourceBundle.getBundle(language).getString("BETA");
                    break;
                case 3:
                    // The Gamma tab exports the dots list, which is also what its plot shows.
                    inputData = lstDots;
                    histTitle = ResourceBundle.getBundle(language).getString("GAMA");
                    break;
                case 4:
                    // Tab 4 exports lstOther, the list the plot on that tab shows.
                    inputData = lstOther;
                    histTitle = ResourceBundle.getBundle(language).getString("OTHER");
                    break;
            }
        }
        return inputData;
    }

    /**
     * creates ArrayLists with same lenght
     *
     * @param array
     */
    private void fillArrays2sameLenght(ArrayList array) {
        // Appends zeros until the list is as long as lstTotal; for example, with lstTotal of size
        // 5 and a list of size 2, zeros go in at indexes 2, 3 and 4. A list already as long or
        // longer is left unchanged.
        int arraySize = lstTotal.size();
        for (int x = array.size(); x < arraySize; x++) {
            array.add(x, 0);
        }
    }

    /**
     * Extension of plot2D class for Using in tabbed panel
     */
    private class HSTOnline extends Plot2D {

        /**
         * @param layerCount number of plot layers
         */
        public HSTOnline(int layerCount) {
            // layerCount is passed straight to Plot2D; this class always passes 1 and draws only
            // on layer 0.
            super(layerCount);
        }

        /**
         * update histogram graph
         *
         * @param data
         */
        public void update(java.util.ArrayList data) {
            // An empty list of points is the default, filled on one of the two paths below.
            java.util.ArrayList lstData = new java.util.ArrayList();
            if (!data.isEmpty()) {
                // The counts go through hFuncs.get_histogram_row first, and the result is turned
                // into points with createData.
                lstData = OnlineSizesHistogram.this.createData(OnlineSizesHistogram.this.hFuncs.get_histogram_row(data));
            }//create at least one zero point
            else {
                // An empty list still gets one point at the origin, so the plot always has a line
                // to draw.
                Point P = new Point(0.0, 0.0);
                lstData.add(0, P);
            }
            // The old line on layer 0 is removed before the new one is added, so each call
            // replaces the plot instead of stacking lines.
            deleteLine(0, 0);
            PlotLine line = new PlotLine();
            line.data = lstData;
            addLine(line, 0);
            // Colour, style, grid and axis names are applied again on every update, so a change to
            // lineStyle or showGrid shows at the next redraw.
            setlineColor(Color.blue, 0, 0);
            setLineStyle(OnlineSizesHistogram.this.lineStyle, 0);
            setShowGrid(OnlineSizesHistogram.this.showGrid);
            setAxisNames(OnlineSizesHistogram.this.xAxisLabel, OnlineSizesHistogram.this.yAxisLabel);
        }
    }
}
