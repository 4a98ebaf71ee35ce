package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.easyapi.HwInfos;
import cz.renvelin.pixelman.shared.mpxutils.HwInfoItemMgr;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Device view for the simple preview window. The static stt* fields hold the user's last settings,
 * and every listener in this class keeps them in step with the controls.
 */
public class SimplePreviewView extends DevView {
//stored settings
    private static boolean sttFiniteCounts;
    private static boolean sttIntegralMode;
	private static int sttExpCount;
	private static double sttExpTime;
	private static double sttDelay;
	private static String sttMpxMode;
	private static final int[] sttSliderMin = new int[3];
	private static final int[] sttSliderMax = new int[3];
	private static int sttColorMap;
	private static boolean sttAutoRange;
	private static int sttRange;
	private static int sttAnalysis;
	private static boolean sttMirror;
	private static int sttRotate;
	private static boolean sttShowGrid;
	private static boolean sttOverWarn;
	private static boolean sttUnderWarn;
	private static String sttLastDir;
	private static String sttLanguage;
	public static String language;

	private static PixelmanFuncsInterface mFuncs = SimplePreview.mFuncs;
	private JSPFunctions jspFuncs = new JSPFunctions();

//device object
	private String deviceType;
	private String deviceName;

//components for device menu
	private JCheckBoxMenuItem menuViewMirror = new JCheckBoxMenuItem();
	private JRadioButtonMenuItem menuView0 = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem menuView90 = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem menuView180 = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem menuView270 = new JRadioButtonMenuItem();
	private JCheckBoxMenuItem menuViewGrid = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem menuViewWarningUnder = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem menuViewWarningOver = new JCheckBoxMenuItem();
	private JMenuItem menuFileLoad = new JMenuItem();
	private JMenuItem menuFileSave = new JMenuItem();
	private JMenuItem menuFileSetFDFile = new JMenuItem();
	private JMenuItem menuFileSetFDPath = new JMenuItem();
	private JMenuItem menuFileSaveMeasurement = new JMenuItem();
	private JMenuItem menuFileExportPicture = new JMenuItem();
	private JMenuItem menuFileExportAllPictures = new JMenuItem();
	private JMenuItem menuFileRestart = new JMenuItem();
	private JMenuItem menuFileExit = new JMenuItem();
	private JMenuItem menuToolsHistogramsSizes = new JMenuItem();
	private JMenuItem menuToolsHistogramsAllSizes = new JMenuItem();
	private JMenuItem menuToolsHistogramsVolumes = new JMenuItem();
	private JMenuItem menuToolsHistogramsAllVolumes = new JMenuItem();
	private JMenuItem menuToolsHistogramsRate = new JMenuItem();
	private JMenuItem menuToolsHistogramTotalEnergy = new JMenuItem();
	private JMenuItem menuToolsHistogramsAll = new JMenuItem();
	private JMenuItem menuToolsPictureHistogram = new JMenuItem();
	private JCheckBoxMenuItem menuToolsIntegralFrame = new JCheckBoxMenuItem();
	private JMenuItem menuToolsSnapshot = new JMenuItem();
	private JRadioButtonMenuItem menuOptionsSourceAm = new JRadioButtonMenuItem("241 Am");
	private JRadioButtonMenuItem menuOptionsSourceUraniumGlass = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem menuOptionsSourceElectrode = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem menuOptionsSourceOther = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem menuOptionsMpxmodeMedipix = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem menuOptionsMpxmodeTimepix = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem menuOptionsAnalysisBasic;
	private JRadioButtonMenuItem menuOptionsAnalysisExtend;
	private JRadioButtonMenuItem menuOptionsAnalysisOff;
	private JMenuItem menuOptionsBias = new JMenuItem();
	private JMenuItem menuOptionsRestoreSettings = new JMenuItem();
	private JRadioButtonMenuItem menuOptionsLanguageEN = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem menuOptionsLanguageCZ = new JRadioButtonMenuItem();
	private JMenuItem menuHelpMX10Web = new JMenuItem();
	private JMenuItem menuHelpHelp = new JMenuItem();
	private JMenuItem menuHelpAbout = new JMenuItem();

//ikony
	private URL imageURL;
	private ImageIcon icon;

//pomocne objekty
	private MpxFrame workFrame = new MpxFrame(mFuncs);
	private int deviceID;
	private ArrayList IDlist = new ArrayList(10);
	private int frameNumber;
	private boolean measurementRun = false;
	private boolean start_state = true;			//GUI - state of button
	private boolean observe = true;
	private Dimension minDim = new Dimension();
	private JComponent transferComponent;
	private static boolean extend_analysis = false;
	private long startTime;
	Timer TIM;

	private void listeners(){
//Window closing - listener
		mFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitFunction();
			}
		});

