package cz.renvelin.pixelman.shared.plot2D;

/**
 * Told by a Plot2D of the user's changes.
 */
public interface Plot2DInterface
{
   /** Type Plot2D.CALLBACK_RANGE_X: the user changed the X range (zoom or buttons). */
   void callback( int type );
}
