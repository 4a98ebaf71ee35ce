/*
 * Shows a window that plots one value per frame against a running frame count, and lets the user
 * export the series as a spreadsheet, as text, or as a picture. When update is called with a
 * non-null observable, it reads the first element of the shared observer object's data list. It
 * adds that value as a new point to the plotted series and to a raw value list, then rebuilds the
 * plot's single line. Menu actions change the line style or the grid, and call update with null to
 * redraw without adding a point. The observer object must be set through setObserver before any
 * update arrives, before the window is closed and before reset is clicked, because all three use
 * it.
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

public class OnlineEnergyHistogram extends JFrameWithIcon implements Observer {

    /**
     * The window opens with the given name as its title. The name also becomes the tab title, read
     * later by swingLayout.
     */
    OnlineEnergyHistogram(String histName) {
        super(histName);
        // title and language must be assigned before swingLayout runs, because swingLayout reads
        // both: one for the tab and one for the bundle of the warning text.
        title = histName;
        language = SimplePreviewView.language;
        swingLayout();
        this.listeners();
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Only the system close of the window clears the exists flag; the Exit menu item
                // only hides the window and leaves the flag as it is.
                hEnergyObs.setExists(false);
            }
        });
    }

    /**
     * Stores the shared object that update reads from, window closing clears and reset writes to;
     * it must be called before any of those happen.
     */
    public void setObserver(OnlineEnergyHistogramObserver ob) {
        hEnergyObs = ob;
    }

    @Override
    public void update(Observable ob, Object o) {
        // The menus pass no observable: they only draw again, with no new point.
        if (ob != null) {
            // The list must hold at least one element, and element 0 must be a Double, since the
            // cast below unboxes it.
            ArrayList data = hEnergyObs.getHistData();
            Point point = new Point();

            // The x value is the count of frames so far, starting at 1, so the first point is
            // (1, value).
            point.x = frameNumber++;
            point.y = (double) data.get(0);
            dataTotal.add(point);
            lstData.add(data.get(0));
        }
        // Points are still added after the limit; only the redraw stops. For example, when the
        // value that brings lstData to 10000 arrives, it is stored but not drawn, so at most 9999
        // points are shown.
        if (lstData.size() < 10000) {

            // The line is dropped and added again around the same dataTotal list. Colour, style,
            // grid and axis names are set again on every redraw, so menu changes take effect when
            // the menus call update with null.
            p2dTotal.deleteLine(0, 0);
            PlotLine line = new PlotLine();
            line.data = dataTotal;
            p2dTotal.addLine(line, 0);
            p2dTotal.setlineColor(Color.blue, 0, 0);
            p2dTotal.setLineStyle(lineStyle, 0);
            p2dTotal.setShowGrid(showGrid);
            p2dTotal.setAxisNames(xLabel, yLabel);

        } else {
            // Once shown, the warning stays visible: reset empties the lists but never hides it
            // again.
            lblHistEnergyState.setVisible(true);
        }

    }

    private final String title;
    private final String language;
    /**
     * dataTotal holds Point objects for the plot, and lstData holds the raw values for export.
     * Both grow by one per update and reset clears both together, so their sizes always match.
     */
    private ArrayList dataTotal = new ArrayList();
    private ArrayList lstData = new ArrayList();
    /**
     * The x value the next point will get; reset puts it back to 1.
     */
    private int frameNumber = 1;

    // DECLARATION of SWING COMPONENTS
    private final JMenuBar mainMenuBar = new JMenuBar();
    private final JMenu menuFile = new JMenu();
    private final JMenuItem menuFileExportData = new JMenuItem();
    private final JMenuItem menuFileExportPicture = new JMenuItem();
    private final JMenuItem menuFileExit = new JMenuItem();
    private final JMenu menuEdit = new JMenu();
    private final JMenu menuEditLinestyle = new JMenu();
    private final JRadioButtonMenuItem menuEditLinestyleSlim = new JRadioButtonMenuItem();
    private final JRadioButtonMenuItem menuEditLinestyleNormal = new JRadioButtonMenuItem();
    private final JCheckBoxMenuItem menuEditGrid = new JCheckBoxMenuItem();
    private final ButtonGroup lineStyleGroup = new ButtonGroup();
    private final JMenu menuReset = new JMenu("Reset");
    private final Dimension minDim = new Dimension();
    /**
     * 1 means slim and 2 means normal, as set by the two radio items; it starts at 1 to match the
     * slim item selected by default.
     */
    private int lineStyle = 1;
    /**
     * Starts true to match the grid check box, which is selected at start.
     */
    private boolean showGrid = true;
    /**
     * inputXData is rebuilt on each text export to hold the index column.
     */
    ArrayList inputData, inputXData;

    private OnlineEnergyHistogramObserver hEnergyObs;
    private final JPanel mainPanel = new JPanel(new MigLayout("", "[grow,fill]", "[][grow,fill]"));
    private final JLabel lblHistEnergyState = new JLabel();
    private final JTabbedPane tabbPanel = new JTabbedPane();
    private final Plot2D p2dTotal = new Plot2D(1);

    private String xLabel;
    private String yLabel;

    // METHODS OF SWING LAYOUT
    private void swingLayout() {

        // The axis names are read once here. update applies them on every redraw, and the
        // spreadsheet export uses histogram_VOLUME again as its column header.
        xLabel = ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_FRAME");
        yLabel = ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_VOLUME");
        // MENU DEFINITION
        // top menu
        this.setJMenuBar(mainMenuBar);
        mainMenuBar.add(menuFile);
        menuFile.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE"));
        // Export data
        menuFile.add(menuFileExportData);
        menuFileExportData.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_DATA"));
        // Export picture
        menuFile.add(menuFileExportPicture);
        menuFileExportPicture.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_PICTURE"));
        menuFile.addSeparator();
        // Exit
        menuFile.add(menuFileExit);
        menuFileExit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE_EXIT"));
        // EDIT menu = menuEdit
        mainMenuBar.add(menuEdit);
        menuEdit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_VISAGE"));
        menuEdit.add(menuEditLinestyle);
        menuEditLinestyle.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE"));
        menuEditLinestyle.add(menuEditLinestyleSlim);
        menuEditLinestyleSlim.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE_SLIM"));
        lineStyleGroup.add(menuEditLinestyleSlim);
        // Slim is selected at start, in step with the initial value of lineStyle.
        menuEditLinestyleSlim.setSelected(true);
        menuEditLinestyle.add(menuEditLinestyleNormal);
        menuEditLinestyleNormal.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE_NORMAL"));
        lineStyleGroup.add(menuEditLinestyleNormal);
        menuEdit.add(menuEditGrid);
        menuEditGrid.setSelected(true);
        menuEditGrid.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_VIEW_GRID"));
        // Reset button
        mainMenuBar.add(menuReset);
       
        // SWING WIDGET DEFINITION
        p2dTotal.setAxisXName(xLabel);
        p2dTotal.setAxisYName(yLabel);
        // The window cannot be made smaller than 650 by 320 pixels.
        minDim.setSize(650, 320);
        this.setMinimumSize(minDim);

        lblHistEnergyState.setText(ResourceBundle.getBundle(this.language).getString("MSG_FULL_HISTOGRAM"));
        // The warning label sits in a fixed 20-pixel-high row above the tabs and starts hidden;
        // update shows it when the data limit is reached.
        mainPanel.add(lblHistEnergyState, "wrap,h 20!,top");
        lblHistEnergyState.setVisible(false);
        lblHistEnergyState.setForeground(Color.red);
        mainPanel.add(tabbPanel);

        JPanel helpPanelTotal = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
        tabbPanel.addTab(title, helpPanelTotal);
        helpPanelTotal.add(p2dTotal);
        this.add(mainPanel);
        this.pack();
    }

    private void listeners() {
        // EXPORT DATA to XLS and TXT format
        menuFileExportData.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The branch below is chosen by the text of the chosen filter's description: a
                // description containing "xls" writes a spreadsheet, and one containing "ASCII"
                // writes text.
                FileFilter[] filter = new FileFilter[]{new ExtFileFilter("MS Excel (*.xls)", ".xls"), OpenSaveFileDialog.ASCII_MATRIX};
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                // Turning off the accept-all filter means the description read below always
                // belongs to one of the two filters given here.
                dialog.getDialog().setAcceptAllFileFilterUsed(false);

                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                // get file name
                // get filter`s description
                String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
                // No selected file means the dialog was cancelled, and nothing is written. If the
                // file exists, a No answer leaves it untouched.
                if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("xls")) {

                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_data_xls(cesta);
                        }
                    } else {
                        export_data_xls(cesta);
                    }

                    // The directory is remembered only when a file was chosen, even if the user
                    // declined to overwrite it.
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                } else if (dialog.getDialog().getSelectedFile() != null && selectedFilter.contains("ASCII")) {

                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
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

            // Row 0 holds the two headers, and row x holds frame number x next to value x-1. For
            // example, values [3.5, 4.0] give rows (1, 3.5) and (2, 4.0). If opening the file
            // fails, the error is logged and nothing is written; a failure while writing ends the
            // export without a message.
            private void export_data_xls(String cesta) {
                try {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(cesta);
                    } catch (FileNotFoundException ex) {
                        Logger.getLogger(OnlineEnergyHistogram.class.getName()).log(Level.SEVERE, null, ex);
                        return;
                    }
                    Workbook wb = new HSSFWorkbook();
                    Sheet s = wb.createSheet();
                    Row r = null;
                    Cell c = null;
                    // Headers
                    r = s.createRow(0);
                    c = r.createCell(0);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_rate_FRAME_NUMBER"));
                    c = r.createCell(1);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_VOLUME"));
                    // Data
                    for (int x = 1; x < lstData.size() + 1; x++) {
                        r = s.createRow(x);
                        // Cells
                        c = r.createCell(0);
                        c.setCellValue(x);
                        c = r.createCell(1);
                        c.setCellValue((double) lstData.get(x - 1));
                    }
                    wb.write(out);
                    out.close();
                } catch (java.io.IOException e) {
                }
            }

            // Writes two lines: first the indices 0 to n-1, then the values, each line
            // space-separated and ending in ";". For example, values [3.5, 4.0] give "0 1;" and
            // then "3.5 4.0;". Unlike the spreadsheet, this index column starts at 0.
            private void export_data_txt(String cesta) {
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                BufferedWriter out = new BufferedWriter(fstream);
                inputXData = new ArrayList<>();
                for (int x = 0; x < lstData.size(); x++) {
                    // The index always equals the current size, so each add appends.
                    inputXData.add(x, x);
                }
                export_list(inputXData, out);
                export_list(lstData, out);
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        });

        // view options

        menuEditLinestyleSlim.addActionListener(new ActionListener() {

            // Only the item that has just become selected sets the style; the group deselects the
            // other one.
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleSlim.isSelected()) {
                    lineStyle = 1;
                    // A null observable makes update redraw with the new style without adding a
                    // point.
                    OnlineEnergyHistogram.this.update(null, null);
                }
            }
        });

        menuEditLinestyleNormal.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleNormal.isSelected()) {
                    lineStyle = 2;
                    OnlineEnergyHistogram.this.update(null, null);
                }
            }
        });

        menuEditGrid.addActionListener(new ActionListener() {

            // Copies the check box state into showGrid, then redraws without adding a point.
            public void actionPerformed(ActionEvent e) {
                // handle visibility of grid to each chart
                if (menuEditGrid.isSelected()) {
                    showGrid = true;
                    OnlineEnergyHistogram.this.update(null, null);
                } else if (!menuEditGrid.isSelected()) {
                    showGrid = false;
                    OnlineEnergyHistogram.this.update(null, null);
                }
            }
        });
        // EXPORT PICTURE
        menuFileExportPicture.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                dialog.getDialog().setAcceptAllFileFilterUsed(false);
                String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);
                if (dialog.getDialog().getSelectedFile() != null) {
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        int response = JOptionPane.showConfirmDialog(rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            export_picture(cesta);
                        }
                    } else {
                        export_picture(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }

            // A name without ".png" gets it appended, so "plot" is saved as "plot.png". The plot
            // title is then set to empty.
            private void export_picture(String cesta) {
                if (!cesta.endsWith(".png")) {
                    cesta = cesta + ".png";
                }
                p2dTotal.savePlotToFile(cesta);
                p2dTotal.setGraphTitle("");
            }
        });

        // FILE: Exit
        menuFileExit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only hides the window; it stays alive and keeps getting updates.
                setVisible(false);
            }
        });

        // The Reset menu has no items, so the reset runs on a mouse click on its title.
        menuReset.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // The next frame is numbered 1 again; the update below only draws the empty line.
                frameNumber = 1;
                ArrayList data = new ArrayList();
                // Replaces the shared data with a single 0.0, so an update that arrives before new
                // data reads 0.0 instead of the old value.
                data.add(0, (double) 0);
                lstData.clear();
                dataTotal.clear();
                hEnergyObs.setHistData(data);
                OnlineEnergyHistogram.this.update(null, null);
                // Clears the selected look that the click left on the menu title.
                menuReset.setSelected(false);
            }
        });
    } /// end of listeners ////

    /**
     * Writes the elements separated by spaces, with ";" and a newline after the last one. An empty
     * list writes nothing, not even the newline. A failed write is logged and the loop goes on to
     * the next element.
     */
    private void export_list(final ArrayList list, BufferedWriter out) {

        for (int x = 0; x < list.size(); x++) {
            if (x < list.size() - 1) {
                try {
                    out.write(String.valueOf(list.get(x)) + " ");
                } catch (IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if (x == list.size() - 1) {
                try {
                    out.write(String.valueOf(list.get(x)) + ";\n");
                } catch (IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