//action listeners - MENU FILE
		menuFileLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				// Opening a file starts from the last used directory. A cancelled dialog leaves
				// null as the selected file, and nothing is loaded.
				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				dialog.show(true, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_LOAD"), OpenSaveFileDialog.ASCII_MATRIX);

				String path = String.valueOf(dialog.getDialog().getSelectedFile());

				if (dialog.getDialog().getSelectedFile() != null){
					sttLastDir = OpenSaveFileDialog.getLastDirectory();
					(new LoadFile(path)).start();
				}
			}
		});

		menuFileSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveFrame();
			}
		});

		menuFileSetFDFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SET_FILEDEV_FILE"), OpenSaveFileDialog.ASCII_MATRIX);

				String cesta = String.valueOf(dialog.getDialog().getSelectedFile());

				if (dialog.getDialog().getSelectedFile() != null){
					sttLastDir = OpenSaveFileDialog.getLastDirectory();
					// The chosen file is written as hardware info item 0. The frame count is only
					// read after that write succeeds.
					HwInfos info = HwInfos.create(deviceID);
					boolean rc = info.set(0, cesta);
					if (rc == true){
						int[] FC = new int[1];
						mFuncs.getFrameCount(cesta, FC);
					}
				}
			}
		});

		menuFileSetFDPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				String cesta = OpenSaveFileDialog.showDirectorySelectDialog(mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SET_FILEDEV_PATH"));

				if (cesta != null){
					sttLastDir = cesta;
					HwInfos info = HwInfos.create(deviceID);
					info.set(0, cesta);
				}
			}
		});

		menuFileSaveMeasurement.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAllFrames2File();
			}
		});

		menuFileExportPicture.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				dialog.show(false, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_SAVE2FILE"), OpenSaveFileDialog.PNG_FILE);

				String cesta = String.valueOf(dialog.getDialog().getSelectedFile());

				if (dialog.getDialog().getSelectedFile() != null){
					sttLastDir = OpenSaveFileDialog.getLastDirectory();
					// When no file with the typed name exists, ".png" is appended. An existing
					// file is overwritten as named, but only after the user confirms.
					boolean exists = (new File(cesta)).exists();
					if(exists)
					{
						int response = JOptionPane.showConfirmDialog(mParentFrame, ResourceBundle.getBundle(language).getString("MSG_FILE_EXISTS"), ResourceBundle.getBundle(language).getString("MSG_CONNFIRM_SAVE"), JOptionPane.YES_NO_OPTION);
						if(response == JOptionPane.YES_OPTION)
						{
							JMpxPicture obraz = new JMpxPicture();
							obraz = Picture.getPicture(0);
							obraz.saveImage(cesta, mFrame.getWidth(), mFrame.getHeight(), 2, 3);
						}
					}
					else
					{
						JMpxPicture obraz = new JMpxPicture();
						obraz = Picture.getPicture(0);
						obraz.saveImage(cesta+".png", mFrame.getWidth(), mFrame.getHeight(), 2, 3);
					}

				}
			}
		});

		menuFileExportAllPictures.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				(new export_all_pictures()).start();
			}
		});

		menuFileRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				mFuncs.mpxCtrlReviveMpxDevice(deviceID);
			}
		});

		menuFileExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitFunction();
			}
		});

//action listeners - MENU VIEW
		menuViewMirror.addActionListener(new ActionListener() {
			ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				// Both the menu item and the mirror button set the mirror and grid icons and
				// state, so the two stay in step.
				if (menuViewMirror.isSelected()){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror2.jpg");
					icon = new ImageIcon(imageURL);
					btnMirror.setIcon(icon);
					menuViewMirror.setSelected(true);

					setMirrored(0, true);
				}else if (menuViewMirror.isSelected() == false){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror.jpg");
					icon = new ImageIcon(imageURL);
					btnMirror.setIcon(icon);
					menuViewMirror.setSelected(false);

					setMirrored(0, false);
				}
			}
		});

		menuView0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotation(0, 0);
			}
		});

		menuView90.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotation(0, 90);
			}
		});

		menuView180.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotation(0, 180);
			}
		});

		menuView270.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRotation(0, 270);
			}
		});

		menuViewGrid.addActionListener(new ActionListener() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				if (menuViewGrid.isSelected()){
					setGridVisible(0, true);

					imageURL = cldr.getResource("ixnolin/icons/icoGrid2.jpg");
					icon = new ImageIcon(imageURL);
					btnGrid.setIcon(icon);
				}else if (menuViewGrid.isSelected() == false){
					setGridVisible(0, false);

					imageURL = cldr.getResource("ixnolin/icons/icoGrid.jpg");
					icon = new ImageIcon(imageURL);
					btnGrid.setIcon(icon);
				}
			}
		});

		menuViewWarningUnder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				show_picture();
			}
		});

		menuViewWarningOver.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				show_picture();
			}
		});

