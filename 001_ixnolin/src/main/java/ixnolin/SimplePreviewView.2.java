package ixnolin;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

	/**
	 * Swing view for the simple preview window. Its static stt* fields hold the settings the
	 * widgets start from, so layout() reads them instead of asking the user again.
	 */
	public class SimplePreviewView extends DevView{

	
		private JMenuBar mMenuBar=new JMenuBar();

		private JMenu menuFile=new JMenu();
		private JMenu menuView=new JMenu();
		private JMenu menuTools=new JMenu();
		private JMenu menuOptions=new JMenu();
		private JMenu menuHelp=new JMenu();

		private JCheckBoxMenuItem menuViewMirror=new JCheckBoxMenuItem();
		private JMenu menuViewRotate=new JMenu();
		private JRadioButtonMenuItem menuView0=new JRadioButtonMenuItem();
		private JRadioButtonMenuItem menuView90=new JRadioButtonMenuItem();
		private JRadioButtonMenuItem menuView180=new JRadioButtonMenuItem();
		private JRadioButtonMenuItem menuView270=new JRadioButtonMenuItem();
		private JCheckBoxMenuItem menuViewGrid=new JCheckBoxMenuItem();
		private JMenu menuViewWarning=new JMenu();
		private JCheckBoxMenuItem menuViewWarningUnder=new JCheckBoxMenuItem();
		private JCheckBoxMenuItem menuViewWarningOver=new JCheckBoxMenuItem();

		private JMenuItem menuFileLoad=new JMenuItem();
		private JMenuItem menuFileSave=new JMenuItem();
		private JMenuItem menuFileSetFDFile=new JMenuItem();
		private JMenuItem menuFileSetFDPath=new JMenuItem();
		private JMenuItem menuFileSaveMeasurement=new JMenuItem();
		private JMenuItem menuFileExportPicture=new JMenuItem();
		private JMenuItem menuFileExportAllPictures=new JMenuItem();
		private JMenuItem menuFileRestart=new JMenuItem();
		private JMenuItem menuFileExit=new JMenuItem();

		private ButtonGroup rotateGroup=new ButtonGroup();

		/**
	     * Histogram submenu of the Tools menu
	     */
	    private JMenu menuToolsHistograms=new JMenu();
	    /**
	     * Subitem in the histogram menu
	     */
	    private JMenuItem menuToolsHistogramsSizes=new JMenuItem();
	    /**
	     * Subitem in the histogram menu
	     */
	    private JMenuItem menuToolsHistogramsAllSizes=new JMenuItem();
	    /**
	     * Subitem in the histogram menu
	     */
	    private JMenuItem menuToolsHistogramsVolumes=new JMenuItem();
	    /**
	     * Subitem in the histogram menu
	     */
	    private JMenuItem menuToolsHistogramsAllVolumes=new JMenuItem();
	    /**
	     * Subitem in the histogram menu
	     */
	    private JMenuItem menuToolsHistogramsRate=new JMenuItem();
	    /**
	     * Subitem in the histogram menu
	     */
	    private JMenuItem menuToolsHistogramsAll=new JMenuItem();

	    private JMenuItem menuToolsHistogramTotalEnergy=new JMenuItem();

	    private JMenuItem menuToolsPictureHistogram=new JMenuItem();

	    private JCheckBoxMenuItem menuToolsIntegralFrame=new JCheckBoxMenuItem();

	    private JMenuItem menuToolsSnapshot=new JMenuItem();

	    private JMenu menuOptionsSource=new JMenu();

	    private ButtonGroup menuOptionsSourceGroup=new ButtonGroup();

	    private JRadioButtonMenuItem	menuOptionsSourceOther=new JRadioButtonMenuItem();

	    private JRadioButtonMenuItem	menuOptionsSourceElectrode=new JRadioButtonMenuItem();
	    private JRadioButtonMenuItem	menuOptionsSourceUraniumGlass=new JRadioButtonMenuItem();
	    private JRadioButtonMenuItem	menuOptionsSourceAm=new JRadioButtonMenuItem("241 Am");

	    private JMenu menuOptionsMpxmode=new JMenu();

	    private ButtonGroup menuModegroup=new ButtonGroup();

	    private JRadioButtonMenuItem menuOptionsMpxmodeMedipix=new JRadioButtonMenuItem();
	    private JRadioButtonMenuItem menuOptionsMpxmodeTimepix=new JRadioButtonMenuItem();

	    private JMenu menuOptionsAnalysis=new JMenu();

	    private ButtonGroup menuAnalysisgroup=new ButtonGroup();

	    private JRadioButtonMenuItem    menuOptionsAnalysisBasic;

	    private JRadioButtonMenuItem menuOptionsAnalysisExtend;

	    private JRadioButtonMenuItem menuOptionsAnalysisOff;

	    private JMenuItem menuOptionsBias=new JMenuItem();

	    private JMenuItem menuOptionsRestoreSettings=new JMenuItem();

	    private JMenu menuOptionsLanguage=new JMenu();

	    private ButtonGroup menuLanguageGroup=new ButtonGroup();

	    private JMenuItem menuHelpMX10Web=new JMenuItem();

	    /**
	     * Stored acquisition settings
	     *     */
	    private static boolean sttFiniteCounts;
	    private static boolean sttIntegralMode;
	    private static int sttExpCount;
	    private static double sttExpTime;
	    private static double sttDelay;
	    public static String language;

	    //Display settings
	    private static String sttMpxMode;
	    private static final int[] sttSliderMin = new int[3];
	    private static final int[] sttSliderMax = new int[3];
	    private static int sttColorMap;
	    private static boolean sttAutoRange;
	    private static int     sttRange;

	    //View settings
	    private static int sttAnalysis;
	    private static boolean sttMirror;
	    private static int sttRotate;
	    private static boolean sttShowGrid;
	    private static boolean sttOverWarn;
	    private static boolean sttUnderWarn;

	    //Language 
	    private static String sttLanguage;
	    
		private String deviceType;

		/**
		 * Layout for main window
		 */
		private void layout(){
			//Main panel initialization
			mFrame.add(mainPanel = new JPanel(new MigLayout("hidemode 1","[][][]","[][top]")));

			//initialize main window
			mMenuBar.add(menuFile);
			menuFile.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE"));
			mFrame.setJMenuBar(mMenuBar);
			
			//add menu to main window
			menuView.setText(
					ResourceBundle.getBundle(language).getString("MENU_VIEW"));
			mMenuBar.add(menuView);
			menuTools.setText(
					ResourceBundle.getBundle(language).getString("MENU_TOOLS"));
			mMenuBar.add(menuTools);
			menuOptions.setText(
					ResourceBundle.getBundle(language).getString("MENU_OPTIONS"));
			mMenuBar.add(menuOptions);
			menuHelp.setText(
					ResourceBundle.getBundle(language).getString("MENU_HELP"));
			mMenuBar.add(menuHelp);
			
			//add items to submenu
			menuFileLoad.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_LOAD"));
			menuFile.add(menuFileLoad);
			menuFileSave.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_SAVE"));
			menuFile.add(menuFileSave);
			menuFileSetFDFile.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_SETFDFILE"));
			menuFileSetFDPath.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_SETFDPATH"));
			// File menu items that set the file device's file and path are only added when
			// deviceType starts with "filedevice". The items are built anyway, so code that wires
			// their listeners does not need a null check.
			if (this.deviceType.startsWith("filedevice")) {
				menuFile.add(menuFileSetFDFile);
				menuFile.add(menuFileSetFDPath);
			}
			
			menuFileSaveMeasurement.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_SAVE_MEASUREMENT"));
			// Save measurement and both export items start disabled. Other code has to enable them
			// once there is something to save or export.
			menuFileSaveMeasurement.setEnabled(false);
			menuFile.add(menuFileSaveMeasurement);
			menuFileExportPicture.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_EXPORT_PICTURE"));
			menuFileExportPicture.setEnabled(false);
			menuFile.add(menuFileExportPicture);
			menuFileExportAllPictures.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_EXPORT_ALL_PICTURES"));
			menuFileExportAllPictures.setEnabled(false);
			menuFile.add(menuFileExportAllPictures);
			menuFileRestart.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_RESTART"));
			// Restart is hidden for "filedevice" and "dummy" devices. The separators sit inside
			// the same branch, so those devices get no empty divider lines.
			if (!(this.deviceType.startsWith("filedevice") || this.deviceType.startsWith("dummy") )) {				
				menuFile.addSeparator();
				menuFile.add(menuFileRestart);
				menuFile.addSeparator();
			}
			menuFileExit.setText(
					ResourceBundle.getBundle(language).getString("MENU_FILE_EXIT"));
			menuFile.add(menuFileExit);
			
			
			menuViewMirror.setText(
					ResourceBundle.getBundle(language).getString("MENU_VIEW_MIRROR"));
			menuView.add(menuViewMirror);
			menuViewMirror.setSelected(sttMirror);
			menuViewRotate.setText(
				ResourceBundle.getBundle(language).getString("MENU_VIEW_ROTATE"));
			menuView.add(menuViewRotate);
			// A fresh group replaces the one the field was created with, so only the four rotation
			// items below are mutually exclusive.
			rotateGroup = new ButtonGroup();
			menuViewRotate.add(menuView0 = new JRadioButtonMenuItem("0\u00b0"));
			rotateGroup.add(menuView0);
			menuViewRotate.add(menuView90 = new JRadioButtonMenuItem("90"));
			rotateGroup.add(menuView90);
			menuViewRotate.add(menuView180 = new JRadioButtonMenuItem("180"));
			rotateGroup.add(menuView180);
			menuViewRotate.add(menuView270 = new JRadioButtonMenuItem("270"));
			rotateGroup.add(menuView270);
			// sttRotate is in degrees. Any value other than 0, 90, 180 or 270 leaves no rotation
			// item selected, but it is still passed to setRotation below.
			switch(sttRotate){
			    case 0: menuView0.setSelected(true); break;
			    case 90: menuView90.setSelected(true); break;
			    case 180: menuView180.setSelected(true); break;
			    case 270: menuView270.setSelected(true); break;
			    default: break;
			}
			this.menuViewGrid.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_GRID"));
			this.menuViewGrid.setSelected(sttShowGrid);
			this.menuView.add(this.menuViewGrid);
			this.menuView.add(this.menuViewWarning);
			this.menuViewWarning.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_WARNING"));
			this.menuViewWarning.add(this.menuViewWarningUnder);
			this.menuViewWarningUnder.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_WARNING_UNDER"));
			this.menuViewWarningUnder.setSelected(sttUnderWarn);
			this.menuViewWarning.add(this.menuViewWarningOver);
			this.menuViewWarningOver.setText(ResourceBundle.getBundle(language).getString("MENU_VIEW_WARNING_OVER"));
			this.menuViewWarningOver.setSelected(sttOverWarn);
			
			menuTools.add(menuToolsHistograms);
			menuToolsHistograms.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS"));

			this.menuToolsHistogramsRate.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_RATE"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsRate);
			this.menuToolsHistogramsAllVolumes.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_ALL_VOLUMES"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsAllVolumes);
			this.menuToolsHistogramsVolumes.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_VOLUMES"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsVolumes);
			this.menuToolsHistogramsAllSizes.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_ALL_SIZES"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsAllSizes);
			this.menuToolsHistogramsSizes.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_SIZES"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsSizes);
			this.menuToolsHistograms.add(this.menuToolsHistogramTotalEnergy);
			this.menuToolsHistogramTotalEnergy.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_TOTAL_ENERGY"));
			this.menuToolsHistogramsAll.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_HISTOGRAMS_ALL"));
			this.menuToolsHistograms.add(this.menuToolsHistogramsAll);

			this.menuToolsPictureHistogram.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_PICTURE_HISTOGRAM"));
			this.menuTools.add(this.menuToolsPictureHistogram);
			this.menuToolsPictureHistogram.setEnabled(false);

			this.menuToolsIntegralFrame.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_INTEGRAL_FRAME"));
			this.menuToolsIntegralFrame.setEnabled(false);
			this.menuTools.add(this.menuToolsIntegralFrame);

			this.menuToolsSnapshot.setText(ResourceBundle.getBundle(language).getString("MENU_TOOLS_SNAPSHOT"));
			this.menuTools.add(this.menuToolsSnapshot);

			this.menuOptionsSource.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE"));
			this.menuOptions.add(this.menuOptionsSource);

			this.menuOptionsSource.add(this.menuOptionsSourceAm);
			this.menuOptionsSourceGroup.add(this.menuOptionsSourceAm);

			this.menuOptionsSourceUraniumGlass.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE_URANIUM_GLASS"));
			this.menuOptionsSource.add(this.menuOptionsSourceUraniumGlass);
			this.menuOptionsSourceGroup.add(this.menuOptionsSourceUraniumGlass);

			this.menuOptionsSourceElectrode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE_THORIUM_ELECTRODE"));
			this.menuOptionsSource.add(this.menuOptionsSourceElectrode);
			this.menuOptionsSourceGroup.add(this.menuOptionsSourceElectrode);

			this.menuOptionsSourceOther.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE_OTHER"));
			this.menuOptionsSource.add(this.menuOptionsSourceOther);
			this.menuOptionsSourceGroup.add(this.menuOptionsSourceOther);

			this.menuOptionsMpxmode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE"));
			// Counting/energy mode is only offered for real devices. The submenu is still filled
			// and its selection set, so mode state stays the same for every device type.
			if (!(this.deviceType.startsWith("filedevice") || this.deviceType.startsWith("dummy") )) {
				this.menuOptions.add(this.menuOptionsMpxmode);
			}
			this.menuModegroup = new ButtonGroup();
			this.menuOptionsMpxmodeMedipix.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_COUNTING"));
			this.menuOptionsMpxmode.add(this.menuOptionsMpxmodeMedipix);
			this.menuModegroup.add(this.menuOptionsMpxmodeMedipix);

			this.menuOptionsMpxmodeTimepix.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_ENERGY"));
			this.menuOptionsMpxmode.add(this.menuOptionsMpxmodeTimepix);
			this.menuModegroup.add(this.menuOptionsMpxmodeTimepix);

			// Any mode other than "medipix", null included, selects the energy (Timepix) item. The
			// label check at the mpx mode label below calls equals on sttMpxMode and would throw
			// on null.
			if("medipix".equals(sttMpxMode)) 
					this.menuOptionsMpxmodeMedipix.setSelected(true);
			else 
				this.menuOptionsMpxmodeTimepix.setSelected(true);

			this.menuOptions.add(this.menuOptionsAnalysis);
			this.menuOptionsAnalysis.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_ANALYSIS"));
			this.menuAnalysisgroup = new ButtonGroup();
			
			this.menuOptionsAnalysis.add(menuOptionsAnalysisBasic = new JRadioButtonMenuItem(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_ANALYSIS_BASIC")));
			// sttAnalysis picks the analysis mode: 0 is basic, 1 is extended, 2 is off. A value
			// outside 0..2 leaves no radio item selected. The same codes drive which analysis
			// table is visible at the end of this method.
			if(sttAnalysis==0)
			  menuOptionsAnalysisBasic.setSelected(true);
			    else
			   menuOptionsAnalysisBasic.setSelected(false);
			menuAnalysisgroup.add(menuOptionsAnalysisBasic);
			
			this.menuOptionsAnalysis.add(menuOptionsAnalysisExtend = new JRadioButtonMenuItem(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_ANALYSIS_EXTEND")));
			menuAnalysisgroup.add(menuOptionsAnalysisExtend);
			if(sttAnalysis==1)
			   menuOptionsAnalysisExtend.setSelected(true);
			     else
			   menuOptionsAnalysisExtend.setSelected(false);
			
		    this.menuOptionsAnalysis.add(menuOptionsAnalysisOff = new JRadioButtonMenuItem(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_ANALYSIS_OFF")));
			// menuOptionsAnalysisOff was already added on the line above. Adding it again to the
			// same menu only moves it and does not create a duplicate.
			this.menuOptionsAnalysis.add(menuOptionsAnalysisOff);
			menuAnalysisgroup.add(menuOptionsAnalysisOff);
			if(sttAnalysis==2)
			   menuOptionsAnalysisOff.setSelected(true);
			      else
			   menuOptionsAnalysisOff.setSelected(false);

			// Bias setting is only for real devices. The field is replaced by a new item only
			// here, so for filedevice and dummy it keeps the empty item from its declaration.
			if (!(this.deviceType.startsWith("filedevice") || this.deviceType.startsWith("dummy") )) {
				this.menuOptions.add(this.menuOptionsBias = new JMenuItem(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_BIAS")));
			}
			
			this.menuOptions.add(this.menuOptionsRestoreSettings);
			this.menuOptionsRestoreSettings.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_RESTORE_SETTINGS"));

			
			this.menuOptions.add(this.menuOptionsLanguage);
			this.menuOptionsLanguage.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_LANGUAGE"));
			this.menuLanguageGroup.add(this.menuOptionsLanguageCZ = new JRadioButtonMenuItem("CZ"));
			this.menuLanguageGroup.add(this.menuOptionsLanguageEN = new JRadioButtonMenuItem("EN"));
			this.menuOptionsLanguage.add(this.menuOptionsLanguageEN);
			this.menuOptionsLanguage.add(this.menuOptionsLanguageCZ);
			
			// sttLanguage uses the codes "en" and "cz". Any other code leaves neither language
			// item selected.
			if(sttLanguage.equals("en"))
			  this.menuOptionsLanguageEN.setSelected(true);
			else if(sttLanguage.equals("cz"))
			  this.menuOptionsLanguageCZ.setSelected(true);	

			this.menuHelp.add(menuHelpMX10Web);
			this.menuHelpMX10Web.setText(ResourceBundle.getBundle(language).getString("MENU_HELP_MX10_WEB"));
			
			this.menuHelp.add(this.menuHelpHelp);
			this.menuHelp.addSeparator();
			this.menuHelpHelp.setText(ResourceBundle.getBundle(language).getString("MENU_HELP_CONTENTS"));

			this.menuHelp.add(this.menuHelpAbout);
			this.menuHelpAbout.setText(ResourceBundle.getBundle(language).getString("MENU_HELP_ABOUT"));

			// Icons load through this class's loader from the ixnolin/icons resources. If a
			// file is missing, getResource returns null and the ImageIcon constructor throws.
			ClassLoader cldr = this.getClass().getClassLoader();
			//set tool bar icons
			imageURL = cldr.getResource("ixnolin/icons/icoOpen.jpg");
			icon = new ImageIcon(imageURL);
			btnOpen = new JButton(icon);
			btnOpen.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_OPEN"));
						
			imageURL = cldr.getResource("ixnolin/icons/icoSave.jpg");
			icon = new ImageIcon(imageURL);
			btnSave = new JButton(icon);
			btnSave.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_SAVE"));

			imageURL = cldr.getResource("ixnolin/icons/icoRotR.jpg");
			icon = new ImageIcon(imageURL);
			btnRotateRight = new JButton(icon);
			btnRotateRight.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_ROT_RIGHT"));
			
			imageURL = cldr.getResource("ixnolin/icons/icoRotL.jpg");
			icon = new ImageIcon(imageURL);
			btnRotateLeft = new JButton(icon);
			btnRotateLeft.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_ROT_LEFT"));
			
			// The mirror and grid buttons show a "2" icon when their setting is on, so the toolbar
			// reflects the stored state at startup.
			if(sttMirror){
					imageURL = cldr.getResource("ixnolin/icons/icoMirror2.jpg");
			}else{
					imageURL = cldr.getResource("ixnolin/icons/icoMirror.jpg");
			}
			icon = new ImageIcon(imageURL);
			btnMirror = new JButton(icon);
			btnMirror.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_MIRROR"));
			
			// The icon loaded here is replaced right away by the grid icon and is never put on a
			// button.
			imageURL = cldr.getResource("ixnolin/icons/icoRatio.jpg");
			icon = new ImageIcon(imageURL);
			
			if(sttShowGrid)
				imageURL = cldr.getResource("ixnolin/icons/icoGrid2.jpg");
			else
				imageURL = cldr.getResource("ixnolin/icons/icoGrid.jpg");
			icon = new ImageIcon(imageURL);				
			btnGrid = new JButton(icon);
			btnGrid.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_GRID"));
			
			imageURL = cldr.getResource("ixnolin/icons/icoUnzoom.png");
			icon = new ImageIcon(imageURL);
			btnUnzoom = new JButton(icon);
			btnUnzoom.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_UNZOOM"));
			
			imageURL = cldr.getResource("ixnolin/icons/warning.png");
			icon = new ImageIcon(imageURL);
			lblWarning = new JLabel(icon);
			lblWarning.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_WARNING"));
			lblWarning.setVisible(false);

			//picture panel initialization	
			picturePanel.add(Picture,"width 256:256:,height 256:256:");
			picturePanel.setBorder(BorderFactory.createEtchedBorder());
			
			//set colormap and picture orientation
			workFrame.setColorMap(0,sttColorMap);
			JMpxPicture picture = Picture.getPicture(0);
			picture.setRotation(sttRotate);
			picture.setMirrored(sttMirror);
			picture.setGridVisible(sttShowGrid);
			picture.updatePicture();
	
			//acquisition panel initialization
			JPanel helpAcqPanel = new JPanel();
			
			chboxRun2End.setText(ResourceBundle.getBundle(language).getString("CHBOX_RUN2END"));
			chboxRun2End.setSelected(sttFiniteCounts);
			chboxIntegral.setText(ResourceBundle.getBundle(language).getString("CHECKBOX_INTEGRAL"));
			chboxIntegral.setSelected(sttIntegralMode);
			lblAcqCount.setText(ResourceBundle.getBundle(language).getString("LBL_ACQ_COUNT"));
			// Exposure count ranges from 1 to Integer.MAX_VALUE in steps of 1. SpinnerNumberModel
			// throws if sttExpCount is below 1, so the stored value must already be at least 1.
			this.spinAcqCountModel = new SpinnerNumberModel(sttExpCount, 1, Integer.MAX_VALUE, 1);
			this.spinAcqCount = new JSpinner(spinAcqCountModel);
			// Exposure time is limited to between 1e-12 and 1e9. The delay and the min/max level
			// fields only require a value of zero or more.
			txtfAcqTime = new JDoubleTextField(sttExpTime,mFrame,1e-12,1e9);
			lblAcqTime.setText(ResourceBundle.getBundle(language).getString("LBL_ACQ_TIME"));
			lblDelay.setText(ResourceBundle.getBundle(language).getString("LBL_DELAY"));
			txtFDelay = new JDoubleTextField(sttDelay,mFrame,0.0,Double.MAX_VALUE);
			acqPanel.setBorder(BorderFactory.createTitledBorder(
					ResourceBundle.getBundle(language).getString("ACQ_PANEL_TITLE")));
			lblAcqProgress.setText(ResourceBundle.getBundle(language).getString("LBL_ACQPROGRESS"));
			lblMpxModeText = new JLabel(ResourceBundle.getBundle(language).getString("LBL_MPX_MODE"));
			if(sttMpxMode.equals("medipix")){
			    lblMpxMode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_COUNTING"));
			}
			else{
				lblMpxMode.setText(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_MODE_ENERGY"));
			}
						
			//colormap panel initialization			
			JPanel helpSettingPanel = new JPanel();
			
			lblMinLevel.setText(ResourceBundle.getBundle(language).getString("LBL_MIN_LEVEL"));
			// With auto range on, the manual min/max sliders and text fields are disabled and only
			// the range combo is enabled. With it off, the reverse applies.
			slidMin.setEnabled(!sttAutoRange);

			//set min - max slider values
			slidMin.setMinimum(sttSliderMin[0]);
			slidMin.setMaximum(sttSliderMin[1]);
			slidMin.setValue(sttSliderMin[2]);			
			slidMin.setMinorTickSpacing(1);
			slidMin.setMajorTickSpacing(10);

			lblMaxLevel.setText(ResourceBundle.getBundle(language).getString("LBL_MAX_LEVEL"));
			txtFMaxLevel = new JDoubleTextField(1.0,mFrame,0.0,Double.MAX_VALUE);
			txtFMaxLevel.setValue(sttSliderMax[2]);
			txtFMaxLevel.setEnabled(!sttAutoRange);
			slidMax.setEnabled(!sttAutoRange);

			slidMax.setMinimum(sttSliderMax[0]);
			slidMax.setMaximum(sttSliderMax[1]);
			slidMax.setValue(sttSliderMax[2]);			
			slidMax.setMinorTickSpacing(1);
			slidMax.setMajorTickSpacing(10);

			txtFMinLevel = new JDoubleTextField(0.0,mFrame,0.0,Double.MAX_VALUE);
			txtFMinLevel.setValue(sttSliderMin[2]);
			txtFMinLevel.setEnabled(!sttAutoRange);

			lblSetCMap.setText(ResourceBundle.getBundle(language).getString("LBL_SET_COLORMAP"));
			comboSetCMap.setEnabled(true);
			// sttColorMap and sttRange are used as combo indexes. An index outside the list makes
			// setSelectedIndex throw IllegalArgumentException.
			comboSetCMap.setSelectedIndex(sttColorMap);
			chboxAutoRange.setText(ResourceBundle.getBundle(language).getString("CHBOX_AUTO_RANGE"));
			chboxAutoRange.setSelected(sttAutoRange);
			comboAutoRange.setEnabled(sttAutoRange);
			comboAutoRange.setSelectedIndex(sttRange);
			
			tabInfo.setEnabled(false);
			// Row labels go into fixed rows of column 0. The table must have at least 9 rows; rows
			// 0, 2 and 3 get no label here.
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_VALUE"), 1, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_PIXEL_COUNT"), 4, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_TOTAL_FRAME"), 5, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_TOTAL_SELECTION"), 6, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("TAB_INFO_FRAMES_COUNT"), 7, 0);
			tabInfo.setValueAt(ResourceBundle.getBundle(language).getString("MENU_OPTIONS_SOURCE"), 8, 0);
			
			settingPanel.setBorder(BorderFactory.createTitledBorder(
					ResourceBundle.getBundle(language).getString("SETTING_PANEL_TITLE")));                                     
			
			//analysis panel initialization
			
			JPanel helpAnalysisPanel = new JPanel();
			
			// The table is disabled twice with the same call. The second call has no further
			// effect.
			tabAnalysisExtend.setEnabled(false);
			tabAnalysisExtend.setVisible(true);
			tabAnalysisExtend.setEnabled(false);
			tabAnalysisExtend.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_FRAME"), 0, 0);
			tabAnalysisExtend.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ACT_FRAME"), 0, 1);
			tabAnalysisExtend.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ALL_FRAMES"), 0, 2);
			// Row 1, column 0 of the extended table reuses the TAB_AN_ALL_FRAMES text, the same as
			// the column 2 header.
			tabAnalysisExtend.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ALL_FRAMES"), 1, 0);

			tabAnalysisBasic.setEnabled(false);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_FRAME"), 0, 0);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ACT_FRAME"), 0, 1);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ALL_FRAMES"), 0, 2);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("histogram_TAB_ALPHA"), 1, 0);         
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("histogram_TAB_OTHER"), 4, 0);
			tabAnalysisBasic.setValueAt(ResourceBundle.getBundle(language).getString("TAB_AN_ALL_FRAMES"), 5, 0);
			
			analysisPanel.setBorder(BorderFactory.createTitledBorder(
					ResourceBundle.getBundle(language).getString("ANALYSIS_PANEL_TITLE")));

			//command panel initialization
			//set button icons
			imageURL = cldr.getResource("ixnolin/icons/icoStart.jpg");
			icon = new ImageIcon(imageURL);
			btnStart = new JButton(icon);

			imageURL = cldr.getResource("ixnolin/icons/icoLeft.jpg");
			icon = new ImageIcon(imageURL);
			btnFLeft = new JButton(icon);
			btnFLeft.setEnabled(false);
			btnFLeft.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_PREVIOUS_FRAME"));
			txtFframe = new JIntTextField(0,mFrame,0,Integer.MAX_VALUE);
			txtFframe.setEnabled(false);
			Font f = new Font("Dialog", Font.BOLD, 20);
			txtFframe.setFont(f);
			txtFframe.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_FRAME_NUMBER"));
			txtFframe.setHorizontalAlignment(SwingConstants.CENTER);
			imageURL = cldr.getResource("ixnolin/icons/icoRight.jpg");
			icon = new ImageIcon(imageURL);
			btnFRight = new JButton(icon);
			btnFRight.setEnabled(false);
			btnFRight.setToolTipText(ResourceBundle.getBundle(language).getString("HINT_NEXT_FRAME"));		       
				
			progress.setVisible(false);
			progress.setStringPainted(true);								
			
			//acquisition panel
			acqPanel.add(helpAcqPanel,"span 2,w 200!,h 0!,wrap");			
			acqPanel.add(chboxRun2End,"wrap,span 2,w 200!");
			acqPanel.add(chboxIntegral,"wrap,span 2");			
			acqPanel.add(lblAcqCount);			
			acqPanel.add(spinAcqCount,"w 80!,wrap");
			acqPanel.add(lblAcqTime);
			acqPanel.add(txtfAcqTime, "w 80!,wrap");
			acqPanel.add(lblDelay);
			acqPanel.add(txtFDelay, "w 80!,wrap");
			acqPanel.add(lblAcqProgress);
			acqPanel.add(lblProgress, "wrap");
			acqPanel.add(lblTime, "wrap");
			acqPanel.add(lblMpxModeText);
			acqPanel.add(lblMpxMode);
			
			//colormaps panel
			settingPanel.add(helpSettingPanel,"span 2,w 200!,h 0!,wrap");			
			settingPanel.add(lblMinLevel);
			settingPanel.add(txtFMinLevel, "w 80!,wrap");			
			settingPanel.add(slidMin, "align center,w 125,wrap,span 3");			
			settingPanel.add(lblMaxLevel);
			settingPanel.add(txtFMaxLevel,"w 80!,wrap");
			settingPanel.add(slidMax, "align center,w 125,wrap,span 2");
			settingPanel.add(lblSetCMap);
			settingPanel.add(comboSetCMap,"w 80!,wrap");
			settingPanel.add(chboxAutoRange,"w 110!");
			settingPanel.add(comboAutoRange, "w 80!,wrap");
			settingPanel.add(tabInfo,"span,w 200!");
			
									
			//analysis panel
			analysisPanel.add(helpAnalysisPanel, "w 200!,h 0!,wrap");
			
			//control panel
			controlPanel.add(btnStart, "w 100!, h 40!");
			controlPanel.add(btnFLeft, "w 40!,h 40!");
			controlPanel.add(txtFframe, "w 70!,h 40!");
							
			//add tool bar to main panel
			mainPanel.add(toolbarPanel, "wrap");
			mainPanel.add(picturePanel,"push,growx,growy");		
			mainPanel.add(allSettingPanel,"wrap");	
			allSettingPanel.add(acqPanel);			
			// The settings panel spans two rows, so the analysis panel added next falls under the
			// acquisition panel in the first column.
			allSettingPanel.add(settingPanel, "wrap, span 1 2,top");
			allSettingPanel.add(analysisPanel);		
			allSettingPanel.setVisible(true);
			mainPanel.add(controlPanel);		
			mainPanel.add(infoPanel);
			
			tabAnalysisExtend.getColumnModel().getColumn(0).setPreferredWidth(115);	
			f=new Font("Dialog", Font.BOLD, 11);
			tabAnalysisBasic.setFont(f);
			tabAnalysisExtend.setFont(f);
			tabInfo.setFont(f);			
			// This visibility check is repeated with all three modes at the end of the method. The
			// later block is the one that decides the final state.
			if(sttAnalysis == 0)
			  tabAnalysisBasic.setVisible(true);
			else
			  tabAnalysisBasic.setVisible(false);		

			//add buttons to toolbar panel
			toolbarPanel.add(btnOpen, "w 30!, h 30!");			
			toolbarPanel.add(btnSave, "w 30!,h 30!");
			toolbarPanel.add(btnRotateRight,"w 30!, h 30!");
			toolbarPanel.add(btnRotateLeft,"w 30!, h 30!");
			toolbarPanel.add(btnMirror, "w 30!, h 30!");
			toolbarPanel.add(btnGrid, "w 30!, h 30!");
			toolbarPanel.add(lblWarning,"w 30!,h 30!");
		
			// The next-frame button goes in after the toolbar is built, so it lands to the right
			// of the frame number field and ends the first control row.
			controlPanel.add(btnFRight, "w 40!,h 40!,wrap");
			
			Font FLabel = new Font("Dialog", Font.BOLD, 22);
			JLabel lblCompactVTotalDsc = new JLabel();
			lblCompactVTotalDsc.setFont(FLabel);
			infoPanel.add(lblCompactVTotalDsc);
			String energyHint = ResourceBundle.getBundle(language).getString("HINT_ENERGY");
			// Tooltips are wrapped in HTML so the font and size of the hint text can be set. Hint
			// text containing markup will be rendered as HTML.
			String html = "<html><p><font color=\"#000000\" size=\"4\" face=\"Verdana\">"+energyHint+"</font></p></html>";
			lblCompactVTotalDsc.setToolTipText(html);
			imageURL = cldr.getResource("ixnolin/icons/icoEnergy.jpg");
			icon = new ImageIcon(imageURL);
			lblCompactVTotalDsc.setIcon(icon);			

			lblCompactVTotal = new JLabel("0");
			lblCompactVTotal.setFont(FLabel);
			infoPanel.add(lblCompactVTotal,"w 110!,gapx 10");
	
			JLabel lblComactVAllDsc = new JLabel();
			lblComactVAllDsc.setFont(FLabel);
			imageURL = cldr.getResource("ixnolin/icons/icoNumberParticles.jpg");
			icon = new ImageIcon(imageURL);
			lblComactVAllDsc.setIcon(icon);
			infoPanel.add(lblComactVAllDsc);
			String numOfParticlesHing = ResourceBundle.getBundle(language).getString("HINT_NUM_OF_ALL_PARTICLES");
			html = "<html><p><font color=\"#000000\" size=\"4\" face=\"Verdana\">"+numOfParticlesHing+"</font></p></html>";
			lblComactVAllDsc.setToolTipText(html);
			lblCompactVAll = new JLabel("0");
			lblCompactVAll.setFont(FLabel);
			infoPanel.add(lblCompactVAll,"w 70!,gapx 10");
			
			
			JLabel lblCompactVPixCountDsc = new JLabel();
			infoPanel.add(lblCompactVPixCountDsc,"gapx 10");
			imageURL = cldr.getResource("ixnolin/icons/icoPixCount.jpg");
			icon = new ImageIcon(imageURL);
			lblCompactVPixCountDsc.setIcon(icon);
			String pixCountHing = ResourceBundle.getBundle(language).getString("HINT_PIXEL_COUNT");
			html = "<html><p><font color=\"#000000\" size=\"4\" face=\"Verdana\">"+pixCountHing+"</font></p></html>";
			lblCompactVPixCountDsc.setToolTipText(html);
			
			
			lblCompactVPixCount = new JLabel("0");
			lblCompactVPixCount.setFont(FLabel);
			infoPanel.add(lblCompactVPixCount,"w 70!,gapx 10");
			
			controlPanel.add(progress,"w 100!");
			controlPanel.add(slidFrameSelect,"w 170!,span 3");
			slidFrameSelect.setEnabled(false);	
			
			// The frame slider starts at 1 and stays disabled until frames exist to step through.
			slidFrameSelect.setValue(1);
			
			analysisPanel.add(tabAnalysisExtend,"w 200!,wrap");
			analysisPanel.add(tabAnalysisBasic,"w 200!,wrap");
			
			// Only the table for the current analysis mode stays visible. Mode 2, or any other
			// value, hides both tables.
			if(sttAnalysis==0)
				tabAnalysisExtend.setVisible(false);	
				else if(sttAnalysis==1)
				tabAnalysisBasic.setVisible(false);
				  else{
				  tabAnalysisExtend.setVisible(false);
				  tabAnalysisBasic.setVisible(false);
				}
			analysisPanel.add(lblPos);				
		}
	}
