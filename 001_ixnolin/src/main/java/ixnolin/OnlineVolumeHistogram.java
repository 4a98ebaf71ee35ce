/*
 * Shows a window of tabbed volume histograms and redraws it whenever update() runs. update()
 * copies seven class lists from an OnlineVolumeHistogramObserver, drops their bin 0 and feeds each
 * list to its own HSTOnline plot. With extend_analysis each of the seven lists gets its own tab.
 * Otherwise five tabs show total, alpha, beta, dots as gamma and other, where alpha, beta and
 * other are built in update() from class lists chosen by radiationSource. The File menu writes the
 * selected tab's list, or every list, to an xls or text file through histFuncs, or saves the
 * selected plot as a PNG; the Edit menu changes line style and grid and redraws, and Reset hands
 * cleared lists back to the observer. setObserver must be called before the first update, because
 * update() and the Exit, Edit, Reset and window-closing handlers all go through hVolObs.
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
 * Framework for plotting online volume histograms.
 */
public class OnlineVolumeHistogram extends JFrameWithIcon implements Observer {

    //reference to correct histogram data
    private String language;
    /**
     * Supplies sumLists, get_histogram_row, export_list and the export_data and export_all_data
     * methods used below; it is created at the end of the constructor, and the listeners reach it
     * only when they fire.
     */
    private histFuncs hFuncs;
    /**
     * Source of the histogram data; it is null until setObserver is called, and update(), Exit,
     * window closing and Reset all call it with no null check.
     */
    private OnlineVolumeHistogramObserver hVolObs;
    //parameters of histogram
    private final String xAxisLabel;
    private final String yAxisLabel;
    /**
     * Style code handed to each plot's setLineStyle: 1 for slim, 2 for normal, 3 for line, set by
     * the Edit menu; the default 1 matches the slim item being preselected in createMenu.
     */
    private int lineStyle = 1;
    /**
     * Handed to each plot's setShowGrid on every redraw; it starts true to match the grid item
     * being checked at start.
     */
    private boolean showGrid = true;
    /**
     * True gives seven tabs, one per class list; false gives five tabs, where alpha, beta and
     * other are derived in update(). It is fixed at construction, so the tab set and the tab-index
     * switches in chose_data and export_histogram stay in step for the window's life.
     */
    private final boolean extend_analysis;
    /**
     * Class lists in observer order, total through straight (indices 0 to 6); they start as the
     * empty lists made in swingLayout, and each update() replaces them with fresh copies.
     */
    ArrayList lstTotal;
    ArrayList lstDots;
    ArrayList lstSmallB;
    ArrayList lstCurly;
    ArrayList lstHeavyB;
    ArrayList lstHeavyT;
    ArrayList lstStraight;
    /**
     * Derived lists used by the simple view; in the extended view update() never assigns them, so
     * they stay the empty lists from swingLayout, and Export all data pads them with zeros to the
     * length of lstTotal.
     */
    ArrayList lstAlpha;
    ArrayList lstBeta;
    ArrayList lstOther;
    /**
     * Set by chose_data to the localized title of the tab it picked.
     */
    private String histTitle;
    
    //----------------------------------------------------------------------------------------------------------------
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
            /**
             * Groups the three line style items so that selecting one deselects the others.
             */
            private final ButtonGroup lineStyleGroup = new ButtonGroup();
    /**
     * A top-level menu with no items that acts as a button through the mouse listener added in
     * listeners; its label is fixed rather than taken from the resource bundle.
     */
    private final JMenu menuReset = new JMenu("Reset");
    /**
     * With the simple view, 0 picks one way of summing alpha, beta and other in update() and any
     * other value picks the second; with 0, Export all data also writes lstOther in place of
     * lstStraight.
     */
    private final int radiationSource;

