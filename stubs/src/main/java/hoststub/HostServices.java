package hoststub;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.renvelin.jplugininterface.callbacks.PluginFuncInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.ExtConfigInfo;
import cz.renvelin.jplugininterface.structs.ExtFilterChainInfo;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.jplugininterface.structs.FilterInstItem;
import cz.renvelin.jplugininterface.structs.ItemInfo;
import cz.renvelin.jplugininterface.structs.MpxErrors;
import cz.renvelin.pixelman.shared.Settings;

/**
 * Part of the host stand-in (stubs/): the config server, kept in memory, and the filter chains.
 * A filter is a function item registered with FUNCFLAG_FILTER, two inputs and no output; the
 * host calls it with an input buffer holding the id of the frame to change in place (I32) and
 * the id of the filter instance (U32, 0 for none). The host registers two filters of its own as
 * "fcheditor": "Threshold" (pixels under the threshold become 0) and "Scale" (pixels times the
 * factor), each with one DOUBLE parameter its instances keep.
 */
abstract class HostServices extends HostDevices
{
   static final String FILTERS_PLUGIN = "fcheditor";

   private final Map<Integer, Session> mSessions = new HashMap<Integer, Session>();
   private int mNextSession = 1;
   private final List<Cfg> mCfgs = new ArrayList<Cfg>();
   private String[] mSavedCredentials = {"", "", ""};

   private final Map<Long, Chain> mChains = new LinkedHashMap<Long, Chain>();
   private long mNextChainID = 1;
   private final Map<Long, Inst> mInsts = new LinkedHashMap<Long, Inst>();
   private long mNextInstID = INST_STARTID;
   /** Parameter names and defaults of the host's own filters, by function id. */
   private final Map<Long, Object[]> mFilterParams = new HashMap<Long, Object[]>();

   private static class Session
   {
      String mAuthor;
      int mType;
      String mCat;
      String mTitle;
   }

   private static class Cfg
   {
      final ExtConfigInfo mInfo = new ExtConfigInfo();
      final Map<String, byte[]> mData = new HashMap<String, byte[]>();
   }

   private static class Chain
   {
      long mID;
      String mName;
      String mPlugin;
      final List<Long> mFilters = new ArrayList<Long>();
   }

   private static class Inst
   {
      long mID;
      long mFuncID;
      String mName;
      double[] mValues;
   }

   HostServices( String devicesFile )
   {
      super(devicesFile);
      addFilter("Threshold", "Pixels under the threshold become 0", "Threshold", 1.0, false);
      addFilter("Scale", "Pixels multiplied by the factor", "Factor", 2.0, true);
      loadFilterChains();
   }

   // ---------------------------------------------------------------- config server

   private static boolean matches( String pattern, String value )
   {
      return pattern == null || pattern.isEmpty() || pattern.equals("*") || pattern.equals(value);
   }

   private static boolean matches( Cfg c, int type, String cat, String title )
   {
      return (type < 0 || c.mInfo.type == type) && matches(cat, c.mInfo.group) && matches(title, c.mInfo.devID);
   }

   private Cfg findCfg( int type, String cat, String title, double version )
   {
      for( Cfg c : mCfgs )
         if( Math.abs(c.mInfo.cfgID - version) < 1e-6 && matches(c, type, cat, title) )
            return c;
      return null;
   }

   private static void copyInfo( ExtConfigInfo from, ExtConfigInfo to )
   {
      to.cfgID = from.cfgID;
      to.type = from.type;
      to.flags = from.flags;
      to.size = from.size;
      to.changeTime = from.changeTime;
      to.group = from.group;
      to.devID = from.devID;
      to.author = from.author;
      to.description = from.description;
   }

   private static double now()
   {
      return System.currentTimeMillis() / 1000.0;
   }

   /**
    * An empty account logs in with the saved credentials, or, when none are saved, as the local
    * user of this machine (the in-memory server has no accounts to check).
    */
   @Override
   public synchronized int serverConnect( String server, String account, String authorisation, int[] srvId )
   {
      String login = account == null || account.isEmpty() ? mSavedCredentials[1] : account;
      if( login.isEmpty() )
         login = System.getProperty("user.name", "local");
      Session s = new Session();
      s.mAuthor = login;
      srvId[0] = mNextSession++;
      mSessions.put(srvId[0], s);
      return 0;
   }

