/*
 * Builds a window that charts how often each non-zero value occurs in a frame buffer, and lets the
 * user export the chart or its numbers. The constructor fills the shared intensity and count lists
 * once, sets the axis labels and the default style, then builds the menus and attaches their
 * listeners. Every style or grid change writes the lineStyle or showGrid field, builds a new
 * draw_picture_histogram from the shared fields, and swaps it into the single tab. The export
 * actions read the same lists or the current chart component, and they ask before overwriting an
 * existing file.
 */
package ixnolin;

import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.ExtFileFilter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.DoubleBuffer;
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
 * Creates window with pictures histogram
 */
public class pictureHistogram extends JFrameWithIcon {

    /** stores intensity values ( X axis data ) */
    private ArrayList intensity = new ArrayList();

    /** stores count of intensity values ( Y axis data ) */
    private ArrayList count = new ArrayList();

    private JMenuBar mainMenuBar = new JMenuBar();
    private JMenu menuFile = new JMenu();
    private JMenuItem menuFileExportData = new JMenuItem();
    private JMenuItem menuFileExportPicture = new JMenuItem();
    private JMenuItem menuFileExit = new JMenuItem();
    private JMenu menuEdit = new JMenu();
    private JMenu menuEditLinestyle = new JMenu();
    private JRadioButtonMenuItem menuEditLinestyleSlim = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuEditLinestyleNormal = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuEditLineStyleLine = new JRadioButtonMenuItem();
    private JCheckBoxMenuItem menuEditGrid = new JCheckBoxMenuItem();
    private ButtonGroup lineStyleGroup = new ButtonGroup();
    private Dimension dim = new Dimension();
    private JPanel mainPanel = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
    private JTabbedPane tabbPanel = new JTabbedPane();

    /** string stores X label of picture drawed in tab panel */
    private String xLabel;

    /** string stores Y label of picture drawed in tab panel */
    private String yLabel;

    /** selected item in 'Line style -> ' menu */
    private int lineStyle;

    /** if true, grid is shown, false otherwise */
    private boolean showGrid;

    /* swing variables */
    private draw_picture_histogram picHistogram;

    /**
     * Builds the menus and window. create_histogram is called here, so xLabel, yLabel, lineStyle
     * and showGrid must already be set by the constructor.
     */
    private void swingLayout() {
        setJMenuBar(mainMenuBar);
        mainMenuBar.add(menuFile);
        menuFile.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE"));
        menuFile.add(menuFileExportData);
        menuFileExportData.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_DATA"));
        menuFile.add(menuFileExportPicture);
        menuFileExportPicture.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_PICTURE"));
        menuFile.addSeparator();
        menuFile.add(menuFileExit);
        menuFileExit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE_EXIT"));
        mainMenuBar.add(menuEdit);
        menuEdit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_VISAGE"));
        menuEdit.add(menuEditLinestyle);
        menuEditLinestyle.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE"));
        menuEditLinestyle.add(menuEditLinestyleSlim);
        menuEditLinestyleSlim.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE_SLIM"));
        lineStyleGroup.add(menuEditLinestyleSlim);
        // Slim starts selected to match lineStyle = 1 set in the constructor; the ButtonGroup
        // keeps exactly one of the three style items selected.
        menuEditLinestyleSlim.setSelected(true);
        menuEditLinestyle.add(menuEditLinestyleNormal);
        menuEditLinestyleNormal.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE_NORMAL"));
        lineStyleGroup.add(menuEditLinestyleNormal);
        menuEditLinestyle.add(menuEditLineStyleLine);
        menuEditLineStyleLine.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE_LINE"));
        lineStyleGroup.add(menuEditLineStyleLine);
        menuEdit.add(menuEditGrid);
        // Starts checked to match showGrid = true from the constructor, so the menu and the first
        // drawing agree.
        menuEditGrid.setSelected(true); // default selected
        menuEditGrid.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_VIEW_GRID"));
        dim.setSize(650, 320);
        setMinimumSize(dim);
        // The first chart must exist before do_layout puts it in the tab, and mainPanel must hold
        // the tab before it is added and packed.
        create_histogram();
        do_layout();
        add(mainPanel);
        pack();
    }

