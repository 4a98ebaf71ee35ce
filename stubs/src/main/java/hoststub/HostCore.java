package hoststub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.CallbackFuncInterface;
import cz.renvelin.jplugininterface.callbacks.MenuFuncInterface;
import cz.renvelin.jplugininterface.structs.ExtCBEventInfo;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.MenuItem;
import cz.renvelin.jplugininterface.structs.MpxErrors;

/**
 * Part of the host stand-in (stubs/): the core of the host program. Callbacks and plugin events,
 * the menu of the main window, function items with the numbers standing for their buffers, the
 * log (window and logs/host.log), plugin configs (configs/) and the licence check, which never
 * passes. Files go to the working directory, or to the folder the system property
 * "hoststub.workdir" names.
 */
abstract class HostCore implements PixelmanFuncsInterface
{
   static final int NOT_SUPPORTED = MpxErrors.MPXERR_INVALIDOP;

   final MainWindow mWindow = new MainWindow();
   private final Map<String, List<Callback>> mCallbacks = new HashMap<String, List<Callback>>();
   private final Map<Long, ExtCBEventInfo> mEvents = new LinkedHashMap<Long, ExtCBEventInfo>();
   private long mNextEventID = 1;
   private final List<MainWindow.Entry> mMenu = new ArrayList<MainWindow.Entry>();
   private long mNextMenuID = 1;
   private final Map<String, ExtFunctionInfo> mFuncs = new LinkedHashMap<String, ExtFunctionInfo>();
   private long mNextFuncID = 1;
   private final Map<Long, Buffer> mBuffers = new HashMap<Long, Buffer>();
   private long mNextBufferNo = 1;
   private PrintWriter mLogFile;

   private static class Callback
   {
      final CallbackFuncInterface mFunc;
      final long mUserData;

      Callback( CallbackFuncInterface func, long userData )
      {
         mFunc = func;
         mUserData = userData;
      }
   }

   /**
    * A file or folder of the working directory.
    */
   static File workFile( String relative )
   {
      return new File(System.getProperty("hoststub.workdir", "."), relative);
   }

   // ---------------------------------------------------------------- callbacks and events

   @Override
   public synchronized int registerCallback( String plugin_name, String event_name, CallbackFuncInterface function, long param )
   {
      String key = plugin_name + "/" + event_name;
      if( !mCallbacks.containsKey(key) )
         mCallbacks.put(key, new ArrayList<Callback>());
      mCallbacks.get(key).add(new Callback(function, param));
      return 0;
   }

   @Override
   public synchronized int unregisterCallback( String plugin_name, String event_name, CallbackFuncInterface function, long param )
   {
      List<Callback> list = mCallbacks.get(plugin_name + "/" + event_name);
      for( int i = 0; list != null && i < list.size(); ++i )
      {
         if( list.get(i).mFunc == function && list.get(i).mUserData == param )
         {
            list.remove(i);
            return 0;
         }
      }
      return MpxErrors.MPXERR_EVENT_NOTEXIST;
   }

   /**
    * Calls every callback registered on the event, on the calling thread.
    */
   void fire( String plugin, String event, long callbackParam )
   {
      List<Callback> list;
      synchronized( this )
      {
         List<Callback> registered = mCallbacks.get(plugin + "/" + event);
         if( registered == null )
            return;
         list = new ArrayList<Callback>(registered);
      }
      for( Callback cb : list )
      {
         try
         {
            cb.mFunc.callbackFunction(callbackParam, cb.mUserData);
         }
         catch( Throwable e )
         {
            e.printStackTrace();
         }
      }
   }

   @Override
   public synchronized int addCBEvent( ExtCBEventInfo eventII, long[] eventId )
   {
      for( ExtCBEventInfo e : mEvents.values() )
         if( e.pluginName.equals(eventII.pluginName) && e.eventName.equals(eventII.eventName) )
            return MpxErrors.MPXERR_EVENT_ALREADYREG;
      eventII.eventID = mNextEventID++;
      mEvents.put(eventII.eventID, eventII);
      if( eventId != null )
         eventId[0] = eventII.eventID;
      return 0;
   }