   @Override
   public synchronized int serverDisconnect( int srvId )
   {
      return mSessions.remove(srvId) == null ? MpxErrors.MPXERR_SRV_INVALIDSESSION : 0;
   }

   @Override
   public synchronized int saveServerCredentials( String serverName, String login, String authorisation )
   {
      mSavedCredentials = new String[]{serverName == null ? "" : serverName, login == null ? "" : login, authorisation == null ? "" : authorisation};
      return 0;
   }

   @Override
   public synchronized int getSavedServerCredentials( String[] serverName, String[] login )
   {
      serverName[0] = mSavedCredentials[0];
      login[0] = mSavedCredentials[1];
      return 0;
   }

   @Override
   public synchronized int getServerConfigCount( int srvId, int cfgType, String category, String cfgTitle, int[] matchCount )
   {
      if( !mSessions.containsKey(srvId) )
         return MpxErrors.MPXERR_SRV_INVALIDSESSION;
      int n = 0;
      for( Cfg c : mCfgs )
         if( matches(c, cfgType, category, cfgTitle) )
            n++;
      matchCount[0] = n;
      return 0;
   }

   /**
    * The first config of the type (-1 any) whose group is cat and device id is title ("*" any);
    * iter[0] is the cursor for getServerNextConfigInfo.
    */
   @Override
   public synchronized int getServerFirstConfigInfo( int srvId, int cfgType, String cat, String title, int[] iter, ExtConfigInfo cfgI )
   {
      Session s = mSessions.get(srvId);
      if( s == null )
         return MpxErrors.MPXERR_SRV_INVALIDSESSION;
      s.mType = cfgType;
      s.mCat = cat;
      s.mTitle = title;
      iter[0] = 0;
      return getServerNextConfigInfo(srvId, iter, cfgI);
   }

   @Override
   public synchronized int getServerNextConfigInfo( int srvId, int[] iter, ExtConfigInfo cfgI )
   {
      Session s = mSessions.get(srvId);
      if( s == null )
         return MpxErrors.MPXERR_SRV_INVALIDSESSION;
      for( int i = iter[0]; i < mCfgs.size(); ++i )
      {
         if( matches(mCfgs.get(i), s.mType, s.mCat, s.mTitle) )
         {
            copyInfo(mCfgs.get(i).mInfo, cfgI);
            iter[0] = i + 1;
            return 0;
         }
      }
      iter[0] = mCfgs.size();
      return MpxErrors.MPXERR_SRV_NOTFOUND;
   }

   @Override
   public synchronized int getServerConfigInfo( int srvId, int cfgType, String cat, String title, double version, ExtConfigInfo cfgI )
   {
      if( !mSessions.containsKey(srvId) )
         return MpxErrors.MPXERR_SRV_INVALIDSESSION;
      Cfg c = findCfg(cfgType, cat, title, version);
      if( c == null )
         return MpxErrors.MPXERR_SRV_NOTFOUND;
      copyInfo(c.mInfo, cfgI);
      return 0;
   }

   /**
    * The config of that version gets the info's type, group, device id, author, description and
    * flags.
    */
   @Override
   public synchronized int setServerConfigInfo( int srvId, double version, ExtConfigInfo cfgI )
   {
      if( !mSessions.containsKey(srvId) )
         return MpxErrors.MPXERR_SRV_INVALIDSESSION;
      Cfg c = findCfg(-1, null, null, version);
      if( c == null )
         return MpxErrors.MPXERR_SRV_NOTFOUND;
      double id = c.mInfo.cfgID;
      long size = c.mInfo.size;
      copyInfo(cfgI, c.mInfo);
      c.mInfo.cfgID = id;
      c.mInfo.size = size;
      c.mInfo.changeTime = now();
      return 0;
   }

   /**
    * A new config; its version (cfgID) is the one given, or the time, kept unique.
    */
   @Override
   public synchronized int addServerConfig( int srvId, ExtConfigInfo cfgI, Buffer data, long dataSize )
   {
      Session s = mSessions.get(srvId);
      if( s == null )
         return MpxErrors.MPXERR_SRV_INVALIDSESSION;
      Cfg c = new Cfg();
      copyInfo(cfgI, c.mInfo);
      if( c.mInfo.cfgID == 0 )
         c.mInfo.cfgID = now();
      while( findCfg(-1, null, null, c.mInfo.cfgID) != null )
         c.mInfo.cfgID += 0.001;
      if( c.mInfo.author.isEmpty() )
         c.mInfo.author = s.mAuthor;
      c.mInfo.changeTime = now();
      c.mData.put("", data == null ? new byte[0] : Buffers.toArray(data, dataSize));
      c.mInfo.size = c.mData.get("").length;
      cfgI.cfgID = c.mInfo.cfgID;
      mCfgs.add(c);
      return 0;
   }

