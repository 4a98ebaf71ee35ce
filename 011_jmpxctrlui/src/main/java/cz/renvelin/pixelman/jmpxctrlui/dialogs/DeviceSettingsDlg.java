/*
 * A modal Swing dialog edits and shows the settings of an acquisition device across tabs: device
 * settings and info, per-chip DAC values, an interface info table, chip attributes, and a matrix
 * layout tab that appears only when there is more than one chip. Outside code pushes data in
 * through the fill and set methods and the table-model setters, and reads the user's choices back
 * through the getters. User actions are reported outward through Observable fields and
 * ObservableJButtons that outside code registers observers on. The constructor builds the widgets
 * and tabs first, then packs, then wires the handlers, then fills the chip-number combo. Apply is
 * disabled on show and by setDacsChanged, and enabled again by any acquisition combo change or DAC
 * spinner change.
 */
package cz.renvelin.pixelman.jmpxctrlui.dialogs;

import cz.renvelin.pixelman.jmpxctrlui.data.DevAcqSettings;
import cz.renvelin.pixelman.shared.dialogs.JEscDialog;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.EditableTableCellRenderer;
import cz.renvelin.pixelman.shared.gui.JEditableTable;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.ObservableJButton;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Wraps a JEscDialog held in mDialog rather than extending a dialog class, so callers reach the
 * window only through the public methods below.
 */
public class DeviceSettingsDlg {

    // public constants
    public static final String TAB_DEV_STG_NAME = "Device Settings/Info";
    public static final String TAB_DACS_NAME = "Device DACs";
    public static final String TAB_INTERFACE_NAME = "Interface Specific Info";
    public static final String TAB_CHIP_ATTRIBS = "Chip Attributes";
    public static final String TAB_LAYOUT_NAME = "Matrix layout";
    
    /**
     * These indices follow the order of the addTab calls in initComponents; TAB_LAYOUT_INDEX
     * exists only when the chip count is above one.
     */
    public static final int TAB_DEV_INDEX = 0;
    public static final int TAB_DACS_INDEX = 1;
    public static final int TAB_INTERFACE_INDEX = 2;
    public static final int TAB_CHIPATTRIBS_INDEX = 3;
    public static final int TAB_LAYOUT_INDEX = 4;
    
    /**
     * Indices into jCmbPolarity, whose items come from DevAcqSettings.POLARITY_TEXTS; setPolarity
     * uses them as its bounds.
     */
    public static final int POLARITY_POSITIVE = 0;
    public static final int POLARITY_NEGATIVE = 1;
    
    /**
     * Indices into jCmbTimer, whose items come from DevAcqSettings.TIMER_TEXTS; setTimer uses them
     * as its bounds.
     */
    public  static final int TIMER_HW = 0;
    public  static final int TIMER_PC = 1;
    public  static final int TIMER_AUTO = 2;

    // column widths for feature tables
    private static final int PREF_WIDTH_VALUE = 145; // width in px for 1st column of feature tables
    private static final int PREF_WIDTH_DESCRIPTION = 240; // width in px for 2nd column of feature tables
    private static final int PREF_WIDTH_TYPE = 60; // width in px for 3rd column (types) of feature tables
    private static final int PREF_WIDTH_COUNT = 50; // width in px for 4th column (counts) of feature tables
   
    // private consts
    private static final Color GRID_COLOR = Color.lightGray;
    
    // default strings for combos
    private final String[] DEFAULT_STRINGS = new String[]{"-"};
    
    /**
     * Column-0 values of the chip attribute table; only rows holding one of these get the
     * load/save/preview popup.
     */
    private static final String STREAM = "STREAM";
    private static final String MATRIX = "MATRIX";    
    
    /**
     * The real window; it is hidden rather than disposed, so one instance can be shown repeatedly.
     */
    private JEscDialog mDialog;
    private int mChipsCount; // number of chips on chipboard
    private List<String> mDacNames; // dac names
    /**
     * Set true by DacsChangeListener on any spinner change; cleared only by the outside through
     * setDacsChanged.
     */
    private boolean mDacsChanged = false;
    /**
     * One listener instance is shared by every DAC spinner created in layoutDACsTab.
     */
    private DacsChangeListener mDacsChangedListener = new DacsChangeListener();

    // observables for dialog buttons
    private Observable<Object> mOKObservable = new Observable<>();
    private Observable<Object> mCancelObservable = new Observable<>();

    // observables for all tabs
    private Observable<Integer> mChipNumberObservable = new Observable<>();         // from TAB_DACS_INDEX
    /**
     * Receives the newly selected tab index, comparable with the TAB_*_INDEX constants.
     */
    private Observable<Integer> mTabMainObservable = new Observable<>();
    /**
     * Receives 1 when Auto Refresh is checked and 0 when it is cleared; OK and Cancel also send 0.
     */
    private Observable<Integer> mAutoRefreshObservable = new Observable<>();         // from TAB_INTERFACE_INDEX
    /**
     * Payload is {chip id from getSelectedChipID, attribute name} for the row picked in the chip
     * attribute popup.
     */
    private Observable<Object[]> mShowInPreviwObservable = new Observable<>();   // from TAB_CHIPATTRIBS_INDEX
    
