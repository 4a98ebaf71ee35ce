/*
 * Defines a Python module, run on the Jython runtime, that reads one byte of configuration per
 * pixel from a device into a direct ByteBuffer in native order. It lets callers read and rewrite
 * bit fields of single pixels and sends the buffer back to a device. The module body f$0 imports
 * its dependencies, fetches the shared pixelman handle once, defines the bit masks and mode
 * numbers, and builds the module functions and the PixCfg class. Each PyCode made in the
 * constructor carries an index that call_function maps back to one method here, and its name list
 * fixes the frame slots those methods read with getlocal. A PixCfg must be filled by getFromDevice
 * or loadFromFile before its accessors or setToDevice are used, because all of them work on its
 * data buffer. Device failures end the run through sys.exit, except in getDevInfo, which returns
 * its status code, and resetAllBits, which discards it.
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
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;
import org.python.core.imp;

/**
 * APIVersion is checked by the Jython runtime against its own version when it loads this class;
 * MTime records a source modification stamp.
 */
@APIVersion(32) @MTime(1395651524000L)
public class pixcfg$py extends PyFunctionTable implements PyRunnable {
    /**
     * Set by the constructor so that every PyCode created there refers to this table; since it is
     * static, the most recently constructed instance is the one kept.
     */
    static pixcfg$py self;
    /**
     * Interned strings for docstrings and error prefixes, filled in the constructor; the error
     * prefixes get str(rc) appended before being passed to sys.exit.
     */
    static PyString DOC_IS_TEST_BIT_ON;
    static PyString DOC_SET_MASKED;
    static PyString DOC_IS_MASKED;
    static PyString ERR_NO_CFG_LOADED;
    static PyString DOC_SET_TO_DEVICE;
    static PyString ERR_GET_PIXEL_CFG;
    static PyString DOC_SET_TPX_MODE;
    static PyString DOC_MODULE;
    /**
     * Integer constants created once in the constructor, together with the strings.
     */
    static PyInteger INT_224;
    static PyString DOC_SET_TEST_BIT_ON;
    static PyInteger INT_28;
    static PyString DOC_GET_FROM_DEVICE;
    static PyString DOC_GET_TPX_MODE;
    static PyString ERR_SET_PIXEL_CFG;
    static PyString DOC_LOAD_FROM_FILE;
    static PyInteger INT_NEG_1;
    static PyString DOC_GET_LOW_THL;
    static PyString DOC_PRIVATE;
    static PyInteger INT_60;
    static PyString DOC_SET_THL;
    static PyString SOURCE_FILE_NAME;
    static PyString ERR_GET_DEV_INFO;
    static PyString DOC_GET_THL;
    static PyString DOC_PIXCFG_CLASS;
    static PyInteger INT_6;
    static PyInteger INT_5;
    static PyInteger INT_192;
    static PyString DOC_RESET_ALL_BITS;
    static PyInteger INT_3;
    static PyInteger INT_2;
    static PyString DOC_SET_HIGH_THL;
    static PyInteger INT_1;
    static PyString DOC_SET_LOW_THL;
    static PyString DOC_GET_HIGH_THL;
    static PyInteger INT_0;
    /**
     * Code objects for the module body, the three module-level functions, the class body and each
     * PixCfg method. All of them are built in the constructor and must exist before f$0 runs,
     * because f$0 and PixCfg$4 wrap them in PyFunction objects.
     */
    static PyCode moduleBodyCode;
    static PyCode moduleGetFromDeviceCode;
    static PyCode moduleLoadFromFileCode;
    static PyCode moduleResetAllBitsCode;
    static PyCode pixCfgBodyCode;
    static PyCode pixCfgInitCode;
    static PyCode getDevInfoCode;
    static PyCode getFromDeviceCode;
    static PyCode loadFromFileCode;
    static PyCode setToDeviceCode;
    static PyCode isMaskedCode;
    static PyCode isTestBitOnCode;
    static PyCode getThlCode;
    static PyCode getLowThlCode;
    static PyCode getHighThlCode;
    static PyCode getTpxModeCode;
    static PyCode setMaskedCode;
    static PyCode setTestBitOnCode;
    static PyCode setThlCode;
    static PyCode setLowThlCode;
    static PyCode setHighThlCode;
    static PyCode setTpxModeCode;

