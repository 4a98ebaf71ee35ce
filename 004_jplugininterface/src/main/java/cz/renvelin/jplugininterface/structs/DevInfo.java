/*
 * Carries one device's description as plain mutable public fields: pixel and chip geometry,
 * chipboard and interface identity, supported acquisition modes, clock and timer ranges, pulse
 * limits and external DAC voltage range. Nothing is validated or derived, so the numeric fields
 * stay zero until a caller fills them in. toString turns the values into a bracketed, multi-line
 * text for logging or display.
 */
package cz.renvelin.jplugininterface.structs;

public class DevInfo
{
   public int pixCount;
   public int rowLen;
   public int numberOfChips;
   public int numberOfRows;
   public int mpxType;
   /**
    * The text fields start as empty strings rather than null, so a fresh instance prints blank
    * values instead of "null".
    */
   public String chipboardID = "";
   public String ifaceName = "";
   public int ifaceType;
   public int ifaceVendor;
   public int ifaceSerial;
   public int chipboardSerial;
   public long suppAcqModes;
   public boolean suppCallback;
   public double clockReadout;
   public double clockTimepix;
   public double timerMinVal;
   public double timerMaxVal;
   public double timerStep;
   public long maxPulseCount;
   public double maxPulseHeight;
   public double maxPulsePeriod;
   public double extDacMinV;
   public double extDacMaxV;
   public double extDacStep;

   @Override
   public String toString()
   {
      // The first value sits right after the opening bracket and each later one starts on a new
      // line with one leading space. A fresh instance gives "[pixCount: 0\n rowLen: 0 ..." with
      // doubles printed as 0.0.
      StringBuilder sb = new StringBuilder();
      sb.append("[");
      sb.append("pixCount: ");
      sb.append(pixCount);
      sb.append("\n rowLen: ");
      sb.append(rowLen);
      sb.append("\n numberOfChips: ");
      sb.append(numberOfChips);
      sb.append("\n numberOfRows: ");
      sb.append(numberOfRows);
      sb.append("\n mpxType: ");
      sb.append(mpxType);
      sb.append("\n chipboardID: ");
      sb.append(chipboardID);
      sb.append("\n ifaceName: ");
      sb.append(ifaceName);
      sb.append("\n ifaceType: ");
      sb.append(ifaceType);
      sb.append("\n ifaceVendor: ");
      sb.append(ifaceVendor);
      sb.append("\n ifaceSerial: ");
      sb.append(ifaceSerial);
      sb.append("\n chipboardSerial: ");
      sb.append(chipboardSerial);
      sb.append("\n suppacqModes: ");
      sb.append(suppAcqModes);
      sb.append("\n clockReadout: ");
      sb.append(clockReadout);
      sb.append("\n clockTimepix: ");
      sb.append(clockTimepix);
      sb.append("\n timerMinVal: ");
      sb.append(timerMinVal);
      sb.append("\n timerMaxVal: ");
      sb.append(timerMaxVal);
      sb.append("\n timerStep: ");
      sb.append(timerStep);
      sb.append("\n maxPulseCount: ");
      sb.append(maxPulseCount);
      sb.append("\n maxPulseHeight: ");
      sb.append(maxPulseHeight);
      sb.append("\n maxPulsePeriod: ");
      sb.append(maxPulsePeriod);
      sb.append("\n extDacMinV: ");
      sb.append(extDacMinV);
      sb.append("\n extDacStep: ");
      sb.append(extDacStep);
      // The closing bracket follows the last value directly, with no trailing newline.
      sb.append("]");
      return sb.toString();
   }
}
