package cz.renvelin.pixelman.shared;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.MpxErrors;
import cz.renvelin.pixelman.shared.mpxutils.LockedFrameBuffInfo;

/**
 * Work on pixel configurations, frame data and typed data. The pixel configuration of a device
 * is read and written whole through the host (chip -1): Medipix2, MXR and Timepix one byte a
 * pixel, Medipix3 and 3RX two, pixel index row * width + col. Fields: 0 mask bit (0 = masked),
 * 1 test bit (0 = test pulses on), 2 THL adj, 3 THH adj, 4 Timepix mode, 5 gain.
 */
public class SharedFuncsNative
{
   /**
    * Indexed by DataTypes code, so the order must follow those codes. A code past the end counts
    * as unknown and has size 0.
    */
   private static final int[] TYPE_SIZES = { 1, 1, 1, 1, 2, 2, 4, 4, 8, 8, 4, 8, 1 };

   /**
    * Position of each field per chip kind: {byte of the pixel, first bit, bit count}, null where
    * the chip has no such field. Rows: Medipix2/MXR, Timepix, Medipix3/3RX.
    */
   private static final int[][][] FIELDS = {
      { { 0, 0, 1 }, { 0, 1, 1 }, { 0, 2, 3 }, { 0, 5, 3 }, null, null },
      { { 0, 0, 1 }, { 0, 1, 1 }, { 0, 2, 4 }, null, { 0, 6, 2 }, null },
      { { 0, 0, 1 }, { 0, 1, 1 }, { 0, 3, 5 }, { 1, 3, 5 }, null, { 0, 2, 1 } } };

   /** Value resetPixCfgBits gives fields 0-3: unmasked, test pulses off, adjustments 0. */
   private static final int[] RESET_VALUES = { 1, 1, 0, 0 };

   /** Byte size of one value of a DataTypes type (1 for text types), 0 for an unknown type. */
   public static int getDataTypeSize( int type )
   {
      return type >= 0 && type < TYPE_SIZES.length ? TYPE_SIZES[type] : 0;
   }

   /** Value of field at pixel (col, row) in device's pixel configuration, or -1. */
   public static int getPixCfgBits( int col, int row, int field, int devId )
   {
      DevInfo info = new DevInfo();
      ByteBuffer cfg = readPixCfg(devId, info);
      if (cfg == null)
         return -1;
      return getBits(cfg, info.mpxType, row * info.rowLen + col, field);
   }

   /**
    * Sets field to value in the pixels of columns x0..x1-1 and rows y0..y1-1 of a width x height
    * matrix and writes the configuration to the device. Returns the host's code.
    */
   public static int setPixCfgBits( int x0, int x1, int y0, int y1, int field, int value, int devId, int width, int height )
   {
      return setRegion(x0, x1, y0, y1, field, value, devId, width, height, null, 0.0);
   }

   /**
    * As setPixCfgBits, but only in pixels whose value in frame (doubles in native order, one a
    * pixel of the width x height matrix) is above count.
    */
   public static int setPixCfgBitsCount( int x0, int x1, int y0, int y1, int field, int value, int devId,
      int width, int height, ByteBuffer frame, double count )
   {
      if (frame == null)
         return MpxErrors.MPXERR_INVALID_PARVAL;
      return setRegion(x0, x1, y0, y1, field, value, devId, width, height, frame, count);
   }

   /**
    * Moves the THL adjustment one step up (away from noise) in the pixels whose value in frame
    * (doubles, native order, width x height) is above count; a pixel already at the top is
    * masked.
    */
   public static int shiftTHL( int devId, int width, int height, ByteBuffer frame, int count )
   {
      DevInfo info = new DevInfo();
      ByteBuffer cfg = readPixCfg(devId, info);
      if (cfg == null)
         return MpxErrors.MPXERR_UNEXPECTED;
      // The top adjustment value comes from the field width: 3 bits give 7 (Medipix2/MXR), 4 give
      // 15 (Timepix), 5 give 31 (Medipix3/3RX).
      int max = (1 << getField(info.mpxType, 2)[2]) - 1;
      // Pixels are indexed with the given width and height, not the device's. The frame must hold
      // width * height doubles.
      for (int pixel = 0; pixel < width * height; pixel++)
         if (getValue(frame, DataTypes.TYPE_DOUBLE, pixel) > count)
         {
            int adj = getBits(cfg, info.mpxType, pixel, 2);
            if (adj < max)
               setBits(cfg, info.mpxType, pixel, 2, adj + 1);
            else
               setBits(cfg, info.mpxType, pixel, 0, 0);
         }
      return writePixCfg(devId, cfg);
   }

