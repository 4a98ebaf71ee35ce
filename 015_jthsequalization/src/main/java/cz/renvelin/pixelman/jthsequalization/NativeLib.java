/*
 * Wraps each function of the native library named by ThsEqualization.THEQ_LIB in a static Java
 * method. Each method packs its arguments into a Parameters input buffer and calls the function by
 * its exported name through the shared PixelmanFuncsInterface. It then either returns the call's
 * int result or reads one value back from an output buffer. initialize must run once before any
 * wrapper, because it stores that interface and registers a single native "Progress" callback.
 * That callback finds a per-device listener in mCallbacks, fetches three integers through
 * GetCbMessage and forwards them to the listener.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.CallbackFuncInterface;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BOOL;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;

import java.util.HashMap;
import java.util.Map;

/**
 * Functions calling the thsequalization library.
 *
 */
public class NativeLib
{
	
	/**
	 * Shared by every wrapper and by the native callback; it stays null until initialize stores
	 * it, so a wrapper called earlier throws NullPointerException.
	 */
	private static PixelmanFuncsInterface mFuncs;
	/**
	 * Maps a device id to its listener, and the native callback parameter is used as the lookup
	 * key. A second registration for the same id replaces the first, and NativeLib itself never
	 * removes entries.
	 */
	public static Map<Integer,CallbackInterface> mCallbacks = new HashMap<Integer,CallbackInterface>();	
 
	/**
	 * Initializes library (registers callbacks prior to any functions call).
	 * 
	 * @param funcs Interface of functions call
	 */
	public static void initialize(PixelmanFuncsInterface funcs) {
		mFuncs = funcs;
                // One callback is registered for the whole library under the name "Progress"; it
                // serves every device and tells them apart only by callbackParam.
                mFuncs.registerCallback(ThsEqualization.THEQ_LIB,"Progress", new CallbackFuncInterface()
                {
                    /** {@inheritDoc} */
                    public void callbackFunction(long callbackParam,long userData)
                    {
                        // The long callback parameter is narrowed to int so it matches the Integer
                        // keys stored by registerCallback.
                        CallbackInterface callback = mCallbacks.get((int)callbackParam);
                        // When no listener is registered for this id, the event is dropped without
                        // querying the library at all.
                        if(callback != null) {
                            // Three empty I32 slots form the output buffer; GetCbMessage writes
                            // one int into each.
                            Parameters params = new Parameters(
                            new AbstractParameter[] {new I32(), new I32(), new I32()});
                            // GetCbMessage receives the same callback parameter as its only input,
                            // so the message read belongs to the device that fired the callback.
                            mFuncs.callFuncItem(ThsEqualization.THEQ_LIB,"GetCbMessage",
                                                new Parameters(new AbstractParameter[] {new I32((int)callbackParam)}).getBuffer(),
                                                params.getBuffer());
                            // Slot indices follow the order in which the three I32 objects were
                            // listed above; reordering them would swap op, pos and check before
                            // they reach the listener.
                            int op = params.getParams()[0].getI32();
                            int pos = params.getParams()[1].getI32();
                            int check = params.getParams()[2].getI32();
                            callback.callback(op, pos, check);
                        }
                    }
                }, 0);
	}

	/**
	 * Adds or replaces the listener for devID; it only receives events once initialize has
	 * registered the native callback.
	 */
	public static void registerCallback(int devID, CallbackInterface cb)
        {
            mCallbacks.put(devID, cb);
        }
	
	// Exported functions
    //============================================================================================

