package cz.renvelin.jplugininterface.structs;

import java.nio.ByteBuffer;

/**
 * Out parameter holding a buffer the host hands out, e.g. the data of a locked frame.
 */
public class ByteBufferRef
{
   /**
    * The buffer is null until the host sets it, so check it after the call.
    */
   public ByteBuffer buffer;
}
