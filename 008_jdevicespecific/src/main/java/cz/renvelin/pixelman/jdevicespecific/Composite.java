/*
 * Shows one editable relative THL value and a save button for a device, both bound to the
 * per-device hardware-info map inherited from JDeviceSpecificView. Edits go straight out: the
 * field's observer writes the entered integer under "RelativeTHL", and the button writes "TRUE"
 * under "SaveAsDefaultCfg". Values come back in through refreshValues, which runs whenever the
 * hardware info changes. Starting and acquisition completion trigger nothing here.
 */
package cz.renvelin.pixelman.jdevicespecific;

import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public class Composite extends JDeviceSpecificView
{
    public Composite(int devID, DevInfo devInfo)
    {
        super(devID, devInfo);
        // layoutPanels and addHandlers run after super(...) returns, so the field initializers
        // below have already created the text field and the button that are laid out and wired
        // here.
        layoutPanels();
        addHandlers();
    }

    @Override
    public void start()
    {
        // empty
    }

    @Override
    protected void onHwInfoChanged()
    {
        refreshValues();
    }

    @Override
    protected void onAcqCompleted()
    {
        // empty
    }

    @Override
    public void setGuiEnabledState(boolean enabled)
    {
        jEdtRelativeTHL.setEnabled(enabled);
        jBtnSaveCfg.setEnabled(enabled);
    }

    @Override
    public void refreshValues()
    {
        // Logs the problem and leaves the field unchanged when no hardware-info map is available.
        if (mHwInfos==null)
        {
            mFuncs.logMsg(JDeviceSpecific.PLUGIN_NAME, "getHwValues - mHwInfo is null", 0);
            return;
        }

        jEdtRelativeTHL.setText(mHwInfos.get(RELATIVE_THL));
    }

    private void addHandlers()
    {
        jEdtRelativeTHL.addObserver(new Observer<Integer>()
        {
            @Override
            public void update(Observable<Integer> observable, Integer thl)
            {
                mHwInfos.set(RELATIVE_THL, String.valueOf(thl));
            }
        });

        jBtnSaveCfg.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                mHwInfos.set(SAVE_AS_DEFAULT, "TRUE");
            }
        });
    }

    // #################
    // # GUI STUFF
    // #################

    private static final String RELATIVE_THL = "RelativeTHL";
    private static final String SAVE_AS_DEFAULT = "SaveAsDefaultCfg";

    /**
     * Uses the full int range, so any integer entered is forwarded unchanged as its decimal
     * string, for example -12 becomes "-12".
     */
    private JIntTextField jEdtRelativeTHL = new JIntTextField(0, mFrame, Integer.MIN_VALUE, Integer.MAX_VALUE);;
    private JButton jBtnSaveCfg = new JButton("Save Cfg");

    protected void layoutPanels()
    {
        super.layoutPanels();
        // The layout has two columns. The label sits alone on the first row because of "wrap", and
        // the field and button share the second row.
        jPnlMainPanel.setLayout(new MigLayout("", " 5 [fill] r[fill] 5", "5 [] r [] "));

        jPnlMainPanel.add(new JLabel("Relative THL:"), "wrap");
        jPnlMainPanel.add(jEdtRelativeTHL, "w ::70");
        jPnlMainPanel.add(jBtnSaveCfg, " ");
    }

    @Override
    protected JPopupMenu getPanelPopupMenu()
    {
        return null;
    }
}
