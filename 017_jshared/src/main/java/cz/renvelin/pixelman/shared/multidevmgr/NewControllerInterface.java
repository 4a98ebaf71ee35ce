package cz.renvelin.pixelman.shared.multidevmgr;

/**
 * Told by MultiDevMgrWithDockView about each controller it makes (or starts) for a device.
 */
public interface NewControllerInterface
{
   /**
    * controller is the controller made or started for device devID.
    */
   void newController( Object controller, int devID );
}
