package cz.renvelin.pixelman.shared.dialogs;

import java.awt.Frame;

import javax.swing.JFrame;

/**
 * Frame that carries the program's icon: that of the first open frame which has one (the host's
 * main window).
 */
public class JFrameWithIcon extends JFrame
{
   public JFrameWithIcon()
   {
      this("");
   }

   public JFrameWithIcon( String title )
   {
      super(title);
      // By now this frame is already listed among the frames, so it is skipped. If no frame has an
      // icon, the default one stays.
      for( Frame frame : Frame.getFrames() )
         if( frame != this && !frame.getIconImages().isEmpty() )
         {
            setIconImages(frame.getIconImages());
            break;
         }
   }
}
