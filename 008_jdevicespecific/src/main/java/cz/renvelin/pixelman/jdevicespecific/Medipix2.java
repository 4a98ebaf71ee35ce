/*
 * Builds and drives a per-device control panel: bias and clock fields, a threshold spinner, a
 * counting-mode combo, burst and detail-log checkboxes, and readouts for masked pixels and
 * threshold bits. Device state comes in through the overridden change hooks, each of which calls a
 * refresh method that reads hardware-info strings, the pixel configuration, DACs or the
 * acquisition mode into the controls. User edits go out through the observers registered in
 * addHandlers, which write the matching hardware-info key, DAC or mode and usually read the stored
 * value back into the control. Feature flags computed once in the constructor decide which
 * refreshes run and which controls can be enabled.
 */
package cz.renvelin.pixelman.jdevicespecific;

import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.easyapi.DACs;
import cz.renvelin.pixelman.shared.gui.Colors;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.ObservableJChbMenuItem;
import cz.renvelin.pixelman.shared.gui.ObservableJCheckBox;
import cz.renvelin.pixelman.shared.gui.ObservableJComboBox;
import cz.renvelin.pixelman.shared.gui.ObservableJIntSpinner;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.logging.FileLogger;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

/**
 * The Swing fields declared near the end are initialized before the constructor body runs, so
 * initComponents and layoutPanels can use them.
 */
public class Medipix2 extends JDeviceSpecificView
{   
    private static final String BIAS = "HV";
    private static final String TPXCLOCK = "Timepix clock";
    
    private static final String LOG_JUST_ERR = "LogErrs";
    private static final String LOG_LEVEL = "LogLevel";

    private static final Color DAC_WAIT_COLOR = Colors.LIGHT_YELLOW;

    /**
     * Interface vendor and type codes that getIfaceSerial checks before it reports an interface
     * serial.
     */
    private static final int IFV_JABLOTRON = 2;
    private static final int IFT_MX10 = 1;

    //Interface parameter names
    private static final String MX10_IFACE_SERIAL   = "IfaceSerial";
        
    //Modes
    private static final int MOD_MEDIPIX = 0;
    /**
     * These codes equal the combo indices; MOD_MIXED, index 4, exists only in the extended model.
     */
    private static final int MOD_TOT = 1;
    private static final int MOD_1HIT = 2;
    private static final int MOD_TIMEPIX = 3;
    private static final int MOD_MIXED = 4;
    private static final int MOD_NONE = 5;
        
    private DACs mDacs;
 
    
    private Color mDefaultBgColor =  Color.white;
    /**
     * DAC index of the threshold, used both to read it in refreshDacs and to write it in
     * setThreshold.
     */
    private int mThlIndex;
    private int mOldModeIndex = -1;
    
    /**
     * Set once by getSupportedFeatures and combined with the enabled argument in
     * setGuiEnabledState.
     */
    private boolean mBiasSupported = false;
    private boolean mBurstSupported = false;
    private boolean mTpxClockSupported = false;
    private boolean mTpxModeSupported = false;
    private boolean mLogSupported = false;
    
    /**
     * Relative threshold offset last applied to every chip; setThreshold shifts each chip's DAC by
     * the difference from this value.
     */
    private int mOldThlRelative=0;

    public Medipix2(int devID, DevInfo devInfo) {
        super(devID, devInfo);

        mDacs = DACs.create(devID);
        
        // Must come before layoutPanels, which adds the jPnlInfo panel created here.
        initComponents();       
        
        super.layoutPanels();
        layoutPanels();
        addHandlers();
        
	initMenus();
        
        // Captured after construction so setThreshold's callbacks can restore the threshold
        // spinner from the waiting colour.
        mDefaultBgColor = jEdtBias.getBackground();
        
        mThlIndex = devInfo.mpxType == 3 ? 6 : 6;
        // Runs after initComponents because it may replace the combo's model; it reads mHwInfos.
        getSupportedFeatures();
    }
    
    
    @Override
    public void start() {
        // Fills every control once; later updates arrive through the on... hooks below.
        refreshValues();
        refreshPixCfg();
        refreshDacs();
        refreshBurstMode();
        refreshDetailLog();
    }
    

