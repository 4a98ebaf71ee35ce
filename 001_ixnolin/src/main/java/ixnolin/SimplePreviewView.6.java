package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.easyapi.HwInfos;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.preview.MpxFrame;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

public class SimplePreviewView extends DevView {
    
    public static String language;
    
    private static PixelmanFuncsInterface mFuncs = SimplePreview.mFuncs;
    
    private String deviceType; /* uložím si jeho type kvůli odlišnosti filedevice a dalším */
    
    private JMenuItem menuFileSaveMeasurement = new javax.swing.JMenuItem();
    private JMenuItem menuFileExportPicture = new javax.swing.JMenuItem();
    private JMenuItem menuFileExportAllPictures = new javax.swing.JMenuItem();
    private JMenuItem menuToolsPictureHistogram = new javax.swing.JMenuItem();
    
    // zde jsou položky menu, které reálně ovlivňují práci programu (vždy aktuální hodnota)
    private JRadioButtonMenuItem menuOptionsMpxmodeMedipix = new javax.swing.JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuOptionsMpxmodeTimepix = new javax.swing.JRadioButtonMenuItem();
    private JRadioButtonMenuItem menuOptionsAnalysisOff;

    // analysis
    
    private long analysis_total;
    private long analysis_dots;
    private long analysis_smallblobs;
    private long analysis_curlytracks;
    private long analysis_heavyblobs;
    private long analysis_heavytracks;
    private long analysis_straighttracks;
    
    // ikona tlacitka Start
    private URL imageURL;
    private ImageIcon icon;
    
    // nacteny frame
    private MpxFrame workFrame = new MpxFrame(mFuncs); // pracovni frame, ktery je zobrazen v plose
    
    // ostatní proměnné
    private int deviceID;
    private MpxFrame intFrame; /* pouziva se pro scitani framu (integralni frame) */
    private ArrayList IDlist=new ArrayList(10); /* seznam ID nactenych framu */
    private int frameNumber; /* cislo frame, ktere se prave zobrazuje */
    private boolean measurementRun=false; /* zda probiha mereni */
    private boolean start_state=true; /* stav tlaciku Start - zda probiha mereni,preflight checks,... */
    private boolean observe=true; /* zda lze aktivovat buttony */
    Timer TIM;
    private Rectangle rctgSelection=new Rectangle();
    
    // histogramy a jejich pozorovatele
    private OnlineVolumeHistogramObserver hVolObs;
    OnlineVolumeHistogram vHist;
    private OnlineVolumesHistogramObserver hVolAllObs;
    OnlineVolumesHistogram vAllHist;
    private OnlineSizesHistogramObserver hSizeAllObs;
    OnlineSizesHistogram sAllHist;
    private OnlineSizeHistogramObserver hSizeObs;
    OnlineSizeHistogram sHist;
    private OnlineRateHistogramObserver hRateObs;
    OnlineRateHistogram rHist;
    private OnlineEnergyHistogramObserver hEnergyObs;
    OnlineEnergyHistogram eHist;
    
    private boolean threadInteruption=false;
    private boolean frameIsIntegral=false;
    
    // ovladaci prvky GUI
    private JLabel lblWarning;
    private JCheckBox chboxRun2End=new JCheckBox();
    private JCheckBox chboxIntegral=new JCheckBox();
    private JSpinner spinAcqCount;
    private JDoubleTextField txtfAcqTime;
    private JDoubleTextField txtFDelay;
    private JLabel lblProgress=new JLabel("0/"+sttExpCount);
    private JTable tabInfo=new JTable(new DefaultTableModel(tabData.innerData, tabData.header));
    private JButton btnStart;
    private JButton btnFLeft;
    private JButton btnFRight;
    private JIntTextField txtFframe;
    private JProgressBar progress=new JProgressBar();
    private JSlider slidFrameSelect=new JSlider();

    public class thrMeasurement extends Thread {
        /* trida pro spusteni mereni v separatnim threadu od GUI */
        
