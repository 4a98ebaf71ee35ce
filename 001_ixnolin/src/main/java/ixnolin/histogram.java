/*
 * Shows a set of histograms in a tabbed window and exports either their data or a picture of the
 * shown tab. The constructor turns seven input lists into histogram rows through histFuncs and
 * drops each row's first entry, then builds the menus, panels and listeners. In extended mode
 * every category gets its own tab. Otherwise create_histograms combines categories with sumLists
 * into alpha, beta and other groups, depending on the radiation source, and shows five tabs. The
 * selected tab index drives what chose_data and the picture export pick, so the tab order in
 * do_tabbed_layout must match their switches; line-style and grid changes rebuild every panel and
 * tab from the shared data lists.
 */
package ixnolin;

import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.ExtFileFilter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

/**
 * Display changes replace the histogram panels rather than updating them: each change creates new
 * draw_histogram objects and refills the tab pane, so the panel fields always refer to the latest
 * build.
 */
@SuppressWarnings("ALL")
public class histogram extends JFrameWithIcon {

    /**
     * One helper instance, created in the constructor, builds the histogram rows, sums category
     * lists and writes every data export.
     */
    private final histFuncs hFuncs;
    private final String language;
    /**
     * Per-category rows; the constructor replaces these initial empty lists with rows from
     * get_histogram_row, and because the lists are raw, export-all padding can append Integer
     * zeros to any of them.
     */
    private ArrayList dataTotal = new ArrayList();
    private ArrayList dataDots = new ArrayList();
    private ArrayList dataSmallblobs = new ArrayList();
    private ArrayList dataCurlytracks = new ArrayList();
    private ArrayList dataHeavyblobs = new ArrayList();
    private ArrayList dataHeavytracks = new ArrayList();
    private ArrayList dataStraighttracks = new ArrayList();
    /**
     * dataAlfa and dataBeta are derived: only create_histograms in grouped mode assigns them, and
     * export-all padding may lengthen them, so in extended mode they stay empty unless padded.
     */
    private ArrayList dataAlfa = new ArrayList();
    private ArrayList dataBeta = new ArrayList();
    private final JMenuBar mainMenuBar = new JMenuBar();
    private final JMenu menuFile = new JMenu();
    private final JMenuItem menuFileExportData = new JMenuItem();
    private final JMenuItem menuFileExportAllData = new JMenuItem();
    private final JMenuItem menuFileExportPicture = new JMenuItem();
    private final JMenuItem menuFileExit = new JMenuItem();
    private final JMenu menuEdit = new JMenu();
    private final JMenu menuEditLinestyle = new JMenu();
    private final JRadioButtonMenuItem menuEditLinestyleSlim = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem menuEditLinestyleNormal = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem menuEditLineStyleLine = new JRadioButtonMenuItem();
    private final JCheckBoxMenuItem menuEditGrid = new JCheckBoxMenuItem();
    private final ButtonGroup lineStyleGroup = new ButtonGroup();
    /**
     * Reused by do_tabbed_layout, which sets it to 650 by 320 and applies it as the frame's
     * minimum size on every rebuild.
     */
    private final Dimension minDim = new Dimension();
    private final String xLabel;
    private final String yLabel;
    /**
     * 1, 2 or 3, as set by the slim, normal and line menu items; it starts at 1 to match the slim
     * item that swingLayout selects.
     */
    private int lineStyle = 1;
    /**
     * Starts true to match the grid item that swingLayout selects.
     */
    private boolean showGrid = true;
    /**
     * true gives seven per-category tabs, false gives five grouped tabs; it is final and set once
     * in the constructor.
     */
    private final boolean extend_analysis;
    /**
     * Localized name of the tab last resolved by chose_data.
     */
    private String histTitle;
    /**
     * 0 or 1, derived from the window name in the constructor; only the xls exports receive it.
     */
    private int histType;
    /**
     * 0 selects the grouping where alpha also takes small blobs and curly tracks are folded into
     * straight tracks; any other value gives alpha = heavy blobs + heavy tracks and beta = curly
     * tracks + small blobs.
     */
    private int radiationSource;
    /**
     * Guard so that curly tracks are added into dataStraighttracks only once over all calls of
     * create_histograms.
     */
    private boolean curlyMerged = false;

