package cz.renvelin.pixelman.jmpxctrlui.data;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.ExtFilterChainInfo;
import cz.renvelin.pixelman.shared.Settings;

import java.util.List;

/**
 * Parameters of an acquisition series as the control panel shows them: type, count and time of
 * the acquisitions, repeats, the raw file output and the filtered output. Output types are FSAVE_
 * file flags.
 */
public class AcqParameters
{
	/** Index of the acquisition type: 0 frames, 1 integral, 2 integral to a count limit, 3 test pulses, 4 compressed data. */
	public int acqType = 0;
	/** Count of acquisitions (the mean count to reach for type 2). */
	public int acqCount = 1;
	/** Acquisition time [s]. */
	public double acqTime = 1.0;

	/**
	 * Whether the series is repeated; repeatCount and the delays below describe the repeats.
	 */
	public boolean repeatEnabled = false;
	/** Count of repeats, 0 = until aborted. */
	public int repeatCount = 1;
	/** Delay between repeats [s]; a delay drawn from delayFrom to delayTo when they differ. */
	public double delay = 0.0;
	public double delayFrom = 0.0;
	public double delayTo = 0.0;

	/**
	 * Raw output: the files are written to fileOutput, in the FSAVE_ format fileOutputType, when
	 * fileOutputEnabled is set.
	 */
	public boolean fileOutputEnabled = false;
	public int fileOutputType = PixelmanFuncsInterface.FSAVE_ASCII;
	public String fileOutput = "";
	/** All frames of the series in one file. */
	public boolean singleFile = false;

	/** Name of the filter chain ("" or "None" = no filtered output). */
	public String filterChain = "";
	/** Id of the filter chain, 0 = none. */
	public long filterChainID = 0;
	/**
	 * Filtered output of the chain filterChain, with the same meaning as the raw output fields
	 * above.
	 */
	public boolean filterOutputEnabled = false;
	public int filterOutputType = PixelmanFuncsInterface.FSAVE_ASCII;
	public String filterOutput = "";
	public boolean filterSingleFile = false;

	/**
	 * The filter chain is saved by its name, its id being given by the host anew each run.
	 */
	public void saveToSettings(Settings settings, String section)
	{
		// The keys must match those read in loadFromSettings; a renamed key makes an older
		// settings file fall back to the current value.
		settings.putIntegerValue(section, "AcqType", acqType);
		settings.putIntegerValue(section, "AcqCount", acqCount);
		settings.putDoubleValue(section, "AcqTime", acqTime);
		settings.putBooleanValue(section, "RepeatEnabled", repeatEnabled);
		settings.putIntegerValue(section, "RepeatCount", repeatCount);
		settings.putDoubleValue(section, "Delay", delay);
		settings.putDoubleValue(section, "DelayFrom", delayFrom);
		settings.putDoubleValue(section, "DelayTo", delayTo);
		settings.putBooleanValue(section, "FileOutputEnabled", fileOutputEnabled);
		settings.putIntegerValue(section, "FileOutputType", fileOutputType);
		settings.putStringValue(section, "FileOutput", fileOutput);
		settings.putBooleanValue(section, "SingleFile", singleFile);
		// A null chain name is stored as "", which reads back as no filtered output.
		settings.putStringValue(section, "FilterChain", filterChain == null ? "" : filterChain);
		settings.putBooleanValue(section, "FilterOutputEnabled", filterOutputEnabled);
		settings.putIntegerValue(section, "FilterOutputType", filterOutputType);
		settings.putStringValue(section, "FilterOutput", filterOutput);
		settings.putBooleanValue(section, "FilterSingleFile", filterSingleFile);
	}

	/**
	 * Values missing in the settings keep their current ones; the filter chain's id is looked up
	 * by its name among the host's chains (0 when there is none of that name).
	 */
	public void loadFromSettings(Settings settings, String section, PixelmanFuncsInterface funcs)
	{
		acqType = settings.getIntegerValue(section, "AcqType", acqType);
		acqCount = settings.getIntegerValue(section, "AcqCount", acqCount);
		acqTime = settings.getDoubleValue(section, "AcqTime", acqTime);
		repeatEnabled = settings.getBooleanValue(section, "RepeatEnabled", repeatEnabled);
		repeatCount = settings.getIntegerValue(section, "RepeatCount", repeatCount);
		delay = settings.getDoubleValue(section, "Delay", delay);
		delayFrom = settings.getDoubleValue(section, "DelayFrom", delayFrom);
		delayTo = settings.getDoubleValue(section, "DelayTo", delayTo);
		fileOutputEnabled = settings.getBooleanValue(section, "FileOutputEnabled", fileOutputEnabled);
		fileOutputType = settings.getIntegerValue(section, "FileOutputType", fileOutputType);
		fileOutput = settings.getStringValue(section, "FileOutput", fileOutput);
		singleFile = settings.getBooleanValue(section, "SingleFile", singleFile);
		filterChain = settings.getStringValue(section, "FilterChain", filterChain);
		filterOutputEnabled = settings.getBooleanValue(section, "FilterOutputEnabled", filterOutputEnabled);
		filterOutputType = settings.getIntegerValue(section, "FilterOutputType", filterOutputType);
		filterOutput = settings.getStringValue(section, "FilterOutput", filterOutput);
		filterSingleFile = settings.getBooleanValue(section, "FilterSingleFile", filterSingleFile);
		// Reset first so that a name missing from the host's chains gives 0, never an id kept from
		// before.
		filterChainID = 0;
		// A null list leaves the id at 0; with two chains of the same name, the last one wins.
		List<ExtFilterChainInfo> chains = funcs.getFilterChainsList();
		if (chains != null)
			for (ExtFilterChainInfo info : chains)
				if (info.filterChainName.equals(filterChain))
					filterChainID = info.filterChainID;
	}
}
