/*
 * Wraps the native frame functions held in the global pixelman in a Python module that runs on the
 * Jython runtime. Module functions create, load, count and time frames, and the MpxFrame class
 * keeps one frame's ID, dimensions and type and gives access to its pixels and attributes. The
 * constructor builds every constant and one code object per function. module$0 then imports names,
 * binds pixelman and defines the functions and the class, and call_function routes each code
 * object's index to its Java method. Native calls return results through one-element jarray
 * out-parameters plus a return code, and most functions raise on a non-zero code. get() and put()
 * work only between lock() and unlock() or close().
 */
import java.util.Arrays;

import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyInteger;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.core.ThreadState;
import org.python.core.imp;

/**
 * The runtime reads these annotations when it loads the class; nothing in this class reads them
 * itself.
 */
@APIVersion(32)
@MTime(1395651524000L)
public class mpxframe$py extends PyFunctionTable implements PyRunnable {
    /**
     * Set by the constructor to the instance being built and passed to every Py.newCode call, so
     * each code object dispatches back into this table's call_function; constructing another
     * instance replaces it.
     */
    static mpxframe$py self;
    /**
     * Return code that getAttrib tolerates on its first read and answers by reallocating the
     * buffer to the size just reported; every other non-zero code there raises.
     */
    static PyInteger INT_M4;
    /**
     * Starting byte capacity of getAttrib's probe buffer, also written into its size out-array so
     * the native call learns how much room it has.
     */
    static PyInteger INT_1024;
    /**
     * Default width and height for createFrame, so createFrame('x') asks for a 256 by 256 frame.
     */
    static PyInteger INT_256;
    /**
     * Bytes per double: the value of SIZE_OF_DOUBLE, and the capacity of the direct buffers that
     * getStartTime and getAcqTime read one double from.
     */
    static PyInteger INT_8;
    /**
     * Bytes per short, the value of SIZE_OF_I16 that lock() divides by for I16 frames.
     */
    static PyInteger INT_2;
    /**
     * Bytes per int, the value of SIZE_OF_U32 that lock() divides by for U32 frames.
     */
    static PyInteger INT_4;
    /**
     * Length of every out-parameter array from zeros, and the attribute count at which getAttrib
     * returns a single value instead of a sequence.
     */
    static PyInteger INT_1;
    /**
     * Success code that each rc is compared against, the slot index read from each out-array, and
     * the reset value used by the class defaults and by close().
     */
    static PyInteger INT_0;
    /**
     * Passed unchanged as the fourth argument of getLockedFrameBuff in lock().
     */
    static PyInteger INT_2000;
    static PyString FILE_NAME;
    /**
     * MODULE_DOC and the DOC_ fields below become the __doc__ of the module, function or method
     * they are passed to when that object is built.
     */
    static PyString MODULE_DOC;
    static PyString CREATOR_JSCRIPTING;
    static PyString DOC_CREATE_FRAME;
    /**
     * ERR_ fields are message prefixes: the raising code appends str(rc), or the attribute name,
     * ERR_ATTRIB_TYPE_RC and str(rc), before building the exception.
     */
    static PyString ERR_CREATE_FRAME;
    static PyString ERR_SET_FRAME_NAME;
    static PyString DOC_LOAD_FROM_ID;
    static PyString DOC_LOAD_FROM_FILE;
    static PyString ERR_LOAD_FROM_FILE;
    static PyString DOC_GET_FRAME_COUNT;
    static PyString ERR_FILE_NAME_NONE;
    static PyString ERR_GET_FRAME_COUNT;
    static PyString DOC_GET_ACQ_FRAME;
    static PyString ERR_GET_ACQ_FRAME;
    static PyString DOC_GET_LAST_ACQ_FRAME;
    static PyString DOC_GET_START_TIME;
    /**
     * TYPECODE_ fields are jarray typecodes that pick the Java element type of arrays made by
     * zeros and array: 'l' long, 'i' int, 'h' short, 'f' float, 'd' double, 'c' char, 'b' byte,
     * 'z' boolean.
     */
    static PyString TYPECODE_LONG;
    static PyString ERR_GET_START_TIME;
    static PyString DOC_GET_ACQ_TIME;
    static PyString ERR_GET_ACQ_TIME;
    static PyString DOC_MPX_FRAME;
    static PyString ERR_LOCKED_BUFFER_SIZE;
    static PyString ERR_LOCKED_BUFFER_TYPE;
    static PyString ERR_MPX_LOAD_FROM_FILE;
    static PyString DOC_LOCK;
    static PyString ERR_LOCK;
    static PyString DOC_UNLOCK;
    static PyString DOC_GET;
    static PyString ERR_NOT_LOCKED;
    static PyString ERR_GET_NOT_LOADED;
    static PyString DOC_PUT;
    static PyString ERR_PUT_NOT_LOADED;
    static PyString DOC_GET_PIXEL_COUNT;
    static PyString DOC_GET_TYPE;
    static PyString DOC_GET_NAME;
    static PyString ERR_GET_NAME;
    static PyString DOC_GET_BUFFER;
    static PyString DOC_CLOSE;
    static PyString ERR_CLOSE;
    static PyString DOC_GET_DATA_COPY;
    static PyString ERR_GET_FRAME_SIZE;
    static PyString ERR_GET_FRAME_DATA;
    static PyString DOC_ADD_ATTRIB;
    static PyString TYPECODE_BYTE;
    static PyString DOC_SET_ATTRIB;
    static PyString ERR_SET_ATTRIB;
    /**
     * Closes the quoted attribute name and introduces the code; for name gain and rc -2 setAttrib
     * raises with the text MpxFrame.setFrameAttrib: Could not set frame attributte "gain" type:
     * rc=-2.
     */
    static PyString ERR_ATTRIB_TYPE_RC;
    static PyString DOC_GET_ATTRIB;
    static PyString ERR_GET_ATTRIB;
    static PyString TYPECODE_BOOL;
    static PyString TYPECODE_DOUBLE;
    static PyString TYPECODE_FLOAT;
    static PyString TYPECODE_SHORT;
    static PyString TYPECODE_CHAR;
    static PyString TYPECODE_INT;
    static PyString ERR_UNKNOWN_ATTRIB_TYPE;
    /**
     * Each PyCode is built in the constructor with an index that call_function maps back to the
     * Java method with the same suffix. module$0 runs the module body, MpxFrame$9 the class body,
     * and toBool$29 to toByte$38 are the one-line converters that getAttrBuffer maps over
     * attribute data.
     */
    static PyCode module$0;
    static PyCode createFrame$1;
    static PyCode loadFromID$2;
    static PyCode loadFromFile$3;
    static PyCode getFrameCount$4;
    static PyCode getAcqFrame$5;
    static PyCode getLastAcqFrame$6;
    static PyCode getStartTime$7;
    static PyCode getAcqTime$8;
    static PyCode MpxFrame$9;
    static PyCode __init__$10;
    static PyCode loadFromID$11;
    static PyCode loadFromFile$12;
    static PyCode lock$13;
    static PyCode unlock$14;
    static PyCode get$15;
    static PyCode put$16;
    static PyCode getPixelCount$17;
    static PyCode getWidth$18;
    static PyCode getHeight$19;
    static PyCode getType$20;
    static PyCode getName$21;
    static PyCode getBuffer$22;
    static PyCode close$23;
    static PyCode getDataCopy$24;
    static PyCode addAttrib$25;
    static PyCode setAttrib$26;
    static PyCode getAttrib$27;
    static PyCode getAttrBuffer$28;
    static PyCode toBool$29;
    static PyCode toDouble$30;
    static PyCode toFloat$31;
    static PyCode toI16$32;
    static PyCode toI32$33;
    static PyCode toI64$34;
    static PyCode toU16$35;
    static PyCode toU32$36;
    static PyCode toU64$37;
    static PyCode toByte$38;

