package cz.renvelin.pixelman.shared.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and the files whose names end with the extension
 * (e.g. ".txt", case ignored); an empty extension shows every file.
 */
public class ExtFileFilter extends FileFilter
{
   private final String mDescription;
   private final String mExtension;

   public ExtFileFilter( String description, String extension )
   {
      mDescription = description;
      mExtension = extension;
   }

   @Override
   public boolean accept( File f )
   {
      // Both sides are lower-cased, so "Data.TXT" matches ".txt". Directories pass whatever their
      // name, so the chooser can open them.
      return f.isDirectory() || f.getName().toLowerCase().endsWith(mExtension.toLowerCase());
   }

   @Override
   public String getDescription()
   {
      return mDescription;
   }

   public String getExtension()
   {
      return mExtension;
   }
}
