/*
 * Describes one stored configuration item through public fields: its ID, type, flags, size, change
 * time and descriptive strings. toString renders a selection of them on a single line.
 */
package cz.renvelin.jplugininterface.structs;

public class ExtConfigInfo 
{
   public double cfgID;
   public int type;
   public long flags;
   public long size;
   public double changeTime;
   /**
    * The strings default to empty, so toString prints blanks rather than "null" until they are
    * set.
    */
   public String group = "";
   public String devID = "";
   public String author = "";
   public String description = "";

   @Override
   public String toString()
   {
      // The pairs are comma-separated, e.g. "[CfgID:0.0, Flags:0, Size:0, ...]" for a fresh
      // instance.
      StringBuilder sb = new StringBuilder();
      sb.append("[");
      sb.append("CfgID:");
      sb.append(cfgID);
      sb.append(", Flags:");
      sb.append(flags);
      sb.append(", Size:");
      sb.append(size);
      sb.append(", ChangeTime: ");
      sb.append(changeTime);
      sb.append(", Group: ");
      sb.append(group);
      sb.append(", DevID: ");
      sb.append(devID);
      sb.append(", Author: ");
      sb.append(author);
      sb.append(", Description: ");
      sb.append(description);
      sb.append("]");
      return sb.toString();
   }
}
