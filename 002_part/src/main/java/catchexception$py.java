/*
 * Implements a Jython module whose function catchex wraps a callable so that any exception it
 * raises is printed as a traceback to sys.stderr, and the wrapper then returns -1. The constructor
 * builds the shared static code objects and constants. The module body f$0 imports sys and
 * traceback and binds catchex, and catchex$1 returns a wrapper$2 closure over the wrapped method.
 * Each code object is run back through call_function by its index, so the constructor must run
 * before any of these bodies.
 */
import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyInteger;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(32)
@MTime(1339141660000L)
public class catchexception$py extends PyFunctionTable implements PyRunnable {
   /**
    * These static fields are shared by all instances and reassigned on each constructor call, so
    * the most recently built table is the one used.
    */
   static catchexception$py self;
   static PyCode f$0;
   static PyCode catchex$1;
   static PyCode wrapper$2;
   static PyString docString;
   static PyString sourceFileName;
   static PyInteger minusOne;

   public PyObject f$0(PyFrame frame, ThreadState state) {
      frame.setglobal("__doc__", docString);
      frame.setline(15);
      PyString doc = docString;
      frame.setline(16);
      frame.setlocal("sys", imp.importOne("sys", frame, -1));
      frame.setline(17);
      frame.setlocal("traceback", imp.importOne("traceback", frame, -1));
      frame.setline(19);
      PyObject[] defaults = Py.EmptyObjects;
      frame.setlocal("catchex", new PyFunction(frame.f_globals, defaults, catchex$1, (PyObject) null));
      frame.f_lasti = -1;
      return Py.None;
   }

   public PyObject catchex$1(PyFrame frame, ThreadState state) {
      // Moves the argument method from local slot 0 into cell 0, so the wrapper built below can
      // still read it after catchex returns.
      frame.to_cell(0, 0);
      frame.setline(20);
      PyObject[] defaults = Py.EmptyObjects;
      PyObject globals = frame.f_globals;
      PyObject[] closureCells = new PyObject[]{frame.getclosure(0)};
      PyCode code = wrapper$2;
      // The single closure cell becomes the wrapper's free variable method, and slot 1 holds the
      // new wrapper.
      frame.setlocal(1, new PyFunction(globals, defaults, code, null, closureCells));
      frame.setline(27);
      PyObject wrapper = frame.getlocal(1);
      frame.f_lasti = -1;
      return wrapper;
   }

   public PyObject wrapper$2(PyFrame frame, ThreadState state) {
      frame.setline(21);
      // rc starts at -1, so when the call below fails, -1 is what gets returned.
      frame.setlocal(2, minusOne);

      // call the wrapped method; on any exception print the traceback to stderr and return -1
      try {
         frame.setline(23);
         // Slots 0 and 1 hold the *args tuple and the **kwargs dict, because wrapper's code is
         // created with both varargs and varkwargs set. _callextra spreads them into the wrapped
         // method.
         PyObject result = frame.getderef(0)._callextra(Py.EmptyObjects, new String[0], frame.getlocal(0), frame.getlocal(1));
         frame.setlocal(2, result);
      } catch (Throwable e) {
         // Catching Throwable also catches Java errors. Recording the exception on the frame's
         // thread state is what lets traceback.format_exc find and format it.
         Py.setException(e, frame);
         frame.setline(25);
         Py.println(frame.getglobal("sys").__getattr__("stderr"), frame.getglobal("traceback").__getattr__("format_exc").__call__(state));
      }

      frame.setline(26);
      PyObject rc = frame.getlocal(2);
      frame.f_lasti = -1;
      return rc;
   }

   public catchexception$py(String filename) {
      self = this;
      docString = PyString.fromInterned("\nworkaround module for new Java update on Mac where Thread.setDefaultUncaughtExceptionHandler is not working \nfor awt event thread. This means, when an exception occures in awt thread, and can be in python code\nit is silently printed to console, but not caught by python interpreter -> not shown in log window in JavaScripting.\n\nThe workaround work the way, that this method is used as decorator for every function that is called from GUI (typicaly, button handlers,\n...). Exaample:\n\nfrom catchexception import catchex\n\n@catchex\ndef onButtonEvent(self, event):\n    # some code that generates exception\n\n");
      sourceFileName = PyString.fromInterned("scripts\\lib\\catchexception.py");
      minusOne = Py.newInteger(-1);
      String[] varNames = new String[]{"method", "wrapper"};
      String[] cellVars = new String[]{"method"};
      // The index argument (1 here, 2 for wrapper, 0 for the module) is the value call_function
      // switches on. method is declared a cell variable so it can be shared with wrapper.
      catchex$1 = Py.newCode(1, varNames, filename, "catchex", 19, false, false, self, 1, cellVars, (String[])null, 0, 4097);
      varNames = new String[]{"args", "kwargs", "rc"};
      String[] freeVars = new String[]{"method"};
      wrapper$2 = Py.newCode(2, varNames, filename, "wrapper", 20, true, true, self, 2, (String[])null, freeVars, 0, 4097);
      varNames = new String[0];
      f$0 = Py.newCode(0, varNames, filename, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
   }

   public PyCode getMain() {
      return f$0;
   }

   public static void main(String[] args) throws Exception {
      // Running the class directly executes the module body once through Py.runMain.
      Py.runMain(CodeLoader.createSimpleBootstrap(new catchexception$py("catchexception$py").getMain()), args);
   }

   public static CodeBootstrap getCodeBootstrap() {
      return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(catchexception$py.class);
   }

   public PyObject call_function(int index, PyFrame frame, ThreadState state) {
      switch (index) {
         case 0:
            return this.f$0(frame, state);
         case 1:
            return this.catchex$1(frame, state);
         case 2:
            return this.wrapper$2(frame, state);
         default:
            // Unknown indices yield null rather than raising an error.
            return null;
      }
   }
}
