/*
 * Builds one Python module per pixelman plugin, filled with generated functions that each call
 * pixelman.callFuncItem with packed input and output parameter buffers. The module body imports
 * the host classes, fetches the pixelman function object, sets up the type-name list and the
 * typecode map, and defines importCode and initRegFuncs. It then runs initRegFuncs unless the
 * module is executed as the main script. initRegFuncs walks the registered-function list and
 * appends generated source for each function. It hands each finished plugin's source to
 * importCode, which executes it in a fresh module and registers that module in sys.modules under
 * the plugin name.
 */
import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyDictionary;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyInteger;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(32)
@MTime(1395651524000L)
public class pixelman_regfuncs$py extends PyFunctionTable implements PyRunnable {
   /**
    * Holds the instance made by the constructor; each code object is created with it as the
    * function table, so call_function on this instance runs their bodies.
    */
   static pixelman_regfuncs$py self;
   static PyString returnPrefix;
   static PyString quoteOpenComma;
   static PyString outParamFormat;
   static PyString typeChar;
   static PyString arrayOutLine;
   static PyString typeDouble;
   static PyString noneExpr;
   static PyString callLineFormat;
   static PyString separator;
   static PyString importHeader;
   static PyString typeBool;
   static PyString typeI32;
   static PyString typeI64;
   static PyString zerosOpen;
   static PyString inParamFormat;
   static PyString dot;
   static PyString dash;
   static PyString closeParenComma;
   static PyString openParen;
   static PyString typeU16;
   static PyString blankLines;
   static PyString outBufferExpr;
   static PyString moduleDoc;
   static PyString typeByte;
   static PyString space;
   static PyString fileName;
   static PyString typeLast;
   static PyString quoteCloseParens;
   static PyString jythonBool;
   static PyString mainModuleName;
   static PyString resultVar;
   static PyString typeFloat;
   static PyString typeUchar;
   static PyString jythonLong;
   static PyString typeString;
   static PyString jythonInt;
   static PyString outParamsLineFormat;
   static PyString jythonI16;
   static PyString defLineFormat;
   static PyString jythonFloat;
   static PyString jythonDouble;
   static PyString jythonByte;
   static PyString emptyParensComma;
   /**
    * Used as the end of a [:-2] slice that strips the trailing ", " left after the last piece of a
    * generated list.
    */
   static PyInteger minusTwo;
   static PyString singleOutLine;
   /**
    * Serves both as the add_to_sys_modules flag passed to importCode and as the count that
    * separates single values from arrays.
    */
   static PyInteger one;
   static PyString typeI16;
   static PyString typeU32;
   static PyString typeU64;
   static PyInteger zero;
   static PyString emptyString;
   static PyString underscore;
   /**
    * Built in the constructor; indexes 0, 1 and 2 select f$0, importCode$1 and initRegFuncs$2 in
    * call_function.
    */
   static PyCode f$0;
   static PyCode importCode$1;
   static PyCode initRegFuncs$2;

