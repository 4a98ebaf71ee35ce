package cz.renvelin.pixelman.jcfgmgr;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.ExtConfigInfo;
import cz.renvelin.pixelman.shared.dialogs.JEscDialog;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.validation.TextLenValidator;

import java.io.File;
import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for displaying and editing user configuration parameters.</br>
 * Behaviour of various UI elements can be configured by the <i>permissions</i> object passed as a parameter to the
 * method {@link #showAndEditCfg(ExtConfigInfo, Permissions) showAndEditCfg()}
 */
public class EditDlg extends JEscDialog {
    final private static String TEMP_DIR = System.getProperty("java.io.tmpdir");
    final private static String[] TYPES = CfgMgrView.TYPES;
    final private static String FROM_FILE = "From file...";
    final private static String CURRENT_CFG = "Current configuration";
    final private static String CHIPBOARD = "Chipboard";
    final private static String CHIP = "Chip";
    private boolean mResult = false;
    private DateFormat mDateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private PixelmanFuncsInterface mFuncs;
    private long mCreationTime = 0;
    private Permissions mPerms;

    private int mLastCfgSelIndex = -1;
    private DefaultComboBoxModel mCfgModel;
    private boolean mCmbConfigIgnoreListener = false;
    private ByteBuffer mData = null;
    private String mTempDir;

    /**
     * Dialog constructor.
     * @param funcs interface for accessing Pixelman funcs (mainly for enumerating Timepixes)
     */
    public EditDlg(PixelmanFuncsInterface funcs) {
        // The plugin's classes are loaded by a separate loader, so the context loader is switched
        // to it before any GUI or layout classes are created on this thread.
        Thread.currentThread().setContextClassLoader(EditDlg.class.getClassLoader());

        mTempDir = TEMP_DIR;
        // Guarantees a trailing separator so temporary file names can be appended directly in
        // loadConfigData().
        if (!mTempDir.endsWith(File.separator)) {
            mTempDir=mTempDir+File.separator;
        }
        mFuncs = funcs;
        layoutPanels();
        addHandlers();

        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Shows the dialog and allows the user to change the configuration parameters.
     * @param info configuration to be edited or null when a new configuration is being added
     * @param permissions object defining various user permissions allowing on or disabling some UI elements
     * @return configuration parameters after the dialog was closed or null if user canceled the dialog
     */
    public ExtConfigInfo showAndEditCfg(ExtConfigInfo info, Permissions permissions){
        mPerms = permissions;

        if (info!=null) {
            setTitle("Edit configuration");
            fillChipIDs(false);
            jEdtAuthor.setText(info.author);
            jTxtDescription.setText(info.description);
            jEdtGroup.setText(info.group);
            jCmbType.setSelectedIndex(info.type);
            // The edited config keeps its version (cfgID), which getInfoFromGUI gives back.
            mCreationTime = Math.round(info.cfgID*1000);
            // cfgID holds seconds as a double. It is converted to milliseconds for the formatter,
            // e.g. 1.5e9 becomes 1500000000000 ms.
            jEdtDate.setText(mDateTimeFormat.format(Long.valueOf((long)(info.cfgID*1000))));
            setFlags(info.flags);
            jCmbDevID.setSelectedItem(info.devID);
            jCmbConfig.setSelectedItem(CURRENT_CFG);

        } else {
            setTitle("Add configuration");
            fillChipIDs(true);
            mCreationTime = System.currentTimeMillis();
            jEdtDate.setText(mDateTimeFormat.format(Long.valueOf(mCreationTime)));
            setFlags(0);
            if (jCmbDevID.getItemCount() > 0) {
                jCmbDevID.setSelectedIndex(0);
            }
        }
        // Remembered so that cancelling the file chooser can restore the previous selection in the
        // configuration combo.
        mLastCfgSelIndex = jCmbConfig.getSelectedIndex();

        setModal(true);
        setEnableGUI();
        // The dialog is modal, so this call blocks until OK or Cancel hides it. Only then is
        // mResult meaningful.
        setVisible(true);
        if (mResult) {
            // A failed load is ignored here. mData keeps whatever it held before, possibly null,
            // and the info is still returned.
            loadConfigData();
        }
        return mResult ? getInfoFromGUI(): null;

    }

    /**
     * @return configuration's data
     */
    public Buffer getData() {
        return mData;
    }

    /**
     * Fills chip IDs combo box with currently available Timepixes. Adds also item 'Current configuration'
     * (when editing) and item 'From file...' to the configuration combo box.
     * @param addConfig boolean value indicating whether configuration will be added or edited
     */
    private void fillChipIDs(boolean addConfig) {
        List<String> chipIDs;
        chipIDs = getChipIDs();

        // The device combo gets only the chip IDs. The pseudo items are added to the list
        // afterwards, so they appear only in the configuration combo.
        jCmbDevID.setModel(new DefaultComboBoxModel<String>(chipIDs.toArray(new String[0])));
        if (!addConfig) {
            chipIDs.add(CURRENT_CFG);
        }
        // FROM_FILE is always the last entry. onConfigChange() and loadConfigData() rely on this
        // position.
        chipIDs.add(FROM_FILE);

        mCfgModel = new DefaultComboBoxModel(chipIDs.toArray());
        jCmbConfig.setModel(mCfgModel);
    }

    /**
     * Enumerates all supported Timepixes and creates a list of their IDs.
     * @return list which contains currently available Timepix IDs
     */
    private List<String> getChipIDs() {
        DevInfo devInfo;
        String[] chipID = new String[1];
        ArrayList<String> chipIDs = new ArrayList<>();

        // The raw cast is needed because the interface returns an untyped list. The elements are
        // assumed to be Integer.
        for (int devID : (List<Integer>) (List) mFuncs.mpxCtrlGetMpxsList()) {
            devInfo = new DevInfo();
            // Devices whose info cannot be read are skipped rather than aborting the enumeration.
            if (mFuncs.mpxCtrlGetDevInfo(devID, devInfo) != 0) {
                continue;
            }
            chipIDs.add(CHIPBOARD + " " + devInfo.chipboardID);
            // Individual chips are listed only for multi-chip boards. A single-chip board is
            // represented by its chipboard entry alone.
            if (devInfo.numberOfChips > 1) {
                for (int chipNum = 0; chipNum < devInfo.numberOfChips; chipNum++) {
                    if (mFuncs.mpxCtrlGetChipID(devID, chipNum, chipID) == 0) {
                        // A chip ID reported by several devices is listed once.
                        if (chipIDs.indexOf(CHIP + " " + chipID[0])<0) {
                            chipIDs.add(CHIP + " " + chipID[0]);
                        }
                    }
                }
            }

        }
        return chipIDs;
    }

    /**
     * Enables or disables some UI elements according to <i>mPerms</i> object.
     */
    private void setEnableGUI() {
        // Only type index 0 allows choosing a device, and then only if permitted. Group is
        // editable only for the other types.
        if (jCmbType.getSelectedIndex()!=0)
            jCmbDevID.setEnabled(false);
        else
            jCmbDevID.setEnabled(mPerms.devID);

        jEdtGroup.setEnabled(jCmbType.getSelectedIndex()!=0 && mPerms.group);
        jCmbType.setEnabled(mPerms.type);
        jEdtAuthor.setEnabled(mPerms.author);
        jTxtDescription.setEnabled(mPerms.description);
        // Bit layout shared with setFlags() and getFlags(): 1 = Default, 2 = Public, 4 = Account
        // public.
        jChbPublic.setEnabled((mPerms.flags&2)>0);
        jChbAccountPublic.setEnabled((mPerms.flags&4)>0);
        jChbDefault.setEnabled((mPerms.flags&1)>0);
    }

    /**
     * Sets GUI's elements according to passed parameter.
     * @param flags configuration flags
     */
    private void setFlags(long flags) {
        jChbPublic.setSelected((flags&2)>0);
        jChbAccountPublic.setSelected((flags&4)>0);
        jChbDefault.setSelected((flags&1)>0);
    }

    /**
     * Returns user defined flags
     * @return user defined flags
     */
    private long getFlags() {
        long result = 0;
        if (jChbPublic.isSelected()) {
            result |= 2;
        }
        if (jChbAccountPublic.isSelected()) {
            result |= 4;
        }
        if (jChbDefault.isSelected()) {
            result |= 1;
        }
        return result;
    }

    /**
     * Returns parameters from UI elements as a ExtConfigInfo object
     * @return user defined parameters in ExtConfigInfo object
     */
    private ExtConfigInfo getInfoFromGUI() {
        ExtConfigInfo info = new ExtConfigInfo();
        info.flags = getFlags();
        info.author = jEdtAuthor.getText();
        info.description = jTxtDescription.getText();
        info.group = jEdtGroup.getText();
        info.type = jCmbType.getSelectedIndex();
        info.devID = (String)jCmbDevID.getSelectedItem();
        // Strips the "Chipboard " and "Chip " prefixes, leaving the board's or chip's ID.
        if (info.devID!=null) info.devID=info.devID.replaceAll(CHIPBOARD+" |"+CHIP+" ", "");

        // Times are stored as seconds in doubles; cfgID is the creation time, the config's version.
        info.changeTime = System.currentTimeMillis()/1000.0;
        info.cfgID = mCreationTime/1000.0;
        // The size is the buffer capacity, which is the file length at allocation time, not the
        // number of bytes actually read.
        info.size = mData!=null?mData.capacity():0;
        return info;
    }

    /**
     * Method is being executed whenever selected item in <i>jCmbConfig</i> changes.
     * Checks whether FROM_FILE was selected.
     */
    private void onConfigChange() {
        // Blocks re-entry, because changing the selection below fires the item listener again.
        mCmbConfigIgnoreListener = true;
        if (jCmbConfig.getSelectedItem().equals(FROM_FILE)) {
            String fileName = OpenSaveFileDialog.showDialog(true, this, "Open configuration",
                    OpenSaveFileDialog.MPX_CONFIG_FILTER);
            // On cancel with a previous selection, the old item is restored. If there was none,
            // null is added as an item.
            if (fileName == null && mLastCfgSelIndex>-1) {
                jCmbConfig.setSelectedIndex(mLastCfgSelIndex);
            } else { 
                // If a file name was chosen earlier it occupies the last slot after FROM_FILE. It
                // is replaced so that at most one file entry exists.
                if (mCfgModel.getIndexOf(FROM_FILE)!=jCmbConfig.getItemCount()-1) {
                    mCfgModel.removeElementAt(jCmbConfig.getItemCount()-1);
                }
                mCfgModel.addElement(fileName);
                jCmbConfig.setSelectedIndex(jCmbConfig.getItemCount()-1);
                mLastCfgSelIndex = jCmbConfig.getSelectedIndex();
            }
        }
        mCmbConfigIgnoreListener = false;
    }

    /**
     * Checks validity of the user defined parameters and reports where parameters are not correct or too long.
     * @return true if parameters are correct, false otherwise
     */
    private boolean checkValidity() {
        // Author, group and description failures return silently, because their input verifiers
        // already report length errors. Only the device ID shows a message here.
        if (jEdtAuthor.getText().length()>256) {
            return false;
        }
        if (jEdtGroup.getText().length()>256) {
            return false;
        }
        if (jTxtDescription.getText().length()>2048) {
            return false;
        }
        if (jCmbDevID.getSelectedItem()!=null && ((String)jCmbDevID.getSelectedItem()).length()>256) {
            JOptionPane.showMessageDialog(this, "Maximal number of characters for device ID is 256");
            return false;
        }
        return true;
    }

    /**
     * Loads parameters from the selected source
     * @return true if parameters were successfully loaded, false otherwise
     */
    private boolean loadConfigData() {
        if (jCmbConfig.getSelectedItem().equals(CURRENT_CFG)) { //load current configuration
            mData=null;
            return true;

        } else if ( jCmbConfig.getSelectedIndex()==jCmbConfig.getItemCount()-1) { //load from file
            return loadCfgFromFile((String)jCmbConfig.getSelectedItem());

        } else { //save the device's configuration to a temporary file and load it
            int devID[] = new int[1];
            String section[] = new String[1];
            if (!getDevIDAndSection((String)jCmbConfig.getSelectedItem(), devID, section)) {
                return false;
            }
            // The temporary file name is built from the displayed item text, e.g. "Chipboard
            // X.mcf" in the temporary directory.
            String tempFile = mTempDir+(String)jCmbConfig.getSelectedItem()+".mcf";
            int rc = mFuncs.mpxCtrlSaveMpxCfg(devID[0], tempFile, section[0]);
            if (rc != 0) {
                return false;
            }
            return loadCfgFromFile(tempFile);
        }

    }

    /**
     * Finds device ID and chip/chipboard ID according to the selected item
     * @param item Contains the value selected by user (Chip ID or Chipboard ID)
     * @param devID [OUT] device ID
     * @param section [OUT] chip ID or null for Chipboard ID
     * @return true of operation was successful, false otherwise
     */
    private boolean getDevIDAndSection(String item, int[] devID, String[] section) {
        DevInfo devInfo;
        String[] chipID = new String[1];

        for (int id : (List<Integer>) (List) mFuncs.mpxCtrlGetMpxsList()) {
            devInfo = new DevInfo();
            if (mFuncs.mpxCtrlGetDevInfo(id, devInfo) != 0) {
                continue;
            }
            // Chipboard items match on the board ID with a null section, meaning the whole device.
            // Chip items are searched per chip on multi-chip boards only.
            if (item.contains(CHIPBOARD)) {
               if (item.equals(CHIPBOARD + " " + devInfo.chipboardID)) {
                   section[0] = null;
                   devID[0] = id;
                   return true;
               }
            } else {
                if (devInfo.numberOfChips > 1) {
                    for (int chipNum = 0; chipNum < devInfo.numberOfChips; chipNum++) {
                        if (mFuncs.mpxCtrlGetChipID(id, chipNum, chipID) == 0) {
                            if (item.equals(CHIP + " " + chipID[0])) {
                                section[0] = chipID[0];
                                devID[0] = id;
                                return true;
                            }
                        }
                    }
                }
            }

        }
        return false;
    }

    /**
     * Loads configuration from given file into <i>mData</i> buffer
     * @param fileName file name to be loaded from
     * @return true if data was successfully loaded, false otherwise
     */
    private boolean loadCfgFromFile(String fileName) {
        if (!new File(fileName).exists()) return false;

        // The buffer size is fixed by the file length cast to int. It is direct and in native
        // order for consumers of getData().
        mData = ByteBuffer.allocateDirect((int)new File(fileName).length());
        mData.order(ByteOrder.nativeOrder());
        try {
            FileInputStream fi = new FileInputStream(fileName);
            byte[] buff = new byte[1024];
            int readed = 0;
            // Read errors are swallowed and true is still returned, so mData may be partially
            // filled. Its position is left at the end of the written data.
            while ((readed = fi.read(buff)) > 0) {
                mData.put(buff, 0, readed);
            }
            fi.close();
        } catch(Exception ex) {
        }
        return true;
    }

    /* ******************************* GUI ******************************** */

    private JTextField jEdtAuthor = new JTextField("");
    private JTextField jEdtGroup = new JTextField("");
    private JTextField jEdtDate = new JTextField("");
    private JTextPane jTxtDescription = new JTextPane();
    private JComboBox jCmbType = new JComboBox(TYPES);
    private JComboBox jCmbDevID = new JComboBox(new String[]{"-"});
    private JCheckBox jChbPublic = new JCheckBox("Public");
    private JCheckBox jChbAccountPublic = new JCheckBox("Account public");
    private JCheckBox jChbDefault = new JCheckBox("Default");
    private JComboBox jCmbConfig =  new JComboBox(new String[]{"Current","From file ..."});
    private JButton jBtnOK = new JButton("OK");
    private JButton jBtnCancel = new JButton("Cancel");

    private void layoutPanels() {
        // Column and row constraints: a 10 px margin and two growing columns. The description row
        // grows, and the last row holds the unaligned buttons.
        add(jPnlMain = new JPanel(new MigLayout("", "10 [grow, fill] [grow, fill] 10",
                " 10 []r[] [] []r[grow, fill] []r[] [nogrid] 10 ")));
        jPnlMain.add(new JLabel("Type:"), "");
        jPnlMain.add(new JLabel("Device:"), "wrap");
        jPnlMain.add(jCmbType, "sgx 1");
        jPnlMain.add(jCmbDevID, "sgx 1, wrap");
        JPanel pnl = new JPanel(new MigLayout("", "0[fill, grow]0", "0[]r[] []r[] []r[]0"));
        pnl.add(new JLabel("Author:"), "wrap");
        pnl.add(jEdtAuthor, "sgx 1, wrap");
        pnl.add(new JLabel("Group:"), "wrap");
        pnl.add(jEdtGroup, "sgx 1, wrap");
        pnl.add(new JLabel("Creation Date:"), "wrap");
        pnl.add(jEdtDate, "wrap, sgx 1");
        JPanel pnl2 = new JPanel(new MigLayout("", "0[fill, grow]0", "0[][]0"));
        pnl2.setBorder(new TitledBorder("Properties"));
        pnl2.add(jChbDefault, "wrap");
        pnl2.add(jChbPublic, "wrap");
        pnl2.add(jChbAccountPublic, "wrap");
        jPnlMain.add(pnl, "sgy 2");
        jPnlMain.add(pnl2, "sgy 2,wrap");
        jPnlMain.add(new JLabel("Description:"), "wrap");
        // The description scroll pane spans both columns, with a minimum height of 200 and a
        // minimum width of 400.
        jPnlMain.add(new JScrollPane(jTxtDescription), "span 2, wrap, h 200::, w 400::");
        jEdtDate.setEnabled(false);
        // Editable so a device ID not currently connected can be typed. checkValidity() limits it
        // to 256 characters.
        jCmbDevID.setEditable(true);
        jPnlMain.add(new JLabel("Configuration:"), "wrap");
        jPnlMain.add(jCmbConfig, "span 2, growx, wrap");
        jPnlMain.add(jBtnOK, "gapbefore push");
        jPnlMain.add(jBtnCancel, "");
        jEdtAuthor.setInputVerifier(new TextLenValidator(this, jEdtAuthor, 256));
        jEdtGroup.setInputVerifier(new TextLenValidator(this, jEdtGroup, 256));
        jTxtDescription.setInputVerifier(new TextLenValidator(this, jTxtDescription, 2048));
    }

    private JPanel jPnlMain;

    private void addHandlers() {
        jBtnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mResult = false;
                setVisible(false);
            }
        });

        jBtnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The dialog stays open while validation fails, so mResult becomes true only for
                // valid input.
                if (!checkValidity())
                {
                    return;
                }
                mResult = true;
                setVisible(false);
            }
        });
        jCmbType.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                setEnableGUI();
            }
        });
        jCmbConfig.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                if (!mCmbConfigIgnoreListener) {
                    onConfigChange();
                }
            }
        });
    }

    /**
     * Class for passing various user permissions to the configuration dialog.
     */
    public static class Permissions {
        public boolean type = false; //allow selecting type
        public boolean devID = false; //allow choosing device ID
        public boolean author = false; //allow editing author
        public boolean group = false; //allow editing group
        public boolean description = false; //allow editing description
        /**
         * A bit mask using the same bits as setFlags(). Each set bit enables the matching
         * checkbox.
         */
        public long flags = 0; //allow changing flags

        public Permissions() {
        }

        public Permissions(boolean type, boolean devID, boolean author,
                boolean group, boolean desc, long flags) {
            this.type = type;
            this.devID = devID;
            this.author  = author;
            this.group  = group;
            this.description = desc;
            this.flags = flags;
        }


    }
}
