/*
 * Declares the Java-side surface of the Pixelman plugin API: string names for plugins, callback
 * events and frame attributes, integer constants for flags, types and limits, and one abstract
 * method per operation. Most operations return an int status and hand results back through
 * one-element arrays, reference holders such as ByteBufferRef and StringArrayRef, or struct
 * objects passed in, because a Java method cannot reassign a caller's primitive or String
 * argument. Ids produced by one call, such as menu items, callback events, filter chains and
 * instances, frames, subframes and server connections, are passed back as the key to later calls
 * on that object. Flag groups such as ACQMODE_, FSAVE_ and CFGFLAG_ use distinct powers of two, so
 * an OR of several keeps each one recoverable.
 */
package cz.renvelin.jplugininterface;

import cz.renvelin.jplugininterface.callbacks.CallbackFuncInterface;
import cz.renvelin.jplugininterface.callbacks.MenuFuncInterface;
import cz.renvelin.jplugininterface.structs.ByteBufferRef;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.ExtCBEventInfo;
import cz.renvelin.jplugininterface.structs.ExtConfigInfo;
import cz.renvelin.jplugininterface.structs.ExtFilterChainInfo;
import cz.renvelin.jplugininterface.structs.ExtFrameAttrib;
import cz.renvelin.jplugininterface.structs.ExtFrameAttribInfo;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.FilterInstItem;
import cz.renvelin.jplugininterface.structs.HwInfoItem;
import cz.renvelin.jplugininterface.structs.IntArrayRef;
import cz.renvelin.jplugininterface.structs.ItemInfo;
import cz.renvelin.jplugininterface.structs.MenuItem;
import cz.renvelin.jplugininterface.structs.Mpx3AcqParameters;
import cz.renvelin.jplugininterface.structs.StringArrayRef;

import java.nio.Buffer;
import java.util.List;

/**
 * Silences warnings about members that no code in this module references, which covers most of the
 * constants and methods below.
 */
@SuppressWarnings("unused")
public interface PixelmanFuncsInterface {
    // library constants
    String JMPX_LOADER_NAME = "jmpxloader";
    /**
     * Differs from MPXMGR_CB_START ("Start") by its leading "j", so the two strings are not
     * interchangeable.
     */
    String JMPX_LOADER_CB_START = "jStart";
    String MPXMGR_NAME = "mpxmgr";
    /**
     * The MPXMGR_CB_ strings share the MPXMGR_ prefix with MPXMGR_NAME; registerCallback and
     * unregisterCallback take the plugin name and the event name as separate arguments, so both
     * strings are supplied.
     */
    String MPXMGR_CB_START = "Start";
    String MPXMGR_CB_EXIT = "Exit";
    String MPXMGR_CB_MENU_CHANGED = "MenuChanged";
    /**
     * Belongs to the MPXMGR_ group although its constant name has no _CB_ part.
     */
    String MPXMGR_NEW_LOG_ITEM = "NewLogItem";
    String MPXMGR_CB_FRAME_NEW = "FrameCreated";
    String MPXMGR_CB_FRAME_DEL = "FrameDelete";
    String MPXMGR_CB_FRAME_DCHNG = "FrameDataChanged";
    String MPXMGR_CB_FRAME_ACHNG = "FrameAttrChanged";
    /**
     * Plugin-name counterpart for the MPXCTRL_CB_ event strings that follow.
     */
    String MPXCTRL_NAME = "mpxctrl";
    String MPXCTRL_CB_ACQPRESTART = "AcqPreStart";
    String MPXCTRL_CB_ACQSTART = "AcqStarted";
    String MPXCTRL_CB_ACQPREREAD = "AcqPreReadData";
    String MPXCTRL_CB_ACQCOMPL = "AcqCompleted";
    String MPXCTRL_CB_ACQSERCOMPL = "AcqSerCompleted";
    String MPXCTRL_CB_INFOMSG = "InfoMsg";
    /**
     * Unlike its neighbours this value contains a space ("DACs set"), so it has to be passed
     * exactly as written.
     */
    String MPXCTRL_CB_DACSSET = "DACs set";
    String MPXCTRL_CB_PIXCFG = "PixCfg";
    String MPXCTRL_CB_MPXNEW = "MpxDevNew";
    String MPXCTRL_CB_MPXCHANGED = "MpxDevChanged";
    String MPXCTRL_CB_EXTDACSET = "ExtDACSet";
    String MPXCTRL_CB_HWINFOCHANGED = "HwInfoChanged";
    String MPXCTRL_CB_DEVSPECTSTGCHANGED = "DevSpectStgChanged";

// predefined frame attributes

