/*
 * Saves a one-line bar plot as a PNG and reads it back to check its size and the order of its bar
 * heights. The first red pixel from the top of each column serves as the bar height at that
 * column.
 */
package cz.renvelin.pixelman.shared.plot2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Plot2DTest
{
   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   /** A plot saved to a file is a picture of the plot's size, its bars as high as their values. */
   @Test
   public void savedPlotShowsItsBars() throws Exception
   {
      Plot2D plot = new Plot2D(1);
      plot.setSize(300, 200);
      plot.setLineStyle(Plot2D.STYLE_NORMAL, 0);
      // The values 1, 4, 2 make the middle bar the highest and the first the lowest.
      plot.addLine(0, 1, 3, new double[] {1, 4, 2}, 0);
      plot.setlineColor(Color.RED, 0, 0);
      File file = new File(mFolder.getRoot(), "plot.png");
      assertTrue(plot.savePlotToFile(file.getPath()));

      BufferedImage image = ImageIO.read(file);
      assertEquals(300, image.getWidth());
      assertEquals(200, image.getHeight());
      List<Integer> tops = new ArrayList<Integer>();   // top red pixel of each column with red
      // Columns are scanned left to right and each column top down; the break keeps only the first
      // red pixel, so tops holds one y per column with red, in x order.
      for( int x = 0; x < image.getWidth(); x++ )
         for( int y = 0; y < image.getHeight(); y++ )
            if( (image.getRGB(x, y) & 0xFFFFFF) == 0xFF0000 )
            {
               tops.add(y);
               break;
            }
      int n = tops.size();
      // Samples at a sixth, a half and five sixths of the red columns fall on the three bars in
      // turn. Since y grows downward, values 1 < 2 < 4 give second < third < first.
      assertTrue(n > 30);
      int first = tops.get(n / 6), second = tops.get(n / 2), third = tops.get(5 * n / 6);
      assertTrue(second < third && third < first);
   }
}
