package cz.renvelin.pixelman.shared.preview;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JMpxPictureTest
{
   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   /**
    * A frame drawn into a picture the way MpxFrame draws it and saved at data size: the image has
    * the frame's size, its pixels go from black at the range's minimum to white at its maximum,
    * and with the warnings on the values outside the range get the warning colours.
    */
   @Test
   public void savedPictureFollowsTheRange() throws Exception
   {
      JMpxPicture picture = new JMpxPicture();
      MpxSubFrame frame = new MpxSubFrame(null);
      frame.setPictureInterface(picture);
      frame.initialize(4, 3);
      // Pixel i holds i row by row in a frame 4 wide, so (x, y) holds y * 4 + x: (1, 1) = 5, (1,
      // 2) = 9, (3, 2) = 11.
      for( int i = 0; i < 12; i++ )
         frame.getData().put(i, i);
      frame.setColorMap(ColorMap.GRAY);

      frame.updatePicture(2, 9, false, false);
      BufferedImage image = save(picture);
      assertEquals(4, image.getWidth());
      assertEquals(3, image.getHeight());
      assertEquals(0x000000, rgb(image, 0, 0));   // 0, under the range
      assertEquals(0x000000, rgb(image, 2, 0));   // 2, its minimum
      assertEquals(0x6D6D6D, rgb(image, 1, 1));   // 5: (5 - 2) / 7 of 255
      assertEquals(0xFFFFFF, rgb(image, 1, 2));   // 9, its maximum
      assertEquals(0xFFFFFF, rgb(image, 3, 2));   // 11, over it

      // With the warnings on, only the values outside 2..9 change colour. The range ends keep
      // black and white.
      frame.updatePicture(2, 9, true, true);
      image = save(picture);
      assertEquals(JMpxPicture.UNDER_COLOR, rgb(image, 0, 0));
      assertEquals(0x000000, rgb(image, 2, 0));
      assertEquals(0xFFFFFF, rgb(image, 1, 2));
      assertEquals(JMpxPicture.OVER_COLOR, rgb(image, 3, 2));
   }

   private BufferedImage save( JMpxPicture picture ) throws Exception
   {
      // The temporary file is deleted and only its unique name is reused, with ".png" added.
      File file = mFolder.newFile();
      file.delete();
      assertEquals(0, picture.saveImage(file.getPath() + ".png", 0, 0, JMpxPicture.SIZE_DATA, 0));
      return ImageIO.read(new File(file.getPath() + ".png"));
   }

   private static int rgb( BufferedImage image, int x, int y )
   {
      // The alpha byte is dropped.
      return image.getRGB(x, y) & 0xFFFFFF;
   }
}