    /**
     * Each model starts with the single "-" placeholder until the matching fill method replaces
     * it; setChipsCount replaces this one with a new model object.
     */
    private DefaultComboBoxModel mChipNumberModel = new DefaultComboBoxModel(DEFAULT_STRINGS);
    private DefaultComboBoxModel mAcqModesModel   = new DefaultComboBoxModel(DEFAULT_STRINGS);
    private DefaultComboBoxModel mChipIDsModel    = new DefaultComboBoxModel(DEFAULT_STRINGS);

    /**
     * Written by the right-click handler on jTblHwInfo and read by fillFileNameDir to know which
     * row gets the chosen path.
     */
    private int mSelectedHwInfoIndex = 0; // row of device interface info table where right mouse button was clicked
    /**
     * Set only when a right-clicked row's column 0 holds STREAM or MATRIX; fillChipAttribFile
     * loads or saves this row.
     */
    private int mSelectedChipAttribIndex = 0;
    /**
     * Name of the last attribute picked through the popup; sent with the preview notification and
     * exposed by getSelectedChipAttribName.
     */
    private String mSelectedChipAttribName = "";
    
    private JPanel jPnlMain;
    private JTabbedPane jTabMain;
    private JPanel jPnlInterface;
    private JPanel jPnlChipAttribs;
    private JPanel jPnlDevSettings;
    private JPanel jPnlDACs;
    private JPanel jPnlButton;
    /**
     * Created in initComponents with a 1x1 layout and always present, even when its tab is not
     * added.
     */
    private ChipLayouter jPnlLayout;
    private JPanel jPnlCustomName;
    
    /**
     * mDacNames and mChipsCount must be stored before initComponents, because layoutDACsTab sizes
     * its arrays from the DAC list and the chip count decides whether the layout tab is added. The
     * GUI fields are already built by their initializers when this body runs, so setChipsCount can
     * set the combo's model.
     */
    public DeviceSettingsDlg(JFrame owner, String title, List<String> dacNames, int chipsCount) {

        mDialog = new JEscDialog(owner);
        mDacNames = dacNames;
        mChipsCount = chipsCount;
        
        mDialog.setTitle(title);
        mDialog.setModal(true);
        mDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        mDialog.setResizable(true);        

        initComponents();

        mDialog.pack();
        mDialog.setLocationRelativeTo(null);

        addHandlers();
        setChipsCount(chipsCount);
        setApplyButtonEnabled(false);
    }
    
    /**
     * Opens on the first tab, reapplies the chip filter to the attribute table, and disables Apply
     * before showing. Because the dialog is modal, setVisible(true) blocks until it is hidden.
     * Switching tabs here also notifies tab observers if another tab was open.
     */
    public void ShowDialog() {

        jTabMain.setSelectedIndex(TAB_DEV_INDEX);
        selectChipAttribChip(); // must be here to show chip attributes in selected chip

        setApplyButtonEnabled(false);
        
        mDialog.setVisible(true);
    }

    /**
     * Only hides the window. HIDE_ON_CLOSE makes the close box do the same, so the widgets and
     * their state survive for the next ShowDialog.
     */
    public void closeDialog() {
        
        mDialog.setVisible(false);
    }
    
    /**
     * setModel rebuilds the column model, so the widths must be set afterwards. The model needs at
     * least four columns, or getColumn fails.
     */
    public void setHwInfoItemsTableModel(TableModel model) {
        
        jTblHwInfo.setModel(model);
        // after set preferred widths for columns
        jTblHwInfo.getColumnModel().getColumn(0).setPreferredWidth(PREF_WIDTH_VALUE);
        jTblHwInfo.getColumnModel().getColumn(1).setPreferredWidth(PREF_WIDTH_DESCRIPTION);
        jTblHwInfo.getColumnModel().getColumn(2).setPreferredWidth(PREF_WIDTH_TYPE);
        jTblHwInfo.getColumnModel().getColumn(3).setPreferredWidth(PREF_WIDTH_COUNT);
    }

    /**
     * Passes the combo's raw text to the model without the "Chipboard"-to-empty mapping that
     * selectChipAttribChip applies; ShowDialog runs that method before display.
     */
    public void setChipAttribsModel(ChipAttribsTableModel model) {
        
        jTblChipAttribs.setModel(model);
        // after set preferred widths for columns
        jTblChipAttribs.getColumnModel().getColumn(0).setPreferredWidth(PREF_WIDTH_VALUE);
        jTblChipAttribs.getColumnModel().getColumn(1).setPreferredWidth(PREF_WIDTH_DESCRIPTION);
        jTblChipAttribs.getColumnModel().getColumn(2).setPreferredWidth(PREF_WIDTH_TYPE);
        jTblChipAttribs.getColumnModel().getColumn(3).setPreferredWidth(PREF_WIDTH_COUNT);
        
        model.setChipID((String)jCmbChipIDs.getSelectedItem());
    }
    
    public void setDevInfoTableModel(TableModel model) {
        
        jTblDevInfo.setModel(model);
    }
    
