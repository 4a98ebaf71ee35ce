package hoststub;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.PluginFuncInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.jplugininterface.structs.MpxErrors;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BYTE;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;
import cz.renvelin.pixelman.shared.buffersutils.U32;

/**
 * Part of the host stand-in (stubs/): stands in for the host's native plugin "fitpix", the
 * FITPix interface's own functions, acting on the simulated FITPix devices through the host's
 * functions. Its function items:
 * <ul>
 * <li>"PerformFastAcq" (I32 device, I32 count, DOUBLE time, STRING file): a series of count
 * frames, saved together in the file (sparse "x y count" lines a frame) when it is named; returns
 * when the series ends;</li>
 * <li>"AbortFastAcq" (I32 device);</li>
 * <li>"GetFastAcqProgress" (U32 device; out U32): index of the last finished frame;</li>
 * <li>"FillFastAcqLastFrame" (U32 device, U32 frame): the last finished frame's counts into the
 * frame;</li>
 * <li>"SendCommand" (U32 device, BYTE command, BYTE address, BYTE value high, BYTE value low; out
 * BYTE, BYTE): sets the interface register (command, address) to the value and answers the
 * register's value, high byte first; command 0x43 at address 0x0b clears the registers.</li>
 * </ul>
 */
public class FitpixPlugin
{
   public static final String PLUGIN_NAME = "fitpix";

   /** "Starting measurement failed", as the callers read the fast acquisition's result. */
   static final int ERR_MEASFAIL = 9003;

   private final PixelmanFuncsInterface mFuncs;
   /** Frames finished by the fast acquisition of each device. */
   private final Map<Integer, Integer> mFinished = new HashMap<Integer, Integer>();
   /** Interface registers of each device by (command << 8 | address). */
   private final Map<Integer, Map<Integer, Integer>> mRegisters = new HashMap<Integer, Map<Integer, Integer>>();

