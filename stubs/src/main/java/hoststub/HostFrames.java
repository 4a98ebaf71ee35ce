/*
 * Keeps frames in an insertion-ordered map keyed by ids that count up from 1 and are never reused,
 * with subframes held as a list inside their parent frame. Each public method looks up the frame
 * by id, answers MPXERR_FRAME_NOTEXIST when the frame is missing, makes its change while holding
 * this object's monitor, and fires the matching "mpxmgr" event only after releasing it. The
 * whole-frame calls for type, size, data, name and the locked buffer pass subframe -1 to their
 * subframe versions. closeFrame fires the delete event first and only then removes the frame from
 * the map, so listeners can still look it up.
 */
package hoststub;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.renvelin.jplugininterface.structs.ByteBufferRef;
import cz.renvelin.jplugininterface.structs.ExtFrameAttrib;
import cz.renvelin.jplugininterface.structs.MpxErrors;
import cz.renvelin.pixelman.shared.SharedFuncsNative;

/**
 * Part of the host stand-in (stubs/): the frames kept in the host's memory, with their data,
 * names, attributes, subframes, locks and reference counts, and their files (see FrameFiles).
 * Fires the "mpxmgr" frame events with the frame id as parameter.
 */
abstract class HostFrames extends HostCore
{
   private final Map<Integer, Frame> mFrames = new LinkedHashMap<Integer, Frame>();
   private int mNextFrameID = 1;

   synchronized Frame frame( int id )
   {
      return mFrames.get(id);
   }

   /**
    * Frame id, or with subframeId >= 0 its subframe.
    */
   private synchronized Frame frame( int id, int subframeId )
   {
      Frame f = mFrames.get(id);
      if( f == null || subframeId < 0 )
         return f;
      return subframeId < f.mSubframes.size() ? f.mSubframes.get(subframeId) : null;
   }

   /**
    * Makes a frame of the host (zeroed data); fires "FrameCreated".
    */
   Frame newFrame( int width, int height, int type, String name )
   {
      Frame f;
      synchronized( this )
      {
         f = new Frame(mNextFrameID++, width, height, type);
         f.mName = name == null ? "" : name;
         f.mCreator = f.mName;
         mFrames.put(f.mID, f);
      }
      fire(MPXMGR_NAME, MPXMGR_CB_FRAME_NEW, f.mID);
      return f;
   }

   private Frame register( Frame f )
   {
      synchronized( this )
      {
         mFrames.put(f.mID, f);
      }
      fire(MPXMGR_NAME, MPXMGR_CB_FRAME_NEW, f.mID);
      return f;
   }

   synchronized int nextFrameID()
   {
      return mNextFrameID++;
   }

   void dataChanged( int id )
   {
      fire(MPXMGR_NAME, MPXMGR_CB_FRAME_DCHNG, id);
   }

   void attrChanged( int id )
   {
      fire(MPXMGR_NAME, MPXMGR_CB_FRAME_ACHNG, id);
   }

   /**
    * Adds or sets an attribute of a frame the host makes.
    */
   static void putAttrib( Frame f, String name, String desc, int type, byte[] data )
   {
      f.mAttribs.put(name, new Frame.Attrib(name, desc, type, data));
   }

   static byte[] stringBytes( String text )
   {
      return text.getBytes(StandardCharsets.UTF_8);
   }

   private static boolean validType( int type )
   {
      return type >= 0 && type < 12;
   }

   // ---------------------------------------------------------------- frames

   /**
    * frameType is a DataTypes code, ORed with FCREATE_ZERO; the name is also the creator name.
    */
   @Override
   public int createFrame( int[] genho_fid, long width, long height, int frameType, String frameName )
   {
      int type = frameType & 0xFF;
      if( !validType(type) || width < 0 || height < 0 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      genho_fid[0] = newFrame((int)width, (int)height, type, frameName).mID;
      return 0;
   }

   @Override
   public synchronized List<Integer> getFrameIDsList()
   {
      return new ArrayList<Integer>(mFrames.keySet());
   }

   @Override
   public int duplicateFrame( int original, int[] genho_fid )
   {
      Frame f = frame(original);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      genho_fid[0] = register(f.copy(nextFrameID())).mID;
      return 0;
   }

   /**
    * Adds a reference to the frame; handle[0] receives the count of references.
    */
   @Override
   public int openFrame( int genho_fid, long[] handle )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      synchronized( this )
      {
         f.mRefs++;
         if( handle != null )
            handle[0] = f.mRefs;
      }
      return 0;
   }

