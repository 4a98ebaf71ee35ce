/*
 * Modal dialog for editing an ImagePref. showDialog copies the preference values into a combo box,
 * two size fields and a three-entry check list, then blocks until the dialog is closed. OK writes
 * the controls back into the same ImagePref object, Cancel leaves it untouched, and either way
 * that object is returned. The width and height fields are enabled only for the two custom size
 * choices.
 */
package cz.renvelin.pixelman.jpreview;

import cz.renvelin.pixelman.shared.dialogs.JEscDialog;
import cz.renvelin.pixelman.shared.gui.CheckBoxList;
import cz.renvelin.pixelman.shared.gui.validation.DecimalRangeValidator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class ImagePrefDialog {

	protected JEscDialog mDialog;	
	
	/**
	 * Set by showDialog and written by the OK handler, so the handlers assume showDialog has run.
	 */
	private ImagePref mPlotPref = null;
	
	
	public ImagePrefDialog(){		
		
		mDialog = new JEscDialog();
		mDialog.setTitle("Preview Preferences");
		
		// The components already exist because field initializers run before the constructor body,
		// so layout and listeners can be attached here; pack then sizes the window to the laid-out
		// content.
		layoutDialog();
		
		addHandlers();
		
		mDialog.pack();
		mDialog.setLocationRelativeTo(null);
		// Being modal, setVisible in showDialog does not return until the dialog is disposed.
		mDialog.setModal(true);
		
	}

	
	public ImagePref showDialog(ImagePref pref){
		
		mPlotPref = pref;
		
		jCmbImageSize.setSelectedIndex(convertImageSizeToComboBoxIndex(pref.imageSize));
		jEdtImageWidth.setText(String.valueOf(pref.width));
		jEdtImageHeight.setText(String.valueOf(pref.height));
		
		jChlParams.setChecboxSelected(0, pref.drawBorder);
		jChlParams.setChecboxSelected(1, pref.drawLabels);
		jChlParams.setChecboxSelected(2, pref.drawColorBar);		
		
		// Only indices 2 and 3, the custom data and custom total sizes, take explicit dimensions;
		// the item listener keeps this rule live.
		jEdtImageHeight.setEnabled(jCmbImageSize.getSelectedIndex() > 1);
		jEdtImageWidth.setEnabled(jCmbImageSize.getSelectedIndex() > 1);		
		
		
		// show the dialog
		mDialog.setVisible(true);
		
		return mPlotPref;
	}


	
	///////////////////////////////////////////////////////////////////////////////////////
	
	
	private void addHandlers(){
		
		jCmbImageSize.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ie) {					
				jEdtImageHeight.setEnabled(jCmbImageSize.getSelectedIndex() > 1);
				jEdtImageWidth.setEnabled(jCmbImageSize.getSelectedIndex() > 1);
			}});
		
		
		jBtnOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// The fields carry range validators from layoutDialog accepting 1 to
				// Integer.MAX_VALUE; Integer.valueOf throws NumberFormatException on text that is
				// not a whole number.
				mPlotPref.width = Integer.valueOf(jEdtImageWidth.getText());
				mPlotPref.height = Integer.valueOf(jEdtImageHeight.getText());
				mPlotPref.imageSize = convertComboBoxIndexToImageSize(jCmbImageSize.getSelectedIndex());
				mPlotPref.drawBorder = jChlParams.isCheckBoxSelected(0);
				mPlotPref.drawLabels = jChlParams.isCheckBoxSelected(1);
				mPlotPref.drawColorBar = jChlParams.isCheckBoxSelected(2);	
				mDialog.dispose();			
			}});
		
		jBtnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// Disposing without writing leaves mPlotPref as passed in, so showDialog returns
				// the unchanged preferences.
				mDialog.dispose();				
			}});
	}
	
	
	// convertImageSizeToComboBoxIndex
	private int convertImageSizeToComboBoxIndex(int size){
		// Size n maps to index n-1 for sizes 1 to 4; any other size, such as 0 or 7, selects index
		// 1.
		switch ( size ){
		case 1: return 0;
		case 2: return 1;
		case 3: return 2;
		case 4: return 3;
		default: return 1;	
		}
	}	
	
	
	// convertComboBoxIndexToImageSize
	private int convertComboBoxIndexToImageSize(int index){		
		// Inverse of convertImageSizeToComboBoxIndex: index 2 gives size 3, and an unknown index
		// gives size 1, unlike the forward default.
		switch ( index ){
		case 0: return 1;
		case 1: return 2;
		case 2: return 3;
		case 3: return 4;
		default: return 1;	
		}
	}	
	
	//////////////////////////////////////////////////////////////////////////
	
	
	String[] mImageSizeModelStr = {"Same as Data", "Same as in window", "Custom data size", "Custom total size"};

	/**
	 * The order of these strings fixes which index means which size mode in both conversion
	 * methods.
	 */
	private DefaultComboBoxModel mImageSizeModel = new DefaultComboBoxModel(mImageSizeModelStr);
	
	private JPanel jPnlMainPanel;
	private JPanel jPnlImagePref;			
	
	private JLabel jLblImageSize = new JLabel("Image size:");
	private JLabel jLblImageWidth = new JLabel("Width:");
	private JLabel jLblImageHeight = new JLabel("Height:");
	
	private JComboBox jCmbImageSize = new JComboBox(mImageSizeModel);
	
	private JTextField jEdtImageWidth = new JTextField("");
	private JTextField jEdtImageHeight = new JTextField("");	
	
	/**
	 * Entry order 0 border, 1 labels, 2 color bar must match the indices used in showDialog and
	 * the OK handler.
	 */
	private CheckBoxList jChlParams = 
		new CheckBoxList( new String [] {"Draw border rectangle", "Draw labels", "Draw color bar"} );
	
	
	private JPanel jPnlButtons;
	private JButton jBtnOK = new JButton("OK");
	private JButton jBtnCancel = new JButton("Cancel");
	
	
	private void layoutDialog(){
		
		mDialog.add(jPnlMainPanel = 
				new JPanel(new MigLayout("", "10 [grow, fill]  10", " 10 [grow, fill] r [] 10 ")));
				
		
		// Three columns: labels in the first row, the combo box and two size fields beneath, and
		// the scrolled check list spanning all three in the growing last row.
		jPnlMainPanel.add(jPnlImagePref = 
				new JPanel(new MigLayout("", "r [grow, fill] r [fill] r [fill] r", "r [] r [] r [grow, fill] r")), "wrap");		
		jPnlImagePref.setBorder(new TitledBorder("Save Image Preferences"));
		
		jPnlImagePref.add(jLblImageSize, "");
		jPnlImagePref.add(jLblImageWidth, "");
		jPnlImagePref.add(jLblImageHeight, "wrap");
		
		jPnlImagePref.add(jCmbImageSize, "grow x");
		
		jPnlImagePref.add(jEdtImageWidth, ""); 
		jPnlImagePref.add(jEdtImageHeight, "wrap");
		
		// jChlParams		
		jPnlImagePref.add(new JScrollPane(jChlParams), "span 3, grow x, grow y");
	
		
		jPnlMainPanel.add(jPnlButtons = 
				new JPanel(new MigLayout("align right", "r [] r [] r", " r [] 0")), "");	
		
		// The shared size group gives OK and Cancel the same width.
		jPnlButtons.add(jBtnOK, "sgx 1");
		jPnlButtons.add(jBtnCancel, "sgx 1");
		
		
		jEdtImageWidth.setInputVerifier(
				new DecimalRangeValidator(mDialog, jEdtImageWidth, 1, Integer.MAX_VALUE));
		jEdtImageHeight.setInputVerifier(
				new DecimalRangeValidator(mDialog, jEdtImageHeight, 1, Integer.MAX_VALUE));
	}

	
}
