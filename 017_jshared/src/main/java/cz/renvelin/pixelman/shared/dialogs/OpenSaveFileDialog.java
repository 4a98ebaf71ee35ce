/*
 * Wraps a Swing file chooser and the AWT native file dialog for choosing files or a directory. All
 * of them share one static last directory: each dialog starts there and a confirmed choice updates
 * it. Callers either use the static helpers, which build a fresh instance per call, or keep an
 * instance to reach its chooser through getDialog. Save paths go through withExtension, which
 * appends the filter's extension when the filter rejects the name.
 */
package cz.renvelin.pixelman.shared.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import cz.renvelin.pixelman.shared.gui.ExtFileFilter;

/**
 * Open and save file dialogs that start in the directory of the last chosen file (shared by all
 * dialogs of the program). A save dialog adds the chosen filter's extension to a name that lacks
 * it. The dialogs return the chosen path, or null when cancelled.
 */
public class OpenSaveFileDialog
{
   public static final FileFilter ALL_FILES = new ExtFileFilter("All files (*.*)", "");
   public static final FileFilter ASCII_MATRIX = new ExtFileFilter("ASCII matrix (*.txt)", ".txt");
   public static final FileFilter PNG_FILE = new ExtFileFilter("PNG image (*.png)", ".png");
   /**
    * PNG comes first, so it is preselected, and a save in the native dialog adds .png to a name
    * that lacks an extension.
    */
   public static final FileFilter[] IMAGE_ASCII_FILES = { PNG_FILE, ASCII_MATRIX };
   public static final FileFilter MPX_CONFIG_FILTER = new ExtFileFilter("Medipix configuration (*.mcf)", ".mcf");
   public static final FileFilter MPX_BINARY_FILTER = new ExtFileFilter("Binary pixels configuration (*.bpc)", ".bpc");
   public static final FileFilter MPX_ASCII_FILTER = new ExtFileFilter("ASCII pixels configuration (*.txt)", ".txt");
   /** Frame files saved with a description file (name + ".dsc") beside them. */
   public static final FileFilter MPX_FRAMEDSC_FILTER = new FileFilter()
   {
      public boolean accept( File f )
      {
         // Directories pass so the user can still navigate; a file passes only if a file named
         // with ".dsc" appended to its full name exists, so run1.bin needs run1.bin.dsc.
         return f.isDirectory() || new File(f.getPath() + ".dsc").exists();
      }

      public String getDescription()
      {
         return "Frames with description file";
      }
   };

   /**
    * Shared by every instance and static helper; null makes JFileChooser start in its default
    * directory.
    */
   private static String sLastDirectory = null;

   /**
    * The directory is read when the instance is made, so a later change to the last directory does
    * not move this chooser.
    */
   private final JFileChooser mDialog = new JFileChooser(sLastDirectory);

   public static String getLastDirectory()
   {
      return sLastDirectory;
   }

   public static void setLastDirectory( String directory )
   {
      sLastDirectory = directory;
   }

   public static String showDialog( boolean open, Component parent, String title, FileFilter filter )
   {
      return new OpenSaveFileDialog().show(open, parent, title, filter);
   }

   public static String showDialog( boolean open, Component parent, String title, FileFilter[] filters )
   {
      return new OpenSaveFileDialog().show(open, parent, title, filters);
   }

   public static String showDialogNative( boolean open, Component parent, String title, FileFilter filter )
   {
      return showDialogNative(open, parent, title, new FileFilter[] { filter });
   }

   /**
    * The system's own file dialog; it shows the files any of the filters accepts.
    */
   public static String showDialogNative( boolean open, Component parent, String title, FileFilter[] filters )
   {
      // A null parent or a window is used as it is; any other component is replaced by the window
      // that contains it, which may be null.
      Window owner = parent == null || parent instanceof Window ? (Window)parent : SwingUtilities.getWindowAncestor(parent);
      int mode = open ? FileDialog.LOAD : FileDialog.SAVE;
      // FileDialog takes a Dialog or a Frame owner; any other kind of window, or none, gives a
      // dialog without an owner.
      FileDialog dialog = owner instanceof Dialog ? new FileDialog((Dialog)owner, title, mode)
         : new FileDialog(owner instanceof Frame ? (Frame)owner : null, title, mode);
      dialog.setDirectory(sLastDirectory);
      // FileDialog takes a single name filter, so the filters are merged into one that accepts a
      // file when any of them does.
      dialog.setFilenameFilter(( dir, name ) -> {
         for( FileFilter filter : filters )
            if( filter.accept(new File(dir, name)) )
               return true;
         return false;
      });
      // The dialog is modal, so this call returns only after the user closes it.
      dialog.setVisible(true);
      // getFile is null on cancel, and the last directory then stays unchanged.
      if( dialog.getFile() == null )
         return null;
      sLastDirectory = dialog.getDirectory();
      String path = new File(dialog.getDirectory(), dialog.getFile()).getPath();
      // The native dialog offers no filter choice, so a save path always gets the first filter's
      // extension.
      return open ? path : withExtension(path, filters[0]);
   }

   public static String showDirectorySelectDialog( Component parent, String title )
   {
      OpenSaveFileDialog dialog = new OpenSaveFileDialog();
      dialog.mDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      dialog.mDialog.setDialogTitle(title);
      if( dialog.mDialog.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION )
         return null;
      // The chosen directory itself, not its parent, becomes the start of the next dialog.
      sLastDirectory = dialog.mDialog.getSelectedFile().getPath();
      return sLastDirectory;
   }

   private static String withExtension( String path, FileFilter filter )
   {
      // Only an ExtFileFilter has an extension; a path that filter rejects gets the extension
      // appended, so with the PNG filter a rejected "data" becomes "data.png".
      if( filter instanceof ExtFileFilter && !filter.accept(new File(path)) )
         return path + ((ExtFileFilter)filter).getExtension();
      return path;
   }

   public JFileChooser getDialog()
   {
      return mDialog;
   }

   public void setCurrentDirectory( String directory )
   {
      mDialog.setCurrentDirectory(directory == null ? null : new File(directory));
   }

   public String show( boolean open, Component parent, String title, FileFilter filter )
   {
      return show(open, parent, title, new FileFilter[] { filter });
   }

   /**
    * Shows the dialog with the filters, the first one chosen. When cancelled, getDialog() has no
    * selected file.
    */
   public String show( boolean open, Component parent, String title, FileFilter[] filters )
   {
      // Resetting removes filters left from an earlier show on a reused instance and restores the
      // accept-all filter unless it was turned off.
      mDialog.resetChoosableFileFilters();
      for( FileFilter filter : filters )
         mDialog.addChoosableFileFilter(filter);
      // filters must have at least one entry; the first one is preselected.
      mDialog.setFileFilter(filters[0]);
      mDialog.setDialogTitle(title);
      int rc = open ? mDialog.showOpenDialog(parent) : mDialog.showSaveDialog(parent);
      if( rc != JFileChooser.APPROVE_OPTION )
      {
         // Clearing the selection lets a caller that holds getDialog() see that the dialog was
         // cancelled.
         mDialog.setSelectedFile(null);
         return null;
      }
      sLastDirectory = mDialog.getCurrentDirectory().getPath();
      String path = mDialog.getSelectedFile().getPath();
      // For a save, the filter selected when the dialog closed decides the extension, which may
      // differ from filters[0] if the user switched filters.
      return open ? path : withExtension(path, mDialog.getFileFilter());
   }
}
