package cz.renvelin.pixelman.jmpxctrlui.data;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.Settings;

/**
 * Acquisition settings of the device itself (the Device Settings dialog): acquisition mode, timer
 * and polarity.
 */
public class DevAcqSettings
{
	/** The acquisition modes a device may support (ACQMODE_ bits), in the order the dialog offers them. */
	public static final int[] ACQ_MODES = {
		PixelmanFuncsInterface.ACQMODE_ACQSTART_TIMERSTOP,
		PixelmanFuncsInterface.ACQMODE_ACQSTART_HWTRIGSTOP,
		PixelmanFuncsInterface.ACQMODE_ACQSTART_SWTRIGSTOP,
		PixelmanFuncsInterface.ACQMODE_HWTRIGSTART_TIMERSTOP,
		PixelmanFuncsInterface.ACQMODE_HWTRIGSTART_HWTRIGSTOP,
		PixelmanFuncsInterface.ACQMODE_SWTRIGSTART_TIMERSTOP,
		PixelmanFuncsInterface.ACQMODE_SWTRIGSTART_SWTRIGSTOP};

	/**
	 * Texts of ACQ_MODES, index for index; both arrays must keep the same length and order.
	 */
	public static final String[] ACQ_MODES_TEXTS = {
		"Start: acq. start, stop: timer",
		"Start: acq. start, stop: hw trigger",
		"Start: acq. start, stop: sw trigger",
		"Start: hw trigger, stop: timer",
		"Start: hw trigger, stop: hw trigger",
		"Start: sw trigger, stop: timer",
		"Start: sw trigger, stop: sw trigger"};

	/** Timer index = MPXCTRL_HWTIMER_ value. */
	public static final String[] TIMER_TEXTS = {"Hw timer", "PC timer", "Auto"};

	/** Polarity index 0 is positive (mpxCtrlSetPolarity true). */
	public static final String[] POLARITY_TEXTS = {"Positive", "Negative"};

	/** ACQMODE_ value, with ACQMODE_BURST when burst is on. */
	public int mode = PixelmanFuncsInterface.ACQMODE_ACQSTART_TIMERSTOP;
	/**
	 * One of the MPXCTRL_HWTIMER_ values, which is also its index into TIMER_TEXTS.
	 */
	public int timer = PixelmanFuncsInterface.MPXCTRL_HWTIMER_ENABLE;
	/**
	 * Index into POLARITY_TEXTS: 0 positive, 1 negative.
	 */
	public int polarity = 0;
	public boolean extShutter = false;

	public void saveToSettings(Settings settings, String section)
	{
		// The mode is stored as a whole, burst bit included. The keys must match loadFromSettings.
		settings.putIntegerValue(section, "Mode", mode);
		settings.putIntegerValue(section, "Timer", timer);
		settings.putIntegerValue(section, "Polarity", polarity);
		settings.putBooleanValue(section, "ExtShutter", extShutter);
	}

	/** Values missing in the settings keep their current ones. */
	public void loadFromSettings(Settings settings, String section)
	{
		// Values missing in the settings keep the current ones.
		mode = settings.getIntegerValue(section, "Mode", mode);
		timer = settings.getIntegerValue(section, "Timer", timer);
		polarity = settings.getIntegerValue(section, "Polarity", polarity);
		extShutter = settings.getBooleanValue(section, "ExtShutter", extShutter);
	}
}