   @Override
   public synchronized int removeCBEvent( String plugin_name, String event_name )
   {
      for( ExtCBEventInfo e : mEvents.values() )
      {
         if( e.pluginName.equals(plugin_name) && e.eventName.equals(event_name) )
         {
            mEvents.remove(e.eventID);
            return 0;
         }
      }
      return MpxErrors.MPXERR_EVENT_NOTEXIST;
   }

   /**
    * Fires the plugin's event with flags as the callback parameter.
    */
   @Override
   public int setCBEvent( long event_id, long flags )
   {
      ExtCBEventInfo e;
      synchronized( this )
      {
         e = mEvents.get(event_id);
      }
      if( e == null )
         return MpxErrors.MPXERR_EVENT_NOTEXIST;
      fire(e.pluginName, e.eventName, flags);
      return 0;
   }

   @Override
   public synchronized List<ExtCBEventInfo> getRegCBEventsList()
   {
      return new ArrayList<ExtCBEventInfo>(mEvents.values());
   }

   // ---------------------------------------------------------------- menu

   /**
    * As the callers pass it: the plugin name, the item's label, its menu path ("A/B").
    */
   @Override
   public int addMenuItem( String parname, String label, String desc, MenuFuncInterface function, long param, long[] menu_itemID, long flags )
   {
      return addMpxMenuItem(-1, parname, label, desc, function, param, menu_itemID, flags);
   }

   @Override
   public int addMpxMenuItem( int mpxID, String parname, String label, String desc, MenuFuncInterface function, long param, long[] menu_itemID, long flags )
   {
      synchronized( this )
      {
         MenuItem item = new MenuItem();
         item.menuItemID = mNextMenuID++;
         item.path = desc == null ? "" : desc;
         item.label = label == null ? "" : label;
         item.mpxID = mpxID;
         item.flags = flags;
         for( MainWindow.Entry e : mMenu )
            if( e.mItem.mpxID == mpxID && e.mItem.path.equals(item.path) && e.mItem.label.equals(item.label) && !item.label.isEmpty() )
               return MpxErrors.MPXERR_MENUITEM_ALREADYREG;
         mMenu.add(new MainWindow.Entry(item, function, param));
         if( menu_itemID != null )
            menu_itemID[0] = item.menuItemID;
      }
      menuChanged();
      return 0;
   }

   @Override
   public int removeMenuItem( long menu_itemID )
   {
      synchronized( this )
      {
         MainWindow.Entry e = findMenuEntry(menu_itemID, null);
         if( e == null )
            return MpxErrors.MPXERR_MENUITEM_NOTEXIST;
         mMenu.remove(e);
      }
      menuChanged();
      return 0;
   }

   private void menuChanged()
   {
      synchronized( this )
      {
         mWindow.setMenus(new ArrayList<MainWindow.Entry>(mMenu));
      }
      fire(MPXMGR_NAME, MPXMGR_CB_MENU_CHANGED, 0);
   }

   private synchronized MainWindow.Entry findMenuEntry( long id, String label )
   {
      for( MainWindow.Entry e : mMenu )
         if( label == null ? e.mItem.menuItemID == id : e.mItem.label.equals(label) || e.mItem.label.replaceFirst("^~\\d+~", "").equals(label) )
            return e;
      return null;
   }

   @Override
   public synchronized List<MenuItem> getMenuItemsList()
   {
      List<MenuItem> list = new ArrayList<MenuItem>();
      for( MainWindow.Entry e : mMenu )
      {
         MenuItem m = new MenuItem();
         m.menuItemID = e.mItem.menuItemID;
         m.path = e.mItem.path;
         m.label = e.mItem.label;
         m.description = e.mItem.description;
         m.mpxID = e.mItem.mpxID;
         m.flags = e.mItem.flags;
         list.add(m);
      }
      return list;
   }

   @Override
   public int getMpxMenuPath( int mpxID, String[] path )
   {
      path[0] = MainWindow.deviceMenu(mpxID);
      return 0;
   }

