package hoststub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;

/**
 * Part of the host stand-in (stubs/): stands in for the positioning server (the controller of a
 * stage that moves the detector) the WelbeDor plugin (016) sends its commands to over TCP, on
 * this machine's loopback address, port 50008. Each connection is served on its own thread, a
 * text command a line: "move,x,y,z" keeps the position it names, "quit" ends the connection.
 * Every command is written to the host's log (prefix "positionserver").
 */
public class PositionServer
{
   public static final int PORT = 50008;

   private final PixelmanFuncsInterface mFuncs;
   private final ServerSocket mServer;
   private final double[] mPosition = new double[3];

   /**
    * Listens on the loopback address at port and serves the connections until close().
    */
   public PositionServer( PixelmanFuncsInterface funcs, int port ) throws IOException
   {
      mFuncs = funcs;
      mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      daemon(this::accept, "positionserver");
   }

   /** The position the last move named (x, y, z). */
   public synchronized double[] getPosition()
   {
      return mPosition.clone();
   }

   public void close() throws IOException
   {
      mServer.close();
   }

   private void accept()
   {
      try
      {
         while( true )
         {
            final Socket socket = mServer.accept();
            daemon(() -> serve(socket), "positionserver " + socket.getPort());
         }
      }
      catch( IOException e )
      {
         // closed
      }
   }

   private void serve( Socket socket )
   {
      log("connection from port " + socket.getPort());
      try( Socket s = socket; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)) )
      {
         String line;
         while( (line = in.readLine()) != null )
         {
            String[] f = line.trim().split(",");
            if( f[0].equals("quit") )
            {
               log("quit: connection ended");
               return;
            }
            if( f[0].equals("move") && f.length == 4 )
               move(f);
            else
               log("unknown command: " + line);
         }
         log("connection closed by the client");
      }
      catch( IOException e )
      {
         log("connection lost: " + e.getMessage());
      }
   }

   private void move( String[] f )
   {
      double[] p = new double[3];
      try
      {
         for( int i = 0; i < 3; i++ )
            p[i] = Double.parseDouble(f[i + 1].trim());
      }
      catch( NumberFormatException e )
      {
         log("bad move: " + String.join(",", f));
         return;
      }
      synchronized( this )
      {
         System.arraycopy(p, 0, mPosition, 0, 3);
      }
      log("move to " + p[0] + ", " + p[1] + ", " + p[2]);
   }

   private void log( String message )
   {
      mFuncs.logMsg("positionserver", message, 0);
   }

   private static void daemon( Runnable r, String name )
   {
      Thread t = new Thread(r, name);
      t.setDaemon(true);
      t.start();
   }
}