//action listeners - MENU TOOLS
		menuToolsHistogramsSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When the run-to-end box is off, the histogram is built from the stored frames on
				// a separate thread. When it is on, an online histogram window is opened instead.
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_sizes()).start();
				}else{
					boolean exist;
					// A null observer means no window has been opened yet. The
					// NullPointerException is caught and read as "no window exists", so each
					// online window opens only once.
					try{
						exist = hSizeObs.getExists();
					}catch(NullPointerException ex){
						exist = false;
					}
					if(exist == false){
						sHist = new OnlineSizeHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("HIST_WINDOW_NAME")+" - Online, "+deviceName);
						sHist.setVisible(true);
						hSizeObs = new OnlineSizeHistogramObserver(sHist);
						sHist.setObserver(hSizeObs);
						hSizeObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_all_sizes()).start();
				}else{
					boolean exist;
					try{
							exist = hSizeAllObs.getExists();
					}catch(NullPointerException ex) {
							exist = false;
					}
					if(exist == false){
							sAllHist = new OnlineSizesHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("ALL_SIZE_HIST_WINDOW_NAME")+" - Online, "+deviceName);
							sAllHist.setVisible(true);
							hSizeAllObs = new OnlineSizesHistogramObserver(sAllHist);
							sAllHist.setObserver(hSizeAllObs);
							hSizeAllObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsVolumes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_volumes()).start();
				}else{
					boolean exist;
					try{
						exist = hVolObs.getExists();
					}catch(NullPointerException ex) {
						exist = false;
					}
					if(exist == false){
						vHist = new OnlineVolumeHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("HIST_VOUME_WINDOW_NAME")+" - Online, "+deviceName);
						vHist.setVisible(true);
						hVolObs = new OnlineVolumeHistogramObserver(vHist);
						vHist.setObserver(hVolObs);
						hVolObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsAllVolumes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_all_volumes()).start();
				}else{
					boolean exist;
					try{
						exist = hVolAllObs.getExists();
					}catch(NullPointerException ex) {
						exist = false;
					}
					if(exist == false){
						vAllHist = new OnlineVolumesHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("ALL_VOLUMES_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						vAllHist.setVisible(true);
						hVolAllObs = new OnlineVolumesHistogramObserver(vAllHist);
						vAllHist.setObserver(hVolAllObs);
						hVolAllObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramTotalEnergy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if(chboxRun2End.isSelected() == false){
					(new create_histogram_totalEnergy()).start();
				}else{
					boolean exist;
					try{
						exist = hEnergyObs.getExists();
					}catch(NullPointerException ex) {
						exist = false;
					}
					if(exist == false){
						eHist = new OnlineEnergyHistogram(ResourceBundle.getBundle(language).getString("HIST_TOTAL_ENERGY_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						eHist.setVisible(true);
						hEnergyObs = new OnlineEnergyHistogramObserver(eHist);
						eHist.setObserver(hEnergyObs);
						hEnergyObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsRate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					create_histogram_rate thrCreateHistRate = new create_histogram_rate();
					// run() is called directly, so this histogram is built on the event thread
					// rather than on a thread of its own.
					thrCreateHistRate.run();
				}else{
					boolean exist;
					try{
						exist = hRateObs.getExists();
					}catch(NullPointerException ex) {
						exist = false;
					}
					if(exist == false){
						rHist = new OnlineRateHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("HIST_RATE_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						rHist.setVisible(true);
						hRateObs = new OnlineRateHistogramObserver(rHist);
						rHist.setObserver(hRateObs);
						hRateObs.setExists(true);
					}
				}
			}
		});

		menuToolsHistogramsAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chboxRun2End.isSelected() == false){
					// The four histograms are built one after another. Each thread is joined
					// before the next one starts, all on the event thread.
					if(IDlist.isEmpty() == false){
						create_histogram_all_sizes histSizes = new create_histogram_all_sizes();
						histSizes.start();
						try {
							histSizes.join();
						} catch (InterruptedException ex) {
							Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
						}

						create_histogram_all_volumes histVol = new create_histogram_all_volumes();
						histVol.start();
						try {
							histVol.join();
						} catch (InterruptedException ex) {
							Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
						}

						create_histogram_rate histRate = new create_histogram_rate();
						histRate.start();
						try {
							histRate.join();
						} catch (InterruptedException ex) {
							Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
						}

						create_histogram_totalEnergy histEnergy = new create_histogram_totalEnergy();
						histEnergy.start();
						try {
							histEnergy.join();
						} catch (InterruptedException ex) {
							Logger.getLogger(SimplePreviewView.class.getName()).log(Level.SEVERE, null, ex);
						}
					}else{
						JOptionPane.showMessageDialog(mFrame, ResourceBundle.getBundle(language).getString("MSG_NO_HIST_DATA"));
					}
				}else{
					boolean rateExist, volumesExist, sizeExist, energyExist;
					try{rateExist = hRateObs.getExists();}catch(NullPointerException ex) {rateExist = false;}
					try{volumesExist = hVolAllObs.getExists();}catch(NullPointerException ex) {volumesExist = false;}
					try{sizeExist = hSizeAllObs.getExists();}catch(NullPointerException ex) {sizeExist = false;}
					try{energyExist = hEnergyObs.getExists();}catch(NullPointerException ex) {energyExist = false;}

					if(rateExist == false){
						rHist = new OnlineRateHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("HIST_RATE_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						rHist.setVisible(true);
						hRateObs = new OnlineRateHistogramObserver(rHist);
						rHist.setObserver(hRateObs);
						hRateObs.setExists(true);
					}
					if(volumesExist == false){
						vAllHist = new OnlineVolumesHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("ALL_VOLUMES_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						vAllHist.setVisible(true);
						hVolAllObs = new OnlineVolumesHistogramObserver(vAllHist);
						vAllHist.setObserver(hVolAllObs);
						hVolAllObs.setExists(true);
					}
					if(sizeExist == false){
						sAllHist = new OnlineSizesHistogram(getRadiationSource(),extend_analysis,ResourceBundle.getBundle(language).getString("ALL_SIZE_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						sAllHist.setVisible(true);
						hSizeAllObs = new OnlineSizesHistogramObserver(sAllHist);
						sAllHist.setObserver(hSizeAllObs);
						hSizeAllObs.setExists(true);
					}
					if(energyExist == false){
						eHist = new OnlineEnergyHistogram(ResourceBundle.getBundle(language).getString("HIST_TOTAL_ENERGY_HIST_WINDOW_NAME")+" - Online, "+deviceName);
						eHist.setVisible(true);
						hEnergyObs = new OnlineEnergyHistogramObserver(eHist);
						eHist.setObserver(hEnergyObs);
						hEnergyObs.setExists(true);
					}
				}
			}
		});

		menuToolsPictureHistogram.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				(new create_picture_histogram()).start();
			}
		});

		menuToolsIntegralFrame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				(new createIntegralFrame()).start();
			}
		});

		menuToolsSnapshot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				JMPxSnapshot snap=null;

				// The basic analysis table gives 5 rows starting at row 1, and the extended table
				// gives 7. Column 2 holds the integral values and column 1 the single-frame
				// values.
				if (menuOptionsAnalysisBasic.isSelected()){
					ArrayList analysis = new ArrayList();

					for (int x = 0; x<5; x++){
						if ((menuToolsIntegralFrame.isSelected()) || (chboxIntegral.isSelected())){
							analysis.add(x, tabAnalysisBasic.getValueAt(x+1, 2));
						}else{
							analysis.add(x, tabAnalysisBasic.getValueAt(x+1, 1));
						}
					}

					// The value from row 6 of the info table is appended after the analysis rows.
					analysis.add(analysis.size(), tabInfo.getValueAt(6, 1));

					snap = new JMPxSnapshot(deviceName, workFrame.getData(), rctgSelection, workFrame.getWidth(), Double.parseDouble(txtFMinLevel.getText()), Double.parseDouble(txtFMaxLevel.getText()), menuViewWarningUnder.getState(),
                                                    menuViewWarningOver.getState(),sttColorMap, sttRotate, sttMirror, analysis);

				}else if (menuOptionsAnalysisExtend.isSelected()){
					ArrayList analysis = new ArrayList();

					for (int x = 0; x<7; x++){
						if ((menuToolsIntegralFrame.isSelected()) || (chboxIntegral.isSelected())){
							analysis.add(x, tabAnalysisExtend.getValueAt(x+1, 2));
						}else{
							analysis.add(x, tabAnalysisExtend.getValueAt(x+1, 1));
						}
					}

					analysis.add(analysis.size(), tabInfo.getValueAt(6, 1));

					snap = new JMPxSnapshot(deviceName, workFrame.getData(), rctgSelection, workFrame.getWidth(), Double.parseDouble(txtFMinLevel.getText()), Double.parseDouble(txtFMaxLevel.getText()),
                                                    menuViewWarningUnder.getState(), menuViewWarningOver.getState(),
                                                    sttColorMap, sttRotate, sttMirror, analysis);
				}else{
					snap = new JMPxSnapshot(deviceName, workFrame.getData(), rctgSelection, workFrame.getWidth(), Double.parseDouble(txtFMinLevel.getText()), Double.parseDouble(txtFMaxLevel.getText()), menuViewWarningUnder.getState(),
                                                    menuViewWarningOver.getState(), sttColorMap, sttRotate, sttMirror);
				}

				snap.setVisible(true);
			}
		});