    /**
     * Each value is clamped to 2^precision - 1 and written back into the caller's array, then the
     * spinner gets a 0..max model with step 1. For example, precision 8 gives max 255, so 300
     * becomes 255. Values past the spinner count are skipped. dacPrecisions must be at least as
     * long as the values actually used. The int constructor makes the spinner hold Integer values,
     * which getDacsValues casts. A value outside 0..max, such as a negative short, makes the model
     * constructor throw; that is swallowed and the spinner keeps its old model.
     */
    public void fillDacsValues(short[] dacValues, int[] dacPrecisions) {

        for (int i = 0; i < dacValues.length; i++) {
            if (i < jSpnDacValues.length) {
                int maxVal = (1 << dacPrecisions[i]) - 1;
                
                if (dacValues[i] > maxVal)
                    dacValues[i] = (short)maxVal;
                
                try {
                    jSpnDacValues[i].setModel(new SpinnerNumberModel(dacValues[i], 0, maxVal, 1));
                } catch (Exception ex) {
                    // ignored
                }
            }
        }
    }
    
    /**
     * The pattern keeps up to four decimals and drops trailing zeros: 1.23456 shows as "1.2346"
     * and 2.5 as "2.5". A negative value is shown as "N/A".
     */
    public void fillDacsAnalogValues(double[] analogValues) {
        final DecimalFormat format = new DecimalFormat("0.####");

        for (int i = 0; i < analogValues.length; i++) {
            if (i < jLblDacAnalogs.length) {
                if (analogValues[i] < 0)
                    jLblDacAnalogs[i].setText("N/A");
                else
                    jLblDacAnalogs[i].setText(format.format(analogValues[i]));
            }
        }
    }
    
    /**
     * Filling an empty model selects its first element, which can fire item events that enable
     * Apply; ShowDialog disables Apply again before display.
     */
    public void fillAcqModes(List<String> acqModes) {
        
        mAcqModesModel.removeAllElements();
        for (String mode : acqModes) {
            mAcqModesModel.addElement(mode);
        }
    }

    /**
     * The list must not be empty, since setSelectedIndex(0) throws on an empty combo. The last
     * entry is treated as the chipboard by getSelectedChipID. Selection changes run
     * selectChipAttribChip through the combo listener.
     */
    public void fillChipIDs(List<String> chipIDs) {
        
        mChipIDsModel.removeAllElements();
        for (String mode : chipIDs) {
            mChipIDsModel.addElement(mode);
        }
        
        jCmbChipIDs.setSelectedIndex(0); // select 1st chip
    }
    
    // setter of items into combo box
    private void setChipsCount(int chipsCount) {
        
        String[] chipsStr = new String[chipsCount];
        
        for (int i = 0; i < chipsCount; i++) {
           chipsStr[i] = String.valueOf(i);
        }

        mChipNumberModel = new DefaultComboBoxModel(chipsStr);
        jCmbChipNumber.setModel(mChipNumberModel);        
    }
    
    /**
     * The result length comes from mDacNames while the loop runs over the spinners; both match
     * because layoutDACsTab sizes the spinner array from mDacNames. shortValue narrows, so a
     * spinner value of 40000 comes back as -25536.
     */
    public short[] getDacsValues() {
        
        short[] result = new short[mDacNames.size()];
        
        for (int i = 0; i < jSpnDacValues.length; i++)
            result[i] = ((Integer)jSpnDacValues[i].getValue()).shortValue();
        
        return result;
    }
    
    /**
     * Apply is disabled whatever value is passed.
     */
    public void setDacsChanged(boolean dacsChangedValue) {
        
        mDacsChanged = dacsChangedValue;
        setApplyButtonEnabled(false);
    }
    
    /**
     * Does nothing until a ChipAttribsTableModel is installed. The "Chipboard" entry is mapped to
     * an empty chip ID before being given to the model, and then the table is refreshed.
     */
    public void selectChipAttribChip() {
        
        if (jTblChipAttribs.getModel() instanceof ChipAttribsTableModel) {
            ChipAttribsTableModel model = (ChipAttribsTableModel)jTblChipAttribs.getModel();
            
            String selected = (String)jCmbChipIDs.getSelectedItem();
            if (selected.equals("Chipboard"))
                selected = "";                
            
            model.setChipID(selected);
            model.fireTableDataChanged();
        }
    }
    
    public boolean dacsChanged() {
        return mDacsChanged;
    }
    
    /**
     * Compare the result with the TAB_*_INDEX constants; TAB_LAYOUT_INDEX can only be returned for
     * multichip devices.
     */
    public int getCurrentTab() {
        return jTabMain.getSelectedIndex();
    }

    /**
     * Index into the list last passed to fillAcqModes, or -1 when nothing is selected.
     */
    public int getAcqMode() {
        return jCmbAcqMode.getSelectedIndex();
    }
    public void setAcqMode(int mode) {
        jCmbAcqMode.setSelectedIndex(mode);
    }

    public void setCustomName(String customName) {
        jEdtCustomName.setText(customName);        
    }

    public String getCustomName() {
        return jEdtCustomName.getText();        
    }

    /**
     * Matches the TIMER_* constants when the combo items follow DevAcqSettings.TIMER_TEXTS order.
     */
    public int getTimer() {
        return jCmbTimer.getSelectedIndex();
    }
    public void setTimer(int index) {
        // Accepts 0 through 3 and silently ignores other values; the combo itself throws for an
        // index at or past its item count.
        if (index < TIMER_HW || index > TIMER_AUTO + 1)
            return;
        
        jCmbTimer.setSelectedIndex(index);
    }

