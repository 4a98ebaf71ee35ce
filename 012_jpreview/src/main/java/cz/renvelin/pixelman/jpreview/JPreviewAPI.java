/*
 * Exposes preview windows to the Pixelman plugin API. initialize stores the Pixelman function
 * interface and the device/dock-view manager, then registers eleven "jpreview" functions. Each
 * function is backed by a nested handler that decodes the native input pointer into Parameters,
 * calls one of the static methods here, and writes any result back through the output pointer.
 * Previews created by createPreview are kept in a static map under sequential IDs, while the
 * device-keyed calls (isPreviewAutoupdate, dockToDockView, showDevMpxFrame) look controllers up in
 * the manager by device ID instead. initialize must run before any create call or handler, because
 * mFuncs and mManager start null.
 */
package cz.renvelin.pixelman.jpreview;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.PluginFuncInterface;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BOOL;
import cz.renvelin.pixelman.shared.buffersutils.I16;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.logging.FileLogger;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JPreviewAPI {

    /**
     * Registry of previews created through this class, keyed by preview ID; entries are added only
     * by createPreview and removed only by closePreview. It is static state shared by every
     * handler, with no synchronization in this class.
     */
    private static HashMap<Integer, PreviewController> mPreviews = new HashMap<Integer, PreviewController>();
    /**
     * Last issued preview ID; starting at -1 makes the first preview 0. IDs are never reused, e.g.
     * create, create, close 0, create yields 0, 1, then 2.
     */
    private static int mLastPreviewID = -1;
    /**
     * Pixelman API handle, passed to every new controller and used to register the plugin
     * functions; null until initialize.
     */
    private static PixelmanFuncsInterface mFuncs = null;
    /**
     * Device-to-controller manager consulted by the device-keyed methods; null until initialize.
     */
    private static MultiDevMgrWithDockView<PreviewController, DockViewInterface> mManager;
    
    /**
     * Initializes JPreview package and registers its functions
     * @param funcsInterface interface to Pixelman API
     * @param manager Dock view and MPX files association and handling manager
     */
    public static void initialize(PixelmanFuncsInterface funcsInterface, MultiDevMgrWithDockView<PreviewController, DockViewInterface> manager) {
        // Both fields are set before registration so they are in place for everything registered
        // afterwards.
        mFuncs = funcsInterface;
        mManager = manager;
        registerFunctions();
    }
    
    /**
     * Creates preview bound to specified device
     * @param devID device ID
     * @param settingsFileName path to ini file for initialization
     * @return ID of created preview
     */
    public static int createPreview(int devID, String settingsFileName) {
        PreviewController controller = new PreviewController();
        // The controller is initialized before an ID is taken, so if initialize throws, no ID is
        // consumed and nothing is stored in the map.
        controller.initialize(mFuncs, devID, settingsFileName);
        // Pre-increment then store, so the returned value is exactly the key under which the
        // controller was put.
        ++mLastPreviewID;
        mPreviews.put(mLastPreviewID, controller);
        return mLastPreviewID;
    }
    
    /**
     * Creates preview window with given size
     * @param width width of image
     * @param height height of image
     * @param settingsFileName path to ini file for initialization
     * @return ID of created preview
     */
    public static int createPreview(int width, int height, String settingsFileName) {
        PreviewController controller = new PreviewController();
        // Same flow as the device overload, but the controller is initialized with an explicit
        // image size instead of a device.
        controller.initialize(mFuncs, width, height, settingsFileName);
        ++mLastPreviewID;
        mPreviews.put(mLastPreviewID, controller);
        return mLastPreviewID;
    }
    
    /**
     * Closes specified preview window
     * @param previewID ID of the preview
     * @return 0 on OK; -1 otherwise
     */
    public static int closePreview(int previewID) {
        // A missing ID, including one already closed, yields -1, so closing twice is reported
        // rather than repeated.
        PreviewController controller = mPreviews.get(previewID);
        if (controller == null) {
            return -1;
        }
        // The controller is shut down before its entry is dropped; afterwards the ID no longer
        // resolves for any other method.
        controller.exit();
        mPreviews.remove(previewID);
        return 0;
    }
    
    /**
     * Shows specified preview window
     * @param previewID ID of the preview
     * @param show true to show, false to hide
     * @return 0 on Ok; -1 otherwise
     */
    public static int showPreview(int previewID, boolean show) {
        // Hiding does not remove the entry, so a hidden preview still counts as existing and can
        // be shown again by ID.
        PreviewController controller = mPreviews.get(previewID);
        if (controller == null) {
            return -1;
        }
        controller.showPreview(show);
        return 0;
    }
    
    /**
     * Sets title of given preview window
     * @param previewID ID of the preview
     * @param title new title
     * @return 0 on Ok; -1 otherwise
     */
    public static int setPreviewTitle(int previewID, String title) {
        PreviewController controller = mPreviews.get(previewID);
        if (controller == null) {
            return -1;
        }
        controller.setViewTitle(title);
        return 0;
    }
    
    /**
     * Shows specified frame of specified window
     * @param previewID ID of the preview
     * @param frameID ID of the frame
     * @return -1 when no preview found; result of showing the frame otherwise
     */
    public static int showMpxFrame(int previewID, int frameID) {
        PreviewController controller = mPreviews.get(previewID);
        if (controller == null) {
            return -1;
        }
        // The controller's return value is passed through unchanged, so callers cannot tell -1 for
        // "no preview" from a -1 that the controller might return.
        return controller.showFrameInPreview(frameID);
    }
    
    /**
     * Tests if specified preview window is visible
     * @param previewID ID of the preview
     * @return true if exists and is visible, false otherwise
     */
    public static boolean isPreviewVisible(int previewID) {
        // Unknown IDs report false instead of failing, the same answer as for an existing but
        // hidden preview.
        PreviewController controller = mPreviews.get(previewID);
        if (controller == null) {
            return false;
        }
        return controller.isPreviewWndVisible();
    }
    
    /**
     * Tests if preview window of specified device is in autoupdate mode
     * @param devID device ID
     * @return true if exists and is in autoupdate mode
     */
    public static boolean isPreviewAutoupdate(int devID) {
        // The argument is a device ID resolved through the manager, not a preview ID from
        // mPreviews.
        PreviewController controller = mManager.getController(devID);
        if (controller == null) {
            return false;
        }
        return controller.isPreviewAutoUpdate();        
    }
    
    /**
     * Tests if specified preview window exists
     * @param previewID ID of the preview
     * @return true if exists
     */
    public static boolean previewExists(int previewID) {
        // Only presence in the map is checked; the window's visibility does not matter.
        PreviewController controller = mPreviews.get(previewID);
        return controller != null;
    }
    
    /**
     * Docks device preview window to existing dock view
     * @param devID device ID
     * @param dockViewIndex index of existing dv; out of range (e.g. -1) undocks
     * @return true if succeeded
     */
    public static boolean dockToDockView(int devID, int dockViewIndex) {
        // Resolved through the manager by device ID, like isPreviewAutoupdate.
        PreviewController controller = mManager.getController(devID);
        if (controller == null) {
            return false;
        }
        Map<String, DockViewInterface> dockViews = controller.getDockViews();
        // The index selects from the map's key iteration order, so the mapping from index to dock
        // view depends on the map getDockViews returns. With two dock views, index 1 picks the
        // second name, while 2 or -1 falls through to undock.
        List<String> dockViewNames = new ArrayList<String>(dockViews.keySet());
        try {
            if ((dockViewIndex >= 0) && (dockViewIndex < dockViewNames.size())) {
                // The chosen dock view is passed by its ID, not by name or object.
                controller.dockToDockView(dockViews.get(dockViewNames.get(dockViewIndex)).getDockViewID());
            } else {
                // A null target undocks the preview.
                controller.dockToDockView(null);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            FileLogger.logException(ex);
            return false;
        }
    }
    
    /**
     * Shows frame in preview of specified device
     * @param devID device ID
     * @param frameID ID of the frame
     * @return -1 when no preview found; result of showing the frame otherwise
     */
    public static int showDevMpxFrame(int devID, int frameID) {
        PreviewController controller = mManager.getController(devID);
        if (controller == null) {
            return -1;
        }
        return controller.showFrameInPreview(frameID);        
    }
    
    /**
     * Each entry gives the handler, then input and output counts matching the lengths of the two
     * descriptor arrays, then the descriptors, the "jpreview" group, the function name and its
     * description. The order of the input descriptors must match the order in which the
     * corresponding handler decodes Parameters.
     */
    private static void registerFunctions() {
        // Four inputs (width, height, destroy-on-close flag, ini path) and one output (the new
        // preview ID), matching what CreateHandler reads and writes.
        ExtFunctionInfo funcInfo = new ExtFunctionInfo(new CreateHandler(),
                4, 1,
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "Width of image"),
                new ExtParamInfo(7, 1, "Height of image"),
                new ExtParamInfo(0, 1, "Destroy window on close (TRUE) or hide (FALSE)"),
                new ExtParamInfo(12, 1, "Path to ini filename for initialization")
                },
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "ID of created Preview window")
                },
                "jpreview", "Create", "Creates preview window of specified size", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);

        // Three inputs, the device ID, the flag and the ini path, with the preview ID as the
        // single output.
        funcInfo = new ExtFunctionInfo(new CreateDevIDHandler(),
                3, 1,
                new ExtParamInfo[]{
                new ExtParamInfo(6, 1, "Device ID"),
                new ExtParamInfo(0, 1, "Destroy window on close (TRUE) or hide (FALSE)"),
                new ExtParamInfo(12, 1, "Path to ini filename for initialization")
                },
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "ID of created Preview window")
                },
                "jpreview", "CreateDevID", "Creates preview window bound to specific device", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);

        // Functions with no outputs pass null for the output descriptors; the handler's return
        // value is the only result.
        funcInfo = new ExtFunctionInfo(new DestroyHandler(),
                1, 0,
                new ExtParamInfo[]{new ExtParamInfo(7, 1, "ID of existing preview window")},
                null,
                "jpreview", "Destroy", "Destroys preview window", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);

        funcInfo = new ExtFunctionInfo(new ShowMpxFrameHandler(),
                2, 0,
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "ID of existing preview window"),
                new ExtParamInfo(7, 1, "ID of existing frame")
                },
                null,
                "jpreview", "ShowMpxFrame", "Displays frame in preview", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);

        funcInfo = new ExtFunctionInfo(new SetTitleHandler(),
                2, 0,
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "ID of existing preview window"),
                new ExtParamInfo(12, 1, "Title of specified preview window")
                },
                null,
                "jpreview", "SetTitle", "Sets window title", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);

        funcInfo = new ExtFunctionInfo(new ShowPreviewHandler(),
                2, 0,
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "ID of existing preview window"),
                new ExtParamInfo(0, 1, "visibility")
                },
                null,
                "jpreview", "Show", "Shows or hide specified preview window", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);

        // IsVisible, IsAutoupdate and Exists each take one ID and return one flag through the
        // output pointer.
        funcInfo = new ExtFunctionInfo(new IsVisibleHandler(),
                1, 1,
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "ID of existing preview window")
                },
                new ExtParamInfo[]{
                new ExtParamInfo(0, 1, "TRUE if window is now visible")
                },
                "jpreview", "IsVisible", "Checks if specified window is now visible", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);

        // Despite the window-oriented description, the input is a device ID, as
        // isPreviewAutoupdate expects.
        funcInfo = new ExtFunctionInfo(new IsAutoUpdateHandler(),
                1, 1,
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "Device ID")
                },
                new ExtParamInfo[]{
                new ExtParamInfo(0, 1, "TRUE if autoupdate is enabled")
                },
                "jpreview", "IsAutoupdate", "Checks if specified window has Autoupdate enabled", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);

        funcInfo = new ExtFunctionInfo(new ExistsHandler(),
                1, 1,
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "ID of existing preview window")
                },
                new ExtParamInfo[]{
                new ExtParamInfo(0, 1, "TRUE if window exists")
                },
                "jpreview", "Exists", "Checks if specified window exists", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);

        // Unlike the other output-less functions, Dock passes an empty array rather than null for
        // its outputs.
        funcInfo = new ExtFunctionInfo(new DockToDockViewHandler(),
                2, 0,
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "Device ID of the preview window"),
                new ExtParamInfo(4, 1, "Dockview index (-1 undock)")
                },
                new ExtParamInfo[]{
                },
                "jpreview", "Dock", "Dock device preview into dockview specified by index", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);
    
        funcInfo = new ExtFunctionInfo(new ShowDevMpxFrameHandler(),
                2, 0,
                new ExtParamInfo[]{
                new ExtParamInfo(7, 1, "Device ID"),
                new ExtParamInfo(7, 1, "ID of existing frame")
                },
                null,
                "jpreview", "ShowDevMpxFrame", "Displays frame in preview of specified device", 0, 0, 0);
        mFuncs.addFuncItem(funcInfo);
    }
    
    /**
     * Closes its preview when notified; the create handlers attach it only when the
     * destroy-on-close flag is set, so that closing the view also drops the map entry.
     */
    static class OnClosePreviewObserver implements Observer<Integer> {
        private int mPreviewID;
        public OnClosePreviewObserver(int previewID) {
            mPreviewID = previewID;
        }
        
         @Override
         public void update(Observable o, Integer arg) {
             // The update argument is ignored; the preview ID captured at construction decides
             // what is closed.
             closePreview(mPreviewID);
         }
    }    

    static class CreateHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {
            // Decoders are listed in the registered input order, and the indices below depend on
            // that order.
            Parameters param = new Parameters(in, new AbstractParameter[]{new U32(), new U32(), new BOOL(), new STRING()});
            AbstractParameter[] params = param.getParams();
            // Width, height and the ini path are used for creation; the flag at index 2 is only
            // consulted once the preview exists.
            int previewID = createPreview((int)params[0].getU32(), (int)params[1].getU32(), params[3].getSTRING());
            if (params[2].getBOOL()) {
                PreviewController controller = mPreviews.get(previewID);
                // Guards against the ID not resolving, e.g. if the preview was removed between
                // creation and this lookup.
                if (controller != null) {
                    controller.registerOnCloseViewObserver(new OnClosePreviewObserver(previewID));
                }
            }
            // The new ID is written as an unsigned 32-bit value into the caller's output buffer;
            // the status is always 0 because a failure inside creation throws rather than
            // returning a code.
            Parameters paramOut = new Parameters(new AbstractParameter[] {new U32(Long.valueOf(previewID))});
            paramOut.setDataToPointer(out);    
            return 0;
        }
    }
    
    static class CreateDevIDHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            // The device ID is decoded as a signed 32-bit value and passed straight to the device
            // overload of createPreview.
            Parameters param = new Parameters(in, new AbstractParameter[]{new I32(), new BOOL(), new STRING()});
            AbstractParameter[] params = param.getParams();
            int previewID = createPreview(params[0].getI32(), params[2].getSTRING());
            if (params[1].getBOOL()) {
                PreviewController controller = mPreviews.get(previewID);
                if (controller != null) {
                    controller.registerOnCloseViewObserver(new OnClosePreviewObserver(previewID));
                }
            }
            Parameters paramOut = new Parameters(new AbstractParameter[] {new U32(Long.valueOf(previewID))});
            paramOut.setDataToPointer(out);    
            return 0;
        }
    }
    
    static class DestroyHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            Parameters param = new Parameters(in, new AbstractParameter[]{new U32()});
            // closePreview's 0 or -1 becomes the plugin status directly.
            return closePreview((int)(param.getParams()[0].getU32()));
        }
    }
    
    static class ShowMpxFrameHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            Parameters param = new Parameters(in, new AbstractParameter[]{new U32(), new U32()});
            AbstractParameter[] params = param.getParams();
            // Whatever showMpxFrame returns, -1 for an unknown preview or the controller's result,
            // is the status.
            return showMpxFrame((int)params[0].getU32(), (int)params[1].getU32());
        }
    }
    
    static class SetTitleHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            Parameters param = new Parameters(in, new AbstractParameter[]{new U32(), new STRING()});
            AbstractParameter[] params = param.getParams();
            // Returns -1 for an unknown preview, otherwise 0.
            return setPreviewTitle((int)params[0].getU32(), params[1].getSTRING());
        }
    }
    
    static class ShowPreviewHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            Parameters param = new Parameters(in, new AbstractParameter[]{new U32(), new BOOL()});
            AbstractParameter[] params = param.getParams();
            // Returns -1 for an unknown preview, otherwise 0.
            return showPreview((int)params[0].getU32(), params[1].getBOOL());
        }
    }

    static class IsVisibleHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            Parameters paramIn = new Parameters(in, new AbstractParameter[]{new U32()});
            // An unknown ID still yields status 0; the caller reads false from the output flag
            // instead.
            boolean result = isPreviewVisible((int)paramIn.getParams()[0].getU32());
            Parameters paramOut = new Parameters(new AbstractParameter[] {new BOOL(result)});
            paramOut.setDataToPointer(out);    
            return 0;
        }
    }
    
    static class IsAutoUpdateHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            Parameters paramIn = new Parameters(in, new AbstractParameter[]{new U32()});
            // The decoded value is a device ID, resolved through the manager.
            boolean result = isPreviewAutoupdate((int)paramIn.getParams()[0].getU32());
            Parameters paramOut = new Parameters(new AbstractParameter[] {new BOOL(result)});
            paramOut.setDataToPointer(out);    
            return 0;
        }
    }

    static class ExistsHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            Parameters paramIn = new Parameters(in, new AbstractParameter[]{new U32()});
            // The result reflects only map membership at the moment of the call.
            boolean result = previewExists((int)paramIn.getParams()[0].getU32());
            Parameters paramOut = new Parameters(new AbstractParameter[] {new BOOL(result)});
            paramOut.setDataToPointer(out);    
            return 0;
        }
    }

    static class DockToDockViewHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            // The dock index is decoded as a signed 16-bit value so -1 can be passed to undock;
            // the boolean outcome becomes status 0 or -1, and nothing is written to out.
            Parameters paramIn = new Parameters(in, new AbstractParameter[]{new U32(), new I16()});
            boolean result = dockToDockView((int)paramIn.getParams()[0].getU32(), paramIn.getParams()[1].getI16());
            return result ? 0 : -1;
        }
    }

    static class ShowDevMpxFrameHandler implements PluginFuncInterface {
        @Override
        public int pluginFunc(long userData, long in, long out) {        
            Parameters param = new Parameters(in, new AbstractParameter[]{new U32(), new U32()});
            AbstractParameter[] params = param.getParams();
            // The first value is a device ID, so this reaches previews held by the manager rather
            // than those in mPreviews.
            return showDevMpxFrame((int)params[0].getU32(), (int)params[1].getU32());
        }
    }


}
