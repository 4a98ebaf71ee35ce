package cz.renvelin.pixelman.shared.multidevmgr;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.CallbackFuncInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes one controller of class C for each device of the host, and one more for each device the
 * host adds later ("MpxDevNew"). Each controller gets the manager's dock views and a menu item in
 * its device's menu that shows its view. A controller whose init refuses the device (returns
 * before DevControllerWithView.init) is dropped.
 */
public class MultiDevMgrWithDockView<C extends DevControllerWithView<?>, D extends DockViewInterface>
{
   private final Class<C> mControllerClass;
   private final List<D> mDockViews;
   private final PixelmanFuncsInterface mFuncs;
   /**
    * Controllers keyed by device id, in the order they were made. getControllers copies the values
    * while holding this map's lock.
    */
   private final Map<Integer, C> mControllers = Collections.synchronizedMap(new LinkedHashMap<Integer, C>());
   private NewControllerInterface mNewControllerInterface;
   private NewControllerInterface mNewControllerStarted;
   /**
    * Set by start; addController starts controllers made after that point right away.
    */
   private volatile boolean mStarted = false;

   private final CallbackFuncInterface mDevNewCallback = (devID, userData) -> addController((int)devID);
   private final CallbackFuncInterface mDevChangedCallback = (devID, userData) -> {
      C controller = getController((int)devID);
      if( controller != null )
         controller.reconnect();
   };

   public MultiDevMgrWithDockView( Class<C> controllerClass, D dockView, PixelmanFuncsInterface funcs )
   {
      this(controllerClass, Collections.singletonList(dockView), funcs);
   }

   public MultiDevMgrWithDockView( Class<C> controllerClass, List<D> dockViews, PixelmanFuncsInterface funcs )
   {
      mControllerClass = controllerClass;
      // The dock views are copied, so later changes to the caller's list do not change which docks
      // controllers get.
      mDockViews = new ArrayList<D>(dockViews);
      mFuncs = funcs;
   }

   /**
    * Called with each new controller, after its init.
    */
   public void setNewControllerInterface( NewControllerInterface newControllerInterface )
   {
      mNewControllerInterface = newControllerInterface;
   }

   /**
    * Called with each controller after its start.
    */
   public void setNewControllerStarted( NewControllerInterface newControllerStarted )
   {
      mNewControllerStarted = newControllerStarted;
   }

   /**
    * Makes the controllers of the present devices and listens for new and changed ones.
    */
   public void initialize()
   {
      // A null list adds nothing. A device later reported as new that already has a controller
      // only reconnects it.
      List<Integer> devices = mFuncs.mpxCtrlGetMpxsList();
      if( devices != null )
         for( Integer devID : devices )
            addController(devID);
      mFuncs.registerCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_MPXNEW,
            mDevNewCallback, 0);
      mFuncs.registerCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_MPXCHANGED,
            mDevChangedCallback, 0);
   }

   /**
    * Starts the controllers (those set to auto start show their views); later ones start at once.
    */
   public void start()
   {
      mStarted = true;
      // Runs over a copy, so a controller added during this loop is started by addController, not
      // by the loop.
      for( C controller : getControllers() )
         startController(controller);
   }

   public void exit()
   {
      // Callbacks are removed first so no controller is made or reconnected while the others exit.
      // Docks are disposed last.
      mFuncs.unregisterCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_MPXNEW,
            mDevNewCallback, 0);
      mFuncs.unregisterCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_MPXCHANGED,
            mDevChangedCallback, 0);
      for( C controller : getControllers() )
         controller.exit();
      for( D dockView : mDockViews )
         if( dockView instanceof DockView )
            ((DockView)dockView).dispose();
   }

   /**
    * The controller of the device, or null.
    */
   public C getController( int devID )
   {
      return mControllers.get(devID);
   }

   public List<C> getControllers()
   {
      // Copying the values of a synchronizedMap iterates over them, so the map's own lock has to
      // be held.
      synchronized( mControllers )
      {
         return new ArrayList<C>(mControllers.values());
      }
   }

   /**
    * Makes the controller of a device; a device that already has one came back, so its controller
    * reconnects.
    */
   private void addController( int devID )
   {
      C existing = getController(devID);
      if( existing != null )
      {
         existing.reconnect();
         return;
      }
      C controller;
      try
      {
         // C needs a no-argument constructor. Failing to create one is thrown as
         // IllegalStateException.
         controller = mControllerClass.getDeclaredConstructor().newInstance();
      }
      catch( ReflectiveOperationException e )
      {
         throw new IllegalStateException("Cannot make " + mControllerClass.getName(), e);
      }
      DevInfo devInfo = new DevInfo();
      mFuncs.mpxCtrlGetDevInfo(devID, devInfo);
      controller.init(mFuncs, devID, devInfo);
      // init left mFuncs null, so the controller refused the device. It gets no docks and no menu
      // item, and is not kept.
      if( controller.mFuncs == null )
         return;
      for( D dockView : mDockViews )
      {
         // An unnamed dock takes the long name of the first controller added to it; later
         // controllers find it named.
         if( dockView.getDockViewName() == null || dockView.getDockViewName().isEmpty() )
            dockView.setViewTitle(controller.getPluginLongName());
         controller.addDockView(dockView);
      }
      controller.addMenuItem();
      // The controller goes into the map only once it is set up. Until then a MpxChanged for the
      // device finds no controller.
      mControllers.put(devID, controller);
      if( mNewControllerInterface != null )
         mNewControllerInterface.newController(controller, devID);
      if( mStarted )
         startController(controller);
   }

   private void startController( C controller )
   {
      controller.start();
      if( mNewControllerStarted != null )
         mNewControllerStarted.newController(controller, controller.getDevID());
   }
}
