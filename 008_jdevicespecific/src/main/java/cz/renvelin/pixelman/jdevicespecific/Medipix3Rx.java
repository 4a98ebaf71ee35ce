/*
 * Swing panel for one device that shows and edits bias, threshold DAC 0, operation mode, counter
 * selection and counter depth, and summarises the mask bits and threshold-adjust bits read from
 * the pixel configuration. The constructor lays out the widgets, attaches observers and builds the
 * popup menu. start() and the base-class change callbacks then pull values from the device into
 * the widgets. User edits flow the other way: combo changes go through the shared mAcqParams, bias
 * goes into the hardware-info table, and the threshold goes through an asynchronous DAC request.
 * The advanced panel is built on first use and inserted by re-running the layout on the Swing
 * thread.
 */
package cz.renvelin.pixelman.jdevicespecific;

import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.Mpx3AcqParameters;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.easyapi.DACs;
import cz.renvelin.pixelman.shared.easyapi.HwInfos;
import cz.renvelin.pixelman.shared.gui.Colors;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.ObservableJChbMenuItem;
import cz.renvelin.pixelman.shared.gui.ObservableJCheckBox;
import cz.renvelin.pixelman.shared.gui.ObservableJComboBox;
import cz.renvelin.pixelman.shared.gui.ObservableJIntSpinner;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public class Medipix3Rx extends JDeviceSpecificView
{
    /**
     * Keys into the hardware-info table; BIAS is both read and written through the bias field,
     * while the other three are only written by pseudoSingleEndPoint.
     */
    private static final String BIAS       = "HV";
    private static final String VCAS       = "CasValue";
    private static final String VGND       = "GndValue";
    private static final String VFBK       = "FbkValue";

    /**
     * DAC index used for every threshold get and set; the chip argument is always 0.
     */
    private static final int    THRESHOLD0 = 0;

    private static final Color DAC_WAIT_COLOR = Colors.LIGHT_YELLOW;

    /**
     * Shared by all three combo observers, so each push sends the last-read values of the other
     * two fields together with its own change.
     */
    private Mpx3AcqParameters mAcqParams  = new Mpx3AcqParameters();

    private DACs mDacs;
    private Color mDefaultBgColor = Color.white;


    public Medipix3Rx(int devID, DevInfo devInfo)
    {
        super(devID, devInfo);

        mDacs = DACs.create(devID);
        super.layoutPanels();

        // Runs after the field initializers, so every widget exists; the advanced menu item starts
        // unselected, so the null advanced panel is not added here.
        layoutPanels();
        addHandlers();
        initMenus();

        // Remembered so setThreshold's callback can restore the spinner's normal background.
        mDefaultBgColor = jEdtBias.getBackground();
    }


    @Override
    public void start()
    {
        // Pulls acquisition parameters, hardware info, pixel config and the threshold DAC once
        // when the view starts.
        refreshValues();
        refreshPixCfg();
        refreshDacs();
    }

    @Override
    protected void onHwInfoChanged()
    {
        refreshHwInfoValues();
    }

    @Override
    protected void onAcqCompleted()
    {
        refreshValues();
    }

    @Override
    protected void onPixCfgChanged()
    {
        refreshPixCfg();
    }

    @Override
    protected void onDacChanged()
    {
        refreshDacs();
    }

    @Override
    public void setGuiEnabledState(boolean enabled)
    {
        // The threshold spinner is not part of this set, so it stays editable when the GUI is
        // disabled.
        jCmbCounter.setEnabled(enabled);
        jCmbDepth.setEnabled(enabled);
        jCmbOpMode.setEnabled(enabled);
        jEdtBias.setEnabled(enabled);
    }

    @Override
    public void refreshValues()
    {
        refreshMpx3SpecValues();
        refreshHwInfoValues();
    }

    private void refreshHwInfoValues()
    {
        // Without the info table the bias field keeps its previous text.
        if (null == mHwInfos)
        {
            mFuncs.logMsg("jdevicespecific", "getHwValues - mHwInfo is null" ,0);
            return;
        }

        jEdtBias.setText(mHwInfos.get(BIAS));
    }

    private void refreshMpx3SpecValues()
    {
        // A fresh instance each time; if the read fails, the combos keep their old selection but a
        // later combo edit sends this new instance's values for the other two fields.
        mAcqParams = new Mpx3AcqParameters();

        int rc = mFuncs.getMpx3AcqPars(mDevID, mAcqParams);
        if (0 == rc)
        {
            // Stored values are used directly as combo indices, e.g. counterDepth 2 selects "12"
            // in strDepth and opMode 3 selects "CSM CRW".
            jCmbOpMode.setSelectedIndex(mAcqParams.opMode);
            jCmbCounter.setSelectedIndex(mAcqParams.counterSel);
            jCmbDepth.setSelectedIndex(mAcqParams.counterDepth);
        }
    }

    /**
     * Requests threshold DAC 0 with a callback; when the callback reports a GET, the four-argument
     * getDAC call returns the value shown in the spinner.
     */
    private void refreshDacs()
    {
        // TODO - get chip name

        mDacs.getDAC(THRESHOLD0, 0, true, Long.MAX_VALUE, new DACs.DacsCallback()
        {
            @Override
            public void dacsCallback(DACs dacs, DACs.DacRequestType type, int chipNumber)
            {
                if (DACs.DacRequestType.GET == type)
                {
                    jEdtThl.setIntValue(mDacs.getDAC(THRESHOLD0, 0, false, 0));
                }
            }
        });
    }

    public void refreshPixCfg()
    {
        // Each of the 131072 bytes is one pixel configuration, and the loop below runs over the
        // whole capacity, so it is never empty.
        ByteBuffer pixBuff = ByteBuffer.allocateDirect(131072);
        pixBuff.order(ByteOrder.nativeOrder());

        // On a non-zero return code both labels keep their previous text.
        if (0 != mFuncs.mpxCtrlGetPixelsCfg(mDevID, pixBuff, 131072, 0))
            return;

        long   masked      = 0;
        boolean defaultThl  = true;
        // -1 means no pixel has been seen yet; bits 3 to 7 give values 0 to 31, so -1 cannot
        // clash.
        int    thlValue   = -1;
        int    thlMask    = 0b11111000;

        //TODO: take cols and rows info (2x256), make it work for quad!

        for (int i = 0; i < pixBuff.capacity(); i++)
        {
            // The byte is sign-extended and masked to 16 bits, e.g. byte 0x80 becomes 0xFF80, but
            // only bits 0 to 7 are examined, so the extra bits do not matter.
            int pixelCfg = pixBuff.get(i) & 0xFFFF;
            // Example: byte 0x29 (0b00101001) gives (0x28) >> 3 = 5 and has bit 0 set, so it is
            // not counted as masked.
            int thlLowBits = (pixelCfg & thlMask) >> 3;
            if ((pixelCfg & 1) == 0) // maskbit
                masked++;

            if (thlLowBits != thlValue)
            {
                // The first pixel only seeds thlValue; any later difference clears the flag for
                // good, although thlValue keeps tracking the latest value.
                if (thlValue != -1)
                {
                    defaultThl  = false;
                }

                thlValue = thlLowBits;
            }
        }

        jLblMasked.setText(String.valueOf(masked));
        jLblMasked.repaint();

        // A uniform value is shown as a number; any mix falls through to -1, which setThlBits
        // renders as "Mixed".
        setThlBits(defaultThl ? thlValue : -1);
    }

    public void setThlBits(int value)
    {
        // -1 is the sentinel for non-uniform threshold bits.
        if (-1 == value)
        {
            jLblThlAdj.setText("Mixed");
            jLblThlAdj.setForeground(Colors.DARK_GREEN);
        }
        else
        {
            jLblThlAdj.setText(String.valueOf(value));
            jLblThlAdj.setForeground(Color.BLACK);
        }
    }

    private void setThreshold(int value)
    {
        // The wait colour stays until a SET callback arrives; other callback types leave it set.
        jEdtThl.setBackground(DAC_WAIT_COLOR);
        mDacs.setDAC(THRESHOLD0, 0, value, true, Long.MAX_VALUE, new DACs.DacsCallback()
        {
            @Override
            public void dacsCallback(DACs dacs, DACs.DacRequestType type, int chipNumber)
            {
                if (DACs.DacRequestType.SET == type)
                    jEdtThl.setBackground(mDefaultBgColor);
            }
        });
    }


    private void addHandlers()
    {
        jEdtBias.addObserver(new Observer<Double>()
        {
            @Override
            public void update(Observable<Double> observable, Double bias)
            {
                mHwInfos.set(BIAS, String.valueOf(bias));
            }
        });

        jEdtThl.addObserver(new Observer<Integer>()
        {
            @Override
            public void update(Observable<Integer> observable, Integer thl)
            {
                setThreshold(thl);
            }
        });

        jCmbCounter.addObserver(new Observer<Integer>()
        {
            @Override
            public void update(Observable<Integer> observable, Integer counter)
            {
                // Each combo observer writes only its own field and then sends the whole parameter
                // object.
                mAcqParams.counterSel = counter;
                mFuncs.setMpx3AcqPars(mDevID, mAcqParams);
            }
        });

        jCmbDepth.addObserver(new Observer<Integer>()
        {
            @Override
            public void update(Observable<Integer> observable, Integer depth)
            {
                mAcqParams.counterDepth = depth;
                mFuncs.setMpx3AcqPars(mDevID, mAcqParams);
            }
        });

        jCmbOpMode.addObserver(new Observer<Integer>()
        {
            @Override
            public void update(Observable<Integer> observable, Integer mode)
            {
                mAcqParams.opMode = mode;
                mFuncs.setMpx3AcqPars(mDevID, mAcqParams);
            }
        });

        // Checking the popup menu item rebuilds the layout with or without the advanced panel.
        jMitShowAdvanced.addObserver(new Observer<Boolean>()
        {
            @Override
            public void update(Observable<Boolean> observable, Boolean visible)
            {
                showAdvancedPanel(visible);
            }
        });
    }
    // ---------------------------------------------------------------------------------------------

    String[] strOpModes = {"SPM", 
                            "SPM CRW", 
                            "CSM", 
                            "CSM CRW",
                            "ColSPM",
                            "ColSPM CRW",
                            "ColCSM",
                            "ColCSM CRW"};
    /**
     * Combo positions are sent as values, so the array order must match the device's numbering.
     */
    String[] strCounter = {"First", "Second", "Both"};
    String[] strDepth = {"1", "6", "12", "24"};
    
    private JDoubleTextField   jEdtBias   = new JDoubleTextField (0.0, mFrame, 0.0, 100.0);
    private ObservableJIntSpinner jEdtThl = new ObservableJIntSpinner(0, 0, 511, 1);
    private ObservableJComboBox jCmbOpMode  = new ObservableJComboBox(new DefaultComboBoxModel<>(strOpModes));
    private ObservableJComboBox jCmbCounter = new ObservableJComboBox(new DefaultComboBoxModel<>(strCounter));
    private ObservableJComboBox jCmbDepth   = new ObservableJComboBox(new DefaultComboBoxModel<>(strDepth));
    private JLabel              jLblMasked = new JLabel("-");
    private JLabel              jLblThlAdj = new JLabel("-");

    private JPopupMenu mMenAdvanced        = new JPopupMenu();
    private ObservableJChbMenuItem jMitShowAdvanced   = new ObservableJChbMenuItem("Show advance settings");

    private JPanel jPnlAdvancePanel; // created lazily in showAdvancedPanel(boolean)

    @Override
    protected void layoutPanels()
    {
        // Cleared first, so repeated calls rebuild the panel from scratch instead of appending.
        jPnlMainPanel.removeAll();
        // Advanced mode adds a third row; both layouts use seven columns, with labels on the first
        // row and controls on the second.
        boolean showAdvP = jMitShowAdvanced.isSelected();

        /*
         * Creating setdata main panel.
         */
        if (showAdvP)
            jPnlMainPanel.setLayout(new MigLayout("", " 5[]r[]r[]r[]r[] 10[][]5", "5[]r[]r[]5"));
        else
            jPnlMainPanel.setLayout(new MigLayout("", " 5[]r[]r[]r[]r[] 10[][]5", "5[]r[]5"));


        // labels
        jPnlMainPanel.add(new JLabel("Bias:"), "");
        jPnlMainPanel.add(new JLabel("TH0:"),  "");
        jPnlMainPanel.add(new JLabel("OpMode:"),    "");
        jPnlMainPanel.add(new JLabel("Depth:"),      "");
        jPnlMainPanel.add(new JLabel("Counter:"),      "");

        jPnlMainPanel.add(new JLabel("Masked:"), "");
        jPnlMainPanel.add(jLblMasked, "wrap");

        // edits and combos
        jPnlMainPanel.add(jEdtBias,    "w 50::");
        jPnlMainPanel.add(jEdtThl,     "w 50::");
        jPnlMainPanel.add(jCmbOpMode,  "w ::110");
        jPnlMainPanel.add(jCmbDepth,   "w ::90");
        jPnlMainPanel.add(jCmbCounter, "w ::100");

        // advance panel goes on its own row when enabled
        jPnlMainPanel.add(new JLabel("ThlAdj:"),"");
        // Wrapping here only in advanced mode puts the advanced panel on its own row across all
        // seven columns.
        jPnlMainPanel.add(jLblThlAdj, showAdvP ? "wrap" : "");
        // Relies on showAdvancedPanel having created jPnlAdvancePanel before any layout that has
        // the item selected.
        if (showAdvP)
            jPnlMainPanel.add(jPnlAdvancePanel, "span7, grow");
    }

    private void initMenus()
    {
        mMenAdvanced.add(jMitShowAdvanced);
    }

    @Override
    protected JPopupMenu getPanelPopupMenu()
    {
        return mMenAdvanced;
    }

    public void showAdvancedPanel(boolean visible)
    {
        // Keeps the menu item consistent when called from code, because layoutPanels reads its
        // state.
        jMitShowAdvanced.setSelected(visible);

        // Built only once; hiding simply leaves the existing panel out of the next layout, and its
        // handlers are therefore attached only once.
        if (null == jPnlAdvancePanel)
            createAdvancePanel();

        // Re-layout, revalidation and pack run on the Swing thread so the frame resizes to the new
        // row count.
        SharedFuncs.runInSwingThread(new Runnable()
        {
            @Override
            public void run()
            {
                Medipix3Rx.this.layoutPanels();
                Medipix3Rx.this.jPnlMainPanel.revalidate();
                mFrame.pack();
            }
        });
    }

    /*
     *  Panel with advance Chip settings, testing, etc.
     *
     */

    private JLabel jLblDigTestResult      = new JLabel("");
    private JButton jBtnDigitalTest       = new JButton("Digital test");
    private ObservableJCheckBox jChbSingleEndedMode = new ObservableJCheckBox("Single ended mode");


    private void createAdvancePanel()
    {
        jPnlAdvancePanel  = new JPanel(new MigLayout("", "0 [fill] 15 [] push []0", "0[]0"));


        jPnlAdvancePanel.add(jBtnDigitalTest               , "");
        jPnlAdvancePanel.add(jLblDigTestResult         , "");
        jPnlAdvancePanel.add(jChbSingleEndedMode       , "");

        addAdvPanelHandlers();
    }

    private void addAdvPanelHandlers()
    {
        jBtnDigitalTest.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                doDigTest();
            }
        });

        jChbSingleEndedMode.addObserver(new Observer<Boolean>()
        {
            @Override
            public void update(Observable<Boolean> observable, Boolean singleEnded)
            {
                pseudoSingleEndPoint();
            }

        });
    }

    private void doDigTest()
    {
        // One-element arrays act as output parameters for the native call.
        long    goodPixels[] = new long[1];
        int     frameID[] = new int[1];
        frameID[0]   = 0;
        goodPixels[0] = 0;

        int totalPixels = mDevInfo.pixCount;
        if (0 == mFuncs.mpxCtrlPerformDigitalTest(mDevID, goodPixels, frameID, true, 0.0))
        {
            // Example: pixCount 65536 with 65000 good gives "Good: 65000 (99.18%)" and "Bad: 536
            // (0.82%)"; on a failed test the label keeps its old text.
            double goodPerc = 100.0 * goodPixels[0] / (double)totalPixels;
            jLblDigTestResult.setText(String.format("Good: %d \t(%.2f%%),  ", goodPixels[0], goodPerc)   +
                                      String.format("Bad: %d \t(%.2f%%)", totalPixels - goodPixels[0], 100.0-goodPerc));
        }
    }

    private void pseudoSingleEndPoint()
    {
        // Fresh handles are used here instead of mDacs, and no callback is involved.
        DACs    dacs     = DACs.create(mDevID);
        HwInfos hwInfos  = HwInfos.create(mDevID);

        // The observer ignores its argument and reads the checkbox state, so both branches write
        // the same set of DACs and hardware keys with different values.
        if (jChbSingleEndedMode.isSelected())
        {
            dacs.setDAC(8, 0, 255, false, 0);
            dacs.setDAC(10, 0, 100, false, 0);
            // The two setDAC calls on chip 0 are followed by setDACs(0), the same in both
            // branches.
            dacs.setDACs(0);
            mFuncs.mpxCtrlSetExtDAC(mDevID, 8, 1.1);
            hwInfos.set(VGND, "0.3");
            hwInfos.set(VFBK, "0.7");
            hwInfos.set(VCAS, "0.65");
        }
        else
        {
            dacs.setDAC(8, 0, 100, false, 0);
            dacs.setDAC(10, 0, 125, false, 0);
            dacs.setDACs(0);
            // Leaving single-ended mode passes -1 and 0.0 to the external DAC instead of a channel
            // and voltage.
            mFuncs.mpxCtrlSetExtDAC(mDevID, -1, 0.0);
            hwInfos.set(VGND, "0.650");
            hwInfos.set(VFBK, "0.9");
            hwInfos.set(VCAS, "0.85");
        }
    }
}
