package cz.renvelin.jplugininterface.structs;

/**
 * Out parameter holding an array of strings filled by the host.
 */
public class StringArrayRef
{
   /**
    * The array is null until the host fills it, so check it before reading.
    */
   public String[] array;
}
