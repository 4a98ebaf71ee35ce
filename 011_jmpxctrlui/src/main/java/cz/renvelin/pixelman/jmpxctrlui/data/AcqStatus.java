package cz.renvelin.pixelman.jmpxctrlui.data;

/**
 * Progress of an acquisition series. A negative value is unknown (the view shows "-").
 */
public class AcqStatus
{
	/** Count of finished acquisitions of the current repeat, of acqCount. */
	public int acqIndex = -1;
	/**
	 * Acquisitions a repeat; -1 until known.
	 */
	public int acqCount = -1;
	/** Number of the current repeat, of repeatCount (0 = unlimited). */
	public int repeatIndex = -1;
	/**
	 * Repeats of the series; -1 until known.
	 */
	public int repeatCount = -1;
	/** One of AcqControl's ACQ_STAT_ codes (0 ready ... 6 error). */
	public int status = 0;
	/** Run time of the current acquisition and of the repeat [s]. */
	public double acqRunTime = -1;
	/**
	 * Run time of the whole repeat [s].
	 */
	public double totalTime = -1;
	/** Progress of the current acquisition and of the repeat, 0 to 1. */
	public double acqProgress = -1;
	/**
	 * Progress of the whole repeat, 0 to 1.
	 */
	public double totalProgress = -1;
	/** Time waited for the next repeat [s]. */
	public double waitTime = -1;
	/**
	 * Set while the acquisition waits for a trigger.
	 */
	public boolean triggerWaiting = false;
	/** Message of the last error, "" when none. */
	public String errorMessage = "";
}