   @Override
   public int callMenuItemByName( String item_label )
   {
      return callMenuEntry(findMenuEntry(0, item_label));
   }

   @Override
   public int callMenuItemByID( long menu_itemID )
   {
      return callMenuEntry(findMenuEntry(menu_itemID, null));
   }

   private int callMenuEntry( MainWindow.Entry e )
   {
      if( e == null || e.mFunc == null )
         return MpxErrors.MPXERR_MENUITEM_NOTEXIST;
      e.mFunc.menuFunction(e.mParam);
      return 0;
   }

   // ---------------------------------------------------------------- function items and buffers

   @Override
   public synchronized int addFuncItem( ExtFunctionInfo funcII )
   {
      String key = funcII.pluginName + "/" + funcII.functionName;
      if( mFuncs.containsKey(key) )
         return MpxErrors.MPXERR_FUNC_ALREADYREG;
      funcII.funcID = mNextFuncID++;
      mFuncs.put(key, funcII);
      return 0;
   }

   @Override
   public synchronized int removeFuncItem( String plugin_name, String func_name )
   {
      return mFuncs.remove(plugin_name + "/" + func_name) == null ? MpxErrors.MPXERR_FUNC_NOTEXIST : 0;
   }

   @Override
   public synchronized int getFuncItemID( long funcID, ExtFunctionInfo funcII )
   {
      for( ExtFunctionInfo f : mFuncs.values() )
         if( f.funcID == funcID )
            return copyFuncInfo(f, funcII);
      return MpxErrors.MPXERR_FUNC_NOTEXIST;
   }

   @Override
   public synchronized int getFuncItem( String plugin_name, String func_name, ExtFunctionInfo funcII )
   {
      ExtFunctionInfo f = mFuncs.get(plugin_name + "/" + func_name);
      return f == null ? MpxErrors.MPXERR_FUNC_NOTEXIST : copyFuncInfo(f, funcII);
   }

   synchronized ExtFunctionInfo funcItem( long funcID )
   {
      for( ExtFunctionInfo f : mFuncs.values() )
         if( f.funcID == funcID )
            return f;
      return null;
   }

   private static int copyFuncInfo( ExtFunctionInfo f, ExtFunctionInfo to )
   {
      to.functionInfoID = f.functionInfoID;
      to.pluginFuncInterface = f.pluginFuncInterface;
      to.paramInCount = f.paramInCount;
      to.paramOutCount = f.paramOutCount;
      to.paramsInfoIn = f.paramsInfoIn.clone();
      to.paramsInfoOut = f.paramsInfoOut.clone();
      to.pluginName = f.pluginName;
      to.functionName = f.functionName;
      to.description = f.description;
      to.userData = f.userData;
      to.flags = f.flags;
      to.funcID = f.funcID;
      return 0;
   }

   @Override
   public synchronized List<ExtFunctionInfo> getRegFuncsList()
   {
      return new ArrayList<ExtFunctionInfo>(mFuncs.values());
   }

   /**
    * Gives each non-null buffer a number (0 for null), calls the function with them and forgets
    * the numbers; returns the function's result.
    */
   @Override
   public int callFuncItem( String plugin_name, String func_name, Buffer ptr, Buffer result )
   {
      ExtFunctionInfo f;
      synchronized( this )
      {
         f = mFuncs.get(plugin_name + "/" + func_name);
      }
      if( f == null || f.pluginFuncInterface == null )
         return MpxErrors.MPXERR_FUNC_NOTEXIST;
      long in = bufferNumber(ptr);
      long out = bufferNumber(result);
      try
      {
         return f.pluginFuncInterface.pluginFunc(f.userData, in, out);
      }
      finally
      {
         forgetBuffer(in);
         forgetBuffer(out);
      }
   }

   synchronized long bufferNumber( Buffer b )
   {
      if( b == null )
         return 0;
      long no = mNextBufferNo++;
      mBuffers.put(no, b);
      return no;
   }

   synchronized void forgetBuffer( long number )
   {
      mBuffers.remove(number);
   }

   private synchronized Buffer numberedBuffer( long number )
   {
      return mBuffers.get(number);
   }

