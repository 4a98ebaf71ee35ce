/*
 * Shows a live window of volume histograms, one tab per cluster category, that sums each new batch
 * of counts when an observer notifies it. update pulls the per-category count lists from the
 * OnlineVolumesHistogramObserver given to setObserver, adds them bin by bin into running int
 * arrays and copies the sums into the lst lists. When extend_analysis is false, it also folds
 * those lists into alpha, beta and other lists. redrawPlots hands each list to an HSTOnline tab,
 * which turns it into a plot line through hFuncs.get_histogram_row and createData. The File menu
 * saves the selected tab's list, all lists, or the selected plot as a PNG. Edit changes line style
 * and grid and redraws, while Reset zeroes the running sums and clears the plot lines.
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

/** A volume histogram window class.
 *
 */
class OnlineVolumesHistogram extends JFrameWithIcon implements Observer
{
    // Variables
    private String language;            //choosen language
    /**
     * Created in the constructor after the listeners are attached; the listeners only reach it
     * when a menu item is used, so that order works.
     */
    private histFuncs hFuncs;           //histogram's function

    //grafical parameters
    private OnlineVolumesHistogramObserver hVolObs;
    /**
     * Both labels are read from the resource bundle once in the constructor and are applied to
     * every plot on each HSTOnline.update.
     */
    private final String xAxisLabel;
    private final String yAxisLabel;
    /**
     * Holds 1, 2 or 3 as set by the Slim, Normal and Line menu items, and is passed unchanged to
     * Plot2D.setLineStyle on each redraw.
     */
    private int lineStyle = 1;          //styl kresleni grafu
    private boolean showGrid = true;    //zobrazeni mrizky

    /**
     * True gives seven tabs, one per cluster type; false gives five tabs: total, alpha, beta,
     * gamma and other. It fixes the tab order, so every switch on getSelectedIndex in this class
     * depends on it.
     */
    private final boolean extend_analysis;

    /**
     * Set by chose_data to the localized title of the tab whose data is being exported.
     */
    private String histTitle;           //nazev histogramu

    //data
    private int[] dataTotalInt = new int[15000];
    /**
     * Like dataTotalInt, each array holds running per-bin sums for one category, kept across
     * update calls until Reset replaces it; bin x of each new batch is added at index x, so a
     * batch can use at most 15000 bins.
     */
    private int[] dataDotInt = new int[15000];
    private int[] dataSmallBlobslInt = new int[15000];
    private int[] dataCurlyTracksInt = new int[15000];
    private int[] dataHeavyBlobsInt = new int[15000];
    private int[] dataHeavyTracksInt = new int[15000];
    private int[] dataStraightTracksInt = new int[15000];

    /**
     * Snapshots of the running sums, rebuilt from scratch on every update; the plots, exports and
     * chose_data read these. swingLayout gives the first seven empty lists, while lstAlpha,
     * lstBeta and lstOther stay null until the first update.
     */
    ArrayList lstTotal;
    ArrayList lstDots;
    ArrayList lstSmallB;
    ArrayList lstCurly;
    ArrayList lstHeavyB;
    ArrayList lstHeavyT;
    ArrayList lstStraight;
    /**
     * Derived lists filled only when extend_analysis is false; in extended mode update leaves them
     * as fresh empty lists.
     */
    ArrayList lstAlpha;
    ArrayList lstBeta;
    ArrayList lstOther;

    // menu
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
     * Has no items of its own; the mouseClicked handler added in listeners performs the reset when
     * the menu is clicked.
     */
    private final JMenu menuReset = new JMenu("Reset");

    /**
     * With extend_analysis false, 0 makes alpha the sum of small blobs, heavy blobs and heavy
     * tracks, beta a single zero bin, and other curly plus straight tracks. Any other value makes
     * alpha heavy blobs plus heavy tracks, beta small blobs plus curly tracks, and other the
     * straight-track list itself.
     */
    private final int radiationSource;