    public int getPolarity() {
        return jCmbPolarity.getSelectedIndex();
    }
    public void setPolarity(int index) {
        // Accepts 0 through 2 and silently ignores other values; the combo throws for an index
        // past its item count.
        if (index < POLARITY_POSITIVE || index > POLARITY_NEGATIVE+1) 
            return;
        
        jCmbPolarity.setSelectedIndex(index);
    }

    public boolean getExtShutter() {
        return jChbExtShutter.isSelected();
    }
    public void setExtShutter(boolean on) {
        jChbExtShutter.setSelected(on);
    }

    public boolean getBurst() {
        return jChbBurst.isSelected();
    }
    public void setBurst(boolean on) {
        jChbBurst.setSelected(on);
    }

    public boolean getShowInPreview() {
        return jChbShowInPreview.isSelected();
    }
    public void setShowInPreview(boolean on) {
        jChbShowInPreview.setSelected(on);
    }

    public boolean getMaskedPixel() {
        return jChbMaskBadPixels.isSelected();
    }
    public void setMaskedPixel(boolean on) {
        jChbMaskBadPixels.setSelected(on);
    }

    public void setGoodPixels(String value) {
        jLblGoodPixels.setText(value);
    }
    public void setBadPixels(String value) {
        jLblBadPixels.setText(value);
    }

    /**
     * Disabling also clears the check so getExtShutter reads false; enabling leaves the check
     * state unchanged.
     */
    public void setExtShutterEnabled(boolean enabled) {
        jChbExtShutter.setEnabled(enabled);
        if (!enabled)
            jChbExtShutter.setSelected(enabled);
    }
    /**
     * Same rule as setExtShutterEnabled: disabling also clears the Burst check.
     */
    public void setBurstEnabled(boolean enabled) {
        jChbBurst.setEnabled(enabled);
        if (!enabled)
            jChbBurst.setSelected(enabled);
    }
    
    public void setMatrixLayout(int width, int height, int[] chips, int[] angles, boolean createSubFrames) {
        // Delegates to the layout panel, which exists even when its tab is not shown.
        jPnlLayout.setMatrixLayout(width, height, chips, angles, createSubFrames);
    }
    
    // returns layout
    public void getMatrixLayout(Dimension size, int[] chips, int[] angles, boolean[] createSubFrames) {
        // All parameters are output holders: size gets the matrix dimensions, createSubFrames[0]
        // gets the flag, so that array needs at least one element, and the panel fills chips and
        // angles.
        Dimension d = jPnlLayout.getMatrixSize();
        
        createSubFrames[0] = jPnlLayout.getCreateSubFrames();
        
        size.width = d.width;
        size.height = d.height;
        
        jPnlLayout.getChipsAngles(chips, angles);
    }
    
    public boolean isMatrixLayoutChanged() {
        // Reports whether the user changed the layout panel.
        return jPnlLayout.getChanged();
    }
    
    public String getSelectedChipAttribName() {
        // Holds its last value until another valid row is right-clicked.
        return mSelectedChipAttribName;     
    }
    
    public int getSelectedChipID() {
        
        // The last combo entry is the chipboard and maps to -1. With three entries, index 2 gives
        // -1 and index 1 gives 1. An empty combo yields -1 as well, since both the selected index
        // and itemCount - 1 equal -1.
        int id = jCmbChipIDs.getSelectedIndex();
        
        if (id == jCmbChipIDs.getItemCount() - 1) // chip board selected
            id = -1;
        
        return id;
    }
    
    public void registerOKObserver(Observer<Object> o) {
        // OK and Cancel observers are notified without a value, after auto refresh has been
        // switched off; neither button hides the dialog, so the observer must call closeDialog.
        mOKObservable.addObserver(o);
    }
    
    public void registerCancelObserver(Observer<Object> o) {
        mCancelObservable.addObserver(o);
    }

    public void registerApplyObserver(Observer<Object> o) {
        // The Apply, Test now, Refresh Sense and Default Values buttons are ObservableJButtons, so
        // observers attach to the buttons directly.
        jBtnApply.addObserver(o);
    }
    
    public void registerTestNowObserver(Observer<Object> o) {
        jBtnTestNow.addObserver(o);
    }

    public void registerRefreshSenseObserver(Observer<Object> o) {
        jBtnRefreshSense.addObserver(o);
    }

    public void registerDefaultValuesObserver(Observer<Object> o) {
        jBtnDefaultValues.addObserver(o);
    }

    public void registerChipNumberObserver(Observer<Integer> o) {
        mChipNumberObservable.addObserver(o);
    }
    
    public void registerTabMainObserver(Observer<Integer> o) {
        mTabMainObservable.addObserver(o);
    }
    
    public void registerAutoRefreshObserver(Observer<Integer> o) {
        mAutoRefreshObservable.addObserver(o);
    }

    public void registerShowInPreviewObserver(Observer<Object[]> o) {
        mShowInPreviwObservable.addObserver(o);
    }
    
    private void setApplyButtonEnabled(boolean enabled) {
        jBtnApply.setEnabled(enabled);
    }
    
    /**
     * The chooser accepts both files and directories. A returned path is written into column 0 of
     * the row saved by the right-click handler; a null result leaves the table untouched.
     */
    private void fillFileNameDir() {            
        
        OpenSaveFileDialog dialog = new OpenSaveFileDialog();
        dialog.getDialog().setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); // set selection mode of FileChooser
        
