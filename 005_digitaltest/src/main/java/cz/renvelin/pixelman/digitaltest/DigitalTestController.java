/*
 * Runs repeated digital tests on one device and feeds each result to its view. A button press in
 * the view reaches testNow, which either aborts a running series or clears the tallies and starts
 * a worker thread for the number of tests the view reports. Each worker first joins the worker
 * created before it, so series never overlap, then calls doDigitalTest in a loop until mRunning is
 * cleared or a newer worker replaces it in mWorker. The good and bad tallies live here and are
 * reset by clear at each start.
 */
package cz.renvelin.pixelman.digitaltest;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithView;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;

import java.util.List;

public class DigitalTestController extends DevControllerWithView<DigitalTestView> {

	private int mGoodTestCount;
    private int mBadTestCount;
    private int mTestCount;
    private boolean mRunning;
    /**
     * Latest worker started; volatile so each worker's comparison against its own thread sees a
     * replacement made from the button handler.
     */
    private volatile Thread mWorker;

// =============================================================================

	public DigitalTestController() {
    	mRunning = false;
	}

    protected String getPluginShortName() {
        return DigitalTest.PLUGIN_NAME;
    }

    protected String getPluginLongName() {
        return DigitalTest.PLUGIN_NAME_LONG;
    }

    public void init(PixelmanFuncsInterface pixelmanFuncs, int devID, DevInfo deviceInfo) {
        super.init(pixelmanFuncs, devID, deviceInfo);

        // Every press toggles: it starts a series when none is running and aborts the current one
        // otherwise.
        mView.registerTestNowObserver(new Observer<Object>() {
			@Override
			public void update(Observable o, Object arg) {
				testNow();
			}
		});
    }

// =============================================================================

	@Override
	protected DigitalTestView createView() {
		return new DigitalTestView();
	}

    @Override
    protected List<DockViewInterface> getDockDevViewsList() {
        return null;
    }

	@Override
	protected void onViewCloseAction() {
	}

	@Override
	protected void viewVisibleChanged(boolean visible) {
	}

// =============================================================================


    private void testNow() {
        if (mRunning) {
          abort();
          return;
        }
        clear();
        // A count of 0 or less, including an unparsable field, runs no tests but still starts a
        // worker, which resets the button and the flag.
        mTestCount = mView.getTestCount();
        mRunning = true;
        // The Runnable is built before mWorker is reassigned, so its mPrevious captures the worker
        // of the earlier series.
        Thread thread = new Thread(new DigitalTestThread());
        mWorker = thread;
        thread.start();
    }

    private void abort() {
        // Only clears the flag; the worker sees it after its current test ends, so an abort never
        // cuts a test short.
        mRunning = false;
    }

    private class DigitalTestThread implements Runnable {
        private final Thread mPrevious = mWorker;

        public DigitalTestThread() {
        }

        public void run() {
            mView.setRunning(true);
            if (mPrevious != null) {
                try {
                    // Waits for the earlier worker to end so two series never use the device at
                    // once; if interrupted, the interrupt flag is restored and the series goes on.
                    mPrevious.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            for (int i = 0; i < mTestCount; i++) {
                doDigitalTest();
                // The check comes after each test, so with a positive count at least one test runs
                // even if abort was pressed before the loop began.
                if (!mRunning || mWorker != Thread.currentThread())
                    break;
            }

            // Only the latest worker clears the flag, so the next button press starts a new run
            // rather than abort.
            if (mWorker == Thread.currentThread()) {
                mView.setRunning(false);
                mRunning = false;
            }
        }
    }


//============================ Own methods ======================================
//===============================================================================
/** Provede jeden digitální test a výsledek předá do zobrazení */
    private void doDigitalTest() {
      // One-element arrays act as output parameters that the host call fills with the counted
      // pixels and the missing frames.
      long [] counterVal = new long [1];
      int [] missingFrames = new int[1];
      missingFrames[0] = 0;
      counterVal[0] = 0;
      int pixCount = mDeviceInfo.pixCount; 
      
      // Only a return of 0 counts as a finished test; any other result leaves the tallies and the
      // log unchanged. A test is good only when every pixel was counted: with pixCount 65536, a
      // counterVal of 65536 is good, while 65530 is bad and logs 6 bad pixels.
      if (mFuncs.mpxCtrlPerformDigitalTest(mDevID, counterVal, missingFrames, false, 0.0) == 0) {
          if (counterVal[0] == pixCount)
              mGoodTestCount++;
          else
              mBadTestCount++;

          mView.addTestResult(pixCount - (int)counterVal[0], pixCount, mBadTestCount, mGoodTestCount);
      }
  }

    //=============================================================
  /** smažu staré hodnoty z obrazovky */
  private void clear() {
      // Resets only the tallies; testNow reads the new test count after this.
      mGoodTestCount = 0;
      mBadTestCount = 0;
      mView.clearLog();
  }
}
