package cz.renvelin.pixelman.jdacpanel;

import cz.renvelin.pixelman.shared.dialogs.JEscDialog;
import cz.renvelin.pixelman.shared.gui.CheckBoxList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class DacSettingsDialog {

	/** Dialog */
	private JEscDialog mDialog;

	/** Dialog result */
	private boolean mDialogResult = false;

	/** Sense count spinner model. */
	private SpinnerNumberModel mSpinModel = new SpinnerNumberModel(1, 1, 1000000, 1);

	/** Save current settings as default settings. This flags is set when user presses button */
	private boolean mSaveDefault = false;
	
	public DacSettingsDialog() {
		mDialog = new JEscDialog();

		layoutPanels();
		mDialog.setTitle("DacPanel Settings");
		addHandlers();

		// Pack dialog and set to center on screen
		mDialog.pack();
		mDialog.setLocationRelativeTo(null);

		// Modal, so showDialog blocks in setVisible until OK, Cancel or Escape disposes the
		// dialog.
		mDialog.setModal(true);
	}

	public void setDacsList(List<DacInfo> dacs) {
		jChlDacs.removeAllCheckBoxes();
		for (int i = 0; i < dacs.size(); i++) {
			jChlDacs.addCheckbox(dacs.get(i).dacName);
			// Checkbox i corresponds to dacs.get(i); getActiveDacs relies on this order for bit
			// positions.
			jChlDacs.setChecboxSelected(i, dacs.get(i).visible);
		}
		jPnlMainPanel.revalidate(); // Force validate Panel
		jPnlMainPanel.repaint();	
	}

	public boolean showDialog(List<DacInfo> dacs) {
		setDacsList(dacs);
		// Closing by Escape or the close button leaves the result false; the results of an
		// earlier showing do not carry over.
		mDialogResult = false;
		mSaveDefault = false;
		mDialog.setVisible(true);
		return mDialogResult;
	}

	public int getSenseCount() {
		return mSpinModel.getNumber().intValue();
	}

	public boolean getSaveDefault() {
		return mSaveDefault;
	}

	
	/**
	 * Get active DAC bit field. 
	 * 
	 * @return Active DACs bit field. Bits mean DAC state (0 - not active, 1 - active DAC).
	 */
	public long getActiveDacs() {
		// Bit i set means checkbox i is checked; e.g. checks on 0 and 2 give 0b101 = 5. Only 64
		// DACs fit; a shift of 64 or more wraps to a lower bit.
		long activeDacs = 0;
		for (int i = 0; i < jChlDacs.getCheckboxesCount(); i++) {
			if (jChlDacs.isCheckBoxSelected(i))
				activeDacs |= 1L << i;
		}
		return activeDacs;
	}
	
	// Implement action listeners
	private void addHandlers() {

		jBtnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				mDialogResult = true; // Set dialog result
				mDialog.dispose();
			}
		});

		jBtnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				mDialogResult = false; // Set dialog result
				mDialog.dispose();
			}
		});

		jBtnCheckAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				for (int i = 0; i < jChlDacs.getCheckboxesCount(); i++)
					jChlDacs.setChecboxSelected(i, true);
			}
		});

		jBtnUncheckAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				for (int i = 0; i < jChlDacs.getCheckboxesCount(); i++)
					jChlDacs.setChecboxSelected(i, false);
			}
		});

		jBtnSaveDefault.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Stays true until the dialog is shown again.
				mSaveDefault = true;
			}
		});

	}

	// Layout control (Add controls into MigLayout manager)

	/** Main panel */
	private JPanel jPnlMainPanel;

	/** DAC check box list scroll panel */
	private JScrollPane jScpDacs;
	
	private CheckBoxList jChlDacs = new CheckBoxList();
	private JPanel jPnlButtons;
	private JPanel jPnlButtonsOC;
	private JButton jBtnOK = new JButton("OK");
	private JButton jBtnCancel = new JButton("Cancel");
	private JPanel jPnlButtonsCheck;
	private JButton jBtnCheckAll = new JButton("Check All");
	private JButton jBtnUncheckAll = new JButton("Uncheck All");
	private JButton jBtnSaveDefault = new JButton("Save as default");

	/** Layout all controls into dialog */
	private void layoutPanels() {

		mDialog.add(jPnlMainPanel = new JPanel(new MigLayout("", "10 [grow, fill] r []  10", " 10 [grow, fill] r [] 10 ")));

		jPnlMainPanel.add(jScpDacs = new JScrollPane(jChlDacs), "h 250::, w ::150");
		jPnlMainPanel.add(jPnlButtons = new JPanel(new MigLayout("", "r [grow, fill] r", "r [] r [grow, fill] r [] r")),
				"wrap");

		jPnlButtons.add(jPnlButtonsOC = new JPanel(new MigLayout("align right", "r [grow, fill] r", "0 [] r []0")), "wrap");
		jPnlButtonsOC.add(jBtnOK, "wrap, sgx 1");
		jPnlButtonsOC.add(jBtnCancel, "sgx 1");

		jPnlButtons.add(jPnlButtonsCheck = new JPanel(new MigLayout("", "r [fill] r", "0 [] r []0")), "cell 0 2");
		jPnlButtonsCheck.add(jBtnCheckAll, "wrap,sgx 1");
		jPnlButtonsCheck.add(jBtnUncheckAll, "wrap,sgx 1");
		jPnlButtonsCheck.add(jBtnSaveDefault,"wrap,sgx 1");
		
	}
}