    String FAN_CUSTOMNAME = "Custom name";
    /**
     * Frame attribute names are plain text with spaces and mixed case, for example "Acq time"
     * rather than "AcqTime", and are used as String attribName values.
     */
    String FAN_PIXELMANVERSION = "Pixelman version";
    String FAN_MPXTYPE = "Mpx type";
    String FAN_CHIPBOARDID = "ChipboardID";
    String FAN_INTERFACE = "Interface";
    String FAN_MPXCLOCK = "Mpx clock";
    String FAN_ACQTIME = "Acq time";
    String FAN_POLARITY = "Polarity";
    String FAN_ACQMODE = "Acq mode";
    String FAN_HWTIMER = "Hw timer";
    String FAN_DACS = "DACs";
    /**
     * Two separate attribute names cover the start time; the one on the next line differs only by
     * the " (string)" suffix.
     */
    String FAN_STARTTIME = "Start time";
    String FAN_STARTTIMESTR = "Start time (string)";
    String FAN_APPLIEDFILTERS = "Applied filters";
    String FAN_DATACHIPBYCHIP = "ChipByChip";
    /**
     * Width, height and the two chip layout names describe the assembled matrix, the same
     * quantities mpxCtrlSetMatrixLayout takes as matrixWidth, matrixHeight, chipIndices and
     * angles.
     */
    String FAN_LAYOUTWIDTH = "Matrix width";
    String FAN_LAYOUTHEIGHT = "Matrix height";
    String FAN_LAYOUTCHIPS = "Chips layout";
    String FAN_LAYOUTANGLES = "Chips angles layout";
    String FAN_MPX3COUNTER = "Mpx3Counter";
    String FAN_MPX3BITDEPTH = "Mpx3BitDepth";
    String FAN_MPX3OPMODE = "Mpx3OpMode";
    String FAN_MPX3DISCCSMSPM = "Mpx3DiscCsmSpm";

