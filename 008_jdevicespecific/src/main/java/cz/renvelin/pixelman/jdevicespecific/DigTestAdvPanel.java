/*
 * Runs a digital pixel test on one device and shows the good and bad pixel counts. For some device
 * types it also shows a checkbox that mirrors the "MpxPower" hardware-info entry. The checkbox
 * state is read from the device only while the panel is visible: onVisibleChange forces a refresh
 * when the panel goes from hidden to visible, and onHwInfoChanged does nothing while it is hidden.
 * Ticking the checkbox writes "TRUE" or "FALSE" back under the same key.
 */
package cz.renvelin.pixelman.jdevicespecific;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.easyapi.HwInfos;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.ObservableJCheckBox;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DigTestAdvPanel extends JPanel
{
    public DigTestAdvPanel(int devID, DevInfo devInfo)
    {
        mDevID = devID;
        mDevInfo = devInfo;
        mFuncs = SharedFuncs.getPixelmanFuncs();
        mHwInfos = HwInfos.create(devID);
        layoutPanel();
        addHandlers();
    }

    public void onVisibleChange(boolean visible)
    {
        boolean wasVisible = mVisible;
        mVisible = visible;
        // Refreshes only on the change from hidden to visible. Calling again with true while
        // already visible does not refresh.
        if (!wasVisible && visible)
            onHwInfoChanged();
    }

    public void onHwInfoChanged()
    {
        if (!mVisible)
            return;
        String powerOn = mHwInfos.get(MPX_POWER);
        // A missing entry leaves the checkbox as it is. Any value other than exactly "TRUE" clears
        // it.
        if (powerOn!=null)
            jChbMpxPower.setSelected(powerOn.equals("TRUE"));
    }

    public void doDigTest()
    {
        // The one-element arrays are out-parameters that the test call fills with the good pixel
        // count and a frame ID.
        long[] goodPixels = new long[1];
        int[] frameID = new int[1];
        frameID[0]=0;
        goodPixels[0] = 0;

        int totalPixels = mDevInfo.pixCount;
        // The result label is updated only when the call returns 0. Any other return value leaves
        // the previous text in place.
        if (mFuncs.mpxCtrlPerformDigitalTest(mDevID, goodPixels, frameID, true, 0)==0)
        {
            // For example, 65000 good pixels out of 65536 gives 99.18% good, and 536 bad at 0.82%.
            // The division is done in double, so a pixCount of 0 produces Infinity or NaN text
            // instead of throwing an exception.
            double goodPerc = 100.0*goodPixels[0]/totalPixels;
            jLblDigTestResult.setText(
              String.format("Good: %d \t(%.2f%%),  ",    goodPixels[0],              goodPerc) +
              String.format("Bad: %d \t(%.2f%%)",    totalPixels-goodPixels[0],   100.0-goodPerc));
        }
    }

    private void addHandlers()
    {
        jBtnDigitalTest.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                doDigTest();
            }
        });

        jChbMpxPower.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object val)
            {
                // The raw Observer receives an Object, which is cast to Boolean here.
                mHwInfos.set(MPX_POWER, ((Boolean)val)? "TRUE" : "FALSE");
            }
        });
    }

    private PixelmanFuncsInterface mFuncs;
    private int mDevID;
    private DevInfo mDevInfo;
    private HwInfos mHwInfos;
    private boolean mVisible = false;
    private static final String MPX_POWER = "MpxPower";

    // #################
    // # GUI STUFF
    // #################
    private JLabel jLblDigTestResult = new JLabel("");
    private JButton jBtnDigitalTest = new JButton("Digital test");
    private ObservableJCheckBox jChbMpxPower = new ObservableJCheckBox("Mpx Power");

    private void layoutPanel()
    {
        setLayout(new MigLayout("", "0 [fill] 15 [] push []0", "0[]0"));
        add(jBtnDigitalTest, "");
        add(jLblDigTestResult, "");
        // The power checkbox is added only for these ifaceType and mpxType values. For other
        // devices it is still created and observed, but never shown.
        if (mDevInfo.ifaceType == 9 &&
            mDevInfo.mpxType < 4)
            add(jChbMpxPower, "");
    }
}
