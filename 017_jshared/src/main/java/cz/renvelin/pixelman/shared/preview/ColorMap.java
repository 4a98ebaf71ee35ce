package cz.renvelin.pixelman.shared.preview;

import java.awt.Color;

/**
 * The colour maps a frame is drawn through; a map's index is its place in COLOR_MAPS.
 */
public class ColorMap
{
   public static final String[] COLOR_MAPS = {"Gray", "Jet", "Hot", "Cool", "Inverted gray", "HSL"};

   /**
    * These indices must follow the order of COLOR_MAPS, or a name shows another palette.
    */
   public static final int GRAY = 0, JET = 1, HOT = 2, COOL = 3, INVERTED_GRAY = 4, HSL = 5;

   /** The 256 RGB colours of a map, from the range's minimum to its maximum (gray if unknown). */
   public static int[] getPalette( int colorMap )
   {
      int[] palette = new int[256];
      for( int i = 0; i < 256; i++ )
      {
         // t runs from 0 to 1, so entry 0 is the range minimum and entry 255 its maximum.
         double t = i / 255.0;
         switch( colorMap )
         {
            case JET:
               palette[i] = rgb(1.5 - Math.abs(4 * t - 3), 1.5 - Math.abs(4 * t - 2), 1.5 - Math.abs(4 * t - 1));
               break;
            case HOT:
               palette[i] = rgb(3 * t, 3 * t - 1, 3 * t - 2);
               break;
            case COOL:
               palette[i] = rgb(t, 1 - t, 1);
               break;
            case INVERTED_GRAY:
               palette[i] = rgb(1 - t, 1 - t, 1 - t);
               break;
            case HSL:
               // The mask drops the alpha byte HSBtoRGB sets, matching rgb's 0xRRGGBB form. Hue
               // stops at 0.8, so the two ends are not both red.
               palette[i] = Color.HSBtoRGB((float) (0.8 * t), 1f, 1f) & 0xFFFFFF;
               break;
            default:
               palette[i] = rgb(t, t, t);
               break;
         }
      }
      return palette;
   }

   private static int rgb( double r, double g, double b )
   {
      return (channel(r) << 16) | (channel(g) << 8) | channel(b);
   }

   private static int channel( double v )
   {
      // Clamps to [0, 1] first, e.g. HOT at t = 0.2 gives r = 0.6 -> 153 and g, b below 0 -> 0.
      return (int) Math.round(255 * Math.max(0, Math.min(1, v)));
   }
}