    //----------------------------------------------------------------------------------------------------------------
    private void createMenu() {
        //Menu Bar
        setJMenuBar(mainMenuBar);                          
        //------------------------------------------------------------------------------------------------------------
        //File
            mainMenuBar.add(menuFile);
            // Each label comes from the bundle named by language, which the constructor sets
            // before swingLayout runs; a key missing from that bundle makes getString throw
            // MissingResourceException.
            menuFile.setText(ResourceBundle.getBundle(language).getString("MENU_FILE"));
            //--------------------------------------------------------------------------------------------------------
                menuFile.add(menuFileExportData);
                menuFileExportData.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_DATA"));
                menuFile.add(menuFileExportAllData);
                menuFileExportAllData.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_ALL_DATA"));
                menuFile.add(menuFileExportPicture);
                menuFileExportPicture.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_PICTURE"));
                menuFile.addSeparator();
                //----------------------------------------------------------------------------------------------------
                menuFile.add(menuFileExit);
                menuFileExit.setText(ResourceBundle.getBundle(language).getString("MENU_FILE_EXIT"));
        //------------------------------------------------------------------------------------------------------------
        // Edit
            mainMenuBar.add(menuEdit);
            menuEdit.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_VISAGE"));
            //--------------------------------------------------------------------------------------------------------
                menuEdit.add(menuEditLinestyle);
                menuEditLinestyle.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE"));
                //----------------------------------------------------------------------------------------------------
                    menuEditLinestyle.add(menuEditLinestyleSlim);
                    menuEditLinestyleSlim.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_SLIM"));
                    lineStyleGroup.add(menuEditLinestyleSlim);
                    // Preselected so the menu agrees with the initial lineStyle of 1.
                    menuEditLinestyleSlim.setSelected(true);
                    //------------------------------------------------------------------------------------------------
                    menuEditLinestyle.add(menuEditLinestyleNormal);
                    menuEditLinestyleNormal.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_NORMAL"));
                    lineStyleGroup.add(menuEditLinestyleNormal);
                    //------------------------------------------------------------------------------------------------
                    menuEditLinestyle.add(menuEditLineStyleLine);
                    menuEditLineStyleLine.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_LINE"));
                    lineStyleGroup.add(menuEditLineStyleLine);
                //----------------------------------------------------------------------------------------------------
                menuEdit.add(menuEditGrid);
                // Checked at start so the menu agrees with the initial showGrid of true.
                menuEditGrid.setSelected(true);
                menuEditGrid.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_GRID"));                
        //------------------------------------------------------------------------------------------------------------
            mainMenuBar.add(menuReset);
    }
    
