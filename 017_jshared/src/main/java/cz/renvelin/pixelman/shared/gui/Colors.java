package cz.renvelin.pixelman.shared.gui;

import java.awt.Color;

/**
 * Colors the plugins share for highlights and status texts.
 */
public class Colors
{
   /**
    * Components are RGB values, 0 to 255.
    */
   public static final Color LIGHT_YELLOW = new Color(255, 255, 170);
   public static final Color DARK_GREEN = new Color(0, 128, 0);
   public static final Color DARK_RED = new Color(170, 0, 0);
   public static final Color DARK_BLUE = new Color(0, 0, 170);
}