   @Override
   public synchronized int removeServerConfig( int srvId, int cfgType, String cat, String title, double version )
   {
      if( !mSessions.containsKey(srvId) )
         return MpxErrors.MPXERR_SRV_INVALIDSESSION;
      Cfg c = findCfg(cfgType, cat, title, version);
      if( c == null )
         return MpxErrors.MPXERR_SRV_NOTFOUND;
      mCfgs.remove(c);
      return 0;
   }

   /**
    * dataTitle null is the config's data; dataSize[0] is the capacity of data in bytes (data null
    * asks for the size) and receives the size.
    */
   @Override
   public synchronized int getServerConfigData( int srvId, int cfgType, String cat, String title, double version, String dataTitle, Buffer data, long[] dataSize )
   {
      if( !mSessions.containsKey(srvId) )
         return MpxErrors.MPXERR_SRV_INVALIDSESSION;
      Cfg c = findCfg(cfgType, cat, title, version);
      byte[] bytes = c == null ? null : c.mData.get(dataTitle == null ? "" : dataTitle);
      if( bytes == null )
         return MpxErrors.MPXERR_SRV_NOTFOUND;
      boolean fits = data != null && dataSize[0] >= bytes.length;
      dataSize[0] = bytes.length;
      if( data == null )
         return 0;
      if( !fits )
         return MpxErrors.MPXERR_BUFFER_SMALL;
      Buffers.fromArray(bytes, data);
      return 0;
   }

   @Override
   public synchronized int setServerConfigData( int srvId, int cfgType, String cat, String title, double version, String dataTitle, Buffer data, long dataSize )
   {
      if( !mSessions.containsKey(srvId) )
         return MpxErrors.MPXERR_SRV_INVALIDSESSION;
      Cfg c = findCfg(cfgType, cat, title, version);
      if( c == null )
         return MpxErrors.MPXERR_SRV_NOTFOUND;
      String key = dataTitle == null ? "" : dataTitle;
      c.mData.put(key, Buffers.toArray(data, dataSize));
      if( key.isEmpty() )
         c.mInfo.size = c.mData.get(key).length;
      c.mInfo.changeTime = now();
      return 0;
   }

   // ---------------------------------------------------------------- the host's filters

   private void addFilter( String name, String desc, final String parName, double def, final boolean scale )
   {
      ExtFunctionInfo info = new ExtFunctionInfo(new PluginFuncInterface() {
         @Override
         public int pluginFunc( long userData, long in, long out )
         {
            ByteBuffer args = Buffers.allocate(8);
            getBufferAtAddress(args, 8, in);
            Frame f = frame(args.getInt(0));
            if( f == null )
               return MpxErrors.MPXERR_FRAME_NOTEXIST;
            double value = filterParam(args.getInt(4) & 0xFFFFFFFFL, userData);
            for( int p = 0; p < f.pixels(); ++p )
               f.put(p, scale ? f.get(p) * value : f.get(p) < value ? 0 : f.get(p));
            return 0;
         }
      }, 2, 0, new ExtParamInfo[]{new ExtParamInfo(DataTypes.TYPE_I32, 1, "Frame ID"), new ExtParamInfo(DataTypes.TYPE_U32, 1, "Filter instance ID")},
         null, FILTERS_PLUGIN, name, desc, 0, FUNCFLAG_FILTER | FUNCFLAG_ADJFILTER, 0);
      addFuncItem(info);
      info.userData = info.funcID;
      mFilterParams.put(info.funcID, new Object[]{parName, def});
   }

   private synchronized double filterParam( long instID, long funcID )
   {
      Inst inst = mInsts.get(instID);
      return inst != null && inst.mValues.length > 0 ? inst.mValues[0] : (Double)mFilterParams.get(funcID)[1];
   }

   // ---------------------------------------------------------------- filter chains

