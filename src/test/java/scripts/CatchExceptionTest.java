/*
 * Runs Jython code that wraps two functions with catchex and checks what each wrapped call
 * returns.
 */
package scripts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.python.util.PythonInterpreter;

/**
 * The compiled script library catchexception, imported by name from the class path.
 */
public class CatchExceptionTest
{
   @Test
   public void catchexReturnsResultOrMinusOneOnException()
   {
      PythonInterpreter interp = new PythonInterpreter();
      interp.exec("from catchexception import catchex\n"
         + "@catchex\n"
         + "def ok(a, b=1):\n"
         + "    return a + b\n"
         + "@catchex\n"
         + "def bad():\n"
         + "    raise ValueError('boom')\n"
         + "r1 = ok(2, b=3)\n"
         + "r2 = bad()\n");
      // ok(2, b=3) gives 2 + 3 = 5, so both positional and keyword arguments reach the wrapped
      // function.
      assertEquals(5, interp.get("r1", Integer.class).intValue());
      // bad raises ValueError, so the wrapper returns -1 instead of raising.
      assertEquals(-1, interp.get("r2", Integer.class).intValue());
   }
}
