/*
 * Holds the code of a Python module, run on Jython, that gives scripts helpers for detector
 * devices on top of a shared device-control object named pixelman. The constructor creates the
 * interned constants and one PyCode per function, each tagged with an index, and call_function
 * maps that index back to the matching Java method. f$0 is the module body: it imports
 * dependencies, defines the chip DAC index tables and binds every helper as a module function. The
 * bias, clock and data-file helpers share a per-device cache of HwInfoItemMgr objects, and the DAC
 * helpers read all DACs, change one entry and write the whole set back. startAcq, waitForAcqFinish
 * and the AcqSerFinished callback coordinate through one shared per-device flag dictionary.
 */
import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyDictionary;
import org.python.core.PyFloat;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyInteger;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;
import org.python.core.imp;

/**
 * Every static field is assigned in the constructor, so constructing a second instance replaces
 * all of them. self points at the latest instance and is the function table handed to every
 * PyCode.
 */
@APIVersion(32) @MTime(1395651524000L) public class mpxutils$py extends PyFunctionTable implements PyRunnable {
    static mpxutils$py self;
    static PyString GET_BIAS_DOC;
    static PyString SET_FILE_DEV_FILE_DOC;
    static PyString SET_TPX_CLOCK_DOC;
    static PyString WAIT_FOR_ACQ_FINISH_DOC;
    static PyString ACQ_SER_FINISHED_CALLBACK;
    static PyString SET_DAC_ERROR;
    static PyString SET_DAC_DOC;
    static PyString GET_FILE_DEV_FILE_DOC;
    static PyString GET_LAST_ACQ_FRAME_ID_DOC;
    static PyString START_ACQ_DOC;
    static PyString GET_CHIP_TYPE_DOC;
    static PyString GET_ACQ_INFO_ERROR;
    static PyString SET_BIAS_DOC;
    static PyString HV_ITEM;
    static PyString GET_CHIP_ID_DOC;
    static PyString DATA_FILE_ITEM;
    static PyString GET_FRAME_ID_ERROR;
    static PyString TIMEPIX_CLOCK_ITEM;
    /**
     * Boxed Python integers reused as constants, each holding the number its name spells. They
     * serve as type codes, DAC indices, table sizes and acquisition flag values.
     */
    static PyInteger TWENTY_FIVE;
    static PyInteger TWENTY_FOUR;
    static PyInteger TWENTY_THREE;
    static PyInteger TWENTY_TWO;
    static PyInteger TWENTY_ONE;
    static PyInteger TWENTY;
    static PyInteger NINETEEN;
    static PyInteger EIGHTEEN;
    static PyInteger SEVENTEEN;
    static PyInteger SIXTEEN;
    static PyInteger FIFTEEN;
    static PyInteger FOURTEEN;
    static PyInteger THIRTEEN;
    /**
     * LONG_CODE and INT_CODE are jarray type codes ('l' for long, 'i' for int) used to build the
     * one-element out-parameter arrays in getLastAcqFrameID.
     */
    static PyString LONG_CODE;
    static PyInteger TWELVE;
    static PyString CALLBACK_SOURCE;
    static PyInteger ELEVEN;
    static PyInteger TEN;
    static PyString INT_CODE;
    static PyString SOURCE_PATH;
    static PyString JDEVICE_SPECIFIC_NAME;
    /**
     * DAC_TYPE_CODE 'h' makes jarray build signed 16-bit short arrays, so every DAC value passes
     * through a short.
     */
    static PyString DAC_TYPE_CODE;
    static PyInteger NINE;
    static PyInteger EIGHT;
    static PyString SET_THRESHOLD_DOC;
    static PyInteger SEVEN;
    static PyInteger SIX;
    static PyInteger FIVE;
    static PyInteger FOUR;
    static PyString GET_DACS_ERROR;
    static PyInteger THREE;
    static PyInteger TWO;
    static PyInteger ONE;
    /**
     * Poll interval in seconds for the wait loop in waitForAcqFinish, so a finished series is
     * noticed at most about 0.2 s late.
     */
    static PyFloat SLEEP_SECONDS;
    static PyInteger ZERO;
    static PyString GET_TPX_CLOCK_DOC;
    static PyString MODULE_DOC;
    /**
     * Code objects created in the constructor; the number after the dollar sign is the index that
     * call_function switches on.
     */
    static PyCode f$0;
    static PyCode jmpxctrluiAcqSerFinished$1;
    static PyCode getBias$2;
    static PyCode setBias$3;
    static PyCode getTpxClock$4;
    static PyCode setTpxClock$5;
    static PyCode getFileDevFile$6;
    static PyCode setFileDevFile$7;
    static PyCode getChipID$8;
    static PyCode getChipType$9;
    static PyCode waitForAcqFinish$10;
    static PyCode startAcq$11;
    static PyCode setDAC$12;
    static PyCode setThreshold$13;
    static PyCode getLastAcqFrameID$14;