   public PyObject f$0(PyFrame frame, ThreadState state) {
      frame.setglobal("__doc__", moduleDoc);
      frame.setline(5);
      frame.setline(6);
      String[] names = new String[]{"Main"};
      PyObject[] imported = imp.importFrom("cz.renvelin.pixelman.jmpxloader", names, frame, -1);
      frame.setlocal("Main", imported[0]);
      frame.setline(7);
      names = new String[]{"ExtFunctionInfo", "ExtParamInfo", "DataTypes"};
      imported = imp.importFrom("cz.renvelin.jplugininterface.structs", names, frame, -1);
      frame.setlocal("ExtFunctionInfo", imported[0]);
      frame.setlocal("ExtParamInfo", imported[1]);
      frame.setlocal("DataTypes", imported[2]);
      frame.setline(8);
      names = new String[]{"Parameters", "BOOL", "DOUBLE", "I16", "U16", "I32", "U32", "I64", "U64", "STRING", "BYTE", "CHAR", "FLOAT", "UCHAR"};
      imported = imp.importFrom("cz.renvelin.pixelman.shared.buffersutils", names, frame, -1);
      frame.setlocal("Parameters", imported[0]);
      frame.setlocal("BOOL", imported[1]);
      frame.setlocal("DOUBLE", imported[2]);
      frame.setlocal("I16", imported[3]);
      frame.setlocal("U16", imported[4]);
      frame.setlocal("I32", imported[5]);
      frame.setlocal("U32", imported[6]);
      frame.setlocal("I64", imported[7]);
      frame.setlocal("U64", imported[8]);
      frame.setlocal("STRING", imported[9]);
      frame.setlocal("BYTE", imported[10]);
      frame.setlocal("CHAR", imported[11]);
      frame.setlocal("FLOAT", imported[12]);
      frame.setlocal("UCHAR", imported[13]);
      frame.setline(9);
      names = new String[]{"array", "zeros"};
      imported = imp.importFrom("jarray", names, frame, -1);
      frame.setlocal("array", imported[0]);
      frame.setlocal("zeros", imported[1]);
      frame.setline(11);
      // pixelman is read by initRegFuncs for getRegFuncsList, and the generated header fetches it
      // the same way so generated functions can call callFuncItem.
      frame.setlocal("pixelman", frame.getname("Main").__getattr__("mMainClass").__getattr__("getPixelmanFuncs").__call__(state));
      frame.setline(13);
      // The position in this list is the type code: the type field of each in or out parameter
      // info indexes it, so the code at index 6 yields "I32", and LAST sits at index 13.
      PyObject[] items = new PyObject[]{typeBool, typeChar, typeUchar, typeByte, typeI16, typeU16, typeI32, typeU32, typeI64, typeU64, typeFloat, typeDouble, typeString, typeLast};
      PyList typeList = new PyList(items);
      items = null;
      frame.setlocal("types", typeList);
      frame.setline(14);
      // Maps a type name to the jarray typecode given to zeros for array out parameters; CHAR,
      // UCHAR and STRING are absent, so they never take the zeros branch, U16 shares I32's code
      // and U32 and U64 share I64's.
      items = new PyObject[]{typeBool, jythonBool, typeByte, jythonByte, typeI16, jythonI16, typeU16, jythonInt, typeI32, jythonInt, typeU32, jythonLong, typeI64, jythonLong, typeU64, jythonLong, typeFloat, jythonFloat, typeDouble, jythonDouble};
      PyDictionary typeMap = new PyDictionary(items);
      items = null;
      frame.setlocal("jythonTypes", typeMap);
      frame.setline(16);
      // importCode gets one default, so add_to_sys_modules is 0 when a caller passes only code and
      // name.
      items = new PyObject[]{zero};
      PyFunction function = new PyFunction(frame.f_globals, items, importCode$1, (PyObject)null);
      frame.setlocal("importCode", function);
      frame.setline(28);
      items = Py.EmptyObjects;
      function = new PyFunction(frame.f_globals, items, initRegFuncs$2, (PyObject)null);
      frame.setlocal("initRegFuncs", function);
      frame.setline(105);
      // Generation runs only when the module is imported; run as the main script, __name__ is
      // "__main__" and no plugin modules are built.
      PyObject notMain = frame.getname("__name__")._ne(mainModuleName);
      if (notMain.__nonzero__()) {
         frame.setline(106);
         frame.getname("initRegFuncs").__call__(state);
      }

      frame.f_lasti = -1;
      return Py.None;
   }

