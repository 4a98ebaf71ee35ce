package cz.renvelin.jplugininterface.callbacks;

/**
 * A function item registered with addFuncItem; in and out stand for the input and output
 * buffers, read and written through getBufferAtAddress and setBufferAtAddress. Returns 0 on
 * success.
 */
public interface PluginFuncInterface
{
   /**
    * in and out are host addresses, not Java objects; nonzero means failure.
    */
   int pluginFunc( long userData, long in, long out );
}
