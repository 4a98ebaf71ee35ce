/*
 * Collects one set of particle counts per frame from an observer and shows them live in tabs, each
 * with two plots. The upper plot shows count against frame number, and the lower one shows how
 * many frames had each count. The constructor builds the layout and then the listeners, and
 * setObserver must be called before any frame arrives or any exit, close or reset happens, because
 * those paths dereference hRateObs. Each update with an observable appends one value to every list
 * at index frameNumber and redraws all plots. The export menus and the picture menus use the
 * selected tab index to pick a list or a plot, so the tab order built in swingLayout must match
 * every switch on that index. Exports write the raw lists or the count frequency tables to .xls
 * through Apache POI or to space-separated text, and write plots to PNG.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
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
 * A Swing frame that implements java.util.Observer, so an Observable can push each new frame into
 * update. The analysis mode is fixed at construction and decides the tabs, the lists that are
 * filled and the export column layouts for the frame's whole life.
 */
@SuppressWarnings("ResultOfObjectAllocationIgnored")
class OnlineRateHistogram extends JFrameWithIcon implements Observer {

    /**
     * Used as a ResourceBundle base name, and every visible string is looked up again through
     * getBundle(language) at the point of use rather than being cached.
     */
    private final String language; //promenna ze SimplePreviewView urcujici zvoleny jazyk aplikace.
    private final histFuncs hFuncs; //zavolame si tridu pro praci s histogramy.
    /**
     * Next insertion index for every per-frame list. update adds at this index and then increments
     * it, and Reset sets it back to 0. It must equal the lists' size, because ArrayList.add(index,
     * value) throws IndexOutOfBoundsException when the index is past the end.
     */
    private int frameNumber = 0; //promenna, do ktere se nam uklada cislo snimku.
    /**
     * Stays null until setObserver is called. update reads getHistData from it, Reset writes
     * setHistData, and Exit and window closing call setExists(false) on it.
     */
    private OnlineRateHistogramObserver hRateObs; //deklarace promenne observeru
    private String xLabel; //popatek osy X.
    private String yLabel; //popisek osy Y.
    private String xLabelMod; //popisek modove osy X.
    private String yLabelMod; //popisek modove osy Y.
    /**
     * Passed to every HSTOnline at its next redraw: 1 is set by the Slim item and 2 by the Normal
     * item. The default of 1 matches Slim being preselected in swingLayout.
     */
    private int lineStyle = 1; //zvolena sila cary v grafu.
    /**
     * Read by HSTOnline.update on each redraw. The default of true matches menuEditGrid starting
     * selected.
     */
    private boolean showGrid = true; //boolova promenna urcujici zda je zobrazena mrizka na grafu.
    /**
     * When true, the frame has seven tabs, one per raw category. When false, it has five tabs and
     * also fills the derived alpha, beta and other lists in update. The same flag is checked again
     * in every export method and picture method.
     */
    private final boolean extend_analysis; //boolova promenna urcujici zda v rozsirene nebo zakladni verzi programu.

    // <editor-fold defaultstate="collapsed" desc=" List definition ">
    ArrayList lstTotal; //list s hodnotami sumy vsech castic.
    /**
     * Each list, including lstTotal above, holds one Long per received frame in arrival order.
     * Every export casts the elements with (Long). lstAlpha, lstBeta and lstOther are filled only
     * when extend_analysis is false, and stay empty otherwise.
     */
    ArrayList lstDots; //list s hodnotami vsech bodovych udalosti.
    ArrayList lstSmallB; //list s hodnotami vsech malych blobu v obrazku.
    ArrayList lstCurly; //list s hodnotami vsech kridlatych stop v obrazku.
    ArrayList lstHeavyB; //list s hodnotami vsech tezkych blobu v obrazku.
    ArrayList lstHeavyT; //list s hodnotami vsech tezkych stop v obrazku.
    ArrayList lstStraight; //list s hodnotami vsech rovnych stop v obrazku.
    ArrayList lstAlpha; //list s hodnotami vsech alfa castic v obrazku.
    ArrayList lstBeta; //list s hodnotami vsech beta stop v obrazku.
    ArrayList lstOther; //list s hodnotami vsech ostatnich castic v obrazku.
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Menu definition ">
    private final JMenuBar mainMenuBar = new JMenuBar(); //menu bar v hlavnim okne.
    private final JMenu menuFile = new JMenu(); //menu file.
    private final JMenuItem menuFileExportData = new JMenuItem(); //menu export dat - pouze zobrazenych.
    private final JMenuItem menuFileExportAllData = new JMenuItem(); //menu export vsech dat.
    private final JMenuItem menuFileExportHistData = new JMenuItem(); //menu export prave zobrazeneho histogramu.
    private final JMenuItem menuFileExportAllHistData = new JMenuItem(); //menu export vsech histogramu.
    private final JMenuItem menuFileExportUpperPicture = new JMenuItem(); //menu export a ulozeni horniho grafu.
    private final JMenuItem menuFileExportBottomPicture = new JMenuItem(); //menu export a ulozeni dolniho grafu.
    private final JMenuItem menuFileExit = new JMenuItem(); //prvek menu exit a cancel v menu file.
    /**
     * Placed directly on the menu bar with no items, and driven by a mouse listener in listeners()
     * instead of an action listener.
     */
    private final JMenu menuReset = new JMenu("Reset"); //menu tlacitko umoznujici vynulovat vsechna picka.
    private final JMenu menuEdit = new JMenu(); //menu tlacitko edit.
    private final JMenu menuEditLinestyle = new JMenu(); //menu set line style
    private final JRadioButtonMenuItem menuEditLinestyleSlim = new JRadioButtonMenuItem(); //menu tlacitko slim.
    private final JRadioButtonMenuItem menuEditLinestyleNormal = new JRadioButtonMenuItem(); //menu tlacitko normal.
    private final JCheckBoxMenuItem menuEditGrid = new JCheckBoxMenuItem(); //menu pro show Grid on/off.
    /**
     * Holds the Slim and Normal items so that selecting one clears the other.
     */
    private final ButtonGroup lineStyleGroup = new ButtonGroup(); //grupovani promennych, aby vzdy byla zvolena jen jedna jako zobrazena.
    // </editor-fold>
    private final int radiationSource; //deklarace zdroje zareni
    // <editor-fold defaultstate="collapsed" desc=" MainPanel Definition ">
    private final JPanel mainPanel = new JPanel(new MigLayout("", "[grow,fill]", "[][grow,fill]"));
    private final JTabbedPane tabbPanel = new JTabbedPane();
    /**
     * Hidden red warning, made visible by update once lstTotal reaches 10000 entries. Nothing
     * hides it again.
     */
    private final JLabel lblHistSizeState = new JLabel();
    // <editor-fold defaultstate="collapsed" desc=" GraphPanel Definition ">
    private final HSTOnline hstTotal = new HSTOnline(1); //hexogram poctu vsech casic.
    private final HSTOnline hstDots = new HSTOnline(1); //hexogram poctu vsech bodovych udalosti.
    private final HSTOnline hstSmallB = new HSTOnline(1); //hexogram poctu vsech malych blobu.
    private final HSTOnline hstCurly = new HSTOnline(1); //hexogram poctu vsech kridlatych stop.
    private final HSTOnline hstHeavyB = new HSTOnline(1); //hexogram poctu vsech tezkych blobu.
    private final HSTOnline hstHeavyT = new HSTOnline(1); //hexogram poctu vsech tezkych stop.
    private final HSTOnline hstStraight = new HSTOnline(1); //hexogram poctu vsech rovnych stop.
    private final HSTOnline hstAlpha = new HSTOnline(1); //hexogram poctu vsech alfa castic.
    private final HSTOnline hstBeta = new HSTOnline(1); //hexogram poctu vsech beta castic.
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" ModGraphPanel Definition ">
    private final HSTOnline hstModTotal = new HSTOnline(1); //hexogram modu poctu vsech casic.
    private final HSTOnline hstModDots = new HSTOnline(1); //hexogram modu poctu vsech bodovych udalosti.
    private final HSTOnline hstModSmallB = new HSTOnline(1); //hexogram modu poctu vsech malych blobu.
    private final HSTOnline hstModCurly = new HSTOnline(1); //hexogram modu poctu vsech kridlatych stop.
    private final HSTOnline hstModHeavyB = new HSTOnline(1); //hexogram modu poctu vsech tezkych blobu.
    private final HSTOnline hstModHeavyT = new HSTOnline(1); //hexogram modu poctu vsech tezkych stop.
    private final HSTOnline hstModStraight = new HSTOnline(1); //hexogram modu poctu vsech rovnych stop.
    private final HSTOnline hstModAlpha = new HSTOnline(1); //hexogram modu poctu vsech alfa castic.
    private final HSTOnline hstModBeta = new HSTOnline(1); //hexogram modu poctu vsech beta stop.
    // </editor-fold>
    // </editor-fold>