        // Start, stop and single control functions
	public static int Start(int devID) {
		// Calls without outputs pass null as the output buffer and return callFuncItem's int
		// result unchanged, leaving the caller to interpret the code.
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "Start",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(), null);
		return rc;
	} 

	/**
	 * The wait flag travels as a BOOL after the device id; the order of inputs must match the
	 * native signature, because the buffer carries no names.
	 */
	public static int Abort(int devID, boolean wait) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "Abort",
				new Parameters(new AbstractParameter[] {new I32(devID),
                                                                        new BOOL(wait)}).getBuffer(), null);
		return rc;
	} 

	// EQ object
	//--------------
        public static int CreateEq(int devID) {
		// NativeLib keeps no record of which ids have had CreateEq or FreeEq called, so calls in
		// any order reach the library as given.
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "CreateEq",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(), null);
		return rc;
	} 

	public static int FreeEq(int devID) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "FreeEq",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(), null);
		return rc;
	} 
        
        // Equalize
	//-----------
        public static int Equalize(int devID) {
		// Equalize and the three calls after it act on the device given by devID; any extra
		// argument follows it in declaration order.
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "Equalize",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(), null);
		return rc;
	} 

	public static int BalanceChipsThl(int devID, int refChip) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "BalanceChipsThl",
				new Parameters(new AbstractParameter[] {
                                            new I32(devID), new I32(refChip)}).getBuffer(), null);
		return rc;
	} 

	/**
	 * The wrapper class chosen for each argument (I32, DOUBLE, BOOL, STRING) sets how it is laid
	 * out in the buffer. It has to match the native parameter type, not just the Java one.
	 */
	public static int MaskDistantPixels(int devID, double distance) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "MaskDistantPixels",
				new Parameters(new AbstractParameter[] {
                                            new I32(devID), new DOUBLE(distance)}).getBuffer(), null);
		return rc;
	} 

	/**
	 * noisyLess is packed as a DOUBLE like distance above, so fractional values are not truncated
	 * to an int on the Java side.
	 */
	public static int SetThRelativeToNoise(int devID, double noisyLess) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "SetThRelativeToNoise",
				new Parameters(new AbstractParameter[] {
                                            new I32(devID), new DOUBLE(noisyLess)}).getBuffer(), null);
		return rc;
	} 
 
        // Equalization setup functions
	//-------------------------------
	public static int SetEqParams(int devID, int eqType, boolean interpolate, int from, int to, int step)
        {
		// Six inputs go in a fixed order: devID, eqType, interpolate as BOOL, then from, to and
		// step as I32. No range check is done here, so values such as step 0 or from greater than
		// to reach the library as given.
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "SetEqParams",
				new Parameters(new AbstractParameter[] {
				new I32(devID), new I32(eqType), new BOOL(interpolate),
				new I32(from), new I32(to), new I32(step)}).getBuffer(), null);
		return rc;
	} 

        /**
         * acqTime is the only DOUBLE among the five inputs; the others are I32 in the order devID,
         * acqCount, acqSpacing, acqTime, countLimit.
         */
        public static int SetAcqParams(int devID, int acqCount, int acqSpacing, double acqTime, int countLimit) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "SetAcqParams",
				new Parameters(new AbstractParameter[] {
				new I32(devID), new I32(acqCount), new I32(acqSpacing),
				new DOUBLE(acqTime), new I32(countLimit)}).getBuffer(), null);
		return rc;
	} 

	/**
	 * Unlike SetAcqParams, acqSpacing here comes directly after devID and before tpCount; tpHeight
	 * and tpPeriod follow as DOUBLEs.
	 */
	public static int SetTpParams(int devID, int acqSpacing, int tpCount, double tpHeight, double tpPeriod) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "SetTpParams",
				new Parameters(new AbstractParameter[] {
				new I32(devID), new I32(acqSpacing), new I32(tpCount),
				new DOUBLE(tpHeight), new DOUBLE(tpPeriod)}).getBuffer(), null);
		return rc;
	} 

	/**
	 * This and the next five setters share one shape, devID as I32 followed by a single BOOL flag.
	 * They differ only in the exported name string, which must match the library's export exactly.
	 */
	public static int EnableThsOptim(int devID, boolean enable) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "EnableThsOptim",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new BOOL(enable)}).getBuffer(), null);
		return rc;
	} 

	public static int EnableThAutoRange(int devID, boolean enable) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "EnableThAutoRange",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new BOOL(enable)}).getBuffer(), null);
		return rc;
	} 

	public static int SetMaskingDigBad(int devID, boolean enable) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "SetMaskingDigBad",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new BOOL(enable)}).getBuffer(), null);
		return rc;
	} 

        public static int EnableSetThCoarse(int devID, boolean enable) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "EnableSetThCoarse",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new BOOL(enable)}).getBuffer(), null);
		return rc;
	} 
        
        public static int SetBalanceChipsThl(int devID, boolean enable) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "SetBalanceChipsThl",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new BOOL(enable)}).getBuffer(), null);
		return rc;
	} 

        public static int EqChipsSeparately(int devID, boolean enable) {
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "EqChipsSeparately",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new BOOL(enable)}).getBuffer(), null);
		return rc;
	} 

	// Equalization run-time functions
	//----------------------------------
	public static int SaveDistrib(int devID, String fileName)
        {
		// fileName is packed with the STRING wrapper; nothing on the Java side checks that the
		// path exists or is writable.
		int rc = mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "SaveDistrib",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new STRING(fileName)}).getBuffer(), null);
		return rc;
	} 

	/**
	 * sUnit is sent as a second I32 after devID; every getter down to GetMaskedPixels uses these
	 * two inputs, except GetAdjMean and GetAdjStdDev.
	 */
	public static double GetDistrDistance(int devID, int sUnit)
        {
                // Getters allocate a one-element output Parameters before the call and read
                // element 0 afterwards. The wrapper type here, DOUBLE, must match the accessor
                // used when reading, getDOUBLE.
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		// The int returned by callFuncItem is not kept, so these getters hand the caller only the
		// output value and no status code.
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetDistrDistance",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(sUnit)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 

	public static double GetOptimalDistance(int devID, int sUnit)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetOptimalDistance",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(sUnit)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 

	public static double GetEqualMean(int devID, int sUnit)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetEqualMean",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(sUnit)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 

	public static double GetEqualStdDev(int devID, int sUnit)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetEqualStdDev",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(sUnit)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 

	public static double GetMaskMean(int devID, int sUnit)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetMaskMean",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(sUnit)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 

	public static double GetMaskStdDev(int devID, int sUnit)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetMaskStdDev",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(sUnit)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 

	/**
	 * Takes chip and adjVal in place of sUnit, sent in the order devID, chip, adjVal.
	 */
	public static double GetAdjMean(int devID, int chip, int adjVal)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetAdjMean",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(chip), new I32(adjVal)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 

	public static double GetAdjStdDev(int devID, int chip, int adjVal)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetAdjStdDev",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(chip), new I32(adjVal)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 

	public static double GetAdjMeanE(int devID, int sUnit)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetAdjMeanE",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(sUnit)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	}

	public static double GetAdjStdDevE(int devID, int sUnit)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetAdjStdDevE",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(sUnit)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 

	public static int GetMaskedPixels(int devID, int sUnit)
        {
                // Integer getters follow the same pattern, with an I32 output slot read back
                // through getI32.
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetMaskedPixels",
				new Parameters(new AbstractParameter[] {
                                    new I32(devID), new I32(sUnit)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetMaxThVal(int devID)
        {
                // Only devID is sent here; from this getter on, most calls take no sUnit argument.
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetMaxThVal",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetAdjLevelsCount(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetAdjLevelsCount",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 
        
        // Equalization status functions
	//-----------------------------------
	public static int GetThFrom(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetThFrom",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetThTo(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetThTo",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetThStep(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetThStep",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetCurAdjVal(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetCurAdjVal",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetCurSubAcq(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetCurSubAcq",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetCurThVal(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetCurThVal",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetCurThFrom(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetCurThFrom",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetCurThTo(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetCurThTo",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static int GetSubAcqCount(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetSubAcqCount",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static boolean InstantDistrib(int devID)
        {
                // Boolean results use a BOOL output slot read through getBOOL; EqReady and
                // SupportAutoRange use the same pattern.
                Parameters params = new Parameters(new AbstractParameter[] {new BOOL()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "InstantDistrib",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getBOOL();
	} 

        // Equalization monitoring functions
	//-----------------------------------

	public static int GetOperation(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetOperation",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 

	public static double GetProgress(int devID)
        {
                // Same one-slot pattern as the other getters, except that GetProgress reads back a
                // DOUBLE rather than an int.
                Parameters params = new Parameters(new AbstractParameter[] {new DOUBLE()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetProgress",
				new Parameters(new AbstractParameter[] {new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getDOUBLE();
	} 
        
	public static int GetDistribVal(int devID, int sUnit, int adjLevel, int thLevel)
        {
                // Four I32 inputs go in the order devID, sUnit, adjLevel, thLevel, and a single
                // I32 value comes back in slot 0.
                Parameters params = new Parameters(new AbstractParameter[] {new I32()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "GetDistribVal",
				new Parameters(new AbstractParameter[] {
                                new I32(devID), new I32(sUnit), new I32(adjLevel), new I32(thLevel)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getI32();
	} 
        
	public static boolean EqReady(int devID)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new BOOL()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "EqReady",
				new Parameters(new AbstractParameter[] {
                                new I32(devID)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getBOOL();
	} 

	public static boolean SupportAutoRange(int devID, int eqType)
        {
                Parameters params = new Parameters(new AbstractParameter[] {new BOOL()});
		mFuncs.callFuncItem(ThsEqualization.THEQ_LIB, "SupportAutoRange",
				new Parameters(new AbstractParameter[] {
                                new I32(devID), new I32(eqType)}).getBuffer(),
                                    params.getBuffer());
		return params.getParams()[0].getBOOL();
	} 

}
