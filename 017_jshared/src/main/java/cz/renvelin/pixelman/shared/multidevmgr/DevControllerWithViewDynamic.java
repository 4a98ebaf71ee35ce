package cz.renvelin.pixelman.shared.multidevmgr;

/**
 * A device controller whose view is made only when it is first shown; then initializeController
 * runs, where a subclass sets up the rest of the controller after calling super.
 */
public abstract class DevControllerWithViewDynamic<V extends DevView> extends DevControllerWithView<V>
{
   /** Set when initializeController has run. */
   protected boolean mControllerInitialized = false;

   /**
    * Left empty so that init makes no view; showView makes it on the first show.
    */
   @Override
   void initView()
   {
      // made on the first show
   }

   /**
    * Makes the view and docks it like DevControllerWithView does at init.
    */
   protected void initializeController()
   {
      // The flag is set first: docking inside super.initView can call showView(true), which would
      // otherwise run initializeController again.
      mControllerInitialized = true;
      super.initView();
   }

   @Override
   public void showView( boolean visible )
   {
      // Hiding before the first show does nothing, since mView is still null.
      if( !mControllerInitialized && visible )
         initializeController();
      super.showView(visible);
   }
}