    private void swingLayout() {
        // Minimum frame size in pixels. pack() at the end cannot shrink the frame below this.
        final Dimension minDim = new Dimension(650, 455);
        setMinimumSize(minDim);
        // <editor-fold defaultstate="collapsed" desc=" List defaults ">
        lstTotal = new ArrayList();//list s hodnotami vsech casic.
        lstDots = new ArrayList(); //list s hodnotami vsech bodovych udalosti.
        lstSmallB = new ArrayList(); //list s hodnotami vsech malych blobu v obrazku.
        lstCurly = new ArrayList(); //list s hodnotami vsech kridlatych stop v obrazku.
        lstHeavyB = new ArrayList(); //list s hodnotami vsech tezkych blobu v obrazku.
        lstHeavyT = new ArrayList(); //list s hodnotami vsech tezkych stop v obrazku.
        lstStraight = new ArrayList(); //list s hodnotami vsech rovnych stop v obrazku.
        lstAlpha = new ArrayList(); //list s hodnotami vsech alfa castic v obrazku.
        lstBeta = new ArrayList(); //list s hodnotami vsech beta stop v obrazku.
        lstOther = new ArrayList(); //list s hodnotami vsech ostatnich castic v obrazku.
        // </editor-fold>
        //<editor-fold defaultstate="collapsed" desc=" Labels ">
        xLabel = ResourceBundle.getBundle(language).getString("histogram_FRAME");
        yLabel = ResourceBundle.getBundle(language).getString("histogram_COUNT");
        xLabelMod = ResourceBundle.getBundle(language).getString("histogram_modX");
        yLabelMod = ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT");
        //</editor-fold>
        // <editor-fold defaultstate="collapsed" desc=" Menu definition ">
        setJMenuBar(mainMenuBar);
        mainMenuBar.add(menuFile);
        menuFile.setText(ResourceBundle.getBundle(language).getString("MENU_FILE"));
        menuFile.add(menuFileExportData);
        menuFileExportData.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_DATA"));
        menuFile.add(menuFileExportAllData);
        menuFileExportAllData.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_FILE_EXPORT_ALL_DATA"));
        menuFile.add(menuFileExportHistData);
        menuFileExportHistData.setText(ResourceBundle.getBundle(language).getString("histogram_rate_MENU_EXPORT_HIST_DATA"));
        menuFile.add(menuFileExportAllHistData);
        menuFileExportAllHistData.setText(ResourceBundle.getBundle(language).getString("histogram_rate_MENU_EXPORT_ALL_HIST_DATA"));
        menuFile.add(menuFileExportUpperPicture);
        menuFileExportUpperPicture.setText(ResourceBundle.getBundle(language).getString("histogram_rate_MENU_EXPORT_UPPER_PICTURE"));
        menuFile.add(menuFileExportBottomPicture);
        menuFileExportBottomPicture.setText(ResourceBundle.getBundle(language).getString("histogram_rate_MENU_EXPORT_BOTTOM_PICTURE"));
        menuFile.addSeparator();
        menuFile.add(menuFileExit);
        menuFileExit.setText(ResourceBundle.getBundle(language).getString("MENU_FILE_EXIT"));

        mainMenuBar.add(menuEdit);
        menuEdit.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_VISAGE"));
        menuEdit.add(menuEditLinestyle);
        menuEditLinestyle.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE"));
        menuEditLinestyle.add(menuEditLinestyleSlim);
        menuEditLinestyleSlim.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_SLIM"));
        lineStyleGroup.add(menuEditLinestyleSlim); //menu item se muze zvolit jen jedno.
        menuEditLinestyleSlim.setSelected(true); //nastaveni defaultni hodnoty, aby byla zvolena.
        menuEditLinestyle.add(menuEditLinestyleNormal);
        menuEditLinestyleNormal.setText(ResourceBundle.getBundle(language).getString("histogram_MENU_LINESTYLE_NORMAL"));
        lineStyleGroup.add(menuEditLinestyleNormal);
        menuEdit.add(menuEditGrid);
        menuEditGrid.setSelected(true); //nastaveni defaultni hodnoty, aby byla zvolena.
        menuEditGrid.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_GRID"));

        // Added with no child items, so it behaves like a plain button on the bar (see its mouse
        // listener).
        mainMenuBar.add(menuReset);
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc=" GraphPanel defines ">
        if (extend_analysis) {// pouze pokud je true pridat tabulky grafu.
        // Each tab panel stacks the count plot above the frequency plot. "wrap" ends the first
        // row, and both rows grow to share the height.
        final JPanel helpPanelTotal = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab(ResourceBundle.getBundle(language).getString("histogram_TAB_ALL"), helpPanelTotal);
                helpPanelTotal.add(hstTotal, "wrap");
                helpPanelTotal.add(hstModTotal);   //spocita a zobrazi modovy histogram.   
            }
            final JPanel helpPanelDots = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab("Dots", helpPanelDots);
                helpPanelDots.add(hstDots, "wrap");
                helpPanelDots.add(hstModDots);   //spocita a zobrazi modovy histogram.   
            }
            final JPanel helpPanelSmallblobs = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab("Small blobs", helpPanelSmallblobs);
                helpPanelSmallblobs.add(hstSmallB, "wrap");
                helpPanelSmallblobs.add(hstModSmallB);   //spocita a zobrazi modovy histogram.   
            }
            // Adding the plots before or after addTab gives the same result, because the panel is
            // filled either way before the frame is shown.
            final JPanel helpPanelCurlytracks = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                helpPanelCurlytracks.add(hstCurly, "wrap");
                helpPanelCurlytracks.add(hstModCurly);   //spocita a zobrazi modovy histogram 
                tabbPanel.addTab("Curlytracks", helpPanelCurlytracks);
            }
            final JPanel helpPanelHeavyblobs = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab("Heavyblobs", helpPanelHeavyblobs);
                helpPanelHeavyblobs.add(hstHeavyB, "wrap");
                helpPanelHeavyblobs.add(hstModHeavyB);   //spocita a zobrazi modovy histogram.   
            }
            final JPanel helpPanelHeavytracks = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab("Heavytracks", helpPanelHeavytracks);
                helpPanelHeavytracks.add(hstHeavyT, "wrap");
                helpPanelHeavytracks.add(hstModHeavyT);   //spocita a zobrazi modovy histogram.
            }
            final JPanel helpPanelStraighttracks = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab("Straighttracks", helpPanelStraighttracks);
                helpPanelStraighttracks.add(hstStraight, "wrap");
                helpPanelStraighttracks.add(hstModStraight);   //spocita a zobrazi modovy histogram.
            }
        } else if (!extend_analysis) { // pridat tabulky grafu pro zakladni verzi.
        final JPanel helpPanelTotal = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab(ResourceBundle.getBundle(language).getString("histogram_TAB_ALL"), helpPanelTotal);
                helpPanelTotal.add(hstTotal, "wrap");
                helpPanelTotal.add(hstModTotal);   //spocita a zobrazi modovy histogram.   
            }
            final JPanel helpPanelAlpha = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab(ResourceBundle.getBundle(language).getString("histogram_TAB_ALPHA"), helpPanelAlpha);
                helpPanelAlpha.add(hstAlpha, "wrap");
                helpPanelAlpha.add(hstModAlpha);   //spocita a zobrazi modovy histogram 
            }
            final JPanel helpPanelBeta = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab("Beta", helpPanelBeta);
                helpPanelBeta.add(hstBeta, "wrap");
                helpPanelBeta.add(hstModBeta);   //spocita a zobrazi modovy histogram.   
            }
            // The Gamma tab reuses the Dots plots, which update feeds from lstDots.
            final JPanel helpPanelGamma = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab("Gamma", helpPanelGamma);
                helpPanelGamma.add(hstDots, "wrap");
                helpPanelGamma.add(hstModDots);   //spocita a zobrazi modovy histogram.
            }
            // The Other tab reuses the Straight plots, but in basic mode update feeds them from
            // lstOther rather than lstStraight.
            final JPanel helpPanelOther = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]")); // novy panel aby byl svislejsi
            {
                tabbPanel.addTab(ResourceBundle.getBundle(language).getString("histogram_TAB_OTHER"), helpPanelOther);
                helpPanelOther.add(hstStraight, "wrap");
                helpPanelOther.add(hstModStraight);   //spocita a zobrazi modovy histogram.
            }
        }
        // Fixed 20-pixel row above the tabs. It is added while hidden, so the space stays reserved
        // and the tabs do not jump when it appears.
        lblHistSizeState.setText(ResourceBundle.getBundle(language).getString("MSG_FULL_HISTOGRAM"));
        mainPanel.add(lblHistSizeState, "wrap,h 20!,top");
        lblHistSizeState.setVisible(false);
        lblHistSizeState.setForeground(Color.red);
        mainPanel.add(tabbPanel);
        // </editor-fold>
        add(mainPanel);   // pridat hlavni panel do framu.
        // Sizes the frame to its preferred layout, bounded below by the minimum set at the top.
        pack();
    }

    /**
     * Each export listener is its own anonymous class with private helpers, so export_data_xls,
     * export_all_data_txt and export_picture exist several times with different bodies. The helper
     * called is always the one inside the same listener.
     */
    private void listeners() {
        //akce tlacitka MENU EXPORT DATA
        //<editor-fold defaultstate="collapsed" desc=" MenuExportData ">
        menuFileExportData.addActionListener(new ActionListener() {
            // Exports the raw per-frame list of the selected tab. It opens a save dialog offering
            // Excel and ASCII filters, starts in the shared last directory, asks before
            // overwriting an existing file, and then stores the dialog's directory back for the
            // next dialog.
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Only these two filters are offered, because the all-files filter is disabled
                // below. The branch taken later depends on the chosen filter's description text.
                final FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"), OpenSaveFileDialog.ASCII_MATRIX};
                final OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir()); //file with last Dir used.
                dialog.getDialog().setAcceptAllFileFilterUsed(false); //Zakaz all file filtru.
                String cesta = dialog.show(false, mainPanel, (ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE")), filter); //zobrazi a zaroven ulozi cestu a filtr zvoleneho dialogu.
                // A cancelled dialog gives a null cesta, so the checks below test the File itself.
                final String selectedFilter = dialog.getDialog().getFileFilter().getDescription(); //zeptat se jaky je zvoleny filtr a ulozit si jej do promenne.
                // The Excel branch runs when the filter description contains "xls", and the text
                // branch runs when it contains "ASCII". If a file is selected but neither matches,
                // nothing is written and the last directory is not updated.
                if ((dialog.getDialog().getSelectedFile() != null) && selectedFilter.contains("xls")) {  //export do MS excel, xls file.
                        //<editor-fold defaultstate="collapsed" desc=" EXCEL export ">
                    boolean exists = new File(cesta).exists();
                    // Answering No in the overwrite prompt skips writing, but the last directory
                    // is still saved afterwards.
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_data_xls(cesta);
                        }
                    } else {
                        export_data_xls(cesta);
                    }
                    // Runs whether or not the file was written, so the next dialog opens where
                    // this one ended.
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if ((dialog.getDialog().getSelectedFile() != null) && selectedFilter.contains("ASCII")) {   //export do textoveho souboru.
                        //<editor-fold defaultstate="collapsed" desc=" txt export "
                    boolean exists = new File(cesta).exists();
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_data_txt(cesta);
                        }
                    } else {
                        export_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            ////////////////////////////////////////////////////////////////////
            private void export_data_xls(final String cesta) {
                //<editor-fold defaultstate="collapsed" desc=" Export data to xls nonmod data">
                try {
                    // Writes a header row (frame number, count) and then one row per frame, where
                    // column 0 is the frame number from 1 and column 1 is the Long count. For
                    // example, the list [3, 0, 5] gives the rows (1,3), (2,0), (3,5). If the file
                    // cannot be opened, the error is logged and nothing is created.
                    FileOutputStream out = null;  /// warning vsude tam kde jsou hacky
                    try {
                        out = new FileOutputStream(cesta);
                    } catch (final FileNotFoundException e) {
                        Logger.getLogger(OnlineRateHistogram.class.getName()).log(Level.SEVERE, null, e);
                        return;
                    }
                    final Workbook wb = new HSSFWorkbook(); /// warning nahore definuj a nic nedelej pri priradovani vseho le create a vytvoreni arraylistu write apod.
                    final Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    r = s.createRow(0);
                    c = r.createCell(0);
                    c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_FRAME_NUMBER")));
                    c = r.createCell(1);
                    c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_COUNT")));
                    // choose_data returns the live list of the selected tab rather than a copy, so
                    // its size is read once per loop test while the export runs.
                    final ArrayList data = choose_data();

                    for (int x = 1; x < data.size() + 1; x++) {
                        r = s.createRow(x);
                        c = r.createCell(0);
                        c.setCellValue(x);
                        c = r.createCell(1);
                        // Row x holds list element x-1, because row 0 is taken by the header.
                        c.setCellValue((Long) data.get(x - 1));
                    }
                    wb.write(out);
                    out.close();
                } catch (final IOException e) {
                }
                // </editor-fold>
            }

            ///////////////////////////////////////////////////////////////////
            private void export_data_txt(final String path) {
                //<editor-fold defaultstate="collapsed" desc=" Export data to txt ">
                final ArrayList data = choose_data(); //gets the list according to the tab.
                // Writes two text lines: the frame numbers from 1 and then the counts. For
                // example, [3, 0, 5] becomes "1 2 3" and "3 0 5". This local frameNumber list
                // hides the field of the same name inside this method.
                final ArrayList frameNumber = new ArrayList(); //FrameNumber
                for (int x = 0; x < data.size(); x++) {
                    frameNumber.add(x, x + 1);
                }
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(path);
                } catch (final IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                final BufferedWriter out = new BufferedWriter(fstream);
                // The order of these two calls fixes the line order in the file: frame numbers
                // first, counts second.
                export_list(frameNumber,out);
                export_list(data,out);
                try {
                    out.close();
                } catch (final IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
                // </editor-fold>
            }
        });
        //</editor-fold>
        //akce tlacitka MENU EXPORT ALL DATA
        //<editor-fold defaultstate="collapsed" desc=" MenuExportAllData ">
        menuFileExportAllData.addActionListener(new ActionListener() {
            // Exports every per-frame list of the current mode side by side, using the same
            // dialog, overwrite prompt and last-directory handling as the single-list export
            // above.
            @Override
            public void actionPerformed(final ActionEvent e) {
                final FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"), OpenSaveFileDialog.ASCII_MATRIX};
                final OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir()); //file with last Dir used.
                dialog.getDialog().setAcceptAllFileFilterUsed(false); //Zakaz all file filtru.
                String cesta = dialog.show(false, mainPanel, (ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE")), filter); //zobrazi a zaroven ulozi cestu a filtr zvoleneho dialogu.
                final String selectedFilter = dialog.getDialog().getFileFilter().getDescription(); //zeptat se jaky je zvoleny filtr a ulozit si jej do promenne.
                if ((dialog.getDialog().getSelectedFile() != null) && selectedFilter.contains("xls")) {  //export do MS excel, xls file.
                        //<editor-fold defaultstate="collapsed" desc=" EXCEL export ">
                    boolean exists = new File(cesta).exists();
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_all_data_xls(cesta);
                        }
                    } else {
                        export_all_data_xls(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if ((dialog.getDialog().getSelectedFile() != null) && selectedFilter.contains("txt")) {   //export do textoveho souboru.
                        //<editor-fold defaultstate="collapsed" desc=" txt export ">
                    boolean exists = new File(cesta).exists();
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_all_data_txt(cesta);
                        }
                    } else {
                        export_all_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // Header row: frame number and total, followed by four category titles in basic mode
            // (alpha, beta, gamma, other) or six in extended mode. Each later row holds the frame
            // number and that frame's value from every list of the mode. The column order here
            // must match the value order in the loop below.
            private void export_all_data_xls(final String cesta) {
                //<editor-fold defaultstate="collapsed" desc=" Export all data to xls ">
                try {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(cesta);
                    } catch (final FileNotFoundException e) {
                        Logger.getLogger(OnlineRateHistogram.class.getName()).log(Level.SEVERE, null, e);
                        return;
                    }
                    final Workbook wb = new HSSFWorkbook();
                    final Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    r = s.createRow(0);
                    c = r.createCell(0);
                    c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_FRAME_NUMBER")));
                    c = r.createCell(1);
                    c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_ALL")));
                    // <editor-fold defaultstate="collapsed" desc=" FILLING THE TABS ">
                    if (!extend_analysis) {
                        c = r.createCell(2);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_ALPHA")));
                        c = r.createCell(3);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_BETA")));
                        c = r.createCell(4);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_GAMA")));
                        c = r.createCell(5);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_OTHER")));
                    } else if (extend_analysis) {
                        c = r.createCell(2);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_DOTS")));
                        c = r.createCell(3);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_SMALLBLOBS")));
                        c = r.createCell(4);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_CURLYTRACKS")));
                        c = r.createCell(5);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_HEAVYBLOBS")));
                        c = r.createCell(6);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_HEAVYTRACKS")));
                        c = r.createCell(7);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_STRAIGHTTRACKS")));
                    }
                    // </editor-fold>
                    // <editor-fold defaultstate="collapsed" desc=" WRITING THE DATA ">
                    for (int x = 1; x < lstTotal.size() + 1; x++) {
                        // The row count comes from lstTotal, and every other list is read at the
                        // same index, so they must be at least as long as lstTotal. update keeps
                        // them the same length by appending to all of them together.
                        r = s.createRow(x);
                        c = r.createCell(0);
                        c.setCellValue(x);
                        c = r.createCell(1);
                        c.setCellValue((Long) lstTotal.get(x - 1));

                        if (!extend_analysis) {
                            c = r.createCell(2);
                            c.setCellValue((Long) lstAlpha.get(x - 1));
                            c = r.createCell(3);
                            c.setCellValue((Long) lstBeta.get(x - 1));
                            c = r.createCell(4);
                            // In basic mode the gamma column is filled from lstDots, matching the
                            // Gamma tab.
                            c.setCellValue((Long) lstDots.get(x - 1));
                            c = r.createCell(5);
                            c.setCellValue((Long) lstOther.get(x - 1));
                        } else {
                            c = r.createCell(2);
                            c.setCellValue((Long) lstDots.get(x - 1));
                            c = r.createCell(3);
                            c.setCellValue((Long) lstSmallB.get(x - 1));
                            c = r.createCell(4);
                            c.setCellValue((Long) lstCurly.get(x - 1));
                            c = r.createCell(5);
                            c.setCellValue((Long) lstHeavyB.get(x - 1));
                            c = r.createCell(6);
                            c.setCellValue((Long) lstHeavyT.get(x - 1));
                            c = r.createCell(7);
                            c.setCellValue((Long) lstStraight.get(x - 1));
                        }
                    }
                    // </editor-fold>
                    wb.write(out);
                    out.close();
                } catch (final IOException ex) {
                    Logger.getLogger(histFuncs.class.getName()).log(Level.SEVERE, null, ex);
                }
                // </editor-fold>
            }

            // Writes one space-separated line per list: frame numbers first, then total, then the
            // mode's categories. That makes eight lines in extended mode (dots, small blobs,
            // curly, heavy blobs, heavy tracks, straight) and six in basic mode (alpha, beta,
            // dots, other).
            private void export_all_data_txt(final String cesta) {
                //<editor-fold defaultstate="collapsed" desc=" Exped all data into txt ">
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (final IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                final BufferedWriter out = new BufferedWriter(fstream);
                final ArrayList frameNumber = new ArrayList(); //framenumber
                // Frame numbers follow lstTotal's length, so for three frames the first line is "1
                // 2 3".
                for (int x = 0; x < lstTotal.size(); x++) {
                    frameNumber.add(x, x + 1);
                }
                if (extend_analysis) {
                    export_list(frameNumber,out);
                    export_list(lstTotal,out);
                    export_list(lstDots,out);
                    export_list(lstSmallB,out);
                    export_list(lstCurly,out);
                    export_list(lstHeavyB,out);
                    export_list(lstHeavyT,out);
                    export_list(lstStraight,out);
                } else if (!extend_analysis) {
                    export_list(frameNumber,out);
                    export_list(lstTotal,out);
                    export_list(lstAlpha,out);
                    export_list(lstBeta,out);
                    export_list(lstDots,out);
                    export_list(lstOther,out);
                }
                try {
                    out.close();
                } catch (final IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                }
                // </editor-fold>
            }
        });
        //</editor-fold>
        // <editor-fold defaultstate="collapsed" desc=" MenuExportHistData ">
        menuFileExportHistData.addActionListener(new ActionListener() {
            // Exports the frequency table (count value against number of frames) of the selected
            // tab's list, rather than the raw per-frame values.
            @Override
            public void actionPerformed(final ActionEvent e) {
                final FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"), OpenSaveFileDialog.ASCII_MATRIX};
                final OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir()); //file with last Dir used.
                dialog.getDialog().setAcceptAllFileFilterUsed(false); //Zakaz all file filtru.
                String cesta = dialog.show(false, mainPanel, (ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE")), filter); //zobrazi a zaroven ulozi cestu a filtr zvoleneho dialogu.
                final String selectedFilter = dialog.getDialog().getFileFilter().getDescription(); //zeptat se jaky je zvoleny filtr a ulozit si jej do promenne.
                if ((dialog.getDialog().getSelectedFile() != null) && selectedFilter.contains("xls")) {  //export do MS excel, xls file.
                        //<editor-fold defaultstate="collapsed" desc=" EXCEL export ">
                    boolean exists = new File(cesta).exists();
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_data_xls(cesta);
                        }
                    } else {
                        export_data_xls(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if ((dialog.getDialog().getSelectedFile() != null) && selectedFilter.contains("ASCII")) {   //export do textoveho souboru.
                        //<editor-fold defaultstate="collapsed" desc=" txt export ">
                    boolean exists = new File(cesta).exists();
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_data_txt(cesta);
                        }
                    } else {
                        export_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // Builds the table in two passes. createModData counts frames per distinct value, and
            // createFinData expands the result into one row for every count from 0 up to the
            // largest. For example, the counts [2, 0, 2, 1] give the rows (0,0), (1,1), (2,2),
            // because the entry for count 0 is forced to frequency 0.
            private void export_data_xls(final String cesta) {
                //<editor-fold defaultstate="collapsed" desc=" Export mod hist data to xls ">
                final ArrayList data = choose_data();
                final ArrayList modData = createModData(data),
                        finData = createFinData(modData);
                try {

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(cesta);
                    } catch (final FileNotFoundException e) {
                        Logger.getLogger(OnlineRateHistogram.class.getName()).log(Level.SEVERE, null, e);
                        return;
                    }
                    final Workbook wb = new HSSFWorkbook();
                    final Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    r = s.createRow(0);
                    c = r.createCell(0);
                    c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_modX")));
                    c = r.createCell(1);
                    c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                    // Row x+1 holds table entry x, so the header stays in row 0 and the count
                    // values run down from row 1.
                    for (int x = 0; x < finData.size(); x++) {
                        final Point P = (Point) finData.get(x);
                        r = s.createRow(x + 1);
                        c = r.createCell(0);
                        c.setCellValue(P.x);
                        c = r.createCell(1);
                        c.setCellValue(P.y);
                    }
                    wb.write(out);
                    out.close();
                } catch (final IOException e) {
                }
                // </editor-fold>
            }

            // Writes the table as two lines: count values, then frame frequencies. The example [2,
            // 0, 2, 1] gives "0 1 2" and "0 1 2".
            private void export_data_txt(final String cesta) {
                //<editor-fold defaultstate="collapsed" desc=" Export to text txt files ">
                final ArrayList data = choose_data();
                final ArrayList modData = createModData(data),
                        finData = createFinData(modData);
                final ArrayList lstX = new ArrayList(),
                        lstY = new ArrayList();
                for (int x = 0; x < finData.size(); x++) {
                    final Point P = (Point) finData.get(x);
                    // The point coordinates are cast to int so the text holds whole numbers.
                    lstX.add(x, (int) P.x);
                    lstY.add(x, (int) P.y);
                }
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (final IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                final BufferedWriter out = new BufferedWriter(fstream);
                export_list(lstX,out);
                export_list(lstY,out);
                try {
                    out.close();
                } catch (final IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
                // </editor-fold>
            }
        });
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc=" MenuExportAllHistData ">
        menuFileExportAllHistData.addActionListener(new ActionListener() {
            // Exports the frequency tables of every list of the current mode side by side, using
            // the same dialog flow as the other exports.
            @Override
            public void actionPerformed(final ActionEvent e) {
                final FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"), OpenSaveFileDialog.ASCII_MATRIX};
                final OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir()); //file with last Dir used.
                dialog.getDialog().setAcceptAllFileFilterUsed(false); //Zakaz all file filtru.
                String cesta = dialog.show(false, mainPanel, (ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE")), filter); //zobrazi a zaroven ulozi cestu a filtr zvoleneho dialogu.
                final String selectedFilter = dialog.getDialog().getFileFilter().getDescription(); //zeptat se jaky je zvoleny filtr a ulozit si jej do promenne.
                if ((dialog.getDialog().getSelectedFile() != null) && selectedFilter.contains("xls")) {  //export do MS excel, xls file.
                        //<editor-fold defaultstate="collapsed" desc=" EXCEL export ">
                    boolean exists = new File(cesta).exists();
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_all_data_xls(cesta);
                        }
                    } else {
                        export_all_data_xls(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if ((dialog.getDialog().getSelectedFile() != null) && selectedFilter.contains("txt")) {   //export do textoveho souboru.
                        //<editor-fold defaultstate="collapsed" desc=" txt export ">
                    boolean exists = new File(cesta).exists();
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_all_data_txt(cesta);
                        }
                    } else {
                        export_all_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }

            }

            // Header: total and its frame-count column, followed by a title/frame-count pair for
            // each category of the mode. Each row x then holds count x and its frequency for every
            // category, so the row count is fixed by the total's table.
            private void export_all_data_xls(final String cesta) {
                //<editor-fold defaultstate="collapsed" desc=" Export data to xls ">
                try {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(cesta);
                    } catch (final FileNotFoundException e) {
                        Logger.getLogger(OnlineRateHistogram.class.getName()).log(Level.SEVERE, null, e);
                        return;
                    }
                    final Workbook wb = new HSSFWorkbook();
                    final Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    r = s.createRow(0);
                    c = r.createCell(0);
                    c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_ALL")));
                    c = r.createCell(1);
                    c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                    // <editor-fold defaultstate="collapsed" desc=" Filling alpha Beta first row ">
                    ArrayList lstModAlpha = new ArrayList();
                    // All nine tables start empty, and only those of the current mode are filled.
                    // In extended mode straight tracks go into lstModOther, so the last column
                    // pair is named for straight tracks but read from that variable.
                    ArrayList lstModBeta = new ArrayList();
                    ArrayList lstModOther = new ArrayList();
                    ArrayList lstModTotal = new ArrayList();
                    ArrayList lstModDots = new ArrayList();
                    ArrayList lstModSmallB = new ArrayList();
                    ArrayList lstModCurly = new ArrayList();
                    ArrayList lstModHeavyB = new ArrayList();
                    ArrayList lstModHeavyT = new ArrayList();
                    // <editor-fold defaultstate="collapsed" desc=" Filling First Row ">
                    if (!extend_analysis) {
                        c = r.createCell(2);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_ALPHA")));
                        c = r.createCell(3);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        c = r.createCell(4);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_BETA")));
                        c = r.createCell(5);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        c = r.createCell(6);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_GAMA")));
                        c = r.createCell(7);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        c = r.createCell(8);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_OTHER")));
                        c = r.createCell(9);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        // Every table passes through createModData and then createFinData, so
                        // index x holds the point for count x from 0 up to that list's largest
                        // count.
                        lstModAlpha = createModData(lstAlpha);
                        lstModBeta = createModData(lstBeta);
                        lstModDots = createModData(lstDots);
                        lstModOther = createModData(lstOther);
                        lstModTotal = createModData(lstTotal);
                        lstModAlpha = createFinData(lstModAlpha);
                        lstModBeta = createFinData(lstModBeta);
                        lstModDots = createFinData(lstModDots);
                        lstModOther = createFinData(lstModOther);
                        lstModTotal = createFinData(lstModTotal);
                    } else if (extend_analysis) {
                        c = r.createCell(2);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_DOTS")));
                        c = r.createCell(3);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        c = r.createCell(4);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_SMALLBLOBS")));
                        c = r.createCell(5);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        c = r.createCell(6);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_CURLYTRACKS")));
                        c = r.createCell(7);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        c = r.createCell(8);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_HEAVYBLOBS")));
                        c = r.createCell(9);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        c = r.createCell(10);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_HEAVYTRACKS")));
                        c = r.createCell(11);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        c = r.createCell(12);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_rate_export_STRAIGHTTRACKS")));
                        c = r.createCell(13);
                        c.setCellValue((ResourceBundle.getBundle(language).getString("histogram_FRAME_COUNT")));
                        lstModTotal = createModData(lstTotal);
                        lstModDots = createModData(lstDots);
                        lstModSmallB = createModData(lstSmallB);
                        lstModCurly = createModData(lstCurly);
                        lstModHeavyB = createModData(lstHeavyB);
                        lstModHeavyT = createModData(lstHeavyT);
                        lstModOther = createModData(lstStraight); //v rozsirene analyze se do posledniho sloupce pisou rovne stopy.
                        lstModTotal = createFinData(lstModTotal);
                        lstModDots = createFinData(lstModDots);
                        lstModSmallB = createFinData(lstModSmallB);
                        lstModCurly = createFinData(lstModCurly);
                        lstModHeavyB = createFinData(lstModHeavyB);
                        lstModHeavyT = createFinData(lstModHeavyT);
                        lstModOther = createFinData(lstModOther);
                    }
                    // </editor-fold>
                    final Point endPoint = (Point) lstModTotal.get(lstModTotal.size() - 1);
                    for (int x = 0; x < endPoint.x + 1; x++) {
                        Point P = new Point();
                        r = s.createRow(x + 1);
                            // <editor-fold defaultstate="collapsed" desc=" Filling 0 and 1 ">
                        c = r.createCell(0);
                        // lstModTotal has exactly endPoint.x + 1 entries indexed by count, so
                        // get(x) stays in range for the whole loop.
                        P = (Point) lstModTotal.get(x);
                        c.setCellValue((int) P.x);
                        c = r.createCell(1);
                        c.setCellValue((int) P.y);
                            // </editor-fold>
                        if (!extend_analysis) {
                            if (x < lstModAlpha.size()) {
                                P = (Point) lstModAlpha.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c = r.createCell(2);
                            c.setCellValue((int) P.x);
                            c = r.createCell(3);
                            c.setCellValue((int) P.y);
                            c = r.createCell(4);
                            if (x < lstModBeta.size()) {
                                P = (Point) lstModBeta.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c.setCellValue((int) P.x);
                            c = r.createCell(5);
                            c.setCellValue((int) P.y);
                            c = r.createCell(6);
                            // Dots fill the gamma columns in the basic layout.
                            if (x < lstModDots.size()) {
                                P = (Point) lstModDots.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c.setCellValue((int) P.x);
                            c = r.createCell(7);
                            c.setCellValue((int) P.y);
                            c = r.createCell(8);
                            if (x < lstModOther.size()) {
                                P = (Point) lstModOther.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c.setCellValue((int) P.x);
                            c = r.createCell(9);
                            c.setCellValue((int) P.y);
                        } else {
                            c = r.createCell(2);
                            if (x < lstModDots.size()) {
                                P = (Point) lstModDots.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c.setCellValue((int) P.x);
                            c = r.createCell(3);
                            c.setCellValue((int) P.y);
                            c = r.createCell(4);
                            if (x < lstModSmallB.size()) {
                                P = (Point) lstModSmallB.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c.setCellValue((int) P.x);
                            c = r.createCell(5);
                            c.setCellValue((int) P.y);
                            c = r.createCell(6);
                            if (x < lstModCurly.size()) {
                                P = (Point) lstModCurly.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c.setCellValue((int) P.x);
                            c = r.createCell(7);
                            c.setCellValue((int) P.y);
                            c = r.createCell(8);
                            if (x < lstModHeavyB.size()) {
                                P = (Point) lstModHeavyB.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c.setCellValue((int) P.x);
                            c = r.createCell(9);
                            c.setCellValue((int) P.y);
                            c = r.createCell(10);
                            if (x < lstModHeavyT.size()) {
                                P = (Point) lstModHeavyT.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c.setCellValue((int) P.x);
                            c = r.createCell(11);
                            c.setCellValue((int) P.y);
                            c = r.createCell(12);
                            if (x < lstModOther.size()) {
                                P = (Point) lstModOther.get(x);
                            } else {
                                P = new Point(x, 0);
                            }
                            c.setCellValue((int) P.x);
                            c = r.createCell(13);
                            c.setCellValue((int) P.y);
                        }
                    }
                    wb.write(out);
                    out.close();
                } catch (final IOException ex) {
                    Logger.getLogger(histFuncs.class.getName()).log(Level.SEVERE, null, ex);
                }
                // </editor-fold>
            }

            // Builds tables for all nine lists whatever the mode, pads them to the total's length,
            // and then writes two lines per category (count values, then frequencies). That makes
            // fourteen lines in extended mode and ten in basic mode, starting with the total.
            private void export_all_data_txt(final String cesta) {
                //<editor-fold defaultstate="collapsed" desc=" Exporting all text data ">
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (final IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                ArrayList lstModTotal = createModData(lstTotal);
                ArrayList lstModDots = createModData(lstDots);
                ArrayList lstModSmallB = createModData(lstSmallB);
                ArrayList lstModCurly = createModData(lstCurly);
                ArrayList lstModHeavyB = createModData(lstHeavyB);
                ArrayList lstModHeavyT = createModData(lstHeavyT);
                ArrayList lstModStraight = createModData(lstStraight);
                lstModTotal = createFinData(lstModTotal);
                lstModDots = createFinData(lstModDots);
                lstModSmallB = createFinData(lstModSmallB);
                lstModCurly = createFinData(lstModCurly);
                lstModHeavyB = createFinData(lstModHeavyB);
                lstModHeavyT = createFinData(lstModHeavyT);
                lstModStraight = createFinData(lstModStraight);
                ArrayList lstModAlpha = createModData(lstAlpha);
                ArrayList lstModBeta = createModData(lstBeta);
                ArrayList lstModOther = createModData(lstOther);
                lstModAlpha = createFinData(lstModAlpha);
                lstModBeta = createFinData(lstModBeta);
                lstModOther = createFinData(lstModOther);
                // The total table sets the length. In the padding loop, a table shorter than x
                // gets (x, 0) appended, so the new entry's index equals its count.
                final Point endPoint = (Point) lstModTotal.get(lstModTotal.size() - 1);
                // lstModTotal itself is not padded, because its last index is endPoint.x by
                // construction.
                for (int x = 0; x <= endPoint.x; x++) {
                    if (x >= lstModDots.size()) {
                        lstModDots.add(new Point(x, 0));
                    }
                    if (x >= lstModSmallB.size()) {
                        lstModSmallB.add(new Point(x, 0));
                    }
                    if (x >= lstModCurly.size()) {
                        lstModCurly.add(new Point(x, 0));
                    }
                    if (x >= lstModHeavyB.size()) {
                        lstModHeavyB.add(new Point(x, 0));
                    }
                    if (x >= lstModHeavyT.size()) {
                        lstModHeavyT.add(new Point(x, 0));
                    }
                    if (x >= lstModAlpha.size()) {
                        lstModAlpha.add(new Point(x, 0));
                    }
                    if (x >= lstModBeta.size()) {
                        lstModBeta.add(new Point(x, 0));
                    }
                    if (x >= lstModOther.size()) {
                        lstModOther.add(new Point(x, 0));
                    }
                    if (x >= lstModStraight.size()) {
                        lstModStraight.add(new Point(x, 0));
                    }
                }
                // The writer is wrapped only after the tables are built. The file itself was
                // already opened (and truncated) at the top of the method.
                final BufferedWriter out = new BufferedWriter(fstream);
                if (extend_analysis) {
                    export_list(createXData(lstModTotal),out);
                    export_list(createYData(lstModTotal),out);
                    export_list(createXData(lstModDots),out);
                    export_list(createYData(lstModDots),out);
                    export_list(createXData(lstModSmallB),out);
                    export_list(createYData(lstModSmallB),out);
                    export_list(createXData(lstModCurly),out);
                    export_list(createYData(lstModCurly),out);
                    export_list(createXData(lstModHeavyB),out);
                    export_list(createYData(lstModHeavyB),out);
                    export_list(createXData(lstModHeavyT),out);
                    export_list(createYData(lstModHeavyT),out);
                    export_list(createXData(lstModStraight),out);
                    export_list(createYData(lstModStraight),out);
                } else if (!extend_analysis) {
                    export_list(createXData(lstModTotal),out);
                    export_list(createYData(lstModTotal),out);
                    export_list(createXData(lstModAlpha),out);
                    export_list(createYData(lstModAlpha),out);
                    export_list(createXData(lstModBeta),out);
                    export_list(createYData(lstModBeta),out);
                    export_list(createXData(lstModDots),out);
                    export_list(createYData(lstModDots),out);
                    export_list(createXData(lstModOther),out);
                    export_list(createYData(lstModOther),out);
                }
                try {
                    out.close();
                } catch (final IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                }
                // </editor-fold>
            }

            // Pulls the x of each point into a new list of ints, so export_list can write the
            // count values on one line.
            private ArrayList createXData(final ArrayList lstIn) {
                final ArrayList lstOut = new ArrayList();
                for (int x = 0; x < lstIn.size(); x++) {
                    final Point P = (Point) lstIn.get(x);
                    lstOut.add(x, (int) P.x);
                }
                return lstOut;
            }

            // The counterpart of createXData for y, producing the frequency line.
            private ArrayList createYData(final ArrayList lstIn) {
                final ArrayList lstOut = new ArrayList();
                for (int x = 0; x < lstIn.size(); x++) {
                    final Point P = (Point) lstIn.get(x);
                    lstOut.add(x, (int) P.y);
                }
                return lstOut;
            }
        });
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc=" ExportUpperPicture ">
        //tlacitko menu export obrazku do png formatu
        //<editor-fold defaultstate="collapsed" desc=" Menu EXPORT PICTURES ">
        menuFileExportUpperPicture.addActionListener(new ActionListener() {
            // Saves the upper plot (count per frame) of the selected tab as PNG, with the same
            // overwrite prompt and last-directory handling as the data exports.
            @Override
            public void actionPerformed(final ActionEvent e) {
                final OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir()); //file with last Dir used.
                dialog.getDialog().setAcceptAllFileFilterUsed(false); //Zakaz all file filtru.
                // Only the PNG filter is passed and the all-files filter is off, so the save
                // dialog offers a single choice.
                String cesta = dialog.show(false, mainPanel, (ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE")), OpenSaveFileDialog.PNG_FILE); //zobrazi a zaroven ulozi cestu a filtr zvoleneho dialogu.
                if (dialog.getDialog().getSelectedFile() != null) {
                        //<editor-fold defaultstate="collapsed" desc=" PNG EXPORT ">
                    boolean exists = new File(cesta).exists();
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_picture(cesta);
                        }
                    } else {
                        export_picture(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
                // </editor-fold>
            }

            // The title is set only for the moment of saving and then cleared to "", so the saved
            // image carries a caption while the plot on screen keeps none. An index with no case,
            // including -1 when no tab is selected, saves nothing.
            private void export_picture(final String cesta) {
                //<editor-fold defaultstate="collapsed" desc=" Exporting Pictures ">
                final int tab = tabbPanel.getSelectedIndex();
                // In basic mode indexes 0 to 4 are All, Alpha, Beta, Gamma, Other. In extended
                // mode indexes 0 to 6 follow the seven raw categories, matching the tab order in
                // swingLayout.
                if (!extend_analysis) {  //zjisteni zda se jedna o analyzu nebo analyzu+
                    switch (tab) {
                        case 0:
                            hstTotal.setGraphTitle((ResourceBundle.getBundle(language).getString("ALL")));
                            // Adds .png only when it is missing.
                            if (cesta.endsWith(".png")) {
                                hstTotal.savePlotToFile(cesta);
                            } else {
                                hstTotal.savePlotToFile(cesta + ".png");
                            }
                            hstTotal.setGraphTitle("");
                            break;
                        case 1:
                            hstAlpha.setGraphTitle((ResourceBundle.getBundle(language).getString("ALPHA")));
                            if (cesta.endsWith(".png")) {
                                hstAlpha.savePlotToFile(cesta);
                            } else {
                                hstAlpha.savePlotToFile(cesta + ".png");
                            }
                            hstAlpha.setGraphTitle("");
                            break;
                        case 2:
                            hstBeta.setGraphTitle((ResourceBundle.getBundle(language).getString("BETA")));
                            if (cesta.endsWith(".png")) {
                                hstBeta.savePlotToFile(cesta);
                            } else {
                                hstBeta.savePlotToFile(cesta + ".png");
                            }
                            hstBeta.setGraphTitle("");
                            break;
                        // Gamma saves the Dots plot and Other saves the Straight plot, the same
                        // plots those tabs display.
                        case 3:
                            hstDots.setGraphTitle((ResourceBundle.getBundle(language).getString("GAMA")));
                            if (cesta.endsWith(".png")) {
                                hstDots.savePlotToFile(cesta);
                            } else {
                                hstDots.savePlotToFile(cesta + ".png");
                            }
                            hstDots.setGraphTitle("");
                            break;
                        case 4:
                            hstStraight.setGraphTitle((ResourceBundle.getBundle(language).getString("OTHER")));
                            if (cesta.endsWith(".png")) {
                                hstStraight.savePlotToFile(cesta);
                            } else {
                                hstStraight.savePlotToFile(cesta + ".png");
                            }
                            hstStraight.setGraphTitle("");
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (tab) {
                        case 0:
                            hstTotal.setGraphTitle((ResourceBundle.getBundle(language).getString("ALL")));
                            if (cesta.endsWith(".png")) {
                                hstTotal.savePlotToFile(cesta);
                            } else {
                                hstTotal.savePlotToFile(cesta + ".png");
                            }
                            hstTotal.setGraphTitle("");
                            break;
                        case 1:
                            hstDots.setGraphTitle((ResourceBundle.getBundle(language).getString("DOTS")));
                            if (cesta.endsWith(".png")) {
                                hstDots.savePlotToFile(cesta);
                            } else {
                                hstDots.savePlotToFile(cesta + ".png");
                            }
                            hstDots.setGraphTitle("");
                            break;
                        case 2:
                            hstSmallB.setGraphTitle((ResourceBundle.getBundle(language).getString("SMALLBLOBS")));
                            if (cesta.endsWith(".png")) {
                                hstSmallB.savePlotToFile(cesta);
                            } else {
                                hstSmallB.savePlotToFile(cesta + ".png");
                            }
                            hstSmallB.setGraphTitle("");
                            break;
                        case 3:
                            hstCurly.setGraphTitle((ResourceBundle.getBundle(language).getString("CURLYTRACKS")));
                            if (cesta.endsWith(".png")) {
                                hstCurly.savePlotToFile(cesta);
                            } else {
                                hstCurly.savePlotToFile(cesta + ".png");
                            }
                            hstCurly.setGraphTitle("");
                            break;
                        case 4:
                            hstHeavyB.setGraphTitle((ResourceBundle.getBundle(language).getString("HEAVYBLOBS")));
                            if (cesta.endsWith(".png")) {
                                hstHeavyB.savePlotToFile(cesta);
                            } else {
                                hstHeavyB.savePlotToFile(cesta + ".png");
                            }
                            hstHeavyB.setGraphTitle("");
                            break;
                        case 5:
                            hstHeavyT.setGraphTitle((ResourceBundle.getBundle(language).getString("HEAVYTRACKS")));
                            if (cesta.endsWith(".png")) {
                                hstHeavyT.savePlotToFile(cesta);
                            } else {
                                hstHeavyT.savePlotToFile(cesta + ".png");
                            }
                            hstHeavyT.setGraphTitle("");
                            break;
                        case 6:
                            hstStraight.setGraphTitle((ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS")));
                            if (cesta.endsWith(".png")) {
                                hstStraight.savePlotToFile(cesta);
                            } else {
                                hstStraight.savePlotToFile(cesta + ".png");
                            }
                            hstStraight.setGraphTitle("");
                            break;
                        default:
                            break;
                    }
                }
                // </editor-fold>
            }
        });
        // </editor-fold>
        // </editor-fold>
        //tlacitko menu export obrazku do png formatu
        //<editor-fold defaultstate="collapsed" desc=" Menu EXPORT PICTURES ">
        menuFileExportBottomPicture.addActionListener(new ActionListener() {
            // Same flow as the upper picture export, but it saves the lower frequency plot of the
            // selected tab.
            @Override
            public void actionPerformed(final ActionEvent e) {
                final OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir()); //file with last Dir used.
                dialog.getDialog().setAcceptAllFileFilterUsed(false); //Zakaz all file filtru.
                String cesta = dialog.show(false, mainPanel, (ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE")), OpenSaveFileDialog.PNG_FILE); //zobrazi a zaroven ulozi cestu a filtr zvoleneho dialogu.
                if (dialog.getDialog().getSelectedFile() != null) {
                        //<editor-fold defaultstate="collapsed" desc=" PNG EXPORT ">
                    boolean exists = new File(cesta).exists();
                    if (exists) { // kontrola zda existuje prepisovani nebo ulozit jako novy.
                        final int response = JOptionPane.showConfirmDialog(rootPane, (ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS")), (ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE")), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_picture(cesta);
                        }
                    } else {
                        export_picture(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
                // </editor-fold>
            }

            // Uses the same index-to-plot mapping as the upper export, applied to the hstMod
            // plots.
            private void export_picture(final String cesta) {
                //<editor-fold defaultstate="collapsed" desc=" Exporting Pictures ">
                final int tab = tabbPanel.getSelectedIndex();
                if (!extend_analysis) {  //zjisteni zda se jedna o analyzu nebo analyzu+
                    switch (tab) {
                        case 0:
                            hstModTotal.setGraphTitle((ResourceBundle.getBundle(language).getString("ALL")));
                            if (cesta.endsWith(".png")) {
                                hstModTotal.savePlotToFile(cesta);
                            } else {
                                hstModTotal.savePlotToFile(cesta + ".png");
                            }
                            hstModTotal.setGraphTitle("");
                            break;
                        case 1:
                            hstModAlpha.setGraphTitle((ResourceBundle.getBundle(language).getString("ALPHA")));
                            if (cesta.endsWith(".png")) {
                                hstModAlpha.savePlotToFile(cesta);
                            } else {
                                hstModAlpha.savePlotToFile(cesta + ".png");
                            }
                            hstModAlpha.setGraphTitle("");
                            break;
                        case 2:
                            hstModBeta.setGraphTitle((ResourceBundle.getBundle(language).getString("BETA")));
                            if (cesta.endsWith(".png")) {
                                hstModBeta.savePlotToFile(cesta);
                            } else {
                                hstModBeta.savePlotToFile(cesta + ".png");
                            }
                            hstModBeta.setGraphTitle("");
                            break;
                        case 3:
                            hstModDots.setGraphTitle((ResourceBundle.getBundle(language).getString("GAMA")));
                            if (cesta.endsWith(".png")) {
                                hstModDots.savePlotToFile(cesta);
                            } else {
                                hstModDots.savePlotToFile(cesta + ".png");
                            }
                            hstModDots.setGraphTitle("");
                            break;
                        case 4:
                            hstModStraight.setGraphTitle((ResourceBundle.getBundle(language).getString("OTHER")));
                            if (cesta.endsWith(".png")) {
                                hstModStraight.savePlotToFile(cesta);
                            } else {
                                hstModStraight.savePlotToFile(cesta + ".png");
                            }
                            hstModStraight.setGraphTitle("");
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (tab) {
                        case 0:
                            hstModTotal.setGraphTitle((ResourceBundle.getBundle(language).getString("ALL")));
                            if (cesta.endsWith(".png")) {
                                hstModTotal.savePlotToFile(cesta);
                            } else {
                                hstModTotal.savePlotToFile(cesta + ".png");
                            }
                            hstModTotal.setGraphTitle("");
                            break;
                        case 1:
                            hstModDots.setGraphTitle((ResourceBundle.getBundle(language).getString("DOTS")));
                            if (cesta.endsWith(".png")) {
                                hstModDots.savePlotToFile(cesta);
                            } else {
                                hstModDots.savePlotToFile(cesta + ".png");
                            }
                            hstModDots.setGraphTitle("");
                            break;
                        case 2:
                            hstModSmallB.setGraphTitle((ResourceBundle.getBundle(language).getString("SMALLBLOBS")));
                            if (cesta.endsWith(".png")) {
                                hstModSmallB.savePlotToFile(cesta);
                            } else {
                                hstModSmallB.savePlotToFile(cesta + ".png");
                            }
                            hstModSmallB.setGraphTitle("");
                            break;
                        case 3:
                            hstModCurly.setGraphTitle((ResourceBundle.getBundle(language).getString("CURLYTRACKS")));
                            if (cesta.endsWith(".png")) {
                                hstModCurly.savePlotToFile(cesta);
                            } else {
                                hstModCurly.savePlotToFile(cesta + ".png");
                            }
                            hstModCurly.setGraphTitle("");
                            break;
                        case 4:
                            hstModHeavyB.setGraphTitle((ResourceBundle.getBundle(language).getString("HEAVYBLOBS")));
                            if (cesta.endsWith(".png")) {
                                hstModHeavyB.savePlotToFile(cesta);
                            } else {
                                hstModHeavyB.savePlotToFile(cesta + ".png");
                            }
                            hstModHeavyB.setGraphTitle("");
                            break;
                        case 5:
                            hstModHeavyT.setGraphTitle((ResourceBundle.getBundle(language).getString("HEAVYTRACKS")));
                            if (cesta.endsWith(".png")) {
                                hstModHeavyT.savePlotToFile(cesta);
                            } else {
                                hstModHeavyT.savePlotToFile(cesta + ".png");
                            }
                            hstModHeavyT.setGraphTitle("");
                            break;
                        case 6:
                            hstModStraight.setGraphTitle((ResourceBundle.getBundle(language).getString("STRAIGHTTRACKS")));
                            if (cesta.endsWith(".png")) {
                                hstModStraight.savePlotToFile(cesta);
                            } else {
                                hstModStraight.savePlotToFile(cesta + ".png");
                            }
                            hstModStraight.setGraphTitle("");
                            break;
                        default:
                            break;
                    }
                }
                // </editor-fold>
            }
        });
        // </editor-fold>
        // check the value from radiobutton.
        //<editor-fold defaultstate="collapsed" desc=" Changing Line weight ">
        // pro slim line style
        menuEditLinestyleSlim.addActionListener(new ActionListener() {
            // Both line style items store the new width and call update with no observable, which
            // redraws every plot from the current lists without adding a frame.
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (menuEditLinestyleSlim.isSelected()) {
                    lineStyle = 1;
                    // Passes no observable, so the plots are drawn again without adding a frame.
                    update(null, null);
                }
            }
        });
        // pro Normal line style
        menuEditLinestyleNormal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (menuEditLinestyleNormal.isSelected()) {
                    lineStyle = 2;
                    update(null, null);
                }
            }
        });
        // </editor-fold>
        // action listener pro menu show grid.
        //<editor-fold defaultstate="collapsed" desc=" Menu: ShowGrid ">
        menuEditGrid.addActionListener(new ActionListener() {
            // Keeps showGrid in step with the check box, then redraws through update without
            // adding a frame.
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (menuEditGrid.isSelected()) {
                    showGrid = true;
                    update(null, null);
                } else if (!menuEditGrid.isSelected()) {
                    showGrid = false;
                    update(null, null);
                }
            }
        });
        // </editor-fold>
        //akce prvku menu exit.
        //<editor-fold defaultstate="collapsed" desc=" Menu: EXIT ">
        menuFileExit.addActionListener(new ActionListener() {
            // Hides the frame rather than disposing it, and tells the observer through
            // setExists(false). This needs setObserver to have been called.
            @Override
            public void actionPerformed(final ActionEvent e) {
                setVisible(false);
                hRateObs.setExists(false);
            }
        });
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc=" MenuReset ">
        menuReset.addMouseListener(new MouseAdapter() {
            // Listens for mouse clicks because the menu has no items to fire actions. The reset
            // pushes one frame of seven zero Longs through the observer, one for each index update
            // reads (0 to 6).
            @Override
            public void mouseClicked(final MouseEvent e) {
                frameNumber = 0;
                final ArrayList data = new ArrayList();
                final long value = 0;
                data.add(0, value);
                data.add(1, value);
                data.add(2, value);
                data.add(3, value);
                data.add(4, value);
                data.add(5, value);
                data.add(6, value);
                // Clearing happens after frameNumber is set to 0, so the update below inserts at
                // index 0 of the empty lists.
                lstTotal.clear();
                lstDots.clear();
                lstSmallB.clear();
                lstCurly.clear();
                lstHeavyB.clear();
                lstHeavyT.clear();
                lstStraight.clear();
                lstAlpha.clear();
                lstBeta.clear();
                lstOther.clear();

                // The zero frame goes through the normal update path, so afterwards every list
                // holds a single 0 and frameNumber is 1. For example, exporting right after a
                // reset gives one row (1, 0).
                hRateObs.setHistData(data);
                update(hRateObs, null);
                // Clears the selected look the menu takes on when clicked.
                menuReset.setSelected(false);
            }
        });
        // </editor-fold>
    }

    /**
     * The order matters: language and extend_analysis must be set before swingLayout, which reads
     * both. listeners must follow swingLayout, because it attaches to the menus and panels that
     * swingLayout configured.
     */
    public OnlineRateHistogram(final int radSource, final boolean ea, final String histName) {
        super(histName);
        language = SimplePreviewView.language;
        radiationSource = radSource;
        extend_analysis = ea;
        swingLayout();
        listeners();
        hFuncs = new histFuncs();
        // Closing the window has the same effect on the observer as the Exit item.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                hRateObs.setExists(false);
            }
        });
    }

    /**
     * Must be called before the first update, Reset, Exit or window close, since each of these
     * dereferences hRateObs.
     */
    public void setObserver(final OnlineRateHistogramObserver ob) { //nastaveni observeru s daty.
        hRateObs = ob;
    }

    /**
     * Called for each new frame and also directly by the menu handlers. A call with an observable
     * appends one entry to every list at index frameNumber, so the lists grow in step and
     * frameNumber must equal their size; the menus pass none and only draw again.
     */
    @Override
    public void update(final Observable ob, final Object object) {
        if (ob != null) {
            // Indexes 0 to 6 of the observer's list are stored into total, dots, small blobs,
            // curly, heavy blobs, heavy tracks and straight, in that order. The basic mode sums
            // below cast them to Long, so the observer must supply Long values.
            final ArrayList data = hRateObs.getHistData();
            lstTotal.add(frameNumber, data.get(0));
            lstDots.add(frameNumber, data.get(1));
            lstSmallB.add(frameNumber, data.get(2));
            lstCurly.add(frameNumber, data.get(3));
            lstHeavyB.add(frameNumber, data.get(4));
            lstHeavyT.add(frameNumber, data.get(5));
            lstStraight.add(frameNumber, data.get(6));

            // Basic mode with radiationSource 0: alpha = small blobs + heavy blobs + heavy tracks,
            // beta = 0, other = curly + straight. With the counts [10,3,2,1,1,1,2], alpha = 2+1+1
            // = 4, beta = 0 and other = 1+2 = 3.
            if ((!extend_analysis) && (radiationSource == 0)) {
                lstAlpha.add(frameNumber,
                        (Long) data.get(2) + (Long) data.get(4) + (Long) data.get(5));
                final long value = 0;
                lstBeta.add(frameNumber, value);
                lstOther.add(frameNumber, (Long) data.get(3) + (Long) data.get(6));
            } else if ((!extend_analysis) && (radiationSource != 0)) {
                // Any other radiationSource value: alpha = heavy blobs + heavy tracks, beta =
                // small blobs + curly, other = straight. The same counts [10,3,2,1,1,1,2] give
                // alpha = 2, beta = 3 and other = 2. Dots appear in neither sum and are shown on
                // the Gamma tab.
                lstAlpha.add(frameNumber, (Long) data.get(4) + (Long) data.get(5));
                lstBeta.add(frameNumber, (Long) data.get(2) + (Long) data.get(3));
                lstOther.add(frameNumber, (Long) data.get(6));
            }

            // Incremented only after all the lists received this frame, which keeps frameNumber
            // equal to their common size.
            frameNumber++;
        }

        // Plots are redrawn only while fewer than 10000 frames are stored. At 10000 or more the
        // warning is shown and the plots keep their last state, while update still appends new
        // frames to the lists.
        if (lstTotal.size() < 10000) {
            if (extend_analysis) {
                // Each redraw rebuilds every point list from the full history, so its cost grows
                // with the number of frames.
                hstTotal.update(createData(lstTotal), xLabel, yLabel);
                hstModTotal.update(createModData(lstTotal), xLabelMod, yLabelMod);
                hstDots.update(createData(lstDots), xLabel, yLabel);
                hstModDots.update(createModData(lstDots), xLabelMod, yLabelMod);
                hstSmallB.update(createData(lstSmallB), xLabel, yLabel);
                hstModSmallB.update(createModData(lstSmallB), xLabelMod, yLabelMod);
                hstCurly.update(createData(lstCurly), xLabel, yLabel);
                hstModCurly.update(createModData(lstCurly), xLabelMod, yLabelMod);
                hstHeavyB.update(createData(lstHeavyB), xLabel, yLabel);
                hstModHeavyB.update(createModData(lstHeavyB), xLabelMod, yLabelMod);
                hstHeavyT.update(createData(lstHeavyT), xLabel, yLabel);
                hstModHeavyT.update(createModData(lstHeavyT), xLabelMod, yLabelMod);
                hstStraight.update(createData(lstStraight), xLabel, yLabel);
                hstModStraight.update(createModData(lstStraight), xLabelMod, yLabelMod);
            } else {
                hstTotal.update(createData(lstTotal), xLabel, yLabel);
                hstModTotal.update(createModData(lstTotal), xLabelMod, yLabelMod);
                hstDots.update(createData(lstDots), xLabel, yLabel);
                hstModDots.update(createModData(lstDots), xLabelMod, yLabelMod);
                hstBeta.update(createData(lstBeta), xLabel, yLabel);
                hstModBeta.update(createModData(lstBeta), xLabelMod, yLabelMod);
                hstAlpha.update(createData(lstAlpha), xLabel, yLabel);
                hstModAlpha.update(createModData(lstAlpha), xLabelMod, yLabelMod);
                // In basic mode the Straight plots, shown on the Other tab, receive lstOther.
                hstStraight.update(createData(lstOther), xLabel, yLabel);
                hstModStraight.update(createModData(lstOther), xLabelMod, yLabelMod);
            }
        } else {
            lblHistSizeState.setVisible(true);
        }
    }

    /**
     * Turns per-frame values into plot points with x = frame number from 1 and y = the value. For
     * example, [3, 0, 5] gives (1,3), (2,0), (3,5).
     */
    private ArrayList createData(final ArrayList dataInput) {
        final ArrayList outputData;
        outputData = new ArrayList();
        Point bod;     //  Create PLOT datas
        for (int x = 0; x < dataInput.size(); x++) { //Points are constructed
            bod = new Point();
            bod.x = x + 1; //xova souradnice
            bod.y = (Long) dataInput.get(x); //yova souradnice
            outputData.add(x, (Point) bod);
        }
        return outputData;
    }

    private ArrayList createModData(final ArrayList dataInput) {
        ArrayList outputData;
        outputData = new ArrayList();
        // Sorts a clone of the input, so the live list keeps arrival order. The sort uses the
        // natural order of the Long elements.
        outputData = (ArrayList) dataInput.clone();
        Collections.sort(outputData);
        if (dataInput.size() > 0) {
            // hodnota holds the distinct values and cetnost their frame frequencies. Both arrays
            // are as long as the input, and index slots left unused after the run-length pass
            // remain 0 and become extra (0,0) points.
            final long hodnota[] = new long[outputData.size()];
            final long cetnost[] = new long[outputData.size()];
            final long list[] = new long[outputData.size()];
            for (int x = 0; x < outputData.size(); x++) {
                list[x] = (long) ((Long) outputData.get(x));
            }
            int i = 0;

            // Run-length pass over the sorted values: equal neighbours add to the current
            // frequency, and a change closes the run and moves i on. For the sorted values
            // [0,1,2,2] it yields values [0,1,2,0] and frequencies [1,1,2,0].
            for (int x = 0; x < list.length - 1; x++) {
                hodnota[i] = list[x];
                if (list[x] == list[x + 1]) {
                    cetnost[i] += 1;
                } else {
                    cetnost[i] += 1;
                    i++;

                }

            }
            // The loop stops one element early, so the last run is closed here. For a single value
            // v this alone gives the point (v, 1).
            hodnota[i] = list[list.length - 1];
            cetnost[i] += 1;
            outputData.clear();
            for (int x = 0; x < hodnota.length; x++) {
                final Point point = new Point();
                point.x = hodnota[x];
                point.y = cetnost[x];
                outputData.add(x, (Point) point);
            }
            //nejmensi X musi byt vzdy 0 u modu.
            final Point P = (Point) outputData.get(0);
            // Here the point (0,1) from the example becomes (0,0), so the final list is
            // (0,0),(1,1),(2,2),(0,0).
            if (P.x == 0) {
                P.y = 0;
                outputData.set(0, new Point(0, 0));
            }
        } else {
            // For an empty input the table becomes (x,0) for x from 0 up to one less than the last
            // total count. lstTotal.get(size - 1) throws IndexOutOfBoundsException when lstTotal
            // is also empty.
            final long endPoint = (Long) (lstTotal.get(lstTotal.size() - 1));
            for (int x = 0; x < (int) endPoint; x++) {
                final Point P = new Point(x, 0);
                outputData.add(x, P);
            }
        }
        return outputData;
    }

    /**
     * Expands a createModData table into a dense list where index equals count. It drops every
     * (0,0) point, fills (x,0) for each x below the largest count, puts each kept point at its own
     * x, and then appends the largest one. This relies on the kept points being in ascending x
     * order, as the sort in createModData makes them.
     */
    private ArrayList createFinData(final ArrayList dataInput) {
        final ArrayList reduceList = new ArrayList(); //v teto funkci muzou byt chyby.
        Point P;
        for (int x = 0; x < dataInput.size(); x++) {
            P = (Point) dataInput.get(x);
            // Removes both the padding points and the forced (0,0) entry for count 0, leaving only
            // counts that occurred, plus any zero-count point whose frequency was not cleared.
            if ((P.x != 0) || (P.y != 0)) {
                reduceList.add(dataInput.get(x));
            }
        }
        final ArrayList lstExport = new ArrayList();
        if (reduceList.size() > 0) {
            final Point endPoint = (Point) reduceList.get(reduceList.size() - 1);
            // For the kept points (1,1),(2,2), endPoint is (2,2) and this loop lays out
            // (0,0),(1,0).
            for (int x = 0; x < endPoint.x; x++) {
                lstExport.add(x, new Point(x, 0));
            }
            for (int x = 0; x < reduceList.size() - 1; x++) {
                final Point P2 = (Point) reduceList.get(x);
                lstExport.set((int) P2.x, reduceList.get(x));
            }
            lstExport.add(endPoint);
        } else {
            // If every point was (0,0), the table runs from 0 up to the last total count, so it
            // holds at least (0,0); the length lookup throws when lstTotal is empty.
            final long endPoint = (Long) lstTotal.get(lstTotal.size() - 1);
            for (int x = 0; x <= (int) endPoint; x++) {
                final Point P2 = new Point(x, 0);
                lstExport.add(x, P2);
            }
        }
        return lstExport;
    }

    /**
     * Writes all elements on one line separated by single spaces and ends the line after the last
     * element. An empty list writes nothing, not even the line break. A failed write is logged and
     * the loop goes on with the next element.
     */
    private void export_list(final ArrayList list,final BufferedWriter out){
        //<editor-fold defaultstate="collapsed" desc=" Function procedign data to efficient txt">
        for (int x = 0; x < list.size(); x++) {
            if (x < list.size() - 1) {
                    try {
                        out.write(String.valueOf(list.get(x)) + " ");
                    } catch (final IOException ex) {
                        Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    try {
                        out.write(String.valueOf(list.get(x)) + "\n");
                    } catch (final IOException ex) {
                        Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        // </editor-fold>
    }  
    
    //Fuction chooseing the data which are loaded to dialog.
    private ArrayList choose_data() {
        //<editor-fold defaultstate="collapsed" desc=" Function chooseData for diffenet saving data ">
        final int tab = tabbPanel.getSelectedIndex();
        // Maps the selected tab index to the live list behind that tab, using the tab order from
        // swingLayout. An index with no case returns this fresh empty list, and exports then write
        // only a header or nothing.
        ArrayList data = new ArrayList();
        if (extend_analysis) {
            switch (tab) {
                case 0:
                    data = lstTotal;
                    break;
                case 1:
                    data = lstDots;
                    break;
                case 2:
                    data = lstSmallB;
                    break;
                case 3:
                    data = lstCurly;
                    break;
                case 4:
                    data = lstHeavyB;
                    break;
                case 5:
                    data = lstHeavyT;
                    break;
                case 6:
                    data = lstStraight;
                    break;
                default:
                    break;
            }
        } else if (!extend_analysis) {
            switch (tab) {
                case 0:
                    data = lstTotal;
                    break;
                case 1:
                    data = lstAlpha;
                    break;
                case 2:
                    data = lstBeta;
                    break;
                case 3:
                    data = lstDots;
                    break;
                case 4:
                    data = lstOther;
                    break;
                default:
                    break;
            }
        }
        return data;
        // </editor-fold>
    }
    
    /**
     * A Plot2D with one layer whose content is replaced wholesale on each update. As an inner
     * class it reads the frame's current lineStyle and showGrid on every redraw, so a menu change
     * takes effect at the next update call.
     */
    private class HSTOnline extends Plot2D {

        public HSTOnline(final int layerCount) {
            super(layerCount);
        }

        public void update(final ArrayList data, final String lblX, final String lblY) {
            // Removes the previous line at index 0 before adding the new one, so each plot shows
            // only the latest data and no stale line piles up over the redraws.
            deleteLine(0, 0);
            final PlotLine line = new PlotLine();
            line.data = data;
            addLine(line, 0);
            setlineColor(Color.blue, 0, 0);
            // Line width and grid come from the outer frame at this moment, and the menu handlers
            // rely on this when they call update(null, null).
            setLineStyle(OnlineRateHistogram.this.lineStyle, 0);
            setShowGrid(OnlineRateHistogram.this.showGrid);
            setAxisNames(lblX, lblY);
        }
    }
}
