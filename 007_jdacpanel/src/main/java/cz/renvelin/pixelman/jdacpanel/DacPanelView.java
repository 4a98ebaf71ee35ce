package cz.renvelin.pixelman.jdacpanel;

import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.ObservableJButton;
import cz.renvelin.pixelman.shared.gui.ObservableJChbMenuItem;
import cz.renvelin.pixelman.shared.gui.ObservableJCheckBox;
import cz.renvelin.pixelman.shared.gui.ObservableJMenuItem;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.gui.TitledPanel;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * DAC Panel view
 * 
 */
public class DacPanelView extends DevView {

	/** Status string - ready */
	private static final String STATUS_READY = " ";

	/** Status string - setting DACs */
	private static final String STATUS_SETDACS = " Waiting...";
	
	/** Status string - reading DACs */
	private static final String STATUS_GETDACS = " Waiting...";
	
	public static final int ST_READY = 0;
	public static final int ST_GETDACS = 1;
	public static final int ST_SETDACS = 2;

	private static final String NONE = "None";
	
	/** Observable for chip number changes */
	private Observable<Integer> mChipObservable = new Observable<Integer>();

	/** Observable for external DAC selection changes */
	private Observable<Integer> mExtDacIndexObservable = new Observable<Integer>();

	/** Settings button observable */
	private Observable<Object> mSettingsObservable = new Observable<Object>();

	/** Constructor */
	public DacPanelView() {
		//Analog values refresh button
		jBtnRefresh.setVisible(false);
		
		layoutPanels(); //Layout all controls
		addHandlers(); // Add control's event handler
		mFrame.pack(); // Pack frame

		// Set default location
		mFrame.setLocationRelativeTo(null);
		
		//Set empty border to relative checkbox
		jChbRelative.setBorder(BorderFactory.createEmptyBorder());
	}

	/** 
	 * Set DAC info list to DAC panel. Creates user interface panel corresponding.
	 * @param dacs New DacInfo list.
	 */
	public void setDacInfo(List<DacInfo> dacs) {

		// Create DACs UI panel info new info panels
		jPnlDacs.setDacsInfo(dacs);

		// Fill external DACs list in Combo-box
		mExtDacIndexModel.removeAllElements();
		// The "-" placeholder from the model constructor is cleared by removeAllElements above, so
		// "None" is always the first entry after this call.
		mExtDacIndexModel.addElement(NONE);
		// Entry 0 is "None", so combo index k maps to DAC index k-1. The loop stops at size()-1,
		// because the last entry of the list is the external DAC row itself.
		for (int i = 0; i < (dacs.size()-1); i++)
			mExtDacIndexModel.addElement(dacs.get(i).dacName);
	}
	
	/**
	 * Only relayout DAC inputs.
	 * 
	 * @param dacsInfo New DACs info list.
	 */
	public void relayoutDacs(List<DacInfo> dacsInfo) {
		jPnlDacs.layoutDacs(dacsInfo);
	}

	public void setDacsPanelObvers(JDacsPanelObserver observer) {
		jPnlDacs.setDacPanelObeserver(observer);
	}