        int absoluteFrameNumber=1; /* absolutni cislo framu od zacatku mereni */
        
        public void run() {
            lockBasicControls();
            closeFrames();
            ArrayList acqPars=getAcqPars();
            measurement(acqPars);
            threadEnd();
        }

        /**
         * Overridden so that interrupt() only resets the GUI and run state through threadEnd.
         * Thread's own interrupt flag is never set, so the loop stops through measurementRun
         * becoming false.
         */
        @Override
        public void interrupt() {
            threadEnd();
        }
        
        // casti rutiny s mereni
        
        private void lockBasicControls() {
            /* uzamkne urcite controly behem mereni */
            btnFLeft.setEnabled(false);
            txtFframe.setEnabled(false);
            btnFRight.setEnabled(false);
            txtFframe.setText("1");} /* side effect - aktuální snímek nastaví na první */
        
        private void closeFrames() {
            /* zavre framy v Pixelmanu */
            long[] refCount=new long[1];
            //pokud prave existuji nejake normalni framy (a vubec nejsou framy z integraliky)
            if ((IDlist.size()>0)&&(!frameIsIntegral)) {
                for (int i=0; i<IDlist.size(); i++) {
                    mFuncs.closeFrame((int)IDlist.get(i), refCount);}
                // uzavřít nahrané v globální DLL
                mFuncs.mpxCtrlCloseFrames(deviceID);}
            // The list is always cleared, even in integral mode, so a new run starts indexing from
            // 0.
            IDlist.clear();
            System.gc();
            /* reset click analysis counters */
            analysis_total=0;
            analysis_dots=0;
            analysis_smallblobs=0;
            analysis_curlytracks=0;
            analysis_heavyblobs=0;
            analysis_heavytracks=0;
            analysis_straighttracks=0;}
        
