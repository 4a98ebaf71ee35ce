package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.ExtFileFilter;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.preview.MpxFrame;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

public class SimplePreviewView extends DevView {

    /**
     * Short time storage. Colormap, autoscaling etc.
     */
    static private int sttColorMap;
    static private boolean sttOverWarn;
    static private boolean sttUnderWarn;
    /**
     * Last used path for loading / saving.
     */
    static private String sttLastDir;
    /**
     * Reference to mFuncs
     */
    static private PixelmanFuncsInterface mFuncs = SimplePreview.mFuncs;

    /**
     * Resource bundle name of the current language.
     */
    static public String language;

    private JMenu menuFile = new JMenu();
    private JMenu menuTools = new JMenu();
    private JCheckBoxMenuItem menuViewWarningUnder = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem menuViewWarningOver = new JCheckBoxMenuItem();
    private JMenuItem menuFileSaveMeasurement = new JMenuItem();
    private JMenuItem menuFileExportPicture = new JMenuItem();
    private JMenuItem menuFileExportAllPictures = new JMenuItem();
    private JMenuItem menuToolsHistogramsSizes = new JMenuItem();
    private JMenuItem menuToolsHistogramsVolumes = new JMenuItem();
    private JMenuItem menuToolsPictureHistogram = new JMenuItem();
    private JCheckBoxMenuItem menuToolsIntegralFrame = new JCheckBoxMenuItem();
    private JRadioButtonMenuItem menuOptionsAnalysisOff;
 
    private long analysis_total;
    private long analysis_dots;
    private long analysis_smallblobs;
    private long analysis_curlytracks;
    private long analysis_heavyblobs;
    private long analysis_heavytracks;
    private long analysis_straighttracks;
    private MpxFrame workFrame = new MpxFrame(SimplePreviewView.mFuncs);

    /**
     * Array list of loaded frames IDs.  
     */
    private ArrayList IDlist = new ArrayList(10);
    private boolean observe = true;
    private boolean underWarning;
    private boolean overWarning;
    private JComponent transferComponent;
    /**
     * Selected region of the frame.
     */
    private Rectangle rctgSelection = new Rectangle();
    /** 
     * Main panel 
     */
    private JPanel mainPanel;
    private JButton btnOpen;
    private JButton btnSave;
    private JCheckBox chboxRun2End = new JCheckBox();
    private JCheckBox chboxIntegral = new JCheckBox();
    private JSpinner spinAcqCount;
    private JDoubleTextField txtfAcqTime;
    private JDoubleTextField txtFDelay;
    private JDoubleTextField txtFMinLevel;
    private JSlider slidMin = new JSlider();
    private JDoubleTextField txtFMaxLevel;
    private JSlider slidMax = new JSlider();
    private JCheckBox chboxAutoRange = new JCheckBox();
    /**
     * Combo box ... autorange
     */
    private JComboBox comboAutoRange = new JComboBox(autorange);
    /**
     * Color map selection
     */
    private JComboBox comboSetCMap = new JComboBox(colormaps);
    /**
     * Information table.
     */
    private JTable tabInfo = new JTable(new DefaultTableModel(tabData.innerData, tabData.header));
    private JButton btnFLeft;
    private JButton btnFRight;
    private JIntTextField txtFframe;
    private JSlider slidFrameSelect = new JSlider();
    private JLabel lblCompactVTotal;
    private JLabel lblCompactVPixCount;

	private class MyFileTransferHandler extends TransferHandler {

        public MyFileTransferHandler() {
        }

        @Override
        public boolean canImport(JComponent component, DataFlavor[] flavors) {
            // Every drop is accepted. Data without a file list fails later in importData and is
            // only logged.
            return true;
        }

        @Override
        public boolean importData(JComponent comp, Transferable t) {
            try {
                // Only the first dropped file is loaded. An empty list makes iter.next() throw
                // NoSuchElementException, which is not caught here.
                List l = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
                Iterator iter = l.iterator();
                File file;
                file = (File) iter.next();
                String path = file.getCanonicalPath();
                if (path != null) {
                    // The file is loaded on a separate LoadFile thread, so the drop returns at
                    // once.
                    new LoadFile(path).start();
                }
            } catch (UnsupportedFlavorException ex) {
                Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Returning false always reports the import as not done, even when loading was
            // started.
            return false;
        }
    }

