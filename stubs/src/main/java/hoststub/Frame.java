package hoststub;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.renvelin.pixelman.shared.SharedFuncsNative;

/**
 * Part of the host stand-in (stubs/): one frame kept in the host's memory, or a subframe of one.
 * Its data is a direct buffer in native order holding width * height values of a DataTypes type,
 * row by row.
 */
class Frame
{
   final int mID;
   int mType;
   int mWidth;
   int mHeight;
   /** The data buffer the locked-buffer calls hand out. */
   ByteBuffer mData;
   /** The same bytes in native order, for the host's own reading and writing. */
   private ByteBuffer mView;
   String mName = "";
   String mCreator = "";
   String mFileName = "";
   final Map<String, Attrib> mAttribs = new LinkedHashMap<String, Attrib>();
   final List<Frame> mSubframes = new ArrayList<Frame>();
   int mRefs = 1;
   int mLocks;

   Frame( int id, int width, int height, int type )
   {
      mID = id;
      resize(width, height, type);
   }

   /**
    * New zeroed data of the given size and type.
    */
   void resize( int width, int height, int type )
   {
      mWidth = width;
      mHeight = height;
      mType = type;
      mData = Buffers.allocate(width * height * SharedFuncsNative.getDataTypeSize(type));
      mView = Buffers.nativeView(mData);
   }

   int pixels()
   {
      return mWidth * mHeight;
   }

   double get( int i )
   {
      return Buffers.get(mView, mType, i);
   }

   void put( int i, double v )
   {
      Buffers.put(mView, mType, i, v);
   }

   /**
    * Converts the values to another type.
    */
   void convert( int type )
   {
      if( type == mType )
         return;
      double[] values = new double[pixels()];
      for( int i = 0; i < values.length; ++i )
         values[i] = get(i);
      resize(mWidth, mHeight, type);
      for( int i = 0; i < values.length; ++i )
         put(i, values[i]);
   }

   /**
    * A copy with the given id: data, names, attributes and subframes.
    */
   Frame copy( int id )
   {
      Frame f = new Frame(id, mWidth, mHeight, mType);
      f.mView.put(0, mView, 0, mView.capacity());
      f.mName = mName;
      f.mCreator = mCreator;
      f.mFileName = mFileName;
      for( Attrib a : mAttribs.values() )
         f.mAttribs.put(a.mName, new Attrib(a.mName, a.mDesc, a.mType, a.bytes()));
      for( Frame sub : mSubframes )
         f.mSubframes.add(sub.copy(0));
      return f;
   }

   /**
    * A named value of a frame or a chip: its DataTypes type and its bytes in a direct buffer.
    */
   static class Attrib
   {
      final String mName;
      String mDesc;
      int mType;
      ByteBuffer mData;

      Attrib( String name, String desc, int type, byte[] data )
      {
         mName = name;
         mDesc = desc == null ? "" : desc;
         mType = type;
         set(data);
      }

      void set( byte[] data )
      {
         mData = Buffers.allocate(data.length);
         mData.put(0, data);
      }

      byte[] bytes()
      {
         byte[] out = new byte[mData.capacity()];
         Buffers.nativeView(mData).get(out);
         return out;
      }
   }
}
