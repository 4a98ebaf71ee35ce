/*
 * Defines DAC index constants for four chip groups, each numbered from 0 with a COUNT constant
 * giving the group's size. getDACsCount returns one of these sizes for a numeric chip type.
 * Indices only make sense within their own group: FBK, for instance, is 10 for mxr, 9 for timepix,
 * 21 for medipix 3 and 23 for medipix 3RX.
 */
package cz.renvelin.jplugininterface.structs;

public class MpxDacs
{
   //mxr
   public static final int MXR_COUNT = 15;

   /**
    * The indices run 0 to 14 and MXR_COUNT is the last plus one, so a new entry must raise the
    * count as well.
    */
   public static final int MXR_IKRUM = 0;
   public static final int MXR_DISC = 1;
   public static final int MXR_PREAMP = 2;
   public static final int MXR_BUFFA = 3;
   public static final int MXR_BUFFB = 4;
   public static final int MXR_DELAYN = 5;
   public static final int MXR_THLFINE = 6;
   public static final int MXR_THLCOARSE = 7;
   public static final int MXR_THHFINE = 8;
   public static final int MXR_THHCOARSE = 9;
   public static final int MXR_FBK = 10;
   public static final int MXR_GND = 11;
   public static final int MXR_THS = 12;
   public static final int MXR_BIASLVDS = 13;
   public static final int MXR_REFLVDS = 14;

   
   //timepix
   public static final int TPX_COUNT = 14;

   /**
    * The first five slots and THLFINE/THLCOARSE at 6 and 7 match mxr. HIST replaces DELAYN at 5,
    * and a single VCAS at 8 replaces THHFINE and THHCOARSE, so every later index is one below its
    * mxr counterpart; the count of 14 is REFLVDS 13 plus one.
    */
   public static final int TPX_IKRUM = 0;
   public static final int TPX_DISC = 1;
   public static final int TPX_PREAMP = 2;
   public static final int TPX_BUFFA = 3;
   public static final int TPX_BUFFB = 4;
   public static final int TPX_HIST = 5;
   public static final int TPX_THLFINE = 6;
   public static final int TPX_THLCOARSE = 7;
   public static final int TPX_VCAS = 8;
   public static final int TPX_FBK = 9;
   public static final int TPX_GND = 10;
   public static final int TPX_THS = 11;
   public static final int TPX_BIASLVDS = 12;
   public static final int TPX_REFLVDS = 13;

   //medipix 3
   public static final int MPX3_COUNT = 25;

   /**
    * The eight threshold slots 0 to 7 come first; the count of 25 is TP_REFB 24 plus one.
    */
   public static final int MPX3_TH0 = 0;
   public static final int MPX3_TH1 = 1;
   public static final int MPX3_TH2 = 2;
   public static final int MPX3_TH3 = 3;
   public static final int MPX3_TH4 = 4;
   public static final int MPX3_TH5 = 5;
   public static final int MPX3_TH6 = 6;
   public static final int MPX3_TH7 = 7;

   public static final int MPX3_PREAMP = 8;
   public static final int MPX3_IKRUM = 9;
   public static final int MPX3_SHAPER = 10;
   public static final int MPX3_DISC = 11;
   public static final int MPX3_DISC_LS = 12;
   public static final int MPX3_TH_N = 13;
   public static final int MPX3_DAC_PIXEL = 14;
   public static final int MPX3_DELAY = 15;
   public static final int MPX3_TP_BUFF_IN = 16;
   public static final int MPX3_TP_BUFF_OUT = 17;
   public static final int MPX3_RPZ = 18;
   public static final int MPX3_GND = 19;
   public static final int MPX3_TP_REF = 20;
   public static final int MPX3_FBK = 21;
   public static final int MPX3_CAS = 22;
   public static final int MPX3_TP_REFA = 23;
   public static final int MPX3_TP_REFB = 24;

   //medipix 3RX
   public static final int MPX3RX_COUNT = 27;

   /**
    * This group matches medipix 3 through DISC_LS 12. Four entries at 13 to 16 then replace TH_N
    * and DAC_PIXEL, so from DELAY on each index is two higher, e.g. DELAY 17 instead of 15, and
    * the count becomes 27.
    */
   public static final int MPX3RX_TH0 = 0;
   public static final int MPX3RX_TH1 = 1;
   public static final int MPX3RX_TH2 = 2;
   public static final int MPX3RX_TH3 = 3;
   public static final int MPX3RX_TH4 = 4;
   public static final int MPX3RX_TH5 = 5;
   public static final int MPX3RX_TH6 = 6;
   public static final int MPX3RX_TH7 = 7;

   public static final int MPX3RX_PREAMP = 8;
   public static final int MPX3RX_IKRUM = 9;
   public static final int MPX3RX_SHAPER = 10;
   public static final int MPX3RX_DISC = 11;
   public static final int MPX3RX_DISC_LS = 12;
   public static final int MPX3RX_SHAPER_TEST = 13;
   public static final int MPX3RX_DISC_L = 14;
   public static final int MPX3RX_TEST = 15;
   public static final int MPX3RX_DISC_H = 16;
   public static final int MPX3RX_DELAY = 17;
   public static final int MPX3RX_TP_BUFF_IN = 18;
   public static final int MPX3RX_TP_BUFF_OUT = 19;
   public static final int MPX3RX_RPZ = 20;
   public static final int MPX3RX_GND = 21;
   public static final int MPX3RX_TP_REF = 22;
   public static final int MPX3RX_FBK = 23;
   public static final int MPX3RX_CAS = 24;
   public static final int MPX3RX_TP_REFA = 25;
   public static final int MPX3RX_TP_REFB = 26;

   /**
    * Type codes 2 to 5 map to the mxr, timepix, medipix 3 and medipix 3RX counts. Any other value,
    * including 0, 1 or a negative number, falls through to MXR_COUNT: 3 gives 14, 5 gives 27 and 7
    * gives 15.
    */
   public static int getDACsCount( int mpxType )
   {
      switch(mpxType)
      {
         case 2:
            return MXR_COUNT;

         case 3:
            return TPX_COUNT;
            
         case 4:
            return MPX3_COUNT;
            
         case 5:
            return MPX3RX_COUNT;
      }      
      return MXR_COUNT;
   }
}
