/*
 * Checks two SharedFuncs helpers by example: building indexed file names from a base name, and the
 * round trip between file-output flags and their index in the GUI list.
 */
package cz.renvelin.pixelman.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SharedFuncsTest
{
   @Test
   public void fileNameIdxPutsIndexBeforeTheExtension()
   {
      // repeat files of a frame series (AcqControl), then their frames
      String repeat = SharedFuncs.getFileNameIdx("d.1/run.txt", 5, 3, "_r", "_", 512);
      // Index 5 is zero padded to the 3 digits and put between the prefix "_r" and the suffix "_"
      // before ".txt", while the dot in the directory "d.1" is not taken as the extension.
      assertEquals("d.1/run_r005_.txt", repeat);
      assertEquals("d.1/run_r005_12.txt", SharedFuncs.getFileNameIdx(repeat, 12, SharedFuncs.getDigitsCount(99), "", "", 512));
      // a directory per repeat, and a name with no extension
      assertEquals("out/0042", SharedFuncs.getFileNameIdx("out/", 42, 4, "", "", 512));
      assertEquals("c:\\m\\scan_THL", SharedFuncs.getFileNameIdx("c:\\m\\scan", 0, 0, "_THL", "", 0));
      // With 7 as the last argument the result is "run_r12", exactly 7 characters, so the
      // extension and the last digit of 123 are gone.
      assertEquals("run_r12", SharedFuncs.getFileNameIdx("run.txt", 123, 3, "_r", "", 7));
   }

   @Test
   public void fileFlagsAndIndexAreInverse()
   {
      int count = SharedFuncs.getGuiFileOutputTypeList().length;
      // The loop runs to count inclusive, so it checks one index more than the list has entries.
      for (int i = 0; i <= count; i++)
         assertEquals(i, SharedFuncs.getIndexFromFileFlags(SharedFuncs.getFileFlagsFromIndex(i)));
   }
}
