package cz.renvelin.jplugininterface.callbacks;

/**
 * Called by the host when an event a plugin registered with registerCallback fires; callbackParam
 * is the event's value (for the mpxctrl events the device id), userData the value given at
 * registration.
 */
public interface CallbackFuncInterface
{
   /**
    * Both values arrive as long; callers cast them, e.g. the device id to int.
    */
   void callbackFunction( long callbackParam, long userData );
}
