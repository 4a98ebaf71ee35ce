/*
 * Shows a window listing the configurations stored on the server for one chosen type, and lets the
 * user add, edit and remove them. onOpen opens a session, falling back to the login dialog, and
 * onClose ends it; mSessionID holds that session and every server call uses it. Each add, edit,
 * remove, login or type change ends by calling updateConfigList, which rebuilds mConfigs and the
 * table rows in the same order. That shared order is what lets getSelectedConfig turn a selected
 * row back into its ExtConfigInfo.
 */
package cz.renvelin.pixelman.jcfgmgr;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.ExtConfigInfo;
import cz.renvelin.pixelman.shared.dialogs.LoginDialog;
import cz.renvelin.pixelman.shared.gui.JListTable;
import cz.renvelin.pixelman.shared.singlemgr.SingleView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.Buffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class CfgMgrView extends SingleView {

    /**
     * The index in this array is the type code sent to the server and shown in the Type column, so
     * the combo box order must match the server's codes.
     */
    public static final String[] TYPES = new String[]{"Chip","Plugin","Other Device","Miscellaneous"};

    private PixelmanFuncsInterface mFuncs;
    /**
     * Stays -1 until onOpen or a login stores a session.
     */
    private int mSessionID = -1;

    private DateFormat mDateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    /**
     * Kept in the same order as the table model rows, so a model index is also an index into this
     * list.
     */
    private List<ExtConfigInfo> mConfigs = new ArrayList<ExtConfigInfo>();

    public CfgMgrView(PixelmanFuncsInterface funcs) {
        mFuncs = funcs;
        createMenus();
        layoutPanels();
        // pack lays out the components first, and setSize then replaces the packed size with a
        // fixed 950 by 450 window.
        mFrame.pack();
        mFrame.setSize(950,450);
        addHandlers();
    }

    public void onOpen() {
        // The one-element array is an out parameter that receives the session ID from
        // serverConnect.
        int[] sessID = new int[1];
        int rc = mFuncs.serverConnect("", "", "", sessID);
        mSessionID = sessID[0];
        // Any nonzero return code means the plain connect failed, so the user is asked to log in
        // and that session is used instead.
        if (rc!= 0) {
            mSessionID = LoginDialog.loginAndGetSession(mFuncs);
        }
        // The combo index is the type code; "*" is passed for both device ID and group.
        updateConfigList(mSessionID,jCmbType.getSelectedIndex(),"*","*");
    }

    public void onClose() {
        mFuncs.serverDisconnect(mSessionID);
    }

    private void onAdd() {
        EditDlg dlg = new EditDlg(mFuncs);
        // A null result means the dialog was cancelled, so nothing is sent to the server.
        ExtConfigInfo info = dlg.showAndEditCfg(null,getUserPermissions(mSessionID));
        if (info == null) {
            return;
        }
        Buffer data = dlg.getData();
        if (data == null) {
            JOptionPane.showMessageDialog(mFrame, "Cannot add configuration, it does not contain any data.");
            return;
        }
        // The buffer's capacity is sent as the data size; for example, a buffer of 2048 capacity
        // is sent with size 2048.
        int rc = mFuncs.addServerConfig(mSessionID,info, data, (int)data.capacity());
        if (rc != 0) {
            JOptionPane.showMessageDialog(mFrame, "Cannot add configuration. Error: "+rc);
        }
        updateConfigList(mSessionID,jCmbType.getSelectedIndex(),"*","*");
    }

    private void onEdit() {
        ExtConfigInfo info = getSelectedConfig();
        if (info == null) {
            return;
        }
        EditDlg dlg = new EditDlg(mFuncs);
        info = dlg.showAndEditCfg(info,getUserPermissions(mSessionID));
        if (info == null) {
            return;
        }
        // A failed info update is reported but does not stop the data update below or the list
        // refresh.
        int rc = mFuncs.setServerConfigInfo(mSessionID, info.cfgID, info);
        if (rc != 0) {
            JOptionPane.showMessageDialog(mFrame, "Could not change configuration. Error: "+rc);
        }
        Buffer data = dlg.getData();
        // Data is optional when editing; with no new data only the info fields change on the
        // server.
        if (data != null) {
            rc = mFuncs.setServerConfigData(mSessionID,info.type,info.group,info.devID,info.cfgID,null,data,(int)data.capacity());
            if (rc != 0) {
                JOptionPane.showMessageDialog(mFrame, "Cannot change configuration data. Error: "+rc);
            }
        }
        updateConfigList(mSessionID,jCmbType.getSelectedIndex(),"*","*");
    }

    private void onRemove() {
        // The user confirms before the selection is checked, so with no row selected the
        // confirmation is shown and then nothing is removed.
        if (JOptionPane.showConfirmDialog(mFrame,"Do you really want to remove configuration ?",
            "Remove configuration",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        ExtConfigInfo info = getSelectedConfig();
        if (info == null) {
            return;
        }
        int rc = mFuncs.removeServerConfig(mSessionID, info.type, info.group, info.devID, info.cfgID);
        if (rc != 0) {
            JOptionPane.showMessageDialog(mFrame, "Cannot remove configuration. Error: " + rc);
        }
        updateConfigList(mSessionID,jCmbType.getSelectedIndex(),"*","*");
    }

    private EditDlg.Permissions getUserPermissions(int sessionID) {
        //TODO - implement, pridat prihlaseni, ...
        return new EditDlg.Permissions(true,true,true,true,true,0x0FFF);
    }

    private void updateConfigList(int sessionID, int type, String devID, String group) {
        // Replaces mConfigs before the table is cleared and refilled, keeping list and rows
        // aligned.
        mConfigs = getConfigList(sessionID,type,devID,group);
        jTblTable.clear();
        for (ExtConfigInfo info:mConfigs) {
            List<String> columns = new ArrayList<String>(7);
            columns.add(info.devID);
            columns.add(info.author);
            // info.type must be 0 to 3, or this lookup throws ArrayIndexOutOfBoundsException.
            columns.add(TYPES[info.type]);
            // The config ID is read as seconds and scaled to milliseconds for the formatter; for
            // example, cfgID 86400 gives 86400000 ms, one day after the epoch.
            columns.add(mDateTimeFormat.format((long) (info.cfgID * 1000.0)));
            columns.add(info.group);
            columns.add(info.description);
            columns.add(mDateTimeFormat.format((long) (info.changeTime * 1000.0)));
            jTblTable.addItem(columns);
        }
        jTblTable.refreshData();
    }

    private List<ExtConfigInfo> getConfigList(int sessionID, int type, String devID, String group) {
        List<ExtConfigInfo> configs = new ArrayList<ExtConfigInfo>();
        int[] itemID = new int[1];
        ExtConfigInfo cfgInfo = new ExtConfigInfo();
        // The call takes group before devID, the reverse of this method's parameters; itemID holds
        // the iteration position for the next calls.
        int rc = mFuncs.getServerFirstConfigInfo(sessionID, type, group, devID, itemID, cfgInfo);
        while (rc == 0) {
            // A fresh ExtConfigInfo is made after each add, so the server does not overwrite
            // entries already in the list.
            configs.add(cfgInfo);
            cfgInfo = new ExtConfigInfo();
            // The loop stops at the first nonzero return code, so the end of the list and a server
            // error both return whatever was collected.
            rc = mFuncs.getServerNextConfigInfo(sessionID,itemID,cfgInfo);
        }
        //pokud error ze serveru - pridat dialog ???
        return configs;
    }

    private ExtConfigInfo getSelectedConfig() {
        // The view row is converted to a model row because the filter can hide or reorder rows.
        int index = jTblTable.convertRowIndexToModel(jTblTable.getSelectedRow());
        // Any index outside mConfigs gives null, and callers then return without acting.
        if (index < 0 || index >= mConfigs.size()) {
            return null;
        }
        return mConfigs.get(index);
    }

    private static final String[] COL_HEADERS = {"Device ID","Author","Type","Date","Group","Description","Change time"};
    private static final int[] COL_HEADERS_SIZE = {100,150,80,150,100,200,150};

    private JPanel jPnlMain;
    private JMenuBar mMenuBar = new JMenuBar();

    private JComboBox jCmbType = new JComboBox<String>(TYPES);
    private JTextField jEdtFilter = new JTextField("");
    private JListTable jTblTable = new JListTable();
    private JButton jBtnAdd = new JButton("Add");
    private JButton jBtnRemove = new JButton("Remove");
    private JButton jBtnEdit = new JButton("Edit");
    private JButton jBtnClose = new JButton("Close");

    private JMenu jMenFile = new JMenu("File");
    private JMenuItem jMitLogin = new JMenuItem("Login...");


    private void layoutPanels() {

        jTblTable.setColumnNames(COL_HEADERS);
        jTblTable.setColumnWidths(COL_HEADERS_SIZE);

        // The column fills the width with 10-pixel margins; the first two rows are fixed, and the
        // third row, the table, takes the spare height.
        mFrame.add(jPnlMain = new JPanel(new MigLayout("", "10 [grow, fill] 10", " 10 [fill] [fill] [grow, fill] 10 ")));

        // The split puts three cells in one row, and the push gap moves the Type label and combo
        // box to the right edge.
        jPnlMain.add(new JLabel("Filter:"),"split 3, gapafter push");
        jPnlMain.add(new JLabel("Type:"),"");
        jPnlMain.add(jCmbType,"wrap");

        jPnlMain.add(jEdtFilter, "wrap");

        jPnlMain.add(new JScrollPane(jTblTable),"wrap");

        // sgx 1 gives all four buttons the same width, and the push gap after Remove moves Close
        // to the right edge.
        jPnlMain.add(jBtnAdd,"split 4, sgx 1");
        jPnlMain.add(jBtnEdit, "sgx 1");
        jPnlMain.add(jBtnRemove,"gapafter push, sgx 1");
        jPnlMain.add(jBtnClose,"sgx 1");

        mFrame.setJMenuBar(mMenuBar);
    }

    private void createMenus() {
        jMenFile.add(jMitLogin);
        mMenuBar.add(jMenFile);
    }


    private void addHandlers() {

        jMitLogin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The new session replaces the old one and lists its configs.
                int session = LoginDialog.loginAndGetSession(mFuncs);
                if (session >= 0) {
                    // The old session is disconnected only after a new one is obtained, so a
                    // cancelled login keeps the current session.
                    onClose();
                    mSessionID = session;
                    updateConfigList(mSessionID,jCmbType.getSelectedIndex(),"*","*");
                }
            }
        });

        // The list holds the configs of the chosen type.
        jCmbType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateConfigList(mSessionID,jCmbType.getSelectedIndex(),"*","*");
            }
        });

        // All three document events update the filter, so every text change refilters the table at
        // once.
        jEdtFilter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                jTblTable.setFilter(jEdtFilter.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                jTblTable.setFilter(jEdtFilter.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                jTblTable.setFilter(jEdtFilter.getText());
            }
        });

        jBtnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                //close dialog
                mFrame.setVisible(false);
                // The window is hidden first and then the session is closed.
                onClose();
            }
        });

        jBtnAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onAdd();
            }
        });

        jBtnEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onEdit();
            }
        });

        jBtnRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onRemove();
            }
        });

    }

}