//action listeners - MENU OPTIONS
		menuOptionsSourceAm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				changeRadiationSource(0);
			}
		});

		menuOptionsSourceUraniumGlass.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				changeRadiationSource(1);
			}
		});

		menuOptionsSourceElectrode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				changeRadiationSource(2);
			}
		});

		menuOptionsSourceOther.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				changeRadiationSource(3);
			}
		});

		menuOptionsMpxmodeMedipix.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Mode 4 is the counting mode (shown as "medipix") and mode 5 is the energy mode
				// ("timepix"). These pixel configuration bits are sent to the device at once.
				SharedFuncsNative.resetPixCfgBits(4, deviceID);
				lblMpxMode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_COUNTING"));
				sttMpxMode = "medipix";
			}
		});

		menuOptionsMpxmodeTimepix.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SharedFuncsNative.resetPixCfgBits(5, deviceID);
				lblMpxMode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_ENERGY"));
				sttMpxMode = "timepix";
			}
		});

		menuOptionsAnalysisExtend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (menuOptionsAnalysisExtend.isSelected()){
					tabAnalysisBasic.setVisible(false);
					tabAnalysisExtend.setVisible(true);
					extend_analysis = true;
					sttAnalysis = 1;
				}
			}
		});

		menuOptionsAnalysisBasic.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (menuOptionsAnalysisBasic.isSelected()){
					tabAnalysisExtend.setVisible(false);
					tabAnalysisBasic.setVisible(true);		
					extend_analysis = false;
					sttAnalysis = 0;
				}
			}
		});

		// Turning analysis off clears both tables. Rows 1..5 of the basic table and rows 1..7 of
		// the extended table are cleared in both value columns.
		menuOptionsAnalysisOff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabAnalysisExtend.setVisible(false);
				tabAnalysisBasic.setVisible(false);

				for (int x = 1; x < 6; x++){
					tabAnalysisBasic.setValueAt("", x, 1);
					tabAnalysisBasic.setValueAt("", x, 2);
				}

				for (int x = 1; x < 8; x++){
					tabAnalysisExtend.setValueAt("", x, 1);
					tabAnalysisExtend.setValueAt("", x, 2);
				}

				sttAnalysis = 2;
			}
		});

		menuOptionsBias.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HwInfoItemMgr hwInfoMgr = new HwInfoItemMgr(SimplePreview.mFuncs, deviceID);
				String actual_bias=hwInfoMgr.getHwInfoItem("HV");
				int bias=0;
				String string_bias= JOptionPane.showInputDialog(null, ResourceBundle.getBundle(language).getString("MSG_BIAS_TEXT") + actual_bias + "V", ResourceBundle.getBundle(language).getString("MSG_BIAS_TITLE"), JOptionPane.QUESTION_MESSAGE);
				if(string_bias != null){
					try{
						bias=Integer.valueOf(string_bias);
						// Bias is accepted only as a whole number from 5 to 100 V. Anything else,
						// including text that is not a number, shows the same error message.
						if(bias>=5 && bias<=100){
							hwInfoMgr.setHwInfoItem("HV",String.valueOf(bias));
						}else{
							JOptionPane.showMessageDialog(transferComponent, ResourceBundle.getBundle(language).getString("MSG_BIAS_ERROR"));
						}
					}catch (NumberFormatException err){
						JOptionPane.showMessageDialog(transferComponent, ResourceBundle.getBundle(language).getString("MSG_BIAS_ERROR"));
					}
				}
			}
		});

		menuOptionsRestoreSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Object[] options = {ResourceBundle.getBundle(language).getString("MSG_EXIT_YES"), ResourceBundle.getBundle(language).getString("MSG_EXIT_NO")};
				int dialog = JOptionPane.showOptionDialog(null, ResourceBundle.getBundle(language).getString("MSG_EXIT_RESTORE"), "Simple preview", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
				// Option 0 is "yes". The defaults are written to the stored settings, and then the
				// whole program exits so they take effect on the next start.
				if (dialog == 0){
					sttFiniteCounts = false;
                                        sttIntegralMode = true;
					sttExpCount = 100;
					sttExpTime = 0.1;
					sttDelay = 0.0;
					sttMpxMode = "timepix";
					sttSliderMin[0] = 0;
					sttSliderMin[1] = 1;
					sttSliderMin[2] = 0;
					sttSliderMax[0] = 0;
					sttSliderMax[1] = 50;
					sttSliderMax[2] = 50;
					sttColorMap = 2;
					sttAutoRange = false;
					sttRange = 0;
					sttAnalysis = 0;
					sttMirror = false;
					sttRotate = 0;
					sttShowGrid = false;
					sttOverWarn = false;
					sttUnderWarn = false;

					changeRadiationSource( getRadiationSource() );

					mFrame.setSize(minDim);

					// Both of these run whatever the exit call returns. A nonzero return is only
					// logged.
					int rc = SimplePreview.mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
					mFrame.dispose();
					if(rc != 0) mFuncs.logMsg("ixnolin", "Call function item error: Can´t exit pixelman", 0);
				}
			}
		});

		menuOptionsLanguageEN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Object[] options = {ResourceBundle.getBundle(language).getString("MSG_EXIT_YES"), ResourceBundle.getBundle(language).getString("MSG_EXIT_NO")};
				int dialog = JOptionPane.showOptionDialog(null, ResourceBundle.getBundle(language).getString("MSG_EXIT_LAYOUT"), "Simple preview", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
				// Changing the language needs a restart. If the user declines, the stored language
				// goes back to the other language.
				if(dialog == 0){
					sttLanguage = "en";
					int rc = SimplePreview.mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
					mFrame.dispose();
					if(rc != 0) mFuncs.logMsg("ixnolin", "Call function item error: Can´t exit pixelman", 0);
				}else{
					sttLanguage = "cz";
				}

			}
		});

		menuOptionsLanguageCZ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Object[] options = {ResourceBundle.getBundle(language).getString("MSG_EXIT_YES"), ResourceBundle.getBundle(language).getString("MSG_EXIT_NO")};
				int dialog = JOptionPane.showOptionDialog(null, ResourceBundle.getBundle(language).getString("MSG_EXIT_LAYOUT"), "Simple preview", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
				if(dialog == 0){
					sttLanguage = "cz";
					int rc = SimplePreview.mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
					mFrame.dispose();
					if(rc != 0) mFuncs.logMsg("ixnolin", "Call function item error: Can´t exit pixelman", 0);
				}else{
					sttLanguage = "en";
				}
			}
		});

