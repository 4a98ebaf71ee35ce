package cz.renvelin.pixelman.jthsequalization;

/**
 * Scan series with data
 *
 */
class ScanSerie
{
    /**
     * Grid of scan points; from, to and step give the threshold range the series covers.
     */
    public ScanPoint[][] data;
    public int from;
    public int to;
    public int step;
}
