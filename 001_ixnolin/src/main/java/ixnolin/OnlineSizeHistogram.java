/*
 * Shows a live window of cluster-count histograms by size, with one tab per cluster class, and
 * exports the shown data or a picture of a plot. The window pulls its data from the
 * OnlineSizeHistogramObserver passed to setObserver. update reads the observer's seven spectra and
 * drops bin 0 of each. In the simple mode it also derives Alpha, Beta and Other series, then hands
 * each series to its HSTOnline plot. The menu listeners share the lst* fields with update:
 * export-all pads them with zeros, reset empties them, and the style and grid items re-run update
 * to redraw. Call setObserver before any update, style, exit or reset action and before the window
 * is closed, because each of these dereferences hSizeObs.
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
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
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
 * okno pro histogram.
 */
public class OnlineSizeHistogram extends JFrameWithIcon implements Observer {

    /**
     * Base name passed to every ResourceBundle.getBundle call for menu, axis and title labels. It
     * is copied from SimplePreviewView.language once, in the constructor.
     */
    private String language;
    /**
     * Helper for exporting lists, summing spectra and building plot rows. It is created at the end
     * of the constructor, before any listener can fire.
     */
    private histFuncs hFuncs;
    /**
     * Source of the histogram data. It stays null until setObserver is called, so update and most
     * listeners need it set first.
     */
    private OnlineSizeHistogramObserver hSizeObs;
    private final String xAxisLabel;
    private final String yAxisLabel;
    /**
     * Line style handed to each plot: 1 is slim, 2 is normal, 3 is line. It starts at 1 to agree
     * with the Slim item that createMenu preselects.
     */
    private int lineStyle = 1;
    /**
     * Starts true to agree with the grid item that createMenu checks.
     */
    private boolean showGrid = true;
    /**
     * True gives seven tabs, one per cluster class. False gives five tabs: All, Alpha, Beta, Gamma
     * and Other.
     */
    private final boolean extend_analysis;
    /**
     * The series currently shown, each with bin 0 dropped. update replaces them on every call,
     * export-all pads them with zeros to lstTotal's length, and reset empties them in place.
     */
    ArrayList lstTotal;
    ArrayList lstDots;
    ArrayList lstSmallB;
    ArrayList lstCurly;
    ArrayList lstHeavyB;
    ArrayList lstHeavyT;
    ArrayList lstStraight;
    /**
     * lstAlpha, lstBeta and lstOther are computed only in the simple mode. Until the first such
     * update they stay the empty lists made in swingLayout.
     */
    ArrayList lstAlpha;
    ArrayList lstBeta;
    ArrayList lstOther;
    /**
     * Set by chose_data to the localized title of the selected tab.
     */
    private String histTitle;
    private final JMenuBar mainMenuBar = new JMenuBar();
    private final JMenu menuFile = new JMenu();
    private final JMenuItem menuFileExportData = new JMenuItem();
    private final JMenuItem menuFileExportAllData = new JMenuItem();
    private final JMenuItem menuFileExportPicture = new JMenuItem();
    private final JMenuItem menuFileExit = new JMenuItem();
    private final JMenu menuEdit = new JMenu();
    private final JMenu menuEditLinestyle = new JMenu();
    /**
     * A menu with no items, placed on the bar. It acts through the mouse listener in listeners(),
     * not through action events.
     */
    private final JMenu menuReset = new JMenu("Reset");
    private final JRadioButtonMenuItem menuEditLinestyleSlim = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem menuEditLinestyleNormal = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem menuEditLineStyleLine = new JRadioButtonMenuItem();
    private final JCheckBoxMenuItem menuEditGrid = new JCheckBoxMenuItem();
    /**
     * Makes the three line-style items mutually exclusive, so only one of their listeners finds
     * its item selected.
     */
    private final ButtonGroup lineStyleGroup = new javax.swing.ButtonGroup();
    /**
     * Used only in the simple mode: 0 selects one way of building the Alpha, Beta and Other sums,
     * any other value selects the other way.
     */
    private final int radiationSource;
    private final JPanel mainPanel = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
    private final JTabbedPane tabbPanel = new JTabbedPane();
    /**
     * Each plot has one layer, and HSTOnline.update draws into layer 0. In the simple mode,
     * hstDots is shown as Gamma and hstStraight as Other, while hstSmallB, hstCurly, hstHeavyB and
     * hstHeavyT get neither a tab nor data.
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
     * Builds the File, Edit and Reset menus with localized texts. It relies on language being set,
     * so the constructor assigns it before calling swingLayout.
     */
    private void createMenu() {
        //Menu

        //Main menu bar
        setJMenuBar(mainMenuBar);
        //Menu File
        mainMenuBar.add(menuFile);
        menuFile.setText(ResourceBundle.getBundle(language).getString("MENU_FILE"));
        menuFile.add(menuFileExportData);
        menuFileExportData.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_DATA"));
        menuFile.add(menuFileExportAllData);
        menuFileExportAllData.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_ALL_DATA"));
        menuFile.add(menuFileExportPicture);
        menuFileExportPicture.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_PICTURE"));
        menuFile.addSeparator();
        menuFile.add(menuFileExit);
        menuFileExit.setText(ResourceBundle.getBundle(language).getString("MENU_FILE_EXIT"));

        //Menu Edit
        mainMenuBar.add(menuEdit);
        menuEdit.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_VISAGE"));
        menuEdit.add(menuEditLinestyle);
        menuEditLinestyle.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE"));
        menuEditLinestyle.add(menuEditLinestyleSlim);
        menuEditLinestyleSlim.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_SLIM"));
        lineStyleGroup.add(menuEditLinestyleSlim);
        // Preselected so the menu matches the initial lineStyle of 1.
        menuEditLinestyleSlim.setSelected(true);
        menuEditLinestyle.add(menuEditLinestyleNormal);
        menuEditLinestyleNormal.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_NORMAL"));
        lineStyleGroup.add(menuEditLinestyleNormal);
        menuEditLinestyle.add(menuEditLineStyleLine);
        menuEditLineStyleLine.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_LINE"));
        lineStyleGroup.add(menuEditLineStyleLine);
        menuEdit.add(menuEditGrid);
        // Checked so the menu matches the initial showGrid of true.
        menuEditGrid.setSelected(true);
        menuEditGrid.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_GRID"));

        mainMenuBar.add(menuReset);

    }

