/*
 * Exposes acquisition control of the multi-device manager's MpxDeviceController instances as named
 * functions registered with the host through PixelmanFuncsInterface, each backed by a nested
 * PluginFuncInterface handler. initialize stores the host interface and the manager in static
 * fields and then registers every function, so it must run before the host can invoke any handler,
 * because all handlers reach the controllers through those fields. Setter handlers decode a device
 * ID plus values from the native input pointer with Parameters, apply the values to one controller
 * or to all of them when the ID is -1, and return 0 or -1. Getter handlers resolve exactly one
 * controller, read its AcqParameters, AcqSettings, status, comment or single-file flag, pack the
 * values into a Parameters list and write it to the native output pointer.
 */
package cz.renvelin.pixelman.jmpxctrlui;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.PluginFuncInterface;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqParameters;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqSettings;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqStatus;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BOOL;
import cz.renvelin.pixelman.shared.buffersutils.CHAR;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.multidevmgr.DockView;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless apart from the two static fields; every member, including the handler classes, is
 * static, so no instance of this class is needed.
 */
public class JMpxCtrlUIAPI {
    /**
     * Host function table used both to register the exported functions and to log invalid device
     * IDs; stays null until initialize assigns it.
     */
    private static PixelmanFuncsInterface mFuncs = null;
    /**
     * Resolves device IDs to controllers for every handler; while it is still null, any handler
     * call dereferences it and throws NullPointerException.
     */
    private static MultiDevMgrWithDockView<MpxDeviceController, DockView> mManager;

    /**
     * The fields are assigned before registerFunctions runs because registration calls mFuncs, and
     * the handlers it publishes read mManager as soon as the host calls them.
     */
    public static void initialize(PixelmanFuncsInterface funcsInterface, MultiDevMgrWithDockView<MpxDeviceController, DockView> manager) {
        mFuncs = funcsInterface;
        mManager = manager;
        registerFunctions();
    }