   /**
    * As the callers pass it: the plugin name first, then the chain's name.
    */
   @Override
   public synchronized int createFilterChain( String fchain_name, String fcreator_name, long[] chainID )
   {
      for( Chain c : mChains.values() )
         if( c.mPlugin.equals(fchain_name) && c.mName.equals(fcreator_name) )
            return MpxErrors.MPXERR_FILTCHAIN_ALREADYREG;
      Chain c = new Chain();
      c.mID = mNextChainID++;
      c.mPlugin = fchain_name;
      c.mName = fcreator_name;
      mChains.put(c.mID, c);
      chainID[0] = c.mID;
      return 0;
   }

   @Override
   public synchronized int removeFilterChain( long chainID )
   {
      return mChains.remove(chainID) == null ? MpxErrors.MPXERR_FILTCHAIN_NOTEXIST : 0;
   }

   private boolean isFilter( long id )
   {
      ExtFunctionInfo f = funcItem(id);
      return mInsts.containsKey(id) || f != null && (f.flags & FUNCFLAG_FILTER) != 0;
   }

   /**
    * filterID is a filter function or a filter instance; it goes after the filter at
    * after_filIndex (at the end when there is none there, e.g. 0xFFFFFFFF).
    */
   @Override
   public synchronized int addToFilterChain( long chainID, long filterID, long after_filIndex )
   {
      Chain c = mChains.get(chainID);
      if( c == null )
         return MpxErrors.MPXERR_FILTCHAIN_NOTEXIST;
      if( !isFilter(filterID) )
         return MpxErrors.MPXERR_FUNC_NOTEXIST;
      c.mFilters.add(after_filIndex >= 0 && after_filIndex < c.mFilters.size() - 1 ? (int)after_filIndex + 1 : c.mFilters.size(), filterID);
      return 0;
   }

   /**
    * As the callers pass it: the second argument is the index of the filter in the chain.
    */
   @Override
   public synchronized int removeFromFilterChain( long chainID, long filterID )
   {
      Chain c = mChains.get(chainID);
      if( c == null )
         return MpxErrors.MPXERR_FILTCHAIN_NOTEXIST;
      if( filterID < 0 || filterID >= c.mFilters.size() )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      c.mFilters.remove((int)filterID);
      return 0;
   }

   private String filterName( long id )
   {
      Inst inst = mInsts.get(id);
      ExtFunctionInfo f = funcItem(inst != null ? inst.mFuncID : id);
      return inst != null ? inst.mName : f != null ? f.functionName : "";
   }

   private void fillChainInfo( Chain c, ExtFilterChainInfo info )
   {
      info.filterChainName = c.mName;
      info.pluginName = c.mPlugin;
      info.filterChainID = c.mID;
      info.filterIDsSize = c.mFilters.size();
      info.filterNames = new String[c.mFilters.size()];
      for( int i = 0; i < c.mFilters.size(); ++i )
      {
         info.filterNames[i] = filterName(c.mFilters.get(i));
         if( info.filterIDs != null && i < info.filterIDs.length )
            info.filterIDs[i] = c.mFilters.get(i);
      }
   }

   @Override
   public synchronized int getFilterChainInfo( long chainID, ExtFilterChainInfo chainII )
   {
      Chain c = mChains.get(chainID);
      if( c == null )
         return MpxErrors.MPXERR_FILTCHAIN_NOTEXIST;
      fillChainInfo(c, chainII);
      return 0;
   }

   @Override
   public synchronized List<ExtFilterChainInfo> getFilterChainsList()
   {
      List<ExtFilterChainInfo> list = new ArrayList<ExtFilterChainInfo>();
      for( Chain c : mChains.values() )
      {
         ExtFilterChainInfo info = new ExtFilterChainInfo();
         info.filterIDs = new long[c.mFilters.size()];
         fillChainInfo(c, info);
         list.add(info);
      }
      return list;
   }

