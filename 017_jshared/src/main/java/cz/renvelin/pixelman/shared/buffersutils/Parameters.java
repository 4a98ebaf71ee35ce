package cz.renvelin.pixelman.shared.buffersutils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;

/**
 * The parameter block of a function item (callFuncItem's in and out buffers). Layout: the
 * parameters one after another in their order, with no header, padding or alignment, each a
 * fixed-size block in native byte order (little endian):
 * <ul>
 * <li>BOOL, CHAR, UCHAR, BYTE 1 byte; I16, U16 2; I32, U32, FLOAT 4; I64, U64, DOUBLE 8 bytes a
 * value; a parameter of count values holds them one after another (e.g. I32(int[4]) 16 bytes);
 * a BOOL is 1 for true, 0 for false;</li>
 * <li>CHAR(text, n) and UCHAR: n bytes, the text in UTF-8 then zero bytes (cut to n - 1 bytes);
 * </li>
 * <li>STRING: the same in a block of STRING.SIZE (4096) bytes, or n bytes for STRING(n).</li>
 * </ul>
 * Writer and reader build the same list of parameters, so both know every offset; e.g. I32,
 * BOOL, STRING is 4 + 1 + 4096 bytes with the STRING at offset 5.
 */
public class Parameters
{
   private final AbstractParameter[] mParams;
   private final ByteBuffer mBuffer;
   private final PixelmanFuncsInterface mFuncs;

   /** Packs the values of params into one buffer (for callFuncItem or setDataToPointer). */
   public Parameters( AbstractParameter[] params )
   {
      this(0, null, params);
   }

   /**
    * Reads params' values from the buffer the host handed a function item under number (0 = no
    * buffer: the values stay as given).
    */
   public Parameters( long number, AbstractParameter[] params )
   {
      this(number, null, params);
   }

   public Parameters( long number, PixelmanFuncsInterface funcs, AbstractParameter[] params )
   {
      mParams = params;
      mFuncs = funcs;
      // The block size is the sum of the parameter sizes, so the order of params fixes every
      // offset.
      int size = 0;
      for (AbstractParameter param : params)
         size += param.getSize();
      mBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
      int offset = 0;
      for (AbstractParameter param : params)
      {
         // Parameters are attached in array order, so each offset matches the layout in the class
         // comment.
         param.attach(mBuffer, offset);
         offset += param.getSize();
      }
      // The read comes after attaching, so the host's bytes replace the given values. Number 0
      // skips the read and keeps them.
      if (number != 0)
         getFuncs().getBufferAtAddress(mBuffer, size, number);
   }

   public AbstractParameter[] getParams()
   {
      return mParams;
   }

   /** The block: a direct buffer in native order holding every parameter. */
   public ByteBuffer getBuffer()
   {
      return mBuffer;
   }

   /** Writes the block to the buffer the host handed a function item under number. */
   public void setDataToPointer( long number )
   {
      // Writes the whole block, whose capacity equals the summed size.
      getFuncs().setBufferAtAddress(mBuffer, mBuffer.capacity(), number);
   }

   private PixelmanFuncsInterface getFuncs()
   {
      // When no funcs were given, the shared host interface is looked up on every call.
      return mFuncs != null ? mFuncs : SharedFuncs.getPixelmanFuncs();
   }
}