    //----------------------------------------------------------------------------------------------------------------
    private void swingLayout() {
        // The menu bar is installed before pack(), so its height is included in the packed window
        // size.
        createMenu();
        
        // The window cannot be resized below 650 by 320 pixels.
        final Dimension minDim = new Dimension(650, 320);
        setMinimumSize(minDim);

        // These start empty so chose_data, Export all data and fillArrays2sameLenght have lists to
        // work on before the first update() replaces them.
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

        // Tab order fixes the indices that chose_data and export_histogram switch on. In the
        // extended view they are 0 total, 1 dots, 2 small blobs, 3 curly, 4 heavy blobs, 5 heavy
        // tracks and 6 straight. The plots already exist here because field initializers run
        // before the constructor body calls swingLayout.
        if (extend_analysis){
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), hstTotal);
            tabbPanel.addTab("Dots", hstDots);
            tabbPanel.addTab("Small blobs", hstSmallB);
            tabbPanel.addTab("Curlytracks", hstCurly);
            tabbPanel.addTab("Heavyblobs", hstHeavyB);
            tabbPanel.addTab("Heavytracks", hstHeavyT);
            tabbPanel.addTab("Straighttracks", hstStraight);
        }else if (!extend_analysis){
            // Simple view tabs: 0 total, 1 alpha, 2 beta, 3 the dots plot labelled gamma, and 4
            // the straight plot, which update() fills with lstOther here. hstSmallB, hstCurly,
            // hstHeavyB and hstHeavyT get no tab in this view.
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), hstTotal);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALPHA"), hstAlpha);
            tabbPanel.addTab("Beta", hstBeta);
            tabbPanel.addTab("Gamma", hstDots);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_OTHER"), hstStraight);
        }        
        // The tabbed pane fills the single MigLayout cell, which grows and fills in both
        // directions as the window is resized.
        mainPanel.add(tabbPanel);
        add(mainPanel);
        
        // Sizes the window to its preferred size; pack() enlarges the result to the minimum size
        // set above if it would be smaller.
        pack();
    }
    
    //----------------------------------------------------------------------------------------------------------------
    // * Sets up event listeners for <CODE>OnlineVolumeHistogram</CODE>.
    //----------------------------------------------------------------------------------------------------------------
     private void listeners() {            
        // "File->Export data" was clicked.
        menuFileExportData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Two save formats are offered; setAcceptAllFileFilterUsed(false) below removes
                // the chooser's all-files entry.
                FileFilter[] filter = new FileFilter[]{
                    new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                    OpenSaveFileDialog.ASCII_MATRIX,};
                // A new dialog is made on each click, and it starts in the directory that
                // SimplePreviewView remembers.
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();                                
                
                //set current dir and avoid AcceptAll fill
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);

                //show save dialog
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                // Read after the dialog closes, so it describes the filter the user ended on. A
                // description containing "xls" selects the spreadsheet writer and one containing
                // "ASCII" selects the text writer; any other description writes nothing.
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                // A cancelled dialog gives a null cesta. That is why the branches test
                // getSelectedFile() and not cesta.
               if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) {
                    // Only a Yes answer to the overwrite prompt writes over an existing file. No,
                    // or closing the prompt, skips the write, but the last directory is still
                    // stored below.
                    boolean exists = (new File(cesta)).exists();
                    // chose_data returns the list of the selected tab itself, not a copy, and sets
                    // histTitle as a side effect.
                    ArrayList inputData = chose_data();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            hFuncs.export_data_xls(cesta, inputData, 0);
                        }
                    } else {
                        hFuncs.export_data_xls(cesta, inputData, 0);
                    }
                    // Stores the chosen folder so the next save dialog starts there.
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());                    
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII")) {
                    boolean exists = (new File(cesta)).exists();
                    ArrayList inputData = chose_data();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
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
        
        // "File->Export all data" was clicked.
        menuFileExportAllData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Same two formats and the same flow as Export data, but every list is written at
                // once.
                FileFilter[] filter = new FileFilter[]{
                    new ExtFileFilter("MS Excel (*.xls)", ".xls"),
                    OpenSaveFileDialog.ASCII_MATRIX,};
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();                                
                
                //set current dir and avoid AcceptAll fill
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);

                //show save dialog
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                
                //pad all lists with zeros to the length of lstTotal
                fillArrays2sameLenght(lstDots);
                // Padding runs as soon as the dialog closes, before its result is checked, so the
                // lists gain zeros even when no file is chosen; they keep them until the next
                // update() replaces them. lstTotal is the reference length and is not padded.
                fillArrays2sameLenght(lstSmallB);
                fillArrays2sameLenght(lstCurly);
                fillArrays2sameLenght(lstHeavyB);
                fillArrays2sameLenght(lstHeavyT);
                fillArrays2sameLenght(lstStraight);
                fillArrays2sameLenght(lstAlpha);
                fillArrays2sameLenght(lstBeta);
                fillArrays2sameLenght(lstOther);
                    
                // In the simple view with source 0 the straight column carries lstOther, which is curly + straight.
                // This reassignment lasts until the next update() takes lstStraight from the
                // observer again.
                if(radiationSource==0 && !extend_analysis){
                    lstStraight = lstOther;
                }
                
                // The spreadsheet export takes the lists in a fixed order and leaves lstOther out.
                // In the simple view its straight argument still carries other: with source 0
                // through the reassignment above, and with other sources because update() made
                // lstOther the same list as lstStraight.
                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) {
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            hFuncs.export_all_data_xls(cesta, 0, extend_analysis, lstTotal, lstDots, lstSmallB, lstCurly, lstHeavyB, lstHeavyT, lstStraight, lstAlpha, lstBeta);
                        }
                    } else {
                        hFuncs.export_all_data_xls(cesta, 0, extend_analysis, lstTotal, lstDots, lstSmallB, lstCurly, lstHeavyB, lstHeavyT, lstStraight, lstAlpha, lstBeta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());                    
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII")) {
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            // Runs the helper below, which picks the lists by extend_analysis and
                            // writes them in the order of the current view's tabs.
                            export_all_data_txt( cesta);
                        }
                    } else {
                        export_all_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());                    
                }
            }

            // Writes several lists one after another into a single text file through export_list.
            // Any list that is empty gets "0;" written before export_list runs on it. After the
            // padding in actionPerformed, a list can be empty only when lstTotal is empty too. If
            // the file cannot be opened, the error is logged and nothing is written.
            private void export_all_data_txt( String cesta) {
                FileWriter fstream = null;
                try {
                    //create file
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                // Each write error below is logged and the export goes on with the next list, so a
                // failed write can leave a partial file.
                BufferedWriter out = new BufferedWriter(fstream);
                // Extended view: seven lists, total through straight, in tab order.
                if (extend_analysis){
                    if (lstTotal.isEmpty()) {
                        try {
                            out.write("0;");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // export_list runs whether or not "0;" was written, so an empty list's output
                    // starts with "0;".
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
                } else if (!extend_analysis){
                    // Simple view: five lists, total, alpha, beta, dots and other, matching the
                    // simple tab order; unlike the spreadsheet export, this writes lstOther
                    // directly.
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
                // Closing flushes the BufferedWriter; text still held in its buffer would
                // otherwise not reach the file.
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });               

        // "File->Export picture" was clicked.
        menuFileExportPicture.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                              
                // The PNG filter is the only one passed to show.
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();                                
                
                //set current dir and avoid AcceptAll fill
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);

                //show save dialog
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);
                // A null selected file means the dialog was closed without a choice, and then
                // nothing is saved or remembered.
                if (dialog.getDialog().getSelectedFile() != null) {
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_histogram( cesta);
                        }
                    } else {
                        export_histogram( cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());                    
                }
            }

            // Saves the plot of the selected tab, with tab indices mapped to plots in the order
            // swingLayout added them. An index the switch does not match, such as -1 when no tab
            // is selected, saves nothing, though the caller still stores the directory.
            private void export_histogram(String cesta) {
                // Adds the suffix when it is missing, so "scan" becomes "scan.png" and "scan.png"
                // stays as is.
                if (!cesta.endsWith(".png")) {
                    cesta += ".png";
                }
                int tab = tabbPanel.getSelectedIndex();
                if (!extend_analysis){
                    switch(tab){
                //------------------------------------------------------------------------------------------------------------------------------
                        case 0:
                            // The title must be set before savePlotToFile to appear in the image.
                            // It is cleared again right after, so the plot on screen keeps showing
                            // no title.
                            hstTotal.setGraphTitle(ResourceBundle.getBundle(language).getString("ALL"));
                            hstTotal.savePlotToFile(cesta);
                            hstTotal.setGraphTitle("");
                            break;
                //------------------------------------------------------------------------------------------------------------------------------
                        case 1:
                            hstAlpha.setGraphTitle(ResourceBundle.getBundle(language).getString("ALPHA"));
                            hstAlpha.savePlotToFile(cesta);
                            hstAlpha.setGraphTitle("");
                            break;
                //------------------------------------------------------------------------------------------------------------------------------
                        case 2:
                            hstBeta.setGraphTitle(ResourceBundle.getBundle(language).getString("BETA"));
                            hstBeta.savePlotToFile(cesta);
                            hstBeta.setGraphTitle("");
                            break;
                //------------------------------------------------------------------------------------------------------------------------------
                        case 3:
                            // The dots plot is saved under the gamma title, because the simple
                            // view shows it in the gamma tab.
                            hstDots.setGraphTitle(ResourceBundle.getBundle(language).getString("GAMA"));
                            hstDots.savePlotToFile(cesta);
                            hstDots.setGraphTitle("");
                            break;
                //------------------------------------------------------------------------------------------------------------------------------
                        case 4:
                            // Tab 4 of the simple view shows hstStraight, which update() fills
                            // with lstOther there, so it is saved under the other title.
                            hstStraight.setGraphTitle(ResourceBundle.getBundle(language).getString("OTHER"));
                            hstStraight.savePlotToFile(cesta);
                            hstStraight.setGraphTitle("");
                            break;
                //------------------------------------------------------------------------------------------------------------------------------
                        default:
                            break;
                    }
                }else{
                // Extended view: each tab's plot is saved under the title of its class.
                switch (tab) {
                //------------------------------------------------------------------------------------------------------------------------------
                    case 0:
                        hstTotal.setGraphTitle(ResourceBundle.getBundle(language).getString("ALL"));
                        hstTotal.savePlotToFile(cesta);
                        hstTotal.setGraphTitle("");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 1:
                        hstDots.setGraphTitle(ResourceBundle.getBundle(language).getString("DOTS"));
                        hstDots.savePlotToFile(cesta);
                        hstDots.setGraphTitle("");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 2:
                        hstSmallB.setGraphTitle(ResourceBundle.getBundle(language).getString("SMALLBLOBS"));
                        hstSmallB.savePlotToFile(cesta);
                        hstSmallB.setGraphTitle("");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 3:
                        hstCurly.setGraphTitle(ResourceBundle.getBundle(language).getString("CURLYTRACKS"));
                        hstCurly.savePlotToFile(cesta);
                        hstCurly.setGraphTitle("");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 4:
                        hstHeavyB.setGraphTitle(ResourceBundle.getBundle(language).getString("HEAVYBLOBS"));
                        hstHeavyB.savePlotToFile(cesta);
                        hstHeavyB.setGraphTitle("");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 5:
                        hstHeavyT.setGraphTitle(ResourceBundle.getBundle(language).getString("HEAVYTRACKS"));
                        hstHeavyT.savePlotToFile(cesta);
                        hstHeavyT.setGraphTitle("");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 6:
                        hstStraight.setGraphTitle(ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS"));
                        hstStraight.savePlotToFile(cesta);
                        hstStraight.setGraphTitle("");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    default:
                        break;
                }
            }
        }
        });

        // "File->Exit" was clicked.
        menuFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The window is only hidden, not disposed; setExists(false) is then called on the
                // observer, the same call made when the window is closed.
                setVisible(false);
                hVolObs.setExists(false);                
            }
        });

        // "Edit->Line style" was clicked.
        menuEditLinestyleSlim.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Checks that the item is now selected before storing style 1 and redrawing
                // through update(), which reapplies lineStyle to each plot it refreshes.
                if (menuEditLinestyleSlim.isSelected()) {
                    lineStyle = 1;
                    update(hVolObs, null);
                }
            }
        });

        // "Edit->Line style" was clicked.
        menuEditLinestyleNormal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleNormal.isSelected()) {
                    lineStyle = 2;
                    // Style 2, with the same check-then-redraw as the slim item.
                    update(hVolObs, null);
                }
            }
        });
        
        // "Edit->Line style" was clicked.
        menuEditLineStyleLine.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLineStyleLine.isSelected()) {
                    // Style 3, with the same check-then-redraw as the slim item.
                    lineStyle = 3;
                    update(hVolObs, null);
                }
            }
        });

        // "Edit->Grid" was clicked.
        menuEditGrid.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both branches store the new check state and redraw; update() passes showGrid to
                // each plot it refreshes.
                if (menuEditGrid.isSelected()) {
                    showGrid = true;
                    update(hVolObs, null);
                } else if (!menuEditGrid.isSelected()) {
                    showGrid = false;
                    update(hVolObs, null);
                }
            }
        });

        // "Reset" was clicked.
        menuReset.addMouseListener(new MouseAdapter() {
            // A mouse listener is used because a JMenu fires no ActionEvent when its title is
            // clicked.
            @Override
            public void mouseClicked(MouseEvent e) {
                // The lists are copies of the observer's data (fromBin1), so clearing them leaves
                // that data as it is; setHistData then hands the seven cleared lists to the
                // observer in the order update() reads them, which empties its data.
                ArrayList data = new ArrayList();
                long value = 0;
                ArrayList valueList = new ArrayList();
                valueList.add(value);

                // Alpha, beta and other are not cleared here. update() rebuilds them from the
                // cleared lists, except that beta is replaced by a single zero with source 0.
                lstTotal.clear();
                lstDots.clear();
                lstSmallB.clear();
                lstCurly.clear();
                lstHeavyB.clear();
                lstHeavyT.clear();
                lstStraight.clear();
                data.add(0, lstTotal);
                data.add(1, lstDots);
                data.add(2, lstSmallB);
                data.add(3, lstCurly);
                data.add(4, lstHeavyB);
                data.add(5, lstHeavyT);
                data.add(6, lstStraight);
                hVolObs.setHistData(data);
                // Passing null works because update() ignores both arguments and reads hVolObs
                // directly; it redraws the shown plots from the data just handed to the observer.
                update(null, null);

                // Deselects the menu so it does not stay highlighted after the click.
                menuReset.setSelected(false);
            }
        });
    }        
    
    //----------------------------------------------------------------------------------------------------------------
    // * Creates a histogram.
    // *
    //----------------------------------------------------------------------------------------------------------------
    public OnlineVolumeHistogram(int radSource, boolean ea, String histName) {
        // language, radiationSource and extend_analysis must be set before swingLayout, which
        // reads them to label the menus and choose the tabs. The HSTOnline fields are already
        // built by then, because field initializers run after super returns and before the rest of
        // this body.
        super(histName);
        // The language is copied once here; the confirm prompts and some tab titles read
        // SimplePreviewView.language directly instead.
        language = SimplePreviewView.language;
        radiationSource = radSource;
        extend_analysis = ea;
        // The axis labels are fixed at construction and are reapplied to each plot on every
        // update.
        xAxisLabel = ResourceBundle.getBundle(language).getString("histogram_VOLUME");
        yAxisLabel = ResourceBundle.getBundle(language).getString("histogram_COUNT");

        //componets layout
        swingLayout();

        //events listeners
        listeners();
        // Creating hFuncs after the listeners is enough, because the listeners use it only when
        // they fire.
        hFuncs = new histFuncs();
        
        // A close request calls setExists(false) on the observer, as File->Exit does; anything
        // else that closing does depends on the frame's default close operation.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                hVolObs.setExists(false);
            }
        });
    }
    
    //----------------------------------------------------------------------------------------------------------------
    // * Sets histogram's observer.
    // * 
    // * @param ob <CODE>OnlineVolumeHistogramObserver</CODE> object.
    //----------------------------------------------------------------------------------------------------------------
    public void setObserver(OnlineVolumeHistogramObserver ob) {
        // Must be called before update() or any menu action that reaches the observer; the field
        // is stored as given.
        hVolObs = ob;
    }
    
    //----------------------------------------------------------------------------------------------------------------
    // * Updates histogram with new data taken from the observer.
    // *  
    // * @param ob <CODE>Observable</CODE> object.
    // * @param object Object carrying more data about change.
    //----------------------------------------------------------------------------------------------------------------
    @Override
    public void update(Observable ob, Object object) {
        // The lists are copies of the observer's data from bin 1 on (fromBin1). Indices 0 to 6 must
        // keep the order total, dots, small blobs, curly, heavy blobs, heavy tracks, straight, the
        // order in which the Reset handler builds the list.
        ArrayList data = hVolObs.getHistData();
        // fromBin1 casts each entry to ArrayList, so the observer's list must hold at least seven
        // ArrayLists. Otherwise get throws IndexOutOfBoundsException or the cast throws
        // ClassCastException.
        lstTotal = fromBin1(data.get(0));
        lstDots = fromBin1(data.get(1));
        lstSmallB = fromBin1(data.get(2));
        lstCurly = fromBin1(data.get(3));
        lstHeavyB = fromBin1(data.get(4));
        lstHeavyT = fromBin1(data.get(5));
        // Straight, at index 6, is the last entry read; any further entries in the observer's list
        // are ignored.
        lstStraight = fromBin1(data.get(6));
        
        // In the simple view with radiation source 0, alpha is small blobs + heavy blobs + heavy
        // tracks and other is curly + straight. Beta is a new list holding a single zero
        // instead of a sum.
        if (!extend_analysis && radiationSource == 0){
            lstAlpha = hFuncs.sumLists(lstSmallB,lstHeavyB, lstHeavyT);
            int value = 0;
            lstBeta = new ArrayList();
            // lstBeta is then [0], a non-empty list, so hstBeta draws it through get_histogram_row
            // rather than falling back to the single (0, 0) point.
            lstBeta.add((int) 0, value);
            lstOther = hFuncs.sumLists(lstCurly, lstStraight);
        } else if (!extend_analysis && radiationSource != 0){
            // For any other source, alpha is heavy blobs + heavy tracks and beta is small blobs +
            // curly.
            lstAlpha = hFuncs.sumLists(lstHeavyB, lstHeavyT);
            lstBeta = hFuncs.sumLists(lstSmallB, lstCurly);
            // lstOther becomes the same list object as lstStraight, not a copy, so padding or
            // changing one changes the other until the next update().
            lstOther = lstStraight;
        }
        
        // The extended view refreshes seven plots; the simple view refreshes only the five that
        // have tabs and leaves the rest as they were.
        if (extend_analysis){
            hstTotal.update(lstTotal);
            hstDots.update(lstDots);
            hstSmallB.update(lstSmallB);            
            hstCurly.update(lstCurly);      
            hstHeavyB.update(lstHeavyB);
            hstHeavyT.update(lstHeavyT);            
            hstStraight.update(lstStraight);
        }else{
        // In the simple view the dots plot stands for gamma, and hstStraight draws lstOther rather
        // than lstStraight.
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
        // The isEmpty check comes first because subList(1, 0) on an empty list throws
        // IndexOutOfBoundsException. A list holding only bin 0 gives an empty result. For example,
        // [0, 3, 5] gives [3, 5].
        ArrayList list = (ArrayList) bins;
        return list.isEmpty() ? new ArrayList() : new ArrayList(list.subList(1, list.size()));
    }

    //----------------------------------------------------------------------------------------------------------------    
    // * Converts histogram bin counts into plot points; the bin at index x
    // * is plotted at x + 1.
    // *  
    // * @param dataInput <CODE>ArrayList</CODE> representing histogram
    // * @return <CODE>ArrayList</CODE> representing histogram - list of points.
    //----------------------------------------------------------------------------------------------------------------
    private ArrayList createData(ArrayList dataInput) {
        // Example: [4, 0, 7] gives the points (1, 4), (2, 0) and (3, 7). Each element must be an
        // Integer, or the cast to int throws ClassCastException.
        ArrayList outputData = new ArrayList();
        Point bod;
        for (int x = 0; x < dataInput.size(); x++) {
            bod = new Point();
            bod.x = x + 1;
            bod.y = (int) dataInput.get(x);
            outputData.add(x, bod);
        }
        return outputData;
    }
    
     /**
      * Returns the list itself, not a copy, and stores its title in histTitle. A tab index with no
      * matching case, such as -1 when no tab is selected, returns a new empty list and leaves
      * histTitle unchanged.
      */
     private ArrayList chose_data(){
        int tab = tabbPanel.getSelectedIndex();
        ArrayList inputData = new ArrayList();
        if (extend_analysis){
            switch(tab){
                //------------------------------------------------------------------------------------------------------------------------------
                    case 0:
                        inputData = lstTotal;
                        histTitle = ResourceBundle.getBundle(language).getString("ALL");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 1:
                        inputData = lstDots;
                        histTitle = ResourceBundle.getBundle(language).getString("DOTS");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 2:
                        inputData = lstSmallB;
                        histTitle = ResourceBundle.getBundle(language).getString("SMALLBLOBS");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 3:
                        inputData = lstCurly;
                        histTitle = ResourceBundle.getBundle(language).getString("CURLYTRACKS");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 4:
                        inputData = lstHeavyB;
                        histTitle = ResourceBundle.getBundle(language).getString("HEAVYBLOBS");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 5:
                        inputData = lstHeavyT;
                        histTitle = ResourceBundle.getBundle(language).getString("HEAVYTRACKS");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------                    
                    case 6:
                        inputData = lstStraight;
                        histTitle = ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    default:
                        break;
                }
            }else if (!extend_analysis){
                // In the simple view, case 3 returns lstDots under the gamma title and case 4
                // returns lstOther, matching what those tabs draw.
                switch(tab){
                //------------------------------------------------------------------------------------------------------------------------------
                    case 0:
                        inputData = lstTotal;
                        histTitle = ResourceBundle.getBundle(language).getString("ALL");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 1:
                        inputData = lstAlpha;
                        histTitle = ResourceBundle.getBundle(language).getString("ALPHA");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 2:
                        inputData = lstBeta;
                        histTitle = ResourceBundle.getBundle(language).getString("BETA");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 3:
                        inputData = lstDots;
                        histTitle = ResourceBundle.getBundle(language).getString("GAMA");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    case 4:
                        inputData = lstOther;
                        histTitle = ResourceBundle.getBundle(language).getString("OTHER");
                        break;
                //------------------------------------------------------------------------------------------------------------------------------
                    default:
                        break;
                }
            }
            return inputData;
        }     
        /**
         * Appends zeros to array until it reaches the length of lstTotal. For example, with
         * lstTotal of size 5, a list of size 2 gains zeros at indices 2, 3 and 4. A list of equal
         * or greater length is left unchanged. The zeros are autoboxed to Integer, matching what
         * createData casts.
         */
        private void fillArrays2sameLenght(ArrayList array){
            int arraySize=lstTotal.size();
            for(int x=array.size(); x < arraySize; x++){
                    array.add(x, 0);
            }
        }    
    //----------------------------------------------------------------------------------------------------------------
    // * Plot histogram window.
    //----------------------------------------------------------------------------------------------------------------
    private class HSTOnline extends Plot2D {

        /**
         * Every plot built in this class uses a layerCount of 1.
         */
        public HSTOnline(int layerCount) { 
            super(layerCount);
        }
        
        //--------------------------------------------------------------------------------------------------------
        public void update(ArrayList data) {
            // Non-empty data goes through get_histogram_row and then createData, which places
            // entry x at x + 1. An empty list draws a single point at (0, 0), so the plot still
            // gets a line.
            ArrayList lstData = new ArrayList();
            if(!data.isEmpty()){
                lstData = createData(hFuncs.get_histogram_row(data));
            }else{
                Point P = new Point(0.0, 0.0);
                lstData.add(0, P);
            }
            this.deleteLine(0, 0);
            PlotLine line = new PlotLine();
            line.data = lstData;
            this.addLine(line, 0);
            // Colour, line style, grid and axis names are set again on every call, so a changed
            // lineStyle or showGrid appears at the next update(), which the Edit handlers trigger
            // at once.
            this.setlineColor(Color.blue, 0, 0);
            this.setLineStyle(lineStyle, 0);
            this.setShowGrid(showGrid);
            this.setAxisNames(xAxisLabel, yAxisLabel);
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    // * Main panel containing the histogram tabs.
    //----------------------------------------------------------------------------------------------------------------
    private final JPanel mainPanel = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
    /**
     * Tab indices follow the order in which swingLayout adds the plots, and both chose_data and
     * export_histogram depend on that order.
     */
    private final JTabbedPane tabbPanel = new JTabbedPane();
    /**
     * These plots must exist before swingLayout adds them as tabs. Because field initializers run
     * before the constructor body, their place at the end of the class does not matter.
     */
    private final HSTOnline hstTotal = new HSTOnline(1);    
    private final HSTOnline hstDots = new HSTOnline(1);    
    private final HSTOnline hstSmallB = new HSTOnline(1);    
    private final HSTOnline hstCurly = new HSTOnline(1);    
    private final HSTOnline hstHeavyB = new HSTOnline(1);   
    private final HSTOnline hstHeavyT = new HSTOnline(1);    
    private final HSTOnline hstStraight = new HSTOnline(1);   
    /**
     * Alpha and beta plots get tabs only in the simple view; in the extended view they are never
     * shown or refreshed.
     */
    private final HSTOnline hstAlpha = new HSTOnline(1); 
    private final HSTOnline hstBeta = new HSTOnline(1); 
}
