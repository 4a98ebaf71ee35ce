/*
 * Holds one scan step's total, mean and median plus their differences from a preceding point. The
 * four-argument constructor and setData overwrite the values, while addData sums into them.
 */
package cz.renvelin.pixelman.jthsequalization;

/**
 * Measured data at one scan point 
 *
 */
class ScanPoint
{
    int thl;
    double mean;
    double total;
    double median;

    double diffMean;
    double diffTotal;
    double diffMedian;

    public ScanPoint()
    {
    }
    
    public ScanPoint(double total, double mean, double median, ScanPoint prevPoint)
    {
        this.median = median;
        this.mean = mean;
        this.total = total;
        
        // With a null prevPoint the diff fields are left untouched: zero on a fresh object, or
        // whatever an earlier call stored.
        if(prevPoint != null)
        {
            diffMedian = median - prevPoint.median;
            diffMean = mean - prevPoint.mean;
            diffTotal = total - prevPoint.total;
        }
    }

    public void setData(double total, double mean, double median, ScanPoint prevPoint)
    {
        this.median = median;
        this.mean = mean;
        this.total = total;
        
        if(prevPoint != null)
        {
            diffMedian = median - prevPoint.median;
            diffMean = mean - prevPoint.mean;
            diffTotal = total - prevPoint.total;
        }
    }
    
    /**
     * Accumulates into the stored sums; the diffs are taken between the accumulated values.
     */
    public void addData(double total, double mean, double median, ScanPoint prevPoint)
    {
        this.median += median;
        this.mean += mean;
        this.total += total;
        
        if(prevPoint != null)
        {
            // Example: a stored mean of 2 plus 3 gives 5, and with prevPoint.mean 4, diffMean
            // becomes 1.
            diffMedian = this.median - prevPoint.median;
            diffMean = this.mean - prevPoint.mean;
            diffTotal = this.total - prevPoint.total;
        }
    }
    
}
