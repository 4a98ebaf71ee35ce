package cz.renvelin.pixelman.shared.dialogs;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;

/**
 * Asks for the configuration server, login and password and connects to the server through the
 * host, filled with the saved credentials; on success they can be saved for the next start.
 */
public class LoginDialog
{
   /**
    * Returns the id of the new server session, or -1 when the user cancelled. A failed login is
    * reported and asked again.
    */
   public static int loginAndGetSession( PixelmanFuncsInterface funcs )
   {
      // One-element arrays serve as out-parameters for the saved server and login.
      String[] server = { "" };
      String[] login = { "" };
      funcs.getSavedServerCredentials(server, login);
      JTextField edtServer = new JTextField(server[0], 20);
      JTextField edtLogin = new JTextField(login[0], 20);
      // The password starts empty, since only the server and the login are read back.
      JPasswordField edtPassword = new JPasswordField(20);
      JCheckBox chbSave = new JCheckBox("Save login", true);
      JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
      panel.add(new JLabel("Server:"));
      panel.add(edtServer);
      panel.add(new JLabel("Login:"));
      panel.add(edtLogin);
      panel.add(new JLabel("Password:"));
      panel.add(edtPassword);
      panel.add(chbSave);
      // The same panel is shown again after a failure, so the typed values stay.
      while( JOptionPane.showConfirmDialog(null, panel, "Login", JOptionPane.OK_CANCEL_OPTION,
         JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION )
      {
         String password = new String(edtPassword.getPassword());
         int[] sessionID = { -1 };
         int rc = funcs.serverConnect(edtServer.getText(), edtLogin.getText(), password, sessionID);
         // Any rc other than 0 is reported, and the dialog is shown again.
         if( rc == 0 )
         {
            // Credentials are saved only after a successful connect.
            if( chbSave.isSelected() )
               funcs.saveServerCredentials(edtServer.getText(), edtLogin.getText(), password);
            return sessionID[0];
         }
         JOptionPane.showMessageDialog(null, "Login failed (error " + rc + ").", "Login",
            JOptionPane.ERROR_MESSAGE);
      }
      // Reached on Cancel or when the dialog is closed.
      return -1;
   }
}