//action listeners - MENU HELP
		menuHelpMX10Web.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				jspFuncs.openWebsites("www.vendor-site.example/index.php");
			}
		});

		menuHelpHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jspFuncs.openOnlineHelp(sttLanguage);
			}
		});

		menuHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aboutBox box = new aboutBox("1.3");
				box.setVisible(true);
				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				// The about box is placed roughly centred on the screen, 200 px left of and 100 px
				// above the screen centre.
				box.setLocation(dim.width/2-200,dim.height/2-100);
			}
		});

//mouse listeners and action listeners - BUTTONS
		btnOpen.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoOpen2.jpg");
					icon = new ImageIcon(imageURL);
					btnOpen.setIcon(icon);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoOpen.jpg");
					icon = new ImageIcon(imageURL);
					btnOpen.setIcon(icon);
                }
            }
        });

		btnOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OpenSaveFileDialog dialog = new OpenSaveFileDialog();

				dialog.setCurrentDirectory(sttLastDir);
				dialog.getDialog().setAcceptAllFileFilterUsed(false);
				dialog.show(true, mainPanel, ResourceBundle.getBundle(language).getString("DIALOG_LOAD"), OpenSaveFileDialog.ASCII_MATRIX);

				String path = String.valueOf(dialog.getDialog().getSelectedFile());

				if (dialog.getDialog().getSelectedFile() != null){
					sttLastDir = OpenSaveFileDialog.getLastDirectory();
					(new LoadFile(path)).start();
				}
			}
		});

		btnSave.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoSave2.jpg");
					icon = new ImageIcon(imageURL);
					btnSave.setIcon(icon);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoSave.jpg");
					icon = new ImageIcon(imageURL);
					btnSave.setIcon(icon);
                }
            }
        });

		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveFrame();
			}
		});

		btnRotateRight.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRotR2.jpg");
					icon = new ImageIcon(imageURL);
					btnRotateRight.setIcon(icon);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRotR.jpg");
					icon = new ImageIcon(imageURL);
					btnRotateRight.setIcon(icon);
				}
			}
		});

		btnRotateRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Right rotation steps 0→90→180→270→0. Left rotation below goes the other way. The
				// matching menu item is selected each time so that the next press continues from
				// it.
				if(menuView270.isSelected()){
					setRotation(0, 0);
					menuView0.setSelected(true);
				}else if(menuView0.isSelected()){
					setRotation(0, 90);
					menuView90.setSelected(true);
				}else if(menuView90.isSelected()){
					setRotation(0, 180);
					menuView180.setSelected(true);
				}else if(menuView180.isSelected()){
					setRotation(0, 270);
					menuView270.setSelected(true);
				}
			}
		});

		btnRotateLeft.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRotL2.jpg");
					icon = new ImageIcon(imageURL);
					btnRotateLeft.setIcon(icon);
				}

			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRotL.jpg");
					icon = new ImageIcon(imageURL);
					btnRotateLeft.setIcon(icon);
				}
			}
		});

		btnRotateLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(menuView0.isSelected()){
					setRotation(0, 270);
					menuView270.setSelected(true);
				}else if(menuView270.isSelected()){
					setRotation(0, 180);
					menuView180.setSelected(true);
				}else if(menuView180.isSelected()){
					setRotation(0, 90);
					menuView90.setSelected(true);
				}else if(menuView90.isSelected()){
					setRotation(0, 0);
					menuView0.setSelected(true);
				}
			}
		});


		btnMirror.addActionListener(new ActionListener() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				if (menuViewMirror.isSelected() == false){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror2.jpg");
					icon = new ImageIcon(imageURL);
					btnMirror.setIcon(icon);
					menuViewMirror.setSelected(true);

					setMirrored(0, true);

				}else if (menuViewMirror.isSelected()){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror.jpg");
					icon = new ImageIcon(imageURL);
					btnMirror.setIcon(icon);
					menuViewMirror.setSelected(false);

					setMirrored(0, false);
				}
			}
		});

		btnGrid.addActionListener(new ActionListener() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				if (menuViewGrid.isSelected() == false){
					setGridVisible(0, true);

					menuViewGrid.setSelected(true);

					imageURL = cldr.getResource("ixnolin/icons/icoGrid2.jpg");
					icon = new ImageIcon(imageURL);
					btnGrid.setIcon(icon);
				}else if (menuViewGrid.isSelected()){
					setGridVisible(0, false);

					menuViewGrid.setSelected(false);

					imageURL = cldr.getResource("ixnolin/icons/icoGrid.jpg");
					icon = new ImageIcon(imageURL);
					btnGrid.setIcon(icon);
				}
			}
		});

		btnUnzoom.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoUnzoom2.png");
					icon = new ImageIcon(imageURL);
					btnUnzoom.setIcon(icon);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoUnzoom.png");
					icon = new ImageIcon(imageURL);
					btnUnzoom.setIcon(icon);
				}
			}
		});

		btnUnzoom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

