/*
 * Lists a device's chip attributes through the host interface, and reads, writes, adds and removes
 * them or moves their bytes to and from files. Attribute lists are cached per chip number in
 * mItems. getItems loads a chip on first use, and addAttrib, removeAttrib and
 * loadAttribDataFromFile reload it after their host call. Values travel in direct native-order
 * buffers sized from the cached byte size. SharedFuncsNative converts them to and from text, the
 * value count being the byte size divided by the type's size.
 */
package cz.renvelin.pixelman.shared.mpxutils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.SharedFuncsNative;

/**
 * The attributes of a device's chips (named data blocks of a DataTypes type kept with each chip),
 * listed per chip number, their values as text as SharedFuncsNative converts them.
 */
public class ChipAttribsMgr
{
   /** One attribute: size is the byte size of its data; value is for the caller's text. */
   public static class Item
   {
      public String name;
      public String desc;
      public int type;
      public long size;
      public String value;
   }

   private final PixelmanFuncsInterface mFuncs;
   private final int mDevID;
   /**
    * Cached attribute lists by chip number; an entry stays as it is until that chip is reloaded.
    */
   private final Map<Integer, List<Item>> mItems = new HashMap<Integer, List<Item>>();

   public ChipAttribsMgr( PixelmanFuncsInterface funcs, int devID )
   {
      mFuncs = funcs;
      mDevID = devID;
   }

   /** Number of the chip with this chip ID, or -1. */
   public int getChipNumberFromID( String chipID )
   {
      DevInfo info = new DevInfo();
      mFuncs.mpxCtrlGetDevInfo(mDevID, info);
      for (int i = 0; i < info.numberOfChips; i++)
      {
         String[] id = new String[1];
         // Chips whose ID can't be read are skipped and the first match wins, so -1 results when
         // none match or the chip count is 0.
         if (mFuncs.mpxCtrlGetChipID(mDevID, i, id) == 0 && id[0] != null && id[0].equals(chipID))
            return i;
      }
      return -1;
   }

   /** Reads the list of chip's attributes from the host. */
   public void reloadChipAttributes( int chip )
   {
      List<Item> items = new ArrayList<Item>();
      long[] iter = new long[1];
      String[] name = new String[1];
      String[] desc = new String[1];
      int[] flags = new int[1];
      long[] size = new long[1];
      // The host walks the attributes through the iterator in iter; a nonzero code from the first
      // or next call ends the list, so a chip without attributes gets an empty list.
      int rc = mFuncs.mpxCtrlGetFirstChipAttrib(mDevID, chip, iter, name, desc, flags, size);
      while (rc == 0)
      {
         Item item = new Item();
         item.name = name[0];
         item.desc = desc[0];
         int[] type = new int[1];
         // Called with no data buffer only to learn the type; its return code isn't checked, so
         // type stays 0 unless the host fills it, and size is read after this call.
         mFuncs.mpxCtrlGetChipAttribData(mDevID, chip, item.name, null, size, type);
         item.type = type[0];
         item.size = size[0];
         items.add(item);
         rc = mFuncs.mpxCtrlGetNextChipAttrib(mDevID, iter, name, desc, flags, size);
      }
      mItems.put(chip, items);
   }

   public int getCount( int chip )
   {
      return getItems(chip).size();
   }

   /** A copy of attribute index's description (value not filled). */
   public Item getAttribInfo( int chip, int index )
   {
      Item item = getItems(chip).get(index);
      Item copy = new Item();
      copy.name = item.name;
      copy.desc = item.desc;
      copy.type = item.type;
      copy.size = item.size;
      return copy;
   }

   public Item getAttribInfo( int chip, String name )
   {
      // An unknown name gives index -1, which makes the list lookup throw
      // IndexOutOfBoundsException.
      return getAttribInfo(chip, indexOf(chip, name));
   }

   public String getAttributeName( int chip, int index )
   {
      return getItems(chip).get(index).name;
   }

   /** The attribute's value as text, or null. */
   public String getAttribStrValue( int chip, int index )
   {
      Item item = getItems(chip).get(index);
      ByteBuffer data = readData(chip, item);
      String[] value = new String[1];
      // The value count is the byte size over the type size, e.g. 12 bytes of a 4-byte type give 3
      // values; a failed read or conversion gives null.
      if (data == null || SharedFuncsNative.getStringFromData(item.type, data, getCount(item), value, false) != 0)
         return null;
      return value[0];
   }

   public String getAttribStrValue( int chip, String name )
   {
      int index = indexOf(chip, name);
      // Unlike the name overload of getAttribInfo, an unknown name gives null here instead of an
      // exception.
      return index < 0 ? null : getAttribStrValue(chip, index);
   }

