/*
 * Shows a modal Swing dialog that reads and writes per-pixel configuration fields of one device
 * through SharedFuncsNative. The region can be a single pixel, a column or row band, a submatrix,
 * the full matrix, or a list of given rectangles. showPixCfgDialog stores the selections, restores
 * the checked-field bitmask from Settings and fills the combos for the chip type. It then loads
 * the first pixel's current values, attaches listeners and shows the dialog. OK writes every
 * checked field over the region, saves the bitmask and disposes the dialog; Cancel only disposes
 * it.
 */
package cz.renvelin.pixelman.jpreview;

import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.dialogs.JEscDialog;
import cz.renvelin.pixelman.shared.gui.CheckBoxList;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Wraps a JEscDialog that the constructor builds and lays out; showPixCfgDialog configures it for
 * one device and shows it.
 */
public class PixelCfgDialog {
    protected JEscDialog mDialog;
    /**
     * The selected index of this list is written as field 4, so the order of the entries is the
     * order of the mode values.
     */
    private static final String[] mTimepixModeStr = {"Medipix", "TOT", "Timepix 1-hit", "Timepix"};
    /**
     * A checkbox's position, not its text, decides which field setPixelCfg writes and which bit of
     * mSelectedBits stores it.
     */
    private static final String[] mCheckBoxesMpx3 = {"Mask Bit", "Test Bit", "THL Adj.", "THH Adj.", "Gain"};
    private static final String[] mCheckBoxesTpx = {"Mask Bit", "Test Bit", "Timepix mode", "THL Adj"};
    private static final String[] mCheckBoxesMpx = {"Mask Bit", "Test Bit", "THL Adj.", "THH Adj."};
    private static final String[] mGainStr = {"0", "1"};
    /**
     * Settings section and key under which the checked-field bitmask persists between openings of
     * the dialog.
     */
    private static final String STG_PIXDLG_SECTION = "PixelCfgDialog";
    private static final String STG_SELBITS = "SelectedBits";
    //models for combo boxes
    private DefaultComboBoxModel mRegionTypeModel = new DefaultComboBoxModel<String>(new String[]{"Single pixel", "Full matrix", "Selected columns", "Selected rows", "Submatrix"});
    /**
     * Index 0 means value 0 and index 1 means value 1, because setPixelCfg writes the selected
     * index directly; the same holds for the test bit model.
     */
    private DefaultComboBoxModel mMaskModel = new DefaultComboBoxModel<String>(new String[]{"0 (masked)", "1 (unmasked)"});
    private DefaultComboBoxModel mTestBitModel = new DefaultComboBoxModel<String>(new String[]{"0 (TP active)", "1 (TP disabled)"});
    /**
     * Filled per chip type with 0..31, 0..15 or 0..7, so a selected index equals the adjustment
     * value.
     */
    private DefaultComboBoxModel mThlModel = new DefaultComboBoxModel();
    private DefaultComboBoxModel mThhModel = new DefaultComboBoxModel();
    private DefaultComboBoxModel mModeModel = new DefaultComboBoxModel(mTimepixModeStr);
    private DefaultComboBoxModel mGainModel = new DefaultComboBoxModel(mGainStr);
    /**
     * These combos show numbers from 1, but their indexes are the zero-based column and row
     * numbers used by the native calls.
     */
    private DefaultComboBoxModel mColumnFrom = new DefaultComboBoxModel();
    private DefaultComboBoxModel mColumnTo = new DefaultComboBoxModel();
    private DefaultComboBoxModel mRowFrom = new DefaultComboBoxModel();
    private DefaultComboBoxModel mRowTo = new DefaultComboBoxModel();
    /**
     * Copied from DevInfo.mpxType; 3, 4 and 5 each pick their own checkbox list, value ranges and
     * fields, and any other value uses mCheckBoxesMpx with 0..7 ranges.
     */
    private int mChipType = 0;
    /**
     * Checkbox i is stored at bit value 2 << i (2, 4, 8, 16, 32) and bit value 1 is unused, so the
     * default 63 checks all five.
     */
    private int mSelectedBits = 63;
    /**
     * Each entry keeps x and y as the first column and row, but width and height hold the
     * exclusive end column and row, not sizes.
     */
    private List<Rectangle> mSelections = new ArrayList<Rectangle>();
    private int mDeviceID = 0;
    private DevInfo mDeviceInfo;
    private Settings mSettings;
    private JPanel jPnlMainPanel;
    private JPanel jPnlRegionSel;

