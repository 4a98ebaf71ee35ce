/*
 * Builds a 4 x 3 I16 frame holding 0 to 11 in the host program, loads it into an MpxFrame by id,
 * and checks statistics of the whole frame, of two rectangular selections and of masked data.
 * Selections and the mask are state held by the MpxFrame. They change the results of later calls
 * until they are replaced or switched off.
 */
package cz.renvelin.pixelman.shared.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

import cz.renvelin.jplugininterface.structs.DataTypes;
import testutil.Program;

public class MpxFrameTest
{
   /**
    * A 4 x 3 I16 frame of the host holding 0..11 row by row: statistics of the whole frame, of two
    * selections (pixels 0 1 4 5 and 6 7 10 11) and of all selections together, histograms, a
    * fractile, and the same with the masked pixels (mask value 0) left out.
    */
   @Test
   public void statisticsOfAFrameOfTheHost()
   {
      Program program = Program.start();
      try
      {
         int[] id = new int[1];
         assertEquals(0, program.mFuncs.createFrame(id, 4, 3, DataTypes.TYPE_I16, "known"));
         // 12 shorts of 2 bytes each take 24 bytes; putShort at 2 * i writes by absolute index, so
         // the buffer's position stays 0.
         ByteBuffer data = ByteBuffer.allocateDirect(24).order(ByteOrder.nativeOrder());
         for( int i = 0; i < 12; i++ )
            data.putShort(2 * i, (short)i);
         assertEquals(0, program.mFuncs.setFrameData(id[0], data, 24));

         MpxFrame frame = new MpxFrame(program.mFuncs);
         frame.initialize(4, 3);
         assertEquals(0, frame.loadFrameFromID(id[0]));
         assertEquals(0, frame.getMin(0), 0);
         assertEquals(11, frame.getMax(0), 0);
         assertEquals(66, frame.getTotal(0), 0);
         assertEquals(5.5, frame.getMean(0), 0);
         // The deviations of 0..11 from 5.5 square to 143 in total, divided by 12 rather than 11.
         assertEquals(Math.sqrt(143 / 12.0), frame.getStdDeviation(0), 1e-12);
         assertEquals(5, frame.getFractile(0, 0.5), 0);
         assertEquals(6, frame.getCount(0, 2, 1), 0);

         // The first rectangle covers pixels 0 1 4 5, total 10; the second starts at x 2, y 1 and
         // covers 6 7 10 11, total 34, mean 8.5, min 6. Its deviations 2.5, 1.5, 1.5, 2.5 give 17
         // / 4 = 4.25.
         frame.setSelections(0, Arrays.asList(new Rectangle(0, 0, 2, 2), new Rectangle(2, 1, 2, 2)));
         assertEquals(10, frame.getSelectionTotal(0, 0), 0);
         assertEquals(34, frame.getSelectionTotal(0, 1), 0);
         assertEquals(4, frame.getSelectionPixCount(0, 1), 0);
         assertEquals(8.5, frame.getSelectionMean(0, 1), 0);
         assertEquals(6, frame.getSelectionMin(0, 1), 0);
         assertEquals(Math.sqrt(4.25), frame.getSelectionStdDeviation(0, 1), 1e-12);
         // With selections set, index -1 still gives the whole frame's 66, while getTotal gives 44
         // = 10 + 34.
         assertEquals(66, frame.getSelectionTotal(0, -1), 0);
         assertEquals(44, frame.getTotal(0), 0);
         // Selection 1 over [6, 12) in three bins of 2 gives 6 7 | none | 10 11. The frame
         // histogram also counts only the eight selected pixels, two in each bin of width 3.
         assertArrayEquals(new double[] { 2, 0, 2 }, frame.getSelectionHistogram(0, 1, 6, 12, 3), 0);
         assertArrayEquals(new double[] { 2, 2, 2, 2 }, frame.getHistogram(0, 0, 12, 4), 0);

         // the mask leaves out pixels 1 and 11
         short[] mask = { 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 };
         // Mask value 0 drops pixel 1 from selection 0, leaving 3 pixels and 0 + 4 + 5 = 9, and
         // pixel 11 from selection 1, leaving max 10. The whole frame drops to 66 - 1 - 11 = 54.
         frame.setIgnoreMasked(true, java.nio.ShortBuffer.wrap(mask), mask.length);
         assertEquals(3, frame.getSelectionPixCount(0, 0), 0);
         assertEquals(9, frame.getSelectionTotal(0, 0), 0);
         assertEquals(10, frame.getSelectionMax(0, 1), 0);
         assertEquals(54, frame.getSelectionTotal(0, -1), 0);
         // Switching the mask off with no buffer brings back the unmasked total of 66.
         frame.setIgnoreMasked(false, null, 0);
         assertEquals(66, frame.getSelectionTotal(0, -1), 0);
      }
      finally
      {
         // Exiting in finally stops the program even when an assertion fails.
         program.exit();
      }
   }
}
