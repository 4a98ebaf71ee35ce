/*
 * Shows count series for categories of detected objects in a window with one graph per tab, and
 * lets the user export the shown series, all series, or the shown graph as a PNG picture. The
 * constructor stores the caller's lists and the mode flag, then swingLayout builds the menus and
 * calls create_graphs before do_tabbed_layout, and listeners attaches the menu actions. The mode
 * picks the tab set: extended mode shows seven input categories, while basic mode shows five, two
 * of which are sums built by sumLists. The export actions find a series by the selected tab index,
 * so the tab order in do_tabbed_layout and the switch tables in the export methods must stay in
 * step. Toggling the grid rebuilds every graph and every tab from the same shared lists.
 */
package ixnolin;

import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.plot2D.Plot2D;
import cz.renvelin.pixelman.shared.plot2D.PlotLine;
import cz.renvelin.pixelman.shared.plot2D.Point;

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

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

/**
 * Class that creates Graph window for viewing of number of a detected objects 
 * in the pixelman previewer.
 */
public class counting_graph extends JFrameWithIcon {

    //data storages
    private ArrayList dataTotal = new ArrayList();
    /**
     * sumLists and export_picture cast each element to Double, so a list holding any other type
     * throws ClassCastException when it is summed or exported as a picture. The constructor
     * replaces the first seven of these lists with the caller's lists, so the empty initial lists
     * only exist until then.
     */
    private ArrayList dataDots = new ArrayList();
    private ArrayList dataSmallblobs = new ArrayList();
    private ArrayList dataCurlytracks = new ArrayList();
    private ArrayList dataHeavyblobs = new ArrayList();
    private ArrayList dataHeavytracks = new ArrayList();
    private ArrayList dataStraighttracks = new ArrayList();
    /**
     * dataAlfa and dataGama are never passed in: in basic mode create_graphs overwrites them with
     * sums of other series, and in extended mode they stay as the empty lists created here.
     */
    private ArrayList dataAlfa = new ArrayList();
    private ArrayList dataGama = new ArrayList();
    
    //setting up main menu bar of the window
    private JMenuBar mainMenuBar = new JMenuBar();
    //setting up menu File
    private JMenu menuFile = new JMenu();
    /**
     * Export data and export picture act on the selected tab only, while export all writes every
     * series of the current mode, each on its own line.
     */
    private JMenuItem menuFileExportData = new JMenuItem();
    private JMenuItem menuFileExportAllData = new JMenuItem();
    private JMenuItem menuFileExportPicture = new JMenuItem();
    private JMenuItem menuFileExit = new JMenuItem();
    //setting up menu Visage
    private JMenu menuEdit = new JMenu();
    private JMenu menuEditLinestyle = new JMenu();
    /**
     * Its action listener copies the check state into showGrid and rebuilds the graphs, so the
     * check mark and the drawn grid change together.
     */
    private JCheckBoxMenuItem menuEditGrid = new JCheckBoxMenuItem();
    // minimum size of the window
    private Dimension minDim = new Dimension();

    //setting up values for labels in graphs
    private String xLabel;
    /**
     * Both axis labels are passed unchanged to every draw_graph and to the exported picture.
     */
    private String yLabel;
    // set up whether or not is grid visible in the graph
    private boolean showGrid = true;
    
    // time of the acquisition
    private double acqTime;
    
    //tells whether use extended analysis or not
    private boolean extend_analysis;
    
    //setting up main frame content
    private JPanel mainPanel = new JPanel(new MigLayout("", "[grow,fill]", "[][grow,fill]"));
    /**
     * Empty panel placed in the first layout row and pinned to zero height, so the tabbed pane in
     * the second, growing row takes all the window's space.
     */
    private JPanel workPanelAllSizes = new JPanel();

    //setting up tabbed panel
    private JTabbedPane tabbPanel = new JTabbedPane();