    /**
     * Runs once when the module is imported and stores every name in the module namespace. The
     * helper functions look these names up as globals when they are called, so pixelman, the
     * tables and both dictionaries must already exist before any helper runs.
     */
    public PyObject f$0(PyFrame frame, ThreadState ts) {
        frame.setglobal("__doc__", MODULE_DOC);
        frame.setline(5);
        PyString doc = MODULE_DOC;
        frame.setline(6);
        // sys is needed for sys.exit on device errors and time for the sleep in the polling loop
        // of waitForAcqFinish.
        PyObject module = imp.importOne("sys", frame, -1);
        frame.setlocal("sys", module);
        module = null;
        frame.setline(7);
        module = imp.importOne("time", frame, -1);
        frame.setlocal("time", module);
        module = null;
        frame.setline(8);
        // jarray.zeros builds typed Java arrays that the pixelman calls fill in as out-parameters.
        String[] names = new String[]{"array", "zeros"};
        PyObject[] imported = imp.importFrom("jarray", names, frame, -1);
        module = imported[0];
        frame.setlocal("array", module);
        module = null;
        module = imported[1];
        frame.setlocal("zeros", module);
        module = null;
        frame.setline(9);
        names = new String[]{"Main"};
        imported = imp.importFrom("cz.renvelin.pixelman.jmpxloader", names, frame, -1);
        module = imported[0];
        frame.setlocal("Main", module);
        module = null;
        frame.setline(10);
        names = new String[]{"HwInfoItem", "DevInfo"};
        imported = imp.importFrom("cz.renvelin.jplugininterface.structs", names, frame, -1);
        module = imported[0];
        frame.setlocal("HwInfoItem", module);
        module = null;
        module = imported[1];
        frame.setlocal("DevInfo", module);
        module = null;
        frame.setline(11);
        names = new String[]{"HwInfoItemMgr"};
        imported = imp.importFrom("cz.renvelin.pixelman.shared.mpxutils", names, frame, -1);
        module = imported[0];
        frame.setlocal("HwInfoItemMgr", module);
        module = null;
        frame.setline(12);
        names = new String[]{"Parameters", "BOOL", "DOUBLE", "I16", "U16", "I32", "U32", "STRING", "BYTE", "CHAR", "FLOAT", "UCHAR"};
        imported = imp.importFrom("cz.renvelin.pixelman.shared.buffersutils", names, frame, -1);
        module = imported[0];
        frame.setlocal("Parameters", module);
        module = null;
        module = imported[1];
        frame.setlocal("BOOL", module);
        module = null;
        module = imported[2];
        frame.setlocal("DOUBLE", module);
        module = null;
        module = imported[3];
        frame.setlocal("I16", module);
        module = null;
        module = imported[4];
        frame.setlocal("U16", module);
        module = null;
        module = imported[5];
        frame.setlocal("I32", module);
        module = null;
        module = imported[6];
        frame.setlocal("U32", module);
        module = null;
        module = imported[7];
        frame.setlocal("STRING", module);
        module = null;
        module = imported[8];
        frame.setlocal("BYTE", module);
        module = null;
        module = imported[9];
        frame.setlocal("CHAR", module);
        module = null;
        module = imported[10];
        frame.setlocal("FLOAT", module);
        module = null;
        module = imported[11];
        frame.setlocal("UCHAR", module);
        module = null;
        frame.setline(13);
        names = new String[]{"ByteBuffer"};
        imported = imp.importFrom("java.nio", names, frame, -1);
        module = imported[0];
        frame.setlocal("ByteBuffer", module);
        module = null;
        frame.setline(14);
        names = new String[]{"ByteOrder"};
        imported = imp.importFrom("java.nio", names, frame, -1);
        module = imported[0];
        frame.setlocal("ByteOrder", module);
        module = null;
        frame.setline(15);
        module = imp.importOne("pixelman_regfuncs", frame, -1);
        frame.setlocal("pixelman_regfuncs", module);
        module = null;
        frame.setline(16);
        module = imp.importOne("jmpxctrlui", frame, -1);
        frame.setlocal("jmpxctrlui", module);
        module = null;
        frame.setline(18);
        // pixelman is fetched once, at import, from Main.mMainClass. Every helper uses this single
        // object, so the main class must be set up before the module is imported.
        PyObject value = frame.getname("Main").__getattr__("mMainClass").__getattr__("getPixelmanFuncs").__call__(ts);
        frame.setlocal("pixelman", value);
        module = null;
        frame.setline(21);
        // Type codes numbered 0 to 12 in the order shown.
        value = ZERO;
        frame.setlocal("TYPE_BOOL", value);
        module = null;
        frame.setline(22);
        value = ONE;
        frame.setlocal("TYPE_CHAR", value);
        module = null;
        frame.setline(23);
        value = TWO;
        frame.setlocal("TYPE_UCHAR", value);
        module = null;
        frame.setline(24);
        value = THREE;
        frame.setlocal("TYPE_BYTE", value);
        module = null;
        frame.setline(25);
        value = FOUR;
        frame.setlocal("TYPE_I16", value);
        module = null;
        frame.setline(26);
        value = FIVE;
        frame.setlocal("TYPE_U16", value);
        module = null;
        frame.setline(27);
        value = SIX;
        frame.setlocal("TYPE_I32", value);
        module = null;
        frame.setline(28);
        value = SEVEN;
        frame.setlocal("TYPE_U32", value);
        module = null;
        frame.setline(29);
        value = EIGHT;
        frame.setlocal("TYPE_I64", value);
        module = null;
        frame.setline(30);
        value = NINE;
        frame.setlocal("TYPE_U64", value);
        module = null;
        frame.setline(31);
        value = TEN;
        frame.setlocal("TYPE_FLOAT", value);
        module = null;
        frame.setline(32);
        value = ELEVEN;
        frame.setlocal("TYPE_DOUBLE", value);
        module = null;
        frame.setline(33);
        value = TWELVE;
        frame.setlocal("TYPE_STRING", value);
        module = null;
        // DAC index table for the ORIG chip: indices 0 to 13, with ORIG_COUNT 14 one past the last
        // index so it can size the DAC array.
        frame.setline(36);
        value = FOURTEEN;
        frame.setlocal("ORIG_COUNT", value);
        module = null;
        frame.setline(37);
        value = ZERO;
        frame.setlocal("ORIG_DELAYN", value);
        module = null;
        frame.setline(38);
        value = ONE;
        frame.setlocal("ORIG_DISC", value);
        module = null;
        frame.setline(39);
        value = TWO;
        frame.setlocal("ORIG_PREAMP", value);
        module = null;
        frame.setline(40);
        value = THREE;
        frame.setlocal("ORIG_SETDISC", value);
        module = null;
        frame.setline(41);
        value = FOUR;
        frame.setlocal("ORIG_THS", value);
        module = null;
        frame.setline(42);
        value = FIVE;
        frame.setlocal("ORIG_IKRUM", value);
        module = null;
        frame.setline(43);
        value = SIX;
        frame.setlocal("ORIG_ABUFFER", value);
        module = null;
        frame.setline(44);
        value = SEVEN;
        frame.setlocal("ORIG_VTHH", value);
        module = null;
        frame.setline(45);
        value = EIGHT;
        frame.setlocal("ORIG_VTHL", value);
        module = null;
        frame.setline(46);
        value = NINE;
        frame.setlocal("ORIG_VFBK", value);
        module = null;
        frame.setline(47);
        value = TEN;
        frame.setlocal("ORIG_VGND", value);
        module = null;
        frame.setline(48);
        value = ELEVEN;
        frame.setlocal("ORIG_BIASLVDSTX", value);
        module = null;
        frame.setline(49);
        value = TWELVE;
        frame.setlocal("ORIG_REFLVDSTX", value);
        module = null;
        frame.setline(50);
        value = THIRTEEN;
        frame.setlocal("ORIG_IKRUMHALF", value);
        module = null;
        // DAC index table for the MXR chip: indices 0 to 14, with MXR_COUNT 15 one past the last
        // index.
        frame.setline(53);
        value = FIFTEEN;
        frame.setlocal("MXR_COUNT", value);
        module = null;
        frame.setline(54);
        value = ZERO;
        frame.setlocal("MXR_IKRUM", value);
        module = null;
        frame.setline(55);
        value = ONE;
        frame.setlocal("MXR_DISC", value);
        module = null;
        frame.setline(56);
        value = TWO;
        frame.setlocal("MXR_PREAMP", value);
        module = null;
        frame.setline(57);
        value = THREE;
        frame.setlocal("MXR_BUFFA", value);
        module = null;
        frame.setline(58);
        value = FOUR;
        frame.setlocal("MXR_BUFFB", value);
        module = null;
        frame.setline(59);
        value = FIVE;
        frame.setlocal("MXR_DELAYN", value);
        module = null;
        frame.setline(60);
        value = SIX;
        frame.setlocal("MXR_THLFINE", value);
        module = null;
        frame.setline(61);
        value = SEVEN;
        frame.setlocal("MXR_THLCOARSE", value);
        module = null;
        frame.setline(62);
        value = EIGHT;
        frame.setlocal("MXR_THHFINE", value);
        module = null;
        frame.setline(63);
        value = NINE;
        frame.setlocal("MXR_THHCOARSE", value);
        module = null;
        frame.setline(64);
        value = TEN;
        frame.setlocal("MXR_FBK", value);
        module = null;
        frame.setline(65);
        value = ELEVEN;
        frame.setlocal("MXR_GND", value);
        module = null;
        frame.setline(66);
        value = TWELVE;
        frame.setlocal("MXR_THS", value);
        module = null;
        frame.setline(67);
        value = THIRTEEN;
        frame.setlocal("MXR_BIASLVDS", value);
        module = null;
        frame.setline(68);
        value = FOURTEEN;
        frame.setlocal("MXR_REFLVDS", value);
        module = null;
        // DAC index table for the TPX chip: indices 0 to 13 and TPX_COUNT 14. TPX_COUNT and
        // TPX_THLFINE are the defaults that setDAC and setThreshold fall back to when chipType
        // matches no other chip.
        frame.setline(71);
        value = FOURTEEN;
        frame.setlocal("TPX_COUNT", value);
        module = null;
        frame.setline(72);
        value = ZERO;
        frame.setlocal("TPX_IKRUM", value);
        module = null;
        frame.setline(73);
        value = ONE;
        frame.setlocal("TPX_DISC", value);
        module = null;
        frame.setline(74);
        value = TWO;
        frame.setlocal("TPX_PREAMP", value);
        module = null;
        frame.setline(75);
        value = THREE;
        frame.setlocal("TPX_BUFFA", value);
        module = null;
        frame.setline(76);
        value = FOUR;
        frame.setlocal("TPX_BUFFB", value);
        module = null;
        frame.setline(77);
        value = FIVE;
        frame.setlocal("TPX_HIST", value);
        module = null;
        frame.setline(78);
        value = SIX;
        frame.setlocal("TPX_THLFINE", value);
        module = null;
        frame.setline(79);
        value = SEVEN;
        frame.setlocal("TPX_THLCOARSE", value);
        module = null;
        frame.setline(80);
        value = EIGHT;
        frame.setlocal("TPX_VCAS", value);
        module = null;
        frame.setline(81);
        value = NINE;
        frame.setlocal("TPX_FBK", value);
        module = null;
        frame.setline(82);
        value = TEN;
        frame.setlocal("TPX_GND", value);
        module = null;
        frame.setline(83);
        value = ELEVEN;
        frame.setlocal("TPX_THS", value);
        module = null;
        frame.setline(84);
        value = TWELVE;
        frame.setlocal("TPX_BIASLVDS", value);
        module = null;
        frame.setline(85);
        value = THIRTEEN;
        frame.setlocal("TPX_REFLVDS", value);
        module = null;
        // DAC index table for the MPX3 chip: indices 0 to 24 and MPX3_COUNT 25, the largest table
        // here.
        frame.setline(88);
        value = TWENTY_FIVE;
        frame.setlocal("MPX3_COUNT", value);
        module = null;
        frame.setline(89);
        value = ZERO;
        frame.setlocal("MPX3_TH0", value);
        module = null;
        frame.setline(90);
        value = ONE;
        frame.setlocal("MPX3_TH1", value);
        module = null;
        frame.setline(91);
        value = TWO;
        frame.setlocal("MPX3_TH2", value);
        module = null;
        frame.setline(92);
        value = THREE;
        frame.setlocal("MPX3_TH3", value);
        module = null;
        frame.setline(93);
        value = FOUR;
        frame.setlocal("MPX3_TH4", value);
        module = null;
        frame.setline(94);
        value = FIVE;
        frame.setlocal("MPX3_TH5", value);
        module = null;
        frame.setline(95);
        value = SIX;
        frame.setlocal("MPX3_TH6", value);
        module = null;
        frame.setline(96);
        value = SEVEN;
        frame.setlocal("MPX3_TH7", value);
        module = null;
        frame.setline(97);
        value = EIGHT;
        frame.setlocal("MPX3_PREAMP", value);
        module = null;
        frame.setline(98);
        value = NINE;
        frame.setlocal("MPX3_IKRUM", value);
        module = null;
        frame.setline(99);
        value = TEN;
        frame.setlocal("MPX3_SHAPER", value);
        module = null;
        frame.setline(100);
        value = ELEVEN;
        frame.setlocal("MPX3_DISC", value);
        module = null;
        frame.setline(101);
        value = TWELVE;
        frame.setlocal("MPX3_DISC_LS", value);
        module = null;
        frame.setline(102);
        value = THIRTEEN;
        frame.setlocal("MPX3_TH_N", value);
        module = null;
        frame.setline(103);
        value = FOURTEEN;
        frame.setlocal("MPX3_DAC_PIXEL", value);
        module = null;
        frame.setline(104);
        value = FIFTEEN;
        frame.setlocal("MPX3_DELAY", value);
        module = null;
        frame.setline(105);
        value = SIXTEEN;
        frame.setlocal("MPX3_TP_BUFF_IN", value);
        module = null;
        frame.setline(106);
        value = SEVENTEEN;
        frame.setlocal("MPX3_TP_BUFF_OUT", value);
        module = null;
        frame.setline(107);
        value = EIGHTEEN;
        frame.setlocal("MPX3_RPZ", value);
        module = null;
        frame.setline(108);
        value = NINETEEN;
        frame.setlocal("MPX3_GND", value);
        module = null;
        frame.setline(109);
        value = TWENTY;
        frame.setlocal("MPX3_TP_REF", value);
        module = null;
        frame.setline(110);
        value = TWENTY_ONE;
        frame.setlocal("MPX3_FBK", value);
        module = null;
        frame.setline(111);
        value = TWENTY_TWO;
        frame.setlocal("MPX3_CAS", value);
        module = null;
        frame.setline(112);
        value = TWENTY_THREE;
        frame.setlocal("MPX3_TP_REFA", value);
        module = null;
        frame.setline(113);
        value = TWENTY_FOUR;
        frame.setlocal("MPX3_TP_REFB", value);
        module = null;
        frame.setline(115);
        value = JDEVICE_SPECIFIC_NAME;
        frame.setlocal("JDEVICE_SPECIFIC", value);
        module = null;
        // Cache of one HwInfoItemMgr per device, keyed by str(devID), so devID 3 and "3" share one
        // manager. Entries are added lazily by the get and set helpers and this module never
        // removes them.
        frame.setline(118);
        value = new PyDictionary(Py.EmptyObjects);
        frame.setlocal("mpxUtilsHwInfoMgrs", value);
        module = null;
        // Maps devID to the acquisition state flag (0 = idle, 1 = waiting, 2 = finished). The
        // callback is registered only while this dictionary is empty.
        frame.setline(119);
        value = new PyDictionary(Py.EmptyObjects);
        frame.setlocal("jmpxctrluiAcqSerFinishedSet", value);
        module = null;
        // Each helper becomes a PyFunction over the module globals with no default values, so
        // callers must pass every parameter.
        frame.setline(121);
        PyObject[] defaults = Py.EmptyObjects;
        // The callback is bound with no doc string, unlike the other helpers.
        PyFunction function = new PyFunction(frame.f_globals, defaults, jmpxctrluiAcqSerFinished$1, (PyObject)null);
        frame.setlocal("jmpxctrluiAcqSerFinished", function);
        module = null;
        frame.setline(125);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getBias$2, GET_BIAS_DOC);
        frame.setlocal("getBias", function);
        module = null;
        frame.setline(132);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setBias$3, SET_BIAS_DOC);
        frame.setlocal("setBias", function);
        module = null;
        frame.setline(140);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getTpxClock$4, GET_TPX_CLOCK_DOC);
        frame.setlocal("getTpxClock", function);
        module = null;
        frame.setline(147);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setTpxClock$5, SET_TPX_CLOCK_DOC);
        frame.setlocal("setTpxClock", function);
        module = null;
        frame.setline(154);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getFileDevFile$6, GET_FILE_DEV_FILE_DOC);
        frame.setlocal("getFileDevFile", function);
        module = null;
        frame.setline(161);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setFileDevFile$7, SET_FILE_DEV_FILE_DOC);
        frame.setlocal("setFileDevFile", function);
        module = null;
        frame.setline(168);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getChipID$8, GET_CHIP_ID_DOC);
        frame.setlocal("getChipID", function);
        module = null;
        frame.setline(174);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getChipType$9, GET_CHIP_TYPE_DOC);
        frame.setlocal("getChipType", function);
        module = null;
        frame.setline(180);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, waitForAcqFinish$10, WAIT_FOR_ACQ_FINISH_DOC);
        frame.setlocal("waitForAcqFinish", function);
        module = null;
        frame.setline(191);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, startAcq$11, START_ACQ_DOC);
        frame.setlocal("startAcq", function);
        module = null;
        frame.setline(195);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setDAC$12, SET_DAC_DOC);
        frame.setlocal("setDAC", function);
        module = null;
        frame.setline(218);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setThreshold$13, SET_THRESHOLD_DOC);
        frame.setlocal("setThreshold", function);
        module = null;
        frame.setline(247);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getLastAcqFrameID$14, GET_LAST_ACQ_FRAME_ID_DOC);
        frame.setlocal("getLastAcqFrameID", function);
        module = null;
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Callback for "AcqSerFinished" from jmpxctrlui. It marks callbackParam as finished (2), which
     * ends the polling loop in waitForAcqFinish. The key must equal the devID the waiter used.
     * userData is ignored. Only a flag that is currently 1 (waiting) is changed.
     */
    public PyObject jmpxctrluiAcqSerFinished$1(PyFrame frame, ThreadState ts) {
        // get returns None for a devID that was never armed; None compared with 1 is false, so
        // such a callback is ignored and adds no key. result holds 2 before the test only so it
        // can be stored, and it is dropped afterwards.
        frame.setline(123);
        PyObject result = TWO;
        if (frame.getglobal("jmpxctrluiAcqSerFinishedSet").__getattr__("get").__call__(ts, frame.getlocal(0))._eq(ONE).__nonzero__()) {
            frame.getglobal("jmpxctrluiAcqSerFinishedSet").__setitem__(frame.getlocal(0), result);
        }
        result = null;
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns the HV hardware info item for devID from that device's cached HwInfoItemMgr,
     * creating and caching the manager on first use.
     */
    public PyObject getBias$2(PyFrame frame, ThreadState ts) {
        frame.setline(126);
        PyString doc = GET_BIAS_DOC;
        frame.setline(128);
        // The key is str(devID) both here and in the store below, so lookup and insertion always
        // agree whatever type devID has.
        PyObject result = frame.getglobal("mpxUtilsHwInfoMgrs").__getattr__("has_key").__call__(ts, frame.getglobal("str").__call__(ts, frame.getlocal(0))).__not__();
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(129);
            // The manager is built from the shared pixelman object and the raw devID, not from its
            // string form.
            result = frame.getglobal("HwInfoItemMgr").__call__(ts, frame.getglobal("pixelman"), frame.getlocal(0));
            frame.getglobal("mpxUtilsHwInfoMgrs").__setitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0)), result);
            result = null;
        }

        frame.setline(130);
        result = frame.getglobal("mpxUtilsHwInfoMgrs").__getitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0))).__getattr__("getHwInfoItem").__call__(ts, HV_ITEM);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Writes the bias to the HV item as str(bias), so 50 is sent as "50" and 50.5 as "50.5". The
     * result of setHwInfoItem is kept in rc, but the caller always gets None.
     */
    public PyObject setBias$3(PyFrame frame, ThreadState ts) {
        frame.setline(133);
        PyString doc = SET_BIAS_DOC;
        frame.setline(135);
        PyObject result = frame.getglobal("mpxUtilsHwInfoMgrs").__getattr__("has_key").__call__(ts, frame.getglobal("str").__call__(ts, frame.getlocal(0))).__not__();
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(136);
            result = frame.getglobal("HwInfoItemMgr").__call__(ts, frame.getglobal("pixelman"), frame.getlocal(0));
            frame.getglobal("mpxUtilsHwInfoMgrs").__setitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0)), result);
            result = null;
        }

        frame.setline(137);
        result = frame.getglobal("mpxUtilsHwInfoMgrs").__getitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0))).__getattr__("setHwInfoItem").__call__(ts, HV_ITEM, frame.getglobal("str").__call__(ts, frame.getlocal(1)));
        frame.setlocal(2, result);
        result = null;
        frame.setline(138);
        result = Py.None;
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns the "Timepix clock" item through the same lazily cached manager that getBias uses.
     */
    public PyObject getTpxClock$4(PyFrame frame, ThreadState ts) {
        frame.setline(141);
        PyString doc = GET_TPX_CLOCK_DOC;
        frame.setline(143);
        PyObject result = frame.getglobal("mpxUtilsHwInfoMgrs").__getattr__("has_key").__call__(ts, frame.getglobal("str").__call__(ts, frame.getlocal(0))).__not__();
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(144);
            result = frame.getglobal("HwInfoItemMgr").__call__(ts, frame.getglobal("pixelman"), frame.getlocal(0));
            frame.getglobal("mpxUtilsHwInfoMgrs").__setitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0)), result);
            result = null;
        }

        frame.setline(145);
        result = frame.getglobal("mpxUtilsHwInfoMgrs").__getitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0))).__getattr__("getHwInfoItem").__call__(ts, TIMEPIX_CLOCK_ITEM);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Sends str(clock) to the "Timepix clock" item and, unlike setBias, returns whatever
     * setHwInfoItem returns.
     */
    public PyObject setTpxClock$5(PyFrame frame, ThreadState ts) {
        frame.setline(148);
        PyString doc = SET_TPX_CLOCK_DOC;
        frame.setline(150);
        PyObject result = frame.getglobal("mpxUtilsHwInfoMgrs").__getattr__("has_key").__call__(ts, frame.getglobal("str").__call__(ts, frame.getlocal(0))).__not__();
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(151);
            result = frame.getglobal("HwInfoItemMgr").__call__(ts, frame.getglobal("pixelman"), frame.getlocal(0));
            frame.getglobal("mpxUtilsHwInfoMgrs").__setitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0)), result);
            result = null;
        }

        frame.setline(152);
        result = frame.getglobal("mpxUtilsHwInfoMgrs").__getitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0))).__getattr__("setHwInfoItem").__call__(ts, TIMEPIX_CLOCK_ITEM, frame.getglobal("str").__call__(ts, frame.getlocal(1)));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns the "Data file name" item from the cached manager for devID.
     */
    public PyObject getFileDevFile$6(PyFrame frame, ThreadState ts) {
        frame.setline(155);
        PyString doc = GET_FILE_DEV_FILE_DOC;
        frame.setline(157);
        PyObject result = frame.getglobal("mpxUtilsHwInfoMgrs").__getattr__("has_key").__call__(ts, frame.getglobal("str").__call__(ts, frame.getlocal(0))).__not__();
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(158);
            result = frame.getglobal("HwInfoItemMgr").__call__(ts, frame.getglobal("pixelman"), frame.getlocal(0));
            frame.getglobal("mpxUtilsHwInfoMgrs").__setitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0)), result);
            result = null;
        }

        frame.setline(159);
        result = frame.getglobal("mpxUtilsHwInfoMgrs").__getitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0))).__getattr__("getHwInfoItem").__call__(ts, DATA_FILE_ITEM);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Passes file to the "Data file name" item as is, without the str conversion the bias and
     * clock setters apply, and returns the setter's result.
     */
    public PyObject setFileDevFile$7(PyFrame frame, ThreadState ts) {
        frame.setline(162);
        PyString doc = SET_FILE_DEV_FILE_DOC;
        frame.setline(164);
        PyObject result = frame.getglobal("mpxUtilsHwInfoMgrs").__getattr__("has_key").__call__(ts, frame.getglobal("str").__call__(ts, frame.getlocal(0))).__not__();
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(165);
            result = frame.getglobal("HwInfoItemMgr").__call__(ts, frame.getglobal("pixelman"), frame.getlocal(0));
            frame.getglobal("mpxUtilsHwInfoMgrs").__setitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0)), result);
            result = null;
        }

        frame.setline(166);
        result = frame.getglobal("mpxUtilsHwInfoMgrs").__getitem__(frame.getglobal("str").__call__(ts, frame.getlocal(0))).__getattr__("setHwInfoItem").__call__(ts, DATA_FILE_ITEM, frame.getlocal(1));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Builds a fresh DevInfo on every call, lets mpxCtrlGetDevInfo fill it and returns its
     * chipboardID. The return value of mpxCtrlGetDevInfo is not read.
     */
    public PyObject getChipID$8(PyFrame frame, ThreadState ts) {
        frame.setline(169);
        PyString doc = GET_CHIP_ID_DOC;
        frame.setline(170);
        PyObject result = frame.getglobal("DevInfo").__call__(ts);
        frame.setlocal(1, result);
        result = null;
        frame.setline(171);
        frame.getglobal("pixelman").__getattr__("mpxCtrlGetDevInfo").__call__(ts, frame.getlocal(0), frame.getlocal(1));
        frame.setline(172);
        result = frame.getlocal(1).__getattr__("chipboardID");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Same fill-in pattern as getChipID, but returns mpxType. setDAC and setThreshold compare
     * chipType against pixelman.MPX_MXR, MPX_3 and MPX_ORIG, so this value is the one to pass
     * them.
     */
    public PyObject getChipType$9(PyFrame frame, ThreadState ts) {
        frame.setline(175);
        PyString doc = GET_CHIP_TYPE_DOC;
        frame.setline(176);
        PyObject result = frame.getglobal("DevInfo").__call__(ts);
        frame.setlocal(1, result);
        result = null;
        frame.setline(177);
        frame.getglobal("pixelman").__getattr__("mpxCtrlGetDevInfo").__call__(ts, frame.getlocal(0), frame.getlocal(1));
        frame.setline(178);
        result = frame.getlocal(1).__getattr__("mpxType");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Blocks the calling thread until devID's flag is no longer 1, checking every 0.2 seconds with
     * no time limit, so it only returns once the callback has fired or another caller has changed
     * the flag.
     */
    public PyObject waitForAcqFinish$10(PyFrame frame, ThreadState ts) {
        frame.setline(182);
        PyString doc = WAIT_FOR_ACQ_FINISH_DOC;
        frame.setline(184);
        // The callback is registered only while the flag dictionary is empty. Finished flags are
        // reset to 0 rather than deleted, so after the first startAcq or wait the dictionary stays
        // non-empty and this module does not register the callback again.
        PyObject result = frame.getglobal("len").__call__(ts, frame.getglobal("jmpxctrluiAcqSerFinishedSet"))._eq(ZERO);
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(185);
            frame.getglobal("pixelman").__getattr__("registerCallback").__call__((ThreadState)ts, (PyObject)CALLBACK_SOURCE, (PyObject)ACQ_SER_FINISHED_CALLBACK, (PyObject)frame.getglobal("jmpxctrluiAcqSerFinished"), (PyObject)ZERO);
        }

        // If startAcq already armed the flag (1 or 2), it is kept so an early finish is not lost.
        // Otherwise the flag is set to 1 here. The flag is reset to 0 once the wait ends.
        frame.setline(187);
        PyObject pendingFlag = ONE;
        if (frame.getglobal("jmpxctrluiAcqSerFinishedSet").__getattr__("get").__call__(ts, frame.getlocal(0), ZERO)._eq(ZERO).__nonzero__()) {
            frame.getglobal("jmpxctrluiAcqSerFinishedSet").__setitem__(frame.getlocal(0), pendingFlag);
        }
        result = null;

        // Any value other than 1 ends the wait. Trace: startAcq stores 1, the loop sees 1 and
        // sleeps; the callback stores 2; the next check sees 2, stores 0 and returns None.
        do {
            frame.setline(188);
            result = frame.getglobal("jmpxctrluiAcqSerFinishedSet").__getitem__(frame.getlocal(0))._eq(ONE);
            cleared = null;
            if (!result.__nonzero__()) {
                // Resetting to 0 means a later AcqSerFinished for the same devID, without a new
                // startAcq or wait, fails the callback's equals-1 test and is ignored.
                frame.getglobal("jmpxctrluiAcqSerFinishedSet").__setitem__(frame.getlocal(0), ZERO);
                frame.f_lasti = -1;
                return Py.None;
            }

            frame.setline(189);
            // Sleeping between checks keeps the loop from spinning while the callback arrives on
            // another thread.
            frame.getglobal("time").__getattr__("sleep").__call__(ts, SLEEP_SECONDS);
        } while(true);
    }

    /**
     * Marks devID as waiting and then forwards to jmpxctrlui.StartAcq. Pair it with
     * waitForAcqFinish to block until the series ends.
     */
    public PyObject startAcq$11(PyFrame frame, ThreadState ts) {
        frame.setline(192);
        PyString doc = START_ACQ_DOC;
        frame.setline(193);
        // Registration happens before the flag is armed and before StartAcq, so the callback is in
        // place when the acquisition can first finish.
        if (frame.getglobal("len").__call__(ts, frame.getglobal("jmpxctrluiAcqSerFinishedSet"))._eq(ZERO).__nonzero__()) {
            frame.getglobal("pixelman").__getattr__("registerCallback").__call__((ThreadState)ts, (PyObject)CALLBACK_SOURCE, (PyObject)ACQ_SER_FINISHED_CALLBACK, (PyObject)frame.getglobal("jmpxctrluiAcqSerFinished"), (PyObject)ZERO);
        }
        // The flag is set to 1 before StartAcq is called, so a series that finishes very quickly
        // still finds 1 and is recorded as 2 instead of being ignored.
        frame.getglobal("jmpxctrluiAcqSerFinishedSet").__setitem__(frame.getlocal(0), ONE);
        frame.getglobal("jmpxctrlui").__getattr__("StartAcq").__call__(ts, frame.getlocal(0));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Changes one DAC by reading every DAC of the device into a short array, replacing entry
     * dacNum with value and writing the whole array back, so all other DACs keep the values just
     * read.
     */
    public PyObject setDAC$12(PyFrame frame, ThreadState ts) {
        frame.setline(200);
        PyString doc = SET_DAC_DOC;
        frame.setline(201);
        // dacCount defaults to TPX_COUNT 14 and is overridden only for MXR (15) or MPX3 (25). Any
        // other chipType keeps 14, which also equals ORIG_COUNT.
        PyObject result = frame.getglobal("TPX_COUNT");
        frame.setlocal(4, result);
        result = null;
        frame.setline(202);
        result = frame.getlocal(1)._eq(frame.getglobal("pixelman").__getattr__("MPX_MXR"));
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(203);
            result = frame.getglobal("MXR_COUNT");
            frame.setlocal(4, result);
            result = null;
        }

        frame.setline(204);
        result = frame.getlocal(1)._eq(frame.getglobal("pixelman").__getattr__("MPX_3"));
        cleared = null;
        if (result.__nonzero__()) {
            frame.setline(205);
            result = frame.getglobal("MPX3_COUNT");
            frame.setlocal(4, result);
            result = null;
        }

        frame.setline(207);
        // The array length must match the count passed to the device calls; for MPX3 both are 25.
        result = frame.getglobal("zeros").__call__(ts, frame.getlocal(4), DAC_TYPE_CODE);
        frame.setlocal(5, result);
        result = null;
        frame.setline(208);
        // mpxCtrlGetDACs fills dacs and returns a status code. The trailing 0 is passed through
        // unchanged to both the get and the set call.
        result = frame.getglobal("pixelman").__getattr__("mpxCtrlGetDACs").__call__(ts, frame.getlocal(0), frame.getlocal(5), frame.getlocal(4), ZERO);
        frame.setlocal(6, result);
        result = null;
        frame.setline(209);
        // A nonzero status stops the script: sys.exit raises SystemExit with a message such as
        // "Could not get DACs: -3" for rc -3, and nothing here catches it, so the caller sees it.
        result = frame.getlocal(6)._ne(ZERO);
        cleared = null;
        if (result.__nonzero__()) {
            frame.setline(210);
            frame.getglobal("sys").__getattr__("exit").__call__(ts, GET_DACS_ERROR._add(frame.getglobal("str").__call__(ts, frame.getlocal(6))));
        }

        frame.setline(212);
        result = frame.getlocal(3);
        // dacNum must be a valid index for this chip's table, below dacCount, and value is stored
        // in a signed 16-bit element because of the 'h' type code.
        frame.getlocal(5).__setitem__(frame.getlocal(2), result);
        result = null;
        frame.setline(213);
        // The full array goes back to the device, including the entries that were only read, so
        // the read and the write must use the same dacCount.
        result = frame.getglobal("pixelman").__getattr__("mpxCtrlSetDACs").__call__(ts, frame.getlocal(0), frame.getlocal(5), frame.getlocal(4), ZERO);
        frame.setlocal(6, result);
        result = null;
        frame.setline(214);
        result = frame.getlocal(6)._ne(ZERO);
        cleared = null;
        if (result.__nonzero__()) {
            frame.setline(215);
            frame.getglobal("sys").__getattr__("exit").__call__(ts, SET_DAC_ERROR._add(frame.getglobal("str").__call__(ts, frame.getlocal(6))));
        }

        frame.setline(216);
        result = Py.None;
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Sets the threshold DAC for the chip type. Example: chipType equal to pixelman.MPX_3 and
     * value 100 gives a 25-entry array with entry 0 (MPX3_TH0) set to 100; MPX_ORIG gives 14
     * entries with entry 8 (ORIG_VTHL) changed; MXR uses 15 entries and index 6.
     */
    public PyObject setThreshold$13(PyFrame frame, ThreadState ts) {
        frame.setline(222);
        PyString doc = SET_THRESHOLD_DOC;
        frame.setline(223);
        // Defaults are the TPX table size 14 and TPX_THLFINE at index 6; they stay in force when
        // chipType matches none of the three tests below.
        PyObject result = frame.getglobal("TPX_COUNT");
        frame.setlocal(3, result);
        result = null;
        frame.setline(224);
        result = frame.getglobal("TPX_THLFINE");
        frame.setlocal(4, result);
        result = null;
        frame.setline(226);
        // The three chip tests are separate ifs, not an else chain, so every test runs and the
        // last one that matches decides dacCount and thlIdx.
        result = frame.getlocal(1)._eq(frame.getglobal("pixelman").__getattr__("MPX_MXR"));
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(227);
            result = frame.getglobal("MXR_COUNT");
            frame.setlocal(3, result);
            result = null;
            frame.setline(228);
            result = frame.getglobal("MXR_THLFINE");
            frame.setlocal(4, result);
            result = null;
        }

        frame.setline(229);
        result = frame.getlocal(1)._eq(frame.getglobal("pixelman").__getattr__("MPX_3"));
        cleared = null;
        if (result.__nonzero__()) {
            frame.setline(230);
            result = frame.getglobal("MPX3_COUNT");
            frame.setlocal(3, result);
            result = null;
            frame.setline(231);
            result = frame.getglobal("MPX3_TH0");
            frame.setlocal(4, result);
            result = null;
        }

        frame.setline(232);
        result = frame.getlocal(1)._eq(frame.getglobal("pixelman").__getattr__("MPX_ORIG"));
        cleared = null;
        if (result.__nonzero__()) {
            frame.setline(233);
            result = frame.getglobal("ORIG_COUNT");
            frame.setlocal(3, result);
            result = null;
            frame.setline(234);
            result = frame.getglobal("ORIG_VTHL");
            frame.setlocal(4, result);
            result = null;
        }

        frame.setline(236);
        // From here on the steps are the same read, modify and write-back sequence as in setDAC,
        // with thlIdx as the index.
        result = frame.getglobal("zeros").__call__(ts, frame.getlocal(3), DAC_TYPE_CODE);
        frame.setlocal(5, result);
        result = null;
        frame.setline(237);
        result = frame.getglobal("pixelman").__getattr__("mpxCtrlGetDACs").__call__(ts, frame.getlocal(0), frame.getlocal(5), frame.getlocal(3), ZERO);
        frame.setlocal(6, result);
        result = null;
        frame.setline(238);
        // A failed read stops the script with SystemExit before anything is written to the device.
        result = frame.getlocal(6)._ne(ZERO);
        cleared = null;
        if (result.__nonzero__()) {
            frame.setline(239);
            frame.getglobal("sys").__getattr__("exit").__call__(ts, GET_DACS_ERROR._add(frame.getglobal("str").__call__(ts, frame.getlocal(6))));
        }

        frame.setline(241);
        result = frame.getlocal(2);
        frame.getlocal(5).__setitem__(frame.getlocal(4), result);
        result = null;
        frame.setline(242);
        result = frame.getglobal("pixelman").__getattr__("mpxCtrlSetDACs").__call__(ts, frame.getlocal(0), frame.getlocal(5), frame.getlocal(3), ZERO);
        frame.setlocal(6, result);
        result = null;
        frame.setline(243);
        // A failed write likewise raises SystemExit, carrying the status code in its message.
        result = frame.getlocal(6)._ne(ZERO);
        cleared = null;
        if (result.__nonzero__()) {
            frame.setline(244);
            frame.getglobal("sys").__getattr__("exit").__call__(ts, SET_DAC_ERROR._add(frame.getglobal("str").__call__(ts, frame.getlocal(6))));
        }

        frame.setline(245);
        result = Py.None;
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns the frame ID of the last frame of the last finished acquisition series: it asks how
     * many frames were filled, then asks for the ID of the frame just before that count.
     */
    public PyObject getLastAcqFrameID$14(PyFrame frame, ThreadState ts) {
        frame.setline(248);
        PyString doc = GET_LAST_ACQ_FRAME_ID_DOC;
        frame.setline(249);
        // frameFilled is a one-element long array that mpxCtrlGetAcqInfo fills with the number of
        // frames; frameID is a one-element int array that receives the ID.
        PyObject result = frame.getglobal("zeros").__call__(ts, ONE, LONG_CODE);
        frame.setlocal(1, result);
        result = null;
        frame.setline(250);
        result = frame.getglobal("zeros").__call__(ts, ONE, INT_CODE);
        frame.setlocal(2, result);
        result = null;
        frame.setline(252);
        // Only the fifth argument, frameFilled, is requested; the three None arguments leave the
        // other outputs of mpxCtrlGetAcqInfo unrequested.
        result = frame.getglobal("pixelman").__getattr__("mpxCtrlGetAcqInfo").__call__(ts, new PyObject[]{frame.getlocal(0), frame.getglobal("None"), frame.getglobal("None"), frame.getglobal("None"), frame.getlocal(1)});
        frame.setlocal(3, result);
        result = null;
        frame.setline(253);
        result = frame.getlocal(3)._ne(ZERO);
        PyObject cleared = null;
        if (result.__nonzero__()) {
            frame.setline(254);
            frame.getglobal("sys").__getattr__("exit").__call__(ts, GET_ACQ_INFO_ERROR._add(frame.getglobal("str").__call__(ts, frame.getlocal(3))));
        }

        frame.setline(256);
        // The index is frameFilled[0] minus 1, the last zero-based frame. With 10 filled frames it
        // asks for frame 9; with 0 filled frames the index passed is -1.
        result = frame.getglobal("pixelman").__getattr__("mpxCtrlGetFrameID").__call__(ts, frame.getlocal(0), frame.getlocal(1).__getitem__(ZERO)._sub(ONE), frame.getlocal(2));
        frame.setlocal(3, result);
        result = null;
        frame.setline(257);
        result = frame.getlocal(3)._ne(ZERO);
        cleared = null;
        if (result.__nonzero__()) {
            frame.setline(258);
            frame.getglobal("sys").__getattr__("exit").__call__(ts, GET_FRAME_ID_ERROR._add(frame.getglobal("str").__call__(ts, frame.getlocal(3))));
        }

        frame.setline(260);
        // Returns the single element of frameID rather than the array itself.
        result = frame.getlocal(2).__getitem__(ZERO);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Creates every constant the module needs and one PyCode per function, then keeps this
     * instance in self so each PyCode calls back into it through call_function.
     */
    public mpxutils$py(String filename) {
        self = this;
        GET_BIAS_DOC = PyString.fromInterned("Gets Bias value from device");
        SET_FILE_DEV_FILE_DOC = PyString.fromInterned("Sets File Device file name or directory. In HW specific it is the FileName parameter");
        SET_TPX_CLOCK_DOC = PyString.fromInterned("Sets Timepix Clock to device");
        WAIT_FOR_ACQ_FINISH_DOC = PyString.fromInterned("Waits fro the acquisition started from jmpxctrlui.StartAcq() function is finished.\n    Used to block script execution until acquisition is finished.");
        ACQ_SER_FINISHED_CALLBACK = PyString.fromInterned("AcqSerFinished");
        SET_DAC_ERROR = PyString.fromInterned("Could not set DACs: ");
        SET_DAC_DOC = PyString.fromInterned("Set DAC value to the device\n    chipType - type of the connected chip (1=MPX_ORIG, 2=MPX_MXR, 3=MPX_TPX, 4=MPX_3\")\n    dacNum - index of the DAC to be changed (constants such as mpxutils.MXR_THLFINE, mpxutils.MPX3_TH1, ...) \n    value - value of the DAC (same as in Dac Panel)\n    ");
        GET_FILE_DEV_FILE_DOC = PyString.fromInterned("Gets current file name or directory from File Device. In HW specific FileName parameter");
        GET_LAST_ACQ_FRAME_ID_DOC = PyString.fromInterned("Gets Frame ID of last frame in last finished acquisition series measured by the device");
        START_ACQ_DOC = PyString.fromInterned("Calls jmpxctrlui.StartAcq() fucntion and starts acqusition in specified device");
        GET_CHIP_TYPE_DOC = PyString.fromInterned("Gets type of the connected chip. 1=MPX_ORIG, 2=MPX_MXR, 3=MPX_TPX, 4=MPX_3");
        GET_ACQ_INFO_ERROR = PyString.fromInterned("Could not get acq info: ");
        SET_BIAS_DOC = PyString.fromInterned("Sets Bias voltage to device");
        HV_ITEM = PyString.fromInterned("HV");
        GET_CHIP_ID_DOC = PyString.fromInterned("Gets chipboard ID of the conencted chip. String such as: G02-W0082");
        DATA_FILE_ITEM = PyString.fromInterned("Data file name");
        GET_FRAME_ID_ERROR = PyString.fromInterned("Could not get frame id: ");
        TIMEPIX_CLOCK_ITEM = PyString.fromInterned("Timepix clock");
        TWENTY_FIVE = Py.newInteger(25);
        TWENTY_FOUR = Py.newInteger(24);
        TWENTY_THREE = Py.newInteger(23);
        TWENTY_TWO = Py.newInteger(22);
        TWENTY_ONE = Py.newInteger(21);
        TWENTY = Py.newInteger(20);
        NINETEEN = Py.newInteger(19);
        EIGHTEEN = Py.newInteger(18);
        SEVENTEEN = Py.newInteger(17);
        SIXTEEN = Py.newInteger(16);
        FIFTEEN = Py.newInteger(15);
        FOURTEEN = Py.newInteger(14);
        LONG_CODE = PyString.fromInterned("l");
        THIRTEEN = Py.newInteger(13);
        CALLBACK_SOURCE = PyString.fromInterned("jmpxctrlui");
        TWELVE = Py.newInteger(12);
        ELEVEN = Py.newInteger(11);
        INT_CODE = PyString.fromInterned("i");
        TEN = Py.newInteger(10);
        SOURCE_PATH = PyString.fromInterned("scripts\\lib\\mpxutils.py");
        JDEVICE_SPECIFIC_NAME = PyString.fromInterned("jdevicespecific");
        DAC_TYPE_CODE = PyString.fromInterned("h");
        NINE = Py.newInteger(9);
        EIGHT = Py.newInteger(8);
        SET_THRESHOLD_DOC = PyString.fromInterned("Sets detector threshold DAC. Automaticaly chooses corret DAC index according to detector type\n    chipType - type of the connected chip (1=MPX_ORIG, 2=MPX_MXR, 3=MPX_TPX, 4=MPX_3\")\n    value - value of the threshold (same as in Dac Panel)\n    ");
        SEVEN = Py.newInteger(7);
        SIX = Py.newInteger(6);
        FIVE = Py.newInteger(5);
        FOUR = Py.newInteger(4);
        GET_DACS_ERROR = PyString.fromInterned("Could not get DACs: ");
        THREE = Py.newInteger(3);
        TWO = Py.newInteger(2);
        ONE = Py.newInteger(1);
        SLEEP_SECONDS = Py.newFloat(0.2);
        ZERO = Py.newInteger(0);
        GET_TPX_CLOCK_DOC = PyString.fromInterned("Gets value of Timepix Clock in MHz from devic");
        MODULE_DOC = PyString.fromInterned("\nModule with often used constants and function with medipix devices.\n");
        // The module body takes no arguments and uses index 0, the first case in call_function.
        f$0 = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
        // Each varnames array lists the parameters first and the other locals after them; the
        // leading count says how many are parameters. For example setDAC takes 4 of its 7 names
        // (devID, chipType, dacNum, value), and dacCount, dacs and rc are locals.
        String[] varnames = new String[]{"callbackParam", "userData"};
        jmpxctrluiAcqSerFinished$1 = Py.newCode(2, varnames, filename, "jmpxctrluiAcqSerFinished", 121, false, false, self, 1, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID"};
        getBias$2 = Py.newCode(1, varnames, filename, "getBias", 125, false, false, self, 2, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID", "bias", "rc"};
        setBias$3 = Py.newCode(2, varnames, filename, "setBias", 132, false, false, self, 3, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID"};
        getTpxClock$4 = Py.newCode(1, varnames, filename, "getTpxClock", 140, false, false, self, 4, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID", "clock"};
        setTpxClock$5 = Py.newCode(2, varnames, filename, "setTpxClock", 147, false, false, self, 5, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID"};
        getFileDevFile$6 = Py.newCode(1, varnames, filename, "getFileDevFile", 154, false, false, self, 6, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID", "file"};
        setFileDevFile$7 = Py.newCode(2, varnames, filename, "setFileDevFile", 161, false, false, self, 7, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID", "devInfo"};
        // getChipID takes one argument; devInfo is only a local, so the count is 1 although two
        // names are listed.
        getChipID$8 = Py.newCode(1, varnames, filename, "getChipID", 168, false, false, self, 8, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID", "devInfo"};
        getChipType$9 = Py.newCode(1, varnames, filename, "getChipType", 174, false, false, self, 9, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID"};
        waitForAcqFinish$10 = Py.newCode(1, varnames, filename, "waitForAcqFinish", 180, false, false, self, 10, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID"};
        startAcq$11 = Py.newCode(1, varnames, filename, "startAcq", 191, false, false, self, 11, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID", "chipType", "dacNum", "value", "dacCount", "dacs", "rc"};
        setDAC$12 = Py.newCode(4, varnames, filename, "setDAC", 195, false, false, self, 12, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID", "chipType", "value", "dacCount", "thlIdx", "dacs", "rc"};
        setThreshold$13 = Py.newCode(3, varnames, filename, "setThreshold", 218, false, false, self, 13, (String[])null, (String[])null, 0, 4097);
        varnames = new String[]{"devID", "frameFilled", "frameID", "rc"};
        getLastAcqFrameID$14 = Py.newCode(1, varnames, filename, "getLastAcqFrameID", 247, false, false, self, 14, (String[])null, (String[])null, 0, 4097);
    }

    /**
     * Gives the runtime the module body so importing or running the module executes f$0.
     */
    public PyCode getMain() {
        return f$0;
    }

    /**
     * Runs the module as a main program by wrapping its body in a simple bootstrap and handing the
     * command-line arguments to the runtime.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new mpxutils$py("mpxutils$py").getMain()), args);
    }

    /**
     * Returns a bootstrap that builds this class by reflection through its constructor taking a
     * file name.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(mpxutils$py.class);
    }

    /**
     * Dispatches a call by the index stored in each PyCode; the cases must stay in step with the
     * indices given in the constructor. An index outside 0 to 14 returns null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState state) {
        switch (index) {
            case 0:
                return this.f$0(frame, state);
            case 1:
                return this.jmpxctrluiAcqSerFinished$1(frame, state);
            case 2:
                return this.getBias$2(frame, state);
            case 3:
                return this.setBias$3(frame, state);
            case 4:
                return this.getTpxClock$4(frame, state);
            case 5:
                return this.setTpxClock$5(frame, state);
            case 6:
                return this.getFileDevFile$6(frame, state);
            case 7:
                return this.setFileDevFile$7(frame, state);
            case 8:
                return this.getChipID$8(frame, state);
            case 9:
                return this.getChipType$9(frame, state);
            case 10:
                return this.waitForAcqFinish$10(frame, state);
            case 11:
                return this.startAcq$11(frame, state);
            case 12:
                return this.setDAC$12(frame, state);
            case 13:
                return this.setThreshold$13(frame, state);
            case 14:
                return this.getLastAcqFrameID$14(frame, state);
            default:
                return null;
        }
    }
}