    @Override
    protected void onHwInfoChanged(){
        refreshHwInfoValues();
        if (jPnlAdvancePanel != null)
            jPnlAdvancePanel.onHwInfoChanged();
    }
    
 
    @Override
    protected void onAcqCompleted() {
        refreshValues();
    }
    

    @Override
    protected void onPixCfgChanged(){
        refreshPixCfg();
    }
    

    @Override
    protected void onDacChanged(){
        refreshDacs();        
    }

    
    @Override
    protected void onDevStgChanged() {
        refreshBurstMode();        
    }
    
    
    @Override
    public void setGuiEnabledState(boolean enabled) {
        // A control is enabled only when the view is enabled and the device supports that feature.
        jEdtBias.setEnabled(enabled && mBiasSupported);
        jEdtTpxClock.setEnabled(enabled && mTpxClockSupported);
        jCmbMode.setEnabled(enabled && mTpxModeSupported);
        jChbBurst.setEnabled(enabled && mBurstSupported);
        jChbDetailLog.setEnabled(enabled && mLogSupported);
    }
    
    
    @Override
    public void refreshValues() {
        refreshHwInfoValues();
    }
    

    @Override
    protected String getIfaceSerial(){
        // Only the one interface vendor and type pair stores its serial under MX10_IFACE_SERIAL;
        // any other interface reports no serial.
        if (mDevInfo.ifaceVendor == IFV_JABLOTRON && mDevInfo.ifaceType == IFT_MX10)
            return mHwInfos.get(MX10_IFACE_SERIAL);
        else
            return null;
    }
    
    
    @Override
    protected void saveSettings(Settings settings) {
        settings.putBooleanValue("Settings", "ShowAdvancePanel", jMitShowAdvanced.isSelected());
        // Only the multi-chip relative offset is saved; a single-chip spinner shows the absolute
        // DAC read from the device.
        if (mDevInfo.numberOfChips > 1)
            settings.putIntegerValue("Settings", "RelTHL", jEdtThl.getIntValue());
    }
    
    
    @Override
    protected void loadSettings(Settings settings) {
        boolean showAdvancePanel = settings.getBooleanValue("Settings", "ShowAdvancePanel", jMitShowAdvanced.isSelected());
        if (mDevInfo.numberOfChips > 1){
            // Assigned before the spinner, so if setting the spinner reaches setThreshold, the
            // difference is zero and no DAC moves.
            mOldThlRelative = settings.getIntegerValue("Settings", "RelTHL", 0);
            jEdtThl.setIntValue(mOldThlRelative);
        }
        showAdvancedPanel(showAdvancePanel); 
    }
      
    
    private void getSupportedFeatures(){

        // A feature counts as supported when its hardware-info key exists, whatever its value.
        mBiasSupported = mHwInfos.get(BIAS) != null;

        mTpxClockSupported = mHwInfos.get(TPXCLOCK) != null;
        
        // Bit 0x1000 of the supported modes is the same bit setBurstMode toggles in the
        // acquisition mode.
        mBurstSupported = (mDevInfo.suppAcqModes & 0x1000) > 0;
        
        mLogSupported = mHwInfos.get(LOG_JUST_ERR) != null || mHwInfos.get(LOG_LEVEL) != null;
        
        // Only mpxType 3 gets the selectable mode list; other devices show the single "-" entry.
        mTpxModeSupported = mDevInfo.mpxType == 3;
        if (!mTpxModeSupported)
        	jCmbMode.setModel(mTpxModesNone);
        
    }    
    
    
    private void refreshHwInfoValues(){        
        // A missing hardware-info map is logged and leaves every field unchanged.
        if (mHwInfos == null)
        {
            mFuncs.logMsg("jdevicespecific", "getHwValues - mHwInfo is null", 0L);
            return;
        }      
    	 
        try{
            
            jEdtBias.setText(mHwInfos.get(BIAS));
            
            // For interface types 4 and 5 the stored value is an exponent, so 3 is shown as 2^3 *
            // 10 = 80.
            if(mDevInfo.ifaceType == 4 || mDevInfo.ifaceType == 5)
            {
                // clock is stored as a power-of-two exponent of 10 MHz
                try
                {
                    String valueVer = mHwInfos.get(TPXCLOCK);
                    double value = Math.pow(2.0, Integer.valueOf(valueVer)) * 10;
                    jEdtTpxClock.setDoubleValue(value);
                }
                catch(Exception ex){}                 
            }
            else
                jEdtTpxClock.setText(mHwInfos.get(TPXCLOCK));
            
            // The log checkbox is refreshed here too, so each hardware-info change also updates
            // it.
            refreshDetailLog();

        }catch(Exception ex){}
    }
    
    
    private void refreshDacs()
    {
        // Asks for the DACs with a callback; when the GET completes, the cached threshold is read
        // without a new request.
        mDacs.getDAC(0, 0, true, Long.MAX_VALUE, new DACs.DacsCallback()
            {
                @Override
                public void dacsCallback(DACs dacs, DACs.DacRequestType type, int chipNumber) {
                    if (type == DACs.DacRequestType.GET && mDevInfo.numberOfChips == 1)
                        jEdtThl.setIntValue(mDacs.getDAC(mThlIndex, 0, false, 0L));
                }
            });
    }
       
    
    
