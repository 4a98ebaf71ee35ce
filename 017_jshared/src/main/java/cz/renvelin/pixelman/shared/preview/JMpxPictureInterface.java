package cz.renvelin.pixelman.shared.preview;

import java.awt.Rectangle;
import java.nio.DoubleBuffer;

/**
 * What an MpxSubFrame draws its frame through.
 */
public interface JMpxPictureInterface
{
   /**
    * Draws width x height values (row by row) through a ColorMap index and the range min..max;
    * with the warnings on, values under min or over max get the warning colours.
    */
   void updatePicture( DoubleBuffer data, int width, int height, int colorMap, double min, double max,
         boolean underWarning, boolean overWarning );

   /** Chip numbers of a layout of width x height chips, row by row; null for none. */
   void setChipNumbers( int[] chips, int width, int height );

   /** The frame area shown. */
   Rectangle getZoomedRect();
}