    /**
     * Registers 23 functions under the group "jmpxctrlui", 12 setters and 11 getters. In each
     * ExtFunctionInfo, the two counts after the handler equal the lengths of the input and output
     * descriptor arrays, and each array's order must match the order in which the handler reads or
     * writes its Parameters. Across this file, type code 6 is read or written as I32, 7 as U32, 11
     * as DOUBLE, 0 as BOOL, 12 as an input STRING and 1 as an output CHAR block whose second
     * number is its size.
     */
    private static void registerFunctions() {
        // tmpFunc is reused for every entry; each descriptor is handed to addFuncItem before the
        // variable is overwritten.
        ExtFunctionInfo tmpFunc = new ExtFunctionInfo(new StartHandler(), 1, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
            }, null, "jmpxctrlui", "StartAcq", "Starts acquisition", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new AbortHandler(), 1, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
            }, null, "jmpxctrlui", "AbortAcq", "Aborts acquisition", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        // Count and type are declared unsigned here; SetAcqParsHandler reads them as U32 and
        // narrows them to int before they reach the controller.
        tmpFunc = new ExtFunctionInfo(new SetAcqParsHandler(), 4, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(7,  1, "Acq. type"),
                new ExtParamInfo(7,  1, "Acq. count"),
                new ExtParamInfo(11,  1, "Acq. time"),
            }, null, "jmpxctrlui", "SetAcqPars", "Sets acquisition parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new SetAcqRepeatHandler(), 4, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(0,  1, "Repeat enabled"),
                new ExtParamInfo(7,  1, "Repeat count (0 == infinite)"),
                new ExtParamInfo(11,  1, "Delay between repeats"),
            }, null, "jmpxctrlui", "SetAcqRepeat", "Sets repetition parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        // The output format travels as a plain integer index; the handler converts it to file
        // flags with SharedFuncs.getFileFlagsFromIndex, and GetRawOutput converts it back to an
        // index.
        tmpFunc = new ExtFunctionInfo(new SetRawOutputHandler(), 4, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(0,  1, "Raw output enabled"),
                new ExtParamInfo(6,  1, "Output format"),
                new ExtParamInfo(12,  1, "File path name"),
            }, null, "jmpxctrlui", "SetRawOutput", "Sets raw output parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new SetFiltOutputHandler(), 4, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(7,  1, "Filter chain ID"),
                new ExtParamInfo(6,  1, "Output format"),
                new ExtParamInfo(12,  1, "File path name"),
            }, null, "jmpxctrlui", "SetFiltOutput", "Set filtered output parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new SetRepOutputParsHandler(), 4, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(6,  1, "Repeat output type (0=sufix, 1=separate dir.)"),
                new ExtParamInfo(6,  1, "Repeat digits (0=autodetect)"),
                new ExtParamInfo(6,  1, "Repeat start (0=start always from 0, 1=continue)"),
            }, null, "jmpxctrlui", "SetRepOutputPars", "Sets repetition output parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new SetImgPrasHandler(), 5, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(6,  1, "Colormap"),
                new ExtParamInfo(6,  1, "Image output"),
                new ExtParamInfo(6,  1, "Frame range type"),
                new ExtParamInfo(6,  1, "Integral range type"),
            }, null, "jmpxctrlui", "SetImgPars", "Sets parameters for automatic image output", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new SetImgRangesHandler(), 5, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(11,  1, "Frame range From"),
                new ExtParamInfo(11,  1, "Frame range To"),
                new ExtParamInfo(11,  1, "Integral range From"),
                new ExtParamInfo(11,  1, "Integral range To"),
            }, null, "jmpxctrlui", "SetImgRanges", "Sets image ranges for automatic image output", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new SetIncIntegralHandler(), 2, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(6,  1, "Inc. integral output (0=none, 1=data, 2=image, 3=data+image)"),
            }, null, "jmpxctrlui", "SetIncIntegral", "Output of incremental integral", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);
        
        tmpFunc = new ExtFunctionInfo(new SetComment(), 2, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(12,  1, "Comment text"),
            }, null, "jmpxctrlui", "SetComment", "Set comment", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);
        
        tmpFunc = new ExtFunctionInfo(new SetSingleFile(), 2, 0, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Device ID (-1 = all)"),
                new ExtParamInfo(0,  1, "Single file"),
            }, null, "jmpxctrlui", "SetSingleFile", "Set single file", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);
        
        // From here on, the getters take the device ID as an unsigned value and address a single
        // device, so the -1 "all" form that the setters accept is not offered. GetAcqProgress
        // declares seven outputs, matching the seven parameters written by its handler.
        tmpFunc = new ExtFunctionInfo(new GetAcqProgressHandler(), 1, 7, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(0,  1, "Acq. is running"),
                new ExtParamInfo(7,  1, "Number of completed acq."),
                new ExtParamInfo(11,  1, "Current acq. elapsed time"),
                new ExtParamInfo(11,  1, "Total time of acq. series"),
                new ExtParamInfo(11,  1, "Current acq. progress (%)"),
                new ExtParamInfo(11,  1, "Total progress (%)"),
                new ExtParamInfo(6,  1, "Repetition counter"),
            }, "jmpxctrlui", "GetAcqProgress", "Gets acquisition progress", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new GetAcqParsHandler(), 1, 3, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Acq. type"),
                new ExtParamInfo(6,  1, "Acq. count"),
                new ExtParamInfo(11,  1, "Acq. time"),
            }, "jmpxctrlui", "GetAcqPars", "Gets acquisition parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);
        
        tmpFunc = new ExtFunctionInfo(new GetAcqRepeatHandler(), 1, 3, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(0,  1, "Repeat enabled"),
                new ExtParamInfo(6,  1, "Repeat count (0==infinite)"),
                new ExtParamInfo(11,  1, "Delay between repeats"),
            }, "jmpxctrlui", "GetAcqRepeat", "Gets repetition parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        // String outputs are declared as a fixed-size character block of 512, which the handler
        // fills with a CHAR parameter of the same size.
        tmpFunc = new ExtFunctionInfo(new GetRawOutputHandler(), 1, 3, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(0,  1, "Raw output enabled"),
                new ExtParamInfo(6,  1, "Output format"),
                new ExtParamInfo(1,  512, "File path name"),
            }, "jmpxctrlui", "GetRawOutput", "Gets raw outptu parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new GetFiltOutputHandler(), 1, 3, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Filter Chain ID"),
                new ExtParamInfo(6,  1, "Output format"),
                new ExtParamInfo(1,  512, "File path name"),
            }, "jmpxctrlui", "GetFiltOutput", "Gets filtered output parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new GetRepOutputParsHandler(), 1, 3, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Repeat output type(0=file sufix, 1=separate dir.)"),
                new ExtParamInfo(6,  1, "Repeat digits (0=autodetect)"),
                new ExtParamInfo(6,  1, "Repeat start (0=start always from 0, 1=continue)"),
            }, "jmpxctrlui", "GetRepOutputPars", "Gets repetition outptu parameters", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new GetImgParsHandler(), 1, 4, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Colormap"),
                new ExtParamInfo(6,  1, "Image output"),
                new ExtParamInfo(6,  1, "Frame range type"),
                new ExtParamInfo(6,  1, "Integral range type"),
            }, "jmpxctrlui", "GetImgPars", "Gets image parameters for automatic image output", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);

        tmpFunc = new ExtFunctionInfo(new GetImgRangesHandler(), 1, 4, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(11,  1, "Frame range From"),
                new ExtParamInfo(11,  1, "Frame range To"),
                new ExtParamInfo(11,  1, "Integral range From"),
                new ExtParamInfo(11,  1, "Integral range To"),
            }, "jmpxctrlui", "GetImgRanges", "Gets image ranges for automatic image output", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);
        
        tmpFunc = new ExtFunctionInfo(new GetIncIntegralHandler(), 1, 1, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(6,  1, "Inc. integral output (0=none, 1=data, 2=image, 3=data+image)"),
            }, "jmpxctrlui", "GetIncIntegral", "Gets settings for output of incremental integral", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);
        
        tmpFunc = new ExtFunctionInfo(new GetComment(), 1, 1, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(1,  2048, "Comment"),
            }, "jmpxctrlui", "GetComment", "Gets comment text", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);
        
        tmpFunc = new ExtFunctionInfo(new GetSingleFile(), 1, 1, new ExtParamInfo[]{
                new ExtParamInfo(7,  1, "Device ID"),
            }, new ExtParamInfo[]{
                new ExtParamInfo(0,  1, "Single file enabled"),
            }, "jmpxctrlui", "GetSingleFile", "Gets Single file", 0, 0, 0);
        mFuncs.addFuncItem(tmpFunc);
    }

    /**
     * -1 returns the manager's full controller list. Any other ID yields a list of zero or one
     * element. An unknown ID is logged at level 0 and gives an empty list, and most setter
     * handlers turn that into -1. Example: SetComment with ID 5 and no controller 5 logs "Invalid
     * Device ID: 5", loops zero times and returns -1.
     */
    private static List<MpxDeviceController> getControllers(int deviceID) {
        if (deviceID != -1) {
            MpxDeviceController controller = mManager.getController(deviceID);
            // A fresh list is built for the single-ID case so callers can treat both branches the
            // same way and simply iterate.
            List<MpxDeviceController> list = new ArrayList<>();
            if (controller != null) {
                list.add(controller);
            } else {
                mFuncs.logMsg("jmpxctrlui", "Executing exported function failed: Invalid Device ID: " + deviceID, 0);
            }
            return list;
        } else {
            // Handlers only iterate this list and never add to it, so whatever list the manager
            // returns is used as is.
            return mManager.getControllers();
        }
    }
    
    /**
     * Getter inputs hold exactly one U32. It is read as a long and cast to int before lookup, so a
     * host value of 3 selects controller 3. A null result is logged here, and each getter returns
     * -1 on null before it touches the output pointer.
     */
    private static MpxDeviceController getController(long inPointer) {
        Parameters paramIn = new Parameters(inPointer, new AbstractParameter[]{
                    new U32(),
                });
        MpxDeviceController controller = mManager.getController((int)paramIn.getParams()[0].getU32());
        if (controller == null) {
            mFuncs.logMsg("jmpxctrlui", "Executing exported function failed: Invalid Device ID: " + paramIn.getParams()[0], 0);
        }
        return controller;
    }
  
    /**
     * Sums -1 for each controller whose start fails, so the result counts failures. Example:
     * device ID -1 with three controllers where two fail to start gives -2. When the list is
     * empty, no iteration runs and the result is 0.
     */
    static class StartHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            // Decodes one signed 32-bit value from the host's input buffer; signed so that -1 can
            // mean every device.
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                    });
            List<MpxDeviceController> list = getControllers(param.getParams()[0].getI32());
            int res = 0;
            for (MpxDeviceController controller : list) {
                // Converts the boolean from startAcquisitionAPI into 0 or -1, so one failing
                // device does not stop the later devices from being started.
                res += controller.startAcquisitionAPI() ? 0 : -1;
            }
            return res;
        }
    }
    
    /**
     * The result of abortAcquisition is not examined; 0 only means at least one controller was
     * targeted.
     */
    static class AbortHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                    });
            List<MpxDeviceController> list = getControllers(param.getParams()[0].getI32());
            for (MpxDeviceController controller : list) {
                controller.abortAcquisition();
            }
            // An empty list means an invalid device ID, since the manager's list is not checked
            // for size elsewhere; that case reports -1.
            return list.size() > 0 ? 0 : -1;
        }
    }
    
    /**
     * The layout must follow the SetAcqPars descriptor order: ID, type, count, time.
     */
    static class SetAcqParsHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new U32(),
                        new U32(),
                        new DOUBLE(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                // The U32 values arrive as long and are cast to int, so values above
                // Integer.MAX_VALUE wrap to negatives. Example: 4294967295 becomes -1.
                controller.setAcqParams((int)params[1].getU32(), (int)params[2].getU32(), params[3].getDOUBLE());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }
    
    /**
     * Applies the enabled flag, repeat count and delay to each targeted controller. The count is
     * narrowed from U32 the same way as in SetAcqParsHandler.
     */
    static class SetAcqRepeatHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new BOOL(),
                        new U32(),
                        new DOUBLE(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                // Argument order follows the registered descriptor: enabled, count, delay.
                controller.setAcqRepeatParams(params[1].getBOOL(), (int)params[2].getU32(), params[3].getDOUBLE());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }
    
    /**
     * Reads the format as a signed index and maps it to file flags per call. The same path string
     * is given to every targeted controller when the ID is -1.
     */
    static class SetRawOutputHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new BOOL(),
                        new I32(),
                        new STRING(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                // The index-to-flags conversion happens before the controller is called, so
                // controllers receive flags and never the raw index.
                controller.setRawOutputParams(params[1].getBOOL(), SharedFuncs.getFileFlagsFromIndex(params[2].getI32()), params[3].getSTRING());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }

    /**
     * The filter chain ID is unsigned on the wire and narrowed to int. The output format goes
     * through the same index-to-flags mapping as the raw output.
     */
    static class SetFiltOutputHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new U32(),
                        new I32(),
                        new STRING(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                controller.setFiltOutputParams((int)params[1].getU32(), SharedFuncs.getFileFlagsFromIndex(params[2].getI32()), params[3].getSTRING());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }

    /**
     * The three integers are passed through unchanged in the registered order: output type,
     * digits, start. This handler does no range check on them.
     */
    static class SetRepOutputParsHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new I32(),
                        new I32(),
                        new I32(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                controller.setRepOutputParams(params[1].getI32(), params[2].getI32(), params[3].getI32());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }
    
    /**
     * The five inputs are the ID followed by four settings, passed in descriptor order: colormap,
     * image output, frame range type, integral range type. Reordering either list silently swaps
     * settings.
     */
    static class SetImgPrasHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new I32(),
                        new I32(),
                        new I32(),
                        new I32(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                controller.setImgParams(params[1].getI32(), params[2].getI32(), params[3].getI32(), params[4].getI32());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }
    
    /**
     * The four doubles are passed in descriptor order: frame from, frame to, integral from,
     * integral to. This handler does not check that a "from" value is below its "to" value.
     */
    static class SetImgRangesHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new DOUBLE(),
                        new DOUBLE(),
                        new DOUBLE(),
                        new DOUBLE(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                controller.setImgRanges(params[1].getDOUBLE(), params[2].getDOUBLE(), params[3].getDOUBLE(), params[4].getDOUBLE());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }
    
    /**
     * Forwards the single integer mode unchanged. The registered description lists 0 to 3, but no
     * bound is enforced here.
     */
    static class SetIncIntegralHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new I32(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                controller.setIncIntegral(params[1].getI32());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }
    
    /**
     * The decoded comment string is applied to each targeted controller, so with ID -1 all of them
     * receive the same text.
     */
    static class SetComment implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new STRING(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                controller.setComment(params[1].getSTRING());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }
    
    /**
     * One boolean per call; with ID -1 every controller receives the same flag.
     */
    static class SetSingleFile implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            Parameters param = new Parameters(in, new AbstractParameter[]{
                        new I32(),
                        new BOOL(),
                    });
            AbstractParameter[] params = param.getParams();
            List<MpxDeviceController> list = getControllers(params[0].getI32());
            for (MpxDeviceController controller : list) {
                controller.setSingleFile(params[1].getBOOL());
            }
            return list.size() > 0 ? 0 : -1;
        }
    }
        
    /**
     * Reports progress for one device. A controller that returns no status is reported as not
     * running, with zeroed counters instead of a failure code.
     */
    static class GetAcqProgressHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            AcqStatus status = controller.getAcqProgress();
            // Starts as true and becomes false only when the controller returns no status, so the
            // running flag depends solely on whether a status object exists.
            boolean running = true;
            // A placeholder status is built here so the output layout can still be written in
            // full. Its counter fields are set to 0, and the time and progress fields keep
            // whatever new AcqStatus() gives them.
            if (status == null) {
                running = false;
                status = new AcqStatus();
                status.acqCount = 0;
                status.acqIndex = 0;
                status.repeatIndex = 0;
                status.repeatCount = 0;
            }
            
            // The order must match the seven registered outputs. acqIndex fills the "completed
            // acq." slot, and repeatIndex fills the repetition counter slot.
            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new BOOL(running),
                        new U32((long) status.acqIndex),
                        new DOUBLE(status.acqRunTime),
                        new DOUBLE(status.totalTime),
                        new DOUBLE(status.acqProgress),
                        new DOUBLE(status.totalProgress),
                        new I32(status.repeatIndex),
                    });

            // Writes the packed values into the host buffer at out, which has to be sized for the
            // registered output layout.
            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Reads type, count and time from the controller's AcqParameters. Type and count are written
     * back as signed I32 even though SetAcqPars accepts them as U32.
     */
    static class GetAcqParsHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            AcqParameters params = controller.getAcqParams();

            // The order must match the three registered outputs: type, count, time.
            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new I32(params.acqType),
                        new I32(params.acqCount),
                        new DOUBLE(params.acqTime),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Reads from the same AcqParameters object as GetAcqParsHandler but returns the repeat fields:
     * enabled flag, count and delay.
     */
    static class GetAcqRepeatHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            AcqParameters params = controller.getAcqParams();

            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new BOOL(params.repeatEnabled),
                        new I32(params.repeatCount),
                        new DOUBLE(params.delay),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Reverses the conversion done in SetRawOutputHandler: stored file flags become an index with
     * getIndexFromFileFlags. The path is packed into a 512-sized CHAR field to match the
     * registered output.
     */
    static class GetRawOutputHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            AcqParameters params = controller.getAcqParams();

            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new BOOL(params.fileOutputEnabled),
                        new I32(SharedFuncs.getIndexFromFileFlags(params.fileOutputType)),
                        new CHAR(params.fileOutput, 512),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Returns the filter chain ID as unsigned, the output format as an index converted from flags,
     * and the path in a 512-sized CHAR field, in registered order.
     */
    static class GetFiltOutputHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            new Parameters(in, new AbstractParameter[]{
                        new I32(),
                    });
            AcqParameters params = controller.getAcqParams();

            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new U32((long) params.filterChainID),
                        new I32(SharedFuncs.getIndexFromFileFlags(params.filterOutputType)),
                        new CHAR(params.filterOutput, 512),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Unlike the acquisition getters, the repetition output values come from the controller's
     * AcqSettings.
     */
    static class GetRepOutputParsHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            AcqSettings settings = controller.getAcqSettings();

            // The order must match the descriptor: output type, digits, start.
            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new I32(settings.repOutput),
                        new I32(settings.repDigits),
                        new I32(settings.repStart),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Returns the four image settings from AcqSettings in the same order in which
     * SetImgPrasHandler accepts them.
     */
    static class GetImgParsHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            AcqSettings settings = controller.getAcqSettings();

            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new I32(settings.colorMap),
                        new I32(settings.imgOutputType),
                        new I32(settings.imgRangeFrame),
                        new I32(settings.imgRangeIntegral),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Returns the four range bounds as doubles: frame from, frame to, integral from, integral to,
     * matching the SetImgRanges input order.
     */
    static class GetImgRangesHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            AcqSettings settings = controller.getAcqSettings();

            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new DOUBLE(settings.imgRangeFrameFrom),
                        new DOUBLE(settings.imgRangeFrameTo),
                        new DOUBLE(settings.imgRangeIntFrom),
                        new DOUBLE(settings.imgRangeIntTo),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Returns the incremental-integral mode stored in AcqSettings as one signed integer.
     */
    static class GetIncIntegralHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            AcqSettings settings = controller.getAcqSettings();
            
            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new I32(settings.incIntegral),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Fetches the controller's comment text and packs it into a CHAR block of size 512 before it
     * is written to the output pointer.
     */
    static class GetComment implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            String comment = controller.getComment();            
            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new CHAR(comment, 512),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
    
    /**
     * Returns the controller's single-file flag as one boolean output.
     */
    static class GetSingleFile implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            MpxDeviceController controller = getController(in);            
            if (controller == null) return -1;            
            
            boolean singleFile = controller.getSingleFile();            
            Parameters paramOut = new Parameters(new AbstractParameter[]{
                        new BOOL(singleFile),
                    });

            paramOut.setDataToPointer(out);
            return 0;
        }
    }
}
