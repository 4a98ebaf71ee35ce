/*
 * Round-trips a mixed list of typed parameters through a function item added to a running program.
 * The caller packs six values into an input buffer, and the item decodes them with a template of
 * the same types and order. It then derives a new value from each, adds a seventh, and writes all
 * seven to the output pointer. The caller decodes that output with its own seven-entry template.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cz.renvelin.jplugininterface.callbacks.PluginFuncInterface;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import testutil.Program;

public class ParametersTest
{
   /**
    * A function item reads the caller's values from its input number and answers through its
    * output number, as the plugins' items do; the caller reads the answer in its own block.
    */
   @Test
   public void valuesPassThroughAFunctionItemAndBack()
   {
      final Program program = Program.start();
      try
      {
         // The numbers 6 and 7 match the counts of values the item reads and writes below.
         program.mFuncs.addFuncItem(new ExtFunctionInfo(new PluginFuncInterface() {
            @Override
            public int pluginFunc( long userData, long in, long out )
            {
               // The template repeats the caller's six types in the caller's order, CHAR with the
               // same 512 size, and getParams returns them filled from the input.
               AbstractParameter[] p = new Parameters(in, new AbstractParameter[] {
                  new BOOL(), new U32(), new CHAR(512), new I16(), new STRING(), new DOUBLE(new double[2]) }).getParams();
               // Each output comes from one input so each can be checked on its own: 3000000000 +
               // 1, "-2 * 2 = -4", the two doubles swapped, and an extra I32 -9 that has no input.
               new Parameters(new AbstractParameter[] {
                  new BOOL(!p[0].getBOOL()), new U32(p[1].getU32() + 1), new CHAR(p[2].getSTRING() + ".bak", 512),
                  new I16((short)(p[3].getI16() * 2)), new STRING(p[4].getSTRING().toUpperCase()),
                  new DOUBLE(new double[] { (Double)p[5].getValues()[1], (Double)p[5].getValues()[0] }),
                  new I32(-9) }).setDataToPointer(out);
               return 0;
            }
         }, 6, 7, new ExtParamInfo[0], new ExtParamInfo[0], "test", "echo", "", 0, 0, 0));

         // 3000000000 is above Integer.MAX_VALUE, so the U32 value is passed as a long and its
         // unsigned range is exercised.
         Parameters in = new Parameters(new AbstractParameter[] {
            new BOOL(true), new U32(3000000000L), new CHAR("c:/data/frame.txt", 512), new I16((short)-2),
            new STRING("comment"), new DOUBLE(new double[] { 1.5, -0.25 }) });
         // The output template lists the item's seven types in the order the item writes them.
         Parameters out = new Parameters(new AbstractParameter[] {
            new BOOL(), new U32(), new CHAR(512), new I16(), new STRING(), new DOUBLE(new double[2]), new I32() });
         assertEquals(0, program.mFuncs.callFuncItem("test", "echo", in.getBuffer(), out.getBuffer()));

         AbstractParameter[] params = out.getParams();
         assertEquals(false, params[0].getBOOL());
         assertEquals(3000000001L, params[1].getU32());
         assertEquals("c:/data/frame.txt.bak", params[2].getSTRING());
         assertEquals(-4, params[3].getI16());
         assertEquals("COMMENT", params[4].getValue());
         assertArrayEquals(new Object[] { -0.25, 1.5 }, params[5].getValues());
         assertEquals(-9, params[6].getI32());
      }
      finally
      {
         // Exiting in finally stops the program even when an assertion fails.
         program.exit();
      }
   }
}
