package cz.renvelin.jplugininterface.structs;

/**
 * Out parameter holding an array of ints filled by the host.
 */
public class IntArrayRef
{
   /**
    * The array is null until the host fills it, so check it before reading.
    */
   public int[] array;
}