   /** Sets the attribute's value (same count of values) from text. */
   public boolean setAttribStrValue( int chip, int index, String value )
   {
      Item item = getItems(chip).get(index);
      // The buffer keeps the cached size, so the text must give as many values as the attribute
      // already holds; the cache isn't reloaded afterwards.
      ByteBuffer data = newBuffer(item.size);
      if (SharedFuncsNative.setDataFromString(item.type, value, data, getCount(item)) != 0)
         return false;
      return mFuncs.mpxCtrlSetChipAttribData(mDevID, chip, item.name, data, item.size) == 0;
   }

   /** Adds an attribute of count values of type, read from text. */
   public boolean addAttrib( int chip, String name, String desc, int type, int count, String value )
   {
      // The long multiplication keeps the product from overflowing int, e.g. count 5 of a 2-byte
      // type gives a 10-byte buffer.
      ByteBuffer data = newBuffer((long) count * SharedFuncsNative.getDataTypeSize(type));
      if (SharedFuncsNative.setDataFromString(type, value, data, count) != 0)
         return false;
      return addAttrib(chip, name, desc, type, count, data);
   }

   /** Adds an attribute of count values of type from data (native order). */
   public boolean addAttrib( int chip, String name, String desc, int type, int count, ByteBuffer data )
   {
      // The size is capped at the buffer's capacity, so a shorter buffer sends only the bytes it
      // holds; the chip is reloaded whether or not the host accepted the attribute.
      long size = Math.min((long) count * SharedFuncsNative.getDataTypeSize(type), data.capacity());
      int rc = mFuncs.mpxCtrlAddChipAttrib(mDevID, chip, name, desc, type, data, size);
      reloadChipAttributes(chip);
      return rc == 0;
   }

   public boolean removeAttrib( int chip, String name )
   {
      int rc = mFuncs.mpxCtrlRemoveChipAttrib(mDevID, chip, name);
      reloadChipAttributes(chip);
      return rc == 0;
   }

   /** Sets the attribute's data to the bytes of a file. */
   public boolean loadAttribDataFromFile( int chip, int index, String fileName )
   {
      Item item = getItems(chip).get(index);
      byte[] bytes;
      try
      {
         // A read failure returns false before anything is sent to the host.
         bytes = Files.readAllBytes(Paths.get(fileName));
      }
      catch (IOException ex)
      {
         return false;
      }
      ByteBuffer data = newBuffer(bytes.length);
      // rewind moves the position back to 0 after put so the host reads from the start; the file
      // length replaces the attribute's size, hence the reload.
      data.put(bytes).rewind();
      int rc = mFuncs.mpxCtrlSetChipAttribData(mDevID, chip, item.name, data, bytes.length);
      reloadChipAttributes(chip);
      return rc == 0;
   }

   /** Writes the attribute's data bytes to a file. */
   public boolean saveAttribDataToFile( int chip, int index, String fileName )
   {
      ByteBuffer data = readData(chip, getItems(chip).get(index));
      if (data == null)
         return false;
      // The whole capacity, the cached size, is written even if the host filled fewer bytes.
      byte[] bytes = new byte[data.capacity()];
      data.get(bytes);
      try
      {
         Files.write(Paths.get(fileName), bytes);
         return true;
      }
      catch (IOException ex)
      {
         return false;
      }
   }

   private List<Item> getItems( int chip )
   {
      // The first use of a chip loads its list; later calls reuse it until a reload.
      if (!mItems.containsKey(chip))
         reloadChipAttributes(chip);
      return mItems.get(chip);
   }

   private int indexOf( int chip, String name )
   {
      List<Item> items = getItems(chip);
      for (int i = 0; i < items.size(); i++)
         if (items.get(i).name.equals(name))
            return i;
      return -1;
   }

   private static int getCount( Item item )
   {
      // Taking at least 1 avoids dividing by zero for a type whose size is reported as 0; each
      // byte then counts as one value.
      return (int) (item.size / Math.max(SharedFuncsNative.getDataTypeSize(item.type), 1));
   }

   private ByteBuffer readData( int chip, Item item )
   {
      ByteBuffer data = newBuffer(item.size);
      // The size starts at the buffer's capacity, telling the host how much it may write.
      long[] size = { item.size };
      int[] type = new int[1];
      return mFuncs.mpxCtrlGetChipAttribData(mDevID, chip, item.name, data, size, type) == 0 ? data : null;
   }

   private static ByteBuffer newBuffer( long size )
   {
      // A direct buffer in native byte order, the layout the host and SharedFuncsNative read and
      // write.
      return ByteBuffer.allocateDirect((int) size).order(ByteOrder.nativeOrder());
   }
}
