/*
 * Starts the host and the position server, loads the WelbeDor plugin, then drives its window by
 * its buttons and checks the effects through the server's log lines. A host log callback fills
 * mLog, and waitFor polls count over it. myFunction is called directly through the host with
 * packed Parameters buffers.
 */
package welbedor;

import static testutil.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Frame;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BOOL;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import hoststub.PositionServer;
import testutil.Program;

/**
 * The WelbeDor test window as the program starts it: the position server up, then the plugin
 * loaded; the server's lines of the host's log are collected through "mpxmgr"/"NewLogItem".
 */
public class WelbeDorTest
{
   /**
    * The log callback adds to this list and count reads it; iteration holds the list's lock, as a
    * synchronized list requires.
    */
   private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
   private Program mProgram;
   private PositionServer mServer;
   private WelbeDorGUI mWindow;

   @Before
   public void start() throws Exception
   {
      mProgram = Program.start();
      final PixelmanFuncsInterface funcs = mProgram.mFuncs;
      // The message is copied from the address in param into a buffer of the host's maximum
      // message length and cut at its first zero byte.
      funcs.registerCallback(PixelmanFuncsInterface.MPXMGR_NAME, PixelmanFuncsInterface.MPXMGR_NEW_LOG_ITEM, (param, userData) -> {
         ByteBuffer b = ByteBuffer.allocate(PixelmanFuncsInterface.MPX_MAX_MSGLENGTH);
         funcs.getBufferAtAddress(b, b.capacity(), param);
         int n = 0;
         while( b.get(n) != 0 )
            n++;
         String line = new String(b.array(), 0, n, StandardCharsets.UTF_8);
         // Only the text after the 16-character marker is kept, so "x positionserver: move to 1"
         // is stored as "move to 1".
         if( line.contains("positionserver: ") )
            mLog.add(line.substring(line.indexOf("positionserver: ") + 16));
      }, 0);
      mServer = new PositionServer(funcs, PositionServer.PORT);
      mProgram.mLoader.loadPlugins(new WelbeDor());
      // isDisplayable skips frames already disposed, such as a window from an earlier test.
      for( Frame f : Frame.getFrames() )
         if( f instanceof WelbeDorGUI && f.isDisplayable() )
            mWindow = (WelbeDorGUI)f;
      assertNotNull(mWindow);
      waitFor("connection from", 1);
   }

   @After
   public void exit() throws Exception
   {
      // Each step is null-checked because start may fail before these fields are set.
      if( mWindow != null && mWindow.theSocket != null )
         mWindow.theSocket.close();
      mProgram.exit();
      if( mWindow != null )
         SwingUtilities.invokeAndWait(mWindow::dispose);
      if( mServer != null )
         mServer.close();
   }

   @Test
   public void myFunctionAnswersWhetherItsInputIsZero()
   {
      assertEquals(true, callMyFunction(0, true));
      // 256: its first byte is 0, the value is not
      assertEquals(false, callMyFunction(256, false));
   }

   @Test
   public void dataSendsTenMovesAndDisconnectQuits() throws Exception
   {
      click("data");
      waitFor("move to 0.0, 0.0, 0.0", 10);
      click("disconnect");
      waitFor("quit: connection ended", 1);
      waitFor("connection closed by the client", 1);
   }

   /** Calls myFunction through the host; the output starts as the opposite of expected. */
   private boolean callMyFunction( long value, boolean expected )
   {
      Parameters in = new Parameters(new AbstractParameter[]{new U32(value)});
      Parameters out = new Parameters(new AbstractParameter[]{new BOOL(!expected)});
      // The call must return 0; the BOOL is then read back from the out buffer.
      assertEquals(0, mProgram.mFuncs.callFuncItem(WelbeDor.PLUGIN_NAME, "myFunction", in.getBuffer(), out.getBuffer()));
      return out.getParams()[0].getBOOL();
   }

   private void click( String text ) throws Exception
   {
      AbstractButton button = find(mWindow, AbstractButton.class, text);
      // invokeAndWait runs the click on the Swing thread and returns only after its handlers have
      // finished.
      SwingUtilities.invokeAndWait(button::doClick);
   }

   /** Waits up to 10 s for count server log lines starting with text, then checks there are no more. */
   private void waitFor( String text, int count ) throws InterruptedException
   {
      // The loop polls at most 100 times at 100 ms. The final equality also fails if more matching
      // lines than count have already arrived.
      for( int i = 0; i < 100 && count(text) < count; i++ )
         Thread.sleep(100);
      assertEquals(text, count, count(text));
   }

   private int count( String text )
   {
      synchronized( mLog )
      {
         int n = 0;
         for( String line : mLog )
            if( line.startsWith(text) )
               n++;
         return n;
      }
   }
}
