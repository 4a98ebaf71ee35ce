/*
 * Modal dialog that collects the name, description, count, type and value of a new chip attribute,
 * then hands it to a ChipAttribsTableModel. addAttrib shows the dialog and waits until OK or
 * Cancel hides it. Only on OK does it pass the typed value text, or the whole content of a chosen
 * file, to the model. Picking a file puts a marker text into the value field and stores the path,
 * and any later edit that leaves other text drops that path again.
 */
package cz.renvelin.pixelman.jmpxctrlui.dialogs;

import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.dialogs.JEscDialog;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.JIntTextField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class AddChipAttribDlg extends JEscDialog {

    public static final int MATRIX_SIZE = 65536;
    /**
     * Shown in the value field while a file is chosen; onValueChange compares the field against it
     * to decide whether the file choice still holds.
     */
    public static final String STREAM_TEXT = "<<FROM_FILE>>";

    /**
     * The position of each entry is its type code, because the combo's selected index goes
     * straight to the model and to getDataTypeSize.
     */
    public static final String[] TYPES = {"BOOL", "CHAR", "UCHAR", "BYTE", "I16", "U16", "I32", "U32", "FLOAT", "DOUBLE"};

    private ChipAttribsTableModel mModel;
    /**
     * Set only by the OK handler and reset before each showing, so any other way of hiding the
     * dialog counts as cancel.
     */
    private boolean mResult = false;
    /**
     * Path picked via File...; null means the value field's text is used instead.
     */
    private String mFileName = null;
    private Font mBoldFont, mNormalFont;

    public AddChipAttribDlg() {
        setModal(true);
        layoutDialog();
        addHandlers();

        // Both fonts are taken from the field's original font before any file pick makes it bold,
        // so mNormalFont restores the starting look.
        mBoldFont = new Font(jEdtValue.getFont().getName(), Font.BOLD, jEdtValue.getFont().getSize());
        mNormalFont = jEdtValue.getFont();

        setTitle("Add Atribute");
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * The dialog is modal, so setVisible(true) returns only once a handler hides it. A failed file
     * read returns false silently, while a rejection by the model shows an error box.
     */
    public boolean addAttrib(ChipAttribsTableModel model) {
        mModel = model;
        mResult = false;
        setVisible(true);
        if (!mResult)
            return false;

        boolean rc = false;
        if (mFileName != null) {
            File file = new File(mFileName);
            // The direct buffer is sized to the file length cast to int, and the whole file is
            // read into it in one call.
            ByteBuffer out = ByteBuffer.allocateDirect((int) file.length());
            try {
                out.rewind();
                FileChannel chan = new FileInputStream(file).getChannel();
                chan.read(out);
                chan.close();
            } catch (Exception ex) {
                return false;
            }
            // Count comes from the count field, which the file pick prefilled but the user may
            // have changed.
            rc = mModel.addAttrib(jEdtName.getText(), jEdtDesc.getText(), jCmbType.getSelectedIndex(), jEdtCount.getIntValue(), out);
        } else {
            rc = mModel.addAttrib(jEdtName.getText(), jEdtDesc.getText(), jCmbType.getSelectedIndex(), jEdtCount.getIntValue(), jEdtValue.getText());
        }

        if (!rc) {
            JOptionPane.showMessageDialog(null, "Could not add attribute. (see log for details)", "Error", JOptionPane.ERROR_MESSAGE);
        }
        return rc;
    }


    private JTextField jEdtName = new JTextField("");
    private JTextField jEdtDesc = new JTextField("");
    private JTextField jEdtValue = new JTextField("");
    private JIntTextField jEdtCount = new JIntTextField(1, null, 1, Integer.MAX_VALUE);
    private JComboBox jCmbType = new JComboBox(TYPES);

    private JButton jBtnOK = new JButton("OK");
    private JButton jBtnCancel = new JButton("Cancel");
    private JButton jBtnFile = new JButton("File...");

    private void layoutDialog() {
        // Three equal growing columns; rows hold the labels, the name/count/type fields, the
        // description, the value with its File button, and the buttons.
        JPanel panel = new JPanel(new MigLayout("", "10[fill, grow][fill, grow][fill, grow]10", "10[]r[] []r[] []r[] [nogrid]10"));

        panel.add(new JLabel("Name:"), ""); panel.add(new JLabel("Count:"), ""); panel.add(new JLabel("Type:"), "wrap");
        panel.add(jEdtName, ""); panel.add(jEdtCount, ""); panel.add(jCmbType, "wrap");
        panel.add(new JLabel("Description:"), "span 3, wrap");
        panel.add(jEdtDesc, "w 250::, wrap, span 3");
        panel.add(new JLabel("Value:"), "span 3, wrap");
        panel.add(jEdtValue, "span 2"); panel.add(jBtnFile, "wrap");
        // sgx 1 gives OK and Cancel the same width, and gapleft push pushes them to the right
        // edge.
        panel.add(jBtnOK, "sgx 1, gapleft push"); panel.add(jBtnCancel, "sgx 1");

        add(panel);
    }

    private void addHandlers() {
        jBtnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        jBtnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mResult = true;
                setVisible(false);
            }
        });

        jBtnFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String fileName = OpenSaveFileDialog.showDialogNative(true, null, "Load from file",
                        OpenSaveFileDialog.ALL_FILES);
                if (fileName == null) return;

                // The text must be set before mFileName is stored, because setText's removal event
                // makes onValueChange see an empty field and clear the path.
                jEdtValue.setText(STREAM_TEXT);
                mFileName = fileName;
                jEdtValue.setFont(mBoldFont);

                // Count is the file length divided by the element size of the type selected now,
                // with integer division: 10 bytes with a 4-byte type gives 2. Changing the type
                // later does not recompute it.
                jEdtCount.setIntValue(
                        (int) new File(fileName).length() /
                                SharedFuncsNative.getDataTypeSize(jCmbType.getSelectedIndex())
                );
            }
        });

        jEdtValue.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onValueChange();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                onValueChange();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                onValueChange();
            }
        });
    }

    /**
     * Called on every document change; any text other than the marker drops the file choice and
     * restores the normal font.
     */
    private void onValueChange() {
        if (!jEdtValue.getText().equals(STREAM_TEXT)) {
            mFileName = null;
            jEdtValue.setFont(mNormalFont);
        }
    }


}