    // constants
    int
            PIXCFG_MASK = 1,
            PIXCFG_TEST = 2,
            PIXCFG_THL = 3,
            PIXCFG_THH = 4,
            PIXCFG_MODE = 5,
            PIXCFG_GAIN = 6,
            NAME_LENGTH = 32,
            DESC_LENGTH = 128,
            MENU_LENGTH = 256,
            MAX_PARAM = 20,
            INVALID_DEVID_VALUE = -1,
            INVALID_THREADID_VALUE = -1,
            INVALID_ITEMID_VALUE = 0,
            ALLCHIPS = -1,
            ALLFRAMES = -1,
            INST_STARTID = 100000000,
            CFGTYPE_MEDIPIX = 0,
            CFGTYPE_PLUGIN = 1,
            CFGTYPE_DEVICE = 2,
            CFGTYPE_MISC = 3,
            CFGFLAG_DEFAULT = 1,
            CFGFLAG_PUBLIC = 2,
            CFGFLAG_PUBLIC_ACCOUNT = 4,
            CFGLOC_AUTO = 0,
            CFGLOC_LOCAL = 1,
            CFGLOC_SERVER = 2,
            CFGLOC_BOTH = 3,
            MPX_MAX_LOGIN_LEN = 256,
            MPX_MAX_AUTH_LEN = 256,
            MPX_MAX_GROUP_LEN = 256,
            MPX_MAX_DEV_LEN = 256,
            MPX_MAX_CFGDESC_LEN = 2048,
            MPX_CALIBTYPE_ABCT = 0,
            MPX_CALIBTYPE_POLYGON = 1,
            FUNCFLAG_FILTER = 1,
            FUNCFLAG_ADJFILTER = 2,
            FATTR_CHANGE_ADD = 1,
            FATTR_CHANGE_DEL = 2,
            FATTR_CHANGE_DELALL = 3,
            FATTR_CHANGE_SET = 4,
            MGRLOG_GET_SYSERROR = 1,
            MGRLOG_SHOW_MSGBOX = 2,
            MGRLOG_SHOW_MSGBOX_UM = 4,
            FCREATE_ZERO = 0x100,
            SRVFRAME_MASKBITS = 1,
            SRVFRAME_TESTBITS = 2,
            SRVFRAME_THLADJ = 3,
            SRVFRAME_THHADJ = 4,
            SRVFRAME_MODE = 5,
            SRVFRAME_GAIN = 6,
            SRVFRAME_LAST = 7,
            MPXCTRL_HWTIMER_ENABLE = 0,
            MPXCTRL_HWTIMER_DISABLE = 1,
            MPXCTRL_HWTIMER_AUTO = 2,
            REFDAC_THL = 1,
            REFDAC_THH = 2,
            MPXCTRL_ACQTYPE_FRAME = 0,
            MPXCTRL_ACQTYPE_FRAME_FILE = 1,
            MPXCTRL_ACQTYPE_INTEGRAL = 2,
            MPXCTRL_ACQTYPE_INTEGRAL_FILE = 3,
            MPXCTRL_CP_PIXCFG = 1,
            MPXCTRL_CP_DACS = 2,
            MPXMGR_CURVERSION = 220,
            MPX_ORIG = 1,
            MPX_MXR = 2,
            MPX_TPX = 3,
            MPX_3 = 4,
            MPX_3RX = 5,
            IFT_DUMMY = 1,
            IFT_FILEDEVICE = 2,
            IFT_MUROS = 3,
            IFT_USB = 4,
            IFT_USB_LITE = 5,
            IFT_SPACEWIRE = 6,
            IFT_FLATPANEL = 7,
            IFT_GXCCD = 8,
            IFT_FITPIX = 9,
            IFT_FITPIX2 = 10,
            IFT_RPI = 11,
            IFT_COMPOSITE = 12,
            IFV_IEAP = 1,
            TRIGGER_ACQSTART = 1,
            TRIGGER_ACQSTOP = 2,
            ACQMODE_ACQSTART_TIMERSTOP = 0x0001,
            ACQMODE_ACQSTART_HWTRIGSTOP = 0x0002,
            ACQMODE_ACQSTART_SWTRIGSTOP = 0x0004,
            ACQMODE_HWTRIGSTART_TIMERSTOP = 0x0010,
            ACQMODE_HWTRIGSTART_HWTRIGSTOP = 0x0020,
            ACQMODE_SWTRIGSTART_TIMERSTOP = 0x0040,
            ACQMODE_SWTRIGSTART_SWTRIGSTOP = 0x0080,
            ACQMODE_EXTSHUTTER = 0x0100,
            ACQMODE_BURST = 0x1000,
            FSAVE_BINARY = 0x0001,
            FSAVE_ASCII = 0x0002,
            FSAVE_APPEND = 0x0004,
            FSAVE_I16 = 0x0010,
            FSAVE_U32 = 0x0020,
            FSAVE_DOUBLE = 0x0040,
            FSAVE_NODESCFILE = 0x0100,
            FSAVE_SPARSEXY = 0x1000,
            FSAVE_SPARSEX = 0x2000,
            FSAVE_NOFILE = 32768,
            ITEMINFO_CANCHANGE = 0x0002,
            MPX_HWINFO_CFGSAVE = 1,
            MPX_HWINFO_CANCHANGE = 2,
            MPX_HWINFO_MPXFRAME = 4,
            MPX_HWINFO_NEEDRECONNECT = 8,
            MPXCTRL_MAX_MSGLENGTH = 4096,
            MPX_MAX_MSGLENGTH = 4096,
            MPX_MAX_INFOTEXT = 512,
            MPX_MAX_PATH = 512,
            MPX_MAX_CHBID = 64,
            MPX_MAX_IFACENAME = 64,
            MATRIX_SIZE = 256 * 256,
            FALSE = 0,
            TRUE = 1;


    /**
     * Takes the address as a plain long, the same width getPixelmanFuncsPointer returns, with
     * length0 given apart from the Buffer; like its setter counterpart it returns void, so no
     * status code reports a failure.
     */
    void getBufferAtAddress(Buffer buffer, int length0, long address);

    /**
     * Same argument order as getBufferAtAddress, so one buffer, length and address triple can be
     * used for both directions.
     */
    void setBufferAtAddress(Buffer buffer, int length0, long address);

    /**
     * The list getters here return a List directly instead of an int status with an out-parameter,
     * unlike the call-style methods further down.
     */
    List<MenuItem> getMenuItemsList();

    List<ExtFunctionInfo> getRegFuncsList();

    List<ExtCBEventInfo> getRegCBEventsList();

    List<ExtFilterChainInfo> getFilterChainsList();

    /**
     * Takes an int chain key, while createFilterChain and the other chain methods carry chain ids
     * as long.
     */
    List<FilterInstItem> getFilterInstsList(int genho_fceId);

    /**
     * Yields Integer frame ids, the same int type that getFrameAttribsList and the genho_fid frame
     * methods accept.
     */
    List<Integer> getFrameIDsList();

    List<ExtFrameAttrib> getFrameAttribsList(int genho_frameId);

    /**
     * Device ids come back as Integer, matching the int devId parameter of the mpxCtrl methods.
     */
    List<Integer> mpxCtrlGetMpxsList();

    /**
     * Keys the item by an int index, a different key from the long menu_itemID of callMenuItemByID
     * and the label of callMenuItemByName.
     */
    int callMenuItemInUIThread(int menuIndex);


    /**
     * Returns a native pointer to the Pixelman function structure
     *
     * @return the pointer
     */
    long getPixelmanFuncsPointer();