        private ArrayList getAcqPars() {
            /* uchovava parametry akvizice */
            ArrayList acqPars=new ArrayList();
            // Clearing start_state marks the Start button as being in its running or preflight
            // state from this point on.
            start_state=false;
            // pocet framu
            int acqCount=(Integer)spinAcqCount.getValue();
            acqPars.add(0,acqCount);
            // doba akvizice zadana uzivatelem
            double acqTime=txtfAcqTime.getDoubleValue();
            acqPars.add(1,acqTime);
            // kratka pauza mezi akvizicemi zadana uzivatelem
            double delay_in;
            try {delay_in=txtFDelay.getDoubleValue();}
            catch (NumberFormatException err) {delay_in=0;}
            // A negative or unparsable delay becomes 0. Otherwise seconds are turned into
            // milliseconds, for example 0.25 becomes 250.
            if (delay_in<0) {delay_in=0;} else {delay_in*=1000;}
            int delay=(int) Math.round(delay_in);
            acqPars.add(2,delay);
            //nastavi progressbar spravny maximalni rozsah
            progress.setVisible(true);
            progress.setMaximum(acqCount);
            //kontrola konfigurace detektoru v rezimu Medipix
            boolean isFullyConfigured[]=new boolean[1];
            long[] configParts=new long[1];
            SimplePreview.mFuncs.mpxCtrlGetConfigInfo(deviceID, isFullyConfigured, configParts);
            // The configuration warning applies only in Medipix mode. In Timepix mode the label is
            // left as it was.
            if ((isFullyConfigured[0]==true)&&(menuOptionsMpxmodeMedipix.isSelected())) {
                lblWarning.setVisible(false);}
             else if ((isFullyConfigured[0]==false)&&(menuOptionsMpxmodeMedipix.isSelected())) {
                lblWarning.setVisible(true);
                lblWarning.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_WARNING_MEDIPIX"));}
            //kontrola kalibrace
            int[] calibType=new int[1];
            int[] matrixCount=new int[1];
            mFuncs.getCalibrationType(deviceID, 0, calibType, matrixCount);
            // Calibration type 0 with no matrices is taken as "uncalibrated", and the warning is
            // shown in either mode.
            if ((calibType[0]==0)&&(matrixCount[0]==0)) {
                lblWarning.setVisible(true);
                lblWarning.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_WARNING"));}
            //konec kontroly kalibrace
            return acqPars;}
        
        private void measurement(ArrayList acqPars) {
            /* vlastni mereni - vse okolo kresleni a zobrazovani je ve zvlastni casti */
            
            long refCount[]=new long[1];
            int ID_input[]=new int[1];
            int ID_output[]=new int[1];
            int res;
            
            if (chboxIntegral.isSelected()) {
                // The integral frame takes its size from workFrame, so a frame must already have
                // been loaded into workFrame.
                intFrame.createFrame(workFrame.getWidth(), workFrame.getHeight(), 267, "integral frame", "preview");}            
            // Runs acqCount+1 passes at most: x goes 0..acqCount. On the last pass, x equals
            // acqCount and is used only when Run2End is checked, to recycle the oldest frame.
            // Otherwise the loop ends through threadEnd clearing measurementRun when x reaches
            // acqCount.
            for (int x=0;(x<=(Integer)acqPars.get(0))&&(measurementRun);) {
                frameIsIntegral=false;
                if (x==(Integer)acqPars.get(0) && (chboxRun2End.isSelected()==true)) { /*po dosazeni poctu framu se maze nejstarsi frame - DELOLD*/
                    progress.setIndeterminate(true);
                    progress.setStringPainted(false);
                    // Rolling mode holds x at acqCount-1 so the new frame is inserted at the last
                    // slot after the oldest is removed. For example, with acqCount=5, IDlist keeps
                    // 5 IDs and every new one goes to index 4.
                    x--; /*behem mazani x stale odpovida posledni DELOLD strance - pokud by bylo +1, zacala by se naplnovat nova stranka!*/
                    // The oldest frame is closed before its ID is dropped from IDlist, so the list
                    // stays at most acqCount long while acquisition repeats indefinitely.
                    mFuncs.closeFrame((int)IDlist.get(0), refCount);
                    IDlist.remove(0);
                    System.gc();}
                progress.setValue(x); /*nastaveni progressbaru*/
                int rc=mFuncs.mpxCtrlPerformFrameAcq(deviceID, 1, (Double)acqPars.get(1), 0L, "");
                // A nonzero result from a filedevice means the file has no more frames. The run
                // ends and the user is told, instead of reconnecting in a loop.
                if ((rc!=0)&&(deviceType.startsWith("filedevice"))&&(measurementRun)) { /*filedevice dosáhl konce souboru*/
                    threadEnd();
                    JOptionPane.showMessageDialog(mFrame, ResourceBundle.getBundle(language).getString("MSG_NO_FRAMES"));}
                 else if ((rc!=0)&&(measurementRun)) { /*ostatní error*/
                    try {
                        Thread.sleep(100);} /*kratka pauza pred opetovnym pripojenim*/
                     catch (InterruptedException ex) {
                        Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);}
                    mFuncs.mpxCtrlReconnectMpx(deviceID);}                
                // Only a successful acquisition adds an ID at index x. The steps after this block
                // still read IDlist.get(x), which needs an entry at x.
                if (rc==0) {
                    mFuncs.mpxCtrlGetFrameID(deviceID, 0, ID_input);
                    /* v rezimu Timepix se pouzije kalibrovany frame */
                    if (menuOptionsMpxmodeTimepix.isSelected()) {
                        //pri vyjimce se kalibrace po kratke pauze zopakuje
                        try {res=mFuncs.getCalibratedFrame(deviceID, ID_input[0], ID_output, 0.0);}
                        catch (Exception ex) {
                            try {Thread.sleep(150);}
                            catch (InterruptedException ex1) {
                                Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex1);}
                            res=mFuncs.getCalibratedFrame(deviceID, ID_input[0], ID_output, 0.0);}
                        if (res==0) {
                            IDlist.add(x, ID_output[0]);}
                         else {
                            IDlist.add(x, ID_input[0]);
                            mFuncs.openFrame(ID_input[0], refCount);}}
                     else {
                        IDlist.add(x, ID_input[0]);
                        mFuncs.openFrame(ID_input[0], refCount);}
                    workFrame.loadFrameFromID((int)IDlist.get(x));}
                // zjisti, ktera okna histogramu existuji
                boolean histVExist;
                // An observer field is null until its histogram window has been created. The
                // NullPointerException is taken as "window not open".
                try {histVExist=hVolObs.getExists();} catch (NullPointerException ex) {histVExist=false;}
                boolean histVAllExist;
                try {histVAllExist=hVolAllObs.getExists();} catch (NullPointerException ex) {histVAllExist=false;}
                boolean histSExist;
                try {histSExist=hSizeObs.getExists();} catch (NullPointerException ex) {histSExist=false;}
                boolean histSAllExist;
                try {histSAllExist=hSizeAllObs.getExists();} catch (NullPointerException ex) {histSAllExist=false;}
                boolean histRExist;
                try {histRExist=hRateObs.getExists();} catch (NullPointerException ex) {histRExist=false;}                
                boolean histTotalEnergyExist;
                try {histTotalEnergyExist=hEnergyObs.getExists();} catch (NullPointerException ex) {histTotalEnergyExist=false;}                
                if (menuOptionsAnalysisOff.isSelected()==false) {
                    JSelectedAnalysis analyze=new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
                    ArrayList lstAnalysis=analyze.getAnalysis();
                    fillAnalysisTableBySelection(lstAnalysis);
                    getAllFramesAnalysis(lstAnalysis);
                    // The size spectrum is computed once and shared by both size histograms. The
                    // volume spectrum below is requested separately for each window.
                    if (histSAllExist || histSExist) {
                        ArrayList lstSizeSpectrum=analyze.getFrameSpectra("size");
                        if (histSAllExist) {
                            hSizeAllObs.setHistData(lstSizeSpectrum);
                            sAllHist.update(hSizeAllObs, null);}
                        if (histSExist) {
                            hSizeObs.setHistData(lstSizeSpectrum);
                            sHist.update(hSizeObs, null);}}
                    if (histVAllExist || histVExist) {
                        if (histVAllExist) {
                            hVolAllObs.setHistData(analyze.getFrameSpectra("volume"));
                            vAllHist.update(hVolAllObs, null);}
                        if (histVExist) {
                            hVolObs.setHistData(analyze.getFrameSpectra("volume"));
                            vHist.update(hVolObs, null);}}
                    if (histRExist) {
                        hRateObs.setHistData(lstAnalysis);
                        rHist.update(hRateObs, null);}}
                // The total energy histogram is fed even when analysis is turned off, because it
                // needs only workFrame.getTotal(0).
                if (histTotalEnergyExist) {
                    ArrayList lstTotalEnergy=new ArrayList();
                    lstTotalEnergy.add(Double.valueOf(workFrame.getTotal(0)));
                    hEnergyObs.setHistData(lstTotalEnergy);
                    eHist.update(hEnergyObs, null);}
                /*-- pro integraliku --*/
                try {Thread.sleep((int)acqPars.get(2));} catch (Exception e) {/* prerusena thread GUImi */}  /*kratka pauza mezi akvizicemi, prerusitelna GUImi */
                // Each acquired frame is added to intFrame and then closed. Afterwards IDlist
                // holds IDs of closed frames, which frameIsIntegral marks so that closeFrames does
                // not close them again.
                if (chboxIntegral.isSelected() && !threadInteruption) {
                    intFrame.addToFrame((int)IDlist.get(x));
                    workFrame.loadFrameFromID(intFrame.getFrameID());
                    long[] ref=new long[1];
                    mFuncs.closeFrame((int)IDlist.get(x), ref); /*pricteny frame se uzavre*/
                    frameIsIntegral=true;}
                /*-- konec integraliky --*/
                getParameters();
                // During a run the displayed frame number is the count of frames held, so it
                // tracks the newest frame.
                txtFframe.setText(String.valueOf(IDlist.size()));
                tabInfo.setValueAt(String.valueOf(absoluteFrameNumber),7,1);
                lblProgress.setText(String.valueOf(x+1)+"/"+(Integer)acqPars.get(0));
                show_picture();
                x++;
                absoluteFrameNumber++;
                // Without Run2End the run stops after acqCount frames. With Run2End, x reaches
                // acqCount and the next pass enters the rolling branch.
                if (x==(Integer)acqPars.get(0) && (chboxRun2End.isSelected()==false)){
                    threadEnd();}}}
        