	/**
	 * Loads data file into frames and performs analysis on it
	 * 
	 * @param cesta Path to the data file
	 * @return error code
	 */
    private int loadAndAnalyze(String cesta) {
        menuToolsIntegralFrame.setSelected(false);
        menuFileSaveMeasurement.setEnabled(false);
        menuFileExportPicture.setEnabled(true);
        menuFileExportAllPictures.setEnabled(true);
        int x = 0;
        int y;
        long[] s = new long[1];
        // Frames from the previous file are closed before their IDs are dropped from IDlist, so
        // their handles are not lost while still open.
        if (IDlist.size() > 0) {
           for (; x < IDlist.size() ; x++) {
               mFuncs.closeFrame((Integer)IDlist.get(x),s);
           }
        }
        IDlist.clear();
        int[] fc = new int[1];
        int[] newID = new int[1];
        // A count of 0 is treated below as a single-frame file and loaded as index 0. A negative
        // count loads nothing, but the table, slider and counters are still reset.
        mFuncs.getFrameCount(cesta, fc);
        int frameCount = fc[0];
        analysis_total = 0;
        analysis_dots = 0;
        analysis_smallblobs = 0;
        analysis_curlytracks = 0;
        analysis_heavyblobs = 0;
        analysis_heavytracks = 0;
        analysis_straighttracks = 0;
        JSelectedAnalysis analyze = null;
        
        if (frameCount > 0) {
            for (y = 0; y < frameCount; y++) {
                // One file fragment may contain several frames, so each index y is loaded into its
                // own frame ID.
                int err = mFuncs.loadFrame(newID, cesta, y); //1 fragment muze obsahovat vice snimku
                if (err != 0) {
                    JOptionPane.showMessageDialog(transferComponent, ResourceBundle.getBundle(language).getString("ERROR_LOAD_FILE"));
                    // Frames loaded before the failure stay in IDlist, and the controls are not
                    // updated.
                    return err;
                }
                // The analysis counters are accumulated across all frames by getAllFramesAnalysis,
                // which is why they are zeroed before the loop.
                IDlist.add(y,newID[0]);
                //Invokes analysis
                if (!menuOptionsAnalysisOff.isSelected()) {
                    workFrame.loadFrameFromID(newID[0]);
                    analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
                    getAllFramesAnalysis(analyze.getAnalysis());
                }
            }
          
            slidFrameSelect.setEnabled(true);
            // After loading, the display starts on the first frame, which matches the slider and
            // text field being set to 1 below.
            workFrame.loadFrameFromID(((Integer)IDlist.get(0)));
        } 
        else if (frameCount == 0) {
            int err = mFuncs.loadFrame(newID, cesta, 0);
            if (err != 0) {
                JOptionPane.showMessageDialog(transferComponent, ResourceBundle.getBundle(language).getString("ERROR_LOAD_FILE"));
                return err;
            }
            IDlist.add(0,newID[0]);
            workFrame.loadFrameFromID(((Integer)IDlist.get(0)));
            //Invokes analysis
            analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
            getAllFramesAnalysis(analyze.getAnalysis());
        }
        // No analysis exists when it is switched off
        if (analyze != null) {
            fillAnalysisTableBySelection(analyze.getAnalysis());
        }
        
        // Table row 7, column 1 shows the frame count as the file reported it, which is 0 for a
        // single-frame file.
        tabInfo.setValueAt(frameCount, 7, 1);  //File->Running selection length in frames 
        txtFframe.setText("1");
        getParameters();
        slidFrameSelect.setMinimum(1);
        // The slider runs from 1 to the number of loaded frames, so it is one-based while IDlist
        // indices are zero-based.
        slidFrameSelect.setMaximum(IDlist.size());
        slidFrameSelect.setValue(1);
        menuToolsPictureHistogram.setEnabled(true);
        return 0;
    }