    /**
     * Sets the acquisition parameters of a connected Medipix3 device
     *
     * @param mpxId  Medipix3 id
     * @param mpx3AP Medipix3 acquisition parameters
     * @return <error code>
     */
    int setMpx3AcqPars(int mpxId, Mpx3AcqParameters mpx3AP);

    /**
     * Gets the acquisition parameters of a connected Medipix3 device
     *
     * @param mpxId  Medipix3 id
     * @param mpx3AP Medipix3 acquisition parameters
     * @return <error code>
     */
    int getMpx3AcqPars(int mpxId, Mpx3AcqParameters mpx3AP);

    /**
     * Fills a long[] for one frame, while mpxCtrlGetFrame16 and mpxCtrlGetFrameDouble take a
     * frameIndex and a startOffset instead of a frame id and a genho_fid.
     */
    int mpxCtrlGetFrame32(int genho_fid, long[] byteData, long length, long frameId);

    /**
     * One-element String array used as an out-parameter: the call can store a new String in an
     * element, which a plain String argument would not allow.
     */
    int getCfgsPath(String[] path);

    /**
     * The MGRLOG_ constants are distinct bits (1, 2, 4), so a combination such as 1|2 = 3 stays
     * decodable when given as flags.
     */
    int logMsg(String prefix, String message, long flags);

    int logShowWindow(boolean show);

    int managedItemsShowWindow(boolean show);

    int addPlugin(String plugin_path);

    /**
     * The id written into menu_itemID is a long, the type removeMenuItem and callMenuItemByID
     * take, so the caller keeps it to remove or invoke the item later.
     */
    int addMenuItem(String parname, String label, String desc, MenuFuncInterface function, long param, long[] menu_itemID, long flags);

    /**
     * Same as addMenuItem with an added int mpxID, the same key getMpxMenuPath takes.
     */
    int addMpxMenuItem(int mpxID, String parname, String label, String desc, MenuFuncInterface function, long param, long[] menu_itemID, long flags);

    int removeMenuItem(long menu_itemID);

    int getMpxMenuPath(int mpxID, String[] path);

    int callMenuItemByName(String item_label);

    int callMenuItemByID(long menu_itemID);

    /**
     * Function items are registered from one ExtFunctionInfo but removed, looked up and called by
     * the pair of plugin name and function name.
     */
    int addFuncItem(ExtFunctionInfo funcII);

    int removeFuncItem(String plugin_name, String func_name);

    /**
     * Looks the item up by a long funcID and reports it through the passed ExtFunctionInfo, where
     * getFuncItem uses the name pair.
     */
    int getFuncItemID(long funcID, ExtFunctionInfo funcII);

    int getFuncItem(String plugin_name, String func_name, ExtFunctionInfo funcII);

    /**
     * Both argument data and result travel as Buffer objects; the int return is separate from
     * whatever result holds.
     */
    int callFuncItem(String plugin_name, String func_name, Buffer ptr, Buffer result);

    /**
     * The event id comes back in a long array and is the key setCBEvent takes, while removeCBEvent
     * goes by plugin and event name.
     */
    int addCBEvent(ExtCBEventInfo eventII, long[] eventId);

    int removeCBEvent(String plugin_name, String event_name);

    int setCBEvent(long event_id, long flags);

    int registerCallback(String plugin_name, String event_name, CallbackFuncInterface function, long param);

    /**
     * Mirrors the full argument list of registerCallback, including the function object and param,
     * so the caller keeps both from registration.
     */
    int unregisterCallback(String plugin_name, String event_name, CallbackFuncInterface function, long param);

    /**
     * Templates are added from a struct but removed by name alone.
     */
    int addFrameAttribTempl(ExtFrameAttribInfo extFrameAttrib);

    int removeFrameAttribTempl(String afa_name);

    /**
     * The new chain id is written into chainID[0] as a long; every later chain call, including
     * removal, takes that value.
     */
    int createFilterChain(String fchain_name, String fcreator_name, long[] chainID);

    int removeFilterChain(long chainID);

    /**
     * after_filIndex gives the position in the chain after which filterID is placed.
     */
    int addToFilterChain(long chainID, long filterID, long after_filIndex);

    int removeFromFilterChain(long chainID, long filterID);

    /**
     * frameID is the source frame; the filtered result arrives as a separate int frame id in
     * fframeID.
     */
    int getFilteredFrame(long chainID, int frameID, int[] fframeID);

    int getFilterChainInfo(long chainID, ExtFilterChainInfo chainII);

    /**
     * The instance id written to instID is the key for setFilterPar, getFilterPar and
     * deleteFilterInst.
     */
    int createFilterInst(long chainID, String filt_desc, long[] instID);

