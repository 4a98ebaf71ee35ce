/*
 * Holds acquisition settings as plain mutable fields. Three groups of constants carry names
 * matching the counterSel, opMode and counterDepth fields, though nothing checks that the fields
 * hold one of them.
 */
package cz.renvelin.jplugininterface.structs;

public class Mpx3AcqParameters
{
   public static final int COUNTER1 = 0;
   public static final int COUNTER2 = 1;
   public static final int COUNTER_BOTH = 2;

   /**
    * The operating modes run 0 to 7, and each SPECT_ form is its plain mode plus 4, e.g. CSM_SRW 2
    * pairs with SPECT_CSM_SRW 6.
    */
   public static final int SPM_SRW = 0;
   public static final int SPM_CRW = 1;
   public static final int CSM_SRW = 2;
   public static final int CSM_CRW = 3; 
   public static final int SPECT_SPM_SRW = 4;
   public static final int SPECT_SPM_CRW = 5;
   public static final int SPECT_CSM_SRW = 6;
   public static final int SPECT_CSM_CRW = 7;

   /**
    * The counter depths are codes 0 to 3, not bit counts.
    */
   public static final int COUNTER_1B = 0;
   public static final int COUNTER_4B_6B = 1;
   public static final int COUNTER_12B = 2;
   public static final int COUNTER_24B = 3;
   
   public int opMode;
   public int counterDepth;
   public int counterSel;
   public int columnBlock;
   public int rowBlock;
   public boolean equalizeTHH;
   public boolean equalization;
   public boolean discCsmSpm;
   public boolean infoHeader;
   public int gain;
}