   /**
    * A new DOUBLE frame, a copy of the frame passed through the chain's filters in turn; its
    * attribute "Applied filters" names them.
    */
   @Override
   public int getFilteredFrame( long chainID, int frameID, int[] fframeID )
   {
      List<Long> filters;
      synchronized( this )
      {
         Chain c = mChains.get(chainID);
         if( c == null )
            return MpxErrors.MPXERR_FILTCHAIN_NOTEXIST;
         filters = new ArrayList<Long>(c.mFilters);
      }
      int[] id = new int[1];
      int rc = duplicateFrame(frameID, id);
      if( rc != 0 )
         return rc;
      setFrameType(id[0], DataTypes.TYPE_DOUBLE);
      StringBuilder names = new StringBuilder();
      for( long filter : filters )
      {
         long instID;
         ExtFunctionInfo f;
         synchronized( this )
         {
            instID = mInsts.containsKey(filter) ? filter : 0;
            f = funcItem(instID != 0 ? mInsts.get(filter).mFuncID : filter);
            names.append(names.length() > 0 ? ", " : "").append(filterName(filter));
         }
         ByteBuffer args = Buffers.allocate(8);
         args.putInt(0, id[0]);
         args.putInt(4, (int)instID);
         long no = bufferNumber(args);
         try
         {
            rc = f == null ? MpxErrors.MPXERR_FUNC_NOTEXIST : f.pluginFuncInterface.pluginFunc(f.userData, no, 0);
         }
         finally
         {
            forgetBuffer(no);
         }
         if( rc != 0 )
         {
            closeFrame(id[0], null);
            return MpxErrors.MPXERR_FILTER_FAILED;
         }
      }
      Frame out = frame(id[0]);
      putAttrib(out, FAN_APPLIEDFILTERS, "Filters applied to the frame", DataTypes.TYPE_STRING, stringBytes(names.toString()));
      dataChanged(id[0]);
      fframeID[0] = id[0];
      return 0;
   }

   // ---------------------------------------------------------------- filter instances

   /**
    * As the callers pass it: the first argument is the filter function.
    */
   @Override
   public synchronized int createFilterInst( long chainID, String filt_desc, long[] instID )
   {
      ExtFunctionInfo f = funcItem(chainID);
      if( f == null || (f.flags & FUNCFLAG_FILTER) == 0 )
         return MpxErrors.MPXERR_FUNC_NOTEXIST;
      for( Inst i : mInsts.values() )
         if( i.mFuncID == chainID && i.mName.equals(filt_desc) )
            return MpxErrors.MPXERR_FILTERINST_EXIST;
      Inst inst = new Inst();
      inst.mID = mNextInstID++;
      inst.mFuncID = chainID;
      inst.mName = filt_desc;
      Object[] par = mFilterParams.get(chainID);
      inst.mValues = par == null ? new double[0] : new double[]{(Double)par[1]};
      mInsts.put(inst.mID, inst);
      instID[0] = inst.mID;
      return 0;
   }

   @Override
   public synchronized int deleteFilterInst( long instID )
   {
      if( mInsts.remove(instID) == null )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      for( Chain c : mChains.values() )
         c.mFilters.removeIf(id -> id == instID);
      return 0;
   }

   /**
    * As the callers pass it: the instances of a filter function.
    */
   @Override
   public synchronized List<FilterInstItem> getFilterInstsList( int genho_fceId )
   {
      List<FilterInstItem> list = new ArrayList<FilterInstItem>();
      for( Inst i : mInsts.values() )
      {
         if( i.mFuncID == genho_fceId )
         {
            FilterInstItem item = new FilterInstItem();
            item.instID = i.mID;
            item.funcID = i.mFuncID;
            item.name = i.mName;
            list.add(item);
         }
      }
      return list;
   }

