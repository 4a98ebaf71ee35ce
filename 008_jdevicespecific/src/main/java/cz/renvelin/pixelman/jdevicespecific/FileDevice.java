/*
 * Edits the settings of a device that reads frames from files: the data file or directory path,
 * the file counter, the frame counter and a stop-on-last-frame flag. Each is stored as a string
 * under its own hardware-info key. Every control has an observer that writes its new value back at
 * once, while refreshValues reads all four keys back into the controls. Refresh runs on start, on
 * every hardware-info change and after every acquisition. The browse button fills the path field
 * from a file chooser and then pushes the new path through the same observer path as typing.
 */
package cz.renvelin.pixelman.jdevicespecific;

import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.ObservableJCheckBox;
import cz.renvelin.pixelman.shared.gui.ObservableJTextField;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public class FileDevice extends JDeviceSpecificView
{
    public FileDevice(int devID, DevInfo devInfo)
    {
        super(devID, devInfo);
        layoutPanels();
        addHandlers();
    }

    @Override
    public void start()
    {
        refreshValues();
    }

    @Override
    protected void onHwInfoChanged()
    {
        refreshValues();
    }

    @Override
    protected void onAcqCompleted()
    {
        // Re-reads all values after each acquisition, so the displayed counters are the ones the
        // hardware info holds at that point.
        refreshValues();
    }

    @Override
    public void setGuiEnabledState(boolean enabled)
    {
        jEdtFileDir.setEnabled(enabled);
        jEdtNextFile.setEnabled(enabled);
        jEdtNextFrame.setEnabled(enabled);
        jChbStopOnLast.setEnabled(enabled);
        // The four edit controls and the browse button are enabled and disabled together.
        jBtnBrowse.setEnabled(enabled);

    }

    @Override
    public void refreshValues()
    {
        if (mHwInfos==null)
        {
            mFuncs.logMsg(JDeviceSpecific.PLUGIN_NAME, "getHwValues - mHwInfo is null", 0);
            return;
        }

        jEdtFileDir.setText(mHwInfos.get(FILE_NAME));
        jEdtNextFile.setText(mHwInfos.get(NEXT_FILE));
        jEdtNextFrame.setText(mHwInfos.get(NEXT_FRAME));
        String stopOnLast = mHwInfos.get(STOP_ON_LAST);
        // A missing entry leaves the checkbox unchanged. Any value other than exactly "TRUE"
        // unticks it.
        if (stopOnLast!=null)
            jChbStopOnLast.setSelected(stopOnLast.equals("TRUE"));
    }

    private void addHandlers()
    {
        jEdtFileDir.addObserver(new Observer<String>()
        {
            @Override
            public void update(Observable<String> observable, String fileName)
            {
                mHwInfos.set(FILE_NAME, fileName);
            }
        });

        jEdtNextFile.addObserver(new Observer<Integer>()
        {
            @Override
            public void update(Observable<Integer> observable, Integer file)
            {
                // Stores the counter as its decimal string, so 3 becomes "3".
                mHwInfos.set(NEXT_FILE, String.valueOf(file));
            }
        });

        jEdtNextFrame.addObserver(new Observer<Integer>(){
            @Override
            public void update(Observable<Integer> observable, Integer frame)
            {
                mHwInfos.set(NEXT_FRAME, String.valueOf(frame));
            }
        });

        jChbStopOnLast.addObserver(new Observer<Boolean>()
        {
            @Override
            public void update(Observable<Boolean> observable, Boolean on)
            {
                    mHwInfos.set(STOP_ON_LAST, on ? "TRUE" : "FALSE");
            }
        });

        // Browse button clicked
        jBtnBrowse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                OpenSaveFileDialog dialog = new OpenSaveFileDialog();
                // Allows the user to pick either a single file or a whole directory.
                dialog.getDialog().setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                String fileName = dialog.show(true, mFrame, "Select File/Directory", OpenSaveFileDialog.ALL_FILES);

                // When the dialog returns null, nothing changes.
                if (fileName != null)
                {
                    jEdtFileDir.setText(fileName);
                    // Notifies the field's observers directly, so the FILE_NAME observer above
                    // stores the chosen path in the hardware info.
                    jEdtFileDir.getObservable().notifyObservers(fileName);
                }
            }
        });
    }



    // #################
    // # GUI STUFF
    // #################

    private static final String FILE_NAME = "Data file name";
    private static final String NEXT_FILE = "File counter";
    private static final String NEXT_FRAME = "Frame in file counter";
    private static final String STOP_ON_LAST = "Stop on last";

    private ObservableJTextField jEdtFileDir = new ObservableJTextField("");
    /**
     * Both counters are created with a lower bound of 0, unlike the full int range used for the
     * THL field in Composite.
     */
    private JIntTextField jEdtNextFile = new JIntTextField(0, mFrame, 0, Integer.MAX_VALUE);
    private JIntTextField jEdtNextFrame = new JIntTextField(0, mFrame, 0, Integer.MAX_VALUE);
    private JButton jBtnBrowse = new JButton("...");
    private ObservableJCheckBox jChbStopOnLast = new ObservableJCheckBox("Stop on last frame");

    protected void layoutPanels()
    {
        super.layoutPanels();
        // The first column grows with the panel, so the path field takes any spare width. The
        // header labels on the first row sit above the path field plus browse button, the file
        // counter and the frame counter on the second row.
        jPnlMainPanel.setLayout(new MigLayout("", " 5 [fill, grow] r[] [] [] 5", "5 [] r [] 5"));

        jPnlMainPanel.add(new JLabel("File or Directory:"), "span 2");
        jPnlMainPanel.add(new JLabel("File:"), "");
        jPnlMainPanel.add(new JLabel("Frame:"), "wrap");

        jPnlMainPanel.add(jEdtFileDir, " ");
        jPnlMainPanel.add(jBtnBrowse, " w ::20");
        jPnlMainPanel.add(jEdtNextFile, " w 50::");
        jPnlMainPanel.add(jEdtNextFrame, " w 50::");
        jPnlMainPanel.add(jChbStopOnLast, " ");
    }

    @Override
    protected JPopupMenu getPanelPopupMenu()
    {
        return null;
    }
}