   /**
    * Resets a field in every pixel: what 0 unmasks, 1 turns test pulses off, 2 and 3 zero the
    * THL and THH adjustments; 4 + m sets Timepix mode m (0 counting, 1 TOT, 2 1-hit, 3 Timepix).
    */
   public static int resetPixCfgBits( int what, int devId )
   {
      DevInfo info = new DevInfo();
      ByteBuffer cfg = readPixCfg(devId, info);
      if (cfg == null)
         return MpxErrors.MPXERR_UNEXPECTED;
      // Every what >= 4 selects field 4. Chips without it fail on the first pixel, before anything
      // is written to the device.
      int field = Math.min(what, 4);
      int value = what < 4 ? RESET_VALUES[what] : what - 4;
      // An early return skips writePixCfg, so a failure leaves the device unchanged.
      for (int pixel = 0; pixel < info.pixCount; pixel++)
         if (!setBits(cfg, info.mpxType, pixel, field, value))
            return MpxErrors.MPXERR_INVALID_PARVAL;
      return writePixCfg(devId, cfg);
   }

   /** Adds count values of src to dst, each read and written as its buffer's type. */
   public static int addToMatrix( ByteBuffer dst, int dstType, ByteBuffer src, int srcType, int count )
   {
      if (getDataTypeSize(dstType) == 0 || dstType == DataTypes.TYPE_STRING
         || getDataTypeSize(srcType) == 0 || srcType == DataTypes.TYPE_STRING)
         return MpxErrors.MPXERR_INVALID_PARVAL;
      for (int i = 0; i < count; i++)
         putValue(dst, dstType, i, getValue(dst, dstType, i) + getValue(src, srcType, i));
      return 0;
   }

   /**
    * Puts count values of type from data (native order) as text into output[0]: the text up to
    * the first zero byte for CHAR, UCHAR and STRING, else the values separated by spaces (by new
    * lines when newLines), a BOOL as TRUE or FALSE.
    */
   public static int getStringFromData( int type, ByteBuffer data, int count, String[] output, boolean newLines )
   {
      if (getDataTypeSize(type) == 0 || data.capacity() < count * getDataTypeSize(type))
         return MpxErrors.MPXERR_INVALID_PARVAL;
      if (type == DataTypes.TYPE_CHAR || type == DataTypes.TYPE_UCHAR || type == DataTypes.TYPE_STRING)
      {
         int len = 0;
         // Stops at count even when no zero byte comes.
         while (len < count && data.get(len) != 0)
            len++;
         byte[] bytes = new byte[len];
         for (int i = 0; i < len; i++)
            bytes[i] = data.get(i);
         output[0] = new String(bytes, StandardCharsets.UTF_8);
         return 0;
      }
      StringBuilder text = new StringBuilder();
      for (int i = 0; i < count; i++)
      {
         if (i > 0)
            text.append(newLines ? "\n" : " ");
         // 64-bit types are read again below as long, because a double would round above 2^53. A
         // U64 of 2^63 or more prints negative.
         double value = getValue(data, type, i);
         if (type == DataTypes.TYPE_BOOL)
            text.append(value != 0 ? "TRUE" : "FALSE");
         else if (type == DataTypes.TYPE_FLOAT)
            text.append((float) value);
         else if (type == DataTypes.TYPE_DOUBLE)
            text.append(value);
         else if (type == DataTypes.TYPE_I64 || type == DataTypes.TYPE_U64)
            text.append(order(data).getLong(8 * i));
         else
            text.append((long) value);
      }
      output[0] = text.toString();
      return 0;
   }