    private void listeners() {
        menuFileExportData.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Offers two formats. The branch below is picked by whether the chosen filter's
                // description contains "xls" or "txt"; if it contains neither, nothing is written.
                FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"), OpenSaveFileDialog.ASCII_MATRIX};
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                // With the accept-all filter removed, the active filter is always one of the two
                // offered, so its description decides the format.
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(SimplePreviewView.language).getString("DIALOG_SAVE2FILE"), filter);
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                // A null selected file skips the export.
                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) {
                    boolean exists = (new File(cesta)).exists();

                    if (exists) {
                        // ask for rewrite existing file
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);

                        if (response == JOptionPane.YES_OPTION) {
                            export_data_xls(cesta);
                        }
                    } else {
                        // show added the extension before the existence check, so the path
                        // checked is the path written.
                        export_data_xls(cesta);
                    }
                    // The last directory is stored once either branch has run, even if the user
                    // declined to overwrite.
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("txt")) {
                    boolean exists = (new File(cesta)).exists();

                    if (exists) {
                        // ask for rewrite existing file
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);

                        if (response == JOptionPane.YES_OPTION) {
                            export_data_txt(cesta);
                        }
                    } else {
                        export_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // Writes all intensities separated by spaces, then "; ", then all count slots. For
            // intensities [1.0, 3.0, 5.0] and counts [1, 2, 1, 0], the text is "1.0 3.0 5.0 ; 1 2
            // 1 0 ". An IOException is logged, and the writer is closed in finally whether or not
            // the write succeeded.
            private void export_data_txt(String cesta) {
                PrintWriter output = null;
                try {
                    output = new PrintWriter(new FileWriter(cesta));

                    //write data to the file	    
                    for (int x = 0; x < intensity.size(); x++) {
                        output.write(intensity.get(x) + " ");
                    }
                    output.write("; ");
                    for (int x = 0; x < count.size(); x++) {
                        output.write(count.get(x) + " ");
                    }
                } // try	    
                catch (IOException ex) {
                    Logger.getLogger(pictureHistogram.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
            } // export_data_txt()

            // Writes a sheet in which row 0 holds the localized column titles and each row after
            // it holds one intensity with its count. If the file cannot be opened, the method
            // returns without creating a workbook.
            private void export_data_xls(String cesta) {
                // Export to *.xls

                try {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(cesta);
                    } catch (FileNotFoundException ex) {
                    }
                    if (out == null) {
                        return;
                    }

                    Workbook wb = new HSSFWorkbook();
                    Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    // Create a row and put some cells in it. Rows are 0 based.
                    //write the header
                    r = s.createRow(0);
                    c = r.createCell(0);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("PICTURE_HISTOGRAM_INTENSITY"));
                    c = r.createCell(1);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("PICTURE_HISTOGRAM_COUNT"));

                    // Row x holds element x-1, so the titles fill row 0. The loop is bounded by
                    // intensity.size(), so count slots beyond the distinct intensities are not
                    // written.
                    for (int x = 1; x < intensity.size() + 1; x++) {
                        r = s.createRow(x);
                        c = r.createCell(0);
                        // The casts hold because intensity holds the boxed doubles taken from the
                        // buffer and count holds the boxed ints copied from cetnost.
                        c.setCellValue(((Double) intensity.get(x - 1)).doubleValue());
                        c = r.createCell(1);
                        c.setCellValue(((Integer) count.get(x - 1)).intValue());
                    }
                    // Write the output to a file and close the file
                    wb.write(out);
                    out.close();
                } // try
                catch (IOException ex) {

                }
            } // export_data_xls()
        });

        menuFileExportPicture.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                // Only the PNG filter is offered, and the overwrite check runs on the path that
                // show returns.
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(SimplePreviewView.language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);

                if (dialog.getDialog().getSelectedFile() != null) {
                    boolean exists = (new File(cesta)).exists();

                    if (exists) {
                        // ask for rewrite existing file
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);

                        if (response == JOptionPane.YES_OPTION) {
                            export_picture(cesta);
                        }
                    } else {
                        export_picture(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            } // actionPerformed()

            /** export picture of histogram to file 'cesta' */
            private void export_picture(String cesta) {
                String name = ResourceBundle.getBundle(SimplePreviewView.language).getString("PICTURE_HISTOGRAM_NAME");
                // Saves the chart component currently in the tab, so the image uses the line style
                // and grid chosen at that moment.
                picHistogram.saveHistogram(cesta, name);
            } // export_picture()
        });

        menuFileExit.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides the window without disposing it.
                pictureHistogram.this.setVisible(false);
            }
        });

        // Each style item stores its code (1 slim, 2 normal, 3 line), then rebuilds and re-tabs
        // the chart. The isSelected check means only the item that just became selected triggers a
        // rebuild.
        menuEditLinestyleSlim.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleSlim.isSelected()) {
                    lineStyle = 1;
                    create_histogram();
                    do_layout();
                }
            }
        });
        menuEditLinestyleNormal.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleNormal.isSelected()) {
                    lineStyle = 2;
                    create_histogram();
                    do_layout();
                }
            }
        });
        menuEditLineStyleLine.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditLineStyleLine.isSelected()) {
                    lineStyle = 3;
                    create_histogram();
                    do_layout();
                }
            }
        });
        // Both branches rebuild the chart, because a draw_picture_histogram receives showGrid only
        // when it is constructed.
        menuEditGrid.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (menuEditGrid.isSelected()) {
                    showGrid = true;
                    create_histogram();
                    do_layout();
                } else if (!menuEditGrid.isSelected()) {
                    showGrid = false;
                    create_histogram();
                    do_layout();
                }
            }
        });
    } // listeners()

    /**
     * computes statistic histogram info of actualFrame
     * @param actualFrame frame data; zero values are skipped
     */
    private void computeHistogram(DoubleBuffer actualFrame) {
        // Collects every non-zero element by absolute index from 0 to capacity, ignoring the
        // buffer's position and limit. y always equals the list's size, so each add appends.
        int y = 0;
        ArrayList data = new ArrayList();
        for (int x = 0; x < actualFrame.capacity(); x++) {
            if (actualFrame.get(x) != (double) 0) {
                data.add(y, actualFrame.get(x));
                y++;
            }
        }

        // Sorting puts equal values next to each other, so one pass can count runs. For non-zero
        // values [3, 1, 3, 5], the sorted list is [1, 3, 3, 5].
        Collections.sort(data);

        ArrayList list = new ArrayList();
        for (int x = 0; x < data.size(); x++) {
            list.add(x, data.get(x));
        }

        intensity = new ArrayList();
        // There is one slot per non-zero sample, which is enough even when all samples are
        // distinct.
        int[] cetnost = new int[data.size()];
        int i = 0;
        int x;

        // Each value is first placed at slot i and removed again if the next value is equal, so
        // only the last value of each run remains. For [1, 3, 3, 5]: 1 differs from 3, so
        // cetnost[0]=1 and i=1; 3 equals the next 3, so it is removed and cetnost[1]=1; the second
        // 3 differs from 5, so cetnost[1]=2 and i=2. The step after the loop then adds 5 with
        // cetnost[2]=1, giving intensity [1, 3, 5].
        for (x = 0; x < list.size() - 1; x++) {
            intensity.add(i, list.get(x));
            if (list.get(x).equals(list.get(x + 1))) {
                intensity.remove(i);
                cetnost[i]++;
            } else {
                cetnost[i]++;
                i++;
            }
        }
        // The loop stops before the last element, so it is counted and added here, with x equal to
        // list.size()-1. On an empty frame there is no last element, so nothing is added.
        if (!list.isEmpty()) {
            cetnost[i]++;
            intensity.add(i, list.get(x));
        }

        count = new ArrayList();

        // All slots are copied, so count is as long as the number of non-zero samples. For the
        // example above, count is [1, 2, 1, 0], and only its first intensity.size() entries pair
        // with intensities.
        for (int z = 0; z < cetnost.length; z++) {
            count.add(z, cetnost[z]);
        }
    } // computeHistogram()

    private void create_histogram() {
        // Creates a new chart component from the shared fields each time. It is shown only after
        // do_layout puts it in the tab.
        picHistogram = new draw_picture_histogram(intensity, count, xLabel, yLabel, lineStyle, showGrid);
    }

    private void do_layout() {
        // Clearing the tabs first means the new chart replaces the old one instead of adding a
        // second tab.
        tabbPanel.removeAll();
        mainPanel.add(tabbPanel);
        tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("PICTURE_HISTOGRAM_NAME"), picHistogram);
    }

    public pictureHistogram(DoubleBuffer actualFrame, String deviceName) {
        // The window title is the localized histogram name followed by the device name.
        super(ResourceBundle.getBundle(SimplePreviewView.language).getString("PICTURE_HISTOGRAM_NAME") + " " + deviceName);
        // The histogram is computed before the labels and style are set. All of these must be in
        // place before swingLayout draws the first chart, and listeners are attached last, once
        // the menu items exist.
        computeHistogram(actualFrame);
        xLabel = ResourceBundle.getBundle(SimplePreviewView.language).getString("PICTURE_HISTOGRAM_INTENSITY");
        yLabel = ResourceBundle.getBundle(SimplePreviewView.language).getString("PICTURE_HISTOGRAM_COUNT");
        lineStyle = 1;
        showGrid = true;
        swingLayout();
        listeners();
    }
}// end of class pictureHistogram