    int deleteFilterInst(long instID);

    /**
     * The setter takes dsize by value, while getFilterPar takes it as an int array because the
     * size is read and written.
     */
    int setFilterPar(long instID, int par_index, Buffer data, int dsize);

    /**
     * @param instID    IN unique instance ID
     * @param par_index IN parameter index
     * @param info      OUT information about parameter
     * @param dsize     IN/OUT data structure size
     * @return pixelman API error code
     */
    int getFilterPar(long instID, int par_index, ItemInfo info, int[] dsize);

    int saveFilterChainsToFile(String cfgDir);

    /**
     * The created frame's id is written into genho_fid; sizes are long while the frame type is an
     * int.
     */
    int createFrame(int[] genho_fid, long width, long height, int frameType, String frameName);

    int getFrameCount(String frameName, int[] fcount);

    int loadFrame(int[] genho_fid, String fileName, int frameType);

    /**
     * The FSAVE_ constants are single bits, e.g. FSAVE_BINARY|FSAVE_U32 = 0x0001|0x0020 = 0x0021,
     * and FSAVE_NOFILE is 32768 = 0x8000, above every other FSAVE_ bit.
     */
    int saveFrame(int genho_fid, String fileName, long flags);

    int duplicateFrame(int original, int[] genho_fid);

    /**
     * openFrame and closeFrame both take the handle as a long array, so the same array can be
     * handed from one call to the other.
     */
    int openFrame(int genho_fid, long[] handle);

    int closeFrame(int genho_fid, long[] handle);

    /**
     * lockFrame takes a mode while unlockFrame takes only the frame id, so the pair is matched by
     * genho_fid alone.
     */
    int lockFrame(int genho_fid, long mode);

    int unlockFrame(int genho_fid);

    int getFrameType(int genho_fid, int[] frameType);

    int setFrameType(int genho_fid, int frameType);

    int getFrameSize(int genho_fid, long[] width, long[] height);

    int setFrameSize(int genho_fid, long width, long height);

    int setFrameData(int genho_fid, Buffer data, long length);

    /**
     * length is an array, so the size can be passed in and a size written back; timeout is a
     * separate int.
     */
    int getFrameData(int genho_fid, Buffer data, long[] length, int timeout);

    /**
     * The buffer arrives through a ByteBufferRef holder and its length through frameLength, both
     * out-parameters.
     */
    int getLockedFrameBuff(int genho_fid, ByteBufferRef buff, long[] frameLength, long mode);

    int loadFrameData(int genho_fid, String fileName, long flags);

    int setFrameName(int genho_fid, String frameName);

    int getFrameName(int genho_fid, String[] frameName);

    int setFrameCreatorName(int genho_fid, String creatorName);

    int getFrameCreatorName(int genho_fid, String[] creatorName);

    int setFrameLogPath(int genho_fid, String logPath);

    int getFrameLogPath(int genho_fid, String[] logPath);

    int getFrameFileName(int genho_fid, String[] fileName);

    /**
     * The initial value is a byte[] plus its size, whereas setFrameAttrib takes a Buffer.
     */
    int addFrameAttrib(int genho_fid, String attribName, String attribDesc, int flags, byte[] initDataBuffer, long initDataBufferSize);

    int setFrameAttrib(int genho_fid, String attribName, Buffer data, long dataSize);

    /**
     * Both the data size and the attribute flags are reported through arrays next to the filled
     * Buffer.
     */
    int getFrameAttrib(int genho_fid, String attribName, Buffer data, long[] dataSize, int[] flags);

    int removeAttrib(int genho_fid, String attribName);

    int removeAllAttribs(int genho_fid);

    /**
     * Subframes are addressed by the parent genho_fid together with the subframeId written here;
     * every subframe method takes both.
     */
    int createSubframe(int genho_fid, int[] subframeId, long width, long height, int frameType);

    int getSubframeCount(int genho_fid, int[] subfCount);

    int getSubframeType(int genho_fid, int subframeId, int[] subfType);

    int setSubframeType(int genho_fid, int subframeId, int newType);

    int getSubframeSize(int genho_fid, int subframeId, long[] width, long[] height);

    int setSubframeSize(int genho_fid, int subframeId, long width, long height);

    int setSubframeData(int genho_fid, int subframeId, Buffer data, long length);

    int getSubframeData(int genho_fid, int subframeId, Buffer data, long[] length, int timeout);

    int getLockedSubframeBuff(int genho_fid, int subframeId, ByteBufferRef buff, long[] frameLength, long mode);

    int setSubframeName(int genho_fid, int subframeId, String subframeName);

    int getSubframeName(int genho_fid, int subframeId, String[] subframeName);