        String fileName = dialog.show(true, mDialog, "Select File/Directory", OpenSaveFileDialog.ALL_FILES);
        
        if (fileName != null) {
            // fill right path to file or directory into important feature
            jTblHwInfo.getModel().setValueAt(fileName, mSelectedHwInfoIndex, 0);
        }
    }

    /**
     * Loads into or saves the attribute at the row saved by the right-click handler. The cast
     * holds because that handler only shows the popup after casting the same model. Failures open
     * an error box, and the table is refreshed after either outcome.
     */
    private void fillChipAttribFile(boolean load) {            
        
        OpenSaveFileDialog dialog = new OpenSaveFileDialog();
        dialog.getDialog().setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); // set selection mode of FileChooser
        
        String fileName = dialog.show(load, mDialog, load ? "Load from file" : "Save to file", OpenSaveFileDialog.ALL_FILES);
        
        if (fileName != null) {
            ChipAttribsTableModel model = (ChipAttribsTableModel)jTblChipAttribs.getModel();
            
            if (load) {
                boolean rc = model.loadAttribFromFile(mSelectedChipAttribIndex, fileName);
                if (!rc)
                    JOptionPane.showMessageDialog(null, 
                            "Could not load attribute from file. File either does not exist or has different size.", "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                boolean rc = model.saveAttribToFile(mSelectedChipAttribIndex, fileName);
                if (!rc)
                    JOptionPane.showMessageDialog(null, 
                            "Could not save attribute to file.", "Error", JOptionPane.ERROR_MESSAGE);
            }
            
            model.fireTableDataChanged();
        }
    }    
    
    //===========================================
    // GUI components
    //===========================================

    private JLabel jLblCustomName = new JLabel("Custom name:");
    /**
     * Several initializers below read combo-model fields declared above; Java runs field
     * initializers in declaration order, so moving those declarations later would hand the combos
     * null models.
     */
    private JTextField jEdtCustomName = new JTextField("");
    private JPanel jPnlAcqSettings;
    private JLabel jLblAcqMode = new JLabel("Acquisition mode:");
    private JLabel jLblTimer = new JLabel("Timer:");
    private JLabel jLblPolarity = new JLabel("Polarity:");
    private JComboBox jCmbAcqMode = new JComboBox(mAcqModesModel);
    /**
     * Selected indices of these two combos are what getTimer and getPolarity return.
     */
    private JComboBox jCmbTimer = new JComboBox(new DefaultComboBoxModel(DevAcqSettings.TIMER_TEXTS));
    private JComboBox jCmbPolarity = new JComboBox(new DefaultComboBoxModel(DevAcqSettings.POLARITY_TEXTS));
    private JCheckBox jChbExtShutter = new JCheckBox("Control shutter externally");
    private JCheckBox jChbBurst = new JCheckBox("Burst");
    private JPanel jPnlDigitalTest;
    private JLabel jLblGoodPixelsLabel = new JLabel("Good pixels:");
    private JLabel jLblGoodPixels = new JLabel("-");
    private JCheckBox jChbShowInPreview = new JCheckBox("Show in preview");
    private ObservableJButton jBtnTestNow = new ObservableJButton("Test now");
    private JLabel jLblBadPixelsLabel = new JLabel("Bad pixels:");
    private JLabel jLblBadPixels = new JLabel("-");
    private JCheckBox jChbMaskBadPixels = new JCheckBox("Mask bad pixels");
    private JPanel jPnlDeviceInfo;
    private JLabel jLblDevInfoLabel = new JLabel("Device info:");
    private JTable jTblDevInfo = new JTable();
    private JScrollPane jTxtDevInfoScrollPane;

    private JLabel jLblChipNumber = new JLabel("Chip number: ");
    private JComboBox jCmbChipNumber = new JComboBox(mChipNumberModel);
    private ObservableJButton jBtnRefreshSense = new ObservableJButton("Refresh Sense");
    private ObservableJButton jBtnDefaultValues = new ObservableJButton("Default Values");
    private JPanel jPnlDacsVal;
    /**
     * These three arrays are parallel and indexed by DAC position; layoutDACsTab creates them with
     * mDacNames.size() elements.
     */
    private JLabel[] jLblDacNames;
    private JSpinner[] jSpnDacValues;
    private JLabel[] jLblDacAnalogs;

    private JEditableTable jTblHwInfo = new JEditableTable();
    private JCheckBox jChbAutoRefresh = new JCheckBox("Auto Refresh");

    private JEditableTable jTblChipAttribs = new JEditableTable();
    /**
     * Its last entry is treated as the chipboard by getSelectedChipID.
     */
    private JComboBox jCmbChipIDs = new JComboBox(mChipIDsModel);
    private JLabel jLblChipIDs = new JLabel("Chip/Chipboard:");
    private JButton jBtnAdd = new JButton("Add"); // add new chip attribute
    private JButton jBtnRemove = new JButton("Remove"); // remove selected chip attribute

    private JButton jBtnOK = new JButton("OK");
    private JButton jBtnCancel = new JButton("Cancel");
    private ObservableJButton jBtnApply = new ObservableJButton("Apply");

    /**
     * Shown by the right-click handler on column 0 of jTblHwInfo.
     */
    private JPopupMenu jHwInfoPopup = new JPopupMenu();
    private JMenuItem jPopSetFile = new JMenuItem("Fill File/Directory Path...");
    
    /**
     * Shown only for chip attribute rows whose column 0 holds STREAM or MATRIX.
     */
    private JPopupMenu jChipAttribPopup = new JPopupMenu();
    private JMenuItem jPopLoadFromFile = new JMenuItem("Load Attribute From File...");
    private JMenuItem jPopSaveToFile = new JMenuItem("Save Attribute To File...");
    private JMenuItem jPopShowInPreview = new JMenuItem("Show in Preview...");
    
    private void initComponents() {

        // One column filling the width: the tab row grows and the button row sits below it.
        jPnlMain = new JPanel(new MigLayout("", "0 [grow, fill] 0", "0 [grow, fill] 0 [] 0"));
        jTabMain = new JTabbedPane();
        
        layoutDevSettingsTab();
        layoutDACsTab();
        layoutInterfacePanel();        
        layoutChipAttribsPanel();        
        layoutButtonPanel();

        // The placeholder 1x1 layout holds chip 0 at angle 0 until setMatrixLayout supplies the
        // real one.
        jPnlLayout = new ChipLayouter(1, 1, new int[] {0}, new int[] {0}); 
        // chips tab is initialized with size 1xchip layout only

        jTabMain.addTab(TAB_DEV_STG_NAME, jPnlDevSettings );
        jTabMain.addTab(TAB_DACS_NAME, jPnlDACs);
        jTabMain.addTab(TAB_INTERFACE_NAME, jPnlInterface);
        jTabMain.addTab(TAB_CHIP_ATTRIBS, jPnlChipAttribs);
        // When this tab is skipped, getCurrentTab never returns TAB_LAYOUT_INDEX.
        if (mChipsCount > 1) // multichip device?
            jTabMain.addTab(TAB_LAYOUT_NAME, jPnlLayout);
        
        jPnlMain.add(jTabMain, "wrap");
        jPnlMain.add(jPnlButton, "gapleft push");
        
        mDialog.getContentPane().add(jPnlMain);

        // The menus are assembled here, but they are only shown by the mouse handlers in
        // addHandlers.
        jHwInfoPopup.add(jPopSetFile);
        
        jChipAttribPopup.add(jPopLoadFromFile);
        jChipAttribPopup.add(jPopSaveToFile);
        jChipAttribPopup.add(jPopShowInPreview);
    }
    
    private void layoutDevSettingsTab() {

        // Four stacked rows: custom name, acquisition settings, digital test, and device info;
        // only the last grows with the window.
        jPnlDevSettings = new JPanel(new MigLayout("", "10 [grow, fill] 10", " r[] 0 [] 0  [] 0 [grow, fill] r")); // tab layout

        jPnlDevSettings.add(jPnlCustomName = new JPanel(new MigLayout("", "r [] r [grow, fill] r", "r [] r ")), "wrap");
        jPnlCustomName.add(jLblCustomName, "");
        jPnlCustomName.add(jEdtCustomName, "");
        
        jPnlDevSettings.add(jPnlAcqSettings = new JPanel(new MigLayout("", "r [grow, fill] r [] r [] r", "r [] r []  [] r")), "wrap");
        jPnlAcqSettings.setBorder(new TitledBorder("Acquisition settings"));
        jPnlAcqSettings.add(jLblAcqMode, "");
        jPnlAcqSettings.add(jLblTimer, "");
        jPnlAcqSettings.add(jLblPolarity, "wrap");
        // The mode combo is capped at 250 px wide, and timer and polarity share one width group
        // capped at 90 px.
        jPnlAcqSettings.add(jCmbAcqMode, "grow x, w ::250");
        jPnlAcqSettings.add(jCmbTimer, "w ::90, sgx 1");
        jPnlAcqSettings.add(jCmbPolarity, "w ::90, sgx 1, wrap");
        jPnlAcqSettings.add(jChbExtShutter, "grow x");
        jChbExtShutter.setBorder(BorderFactory.createEmptyBorder());
        jPnlAcqSettings.add(jChbBurst, "span 2");
        jChbBurst.setBorder(BorderFactory.createEmptyBorder());

        jPnlDevSettings.add(jPnlDigitalTest = new JPanel(new MigLayout("", "r [] r [grow, fill] [] r [] r", "")), "wrap");
        jPnlDigitalTest.setBorder(new TitledBorder("Digital test"));
        jPnlDigitalTest.add(jLblGoodPixelsLabel, "");
        jPnlDigitalTest.add(jLblGoodPixels, "grow x");
        jPnlDigitalTest.add(jChbShowInPreview, "");
        jChbShowInPreview.setBorder(BorderFactory.createEmptyBorder());
        // The Test now button spans both pixel-count rows.
        jPnlDigitalTest.add(jBtnTestNow, "wrap, spany 2");
        jPnlDigitalTest.add(jLblBadPixelsLabel, "");
        jPnlDigitalTest.add(jLblBadPixels, "grow x");
        jPnlDigitalTest.add(jChbMaskBadPixels, "");
        jChbMaskBadPixels.setBorder(BorderFactory.createEmptyBorder());

        jPnlDevSettings.add(jPnlDeviceInfo = new JPanel(new MigLayout("", "r [grow, fill] r", "r [] r [grow, fill] r")), "");
        jPnlDeviceInfo.add(jLblDevInfoLabel, "wrap, grow x");
        jTblDevInfo.setGridColor(GRID_COLOR);
        jPnlDeviceInfo.add(jTxtDevInfoScrollPane = new JScrollPane(jTblDevInfo), "grow x, grow y, h :150:");
        jTxtDevInfoScrollPane.getViewport().setBackground(Color.white);
        jTxtDevInfoScrollPane.setAutoscrolls(true);
    }
    
    private void layoutDACsTab() {

        // An upper row holds chip selection and action buttons; the lower row holds the DAC grid
        // and grows.
        jPnlDACs = new JPanel( new MigLayout("", "r [grow, fill]  r", "r []r [grow, fill]r"));
        JPanel pnlChipNum = new JPanel( new MigLayout("", "r [] r [] r [] r [] r"));
        pnlChipNum.add(jLblChipNumber);
        pnlChipNum.add(jCmbChipNumber);
        pnlChipNum.add(jBtnRefreshSense);
        pnlChipNum.add(jBtnDefaultValues);
        jPnlDACs.add(pnlChipNum, "wrap");

        // Six columns form two side-by-side groups of name, spinner and analog value.
        jPnlDACs.add(jPnlDacsVal = new JPanel(new MigLayout("", "r []  [] 5:: [grow, fill] 10:: []  [] 5:: [grow, fill]  ", "r [] r")), "");

        jLblDacNames = new JLabel[mDacNames.size()];
        jLblDacAnalogs = new JLabel[mDacNames.size()];
        jSpnDacValues = new JSpinner[mDacNames.size()];
        
        // The first half of the DACs goes in the left group and the rest on the right. With 7
        // DACs, half is round(3.5) = 4, so rows 0-3 pair DACs 0-3 with DACs 4-6, and the fourth
        // row has no right partner and no wrap, which is harmless as it is the last row. With no
        // DACs, nothing is added.
        int half = (int)Math.round(mDacNames.size()/2.0);
        
        for (int i = 0; i < half; i++) {
            jPnlDacsVal.add(jLblDacNames[i] = new JLabel(mDacNames.get(i) + ": "), "");
            // New spinners start with the default integer model until fillDacsValues installs
            // bounded ones.
            jPnlDacsVal.add(jSpnDacValues[i] = new JSpinner(), "sgx 1,w 80::");
            jPnlDacsVal.add(jLblDacAnalogs[i] = new JLabel("-"), "grow x");
            jSpnDacValues[i].addChangeListener(mDacsChangedListener);
            
            if (half+i < mDacNames.size()) {
                jPnlDacsVal.add(jLblDacNames[half+i] = new JLabel(mDacNames.get(half+i) + ": "), "");
                jPnlDacsVal.add(jSpnDacValues[half+i] = new JSpinner(), "sgx 1,w 80::");
                jPnlDacsVal.add(jLblDacAnalogs[half+i] = new JLabel("-"), "grow x, wrap");
                jSpnDacValues[half+i].addChangeListener(mDacsChangedListener);
            }
        }        
    }

    private void layoutInterfacePanel() {

        jPnlInterface = new JPanel(new MigLayout("", "[grow, fill]", "[grow, fill] []"));
        
        jTblHwInfo.setDefaultRenderer(String.class, new EditableTableCellRenderer());
        jTblHwInfo.setGridColor(GRID_COLOR);
        // With auto-resize off, the preferred widths set in setHwInfoItemsTableModel hold and the
        // pane scrolls horizontally.
        jTblHwInfo.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane scrlPane = new JScrollPane(jTblHwInfo);
        scrlPane.getViewport().setBackground(Color.white);
        scrlPane.setAutoscrolls(true);  
        jPnlInterface.add(scrlPane, "wrap, h :300:");
        
        jPnlInterface.add(jChbAutoRefresh);
        jChbAutoRefresh.setBorder(BorderFactory.createEmptyBorder());
    }

    private void layoutChipAttribsPanel() {

        jPnlChipAttribs = new JPanel(new MigLayout("", "[grow, fill]", "[] [grow, fill][]"));
        
        jTblChipAttribs.setDefaultRenderer(String.class, new EditableTableCellRenderer());
        jTblChipAttribs.setGridColor(GRID_COLOR);
        jTblChipAttribs.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane scrlPane = new JScrollPane(jTblChipAttribs);
        scrlPane.getViewport().setBackground(Color.white);
        scrlPane.setAutoscrolls(true);  
        jPnlChipAttribs.add(jLblChipIDs, "split 2");
        jPnlChipAttribs.add(jCmbChipIDs, "wrap, gapafter push");
        // The table gets a preferred height of 300 px.
        jPnlChipAttribs.add(scrlPane, "h :300:, wrap");
        jPnlChipAttribs.add(jBtnAdd, "sgx 100, split 2");
        jPnlChipAttribs.add(jBtnRemove, "sgx 100, gapafter push");
    }

    private void layoutButtonPanel() {

        jPnlButton = new JPanel(new MigLayout("", "r [] [] [] r", " r [] r")); // layout of button panel
        // The shared size group gives OK, Cancel and Apply equal widths.
        jPnlButton.add(jBtnOK, "sgx 2");
        jPnlButton.add(jBtnCancel, "sgx 2");
        jPnlButton.add(jBtnApply, "sgx 2");
    }

    private void addHandlers() {
                
        jBtnOK.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent evt) {

                // Auto refresh is stopped before the OK observers run. Clearing a checked box also
                // fires the Auto Refresh listener, so observers may get 0 twice.
                jChbAutoRefresh.setSelected(false);
                mAutoRefreshObservable.notifyObservers(0);

                mOKObservable.notifyObservers();
            }
        });

        jBtnCancel.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent evt) {

                // Same order as OK: auto refresh is stopped first, then Cancel observers are told.
                jChbAutoRefresh.setSelected(false);
                mAutoRefreshObservable.notifyObservers(0);

                mCancelObservable.notifyObservers();
            }
        });
        
        // comboboxes and checkboxes
        
        jCmbAcqMode.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Any item event, including deselection, marks the settings as pending and enables
                // Apply; the Timer and Polarity combos do the same.
                setApplyButtonEnabled(true);
            }
        });

        jCmbTimer.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                setApplyButtonEnabled(true);
            }
        });

        jCmbPolarity.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                setApplyButtonEnabled(true);
            }
        });
        
        jCmbChipNumber.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Reports the index, not the item text; with items "0".."n-1" the two match.
                mChipNumberObservable.notifyObservers(jCmbChipNumber.getSelectedIndex());
            }
        });
        
        // tab listener
        jTabMain.addChangeListener(new ChangeListener() {
            // This also runs for programmatic changes, such as ShowDialog returning to the first
            // tab.
            public void stateChanged(ChangeEvent e) {
                JTabbedPane pane = (JTabbedPane) e.getSource();
                int sel = pane.getSelectedIndex();

                mTabMainObservable.notifyObservers(sel);
            }
        });
        
        jChbAutoRefresh.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                mAutoRefreshObservable.notifyObservers(jChbAutoRefresh.isSelected() ? 1 : 0);
            }
        });
        
        // mouse pressed right button on important features table from HW interface tab
        jTblHwInfo.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent me) {
                
                // Only right clicks in column 0 select the row, remember it in
                // mSelectedHwInfoIndex and open the file-path popup.
                if (!SwingUtilities.isRightMouseButton(me))
                   return;

                int row = jTblHwInfo.rowAtPoint(me.getPoint());

                if (jTblHwInfo.columnAtPoint(me.getPoint()) == 0) {
                    jTblHwInfo.clearSelection();
                    jTblHwInfo.addRowSelectionInterval(row, row);
                    mSelectedHwInfoIndex = row;
                    jHwInfoPopup.show(jTblHwInfo, me.getX(), me.getY());
                }
            }
        });
        
        // at select file of directory in filechooser
        jPopSetFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillFileNameDir();
            }
        });
        
        // show menu for row (chip attribute) in chips tab
        jTblChipAttribs.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent me) {
                
                if (!SwingUtilities.isRightMouseButton(me))
                   return;

                int row = jTblChipAttribs.rowAtPoint(me.getPoint());

                if (jTblChipAttribs.columnAtPoint(me.getPoint()) == 0) {
                    jTblChipAttribs.clearSelection();
                    jTblChipAttribs.addRowSelectionInterval(row, row);
                    
                    // The row stays selected even when its value is neither STREAM nor MATRIX, but
                    // no popup appears and the saved index and name keep their old values.
                    if (!jTblChipAttribs.getModel().getValueAt(row, 0).equals(STREAM) && !jTblChipAttribs.getModel().getValueAt(row, 0).equals(MATRIX))
                        return;
                    
                    mSelectedChipAttribIndex = row;
                    
                    // This cast requires that setChipAttribsModel has installed a
                    // ChipAttribsTableModel.
                    mSelectedChipAttribName = ((ChipAttribsTableModel)jTblChipAttribs.getModel()).getAttribName(row);

                    jChipAttribPopup.show(jTblChipAttribs, me.getX(), me.getY());
                }
            }
        });
        
        jPopLoadFromFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillChipAttribFile(true);
            }
        });
        
        jPopSaveToFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillChipAttribFile(false);
            }
        });

        jPopShowInPreview.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Uses the chip currently chosen in jCmbChipIDs, where the chipboard becomes -1,
                // together with the last attribute picked by right click.
                mShowInPreviwObservable.notifyObservers(new Object[]{getSelectedChipID(), mSelectedChipAttribName});
            }
        });
        
        // selecting chip
        jCmbChipIDs.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Re-filters the attribute table to the newly chosen chip or to the chipboard.
                selectChipAttribChip();
            }
        });    
        
        jBtnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ChipAttribsTableModel model = (ChipAttribsTableModel)jTblChipAttribs.getModel();
                // The add dialog receives the current model to insert the new attribute.
                new AddChipAttribDlg().addAttrib(model);
            }
        });
        
        jBtnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ChipAttribsTableModel model = (ChipAttribsTableModel)jTblChipAttribs.getModel();
                // Passes the selected row, which is -1 when nothing is selected, straight to the
                // model.
                model.removeAttrib(jTblChipAttribs.getSelectedRow());
            }
        });
    }
    
      
    /**
     * An inner class, so it sets the outer dialog's mDacsChanged flag and enables Apply on every
     * value change of any DAC spinner; only setDacsChanged clears the flag.
     */
    class DacsChangeListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            mDacsChanged = true;
            setApplyButtonEnabled(true);
        }        
    }    
}
