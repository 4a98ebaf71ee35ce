/*
 * Simulates detector devices read from the sections Device0 to Device63 of an ini file, and
 * answers the host's device calls for them. Devices are kept by id in insertion order; most calls
 * look the device up and return MPXERR_IDINVALID when the id is unknown, then read or change state
 * held on the Device, mostly under the Device's own monitor. Pixel-configuration changes pass
 * through pixCfgChanged, which refreshes any service frames already handed out before firing its
 * event. An acquisition goes startAcq, then acquire, then fillFrame per frame, blocking the
 * caller, while mpxCtrlAbortOperation and mpxCtrlTrigger set flags that the polling sleep loops
 * see. Each device keeps at most its newest KEPT_FRAMES frames, and mFirstKept maps frame indices
 * onto them.
 */
package hoststub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import cz.renvelin.jplugininterface.structs.ByteBufferRef;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.HwInfoItem;
import cz.renvelin.jplugininterface.structs.IntArrayRef;
import cz.renvelin.jplugininterface.structs.Mpx3AcqParameters;
import cz.renvelin.jplugininterface.structs.MpxErrors;
import cz.renvelin.jplugininterface.structs.StringArrayRef;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.SharedFuncs;

/**
 * Part of the host stand-in (stubs/): the simulated devices (see Device) and their "mpxctrl"
 * functions: device info, DACs, pixel configuration, hw info items, chip attributes, acquisition
 * settings, config files and the acquisitions themselves, which run on the calling thread and
 * fire the "mpxctrl" events with the device id as parameter.
 */
abstract class HostDevices extends HostFrames
{
   /** Frames of one acquisition a device keeps at most; older ones are closed. */
   static final int KEPT_FRAMES = 100;
   /** Longest wait of an acquisition's start for the release of the device lock. */
   private static final long LOCK_WAIT_MS = 10000;
   private static final String[] SERVICE_NAMES = {"", "Mask bits", "Test bits", "THL adjustment", "THH adjustment", "Mode bits", "Gain bits"};

   private final String mDevicesFile;
   private final Map<Integer, Device> mDevices = new LinkedHashMap<Integer, Device>();

   /**
    * Devices from a devices file; null = the resource /hoststub/devices.ini.
    */
   HostDevices( String devicesFile )
   {
      mDevicesFile = devicesFile;
      for( Device d : readDevices() )
         addDevice(d);
   }

   /**
    * The sections "DeviceN" of the devices file, N the device id.
    */
   private List<Device> readDevices()
   {
      List<Device> list = new ArrayList<Device>();
      Settings s;
      try
      {
         if( mDevicesFile != null )
            s = new Settings(mDevicesFile);
         else
         {
            Path tmp = Files.createTempFile("devices", ".ini");
            try( InputStream in = HostDevices.class.getResourceAsStream("/hoststub/devices.ini") )
            {
               Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
            }
            s = new Settings(tmp.toString());
            Files.delete(tmp);
         }
      }
      catch( IOException e )
      {
         throw new IllegalStateException("Devices file not readable", e);
      }
      for( int id = 0; id < 64; ++id )
      {
         Properties p = s.getSettingsForSection("Device" + id);
         if( p != null )
            list.add(new Device(id, p));
      }
      return list;
   }

   private void addDevice( Device d )
   {
      d.loadCfg(d.defaultCfgFile());
      synchronized( this )
      {
         mDevices.put(d.mID, d);
      }
   }

   synchronized Device device( int id )
   {
      return mDevices.get(id);
   }

   /**
    * One line a device, for the main window.
    */
   synchronized String devicesText()
   {
      StringBuilder sb = new StringBuilder();
      for( Device d : mDevices.values() )
         sb.append("Device ").append(d.mID).append(": ").append(d.typeName()).append(" on ").append(d.mInfo.ifaceName)
            .append(", ").append(d.mInfo.numberOfChips).append(" chip(s), ").append(d.mInfo.chipboardID).append('\n');
      return sb.toString();
   }

   private void fireDev( String event, Device d )
   {
      fire(MPXCTRL_NAME, event, d.mID);
   }

   private void infoMsg( Device d, int type, String text )
   {
      synchronized( d )
      {
         d.mInfoMsgs.add(new Object[]{type, text});
      }
      fireDev(MPXCTRL_CB_INFOMSG, d);
   }

   // ---------------------------------------------------------------- devices

   @Override
   public synchronized List<Integer> mpxCtrlGetMpxsList()
   {
      return new ArrayList<Integer>(mDevices.keySet());
   }

   /**
    * Reads the devices file again; a device not there before is added and fires "MpxDevNew".
    */
   @Override
   public int mpxCtrlFindNewMpxs()
   {
      for( Device d : readDevices() )
      {
         if( device(d.mID) != null )
            continue;
         addDevice(d);
         fireDev(MPXCTRL_CB_MPXNEW, d);
      }
      return 0;
   }

   @Override
   public int mpxCtrlReconnectMpx( int filterMpxID )
   {
      Device d = device(filterMpxID);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      d.mAbort = true;
      fireDev(MPXCTRL_CB_MPXCHANGED, d);
      return 0;
   }

   @Override
   public int mpxCtrlReviveMpxDevice( int devID )
   {
      return mpxCtrlReconnectMpx(devID);
   }

