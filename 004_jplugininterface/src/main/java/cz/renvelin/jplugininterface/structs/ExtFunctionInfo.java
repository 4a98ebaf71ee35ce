/*
 * Describes one function a plugin exposes: the callback object, the counts and descriptors of its
 * input and output parameters, the plugin and function names and numeric identifiers. Both
 * constructors give the two descriptor arrays a fixed length of MAX_PARAM.
 */
package cz.renvelin.jplugininterface.structs;

import cz.renvelin.jplugininterface.callbacks.PluginFuncInterface;

public class ExtFunctionInfo
{
   /**
    * The fixed capacity of both descriptor arrays; longer inputs are cut to it.
    */
   static final int MAX_PARAM = 20;

   /**
    * Neither constructor sets this, so it stays 0 unless assigned afterwards.
    */
   public long functionInfoID = 0;
   public PluginFuncInterface pluginFuncInterface;
   public int paramInCount;
   public int paramOutCount;
   public ExtParamInfo[] paramsInfoIn;
   public ExtParamInfo[] paramsInfoOut;
   public String pluginName = "";
   public String functionName = "";
   public String description = "";
   public long userData;
   public long flags;
   public long funcID;

   public ExtFunctionInfo()
   {
      paramsInfoIn = new ExtParamInfo[MAX_PARAM];
      paramsInfoOut = new ExtParamInfo[MAX_PARAM];
   }

   public ExtFunctionInfo(
      PluginFuncInterface aPluginFunInterface,
      int aParamInCount,
      int aParamOutCount,
      ExtParamInfo[] aParamsInfoIn,
      ExtParamInfo[] aParamsInfoOut,
      String aPluginName,
      String aFunctionName,
      String aDescription,
      long aUserData,
      long aFlags,
      long aFuncID)
   {
      // Runs the no-arg constructor first, so the fixed arrays exist before elements are copied
      // into them.
      this();

      pluginFuncInterface = aPluginFunInterface;
      paramInCount = aParamInCount;
      // The counts are stored as given and are not checked against the arrays or MAX_PARAM.
      paramOutCount = aParamOutCount;

      // The elements are copied into this object's own arrays, not the caller's array. For
      // example, 25 inputs keep the first 20, and 3 inputs leave slots 3 to 19 null. A null array
      // leaves every slot null.
      if( aParamsInfoIn != null )
         for( int i = 0; i < Math.min(aParamsInfoIn.length, MAX_PARAM ); ++i )
         {
            paramsInfoIn[i] = aParamsInfoIn[i];
         }

      if( aParamsInfoOut != null )
         for( int i = 0; i < Math.min(aParamsInfoOut.length, MAX_PARAM ); ++i )
         {
            paramsInfoOut[i] = aParamsInfoOut[i];
         }
      
      pluginName = aPluginName;
      functionName = aFunctionName;
      description = aDescription;
      userData = aUserData;
      flags = aFlags;
      funcID = aFuncID;
   }
}
