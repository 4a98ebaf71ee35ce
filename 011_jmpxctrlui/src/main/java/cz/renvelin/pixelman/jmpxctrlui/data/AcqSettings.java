package cz.renvelin.pixelman.jmpxctrlui.data;

import cz.renvelin.pixelman.shared.Settings;

/**
 * Further settings of an acquisition series (the Acquisition Settings dialog): how repeats name
 * their output, the images saved with each frame and the incremental integral.
 */
public class AcqSettings
{
	/** Output of repeats: 0 a suffix "_rN" of the file name, 1 a directory a repeat. */
	public int repOutput = 0;
	/** Digits of the repeat number, 0 = as many as the repeat count needs. */
	public int repDigits = 0;
	/** 0 = repeats numbered from 0, 1 = from the first number whose output does not exist. */
	public int repStart = 0;

	/** Colour map of the images (index into the preview's colour maps). */
	public int colorMap = 0;
	/** Images saved: 0 none, 1 of raw frames, 2 of filtered frames, 3 of both. */
	public int imgOutputType = 0;
	/** Range of a frame's image: 0 its minimum to maximum, 1 the range below, 2 zero to its smart range. */
	public int imgRangeFrame = 0;
	/**
	 * Fixed range of a frame's image, used when imgRangeFrame is 1.
	 */
	public int imgRangeFrameFrom = 0;
	public int imgRangeFrameTo = 100;
	/** Range of the incremental integral's image, as imgRangeFrame. */
	public int imgRangeIntegral = 0;
	/**
	 * Fixed range of the integral's image, used when imgRangeIntegral is 1.
	 */
	public int imgRangeIntFrom = 0;
	public int imgRangeIntTo = 1000;
	/** Incremental integral: 0 none, 1 data, 2 image, 3 data and image. */
	public int incIntegral = 0;

	/**
	 * The keys must match those read in loadFromSettings.
	 */
	public void saveToSettings(Settings settings, String section)
	{
		settings.putIntegerValue(section, "RepOutput", repOutput);
		settings.putIntegerValue(section, "RepDigits", repDigits);
		settings.putIntegerValue(section, "RepStart", repStart);
		settings.putIntegerValue(section, "ColorMap", colorMap);
		settings.putIntegerValue(section, "ImgOutputType", imgOutputType);
		settings.putIntegerValue(section, "ImgRangeFrame", imgRangeFrame);
		settings.putIntegerValue(section, "ImgRangeFrameFrom", imgRangeFrameFrom);
		settings.putIntegerValue(section, "ImgRangeFrameTo", imgRangeFrameTo);
		settings.putIntegerValue(section, "ImgRangeIntegral", imgRangeIntegral);
		settings.putIntegerValue(section, "ImgRangeIntFrom", imgRangeIntFrom);
		settings.putIntegerValue(section, "ImgRangeIntTo", imgRangeIntTo);
		settings.putIntegerValue(section, "IncIntegral", incIntegral);
	}

	/** Values missing in the settings keep their current ones. */
	public void loadFromSettings(Settings settings, String section)
	{
		// Values are taken as stored, with no range check. AcqSettingsDlg uses them as combo
		// indexes, and setSelectedIndex throws IllegalArgumentException for an index outside the
		// items.
		repOutput = settings.getIntegerValue(section, "RepOutput", repOutput);
		repDigits = settings.getIntegerValue(section, "RepDigits", repDigits);
		repStart = settings.getIntegerValue(section, "RepStart", repStart);
		colorMap = settings.getIntegerValue(section, "ColorMap", colorMap);
		imgOutputType = settings.getIntegerValue(section, "ImgOutputType", imgOutputType);
		imgRangeFrame = settings.getIntegerValue(section, "ImgRangeFrame", imgRangeFrame);
		imgRangeFrameFrom = settings.getIntegerValue(section, "ImgRangeFrameFrom", imgRangeFrameFrom);
		imgRangeFrameTo = settings.getIntegerValue(section, "ImgRangeFrameTo", imgRangeFrameTo);
		imgRangeIntegral = settings.getIntegerValue(section, "ImgRangeIntegral", imgRangeIntegral);
		imgRangeIntFrom = settings.getIntegerValue(section, "ImgRangeIntFrom", imgRangeIntFrom);
		imgRangeIntTo = settings.getIntegerValue(section, "ImgRangeIntTo", imgRangeIntTo);
		incIntegral = settings.getIntegerValue(section, "IncIntegral", incIntegral);
	}
}