   public PyObject importCode$1(PyFrame frame, ThreadState state) {
      frame.setline(17);
      // Locals 0 to 2 are the arguments code, name and add_to_sys_modules; 3 to 5 hold sys, imp
      // and the new module.
      frame.setlocal(3, imp.importOne("sys", frame, -1));
      frame.setlocal(4, imp.importOne("imp", frame, -1));
      frame.setline(19);
      // imp.new_module gives an empty module named after the plugin, so each call starts from a
      // fresh namespace even if the name was built before.
      frame.setlocal(5, frame.getlocal(4).__getattr__("new_module").__call__(state, frame.getlocal(1)));
      frame.setline(21);
      // Executing the source in the module's own __dict__ makes every def in it an attribute of
      // the module; an error raised by the source propagates out of importCode and ends
      // initRegFuncs.
      Py.exec(frame.getlocal(0), frame.getlocal(5).__getattr__("__dict__"), (PyObject)null);
      frame.setline(22);
      // Only a true flag stores the module in sys.modules, replacing any earlier entry of that
      // name so later import statements find it; initRegFuncs always passes 1.
      if (frame.getlocal(2).__nonzero__()) {
         frame.setline(23);
         PyObject module = frame.getlocal(5);
         frame.getlocal(3).__getattr__("modules").__setitem__(frame.getlocal(1), module);
      }

      frame.setline(25);
      PyObject module = frame.getlocal(5);
      frame.f_lasti = -1;
      return module;
   }