    /**
     * Runs once per import as the module body. It binds every global that the functions below look
     * up at call time through getglobal, so renaming or removing a binding here breaks them.
     */
    public PyObject f$0(PyFrame frame, ThreadState threadState) {
        /*
        
        This module facilitate access to Pixelman pixel configuration
         */
        frame.setglobal("__doc__", DOC_MODULE);
        // setline records the current source line in the frame, so tracebacks report positions in
        // the Python source.
        frame.setline(5);
        // The docstring expression is evaluated and discarded; __doc__ was already set above from
        // DOC_MODULE.
        PyString.fromInterned("\nThis module facilitate access to Pixelman pixel configuration\n");
        frame.setline(6);
        // importFrom returns the named attributes in the order requested, so the array indexes
        // used in setlocal must follow each name list exactly.
        String[] java = new String[] { "array", "zeros" };
        PyObject[] ppyobject = imp.importFrom("jarray", java, frame, -1);
        frame.setlocal("array", ppyobject[0]);
        frame.setlocal("zeros", ppyobject[1]);
        frame.setline(7);
        String[] java_lang = new String[] { "String" };
        ppyobject = imp.importFrom("java.lang", java_lang, frame, -1);
        frame.setlocal("String", ppyobject[0]);
        frame.setline(8);
        String[] shared = new String[] { "SharedFuncsNative" };
        ppyobject = imp.importFrom("cz.renvelin.pixelman.shared", shared, frame, -1);
        frame.setlocal("SharedFuncsNative", ppyobject[0]);
        frame.setline(9);
        String[] shared_structs = new String[] { "DataTypes", "ByteBufferRef" };
        ppyobject = imp.importFrom("cz.renvelin.jplugininterface.structs", shared_structs, frame, -1);
        frame.setlocal("DataTypes", ppyobject[0]);
        frame.setlocal("ByteBufferRef", ppyobject[1]);
        frame.setline(10);
        String[] jpluginterface = new String[] { "HwInfoItem", "DevInfo" };
        ppyobject = imp.importFrom("cz.renvelin.jplugininterface.structs", jpluginterface, frame, -1);
        frame.setlocal("HwInfoItem", ppyobject[0]);
        frame.setlocal("DevInfo", ppyobject[1]);
        frame.setline(11);
        String[] Main = new String[] { "Main" };
        ppyobject = imp.importFrom("cz.renvelin.pixelman.jmpxloader", Main, frame, -1);
        frame.setlocal("Main", ppyobject[0]);
        frame.setline(12);
        // Every listed name must exist in the package at import time; a missing one raises
        // ImportError, and the module then never reaches its function and class definitions.
        String[] paramsutils = new String[] { "Parameters", "BOOL", "DOUBLE", "I16", "U16", "I32", "U32", "STRING", "BYTE", "CHAR", "FLOAT", "UCHAR" };
        ppyobject = imp.importFrom("cz.renvelin.pixelman.shared.buffersutils", paramsutils, frame, -1);
        frame.setlocal("Parameters", ppyobject[0]);
        frame.setlocal("BOOL", ppyobject[1]);
        frame.setlocal("DOUBLE", ppyobject[2]);
        frame.setlocal("I16", ppyobject[3]);
        frame.setlocal("U16", ppyobject[4]);
        frame.setlocal("I32", ppyobject[5]);
        frame.setlocal("U32", ppyobject[6]);
        frame.setlocal("STRING", ppyobject[7]);
        frame.setlocal("BYTE", ppyobject[8]);
        frame.setlocal("CHAR", ppyobject[9]);
        frame.setlocal("FLOAT", ppyobject[10]);
        frame.setlocal("UCHAR", ppyobject[11]);
        frame.setline(13);
        String[] _java_nio = new String[] { "ByteBuffer", "ByteOrder" };
        ppyobject = imp.importFrom("java.nio", _java_nio, frame, -1);
        frame.setlocal("ByteBuffer", ppyobject[0]);
        frame.setlocal("ByteOrder", ppyobject[1]);
        frame.setline(14);
        frame.setlocal("sys", imp.importOne("sys", frame, -1));
        frame.setline(15);
        frame.setlocal("time", imp.importOne("time", frame, -1));
        frame.setline(16);
        frame.setlocal("pixelman_regfuncs", imp.importOne("pixelman_regfuncs", frame, -1));
        frame.setline(17);
        frame.setlocal("mpxutils", imp.importOne("mpxutils", frame, -1));
        frame.setline(19);
        // The device handle is fetched once, here, from Main.mMainClass. Importing this module
        // therefore needs that object ready, and every device call in this module goes through
        // this global.
        PyObject pixelman = frame.getname("Main").__getattr__("mMainClass").__getattr__("getPixelmanFuncs").__call__(threadState);
        frame.setlocal("pixelman", pixelman);
        frame.setline(21);
        PyInteger pyInteger = Py.newInteger(1);
        // Bit 0 of a pixel byte is the mask flag and bit 1 the test flag. Both are active-low, as
        // isMasked, isTestBitOn and their setters show: a cleared bit means masked, or test bit
        // on.
        frame.setlocal("MASKBIT_MASK", pyInteger);
        frame.setline(22);
        pyInteger = Py.newInteger(2);
        frame.setlocal("TESTBIT_MASK", pyInteger);
        frame.setline(23);
        // 60 is binary 00111100, a 4-bit field at bits 2 to 5 that is read with a shift of 2,
        // giving values 0 to 15.
        pyInteger = Py.newInteger(60);
        frame.setlocal("THL_MASK", pyInteger);
        frame.setline(24);
        // 28 is 00011100: bits 2 to 4, shift 2, values 0 to 7. It overlaps the low three bits of
        // THL_MASK, so writing either field changes what the other reads.
        pyInteger = Py.newInteger(28);
        frame.setlocal("LOW_THL_MASK", pyInteger);
        frame.setline(25);
        // 224 is 11100000: bits 5 to 7, shift 5, values 0 to 7. It shares bit 5 with THL_MASK and
        // bits 6 and 7 with TPX_MODE_MASK.
        pyInteger = Py.newInteger(224);
        frame.setlocal("HIGH_THL_MASK", pyInteger);
        frame.setline(26);
        // 192 is 11000000: bits 6 and 7, shift 6, giving 0 to 3, which is exactly the range of the
        // MODE_ values below.
        pyInteger = Py.newInteger(192);
        frame.setlocal("TPX_MODE_MASK", pyInteger);
        frame.setline(28);
        // Mode numbers as stored in the two TPX_MODE_MASK bits: setTpxMode(pos, MODE_TIMEPIX)
        // writes 3 << 6 = 192 into the byte.
        pyInteger = Py.newInteger(0);
        frame.setlocal("MODE_MPX", pyInteger);
        frame.setline(29);
        pyInteger = Py.newInteger(1);
        frame.setlocal("MODE_TOT", pyInteger);
        frame.setline(30);
        pyInteger = Py.newInteger(2);
        frame.setlocal("MODE_1HIT", pyInteger);
        frame.setline(31);
        pyInteger = Py.newInteger(3);
        frame.setlocal("MODE_TIMEPIX", pyInteger);
        frame.setline(33);
        // No default arguments, so callers must pass every parameter that the PyCode declares.
        PyObject[] ppyobjectArray = Py.EmptyObjects;
        // Convenience wrapper that builds a fresh PixCfg and fills it from the device; the string
        // passed here becomes the function's __doc__.
        PyObject getFromDevice$1 = new PyFunction(frame.f_globals, ppyobjectArray, moduleGetFromDeviceCode, PyString.fromInterned("loads pixel configurtion for all chips from device into pixcfg object and returns it. \n    The matrix has layout as is shown in Preview window."));
        frame.setlocal("getFromDevice", getFromDevice$1);
        frame.setline(40);
        ppyobjectArray = Py.EmptyObjects;
        PyObject loadFromFile$2 = new PyFunction(frame.f_globals, ppyobjectArray, moduleLoadFromFileCode, PyString.fromInterned("Loads pixel configuration from a .bpc file and returns pixcfg object."));
        frame.setlocal("loadFromFile", loadFromFile$2);
        frame.setline(46);
        ppyobjectArray = Py.EmptyObjects;
        PyObject resetAllBits$3 = new PyFunction(frame.f_globals, ppyobjectArray, moduleResetAllBitsCode, PyString.fromInterned("Resets all bits to default values"));
        frame.setlocal("resetAllBits", resetAllBits$3);
        frame.setline(50);
        ppyobjectArray = Py.EmptyObjects;
        // makeClass executes PixCfg$4 through pixCfgBodyCode to collect the class namespace, then
        // creates the class with no base classes.
        PyObject pixcfg$4 = Py.makeClass("PixCfg", ppyobjectArray, pixCfgBodyCode);
        frame.setlocal("PixCfg", pixcfg$4);
        Arrays.fill(ppyobjectArray, null);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Module-level getFromDevice(devID): slot 0 is devID and slot 1 the new PixCfg, as set by the
     * name list in the constructor. The instance method's return code is ignored, because each of
     * its failures calls sys.exit, which raises SystemExit and never reaches the return here.
     */
    public PyObject getFromDevice$1(PyFrame frame, ThreadState threadState) {
        frame.setline(35);
        PyString.fromInterned("loads pixel configurtion for all chips from device into pixcfg object and returns it. \n    The matrix has layout as is shown in Preview window.");
        frame.setline(36);
        // PixCfg is looked up as a module global at call time, so it refers to the class bound at
        // the end of f$0.
        PyObject pixcfg = frame.getglobal("PixCfg").__call__(threadState);
        frame.setlocal(1, pixcfg);
        frame.setline(37);
        // devID is passed on unchanged; the instance stores it and sizes its buffer from the
        // device's pixel count.
        frame.getlocal(1).__getattr__("getFromDevice").__call__(threadState, frame.getlocal(0));
        frame.setline(38);
        pixcfg = frame.getlocal(1);
        frame.f_lasti = -1;
        return pixcfg;
    }

    /**
     * Module-level loadFromFile(devID, fileName), with slots devID, fileName and pixcfg. It always
     * passes Py.False as the third argument, which PixCfg.loadFromFile forwards unchanged to
     * mpxCtrlLoadPixelsCfg.
     */
    public PyObject loadFromFile$2(PyFrame frame, ThreadState threadState) {
        frame.setline(41);
        PyString.fromInterned("Loads pixel configuration from a .bpc file and returns pixcfg object.");
        frame.setline(42);
        PyObject pixcfg = frame.getglobal("PixCfg").__call__(threadState);
        frame.setlocal(2, pixcfg);
        frame.setline(43);
        // The instance method exits on failure by itself, so pixcfg is returned here already
        // filled.
        frame.getlocal(2).__getattr__("loadFromFile").__call__(threadState, frame.getlocal(0), frame.getlocal(1), Py.False);
        frame.setline(44);
        pixcfg = frame.getlocal(2);
        frame.f_lasti = -1;
        return pixcfg;
    }

    /**
     * resetAllBits(devID) asks the device handle to reset the pixel configuration, passing -1 as
     * the second argument. The call's status is discarded, so a failure here goes unreported and
     * the function returns None either way.
     */
    public PyObject resetAllBits$3(PyFrame frame, ThreadState threadState) {
        frame.setline(47);
        PyString.fromInterned("Resets all bits to default values");
        frame.setline(48);
        frame.getglobal("pixelman").__getattr__("mpxCtrlResetPixelsCfg").__call__(threadState, frame.getlocal(0), INT_NEG_1);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body of PixCfg, run by makeClass. The values bound here become class attributes shared
     * by all instances until an instance assigns its own, which getDevInfo and getFromDevice do.
     */
    public PyObject PixCfg$4(PyFrame frame, ThreadState threadState) {
        /*
         Class that facilitates access to pixel configuration data
         */
        PyObject __module__ = frame.getname("__name__");
        // __module__ is taken from the module's __name__, so the class reports the module it was
        // defined in.
        frame.setlocal("__module__", __module__);

        PyString __doc__1 = DOC_PIXCFG_CLASS;
        frame.setlocal("__doc__", __doc__1);
        frame.setline(51);
        PyString.fromInterned("Class that facilitates access to pixel configuration data");
        frame.setline(52);
        // data stays None at class level. On an object not yet filled by getFromDevice or
        // loadFromFile, the accessors fail with an AttributeError on None, and setToDevice ends in
        // sys.exit.
        PyObject data = frame.getname("None");
        frame.setlocal("data", data);
        frame.setline(53);
        PyInteger pyInteger = Py.newInteger(0);
        // These hold 0 until getDevInfo copies the device's values. pixCount later sets the buffer
        // size in bytes, one byte per pixel position.
        frame.setlocal("pixCount", pyInteger);
        frame.setline(54);
        pyInteger = Py.newInteger(0);
        frame.setlocal("mpxType", pyInteger);
        frame.setline(55);
        pyInteger = Py.newInteger(0);
        frame.setlocal("chipCount", pyInteger);
        frame.setline(56);
        pyInteger = Py.newInteger(0);
        frame.setlocal("devID", pyInteger);
        frame.setline(58);
        PyObject[] ppyobjectArray = Py.EmptyObjects;
        // __init__ takes no arguments beyond self and sets nothing, so a new PixCfg starts with
        // the class defaults above.
        PyObject __init__$5 = new PyFunction(frame.f_globals, ppyobjectArray, pixCfgInitCode);
        frame.setlocal("__init__", __init__$5);
        frame.setline(61);
        ppyobjectArray = Py.EmptyObjects;
        PyObject getDevInfo$6 = new PyFunction(frame.f_globals, ppyobjectArray, getDevInfoCode, PyString.fromInterned("Private function, should not be used."));
        frame.setlocal("getDevInfo", getDevInfo$6);
        frame.setline(71);
        ppyobjectArray = Py.EmptyObjects;
        PyObject getFromDevice$7 = new PyFunction(frame.f_globals, ppyobjectArray, getFromDeviceCode, PyString.fromInterned("Private function, should not be used."));
        frame.setlocal("getFromDevice", getFromDevice$7);
        frame.setline(86);
        ppyobjectArray = Py.EmptyObjects;
        PyObject loadFromFile$8 = new PyFunction(frame.f_globals, ppyobjectArray, loadFromFileCode, PyString.fromInterned("Private function, should not be used."));
        frame.setlocal("loadFromFile", loadFromFile$8);
        frame.setline(91);
        ppyobjectArray = Py.EmptyObjects;
        PyObject setToDevice$9 = new PyFunction(frame.f_globals, ppyobjectArray, setToDeviceCode, PyString.fromInterned("Sets configuration from this object to device"));
        frame.setlocal("setToDevice", setToDevice$9);
        frame.setline(101);
        ppyobjectArray = Py.EmptyObjects;
        PyObject isMasked$10 = new PyFunction(frame.f_globals, ppyobjectArray, isMaskedCode, PyString.fromInterned("Returns True if pixel on position pos is masked"));
        frame.setlocal("isMasked", isMasked$10);
        frame.setline(106);
        ppyobjectArray = Py.EmptyObjects;
        PyObject isTestBitOn$11 = new PyFunction(frame.f_globals, ppyobjectArray, isTestBitOnCode, PyString.fromInterned("Returns True if pixel on position pos has test bit on"));
        frame.setlocal("isTestBitOn", isTestBitOn$11);
        frame.setline(111);
        ppyobjectArray = Py.EmptyObjects;
        PyObject getThl$12 = new PyFunction(frame.f_globals, ppyobjectArray, getThlCode, PyString.fromInterned("Returns value of Thl bits for Timepix on position pos (starts from 0)"));
        frame.setlocal("getThl", getThl$12);
        frame.setline(116);
        ppyobjectArray = Py.EmptyObjects;
        PyObject getLowThl$13 = new PyFunction(frame.f_globals, ppyobjectArray, getLowThlCode, PyString.fromInterned("Returns value of LowThl bits for Medipix2 MXR on position pos (starts from 0)"));
        frame.setlocal("getLowThl", getLowThl$13);
        frame.setline(121);
        ppyobjectArray = Py.EmptyObjects;
        PyObject getHighThl$14 = new PyFunction(frame.f_globals, ppyobjectArray, getHighThlCode, PyString.fromInterned("Returns value of HighThl bits for Medipix2 MXR on position pos (starts from 0)"));
        frame.setlocal("getHighThl", getHighThl$14);
        frame.setline(126);
        ppyobjectArray = Py.EmptyObjects;
        PyObject getTpxMode$15 = new PyFunction(frame.f_globals, ppyobjectArray, getTpxModeCode, PyString.fromInterned("Returns value of Timepix mode bits position pos (starts from 0). \n        Mode is one of the values: pixcfg.MODE_MPX, pixcfg.MODE_TOT, pixcfg.MODE_1HIT, pixcfg.MODE_TIMEPIX "));
        frame.setlocal("getTpxMode", getTpxMode$15);
        frame.setline(132);
        ppyobjectArray = Py.EmptyObjects;
        PyObject setMasked$16 = new PyFunction(frame.f_globals, ppyobjectArray, setMaskedCode, PyString.fromInterned("Sets mask bit on position pos (start from 0). Value == True - masked, Value == False - unmasked"));
        frame.setlocal("setMasked", setMasked$16);
        frame.setline(141);
        ppyobjectArray = Py.EmptyObjects;
        PyObject setTestBitOn$17 = new PyFunction(frame.f_globals, ppyobjectArray, setTestBitOnCode, PyString.fromInterned("Sets test bit on position pos (start from 0). Value == True - test bit on, Value == False - test bit off"));
        frame.setlocal("setTestBitOn", setTestBitOn$17);
        frame.setline(150);
        ppyobjectArray = Py.EmptyObjects;
        PyObject setThl$18 = new PyFunction(frame.f_globals, ppyobjectArray, setThlCode, PyString.fromInterned("Sets value of thl bits for Timepix on position pos"));
        frame.setlocal("setThl", setThl$18);
        frame.setline(156);
        ppyobjectArray = Py.EmptyObjects;
        PyObject setLowThl$19 = new PyFunction(frame.f_globals, ppyobjectArray, setLowThlCode, PyString.fromInterned("Sets value of low thl bits for Medipix2 MXR on position pos"));
        frame.setlocal("setLowThl", setLowThl$19);
        frame.setline(162);
        ppyobjectArray = Py.EmptyObjects;
        PyObject setHighThl$20 = new PyFunction(frame.f_globals, ppyobjectArray, setHighThlCode, PyString.fromInterned("Sets value of high thl bits for Medipix2 MXR on position pos"));
        frame.setlocal("setHighThl", setHighThl$20);
        frame.setline(168);
        ppyobjectArray = Py.EmptyObjects;
        PyObject setTpxMode$21 = new PyFunction(frame.f_globals, ppyobjectArray, setTpxModeCode, PyString.fromInterned("Sets value of Timepix mode bits position pos (starts from 0). \n        Mode is one of the values: pixcfg.MODE_MPX, pixcfg.MODE_TOT, pixcfg.MODE_1HIT, pixcfg.MODE_TIMEPIX "));
        frame.setlocal("setTpxMode", setTpxMode$21);
        // makeClass turns the local namespace of this frame into the class dictionary, so every
        // setlocal above defines a class member.
        return frame.getf_locals();
    }

    /**
     * Body of PixCfg.__init__: nothing runs but the return of None.
     */
    public PyObject __init__$5(PyFrame frame, ThreadState threadState) {
        frame.setline(59);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * getDevInfo(self, devID), with slots self, devID, devInfo and rc. It fills a new DevInfo
     * through the device handle and copies mpxType, pixCount and numberOfChips (stored as
     * chipCount) onto the instance only when the handle returns 0. A nonzero code is returned as
     * it is and leaves the instance unchanged, so callers must check it, as getFromDevice does.
     */
    public PyObject getDevInfo$6(PyFrame frame, ThreadState threadState) {
        frame.setline(62);
        PyString.fromInterned("Private function, should not be used.");
        frame.setline(63);
        PyObject devInfo = frame.getglobal("DevInfo").__call__(threadState);
        frame.setlocal(2, devInfo);
        frame.setline(64);
        // The handle receives the DevInfo object as its second argument and returns a status; any
        // nonzero status is treated as failure.
        devInfo = frame.getglobal("pixelman").__getattr__("mpxCtrlGetDevInfo").__call__(threadState, frame.getlocal(1), frame.getlocal(2));
        frame.setlocal(3, devInfo);
        frame.setline(65);
        PyObject pyObject = frame.getlocal(3)._ne(Py.newInteger(0));
        if (pyObject.__nonzero__()) {
            frame.setline(65);
            pyObject = frame.getlocal(3);
            frame.f_lasti = -1;
            return pyObject;
        } else {
            frame.setline(66);
            // Assigning through __setattr__ creates instance attributes that shadow the class
            // defaults of 0.
            devInfo = frame.getlocal(2).__getattr__("mpxType");
            frame.getlocal(0).__setattr__("mpxType", devInfo);
            frame.setline(67);
            devInfo = frame.getlocal(2).__getattr__("pixCount");
            frame.getlocal(0).__setattr__("pixCount", devInfo);
            frame.setline(68);
            devInfo = frame.getlocal(2).__getattr__("numberOfChips");
            frame.getlocal(0).__setattr__("chipCount", devInfo);
            frame.setline(69);
            // Returning 0 uses the same convention as the device status, so getFromDevice tests
            // this result just as it tests the handle's codes.
            PyInteger pyInteger = Py.newInteger(0);
            frame.f_lasti = -1;
            return pyInteger;
        }
    }

    /**
     * Instance getFromDevice(self, devID), with slots self, devID, rc, size and data. The steps
     * must run in this order: device info first, because size comes from pixCount; then a direct
     * buffer of that many bytes; then the handle fills it. self.data is replaced only after both
     * calls succeed, so on either failure SystemExit is raised and the old data stays. For
     * example, a device reporting pixCount 65536 gets a 65536-byte buffer indexed 0 to 65535.
     */
    public PyObject getFromDevice$7(PyFrame frame, ThreadState threadState) {
        frame.setline(72);
        PyString.fromInterned("Private function, should not be used.");
        frame.setline(73);
        // devID is stored before the info call, so it is updated even when that call then fails.
        PyObject devID = frame.getlocal(1);
        frame.getlocal(0).__setattr__("devID", devID);
        frame.setline(74);
        devID = frame.getlocal(0).__getattr__("getDevInfo").__call__(threadState, frame.getlocal(1));
        frame.setlocal(2, devID);
        frame.setline(75);
        PyObject pyObject = frame.getlocal(2)._ne(Py.newInteger(0));
        if (pyObject.__nonzero__()) {
            frame.setline(76);
            // sys.exit raises SystemExit carrying the prefix plus the code; for example, rc 5
            // gives "Could not get device info: 5". Nothing after this line runs unless a caller
            // catches the exception.
            frame.getglobal("sys").__getattr__("exit").__call__(threadState, ERR_GET_DEV_INFO._add(frame.getglobal("str").__call__(threadState, frame.getlocal(2))));
        }

        frame.setline(77);
        // size is read back from the instance, which getDevInfo has just updated.
        devID = frame.getlocal(0).__getattr__("pixCount");
        frame.setlocal(3, devID);
        frame.setline(78);
        // allocateDirect gives a buffer with capacity equal to pixCount. setToDevice later sends
        // capacity() bytes, so this size also fixes how much is written back.
        devID = frame.getglobal("ByteBuffer").__getattr__("allocateDirect").__call__(threadState, frame.getlocal(3));
        frame.setlocal(4, devID);
        frame.setline(79);
        // Byte order only affects multi-byte views and accesses of the buffer; the per-pixel get
        // and put calls in this class use single bytes.
        frame.getlocal(4).__getattr__("order").__call__(threadState, frame.getglobal("ByteOrder").__getattr__("nativeOrder").__call__(threadState));
        frame.setline(80);
        // The handle is given the buffer and its size as arguments, and rc is reused for its
        // status.
        devID = frame.getglobal("pixelman").__getattr__("mpxCtrlGetSuperMatrixPixCfg").__call__(threadState, frame.getlocal(1), frame.getlocal(4), frame.getlocal(3));
        frame.setlocal(2, devID);
        frame.setline(81);
        pyObject = frame.getlocal(2)._ne(Py.newInteger(0));
        if (pyObject.__nonzero__()) {
            frame.setline(82);
            frame.getglobal("sys").__getattr__("exit").__call__(threadState, ERR_GET_PIXEL_CFG._add(frame.getglobal("str").__call__(threadState, frame.getlocal(2))));
        }

        frame.setline(83);
        // This is reached only when both calls returned 0. The module-level getFromDevice ignores
        // the returned 0, while PixCfg.loadFromFile passes it on.
        devID = frame.getlocal(4);
        frame.getlocal(0).__setattr__("data", devID);
        frame.setline(84);
        devID = Py.newInteger(0);
        frame.f_lasti = -1;
        return devID;
    }

    /**
     * loadFromFile(self, devID, fileName, loadDacs) passes all three arguments to
     * mpxCtrlLoadPixelsCfg on the device handle, then reads the configuration back with
     * getFromDevice. self.data therefore holds what the device reports afterward, not bytes parsed
     * by this code.
     */
    public PyObject loadFromFile$8(PyFrame frame, ThreadState threadState) {
        frame.setline(87);
        PyString.fromInterned("Private function, should not be used.");
        frame.setline(88);
        PyObject loadRc = frame.getglobal("pixelman").__getattr__("mpxCtrlLoadPixelsCfg").__call__(threadState, frame.getlocal(1), frame.getlocal(2), frame.getlocal(3));
        if (loadRc._ne(Py.newInteger(0)).__nonzero__()) {
            // A nonzero status ends the run through SystemExit before any read-back, so self.data
            // is left as it was.
            frame.getglobal("sys").__getattr__("exit").__call__(threadState, PyString.fromInterned("Could not load pixel configuration: ")._add(frame.getglobal("str").__call__(threadState, loadRc)));
        }
        frame.setline(89);
        // Returns getFromDevice's result, 0 on success, because its failures exit instead of
        // returning.
        PyObject pyObject = frame.getlocal(0).__getattr__("getFromDevice").__call__(threadState, frame.getlocal(1));
        frame.f_lasti = -1;
        return pyObject;
    }

    /**
     * setToDevice(self, devID) sends self.data to the device named by the argument, not to
     * self.devID, so a configuration read from one device id can be sent to another. The byte
     * count is the buffer capacity fixed when the data was read.
     */
    public PyObject setToDevice$9(PyFrame frame, ThreadState threadState) {
        frame.setline(92);
        PyString.fromInterned("Sets configuration from this object to device");
        frame.setline(93);
        // Guards against an object that was never filled, whose data is still the class-level
        // None.
        PyObject pyObject = frame.getlocal(0).__getattr__("data")._is(frame.getglobal("None"));
        if (pyObject.__nonzero__()) {
            frame.setline(94);
            frame.getglobal("sys").__getattr__("exit").__call__(threadState, ERR_NO_CFG_LOADED);
        }

        frame.setline(96);
        // capacity() equals the pixCount reported when getFromDevice allocated the buffer.
        PyObject rc = frame.getglobal("pixelman").__getattr__("mpxCtrlSetSuperMatrixPixCfg").__call__(threadState, frame.getlocal(1), frame.getlocal(0).__getattr__("data"), frame.getlocal(0).__getattr__("data").__getattr__("capacity").__call__(threadState));
        frame.setlocal(2, rc);
        frame.setline(97);
        pyObject = frame.getlocal(2)._ne(Py.newInteger(0));
        if (pyObject.__nonzero__()) {
            frame.setline(98);
            frame.getglobal("sys").__getattr__("exit").__call__(threadState, ERR_SET_PIXEL_CFG._add(frame.getglobal("str").__call__(threadState, frame.getlocal(2))));
        }

        frame.setline(99);
        pyObject = Py.None;
        frame.f_lasti = -1;
        return pyObject;
    }

    /**
     * isMasked(self, pos): b is the signed Java byte at index pos. ByteBuffer.get throws
     * IndexOutOfBoundsException for any pos outside 0 to capacity-1.
     */
    public PyObject isMasked$10(PyFrame frame, ThreadState threadState) {
        frame.setline(102);
        PyString.fromInterned("Returns True if pixel on position pos is masked");
        frame.setline(103);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(2, pyObject);
        frame.setline(104);
        // Active-low: the result is True when bit 0 is clear. For example, b = 6 gives 6 & 1 = 0,
        // so masked; b = 7 gives 1, so not masked.
        pyObject = frame.getlocal(2)._and(frame.getglobal("MASKBIT_MASK"))._eq(Py.newInteger(0));
        frame.f_lasti = -1;
        return pyObject;
    }

    /**
     * isTestBitOn(self, pos) reads one byte the same way as isMasked, but tests bit 1.
     */
    public PyObject isTestBitOn$11(PyFrame frame, ThreadState threadState) {
        frame.setline(107);
        PyString.fromInterned("Returns True if pixel on position pos has test bit on");
        frame.setline(108);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(2, pyObject);
        frame.setline(109);
        // Also active-low: b = 5 gives 5 & 2 = 0, so the test bit counts as on.
        pyObject = frame.getlocal(2)._and(frame.getglobal("TESTBIT_MASK"))._eq(Py.newInteger(0));
        frame.f_lasti = -1;
        return pyObject;
    }

    /**
     * getThl(self, pos) returns the 4-bit field at bits 2 to 5 of the pixel byte.
     */
    public PyObject getThl$12(PyFrame frame, ThreadState threadState) {
        frame.setline(112);
        PyString.fromInterned("Returns value of Thl bits for Timepix on position pos (starts from 0)");
        frame.setline(113);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(2, pyObject);
        frame.setline(114);
        // Masking before shifting keeps the result in 0 to 15 even when b is negative, because
        // Python's & treats the signed byte as two's complement: b = -3 (bits 11111101) gives -3 &
        // 60 = 60, and 60 >> 2 = 15.
        pyObject = frame.getlocal(2)._and(frame.getglobal("THL_MASK"))._rshift(Py.newInteger(2));
        frame.f_lasti = -1;
        return pyObject;
    }

    /**
     * getLowThl(self, pos) returns the 3-bit field at bits 2 to 4.
     */
    public PyObject getLowThl$13(PyFrame frame, ThreadState threadState) {
        frame.setline(117);
        PyString.fromInterned("Returns value of LowThl bits for Medipix2 MXR on position pos (starts from 0)");
        frame.setline(118);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(2, pyObject);
        frame.setline(119);
        // This uses the same shift as getThl but a 3-bit mask, so the result is 0 to 7: b = 21
        // gives 21 & 28 = 20, and 20 >> 2 = 5.
        pyObject = frame.getlocal(2)._and(frame.getglobal("LOW_THL_MASK"))._rshift(Py.newInteger(2));
        frame.f_lasti = -1;
        return pyObject;
    }

    /**
     * getHighThl(self, pos) returns the 3-bit field at bits 5 to 7.
     */
    public PyObject getHighThl$14(PyFrame frame, ThreadState threadState) {
        frame.setline(122);
        PyString.fromInterned("Returns value of HighThl bits for Medipix2 MXR on position pos (starts from 0)");
        frame.setline(123);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(2, pyObject);
        frame.setline(124);
        // b = -32 (bits 11100000) gives -32 & 224 = 224, and 224 >> 5 = 7, the top value of this
        // field.
        pyObject = frame.getlocal(2)._and(frame.getglobal("HIGH_THL_MASK"))._rshift(Py.newInteger(5));
        frame.f_lasti = -1;
        return pyObject;
    }

    /**
     * getTpxMode(self, pos) returns the 2-bit field at bits 6 and 7, to be compared with the MODE_
     * globals.
     */
    public PyObject getTpxMode$15(PyFrame frame, ThreadState threadState) {
        frame.setline(128);
        PyString.fromInterned("Returns value of Timepix mode bits position pos (starts from 0). \n        Mode is one of the values: pixcfg.MODE_MPX, pixcfg.MODE_TOT, pixcfg.MODE_1HIT, pixcfg.MODE_TIMEPIX ");
        frame.setline(129);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(2, pyObject);
        frame.setline(130);
        // b = -128 (bits 10000000) gives -128 & 192 = 128, and 128 >> 6 = 2, which equals
        // MODE_1HIT.
        pyObject = frame.getlocal(2)._and(frame.getglobal("TPX_MODE_MASK"))._rshift(Py.newInteger(6));
        frame.f_lasti = -1;
        return pyObject;
    }

    /**
     * setMasked(self, pos, masked) is a read-modify-write of one byte, so every other bit of the
     * pixel is kept. It changes only self.data; the device sees the change after setToDevice.
     */
    public PyObject setMasked$16(PyFrame frame, ThreadState threadState) {
        frame.setline(133);
        PyString.fromInterned("Sets mask bit on position pos (start from 0). Value == True - masked, Value == False - unmasked");
        frame.setline(134);
        // int() turns the fetched byte into a plain Python integer before the bit operations.
        PyObject pyObject = frame.getglobal("int").__call__(threadState, frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1)));
        frame.setlocal(3, pyObject);
        frame.setline(135);
        // Only __nonzero__ is tested, so any truthy value, such as 1 or a non-empty string, counts
        // as masked and clears bit 0.
        if (frame.getlocal(2).__nonzero__()) {
            frame.setline(136);
            // ~MASKBIT_MASK is -2, which has every bit set except bit 0: b = 7 becomes 7 & -2 = 6.
            PyObject newInteger = frame.getlocal(3)._and(frame.getglobal("MASKBIT_MASK").__invert__());
            frame.setlocal(3, newInteger);
        } else {
            frame.setline(138);
            PyObject newInteger = frame.getlocal(3)._or(frame.getglobal("MASKBIT_MASK"));
            frame.setlocal(3, newInteger);
        }

        frame.setline(139);
        // put writes the new value back at the same index of the buffer.
        frame.getlocal(0).__getattr__("data").__getattr__("put").__call__(threadState, frame.getlocal(1), frame.getlocal(3));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * setTestBitOn(self, pos, testBitOn) does the same read-modify-write as setMasked, on bit 1,
     * and likewise changes only self.data.
     */
    public PyObject setTestBitOn$17(PyFrame frame, ThreadState threadState) {
        frame.setline(142);
        PyString.fromInterned("Sets test bit on position pos (start from 0). Value == True - test bit on, Value == False - test bit off");
        frame.setline(143);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(3, pyObject);
        frame.setline(144);
        // A truthy flag clears bit 1, which isTestBitOn then reads as on: b = 7 becomes 7 & ~2 =
        // 5.
        if (frame.getlocal(2).__nonzero__()) {
            frame.setline(145);
            pyObject = frame.getlocal(3)._and(frame.getglobal("TESTBIT_MASK").__invert__());
            frame.setlocal(3, pyObject);
        } else {
            frame.setline(147);
            pyObject = frame.getlocal(3)._or(frame.getglobal("TESTBIT_MASK"));
            frame.setlocal(3, pyObject);
        }

        frame.setline(148);
        frame.getlocal(0).__getattr__("data").__getattr__("put").__call__(threadState, frame.getlocal(1), frame.getlocal(3));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * setThl(self, pos, value) clears the field with ~THL_MASK, then ORs in value shifted into
     * bits 2 to 5 and masked, so bits outside the field are kept.
     */
    public PyObject setThl$18(PyFrame frame, ThreadState threadState) {
        frame.setline(151);
        PyString.fromInterned("Sets value of thl bits for Timepix on position pos");
        frame.setline(152);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(3, pyObject);
        frame.setline(153);
        // With b = 1 and value 5: 1 & -61 = 1, (5 << 2) & 60 = 20, and 21 is stored. Out-of-range
        // values are cut to their low four bits: value 17 gives (17 << 2) & 60 = 4, so getThl
        // later reads 1.
        pyObject = frame.getlocal(3)._and(frame.getglobal("THL_MASK").__invert__())._or(frame.getlocal(2)._lshift(Py.newInteger(2))._and(frame.getglobal("THL_MASK")));
        frame.setlocal(3, pyObject);
        frame.setline(154);
        frame.getlocal(0).__getattr__("data").__getattr__("put").__call__(threadState, frame.getlocal(1), frame.getlocal(3));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * setLowThl(self, pos, value) follows the same pattern with a 3-bit field at bits 2 to 4.
     * Because that field sits inside THL_MASK, it also changes what getThl reads for the pixel.
     */
    public PyObject setLowThl$19(PyFrame frame, ThreadState threadState) {
        frame.setline(157);
        PyString.fromInterned("Sets value of low thl bits for Medipix2 MXR on position pos");
        frame.setline(158);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(3, pyObject);
        frame.setline(159);
        // For example, value 9 is cut to ((9 << 2) & 28) >> 2 = 1.
        pyObject = frame.getlocal(3)._and(frame.getglobal("LOW_THL_MASK").__invert__())._or(frame.getlocal(2)._lshift(Py.newInteger(2))._and(frame.getglobal("LOW_THL_MASK")));
        frame.setlocal(3, pyObject);
        frame.setline(160);
        frame.getlocal(0).__getattr__("data").__getattr__("put").__call__(threadState, frame.getlocal(1), frame.getlocal(3));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * setHighThl(self, pos, value) shifts value into bits 5 to 7 and keeps the other bits.
     */
    public PyObject setHighThl$20(PyFrame frame, ThreadState threadState) {
        frame.setline(163);
        PyString.fromInterned("Sets value of high thl bits for Medipix2 MXR on position pos");
        frame.setline(164);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(3, pyObject);
        frame.setline(165);
        // Value 3 puts 96 into the field. That also sets bit 5, which lies in THL_MASK, and bit 6,
        // which lies in TPX_MODE_MASK.
        pyObject = frame.getlocal(3)._and(frame.getglobal("HIGH_THL_MASK").__invert__())._or(frame.getlocal(2)._lshift(Py.newInteger(5))._and(frame.getglobal("HIGH_THL_MASK")));
        frame.setlocal(3, pyObject);
        frame.setline(166);
        frame.getlocal(0).__getattr__("data").__getattr__("put").__call__(threadState, frame.getlocal(1), frame.getlocal(3));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * setTpxMode(self, pos, mode) shifts mode into bits 6 and 7 and keeps bits 0 to 5.
     */
    public PyObject setTpxMode$21(PyFrame frame, ThreadState threadState) {
        frame.setline(170);
        PyString.fromInterned("Sets value of Timepix mode bits position pos (starts from 0). \n        Mode is one of the values: pixcfg.MODE_MPX, pixcfg.MODE_TOT, pixcfg.MODE_1HIT, pixcfg.MODE_TIMEPIX ");
        frame.setline(171);
        PyObject pyObject = frame.getlocal(0).__getattr__("data").__getattr__("get").__call__(threadState, frame.getlocal(1));
        frame.setlocal(3, pyObject);
        frame.setline(172);
        // Mode 2 (MODE_1HIT) yields 128. Mode 4 is cut to (4 << 6) & 192 = 0, which reads back as
        // MODE_MPX.
        pyObject = frame.getlocal(3)._and(frame.getglobal("TPX_MODE_MASK").__invert__())._or(frame.getlocal(2)._lshift(Py.newInteger(6))._and(frame.getglobal("TPX_MODE_MASK")));
        frame.setlocal(3, pyObject);
        frame.setline(173);
        frame.getlocal(0).__getattr__("data").__getattr__("put").__call__(threadState, frame.getlocal(1), frame.getlocal(3));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Builds every constant and PyCode once. In each Py.newCode call, the first number is the
     * argument count and the string array lists local names, whose positions are the getlocal
     * slots used above. The name and line locate the function in the source, and the index after
     * self selects the method in call_function.
     */
    public pixcfg$py(String filename) {
        self = this;
        DOC_IS_TEST_BIT_ON = PyString.fromInterned("Returns True if pixel on position pos has test bit on");
        DOC_SET_MASKED = PyString.fromInterned("Sets mask bit on position pos (start from 0). Value == True - masked, Value == False - unmasked");
        DOC_IS_MASKED = PyString.fromInterned("Returns True if pixel on position pos is masked");
        ERR_NO_CFG_LOADED = PyString.fromInterned("No configuration was loaded -> no configuration to set !");
        DOC_SET_TO_DEVICE = PyString.fromInterned("Sets configuration from this object to device");
        ERR_GET_PIXEL_CFG = PyString.fromInterned("Could not get pixel configuration: ");
        DOC_SET_TPX_MODE = PyString.fromInterned("Sets value of Timepix mode bits position pos (starts from 0). \n        Mode is one of the values: pixcfg.MODE_MPX, pixcfg.MODE_TOT, pixcfg.MODE_1HIT, pixcfg.MODE_TIMEPIX ");
        DOC_MODULE = PyString.fromInterned("\nThis module facilitate access to Pixelman pixel configuration\n");
        INT_224 = Py.newInteger(224);
        DOC_SET_TEST_BIT_ON = PyString.fromInterned("Sets test bit on position pos (start from 0). Value == True - test bit on, Value == False - test bit off");
        INT_28 = Py.newInteger(28);
        DOC_GET_FROM_DEVICE = PyString.fromInterned("loads pixel configurtion for all chips from device into pixcfg object and returns it. \n    The matrix has layout as is shown in Preview window.");
        DOC_GET_TPX_MODE = PyString.fromInterned("Returns value of Timepix mode bits position pos (starts from 0). \n        Mode is one of the values: pixcfg.MODE_MPX, pixcfg.MODE_TOT, pixcfg.MODE_1HIT, pixcfg.MODE_TIMEPIX ");
        ERR_SET_PIXEL_CFG = PyString.fromInterned("Could not set pixel configuration: ");
        DOC_LOAD_FROM_FILE = PyString.fromInterned("Loads pixel configuration from a .bpc file and returns pixcfg object.");
        INT_NEG_1 = Py.newInteger(-1);
        DOC_GET_LOW_THL = PyString.fromInterned("Returns value of LowThl bits for Medipix2 MXR on position pos (starts from 0)");
        DOC_PRIVATE = PyString.fromInterned("Private function, should not be used.");
        INT_60 = Py.newInteger(60);
        DOC_SET_THL = PyString.fromInterned("Sets value of thl bits for Timepix on position pos");
        SOURCE_FILE_NAME = PyString.fromInterned("scripts\\lib\\pixcfg.py");
        ERR_GET_DEV_INFO = PyString.fromInterned("Could not get device info: ");
        DOC_GET_THL = PyString.fromInterned("Returns value of Thl bits for Timepix on position pos (starts from 0)");
        DOC_PIXCFG_CLASS = PyString.fromInterned("Class that facilitates access to pixel configuration data");
        INT_6 = Py.newInteger(6);
        INT_5 = Py.newInteger(5);
        INT_192 = Py.newInteger(192);
        DOC_RESET_ALL_BITS = PyString.fromInterned("Resets all bits to default values");
        INT_3 = Py.newInteger(3);
        INT_2 = Py.newInteger(2);
        DOC_SET_HIGH_THL = PyString.fromInterned("Sets value of high thl bits for Medipix2 MXR on position pos");
        INT_1 = Py.newInteger(1);
        DOC_SET_LOW_THL = PyString.fromInterned("Sets value of low thl bits for Medipix2 MXR on position pos");
        DOC_GET_HIGH_THL = PyString.fromInterned("Returns value of HighThl bits for Medipix2 MXR on position pos (starts from 0)");
        INT_0 = Py.newInteger(0);

        String[] st0 = new String[0];
        // The module body takes no arguments and has no local slots, because it stores its names
        // by string through setlocal.
        moduleBodyCode = Py.newCode(0, st0, filename, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        st0 = new String[] {"devID", "pixcfg"};
        // getFromDevice declares 1 argument (devID), plus pixcfg as a further local, so slot 1 is
        // free for the object created in getFromDevice$1.
        moduleGetFromDeviceCode = Py.newCode(1, st0, filename, "getFromDevice", 33, false, false, self, 1, null, null, 0, 4097);
        st0 = new String[] {"devID", "fileName", "pixcfg"};
        moduleLoadFromFileCode = Py.newCode(2, st0, filename, "loadFromFile", 40, false, false, self, 2, null, null, 0, 4097);
        st0 = new String[] {"devID"};
        moduleResetAllBitsCode = Py.newCode(1, st0, filename, "resetAllBits", 46, false, false, self, 3, null, null, 0, 4097);
        st0 = new String[0];
        pixCfgBodyCode = Py.newCode(0, st0, filename, "PixCfg", 50, false, false, self, 4, null, null, 0, 4096);
        st0 = new String[] {"self"};
        pixCfgInitCode = Py.newCode(1, st0, filename, "__init__", 58, false, false, self, 5, null, null, 0, 4097);
        st0 = new String[] {"self", "devID", "devInfo", "rc"};
        getDevInfoCode = Py.newCode(2, st0, filename, "getDevInfo", 61, false, false, self, 6, null, null, 0, 4097);
        st0 = new String[] {"self", "devID", "rc", "size", "data"};
        // The class getFromDevice takes 2 arguments; rc, size and data are locals in slots 2 to 4,
        // matching getFromDevice$7.
        getFromDeviceCode = Py.newCode(2, st0, filename, "getFromDevice", 71, false, false, self, 7, null, null, 0, 4097);
        st0 = new String[] {"self", "devID", "fileName", "loadDacs"};
        // The class loadFromFile takes 4 arguments, self included; the module-level wrapper
        // supplies the last one as False.
        loadFromFileCode = Py.newCode(4, st0, filename, "loadFromFile", 86, false, false, self, 8, null, null, 0, 4097);
        st0 = new String[] {"self", "devID", "rc"};
        setToDeviceCode = Py.newCode(2, st0, filename, "setToDevice", 91, false, false, self, 9, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "b"};
        isMaskedCode = Py.newCode(2, st0, filename, "isMasked", 101, false, false, self, 10, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "b"};
        isTestBitOnCode = Py.newCode(2, st0, filename, "isTestBitOn", 106, false, false, self, 11, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "b"};
        getThlCode = Py.newCode(2, st0, filename, "getThl", 111, false, false, self, 12, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "b"};
        getLowThlCode = Py.newCode(2, st0, filename, "getLowThl", 116, false, false, self, 13, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "b"};
        getHighThlCode = Py.newCode(2, st0, filename, "getHighThl", 121, false, false, self, 14, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "b"};
        getTpxModeCode = Py.newCode(2, st0, filename, "getTpxMode", 126, false, false, self, 15, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "masked", "b"};
        // The setters take 3 arguments, and b is the working byte in slot 3, which every setter
        // method reads and writes through getlocal(3).
        setMaskedCode = Py.newCode(3, st0, filename, "setMasked", 132, false, false, self, 16, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "testBitOn", "b"};
        setTestBitOnCode = Py.newCode(3, st0, filename, "setTestBitOn", 141, false, false, self, 17, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "value", "b"};
        setThlCode = Py.newCode(3, st0, filename, "setThl", 150, false, false, self, 18, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "value", "b"};
        setLowThlCode = Py.newCode(3, st0, filename, "setLowThl", 156, false, false, self, 19, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "value", "b"};
        setHighThlCode = Py.newCode(3, st0, filename, "setHighThl", 162, false, false, self, 20, null, null, 0, 4097);
        st0 = new String[] {"self", "pos", "mode", "b"};
        setTpxModeCode = Py.newCode(3, st0, filename, "setTpxMode", 168, false, false, self, 21, null, null, 0, 4097);
    }

    /**
     * Returns the code object the runtime executes to run the module body f$0, which is function
     * index 0.
     */
    public PyCode getMain() {
        return moduleBodyCode;
    }

    /**
     * Runs this module as a main script with the command-line arguments, passing the class name as
     * the filename.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new pixcfg$py("pixcfg$py").getMain()), args);
    }

    /**
     * Lets the runtime create this table by reflection, through the constructor that takes a
     * filename, when the module is loaded.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(pixcfg$py.class);
    }

    /**
     * Dispatches a PyCode's index to its method. The numbers must match the indexes given to
     * Py.newCode in the constructor.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState threadState) {
        switch (index) {
            case 0: return f$0(frame, threadState);
            case 1: return getFromDevice$1(frame, threadState);
            case 2: return loadFromFile$2(frame, threadState);
            case 3: return resetAllBits$3(frame, threadState);
            case 4: return PixCfg$4(frame, threadState);
            case 5: return __init__$5(frame, threadState);
            case 6: return getDevInfo$6(frame, threadState);
            case 7: return getFromDevice$7(frame, threadState);
            case 8: return loadFromFile$8(frame, threadState);
            case 9: return setToDevice$9(frame, threadState);
            case 10: return isMasked$10(frame, threadState);
            case 11: return isTestBitOn$11(frame, threadState);
            case 12: return getThl$12(frame, threadState);
            case 13: return getLowThl$13(frame, threadState);
            case 14: return getHighThl$14(frame, threadState);
            case 15: return getTpxMode$15(frame, threadState);
            case 16: return setMasked$16(frame, threadState);
            case 17: return setTestBitOn$17(frame, threadState);
            case 18: return setThl$18(frame, threadState);
            case 19: return setLowThl$19(frame, threadState);
            case 20: return setHighThl$20(frame, threadState);
            case 21: return setTpxMode$21(frame, threadState);
            // An index outside 0 to 21 returns null instead of a PyObject.
            default: return null;
        }
    }
}
