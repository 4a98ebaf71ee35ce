package cz.renvelin.pixelman.jscripting;

import cz.renvelin.pixelman.shared.dialogs.JEscDialog;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for managing scripts to be run on application startup.
 */
public class StartupScriptsDlg
{
    /**
     * Dialog for editing the list.
     */
    private JEscDialog mDialog;

    /**
     * List of scripts as defined by the user.
     */
    private List<String> mScriptsList;

    /**
     * Was the dialog closed by OK?
     */
    private boolean mOkPressed;

    /**
     * Constructor.
     * 
     * @param owner
     *            Owning frame.
     */
    public StartupScriptsDlg(JFrame owner)
    {
        mDialog = new JEscDialog(owner);
        mDialog.setTitle("Startup Scripts");
        mDialog.setModal(true);
        mDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        initComponents();
        mDialog.pack();
        // A null reference centres the dialog on the screen rather than on the owner frame.
        mDialog.setLocationRelativeTo(null);

        // Handlers are attached after the layout is built, and they read the field components
        // created by the field initialisers.
        addHandlers();
    }

    /**
     * Show dialog with given items and startup state.
     * 
     * @param scripts
     *            List of scripts. Will be update according to user input if OK
     *            is pressed.
     * @param runOnStartUp
     *            Should the given scripts run on startup. Will update
     *            checkbox. The value of the checkbox
     *            {@link #jChbStartupEnabled} is returned on OK, this value otherwise.
     * @return Is runOnStartup set to true?
     */
    public boolean showDialog(List<String> scripts, boolean runOnStartUp)
    {
        jChbStartupEnabled.setSelected(runOnStartUp);

        // The caller's list is kept by reference; OK rewrites it in place, so the caller sees the
        // result through the same object it passed in.
        mScriptsList = scripts;
        // The model is refilled on every call, so edits left over from a cancelled showing are
        // dropped before the dialog is shown again.
        mScripts.removeAllElements();
        for (String item : scripts) {
            mScripts.addElement(item);
        }

        // The dialog is modal, so this call blocks until OK, Cancel or close hides it, and the
        // checkbox is read only after that.
        mOkPressed = false;
        mDialog.setVisible(true);

        // The checkbox state is returned only on OK; Cancel or close returns the given value.
        return mOkPressed ? jChbStartupEnabled.isSelected() : runOnStartUp;
    }

