package cz.renvelin.pixelman.shared.plot2D;

import java.awt.Color;
import java.util.ArrayList;

/**
 * One line of a Plot2D: its points (plot2D.Point) in the order they are drawn.
 */
public class PlotLine
{
   /**
    * Raw list of plot2D.Point objects; nothing checks the element type when adding.
    */
   public ArrayList data = new ArrayList();

   /** Colour set by Plot2D.setlineColor; null = the plot's colour for the line's index. */
   Color mColor = null;
}