    /**
     * One column that grows and fills; the first row takes its content's height and the second row
     * grows and fills, which is where the tab pane ends up.
     */
    private final javax.swing.JPanel mainPanel =
            new javax.swing.JPanel(new net.miginfocom.swing.MigLayout("", "[grow,fill]", "[][grow,fill]"));
    /**
     * Added with a fixed height of 0, so it takes no space and only fills the first row, whose
     * wrap puts the tab pane in the second row.
     */
    private final javax.swing.JPanel workPanelAllSizes = new javax.swing.JPanel();
    private final JTabbedPane tabbPanel = new JTabbedPane();
    /**
     * Rebuilt by each create_histograms call. In grouped mode histogramCurlytracks holds the beta
     * panel and histogramGama the dots panel, while histogramDots, histogramSmallblobs,
     * histogramHeavyblobs and histogramHeavytracks are assigned and used only in extended mode.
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
     * Builds the localized menus, then the panels and tabs, and packs the frame to its preferred
     * size; it reads the data lists and extend_analysis, so both must be set before it runs.
     */
    private void swingLayout() {
        mainPanel.add(workPanelAllSizes, "wrap,h 0!");
        //--------------------------------MENU------------------------------------
        setJMenuBar(mainMenuBar);
        mainMenuBar.add(menuFile);
        menuFile.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE"));
        menuFile.add(menuFileExportData);
        menuFileExportData.setText(ResourceBundle.getBundle(SimplePreviewView.
                language).getString("histogram_MENU_FILE_EXPORT_DATA"));
        menuFile.add(menuFileExportAllData);
        menuFileExportAllData.setText(ResourceBundle.getBundle(SimplePreviewView.
                language).getString("histogram_MENU_FILE_EXPORT_ALL_DATA"));
        menuFile.add(menuFileExportPicture);
        menuFileExportPicture.setText(ResourceBundle.getBundle(SimplePreviewView.
                language).getString("histogram_MENU_FILE_EXPORT_PICTURE"));
        menuFile.addSeparator();
        menuFile.add(menuFileExit);
        menuFileExit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE_EXIT"));
        //------------------------Edit-------------------------
        mainMenuBar.add(menuEdit);
        menuEdit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_VISAGE"));
        menuEdit.add(menuEditLinestyle);
        menuEditLinestyle.setText(ResourceBundle.getBundle(SimplePreviewView.language).
                getString("histogram_MENU_LINESTYLE"));
        menuEditLinestyle.add(menuEditLinestyleSlim);
        menuEditLinestyleSlim.setText(ResourceBundle.getBundle(SimplePreviewView.language).
                getString("histogram_MENU_LINESTYLE_SLIM"));
        lineStyleGroup.add(menuEditLinestyleSlim);
        // Starts selected to match lineStyle 1; the ButtonGroup deselects the other style items
        // whenever one is chosen.
        menuEditLinestyleSlim.setSelected(true);
        menuEditLinestyle.add(menuEditLinestyleNormal);
        menuEditLinestyleNormal.setText(ResourceBundle.getBundle(SimplePreviewView.language).
                getString("histogram_MENU_LINESTYLE_NORMAL"));
        lineStyleGroup.add(menuEditLinestyleNormal);
        menuEditLinestyle.add(menuEditLineStyleLine);
        menuEditLineStyleLine.setText(ResourceBundle.getBundle(SimplePreviewView.language).
                getString("histogram_MENU_LINESTYLE_LINE"));
        lineStyleGroup.add(menuEditLineStyleLine);
        menuEdit.add(menuEditGrid);
        // Starts selected to match showGrid true.
        menuEditGrid.setSelected(true);
        menuEditGrid.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_VIEW_GRID"));
        //-------------------------------------------------------------------------
        create_histograms();//+ lineStyle + grid
        do_tabbed_layout();
        add(mainPanel);
        pack();
    }

