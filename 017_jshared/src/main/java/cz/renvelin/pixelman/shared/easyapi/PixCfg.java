package cz.renvelin.pixelman.shared.easyapi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.SharedFuncs;

/**
 * A device's pixel configuration as read from the host (all chips, each chip's pixels one block
 * after another; one byte a pixel, two for Medipix3, bit 0 of a pixel's first byte its mask bit,
 * 0 = masked).
 */
public class PixCfg
{
   private final DevInfo mInfo = new DevInfo();
   private ByteBuffer mData;

   private PixCfg()
   {
   }

   /** The configuration of a device, read from it when load. */
   public static PixCfg create( int devID, boolean load )
   {
      PixelmanFuncsInterface funcs = SharedFuncs.getPixelmanFuncs();
      PixCfg cfg = new PixCfg();
      funcs.mpxCtrlGetDevInfo(devID, cfg.mInfo);
      // There is one byte per pixel, or two from MPX_3 on. 65536 pixels of a Medipix3 take 131072
      // bytes.
      int size = cfg.mInfo.pixCount * cfg.getPixelSize();
      // The buffer is direct and in native byte order, as handed to the host.
      cfg.mData = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
      if (load)
         funcs.mpxCtrlGetPixelsCfg(devID, cfg.mData, size, -1);
      return cfg;
   }

   /** Number of masked pixels of chip. */
   public int getChipMaskedCount( int chip )
   {
      // The max keeps a chip count of 0 from dividing by zero. With 4 chips of 262144 pixels, chip
      // 2 covers pixels 131072 to 196607.
      int chipPixels = mInfo.pixCount / Math.max(mInfo.numberOfChips, 1);
      int masked = 0;
      for (int pixel = chip * chipPixels; pixel < (chip + 1) * chipPixels; pixel++)
         if ((mData.get(pixel * getPixelSize()) & 1) == 0)
            masked++;
      return masked;
   }

   private int getPixelSize()
   {
      return mInfo.mpxType >= PixelmanFuncsInterface.MPX_3 ? 2 : 1;
   }
}