   @Override
   public int mpxCtrlGetDevInfo( int devId, DevInfo devInfo )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      DevInfo i = d.mInfo;
      devInfo.pixCount = i.pixCount;
      devInfo.rowLen = i.rowLen;
      devInfo.numberOfChips = i.numberOfChips;
      devInfo.numberOfRows = i.numberOfRows;
      devInfo.mpxType = i.mpxType;
      devInfo.chipboardID = i.chipboardID;
      devInfo.ifaceName = i.ifaceName;
      devInfo.ifaceType = i.ifaceType;
      devInfo.ifaceVendor = i.ifaceVendor;
      devInfo.ifaceSerial = i.ifaceSerial;
      devInfo.chipboardSerial = i.chipboardSerial;
      devInfo.suppAcqModes = i.suppAcqModes;
      devInfo.suppCallback = i.suppCallback;
      devInfo.clockReadout = i.clockReadout;
      devInfo.clockTimepix = d.timepixClockMHz();
      devInfo.timerMinVal = i.timerMinVal;
      devInfo.timerMaxVal = i.timerMaxVal;
      devInfo.timerStep = i.timerStep;
      devInfo.maxPulseCount = i.maxPulseCount;
      devInfo.maxPulseHeight = i.maxPulseHeight;
      devInfo.maxPulsePeriod = i.maxPulsePeriod;
      devInfo.extDacMinV = i.extDacMinV;
      devInfo.extDacMaxV = i.extDacMaxV;
      devInfo.extDacStep = i.extDacStep;
      return 0;
   }

   /**
    * Columns and rows of the matrix; the chip types and chip ids, comma separated.
    */
   @Override
   public int mpxCtrlGetMedipixInfo( int devId, int[] dataColumns, int[] dataRows, String[] tableOfChipTypes, String[] tableOfChipNumbers )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      dataColumns[0] = d.mInfo.rowLen;
      dataRows[0] = d.mInfo.pixCount / d.mInfo.rowLen;
      StringBuilder types = new StringBuilder();
      for( int c = 0; c < d.mInfo.numberOfChips; ++c )
         types.append(c > 0 ? "," : "").append(d.typeName());
      tableOfChipTypes[0] = types.toString();
      tableOfChipNumbers[0] = String.join(",", d.mChipIDs);
      return 0;
   }

   /**
    * The id of a chip; chipIndex = numberOfChips gives the chipboard's id.
    */
   @Override
   public int mpxCtrlGetChipID( int devId, int chipIndex, String[] chipIdBuilt )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( chipIndex < 0 || chipIndex > d.mInfo.numberOfChips )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      chipIdBuilt[0] = chipIndex == d.mInfo.numberOfChips ? d.mInfo.chipboardID : d.mChipIDs[chipIndex];
      return 0;
   }

   @Override
   public int mpxCtrlSetCustomName( int devID, String customName )
   {
      Device d = device(devID);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      d.mCustomName = customName == null ? "" : customName;
      return 0;
   }

   @Override
   public int mpxCtrlGetCustomName( int devID, String[] customName )
   {
      Device d = device(devID);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      customName[0] = d.mCustomName;
      return 0;
   }

   /**
    * Takes the device unless another holder has it or it is acquiring.
    */
   @Override
   public int mpxCtrlTryLockDevice( int devID, boolean[] locked, long lockHandle )
   {
      Device d = device(devID);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      synchronized( d )
      {
         locked[0] = !d.mLocked && (!d.mRunning || d.mCompleting);
         if( locked[0] )
         {
            d.mLocked = true;
            d.mLockOwner = lockHandle;
         }
      }
      return 0;
   }

   @Override
   public int mpxCtrlReleaseDevice( int devID )
   {
      Device d = device(devID);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      synchronized( d )
      {
         if( !d.mLocked )
            return MpxErrors.MPXERR_UNLOCK;
         d.mLocked = false;
         d.mLockOwner = INVALID_THREADID_VALUE;
         d.notifyAll();
      }
      return 0;
   }

   @Override
   public int mpxCtrlGetLockOwnerID( int devID, long[] owner_id )
   {
      Device d = device(devID);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      owner_id[0] = d.mLockOwner;
      return 0;
   }

   // ---------------------------------------------------------------- config files

   /**
    * Saves the device's settings (dataTitle null: to configs/device_&lt;chipboard&gt;_last.cfg);
    * mpxCfgCSI, when given, is written with them.
    */
   @Override
   public int mpxCtrlSaveMpxCfg( int devId, String dataTitle, String mpxCfgCSI )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      String file = dataTitle != null ? dataTitle : workFile("configs/device_" + d.mInfo.chipboardID + "_last.cfg").getPath();
      return d.saveCfg(file, mpxCfgCSI) ? 0 : MpxErrors.MPXERR_FILE_WRITE;
   }

   @Override
   public int mpxCtrlLoadMpxCfg( int devId, String dataTitle, String mpxCfgCSI )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( !d.loadCfg(dataTitle != null ? dataTitle : d.defaultCfgFile()) )
         return MpxErrors.MPXERR_OPENCFG;
      fireDev(MPXCTRL_CB_DACSSET, d);
      pixCfgChanged(d);
      fireDev(MPXCTRL_CB_HWINFOCHANGED, d);
      return 0;
   }

   /**
    * The default config is loaded when the device is made.
    */
   @Override
   public int mpxCtrlSaveMpxCfgAsDefault( int devId )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      return d.saveCfg(d.defaultCfgFile(), null) ? 0 : MpxErrors.MPXERR_FILE_WRITE;
   }

   @Override
   public int mpxCtrlGetConfigInfo( int devId, boolean[] pixelCfgPresent, long[] frameDataAPIversion )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      pixelCfgPresent[0] = d.mPixCfgLoaded;
      frameDataAPIversion[0] = MPXMGR_CURVERSION;
      return 0;
   }

   // ---------------------------------------------------------------- acquisition settings

   @Override
   public int setMpx3AcqPars( int mpxId, Mpx3AcqParameters mpx3AP )
   {
      Device d = device(mpxId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( !d.isMpx3() )
         return MpxErrors.MPXERR_INVALIDOP;
      copyMpx3(mpx3AP, d.mMpx3);
      return 0;
   }

   @Override
   public int getMpx3AcqPars( int mpxId, Mpx3AcqParameters mpx3AP )
   {
      Device d = device(mpxId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( !d.isMpx3() )
         return MpxErrors.MPXERR_INVALIDOP;
      copyMpx3(d.mMpx3, mpx3AP);
      return 0;
   }

   private static void copyMpx3( Mpx3AcqParameters from, Mpx3AcqParameters to )
   {
      to.opMode = from.opMode;
      to.counterDepth = from.counterDepth;
      to.counterSel = from.counterSel;
      to.columnBlock = from.columnBlock;
      to.rowBlock = from.rowBlock;
      to.equalizeTHH = from.equalizeTHH;
      to.equalization = from.equalization;
      to.discCsmSpm = from.discCsmSpm;
      to.infoHeader = from.infoHeader;
      to.gain = from.gain;
   }

   @Override
   public int mpxCtrlSetDevSpecAcqPars( int devID, Buffer apPtr, long apSize )
   {
      Device d = device(devID);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      d.mDevSpecPars = Buffers.toArray(apPtr, apSize);
      return 0;
   }

   @Override
   public int mpxCtrlGetDevSpecAcqPars( int devID, Buffer apPtr, long apSize )
   {
      Device d = device(devID);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      Buffers.fromArray(java.util.Arrays.copyOf(d.mDevSpecPars, (int)Math.min(apSize, d.mDevSpecPars.length)), apPtr);
      return 0;
   }

   @Override
   public int mpxCtrlSetPolarity( int devId, boolean newPolarity )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      d.mPolarity = newPolarity;
      return 0;
   }

   @Override
   public int mpxCtrlGetPolarity( int devId, boolean[] polarity )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      polarity[0] = d.mPolarity;
      return 0;
   }

   /**
    * ACQMODE_ bits; a start or stop mode the device does not support is refused.
    */
   @Override
   public int mpxCtrlSetAcqMode( int devId, int newAcqMode )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( (newAcqMode & ~d.mInfo.suppAcqModes) != 0 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      d.mAcqMode = newAcqMode;
      return 0;
   }

   @Override
   public int mpxCtrlGetAcqMode( int devId, int[] acqModePtr )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      acqModePtr[0] = d.mAcqMode;
      return 0;
   }

   @Override
   public int mpxCtrlSetHwTimer( int devId, int newHwTimerMode )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( newHwTimerMode < MPXCTRL_HWTIMER_ENABLE || newHwTimerMode > MPXCTRL_HWTIMER_AUTO )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      d.mHwTimer = newHwTimerMode;
      return 0;
   }

   @Override
   public int mpxCtrlGetHwTimer( int devId, int[] hwTimerMode )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      hwTimerMode[0] = d.mHwTimer;
      return 0;
   }

   /**
    * width and height count chips; chipIndices gives the chip at each place, row by row (the
    * angles are kept, not applied).
    */
   @Override
   public int mpxCtrlSetMatrixLayout( int devId, int matrixWidth, int matrixHeight, int[] chipIndices, int[] angles, boolean multiChipOp )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      int chips = d.mInfo.numberOfChips;
      if( matrixWidth * matrixHeight != chips || chipIndices == null || chipIndices.length < chips )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      synchronized( d )
      {
         d.setLayout(matrixWidth, matrixHeight, java.util.Arrays.copyOf(chipIndices, chips),
            angles == null ? new int[chips] : java.util.Arrays.copyOf(angles, chips), multiChipOp);
      }
      return 0;
   }

   @Override
   public int mpxCtrlGetMatrixLayout( int devId, int[] matrixWidth, int[] matrixHeight, int[] li, int[] la, boolean[] multiChipOp )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      matrixWidth[0] = d.mLayoutWidth;
      matrixHeight[0] = d.mLayoutHeight;
      System.arraycopy(d.mLayoutChips, 0, li, 0, Math.min(li.length, d.mLayoutChips.length));
      System.arraycopy(d.mLayoutAngles, 0, la, 0, Math.min(la.length, d.mLayoutAngles.length));
      multiChipOp[0] = d.mMultiChipOp;
      return 0;
   }

   // ---------------------------------------------------------------- DACs

   @Override
   public int mpxCtrlSetDACsDefault( int devId )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      synchronized( d )
      {
         for( int c = 0; c < d.mDacs.length; ++c )
            d.mDacs[c] = d.defaultDacs();
      }
      fireDev(MPXCTRL_CB_DACSSET, d);
      return 0;
   }

   /**
    * As the callers pass it: (device, values, count of values, chip); chip -1 addresses every
    * chip, the values chip by chip. Values are kept to each DAC's bits.
    */
   @Override
   public int mpxCtrlSetDACs( int devId, short[] newDACvalues, int chipIndex, int startDACindex )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      int count = Math.min(chipIndex, newDACvalues.length);
      int chip = startDACindex;
      if( chip >= d.mInfo.numberOfChips || chip < -1 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      int[] bits = d.dacBits();
      int n = bits.length;
      synchronized( d )
      {
         for( int k = 0; k < count; ++k )
         {
            int c = chip >= 0 ? chip : k / n;
            if( c < d.mDacs.length && (chip < 0 || k < n) )
               d.mDacs[c][k % n] = (short)Math.max(0, Math.min(newDACvalues[k], (1 << bits[k % n]) - 1));
         }
      }
      fireDev(MPXCTRL_CB_DACSSET, d);
      return 0;
   }

   @Override
   public int mpxCtrlGetDACs( int devId, short[] currDACvalues, int chipIndex, int startDACindex )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      int count = Math.min(chipIndex, currDACvalues.length);
      int chip = startDACindex;
      if( chip >= d.mInfo.numberOfChips || chip < -1 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      int n = d.dacNames().length;
      synchronized( d )
      {
         for( int k = 0; k < count; ++k )
         {
            int c = chip >= 0 ? chip : k / n;
            if( c < d.mDacs.length && (chip < 0 || k < n) )
               currDACvalues[k] = d.mDacs[c][k % n];
         }
      }
      return 0;
   }

   /**
    * As the callers pass it: (device, values, count of chips, DAC index, chip (-1 every chip),
    * count of readings averaged).
    */
   @Override
   public int mpxCtrlGetSingleDACAnalog( int devId, double[] analogValue, int chipIndex, int dacType, int chipCount, int lastDacIndex )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( dacType < 0 || dacType >= d.dacNames().length )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      int chips = d.mInfo.numberOfChips;
      int readings = Math.max(1, lastDacIndex);
      for( int k = 0; k < Math.min(chipIndex, analogValue.length); ++k )
      {
         int c = chipCount >= 0 ? chipCount : k;
         if( c >= chips )
            break;
         double sum = 0;
         for( int r = 0; r < readings; ++r )
            sum += d.dacAnalog(c, dacType);
         analogValue[k] = sum / readings;
      }
      return 0;
   }

   /**
    * As mpxCtrlGetDACs: (device, values, count, chip); chip -1 fills every chip's, chip by chip.
    */
   @Override
   public int mpxCtrlGetDACsAnalog( int devId, double[] analogDACarray, int chipIndex, int startDacType )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      int count = Math.min(chipIndex, analogDACarray.length);
      int chip = startDacType;
      if( chip >= d.mInfo.numberOfChips || chip < -1 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      int n = d.dacNames().length;
      for( int k = 0; k < count; ++k )
      {
         int c = chip >= 0 ? chip : k / n;
         if( c < d.mInfo.numberOfChips && (chip < 0 || k < n) )
            analogDACarray[k] = d.dacAnalog(c, k % n);
      }
      return 0;
   }

   @Override
   public int mpxCtrlRefreshDACs( int devId )
   {
      return device(devId) == null ? MpxErrors.MPXERR_IDINVALID : 0;
   }

   @Override
   public int mpxCtrlGetDACsNames( int devId, StringArrayRef dacNames, IntArrayRef dacTypes, int[] dacCount )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      dacNames.array = d.dacNames().clone();
      dacTypes.array = d.dacBits();
      dacCount[0] = dacNames.array.length;
      return 0;
   }

   /**
    * The external DAC drives the given DAC (index -1: none) with dacValue volts.
    */
   @Override
   public int mpxCtrlSetExtDAC( int devId, int dacIndex, double dacValue )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( dacIndex >= d.dacNames().length || (dacIndex >= 0 && (dacValue < d.mInfo.extDacMinV || dacValue > d.mInfo.extDacMaxV)) )
         return MpxErrors.MPXERR_SETEXTDAC;
      d.mExtDacIndex = dacIndex;
      d.mExtDacValue = dacValue;
      fireDev(MPXCTRL_CB_EXTDACSET, d);
      return 0;
   }

   /**
    * extDACcount[0] receives the index of the DAC the external DAC drives (-1: none),
    * extDACarray[0] its value.
    */
   @Override
   public int mpxCtrlGetExtDAC( int devId, int[] extDACcount, double[] extDACarray )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      extDACcount[0] = d.mExtDacIndex;
      extDACarray[0] = d.mExtDacValue;
      return 0;
   }

   // ---------------------------------------------------------------- pixel configuration

   private void pixCfgChanged( Device d )
   {
      synchronized( d )
      {
         d.mPixCfgLoaded = true;
      }
      for( int mode = 1; mode < SERVICE_NAMES.length; ++mode )
      {
         Frame f = frame(d.mServiceFrames[mode]);
         if( f != null )
         {
            fillServiceFrame(d, f, mode);
            dataChanged(f.mID);
         }
      }
      fireDev(MPXCTRL_CB_PIXCFG, d);
   }

   /**
    * A service frame holds one field per pixel; the mask and test bits as stored (active low: 0
    * for a masked pixel), as NMpxFrame's setIgnoreMasked reads the mask frame.
    */
   private static void fillServiceFrame( Device d, Frame f, int mode )
   {
      synchronized( d )
      {
         if( f.pixels() != d.mInfo.pixCount )
            f.resize(d.mInfo.rowLen, d.mInfo.pixCount / d.mInfo.rowLen, f.mType);
         for( int p = 0; p < d.mInfo.pixCount; ++p )
            f.put(d.matrixIndex(p / Device.CHIP_PIXELS, p % Device.CHIP_PIXELS),
                  mode <= SRVFRAME_TESTBITS ? 1 - d.field(p, mode - 1) : d.field(p, mode - 1));
      }
   }

   /**
    * As the callers pass it: (device, buffer, byte size, chip); chip -1 addresses the whole
    * configuration, chip by chip.
    */
   @Override
   public int mpxCtrlSetPixelsCfg( int devId, Buffer pixelMatrix, int layerId, int chipIndex )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      int chipBytes = Device.CHIP_PIXELS * d.bytesPerPixel();
      if( chipIndex >= d.mInfo.numberOfChips || chipIndex < -1 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      int offset = Math.max(chipIndex, 0) * chipBytes;
      byte[] bytes = Buffers.toArray(pixelMatrix, Math.min(layerId, chipIndex < 0 ? d.mPixCfg.length : chipBytes));
      synchronized( d )
      {
         System.arraycopy(bytes, 0, d.mPixCfg, offset, bytes.length);
      }
      pixCfgChanged(d);
      return 0;
   }

   @Override
   public int mpxCtrlGetPixelsCfg( int devId, Buffer pixelMatrix, int layerId, int chipIndex )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      int chipBytes = Device.CHIP_PIXELS * d.bytesPerPixel();
      if( chipIndex >= d.mInfo.numberOfChips || chipIndex < -1 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      int offset = Math.max(chipIndex, 0) * chipBytes;
      int size = Math.min(layerId, chipIndex < 0 ? d.mPixCfg.length : chipBytes);
      synchronized( d )
      {
         Buffers.copy(ByteBuffer.wrap(d.mPixCfg, offset, size).slice(), pixelMatrix, size / Buffers.elementSize(pixelMatrix));
      }
      return 0;
   }

   /**
    * val -1 resets every pixel to 0x03 (Medipix3: 0x03, 0x07), else every byte gets val.
    */
   @Override
   public int mpxCtrlResetPixelsCfg( int devId, int val )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      synchronized( d )
      {
         if( val < 0 )
            d.resetPixCfg();
         else
            java.util.Arrays.fill(d.mPixCfg, (byte)val);
      }
      pixCfgChanged(d);
      return 0;
   }

   /**
    * The configuration laid out as the matrix (row by row over the whole layout), with the
    * device's bytes a pixel; smSize is the byte size of the buffer.
    */
   @Override
   public int mpxCtrlSetSuperMatrixPixCfg( int devId, Buffer superMatrix, int smSize )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      byte[] sm = Buffers.toArray(superMatrix, smSize);
      int bpp = d.bytesPerPixel();
      synchronized( d )
      {
         for( int p = 0; p < d.mInfo.pixCount; ++p )
         {
            int m = d.matrixIndex(p / Device.CHIP_PIXELS, p % Device.CHIP_PIXELS) * bpp;
            for( int b = 0; b < bpp && m + b < sm.length; ++b )
               d.mPixCfg[p * bpp + b] = sm[m + b];
         }
      }
      pixCfgChanged(d);
      return 0;
   }

   @Override
   public int mpxCtrlGetSuperMatrixPixCfg( int devId, Buffer superMatrix, int smSize )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      int bpp = d.bytesPerPixel();
      byte[] sm = new byte[Math.min(smSize, d.mPixCfg.length)];
      synchronized( d )
      {
         for( int p = 0; p < d.mInfo.pixCount; ++p )
         {
            int m = d.matrixIndex(p / Device.CHIP_PIXELS, p % Device.CHIP_PIXELS) * bpp;
            for( int b = 0; b < bpp && m + b < sm.length; ++b )
               sm[m + b] = d.mPixCfg[p * bpp + b];
         }
      }
      Buffers.fromArray(sm, superMatrix);
      return 0;
   }

   @Override
   public int mpxCtrlRefreshPixelsCfg( int devId )
   {
      return device(devId) == null ? MpxErrors.MPXERR_IDINVALID : 0;
   }

   @Override
   public int mpxCtrlSetSuppressMasked( int devId, boolean set1to0 )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      d.mSuppressMasked = set1to0;
      return 0;
   }

   @Override
   public int mpxCtrlGetSuppressMasked( int devId, boolean[] set1to0 )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      set1to0[0] = d.mSuppressMasked;
      return 0;
   }

   @Override
   public int mpxCtrlSetAutoConvToSM( int devId, boolean newAutoConv1 )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      d.mAutoConvToSM = newAutoConv1;
      return 0;
   }

   @Override
   public int mpxCtrlGetAutoConvToSM( int devId, boolean[] autoConv2 )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      autoConv2[0] = d.mAutoConvToSM;
      return 0;
   }

   /**
    * A binary file: the configuration's bytes, chip by chip.
    */
   @Override
   public int mpxCtrlLoadPixelsCfg( int devId, String mpxCfgFile, boolean local )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      try
      {
         byte[] bytes = Files.readAllBytes(new java.io.File(mpxCfgFile).toPath());
         if( bytes.length != d.mPixCfg.length )
            return MpxErrors.MPXERR_FILE_BADDATA;
         synchronized( d )
         {
            System.arraycopy(bytes, 0, d.mPixCfg, 0, bytes.length);
         }
      }
      catch( IOException e )
      {
         return MpxErrors.MPXERR_FILE_OPENREAD;
      }
      pixCfgChanged(d);
      return 0;
   }

   @Override
   public int mpxCtrlSavePixelsCfg( int devId, String mpxCfgFile, boolean local )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      try
      {
         synchronized( d )
         {
            Files.write(new java.io.File(mpxCfgFile).toPath(), d.mPixCfg);
         }
         return 0;
      }
      catch( IOException e )
      {
         return MpxErrors.MPXERR_FILE_OPENWRITE;
      }
   }

   /**
    * An ASCII matrix (as the matrix is laid out) of one field of the configuration: layerIndex 1
    * mask (1 = masked), 2 test (1 = pulsed), 3 THL adjustment, 4 THH adjustment, 5 mode, 6 gain
    * (as the SRVFRAME_ modes).
    */
   @Override
   public int mpxCtrlLoadPixelsCfgAscii( int devId, String pixelCfgFile, int layerIndex, boolean hideAfterDownload )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      Frame f;
      try
      {
         f = FrameFiles.load(pixelCfgFile, 0, 0);
      }
      catch( IOException | RuntimeException e )
      {
         return fileError(e);
      }
      if( f.pixels() != d.mInfo.pixCount || layerIndex < 1 || layerIndex > 6 )
         return MpxErrors.MPXERR_FILE_BADDATA;
      synchronized( d )
      {
         for( int p = 0; p < d.mInfo.pixCount; ++p )
            d.setField(p, layerIndex - 1, (int)f.get(d.matrixIndex(p / Device.CHIP_PIXELS, p % Device.CHIP_PIXELS)));
      }
      pixCfgChanged(d);
      return 0;
   }

   @Override
   public int mpxCtrlSavePixelsCfgAscii( int devId, String pixelCfgFile, int layerIndex, boolean hideAfterDownload )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( layerIndex < 1 || layerIndex > 6 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      Frame f = new Frame(0, d.mInfo.rowLen, d.mInfo.pixCount / d.mInfo.rowLen, DataTypes.TYPE_I16);
      synchronized( d )
      {
         for( int p = 0; p < d.mInfo.pixCount; ++p )
            f.put(d.matrixIndex(p / Device.CHIP_PIXELS, p % Device.CHIP_PIXELS), d.field(p, layerIndex - 1));
      }
      try
      {
         FrameFiles.save(f, pixelCfgFile, FSAVE_ASCII | FSAVE_NODESCFILE);
         return 0;
      }
      catch( IOException e )
      {
         return MpxErrors.MPXERR_FILE_OPENWRITE;
      }
   }

   /**
    * As the callers pass it: the first argument is the device id. An I16 frame of the device
    * holding one field of each pixel's configuration (SRVFRAME_ modes 1..6); the same frame is
    * kept up to date while the configuration changes.
    */
   @Override
   public int getServiceFrame( int genho_fid, long mode, int[] serviceFrameFile )
   {
      Device d = device(genho_fid);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( mode < 1 || mode >= SERVICE_NAMES.length )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      Frame f = frame(d.mServiceFrames[(int)mode]);
      if( f == null )
      {
         f = newFrame(d.mInfo.rowLen, d.mInfo.pixCount / d.mInfo.rowLen, DataTypes.TYPE_I16, SERVICE_NAMES[(int)mode]);
         d.mServiceFrames[(int)mode] = f.mID;
         fillServiceFrame(d, f, (int)mode);
      }
      serviceFrameFile[0] = f.mID;
      return 0;
   }

   // ---------------------------------------------------------------- hw info items

   @Override
   public int mpxCtrlGetHwInfoCount( int devId, int[] fcount )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      fcount[0] = d.mHwItems.size();
      return 0;
   }

   /**
    * Fills the item; the value's bytes go to info.data when it is given and large enough.
    * labelSize[0] receives the length of the name.
    */
   @Override
   public int mpxCtrlGetHwInfoItem( int devId, int fid, HwInfoItem info, int[] labelSize )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( fid < 0 || fid >= d.mHwItems.size() )
         return MpxErrors.MPXERR_HWINFO_GETITEM;
      Device.HwItem item = d.mHwItems.get(fid);
      if( item.mName.equals("HV ver") )
         item.mValue = d.hvNow();
      byte[] value = item.bytes();
      info.name = item.mName;
      info.descr = item.mDescr;
      info.type = item.mType;
      info.count = item.mType == DataTypes.TYPE_STRING ? value.length : 1;
      info.flags = item.mFlags;
      info.size = value.length;
      if( labelSize != null && labelSize.length > 0 )
         labelSize[0] = item.mName.length();
      if( info.data == null )
         return 0;
      if( info.data.length < value.length )
         return MpxErrors.MPXERR_BUFFER_SMALL;
      java.util.Arrays.fill(info.data, (byte)0);
      System.arraycopy(value, 0, info.data, 0, value.length);
      return 0;
   }

   /**
    * Sets a changeable item from valueSize bytes and fires "HwInfoChanged". "HV" starts the bias
    * ramp, "RelativeTHL" moves the threshold DAC of every chip, "SaveAsDefaultCfg" saves the
    * config as default.
    */
   @Override
   public int mpxCtrlSetHwInfoItem( int devId, int fid, Buffer value, int valueSize )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( fid < 0 || fid >= d.mHwItems.size() || (d.mHwItems.get(fid).mFlags & MPX_HWINFO_CANCHANGE) == 0 )
         return MpxErrors.MPXERR_HWINFO_SETITEM;
      Device.HwItem item = d.mHwItems.get(fid);
      Object old = item.mValue;
      synchronized( d )
      {
         item.set(Buffers.toArray(value, valueSize));
      }
      if( item.mName.equals("HV") )
         d.setHv((Double)item.mValue);
      else if( item.mName.equals("RelativeTHL") )
      {
         synchronized( d )
         {
            int max = (1 << d.dacBits()[d.thresholdDac()]) - 1;
            for( short[] dacs : d.mDacs )
               dacs[d.thresholdDac()] = (short)Math.max(0, Math.min(max, dacs[d.thresholdDac()] + (Integer)item.mValue - (Integer)old));
         }
         fireDev(MPXCTRL_CB_DACSSET, d);
      }
      else if( item.mName.equals("SaveAsDefaultCfg") && (Boolean)item.mValue )
      {
         item.mValue = false;
         mpxCtrlSaveMpxCfgAsDefault(devId);
      }
      fireDev(MPXCTRL_CB_HWINFOCHANGED, d);
      return 0;
   }

   // ---------------------------------------------------------------- chip attributes

   /**
    * Attributes of a chip (cid = numberOfChips: the chipboard), or null.
    */
   private static Map<String, Frame.Attrib> chipAttribs( Device d, int cid )
   {
      return d == null ? null : d.mChipAttribs.get(cid);
   }

   /**
    * As for frame attributes, flags is the DataTypes type of the attribute.
    */
   @Override
   public int mpxCtrlAddChipAttrib( int devId, int cid, String attribName, String desc, int flags, Buffer attributeDataBuffer, long attributeDataBufferSize )
   {
      Map<String, Frame.Attrib> attribs = chipAttribs(device(devId), cid);
      if( attribs == null )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      synchronized( attribs )
      {
         if( attribs.containsKey(attribName) )
            return MpxErrors.MPXERR_ATTRIB_EXISTS;
         attribs.put(attribName, new Frame.Attrib(attribName, desc, flags, attributeDataBuffer == null
            ? new byte[(int)attributeDataBufferSize] : Buffers.toArray(attributeDataBuffer, attributeDataBufferSize)));
      }
      return 0;
   }

   /**
    * attributeDataBufferSize[0] is the capacity in bytes (data null asks for the size) and
    * receives the size; flags[0] receives the type.
    */
   @Override
   public int mpxCtrlGetChipAttribData( int devId, int cid, String attribName, Buffer attributeDataBuffer, long[] attributeDataBufferSize, int[] flags )
   {
      Map<String, Frame.Attrib> attribs = chipAttribs(device(devId), cid);
      if( attribs == null )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      synchronized( attribs )
      {
         return readAttrib(attribs.get(attribName), attributeDataBuffer, attributeDataBufferSize, flags);
      }
   }

   /**
    * Hands the attribute's data buffer itself.
    */
   @Override
   public int mpxCtrlGetLockedChipAttribDataBuff( int devId, int cid, String attribName, ByteBufferRef buff, long[] frameLength, int[] type, long mode )
   {
      Map<String, Frame.Attrib> attribs = chipAttribs(device(devId), cid);
      Frame.Attrib a = attribs == null ? null : attribs.get(attribName);
      if( a == null )
         return MpxErrors.MPXERR_ATTRIB_NOTFOUND;
      buff.buffer = a.mData;
      if( frameLength != null )
         frameLength[0] = a.mData.capacity();
      if( type != null )
         type[0] = a.mType;
      return 0;
   }

   @Override
   public int mpxCtrlUnlockChipAttrib( int devId, int cid, String attribName )
   {
      Map<String, Frame.Attrib> attribs = chipAttribs(device(devId), cid);
      return attribs == null || !attribs.containsKey(attribName) ? MpxErrors.MPXERR_ATTRIB_NOTFOUND : 0;
   }

   @Override
   public int mpxCtrlSetChipAttribData( int devId, int cid, String attribName, Buffer attributeDataBuffer, long attributeNeededBufferSize )
   {
      Map<String, Frame.Attrib> attribs = chipAttribs(device(devId), cid);
      Frame.Attrib a = attribs == null ? null : attribs.get(attribName);
      if( a == null )
         return MpxErrors.MPXERR_ATTRIB_NOTFOUND;
      synchronized( attribs )
      {
         a.set(Buffers.toArray(attributeDataBuffer, attributeNeededBufferSize));
      }
      return 0;
   }

   @Override
   public int mpxCtrlRemoveChipAttrib( int devId, int cid, String attribName )
   {
      Map<String, Frame.Attrib> attribs = chipAttribs(device(devId), cid);
      if( attribs == null )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      synchronized( attribs )
      {
         return attribs.remove(attribName) == null ? MpxErrors.MPXERR_ATTRIB_NOTFOUND : 0;
      }
   }

   /**
    * index[0] receives the cursor (chip * 65536 + position of the next attribute) that
    * mpxCtrlGetNextChipAttrib goes on from; flags[0] receives the type, size[0] the byte size.
    */
   @Override
   public int mpxCtrlGetFirstChipAttrib( int devId, int cid, long[] index, String[] attribName, String[] attribDesc, int[] flags, long[] size )
   {
      index[0] = (long)cid << 16;
      return mpxCtrlGetNextChipAttrib(devId, index, attribName, attribDesc, flags, size);
   }

   @Override
   public int mpxCtrlGetNextChipAttrib( int devId, long[] index, String[] attribName, String[] attribDesc, int[] flags, long[] size )
   {
      Map<String, Frame.Attrib> attribs = chipAttribs(device(devId), (int)(index[0] >> 16));
      if( attribs == null )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      synchronized( attribs )
      {
         int pos = (int)(index[0] & 0xFFFF);
         if( pos >= attribs.size() )
            return MpxErrors.MPXERR_ATTRIB_NOTFOUND;
         Frame.Attrib a = new ArrayList<Frame.Attrib>(attribs.values()).get(pos);
         attribName[0] = a.mName;
         attribDesc[0] = a.mDesc;
         flags[0] = a.mType;
         size[0] = a.mData.capacity();
         index[0]++;
      }
      return 0;
   }

   // ---------------------------------------------------------------- acquisitions

   /**
    * frameCount frames of exposureTime seconds; with flags naming a format they are saved to the
    * file dataTitle.
    */
   @Override
   public int mpxCtrlPerformFrameAcq( int devId, int frameCount, double exposureTime, long flags, String dataTitle )
   {
      return acquire(device(devId), false, frameCount, exposureTime, flags, dataTitle, 0, 0, 1, false);
   }

   /**
    * One frame summing frameCount exposures ("AcqCompleted" after each).
    */
   @Override
   public int mpxCtrlPerformIntegralAcq( int devId, int frameCount, double exposureTime, long flags, String dataTitle )
   {
      return acquire(device(devId), true, frameCount, exposureTime, flags, dataTitle, 0, 0, 1, false);
   }

   /**
    * As the callers pass it: (device, spacing, pulse heights (mV; the first is used), pulse
    * period (s), count of pulses, column mask (unused), manual). With manual the pixels whose
    * test bit is on get the pulses, else the pulses go to every spacing-th pixel in turn, each
    * pixel once. One frame.
    */
   @Override
   public int mpxCtrlPerformTestPulseAcq( int devId, int testPulseCount, double[] pulseMask, double pulseHeight, long flags, long[] ffHandle, boolean showProgress )
   {
      int spacing = Math.max(1, testPulseCount);
      double height = pulseMask != null && pulseMask.length > 0 ? pulseMask[0] : 0;
      double period = pulseHeight;
      int pulses = (int)Math.max(1, flags);
      return acquire(device(devId), false, 1, pulses * period * (showProgress ? 1 : spacing * spacing), 0, null,
         pulses, height, spacing, showProgress);
   }

   /**
    * As the callers pass it: mpxMatrixErrors[0] receives the count of good pixels, chipPattern[0]
    * the id of a frame of the device with 1 at each bad pixel.
    */
   @Override
   public int mpxCtrlPerformDigitalTest( int devId, long[] mpxMatrixErrors, int[] chipPattern, boolean showProgress, double exposureTime )
   {
      Device d = device(devId);
      int rc = startAcq(d);
      if( rc != 0 )
         return rc;
      try
      {
         closeAcqFrames(d);
         Frame f = newFrame(d.mInfo.rowLen, d.mInfo.pixCount / d.mInfo.rowLen, DataTypes.TYPE_I16, "Digital test");
         mpxMatrixErrors[0] = d.digitalTest(f);
         if( chipPattern != null && chipPattern.length > 0 )
            chipPattern[0] = f.mID;
         keepFrame(d, f);
         d.mAcqType = MPXCTRL_ACQTYPE_FRAME;
         d.mFramesWanted = 1;
      }
      finally
      {
         d.mRunning = false;
      }
      if( showProgress )
         fireDev(MPXCTRL_CB_ACQCOMPL, d);
      return 0;
   }

   private int startAcq( Device d )
   {
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( !d.hwBool("MpxPower", true) )
      {
         infoMsg(d, 1, "The chips are not powered (MpxPower)");
         return MpxErrors.MPXERR_MPXDEV_NOTINIT;
      }
      synchronized( d )
      {
         // the device's users are served one after the other: a start waits for the holder of
         // the device lock to release it (a while at most); a running acquisition refuses it
         long end = System.currentTimeMillis() + LOCK_WAIT_MS;
         while( d.mLocked && !d.mRunning && System.currentTimeMillis() < end )
         {
            try
            {
               d.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            catch( InterruptedException e )
            {
               break;
            }
         }
         if( d.mRunning || d.mLocked )
            return MpxErrors.MPXERR_ACQSTART;
         d.mRunning = true;
         d.mAbort = false;
         d.mStartTrigger = false;
         d.mStopTrigger = false;
      }
      return 0;
   }

   private void closeAcqFrames( Device d )
   {
      List<Integer> ids;
      synchronized( d )
      {
         ids = new ArrayList<Integer>(d.mAcqFrames);
         d.mAcqFrames.clear();
         d.mFirstKept = 0;
      }
      for( int id : ids )
         closeFrame(id, null);
   }

   private void keepFrame( Device d, Frame f )
   {
      int old = 0;
      synchronized( d )
      {
         d.mAcqFrames.add(f.mID);
         if( d.mAcqFrames.size() > KEPT_FRAMES )
         {
            old = d.mAcqFrames.remove(0);
            d.mFirstKept++;
         }
      }
      if( old != 0 )
         closeFrame(old, null);
   }

   /**
    * Frames (or one integral frame) of the device: for each, waits for a start trigger when the
    * acquisition mode asks for one, fires "AcqStarted", exposes (the time, or till a stop
    * trigger), fires "AcqPreReadData", makes the frame and fires "AcqCompleted"; "AcqPreStart"
    * comes before and "AcqSerCompleted" after the series. With flags naming a format and a file
    * name the frames are saved: FSAVE_APPEND in one file, else file&lt;index&gt;.ext a frame (the
    * index zero-padded to the digits of the last); an integral frame once at the end.
    */
   private int acquire( Device d, boolean integral, int frameCount, double time, long flags, String fileName,
                        int pulses, double pulseHeight, int spacing, boolean manual )
   {
      int rc = startAcq(d);
      if( rc != 0 )
         return rc;
      try
      {
         boolean toFile = fileName != null && !fileName.isEmpty() && flags != 0 && (flags & FSAVE_NOFILE) == 0;
         closeAcqFrames(d);
         d.mAcqType = integral ? (toFile ? MPXCTRL_ACQTYPE_INTEGRAL_FILE : MPXCTRL_ACQTYPE_INTEGRAL)
            : (toFile ? MPXCTRL_ACQTYPE_FRAME_FILE : MPXCTRL_ACQTYPE_FRAME);
         d.mFramesWanted = frameCount;
         fireDev(MPXCTRL_CB_ACQPRESTART, d);
         Frame sum = null;
         int type = integral || d.isMpx3() ? DataTypes.TYPE_U32 : DataTypes.TYPE_I16;
         for( int i = 0; i < frameCount && !d.mAbort && rc == 0; ++i )
         {
            boolean startTrigger = (d.mAcqMode & (ACQMODE_HWTRIGSTART_TIMERSTOP | ACQMODE_HWTRIGSTART_HWTRIGSTOP
               | ACQMODE_SWTRIGSTART_TIMERSTOP | ACQMODE_SWTRIGSTART_SWTRIGSTOP)) != 0;
            if( startTrigger && !waitTrigger(d, true) )
               break;
            long start = System.currentTimeMillis();
            fireDev(MPXCTRL_CB_ACQSTART, d);
            boolean stopTrigger = (d.mAcqMode & (ACQMODE_ACQSTART_HWTRIGSTOP | ACQMODE_ACQSTART_SWTRIGSTOP
               | ACQMODE_HWTRIGSTART_HWTRIGSTOP | ACQMODE_SWTRIGSTART_SWTRIGSTOP)) != 0;
            if( !(stopTrigger ? waitTrigger(d, false) : sleep(d, time)) )
               break;
            double acqTime = stopTrigger ? (System.currentTimeMillis() - start) / 1000.0 : time;
            fireDev(MPXCTRL_CB_ACQPREREAD, d);
            Frame f = newFrame(d.mInfo.rowLen, d.mInfo.pixCount / d.mInfo.rowLen, type, d.typeName());
            rc = fillFrame(d, f, acqTime, pulses, pulseHeight, spacing, manual);
            addFrameAttribs(d, f, start, acqTime);
            if( integral && sum != null )
            {
               for( int p = 0; p < f.pixels(); ++p )
                  sum.put(p, sum.get(p) + f.get(p));
               putAttrib(sum, FAN_ACQTIME, "Acquisition time (s)", DataTypes.TYPE_DOUBLE, doubleBytes((i + 1) * time));
               closeFrame(f.mID, null);
               dataChanged(sum.mID);
            }
            else
            {
               keepFrame(d, f);
               sum = f;
               if( toFile && !integral )
                  rc = saveAcqFrame(f, frameCount > 1 && (flags & FSAVE_APPEND) == 0 ? indexedName(fileName, i, frameCount) : fileName, flags);
            }
            d.mCompleting = i == frameCount - 1;
            fireDev(MPXCTRL_CB_ACQCOMPL, d);
         }
         d.mCompleting = true;
         if( toFile && integral && sum != null && rc == 0 )
            rc = saveAcqFrame(sum, fileName, flags);
         if( d.mAbort )
            infoMsg(d, 0, "Acquisition aborted.");
         fireDev(MPXCTRL_CB_ACQSERCOMPL, d);
         return rc != 0 ? rc : d.mAbort ? MpxErrors.MPXERR_ACQABORTED : 0;
      }
      finally
      {
         d.mCompleting = false;
         d.mRunning = false;
      }
   }

   /**
    * Counts of a file device come from its data file, those of the others from the simulation.
    */
   private int fillFrame( Device d, Frame f, double time, int pulses, double pulseHeight, int spacing, boolean manual )
   {
      if( d.mInfo.ifaceType == IFT_FILEDEVICE )
         return readFileFrame(d, f);
      synchronized( d )
      {
         if( manual || pulses == 0 )
         {
            d.expose(f, time, pulses, pulseHeight, manual);
            return 0;
         }
         byte[] saved = d.mPixCfg.clone();
         Frame part = new Frame(0, f.mWidth, f.mHeight, f.mType);
         for( int sub = 0; sub < spacing * spacing; ++sub )
         {
            for( int p = 0; p < d.mInfo.pixCount; ++p )
            {
               int i = p % Device.CHIP_PIXELS;
               d.setField(p, 1, (i / Device.CHIP_SIZE) % spacing * spacing + i % spacing == sub ? 1 : 0);
            }
            d.expose(part, time / (spacing * spacing), pulses, pulseHeight, true);
            for( int p = 0; p < f.pixels(); ++p )
               f.put(p, f.get(p) + part.get(p));
         }
         d.mPixCfg = saved;
      }
      return 0;
   }

   private int readFileFrame( Device d, Frame f )
   {
      Device.HwItem name = d.hwItem("Data file name");
      Device.HwItem frameNo = d.hwItem("Frame in file counter");
      Device.HwItem fileNo = d.hwItem("File counter");
      try
      {
         String file = (String)name.mValue;
         int index = (Integer)frameNo.mValue;
         if( index >= FrameFiles.count(file) )
         {
            if( d.hwBool("Stop on last", false) )
            {
               infoMsg(d, 1, "No more frames in " + file);
               return MpxErrors.MPXERR_FILE_READ;
            }
            index = 0;
            fileNo.mValue = (Integer)fileNo.mValue + 1;
         }
         Frame data = FrameFiles.load(file, index, 0);
         for( int p = 0; p < Math.min(f.pixels(), data.pixels()); ++p )
            f.put(p, data.get(p));
         frameNo.mValue = index + 1;
         return 0;
      }
      catch( IOException | RuntimeException e )
      {
         infoMsg(d, 1, "Data file not read: " + e.getMessage());
         return fileError(e);
      }
   }

   private void addFrameAttribs( Device d, Frame f, long start, double acqTime )
   {
      putAttrib(f, FAN_PIXELMANVERSION, "Version of the host", DataTypes.TYPE_STRING, stringBytes("host stand-in " + MPXMGR_CURVERSION));
      putAttrib(f, FAN_MPXTYPE, "Medipix type", DataTypes.TYPE_I32, intBytes(d.mInfo.mpxType));
      putAttrib(f, FAN_CHIPBOARDID, "Chipboard ID", DataTypes.TYPE_STRING, stringBytes(d.mInfo.chipboardID));
      putAttrib(f, FAN_INTERFACE, "Interface", DataTypes.TYPE_STRING, stringBytes(d.mInfo.ifaceName));
      putAttrib(f, FAN_MPXCLOCK, "Readout clock (MHz)", DataTypes.TYPE_DOUBLE, doubleBytes(d.mInfo.clockReadout));
      putAttrib(f, FAN_ACQTIME, "Acquisition time (s)", DataTypes.TYPE_DOUBLE, doubleBytes(acqTime));
      putAttrib(f, FAN_POLARITY, "Polarity (1 positive)", DataTypes.TYPE_I32, intBytes(d.mPolarity ? 1 : 0));
      putAttrib(f, FAN_ACQMODE, "Acquisition mode", DataTypes.TYPE_I32, intBytes(d.mAcqMode));
      putAttrib(f, FAN_HWTIMER, "Hw timer", DataTypes.TYPE_I32, intBytes(d.mHwTimer));
      ByteBuffer dacs = Buffers.nativeView(ByteBuffer.allocate(2 * d.mDacs.length * d.mDacs[0].length));
      for( short[] chip : d.mDacs )
         for( short v : chip )
            dacs.putShort(v);
      putAttrib(f, FAN_DACS, "DACs, chip by chip", DataTypes.TYPE_I16, dacs.array());
      putAttrib(f, FAN_STARTTIME, "Start time (s since 1970)", DataTypes.TYPE_DOUBLE, doubleBytes(start / 1000.0));
      putAttrib(f, FAN_STARTTIMESTR, "Start time", DataTypes.TYPE_STRING, stringBytes(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(start))));
      putAttrib(f, FAN_LAYOUTWIDTH, "Matrix width", DataTypes.TYPE_I32, intBytes(d.mInfo.rowLen));
      putAttrib(f, FAN_LAYOUTHEIGHT, "Matrix height", DataTypes.TYPE_I32, intBytes(d.mInfo.pixCount / d.mInfo.rowLen));
      if( !d.mCustomName.isEmpty() )
         putAttrib(f, FAN_CUSTOMNAME, "Custom name of the device", DataTypes.TYPE_STRING, stringBytes(d.mCustomName));
      if( d.mInfo.numberOfChips > 1 )
      {
         putAttrib(f, FAN_LAYOUTCHIPS, "Chip at each place", DataTypes.TYPE_I32, intBytes(d.mLayoutChips));
         putAttrib(f, FAN_LAYOUTANGLES, "Angle of each chip", DataTypes.TYPE_I32, intBytes(d.mLayoutAngles));
      }
      if( d.isMpx3() )
      {
         putAttrib(f, FAN_MPX3COUNTER, "Counter", DataTypes.TYPE_UCHAR, new byte[]{(byte)d.mMpx3.counterSel});
         putAttrib(f, FAN_MPX3BITDEPTH, "Counter depth", DataTypes.TYPE_UCHAR, new byte[]{(byte)d.mMpx3.counterDepth});
         putAttrib(f, FAN_MPX3OPMODE, "Operation mode", DataTypes.TYPE_UCHAR, new byte[]{(byte)d.mMpx3.opMode});
         putAttrib(f, FAN_MPX3DISCCSMSPM, "Discriminator CSM/SPM", DataTypes.TYPE_BOOL, new byte[]{(byte)(d.mMpx3.discCsmSpm ? 1 : 0)});
      }
   }

   static byte[] intBytes( int... values )
   {
      ByteBuffer b = Buffers.nativeView(ByteBuffer.allocate(4 * values.length));
      for( int v : values )
         b.putInt(v);
      return b.array();
   }

   static byte[] doubleBytes( double v )
   {
      ByteBuffer b = Buffers.nativeView(ByteBuffer.allocate(8));
      b.putDouble(0, v);
      return b.array();
   }

   private int saveAcqFrame( Frame f, String fileName, long flags )
   {
      try
      {
         FrameFiles.save(f, fileName, flags);
         return 0;
      }
      catch( IOException e )
      {
         return MpxErrors.MPXERR_FILE_WRITE;
      }
   }

   /**
    * The name of frame index of count frames, as the callers look for it: "dir/name.ext" with
    * index 3 of 12 gives "dir/name03.ext" (SharedFuncs.getFileNameIdx).
    */
   static String indexedName( String fileName, int index, int count )
   {
      return SharedFuncs.getFileNameIdx(fileName, index, SharedFuncs.getDigitsCount(count - 1), "", "", 0);
   }

   /**
    * Sleeps the exposure in short steps; false when aborted.
    */
   private static boolean sleep( Device d, double seconds )
   {
      long end = System.nanoTime() + (long)(seconds * 1e9);
      while( !d.mAbort )
      {
         long left = end - System.nanoTime();
         if( left <= 0 )
            return true;
         try
         {
            Thread.sleep(Math.max(1, Math.min(10, left / 1000000)));
         }
         catch( InterruptedException e )
         {
            return false;
         }
      }
      return false;
   }

   private static boolean waitTrigger( Device d, boolean start )
   {
      while( !d.mAbort )
      {
         if( start ? d.mStartTrigger : d.mStopTrigger )
         {
            if( start )
               d.mStartTrigger = false;
            else
               d.mStopTrigger = false;
            return true;
         }
         sleep(d, 0.005);
      }
      return false;
   }

   @Override
   public int mpxCtrlAbortOperation( int devId )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      d.mAbort = true;
      return 0;
   }

   @Override
   public int mpxCtrlTrigger( int devId, int trigger )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      if( trigger == TRIGGER_ACQSTART )
         d.mStartTrigger = true;
      else if( trigger == TRIGGER_ACQSTOP )
         d.mStopTrigger = true;
      else
         return MpxErrors.MPXERR_INVALID_PARVAL;
      return 0;
   }

   @Override
   public int mpxCtrlCloseFrames( int devId )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      closeAcqFrames(d);
      return 0;
   }

   /**
    * As the callers pass it: (device, state, frames asked, acquisition type, frames ready):
    * state[0] is 1 while acquiring; the fourth gets the MPXCTRL_ACQTYPE_ of the last acquisition,
    * the fifth the count of its frames that can be read.
    */
   @Override
   public int mpxCtrlGetAcqInfo( int devId, int[] acqType, int[] currFrameCount, int[] acqState, long[] currFrame )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      synchronized( d )
      {
         if( acqType != null )
            acqType[0] = d.mRunning ? 1 : 0;
         if( currFrameCount != null )
            currFrameCount[0] = d.mFramesWanted;
         if( acqState != null )
            acqState[0] = d.mAcqType;
         if( currFrame != null )
            currFrame[0] = d.mFirstKept + d.mAcqFrames.size();
      }
      return 0;
   }

   /**
    * The id of frame frameIndex of the device's last acquisition.
    */
   @Override
   public int mpxCtrlGetFrameID( int devId, int frameIndex, int[] frameId )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      synchronized( d )
      {
         int k = frameIndex - d.mFirstKept;
         if( k < 0 || k >= d.mAcqFrames.size() )
            return MpxErrors.MPXERR_FRAME_NOTREADY;
         frameId[0] = d.mAcqFrames.get(k);
      }
      return 0;
   }

   private Frame acqFrame( int devId, int frameIndex )
   {
      int[] id = new int[1];
      return mpxCtrlGetFrameID(devId, frameIndex, id) == 0 ? frame(id[0]) : null;
   }

   /**
    * As the callers of the mpxCtrl frame functions pass it, the first argument is the device:
    * length values of its last frame from startOffset on.
    */
   @Override
   public int mpxCtrlGetFrame16( int frameIndex, short[] output, long length, long startOffset )
   {
      Frame f = acqFrame(frameIndex, lastFrameIndex(frameIndex));
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTREADY;
      for( int i = 0; i < Math.min(length, output.length) && startOffset + i < f.pixels(); ++i )
         output[i] = (short)f.get((int)startOffset + i);
      return 0;
   }

   @Override
   public int mpxCtrlGetFrameDouble( int frameIndex, double[] output, long length, long startOffset )
   {
      Frame f = acqFrame(frameIndex, lastFrameIndex(frameIndex));
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTREADY;
      for( int i = 0; i < Math.min(length, output.length) && startOffset + i < f.pixels(); ++i )
         output[i] = f.get((int)startOffset + i);
      return 0;
   }

   /**
    * (device, values, count, frame index in the last acquisition).
    */
   @Override
   public int mpxCtrlGetFrame32( int genho_fid, long[] byteData, long length, long frameId )
   {
      Frame f = acqFrame(genho_fid, (int)frameId);
      if( f == null )
         return MpxErrors.MPXERR_FRAME_NOTREADY;
      for( int i = 0; i < Math.min(length, byteData.length) && i < f.pixels(); ++i )
         byteData[i] = (long)f.get(i);
      return 0;
   }

   private int lastFrameIndex( int devId )
   {
      Device d = device(devId);
      return d == null ? -1 : d.mFirstKept + d.mAcqFrames.size() - 1;
   }

   /**
    * As the callers pass it: (device, file, frame index of the last acquisition (-1 every frame),
    * FSAVE_ flags).
    */
   @Override
   public int mpxCtrlSaveFrame( int frameIndex, String frameFile, int chip_mask, long flags )
   {
      Device d = device(frameIndex);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      List<Integer> ids = new ArrayList<Integer>();
      synchronized( d )
      {
         if( chip_mask < 0 )
            ids.addAll(d.mAcqFrames);
         else if( chip_mask - d.mFirstKept >= 0 && chip_mask - d.mFirstKept < d.mAcqFrames.size() )
            ids.add(d.mAcqFrames.get(chip_mask - d.mFirstKept));
      }
      if( ids.isEmpty() )
         return MpxErrors.MPXERR_FRAME_NOTREADY;
      for( int i = 0; i < ids.size(); ++i )
      {
         int rc = saveFrame(ids.get(i), ids.size() > 1 && (flags & FSAVE_APPEND) == 0 ? indexedName(frameFile, i, ids.size()) : frameFile, flags);
         if( rc != 0 )
            return rc;
      }
      return 0;
   }

   @Override
   public int mpxCtrlGetFrameAttrib( int devId, int frameIndex, String attribName, Buffer data, long[] size, int[] type )
   {
      int[] id = new int[1];
      int rc = mpxCtrlGetFrameID(devId, frameIndex, id);
      return rc != 0 ? rc : getFrameAttrib(id[0], attribName, data, size, type);
   }

   /**
    * The oldest info message of the device (type 0 and "" when there is none).
    */
   @Override
   public int mpxCtrlGetInfoMsg( int devId, int[] messageType, String[] messageText )
   {
      Device d = device(devId);
      if( d == null )
         return MpxErrors.MPXERR_IDINVALID;
      synchronized( d )
      {
         Object[] msg = d.mInfoMsgs.poll();
         messageType[0] = msg == null ? 0 : (Integer)msg[0];
         messageText[0] = msg == null ? "" : (String)msg[1];
      }
      return 0;
   }

   // ---------------------------------------------------------------- calibration

   /**
    * No device here is calibrated.
    */
   @Override
   public int getCalibrationType( int devId, int chipIndex, int[] coeffCount, int[] calibType )
   {
      if( coeffCount != null )
         coeffCount[0] = 0;
      if( calibType != null )
         calibType[0] = 0;
      return device(devId) == null ? MpxErrors.MPXERR_IDINVALID : MpxErrors.MPXERR_CALIB_NOTFOUND;
   }

   @Override
   public int getCalibratedFrame( int frameFileId, int coeffCount, int[] calibCSIframeFileId, double expTime )
   {
      return MpxErrors.MPXERR_CALIB_NOTFOUND;
   }
}
