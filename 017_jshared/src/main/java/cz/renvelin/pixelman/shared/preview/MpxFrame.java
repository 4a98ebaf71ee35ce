package cz.renvelin.pixelman.shared.preview;

import GarmeLio.NMpxFrame;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;

/**
 * A frame shown in the pictures of a JMpxPicturesPanel. The class is written once, as
 * GarmeLio.NMpxFrame; this is its name in the shared library.
 */
public class MpxFrame extends NMpxFrame
{
   public MpxFrame( PixelmanFuncsInterface pixelmanFunctions )
   {
      // The host functions go to NMpxFrame as they are.
      super(pixelmanFunctions);
   }
}
