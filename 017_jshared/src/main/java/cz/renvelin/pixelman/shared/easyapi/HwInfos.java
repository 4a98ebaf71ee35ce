package cz.renvelin.pixelman.shared.easyapi;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.mpxutils.HwInfoItemMgr;

/** A device's hw info items as text, by name or by index. */
public class HwInfos extends HwInfoItemMgr
{
   private HwInfos( PixelmanFuncsInterface funcs, int devID )
   {
      super(funcs, devID);
   }

   /** The hw infos of a device, or null when the host knows no such device. */
   public static HwInfos create( int devID )
   {
      PixelmanFuncsInterface funcs = SharedFuncs.getPixelmanFuncs();
      // The count is only a probe: any nonzero return means no such device, and the count itself
      // is discarded.
      if (funcs.mpxCtrlGetHwInfoCount(devID, new int[1]) != 0)
         return null;
      return new HwInfos(funcs, devID);
   }

   /** Value of the named item, or null. */
   public String get( String name )
   {
      return getHwInfoItem(name);
   }

   /**
    * Items are addressed by their position in the device's list.
    */
   public String get( int index )
   {
      return getItem(index);
   }

   public boolean set( String name, String value )
   {
      return setHwInfoItem(name, value);
   }

   public boolean set( int index, String value )
   {
      return setItem(index, value);
   }
}