    /**
     * Setup event handlers.
     */
    private void addHandlers()
    {
        // add item
        jBtnAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A null file name means the user cancelled the file chooser; the same file may be
                // added more than once.
                String fileName = OpenSaveFileDialog.showDialogNative(true, mDialog, "Load script", ScriptingView.PYTHON_FILES);
                if (fileName != null) {
                    mScripts.addElement(fileName);
                }
            }
        });

        // remove item
        jBtnRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // remove selected script
                int index = jLstScripts.getSelectedIndex();
                // A selected index of -1 means nothing is selected; the upper bound keeps remove
                // from throwing if the selection lags behind the model.
                if (index < 0 || index >= mScripts.getSize()) return;

                mScripts.remove(index);
            }
        });

        // move down item
        jBtnMoveDown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // move selected script down
                int index = jLstScripts.getSelectedIndex();
                // The last index is excluded as well, since there is no slot below it; with two
                // items only index 0 can move down.
                if (index < 0 || index >= (mScripts.getSize() - 1)) return;

                // swap
                String item = (String) mScripts.getElementAt(index);
                // Removing first shifts later items up by one, so inserting at index + 1 puts the
                // item just after its former neighbour.
                mScripts.remove(index);
                mScripts.add(index + 1, item);
            }
        });

        // move up item
        jBtnMoveUp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // move selected script up
                int index = jLstScripts.getSelectedIndex();
                // Index 0 is rejected because the first item cannot move up; this also covers the
                // no-selection value of -1.
                if (index < 1 || index >= mScripts.getSize()) return;

                // swap 
                String item = (String) mScripts.get(index);
                mScripts.remove(index);
                mScripts.add(index - 1, item);
            }
        });

        // Remove all
        jBtnRemoveAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                mScripts.removeAllElements();
            }
        });

        // change settings on OK
        jBtnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // fill given script list
                mScriptsList.clear();
                // Copying into the caller's list happens only here, so Add, Remove and reorder
                // edit only the model until OK is pressed.
                for (int i = 0; i < mScripts.size(); ++i) {
                    mScriptsList.add((String) mScripts.get(i));
                }
                // Hiding releases the blocked setVisible call in showDialog; the dialog is kept
                // rather than disposed, so it can be shown again.
                mOkPressed = true;
                mDialog.setVisible(false);
            }
        });

        // cancel changes on Cancel
        jBtnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The caller's list is left untouched, but the model keeps the edits until the
                // next showDialog refills it.
                mDialog.setVisible(false);
            }
        });
    }

    /**
     * List of scripts to run.
     */
    private DefaultListModel mScripts = new DefaultListModel();

    // GUI  elements globals ******************************************************

    /**
     * List displaying items to execute.
     */
    private JList jLstScripts = new JList(mScripts);
    
    /**
     * Add a new item to the list.
     */
    private JButton jBtnAdd = new JButton("Add...");
    
    /**
     * Remove selected item from the list.
     */
    private JButton jBtnRemove = new JButton("Remove");
    
    /**
     * Move the selected item down in list order.
     */
    private JButton jBtnMoveDown = new JButton("Move Down");
    
    /**
     * Move the selected item up in list order.
     */
    private JButton jBtnMoveUp = new JButton("Move Up");
    
    /**
     * Remove all items from list.
     */
    private JButton jBtnRemoveAll = new JButton("Remove All");
    
    /**
     * Commit changes and close dialog.
     */
    private JButton jBtnOK = new JButton("OK");
    
    /**
     * Close dialog with no changes applied.
     */
    private JButton jBtnCancel = new JButton("Cancel");
    
    /**
     * Should the scripts run on startup at all?
     */
    private JCheckBox jChbStartupEnabled = new JCheckBox("Execute scripts on program startup");

    /**
     * Main component.
     */
    private JPanel jPnlMainPanel;

    /**
     * Create GUI layout
     */
    private void initComponents()
    {

        // mig layout comments: sizegroup(sgx,sgy), constraints, 
        // 
        // layout comments:
        // layout constraints, column constraints, row constraints
        jPnlMainPanel = new JPanel(new MigLayout(
                "",
                "10 [fill, grow] r [] 10",
                "10 [fill, grow, t] r [] 10"
                ));

        // scripts list
        jPnlMainPanel.add(new JScrollPane(jLstScripts), "w 200::, h 400::");

        // add buttons
        {
            JPanel pnlRight = new JPanel(new MigLayout("", "0[]0", "0[]r [] r [] r [] r []0"));
            jPnlMainPanel.add(pnlRight, "wrap");
            pnlRight.add(jBtnAdd, "sgx 1, wrap, growy 0");
            pnlRight.add(jBtnRemove, "sgx 1, wrap");
            pnlRight.add(jBtnMoveDown, "sgx 1, wrap");
            pnlRight.add(jBtnMoveUp, "sgx 1, wrap");
            pnlRight.add(jBtnRemoveAll, "sgx 1, wrap");
        }

        // startup checkbox
        jPnlMainPanel.add(jChbStartupEnabled, "span 2, wrap");

        // add dialog buttons
        {
            JPanel jPnlButtons = new JPanel(new MigLayout(
                    "align right",
                    "r [] r [] r",
                    " r [] r"
                    ));
            jPnlMainPanel.add(jPnlButtons, "span 2");

            jPnlButtons.add(jBtnOK, "sgx 4");
            jPnlButtons.add(jBtnCancel, "sgx 4");
        }

        // Add Panel to the dialog
        mDialog.add(jPnlMainPanel);
    }
}