//mouse listeners and action listeners - PARAMETRY - FRAME PARAMETERS
		chboxRun2End.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				sttFiniteCounts = chboxRun2End.isSelected();
				setNumAcqParam();
			}
		});

		chboxIntegral.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				sttIntegralMode = chboxIntegral.isSelected();
			}
		});

		spinAcqCount.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setNumAcqParam();
			}
		});

		txtfAcqTime.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try{
					// An exposure time that cannot be parsed is stored as 0. The delay below is
					// treated the same way.
					sttExpTime = txtfAcqTime.getDoubleValue();
				}catch(NumberFormatException ex) {
					sttExpTime = 0;
				}
			}
		});

		txtFDelay.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				try{
					sttDelay = Double.parseDouble(txtFDelay.getText());
				}catch(NumberFormatException ex){
					sttDelay = 0;
				}
			}
		});

//mouse listeners and action listeners - PARAMETRY - FRAME ADJUSTING
		comboSetCMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				show_picture();
			}
		});       

		slidMin.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent me) {
			}
			public void mousePressed(MouseEvent me) {
			
			}
			public void mouseReleased(MouseEvent me) {
				double minimum = slidMin.getValue(); 
				txtFMinLevel.setValue((int)minimum);
				show_picture();
				// The slider state is stored as [minimum, maximum, value].
				sttSliderMin[0] = slidMin.getMinimum();
				sttSliderMin[1] = slidMin.getMaximum();
				sttSliderMin[2] = slidMin.getValue();
			}
			public void mouseEntered(MouseEvent me) {
		
			}
			public void mouseExited(MouseEvent me) {
		
			}
		});

		slidMax.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent me) {
			}
			public void mousePressed(MouseEvent me) {
			
			}
			public void mouseReleased(MouseEvent me) {
				double maximum = slidMax.getValue(); 
				txtFMaxLevel.setValue((int)maximum);
				show_picture();
				sttSliderMax[0] = slidMax.getMinimum();
				sttSliderMax[1] = slidMax.getMaximum();
				sttSliderMax[2] = slidMax.getValue();
			}      
			public void mouseEntered(MouseEvent me) {
        
			}
			public void mouseExited(MouseEvent me) {

			}
		});

		txtFMinLevel.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try{
					// The slider bounds follow the typed limits, truncated to int. Text that is
					// not a number leaves the sliders as they are but still redraws.
					double min=Double.parseDouble(txtFMinLevel.getText()); 
					slidMax.setMinimum((int)min);
					slidMin.setMinimum((int)min);
					slidMin.setValue((int)min);
				}catch(NumberFormatException e1){}
				show_picture();
			}
		});

		txtFMaxLevel.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try{
					double max=Double.parseDouble(txtFMaxLevel.getText());
					slidMax.setMaximum((int)max);
					slidMax.setValue((int)max);
					slidMin.setMaximum((int)max);
				}catch(NumberFormatException e1){}
				show_picture();
			}
		});

		chboxAutoRange.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (chboxAutoRange.isSelected()){
					comboAutoRange.setEnabled(true);
					slidMin.setEnabled(false);
					slidMax.setEnabled(false);
					txtFMaxLevel.setEnabled(false);
					txtFMinLevel.setEnabled(false);
					sttAutoRange = true;
				}else if (chboxAutoRange.isSelected() == false){
					comboAutoRange.setEnabled(false);
					slidMin.setEnabled(true);
					slidMax.setEnabled(true);
					txtFMaxLevel.setEnabled(true);
					txtFMinLevel.setEnabled(true);
					sttAutoRange = false;
				}
				// An upper level of 0 is raised to 1 before redrawing. This throws
				// NumberFormatException if the field is not numeric.
				double max = Double.parseDouble(txtFMaxLevel.getText());
				if( max == 0){
					txtFMaxLevel.setValue(1);
				}
				show_picture();
			}
		});

		comboAutoRange.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sttRange = comboAutoRange.getSelectedIndex();
				show_picture();
			}
		});

