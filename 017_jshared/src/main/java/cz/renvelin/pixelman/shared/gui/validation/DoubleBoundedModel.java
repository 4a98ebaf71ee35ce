package cz.renvelin.pixelman.shared.gui.validation;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Bounded range model (e.g. of a JSlider) over a double range: its integer positions are the
 * steps from the minimum.
 */
public class DoubleBoundedModel extends DefaultBoundedRangeModel
{
   private final double mMin;
   private final double mStep;

   /**
    * Range min..max split into ticks steps.
    */
   public DoubleBoundedModel( double min, double max, double value, int ticks )
   {
      this(min, max, value, (max - min) / ticks);
   }

   /**
    * Range min..max in steps of step.
    */
   public DoubleBoundedModel( double min, double max, double value, double step )
   {
      // Positions are rounded to whole steps, extent is 0 and the lowest position is 0. Example: 0
      // to 1 in steps of 0.3 gives maximum 3, so the top value is 0.9.
      super((int)Math.round((value - min) / step), 0, 0, (int)Math.round((max - min) / step));
      mMin = min;
      mStep = step;
   }

   public double getDoubleValue()
   {
      // Returns only values on the step grid: 0.4 with step 0.25 reads back as 0.5.
      return mMin + getValue() * mStep;
   }

   public void setDoubleValue( double value )
   {
      setValue((int)Math.round((value - mMin) / mStep));
   }
}
