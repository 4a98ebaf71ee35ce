package hoststub;

import java.nio.Buffer;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.ExtFrameAttribInfo;

/**
 * Part of the host stand-in (stubs/): the stand-in for the native host program's functions the
 * plugins call (PixelmanFuncsInterface). The work is done by the classes it extends: HostCore
 * (callbacks, menu, function items, log, configs, licence), HostFrames (frames), HostDevices
 * (simulated devices and acquisitions) and HostServices (config server, filter chains). The
 * functions no code of the program calls answer MPXERR_INVALIDOP.
 */
public class HostFuncs extends HostServices implements PixelmanFuncsInterface
{
   /**
    * devicesFile: the devices file (see /hoststub/devices.ini); null = that default file.
    */
   public HostFuncs( String devicesFile )
   {
      super(devicesFile);
      new ThsEqualizationPlugin(this);
      new FitpixPlugin(this);
      ClusterAnalysisPlugin.register(this);
   }

   /**
    * Shows the main window; closing it runs onClose.
    */
   public void showMainWindow( Runnable onClose )
   {
      mWindow.setCloseAction(onClose);
      mWindow.show(devicesText());
   }

   /**
    * Closes the host's windows.
    */
   public void disposeWindows()
   {
      mWindow.hide();
   }

   @Override
   public long getPixelmanFuncsPointer()
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int callMenuItemInUIThread( int menuIndex )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int managedItemsShowWindow( boolean show )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int addPlugin( String plugin_path )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int addFrameAttribTempl( ExtFrameAttribInfo extFrameAttrib )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int removeFrameAttribTempl( String afa_name )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int setFrameLogPath( int genho_fid, String logPath )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int getFrameLogPath( int genho_fid, String[] logPath )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int removeAllAttribs( int genho_fid )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int serverSendCommand( int id, String command, Buffer outData, long[] outDataSize )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int setCalibrationType( int devId, int chipIndex, int coeffCount, int calibType )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int getCalibrationMatrix( int devId, int chipIndex, int calibType, Buffer cmatrixPtr, long[] cmatrixPtrSize )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int setCalibrationMatrix( int devId, int chipIndex, int calibType, Buffer cmatrixPtr, long cmatrixPtrSize )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int getCalibrationMatrixInfoData( int devId, int chipIndex, int dataIndex, Buffer dataBuf, long[] dataBufSize )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int setCalibrationMatrixInfoData( int devId, int chipIndex, int dataIndex, Buffer dataBuf, long dataBufSize )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int mpxCtrlConvToSuperMatrix( int devId, byte[] srcPixMatrix, Buffer dstSuperMatrix, long smSize, int dstPixCfgLayer )
   {
      return NOT_SUPPORTED;
   }

   @Override
   public int mpxCtrlConvFromSuperMatrix( int devId, byte[] dstPixMatrix, Buffer srcSuperMatrix, long smSize, int srcPixCfgLayer )
   {
      return NOT_SUPPORTED;
   }
}