//mouse listeners and action listeners - PANEL CONTROLS
		btnStart.addActionListener(new ActionListener() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void actionPerformed(ActionEvent e) {
				boolean canStart = true;

				// A file device can start only if the file path stored in hardware info item 0
				// exists on disk.
				if ("filedevice".equals(deviceType)) {
					HwInfos info = HwInfos.create(deviceID);
					String filePath = info.get(0);
					File file = new File(filePath);

					if (file.exists()){
						canStart = true;
					}else{
						canStart = false;
						JOptionPane.showMessageDialog(mFrame, ResourceBundle.getBundle(language).getString("MSG_NO_FILE_FILEDEV"));
					}
				}

				if (canStart){

					lblProgress.setText("0/" + spinAcqCount.getValue());
					menuToolsIntegralFrame.setSelected(false);

					// start_state selects between starting a run and stopping one. This listener
					// reads it but never changes it.
					if (start_state){
						threadInteruption = false;
						deactivateControls();
						startTime = System.currentTimeMillis();
						TIM.start();

						(new thrMeasurement()).start();

						imageURL = cldr.getResource("ixnolin/icons/icoStop.jpg");
						icon = new ImageIcon(imageURL);
						btnStart.setIcon(icon);

						measurementRun = true;

					}else if (start_state == false){
						// Acquisitions shorter than 10 s are stopped without asking. Anything of
						// 10 s or more first asks for confirmation and then aborts the device
						// operation.
						double acqTime = txtfAcqTime.getDoubleValue();
						if (acqTime < 10){
							btnStart.setEnabled(false);
		
							mFrame.setCursor(Cursor.WAIT_CURSOR);

							observe = true;

							transferComponent.setTransferHandler(new MyFileTransferHandler());

							lblWarning.setVisible(false);

							measurementRun = false;
						}else if (Double.parseDouble(txtfAcqTime.getText()) >= 10){
							Object[] options = {ResourceBundle.getBundle(language).getString("MSG_EXIT_YES"), ResourceBundle.getBundle(language).getString("MSG_EXIT_NO")};
							int dialog = JOptionPane.showOptionDialog(null, ResourceBundle.getBundle(language).getString("MSG_ABORT_ACQ"), "Simple preview", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
							if(dialog == 0){
								// This flag must be set before the abort call.
								threadInteruption = true;
								mFuncs.mpxCtrlAbortOperation(deviceID);
								btnStart.setEnabled(false);

								mFrame.setCursor(Cursor.WAIT_CURSOR);

								observe = true;

								transferComponent.setTransferHandler(new MyFileTransferHandler());

								lblWarning.setVisible(false);

								measurementRun = false;
								
								(new thrMeasurement()).interrupt();
							}
						}
					}
				}
			}
		});

		btnStart.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			// x toggles between the pressed-start icon (0) and the pressed-stop icon (1). Presses
			// while a measurement runs only switch the icon once x is 1.
			int x = 0;
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if ((x==0) && (measurementRun==false)){
						imageURL = cldr.getResource("ixnolin/icons/icoStart2.jpg");
						icon = new ImageIcon(imageURL);
						btnStart.setIcon(icon);
						x = 1;
					}else if (x==1){
						imageURL = cldr.getResource("ixnolin/icons/icoStop2.jpg");
						icon = new ImageIcon(imageURL);
						btnStart.setIcon(icon);
						x = 0;
					}
				}
			}
		});