    /**
     * SRVFRAME_MASKBITS to SRVFRAME_GAIN share the values 1 to 6 with PIXCFG_MASK to PIXCFG_GAIN,
     * and SRVFRAME_LAST = 7 is one past them.
     */
    int getServiceFrame(int genho_fid, long mode, int[] serviceFrameFile);

    /**
     * The connection id written to srvId is what the server calls below take, serverSendCommand
     * naming it id.
     */
    int serverConnect(String server, String account, String authorisation, int[] srvId);

    int serverDisconnect(int srvId);

    int serverSendCommand(int id, String command, Buffer outData, long[] outDataSize);

    int saveServerCredentials(String serverName, String login, String authorisation);

    /**
     * Returns only server name and login; the authorisation given to saveServerCredentials has no
     * out-parameter here.
     */
    int getSavedServerCredentials(String[] serverName, String[] login);

    int getServerConfigCount(int srvId, int cfgType, String category, String cfgTitle, int[] matchCount);

    /**
     * Starts a filtered scan; getServerNextConfigInfo takes no type, category or title, so the
     * same iter array goes from this call to each Next call.
     */
    int getServerFirstConfigInfo(int srvId, int cfgType, String cat, String title, int[] iter, ExtConfigInfo cfgI);

    int getServerNextConfigInfo(int srvId, int[] iter, ExtConfigInfo cfgI);

    /**
     * A config is picked by type, category, title and a double version number.
     */
    int getServerConfigInfo(int srvId, int cfgType, String cat, String title, double version, ExtConfigInfo cfgI);

    int setServerConfigInfo(int srvId, double version, ExtConfigInfo cfgI);

    int addServerConfig(int srvId, ExtConfigInfo cfgI, Buffer data, long dataSize);

    int removeServerConfig(int srvId, int cfgType, String cat, String title, double version);

    int getServerConfigData(int srvId, int cfgType, String cat, String title, double version, String dataTitle, Buffer data, long[] dataSize);

    int setServerConfigData(int srvId, int cfgType, String cat, String title, double version, String dataTitle, Buffer data, long dataSize);

    /**
     * CFGLOC_BOTH = 3 equals CFGLOC_LOCAL|CFGLOC_SERVER = 1|2, and CFGLOC_AUTO is 0; the CFGFLAG_
     * values 1, 2 and 4 are separate bits.
     */
    int savePluginConfig(String plugName, int location, int flags, Buffer data, long dataSize);

    /**
     * Unlike savePluginConfig, dataSize is an array, so a size can be reported back.
     */
    int loadPluginConfig(String plugName, int location, int flags, Buffer data, long[] dataSize);

    /**
     * calibType takes MPX_CALIBTYPE_ABCT (0) or MPX_CALIBTYPE_POLYGON (1), reported together with
     * the coefficient count.
     */
    int getCalibrationType(int devId, int chipIndex, int[] coeffCount, int[] calibType);

    int setCalibrationType(int devId, int chipIndex, int coeffCount, int calibType);

    int getCalibrationMatrix(int devId, int chipIndex, int calibType, Buffer cmatrixPtr, long[] cmatrixPtrSize);

    int setCalibrationMatrix(int devId, int chipIndex, int calibType, Buffer cmatrixPtr, long cmatrixPtrSize);

    int getCalibrationMatrixInfoData(int devId, int chipIndex, int dataIndex, Buffer dataBuf, long[] dataBufSize);

    int setCalibrationMatrixInfoData(int devId, int chipIndex, int dataIndex, Buffer dataBuf, long dataBufSize);

    /**
     * The calibrated result is a new frame id in calibCSIframeFileId, computed with the given
     * coefficient count and exposure time.
     */
    int getCalibratedFrame(int frameFileId, int coeffCount, int[] calibCSIframeFileId, double expTime);

    int getLicenseInfo(String[] licenseInfo);

    /**
     * Validity for the two year, month, day triples comes back in isValid, apart from the int
     * status.
     */
    int checkLicense(String featureName, int year1, int month1, int day1, int year2, int month2, int day2, boolean[] isValid);

    int mpxCtrlFindNewMpxs();

    int mpxCtrlReconnectMpx(int filterMpxID);

    int mpxCtrlGetHwInfoCount(int devId, int[] fcount);

    int mpxCtrlGetHwInfoItem(int devId, int fid, HwInfoItem info, int[] labelSize);

    int mpxCtrlSetHwInfoItem(int devId, int fid, Buffer value, int valueSize);

    int mpxCtrlSetCustomName(int devID, String customName);

    int mpxCtrlGetCustomName(int devID, String[] customName);

    /**
     * Whether the lock was taken is reported in locked[0]; mpxCtrlReleaseDevice and
     * mpxCtrlGetLockOwnerID take only the device id.
     */
    int mpxCtrlTryLockDevice(int devID, boolean[] locked, long lockHandle);