   /**
    * The inverse of getStringFromData: puts the values of text (separated by spaces, commas or
    * semicolons; TRUE/FALSE or numbers for a BOOL) as count values of type into data, the rest
    * zero; a text type takes the whole text. Returns 0, or an error for text it can't read.
    */
   public static int setDataFromString( int type, String text, ByteBuffer data, int count )
   {
      if (getDataTypeSize(type) == 0 || data.capacity() < count * getDataTypeSize(type))
         return MpxErrors.MPXERR_INVALID_PARVAL;
      // Clears the whole block first, so missing items and short text leave zeros.
      for (int i = 0; i < count * getDataTypeSize(type); i++)
         data.put(i, (byte) 0);
      if (type == DataTypes.TYPE_CHAR || type == DataTypes.TYPE_UCHAR || type == DataTypes.TYPE_STRING)
      {
         byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
         // Text longer than count is cut with no terminating zero, possibly inside a multi-byte
         // character.
         for (int i = 0; i < Math.min(bytes.length, count); i++)
            data.put(i, bytes[i]);
         return 0;
      }
      // Text that is empty or starts with a comma or semicolon gives an empty first item. That
      // stops the loop and leaves all zeros, with 0 returned.
      String[] items = text.trim().split("[\\s,;]+");
      try
      {
         // Items past count are ignored.
         for (int i = 0; i < Math.min(items.length, count) && !items[i].isEmpty(); i++)
         {
            // For BOOL anything but TRUE or 1 stores 0, never an error.
            if (type == DataTypes.TYPE_BOOL)
               putValue(data, type, i, items[i].equalsIgnoreCase("TRUE") || items[i].equals("1") ? 1 : 0);
            else if (type == DataTypes.TYPE_I64 || type == DataTypes.TYPE_U64)
               order(data).putLong(8 * i, Long.parseLong(items[i]));
            else
               putValue(data, type, i, Double.parseDouble(items[i]));
         }
      }
      catch (NumberFormatException ex)
      {
         // Values parsed before the bad item stay written.
         return MpxErrors.MPXERR_INVALID_PARVAL;
      }
      return 0;
   }

   /**
    * Makes two subframes of a Medipix3 frame holding both counters: the frame's first half (rows
    * 0..h/2-1) is counter 1, the second counter 2. With copyData they get that data, else they
    * stay zero.
    */
   public static int createMpx3Subframes( int frameId, boolean copyData )
   {
      PixelmanFuncsInterface funcs = SharedFuncs.getPixelmanFuncs();
      LockedFrameBuffInfo frame = new LockedFrameBuffInfo(funcs, frameId);
      if (frame.getBuffer() == null)
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      int rc = 0;
      // In bytes. An odd height drops the last row. Width 256, height 512 and a 2-byte type give
      // 256 * 256 * 2 = 131072.
      int half = frame.getWidth() * (frame.getHeight() / 2) * getDataTypeSize(frame.getType());
      // Stops at the first non-zero code; subframes created before it remain.
      for (int counter = 0; counter < 2 && rc == 0; counter++)
      {
         int[] subframeId = new int[1];
         rc = funcs.createSubframe(frameId, subframeId, frame.getWidth(), frame.getHeight() / 2, frame.getType());
         if (rc == 0)
            rc = funcs.setSubframeName(frameId, subframeId[0], "Counter " + (counter + 1));
         if (rc == 0 && copyData)
         {
            // A duplicate, so setting position and limit leaves the frame's buffer alone. slice()
            // resets to big-endian, hence the order call after it.
            ByteBuffer part = order(frame.getBuffer());
            part.position(counter * half).limit((counter + 1) * half);
            rc = funcs.setSubframeData(frameId, subframeId[0], part.slice().order(ByteOrder.nativeOrder()), half);
         }
      }
      frame.unLock();
      return rc;
   }

   /** setPixCfgBits(Count); a null frame selects every pixel of the region. */
   private static int setRegion( int x0, int x1, int y0, int y1, int field, int value, int devId,
      int width, int height, ByteBuffer frame, double count )
   {
      DevInfo info = new DevInfo();
      ByteBuffer cfg = readPixCfg(devId, info);
      if (cfg == null)
         return MpxErrors.MPXERR_UNEXPECTED;
      // The region is clamped to the matrix. An empty region still writes the configuration back.
      for (int y = Math.max(y0, 0); y < Math.min(y1, height); y++)
         for (int x = Math.max(x0, 0); x < Math.min(x1, width); x++)
         {
            // Uses the given width, not the device's rowLen.
            int pixel = y * width + x;
            // Strictly above count; equal values are skipped.
            if ((frame == null || getValue(frame, DataTypes.TYPE_DOUBLE, pixel) > count)
               && !setBits(cfg, info.mpxType, pixel, field, value))
               return MpxErrors.MPXERR_INVALID_PARVAL;
         }
      return writePixCfg(devId, cfg);
   }

   /** Value of field of pixel in cfg, -1 when the chip kind has no such field. */
   static int getBits( ByteBuffer cfg, int mpxType, int pixel, int field )
   {
      int[] pos = getField(mpxType, field);
      if (pos == null)
         return -1;
      // & 0xFF makes the byte 0..255 before the shift.
      int b = cfg.get(pixel * getPixelSize(mpxType) + pos[0]) & 0xFF;
      // Timepix mode {0, 6, 2}: byte 0xC0 gives (0xC0 >> 6) & 3 = 3.
      return (b >> pos[1]) & ((1 << pos[2]) - 1);
   }