    /*
     * Vyplni layout pro okno histogramu.
     * Bude nastavena minimalni velikost okna.
     */
    private void swingLayout() {
        // menu
        createMenu();
        // velikost
        Dimension minDim = new Dimension(650, 320);
        // The window cannot be shrunk below 650 by 320 pixels; pack() below may make it larger.
        setMinimumSize(minDim);
        //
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
        //
        if (extend_analysis) {
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), hstTotal);
            tabbPanel.addTab("Dots", hstDots);
            tabbPanel.addTab("Small blobs", hstSmallB);
            tabbPanel.addTab("Curlytracks", hstCurly);
            tabbPanel.addTab("Heavyblobs", hstHeavyB);
            tabbPanel.addTab("Heavytracks", hstHeavyT);
            tabbPanel.addTab("Straighttracks", hstStraight);
        } else if (!extend_analysis) {
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), hstTotal);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALPHA"), hstAlpha);
            tabbPanel.addTab("Beta", hstBeta);
            tabbPanel.addTab("Gamma", hstDots);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_OTHER"), hstStraight);
        }
        // main panel
        mainPanel.add(tabbPanel);
        add(mainPanel);
        //
        pack();
    }

    /*
     * Nastavi listenery.
     */
    private void listeners() {
        // Exports only the series of the selected tab, chosen by chose_data, as XLS or ASCII
        // depending on the filter the user picked.
        menuFileExportData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                // The format is later recognized by a substring of the filter's description ("xls"
                // or "ASCII"), so renaming these descriptions changes which branch runs.
                FileFilter[] filter = new FileFilter[2];
                filter[0] = new ExtFileFilter("MS Excel (*.xls)", ".xls");
                filter[1] = OpenSaveFileDialog.ASCII_MATRIX;

                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                /* Write */
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                // A cancelled dialog gives a null cesta, so cesta must not be used until
                // getSelectedFile() has been checked for null.

                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) {
                    boolean exists = new File(cesta).exists();
                    // The list is the live field, not a copy, so the export sees whatever the last
                    // update or reset left in it.
                    ArrayList inputData = chose_data();
                    // show adds .xls when the name lacks it. A file that already exists is
                    // overwritten after confirmation.
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            hFuncs.export_data_xls(cesta, inputData, 0);
                        }
                    } else {
                        hFuncs.export_data_xls(cesta, inputData, 0);
                    }
                    // The last directory is stored even when the user declines to overwrite.
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII")) {
                    boolean exists = new File(cesta).exists();
                    ArrayList inputData = chose_data();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            hFuncs.export_data_txt(cesta, inputData);
                        }
                    } else {
                        hFuncs.export_data_txt(cesta, inputData);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }
        });

        // Exports every series in one file. Each list is first padded to lstTotal's length so all
        // columns have equal height.
        menuFileExportAllData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                FileFilter[] filter = new FileFilter[2];
                filter[0] = new ExtFileFilter("MS Excel (*.xls)", ".xls");
                filter[1] = OpenSaveFileDialog.ASCII_MATRIX;


                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                /* Write */
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();

                // doplni seznamy nulami na delku lstTotal
                fillArrays2sameLenght(lstDots);
                fillArrays2sameLenght(lstSmallB);
                fillArrays2sameLenght(lstCurly);
                fillArrays2sameLenght(lstHeavyB);
                fillArrays2sameLenght(lstHeavyT);
                fillArrays2sameLenght(lstStraight);
                fillArrays2sameLenght(lstAlpha);
                fillArrays2sameLenght(lstBeta);
                fillArrays2sameLenght(lstOther);

                // In simple mode with source 0, lstStraight is rebound to lstOther, so the XLS export below
                // writes the Other data in the straight-track column. The field keeps pointing at
                // lstOther until the next update() rebinds it from the observer.
                if (!extend_analysis && radiationSource == 0) {
                    lstStraight = lstOther;
                }

                // The XLS export always receives the same nine lists in a fixed order, with
                // extend_analysis passed along to the helper.
                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) {
                    boolean exists = new File(cesta).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            hFuncs.export_all_data_xls(cesta, 0, extend_analysis, lstTotal, lstDots, lstSmallB, lstCurly, lstHeavyB, lstHeavyT, lstStraight, lstAlpha, lstBeta);
                        }
                    } else {
                        hFuncs.export_all_data_xls(cesta, 0, extend_analysis, lstTotal, lstDots, lstSmallB, lstCurly, lstHeavyB, lstHeavyT, lstStraight, lstAlpha, lstBeta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII")) {
                    boolean exists = new File(cesta).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_all_data_txt(cesta);
                        }
                    } else {
                        export_all_data_txt(cesta);
                    }

                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // Writes the series one after another through export_list, in the same order as the
            // tabs of the current mode. The path is used as given, with no extension added here.
            // If the file cannot be opened, the error is logged and nothing is written.
            private
                    void export_all_data_txt(String cesta) {
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                BufferedWriter out = new BufferedWriter(fstream);
                //trakovy histogram
                if (extend_analysis) {
                    // An empty series is written as "0;", so it still contributes one value in its
                    // place in the output.
                    if (lstTotal.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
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
                    hFuncs.export_list(lstStraight, out);
                } //pro dva direction jsou tracks a jeste other.
                else if (!extend_analysis) {
                    //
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

                // The writer is closed once, after all series are written, which flushes the
                // buffered text into the file.
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Saves the plot of the selected tab as a PNG, after asking before overwriting an existing
        // file.
        menuFileExportPicture.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);
                /* Write */

                if (dialog.getDialog().getSelectedFile() != null) {
                    boolean exists = new File(cesta).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_histogram(cesta);
                        }
                    } else {
                        export_histogram(cesta);
                    }

                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            private
                    void export_histogram(String cesta) {
                // The picture path gets ".png" only when it is missing, as the caller does before
                // its existence check.
                if (!cesta.endsWith(".png")) {
                    cesta += ".png";
                }
                // The tab index picks the plot by the same mapping swingLayout used to add the
                // tabs. An index outside the listed cases saves nothing.
                int tab = tabbPanel.getSelectedIndex();
                if (!extend_analysis) {
                    switch (tab) {
                        case 0: {
                            // The title is set only for the saved image and cleared right after,
                            // so the plot on screen stays untitled.
                            hstTotal.setGraphTitle(ResourceBundle.getBundle(language).getString("ALL"));
                            hstTotal.savePlotToFile(cesta);
                            hstTotal.setGraphTitle("");
                            break;
                        }
                        case 1: {
                            hstAlpha.setGraphTitle(ResourceBundle.getBundle(language).getString("ALPHA"));
                            hstAlpha.savePlotToFile(cesta);
                            hstAlpha.setGraphTitle("");
                            break;
                        }
                        case 2: {
                            hstBeta.setGraphTitle(ResourceBundle.getBundle(language).getString("BETA"));
                            hstBeta.savePlotToFile(cesta);
                            hstBeta.setGraphTitle("");
                            break;
                        }
                        case 3: {
                            hstDots.setGraphTitle(ResourceBundle.getBundle(language).getString("GAMA"));
                            hstDots.savePlotToFile(cesta);
                            hstDots.setGraphTitle("");
                            break;
                        }
                        case 4: {
                            hstStraight.setGraphTitle(ResourceBundle.getBundle(language).getString("OTHER"));
                            hstStraight.savePlotToFile(cesta);
                            hstStraight.setGraphTitle("");
                            break;
                        }

                        default:
                            break;
                    }
                } else {
                    switch (tab) {
                        case 0: {
                            hstTotal.setGraphTitle(ResourceBundle.getBundle(language).getString("ALL"));
                            hstTotal.savePlotToFile(cesta);
                            hstTotal.setGraphTitle("");
                            break;
                        }
                        case 1: {
                            hstDots.setGraphTitle(ResourceBundle.getBundle(language).getString("DOTS"));
                            hstDots.savePlotToFile(cesta);
                            hstDots.setGraphTitle("");
                            break;
                        }
                        case 2: {
                            hstSmallB.setGraphTitle(ResourceBundle.getBundle(language).getString("SMALLBLOBS"));
                            hstSmallB.savePlotToFile(cesta);
                            hstSmallB.setGraphTitle("");
                            break;
                        }
                        case 3: {
                            hstCurly.setGraphTitle(ResourceBundle.getBundle(language).getString("CURLYTRACKS"));
                            hstCurly.savePlotToFile(cesta);
                            hstCurly.setGraphTitle("");
                            break;
                        }
                        case 4: {
                            hstHeavyB.setGraphTitle(ResourceBundle.getBundle(language).getString("HEAVYBLOBS"));
                            hstHeavyB.savePlotToFile(cesta);
                            hstHeavyB.setGraphTitle("");
                            break;
                        }
                        case 5: {
                            hstHeavyT.setGraphTitle(ResourceBundle.getBundle(language).getString("HEAVYTRACKS"));
                            hstHeavyT.savePlotToFile(cesta);
                            hstHeavyT.setGraphTitle("");
                            break;
                        }
                        case 6: {
                            hstStraight.setGraphTitle(ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS"));
                            hstStraight.savePlotToFile(cesta);
                            hstStraight.setGraphTitle("");

                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });

        // Hides the window instead of disposing it, and tells the observer the window no longer
        // exists, the same as windowClosing does.
        menuFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible(false);
                hSizeObs.setExists(false);
            }
        });

        menuEditLinestyleSlim.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Acts only for the item that is now selected. update is re-run because HSTOnline
                // reads lineStyle at draw time, so without this the plots would keep the old
                // style.
                if (menuEditLinestyleSlim.isSelected() == true) {
                    lineStyle = 1;
                    update(hSizeObs, null);
                }
            }
        });
        menuEditLinestyleNormal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (menuEditLinestyleNormal.isSelected() == true) {
                    lineStyle = 2;
                    update(hSizeObs, null);
                }
            }
        });
        menuEditLineStyleLine.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (menuEditLineStyleLine.isSelected() == true) {
                    lineStyle = 3;
                    update(hSizeObs, null);
                }
            }
        });
        // Sets showGrid from the check state and redraws through update, as the line-style items
        // do.
        menuEditGrid.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (menuEditGrid.isSelected() == true) {
                    showGrid = true;
                    update(hSizeObs, null);
                } else if (menuEditGrid.isSelected() == false) {
                    showGrid = false;
                    update(hSizeObs, null);
                }
            }
        });

        // A JMenu with no items fires no action events, so reset listens for a mouse click on the
        // menu itself.
        menuReset.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                ArrayList data = new ArrayList();
                long value = 0;
                ArrayList valueList = new ArrayList();
                valueList.add(value);
                //
                lstTotal.clear();
                lstDots.clear();
                lstSmallB.clear();
                lstCurly.clear();
                lstHeavyB.clear();
                lstHeavyT.clear();
                lstStraight.clear();
                //
                //Nastavi hodnotu momentalni snimku v observable objektu.
                data.add(0, lstTotal);
                data.add(1, lstDots);
                data.add(2, lstSmallB);
                data.add(3, lstCurly);
                data.add(4, lstHeavyB);
                data.add(5, lstHeavyT);
                data.add(6, lstStraight);

                // update ignores its arguments and rereads from hSizeObs. Each emptied list passes
                // through fromBin1 as a new empty list, so every shown plot is redrawn as a single
                // point at the origin.
                hSizeObs.setHistData(data);
                //
                update(null, null);
                // Clears the selected look the menu takes on when clicked.
                menuReset.setSelected(false);

            }
        });

    }

    /**
     * Vytvori histogram pro zadany observable objekt.
     *
     * @param histName nazev okna s histogramem.
     */
    public OnlineSizeHistogram(int radSource, boolean extendAnalysis, String histName) {
        // Constructor: the final fields are set first because swingLayout reads extend_analysis,
        // and listeners() runs after the layout because it attaches to components the layout has
        // placed.
        super(histName);
        language = SimplePreviewView.language;
        radiationSource = radSource;
        extend_analysis = extendAnalysis;
        // osy z bundlu
        xAxisLabel = ResourceBundle.getBundle(language).getString("histogram_SIZE");
        yAxisLabel = ResourceBundle.getBundle(language).getString("histogram_COUNT");
        // swing layout
        swingLayout();
        // listenery
        listeners();
        // Created after listeners() are attached, which works because the listeners call hFuncs
        // only when an event fires later.
        hFuncs = new histFuncs();
        // funkce pro uzavreni okna
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                hSizeObs.setExists(false);
            }
        });
    }

    /*
     * Nastavi sledovany observable objekt, ze ktereho brat
     * data pro histogram.
     */
    public void setObserver(OnlineSizeHistogramObserver observer) {
        // Must be called before the first update or before any menu action that redraws, exits or
        // resets.
        hSizeObs = observer;
    }

    /*
     * Aktualizuje histogram. Pri novych datech nebo zmene grid
     * nebo stylu cary.
     */
    @Override
    public void update(Observable o, Object arg) {

        // Inicializuje histogram data.
        ArrayList data = hSizeObs.getHistData();

        // Arraylisty, ktere se budou upravovat podle toho co je k dispozici.
        lstTotal = fromBin1(data.get(0));
        lstDots = fromBin1(data.get(1));
        lstSmallB = fromBin1(data.get(2));
        lstCurly = fromBin1(data.get(3));
        lstHeavyB = fromBin1(data.get(4));
        lstHeavyT = fromBin1(data.get(5));
        lstStraight = fromBin1(data.get(6));

        // Simple mode with source 0: Alpha sums small blobs, heavy blobs and heavy tracks, Other
        // sums curly and straight tracks, and Beta is not derived.
        if (!extend_analysis && radiationSource == 0) {
            lstAlpha = hFuncs.sumLists(lstSmallB, lstHeavyB, lstHeavyT);
            int value = 0;
            // For radiationSource 0 no sum is taken for Beta. Instead it is a new list holding a
            // single zero.
            lstBeta = new ArrayList();
            lstBeta.add(0, value);
            lstOther = hFuncs.sumLists(lstCurly, lstStraight);

        } else if (!extend_analysis && radiationSource != 0) {
            lstAlpha = hFuncs.sumLists(lstHeavyB, lstHeavyT);
            lstBeta = hFuncs.sumLists(lstSmallB, lstCurly);
            // lstOther and lstStraight become the same list object, so padding or clearing one
            // also affects the other.
            lstOther = lstStraight;

        }

        // Extended mode redraws the seven class plots. Simple mode redraws only the five plots
        // that have tabs, with dots feeding the Gamma tab and lstOther feeding the Other tab.
        if (extend_analysis) {
            hstTotal.update(lstTotal);
            hstDots.update(lstDots);
            hstSmallB.update(lstSmallB);
            hstCurly.update(lstCurly);
            hstHeavyB.update(lstHeavyB);
            hstHeavyT.update(lstHeavyT);
            hstStraight.update(lstStraight);
        } else {
            hstTotal.update(lstTotal);
            hstDots.update(lstDots);
            hstBeta.update(lstBeta);
            hstAlpha.update(lstAlpha);
            hstStraight.update(lstOther);
        }
    }

    /**
     * Copy of a spectrum of the analysis from bin 1 on: its bin i counts the clusters of size
     * (volume) i, so bin 0 holds none, and here element x is bin x + 1 (drawn at x + 1).
     */
    private static ArrayList fromBin1(Object bins) {
        // The argument must be an ArrayList or the cast throws.
        ArrayList list = (ArrayList) bins;
        // The empty check is needed because subList(1, 0) would throw. For example, [0, 4, 2]
        // gives [4, 2], [7] gives [], and [] gives a new [].
        return list.isEmpty() ? new ArrayList() : new ArrayList(list.subList(1, list.size()));
    }

    /*
     * Vytvori z radku histogramu seznam bodu pro vykresleni.
     */
    private ArrayList createData(ArrayList dataInput) {
        ArrayList outputData = new ArrayList();
        for (int x = 0; x < dataInput.size(); x++) {
            Point bod = new Point();
            bod.x = x + 1;
            // Every element must be an Integer, or this cast throws a ClassCastException.
            bod.y = (Integer) dataInput.get(x);
            outputData.add(x, bod);
        }
        return outputData;
    }

    /**
     * Returns the field of the selected tab itself, not a copy, and stores that tab's localized
     * title in histTitle. An index outside the listed cases returns a new empty list and leaves
     * histTitle unchanged.
     */
    private
            ArrayList chose_data() {
        int tab = tabbPanel.getSelectedIndex();
        ArrayList inputData = new ArrayList();
        if (extend_analysis) {
            switch (tab) {
                case 0: {
                    inputData = lstTotal;
                    histTitle = ResourceBundle.getBundle(language).getString("ALL");
                    break;
                }
                case 1: {
                    inputData = lstDots;
                    histTitle = ResourceBundle.getBundle(language).getString("DOTS");
                    break;
                }
                case 2: {
                    inputData = lstSmallB;
                    histTitle = ResourceBundle.getBundle(language).getString("SMALLBLOBS");
                    break;
                }
                case 3: {
                    inputData = lstCurly;
                    histTitle = ResourceBundle.getBundle(language).getString("CURLYTRACKS");
                    break;
                }
                case 4: {
                    inputData = lstHeavyB;
                    histTitle = ResourceBundle.getBundle(language).getString("HEAVYBLOBS");
                    break;
                }
                case 5: {
                    inputData = lstHeavyT;
                    histTitle = ResourceBundle.getBundle(language).getString("HEAVYTRACKS");
                    break;
                }
                case 6: {
                    inputData = lstStraight;
                    histTitle = ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS");
                    break;
                }

                default:
                    break;
            }
        } else if (!extend_analysis) {
            switch (tab) {
                case 0: {
                    inputData = lstTotal;
                    histTitle = ResourceBundle.getBundle(language).getString("ALL");
                    break;
                }
                case 1: {
                    inputData = lstAlpha;
                    histTitle = ResourceBundle.getBundle(language).getString("ALPHA");
                    break;
                }
                case 2: {
                    inputData = lstBeta;
                    histTitle = ResourceBundle.getBundle(language).getString("BETA");
                    break;
                }
                case 3: {
                    inputData = lstDots;
                    histTitle = ResourceBundle.getBundle(language).getString("GAMA");
                    break;
                }
                case 4: {
                    inputData = lstOther;
                    histTitle = ResourceBundle.getBundle(language).getString("OTHER");
                    break;
                }

                default:
                    break;
            }
        }
        return inputData;
    }

    /**
     * Doplni arraylist nulami na stejnou delku jako lstTotal.
     *
     * @param array doplnovany arraylist
     */
    private void fillArrays2sameLenght(ArrayList array) {
        // Pads only at the end, using lstTotal's current size as the target. lstTotal itself is
        // never padded.
        int arraySize = lstTotal.size();
        for (int x = array.size(); x < arraySize; x++) {
            array.add(x, 0);
        }
    }

    /**
     * Vnitrni trida pro vykresleni histogramu.
     */
    private class HSTOnline extends Plot2D {

        /*
         * Konstruktor.
         *
         * @param layerCount pocet vrstev ve vykresu.
         */
        public HSTOnline(int layerCount) {
            super(layerCount);
        }

        /**
         * Aktualizuje kresleny histogram.
         *
         * @param data data pro histogram.
         */
        public void update(ArrayList data) {
            // Redraws from one series: a non-empty series goes through get_histogram_row and
            // createData, and the resulting line replaces the previous one in layer 0.
            ArrayList lstData = new ArrayList();
            if (!data.isEmpty()) {
                lstData = createData(hFuncs.get_histogram_row(data));
            } else {
                // An empty series still gets one point at the origin, so the plot has a line to
                // draw.
                Point P = new Point(0.0, 0.0);
                lstData.add(0, P);
            }



            //Vezme linii z pole
            deleteLine(0, 0);
            //Vytvori novou zjednodusenou linii a ulozi do ni data.
            PlotLine line = new PlotLine();
            line.data = lstData;
            //pridat linii do vrstvy
            addLine(line, 0);
            //obarvi linku
            setlineColor(Color.blue, 0, 0);
            // Style, grid and axis names are applied on every redraw, so a menu change takes
            // effect at the next call to this method.
            setLineStyle(lineStyle, 0);
            setShowGrid(showGrid);
            setAxisNames(xAxisLabel, yAxisLabel);
        }
    }
}