    /**
     * Runs the module body once at import: it imports Java and Python names into the module
     * namespace, fetches the native function object, sets the size constants, then binds each
     * module function and the MpxFrame class. Every function below looks these names up as globals
     * when it is called, so all of them must exist before any function runs; a failing import or
     * getPixelmanFuncs call stops the module from loading at all.
     */
    public PyObject module$0(PyFrame frame, ThreadState state) {
        frame.setglobal("__doc__", MODULE_DOC);
        frame.setline(3);
        frame.setline(4);
        String[] jarrayNames = new String[2];
        jarrayNames[0] = "array";
        jarrayNames[1] = "zeros";
        // importFrom returns objects in the same order as the names array, so slot 0 is array and
        // slot 1 is zeros; reordering one list without the other binds the wrong object to each
        // name.
        PyObject[] jarrayImports = imp.importFrom("jarray", jarrayNames, frame, -1);
        frame.setlocal("array", jarrayImports[0]);
        frame.setlocal("zeros", jarrayImports[1]);
        frame.setline(5);
        String[] langNames = new String[1];
        langNames[0] = "String";
        // String is used only by getName, where zeros(1, String) makes a one-slot Java String
        // array as an out-parameter.
        frame.setlocal("String", imp.importFrom("java.lang", langNames, frame, -1)[0]);
        frame.setline(6);
        String[] sharedNames = new String[1];
        sharedNames[0] = "SharedFuncsNative";
        frame.setlocal("SharedFuncsNative", imp.importFrom("cz.renvelin.pixelman.shared", sharedNames, frame, -1)[0]);
        frame.setline(7);
        String[] structNames = new String[2];
        structNames[0] = "DataTypes";
        structNames[1] = "ByteBufferRef";
        // DataTypes supplies TYPE_DOUBLE for createFrame's default and for getDataCopy's request;
        // ByteBufferRef is the holder that lock() hands to getLockedFrameBuff.
        PyObject[] structImports = imp.importFrom("cz.renvelin.jplugininterface.structs", structNames, frame, -1);
        frame.setlocal("DataTypes", structImports[0]);
        frame.setlocal("ByteBufferRef", structImports[1]);
        frame.setline(8);
        String[] loaderNames = new String[1];
        loaderNames[0] = "Main";
        frame.setlocal("Main", imp.importFrom("cz.renvelin.pixelman.jmpxloader", loaderNames, frame, -1)[0]);
        frame.setline(9);
        // These wrapper types build typed holders in getAttrib and getAttrBuffer; Parameters turns
        // a one-item list of such a holder into an object that exposes a buffer, getParams() and
        // the values.
        String[] bufferNames = new String[14];
        bufferNames[0] = "Parameters";
        bufferNames[1] = "BOOL";
        bufferNames[2] = "DOUBLE";
        bufferNames[3] = "I16";
        bufferNames[4] = "U16";
        bufferNames[5] = "I32";
        bufferNames[6] = "U32";
        bufferNames[7] = "STRING";
        bufferNames[8] = "BYTE";
        bufferNames[9] = "CHAR";
        bufferNames[10] = "FLOAT";
        bufferNames[11] = "UCHAR";
        bufferNames[12] = "I64";
        bufferNames[13] = "U64";
        PyObject[] bufferImports = imp.importFrom("cz.renvelin.pixelman.shared.buffersutils", bufferNames, frame, -1);
        frame.setlocal("Parameters", bufferImports[0]);
        frame.setlocal("BOOL", bufferImports[1]);
        frame.setlocal("DOUBLE", bufferImports[2]);
        frame.setlocal("I16", bufferImports[3]);
        frame.setlocal("U16", bufferImports[4]);
        frame.setlocal("I32", bufferImports[5]);
        frame.setlocal("U32", bufferImports[6]);
        frame.setlocal("STRING", bufferImports[7]);
        frame.setlocal("BYTE", bufferImports[8]);
        frame.setlocal("CHAR", bufferImports[9]);
        frame.setlocal("FLOAT", bufferImports[10]);
        frame.setlocal("UCHAR", bufferImports[11]);
        frame.setlocal("I64", bufferImports[12]);
        frame.setlocal("U64", bufferImports[13]);
        frame.setline(10);
        String[] nioNames = new String[2];
        nioNames[0] = "ByteBuffer";
        nioNames[1] = "ByteOrder";
        // Every direct buffer in the module is switched to ByteOrder.nativeOrder() before a typed
        // view is taken from it.
        PyObject[] nioImports = imp.importFrom("java.nio", nioNames, frame, -1);
        frame.setlocal("ByteBuffer", nioImports[0]);
        frame.setlocal("ByteOrder", nioImports[1]);
        frame.setline(11);
        frame.setlocal("sys", imp.importOne("sys", frame, -1));
        frame.setline(12);
        frame.setlocal("time", imp.importOne("time", frame, -1));
        frame.setline(13);
        // mpxutils supplies the TYPE_ constants compared in lock(), getAttrib and getAttrBuffer,
        // and the getLastAcqFrameID helper.
        frame.setlocal("pixelman_regfuncs", imp.importOne("pixelman_regfuncs", frame, -1));
        frame.setline(14);
        frame.setlocal("mpxutils", imp.importOne("mpxutils", frame, -1));
        frame.setline(16);
        // The object returned here is the target of every native call in the module (createFrame,
        // loadFrame, getFrameAttrib, getLockedFrameBuff and the rest); it is fetched once at
        // import and shared by all frames and functions.
        frame.setlocal("pixelman",
                frame.getname("Main").__getattr__("mMainClass").__getattr__("getPixelmanFuncs").__call__(state));
        frame.setline(17);
        // Element sizes in bytes: lock() divides the locked byte count by them and getDataCopy
        // multiplies by SIZE_OF_DOUBLE; SIZE_OF_I16 and SIZE_OF_U32 must match the short and int
        // views that lock() picks.
        frame.setlocal("SIZE_OF_DOUBLE", INT_8);
        frame.setline(18);
        frame.setlocal("SIZE_OF_I16", INT_2);
        frame.setline(19);
        frame.setlocal("SIZE_OF_U32", INT_4);
        frame.setline(22);
        // defaults: frameType, width, height, creator
        PyObject[] createFrameDefaults = new PyObject[4];
        createFrameDefaults[0] = frame.getname("DataTypes").__getattr__("TYPE_DOUBLE");
        createFrameDefaults[1] = INT_256;
        createFrameDefaults[2] = INT_256;
        createFrameDefaults[3] = CREATOR_JSCRIPTING;
        // The four defaults bind to the last four of createFrame's five parameters, so frameName
        // is the only required argument and the call runs createFrame$1 through index 1 of
        // call_function.
        frame.setlocal("createFrame", new PyFunction(frame.f_globals, createFrameDefaults, createFrame$1, DOC_CREATE_FRAME));
        frame.setline(37);
        // lockData defaults to False, so the module-level loadFromID returns an unlocked frame
        // unless the caller asks otherwise.
        PyObject[] loadFromIDDefaults = new PyObject[1];
        loadFromIDDefaults[0] = frame.getname("False");
        frame.setlocal("loadFromID", new PyFunction(frame.f_globals, loadFromIDDefaults, loadFromID$2, DOC_LOAD_FROM_ID));
        frame.setline(46);
        // Only lockData has a default here: frameFile and index must both be given.
        PyObject[] loadFromFileDefaults = new PyObject[1];
        loadFromFileDefaults[0] = frame.getname("False");
        frame.setlocal("loadFromFile", new PyFunction(frame.f_globals, loadFromFileDefaults, loadFromFile$3, DOC_LOAD_FROM_FILE));
        frame.setline(59);
        // Py.EmptyObjects means no defaults, so every parameter of the function is required.
        PyObject[] getFrameCountDefaults = Py.EmptyObjects;
        frame.setlocal("getFrameCount", new PyFunction(frame.f_globals, getFrameCountDefaults, getFrameCount$4, DOC_GET_FRAME_COUNT));
        frame.setline(69);
        PyObject[] getAcqFrameDefaults = Py.EmptyObjects;
        frame.setlocal("getAcqFrame", new PyFunction(frame.f_globals, getAcqFrameDefaults, getAcqFrame$5, DOC_GET_ACQ_FRAME));
        frame.setline(78);
        PyObject[] getLastAcqFrameDefaults = Py.EmptyObjects;
        frame.setlocal("getLastAcqFrame", new PyFunction(frame.f_globals, getLastAcqFrameDefaults, getLastAcqFrame$6, DOC_GET_LAST_ACQ_FRAME));
        frame.setline(83);
        PyObject[] getStartTimeDefaults = Py.EmptyObjects;
        frame.setlocal("getStartTime", new PyFunction(frame.f_globals, getStartTimeDefaults, getStartTime$7, DOC_GET_START_TIME));
        frame.setline(94);
        PyObject[] getAcqTimeDefaults = Py.EmptyObjects;
        frame.setlocal("getAcqTime", new PyFunction(frame.f_globals, getAcqTimeDefaults, getAcqTime$8, DOC_GET_ACQ_TIME));
        frame.setline(106);
        PyObject[] mpxFrameBases = Py.EmptyObjects;
        // Py.makeClass runs MpxFrame$9 to fill the class namespace and creates MpxFrame with no
        // base classes.
        frame.setlocal("MpxFrame", Py.makeClass("MpxFrame", mpxFrameBases, MpxFrame$9));
        Arrays.fill(mpxFrameBases, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    // locals: 0 frameName, 1 frameType, 2 width, 3 height, 4 creator, 5 frameID, 6 rc, 7 frame
    public PyObject createFrame$1(PyFrame frame, ThreadState state) {
        // Creates a native frame, names it and returns a new MpxFrame loaded from it. The steps
        // run in order: the ID out-array, the native createFrame with FCREATE_ZERO or'ed with the
        // frame type, an rc check, setFrameName on the new ID, a second rc check, then
        // MpxFrame().loadFromID(id) with lockData left False, so the returned object is unlocked.
        frame.setline(23);
        frame.setline(24);
        // A one-element int array serves as an out-parameter: the native call writes the new
        // frame's ID into slot 0, which later steps read.
        frame.setlocal(5, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_INT));
        frame.setline(25);
        PyObject createFunc = frame.getglobal("pixelman").__getattr__("createFrame");
        PyObject[] createArgs = new PyObject[5];
        createArgs[0] = frame.getlocal(5);
        createArgs[1] = frame.getlocal(2);
        createArgs[2] = frame.getlocal(3);
        // The creation flags are FCREATE_ZERO combined by bitwise OR with frameType, so the type
        // travels in the same flags value as the creation option.
        createArgs[3] = frame.getglobal("pixelman").__getattr__("FCREATE_ZERO")._or(frame.getlocal(1));
        createArgs[4] = CREATOR_JSCRIPTING;
        frame.setlocal(6, createFunc.__call__(state, createArgs));
        frame.setline(26);
        // Any non-zero rc stops before naming; with rc -3 the message reads createFrame(): Cannot
        // create frame: -3.
        PyObject createFailed = frame.getlocal(6)._ne(INT_0);
        if (createFailed.__nonzero__()) {
            frame.setline(27);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_CREATE_FRAME)._add(frame.getglobal("str").__call__(state, frame.getlocal(6)))));
        }
        frame.setline(29);
        // rc is reused for the naming call, which receives the ID from slot 0 and frameName
        // exactly as passed.
        frame.setlocal(6,
                frame.getglobal("pixelman").__getattr__("setFrameName")
                .__call__(state, frame.getlocal(5).__getitem__(INT_0), frame.getlocal(0)));
        frame.setline(30);
        PyObject setNameFailed = frame.getlocal(6)._ne(INT_0);
        if (setNameFailed.__nonzero__()) {
            frame.setline(31);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_SET_FRAME_NAME)._add(frame.getglobal("str").__call__(state, frame.getlocal(6)))));
        }
        frame.setline(33);
        // loadFromID without lockData copies size and type into the object but leaves it unlocked,
        // so callers must call lock() before get() or put().
        frame.setlocal(7, frame.getglobal("MpxFrame").__call__(state));
        frame.setline(34);
        frame.getlocal(7).__getattr__("loadFromID").__call__(state, frame.getlocal(5).__getitem__(INT_0));
        frame.setline(35);
        PyObject result = frame.getlocal(7);
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 frameID, 1 lockData, 2 frame
    public PyObject loadFromID$2(PyFrame frame, ThreadState state) {
        // Builds an empty MpxFrame and lets its loadFromID method fill width, height, type and ID,
        // passing lockData through, then returns it; native failures surface as that method's
        // exceptions.
        frame.setline(41);
        frame.setline(42);
        frame.setlocal(2, frame.getglobal("MpxFrame").__call__(state));
        frame.setline(43);
        frame.getlocal(2).__getattr__("loadFromID").__call__(state, frame.getlocal(0), frame.getlocal(1));
        frame.setline(44);
        PyObject result = frame.getlocal(2);
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 frameFile, 1 index, 2 lockData, 3 frameID, 4 rc, 5 frame
    public PyObject loadFromFile$3(PyFrame frame, ThreadState state) {
        // Loads frame number index from frameFile through the native loadFrame, which writes the
        // new ID into frameID[0], then wraps that ID in a new MpxFrame via its loadFromID method
        // with lockData. A non-zero rc from loadFrame raises before any MpxFrame is made.
        frame.setline(50);
        frame.setline(51);
        frame.setlocal(3, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_INT));
        frame.setline(52);
        frame.setlocal(4,
                frame.getglobal("pixelman").__getattr__("loadFrame")
                .__call__(state, frame.getlocal(3), frame.getlocal(0), frame.getlocal(1)));
        frame.setline(53);
        PyObject loadFailed = frame.getlocal(4)._ne(INT_0);
        if (loadFailed.__nonzero__()) {
            frame.setline(54);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_LOAD_FROM_FILE)._add(frame.getglobal("str").__call__(state, frame.getlocal(4)))));
        }
        frame.setline(55);
        frame.setlocal(5, frame.getglobal("MpxFrame").__call__(state));
        frame.setline(56);
        frame.getlocal(5).__getattr__("loadFromID")
                .__call__(state, frame.getlocal(3).__getitem__(INT_0), frame.getlocal(2));
        frame.setline(57);
        PyObject result = frame.getlocal(5);
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 fileName, 1 count, 2 rc
    public PyObject getFrameCount$4(PyFrame frame, ThreadState state) {
        // Returns how many frames the named file holds. A None file name raises before any native
        // call; otherwise the native getFrameCount writes the count into count[0], and a non-zero
        // rc raises with ERR_GET_FRAME_COUNT followed by the code.
        frame.setline(60);
        frame.setline(61);
        frame.setlocal(1, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_INT));
        frame.setline(62);
        PyObject fileNameIsNone = frame.getlocal(0)._is(frame.getglobal("None"));
        if (fileNameIsNone.__nonzero__()) {
            frame.setline(63);
            throw Py.makeException(frame.getglobal("Exception").__call__(state, ERR_FILE_NAME_NONE));
        }
        frame.setline(64);
        frame.setlocal(2,
                frame.getglobal("pixelman").__getattr__("getFrameCount")
                .__call__(state, frame.getlocal(0), frame.getlocal(1)));
        frame.setline(65);
        PyObject countFailed = frame.getlocal(2)._ne(INT_0);
        if (countFailed.__nonzero__()) {
            frame.setline(66);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_GET_FRAME_COUNT)._add(frame.getglobal("str").__call__(state, frame.getlocal(2)))));
        }
        frame.setline(67);
        PyObject result = frame.getlocal(1).__getitem__(INT_0);
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 devID, 1 acqIndex, 2 frameID, 3 rc
    public PyObject getAcqFrame$5(PyFrame frame, ThreadState state) {
        // Asks mpxCtrlGetFrameID for the frame that acquisition acqIndex produced on device devID,
        // raises on a non-zero rc, and then returns the module loadFromID result for that ID.
        frame.setline(71);
        frame.setline(72);
        frame.setlocal(2, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_INT));
        frame.setline(73);
        frame.setlocal(3,
                frame.getglobal("pixelman").__getattr__("mpxCtrlGetFrameID")
                .__call__(state, frame.getlocal(0), frame.getlocal(1), frame.getlocal(2)));
        frame.setline(74);
        PyObject getIdFailed = frame.getlocal(3)._ne(INT_0);
        if (getIdFailed.__nonzero__()) {
            frame.setline(75);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_GET_ACQ_FRAME)._add(frame.getglobal("str").__call__(state, frame.getlocal(3)))));
        }
        frame.setline(76);
        // This calls the module-level loadFromID global rather than the method, so lockData takes
        // its default False and the frame comes back unlocked.
        PyObject result = frame.getglobal("loadFromID").__call__(state, frame.getlocal(2).__getitem__(INT_0));
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 devID, 1 frameID
    public PyObject getLastAcqFrame$6(PyFrame frame, ThreadState state) {
        // Gets the last acquired frame ID from mpxutils.getLastAcqFrameID and wraps it with the
        // module loadFromID; no rc is examined here, so any checking lives in that helper.
        frame.setline(79);
        frame.setline(80);
        frame.setlocal(1,
                frame.getglobal("mpxutils").__getattr__("getLastAcqFrameID").__call__(state, frame.getlocal(0)));
        frame.setline(81);
        PyObject result = frame.getglobal("loadFromID").__call__(state, frame.getlocal(1));
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 frameID, 1 size, 2 datatype, 3 data, 4 rc
    public PyObject getStartTime$7(PyFrame frame, ThreadState state) {
        // Reads the frame's start-time attribute as one double. getFrameAttrib receives an 8-byte
        // direct buffer, a long array announcing its 8-byte capacity and an int array for the
        // reported data type, and the result is the buffer's first 8 bytes read as a double in
        // native byte order.
        frame.setline(84);
        frame.setline(85);
        PyObject arrayFunc = frame.getglobal("array");
        PyObject[] sizeItems = new PyObject[1];
        sizeItems[0] = INT_8;
        PyList sizeList = new PyList(sizeItems);
        Arrays.fill(sizeItems, null);
        // array([8], 'l') is a one-element long array holding 8, the byte capacity of data, not an
        // array of eight elements.
        frame.setlocal(1, arrayFunc.__call__(state, sizeList, TYPECODE_LONG));
        frame.setline(86);
        frame.setlocal(2, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_INT));
        frame.setline(87);
        // The buffer is direct so native code can write into it, and its 8 bytes hold exactly one
        // double.
        frame.setlocal(3, frame.getglobal("ByteBuffer").__getattr__("allocateDirect").__call__(state, INT_8));
        frame.setline(88);
        // The byte order must be set before asDoubleBuffer below, because a view buffer takes its
        // byte order from the byte buffer at the moment it is created; on a little-endian host the
        // default big-endian order would read the stored bytes as a different value.
        frame.getlocal(3).__getattr__("order")
                .__call__(state, frame.getglobal("ByteOrder").__getattr__("nativeOrder").__call__(state));
        frame.setline(89);
        PyObject getAttribFunc = frame.getglobal("pixelman").__getattr__("getFrameAttrib");
        PyObject[] attribArgs = new PyObject[5];
        attribArgs[0] = frame.getlocal(0);
        attribArgs[1] = frame.getglobal("pixelman").__getattr__("FAN_STARTTIME");
        attribArgs[2] = frame.getlocal(3);
        attribArgs[3] = frame.getlocal(1);
        attribArgs[4] = frame.getlocal(2);
        frame.setlocal(4, getAttribFunc.__call__(state, attribArgs));
        frame.setline(90);
        PyObject attribFailed = frame.getlocal(4)._ne(INT_0);
        // On failure this calls sys.exit with the message, which raises SystemExit rather than the
        // Exception the other functions raise.
        if (attribFailed.__nonzero__()) {
            frame.setline(91);
            frame.getglobal("sys").__getattr__("exit")
                    .__call__(state, ((PyObject) ERR_GET_START_TIME)._add(frame.getglobal("str").__call__(state, frame.getlocal(4))));
        }
        frame.setline(92);
        // get(0) reads the first double of the view, that is bytes 0 to 7 of data.
        PyObject result = frame.getlocal(3).__getattr__("asDoubleBuffer").__call__(state).__getattr__("get")
                .__call__(state, INT_0);
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 frameID, 1 size, 2 datatype, 3 data, 4 rc
    public PyObject getAcqTime$8(PyFrame frame, ThreadState state) {
        // Follows getStartTime step for step with the same 8-byte native-order buffer, the size
        // array holding 8 and the sys.exit failure path; only the attribute selector differs.
        frame.setline(95);
        frame.setline(96);
        PyObject arrayFunc = frame.getglobal("array");
        PyObject[] sizeItems = new PyObject[1];
        sizeItems[0] = INT_8;
        PyList sizeList = new PyList(sizeItems);
        Arrays.fill(sizeItems, null);
        frame.setlocal(1, arrayFunc.__call__(state, sizeList, TYPECODE_LONG));
        frame.setline(97);
        frame.setlocal(2, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_INT));
        frame.setline(98);
        frame.setlocal(3, frame.getglobal("ByteBuffer").__getattr__("allocateDirect").__call__(state, INT_8));
        frame.setline(99);
        frame.getlocal(3).__getattr__("order")
                .__call__(state, frame.getglobal("ByteOrder").__getattr__("nativeOrder").__call__(state));
        frame.setline(100);
        PyObject getAttribFunc = frame.getglobal("pixelman").__getattr__("getFrameAttrib");
        PyObject[] attribArgs = new PyObject[5];
        attribArgs[0] = frame.getlocal(0);
        // FAN_ACQTIME is the one argument that differs from getStartTime's call.
        attribArgs[1] = frame.getglobal("pixelman").__getattr__("FAN_ACQTIME");
        attribArgs[2] = frame.getlocal(3);
        attribArgs[3] = frame.getlocal(1);
        attribArgs[4] = frame.getlocal(2);
        frame.setlocal(4, getAttribFunc.__call__(state, attribArgs));
        frame.setline(101);
        PyObject attribFailed = frame.getlocal(4)._ne(INT_0);
        if (attribFailed.__nonzero__()) {
            frame.setline(102);
            frame.getglobal("sys").__getattr__("exit")
                    .__call__(state, ((PyObject) ERR_GET_ACQ_TIME)._add(frame.getglobal("str").__call__(state, frame.getlocal(4))));
        }
        frame.setline(103);
        PyObject result = frame.getlocal(3).__getattr__("asDoubleBuffer").__call__(state).__getattr__("get")
                .__call__(state, INT_0);
        frame.f_lasti = -1;
        return result;
    }

    // class body of MpxFrame
    public PyObject MpxFrame$9(PyFrame frame, ThreadState state) {
        // Builds the MpxFrame class namespace: class-level defaults that every new instance sees
        // until loadFromID or lock() assigns instance attributes, followed by the method functions
        // with their defaults. Returning frame.getf_locals() hands this namespace to Py.makeClass.
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", DOC_MPX_FRAME);
        frame.setline(107);
        frame.setline(108);
        // These are class attributes: an object that never ran loadFromID reports ID 0, size 0, a
        // 0 by 0 frame, unlocked and without a buffer. Assignments through self create instance
        // attributes that shadow them, so one frame's state never leaks into another.
        frame.setlocal("frameID", INT_0);
        frame.setline(109);
        frame.setlocal("frameType", INT_0);
        frame.setline(110);
        frame.setlocal("size", INT_0);
        frame.setline(111);
        frame.setlocal("width", INT_0);
        frame.setline(112);
        frame.setlocal("height", INT_0);
        frame.setline(113);
        frame.setlocal("locked", frame.getname("False"));
        frame.setline(114);
        frame.setlocal("frameBuffer", frame.getname("None"));
        frame.setline(116);
        PyObject[] initDefaults = Py.EmptyObjects;
        frame.setlocal("__init__", new PyFunction(frame.f_globals, initDefaults, __init__$10, (PyObject) null));
        frame.setline(119);
        PyObject[] loadFromIDDefaults = new PyObject[1];
        loadFromIDDefaults[0] = frame.getname("False");
        // The method takes self, frameID and lockData, with lockData defaulting to False.
        frame.setlocal("loadFromID", new PyFunction(frame.f_globals, loadFromIDDefaults, loadFromID$11, (PyObject) null));
        frame.setline(139);
        PyObject[] loadFromFileDefaults = new PyObject[2];
        loadFromFileDefaults[0] = INT_0;
        loadFromFileDefaults[1] = frame.getname("False");
        // Defaults cover index and lockData, so loadFromFile(name) loads frame 0 of the file and
        // leaves it unlocked.
        frame.setlocal("loadFromFile", new PyFunction(frame.f_globals, loadFromFileDefaults, loadFromFile$12, (PyObject) null));
        frame.setline(150);
        PyObject[] lockDefaults = Py.EmptyObjects;
        frame.setlocal("lock", new PyFunction(frame.f_globals, lockDefaults, lock$13, DOC_LOCK));
        frame.setline(172);
        PyObject[] unlockDefaults = Py.EmptyObjects;
        frame.setlocal("unlock", new PyFunction(frame.f_globals, unlockDefaults, unlock$14, DOC_UNLOCK));
        frame.setline(179);
        PyObject[] getDefaults = Py.EmptyObjects;
        frame.setlocal("get", new PyFunction(frame.f_globals, getDefaults, get$15, DOC_GET));
        frame.setline(187);
        PyObject[] putDefaults = Py.EmptyObjects;
        frame.setlocal("put", new PyFunction(frame.f_globals, putDefaults, put$16, DOC_PUT));
        frame.setline(195);
        PyObject[] getPixelCountDefaults = Py.EmptyObjects;
        frame.setlocal("getPixelCount", new PyFunction(frame.f_globals, getPixelCountDefaults, getPixelCount$17, DOC_GET_PIXEL_COUNT));
        frame.setline(199);
        PyObject[] getWidthDefaults = Py.EmptyObjects;
        frame.setlocal("getWidth", new PyFunction(frame.f_globals, getWidthDefaults, getWidth$18, (PyObject) null));
        frame.setline(202);
        PyObject[] getHeightDefaults = Py.EmptyObjects;
        frame.setlocal("getHeight", new PyFunction(frame.f_globals, getHeightDefaults, getHeight$19, (PyObject) null));
        frame.setline(205);
        PyObject[] getTypeDefaults = Py.EmptyObjects;
        frame.setlocal("getType", new PyFunction(frame.f_globals, getTypeDefaults, getType$20, DOC_GET_TYPE));
        frame.setline(209);
        PyObject[] getNameDefaults = Py.EmptyObjects;
        frame.setlocal("getName", new PyFunction(frame.f_globals, getNameDefaults, getName$21, DOC_GET_NAME));
        frame.setline(217);
        PyObject[] getBufferDefaults = Py.EmptyObjects;
        frame.setlocal("getBuffer", new PyFunction(frame.f_globals, getBufferDefaults, getBuffer$22, DOC_GET_BUFFER));
        frame.setline(221);
        PyObject[] closeDefaults = Py.EmptyObjects;
        frame.setlocal("close", new PyFunction(frame.f_globals, closeDefaults, close$23, DOC_CLOSE));
        frame.setline(235);
        PyObject[] getDataCopyDefaults = Py.EmptyObjects;
        frame.setlocal("getDataCopy", new PyFunction(frame.f_globals, getDataCopyDefaults, getDataCopy$24, DOC_GET_DATA_COPY));
        frame.setline(254);
        PyObject[] addAttribDefaults = Py.EmptyObjects;
        frame.setlocal("addAttrib", new PyFunction(frame.f_globals, addAttribDefaults, addAttrib$25, DOC_ADD_ATTRIB));
        frame.setline(264);
        PyObject[] setAttribDefaults = Py.EmptyObjects;
        frame.setlocal("setAttrib", new PyFunction(frame.f_globals, setAttribDefaults, setAttrib$26, DOC_SET_ATTRIB));
        frame.setline(273);
        PyObject[] getAttribDefaults = Py.EmptyObjects;
        frame.setlocal("getAttrib", new PyFunction(frame.f_globals, getAttribDefaults, getAttrib$27, DOC_GET_ATTRIB));
        frame.setline(317);
        PyObject[] getAttrBufferDefaults = Py.EmptyObjects;
        frame.setlocal("getAttrBuffer", new PyFunction(frame.f_globals, getAttrBufferDefaults, getAttrBuffer$28, (PyObject) null));
        return frame.getf_locals();
    }

    /**
     * Does nothing, so a new object carries only the class defaults until loadFromID runs.
     */
    public PyObject __init__$10(PyFrame frame, ThreadState state) {
        frame.setline(117);
        frame.f_lasti = -1;
        return Py.None;
    }

    // locals: 0 self, 1 frameID, 2 lockData, 3 width, 4 height, 5 frameType, 6 rc
    public PyObject loadFromID$11(PyFrame frame, ThreadState state) {
        // Fills this object from the native frame. getFrameSize writes width and height into long
        // out-arrays and getFrameType writes the type into an int out-array; both calls are
        // checked before any attribute changes, so a failure leaves the previous values in place.
        // The values are then stored with frameID, and a true lockData calls lock() to map the
        // pixel buffer.
        frame.setline(120);
        frame.setlocal(3, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_LONG));
        frame.setline(121);
        frame.setlocal(4, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_LONG));
        frame.setline(122);
        frame.setlocal(5, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_INT));
        frame.setline(123);
        frame.setlocal(6,
                frame.getglobal("pixelman").__getattr__("getFrameSize")
                .__call__(state, frame.getlocal(1), frame.getlocal(3), frame.getlocal(4)));
        frame.setline(124);
        PyObject sizeFailed = frame.getlocal(6)._ne(INT_0);
        if (sizeFailed.__nonzero__()) {
            frame.setline(125);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_LOCKED_BUFFER_SIZE)._add(frame.getglobal("str").__call__(state, frame.getlocal(6)))));
        }
        frame.setline(127);
        frame.setlocal(6,
                frame.getglobal("pixelman").__getattr__("getFrameType")
                .__call__(state, frame.getlocal(1), frame.getlocal(5)));
        frame.setline(128);
        PyObject typeFailed = frame.getlocal(6)._ne(INT_0);
        if (typeFailed.__nonzero__()) {
            frame.setline(129);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_LOCKED_BUFFER_TYPE)._add(frame.getglobal("str").__call__(state, frame.getlocal(6)))));
        }
        frame.setline(131);
        // Values are copied out of slot 0 only after both native calls succeed; size is not set
        // here and keeps its previous value until lock() computes it.
        PyObject width = frame.getlocal(3).__getitem__(INT_0);
        frame.getlocal(0).__setattr__("width", width);
        frame.setline(132);
        PyObject height = frame.getlocal(4).__getitem__(INT_0);
        frame.getlocal(0).__setattr__("height", height);
        frame.setline(133);
        PyObject frameType = frame.getlocal(5).__getitem__(INT_0);
        frame.getlocal(0).__setattr__("frameType", frameType);
        frame.setline(134);
        PyObject frameID = frame.getlocal(1);
        frame.getlocal(0).__setattr__("frameID", frameID);
        frame.setline(135);
        // Any truthy lockData locks, not only True; if lock() then raises, width, height, type and
        // ID have already been stored.
        if (frame.getlocal(2).__nonzero__()) {
            frame.setline(136);
            frame.getlocal(0).__getattr__("lock").__call__(state);
        }
        frame.setline(137);
        frame.f_lasti = -1;
        return Py.None;
    }

    // locals: 0 self, 1 fileName, 2 index, 3 lockData, 4 frameID, 5 rc
    public PyObject loadFromFile$12(PyFrame frame, ThreadState state) {
        // Loads frame index of fileName into this existing object: it rejects None, lets loadFrame
        // write the new ID into frameID[0], raises on a non-zero rc, then reuses loadFromID with
        // lockData. Any frame the object held before is not unlocked or closed here.
        frame.setline(140);
        frame.setlocal(4, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_INT));
        frame.setline(141);
        PyObject fileNameIsNone = frame.getlocal(1)._is(frame.getglobal("None"));
        if (fileNameIsNone.__nonzero__()) {
            frame.setline(142);
            throw Py.makeException(frame.getglobal("Exception").__call__(state, ERR_FILE_NAME_NONE));
        }
        frame.setline(143);
        frame.setlocal(5,
                frame.getglobal("pixelman").__getattr__("loadFrame")
                .__call__(state, frame.getlocal(4), frame.getlocal(1), frame.getlocal(2)));
        frame.setline(144);
        PyObject loadFailed = frame.getlocal(5)._ne(INT_0);
        if (loadFailed.__nonzero__()) {
            frame.setline(145);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_MPX_LOAD_FROM_FILE)._add(frame.getglobal("str").__call__(state, frame.getlocal(5)))));
        }
        frame.setline(146);
        frame.getlocal(0).__getattr__("loadFromID")
                .__call__(state, frame.getlocal(4).__getitem__(INT_0), frame.getlocal(3));
        frame.setline(147);
        frame.f_lasti = -1;
        return Py.None;
    }

    // locals: 0 self, 1 buff, 2 byteSize, 3 rc
    public PyObject lock$13(PyFrame frame, ThreadState state) {
        // Obtains the frame's data as a locked native buffer and exposes it through a typed view.
        // getLockedFrameBuff fills buff.buffer and writes the byte length into byteSize[0];
        // frameType then picks the view and element count: DOUBLE gives a DoubleBuffer and
        // bytes/8, I16 a ShortBuffer and bytes/2, U32 an IntBuffer and bytes/4. If byteSize[0] is
        // 524288 for a double frame, size becomes 65536. It returns the view and marks the object
        // locked.
        frame.setline(151);
        frame.setline(152);
        // ByteBufferRef is a holder whose buffer field the native call sets; the ByteBuffer itself
        // is reached only through buff.buffer.
        frame.setlocal(1, frame.getglobal("ByteBufferRef").__call__(state));
        frame.setline(153);
        frame.setlocal(2, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_LONG));
        frame.setline(154);
        frame.setlocal(3,
                frame.getglobal("pixelman").__getattr__("getLockedFrameBuff")
                .__call__(state, frame.getlocal(0).__getattr__("frameID"), frame.getlocal(1), frame.getlocal(2), INT_2000));
        frame.setline(155);
        PyObject lockFailed = frame.getlocal(3)._ne(INT_0);
        if (lockFailed.__nonzero__()) {
            frame.setline(156);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_LOCK)._add(frame.getglobal("str").__call__(state, frame.getlocal(3)))));
        }
        frame.setline(157);
        // Native order has to be set before the typed view below is made, since a view keeps the
        // byte order in force when it is created; otherwise multi-byte pixels would be read with
        // their bytes swapped on little-endian hosts.
        frame.getlocal(1).__getattr__("buffer").__getattr__("order")
                .__call__(state, frame.getglobal("ByteOrder").__getattr__("nativeOrder").__call__(state));
        frame.setline(158);
        PyObject isDouble = frame.getlocal(0).__getattr__("frameType")
                ._eq(frame.getglobal("mpxutils").__getattr__("TYPE_DOUBLE"));
        if (isDouble.__nonzero__()) {
            frame.setline(159);
            PyObject doubleBuffer = frame.getlocal(1).__getattr__("buffer").__getattr__("asDoubleBuffer").__call__(state);
            frame.getlocal(0).__setattr__("frameBuffer", doubleBuffer);
            frame.setline(160);
            // _div on two integers is floor division under these Python 2 semantics, so a byte
            // count that is not a multiple of 8 drops the remainder.
            PyObject doubleCount = frame.getlocal(2).__getitem__(INT_0)._div(frame.getglobal("SIZE_OF_DOUBLE"));
            frame.getlocal(0).__setattr__("size", doubleCount);
        }
        frame.setline(162);
        // The three type checks are separate ifs, not an else chain; at most one matches because
        // frameType holds one value. For a type matching none, frameBuffer and size keep what they
        // held before this call, while locked still becomes True below.
        PyObject isI16 = frame.getlocal(0).__getattr__("frameType")
                ._eq(frame.getglobal("mpxutils").__getattr__("TYPE_I16"));
        if (isI16.__nonzero__()) {
            frame.setline(163);
            PyObject shortBuffer = frame.getlocal(1).__getattr__("buffer").__getattr__("asShortBuffer").__call__(state);
            frame.getlocal(0).__setattr__("frameBuffer", shortBuffer);
            frame.setline(164);
            PyObject shortCount = frame.getlocal(2).__getitem__(INT_0)._div(frame.getglobal("SIZE_OF_I16"));
            frame.getlocal(0).__setattr__("size", shortCount);
        }
        frame.setline(166);
        PyObject isU32 = frame.getlocal(0).__getattr__("frameType")
                ._eq(frame.getglobal("mpxutils").__getattr__("TYPE_U32"));
        if (isU32.__nonzero__()) {
            frame.setline(167);
            PyObject intBuffer = frame.getlocal(1).__getattr__("buffer").__getattr__("asIntBuffer").__call__(state);
            frame.getlocal(0).__setattr__("frameBuffer", intBuffer);
            frame.setline(168);
            PyObject intCount = frame.getlocal(2).__getitem__(INT_0)._div(frame.getglobal("SIZE_OF_U32"));
            frame.getlocal(0).__setattr__("size", intCount);
        }
        frame.setline(169);
        PyObject locked = frame.getglobal("True");
        frame.getlocal(0).__setattr__("locked", locked);
        frame.setline(170);
        PyObject result = frame.getlocal(0).__getattr__("frameBuffer");
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 self, 1 rc
    public PyObject unlock$14(PyFrame frame, ThreadState state) {
        // Releases the lock with unlockFrame, then clears frameBuffer and locked whatever the
        // result was; the native rc is returned instead of raised, so callers who care must test
        // it. The native call is made even when the object was never locked.
        frame.setline(173);
        frame.setline(174);
        frame.setlocal(1,
                frame.getglobal("pixelman").__getattr__("unlockFrame")
                .__call__(state, frame.getlocal(0).__getattr__("frameID")));
        frame.setline(175);
        // With frameBuffer None, get() and put() raise afterwards and close() does not call
        // unlock() a second time.
        PyObject noBuffer = frame.getglobal("None");
        frame.getlocal(0).__setattr__("frameBuffer", noBuffer);
        frame.setline(176);
        PyObject unlocked = frame.getglobal("False");
        frame.getlocal(0).__setattr__("locked", unlocked);
        frame.setline(177);
        PyObject result = frame.getlocal(1);
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 self, 1 index
    public PyObject get$15(PyFrame frame, ThreadState state) {
        // Reads one pixel by absolute index from the view made by lock(). Two checks run in order:
        // locked must be true, then frameBuffer must not be None; the second fires when lock() met
        // a type other than DOUBLE, I16 or U32 on an object that had no earlier view.
        frame.setline(180);
        frame.setline(181);
        // __not__ followed by __nonzero__ applies Python truth rules, so any falsy value in locked
        // counts as unlocked.
        if (frame.getlocal(0).__getattr__("locked").__not__().__nonzero__()) {
            frame.setline(182);
            throw Py.makeException(frame.getglobal("Exception").__call__(state, ERR_NOT_LOCKED));
        }
        frame.setline(183);
        PyObject bufferIsNone = frame.getlocal(0).__getattr__("frameBuffer")._is(frame.getglobal("None"));
        if (bufferIsNone.__nonzero__()) {
            frame.setline(184);
            throw Py.makeException(frame.getglobal("Exception").__call__(state, ERR_GET_NOT_LOADED));
        }
        frame.setline(185);
        // An absolute get leaves the buffer position untouched; an index outside 0 to size-1
        // raises Java's IndexOutOfBoundsException through the runtime.
        PyObject result = frame.getlocal(0).__getattr__("frameBuffer").__getattr__("get")
                .__call__(state, frame.getlocal(1));
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 self, 1 index, 2 value
    public PyObject put$16(PyFrame frame, ThreadState state) {
        // Writes value at index through the same view after the same two checks as get(). The
        // absolute put leaves the position unchanged, raises IndexOutOfBoundsException for an
        // index outside 0 to size-1, and returns the buffer, which is passed back to the caller.
        frame.setline(188);
        frame.setline(189);
        if (frame.getlocal(0).__getattr__("locked").__not__().__nonzero__()) {
            frame.setline(190);
            throw Py.makeException(frame.getglobal("Exception").__call__(state, ERR_NOT_LOCKED));
        }
        frame.setline(191);
        PyObject bufferIsNone = frame.getlocal(0).__getattr__("frameBuffer")._is(frame.getglobal("None"));
        if (bufferIsNone.__nonzero__()) {
            frame.setline(192);
            throw Py.makeException(frame.getglobal("Exception").__call__(state, ERR_PUT_NOT_LOADED));
        }
        frame.setline(193);
        PyObject result = frame.getlocal(0).__getattr__("frameBuffer").__getattr__("put")
                .__call__(state, frame.getlocal(1), frame.getlocal(2));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns size, the element count computed by lock(); it is 0 until the first successful lock
     * on this object, and close() sets it back to 0.
     */
    public PyObject getPixelCount$17(PyFrame frame, ThreadState state) {
        frame.setline(196);
        frame.setline(197);
        PyObject result = frame.getlocal(0).__getattr__("size");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns width as stored by loadFromID from a long out-array; it is 0 before loading and
     * after close().
     */
    public PyObject getWidth$18(PyFrame frame, ThreadState state) {
        frame.setline(200);
        PyObject result = frame.getlocal(0).__getattr__("width");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns height as stored by loadFromID; it is 0 before loading and after close().
     */
    public PyObject getHeight$19(PyFrame frame, ThreadState state) {
        frame.setline(203);
        PyObject result = frame.getlocal(0).__getattr__("height");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns the type code loaded by loadFromID, which lock() compares against
     * mpxutils.TYPE_DOUBLE, TYPE_I16 and TYPE_U32; close() does not reset it.
     */
    public PyObject getType$20(PyFrame frame, ThreadState state) {
        frame.setline(206);
        frame.setline(207);
        PyObject result = frame.getlocal(0).__getattr__("frameType");
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 self, 1 name, 2 rc
    public PyObject getName$21(PyFrame frame, ThreadState state) {
        // Reads the name from native code on every call rather than caching it: zeros(1, String)
        // makes a one-slot String array that getFrameName fills, a non-zero rc raises, and slot 0
        // is returned.
        frame.setline(210);
        frame.setline(211);
        frame.setlocal(1, frame.getglobal("zeros").__call__(state, INT_1, frame.getglobal("String")));
        frame.setline(212);
        frame.setlocal(2,
                frame.getglobal("pixelman").__getattr__("getFrameName")
                .__call__(state, frame.getlocal(0).__getattr__("frameID"), frame.getlocal(1)));
        frame.setline(213);
        PyObject nameFailed = frame.getlocal(2)._ne(INT_0);
        if (nameFailed.__nonzero__()) {
            frame.setline(214);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_GET_NAME)._add(frame.getglobal("str").__call__(state, frame.getlocal(2)))));
        }
        frame.setline(215);
        PyObject result = frame.getlocal(1).__getitem__(INT_0);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Returns the frameBuffer field as it stands, the view from lock() or None when unlocked;
     * unlike get() it makes no lock check.
     */
    public PyObject getBuffer$22(PyFrame frame, ThreadState state) {
        frame.setline(218);
        frame.setline(219);
        PyObject result = frame.getlocal(0).__getattr__("frameBuffer");
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 self, 1 rc
    public PyObject close$23(PyFrame frame, ThreadState state) {
        // Unlocks if a view is held, closes the frame natively with closeFrame(frameID, None),
        // raises on a non-zero rc, and only then resets frameBuffer to None and frameID, size,
        // width and height to 0. If the native close fails these fields stay set, so close() can
        // be called again; frameType is never reset.
        frame.setline(222);
        frame.setline(223);
        // Testing frameBuffer rather than locked means only frames that got a view are unlocked
        // here, and the rc that unlock() returns is not checked.
        PyObject hasBuffer = frame.getlocal(0).__getattr__("frameBuffer")._isnot(frame.getglobal("None"));
        if (hasBuffer.__nonzero__()) {
            frame.setline(224);
            frame.getlocal(0).__getattr__("unlock").__call__(state);
        }
        frame.setline(226);
        frame.setlocal(1,
                frame.getglobal("pixelman").__getattr__("closeFrame")
                .__call__(state, frame.getlocal(0).__getattr__("frameID"), frame.getglobal("None")));
        frame.setline(227);
        PyObject closeFailed = frame.getlocal(1)._ne(INT_0);
        if (closeFailed.__nonzero__()) {
            frame.setline(228);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_CLOSE)._add(frame.getglobal("str").__call__(state, frame.getlocal(1)))));
        }
        frame.setline(229);
        frame.getlocal(0).__setattr__("frameBuffer", frame.getglobal("None"));
        frame.setline(230);
        frame.getlocal(0).__setattr__("frameID", INT_0);
        frame.setline(231);
        frame.getlocal(0).__setattr__("size", INT_0);
        frame.setline(232);
        frame.getlocal(0).__setattr__("width", INT_0);
        frame.setline(233);
        frame.getlocal(0).__setattr__("height", INT_0);
        frame.f_lasti = -1;
        return Py.None;
    }

    // locals: 0 self, 1 width, 2 height, 3 rc, 4 frame, 5 doubleBuffer, 6 size
    public PyObject getDataCopy$24(PyFrame frame, ThreadState state) {
        // Returns the frame's pixels as doubles in a buffer this method allocates, so it needs
        // neither lock() nor frameBuffer. Width and height are read afresh with getFrameSize,
        // width*height*8 bytes are allocated in native order, and getFrameData is asked to fill
        // them as TYPE_DOUBLE; a 256 by 256 frame gives 65536 doubles in 524288 bytes.
        frame.setline(236);
        frame.setline(237);
        frame.setlocal(1, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_LONG));
        frame.setline(238);
        frame.setlocal(2, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_LONG));
        frame.setline(239);
        frame.setlocal(3,
                frame.getglobal("pixelman").__getattr__("getFrameSize")
                .__call__(state, frame.getlocal(0).__getattr__("frameID"), frame.getlocal(1), frame.getlocal(2)));
        frame.setline(240);
        PyObject sizeFailed = frame.getlocal(3)._ne(INT_0);
        if (sizeFailed.__nonzero__()) {
            frame.setline(241);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_GET_FRAME_SIZE)._add(frame.getglobal("str").__call__(state, frame.getlocal(3)))));
        }
        frame.setline(243);
        // The byte size is width*height*SIZE_OF_DOUBLE whatever the frame type, because the data
        // is requested as TYPE_DOUBLE below; for example 256*256*8 = 524288.
        frame.setlocal(4,
                frame.getglobal("ByteBuffer").__getattr__("allocateDirect")
                .__call__(state,
                frame.getlocal(1).__getitem__(INT_0)._mul(frame.getlocal(2).__getitem__(INT_0))
                ._mul(frame.getglobal("SIZE_OF_DOUBLE"))));
        frame.setline(244);
        frame.getlocal(4).__getattr__("order")
                .__call__(state, frame.getglobal("ByteOrder").__getattr__("nativeOrder").__call__(state));
        frame.setline(245);
        // The view is taken after order() so it reads in native byte order; the view is what gets
        // returned, while the byte buffer is what native code writes into.
        frame.setlocal(5, frame.getlocal(4).__getattr__("asDoubleBuffer").__call__(state));
        frame.setline(246);
        PyObject arrayFunc = frame.getglobal("array");
        PyObject[] sizeItems = new PyObject[1];
        // array([n], 'l') is a one-element long array carrying the byte capacity n to
        // getFrameData, the same product as the allocation above.
        sizeItems[0] = frame.getlocal(1).__getitem__(INT_0)._mul(frame.getlocal(2).__getitem__(INT_0))
                ._mul(frame.getglobal("SIZE_OF_DOUBLE"));
        PyList sizeList = new PyList(sizeItems);
        Arrays.fill(sizeItems, null);
        frame.setlocal(6, arrayFunc.__call__(state, sizeList, TYPECODE_LONG));
        frame.setline(248);
        frame.setlocal(3,
                frame.getglobal("pixelman").__getattr__("getFrameData")
                .__call__(state, frame.getlocal(0).__getattr__("frameID"), frame.getlocal(4), frame.getlocal(6),
                frame.getglobal("DataTypes").__getattr__("TYPE_DOUBLE")));
        frame.setline(249);
        PyObject dataFailed = frame.getlocal(3)._ne(INT_0);
        if (dataFailed.__nonzero__()) {
            frame.setline(250);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state, ((PyObject) ERR_GET_FRAME_DATA)._add(frame.getglobal("str").__call__(state, frame.getlocal(3)))));
        }
        frame.setline(252);
        PyObject result = frame.getlocal(5);
        frame.f_lasti = -1;
        return result;
    }

    // locals: 0 self, 1 name, 2 description, 3 type, 4 data, 5 buff, 6 length, 7 array
    public PyObject addAttrib$25(PyFrame frame, ThreadState state) {
        // Adds a new attribute. getAttrBuffer encodes data by type into a buffer and reports its
        // element or character length, the buffer is copied into a Java byte array sized from its
        // capacity, and addFrameAttrib receives frameID, name, description, type, that array and
        // the length. The native return value is not stored, so this method raises only on errors
        // from the encoding steps.
        frame.setline(258);
        frame.setline(259);
        // unpackSequence insists on exactly two items, matching the (buffer, length) tuple from
        // getAttrBuffer; a different count raises.
        PyObject[] bufferAndLength = Py.unpackSequence(frame.getlocal(0).__getattr__("getAttrBuffer")
                .__call__(state, frame.getlocal(3), frame.getlocal(4)), 2);
        frame.setlocal(5, bufferAndLength[0]);
        frame.setlocal(6, bufferAndLength[1]);
        frame.setline(260);
        frame.setlocal(7,
                frame.getglobal("zeros").__call__(state, frame.getlocal(5).__getattr__("capacity").__call__(state), TYPECODE_BYTE));
        frame.setline(261);
        // This bulk get copies len(array) bytes starting at the buffer's current position, which
        // rewind() in getAttrBuffer set to 0.
        frame.getlocal(5).__getattr__("get")
                .__call__(state, frame.getlocal(7), INT_0, frame.getglobal("len").__call__(state, frame.getlocal(7)));
        frame.setline(262);
        PyObject addAttribFunc = frame.getglobal("pixelman").__getattr__("addFrameAttrib");
        PyObject[] addArgs = new PyObject[6];
        addArgs[0] = frame.getlocal(0).__getattr__("frameID");
        addArgs[1] = frame.getlocal(1);
        addArgs[2] = frame.getlocal(2);
        addArgs[3] = frame.getlocal(3);
        addArgs[4] = frame.getlocal(7);
        addArgs[5] = frame.getlocal(6);
        addAttribFunc.__call__(state, addArgs);
        frame.f_lasti = -1;
        return Py.None;
    }

    // locals: 0 self, 1 name, 2 type, 3 data, 4 buff, 5 length, 6 rc
    public PyObject setAttrib$26(PyFrame frame, ThreadState state) {
        // Replaces the value of an existing attribute: data is encoded by getAttrBuffer as in
        // addAttrib, then setFrameAttrib receives the buffer itself and its capacity in bytes. A
        // non-zero rc raises with the attribute name quoted inside the message.
        frame.setline(267);
        frame.setline(268);
        PyObject[] bufferAndLength = Py.unpackSequence(frame.getlocal(0).__getattr__("getAttrBuffer")
                .__call__(state, frame.getlocal(2), frame.getlocal(3)), 2);
        frame.setlocal(4, bufferAndLength[0]);
        frame.setlocal(5, bufferAndLength[1]);
        frame.setline(269);
        frame.setlocal(6,
                frame.getglobal("pixelman").__getattr__("setFrameAttrib")
                .__call__(state, frame.getlocal(0).__getattr__("frameID"), frame.getlocal(1), frame.getlocal(4),
                frame.getlocal(4).__getattr__("capacity").__call__(state)));
        frame.setline(270);
        PyObject setFailed = frame.getlocal(6)._ne(INT_0);
        if (setFailed.__nonzero__()) {
            frame.setline(271);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state,
                    ((PyObject) ERR_SET_ATTRIB)._add(frame.getlocal(1))._add(ERR_ATTRIB_TYPE_RC)
                    ._add(frame.getglobal("str").__call__(state, frame.getlocal(6)))));
        }
        frame.f_lasti = -1;
        return Py.None;
    }

    /** Wraps one typed value in a single-item Python list. */
    private static PyList singleItemList(PyObject item) {
        // Helper for the many one-item lists that the wrapper types and Parameters expect.
        PyObject[] items = new PyObject[1];
        items[0] = item;
        PyList list = new PyList(items);
        Arrays.fill(items, null);
        return list;
    }

    // locals: 0 self, 1 name, 2 type, 3 size, 4 buff, 5 rc, 6 count, 7 params
    public PyObject getAttrib$27(PyFrame frame, ThreadState state) {
        // Reads attribute name in two passes. A probe with a 1024-byte buffer learns the type into
        // type[0] and the byte size into size[0], and code -4 makes it reallocate to size[0] and
        // probe again. It then builds a zeroed typed holder of count = size / element size items,
        // reads again into that holder's buffer, and returns one value or a sequence. A 24-byte
        // double attribute, with getDataTypeSize giving 8, yields count 3 and returns getValues().
        frame.setline(274);
        frame.setline(275);
        frame.setlocal(2, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_INT));
        frame.setline(276);
        // size serves as input and output: it starts at 1024 to announce the buffer's capacity,
        // and after the native call the code uses size[0] as the attribute's byte size.
        frame.setlocal(3, frame.getglobal("zeros").__call__(state, INT_1, TYPECODE_LONG));
        frame.setline(277);
        frame.getlocal(3).__setitem__(INT_0, INT_1024);
        frame.setline(278);
        frame.setlocal(4, frame.getglobal("ByteBuffer").__getattr__("allocateDirect").__call__(state, INT_1024));
        frame.setline(279);
        frame.getlocal(4).__getattr__("order")
                .__call__(state, frame.getglobal("ByteOrder").__getattr__("nativeOrder").__call__(state));
        frame.setline(280);
        PyObject getAttribFunc = frame.getglobal("pixelman").__getattr__("getFrameAttrib");
        PyObject[] firstArgs = new PyObject[5];
        firstArgs[0] = frame.getlocal(0).__getattr__("frameID");
        firstArgs[1] = frame.getlocal(1);
        firstArgs[2] = frame.getlocal(4);
        firstArgs[3] = frame.getlocal(3);
        firstArgs[4] = frame.getlocal(2);
        frame.setlocal(5, getAttribFunc.__call__(state, firstArgs));
        frame.setline(281);
        // -4 is tolerated here: the buffer was too small and is reallocated below
        PyObject firstFailed = frame.getlocal(5)._ne(INT_0);
        // Short-circuit form of rc != 0 and rc != -4: the second comparison runs only when the
        // first is true, so both 0 and -4 pass without raising.
        if (firstFailed.__nonzero__()) {
            firstFailed = frame.getlocal(5)._ne(INT_M4);
        }
        if (firstFailed.__nonzero__()) {
            frame.setline(282);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state,
                    ((PyObject) ERR_GET_ATTRIB)._add(frame.getlocal(1))._add(ERR_ATTRIB_TYPE_RC)
                    ._add(frame.getglobal("str").__call__(state, frame.getlocal(5)))));
        }
        frame.setline(284);
        PyObject bufferTooSmall = frame.getlocal(5)._eq(INT_M4);
        // The retry uses the size[0] reported by the probe as the new capacity; its rc replaces
        // the probe's but is not tested before count is computed, and the final read below checks
        // rc again.
        if (bufferTooSmall.__nonzero__()) {
            frame.setline(285);
            frame.setlocal(4,
                    frame.getglobal("ByteBuffer").__getattr__("allocateDirect")
                    .__call__(state, frame.getlocal(3).__getitem__(INT_0)));
            frame.setline(286);
            frame.getlocal(4).__getattr__("order")
                    .__call__(state, frame.getglobal("ByteOrder").__getattr__("nativeOrder").__call__(state));
            frame.setline(287);
            PyObject retryFunc = frame.getglobal("pixelman").__getattr__("getFrameAttrib");
            PyObject[] retryArgs = new PyObject[5];
            retryArgs[0] = frame.getlocal(0).__getattr__("frameID");
            retryArgs[1] = frame.getlocal(1);
            retryArgs[2] = frame.getlocal(4);
            retryArgs[3] = frame.getlocal(3);
            retryArgs[4] = frame.getlocal(2);
            frame.setlocal(5, retryFunc.__call__(state, retryArgs));
        }
        frame.setline(289);
        // count is the byte size divided by the element size that
        // SharedFuncsNative.getDataTypeSize reports for type[0], using integer floor division.
        frame.setlocal(6,
                frame.getlocal(3).__getitem__(INT_0)
                ._div(frame.getglobal("SharedFuncsNative").__getattr__("getDataTypeSize")
                .__call__(state, frame.getlocal(2).__getitem__(INT_0))));
        frame.setline(290);
        frame.setlocal(7, frame.getglobal("None"));
        frame.setline(291);
        PyObject mpxutils = frame.getglobal("mpxutils");
        // Each numeric branch makes a zeroed jarray of count elements and wraps it in the matching
        // type; U16 is held in int and U32 in long, one width above the signed type of equal size,
        // so unsigned values keep their range, and BYTE uses a char array. CHAR, UCHAR and STRING
        // instead pass count itself to their wrapper.
        if (frame.getlocal(2).__getitem__(INT_0)._eq(mpxutils.__getattr__("TYPE_BOOL")).__nonzero__()) {
            frame.setline(291);
            frame.setlocal(7, singleItemList(frame.getglobal("BOOL")
                    .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_BOOL))));
        } else {
            frame.setline(292);
            if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_DOUBLE")).__nonzero__()) {
                frame.setline(292);
                frame.setlocal(7, singleItemList(frame.getglobal("DOUBLE")
                        .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_DOUBLE))));
            } else {
                frame.setline(293);
                if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_FLOAT")).__nonzero__()) {
                    frame.setline(293);
                    frame.setlocal(7, singleItemList(frame.getglobal("FLOAT")
                            .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_FLOAT))));
                } else {
                    frame.setline(294);
                    if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_I16")).__nonzero__()) {
                        frame.setline(294);
                        frame.setlocal(7, singleItemList(frame.getglobal("I16")
                                .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_SHORT))));
                    } else {
                        frame.setline(295);
                        if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_I32")).__nonzero__()) {
                            frame.setline(295);
                            frame.setlocal(7, singleItemList(frame.getglobal("I32")
                                    .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_INT))));
                        } else {
                            frame.setline(296);
                            if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_I64")).__nonzero__()) {
                                frame.setline(296);
                                frame.setlocal(7, singleItemList(frame.getglobal("I64")
                                        .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_LONG))));
                            } else {
                                frame.setline(297);
                                if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_U16")).__nonzero__()) {
                                    frame.setline(297);
                                    frame.setlocal(7, singleItemList(frame.getglobal("U16")
                                            .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_INT))));
                                } else {
                                    frame.setline(298);
                                    if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_U32")).__nonzero__()) {
                                        frame.setline(298);
                                        frame.setlocal(7, singleItemList(frame.getglobal("U32")
                                                .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_LONG))));
                                    } else {
                                        frame.setline(299);
                                        if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_U64")).__nonzero__()) {
                                            frame.setline(299);
                                            frame.setlocal(7, singleItemList(frame.getglobal("U64")
                                                    .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_LONG))));
                                        } else {
                                            frame.setline(300);
                                            if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_BYTE")).__nonzero__()) {
                                                frame.setline(300);
                                                frame.setlocal(7, singleItemList(frame.getglobal("BYTE")
                                                        .__call__(state, frame.getglobal("zeros").__call__(state, frame.getlocal(6), TYPECODE_CHAR))));
                                            } else {
                                                frame.setline(301);
                                                if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_CHAR")).__nonzero__()) {
                                                    frame.setline(301);
                                                    frame.setlocal(7, singleItemList(frame.getglobal("CHAR")
                                                            .__call__(state, frame.getlocal(6))));
                                                } else {
                                                    frame.setline(302);
                                                    if (frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_UCHAR")).__nonzero__()) {
                                                        frame.setline(302);
                                                        frame.setlocal(7, singleItemList(frame.getglobal("UCHAR")
                                                                .__call__(state, frame.getlocal(6))));
                                                    } else {
                                                        frame.setline(303);
                                                        PyObject isString = frame.getlocal(2).__getitem__(INT_0)
                                                                ._eq(frame.getglobal("mpxutils").__getattr__("TYPE_STRING"));
                                                        // STRING is the last known type; any other value in
                                                        // type[0] raises with str(type[0]) appended, before
                                                        // a holder is built.
                                                        if (!isString.__nonzero__()) {
                                                            frame.setline(305);
                                                            throw Py.makeException(frame.getglobal("Exception")
                                                                    .__call__(state,
                                                                    ((PyObject) ERR_UNKNOWN_ATTRIB_TYPE)
                                                                    ._add(frame.getglobal("str")
                                                                    .__call__(state, frame.getlocal(2).__getitem__(INT_0)))));
                                                        }
                                                        frame.setline(303);
                                                        frame.setlocal(7, singleItemList(frame.getglobal("STRING")
                                                                .__call__(state, frame.getlocal(6))));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        frame.setline(307);
        // Parameters wraps the one-item list; the final read passes its getBuffer() as the target,
        // and the result is taken from getParams()[0] afterwards.
        frame.setlocal(7, frame.getglobal("Parameters").__call__(state, frame.getlocal(7)));
        frame.setline(308);
        PyObject readFunc = frame.getglobal("pixelman").__getattr__("getFrameAttrib");
        PyObject[] readArgs = new PyObject[5];
        readArgs[0] = frame.getlocal(0).__getattr__("frameID");
        readArgs[1] = frame.getlocal(1);
        readArgs[2] = frame.getlocal(7).__getattr__("getBuffer").__call__(state);
        readArgs[3] = frame.getlocal(3);
        readArgs[4] = frame.getlocal(2);
        frame.setlocal(5, readFunc.__call__(state, readArgs));
        frame.setline(309);
        // This second read must succeed outright; -4 is not tolerated here.
        PyObject readFailed = frame.getlocal(5)._ne(INT_0);
        if (readFailed.__nonzero__()) {
            frame.setline(310);
            throw Py.makeException(frame.getglobal("Exception")
                    .__call__(state,
                    ((PyObject) ERR_GET_ATTRIB)._add(frame.getlocal(1))._add(ERR_ATTRIB_TYPE_RC)
                    ._add(frame.getglobal("str").__call__(state, frame.getlocal(5)))));
        }
        frame.setline(312);
        // single values and text types are returned as one value, the rest as a sequence
        PyObject singleValue = frame.getlocal(6)._eq(INT_1);
        if (!singleValue.__nonzero__()) {
            singleValue = frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_STRING"));
            if (!singleValue.__nonzero__()) {
                singleValue = frame.getlocal(2).__getitem__(INT_0)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_CHAR"));
                if (!singleValue.__nonzero__()) {
                    singleValue = frame.getlocal(2).__getitem__(INT_0)
                            ._eq(frame.getglobal("mpxutils").__getattr__("TYPE_UCHAR"));
                }
            }
        }
        // For a one-element numeric attribute getValue() gives a scalar, and for text types the
        // whole text comes back through getValue() even when count is above 1, as for a
        // 12-character STRING.
        if (singleValue.__nonzero__()) {
            frame.setline(313);
            PyObject value = frame.getlocal(7).__getattr__("getParams").__call__(state).__getitem__(INT_0)
                    .__getattr__("getValue").__call__(state);
            frame.f_lasti = -1;
            return value;
        }
        frame.setline(315);
        // Numeric attributes with two or more values come back as the sequence from getValues().
        PyObject values = frame.getlocal(7).__getattr__("getParams").__call__(state).__getitem__(INT_0)
                .__getattr__("getValues").__call__(state);
        frame.f_lasti = -1;
        return values;
    }

    /** Sets local 3 (params) to map(converter, data) when the type matches the named mpxutils type. */
    private static void mapIfType(PyFrame frame, ThreadState state, int line, String typeName, PyCode converter) {
        // Compares the type in local 1 with the mpxutils constant named by typeName; only a match
        // touches local 3.
        frame.setline(line);
        PyObject matches = frame.getlocal(1)._eq(frame.getglobal("mpxutils").__getattr__(typeName));
        if (matches.__nonzero__()) {
            frame.setline(line);
            PyObject mapFunc = frame.getglobal("map");
            frame.setline(line);
            PyObject[] lambdaDefaults = Py.EmptyObjects;
            // map applies the converter to every element of data and gives a list under Python 2
            // semantics; the converter is a fresh function built from the shared code object with
            // no defaults.
            frame.setlocal(3,
                    mapFunc.__call__(state, new PyFunction(frame.f_globals, lambdaDefaults, converter), frame.getlocal(2)));
        }
    }

    /** Sets local 3 (params) to [wrapper(data[0])] when the type matches the named mpxutils type. */
    private static void wrapIfType(PyFrame frame, ThreadState state, int line, String typeName, String wrapperName) {
        // Same type test as mapIfType, used for the text types where the data is one string rather
        // than a list of numbers.
        frame.setline(line);
        PyObject matches = frame.getlocal(1)._eq(frame.getglobal("mpxutils").__getattr__(typeName));
        if (matches.__nonzero__()) {
            frame.setline(line);
            // Only data[0] is wrapped, so for text types the whole text must be the first element;
            // getAttrBuffer turns a bare string into a one-item list before this runs.
            frame.setlocal(3, singleItemList(frame.getglobal(wrapperName).__call__(state, frame.getlocal(2).__getitem__(INT_0))));
        }
    }

    // locals: 0 self, 1 type, 2 data, 3 params, 4 buff, 5 length
    public PyObject getAttrBuffer$28(PyFrame frame, ThreadState state) {
        // Encodes attribute data for the native attribute calls and returns the tuple (buffer,
        // length). data is first made a list, then the check matching type sets params: numeric
        // types map a converter over every element and text types wrap data[0].
        // Parameters(params).getBuffer() gives the buffer, which is rewound to position 0. For
        // TYPE_DOUBLE and data 2.5 the steps give [2.5], then [DOUBLE(2.5)], and length 1.
        frame.setline(318);
        // A bare value such as 7 or 'abc' becomes [7] or ['abc'] so later steps can always index
        // and map a list; a tuple is wrapped too, because only list passes this isinstance test.
        if (frame.getglobal("isinstance").__call__(state, frame.getlocal(2), frame.getglobal("list")).__not__()
                .__nonzero__()) {
            frame.setline(318);
            frame.setlocal(2, singleItemList(frame.getlocal(2)));
        }
        // The thirteen checks run one after another without else; if type matches none of them,
        // params is never assigned and reading it below raises an error.
        mapIfType(frame, state, 319, "TYPE_BOOL", toBool$29);
        mapIfType(frame, state, 320, "TYPE_DOUBLE", toDouble$30);
        mapIfType(frame, state, 321, "TYPE_FLOAT", toFloat$31);
        mapIfType(frame, state, 322, "TYPE_I16", toI16$32);
        mapIfType(frame, state, 323, "TYPE_I32", toI32$33);
        mapIfType(frame, state, 324, "TYPE_I64", toI64$34);
        mapIfType(frame, state, 325, "TYPE_U16", toU16$35);
        mapIfType(frame, state, 326, "TYPE_U32", toU32$36);
        mapIfType(frame, state, 327, "TYPE_U64", toU64$37);
        mapIfType(frame, state, 328, "TYPE_BYTE", toByte$38);
        wrapIfType(frame, state, 329, "TYPE_CHAR", "CHAR");
        wrapIfType(frame, state, 330, "TYPE_UCHAR", "UCHAR");
        wrapIfType(frame, state, 331, "TYPE_STRING", "STRING");
        frame.setline(332);
        frame.setlocal(4,
                frame.getglobal("Parameters").__call__(state, frame.getlocal(3)).__getattr__("getBuffer")
                .__call__(state));
        frame.setline(333);
        // rewind() puts the position back to 0 so callers such as addAttrib read the buffer from
        // its start.
        frame.getlocal(4).__getattr__("rewind").__call__(state);
        frame.setline(334);
        PyObject isText = frame.getlocal(1)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_STRING"));
        if (!isText.__nonzero__()) {
            isText = frame.getlocal(1)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_CHAR"));
            if (!isText.__nonzero__()) {
                isText = frame.getlocal(1)._eq(frame.getglobal("mpxutils").__getattr__("TYPE_UCHAR"));
            }
        }
        // Text types report the length in characters of data[0], for example 5 for 'hello'; all
        // other types report the element count, for example 3 for [1, 2, 3].
        if (isText.__nonzero__()) {
            frame.setline(335);
            frame.setlocal(5, frame.getglobal("len").__call__(state, frame.getlocal(2).__getitem__(INT_0)));
        } else {
            frame.setline(337);
            frame.setlocal(5, frame.getglobal("len").__call__(state, frame.getlocal(3)));
        }
        frame.setline(338);
        PyObject[] resultItems = new PyObject[2];
        resultItems[0] = frame.getlocal(4);
        resultItems[1] = frame.getlocal(5);
        PyTuple result = new PyTuple(resultItems);
        Arrays.fill(resultItems, null);
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter mapped by getAttrBuffer for TYPE_BOOL: wraps the single element x, local 0, in
     * BOOL.
     */
    public PyObject toBool$29(PyFrame frame, ThreadState state) {
        frame.setline(319);
        PyObject result = frame.getglobal("BOOL").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter for TYPE_DOUBLE: wraps element x in DOUBLE.
     */
    public PyObject toDouble$30(PyFrame frame, ThreadState state) {
        frame.setline(320);
        PyObject result = frame.getglobal("DOUBLE").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter for TYPE_FLOAT: wraps element x in FLOAT.
     */
    public PyObject toFloat$31(PyFrame frame, ThreadState state) {
        frame.setline(321);
        PyObject result = frame.getglobal("FLOAT").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter for TYPE_I16: wraps element x in I16.
     */
    public PyObject toI16$32(PyFrame frame, ThreadState state) {
        frame.setline(322);
        PyObject result = frame.getglobal("I16").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter for TYPE_I32: wraps element x in I32.
     */
    public PyObject toI32$33(PyFrame frame, ThreadState state) {
        frame.setline(323);
        PyObject result = frame.getglobal("I32").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter for TYPE_I64: wraps element x in I64.
     */
    public PyObject toI64$34(PyFrame frame, ThreadState state) {
        frame.setline(324);
        PyObject result = frame.getglobal("I64").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter for TYPE_U16: wraps element x in U16.
     */
    public PyObject toU16$35(PyFrame frame, ThreadState state) {
        frame.setline(325);
        PyObject result = frame.getglobal("U16").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter for TYPE_U32: wraps element x in U32.
     */
    public PyObject toU32$36(PyFrame frame, ThreadState state) {
        frame.setline(326);
        PyObject result = frame.getglobal("U32").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter for TYPE_U64: wraps element x in U64.
     */
    public PyObject toU64$37(PyFrame frame, ThreadState state) {
        frame.setline(327);
        PyObject result = frame.getglobal("U64").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Converter for TYPE_BYTE: wraps element x in BYTE.
     */
    public PyObject toByte$38(PyFrame frame, ThreadState state) {
        frame.setline(328);
        PyObject result = frame.getglobal("BYTE").__call__(state, frame.getlocal(0));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Creates every constant once and one PyCode per function. Each Py.newCode call receives the
     * argument count, the local names in slot order, the file name passed in, the name Python
     * sees, and the index that call_function switches on. That index must match the case calling
     * the method with the same suffix, and the slot order must match the getlocal numbers used
     * inside that method.
     */
    public mpxframe$py(String fileName) {
        self = this;
        // The INT_ and string fields are all assigned before any code object and before module$0
        // can run, because module$0 and every function read them as statics.
        INT_M4 = Py.newInteger(-4);
        ERR_PUT_NOT_LOADED = PyString.fromInterned("MpxFrame.put(): No frame loaded !");
        ERR_CREATE_FRAME = PyString.fromInterned("createFrame(): Cannot create frame: ");
        ERR_SET_ATTRIB = PyString.fromInterned("MpxFrame.setFrameAttrib: Could not set frame attributte \"");
        DOC_GET_ACQ_FRAME = PyString.fromInterned("Gets frame from finished acquisition series for specified device. Frame is pecified by \n    acquisition index");
        DOC_GET = PyString.fromInterned("gets value of pixel specified by index. To use this function, frame has to be locked beforehand (lock() function)");
        DOC_GET_BUFFER = PyString.fromInterned("Gets direct access to buffer variable");
        CREATOR_JSCRIPTING = PyString.fromInterned("jscripting");
        ERR_LOAD_FROM_FILE = PyString.fromInterned("loadFromFile(): Could not load frame ");
        ERR_GET_NAME = PyString.fromInterned("MpxFrame.getName(): Getting frame name failed: ");
        DOC_GET_START_TIME = PyString.fromInterned("Returns start time of the frame specified by frameID. Time is in unix time stamp format (milliseconds from 1.1.1970)");
        ERR_NOT_LOCKED = PyString.fromInterned("MpxFrame.get(): Frame is not locked, you have to lock it first to work with data !");
        ERR_CLOSE = PyString.fromInterned("MpxFrame.deleteFrame(): Could not delete frame: ");
        INT_1024 = Py.newInteger(1024);
        ERR_GET_FRAME_SIZE = PyString.fromInterned("MpxFrame.getFrameSize(): Getting frame size failed: ");
        INT_256 = Py.newInteger(256);
        ERR_LOCKED_BUFFER_TYPE = PyString.fromInterned("MpxFrame.getLockedBuffer(): Getting frame type failed: ");
        DOC_CLOSE = PyString.fromInterned("Closes frame, if locked frame is unlocked and it's released from memory if it was loaded from file");
        DOC_MPX_FRAME = PyString.fromInterned("Class that facilitates access to frame data and attributes");
        ERR_LOCKED_BUFFER_SIZE = PyString.fromInterned("MpxFrame.getLockedBuffer(): Getting frame size failed: ");
        ERR_MPX_LOAD_FROM_FILE = PyString.fromInterned("MpxFrame.loadFromFile(): Could not load frame: ");
        DOC_GET_DATA_COPY = PyString.fromInterned("Returns buffer with copy of frame data");
        ERR_GET_FRAME_COUNT = PyString.fromInterned("MpxFrame.getFrameCountInFile(): Could not get count: ");
        DOC_LOAD_FROM_FILE = PyString.fromInterned("Loads frame from file and returned created object for it. Index specifies index of frame\n    in multiframe file. If lockData is True, frame is locked and it's data buffer is made accessible\n    Note: To release frame back to Pixelman unlock() method must be called !!!\n    ");
        ERR_GET_ATTRIB = PyString.fromInterned("MpxFrame.getFrameAttrib: Could not get frame attributte \"");
        DOC_GET_PIXEL_COUNT = PyString.fromInterned("Gets number of pixels in the frame");
        DOC_CREATE_FRAME = PyString.fromInterned("creates new frame and returns frame object. Frame type, width, height and creator can be specified");
        ERR_LOCK = PyString.fromInterned("MpxFrame.lock(): Getting locked frame buff failed: ");
        ERR_SET_FRAME_NAME = PyString.fromInterned("createFrame(): Cannot set frame name: ");
        ERR_GET_ACQ_TIME = PyString.fromInterned("Could not get acquisition time: ");
        FILE_NAME = PyString.fromInterned("scripts\\lib\\mpxframe.py");
        DOC_PUT = PyString.fromInterned("Puts value into pixels specified by index. To use this function, frame has to be locked beforehand (lock() function)");
        DOC_SET_ATTRIB = PyString.fromInterned("Sets frame attribute\n        type - type of the attribute (e.g. mpxutils.TYPE_DOUBLE)\n        ");
        DOC_GET_NAME = PyString.fromInterned("Gets frame name");
        DOC_GET_LAST_ACQ_FRAME = PyString.fromInterned("Returns last frame in acquisition series for the device");
        ERR_GET_FRAME_DATA = PyString.fromInterned("MpxFrame.getFrameDataCopy(): Could not get frame data: ");
        DOC_GET_FRAME_COUNT = PyString.fromInterned("Returns number of frames in specified multiframe file.");
        ERR_GET_ACQ_FRAME = PyString.fromInterned("MpxFrame.getAcqFrame: Could not get frame ID: ");
        TYPECODE_BOOL = PyString.fromInterned("z");
        DOC_GET_ATTRIB = PyString.fromInterned("Gets value of  frame attribute");
        ERR_GET_NOT_LOADED = PyString.fromInterned("MpxFrame.get(): No frame loaded !");
        ERR_FILE_NAME_NONE = PyString.fromInterned("MpxFrame.loadFromFile(): fileName cannot be None");
        DOC_UNLOCK = PyString.fromInterned("Unlocks locked frame and releases it's back to Pixelman. get() and put() cannot be used after the frame is unlocked");
        MODULE_DOC = PyString.fromInterned("\nThis module facilitates access to pixelman frames.\n");
        DOC_LOAD_FROM_ID = PyString.fromInterned("Loads frame specified by frameID and creates frame object for it that is returned. \n    If lockData is True, frame is locked and it's data buffer is made accessible\n    Note: To release frame back to Pixelman unlock() method must be called !!!\n    ");
        ERR_UNKNOWN_ATTRIB_TYPE = PyString.fromInterned("MpxFrame.getFrameAttrib: Unknown frame attribute type: ");
        TYPECODE_LONG = PyString.fromInterned("l");
        DOC_GET_ACQ_TIME = PyString.fromInterned("Returns acquisition time of specified frameID");
        ERR_GET_START_TIME = PyString.fromInterned("Could not get start time: ");
        ERR_ATTRIB_TYPE_RC = PyString.fromInterned("\" type: rc=");
        TYPECODE_INT = PyString.fromInterned("i");
        TYPECODE_SHORT = PyString.fromInterned("h");
        INT_8 = Py.newInteger(8);
        TYPECODE_FLOAT = PyString.fromInterned("f");
        DOC_GET_TYPE = PyString.fromInterned("Gets frame type such as mpxutils.TYPE_I16, mpxutils.TYPE_DOUBLE, mpxutils.TYPE_U32");
        DOC_ADD_ATTRIB = PyString.fromInterned("Add new attribute to frame. \n        type - type of the attribute (e.g. mpxutils.TYPE_DOUBLE)\n        data - data of the frame \n        ");
        DOC_LOCK = PyString.fromInterned("Lock frame and gets access to its data. Must be called before get() or put() is called");
        TYPECODE_DOUBLE = PyString.fromInterned("d");
        INT_2000 = Py.newInteger(2000);
        TYPECODE_CHAR = PyString.fromInterned("c");
        INT_4 = Py.newInteger(4);
        TYPECODE_BYTE = PyString.fromInterned("b");
        INT_2 = Py.newInteger(2);
        INT_1 = Py.newInteger(1);
        INT_0 = Py.newInteger(0);
        // module$0 and MpxFrame$9 take no arguments and list no locals, since they store names by
        // string through setlocal into their namespace.
        module$0 = Py.newCode(0, new String[0], fileName, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        String[] createFrameVars = new String[8];
        createFrameVars[0] = "frameName";
        createFrameVars[1] = "frameType";
        createFrameVars[2] = "width";
        createFrameVars[3] = "height";
        createFrameVars[4] = "creator";
        createFrameVars[5] = "frameID";
        createFrameVars[6] = "rc";
        createFrameVars[7] = "frame";
        // An argcount of 5 marks the first five names as parameters; frameID, rc and frame are
        // plain locals in slots 5 to 7.
        createFrame$1 = Py.newCode(5, createFrameVars, fileName, "createFrame", 22, false, false, self, 1, null, null, 0, 4097);
        String[] loadFromIDVars = new String[3];
        loadFromIDVars[0] = "frameID";
        loadFromIDVars[1] = "lockData";
        loadFromIDVars[2] = "frame";
        loadFromID$2 = Py.newCode(2, loadFromIDVars, fileName, "loadFromID", 37, false, false, self, 2, null, null, 0, 4097);
        String[] loadFromFileVars = new String[6];
        loadFromFileVars[0] = "frameFile";
        loadFromFileVars[1] = "index";
        loadFromFileVars[2] = "lockData";
        loadFromFileVars[3] = "frameID";
        loadFromFileVars[4] = "rc";
        loadFromFileVars[5] = "frame";
        loadFromFile$3 = Py.newCode(3, loadFromFileVars, fileName, "loadFromFile", 46, false, false, self, 3, null, null, 0, 4097);
        String[] getFrameCountVars = new String[3];
        getFrameCountVars[0] = "fileName";
        getFrameCountVars[1] = "count";
        getFrameCountVars[2] = "rc";
        getFrameCount$4 = Py.newCode(1, getFrameCountVars, fileName, "getFrameCount", 59, false, false, self, 4, null, null, 0, 4097);
        String[] getAcqFrameVars = new String[4];
        getAcqFrameVars[0] = "devID";
        getAcqFrameVars[1] = "acqIndex";
        getAcqFrameVars[2] = "frameID";
        getAcqFrameVars[3] = "rc";
        getAcqFrame$5 = Py.newCode(2, getAcqFrameVars, fileName, "getAcqFrame", 69, false, false, self, 5, null, null, 0, 4097);
        String[] getLastAcqFrameVars = new String[2];
        getLastAcqFrameVars[0] = "devID";
        getLastAcqFrameVars[1] = "frameID";
        getLastAcqFrame$6 = Py.newCode(1, getLastAcqFrameVars, fileName, "getLastAcqFrame", 78, false, false, self, 6, null, null, 0, 4097);
        String[] getStartTimeVars = new String[5];
        getStartTimeVars[0] = "frameID";
        getStartTimeVars[1] = "size";
        getStartTimeVars[2] = "datatype";
        getStartTimeVars[3] = "data";
        getStartTimeVars[4] = "rc";
        getStartTime$7 = Py.newCode(1, getStartTimeVars, fileName, "getStartTime", 83, false, false, self, 7, null, null, 0, 4097);
        String[] getAcqTimeVars = new String[5];
        getAcqTimeVars[0] = "frameID";
        getAcqTimeVars[1] = "size";
        getAcqTimeVars[2] = "datatype";
        getAcqTimeVars[3] = "data";
        getAcqTimeVars[4] = "rc";
        getAcqTime$8 = Py.newCode(1, getAcqTimeVars, fileName, "getAcqTime", 94, false, false, self, 8, null, null, 0, 4097);
        MpxFrame$9 = Py.newCode(0, new String[0], fileName, "MpxFrame", 106, false, false, self, 9, null, null, 0, 4096);
        String[] initVars = new String[1];
        initVars[0] = "self";
        __init__$10 = Py.newCode(1, initVars, fileName, "__init__", 116, false, false, self, 10, null, null, 0, 4097);
        String[] methodLoadFromIDVars = new String[7];
        methodLoadFromIDVars[0] = "self";
        methodLoadFromIDVars[1] = "frameID";
        methodLoadFromIDVars[2] = "lockData";
        methodLoadFromIDVars[3] = "width";
        methodLoadFromIDVars[4] = "height";
        methodLoadFromIDVars[5] = "frameType";
        methodLoadFromIDVars[6] = "rc";
        // In methods self is slot 0 and counts toward argcount, so loadFromID takes three
        // arguments including self.
        loadFromID$11 = Py.newCode(3, methodLoadFromIDVars, fileName, "loadFromID", 119, false, false, self, 11, null, null, 0, 4097);
        String[] methodLoadFromFileVars = new String[6];
        methodLoadFromFileVars[0] = "self";
        methodLoadFromFileVars[1] = "fileName";
        methodLoadFromFileVars[2] = "index";
        methodLoadFromFileVars[3] = "lockData";
        methodLoadFromFileVars[4] = "frameID";
        methodLoadFromFileVars[5] = "rc";
        loadFromFile$12 = Py.newCode(4, methodLoadFromFileVars, fileName, "loadFromFile", 139, false, false, self, 12, null, null, 0, 4097);
        String[] lockVars = new String[4];
        lockVars[0] = "self";
        lockVars[1] = "buff";
        lockVars[2] = "byteSize";
        lockVars[3] = "rc";
        lock$13 = Py.newCode(1, lockVars, fileName, "lock", 150, false, false, self, 13, null, null, 0, 4097);
        String[] unlockVars = new String[2];
        unlockVars[0] = "self";
        unlockVars[1] = "rc";
        unlock$14 = Py.newCode(1, unlockVars, fileName, "unlock", 172, false, false, self, 14, null, null, 0, 4097);
        String[] getVars = new String[2];
        getVars[0] = "self";
        getVars[1] = "index";
        get$15 = Py.newCode(2, getVars, fileName, "get", 179, false, false, self, 15, null, null, 0, 4097);
        String[] putVars = new String[3];
        putVars[0] = "self";
        putVars[1] = "index";
        putVars[2] = "value";
        put$16 = Py.newCode(3, putVars, fileName, "put", 187, false, false, self, 16, null, null, 0, 4097);
        String[] getPixelCountVars = new String[1];
        getPixelCountVars[0] = "self";
        getPixelCount$17 = Py.newCode(1, getPixelCountVars, fileName, "getPixelCount", 195, false, false, self, 17, null, null, 0, 4097);
        String[] getWidthVars = new String[1];
        getWidthVars[0] = "self";
        getWidth$18 = Py.newCode(1, getWidthVars, fileName, "getWidth", 199, false, false, self, 18, null, null, 0, 4097);
        String[] getHeightVars = new String[1];
        getHeightVars[0] = "self";
        getHeight$19 = Py.newCode(1, getHeightVars, fileName, "getHeight", 202, false, false, self, 19, null, null, 0, 4097);
        String[] getTypeVars = new String[1];
        getTypeVars[0] = "self";
        getType$20 = Py.newCode(1, getTypeVars, fileName, "getType", 205, false, false, self, 20, null, null, 0, 4097);
        String[] getNameVars = new String[3];
        getNameVars[0] = "self";
        getNameVars[1] = "name";
        getNameVars[2] = "rc";
        getName$21 = Py.newCode(1, getNameVars, fileName, "getName", 209, false, false, self, 21, null, null, 0, 4097);
        String[] getBufferVars = new String[1];
        getBufferVars[0] = "self";
        getBuffer$22 = Py.newCode(1, getBufferVars, fileName, "getBuffer", 217, false, false, self, 22, null, null, 0, 4097);
        String[] closeVars = new String[2];
        closeVars[0] = "self";
        closeVars[1] = "rc";
        close$23 = Py.newCode(1, closeVars, fileName, "close", 221, false, false, self, 23, null, null, 0, 4097);
        String[] getDataCopyVars = new String[7];
        getDataCopyVars[0] = "self";
        getDataCopyVars[1] = "width";
        getDataCopyVars[2] = "height";
        getDataCopyVars[3] = "rc";
        getDataCopyVars[4] = "frame";
        getDataCopyVars[5] = "doubleBuffer";
        getDataCopyVars[6] = "size";
        getDataCopy$24 = Py.newCode(1, getDataCopyVars, fileName, "getDataCopy", 235, false, false, self, 24, null, null, 0, 4097);
        String[] addAttribVars = new String[8];
        addAttribVars[0] = "self";
        addAttribVars[1] = "name";
        addAttribVars[2] = "description";
        addAttribVars[3] = "type";
        addAttribVars[4] = "data";
        addAttribVars[5] = "buff";
        addAttribVars[6] = "length";
        addAttribVars[7] = "array";
        addAttrib$25 = Py.newCode(5, addAttribVars, fileName, "addAttrib", 254, false, false, self, 25, null, null, 0, 4097);
        String[] setAttribVars = new String[7];
        setAttribVars[0] = "self";
        setAttribVars[1] = "name";
        setAttribVars[2] = "type";
        setAttribVars[3] = "data";
        setAttribVars[4] = "buff";
        setAttribVars[5] = "length";
        setAttribVars[6] = "rc";
        setAttrib$26 = Py.newCode(4, setAttribVars, fileName, "setAttrib", 264, false, false, self, 26, null, null, 0, 4097);
        String[] getAttribVars = new String[8];
        getAttribVars[0] = "self";
        getAttribVars[1] = "name";
        getAttribVars[2] = "type";
        getAttribVars[3] = "size";
        getAttribVars[4] = "buff";
        getAttribVars[5] = "rc";
        getAttribVars[6] = "count";
        getAttribVars[7] = "params";
        // argcount 2 covers self and name; type and size are ordinary locals that getAttrib fills
        // with its out-arrays.
        getAttrib$27 = Py.newCode(2, getAttribVars, fileName, "getAttrib", 273, false, false, self, 27, null, null, 0, 4097);
        String[] getAttrBufferVars = new String[6];
        getAttrBufferVars[0] = "self";
        getAttrBufferVars[1] = "type";
        getAttrBufferVars[2] = "data";
        getAttrBufferVars[3] = "params";
        getAttrBufferVars[4] = "buff";
        getAttrBufferVars[5] = "length";
        getAttrBuffer$28 = Py.newCode(3, getAttrBufferVars, fileName, "getAttrBuffer", 317, false, false, self, 28, null, null, 0, 4097);
        String[] toBoolVars = new String[1];
        toBoolVars[0] = "x";
        // Each converter has the single parameter x and carries the Python-visible name <lambda>;
        // mapIfType builds a function from it only when the type matches.
        toBool$29 = Py.newCode(1, toBoolVars, fileName, "<lambda>", 319, false, false, self, 29, null, null, 0, 4097);
        String[] toDoubleVars = new String[1];
        toDoubleVars[0] = "x";
        toDouble$30 = Py.newCode(1, toDoubleVars, fileName, "<lambda>", 320, false, false, self, 30, null, null, 0, 4097);
        String[] toFloatVars = new String[1];
        toFloatVars[0] = "x";
        toFloat$31 = Py.newCode(1, toFloatVars, fileName, "<lambda>", 321, false, false, self, 31, null, null, 0, 4097);
        String[] toI16Vars = new String[1];
        toI16Vars[0] = "x";
        toI16$32 = Py.newCode(1, toI16Vars, fileName, "<lambda>", 322, false, false, self, 32, null, null, 0, 4097);
        String[] toI32Vars = new String[1];
        toI32Vars[0] = "x";
        toI32$33 = Py.newCode(1, toI32Vars, fileName, "<lambda>", 323, false, false, self, 33, null, null, 0, 4097);
        String[] toI64Vars = new String[1];
        toI64Vars[0] = "x";
        toI64$34 = Py.newCode(1, toI64Vars, fileName, "<lambda>", 324, false, false, self, 34, null, null, 0, 4097);
        String[] toU16Vars = new String[1];
        toU16Vars[0] = "x";
        toU16$35 = Py.newCode(1, toU16Vars, fileName, "<lambda>", 325, false, false, self, 35, null, null, 0, 4097);
        String[] toU32Vars = new String[1];
        toU32Vars[0] = "x";
        toU32$36 = Py.newCode(1, toU32Vars, fileName, "<lambda>", 326, false, false, self, 36, null, null, 0, 4097);
        String[] toU64Vars = new String[1];
        toU64Vars[0] = "x";
        toU64$37 = Py.newCode(1, toU64Vars, fileName, "<lambda>", 327, false, false, self, 37, null, null, 0, 4097);
        String[] toByteVars = new String[1];
        toByteVars[0] = "x";
        toByte$38 = Py.newCode(1, toByteVars, fileName, "<lambda>", 328, false, false, self, 38, null, null, 0, 4097);
    }

    /**
     * Returns the module body's code so the runtime can execute it and populate the module
     * namespace.
     */
    public PyCode getMain() {
        return module$0;
    }

    /**
     * Runs the module as a script: constructing the table with the name mpxframe$py also sets
     * every static, and the module code then goes to Py.runMain with the arguments.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new mpxframe$py("mpxframe$py").getMain()), args);
    }

    /**
     * Lets the runtime create this table by reflection through the constructor that takes a file
     * name.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(mpxframe$py.class);
    }

    /**
     * Dispatches a code object's index to its Java method; each index from 0 to 38 given to
     * Py.newCode has a case here, and any other index returns null.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState state) {
        switch (index) {
            case 0:
                return module$0(frame, state);
            case 1:
                return createFrame$1(frame, state);
            case 2:
                return loadFromID$2(frame, state);
            case 3:
                return loadFromFile$3(frame, state);
            case 4:
                return getFrameCount$4(frame, state);
            case 5:
                return getAcqFrame$5(frame, state);
            case 6:
                return getLastAcqFrame$6(frame, state);
            case 7:
                return getStartTime$7(frame, state);
            case 8:
                return getAcqTime$8(frame, state);
            case 9:
                return MpxFrame$9(frame, state);
            case 10:
                return __init__$10(frame, state);
            case 11:
                return loadFromID$11(frame, state);
            case 12:
                return loadFromFile$12(frame, state);
            case 13:
                return lock$13(frame, state);
            case 14:
                return unlock$14(frame, state);
            case 15:
                return get$15(frame, state);
            case 16:
                return put$16(frame, state);
            case 17:
                return getPixelCount$17(frame, state);
            case 18:
                return getWidth$18(frame, state);
            case 19:
                return getHeight$19(frame, state);
            case 20:
                return getType$20(frame, state);
            case 21:
                return getName$21(frame, state);
            case 22:
                return getBuffer$22(frame, state);
            case 23:
                return close$23(frame, state);
            case 24:
                return getDataCopy$24(frame, state);
            case 25:
                return addAttrib$25(frame, state);
            case 26:
                return setAttrib$26(frame, state);
            case 27:
                return getAttrib$27(frame, state);
            case 28:
                return getAttrBuffer$28(frame, state);
            case 29:
                return toBool$29(frame, state);
            case 30:
                return toDouble$30(frame, state);
            case 31:
                return toFloat$31(frame, state);
            case 32:
                return toI16$32(frame, state);
            case 33:
                return toI32$33(frame, state);
            case 34:
                return toI64$34(frame, state);
            case 35:
                return toU16$35(frame, state);
            case 36:
                return toU32$36(frame, state);
            case 37:
                return toU64$37(frame, state);
            case 38:
                return toByte$38(frame, state);
            default:
                return null;
        }
    }
}