//mouse listeners and action listeners - PANEL FRAME
		btnFLeft.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoLeft2.jpg");
					icon = new ImageIcon(imageURL);
					btnFLeft.setIcon(icon);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoLeft.jpg");
					icon = new ImageIcon(imageURL);
					btnFLeft.setIcon(icon);
				}
			}
		});

		btnFLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (IDlist.isEmpty() == false){
					try{
						frameNumber=Integer.parseInt(txtFframe.getText());
						frameNumber=frameNumber-1;

						if (frameNumber>0){
							frameNumber=frameNumber-1;
							// frameNumber was already reduced once to a 0-based index and is
							// reduced again here to step back one frame. For example, a display of
							// "3" gives index 2, then 1, and shows "2".
							int cID=(Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							txtFframe.setText(String.valueOf(frameNumber+1));
							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}else{
							// From the first frame, Left wraps round to the last frame in IDlist.
							frameNumber=IDlist.size()-1;
							int cID=(Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							txtFframe.setText(String.valueOf(frameNumber+1));
							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}
					}catch(NumberFormatException e1){}
				}
			}
		});

		txtFframe.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (IDlist.isEmpty() == false){
					int fNum=0;

					try{
						fNum = Integer.parseInt(txtFframe.getText());
						// The text field is 1-based and IDlist is 0-based. An entry outside
						// 1..size puts back the current frame number.
						fNum = fNum-1;
						if ((fNum >= 0) && (fNum < IDlist.size())){
							frameNumber = fNum;
							int cID = (Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}else{
							txtFframe.setText(String.valueOf(frameNumber+1));
						}
					}catch(NumberFormatException e1){}
				}
			}
		});      

		btnFRight.addMouseListener(new MouseAdapter() {
            ClassLoader cldr = this.getClass().getClassLoader();
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRight2.jpg");
					icon = new ImageIcon(imageURL);
					btnFRight.setIcon(icon);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON1){
					imageURL = cldr.getResource("ixnolin/icons/icoRight.jpg");
					icon = new ImageIcon(imageURL);
					btnFRight.setIcon(icon);
				}
			}
		});

		btnFRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (IDlist.isEmpty() == false){
					try{
						frameNumber=Integer.parseInt(txtFframe.getText());
						frameNumber=frameNumber-1;

						// Right steps forward until the last index. Past that it wraps to frame 0.
						if (frameNumber<(IDlist.size()-1)){
							frameNumber=frameNumber+1;
							int cID=(Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							txtFframe.setText(String.valueOf(frameNumber+1));
							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}else{
							frameNumber=0;
							int cID=(Integer)IDlist.get(frameNumber);				//reload frame from id
							workFrame.loadFrameFromID(cID);

							if (menuOptionsAnalysisOff.isSelected() == false){
								JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
								fillAnalysisTableBySelection(analyze.getAnalysis());
							}

							show_picture();
							getParameters();

							txtFframe.setText(String.valueOf(frameNumber+1));
							slidFrameSelect.setValue(Integer.parseInt(txtFframe.getText()));
						}
					}catch(NumberFormatException e1){}
				}
			}
		});

		slidFrameSelect.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				// While integral frame mode is on, slider changes do not switch the displayed
				// frame.
				if (chboxIntegral.isSelected() == false){														//integral frame mode is off
					txtFframe.setText(String.valueOf(slidFrameSelect.getValue()));
					// The slider value is 1-based, so value 1 loads IDlist index 0. Loading is
					// skipped while the list is empty, but the picture is still redrawn.
					if (IDlist.size() > 0) {workFrame.loadFrameFromID((Integer)IDlist.get(slidFrameSelect.getValue()-1));}

					show_picture();
					getParameters();
				}
			}
		});

		slidFrameSelect.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent me) {
				if ((menuOptionsAnalysisOff.isSelected() == false) && (menuOptionsAnalysisOff.isSelected() == false)){
					JSelectedAnalysis analyze = new JSelectedAnalysis(rctgSelection, workFrame.getData(), workFrame.getWidth(), getCACriteria());
					fillAnalysisTableBySelection(analyze.getAnalysis());
				}
			}
		});

		// The timer fires every 1 ms to refresh the elapsed-time label. It is only started here,
		// by the Start button.
		TIM = new Timer(1, new ActionListener() {
			int x = 0;

			public void actionPerformed(ActionEvent e) {

				// Milliseconds since the Start press, written as seconds "." remainder. For
				// example, 12345 ms becomes "12.345 s". The remainder is not zero-padded, so 12045
				// ms shows as "12.45 s".
				long time = -(startTime - System.currentTimeMillis());
				long seconds = time / 1000;

				lblTime.setText(String.valueOf(seconds) + "." + String.valueOf(time-(seconds * 1000)) + " s");
			}
		});
	}
}
