/*
 * Shows one histogram of per-frame values in a window, with menus to change the line style and
 * grid, export the numbers as an xls sheet or ASCII text, save the plot as a PNG, or hide the
 * window. The constructor keeps the given list as dataTotal, puts a single zero into it when it is
 * empty, builds the menus and layout, and only then attaches listeners. A change of style or grid
 * updates lineStyle or showGrid, rebuilds histogramTotal through create_histograms, then
 * re-inserts it with do_tabbed_layout. That order matters because the layout step adds whatever
 * histogramTotal currently holds. The exports read dataTotal directly, and the picture export
 * draws from the current histogramTotal.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class HistogramFramesEnergy extends JFrameWithIcon{

    private histFuncs hFuncs;
    private String title;
    private String language;

    //constructor
    HistogramFramesEnergy(String histName, ArrayList totalEnergy) {
        super(histName);
	this.title = histName;
        this.language = SimplePreviewView.language;
	this.hFuncs = new histFuncs();

	// The field initializer for dataTotal runs after super() and before this line, so this
	// assignment replaces the empty default list with the caller's own list object.
	this.dataTotal = totalEnergy;

	if(dataTotal.isEmpty())
	{
	    SimplePreview.mFuncs.logMsg("ixnolin","Error: Empty histogram data", 0L);
	    // An empty list becomes one bin holding 0, so the plot and both exports always have at
	    // least one value. This insert changes the caller's list too, because it is the same
	    // object.
	    dataTotal.add(0, 0);
	}

	//build swing objects
	swingLayout();

	//listeners
	listeners();
    }//constructor


    //**********************************************
    //****************variables*****************

    //injected variables
    /** ArrayList with data. */
    private ArrayList dataTotal = new ArrayList();

    //gui strings
    private String xLabel;
    private String yLabel;

    //menu variables
    private JMenuBar mainMenuBar = new JMenuBar();

    private JMenu menuFile = new JMenu();
    private JMenuItem menuFileExportData = new JMenuItem();
    private JMenuItem menuFileExportPicture = new JMenuItem();
    private JMenuItem menuFileExit = new JMenuItem();

    private JMenu menuEdit = new JMenu();
    private JMenu menuEditLinestyle = new JMenu();
    private JRadioButtonMenuItem menuEditLinestyleSlim = new JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuEditLinestyleNormal = new JRadioButtonMenuItem();

    private JCheckBoxMenuItem menuEditGrid = new JCheckBoxMenuItem();

    private ButtonGroup lineStyleGroup = new ButtonGroup();

    /** Minimum allowed dimension */
    private Dimension minDim = new Dimension();

    /** Array of modified data 1 ch. */
    private ArrayList modDataTotal=new ArrayList();

    /** Type of line-style in graphics (1=SLIM, 2=NORMAL). */
    private int lineStyle = 1;
    /** Type of showing grid in graphics. */
    private boolean showGrid = true;
    //menu items
    /** Array of histogram data (energies). */
    ArrayList inputData;
    /** Array of histogram x-axis data. */
    ArrayList inputXData;
    /** Main panel. */
    private JPanel mainPanel = new JPanel(new MigLayout("","[grow,fill]","[][grow,fill]"));

    /** Panel for work with rate info 1 ch.*/
    private JPanel workPanelRate = new JPanel();

    /** Tabbed panel. */
    private JTabbedPane tabbPanel = new JTabbedPane();

    /** Histogram 1 ch - total.*/
    private draw_histogram histogramTotal;
    //**********************************************
    //****************functions*****************

    /**
     * Creates, sets layout/swing objects.
     */
    private void swingLayout() {

        // Both axis labels, like every menu text below, come from the resource bundle named by
        // SimplePreviewView.language.
        xLabel = ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_FRAME");
        yLabel = ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_VOLUME");

        // The zero-height panel fills MigLayout's first, unsized row, and "wrap" pushes the tabbed
        // pane into the second row, which grows and fills.
        mainPanel.add(workPanelRate, "wrap,h 0!");

        //vytvoreni menu
        this.setJMenuBar(mainMenuBar);

        mainMenuBar.add(menuFile);
        menuFile.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE"));

        //menuFileExportData
        menuFile.add(menuFileExportData);
        menuFileExportData.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_DATA"));

        //menuFileExportPicture
        menuFile.add(menuFileExportPicture);
        menuFileExportPicture.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_PICTURE"));

        // separácia a exit
        menuFile.addSeparator();

        //menuFileExit
        menuFile.add(menuFileExit);
        menuFileExit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE_EXIT"));

        //menuEdit
        mainMenuBar.add(menuEdit);
        menuEdit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_VISAGE"));

        //menuEditLinestyle
        menuEdit.add(menuEditLinestyle);
        menuEditLinestyle.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE"));

        //menuEditLinestyleSlim
        menuEditLinestyle.add(menuEditLinestyleSlim);
        menuEditLinestyleSlim.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE_SLIM"));
        lineStyleGroup.add(menuEditLinestyleSlim);
        // Slim is preselected to match the initial lineStyle of 1.
        menuEditLinestyleSlim.setSelected(true);

        //menuEditLinestyleNormal
        menuEditLinestyle.add(menuEditLinestyleNormal);
        menuEditLinestyleNormal.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_LINESTYLE_NORMAL"));
        lineStyleGroup.add(menuEditLinestyleNormal);

        //menuEditGrid
        menuEdit.add(menuEditGrid);
        // The grid item starts checked to match the initial showGrid of true.
        menuEditGrid.setSelected(true);
        menuEditGrid.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_VIEW_GRID"));

	// The histogram must exist before do_tabbed_layout adds it to the tab.
	create_histograms();

	// tabbed panel layout
	do_tabbed_layout();

        add(mainPanel);
        // pack sizes the window to the preferred sizes of the freshly built layout.
        pack();


    }//swingLayout

    /**
     * Sets components listeners.
     */
    //*****************************************************************
    private void listeners() {

	//ButtonGroup listeners
        //menuEditLinestyleSlim
        menuEditLinestyleSlim.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleSlim.isSelected()) {
		    // do_tabbed_layout removes every tab, so the selected index is saved here and restored
		    // after the rebuild.
		    int tab=tabbPanel.getSelectedIndex();//tab = number of active tab
		    lineStyle=1; create_histograms();
		    do_tabbed_layout();
		    tabbPanel.setSelectedIndex(tab);
                }
            }});

        //menuEditLinestyleNormal
        menuEditLinestyleNormal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (menuEditLinestyleNormal.isSelected()) {
		    int tab=tabbPanel.getSelectedIndex();//tab = number of active tab
		    lineStyle=2; create_histograms();
		    do_tabbed_layout();
		    tabbPanel.setSelectedIndex(tab);
                }
            }});

	//for export data to file
        menuFileExportData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		//Javax.swing.filechooser.filefilter-s
                FileFilter[] filter = {new ExtFileFilter("MS Excel (*.xls)", ".xls"), OpenSaveFileDialog.ASCII_MATRIX};

                OpenSaveFileDialog dialog = new OpenSaveFileDialog();

                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                //deaktivovat acceptall choose
                dialog.getDialog().setAcceptAllFileFilterUsed(false);

		String cesta = dialog.show(false, mainPanel,ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), filter);
                // If the dialog is cancelled, getSelectedFile is null, so neither branch below
                // runs and nothing is written.
                String selectedFilter= dialog.getDialog().getFileFilter().getDescription();
		//export to xls file
                if(dialog.getDialog().getSelectedFile()!=null && selectedFilter.contains("xls"))
                {
                    // show adds the extension when the name lacks it, so an existing file is
                    // overwritten only after confirmation.
                    boolean exists = (new File(cesta)).exists();
                    if (exists)
                    {
                        // Show message here
                        int response = JOptionPane.showConfirmDialog(HistogramFramesEnergy.this.rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        // Only YES writes. If the answer is NO, the existing file stays untouched,
                        // but the last directory is still remembered below.
                        if (response == JOptionPane.YES_OPTION)
                        {
                            export_data_xls(cesta);
                        }
                    }
                    else
                    {
                        export_data_xls(cesta);
                    }
                    // Stores the dialog's directory so the next save dialog opens there.
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
                //export to ASCII file
                else if(dialog.getDialog().getSelectedFile()!=null && selectedFilter.contains("ASCII"))
                {
                    boolean exists = (new File(cesta)).exists();
                    if (exists)
                    {
                        // Show message here
                        int response = JOptionPane.showConfirmDialog(HistogramFramesEnergy.this.rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION)
                        {
                            export_data_txt(cesta);
                        }
                    }
                    else
                    {
                        export_data_txt(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }//actionPerformed: export options

            //declaration for export function to xls
            private void export_data_xls(String cesta){
                // If the file cannot be opened, the failure is logged and the method returns
                // before any workbook is built.
                try {
                    FileOutputStream out = null;
                    //try to open target dir
                    try
                    {
                        out = new FileOutputStream(cesta);
                    }
                    catch (FileNotFoundException f) {
                        Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, f);
                        return;
                    }
                    // create a new file
                    Workbook wb = new HSSFWorkbook();
                    // create a new sheet
                    Sheet s = wb.createSheet();
                    // declare a row object reference
                    Row r = null;
                    // declare a cell object reference
                    Cell c = null;
                    // create 1st row
                    r = s.createRow(0);
                    // create 1st cell
                    c = r.createCell(0);
                    // Row 0 holds the two column headings. The data rows start at row 1.
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language)
                        .getString("histogram_rate_FRAME_NUMBER"));
                    // create 2nd cell
                    c = r.createCell(1);
                    c.setCellValue(ResourceBundle.getBundle(SimplePreviewView.language)
                        .getString("histogram_VOLUME"));

                    // Row x gets frame number x (1-based) and value dataTotal[x-1]. For example,
                    // [5, 7] gives rows (1, 5) and (2, 7). The cast requires every element to be
                    // an Integer.
                    for (int x = 1; x < dataTotal.size()+1; x++) {
                        // create next row
                        r = s.createRow(x);
                        // create 1st cell
                        c = r.createCell(0);
                        c.setCellValue(x);
                        // create 2nd cell
                        c = r.createCell(1);
                        c.setCellValue((Integer)dataTotal.get(x-1));
                    }
                    //write by OutputStream
                    wb.write(out);
                    // The stream is closed only after the workbook has been written to it.
                    out.close();
                } catch (IOException iOE) {
                }
            }

            //declaration for export function to txt
            private void export_data_txt(String cesta){
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                   Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                   return;
                }
                BufferedWriter out = new BufferedWriter(fstream);

                // The x column is rebuilt on each export as indices 0 to n-1. These start at 0,
                // unlike the frame numbers in the xls sheet, which start at 1.
                inputXData = new ArrayList();
                for(int x=0;x<dataTotal.size();x++)
                {
                    inputXData.add(x, x);
                }

                // This writes two lines, indices first and values second. For example, [5, 7]
                // gives "0 1;" then "5 7;".
                export_list(inputXData, out);
                export_list(dataTotal, out);
                //Close the output stream
                try {
                    // Closing the BufferedWriter flushes its buffer; until then the text may not
                    // reach the file.
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        });

        menuEditGrid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // showGrid follows the checkbox state, and the histogram is rebuilt and re-tabbed
                // the same way as for a line-style change, keeping the active tab.
                if (menuEditGrid.isSelected()) {
                    int tab=tabbPanel.getSelectedIndex();//tab = number of active tab
                    showGrid=true; create_histograms();
                    do_tabbed_layout();
                    tabbPanel.setSelectedIndex(tab);
                }//if selected
                else if (!menuEditGrid.isSelected()) {
                    int tab=tabbPanel.getSelectedIndex();//tab = number of active tab
                    showGrid=false; create_histograms();
                    do_tabbed_layout();
                    tabbPanel.setSelectedIndex(tab);
                }//if nonselected
            }});//actionListener - menuEditGrid

        //menuFileExport
        menuFileExportPicture.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                OpenSaveFileDialog dialog = new OpenSaveFileDialog();

                dialog.setCurrentDirectory(SimplePreviewView.getLastDir());
                //deaktivovat acceptall choose
                dialog.getDialog().setAcceptAllFileFilterUsed(false);

                // Only the PNG filter is offered. Cancel and overwrite confirmation work as in the
                // data export.
                String cesta = dialog.show(false, mainPanel,ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);
                if(dialog.getDialog().getSelectedFile()!=null)
                {
                    boolean exists = (new File(cesta)).exists();
                    if (exists)
                    {
                        // Show message here
                        int response = JOptionPane.showConfirmDialog(HistogramFramesEnergy.this.rootPane, ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION)
                        {
                            export_picture(cesta);
                        }
                    }
                    else
                    {
                        export_picture(cesta);
                    }
                    SimplePreviewView.setLastDir(OpenSaveFileDialog.getLastDirectory());
                }
            }//actionPerformed

            //declaration for export function to picture
            private void export_picture(String cesta)
            {
                // Saves the histogram currently shown, so the chosen line style and grid appear in
                // the picture.
                histogramTotal.saveHistogram(cesta, "");

            }//export_picture

        });//actionListener - menuFileExport picture

        //menuFileExit (close)
        menuFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The window is only hidden, not disposed, so its state survives if it is shown
                // again.
                setVisible(false);
            }});//actionListener - menuFileExit

     }//listeners

    /**
     * Creates histograms with accord linestyle and grid setting.
     */
    private void create_histograms(){
	// Every call builds a new draw_histogram from the current lineStyle and showGrid and replaces
	// the previous one.
	histogramTotal = new draw_histogram(dataTotal, xLabel, yLabel, lineStyle, showGrid);
    }//create_histograms

    /**
     * Sets histograms to tabbed panel....
     */
    private void do_tabbed_layout(){

	// The 650x320 minimum size is applied again on every layout pass.
	minDim.setSize(650, 320);
    	setMinimumSize(minDim);

	// Removing the tabs drops the panel holding the previous histogram, so only the new one is
	// shown.
	tabbPanel.removeAll();

        // Adding a component that is already in mainPanel moves it rather than duplicating it, so
        // repeated calls keep just these two children, in this order.
        mainPanel.add(workPanelRate, "wrap,h 0");
        mainPanel.add(tabbPanel);

	// Each pass wraps the histogram in a new growing panel that becomes the single tab, titled
	// with the window title.
	JPanel helpPanelTotal = new JPanel(new MigLayout("","[grow,fill]","[grow,fill]"));

	tabbPanel.addTab(title, helpPanelTotal);

	helpPanelTotal.add(histogramTotal);
    }//do_tabbed_layout

    /**
     * Export list of numbers to text file
     * @param list - input data to export
     * @param out - writer of selected file
     */
    private void export_list(ArrayList list, BufferedWriter out)
    {
        // Elements are joined by single spaces, and the last one ends with ";" and a newline. An
        // empty list writes nothing.
        for(int x=0;x<list.size();x++)
        {
            //fill in string
            if(x < list.size()-1)
            {
                // A write failure is logged for that element, and the loop goes on with the next
                // one.
                try {
                    out.write(String.valueOf((list.get(x)))+" ");
                } catch (IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            else if(x == list.size()-1)
            {
                try {
                    out.write(String.valueOf((list.get(x)))+";\n");
                } catch (IOException ex) {
                   Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }//export_list

}