        private void threadEnd() {
            /* provádí posledni kroky spolecne jak pro start tak synchronizaci GUI pro stop */
            TIM.stop();
            progress.setIndeterminate(false);
            progress.setStringPainted(true);
            progress.setVisible(false);
            measurementRun=false;
            start_state=true;
            /* nastaveni GUI */
            menuFileSaveMeasurement.setEnabled(true);
            menuFileExportPicture.setEnabled(true);
            menuFileExportAllPictures.setEnabled(true);
            // The Start icon is reloaded from the classpath on every stop. If the resource is
            // missing, getResource returns null and the ImageIcon constructor throws.
            ClassLoader cldr = this.getClass().getClassLoader();
            imageURL = cldr.getResource("ixnolin/icons/icoStart.jpg");
            icon = new javax.swing.ImageIcon(imageURL);
            btnStart.setIcon(icon);
            activate_controls();
            // txtFframe holds a 1-based number, while frameNumber is 0-based.
            frameNumber=Integer.parseInt(txtFframe.getText())-1;
            lblWarning.setVisible(false);
            /* nastaveni slideru podle nacteneho poctu framu*/
            slidFrameSelect.setMinimum(1);
            // The slider maximum is changed only when frames exist. An empty run leaves the
            // previous maximum in place.
            if (IDlist.size()>0) {
                    slidFrameSelect.setMaximum(IDlist.size());
                    slidFrameSelect.setValue(IDlist.size());}
            //u filedevice se znovu nastavi cesta k souboru
            if (deviceType.startsWith("filedevice")) {
            // For a filedevice the stored path is read and written back unchanged, so the file
            // source is set up again for the next run.
            HwInfos info = HwInfos.create(deviceID);
            String path=info.get(0);
            info.set(0, path);}
            // In integral mode there is only the summed frame, so frame navigation is locked at 1.
            if (chboxIntegral.isSelected()) {
                    txtFframe.setText("1");
                    txtFframe.setEnabled(false);
                    slidFrameSelect.setEnabled(false);
                    slidFrameSelect.setValue(0);}                
            menuToolsPictureHistogram.setEnabled(true);
            System.gc();
            observe=true;
            btnStart.setEnabled(true);
            // The wait cursor set by LoadFile is cleared here too, because a run can end either
            // way.
            mFrame.setCursor(Cursor.DEFAULT_CURSOR);}} // konec thrMeasurement
    
    /* trida pro spusteni nacitani dat ve zvlastnim threadu a aby neblokovala GUI */
    public class LoadFile extends Thread {
        
        private volatile String path;
        
        public LoadFile(String p) {
            super();
            this.path=p;}
        
        /**
         * Loading runs off the event thread. Controls stay disabled until loadAndAnalyze and
         * show_picture have returned, so the user cannot start a run on a half-loaded set.
         */
        public void run() {
            mFrame.setCursor(Cursor.WAIT_CURSOR);
            deactivateControls();
            btnFLeft.setEnabled(false);
            btnFRight.setEnabled(false);
            btnStart.setEnabled(false);
            txtFframe.setEnabled(false);
            loadAndAnalyze(path);
            show_picture();
            activate_controls();
            btnFLeft.setEnabled(true);
            btnFRight.setEnabled(true);
            btnStart.setEnabled(true);
            txtFframe.setEnabled(true);
            txtFframe.setText("1");
            mFrame.setCursor(Cursor.DEFAULT_CURSOR);}}
    
} // konec třídy SimplePreviewView
