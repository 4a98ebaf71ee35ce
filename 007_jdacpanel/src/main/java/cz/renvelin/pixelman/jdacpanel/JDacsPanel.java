/*
 * Builds a scrollable Swing panel with one vertical column per DAC entry: a name label, a vertical
 * slider, a spinner, an optional analog readout and an optional lock checkbox. setDacsInfo must
 * run first: prepareComponents fills parallel lists indexed by list position, and layoutDacs
 * arranges them with MigLayout. In each column, change listeners keep the slider and spinner
 * models mirroring each other, and a user edit is reported to the observer together with the lock
 * state. The shared mChangingValue flag stops that mirroring from echoing back and stops
 * programmatic setDacValue calls from notifying the observer.
 */
package cz.renvelin.pixelman.jdacpanel;

import cz.renvelin.pixelman.shared.gui.validation.DoubleBoundedModel;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Graficka komponenta, ktera zobrazuje sliders a predstavuje dac panel.
 */
public class JDacsPanel extends JPanel implements Scrollable {
	/**
	 * Number of steps a double DAC's range is split into; for a range of 0 to 5 the spinner step
	 * is 5 / 1000 = 0.005.
	 */
	private static final int TICKS_COUNT = 1000;

	private static final Dimension PREFERED_SIZE = new Dimension(900, 100);
	
	/**
	 * Parallel lists: element i of each list belongs to dacsInfo entry i, and all of them are
	 * rebuilt together by prepareComponents.
	 */
	private ArrayList<DoubleBoundedModel> mSlidersModel = new ArrayList<DoubleBoundedModel>();
	private ArrayList<SpinnerNumberModel> mSpinnersModel = new ArrayList<SpinnerNumberModel>();
	private ArrayList<JSlider> mSliders = new ArrayList<JSlider>();
	private ArrayList<JSpinner> mSpinners = new ArrayList<JSpinner>();
	private ArrayList<JCheckBox> mCheckBoxs = new ArrayList<JCheckBox>();
	private ArrayList<JLabel> mLabels = new ArrayList<JLabel>();
	private ArrayList<JLabel> mAnalogs = new ArrayList<JLabel>();
	
	private JDacsPanelObserver mDacPanelObserver = null;
	
	/**
	 * True while code pushes a value into a model, so both listeners return early; without it the
	 * slider and spinner would keep updating each other and setDacValue would notify the observer.
	 */
	private boolean mChangingValue = false;

	/**
	 * Like mAnalogVisible, this is read only by layoutDacs, so a change shows only after the next
	 * layout.
	 */
	private boolean mLocksVisible = false;

	private boolean mAnalogVisible = false;
	
	/**
	 * Shows up to four decimals without trailing zeros: 1.23456 becomes "1.2346" and 2.0 becomes
	 * "2".
	 */
	private DecimalFormat mFormat = new DecimalFormat("0.####");
	
	public JDacsPanel() {
		super();
	}
	
	public JDacsPanel(LayoutManager manager) {
		super(manager);
	}
	
	public void setDacPanelObeserver(JDacsPanelObserver observer) {
		mDacPanelObserver = observer;
	}
	
	/**
	 * Components must exist before layout, because layoutDacs reads the lists by position.
	 */
	public void setDacsInfo(List<DacInfo> dacsInfo) {
		prepareComponents(dacsInfo);
		layoutDacs(dacsInfo);
	}
	