    /**
     * Each file action follows the same pattern: open a save dialog in the last used directory,
     * check that a file was chosen, ask before overwriting, export, then store the directory.
     */
    private void listeners() {
        menuFileExportData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only these two filters are offered because the all-files filter is switched off
                // below, and the branch taken later depends on which description is selected.
                FileFilter[] filter = new FileFilter[]{new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                        OpenSaveFileDialog.ASCII_MATRIX};
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                // Starts in the directory remembered by SimplePreviewView; the directory is stored
                // back after a save.
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                // A cancelled dialog gives a null cesta. The real null check comes on the next
                // test, so cesta is used only when a file was chosen.
                // The chosen filter is matched by its description text, so "xls" and "ASCII" must
                // stay in the filter descriptions. show adds the extension when the name lacks it,
                // and an existing file is overwritten only after confirmation.
                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) {
                    boolean exists = (new File(cesta)).exists();
                    // chose_data returns the current tab's own list, not a copy, and sets
                    // histTitle as a side effect.
                    ArrayList inputData = chose_data();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            // Only the xls export receives histType; the text export below is
                            // given just the list.
                            hFuncs.export_data_xls(cesta, inputData, histType);
                        }
                    } else {
                        hFuncs.export_data_xls(cesta, inputData, histType);
                    }
                    // Runs outside the overwrite check, so the directory is remembered even when
                    // the user declines to overwrite.
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII")) {
                    boolean exists = (new File(cesta)).exists();
                    ArrayList inputData = chose_data();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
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
        // Writes every category of the current mode into one file, rather than only the shown tab.
        menuFileExportAllData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FileFilter[] filter = new FileFilter[]{new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                        OpenSaveFileDialog.ASCII_MATRIX};
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                //fillArrays with zeroes
                fillArrays2sameLenght(dataDots);
                fillArrays2sameLenght(dataSmallblobs);
                fillArrays2sameLenght(dataCurlytracks);
                fillArrays2sameLenght(dataHeavyblobs);
                fillArrays2sameLenght(dataHeavytracks);
                fillArrays2sameLenght(dataStraighttracks);
                fillArrays2sameLenght(dataAlfa);
                fillArrays2sameLenght(dataBeta);

                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) {
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            // All nine lists are passed together with the mode flag and histType,
                            // whichever mode is active.
                            hFuncs.export_all_data_xls(cesta, histType, extend_analysis, dataTotal, dataDots,
                                    dataSmallblobs, dataCurlytracks, dataHeavyblobs, dataHeavytracks,
                                    dataStraighttracks, dataAlfa, dataBeta);
                        }
                    } else {
                        hFuncs.export_all_data_xls(cesta, histType, extend_analysis, dataTotal, dataDots,
                                dataSmallblobs, dataCurlytracks, dataHeavyblobs, dataHeavytracks,
                                dataStraighttracks, dataAlfa, dataBeta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII")) {
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_all_data_txt(cesta);
                        }
                    } else {
                        export_all_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // Writes the current mode's lists one after another through export_list into a single
            // writer. The order is total, dots, small blobs, curly tracks, heavy blobs, heavy
            // tracks and straight tracks in extended mode, and total, alpha, beta, dots and
            // straight tracks otherwise, the same order as the tabs.
            private void export_all_data_txt(String cesta) {
                // If the FileWriter cannot be created, the error is logged, shown to the user and
                // nothing is written.
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(rootPane, ex.getLocalizedMessage());
                    return;
                }
                // Output is buffered and reaches the file by the close at the end; a failed write
                // is logged and the remaining lists are still written.
                BufferedWriter out = new BufferedWriter(fstream);
                if (extend_analysis) {
                    // An empty list gets a "0;" marker so that its category still leaves an entry
                    // in the file. After the padding above, a list other than dataTotal can be
                    // empty here only when dataTotal is empty too.
                    if (dataTotal.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataTotal, out);
                    if (dataDots.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataDots, out);
                    if (dataSmallblobs.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataSmallblobs, out);
                    if (dataCurlytracks.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataCurlytracks, out);
                    if (dataHeavyblobs.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataHeavyblobs, out);
                    if (dataHeavytracks.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataHeavytracks, out);
                    if (dataStraighttracks.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataStraighttracks, out);
                } else if (!extend_analysis) {
                    if (dataTotal.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataTotal, out);
                    if (dataAlfa.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataAlfa, out);
                    if (dataBeta.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataBeta, out);
                    if (dataDots.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataDots, out);
                    if (dataStraighttracks.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(dataStraighttracks, out);
                }
                // Closing flushes the buffered text; a failure here is only logged, whereas a
                // failure to open the file is also shown to the user.
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // Saves the histogram of the currently shown tab as a PNG file.
        menuFileExportPicture.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"),
                        OpenSaveFileDialog.PNG_FILE);
                if (dialog.getDialog().getSelectedFile() != null) {
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.
                                language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_histogram(cesta);
                        }
                    } else {
                        export_histogram(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // Maps the selected tab index to its panel and a localized title for saveHistogram;
            // the cases mirror the tab order of do_tabbed_layout, so reordering the tabs requires
            // the same change here.
            private void export_histogram(String cesta) {
                // An index that matches no case saves nothing.
                int tab = tabbPanel.getSelectedIndex();
                if (!extend_analysis) {
                    switch (tab) {
                        case 0:
                            histogramTotal.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("ALL"));
                            break;
                        case 1:
                            histogramAlfa.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("ALPHA"));
                            break;
                        // In grouped mode index 2 is the beta tab, whose panel is stored in
                        // histogramCurlytracks and built from dataBeta.
                        case 2:
                            histogramCurlytracks.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("BETA"));
                            break;
                        // Index 3 is the gamma tab, whose panel is drawn from the dots data.
                        case 3:
                            histogramGama.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("GAMA"));
                            break;
                        case 4:
                            histogramStraighttracks.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("OTHER"));
                            break;
                    }
                } else {
                    switch (tab) {
                        case 0:
                            histogramTotal.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("ALL"));
                            break;
                        case 1:
                            histogramDots.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("DOTS"));
                            break;
                        case 2:
                            histogramSmallblobs.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("SMALLBLOBS"));
                            break;
                        case 3:
                            histogramCurlytracks.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("CURLYTRACKS"));
                            break;
                        case 4:
                            histogramHeavyblobs.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("HEAVYBLOBS"));
                            break;
                        case 5:
                            histogramHeavytracks.saveHistogram(cesta, ResourceBundle.getBundle(language).getString("HEAVYTRACKS"));
                            break;
                        case 6:
                            histogramStraighttracks.saveHistogram(cesta, ResourceBundle.getBundle(language).
                                    getString("STRAIGHTTRACKS"));
                            break;
                    }
                }
            }
        });
        menuFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only hides the window; the frame keeps its data and settings, so showing it
                // again shows the same state.
                setVisible(false);
            }
        });
        // Each style item acts only when it becomes selected, then rebuilds every panel with the
        // new lineStyle.
        menuEditLinestyleSlim.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleSlim.isSelected()) {
                    // The index is saved because do_tabbed_layout empties and refills the tab
                    // pane, which changes the selection. For example, with tab 4 shown and
                    // "normal" chosen, lineStyle becomes 2, the panels are rebuilt and tab 4 is
                    // selected again.
                    int tab = tabbPanel.getSelectedIndex();
                    lineStyle = 1;
                    create_histograms();
                    do_tabbed_layout();
                    tabbPanel.setSelectedIndex(tab);
                }
            }
        });
        menuEditLinestyleNormal.addActionListener(new ActionListener() {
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
        menuEditLineStyleLine.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLineStyleLine.isSelected()) {
                    int tab = tabbPanel.getSelectedIndex();
                    lineStyle = 3;
                    create_histograms();
                    do_tabbed_layout();
                    tabbPanel.setSelectedIndex(tab);
                }
            }
        });
        // Both branches rebuild every panel and restore the tab in the same way; they differ only
        // in the value given to showGrid.
        menuEditGrid.addActionListener(new ActionListener() {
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
    }

    /**
     * Builds new panels for the current mode, computing the group lists first in grouped mode. It
     * runs once from swingLayout and again from every display listener, so each step must give the
     * same result when repeated.
     */
    private void create_histograms() {
        if (extend_analysis) {
            histogramTotal = new draw_histogram(dataTotal, xLabel, yLabel, lineStyle, showGrid);
            histogramDots = new draw_histogram(dataDots, xLabel, yLabel, lineStyle, showGrid);
            histogramSmallblobs = new draw_histogram(dataSmallblobs, xLabel, yLabel, lineStyle, showGrid);
            histogramCurlytracks = new draw_histogram(dataCurlytracks, xLabel, yLabel, lineStyle, showGrid);
            histogramHeavyblobs = new draw_histogram(dataHeavyblobs, xLabel, yLabel, lineStyle, showGrid);
            histogramHeavytracks = new draw_histogram(dataHeavytracks, xLabel, yLabel, lineStyle, showGrid);
            histogramStraighttracks = new draw_histogram(dataStraighttracks, xLabel, yLabel, lineStyle, showGrid);
        } else if (!extend_analysis) {
            // With source 0, alpha is heavy blobs + heavy tracks + small blobs, built by two
            // sumLists calls. dataBeta is not assigned in this branch, so the beta tab is built
            // from whatever dataBeta holds: its initial empty list, or zeros after export-all
            // padding.
            if (radiationSource == 0) {
                dataAlfa = hFuncs.sumLists(dataHeavyblobs, dataHeavytracks);
                dataAlfa = hFuncs.sumLists(dataAlfa, dataSmallblobs);
                // This reassigns dataStraighttracks to a sum that includes itself, so it is done
                // only once, although create_histograms runs again on every line-style or grid
                // change.
                if (!curlyMerged) {
                    dataStraighttracks = hFuncs.sumLists(dataStraighttracks, dataCurlytracks);
                    curlyMerged = true;
                }
            } else {
                dataAlfa = hFuncs.sumLists(dataHeavyblobs, dataHeavytracks);
                dataBeta = hFuncs.sumLists(dataCurlytracks, dataSmallblobs);
            }
            histogramTotal = new draw_histogram(dataTotal, xLabel, yLabel, lineStyle, showGrid);
            histogramAlfa = new draw_histogram(dataAlfa, xLabel, yLabel, lineStyle, showGrid);
            // The beta panel is kept in histogramCurlytracks, which export_histogram relies on for
            // grouped index 2.
            histogramCurlytracks = new draw_histogram(dataBeta, xLabel, yLabel, lineStyle, showGrid);
            // The gamma panel is drawn from the dots list.
            histogramGama = new draw_histogram(dataDots, xLabel, yLabel, lineStyle, showGrid);
            histogramStraighttracks = new draw_histogram(dataStraighttracks, xLabel, yLabel, lineStyle, showGrid);
        }
        // Only shrinks the capacity of the seven category lists; their contents are unchanged, and
        // the derived alpha and beta lists are not trimmed.
        dataTotal.trimToSize();
        dataDots.trimToSize();
        dataSmallblobs.trimToSize();
        dataCurlytracks.trimToSize();
        dataHeavyblobs.trimToSize();
        dataHeavytracks.trimToSize();
        dataStraighttracks.trimToSize();
    }

    /**
     * Refills the tab pane from the current panel fields and re-enables the single-tab data and
     * picture exports.
     */
    private void do_tabbed_layout() {
        menuFileExportData.setEnabled(true);
        menuFileExportPicture.setEnabled(true);
        minDim.setSize(650, 320);
        setMinimumSize(minDim);
        // removeAll drops the old panels before the new ones are added; this is also why the
        // listeners restore the selected tab afterwards.
        tabbPanel.removeAll();
        // Adding tabbPanel again does not duplicate it, since Swing detaches a component from its
        // current parent first; with the flow of the MigLayout it lands in the second, growing
        // row.
        mainPanel.add(tabbPanel);
        // Seven tabs with indexes 0 to 6, matching the cases in chose_data and export_histogram;
        // the first label is localized and the rest are fixed text.
        if (extend_analysis) {
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.
                    language).getString("histogram_TAB_ALL"), histogramTotal);
            tabbPanel.addTab("Dots", histogramDots);
            tabbPanel.addTab("Small blobs", histogramSmallblobs);
            tabbPanel.addTab("Curlytracks", histogramCurlytracks);
            tabbPanel.addTab("Heavyblobs", histogramHeavyblobs);
            tabbPanel.addTab("Heavytracks", histogramHeavytracks);
            tabbPanel.addTab("Straighttracks", histogramStraighttracks);
        } else if (!extend_analysis) {
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.
                    language).getString("histogram_TAB_ALL"), histogramTotal);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.
                    language).getString("histogram_TAB_ALPHA"), histogramAlfa);
            tabbPanel.addTab("Beta", histogramCurlytracks);
            tabbPanel.addTab("Gama", histogramGama);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.
                    language).getString("histogram_TAB_OTHER"), histogramStraighttracks);
        }
    }

    /**
     * Maps the selected tab index to its data list and sets histTitle to that tab's localized
     * name. The field's own list is returned, so any change the caller makes also changes the
     * field.
     */
    private ArrayList chose_data() {
        int tab = tabbPanel.getSelectedIndex();
        // Returned when the index matches no case, with histTitle left unchanged.
        ArrayList inputData = new ArrayList();
        if (extend_analysis) {
            switch (tab) {
                case 0:
                    inputData = dataTotal;
                    histTitle = ResourceBundle.getBundle(language).getString("ALL");
                    break;
                case 1:
                    inputData = dataDots;
                    histTitle = ResourceBundle.getBundle(language).getString("DOTS");
                    break;
                case 2:
                    inputData = dataSmallblobs;
                    histTitle = ResourceBundle.getBundle(language).getString("SMALLBLOBS");
                    break;
                case 3:
                    inputData = dataCurlytracks;
                    histTitle = ResourceBundle.getBundle(language).getString("CURLYTRACKS");
                    break;
                case 4:
                    inputData = dataHeavyblobs;
                    histTitle = ResourceBundle.getBundle(language).getString("HEAVYBLOBS");
                    break;
                case 5:
                    inputData = dataHeavytracks;
                    histTitle = ResourceBundle.getBundle(language).getString("HEAVYTRACKS");
                    break;
                case 6:
                    inputData = dataStraighttracks;
                    histTitle = ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS");
                    break;
            }
        } else if (!extend_analysis) {
            switch (tab) {
                case 0:
                    inputData = dataTotal;
                    histTitle = ResourceBundle.getBundle(language).getString("ALL");
                    break;
                case 1:
                    inputData = dataAlfa;
                    histTitle = ResourceBundle.getBundle(language).getString("ALPHA");
                    break;
                case 2:
                    inputData = dataBeta;
                    histTitle = ResourceBundle.getBundle(language).getString("BETA");
                    break;
                case 3:
                    inputData = dataDots;
                    histTitle = ResourceBundle.getBundle(language).getString("GAMA");
                    break;
                case 4:
                    inputData = dataStraighttracks;
                    histTitle = ResourceBundle.getBundle(language).getString("OTHER");
                    break;
            }
        }
        return inputData;
    }

    /**
     * Appends Integer 0 until the list is as long as dataTotal. A list of 3 with a dataTotal of 5
     * gets zeros at indexes 3 and 4, while a list that is already as long or longer is left
     * unchanged.
     */
    private void fillArrays2sameLenght(ArrayList array) {
        int arraySize = dataTotal.size();
        // Inserting at index x, which equals the current size, always appends at the end.
        for (int x = array.size(); x < arraySize; x++) {
            array.add(x, 0);
        }
    }

    /**
     Creates new form histogram
     */
    public histogram(int radSource, boolean ext_an,
            String histName, String xlbl, String ylbl,
            ArrayList total, ArrayList dots, ArrayList smallbolbs, ArrayList curlytracks,
            ArrayList heavybobls, ArrayList heavytracks, ArrayList straighttracks) {
        // histName is passed to the JFrameWithIcon constructor and matched below, so it must not
        // be null.
        super(histName);
        // The size test comes first: "energy" alone gives 1, a name containing both "size" and
        // "energy" gives 0, and a name containing neither keeps the default 0.
        if (histName.contains("size") || histName.contains("ploch")) {
            histType = 0;
        } else if (histName.contains("energy") || histName.contains("energie")) {
            histType = 1;
        }
        hFuncs = new histFuncs();
        xLabel = xlbl;
        yLabel = ylbl;
        // Captured once and used for dialog titles and saved-picture titles, while menu and tab
        // labels read SimplePreviewView.language when they are built.
        language = SimplePreviewView.language;
        radiationSource = radSource;
        // Each input becomes a histogram row through histFuncs, and the result replaces the
        // field's initial empty list.
        dataTotal = hFuncs.get_histogram_row(total);
        dataDots = hFuncs.get_histogram_row(dots);
        dataSmallblobs = hFuncs.get_histogram_row(smallbolbs);
        dataCurlytracks = hFuncs.get_histogram_row(curlytracks);
        dataHeavyblobs = hFuncs.get_histogram_row(heavybobls);
        dataHeavytracks = hFuncs.get_histogram_row(heavytracks);
        dataStraighttracks = hFuncs.get_histogram_row(straighttracks);
        // The first entry of each row is dropped, so index 0 afterwards holds the row's second
        // value; empty rows are skipped because remove(0) on an empty list would throw
        // IndexOutOfBoundsException.
        if (!dataTotal.isEmpty()) {
            dataTotal.remove(0);
        }
        if (!dataDots.isEmpty()) {
            dataDots.remove(0);
        }
        if (!dataSmallblobs.isEmpty()) {
            dataSmallblobs.remove(0);
        }
        if (!dataCurlytracks.isEmpty()) {
            dataCurlytracks.remove(0);
        }
        if (!dataHeavyblobs.isEmpty()) {
            dataHeavyblobs.remove(0);
        }
        if (!dataHeavytracks.isEmpty()) {
            dataHeavytracks.remove(0);
        }
        if (!dataStraighttracks.isEmpty()) {
            dataStraighttracks.remove(0);
        }
        // Must be set before swingLayout, because create_histograms and do_tabbed_layout read it,
        // and a final field read through a method before its assignment yields false.
        extend_analysis = ext_an;
        swingLayout();
        listeners();
    }
}