    int mpxCtrlReleaseDevice(int devID);

    int mpxCtrlGetLockOwnerID(int devID, long[] owner_id);

    int mpxCtrlReviveMpxDevice(int devID);

    int mpxCtrlSaveMpxCfg(int devId, String dataTitle, String mpxCfgCSI);

    int mpxCtrlLoadMpxCfg(int devId, String dataTitle, String mpxCfgCSI);

    int mpxCtrlSaveMpxCfgAsDefault(int devId);

    int mpxCtrlSetDevSpecAcqPars(int devID, Buffer apPtr, long apSize);

    int mpxCtrlGetDevSpecAcqPars(int devID, Buffer apPtr, long apSize);

    int mpxCtrlSetPolarity(int devId, boolean newPolarity);

    int mpxCtrlGetPolarity(int devId, boolean[] polarity);

    /**
     * ACQMODE_ values are single bits in separate positions, e.g.
     * ACQMODE_HWTRIGSTART_TIMERSTOP|ACQMODE_BURST = 0x0010|0x1000 = 0x1010.
     */
    int mpxCtrlSetAcqMode(int devId, int newAcqMode);

    int mpxCtrlGetAcqMode(int devId, int[] acqModePtr);

    /**
     * The MPXCTRL_HWTIMER_ values 0, 1 and 2 are plain choices, not bits, so exactly one of them
     * is used.
     */
    int mpxCtrlSetHwTimer(int devId, int newHwTimerMode);

    int mpxCtrlGetHwTimer(int devId, int[] hwTimerMode);

    int mpxCtrlSetDACsDefault(int devId);

    /**
     * DAC values are a short array starting at startDACindex for the given chip, with the getter
     * filling the same kind of array.
     */
    int mpxCtrlSetDACs(int devId, short[] newDACvalues, int chipIndex, int startDACindex);

    int mpxCtrlGetDACs(int devId, short[] currDACvalues, int chipIndex, int startDACindex);

    int mpxCtrlGetSingleDACAnalog(int devId, double[] analogValue, int chipIndex, int dacType, int chipCount, int lastDacIndex);

    int mpxCtrlGetDACsAnalog(int devId, double[] analogDACarray, int chipIndex, int startDacType);

    int mpxCtrlRefreshDACs(int devId);

    /**
     * Names and types come back through holder objects, with the count in dacCount.
     */
    int mpxCtrlGetDACsNames(int devId, StringArrayRef dacNames, IntArrayRef dacTypes, int[] dacCount);

    int mpxCtrlSetExtDAC(int devId, int dacIndex, double dacValue);

    int mpxCtrlGetExtDAC(int devId, int[] extDACcount, double[] extDACarray);

    /**
     * layerId matches the PIXCFG_ layers 1 to 6; MATRIX_SIZE is 256*256 = 65536.
     */
    int mpxCtrlSetPixelsCfg(int devId, Buffer pixelMatrix, int layerId, int chipIndex);

    int mpxCtrlGetPixelsCfg(int devId, Buffer pixelMatrix, int layerId, int chipIndex);

    int mpxCtrlResetPixelsCfg(int devId, int val);

    /**
     * The super matrix size is an int here but a long in the conversion methods.
     */
    int mpxCtrlSetSuperMatrixPixCfg(int devId, Buffer superMatrix, int smSize);

    int mpxCtrlGetSuperMatrixPixCfg(int devId, Buffer superMatrix, int smSize);

    int mpxCtrlRefreshPixelsCfg(int devId);

    int mpxCtrlSetSuppressMasked(int devId, boolean set1to0);

    int mpxCtrlGetSuppressMasked(int devId, boolean[] set1to0);

    int mpxCtrlSetAutoConvToSM(int devId, boolean newAutoConv1);

    int mpxCtrlGetAutoConvToSM(int devId, boolean[] autoConv2);

    /**
     * Converts a byte pixel matrix into a super-matrix Buffer for one layer;
     * mpxCtrlConvFromSuperMatrix swaps source and destination.
     */
    int mpxCtrlConvToSuperMatrix(int devId, byte[] srcPixMatrix, Buffer dstSuperMatrix, long smSize, int dstPixCfgLayer);

    int mpxCtrlConvFromSuperMatrix(int devId, byte[] dstPixMatrix, Buffer srcSuperMatrix, long smSize, int srcPixCfgLayer);

    int mpxCtrlSetMatrixLayout(int devId, int matrixWidth, int matrixHeight, int[] chipIndices, int[] angles, boolean multiChipOp);