	/**
	 * Expects the lists to have been built from the same dacsInfo, or get(i) can go out of range.
	 * The column string alternates DAC cells with separator cells; for two entries it is "r [grow,
	 * fill, c]r []r [grow, fill, c]r".
	 */
	public void layoutDacs(List<DacInfo> dacsInfo) {
		// vse co je aktualni odstran
		this.removeAll();

		// nastav horizontalni layout
		String horLayout = "";
		for (int i = 0; i < dacsInfo.size(); i++) {
			horLayout += "r [grow, fill, c]";
			if (i != dacsInfo.size() - 1){
				horLayout += "r []";
			}
		}
		horLayout += "r";
		
		this.setLayout(new MigLayout("", horLayout , "r [fill, grow] r"));
				
		for (int i = 0; i < dacsInfo.size(); i++) {
			DacInfo dacInfo = dacsInfo.get(i);

			// Hidden entries stay in the lists, so the positions still match dacsInfo.
			if (!dacInfo.visible)
				continue;

			// vertikalni layout labelu, slideru, textfieldu
			String layoutY = "0[] r [grow, fill]" + (mAnalogVisible ? "r []" : "") + (mLocksVisible?"r [] 0" : "0");
			JPanel panel = new JPanel(new MigLayout("", "0[grow, fill, c]0[]0", layoutY));
			panel.add(mLabels.get(i), "wrap");
			panel.add(mSliders.get(i), "wrap");
			panel.add(mSpinners.get(i), "wrap");
			if (mAnalogVisible) {
				// label with analog value
				panel.add(mAnalogs.get(i), "wrap");
			}
			if (mLocksVisible)
				panel.add(mCheckBoxs.get(i), "");
			this.add(panel);
			
			// A separator follows every entry except the last one in the list.
			if (dacsInfo.size() - 1 != i) {
				JSeparator separator = new JSeparator(JSeparator.VERTICAL);
				this.add(separator, "");
			}
		}

		// The components change after the panel may already be shown, so layout and painting must
		// be redone.
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * Nastavi hodnotu na Dac a aktualizuje odpovidajici slider a text field.
	 * @param dacIndex
	 * @param dacValue
	 */
	public void setDacValue(int dacIndex, double dacValue) {
		// An out-of-range index is ignored here, while the getters throw instead. The index is a
		// list position, not DacInfo.dacIndex.
		if (dacIndex < 0 || dacIndex >= mSliders.size())
			return;

		mChangingValue = true;
		mSlidersModel.get(dacIndex).setDoubleValue(dacValue);
		mSpinnersModel.get(dacIndex).setValue(dacValue);
		mChangingValue = false;
	}
	
	/**
	 * Nastavi analogovou hodnotu na Dac a aktualizuje odpovidajici label.
	 * @param dacIndex
	 * @param value
	 */
	public void setDacAnalogValue(int dacIndex, double value) {
		if (dacIndex < 0 || dacIndex >= mSliders.size())
			return;
	
		// Negative values are shown as "N/A" instead of a number.
		if (value < 0.0d)
			mAnalogs.get(dacIndex).setText("N/A");
		else
			mAnalogs.get(dacIndex).setText(mFormat.format(value));
	}
	
	/**
	 * Nastavi lock
	 * @param dacIndex
	 */
	public void setDacLock(int dacIndex, boolean locked) {
		if (dacIndex < 0 || dacIndex >= mCheckBoxs.size())
			return;

		if (mCheckBoxs.get(dacIndex) == null)
			return;

		mCheckBoxs.get(dacIndex).setSelected(locked);
	}
	
	/**
	 * Vrati hodnotu na Dac.
	 * @param dacIndex
	 * @return
	 */
	public double getDacValue(int dacIndex) {
		if (dacIndex < 0 || dacIndex >= mSliders.size()) {
			throw new IllegalArgumentException("DacIndex out of range");
		}
		
		return mSlidersModel.get(dacIndex).getDoubleValue();
	}
	
	/**
	 * Vrati jestli je dac locknut.
	 * @param dacIndex
	 * @return
	 */
	public boolean getDacLock(int dacIndex) {
		if (dacIndex < 0 || dacIndex >= mCheckBoxs.size()) {
			throw new IllegalArgumentException("DacIndex out of range");
		}
		
		return mCheckBoxs.get(dacIndex).isSelected();
	}

	/**
	 * Nastavi zda ma zobrazovat checkboxy.
	 * @param visible
	 */
	public void setLocksVisible(boolean visible) {
		mLocksVisible = visible;
	}

	/**
	 * Nastavi zda ma zobrazovat analog boxy.
	 * @param visible
	 */
	public void setAnalogVisible(boolean visible) {
		mAnalogVisible = visible;
	}
	
	private void prepareComponents(List<DacInfo> dacsInfo) {
		mSliders.clear();
		mSpinners.clear();
		mLabels.clear();
		mCheckBoxs.clear();	
		mAnalogs.clear();
		mSlidersModel.clear();
		mSpinnersModel.clear();
		
		for (int i = 0; i < dacsInfo.size(); i++) {
			DacInfo dacInfo = dacsInfo.get(i);
			
			// The observer receives DacInfo.dacIndex, which is not necessarily the list position
			// used by setDacValue and the getters.
			final int index = dacInfo.dacIndex;
			final JCheckBox check = new JCheckBox("Lock");
			final JLabel label = new JLabel(dacInfo.dacName, JLabel.CENTER);
			final JLabel analog = new JLabel("0.000", JLabel.RIGHT);
			label.setAlignmentY(0.5f);
			
			final DoubleBoundedModel sliderModel;
			final SpinnerNumberModel spinnerModel;
			// Double DACs step by range / TICKS_COUNT; other DACs step by 1.0. Both models start
			// at the lower bound.
			if (dacInfo.doubleDac) {
				sliderModel = new DoubleBoundedModel(dacInfo.from, dacInfo.to, dacInfo.from, TICKS_COUNT);
				spinnerModel = new SpinnerNumberModel(dacInfo.from, dacInfo.from, dacInfo.to, (dacInfo.to - dacInfo.from) / (double)TICKS_COUNT);
			}
			else {
				sliderModel = new DoubleBoundedModel(dacInfo.from, dacInfo.to, dacInfo.from, 1.0);
				spinnerModel = new SpinnerNumberModel(dacInfo.from, dacInfo.from, dacInfo.to, 1.0);
			}
			final JSlider slider = new JSlider(sliderModel);
			slider.setOrientation(JSlider.VERTICAL);
			slider.setPaintTicks(true);
			
			final JSpinner spinner = new JSpinner(spinnerModel);
			
			sliderModel.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Skips the update when it comes from setDacValue or from the spinner listener
					// mirroring a value.
					if (mChangingValue)
						return;
					
					if (mDacPanelObserver != null)
						mDacPanelObserver.dacValueChanged(index, sliderModel.getDoubleValue(), check.isSelected());

					// The flag keeps the spinner's listener from notifying the observer a second
					// time.
					mChangingValue = true;
					spinnerModel.setValue(sliderModel.getDoubleValue());
					mChangingValue = false;
				}
			});

			spinnerModel.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (mChangingValue)
						return;
			
					if (mDacPanelObserver != null)
						mDacPanelObserver.dacValueChanged(index, spinnerModel.getNumber().doubleValue(), check.isSelected());

					mChangingValue = true;
					sliderModel.setDoubleValue(spinnerModel.getNumber().doubleValue());
					mChangingValue = false;
				}
			});

			// The checkbox is still created and stored even when disabled, so getDacLock and
			// setDacLock keep working for every index.
			if (!dacInfo.lock)
				check.setEnabled(false);
			
			mSliders.add(slider);
			mSpinners.add(spinner);
			mCheckBoxs.add(check);
			mLabels.add(label);
			mAnalogs.add(analog);
			mSlidersModel.add(sliderModel);
			mSpinnersModel.add(spinnerModel);
		}	
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return PREFERED_SIZE;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Stretches to the viewport only when it fits; a narrower viewport gets horizontal
		// scrolling. A parent must exist.
		return (this.getPreferredSize().width < this.getParent().getWidth());
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// Always fits the viewport height, so there is never vertical scrolling.
		return true;
	}
}