   /**
    * Copies length elements of buffer's kind from element 0 of the numbered buffer.
    */
   @Override
   public void getBufferAtAddress( Buffer buffer, int length0, long address )
   {
      Buffer src = numberedBuffer(address);
      if( src != null && buffer != null )
         Buffers.copy(src, buffer, length0);
   }

   @Override
   public void setBufferAtAddress( Buffer buffer, int length0, long address )
   {
      Buffer dst = numberedBuffer(address);
      if( dst != null && buffer != null )
         Buffers.copy(buffer, dst, length0 * Buffers.elementSize(buffer) / Buffers.elementSize(dst));
   }

   // ---------------------------------------------------------------- log

   /**
    * Writes "time prefix: message" to the log window and logs/host.log, then fires
    * "mpxmgr"/"NewLogItem" whose parameter is the number of a buffer holding the line (bytes
    * ending with 0).
    */
   @Override
   public int logMsg( String prefix, String message, long flags )
   {
      String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + prefix + ": " + message;
      synchronized( this )
      {
         try
         {
            if( mLogFile == null )
            {
               File dir = workFile("logs");
               dir.mkdirs();
               mLogFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, "host.log"), true), StandardCharsets.UTF_8), true);
            }
            mLogFile.println(line);
         }
         catch( IOException e )
         {
            e.printStackTrace();
         }
      }
      mWindow.appendLog(line);
      byte[] text = line.getBytes(StandardCharsets.UTF_8);
      ByteBuffer buff = Buffers.allocate(Math.max(text.length + 1, MPX_MAX_MSGLENGTH));
      buff.put(0, text);
      long no = bufferNumber(buff);
      try
      {
         fire(MPXMGR_NAME, MPXMGR_NEW_LOG_ITEM, no);
      }
      finally
      {
         forgetBuffer(no);
      }
      return 0;
   }

   @Override
   public int logShowWindow( boolean show )
   {
      mWindow.showLog(show);
      return 0;
   }

   // ---------------------------------------------------------------- configs and licence

   @Override
   public int getCfgsPath( String[] path )
   {
      File dir = workFile("configs");
      dir.mkdirs();
      path[0] = dir.getAbsolutePath() + File.separator;
      return 0;
   }

   /**
    * Writes the config to configs/&lt;plugin&gt;.cfg.
    */
   @Override
   public int savePluginConfig( String plugName, int location, int flags, Buffer data, long dataSize )
   {
      File file = workFile("configs/" + plugName + ".cfg");
      file.getParentFile().mkdirs();
      try
      {
         Files.write(file.toPath(), Buffers.toArray(data, dataSize));
         return 0;
      }
      catch( IOException e )
      {
         return MpxErrors.MPXERR_FILE_WRITE;
      }
   }

   /**
    * dataSize[0] is the capacity of data in bytes and receives the config's size; data null asks
    * for the size only.
    */
   @Override
   public int loadPluginConfig( String plugName, int location, int flags, Buffer data, long[] dataSize )
   {
      File file = workFile("configs/" + plugName + ".cfg");
      if( !file.isFile() )
         return MpxErrors.MPXERR_FILE_OPENREAD;
      try
      {
         byte[] bytes = Files.readAllBytes(file.toPath());
         boolean fits = data != null && dataSize[0] >= bytes.length;
         dataSize[0] = bytes.length;
         if( data == null )
            return 0;
         if( !fits )
            return MpxErrors.MPXERR_BUFFER_SMALL;
         Buffers.fromArray(bytes, data);
         return 0;
      }
      catch( IOException e )
      {
         return MpxErrors.MPXERR_FILE_READ;
      }
   }

   /**
    * No licence is installed here: every feature answers not valid.
    */
   @Override
   public int checkLicense( String featureName, int year1, int month1, int day1, int year2, int month2, int day2, boolean[] isValid )
   {
      if( isValid != null && isValid.length > 0 )
         isValid[0] = false;
      return 0;
   }

   @Override
   public int getLicenseInfo( String[] licenseInfo )
   {
      licenseInfo[0] = "No licence installed";
      return 0;
   }
}