    //setting up graphs
    private draw_graph graphTotal;
    /**
     * create_graphs assigns only the graphs of the current mode: graphDots, graphSmallblobs,
     * graphHeavyblobs and graphHeavytracks are set only in extended mode, graphAlfa and graphGama
     * only in basic mode, and the rest in both.
     */
    private draw_graph graphDots;
    private draw_graph graphSmallblobs;
    private draw_graph graphCurlytracks;
    private draw_graph graphHeavyblobs;
    private draw_graph graphHeavytracks;
    private draw_graph graphStraighttracks;
    private draw_graph graphAlfa;
    private draw_graph graphGama;
    
    /**
     * Builds the menu bar with texts from the resource bundle named by SimplePreviewView.language,
     * then creates the graphs and tabs, adds mainPanel to the frame and packs it. It must run
     * after the constructor has stored the data, labels and mode, because create_graphs reads all
     * of them.
     */
    private void swingLayout() {
        // The column constraint grows and fills; "wrap" ends the first row after the pinned panel,
        // so the tabbed pane that do_tabbed_layout adds later lands in the second row, whose
        // constraint grows and fills.
        mainPanel.add(workPanelAllSizes, "wrap,h 0!"); //! - pinned component
        this.setJMenuBar(mainMenuBar);
        
        mainMenuBar.add(menuFile);
        // Each label is looked up by key in the current language bundle; a key missing from that
        // bundle makes getString throw MissingResourceException while the window is being built.
        menuFile.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE"));
        menuFile.add(menuFileExportData);
        menuFileExportData.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_DATA"));
        menuFile.add(menuFileExportAllData);
        menuFileExportAllData.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_ALL_DATA"));
        menuFile.add(menuFileExportPicture);
        menuFileExportPicture.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_FILE_EXPORT_PICTURE"));
        menuFile.addSeparator();
        menuFile.add(menuFileExit);
        menuFileExit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_FILE_EXIT"));
        
        mainMenuBar.add(menuEdit);
        menuEdit.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_MENU_VISAGE"));
        menuEdit.add(menuEditGrid);
        // Selected at start to agree with showGrid's initial value of true; if either default
        // changes, the other has to change with it.
        menuEditGrid.setSelected(true);
        menuEditGrid.setText(ResourceBundle.getBundle(SimplePreviewView.language).getString("MENU_VIEW_GRID"));
        
        // Graphs must exist before do_tabbed_layout puts them into tabs; in the reverse order the
        // tabs would receive null components.
        create_graphs();
        do_tabbed_layout();
        
        add(mainPanel);
        // pack sizes the frame to its contents, and the minimum size set in do_tabbed_layout keeps
        // it at least 650 by 320.
        pack();
    }
    
