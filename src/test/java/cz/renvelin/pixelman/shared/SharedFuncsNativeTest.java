package cz.renvelin.pixelman.shared;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import testutil.Program;

public class SharedFuncsNativeTest
{
   /**
    * Bits set in a rectangle of a device's matrix are the device's pixel configuration and read
    * back per pixel; a reset clears one field only. Device 0 is a Timepix, device 1 a Medipix3RX.
    */
   @Test
   public void pixelConfigBitsAreSetAndReadBackOnTheDevices()
   {
      Program program = Program.start();
      try
      {
         // Timepix: mask a 2x3 rectangle (the mask bit is active low), THL adj 9 and TOT mode
         assertEquals(0, SharedFuncsNative.setPixCfgBits(10, 12, 20, 23, 0, 0, 0, 256, 256));
         SharedFuncsNative.setPixCfgBits(5, 6, 7, 8, 2, 9, 0, 256, 256);
         SharedFuncsNative.resetPixCfgBits(4 + 1, 0);
         assertEquals(0, SharedFuncsNative.getPixCfgBits(11, 22, 0, 0));
         assertEquals(1, SharedFuncsNative.getPixCfgBits(12, 22, 0, 0));
         assertEquals(9, SharedFuncsNative.getPixCfgBits(5, 7, 2, 0));
         assertEquals(1, SharedFuncsNative.getPixCfgBits(100, 100, 4, 0));

         ByteBuffer cfg = ByteBuffer.allocateDirect(65536).order(ByteOrder.nativeOrder());
         assertEquals(0, program.mFuncs.mpxCtrlGetPixelsCfg(0, cfg, 65536, -1));
         // The byte of pixel (x, y) is at y * 256 + x. Bit 0 is clear because the pixel is masked.
         assertEquals(0x40 | 0x02, cfg.get(22 * 256 + 11) & 0xFF);
         // 0x40 | 0x24 | 0x03 = 0x67.
         assertEquals(0x40 | 9 << 2 | 0x03, cfg.get(7 * 256 + 5) & 0xFF);

         // Resetting field 0 unmasks the pixel and leaves its THL adjustment of 9.
         SharedFuncsNative.resetPixCfgBits(0, 0);
         assertEquals(1, SharedFuncsNative.getPixCfgBits(11, 22, 0, 0));
         assertEquals(9, SharedFuncsNative.getPixCfgBits(5, 7, 2, 0));

         // Medipix3RX: THH adj sits in the second byte of a pixel
         SharedFuncsNative.setPixCfgBits(0, 1, 0, 1, 3, 31, 1, 256, 256);
         SharedFuncsNative.setPixCfgBits(0, 1, 0, 1, 2, 4, 1, 256, 256);
         assertEquals(31, SharedFuncsNative.getPixCfgBits(0, 0, 3, 1));
         assertEquals(4, SharedFuncsNative.getPixCfgBits(0, 0, 2, 1));
         assertEquals(1, SharedFuncsNative.getPixCfgBits(0, 0, 0, 1));
      }
      finally
      {
         program.exit();
      }
   }
}