    /**
     * Layout chip indices and angles come back through the li and la arrays, the setter's
     * chipIndices and angles.
     */
    int mpxCtrlGetMatrixLayout(int devId, int[] matrixWidth, int[] matrixHeight, int[] li, int[] la, boolean[] multiChipOp);

    int mpxCtrlLoadPixelsCfg(int devId, String mpxCfgFile, boolean local);

    int mpxCtrlSavePixelsCfg(int devId, String mpxCfgFile, boolean local);

    int mpxCtrlLoadPixelsCfgAscii(int devId, String pixelCfgFile, int layerIndex, boolean hideAfterDownload);

    int mpxCtrlSavePixelsCfgAscii(int devId, String pixelCfgFile, int layerIndex, boolean hideAfterDownload);

    /**
     * Frame and integral acquisition take the same arguments: count, exposure time, flags and a
     * data title.
     */
    int mpxCtrlPerformFrameAcq(int devId, int frameCount, double exposureTime, long flags, String dataTitle);

    int mpxCtrlPerformIntegralAcq(int devId, int frameCount, double exposureTime, long flags, String dataTitle);

    /**
     * A frame handle comes back in ffHandle, with pulseMask and pulseHeight shaping the pulses.
     */
    int mpxCtrlPerformTestPulseAcq(int devId, int testPulseCount, double[] pulseMask, double pulseHeight, long flags, long[] ffHandle, boolean showProgress);

    int mpxCtrlPerformDigitalTest(int devId, long[] mpxMatrixErrors, int[] chipPattern, boolean showProgress, double exposureTime);

    int mpxCtrlAbortOperation(int devId);

    /**
     * trigger takes TRIGGER_ACQSTART (1) or TRIGGER_ACQSTOP (2).
     */
    int mpxCtrlTrigger(int devId, int trigger);

    int mpxCtrlCloseFrames(int devId);

    /**
     * Reads from startOffset by frame index, with no device id, into a short array; the double
     * variant below does the same.
     */
    int mpxCtrlGetFrame16(int frameIndex, short[] output, long length, long startOffset);

    int mpxCtrlGetFrameDouble(int frameIndex, double[] output, long length, long startOffset);

    int mpxCtrlSaveFrame(int frameIndex, String frameFile, int chip_mask, long flags);

    int mpxCtrlGetFrameAttrib(int devId, int frameIndex, String attribName, Buffer data, long[] size, int[] type);

    /**
     * Turns a device frame index into an int frameId, the type the genho_fid frame methods accept.
     */
    int mpxCtrlGetFrameID(int devId, int frameIndex, int[] frameId);

    int mpxCtrlGetDevInfo(int devId, DevInfo devInfo);

    int mpxCtrlGetMedipixInfo(int devId, int[] dataColumns, int[] dataRows, String[] tableOfChipTypes, String[] tableOfChipNumbers);

    /**
     * Acquisition type, frame count, state and current frame are all reported through one-element
     * arrays.
     */
    int mpxCtrlGetAcqInfo(int devId, int[] acqType, int[] currFrameCount, int[] acqState, long[] currFrame);

    int mpxCtrlGetConfigInfo(int devId, boolean[] pixelCfgPresent, long[] frameDataAPIversion);

    int mpxCtrlGetInfoMsg(int devId, int[] messageType, String[] messageText);

    int mpxCtrlGetChipID(int devId, int chipIndex, String[] chipIdBuilt);

    int mpxCtrlAddChipAttrib(int devId, int cid, String attribName, String desc, int flags, Buffer attributeDataBuffer, long attributeDataBufferSize);

    int mpxCtrlGetChipAttribData(int devId, int cid, String attribName, Buffer attributeDataBuffer, long[] attributeDataBufferSize, int[] flags);

    /**
     * Gives a locked buffer with its length and type; mpxCtrlUnlockChipAttrib takes the same
     * device, chip and attribute name.
     */
    int mpxCtrlGetLockedChipAttribDataBuff(int devId, int cid, String attribName, ByteBufferRef buff, long[] frameLength, int[] type, long mode);

    int mpxCtrlUnlockChipAttrib(int devId, int cid, String attribName);

    int mpxCtrlSetChipAttribData(int devId, int cid, String attribName, Buffer attributeDataBuffer, long attributeNeededBufferSize);

    int mpxCtrlRemoveChipAttrib(int devId, int cid, String attribName);

    /**
     * Begins an attribute walk for one chip with the position in index; mpxCtrlGetNextChipAttrib
     * takes no cid, so the same index array goes on to each Next call.
     */
    int mpxCtrlGetFirstChipAttrib(int devId, int cid, long[] index, String[] attribName, String[] attribDesc, int[] flags, long[] size);

    int mpxCtrlGetNextChipAttrib(int devId, long[] index, String[] attribName, String[] attribDesc, int[] flags, long[] size);
}