   // Generates Python wrapper source for every registered plugin function and
   // imports it as one module per plugin.
   public PyObject initRegFuncs$2(PyFrame frame, ThreadState state) {
      frame.setline(29);
      // Local 1 accumulates the current plugin's source, 2 names the plugin being accumulated, 3
      // (moduleName) takes the current item's plugin name, and 4 is the fixed header.
      frame.setlocal(0, frame.getglobal("pixelman").__getattr__("getRegFuncsList").__call__(state));
      frame.setline(30);
      frame.setlocal(1, emptyString);
      frame.setline(31);
      frame.setlocal(2, emptyString);
      frame.setline(32);
      frame.setlocal(3, emptyString);
      frame.setline(33);
      // The header repeats this module's own imports and the pixelman lookup, so generated
      // functions can name Parameters, the type constructors, zeros and pixelman inside their own
      // module.
      frame.setlocal(4, importHeader);
      frame.setline(41);
      PyObject funcIter = frame.getlocal(0).__iter__();

      funcLoop:
      while(true) {
         frame.setline(41);
         PyObject funcItem = funcIter.__iternext__();
         if (funcItem == null) {
            frame.setline(101);
            // The last plugin's source is still pending when the list ends, so it is imported
            // here; with an empty list plugin stays "" and nothing is imported.
            PyObject hasPlugin = frame.getlocal(2)._ne(emptyString);
            if (hasPlugin.__nonzero__()) {
               frame.setline(102);
               frame.getglobal("importCode").__call__(state, frame.getlocal(4)._add(frame.getlocal(1)), frame.getlocal(2), one);
            }

            frame.f_lasti = -1;
            return Py.None;
         }

         frame.setlocal(5, funcItem);
         frame.setline(42);
         frame.setlocal(3, frame.getlocal(5).__getattr__("pluginName"));
         frame.setline(43);
         frame.setlocal(6, frame.getlocal(5).__getattr__("functionName"));
         frame.setline(44);
         // origFunc keeps the unchanged name because callFuncItem receives it, while the sanitised
         // name only becomes the Python def name.
         frame.setlocal(7, frame.getlocal(6));
         frame.setline(45);
         // Spaces, dots and dashes become underscores, so "get-frame v1.2" becomes
         // "get_frame_v1_2"; other characters pass through, and names differing only in these
         // characters produce the same def, the later replacing the earlier.
         frame.setlocal(6, frame.getlocal(6).__getattr__("replace").__call__(state, space, underscore));
         frame.setline(46);
         frame.setlocal(6, frame.getlocal(6).__getattr__("replace").__call__(state, dot, underscore));
         frame.setline(47);
         frame.setlocal(6, frame.getlocal(6).__getattr__("replace").__call__(state, dash, underscore));
         frame.setline(49);
         // The first item seeds plugin so the change test below does not import an empty group.
         PyObject noPlugin = frame.getlocal(2)._eq(emptyString);
         if (noPlugin.__nonzero__()) {
            frame.setline(50);
            frame.setlocal(2, frame.getlocal(3));
         }

         frame.setline(52);
         // A new plugin name closes the previous group: its source is imported and the buffer
         // restarts. Groups follow runs in list order, so a plugin whose functions are not
         // adjacent is built again, and each build replaces the previous module in sys.modules.
         PyObject pluginChanged = frame.getlocal(2)._ne(frame.getlocal(3));
         if (pluginChanged.__nonzero__()) {
            frame.setline(53);
            frame.getglobal("importCode").__call__(state, frame.getlocal(4)._add(frame.getlocal(1)), frame.getlocal(2), one);
            frame.setline(54);
            frame.setlocal(1, emptyString);
            frame.setline(55);
            frame.setlocal(2, frame.getlocal(3));
         }

         frame.setline(57);
         // Per-function buffers: funcParams is the def's argument list, inParams the constructor
         // calls packed into the input Parameters, retParams the returned names, and outParams the
         // out-parameter constructors; pieces end with ", " (retParams starts with it) and are
         // trimmed later.
         frame.setlocal(8, emptyString);
         frame.setline(58);
         frame.setlocal(9, emptyString);
         frame.setline(59);
         frame.setlocal(10, emptyString);
         frame.setline(60);
         frame.setlocal(11, emptyString);
         frame.setline(61);
         PyObject inIter = frame.getglobal("range").__call__(state, frame.getlocal(5).__getattr__("paramInCount")).__iter__();

         while(true) {
            frame.setline(61);
            PyObject inIndex = inIter.__iternext__();
            if (inIndex == null) {
               frame.setline(67);
               // paramCode collects the lines that read each out value after the call.
               frame.setlocal(15, emptyString);
               frame.setline(68);
               PyObject outIter = frame.getglobal("range").__call__(state, frame.getlocal(5).__getattr__("paramOutCount")).__iter__();

               while(true) {
                  frame.setline(68);
                  PyObject outIndex = outIter.__iternext__();
                  if (outIndex == null) {
                     frame.setline(85);
                     // After the last out parameter the function text is assembled; [:-2] drops
                     // the trailing ", " and leaves an empty string empty.
                     frame.setlocal(11, frame.getlocal(11).__getslice__((PyObject)null, minusTwo, (PyObject)null));
                     frame.setline(86);
                     // retParams becomes, for two outputs, "rc, outParam0, outParam1", so the
                     // generated function returns the call's result first and then each out value;
                     // with no outputs it is just "rc".
                     frame.setlocal(10, resultVar._add(frame.getlocal(10)));
                     frame.setline(88);
                     PyObject hasOut = frame.getlocal(5).__getattr__("paramOutCount")._gt(zero);
                     // callFuncItem gets the out buffer only when out parameters exist, because
                     // only then does the generated body define outParams; otherwise it gets None.
                     if (hasOut.__nonzero__()) {
                        frame.setline(89);
                        frame.setlocal(17, outBufferExpr);
                     } else {
                        frame.setline(91);
                        frame.setlocal(17, noneExpr);
                     }

                     frame.setline(93);
                     PyObject code = frame.getlocal(1);
                     // funcName "read" with two inputs gives "def read(inParam0, inParam1):"; with
                     // no inputs it gives "def read():".
                     PyObject line = defLineFormat._mod(new PyTuple(new PyObject[]{frame.getlocal(6), frame.getlocal(8).__getslice__((PyObject)null, minusTwo, (PyObject)null)}));
                     frame.setlocal(1, code._iadd(line));
                     frame.setline(94);
                     PyObject hasOutParams = frame.getlocal(11)._ne(emptyString);
                     // With no out parameters the Parameters line is left out, matching the None
                     // passed in the call line.
                     if (hasOutParams.__nonzero__()) {
                        frame.setline(95);
                        code = frame.getlocal(1);
                        line = outParamsLineFormat._mod(frame.getlocal(11));
                        frame.setlocal(1, code._iadd(line));
                     }

                     frame.setline(96);
                     code = frame.getlocal(1);
                     // Yields, for plugin "demo", '    rc = pixelman.callFuncItem("demo", "read",
                     // Parameters([I32(inParam0)]).getBuffer(), outParams.getBuffer())', using the
                     // raw plugin and function names; with no inputs the list is empty.
                     line = callLineFormat._mod(new PyTuple(new PyObject[]{frame.getlocal(3), frame.getlocal(7), frame.getlocal(9).__getslice__((PyObject)null, minusTwo, (PyObject)null), frame.getlocal(17)}));
                     frame.setlocal(1, code._iadd(line));
                     frame.setline(98);
                     code = frame.getlocal(1);
                     // The read lines follow the call line, so they run after callFuncItem has
                     // been given the out buffer.
                     frame.setlocal(1, code._iadd(frame.getlocal(15)));
                     frame.setline(99);
                     code = frame.getlocal(1);
                     line = returnPrefix._add(frame.getlocal(10))._add(blankLines);
                     // The blank lines separate this def from the next one appended to the same
                     // plugin's source.
                     frame.setlocal(1, code._iadd(line));
                     continue funcLoop;
                  }

                  frame.setlocal(12, outIndex);
                  frame.setline(69);
                  // count is the number of elements for out parameter i and chooses between the
                  // constructor forms below.
                  frame.setlocal(13, frame.getlocal(5).__getattr__("paramsInfoOut").__getitem__(frame.getlocal(12)).__getattr__("count"));
                  frame.setline(70);
                  frame.setlocal(14, outParamFormat._mod(frame.getlocal(12)));
                  frame.setline(71);
                  // Out names are appended with a leading separator, so retParams reads ",
                  // outParam0, outParam1" before "rc" is prefixed.
                  frame.setlocal(10, frame.getlocal(10)._iadd(separator._add(frame.getlocal(14))));
                  frame.setline(72);
                  frame.setlocal(16, frame.getglobal("types").__getitem__(frame.getlocal(5).__getattr__("paramsInfoOut").__getitem__(frame.getlocal(12)).__getattr__("type")));
                  frame.setline(73);
                  PyObject isArray = frame.getlocal(16)._in(frame.getglobal("jythonTypes"));
                  // Only types present in jythonTypes with a count above 1 take the array form;
                  // I32 with count 4 adds "I32(zeros(4, 'i')), ", wrapping a zero-filled jarray of
                  // that typecode.
                  if (isArray.__nonzero__()) {
                     isArray = frame.getlocal(13)._gt(one);
                  }

                  if (isArray.__nonzero__()) {
                     frame.setline(74);
                     frame.setlocal(11, frame.getlocal(11)._iadd(frame.getglobal("types").__getitem__(frame.getlocal(5).__getattr__("paramsInfoOut").__getitem__(frame.getlocal(12)).__getattr__("type"))._add(zerosOpen)._add(frame.getglobal("str").__call__(state, frame.getlocal(13)))._add(quoteOpenComma)._add(frame.getglobal("jythonTypes").__getitem__(frame.getlocal(16)))._add(quoteCloseParens)));
                  } else {
                     frame.setline(76);
                     PyObject isSingle = frame.getlocal(13)._eq(one);
                     // A count of exactly 1 adds the no-argument constructor, for example
                     // "DOUBLE(), ".
                     if (isSingle.__nonzero__()) {
                        frame.setline(77);
                        frame.setlocal(11, frame.getlocal(11)._iadd(frame.getglobal("types").__getitem__(frame.getlocal(5).__getattr__("paramsInfoOut").__getitem__(frame.getlocal(12)).__getattr__("type"))._add(emptyParensComma)));
                     } else {
                        // The remaining cases pass the count to the constructor: CHAR, UCHAR and
                        // STRING above 1, as in "STRING(256), ", and any type whose count is 0 or
                        // below, as in "I32(0), ".
                        frame.setline(79);
                        frame.setlocal(11, frame.getlocal(11)._iadd(frame.getglobal("types").__getitem__(frame.getlocal(5).__getattr__("paramsInfoOut").__getitem__(frame.getlocal(12)).__getattr__("type"))._add(openParen)._add(frame.getglobal("str").__call__(state, frame.getlocal(13)))._add(closeParenComma)));
                     }
                  }

                  frame.setline(80);
                  // A single value, or CHAR, UCHAR or STRING at any count, is read with getValue;
                  // all other counts are read with getValues.
                  PyObject singleValue = frame.getlocal(13)._eq(one);
                  if (!singleValue.__nonzero__()) {
                     singleValue = frame.getlocal(16)._eq(typeChar);
                     if (!singleValue.__nonzero__()) {
                        singleValue = frame.getlocal(16)._eq(typeUchar);
                        if (!singleValue.__nonzero__()) {
                           singleValue = frame.getlocal(16)._eq(typeString);
                        }
                     }
                  }

                  if (singleValue.__nonzero__()) {
                     frame.setline(81);
                     PyObject paramCode = frame.getlocal(15);
                     // For i 0 this adds "    outParam0 = outParams.getParams()[0].getValue()",
                     // the index matching the position in the Parameters list.
                     frame.setlocal(15, paramCode._iadd(singleOutLine._mod(new PyTuple(new PyObject[]{frame.getlocal(14), frame.getlocal(12)}))));
                     continue;
                  }

                  frame.setline(83);
                  PyObject paramCode = frame.getlocal(15);
                  frame.setlocal(15, paramCode._iadd(arrayOutLine._mod(new PyTuple(new PyObject[]{frame.getlocal(14), frame.getlocal(12)}))));
               }
            }

            frame.setlocal(12, inIndex);
            frame.setline(62);
            frame.setlocal(13, frame.getlocal(5).__getattr__("paramsInfoIn").__getitem__(frame.getlocal(12)).__getattr__("count"));
            frame.setline(63);
            // Input i becomes the def argument inParam<i>, so the generated signature has one
            // positional argument per input in paramsInfoIn order.
            frame.setlocal(14, inParamFormat._mod(frame.getlocal(12)));
            frame.setline(64);
            frame.setlocal(8, frame.getlocal(8)._iadd(frame.getlocal(14)._add(separator)));
            frame.setline(65);
            // Each input is wrapped in the constructor named by its type, so code 6 gives
            // "I32(inParam0), "; these pieces form the list handed to Parameters in the call line.
            frame.setlocal(9, frame.getlocal(9)._iadd(frame.getglobal("types").__getitem__(frame.getlocal(5).__getattr__("paramsInfoIn").__getitem__(frame.getlocal(12)).__getattr__("type"))._add(openParen)._add(frame.getlocal(14))._add(closeParenComma)));
         }
      }
   }

