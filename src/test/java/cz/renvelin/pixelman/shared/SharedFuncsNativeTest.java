package cz.renvelin.pixelman.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.ByteBuffer;

import org.junit.Test;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;

public class SharedFuncsNativeTest
{
   @Test
   public void pixelConfigFieldsKeepApart()
   {
      ByteBuffer tpx = ByteBuffer.allocate(4);
      for (int i = 0; i < 4; i++)
         tpx.put(i, (byte) 0x03);
      SharedFuncsNative.setBits(tpx, PixelmanFuncsInterface.MPX_TPX, 1, 2, 15);
      SharedFuncsNative.setBits(tpx, PixelmanFuncsInterface.MPX_TPX, 1, 4, 3);
      SharedFuncsNative.setBits(tpx, PixelmanFuncsInterface.MPX_TPX, 1, 0, 0);
      assertEquals((byte) 0xFE, tpx.get(1));
      assertEquals(0x03, tpx.get(0));
      assertEquals(15, SharedFuncsNative.getBits(tpx, PixelmanFuncsInterface.MPX_TPX, 1, 2));
      assertEquals(1, SharedFuncsNative.getBits(tpx, PixelmanFuncsInterface.MPX_TPX, 1, 1));
      assertFalse(SharedFuncsNative.setBits(tpx, PixelmanFuncsInterface.MPX_TPX, 1, 3, 1));
      assertEquals(-1, SharedFuncsNative.getBits(tpx, PixelmanFuncsInterface.MPX_TPX, 1, 5));

      // Medipix3RX: two bytes a pixel, the mask bit in both, THH in the second
      ByteBuffer mpx3 = ByteBuffer.wrap(new byte[] { 3, 7, 3, 7 });
      SharedFuncsNative.setBits(mpx3, PixelmanFuncsInterface.MPX_3RX, 1, 0, 0);
      SharedFuncsNative.setBits(mpx3, PixelmanFuncsInterface.MPX_3RX, 1, 3, 31);
      SharedFuncsNative.setBits(mpx3, PixelmanFuncsInterface.MPX_3RX, 0, 2, 33);
      assertEquals((byte) 0x0B, mpx3.get(0));
      assertEquals(1, SharedFuncsNative.getBits(mpx3, PixelmanFuncsInterface.MPX_3RX, 0, 2));
      assertEquals(2, mpx3.get(2));
      assertEquals((byte) 0xFE, mpx3.get(3));
      assertEquals(31, SharedFuncsNative.getBits(mpx3, PixelmanFuncsInterface.MPX_3RX, 1, 3));
   }
}