    /**
     * Creates new form PixelCfgDialog
     */
    public PixelCfgDialog() {
        mDialog = new JEscDialog();
        mDialog.setTitle("Set Pixel Configuration");
        initComponents();
        mDialog.pack();
        mDialog.setLocationRelativeTo(null);
        mDialog.setResizable(false);
        // Because modality is set before the first showing, setVisible(true) in showPixCfgDialog
        // blocks until OK or Cancel disposes the dialog.
        mDialog.setModal(true);
    }

    /**
     * Show PixelCfgDialog with selected rectangle
     *
     * @param devInfo   Ptr to devinfo object
     * @param devID     Devices id
     * @param selection selected rectangle
     */
    public void showPixCfgDialog(DevInfo devInfo, int devID, Rectangle selection, Settings settings) {
        // A single rectangle goes through the list overload as a one-element list, which keeps the
        // range combos editable.
        List<Rectangle> selects = new ArrayList<Rectangle>(1);
        selects.add(selection);
        showPixCfgDialog(devInfo, devID, selects, settings);
    }

    /**
     * Show PixelCfgDialog with selected regions
     *
     * @param devInfo    Ptr to devinfo object
     * @param devID      Devices id
     * @param selections selected rectangles
     */
    public void showPixCfgDialog(DevInfo devInfo, int devID, List<Rectangle> selections, Settings settings) {
        mChipType = devInfo.mpxType;
        for (Rectangle selection : selections) {
            // Converts each rectangle to start and exclusive-end form: a selection at (10, 20)
            // with width 3 and height 1 is stored as (10, 20, 13, 21).
            mSelections.add(new Rectangle(selection.x, selection.y, selection.x + selection.width, selection.y + selection.height));
        }
        mDeviceID = devID;
        mDeviceInfo = devInfo;
        mSettings = settings;

        // Must run before setSelectedBitsFromVariable, which applies the restored mask.
        loadSettings();

        // The range combos are emptied so that this device's column and row counts replace any
        // earlier ones.
        mColumnFrom.removeAllElements();
        mColumnTo.removeAllElements();
        mRowFrom.removeAllElements();
        mRowTo.removeAllElements();
        fillComboWithNumbers(mColumnFrom, 1, devInfo.rowLen);
        fillComboWithNumbers(mColumnTo, 1, devInfo.rowLen);
        // Rows are pixCount / rowLen; for example, 65536 pixels with rowLen 256 give 256 rows. A
        // rowLen of 0 throws ArithmeticException.
        fillComboWithNumbers(mRowFrom, 1, devInfo.pixCount / devInfo.rowLen);
        fillComboWithNumbers(mRowTo, 1, devInfo.pixCount / devInfo.rowLen);

        // Both start with empty models, so only type 4 lists gain values and only type 3 lists
        // modes; on other types getSelectedIndex returns -1, and setPixelCfg never writes those
        // fields.
        jCmbGain.setModel(new DefaultComboBoxModel());
        jCmbMode.setModel(new DefaultComboBoxModel());

        // Types 4 and 5 differ only in the gain combo; type 3 fills no THH range, so its THH combo
        // stays empty.
        if (mChipType == 4) {
            jChlCfgType.addCheckBoxes(mCheckBoxesMpx3);
            fillComboWithNumbers(mThlModel, 0, 31);
            fillComboWithNumbers(mThhModel, 0, 31);
            jCmbGain.setModel(mGainModel);
        } else if (mChipType == 5) {
            jChlCfgType.addCheckBoxes(mCheckBoxesMpx3);
            fillComboWithNumbers(mThlModel, 0, 31);
            fillComboWithNumbers(mThhModel, 0, 31);
        } else if (mChipType == 3) {
            jChlCfgType.addCheckBoxes(mCheckBoxesTpx);
            fillComboWithNumbers(mThlModel, 0, 15);
            jCmbMode.setModel(mModeModel);
        } else {
            jChlCfgType.addCheckBoxes(mCheckBoxesMpx);
            fillComboWithNumbers(mThlModel, 0, 7);
            fillComboWithNumbers(mThhModel, 0, 7);
        }

        // The rectangle values are used directly as combo indexes, while the combos list numbers
        // from 1. Index 0 therefore shows "1", and so on. The "To" combos receive the last column
        // and row, one before the exclusive end computed above.
        jCmbColumnFrom.setSelectedIndex(mSelections.get(0).x);
        jCmbColumnTo.setSelectedIndex(lastIndex(mSelections.get(0).x, mSelections.get(0).width));
        jCmbRowFrom.setSelectedIndex(mSelections.get(0).y);
        jCmbRowTo.setSelectedIndex(lastIndex(mSelections.get(0).y, mSelections.get(0).height));

        // Stored end minus start is the original width or height, so a selection with width 0
        // leaves column To disabled.
        jCmbColumnTo.setEnabled(mSelections.get(0).width - mSelections.get(0).x > 0);
        jCmbRowTo.setEnabled(mSelections.get(0).height - mSelections.get(0).y > 0);

        // Both disabled means a point, which selects Single pixel (0), otherwise Submatrix (4);
        // listeners are not attached yet, so this does not run onRegionTypeChange.
        if (!jCmbColumnTo.isEnabled() && !jCmbRowTo.isEnabled())
            jCmbRegionType.setSelectedIndex(0);
        else
            jCmbRegionType.setSelectedIndex(4);

        // With several rectangles the ranges cannot be edited, and setPixelCfg writes each stored
        // rectangle as it is.
        if (selections.size() > 1) {
            jCmbRegionType.setModel(new DefaultComboBoxModel<String>(new String[]{"Selection"}));
            jCmbRegionType.setEnabled(false);
            jCmbColumnFrom.setEnabled(false);
            jCmbColumnTo.setEnabled(false);
            jCmbRowFrom.setEnabled(false);
            jCmbRowTo.setEnabled(false);
        }

        // Applies the restored bitmask to the checkboxes and to the enabled state of the value
        // combos.
        setSelectedBitsFromVariable();
        // Only this one pixel is read, so a region's combos show that pixel's values.
        getPixelCfg(mSelections.get(0).x, mSelections.get(0).y);
        // Attached last so that none of the setup above fires the handlers.
        addListeners();

        mDialog.setVisible(true);
    }

