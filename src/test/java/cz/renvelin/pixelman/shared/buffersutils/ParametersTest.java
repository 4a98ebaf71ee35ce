package cz.renvelin.pixelman.shared.buffersutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParametersTest
{
   /** What a function item writes is read back by the caller's own list of the same types. */
   @Test
   public void valuesWrittenAreReadBackInTheCallersBlock()
   {
      Parameters written = new Parameters(new AbstractParameter[] {
         new BOOL(true), new U32(3000000000L), new CHAR("c:/data/frame.txt", 512), new I16((short) -2),
         new STRING("comment"), new DOUBLE(new double[] { 1.5, -0.25 }), new I32(-9) });
      Parameters out = new Parameters(new AbstractParameter[] {
         new BOOL(), new U32(), new CHAR(512), new I16(), new STRING(), new DOUBLE(new double[2]), new I32() });
      out.getBuffer().put(written.getBuffer().duplicate());

      AbstractParameter[] params = out.getParams();
      assertEquals(1 + 4 + 512 + 2 + STRING.SIZE + 16 + 4, out.getBuffer().capacity());
      assertEquals(true, params[0].getBOOL());
      assertEquals(3000000000L, params[1].getU32());
      assertEquals("c:/data/frame.txt", params[2].getSTRING());
      assertEquals(-2, params[3].getI16());
      assertEquals("comment", params[4].getValue());
      assertArrayEquals(new Object[] { 1.5, -0.25 }, params[5].getValues());
      assertEquals(-9, params[6].getI32());
   }
}