   /**
    * Drops a reference; the frame goes (firing "FrameDelete") with the last one. handle[0]
    * receives the count of references left.
    */
   @Override
   public int closeFrame( int genho_fid, long[] handle )
   {
      boolean deleted;
      synchronized( this )
      {
         Frame f = mFrames.get(genho_fid);
         if( f == null )
            return MpxErrors.MPXERR_FRAME_NOTEXIST;
         f.mRefs--;
         if( handle != null )
            handle[0] = Math.max(f.mRefs, 0);
         deleted = f.mRefs <= 0;
      }
      if( deleted )
      {
         fire(MPXMGR_NAME, MPXMGR_CB_FRAME_DEL, genho_fid);
         synchronized( this )
         {
            mFrames.remove(genho_fid);
         }
      }
      return 0;
   }

   @Override
   public int lockFrame( int genho_fid, long mode )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      synchronized( this )
      {
         f.mLocks++;
      }
      return 0;
   }

   /**
    * Ends a lock; the data may have been changed through the locked buffer, so fires
    * "FrameDataChanged".
    */
   @Override
   public int unlockFrame( int genho_fid )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      synchronized( this )
      {
         if( f.mLocks == 0 )
            return MpxErrors.MPXERR_UNLOCK;
         f.mLocks--;
      }
      dataChanged(genho_fid);
      return 0;
   }

   @Override
   public int getFrameType( int genho_fid, int[] frameType )
   {
      return getSubframeType(genho_fid, -1, frameType);
   }

   @Override
   public int setFrameType( int genho_fid, int frameType )
   {
      return setSubframeType(genho_fid, -1, frameType);
   }

   @Override
   public int getFrameSize( int genho_fid, long[] width, long[] height )
   {
      return getSubframeSize(genho_fid, -1, width, height);
   }

   @Override
   public int setFrameSize( int genho_fid, long width, long height )
   {
      return setSubframeSize(genho_fid, -1, width, height);
   }

   /**
    * length bytes of data (in the frame's type) become the frame's data.
    */
   @Override
   public int setFrameData( int genho_fid, Buffer data, long length )
   {
      return setSubframeData(genho_fid, -1, data, length);
   }

   /**
    * As the callers pass it: the last argument is the DataTypes type the data is wanted in (the
    * frame's own type when it is none). length[0] is the capacity of data in bytes and receives
    * the size of the data.
    */
   @Override
   public int getFrameData( int genho_fid, Buffer data, long[] length, int timeout )
   {
      return getSubframeData(genho_fid, -1, data, length, timeout);
   }

   /**
    * Locks the frame and hands its data buffer itself; frameLength[0] receives its byte size.
    */
   @Override
   public int getLockedFrameBuff( int genho_fid, ByteBufferRef buff, long[] frameLength, long mode )
   {
      return getLockedSubframeBuff(genho_fid, -1, buff, frameLength, mode);
   }

   /**
   * Loads the first frame of a file into the frame: size, type, data and attributes.
   */
   @Override
   public int loadFrameData( int genho_fid, String fileName, long flags )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      try
      {
         Frame loaded = FrameFiles.load(fileName, 0, f.mID);
         synchronized( this )
         {
            f.resize(loaded.mWidth, loaded.mHeight, loaded.mType);
            f.mData.put(0, loaded.mData, 0, loaded.mData.capacity());
            f.mAttribs.putAll(loaded.mAttribs);
            f.mFileName = fileName;
         }
      }
      catch( IOException | RuntimeException e )
      {
         return fileError(e);
      }
      dataChanged(genho_fid);
      return 0;
   }

   static int fileError( Exception e )
   {
      return e instanceof FileNotFoundException ? MpxErrors.MPXERR_FILE_OPENREAD
         : e instanceof IOException ? MpxErrors.MPXERR_FILE_READ : MpxErrors.MPXERR_DATAFILE_FORMAT;
   }

   @Override
   public int setFrameName( int genho_fid, String frameName )
   {
      return setSubframeName(genho_fid, -1, frameName);
   }

   @Override
   public int getFrameName( int genho_fid, String[] frameName )
   {
      return getSubframeName(genho_fid, -1, frameName);
   }

   @Override
   public int setFrameCreatorName( int genho_fid, String creatorName )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      f.mCreator = creatorName;
      return 0;
   }

   @Override
   public int getFrameCreatorName( int genho_fid, String[] creatorName )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      creatorName[0] = f.mCreator;
      return 0;
   }

   @Override
   public int getFrameFileName( int genho_fid, String[] fileName )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      fileName[0] = f.mFileName;
      return 0;
   }

   // ---------------------------------------------------------------- files

   @Override
   public int getFrameCount( String frameName, int[] fcount )
   {
      try
      {
         fcount[0] = FrameFiles.count(frameName);
         return 0;
      }
      catch( IOException | RuntimeException e )
      {
         fcount[0] = 0;
         return fileError(e);
      }
   }

   /**
    * As the callers pass it: the last argument is the index of the frame in a multi-frame file.
    */
   @Override
   public int loadFrame( int[] genho_fid, String fileName, int frameType )
   {
      try
      {
         genho_fid[0] = register(FrameFiles.load(fileName, frameType, nextFrameID())).mID;
         return 0;
      }
      catch( IOException | RuntimeException e )
      {
         return fileError(e);
      }
   }

   @Override
   public int saveFrame( int genho_fid, String fileName, long flags )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      if( (flags & FSAVE_NOFILE) != 0 )
         return 0;
      try
      {
         synchronized( f )
         {
            FrameFiles.save(f, fileName, flags);
         }
         return 0;
      }
      catch( IOException e )
      {
         return MpxErrors.MPXERR_FILE_WRITE;
      }
   }

   // ---------------------------------------------------------------- attributes

   /**
    * As the callers pass it: flags is the DataTypes type of the attribute and initDataBufferSize
    * the count of its values (bounded by the bytes given).
    */
   @Override
   public int addFrameAttrib( int genho_fid, String attribName, String attribDesc, int flags, byte[] initDataBuffer, long initDataBufferSize )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      int size = (int)initDataBufferSize * Math.max(SharedFuncsNative.getDataTypeSize(flags), 1);
      byte[] data = new byte[initDataBuffer == null ? size : Math.min(size, initDataBuffer.length)];
      if( initDataBuffer != null )
         System.arraycopy(initDataBuffer, 0, data, 0, data.length);
      synchronized( this )
      {
         if( f.mAttribs.containsKey(attribName) )
            return MpxErrors.MPXERR_ATTRIB_EXISTS;
         putAttrib(f, attribName, attribDesc, flags, data);
      }
      attrChanged(genho_fid);
      return 0;
   }

   /**
    * dataSize bytes of data become the attribute's value.
    */
   @Override
   public int setFrameAttrib( int genho_fid, String attribName, Buffer data, long dataSize )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      synchronized( this )
      {
         Frame.Attrib a = f.mAttribs.get(attribName);
         if( a == null )
            return MpxErrors.MPXERR_ATTRIB_NOTFOUND;
         a.set(Buffers.toArray(data, dataSize));
      }
      attrChanged(genho_fid);
      return 0;
   }

   /**
    * dataSize[0] is the capacity of data in bytes and receives the attribute's size (data null
    * asks for it); flags[0] receives the attribute's DataTypes type.
    */
   @Override
   public synchronized int getFrameAttrib( int genho_fid, String attribName, Buffer data, long[] dataSize, int[] flags )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      return readAttrib(f.mAttribs.get(attribName), data, dataSize, flags);
   }

   static int readAttrib( Frame.Attrib a, Buffer data, long[] dataSize, int[] type )
   {
      if( a == null )
         return MpxErrors.MPXERR_ATTRIB_NOTFOUND;
      int size = a.mData.capacity();
      if( type != null )
         type[0] = a.mType;
      boolean fits = data != null && dataSize != null && dataSize[0] >= size;
      if( dataSize != null )
         dataSize[0] = size;
      if( data == null )
         return 0;
      if( !fits )
         return MpxErrors.MPXERR_BUFFER_SMALL;
      Buffers.fromArray(a.bytes(), data);
      return 0;
   }

   @Override
   public synchronized List<ExtFrameAttrib> getFrameAttribsList( int genho_fid )
   {
      List<ExtFrameAttrib> list = new ArrayList<ExtFrameAttrib>();
      Frame f = frame(genho_fid);
      for( Frame.Attrib a : f == null ? new ArrayList<Frame.Attrib>() : f.mAttribs.values() )
      {
         ExtFrameAttrib item = new ExtFrameAttrib();
         item.name = a.mName;
         item.description = a.mDesc;
         item.type = a.mType;
         item.size = a.mData.capacity();
         list.add(item);
      }
      return list;
   }

   @Override
   public int removeAttrib( int genho_fid, String attribName )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      synchronized( this )
      {
         if( f.mAttribs.remove(attribName) == null )
            return MpxErrors.MPXERR_ATTRIB_NOTFOUND;
      }
      attrChanged(genho_fid);
      return 0;
   }

   // ---------------------------------------------------------------- subframes

   @Override
   public int createSubframe( int genho_fid, int[] subframeId, long width, long height, int frameType )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      if( !validType(frameType & 0xFF) )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      synchronized( this )
      {
         f.mSubframes.add(new Frame(0, (int)width, (int)height, frameType & 0xFF));
         subframeId[0] = f.mSubframes.size() - 1;
      }
      return 0;
   }

   @Override
   public int getSubframeCount( int genho_fid, int[] subfCount )
   {
      Frame f = frame(genho_fid);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      subfCount[0] = f.mSubframes.size();
      return 0;
   }

   @Override
   public int getSubframeType( int genho_fid, int subframeId, int[] subfType )
   {
      Frame f = frame(genho_fid, subframeId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      subfType[0] = f.mType;
      return 0;
   }

   /**
    * Converts the values to the new type.
    */
   @Override
   public int setSubframeType( int genho_fid, int subframeId, int newType )
   {
      Frame f = frame(genho_fid, subframeId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      if( !validType(newType & 0xFF) )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      synchronized( this )
      {
         f.convert(newType & 0xFF);
      }
      dataChanged(genho_fid);
      return 0;
   }

   @Override
   public int getSubframeSize( int genho_fid, int subframeId, long[] width, long[] height )
   {
      Frame f = frame(genho_fid, subframeId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      width[0] = f.mWidth;
      height[0] = f.mHeight;
      return 0;
   }

   /**
    * New zeroed data of the new size.
    */
   @Override
   public int setSubframeSize( int genho_fid, int subframeId, long width, long height )
   {
      Frame f = frame(genho_fid, subframeId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      synchronized( this )
      {
         f.resize((int)width, (int)height, f.mType);
      }
      dataChanged(genho_fid);
      return 0;
   }

   @Override
   public int setSubframeData( int genho_fid, int subframeId, Buffer data, long length )
   {
      Frame f = frame(genho_fid, subframeId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      if( length > f.mData.capacity() )
         return MpxErrors.MPXERR_INVALID_SIZE;
      Buffers.copy(data, f.mData, (int)length);
      dataChanged(genho_fid);
      return 0;
   }

   @Override
   public int getSubframeData( int genho_fid, int subframeId, Buffer data, long[] length, int timeout )
   {
      Frame f = frame(genho_fid, subframeId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      synchronized( this )
      {
         Frame out = f;
         if( validType(timeout) && timeout != f.mType )
         {
            out = f.copy(0);
            out.convert(timeout);
         }
         int size = out.mData.capacity();
         boolean fits = length[0] >= size;
         length[0] = size;
         if( !fits )
            return MpxErrors.MPXERR_BUFFER_SMALL;
         Buffers.copy(out.mData, data, size / Buffers.elementSize(data));
      }
      return 0;
   }

   @Override
   public int getLockedSubframeBuff( int genho_fid, int subframeId, ByteBufferRef buff, long[] frameLength, long mode )
   {
      Frame f = frame(genho_fid, subframeId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      synchronized( this )
      {
         frame(genho_fid).mLocks++;
         buff.buffer = f.mData;
         if( frameLength != null )
            frameLength[0] = f.mData.capacity();
      }
      return 0;
   }

   @Override
   public int setSubframeName( int genho_fid, int subframeId, String subframeName )
   {
      Frame f = frame(genho_fid, subframeId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      f.mName = subframeName == null ? "" : subframeName;
      return 0;
   }

   @Override
   public int getSubframeName( int genho_fid, int subframeId, String[] subframeName )
   {
      Frame f = frame(genho_fid, subframeId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTEXIST;
      subframeName[0] = f.mName;
      return 0;
   }
}
