package cz.renvelin.pixelman.shared.mpxutils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.HwInfoItem;
import cz.renvelin.pixelman.shared.SharedFuncsNative;

/**
 * A device's hw info items by name, their values as text (as SharedFuncsNative's
 * getStringFromData writes and setDataFromString reads them: numbers separated by spaces, a BOOL
 * as TRUE or FALSE).
 */
public class HwInfoItemMgr
{
   protected final PixelmanFuncsInterface mFuncs;
   protected final int mDevID;

   public HwInfoItemMgr( PixelmanFuncsInterface funcs, int devID )
   {
      mFuncs = funcs;
      mDevID = devID;
   }

   /** The item's value, or null when the device has no such item. */
   public String getHwInfoItem( String name )
   {
      return getItem(indexOf(name));
   }

   /** Sets the item's value; false when there's no such item or the host refuses. */
   public boolean setHwInfoItem( String name, String value )
   {
      return setItem(indexOf(name), value);
   }

   /** Index of the item named name, or -1. */
   protected int indexOf( String name )
   {
      // Every lookup asks the host for the count and reads items one by one until the name
      // matches.
      int[] count = new int[1];
      if (mFuncs.mpxCtrlGetHwInfoCount(mDevID, count) != 0)
         return -1;
      for (int i = 0; i < count[0]; i++)
      {
         HwInfoItem item = readItem(i, false);
         // Items the host can't read are skipped.
         if (item != null && item.name.equals(name))
            return i;
      }
      return -1;
   }

   protected String getItem( int index )
   {
      HwInfoItem item = readItem(index, true);
      if (item == null)
         return null;
      String[] value = new String[1];
      ByteBuffer data = ByteBuffer.wrap(item.data).order(ByteOrder.nativeOrder());
      // count = bytes / type size; max(..., 1) avoids dividing by zero for a size-0 type.
      int count = item.size / Math.max(SharedFuncsNative.getDataTypeSize(item.type), 1);
      return SharedFuncsNative.getStringFromData(item.type, data, count, value, false) == 0 ? value[0] : null;
   }

   protected boolean setItem( int index, String value )
   {
      HwInfoItem item = readItem(index, false);
      if (item == null)
         return false;
      int size = item.size;
      // Text types take the size of the new text: its UTF-8 bytes plus one for the terminating
      // zero, so "abc" needs 4 bytes. Other types keep the item's size, so the text must supply
      // that many values.
      if (item.type == DataTypes.TYPE_CHAR || item.type == DataTypes.TYPE_UCHAR || item.type == DataTypes.TYPE_STRING)
         size = value.getBytes(StandardCharsets.UTF_8).length + 1;
      ByteBuffer data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
      int count = size / Math.max(SharedFuncsNative.getDataTypeSize(item.type), 1);
      if (SharedFuncsNative.setDataFromString(item.type, value, data, count) != 0)
         return false;
      return mFuncs.mpxCtrlSetHwInfoItem(mDevID, index, data, size) == 0;
   }

   /** Item index of the device (with its value when withData), or null. */
   private HwInfoItem readItem( int index, boolean withData )
   {
      if (index < 0)
         return null;
      HwInfoItem item = new HwInfoItem();
      // A zero capacity makes the host fill only the item's fields, including size.
      if (mFuncs.mpxCtrlGetHwInfoItem(mDevID, index, item, new int[1]) != 0)
         return null;
      if (withData)
      {
         item.data = new byte[item.size];
         // The second call passes a buffer of exactly the size from the first call.
         if (mFuncs.mpxCtrlGetHwInfoItem(mDevID, index, item, new int[] { item.size }) != 0)
            return null;
      }
      return item;
   }
}