    /**
     * Saves frames from <code>IDlist</code> array list into specific file format.
     */
    private void saveAllFrames2File() {
        FileFilter XYC_MATRIX_SINGLE = new ExtFileFilter(ResourceBundle.getBundle(language).getString("DIALOG_SAVE2SINGLE_FILE"), ".txt");
        FileFilter XYC_MATRIX_MULTI = new ExtFileFilter(ResourceBundle.getBundle(language).getString("DIALOG_SAVE2SEPARETE_FILES"), ".txt");
        FileFilter ASCII_MATRIX_MULTI = new ExtFileFilter(ResourceBundle.getBundle(language).getString("DIALOG_SAVE2ASCIISEPARETE_FILES"), ".txt");
        FileFilter[] FILTER = {XYC_MATRIX_SINGLE, ASCII_MATRIX_MULTI, XYC_MATRIX_MULTI};
        OpenSaveFileDialog dialog = new OpenSaveFileDialog();
        dialog.setCurrentDirectory(sttLastDir);
        dialog.getDialog().setAcceptAllFileFilterUsed(false);
        String cesta = dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), FILTER);
        // The filter description is read even when the dialog was cancelled; it is only used when
        // a path was returned.
        String selectedFilter = dialog.getDialog().getFileFilter().getDescription();
        if (cesta != null) {
            sttLastDir = OpenSaveFileDialog.getLastDirectory();
            // Saving loads each frame from IDlist into workFrame in turn, so the displayed frame
            // ID is kept here and reloaded afterwards.
            int tempID = workFrame.getFrameID(); //Actual frameID, preserved for reload
            saveAllOrig(cesta, selectedFilter);
            workFrame.loadFrameFromID(tempID);  //reload original frame
            show_picture();
          }    
     }

    /**
     * Saves frames stored in <code>IDlist</code> array list in the file format chosen by the selected filter.
     */
    private void saveAllOrig(String filepath, String selectedFilter) {
        // Drops the last four characters of the chosen path, assumed to be an extension such as
        // ".txt"; a path without one loses real characters. Example: "/data/run.txt" becomes
        // "/data/run".
        String cesta = filepath.substring(0, filepath.length() - 4);

        // export into ASCII format.
        if (selectedFilter.contains("ASCII")) {
            // The zero padding follows the digit count of the frame count, so names sort in order.
            // Example: 120 frames gives width 3, so frame 7 is saved as "run007.txt".
            int listRange = String.valueOf(IDlist.size()).length(); //Digits of the frame count
            for (int x = 0; x < IDlist.size(); x++) {
                workFrame.loadFrameFromID((Integer)IDlist.get(x));
                // The base path becomes part of the format string, so a '%' in the path is read as
                // a format specifier.
                String name = String.format(cesta + "%0" + listRange + "d.txt", x);
                mFuncs.saveFrame((Integer)IDlist.get(x), name, 2L);
            }
        } 
        
        // export each frame into a separate file
        else if (selectedFilter.contains("separate") || selectedFilter.contains("každý")) {
            int listRange = String.valueOf(IDlist.size()).length(); //Digits of the frame count
            for (int x = 0; x < IDlist.size(); x++) {
                workFrame.loadFrameFromID((Integer)IDlist.get(x));
                String name = String.format(cesta + "%0" + listRange + "d.txt", x);
                mFuncs.saveFrame((Integer)IDlist.get(x), name, 4098L);
            }
        } 
        
        // export all frames into a single file
        else if (selectedFilter.contains("single") || selectedFilter.contains("všechny")) {
            // The existence check is made on the base path plus ".txt", the same file the frames
            // are written to below.
            File description = new File(cesta + ".txt");
            boolean exists = description.exists();
            if (exists) {
                int response = JOptionPane.showConfirmDialog(mParentFrame, ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                // Response 0 is the YES option. Declining skips the save entirely, and nothing
                // reports that to the caller.
                if (response == 0) {
                    description = new File(cesta + ".dsc");
                    exists = description.exists();
                    if (exists) {
                        description.delete();
                    }
                    description = new File(cesta + ".idx");
                    exists = description.exists();
                    if (exists) {
                        description.delete();
                    }
                    // With no loaded frames, only the frame currently in workFrame is written.
                    if (IDlist.isEmpty()) {
                        mFuncs.saveFrame(workFrame.getFrameID(), cesta + ".txt", 4102L);
                    }
                    for (int x = 0; x < IDlist.size(); x++) {
                        workFrame.loadFrameFromID((Integer)IDlist.get(x));
                        // On the overwrite path the first frame uses mode 4098 and the rest use
                        // 4102, while the new-file path below uses 4102 for every frame.
                        if (x == 0) {
                            mFuncs.saveFrame((Integer)IDlist.get(x), cesta + ".txt", 4098L);
                        } else {
                            mFuncs.saveFrame((Integer)IDlist.get(x), cesta + ".txt", 4102L);
                        }
                    }
                }
            } else {
                if (IDlist.isEmpty()) {
                    mFuncs.saveFrame(workFrame.getFrameID(), cesta + ".txt", 4102L);
                }
                for (int x = 0; x < IDlist.size(); x++) {
                    workFrame.loadFrameFromID((Integer)IDlist.get(x));
                    if (x == 0) {
                        mFuncs.saveFrame((Integer)IDlist.get(x), cesta + ".txt", 4102L);
                    } else {
                        mFuncs.saveFrame((Integer)IDlist.get(x), cesta + ".txt", 4102L);
                    }
                }
            }
        }
    }


    /**
     * Query for actual MIN, MAX, PIXCOUNT and TOT parameters
     */
    private void getParameters() {
        // The total in row 5 is taken over the whole frame. Afterwards the selection is set back
        // to rctgSelection, so rows 2, 3, 4 and 6 describe only the selected region.
        Rectangle rctgWholeFrame = new Rectangle(workFrame.getWidth(), workFrame.getHeight());
        workFrame.setSelection(0, rctgWholeFrame);
        tabInfo.setValueAt((int) workFrame.getTotal(0), 5, 1);
        workFrame.setSelection(0, rctgSelection);
        // Min and max are rounded to four decimal places. Example: 12.345678 becomes 123457 /
        // 10000 = 12.3457.
        double min = (Math.round((workFrame.getMin(0)) * 10000));
        tabInfo.setValueAt(min / 10000, 2, 1);
        double max = (Math.round((workFrame.getMax(0)) * 10000));
        tabInfo.setValueAt(max / 10000, 3, 1);
        tabInfo.setValueAt((int) workFrame.getPixCount(0), 4, 1); //File->Pixelman JPixelSelection->Pixels count selection
        tabInfo.setValueAt((int) workFrame.getTotal(0), 6, 1); //File->Pixelman JPixelSelection->TOT selection
        // The compact labels copy the values already placed in the table, so they must be set
        // after rows 4 and 6 are filled.
        lblCompactVTotal.setText(String.valueOf(tabInfo.getValueAt(6, 1)));
        lblCompactVPixCount.setText(String.valueOf(tabInfo.getValueAt(4, 1)));
    }

    /**
     * Takes the display range and color map from the controls and redraws <code>workFrame</code>
     * via <code>MpxFrame.updatePicture</code>.
     */
    private void show_picture() {
        double min = 0;
        double max = 1;

        sttColorMap = comboSetCMap.getSelectedIndex();
        workFrame.setColorMap(0, sttColorMap);

        if (chboxAutoRange.isSelected()) {
            int range = (int)comboAutoRange.getSelectedIndex();
            // Indices 0 to 4 of comboAutoRange map to the full min–max range or to symmetric
            // fractile cuts of 0.1%, 0.5%, 1% or 5%. Any other index leaves the default range of 0
            // to 1.
            switch (range) {
                case 0:
                    min = workFrame.getMin(0);
                    max = workFrame.getMax(0);
                    break;
                case 1:
                    min = workFrame.getFractile(0, 0.001);
                    max = workFrame.getFractile(0, 0.999);
                    break;
                case 2:
                    min = workFrame.getFractile(0, 0.005);
                    max = workFrame.getFractile(0, 0.995);
                    break;
                case 3:
                    min = workFrame.getFractile(0, 0.010);
                    max = workFrame.getFractile(0, 0.990);
                    break;
                case 4:
                    min = workFrame.getFractile(0, 0.050);
                    max = workFrame.getFractile(0, 0.950);
                    break;
            }

            // The range is rounded to whole numbers, so the text fields and sliders, which take
            // ints, can be set from it.
            double maximum = Math.round(max);
            double minimum = Math.round(min);

            txtFMaxLevel.setValue((int) maximum);
            txtFMinLevel.setValue((int) minimum);

            // The sliders are bounded by the text fields' contents, so they must be set after the
            // fields. Integer.valueOf throws if a field's text is not a plain integer.
            slidMin.setMinimum(Integer.valueOf(txtFMinLevel.getText()));
            slidMin.setMaximum(Integer.valueOf(txtFMaxLevel.getText()));
            slidMin.setValue(Integer.valueOf(txtFMinLevel.getText()));
            slidMax.setMinimum(Integer.valueOf(txtFMinLevel.getText()));
            slidMax.setMaximum(Integer.valueOf(txtFMaxLevel.getText()));
            slidMax.setValue(Integer.valueOf(txtFMaxLevel.getText()));

        } else {
            try { //Tries to parse values for thresholds from text areas
                min = Double.parseDouble(txtFMinLevel.getText());
                max = Double.parseDouble(txtFMaxLevel.getText());
            } catch (NumberFormatException ex) { //If conversion fails acts as fast settting from sliders
                min = slidMin.getValue();
                max = slidMax.getValue();
            }
        }


        // The warning flags are copied to static fields so the choice is kept outside this
        // instance.
        if (menuViewWarningUnder.isSelected() == false) {
            sttUnderWarn = false;
            underWarning = false;         
        } else {
            sttUnderWarn = true;
            underWarning = true;  
        }

        if (menuViewWarningOver.isSelected() == false) {
            sttOverWarn = false;
            overWarning = false;
        } else {
            sttOverWarn = true;
            overWarning = true;
        }

       workFrame.updatePicture(min, max, underWarning, overWarning);
    }

    /**
     * Enables enabled controls, creates <code>MyFileTransferHandler</code> - JComponent <code>transferComponent</code>
     */
    private void activate_controls() {
        menuToolsHistogramsSizes.setEnabled(true);
        menuToolsHistogramsVolumes.setEnabled(true);
        chboxRun2End.setEnabled(true);
        chboxIntegral.setEnabled(true);
        observe = true;
        // A new drop handler is installed on each activation, and deactivateControls removes it,
        // so files can't be dropped during acquisition.
        transferComponent.setTransferHandler(new MyFileTransferHandler());
        menuFile.setEnabled(true);
        menuTools.setEnabled(true);
        btnOpen.setEnabled(true);
        btnSave.setEnabled(true);
        spinAcqCount.setEnabled(true);
        txtfAcqTime.setEnabled(true);
        txtFDelay.setEnabled(true);
        // Frame navigation is enabled only when more than one frame is loaded and integral display
        // is off. The inner size check is always true here, so the "1" branch is never taken.
        if (IDlist.size() > 1 && !chboxIntegral.isSelected() && !menuToolsIntegralFrame.isSelected()) {
            menuToolsIntegralFrame.setEnabled(true);
            btnFLeft.setEnabled(true);
            txtFframe.setEnabled(true);
            btnFRight.setEnabled(true);
            if (IDlist.size() > 1) {
                slidFrameSelect.setEnabled(true);
                // Navigation then points to the last frame, as a one-based number.
                txtFframe.setText(String.valueOf(IDlist.size()));
            } else {
                txtFframe.setText("1");
            }

        } else {
            btnFLeft.setEnabled(false);
            txtFframe.setEnabled(false);
            btnFRight.setEnabled(false);
            txtFframe.setText("1");
        }

    }

    /**
     * Deactivates all controls on main frame, removes <code>transferComponent.setTransferHandler(null)</code>
     */
    private void deactivateControls() {
            // Clearing observe is paired with setting it in activate_controls.
            observe = false;
            transferComponent.setTransferHandler(null);

            menuFile.setEnabled(false);
            menuTools.setEnabled(false);
            btnOpen.setEnabled(false);
            btnSave.setEnabled(false);
            chboxIntegral.setEnabled(false);
            spinAcqCount.setEnabled(false);
            txtfAcqTime.setEnabled(false);
            txtFDelay.setEnabled(false);
            chboxRun2End.setEnabled(false);
            slidFrameSelect.setEnabled(false);

    }

    /**
     * Saves apparent frame on workFrame.
     */
    private void saveFrame() {
        OpenSaveFileDialog dialog = new OpenSaveFileDialog();
        dialog.setCurrentDirectory(sttLastDir);
        dialog.getDialog().setAcceptAllFileFilterUsed(false);
        dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.ASCII_MATRIX);
        // When the dialog returns no file, String.valueOf yields the text "null". That text is
        // only used after the null check below.
        String cesta = String.valueOf(dialog.getDialog().getSelectedFile());
        if (dialog.getDialog().getSelectedFile() != null) {
            sttLastDir = OpenSaveFileDialog.getLastDirectory();
            File description = new File(cesta);
            boolean exists = description.exists();
            if (exists) {
                int response = JOptionPane.showConfirmDialog(mParentFrame, ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
                if (response == 0) {
                    description = new File(cesta + ".dsc");
                    exists = description.exists();
                    if (exists) {
                        description.delete();
                    }
                    description = new File(cesta + ".idx");
                    exists = description.exists();
                    if (exists) {
                        description.delete();
                    }
                    // ".txt" is appended even if the chosen name already ends in it, and the
                    // existence check above was made on the name without the suffix.
                    mFuncs.saveFrame(workFrame.getFrameID(), cesta + ".txt", 2L);
                }
            } else {
            	mFuncs.saveFrame(workFrame.getFrameID(), cesta + ".txt", 2L);
            }
        }
    }
    
}