    /** The "To" index of a stored selection: its last column or row; a point gives its start. */
    private static int lastIndex(int from, int end) {
        return Math.max(from, end - 1);
    }

    /**
     * Appends the decimal strings from..to inclusive without clearing the model first.
     */
    private void fillComboWithNumbers(DefaultComboBoxModel model, int from, int to) {
        for (int i = from; i <= to; i++) {
            model.addElement(String.valueOf(i));
        }
    }

    private void addListeners() {
        jChlCfgType.registerObserver(new Observer<Integer>() {
            @Override
            public void update(Observable<Integer> o, Integer arg) {
                // The observer gets the toggled checkbox index and reads its new state from the
                // list.
                checkBoxChanged(arg, jChlCfgType.isCheckBoxSelected(arg));
            }
        });

        jBtnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mDialog.dispose();
            }
        });

        jBtnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The device write happens first and the mask is saved second; both read the
                // dialog's components before it is disposed.
                setPixelCfg();
                saveSettings();
                mDialog.dispose();
            }
        });

        // JComboBox fires a deselect and a select ItemEvent for each change, so the handler runs
        // twice, and each run sets the same state.
        jCmbRegionType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                onRegionTypeChange();
            }
        });
    }

    /**
     * Region types by index: 0 single pixel, 1 full matrix, 2 columns, 3 rows, 4 submatrix. The
     * method enables only the range combos the type leaves free, then resets them from the first
     * selection or to the full extent.
     */
    private void onRegionTypeChange() {
        int selIdx = jCmbRegionType.getSelectedIndex();
        jCmbColumnTo.setEnabled(selIdx == 2 || selIdx == 4);
        jCmbRowTo.setEnabled(selIdx == 3 || selIdx == 4);
        jCmbColumnFrom.setEnabled(selIdx == 0 || selIdx == 2 || selIdx == 4);
        jCmbRowFrom.setEnabled(selIdx == 0 || selIdx == 3 || selIdx == 4);
        // For a single pixel the To combos mirror From while disabled; setPixelCfg ignores them
        // for type 0 anyway.
        if (selIdx == 0) {
            jCmbColumnFrom.setSelectedIndex(mSelections.get(0).x);
            jCmbColumnTo.setSelectedIndex(mSelections.get(0).x);
            jCmbRowFrom.setSelectedIndex(mSelections.get(0).y);
            jCmbRowTo.setSelectedIndex(mSelections.get(0).y);
        }
        if (selIdx == 2 || selIdx == 4) {
            jCmbColumnFrom.setSelectedIndex(mSelections.get(0).x);
            jCmbColumnTo.setSelectedIndex(lastIndex(mSelections.get(0).x, mSelections.get(0).width));
        }
        if (selIdx == 3 || selIdx == 4) {
            jCmbRowFrom.setSelectedIndex(mSelections.get(0).y);
            jCmbRowTo.setSelectedIndex(lastIndex(mSelections.get(0).y, mSelections.get(0).height));
        }
        // Full matrix and column bands cover every row, from index 0 to the last one, for example
        // 0..255 for 256 rows.
        if (selIdx == 1 || selIdx == 2) {
            jCmbRowFrom.setSelectedIndex(0);
            jCmbRowTo.setSelectedIndex(jCmbRowTo.getItemCount() - 1);
        }
        // Full matrix and row bands cover every column in the same way.
        if (selIdx == 1 || selIdx == 3) {
            jCmbColumnFrom.setSelectedIndex(0);
            jCmbColumnTo.setSelectedIndex(jCmbColumnTo.getItemCount() - 1);
        }

    }

    /**
     * Which combo an index controls depends on the chip type. On type 3, index 2 is Timepix mode
     * and index 3 is THL; elsewhere index 2 is THL and index 3 is THH. Index 4 is gain, which only
     * type 4 enables.
     */
    private void checkBoxChanged(int index, boolean checked) {
        //TODO: index should be based on bits
        if (index == 0)
            jCmbMaskBit.setEnabled(checked);
        if (index == 1)
            jCmbTestBit.setEnabled(checked);
        // On type 3 these two steps disable THL and enable mode; there THL is enabled only through
        // index 3.
        if (index == 2)
            jCmbThl.setEnabled(checked && 3 != mChipType);
        if (index == 2)
            jCmbMode.setEnabled(checked && 3 == mChipType);
        if (index == 3 && 3 == mChipType)
            jCmbThl.setEnabled(checked && 3 == mChipType);
        if (index == 3)
            jCmbThh.setEnabled(checked && 3 != mChipType);
        if (index == 4)
            jCmbGain.setEnabled(checked&&4==mChipType);
    }

    /**
     * Runs all five indexes even for a four-checkbox list, so the combos tied to index 4 still get
     * an enabled state, but it only sets checkboxes that exist. Example: mask 10 (binary 1010)
     * checks index 0 (bit 2) and index 2 (bit 8).
     */
    private void setSelectedBitsFromVariable() {
        for (int i = 0; i < 5; i++) {
            checkBoxChanged(i, (mSelectedBits & (2 << i)) > 0);
            if (i < jChlCfgType.getCheckboxesCount())
                jChlCfgType.setChecboxSelected(i, (mSelectedBits & (2 << i)) > 0);
        }
    }

    /**
     * Ignores values outside the combo's range, such as a negative value or a combo whose model
     * was left empty.
     */
    private void setComboBoxIndex(JComboBox box, int newIndex) {
        if (newIndex>=0&&newIndex<box.getItemCount()) {
            box.setSelectedIndex(newIndex);
        }
    }

    /**
     * Field codes are 0 mask, 1 test bit, 2 THL, 3 THH, 4 Timepix mode and 5 gain; which of fields
     * 3 to 5 are read depends on the chip type.
     */
    private void getPixelCfg(int column, int row) {
        setComboBoxIndex(jCmbMaskBit, SharedFuncsNative.getPixCfgBits(column, row, 0, mDeviceID));
        setComboBoxIndex(jCmbTestBit, SharedFuncsNative.getPixCfgBits(column, row, 1, mDeviceID));
        setComboBoxIndex(jCmbThl, SharedFuncsNative.getPixCfgBits(column, row, 2, mDeviceID));
        if (mChipType == 4) {
            setComboBoxIndex(jCmbThh, SharedFuncsNative.getPixCfgBits(column, row, 3, mDeviceID));
            setComboBoxIndex(jCmbGain, SharedFuncsNative.getPixCfgBits(column, row, 5, mDeviceID));
        }
        else if (mChipType==5)
            setComboBoxIndex(jCmbThh, SharedFuncsNative.getPixCfgBits(column, row, 3, mDeviceID));
        else if (mChipType==3)
            setComboBoxIndex(jCmbMode, SharedFuncsNative.getPixCfgBits(column, row, 4, mDeviceID));
        else
            setComboBoxIndex(jCmbThh, SharedFuncsNative.getPixCfgBits(column, row, 3, mDeviceID));
    }

    /**
     * Turns the region into start and exclusive-end indexes; with several rectangles it uses the
     * stored ones, which already hold exclusive ends.
     */
    private void setPixelCfg() {
        if (mSelections.size() == 1) {

            int fromX = jCmbColumnFrom.getSelectedIndex();
            int fromY = jCmbRowFrom.getSelectedIndex();
            // The To index is inclusive, so 1 is added; for a single pixel From is used, so column
            // index 5 gives the range 5..6.
            int toX = (jCmbRegionType.getSelectedIndex()==0?fromX:jCmbColumnTo.getSelectedIndex())+1;
            int toY = (jCmbRegionType.getSelectedIndex()==0?fromY:jCmbRowTo.getSelectedIndex())+1;
            setPixelCfg(fromX, fromY, toX, toY);
        } else {
            for (Rectangle rect : mSelections)
                setPixelCfg(rect.x, rect.y, rect.width, rect.height);
        }
    }

    /**
     * Writes each checked field's selected value over columns fromX..toX and rows fromY..toY, with
     * exclusive ends, passing the frame size to the native call.
     */
    private void setPixelCfg(int fromX, int fromY, int toX, int toY) {
        int frameWidth = mDeviceInfo.rowLen;
        int frameHeigth = mDeviceInfo.pixCount / mDeviceInfo.rowLen;
        //find bits for setPixCfgBits fcn
        int maskBit = jCmbMaskBit.getSelectedIndex();
        int testBit = jCmbTestBit.getSelectedIndex();
        int thlAdj = jCmbThl.getSelectedIndex();
        int thhAdj = jCmbThh.getSelectedIndex();
        int mode = jCmbMode.getSelectedIndex();
        int gain = jCmbGain.getSelectedIndex();
        if (jChlCfgType.isCheckBoxSelected(0))
            SharedFuncsNative.setPixCfgBits(fromX, toX, fromY, toY, 0, maskBit, mDeviceID, frameWidth, frameHeigth);
        if (jChlCfgType.isCheckBoxSelected(1))
            SharedFuncsNative.setPixCfgBits(fromX, toX, fromY, toY, 1, testBit, mDeviceID, frameWidth, frameHeigth);
        // On chip type 3 the checkboxes follow mCheckBoxesTpx: index 2 is Timepix mode (field 4)
        // and index 3 is THL adj. (field 2); there is no THH.
        if (jChlCfgType.isCheckBoxSelected(mChipType == 3 ? 3 : 2))
            SharedFuncsNative.setPixCfgBits(fromX, toX, fromY, toY, 2, thlAdj, mDeviceID, frameWidth, frameHeigth);
        // Every chip type except 3 has THH as field 3 at checkbox index 3.
        if (mChipType != 3 && jChlCfgType.isCheckBoxSelected(3))
            SharedFuncsNative.setPixCfgBits(fromX, toX, fromY, toY, 3, thhAdj, mDeviceID, frameWidth, frameHeigth);
        // Mode is field 4, and only type 3 has it, at checkbox index 2.
        if (mChipType == 3 && jChlCfgType.isCheckBoxSelected(2))
            SharedFuncsNative.setPixCfgBits(fromX, toX, fromY, toY, 4, mode, mDeviceID, frameWidth, frameHeigth);
        // Gain is field 5, and it is written only for type 4, whose list has a fifth checkbox.
        if (mChipType == 4 && jChlCfgType.isCheckBoxSelected(4))
            SharedFuncsNative.setPixCfgBits(fromX, toX, fromY, toY, 5, gain, mDeviceID, frameWidth, frameHeigth);
    }

    /**
     * The current mSelectedBits, 63 at first, is passed as the default value.
     */
    private void loadSettings() {
        mSelectedBits = mSettings.getIntegerValue(STG_PIXDLG_SECTION, STG_SELBITS, mSelectedBits);
    }

    /**
     * Rebuilds the mask from scratch: with checkboxes 0 and 3 checked it is 2 | 16 = 18, and the
     * bits of unchecked boxes stay clear.
     */
    private void saveSettings() {
        mSelectedBits = 0;
        for (int i=0; i < jChlCfgType.getModel().getSize(); i++) {
            mSelectedBits |= jChlCfgType.isCheckBoxSelected(i) ? 2 << i : 0;
        }
        mSettings.putIntegerValue(STG_PIXDLG_SECTION, STG_SELBITS, mSelectedBits);
    }

    // Variables declaration
    private JLabel jLblRegionType = new JLabel("Region Type:");
    private JComboBox jCmbRegionType = new JComboBox<String>(mRegionTypeModel);
    private JLabel jLblColumnFrom = new JLabel("X (Column) From:");
    private JComboBox jCmbColumnFrom = new JComboBox<String>(mColumnFrom);
    private JLabel jLblColumnTo = new JLabel("To:");
    private JComboBox jCmbColumnTo = new JComboBox<String>(mColumnTo);
    private JLabel jLblRowFrom = new JLabel("Y (Row) From:");
    private JComboBox jCmbRowFrom = new JComboBox<String>(mRowFrom);
    private JLabel jLblRowTo = new JLabel("To:");
    private JComboBox jCmbRowTo = new JComboBox<String>(mRowTo);
    private JPanel jPnlPixelCfg;
    private CheckBoxList jChlCfgType = new CheckBoxList();
    private JLabel jLblMaskBit = new JLabel("Mask Bit:");
    private JComboBox jCmbMaskBit = new JComboBox<String>(mMaskModel);
    private JLabel jLblTestBit = new JLabel("Test Bit:");
    private JComboBox jCmbTestBit = new JComboBox<String>(mTestBitModel);
    private JLabel jLblMode = new JLabel("Timepix m.:");
    private JComboBox jCmbMode = new JComboBox<String>(mModeModel);
    private JLabel jLblThl = new JLabel("THL Adj.:");
    private JLabel jLblThh = new JLabel("THH Adj.:");
    private JLabel jLblGain = new JLabel("Gain:");
    private JComboBox jCmbThl = new JComboBox<String>(mThlModel);
    private JComboBox jCmbThh = new JComboBox<String>(mThhModel);
    private JComboBox jCmbGain = new JComboBox<String>(mGainModel);
    private JPanel jPnlButtons;
    private JButton jBtnOK = new JButton("OK");
    private JButton jBtnCancel = new JButton("Cancel");
    // End of variables declaration


    private void initComponents() {
        // MigLayout stacks three panels: region selection, pixel configuration and the OK/Cancel
        // row.
        mDialog.add(jPnlMainPanel = new JPanel(new MigLayout("", "10 [grow, fill]  10", " r[] r [] r [] r")));
        jPnlMainPanel.add(jPnlRegionSel = new JPanel(new MigLayout("", "r [grow, fill] [grow, fill] [] [] r", "r [] [] [] r")), "wrap");
        jPnlRegionSel.setBorder(new TitledBorder("Region Selection"));
        jPnlRegionSel.add(jLblRegionType, "");
        jPnlRegionSel.add(jCmbRegionType, "growx, sgx 1, span 3, wrap");
        jPnlRegionSel.add(jLblColumnFrom, "");
        jPnlRegionSel.add(jCmbColumnFrom, "growx, sgx 2");
        jPnlRegionSel.add(jLblColumnTo, "");
        jPnlRegionSel.add(jCmbColumnTo, "growx, sgx 2, wrap");
        jPnlRegionSel.add(jLblRowFrom, "");
        jPnlRegionSel.add(jCmbRowFrom, "growx, sgx 2");
        jPnlRegionSel.add(jLblRowTo, "");
        jPnlRegionSel.add(jCmbRowTo, "growx, sgx 2, wrap");

        jPnlMainPanel.add(jPnlPixelCfg = new JPanel(new MigLayout("", "r [grow, fill] [fill] [fill] [fill] r", "r [] [] [] [] r")), "wrap");
        jPnlPixelCfg.setBorder(new TitledBorder("Pixel Configuration"));
        // The checkbox list spans five rows to the left of the value combos; the THL, THH and gain
        // labels share one row, with their combos in the row below.
        jPnlPixelCfg.add(new JScrollPane(jChlCfgType), "span y 5, grow y, w :100:");
        jPnlPixelCfg.add(jLblMaskBit, "");
        jPnlPixelCfg.add(jCmbMaskBit, "growx, sgx 3, span 2, wrap");
        jPnlPixelCfg.add(jLblTestBit, "");
        jPnlPixelCfg.add(jCmbTestBit, "growx, sgx 3, span 2, wrap");
        jPnlPixelCfg.add(jLblMode, "");
        jPnlPixelCfg.add(jCmbMode, "growx, sgx 3, span 2, wrap");
        jPnlPixelCfg.add(jLblThl, "");
        jPnlPixelCfg.add(jLblThh, "");
        jPnlPixelCfg.add(jLblGain, "wrap");
        jPnlPixelCfg.add(jCmbThl, "growx, sgx 4, w ::70");
        jPnlPixelCfg.add(jCmbThh, "growx, sgx 4, w ::70");
        jPnlPixelCfg.add(jCmbGain, "growx, sgx 4, w ::70, wrap");

        jPnlMainPanel.add(jPnlButtons = new JPanel(new MigLayout("align right", "r [] r [] r", " r [] 0")), "");
        // The shared size group sgx 5 gives OK and Cancel the same width.
        jPnlButtons.add(jBtnOK, "sgx 5");
        jPnlButtons.add(jBtnCancel, "sgx 5");
    }
}
