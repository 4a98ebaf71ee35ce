package cz.renvelin.pixelman.shared.plot2D;

/**
 * A point of a plot line; getRangeX gives a range in it (x = from, y = to).
 */
public class Point
{
   public double x;
   public double y;

   /**
    * Both coordinates start at 0.
    */
   public Point()
   {
   }

   public Point( double x, double y )
   {
      this.x = x;
      this.y = y;
   }
}