   public pixelman_regfuncs$py(String filename) {
      super();
      // self must be set before the code objects below, which are created with it as their
      // function table.
      self = this;
      returnPrefix = PyString.fromInterned("    return ");
      quoteOpenComma = PyString.fromInterned(", '");
      outParamFormat = PyString.fromInterned("outParam%d");
      typeChar = PyString.fromInterned("CHAR");
      arrayOutLine = PyString.fromInterned("    %s = outParams.getParams()[%d].getValues()\n");
      typeDouble = PyString.fromInterned("DOUBLE");
      noneExpr = PyString.fromInterned("None");
      callLineFormat = PyString.fromInterned("    rc = pixelman.callFuncItem(\"%s\", \"%s\", Parameters([%s]).getBuffer(), %s)\n");
      separator = PyString.fromInterned(", ");
      importHeader = PyString.fromInterned("\nfrom cz.renvelin.pixelman.jmpxloader import Main\nfrom cz.renvelin.jplugininterface.structs import ExtFunctionInfo, ExtParamInfo\nfrom cz.renvelin.pixelman.shared.buffersutils import Parameters, BOOL, DOUBLE, I16, U16, I32, U32, I64, U64, STRING, BYTE, CHAR, FLOAT, UCHAR\nfrom jarray import array, zeros\npixelman = Main.mMainClass.getPixelmanFuncs()\n");
      typeBool = PyString.fromInterned("BOOL");
      typeI32 = PyString.fromInterned("I32");
      typeI64 = PyString.fromInterned("I64");
      zerosOpen = PyString.fromInterned("(zeros(");
      inParamFormat = PyString.fromInterned("inParam%d");
      dot = PyString.fromInterned(".");
      dash = PyString.fromInterned("-");
      closeParenComma = PyString.fromInterned("), ");
      openParen = PyString.fromInterned("(");
      typeU16 = PyString.fromInterned("U16");
      blankLines = PyString.fromInterned("\n\n");
      outBufferExpr = PyString.fromInterned("outParams.getBuffer()");
      moduleDoc = PyString.fromInterned("\nThis module crates dynamically python functions for all exported function of pixelman plugins (that are normally called through pixelman.callItemFunc)\n");
      typeByte = PyString.fromInterned("BYTE");
      space = PyString.fromInterned(" ");
      fileName = PyString.fromInterned("scripts\\lib\\pixelman_regfuncs.py");
      typeLast = PyString.fromInterned("LAST");
      quoteCloseParens = PyString.fromInterned("')), ");
      jythonBool = PyString.fromInterned("z");
      mainModuleName = PyString.fromInterned("__main__");
      resultVar = PyString.fromInterned("rc");
      typeFloat = PyString.fromInterned("FLOAT");
      typeUchar = PyString.fromInterned("UCHAR");
      jythonLong = PyString.fromInterned("l");
      typeString = PyString.fromInterned("STRING");
      jythonInt = PyString.fromInterned("i");
      outParamsLineFormat = PyString.fromInterned("    outParams = Parameters([%s])\n");
      jythonI16 = PyString.fromInterned("h");
      defLineFormat = PyString.fromInterned("def %s(%s):\n");
      jythonFloat = PyString.fromInterned("f");
      jythonDouble = PyString.fromInterned("d");
      jythonByte = PyString.fromInterned("b");
      emptyParensComma = PyString.fromInterned("(), ");
      minusTwo = Py.newInteger(-2);
      singleOutLine = PyString.fromInterned("    %s = outParams.getParams()[%d].getValue()\n");
      one = Py.newInteger(1);
      typeI16 = PyString.fromInterned("I16");
      typeU32 = PyString.fromInterned("U32");
      typeU64 = PyString.fromInterned("U64");
      zero = Py.newInteger(0);
      emptyString = PyString.fromInterned("");
      underscore = PyString.fromInterned("_");
      // Each code object records its argument count, its local names and its index for
      // call_function; the local-name order fixes the slot numbers the methods pass to getlocal
      // and setlocal.
      f$0 = Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
      importCode$1 = Py.newCode(3, new String[]{"code", "name", "add_to_sys_modules", "sys", "imp", "module"}, filename, "importCode", 16, false, false, self, 1, (String[])null, (String[])null, 0, 4096);
      // Slot numbers follow this array, so local 3 is moduleName and local 17 is outParam in
      // initRegFuncs$2.
      initRegFuncs$2 = Py.newCode(0, new String[]{"funcs", "code", "plugin", "moduleName", "codePrefix", "funcItem", "funcName", "origFunc", "funcParams", "inParams", "retParams", "outParams", "i", "count", "parName", "paramCode", "parType", "outParam"}, filename, "initRegFuncs", 28, false, false, self, 2, (String[])null, (String[])null, 0, 4097);
   }

   public PyCode getMain() {
      return f$0;
   }

   public static void main(String[] args) throws Exception {
      // Runs the module body as the main program; __name__ is then "__main__", so initRegFuncs is
      // not called.
      Py.runMain(CodeLoader.createSimpleBootstrap(new pixelman_regfuncs$py("pixelman_regfuncs$py").getMain()), args);
   }

   public static CodeBootstrap getCodeBootstrap() {
      // Lets the runtime build this class through its String filename constructor.
      return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(pixelman_regfuncs$py.class);
   }

   public PyObject call_function(int index, PyFrame frame, ThreadState state) {
      // Dispatches on the index given to Py.newCode in the constructor; any other index returns
      // null.
      switch (index) {
         case 0:
            return this.f$0(frame, state);
         case 1:
            return this.importCode$1(frame, state);
         case 2:
            return this.initRegFuncs$2(frame, state);
         default:
            return null;
      }
   }
}