   /**
    * Sets field of pixel in cfg to value (cut to the field's bits); the mask bit is set in every
    * byte of the pixel. False when the chip kind has no such field.
    */
   static boolean setBits( ByteBuffer cfg, int mpxType, int pixel, int field, int value )
   {
      int[] pos = getField(mpxType, field);
      if (pos == null)
         return false;
      int size = getPixelSize(mpxType);
      // A value is cut to the field: 9 into 3 bits at bit 2 gives (9 << 2) & 0x1C = 0x04, read
      // back as 1.
      int mask = ((1 << pos[2]) - 1) << pos[1];
      for (int i = 0; i < size; i++)
         if (i == pos[0] || field == 0)
         {
            int index = pixel * size + i;
            cfg.put(index, (byte) ((cfg.get(index) & ~mask) | ((value << pos[1]) & mask)));
         }
      return true;
   }

   /** Bytes a pixel takes in the pixel configuration of a chip kind. */
   static int getPixelSize( int mpxType )
   {
      // Any code at or above MPX_3 counts as two bytes.
      return mpxType >= PixelmanFuncsInterface.MPX_3 ? 2 : 1;
   }

   private static int[] getField( int mpxType, int field )
   {
      // Any other code below MPX_3, known or not, uses the Medipix2 row.
      int kind = mpxType >= PixelmanFuncsInterface.MPX_3 ? 2 : mpxType == PixelmanFuncsInterface.MPX_TPX ? 1 : 0;
      return field >= 0 && field < 6 ? FIELDS[kind][field] : null;
   }

   /** Reads the device's info into info and its whole pixel configuration; null on failure. */
   private static ByteBuffer readPixCfg( int devId, DevInfo info )
   {
      PixelmanFuncsInterface funcs = SharedFuncs.getPixelmanFuncs();
      if (funcs.mpxCtrlGetDevInfo(devId, info) != 0)
         return null;
      int size = info.pixCount * getPixelSize(info.mpxType);
      ByteBuffer cfg = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
      // Chip -1 reads all chips at once, pixCount pixels.
      return funcs.mpxCtrlGetPixelsCfg(devId, cfg, size, -1) == 0 ? cfg : null;
   }

   private static int writePixCfg( int devId, ByteBuffer cfg )
   {
      return SharedFuncs.getPixelmanFuncs().mpxCtrlSetPixelsCfg(devId, cfg, cfg.capacity(), -1);
   }

   /** A view of data in native order (a duplicate's order is not the original's). */
   private static ByteBuffer order( ByteBuffer data )
   {
      // The duplicate shares content but starts big-endian. Absolute access here leaves the
      // caller's position alone.
      return data.duplicate().order(ByteOrder.nativeOrder());
   }

   /** Value i of data (native order) read as type. */
   public static double getValue( ByteBuffer data, int type, int i )
   {
      ByteBuffer b = order(data);
      switch (type)
      {
         case DataTypes.TYPE_I16: return b.getShort(2 * i);
         case DataTypes.TYPE_U16: return b.getShort(2 * i) & 0xFFFF;
         case DataTypes.TYPE_I32: return b.getInt(4 * i);
         case DataTypes.TYPE_U32: return b.getInt(4 * i) & 0xFFFFFFFFL;
         // Goes through double, so values beyond 2^53 are rounded; U64 is read signed.
         case DataTypes.TYPE_I64: case DataTypes.TYPE_U64: return b.getLong(8 * i);
         case DataTypes.TYPE_FLOAT: return b.getFloat(4 * i);
         case DataTypes.TYPE_DOUBLE: return b.getDouble(8 * i);
         case DataTypes.TYPE_UCHAR: return b.get(i) & 0xFF;
         default: return b.get(i);
      }
   }

   /** Writes value as value i of type into data (native order). */
   public static void putValue( ByteBuffer data, int type, int i, double value )
   {
      ByteBuffer b = order(data);
      switch (type)
      {
         // Through long so the low bits are kept, and fractions are cut toward zero: 70000 stores
         // 4464, and -2.9 stores -2.
         case DataTypes.TYPE_I16: case DataTypes.TYPE_U16: b.putShort(2 * i, (short) (long) value); break;
         case DataTypes.TYPE_I32: case DataTypes.TYPE_U32: b.putInt(4 * i, (int) (long) value); break;
         case DataTypes.TYPE_I64: case DataTypes.TYPE_U64: b.putLong(8 * i, (long) value); break;
         case DataTypes.TYPE_FLOAT: b.putFloat(4 * i, (float) value); break;
         case DataTypes.TYPE_DOUBLE: b.putDouble(8 * i, value); break;
         // BOOL, CHAR, UCHAR, STRING and unknown codes write one byte.
         default: b.put(i, (byte) (long) value);
      }
   }
}