    /**
     * Registers one anonymous listener per menu item. The three export actions share one flow: ask
     * for a path, confirm overwriting if the file already exists, then write. A cancelled dialog
     * returns null and nothing happens.
     */
    private void listeners() {
        //menuFileExportData, action to export data to file     
        menuFileExportData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String cesta = OpenSaveFileDialog.showDialog(
                        false, 
                        mainPanel, 
                        ResourceBundle.getBundle(SimplePreviewView.language).getString("DIALOG_SAVE2FILE"), 
                        OpenSaveFileDialog.ASCII_MATRIX);
                if(cesta != null) {
                    // Any answer other than YES, including closing the confirmation dialog, leaves
                    // the existing file untouched and writes nothing.
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        //ask whether overwrite
                        int response = JOptionPane.showConfirmDialog (rootPane, 
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), 
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION)
                            export_data(cesta);
                    } else {
                        export_data(cesta);
                    }
                }
            }
            
            // Writes the selected tab's series as one line, with values separated by single spaces
            // and the last one followed by ";" and a newline. For example, values 3.0, 5.0 and 2.0
            // give "3.0 5.0 2.0;" followed by a newline. An empty series writes "0;" with no
            // newline.
            private void export_data(String cesta) {
                // pick the data of the selected tab
                int tab = tabbPanel.getSelectedIndex();
                ArrayList inputData = new ArrayList();
                
                if (extend_analysis) {
                    // Extended mode maps indexes 0 to 6 to total, dots, small blobs, curly tracks,
                    // heavy blobs, heavy tracks and straight tracks, matching the extended tab
                    // order.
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
                    }
                } else if (!extend_analysis) {
                    // Basic mode maps tab 2 (titled Beta) to the curly tracks series and tab 4 to
                    // straight tracks; alpha and gamma are the sums last made by create_graphs.
                    switch (tab) {
                        case 0:
                            inputData = dataTotal;
                            break;
                        case 1:
                            inputData = dataAlfa;
                            break;
                        case 2:
                            inputData = dataCurlytracks;
                            break;  
                        case 3:
                            inputData = dataGama;
                            break;
                        case 4:
                            inputData = dataStraighttracks;
                            break;
                    }
                }
                
                // If the FileWriter cannot be opened, the error is logged and the method returns
                // before anything is written.
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (fstream == null) {
                    return;
                }
                BufferedWriter out = new BufferedWriter(fstream);

                // Unlike export_all_data, the empty case here writes no trailing newline.
                if (inputData.isEmpty()) {
                    try {
                        out.write("0;");
                    } catch (IOException ex) {
                        Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // Every value except the last gets a trailing space and the last gets ";" and a
                // newline, so a series of n values makes one line with n-1 spaces. A failed write
                // is logged and the loop carries on, which can leave gaps in the file.
                for (int x=0; x<inputData.size(); x++) {
                    if (x < inputData.size()-1) {
                        try {
                            out.write(String.valueOf(inputData.get(x)) + " ");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (x==inputData.size()-1) {
                        try {
                            out.write(String.valueOf(inputData.get(x)) + ";\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                
                // Closing flushes the buffered text to disk; without it the file could stay empty
                // or be cut short.
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        //menuFileExportAllData, action to export all data to file
        menuFileExportAllData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same dialog and overwrite check as the single-series export, also limited to
                // ASCII matrix files.
                String cesta = OpenSaveFileDialog.showDialog(
                        false, 
                        mainPanel, 
                        ResourceBundle.getBundle(SimplePreviewView.language).getString("DIALOG_SAVE2FILE"), 
                        OpenSaveFileDialog.ASCII_MATRIX);

                if(cesta != null) {
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        //ask whether overwrite
                        int response = JOptionPane.showConfirmDialog (rootPane, 
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), 
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION)
                            export_all_data(cesta);
                    } else {
                        export_all_data(cesta);
                    }

                }
            }
            
            // Writes every series of the current mode into one file, one series per line, using
            // the same format as the single-tab export. The order is fixed. Extended mode writes
            // total, dots, small blobs, curly tracks, heavy blobs, heavy tracks, straight tracks.
            // Basic mode writes total, alpha, curly tracks, gamma, straight tracks. An empty
            // series writes "0;" on a line of its own.
            private void export_all_data(String cesta) {
                // Same open-or-return handling as export_data: a failed FileWriter is logged and
                // nothing is written.
                FileWriter fstream = null;
                try {
                    fstream = new FileWriter(cesta);
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (fstream == null) {
                    return;
                }
                BufferedWriter out = new BufferedWriter(fstream);
                // Extended mode writes seven lines in tab order. For example, dots [1.0, 2.0]
                // followed by an empty small-blob list give the second and third lines "1.0 2.0;"
                // and "0;".
                if (extend_analysis) {
                    if(dataTotal.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // Same line format as export_data: a space after each value except the last,
                    // and ";" plus a newline after the last.
                    for (int x=0; x<dataTotal.size(); x++) {
                        if (x < dataTotal.size()-1) {
                            try {
                                out.write(String.valueOf(dataTotal.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataTotal.size()-1) {
                            try {
                                out.write(String.valueOf(dataTotal.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataDots.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataDots.size(); x++) {
                        if (x < dataDots.size()-1) {
                            try {
                                out.write(String.valueOf(dataDots.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataDots.size()-1) {
                            try {
                                out.write(String.valueOf(dataDots.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataSmallblobs.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataSmallblobs.size(); x++) {
                        if (x < dataSmallblobs.size()-1) {
                            try {
                                out.write(String.valueOf(dataSmallblobs.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataSmallblobs.size()-1) {
                            try {
                                out.write(String.valueOf(dataSmallblobs.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataCurlytracks.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataCurlytracks.size(); x++) {
                        if (x < dataCurlytracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataCurlytracks.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataCurlytracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataCurlytracks.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataHeavyblobs.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataHeavyblobs.size(); x++) {
                        if (x < dataHeavyblobs.size()-1) {
                            try {
                                out.write(String.valueOf(dataHeavyblobs.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataHeavyblobs.size()-1) {
                            try {
                                out.write(String.valueOf(dataHeavyblobs.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataHeavytracks.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataHeavytracks.size(); x++) {
                        if (x < dataHeavytracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataHeavytracks.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataHeavytracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataHeavytracks.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataStraighttracks.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataStraighttracks.size(); x++) {
                        if (x < dataStraighttracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataStraighttracks.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataStraighttracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataStraighttracks.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    
                } else if (!extend_analysis) {
                    // Basic mode writes five lines. Alpha and gamma come from the sums last built
                    // by create_graphs, so they reflect the input lists as they were at the last
                    // rebuild rather than at export time.
                    if(dataTotal.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataTotal.size(); x++) {
                        if (x < dataTotal.size()-1) {
                            try {
                                out.write(String.valueOf(dataTotal.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataTotal.size()-1) {
                            try {
                                out.write(String.valueOf(dataTotal.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataAlfa.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataAlfa.size(); x++) {
                        if (x < dataAlfa.size()-1) {
                            try {
                                out.write(String.valueOf(dataAlfa.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataAlfa.size()-1) {
                            try {
                                out.write(String.valueOf(dataAlfa.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataCurlytracks.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataCurlytracks.size(); x++) {
                        if (x < dataCurlytracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataCurlytracks.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataCurlytracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataCurlytracks.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataGama.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataGama.size(); x++) {
                        if (x < dataGama.size()-1) {
                            try {
                                out.write(String.valueOf(dataGama.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataGama.size()-1) {
                            try {
                                out.write(String.valueOf(dataGama.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    if(dataStraighttracks.isEmpty()) {
                        try {
                            out.write("0;\n");
                        } catch (IOException ex) {
                            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (int x=0; x<dataStraighttracks.size(); x++) {
                        if (x < dataStraighttracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataStraighttracks.get(x)) + " ");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else if (x==dataStraighttracks.size()-1) {
                            try {
                                out.write(String.valueOf(dataStraighttracks.get(x)) + ";\n");
                            } catch (IOException ex) {
                                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
                
                // Closing flushes all the buffered lines; a file left unclosed could lose its
                // tail.
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        //menuFileExportPicture, action to export viewed graph to picture
        menuFileExportPicture.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same path and overwrite flow as the data exports, but the dialog is set to PNG
                // files.
                String cesta = OpenSaveFileDialog.showDialog(
                        false, 
                        mainPanel, 
                        ResourceBundle.getBundle(SimplePreviewView.language).getString("DIALOG_SAVE2FILE"), 
                        OpenSaveFileDialog.PNG_FILE);
                if(cesta != null) {
                    boolean exists = (new File(cesta)).exists();
                    if (exists) {
                        //ask whether overwrite
                        int response = JOptionPane.showConfirmDialog (rootPane, 
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
                                ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"), 
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION)
                            export_picture(cesta);
                    } else {
                        export_picture(cesta);
                    }
                }
            }
            
            // Builds an off-screen Plot2D of the selected tab's series, using the window's grid
            // flag and axis labels, and saves it to the chosen path. It picks the series with the
            // same tab mapping as export_data, so both switches must change together.
            private void export_picture(String cesta) {
                // pick the data of the selected tab
                int tab = tabbPanel.getSelectedIndex();
                ArrayList inputData = new ArrayList();
                
                if (extend_analysis) {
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
                    }
                } else if (!extend_analysis) {
                    switch (tab) {
                        case 0:
                            inputData = dataTotal;
                            break;
                        case 1:
                            inputData = dataAlfa;
                            break;
                        case 2:
                            inputData = dataCurlytracks;
                            break;  
                        case 3:
                            inputData = dataGama;
                            break;
                        case 4:
                            inputData = dataStraighttracks;
                            break;
                    }
                }
            
                
                // Points are numbered from 1. For example, values 4.0 and 6.0 become points (1,
                // 4.0) and (2, 6.0). An empty series gives a line with no points.
                ArrayList data = new ArrayList();
                for(int x=0; x<inputData.size(); x++) {
                    Point bod = new Point();
                    bod.x = x+1;
                    // The cast needs a Double element; an Integer or any other type throws
                    // ClassCastException here, and the picture is not saved.
                    bod.y = (Double)inputData.get(x);
                    data.add(x, bod);
                }
                Plot2D graph = new Plot2D(1);
                graph.addEmptyLine(0);
                PlotLine line = new PlotLine();
                line.data = data;
                graph.addLine(line, 0);
                graph.setShowGrid(showGrid);
                graph.setAxisNames(xLabel, yLabel);
                // The picture takes the size of the total graph component, whichever tab is
                // selected.
                graph.setSize(graphTotal.getWidth(), graphTotal.getHeight());
                graph.savePlotToFile(cesta);
            }
        });

        //menuFileExit, action to exit the frame
        menuFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides the frame without disposing of it, so the frame and its data stay in
                // memory and it can be shown again.
                setVisible(false);
            }
        });
        
        //menuEditGrid, action to hide/show grid of the graph
        menuEditGrid.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The two branches differ only in the showGrid value. Each remembers the selected
                // tab, rebuilds all graphs and tabs, and selects that tab again. The reselection
                // is needed because do_tabbed_layout removes every tab, and re-adding them would
                // otherwise leave the first tab selected.
                if(menuEditGrid.isSelected()) {
                    int tab = tabbPanel.getSelectedIndex();
                    showGrid = true;
                    create_graphs();
                    do_tabbed_layout();
                    // The saved index is valid again because the rebuild runs in the same mode and
                    // so recreates the same number of tabs.
                    tabbPanel.setSelectedIndex(tab);
                } else if(!menuEditGrid.isSelected()) {
                    int tab = tabbPanel.getSelectedIndex();
                    showGrid = false;
                    create_graphs();
                    do_tabbed_layout();
                    tabbPanel.setSelectedIndex(tab);
                }
            }
        });
    }
    
    /**
     * Builds a new draw_graph for each series of the current mode from the shared lists, the
     * labels, the grid flag and the acquisition time. It runs at start and on every grid toggle,
     * and it replaces the old graph objects rather than updating them.
     */
    private void create_graphs() {
        if (extend_analysis) {
            graphTotal = new draw_graph(dataTotal, xLabel, yLabel, showGrid, acqTime);
            graphDots = new draw_graph(dataDots, xLabel, yLabel, showGrid, acqTime);
            graphSmallblobs = new draw_graph(dataSmallblobs, xLabel, yLabel, showGrid, acqTime);
            graphCurlytracks = new draw_graph(dataCurlytracks, xLabel, yLabel, showGrid, acqTime);
            graphHeavyblobs = new draw_graph(dataHeavyblobs, xLabel, yLabel, showGrid, acqTime);
            graphHeavytracks = new draw_graph(dataHeavytracks, xLabel, yLabel, showGrid, acqTime);
            graphStraighttracks = new draw_graph(dataStraighttracks, xLabel, yLabel, showGrid, acqTime);
        } else if (!extend_analysis) {
            // Alpha is heavy blobs plus heavy tracks and gamma is dots plus small blobs, added
            // element by element. They are recomputed on every rebuild, so the sums follow the
            // current contents of the input lists.
            dataAlfa = sumLists(dataHeavyblobs, dataHeavytracks);
            dataGama = sumLists(dataDots, dataSmallblobs);
            
            graphTotal = new draw_graph(dataTotal, xLabel, yLabel, showGrid, acqTime);
            graphAlfa = new draw_graph(dataAlfa, xLabel, yLabel, showGrid, acqTime);
            graphCurlytracks = new draw_graph(dataCurlytracks, xLabel, yLabel, showGrid, acqTime);
            graphGama = new draw_graph(dataGama, xLabel, yLabel, showGrid, acqTime);
            graphStraighttracks = new draw_graph(dataStraighttracks, xLabel, yLabel, showGrid, acqTime);
        }
    }
    
    /**
     * Fills the tabbed pane with the current graph objects in the fixed order the export switches
     * rely on, enables the two per-tab export items and sets the minimum window size.
     */
    private void do_tabbed_layout() {
        menuFileExportData.setEnabled(true);
        menuFileExportPicture.setEnabled(true);
        // dimensions of program window
        minDim.setSize(650, 320);
        // Set on every rebuild, so the frame can never be resized below 650 by 320 pixels.
        setMinimumSize(minDim);
        
        // Removing all tabs first keeps a rebuild from stacking duplicate tabs. Adding tabbPanel
        // to mainPanel again does not place it twice, because a Swing component has one parent and
        // add first removes it from where it is.
        tabbPanel.removeAll();
        mainPanel.add(tabbPanel);
        if (extend_analysis) {
            // Extended tab order, indexes 0 to 6: total, dots, small blobs, curly tracks, heavy
            // blobs, heavy tracks, straight tracks. Only the first title comes from the bundle;
            // the others are fixed English text.
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), graphTotal);
            tabbPanel.addTab("Dots", graphDots);
            tabbPanel.addTab("Small blobs", graphSmallblobs);
            tabbPanel.addTab("Curlytracks", graphCurlytracks);
            tabbPanel.addTab("Heavyblobs", graphHeavyblobs);
            tabbPanel.addTab("Heavytracks", graphHeavytracks);
            tabbPanel.addTab("Straighttracks", graphStraighttracks);
        } else if (!extend_analysis) {
            // Basic tab order, indexes 0 to 4: total, alpha, beta, gamma, other. Beta shows curly
            // tracks and other shows straight tracks.
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"), graphTotal);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALPHA"), graphAlfa);
            tabbPanel.addTab("Beta", graphCurlytracks);
            tabbPanel.addTab("Gama", graphGama);
            tabbPanel.addTab(ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_OTHER"), graphStraighttracks);
        }
    }
    
    // element-wise sum of two lists; the result has the length of the longer one
    private ArrayList sumLists(ArrayList listA, ArrayList listB) {
        // Copies the longer list, then adds the shorter list's values into its first positions, so
        // neither input list changes and the extra values of the longer list pass through
        // unchanged. For example, A = [1.0, 2.0, 3.0] and B = [4.0] give [5.0, 2.0, 3.0]. Two
        // empty lists give an empty result.
        ArrayList outputList = new ArrayList();
        
        if (listA.size() < listB.size()) {
            outputList = new ArrayList(listB);
            for(int x=0; x<listA.size(); x++) {
                // Both elements are unboxed from Double, so a null or non-Double element makes the
                // sum throw.
                outputList.set(x, (Double)listA.get(x) + (Double)listB.get(x));
            }
        } else if (listB.size() <= listA.size()) {
            outputList = new ArrayList(listA);
            for(int x=0; x<listB.size(); x++) {
                outputList.set(x, (Double)listA.get(x) + (Double)listB.get(x));
            }
        }
        
        return outputList;
    }
    
    /**
     * Stores the given lists by reference, so changes the caller makes later appear in the next
     * export directly, and in the graphs after the next rebuild. histName goes to the superclass
     * constructor, and time and both labels are passed to every graph.
     */
    public counting_graph(double time, boolean ext_an, String histName, String xlbl, String ylbl, ArrayList total, ArrayList dots, 
            ArrayList smallbolbs, ArrayList curlytracks, ArrayList heavybobls, ArrayList heavytracks, ArrayList straighttracks) {
        super(histName);
        
        this.xLabel = xlbl;
        this.yLabel = ylbl;
        this.acqTime = time;
        this.dataTotal = total;
        this.dataDots = dots;
        this.dataSmallblobs = smallbolbs;
        this.dataCurlytracks = curlytracks;
        this.dataHeavyblobs = heavybobls;
        this.dataHeavytracks = heavytracks;
        this.dataStraighttracks = straighttracks;
        this.extend_analysis = ext_an;
        
        // swingLayout must come after the assignments above, since create_graphs reads the data,
        // labels, time and mode; listeners then attach actions to menu items that already exist.
        swingLayout();
        listeners();
    }
}