    //GUI components
    private final JPanel mainPanel = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));

    /**
     * The tab order is set in swingLayout; chose_data and export_histogram map getSelectedIndex
     * back to a list or plot by that order.
     */
    private final JTabbedPane tabbPanel = new JTabbedPane();
    /**
     * Each HSTOnline draws one line on layer 0. In the non-extended view, hstDots is the gamma tab
     * and hstStraight the other tab, while hstSmallB through hstHeavyT get no tab; in the extended
     * view, hstAlpha and hstBeta get no tab.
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

    /** Creates the menu bar.
     */
    private void createMenu()
    {
        // Called from swingLayout, which the constructor runs only after setting language, because
        // every label below is looked up in the bundle that language names.
        setJMenuBar(mainMenuBar);
        //-------------------menu File--------------------------------------//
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
        //-------------------menu Edit--------------------------------------//
        mainMenuBar.add(menuEdit);
        menuEdit.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_VISAGE"));
        menuEdit.add(menuEditLinestyle);
        menuEditLinestyle.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE"));
        menuEditLinestyle.add(menuEditLinestyleSlim);
        menuEditLinestyleSlim.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_SLIM"));
        // The three style items share lineStyleGroup so only one is selected at a time; Slim
        // starts selected to match the initial lineStyle of 1.
        lineStyleGroup.add(menuEditLinestyleSlim);
        menuEditLinestyleSlim.setSelected(true);
        menuEditLinestyle.add(menuEditLinestyleNormal);
        menuEditLinestyleNormal.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_NORMAL"));
        lineStyleGroup.add(menuEditLinestyleNormal);
        menuEditLinestyle.add(menuEditLineStyleLine);
        menuEditLineStyleLine.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_LINE"));
        lineStyleGroup.add(menuEditLineStyleLine);
        menuEdit.add(menuEditGrid);
        // Starts checked to match the initial showGrid of true, so the first click turns the grid
        // off.
        menuEditGrid.setSelected(true);
        menuEditGrid.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_GRID"));
        // --------------------reset on one click------------------------
        mainMenuBar.add(menuReset);
    }

    /** Creates main Java SWING window layout.
     */
    private void swingLayout()
    {
        //************menu
        createMenu();
        // Keeps the window at least 650 by 320 pixels regardless of the plot sizes.
        Dimension minDim = new Dimension(650, 320);
        setMinimumSize(minDim);
        // The seven base lists start empty so that chose_data and the single-list export have a
        // list to hand out before any update.
        lstTotal = new ArrayList();
        lstDots = new ArrayList();
        lstSmallB = new ArrayList();
        lstCurly = new ArrayList();
        lstHeavyB = new ArrayList();
        lstHeavyT = new ArrayList();
        lstStraight = new ArrayList();

        // Tab order here must match the index cases in chose_data and export_histogram. In this
        // mode, every tab title except the first is a fixed English string.
        if (extend_analysis)
        {
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), hstTotal);
            tabbPanel.addTab("Dots", hstDots);
            tabbPanel.addTab("Small blobs", hstSmallB);
            tabbPanel.addTab("Curlytracks", hstCurly);
            tabbPanel.addTab("Heavyblobs", hstHeavyB);
            tabbPanel.addTab("Heavytracks", hstHeavyT);
            tabbPanel.addTab("Straighttracks", hstStraight);
        }
        else if(!extend_analysis)
            {

            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), hstTotal);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALPHA"), hstAlpha);
            tabbPanel.addTab("Beta", hstBeta);
            // The Gamma tab shows hstDots and the Other tab shows hstStraight, which redrawPlots
            // fills from lstOther in this mode.
            tabbPanel.addTab("Gamma", hstDots);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_OTHER"), hstStraight);
            }

        //************main panel
        mainPanel.add(tabbPanel);
        add(mainPanel);
        pack();
    }

    /** Setup listeners for all visual elements on this window.
     */
    private void listeners()
    {
        //Event for menu file export to file----------------
        menuFileExportData.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Saves only the selected tab's list. The writer is chosen by the description of
                // the filter picked in the dialog: one containing xls goes to export_data_xls, one
                // containing ASCII goes to export_data_txt, and anything else saves nothing.
                FileFilter[] filter = new FileFilter[2];
                filter[0] = new ExtFileFilter("MS Excel (*.xls)", ".xls");
                filter[1] = OpenSaveFileDialog.ASCII_MATRIX;
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.
                        getBundle(language).getString("DIALOG_SAVE2FILE"), filter);

                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                // A cancelled dialog gives a null cesta, which is why the null check below tests
                // getSelectedFile() and not this string.
                //xls file selected
                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls"))
                {
                    // show adds ".xls" when the name lacks it, so the existence check tests the
                    // same name that is written.
                    boolean exists = new File(cesta).exists();
                    // chose_data returns the live list of the selected tab, or an empty list if
                    // the index matches no case.
                    ArrayList inputData = chose_data();
                    if (exists)
                    {
                        int response = JOptionPane.showConfirmDialog(rootPane,
                            ResourceBundle.getBundle(SimplePreviewView.language)
                            .getString("MSG_FILE_EXISTS"),
                            ResourceBundle.getBundle(SimplePreviewView.language)
                            .getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        // Only YES_OPTION, which is 0, writes the file; No or closing the confirm
                        // dialog leaves the existing file untouched.
                        switch (response)
                        {
                            case 0:
                                hFuncs.export_data_xls(cesta, inputData, 0);
                                break;
                        }
                    }
                    else
                    {
                        hFuncs.export_data_xls(cesta, inputData, 0);
                    }
                    // The last directory is stored even when the user declined to overwrite, since
                    // this runs after the confirm branch either way.
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } // txt file selected
                else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII"))
                  {
                    // Same overwrite check as the xls branch, but the list is written through
                    // export_data_txt.
                    boolean exists = new File(cesta).exists();
                    ArrayList inputData = chose_data();
                    if (exists)
                    {
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        switch (response)
                        {
                            case 0:
                                hFuncs.export_data_txt(cesta, inputData);
                                break;
                        }
                    }
                    else
                    {
                        hFuncs.export_data_txt(cesta, inputData);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }
        });
        //Event for menu file export ALL DATA to file
        menuFileExportAllData.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Saves every category list side by side in one file; which lists are written
                // depends on extend_analysis.
                FileFilter[] filter = new FileFilter[2];
                filter[0] = new ExtFileFilter("MS Excel (*.xls)", ".xls");
                filter[1] = OpenSaveFileDialog.ASCII_MATRIX;
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.
                        getBundle(language).getString("DIALOG_SAVE2FILE"), filter);

                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                //correction of lenght of all lists
                fillArrays2sameLenght(lstDots);
                fillArrays2sameLenght(lstSmallB);
                fillArrays2sameLenght(lstCurly);
                fillArrays2sameLenght(lstHeavyB);
                fillArrays2sameLenght(lstHeavyT);
                fillArrays2sameLenght(lstStraight);
                fillArrays2sameLenght(lstAlpha);
                fillArrays2sameLenght(lstBeta);
                fillArrays2sameLenght(lstOther);
                //other replaces straight
                if (radiationSource == 0 && !extend_analysis)
                    lstStraight = lstOther;
                //xls file selected
                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls"))
                {
                    boolean exists = new File(cesta).exists();
                    if (exists)
                    {
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        switch (response)
                        {
                            case 0:
                                // The xls writer gets nine lists; lstOther is not passed itself.
                                // After an update in non-extended mode, the lstStraight argument
                                // carries the other data: for source 0 through the assignment
                                // above, and otherwise because update made lstOther the same list
                                // as lstStraight.
                                hFuncs.export_all_data_xls(cesta, 1, extend_analysis, lstTotal, lstDots, lstSmallB, lstCurly, lstHeavyB, lstHeavyT, lstStraight, lstAlpha, lstBeta);
                                break;
                        }
                    }
                    else
                    {
                        hFuncs.export_all_data_xls(cesta, 1, extend_analysis, lstTotal, lstDots, lstSmallB, lstCurly, lstHeavyB, lstHeavyT, lstStraight, lstAlpha, lstBeta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } // txt file selected
                else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII"))
                  {
                    // The text branch writes through the local export_all_data_txt instead of an
                    // hFuncs method, after the same overwrite check.
                    boolean exists = new File(cesta).exists();
                    if (exists)
                    {
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        switch (response)
                        {
                            case 0:
                                export_all_data_txt(cesta);
                                break;
                        }
                    }
                    else
                    {
                        export_all_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // Writes each list through hFuncs.export_list into one BufferedWriter, in tab order.
            // An empty list first gets a "0;" entry so it still contributes a value. If the file
            // cannot be opened, the error is logged and nothing is written.
            private void export_all_data_txt(String cesta)
            {
                FileWriter fstream = null;

                try
                {
                    fstream = new FileWriter(cesta);
                }
                catch(IOException ex)
                {
                    // Errors here are logged under the histogram class's logger, as in the rest of
                    // this method.
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }

                BufferedWriter out = new BufferedWriter(fstream);
                // export listu
                if (extend_analysis)
                {
                    // Extended order is total, dots, small blobs, curly tracks, heavy blobs, heavy
                    // tracks and straight tracks, matching the tab order.
                    if (lstTotal.isEmpty())
                        try
                        {
                            // A failed write is logged and the export goes on with the next list.
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    hFuncs.export_list(lstTotal, out);
                    if (lstDots.isEmpty())
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    hFuncs.export_list(lstDots, out);
                    if (lstSmallB.isEmpty())
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    hFuncs.export_list(lstSmallB, out);
                    if (lstCurly.isEmpty())
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    hFuncs.export_list(lstCurly, out);
                    if (lstHeavyB.isEmpty())
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    hFuncs.export_list(lstHeavyB, out);
                    if (lstHeavyT.isEmpty())
                    {
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstHeavyT, out);
                    if (lstStraight.isEmpty())
                    {
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstStraight, out);
                }
                else if(!extend_analysis)
                    {
                    // Non-extended order is total, alpha, beta, gamma (lstDots) and other, again
                    // the tab order.
                    if (lstTotal.isEmpty())
                    {
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstTotal, out);
                    if (lstAlpha.isEmpty())
                    {
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstAlpha, out);
                    if (lstBeta.isEmpty())
                    {
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstBeta, out);
                    if (lstDots.isEmpty())
                    {
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstDots, out);
                    if (lstOther.isEmpty())
                    {
                        try
                        {
                            out.write("0;");
                        }
                        catch(IOException ex)
                        {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    hFuncs.export_list(lstOther, out);
                }

                try
                {
                    // Closing flushes the BufferedWriter and closes the underlying FileWriter, so
                    // the buffered text reaches the file only here.
                    out.close();
                }
                catch(IOException ex)
                {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        //menu event to export data to picture (*.png)
        menuFileExportPicture.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Saves the plot of the selected tab as a PNG, showing the tab's localized title
                // only while the image is written.
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.
                        getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);

                // Only the selected file is tested here, because this dialog offers the single PNG
                // filter.
                if (dialog.getDialog().getSelectedFile() != null)
                {
                    boolean exists = new File(cesta).exists();
                    if (exists)
                    {
                        int response = JOptionPane.showConfirmDialog(rootPane,
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        switch (response)
                        {
                            case 0:    //yes
                                export_histogram(cesta);
                                break;
                        }
                    }
                    else
                    {
                        export_histogram(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            private void export_histogram(String cesta)
            {
                // A ".png" extension is added only when the name lacks one, as the caller does
                // before its existence check.
                if (!cesta.endsWith(".png"))
                {
                    cesta = cesta + ".png";
                }
                // The tab index maps to plots as laid out in swingLayout; an index outside the
                // cases saves nothing.
                int tab = tabbPanel.getSelectedIndex();
                if (!extend_analysis)
                {
                    switch (tab)
                    {
                        case 0:
                            // The title is set only for the saved image and cleared right after,
                            // so the on-screen plot keeps no title.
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
                            // The GAMA image comes from hstDots, matching the Gamma tab added in
                            // swingLayout.
                            hstDots.setGraphTitle(ResourceBundle.getBundle(language).getString("GAMA"));
                            hstDots.savePlotToFile(cesta);
                            hstDots.setGraphTitle("");
                            break;
                        case 4:
                            hstStraight.setGraphTitle(ResourceBundle.getBundle(language).getString("OTHER"));
                            hstStraight.savePlotToFile(cesta);
                            hstStraight.setGraphTitle("");
                            break;
                    }  //zablokuj zobrazeni nazvu
                }
                else
                {
                    switch (tab)
                    {
                        case 0:
                            // Extended-mode cases follow the seven-tab order: total, dots, small
                            // blobs, curly, heavy blobs, heavy tracks, straight.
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
                    }  //zablokuj zobrazeni nazvu
                }
            }
        });   
        //menu File Exit
        menuFileExit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Hides the window instead of disposing it, and reports setExists(false) to the
                // observer, the same signal the window-closing handler sends.
                setVisible(false);
                hVolObs.setExists(false);
            }
        });

        //menu Edit
        //Event to change graph line style
        //italic
        menuEditLinestyleSlim.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // lineStyle is set before redrawPlots so that HSTOnline.update applies the new
                // style to every plot.
                if (menuEditLinestyleSlim.isSelected())
                {
                    lineStyle = 1;
                    // The redraw uses the lists already built, so no observer data is added
                    // again to the running totals.
                    redrawPlots();
                }
            }
        });

        //bold
        menuEditLinestyleNormal.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (menuEditLinestyleNormal.isSelected())
                {
                    // Style 2 for the Normal item, applied through the same redraw.
                    lineStyle = 2;
                    redrawPlots();
                }
            }
        });

        //line
        menuEditLineStyleLine.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (menuEditLineStyleLine.isSelected())
                {
                    // Style 3 for the Line item, passed like the others to Plot2D.setLineStyle.
                    lineStyle = 3;
                    redrawPlots();
                }
            }
        });
        menuEditGrid.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // showGrid follows the check state; either way every plot is redrawn from the
                // current lists.
                if (menuEditGrid.isSelected())
                {
                    showGrid = true;
                    redrawPlots();
                }
                else if (!menuEditGrid.isSelected())
                {
                    showGrid = false;
                    redrawPlots();
                }
            }
        });

        //Event to reset data
        menuReset.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Fresh zero arrays restart the running sums, so the next update counts only its
                // own batch. The lst lists are left as they are until that update rebuilds them.
                dataTotalInt = new int[15000];
                dataDotInt = new int[15000];
                dataSmallBlobslInt = new int[15000];
                dataCurlyTracksInt = new int[15000];
                dataHeavyBlobsInt = new int[15000];
                dataHeavyTracksInt = new int[15000];
                dataStraightTracksInt = new int[15000];

                // deleteLine(0, 0) removes the line at the same indexes HSTOnline.update draws on,
                // for all nine plots, including those without a tab in the current mode.
                hstTotal.deleteLine(0, 0);
                hstDots.deleteLine(0, 0);
                hstSmallB.deleteLine(0, 0);
                hstCurly.deleteLine(0, 0);
                hstHeavyB.deleteLine(0, 0);
                hstHeavyT.deleteLine(0, 0);
                hstStraight.deleteLine(0, 0);
                hstAlpha.deleteLine(0, 0);
                hstBeta.deleteLine(0, 0);
                
                // Clears the menu's selected state so the Reset menu does not stay highlighted
                // after the click.
                menuReset.setSelected(false);
            }
        });
    }

    /** Creates the histogram window.
     * @param radSource radiation source type
     * @param ea extended analysis (tabs per cluster type)
     * @param histName window title
     */
    public OnlineVolumesHistogram(int radSource, boolean ea, String histName)
    {
        // Order matters: language and extend_analysis must be set before swingLayout reads them to
        // build labels and choose the tabs.
        super(histName);  // Titulek okna
        language = SimplePreviewView.language; //Language preference
        
        radiationSource = radSource;
        extend_analysis = ea;
        // Both axis labels come from the bundle named by language, like the menu texts.
        xAxisLabel = ResourceBundle.getBundle(language).getString("histogram_VOLUME");
        yAxisLabel = ResourceBundle.getBundle(language).getString("histogram_COUNT");

        swingLayout();
        listeners();

        hFuncs = new histFuncs();

        // Closing the window also reports setExists(false), so hVolObs must be set before the user
        // can close it.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {

                hVolObs.setExists(false);
            }
        });
    }

    /**
     * Must be called before the first update, before Exit is chosen and before the window is
     * closed, because each of these reads hVolObs.
     */
    public void setObserver(OnlineVolumesHistogramObserver ob)
    {
        hVolObs = ob;
    }

    /** Redraws the plots from the current lists without adding observer data.
     */
    private void redrawPlots()
    {
        // lstOther stays null until the first update assigns it; until then a style or grid change
        // draws nothing.
        if (lstOther == null)
        {
            return;
        }
        // Each tab's plot is redrawn from its list; in non-extended mode hstStraight shows
        // lstOther and hstDots the gamma data.
        if (extend_analysis)
        {
            hstTotal.update(lstTotal);
            hstDots.update(lstDots);
            hstSmallB.update(lstSmallB);
            hstCurly.update(lstCurly);
            hstHeavyB.update(lstHeavyB);
            hstHeavyT.update(lstHeavyT);
            hstStraight.update(lstStraight);
        }
        else
        {
            hstTotal.update(lstTotal);
            hstDots.update(lstDots);
            hstBeta.update(lstBeta);
            hstAlpha.update(lstAlpha);
            hstStraight.update(lstOther);
        }
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable ob, Object object)
    {
        // getHistData must supply at least seven lists in the order total, dots, small blobs,
        // curly, heavy blobs, heavy tracks, straight, each holding Integer values.
        ArrayList data = hVolObs.getHistData();

        //getting lists from obejcts data
        ArrayList totalList = (ArrayList) data.get(0);
        ArrayList dotList = (ArrayList) data.get(1);
        ArrayList smallBList = (ArrayList) data.get(2);
        ArrayList curlyList = (ArrayList) data.get(3);
        ArrayList heavyBList = (ArrayList) data.get(4);
        ArrayList heavyTList = (ArrayList) data.get(5);
        ArrayList straightList = (ArrayList) data.get(6);

        // All ten lists are replaced by new ones, so a list handed out earlier, such as by
        // chose_data, keeps its old contents.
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

        //data modification for histogram plotting
        for (int x = 0; x < totalList.size() - 1; x++)
        {
            // Element 0 of each incoming list is skipped, and element x+1 is added into bin x. For
            // example, totalList [a, 4, 7] with dataTotalInt starting [1, 2] gives bins [5, 9],
            // and lstTotal becomes [5, 9]. Every other list must be at least as long as totalList,
            // and totalList can hold at most 15001 entries. An empty totalList skips the loop and
            // leaves every list empty.
            dataTotalInt[x] = dataTotalInt[x] + ((Integer) totalList.get(x + 1));
            dataDotInt[x] = dataDotInt[x] + ((Integer) dotList.get(x + 1));
            dataSmallBlobslInt[x] = dataSmallBlobslInt[x] + ((Integer) smallBList.get(x + 1));
            dataCurlyTracksInt[x] = dataCurlyTracksInt[x] + ((Integer) curlyList.get(x + 1));
            dataHeavyBlobsInt[x] = dataHeavyBlobsInt[x] + ((Integer) heavyBList.get(x + 1));
            dataHeavyTracksInt[x] = dataHeavyTracksInt[x] + ((Integer) heavyTList.get(x + 1));
            dataStraightTracksInt[x] = dataStraightTracksInt[x] + ((Integer) straightList.get(x + 1));

            //adding data to ArrayList
            lstTotal.add(x, dataTotalInt[x]);
            lstDots.add(x, dataDotInt[x]);
            lstSmallB.add(x, dataSmallBlobslInt[x]);
            lstCurly.add(x, dataCurlyTracksInt[x]);
            lstHeavyB.add(x, dataHeavyBlobsInt[x]);
            lstHeavyT.add(x, dataHeavyTracksInt[x]);
            lstStraight.add(x, dataStraightTracksInt[x]);
        }

        //computing alpha, beta and other
        if(!extend_analysis && radiationSource == 0)
            {
            //alpha
            lstAlpha = hFuncs.sumLists(lstSmallB, lstHeavyB, lstHeavyT);
            //beta
            int x = 0;
            // For source 0, beta is a single zero bin at index 0, so its plot and export show zero
            // counts.
            lstBeta.add(x, 0);
            //other (straight tracks + curly tracks)
            lstOther = hFuncs.sumLists(lstCurly, lstStraight);
        }
        else
            if(!extend_analysis && radiationSource != 0)
            {
            //alpha
            lstAlpha = hFuncs.sumLists(lstHeavyB, lstHeavyT);
            //beta
            lstBeta = hFuncs.sumLists(lstSmallB, lstCurly);
            //other (gama in dotlist)
            lstOther = lstStraight;
        }

        //update plot

        redrawPlots();
    }

    /** Inner class Plot2D - updates graph using new data.
     */
    private class HSTOnline extends Plot2D
    {
        /**
         * layerCount goes to Plot2D unchanged; every instance in this class uses 1 and draws only
         * on layer 0.
         */
        public HSTOnline(int layerCount)
        {
            super(layerCount);
        }

        /**
         * Replaces the plotted line with one built from data: hFuncs.get_histogram_row turns the
         * list into a row that createData converts to points, and an empty list becomes a single
         * point at (0, 0) so there is still a line to draw. Style, grid and axis labels are
         * reapplied from the outer window's fields on every call, so menu changes show up on the
         * next redraw.
         */
        public void update(ArrayList data)
        {
            ArrayList lstData = new ArrayList();

            //histogram row from the data, or a single zero point for empty data
            if (!data.isEmpty())
            {
                lstData = createData(OnlineVolumesHistogram.this.hFuncs.get_histogram_row(data));
            }
            else
            { //Vector pro nulove data
                Point P = new Point(0.0, 0.0);
                lstData.add(0, P);
            }

            //set grapic parameters
            deleteLine(0, 0);

            // The old line is deleted just before this so repeated updates keep a single line on
            // layer 0.
            PlotLine line = new PlotLine();
            line.data = lstData;

            addLine(line, 0);
            setlineColor(Color.blue, 0, 0);
            setLineStyle(OnlineVolumesHistogram.this.lineStyle, 0);
            setShowGrid(OnlineVolumesHistogram.this.showGrid);
            setAxisNames(OnlineVolumesHistogram.this.xAxisLabel, OnlineVolumesHistogram.this.yAxisLabel);
        }
    }

    //---------------- pomocne funkce -------------------/
    
    /** Transform data type from ArrayList to ArrayList of Points.
     */
    private ArrayList createData(ArrayList dataInput)
    {
       // Points are numbered from 1: input [5, 3] gives (1, 5) and (2, 3). Each element must be an
       // Integer, or the cast throws ClassCastException.
       ArrayList outputData = new ArrayList();

        for (int x = 0; x < dataInput.size(); x++)
        {
            Point bod = new Point();
            bod.x = (x + 1);
            bod.y = (Integer) dataInput.get(x);
           outputData.add(x,bod);
        }
       return outputData;
    }

    /** Chose a data array depending at the selected tab.
     */
    private ArrayList chose_data()
    {
        // Maps the selected tab to its list and sets histTitle. An index outside the cases, such
        // as -1 when no tab is selected, returns the empty list made here.
        int tab = tabbPanel.getSelectedIndex();
        ArrayList inputData = new ArrayList();
        if (extend_analysis)
        {
            switch (tab)
            {
                case 0:
                    // Returns the list itself, not a copy, so the export reads whatever update
                    // last stored there.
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
        }
        else
            if(!extend_analysis)
                {
            switch (tab)
            {
                case 0:
                    inputData = lstTotal;
                    histTitle = ResourceBundle.getBundle(language).getString("ALL");
                    break;
                case 1:
                    // Alpha, beta and other are exported only in this mode, matching the five tabs
                    // added in swingLayout.
                    inputData = lstAlpha;
                    histTitle = ResourceBundle.getBundle(language).getString("ALPHA");
                    break;
                case 2:
                    inputData = lstBeta;
                    histTitle = ResourceBundle.getBundle(language).getString("BETA");
                    break;
                case 3:
                    inputData = lstDots;
                    histTitle = ResourceBundle.getBundle(language).getString("GAMA");
                    break;
                case 4:
                    inputData = lstOther;
                    histTitle = ResourceBundle.getBundle(language).getString("OTHER");
                    break;
            }
        }
        return inputData;
    }

    /** Filling arrays to defined size.
     */
    private void fillArrays2sameLenght(ArrayList array)
    {
        // lstTotal's size is the target, and a list already that long or longer is left unchanged.
        // For example, with lstTotal at 4 entries, a list of 2 gets zeros added at indexes 2 and
        // 3.
        int arraySize = lstTotal.size();
        for (int x = array.size(); x < arraySize; x++)
        {
            array.add(x, 0);
        }
    }
}