   /**
    * Sets parameter par_index of the instance from the first dsize bytes of data (a DOUBLE).
    */
   @Override
   public synchronized int setFilterPar( long instID, int par_index, Buffer data, int dsize )
   {
      Inst inst = mInsts.get(instID);
      if( inst == null || par_index < 0 || par_index >= inst.mValues.length || dsize < 8 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      inst.mValues[par_index] = Buffers.nativeView(ByteBuffer.wrap(Buffers.toArray(data, 8))).getDouble(0);
      return 0;
   }

   /**
    * par_index -1: dsize[0] receives the count of parameters; else info (when given) describes
    * the parameter and dsize[0] receives its byte size.
    */
   @Override
   public synchronized int getFilterPar( long instID, int par_index, ItemInfo info, int[] dsize )
   {
      Inst inst = mInsts.get(instID);
      int count = inst == null ? 0 : inst.mValues.length;
      if( par_index < 0 )
      {
         dsize[0] = count;
         return inst == null && funcItem(instID) == null ? MpxErrors.MPXERR_INVALID_PARVAL : 0;
      }
      if( par_index >= count )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      if( info != null )
      {
         info.type = DataTypes.TYPE_DOUBLE;
         info.count = 1;
         info.flags = ITEMINFO_CANCHANGE;
         info.name = (String)mFilterParams.get(inst.mFuncID)[0];
         info.description = info.name + " = " + inst.mValues[par_index];
      }
      dsize[0] = 8;
      return 0;
   }

   /**
    * Writes the chains and instances to filterchains.ini in cfgDir (null: configs/); the host
    * reads them back when it starts.
    */
   @Override
   public synchronized int saveFilterChainsToFile( String cfgDir )
   {
      File file = cfgDir == null ? workFile("configs/filterchains.ini") : new File(cfgDir, "filterchains.ini");
      file.delete();
      Settings s = new Settings(file.getPath());
      int k = 0;
      for( Inst i : mInsts.values() )
      {
         ExtFunctionInfo f = funcItem(i.mFuncID);
         s.putStringValue("Inst" + k, "Function", f == null ? "" : f.pluginName + "/" + f.functionName);
         s.putStringValue("Inst" + k, "Name", i.mName);
         for( int p = 0; p < i.mValues.length; ++p )
            s.putDoubleValue("Inst" + k, "Par" + p, i.mValues[p]);
         k++;
      }
      k = 0;
      for( Chain c : mChains.values() )
      {
         StringBuilder filters = new StringBuilder();
         for( long id : c.mFilters )
         {
            Inst inst = mInsts.get(id);
            ExtFunctionInfo f = funcItem(inst != null ? inst.mFuncID : id);
            if( f != null )
               filters.append(filters.length() > 0 ? "|" : "").append(f.pluginName).append('/').append(f.functionName)
                  .append(inst != null ? "/" + inst.mName : "");
         }
         s.putStringValue("Chain" + k, "Name", c.mName);
         s.putStringValue("Chain" + k, "Plugin", c.mPlugin);
         s.putStringValue("Chain" + k, "Filters", filters.toString());
         k++;
      }
      return s.saveToFile() ? 0 : MpxErrors.MPXERR_FILE_WRITE;
   }

   /**
    * Reads configs/filterchains.ini; entries whose filter function is not registered are left
    * out.
    */
   private synchronized void loadFilterChains()
   {
      File file = workFile("configs/filterchains.ini");
      if( !file.isFile() )
         return;
      Settings s = new Settings(file.getPath());
      for( int k = 0; s.getSettingsForSection("Inst" + k) != null; ++k )
      {
         long[] id = new long[1];
         long func = funcID(s.getStringValue("Inst" + k, "Function", ""));
         if( func != 0 && createFilterInst(func, s.getStringValue("Inst" + k, "Name", ""), id) == 0 )
         {
            Inst inst = mInsts.get(id[0]);
            for( int p = 0; p < inst.mValues.length; ++p )
               inst.mValues[p] = s.getDoubleValue("Inst" + k, "Par" + p, inst.mValues[p]);
         }
      }
      for( int k = 0; s.getSettingsForSection("Chain" + k) != null; ++k )
      {
         long[] chain = new long[1];
         if( createFilterChain(s.getStringValue("Chain" + k, "Plugin", ""), s.getStringValue("Chain" + k, "Name", ""), chain) != 0 )
            continue;
         for( String entry : s.getStringValue("Chain" + k, "Filters", "").split("\\|") )
         {
            String[] parts = entry.split("/", 3);
            long func = parts.length >= 2 ? funcID(parts[0] + "/" + parts[1]) : 0;
            long id = func;
            for( Inst i : mInsts.values() )
               if( parts.length == 3 && i.mFuncID == func && i.mName.equals(parts[2]) )
                  id = i.mID;
            if( func != 0 && (parts.length < 3 || id != func) )
               addToFilterChain(chain[0], id, 0xFFFFFFFFL);
         }
      }
   }

   private long funcID( String pluginAndName )
   {
      ExtFunctionInfo info = new ExtFunctionInfo();
      String[] parts = pluginAndName.split("/", 2);
      return parts.length == 2 && getFuncItem(parts[0], parts[1], info) == 0 ? info.funcID : 0;
   }
}
