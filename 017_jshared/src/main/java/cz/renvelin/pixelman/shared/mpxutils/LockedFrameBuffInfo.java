/*
 * Locks a frame through LockedFrameBuffer and asks the host once, at construction, for the frame's
 * type, width and height, which the getters then return unchanged.
 */
package cz.renvelin.pixelman.shared.mpxutils;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.SharedFuncsNative;

/** A locked frame buffer with the frame's type and size. */
public class LockedFrameBuffInfo extends LockedFrameBuffer
{
   private final int mType;
   private final int mWidth;
   private final int mHeight;

   public LockedFrameBuffInfo( PixelmanFuncsInterface funcs, int frameID )
   {
      super(funcs, frameID);
      int[] type = new int[1];
      long[] width = new long[1];
      long[] height = new long[1];
      funcs.getFrameType(frameID, type);
      funcs.getFrameSize(frameID, width, height);
      mType = type[0];
      // Return codes aren't checked, so a failed query leaves 0.
      mWidth = (int) width[0];
      mHeight = (int) height[0];
   }

   /** The frame's DataTypes type. */
   public int getType()
   {
      return mType;
   }

   public int getWidth()
   {
      return mWidth;
   }

   public int getHeight()
   {
      return mHeight;
   }

   /** Number of values in the data. */
   public int getItemCount()
   {
      int size = SharedFuncsNative.getDataTypeSize(mType);
      // A type of size 0 gives 0 items instead of dividing by zero; e.g. 4096 bytes of a 4-byte
      // type give 1024 items.
      return size == 0 ? 0 : (int) (getSize() / size);
   }
}