    public void refreshPixCfg()
    {        
        // One byte per pixel, filled by the native call below.
        ByteBuffer pixBuff = ByteBuffer.allocateDirect(mDevInfo.pixCount);
        pixBuff.order(ByteOrder.nativeOrder());

        // A nonzero return means the read failed, and the labels and combo keep their previous
        // values.
        if (mFuncs.mpxCtrlGetPixelsCfg(mDevID, pixBuff, mDevInfo.pixCount, -1) != 0) 
            return;

        long masked = 0;
        boolean defaultThl = true;
        boolean mixedMode = false;
        int thlValue = -1;
        
        // The threshold bits start at bit 2: four bits (mask 0x3C) for mpxType 3, three bits
        // (0x1C) otherwise.
        int thlMask = mDevInfo.mpxType == 3 ? 0xF << 2 : 7 << 2;
        
        // The mode sits in the top two bits; the first pixel's mode is the reference for detecting
        // mixed modes.
        int mode = ((int)pixBuff.get(0) & 0xC0) >> 6;
        int modeFirstPixel = mode;
        
        for (int i = 0; i < pixBuff.capacity(); ++i) 
        {
            int value = (int)pixBuff.get(i) & 0xffff;
            
            int thl = (value & thlMask) >> 2;
            mode = (value & 0xc0)>>6;
            
            // A pixel whose bit 0 is clear is counted as masked.
            if ((value & 0x0001) == 0)
                ++masked;
            
            if (mode != modeFirstPixel)
                mixedMode = true;
           
            //Check THL
            if (thl != thlValue)
            {
                if (thlValue != -1)
                    defaultThl = false;
                thlValue = thl;
            }
        }
        
        jLblMasked.setText(String.valueOf(masked));
        setThlBits(defaultThl ? thlValue : -1);
        
        // Unless the modes differ, the combo shows the mode of the last pixel scanned, which then
        // equals the first pixel's mode.
        if (mDevInfo.mpxType == 3)
        {
            if (mixedMode)
                mode = MOD_MIXED;
            
            setTpxMode(mode);        
        }
    }    
    
    
    private void refreshBurstMode(){

        if (!mBurstSupported)
            return;
        
        // One-element array used as an output parameter for the native call.
        int[] mode = new int[1];

        if(mFuncs.mpxCtrlGetAcqMode(mDevID, mode) != 0) 
            return;

        jChbBurst.setSelected((mode[0] & 0x1000)  > 0);
    }   
    
    
    private void setBurstMode(boolean on)
    {
        if (!mBurstSupported)
            return;
        
        int[] mode = new int[1];

        if(mFuncs.mpxCtrlGetAcqMode(mDevID, mode) != 0) 
            return;

        // Only bit 0x1000 changes; all other acquisition-mode bits are written back as read.
        if (on)    
            mode[0] |= 0x1000;
        else
        {
        	mode[0] &= ~0x1000;	
        }

        if(mFuncs.mpxCtrlSetAcqMode(mDevID, mode[0]) != 0) 
            return;
        
        // After the mode write, the current polarity is read and written back unchanged; a failure
        // at any step returns silently.
        boolean[] polarity = new boolean[1];
        
        if(mFuncs.mpxCtrlGetPolarity(mDevID, polarity) != 0) 
            return;
        
        if(mFuncs.mpxCtrlSetPolarity(mDevID, polarity[0]) != 0) 
            return;
    }
    
    
    private void setThlBits(int value)
    {                
        // -1 is the marker for pixels with differing threshold bits.
        if (value == -1)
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
    
    
    private void setTpxMode(int mode)
    {
        // Notifications are paused so that setting the model and index does not reach the combo's
        // observer, which would reset the pixel configuration.
        jCmbMode.getObservable().pauseNotifications(true);

        // Modes 0 to 3 use the four-entry model; any other value, such as MOD_MIXED (4), uses the
        // model with "Mixed" at index 4.
        if (mode >=0 && mode <= 3)
        {
            jCmbMode.setModel(mTpxModes);
            jCmbMode.setSelectedIndex(mode);
        }
        else
        {   
            jCmbMode.setModel(mTpxModesEx);
            jCmbMode.setSelectedIndex(mode);
        }

        
        jCmbMode.getObservable().pauseNotifications(false);
    }
    
  
    
    private void setThreshold(int value)
    {
        // The spinner stays in the waiting colour until a DAC callback reports a completed SET.
        jEdtThl.setBackground(DAC_WAIT_COLOR);
       
        // With several chips the spinner is relative: from offset 0 a chip at 300 moves to 305 for
        // value 5, then to 303 when the value changes to 3.
        if (mDevInfo.numberOfChips > 1){
            for (int i=0; i < mDacs.getChipCount(); i++){
                int dacVal = mDacs.getDAC(mThlIndex, i);
                mDacs.setDAC(mThlIndex, i, dacVal + value - mOldThlRelative, false, 0L, null);
            }
            mOldThlRelative = value;
            // The per-chip values above are staged without sending; this call writes all chips at
            // once with one callback.
            mDacs.setDACs(-1, Long.MAX_VALUE, new DACs.DacsCallback()
            {
                @Override
                public void dacsCallback(DACs dacs, DACs.DacRequestType type, int chipNumber) {
                    if (type == DACs.DacRequestType.SET)
                        jEdtThl.setBackground(mDefaultBgColor);
                }
            });
            
        }
        else{
            // A single chip's threshold is written directly as an absolute value.
            mDacs.setDAC(mThlIndex, 0, value, true, Long.MAX_VALUE, new DACs.DacsCallback()
            {
                @Override
                public void dacsCallback(DACs dacs, DACs.DacRequestType type, int chipNumber) {
                    if (type == DACs.DacRequestType.SET)
                        jEdtThl.setBackground(mDefaultBgColor);
                }
            });
        }
    }
    
    
    private void refreshDetailLog()    
    {
        try
        {
            jChbDetailLog.getObservable().pauseNotifications(true);
            
            // LOG_JUST_ERR takes precedence; detail is on when its value is anything other than
            // "TRUE".
            if (mHwInfos.get(LOG_JUST_ERR) != null)
            {
                String logJustErrors = mHwInfos.get(LOG_JUST_ERR);              
                jChbDetailLog.setSelected(logJustErrors != null &&  !logJustErrors.equals("TRUE"));
            }
            else
            {
                // Otherwise detail means LogLevel above 1; a missing or non-numeric level throws
                // and is caught below.
                int logLevel = Integer.valueOf(mHwInfos.get(LOG_LEVEL));
                jChbDetailLog.setSelected(logLevel > 1);
            }     
            
            jChbDetailLog.getObservable().pauseNotifications(false);
        }
        catch(Exception ex){}
    }    
    
    
    private void setDetailLog(boolean detail)
    {
        try
        {
            if (mHwInfos.get(LOG_JUST_ERR) != null)
            {
                // After writing, the checkbox is refreshed from the stored value rather than from
                // the requested one.
                mHwInfos.set(LOG_JUST_ERR, detail ? "FALSE" : "TRUE");
                refreshDetailLog();
            }
            else
            {
                mHwInfos.set(LOG_LEVEL, detail ? "2" : "0");
                refreshDetailLog();
            }            
        }
        catch(Exception ex){
            FileLogger.logException(ex);
        }
    }    
    
    
    private void setTpxClock(double clock)
    {
        // Interface types other than 4 and 5 store the clock as given and display the stored value
        // read back.
        if(mDevInfo.ifaceType != 4 && mDevInfo.ifaceType != 5)
        {
            mHwInfos.set(TPXCLOCK, String.valueOf(clock));
        
            String clockStr = mHwInfos.get(TPXCLOCK);       

            try{
                double clockDbl = Double.valueOf(clockStr);
                jEdtTpxClock.setDoubleValue(clockDbl);
            }catch(Exception ex){}
        }
        else
        {
            // The integer division runs before the logarithm: 40 gives 40/10 = 4 and exponent 2,
            // which reads back as 40, but 25 gives 2 and exponent 1, so the field shows 20.
            int value = (int)Math.round(Math.log((int)clock / 10)/Math.log(2.0));
            mHwInfos.set(TPXCLOCK, String.valueOf(value));
            
            try
            {
                String valueVer = mHwInfos.get(TPXCLOCK);
                value = (int)Math.pow(2.0, Integer.valueOf(valueVer)) * 10;
                jEdtTpxClock.setDoubleValue(value);
            }
            catch(Exception ex){}                        
        }
    }    
    
    
    
    private void addHandlers(){        
        // The bias is written, then read back and shown as stored; a non-numeric stored value
        // leaves the field as typed.
        jEdtBias.addObserver(new Observer<Double>(){            
            @Override
            public void update(Observable<Double> observable, Double bias) {
                mHwInfos.set(BIAS, String.valueOf(bias)); 
                String biasStr = mHwInfos.get(BIAS);       
                try{
                    double biasDbl = Double.valueOf(biasStr);
                    jEdtBias.setDoubleValue(biasDbl);
                }catch(Exception ex){}
            }                        
        });
        
        jEdtThl.addObserver(new Observer<Integer>(){            
            @Override
            public void update(Observable<Integer> observable, Integer thl) {                
                setThreshold(thl);
            }
        });

        jMitShowAdvanced.addObserver(new Observer<Boolean>(){            
            @Override
            public void update(Observable<Boolean> observable, Boolean visible) {
                showAdvancedPanel(visible);
            }
        });	

        jEdtTpxClock.addObserver(new Observer<Double>()
        {            
            @Override
            public void update(Observable<Double> observable, Double clock) {
                setTpxClock(clock);
            }
        });
        
        // The combo display is rebuilt, then the pixel configuration is reset with the chosen mode
        // plus four.
        jCmbMode.addObserver(new Observer<Integer>(){
            @Override
            public void update(Observable<Integer> observable, Integer mode) {
                setTpxMode(mode);
                SharedFuncsNative.resetPixCfgBits(mode + 4, mDevID);
            }
        });
        
        jChbBurst.addObserver(new Observer<Boolean>(){
            @Override
            public void update(Observable<Boolean> observable, Boolean burstOn) {
                setBurstMode(burstOn);
            }
        });    
        
        jChbDetailLog.addObserver(new Observer<Boolean>(){
            @Override
            public void update(Observable<Boolean> observable, Boolean detail) {
                setDetailLog(detail);
            }
        });    


    }
    
        
    /**
     * Entry order must match the MOD_ codes, since the combo index is used as the mode.
     */
    String[] strModes = {"Medipix", "ToT", "1 Hit", "Timepix"};
    String[] strModesEx = {"Medipix", "ToT", "1 Hit", "Timepix", "Mixed"};
    String[] strModesNone = {"-"};
    
    private DefaultComboBoxModel mTpxModes =  new DefaultComboBoxModel(strModes);
    private DefaultComboBoxModel mTpxModesEx =  new DefaultComboBoxModel(strModesEx);
    private DefaultComboBoxModel mTpxModesNone =  new DefaultComboBoxModel(strModesNone);
 
    private DigTestAdvPanel jPnlAdvancePanel;
    
    private JDoubleTextField jEdtBias = new JDoubleTextField(0, mFrame, 0, 500);
    private JDoubleTextField jEdtTpxClock = new JDoubleTextField(0, mFrame, 0, 96);
    private ObservableJIntSpinner jEdtThl = new ObservableJIntSpinner(0, 0, 1023, 1);

    private ObservableJComboBox jCmbMode = new ObservableJComboBox(mTpxModes);
    private ObservableJCheckBox jChbBurst = new ObservableJCheckBox("Burst");
    private ObservableJCheckBox jChbDetailLog = new ObservableJCheckBox("Detail log");

    private JLabel jLblMasked = new JLabel("-");
    private JLabel jLblThlAdj = new JLabel("-");

    private JPopupMenu jMenAdvanced = new JPopupMenu();
    private ObservableJChbMenuItem jMitShowAdvanced = new ObservableJChbMenuItem("Show advance settings");

    private JPanel jPnlInfo;
	
    private void initComponents()
    {
        jChbBurst.setBorder(BorderFactory.createEmptyBorder());
        jChbDetailLog.setBorder(BorderFactory.createEmptyBorder());
                
        // Two rows of three cells: burst, masked label and count, then detail log, THL label and
        // value.
        jPnlInfo = new JPanel(new MigLayout("", "0[] 10 [] 10[]0", "0[]5[]0"));
        
        jPnlInfo.add(jChbBurst, "");
        jPnlInfo.add(new JLabel("Masked:"), "");
        jPnlInfo.add(jLblMasked, "wrap");        
        jPnlInfo.add(jChbDetailLog, "");
        jPnlInfo.add(new JLabel("THL Adj:"), "");
        jPnlInfo.add(jLblThlAdj, "");
    }
	
	
    protected void layoutPanels()
    {
        // The panel is hidden while its children are removed and re-added, and shown again at the
        // end.
        jPnlMainPanel.setVisible(false);
        
        jPnlMainPanel.removeAll();
        
        boolean showAdvP = jMitShowAdvanced.isSelected();
        
        // The advanced layout has a third row for the advanced panel.
        if(showAdvP)
            jPnlMainPanel.setLayout(new MigLayout("", " 5[]r[]r[]r[] 10[]10[]5", "5[]r[]r[]5"));
        else
            jPnlMainPanel.setLayout(new MigLayout("", " 5[]r[]r[]r[] 10[]10[]5", "5[]r[]5"));
        
        jPnlMainPanel.add(new JLabel("Bias:"), "");
        jPnlMainPanel.add(new JLabel("Clock:"), "");
        
        if (mDevInfo.numberOfChips > 1)
            jPnlMainPanel.add(new JLabel("Rel. THL:"), "");
        else
            jPnlMainPanel.add(new JLabel("THL:"), "");
        
        jPnlMainPanel.add(new JLabel("Mode:"), "");
        
        // The info panel spans both rows of labels and editors; "wrap" starts the editor row.
        jPnlMainPanel.add(jPnlInfo, "wrap, spany 2");
        
        jPnlMainPanel.add(jEdtBias , "w 50::");
        jPnlMainPanel.add(jEdtTpxClock, "w 50::");        
        jPnlMainPanel.add(jEdtThl, "w 50::");
        jPnlMainPanel.add(jCmbMode, showAdvP ? "wrap, w ::110" : "w ::110");
        
        // The advanced panel exists here, because showAdvancedPanel creates it before running this
        // method.
        if (showAdvP)
            jPnlMainPanel.add(jPnlAdvancePanel, "span7, grow");
        
        jPnlMainPanel.setVisible(true);
    }

	
    private void initMenus()
    {	        
        jMenAdvanced.add(jMitShowAdvanced);
    }
   
	
    protected JPopupMenu getPanelPopupMenu(){
        return jMenAdvanced;
    }
	

    public void showAdvancedPanel(boolean visible)
    {
        jMitShowAdvanced.setSelected(visible);

        // The advanced panel is created on first use and kept afterwards, so its state survives
        // being hidden.
        if (jPnlAdvancePanel == null)
            jPnlAdvancePanel = new DigTestAdvPanel(mDevID, mDevInfo);
        jPnlAdvancePanel.onVisibleChange(visible);

        // Relayout and frame packing are queued on the Swing thread because callers may run on
        // other threads.
        SharedFuncs.runInSwingThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                layoutPanels();
                mFrame.pack();            
                jPnlMainPanel.revalidate();
                jPnlMainPanel.validate();
                jPnlMainPanel.repaint();
            }            
        });
    }
}
