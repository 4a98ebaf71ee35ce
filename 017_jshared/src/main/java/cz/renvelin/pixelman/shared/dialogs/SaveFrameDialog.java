/*
 * Shows a save dialog over six frame formats and maps the format the user leaves selected to the
 * host's save flags, which getFileFlags returns afterwards.
 */
package cz.renvelin.pixelman.shared.dialogs;

import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.gui.ExtFileFilter;

/**
 * Save dialog for frames: the chosen file format gives the host's file flags (FSAVE_*).
 */
public class SaveFrameDialog
{
   /**
    * FORMATS and FLAGS are parallel arrays, so entry i of one belongs to entry i of the other;
    * both must keep the same order and length.
    */
   private static final FileFilter[] FORMATS = {
      new ExtFileFilter("ASCII matrix (*.txt)", ".txt"),
      new ExtFileFilter("ASCII sparse X (*.txt)", ".txt"),
      new ExtFileFilter("ASCII sparse XY (*.txt)", ".txt"),
      new ExtFileFilter("Binary 16-bit (*.bin)", ".bin"),
      new ExtFileFilter("Binary 32-bit (*.bin)", ".bin"),
      new ExtFileFilter("Binary double (*.bin)", ".bin") };
   private static final int[] FLAGS = {
      PixelmanFuncsInterface.FSAVE_ASCII | PixelmanFuncsInterface.FSAVE_I16,
      PixelmanFuncsInterface.FSAVE_ASCII | PixelmanFuncsInterface.FSAVE_I16 | PixelmanFuncsInterface.FSAVE_SPARSEX,
      PixelmanFuncsInterface.FSAVE_ASCII | PixelmanFuncsInterface.FSAVE_I16 | PixelmanFuncsInterface.FSAVE_SPARSEXY,
      PixelmanFuncsInterface.FSAVE_BINARY | PixelmanFuncsInterface.FSAVE_I16,
      PixelmanFuncsInterface.FSAVE_BINARY | PixelmanFuncsInterface.FSAVE_U32,
      PixelmanFuncsInterface.FSAVE_BINARY | PixelmanFuncsInterface.FSAVE_DOUBLE };

   /**
    * Keeps its previous value when the dialog is cancelled, and starts as the first format's
    * flags.
    */
   private int mFileFlags = FLAGS[0];

   /**
    * Returns the chosen file name, or null when cancelled.
    */
   public String show( JFrame parent )
   {
      OpenSaveFileDialog dialog = new OpenSaveFileDialog();
      // Without the accept-all filter, every selectable filter is one of FORMATS, so one of them
      // always matches.
      dialog.getDialog().setAcceptAllFileFilterUsed(false);
      String fileName = dialog.show(false, parent, "Save Frames", FORMATS);
      // Filters are compared by identity because three formats share .txt and three share .bin, so
      // the extension alone cannot tell them apart.
      for( int i = 0; fileName != null && i < FORMATS.length; i++ )
         if( dialog.getDialog().getFileFilter() == FORMATS[i] )
            mFileFlags = FLAGS[i];
      return fileName;
   }

   public int getFileFlags()
   {
      return mFileFlags;
   }
}