   /**
    * Registers the function items with the host.
    */
   public FitpixPlugin( PixelmanFuncsInterface funcs )
   {
      mFuncs = funcs;
      add("PerformFastAcq", "Fast acquisition of frames to a compressed file", this::performFastAcq,
         new ExtParamInfo[] { param(DataTypes.TYPE_I32, "Device ID"), param(DataTypes.TYPE_I32, "Frame count"),
            param(DataTypes.TYPE_DOUBLE, "Acq. time"), param(DataTypes.TYPE_STRING, "File name") }, new ExtParamInfo[0]);
      add("AbortFastAcq", "Aborts the fast acquisition", this::abortFastAcq,
         new ExtParamInfo[] { param(DataTypes.TYPE_I32, "Device ID") }, new ExtParamInfo[0]);
      add("GetFastAcqProgress", "Index of the last frame of the fast acquisition", this::getFastAcqProgress,
         new ExtParamInfo[] { param(DataTypes.TYPE_U32, "Device ID") },
         new ExtParamInfo[] { param(DataTypes.TYPE_U32, "Last frame index") });
      add("FillFastAcqLastFrame", "Copies the last frame of the fast acquisition to a frame", this::fillFastAcqLastFrame,
         new ExtParamInfo[] { param(DataTypes.TYPE_U32, "Device ID"), param(DataTypes.TYPE_U32, "Frame ID") },
         new ExtParamInfo[0]);
      add("SendCommand", "Sends a command to the FITPix interface", this::sendCommand,
         new ExtParamInfo[] { param(DataTypes.TYPE_U32, "Device ID"), param(DataTypes.TYPE_BYTE, "Command"),
            param(DataTypes.TYPE_BYTE, "Address"), param(DataTypes.TYPE_BYTE, "Value high"),
            param(DataTypes.TYPE_BYTE, "Value low") },
         new ExtParamInfo[] { param(DataTypes.TYPE_BYTE, "Answer high"), param(DataTypes.TYPE_BYTE, "Answer low") });
      mFuncs.registerCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_ACQCOMPL, ( devID, userData ) -> {
         synchronized( mFinished )
         {
            mFinished.computeIfPresent((int)devID, ( id, n ) -> n + 1);
         }
      }, 0);
   }

   private void add( String name, String description, PluginFuncInterface func, ExtParamInfo[] in, ExtParamInfo[] out )
   {
      mFuncs.addFuncItem(new ExtFunctionInfo(func, in.length, out.length, in, out, PLUGIN_NAME, name, description, 0, 0, 0));
   }

   private static ExtParamInfo param( int type, String description )
   {
      return new ExtParamInfo(type, 1, description);
   }

   private boolean isFitpix( int devID )
   {
      DevInfo info = new DevInfo();
      return mFuncs.mpxCtrlGetDevInfo(devID, info) == 0
         && (info.ifaceType == PixelmanFuncsInterface.IFT_FITPIX || info.ifaceType == PixelmanFuncsInterface.IFT_FITPIX2);
   }

   private int performFastAcq( long userData, long in, long out )
   {
      AbstractParameter[] p = new Parameters(in, mFuncs, new AbstractParameter[] { new I32(), new I32(), new DOUBLE(), new STRING() }).getParams();
      int devID = p[0].getI32();
      if( !isFitpix(devID) )
         return MpxErrors.MPXERR_IDINVALID;
      String file = p[3].getSTRING();
      long flags = 0;
      if( !file.isEmpty() )
      {
         new File(file).delete();
         flags = PixelmanFuncsInterface.FSAVE_SPARSEXY | PixelmanFuncsInterface.FSAVE_APPEND | PixelmanFuncsInterface.FSAVE_NODESCFILE;
      }
      synchronized( mFinished )
      {
         mFinished.put(devID, 0);
      }
      int rc = mFuncs.mpxCtrlPerformFrameAcq(devID, p[1].getI32(), p[2].getDOUBLE(), flags, file.isEmpty() ? null : file);
      return rc == MpxErrors.MPXERR_ACQSTART ? ERR_MEASFAIL : rc;
   }

   private int abortFastAcq( long userData, long in, long out )
   {
      int devID = new Parameters(in, mFuncs, new AbstractParameter[] { new I32() }).getParams()[0].getI32();
      return isFitpix(devID) ? mFuncs.mpxCtrlAbortOperation(devID) : MpxErrors.MPXERR_IDINVALID;
   }

   /** Frames finished by the device's fast acquisition, -1 when it made none. */
   private int finished( int devID )
   {
      synchronized( mFinished )
      {
         Integer n = mFinished.get(devID);
         return n == null ? -1 : n;
      }
   }

   private int getFastAcqProgress( long userData, long in, long out )
   {
      int devID = (int)new Parameters(in, mFuncs, new AbstractParameter[] { new U32() }).getParams()[0].getU32();
      if( !isFitpix(devID) )
         return MpxErrors.MPXERR_IDINVALID;
      new Parameters(0, mFuncs, new AbstractParameter[] { new U32((Math.max(finished(devID), 0) - 1) & 0xFFFFFFFFL) }).setDataToPointer(out);
      return 0;
   }

   private int fillFastAcqLastFrame( long userData, long in, long out )
   {
      AbstractParameter[] p = new Parameters(in, mFuncs, new AbstractParameter[] { new U32(), new U32() }).getParams();
      int devID = (int)p[0].getU32();
      int frameID = (int)p[1].getU32();
      if( !isFitpix(devID) )
         return MpxErrors.MPXERR_IDINVALID;
      int[] lastID = new int[1];
      int rc = mFuncs.mpxCtrlGetFrameID(devID, finished(devID) - 1, lastID);
      if( rc != 0 )
         return rc;
      int[] type = new int[1];
      long[] width = new long[1];
      long[] height = new long[1];
      if( (rc = mFuncs.getFrameType(frameID, type)) != 0 || (rc = mFuncs.getFrameSize(frameID, width, height)) != 0 )
         return rc;
      ByteBuffer data = ByteBuffer.allocateDirect((int)(width[0] * height[0]) * SharedFuncsNative.getDataTypeSize(type[0]))
         .order(ByteOrder.nativeOrder());
      long[] length = { data.capacity() };
      if( (rc = mFuncs.getFrameData(lastID[0], data, length, type[0])) != 0 )
         return rc;
      return mFuncs.setFrameData(frameID, data, Math.min(length[0], data.capacity()));
   }

   private int sendCommand( long userData, long in, long out )
   {
      AbstractParameter[] p = new Parameters(in, mFuncs, new AbstractParameter[] { new U32(), new BYTE(), new BYTE(), new BYTE(), new BYTE() }).getParams();
      int devID = (int)p[0].getU32();
      if( !isFitpix(devID) )
         return MpxErrors.MPXERR_IDINVALID;
      int command = (Byte)p[1].getValue() & 0xFF;
      int address = (Byte)p[2].getValue() & 0xFF;
      int value;
      synchronized( mRegisters )
      {
         Map<Integer, Integer> registers = mRegisters.computeIfAbsent(devID, id -> new HashMap<Integer, Integer>());
         if( command == 0x43 && address == 0x0b )
            registers.clear();
         else
            registers.put(command << 8 | address, ((Byte)p[3].getValue() & 0xFF) << 8 | ((Byte)p[4].getValue() & 0xFF));
         value = registers.getOrDefault(command << 8 | address, 0);
      }
      new Parameters(0, mFuncs, new AbstractParameter[] { new BYTE((byte)(value >> 8)), new BYTE((byte)value) }).setDataToPointer(out);
      return 0;
   }
}