	/**
	 * Set chip count
	 * @param chipCount Devices chip count
	 */
	public void setChipCount(int chipCount) {

		// Only when device has more than one chip, display locks
		jPnlDacs.setLocksVisible(chipCount > 1);

		// Remove all chip selection toggle buttons from toolbar
		jTlbChips.removeAll();

		// Create new button group
		mBtnGroup = new ButtonGroup();

		// Add new chip buttons
		for (int i = 0; i < chipCount; i++) {
			JToggleButton button = new JToggleButton(String.valueOf(i));
			// The first chip starts selected; the controller is not notified of this default.
			if (i == 0)
				button.setSelected(true);
			button.setActionCommand(String.valueOf(i));
			button.setMargin(new Insets(2, 4, 2, 4));
			button.setFocusPainted(false);
			jTlbChips.add(button);
			mBtnGroup.add(button);

			button.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The group's current selection is read rather than the event source; the
					// action command is the chip index as text, set above, so parseInt-style
					// conversion always succeeds.
					mChipObservable.notifyObservers(Integer.valueOf(mBtnGroup.getSelection().getActionCommand()));
				}

			});
		}

		// The left panel layout depends on the toolbar's button count, so it must be rebuilt after
		// the buttons are replaced, not before.
		layoutLeftPanel(); // Re-layout left UI panel
		jPnlLeft.revalidate(); // Force validate Panel
	}

	public void registerExtDacObserver(Observer<Integer> o) {
		mExtDacIndexObservable.addObserver(o);
	}

	public void registerChipNumberObserver(final Observer<Integer> o) {
		mChipObservable.addObserver(o);
	}

	public void registerSettingsObserver(Observer<Object> o) {
		mSettingsObservable.addObserver(o);
	}

	public void registerRelativeObserver(Observer<Boolean> o) {
		jChbRelative.addObserver(o);
	}

	public void registerDefaultDacsObserver(Observer<Object> o) {
		jMitSetDefaultDacs.addObserver(o);
	}

	public void registerRefreshObserver(Observer<Object> o) {
		jMitRefresh.addObserver(o);
		jBtnRefresh.addObserver(o);
	}

	public void registerShowAnalogValues(Observer<Boolean> o) {
		jMitShowAnalogValues.addObserver(o);
	}

	/**
	 * Set external DAC combo-box selection, change don't notify observer
	 * @param index DAC index without None entry. (index = -1 is entry None). 
	 */
	public void setExtDac(int index) {
		// -1 is external None, combo-box index is index + 1
		if (index < -1 || index > (mExtDacIndexModel.getSize() - 2))
			return;
		// Converts a DAC index to a combo index: -1 (None) becomes 0 and 0 becomes 1. The range
		// check above allows at most getSize()-2, the last real entry.
		index += 1; // Combo-box index
		// Notifications are paused around the selection so the item listener's callback does not
		// report this programmatic change back to observers.
		mExtDacIndexObservable.pauseNotifications(true);
		jCmbExtDac.setSelectedIndex(index);
		mExtDacIndexObservable.pauseNotifications(false);
	}

	/**
	 * Set chip number selection toggle buttons selection (Similar to setExtDac function)
	 * @param index New chip index
	 */
	public void setChipNumber(int index) {
		// Valid indices are 0 to button count - 1; anything else is ignored silently, including
		// any call made while the toolbar is empty.
		if (index < 0 || index > (jTlbChips.getComponentCount() - 1))
			return;
		// Pause and resume happen back to back, before the selection, so this pause does not cover
		// setSelected below; observers are still not called because setSelected on a toggle button
		// fires no action event.
		mChipObservable.pauseNotifications(true);
		mChipObservable.pauseNotifications(false);
		JToggleButton button = (JToggleButton) jTlbChips.getComponent(index);
		if (button != null) {
			button.setSelected(true);
		}
	}

	/**
	 * Set DAC value to corresponding DAC setting UI panel.
	 * 
	 * @param dacIndex DAC Index
	 * @param value DAC value
	 */
	public void setDacValue(int dacIndex, double value) {
		jPnlDacs.setDacValue(dacIndex, value);
	}

	
	/**
	 * Set analog values (read) from device.
	 * 
	 * @param dacIndex DAC Index
	 * @param value Analog value
	 */
	public void setDacAnalogValue(int dacIndex, double value) {
		jPnlDacs.setDacAnalogValue(dacIndex, value);
	}
	
	
	/**
	 * Set individual DAC lock state 
	 * @param dacIndex DAC index
	 * @param locked true - DAC is locked, false - DAC is unlocked.
	 */
	public void setDacLock(int dacIndex, boolean locked) {
		jPnlDacs.setDacLock(dacIndex, locked);
	}

	/** Get individual DAC lock state
	 * @param dacIndex DAC index
	 * @return true if the DAC is locked
	 */
	public boolean isDacLocked(int dacIndex) {
		return jPnlDacs.getDacLock(dacIndex);
	}

	/**
	 * Set relative checkbox state
	 * @param relative New checkbox state
	 */
	public void setRelative(boolean relative) {
		jChbRelative.setSelected(relative);
	}

	/**
	 * Set status 
	 * @param statusType Status param
	 */
	public void setStatusType(int statusType) {
		// Unknown status values leave the label unchanged. Ready uses a single space rather than
		// an empty string so the label keeps its height.
		if (statusType == ST_READY) {
			jLblStatus.setForeground(Color.black);
			jLblStatus.setText(STATUS_READY);
		}
		if (statusType == ST_GETDACS) {
			jLblStatus.setForeground(Color.red);
			jLblStatus.setText(STATUS_GETDACS);
		}
		if (statusType == ST_SETDACS){
			jLblStatus.setForeground(Color.red);
			jLblStatus.setText(STATUS_SETDACS);
		}
	}
	
	public void setAnalogVisible(boolean visible) {
		jPnlDacs.setAnalogVisible(visible);
		jMitShowAnalogValues.setSelected(visible);
		// The refresh button visibility follows the analog values option; it is hidden at
		// construction until this is called with true.
		jBtnRefresh.setVisible(visible);
	}
	
	
	// Layout control (Add controls into MigLayout manager)

	String[] strDefs = {"-"}; 
	private DefaultComboBoxModel mExtDacIndexModel = new DefaultComboBoxModel(strDefs);

	/** Main panel */
	private PanelWithMenu jPnlMainPanel;

	/** Left side panel with controls */
	private JPanel jPnlLeft;

	/** Chip number label */
	private JLabel jLblChipNumber = new JLabel("Chip:");

	/** External DAC number label */
	private JLabel jLblExtDac = new JLabel("Ext. DAC:");

	/** External DAC number combo-box */
	private JComboBox jCmbExtDac = new JComboBox(mExtDacIndexModel);
	
	/** Relative change when locked checkbox */
	private ObservableJCheckBox jChbRelative = new ObservableJCheckBox("Relative change when locked");

	/** Settings button */
	private JButton jBtnSettings = new JButton("Settings");

	/** Status label */
	private JLabel jLblStatus = new JLabel(" ");

	/** DAC panel scroll pane */
	private JScrollPane jScpDacs;

	/** Individual DAC panels and their locks */
	private JDacsPanel jPnlDacs;
	
	/** Menu bar */
	private JMenuBar mMenuBar = new JMenuBar();

	/** Chip number select toggle buttons */
	private JToolBar jTlbChips = new JToolBar(SwingConstants.HORIZONTAL);
	/**
	 * Replaced in setChipCount each time the chip buttons are rebuilt, so old buttons never remain
	 * in the active group.
	 */
	private ButtonGroup mBtnGroup = new ButtonGroup();

	/** Menu control's */
	private ObservableJMenuItem<Object> jMitSetDefaultDacs = new ObservableJMenuItem<Object>("Set default DACs");
	private ObservableJChbMenuItem jMitShowAnalogValues = new ObservableJChbMenuItem("Analog values");
	private ObservableJMenuItem<Object> jMitRefresh = new ObservableJMenuItem<Object>("Refresh analog values");

	private ObservableJButton jBtnRefresh = new ObservableJButton("Refresh");
	
	private void layoutPanels() {
		// Main panel has two columns: left controls at preferred width, DAC scroll pane taking the
		// rest; one row grows to fill.
		mFrame.add(jPnlMainPanel = new PanelWithMenu(new MigLayout("", "10 [fill] [grow, fill] 10", "10 [t, grow, fill] 10")));

		// Left UI panel
		jPnlLeft = new JPanel(new MigLayout("", "r [fill] r [fill]  r", " 0[nogrid] r [] 2 [] 2 [] r"));
		jPnlMainPanel.add(jPnlLeft, " h 120::");

		// Chip number toggle button toolbar
		jTlbChips.setFloatable(false);
		jTlbChips.setRollover(true);
		jTlbChips.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

		layoutLeftPanel();

		// DACs Panel
		jPnlDacs = new JDacsPanel(new MigLayout("", "r [] r [] r [] r [] r [] r", "r [] r"));
		jScpDacs = new JScrollPane(jPnlDacs);
		jPnlMainPanel.add(jScpDacs, "");

		// mDockingMenu comes from DevView; the menu bar must be set after the frame content exists
		// so pack sees it.
		mMenuBar.add(mDockingMenu);
		mFrame.setJMenuBar(mMenuBar);
	}

	/** Layout left UI panel */
	private void layoutLeftPanel() {
		int chipCount = jTlbChips.getComponentCount();
		jPnlLeft.removeAll();

		// Left panel
		if (chipCount > 1) {
			// Multi-chip layout adds a row for the chip toolbar plus the relative-change checkbox,
			// which only matters when locks are shown (chipCount > 1).
			jPnlLeft.setLayout(new MigLayout("", "0 [fill] 0 [fill]  r", " 0[nogrid] r [nogrid] r [nogrid, r]r[]r[] 0"));

			
			jPnlLeft.add(jLblChipNumber);

			// Over four chip buttons the toolbar is wrapped in a horizontally scrolling pane
			// capped at 250 px so the left panel does not widen indefinitely.
			if (chipCount > 4) { // Set chip toggle button toolbar into scroll pane
				JScrollPane pane = new JScrollPane(jTlbChips);
				pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
				jPnlLeft.add(pane, "wrap, w ::250, h 50::");

			} else
				jPnlLeft.add(jTlbChips, "wrap");
			jPnlLeft.add(jLblExtDac, "");
			jPnlLeft.add(jCmbExtDac, "w ::90, wrap, sgx 10");
			jPnlLeft.add(jLblStatus, "growx");
			jPnlLeft.add(jBtnSettings, "sgx 10, wrap");
			jPnlLeft.add(jChbRelative, "span 2, wrap");
			jPnlLeft.add(jBtnRefresh,"");
		} else {
			jPnlLeft.setLayout(new MigLayout("", "0 [fill] r [fill]  0", " r [] r [] r [] [] [] 0"));


			jPnlLeft.add(jLblExtDac, "wrap");
			jPnlLeft.add(jCmbExtDac, "w ::90, wrap");
			jPnlLeft.add(jBtnSettings, "wrap"); 
			jPnlLeft.add(jLblStatus, "wrap");
			jPnlLeft.add(jBtnRefresh, "");
		}
		// Width minimum is kept small (20) while height is pinned to preferred so the layout
		// cannot crush the controls vertically.
		jPnlMainPanel.setMinimumSize(new Dimension(20, jPnlMainPanel.getPreferredSize().height));

	}

	/** Main panel with drop menu */
	class PanelWithMenu extends JPanel implements TitledPanel.DropMenuInterface {

		public PanelWithMenu(LayoutManager layoutManager) {
			super(layoutManager);
		}

		public PanelWithMenu() {
			super();
		}

		@Override
		public JPopupMenu getDropMenu() {
			// Create drop menu
			JPopupMenu menu = new JPopupMenu();

			// The same menu item instances are added on every call; Swing moves a component to the
			// newest parent, so only the latest popup holds them.
			menu.add(jMitSetDefaultDacs);
			menu.add(jMitShowAnalogValues);
			menu.add(jMitRefresh);
			return menu;
		}
	}

	/** Main panel */
	protected JPanel getMainPanel() {
		return jPnlMainPanel;
	}

	/** Main panel menu bar */
	protected JMenuBar getMainMenuBar() {
		return mMenuBar;
	}

	// Implement handlers
	private void addHandlers() {
		
		// External DAC Combo-box item listener
		jCmbExtDac.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Combo index 0 ("None") is reported as -1; real DACs as 0-based indices. Fires
				// for both deselect and select events of one change.
				mExtDacIndexObservable.notifyObservers(Integer.valueOf(jCmbExtDac.getSelectedIndex() - 1)); // -1 is none option
			}

		});

		// Settings button action listener
		jBtnSettings.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				mSettingsObservable.notifyObservers();
			}

		});

	}

	@Override
	public void setDockViewID(String dockViewID) {
		super.setDockViewID(dockViewID);
	}

}
