/*
 * Reads an INI-style file once, in the constructor, into an ordered map of sections. Each section
 * is an ordered map from key to raw string, and typed get/put accessors work on it. Puts change
 * only memory until saveToFile rewrites the whole file. The null section, for keys before any
 * header, always exists and is written first. Sections and keys keep their order of first
 * appearance, and saveToFile reproduces that order. Values are escaped on write and unescaped on
 * read, so backslashes and line breaks survive a round trip. Typed accessors reach the map through
 * synchronized string and section methods, which lock on this object.
 */
package cz.renvelin.pixelman.shared;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Settings kept in an INI-like file: "[section]" lines open a section, "key=value" lines hold the
 * values. Keys of the section null are written before the first section. The file is read when
 * the object is made and written only by saveToFile; a value that is missing or can't be parsed
 * gives the default the caller passes.
 */
public class Settings
{
   /**
    * saveToFile always writes here, even when the values were loaded from a defaults file.
    */
   private final String mFileName;
   /**
    * LinkedHashMap accepts the null key and keeps insertion order, which gives the written order
    * of sections and keys.
    */
   private final Map<String, Map<String, String>> mSections = new LinkedHashMap<String, Map<String, String>>();

   public Settings( String fileName )
   {
      // Using the same path as defaults means a missing file simply starts with empty settings.
      this(fileName, fileName);
   }

   /**
    * Settings of fileName which, while no such file exists, start from those of defaultsFile.
    */
   public Settings( String fileName, String defaultsFile )
   {
      mFileName = fileName;
      // Inserted first so the headerless keys are written before the first "[section]" line.
      mSections.put(null, new LinkedHashMap<String, String>());
      // For example, if fileName does not exist, values come from defaultsFile, but saveToFile
      // creates fileName.
      loadFromFile(new File(fileName).isFile() ? fileName : defaultsFile);
   }

   public String getFileName()
   {
      return mFileName;
   }

   private void loadFromFile( String fileName )
   {
      File file = new File(fileName);
      // A missing file leaves the settings empty without reporting an error.
      if( !file.isFile() )
         return;
      try( BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")) )
      {
         Map<String, String> section = mSections.get(null);
         String line;
         while( (line = reader.readLine()) != null )
         {
            String trimmed = line.trim();
            // Blank and comment lines are skipped and are not kept, so saveToFile drops them.
            if( trimmed.isEmpty() || trimmed.startsWith(";") || trimmed.startsWith("#") )
               continue;
            // "[Plot]" selects section "Plot". Repeating a header reopens the same section, and
            // the text between the brackets is not trimmed.
            if( trimmed.startsWith("[") && trimmed.endsWith("]") )
            {
               section = getSection(trimmed.substring(1, trimmed.length() - 1), true);
               continue;
            }
            // Splits at the first '=' of the untrimmed line, so values may contain '='. Only the
            // key is trimmed: "a = 5" gives key "a" and value " 5", which the typed getters trim.
            int eq = line.indexOf('=');
            if( eq < 0 )
               continue;
            // A repeated key overwrites the earlier value but keeps its original position.
            section.put(unescape(line.substring(0, eq).trim()), unescape(line.substring(eq + 1)));
         }
      }
      catch( IOException e )
      {
         // A read error keeps the lines read so far.
         e.printStackTrace();
      }
   }

   /**
    * Writes every section to the file, making its folder when needed. Returns false when the file
    * can't be written.
    */
   public boolean saveToFile()
   {
      File file = new File(mFileName);
      // Uses the absolute path so a bare file name still has a parent directory.
      File dir = file.getAbsoluteFile().getParentFile();
      // If mkdirs fails, opening the stream throws and the method returns false.
      if( dir != null && !dir.isDirectory() )
         dir.mkdirs();
      try( PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) )
      {
         for( Map.Entry<String, Map<String, String>> section : mSections.entrySet() )
         {
            if( section.getKey() != null )
               writer.println("[" + section.getKey() + "]");
            for( Map.Entry<String, String> item : section.getValue().entrySet() )
               writer.println(escape(item.getKey()) + "=" + escape(item.getValue()));
            // A blank line follows every section, including an empty null section.
            writer.println();
         }
         // PrintWriter hides write errors; checkError flushes and reports them.
         return !writer.checkError();
      }
      catch( IOException e )
      {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Backslashes are doubled first so the ones added for line breaks are not doubled again. A line
    * break in a value becomes backslash followed by 'n'.
    */
   private static String escape( String text )
   {
      return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
   }

   /**
    * Backslash followed by 'n' or 'r' becomes a line break, and a backslash before any other
    * character keeps just that character. A lone trailing backslash is kept as is.
    */
   private static String unescape( String text )
   {
      StringBuilder sb = new StringBuilder();
      for( int i = 0; i < text.length(); ++i )
      {
         char c = text.charAt(i);
         if( c == '\\' && i + 1 < text.length() )
         {
            char next = text.charAt(++i);
            sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
         }
         else
            sb.append(c);
      }
      return sb.toString();
   }

   /**
    * With create false, a missing section gives null and nothing is added.
    */
   private synchronized Map<String, String> getSection( String section, boolean create )
   {
      Map<String, String> items = mSections.get(section);
      if( items == null && create )
      {
         items = new LinkedHashMap<String, String>();
         mSections.put(section, items);
      }
      return items;
   }

   /**
    * The keys and values of a section, or null when the file has no such section; its
    * stringPropertyNames are the keys in the file's order.
    */
   public synchronized Properties getSettingsForSection( String section )
   {
      Map<String, String> items = getSection(section, false);
      if( items == null )
         return null;
      // Properties' own stringPropertyNames has no order, so this snapshot of the keys in file
      // order is returned instead. It is taken at call time.
      final Set<String> keys = Collections.unmodifiableSet(new LinkedHashSet<String>(items.keySet()));
      Properties props = new Properties()
      {
         @Override
         public Set<String> stringPropertyNames()
         {
            return keys;
         }
      };
      // Values are copied into the Properties, so changing it does not change these settings.
      props.putAll(items);
      return props;
   }

   public synchronized void clearSection( String section )
   {
      Map<String, String> items = getSection(section, false);
      // The section itself stays, so saveToFile still writes its header, with no keys under it.
      if( items != null )
         items.clear();
   }

   public synchronized String getStringValue( String section, String key, String defValue )
   {
      Map<String, String> items = getSection(section, false);
      if( items == null || !items.containsKey(key) )
         return defValue;
      return items.get(key);
   }

   public synchronized void putStringValue( String section, String key, String value )
   {
      // A null value is stored as "", so a later get returns "" rather than the default.
      getSection(section, true).put(key, value == null ? "" : value);
   }

   public boolean getBooleanValue( String section, String key, boolean defValue )
   {
      String value = getStringValue(section, key, null);
      if( value == null )
         return defValue;
      value = value.trim();
      // Accepts true/false in any case, and 1/0. Anything else, such as "yes", gives the default.
      if( value.equalsIgnoreCase("true") || value.equals("1") )
         return true;
      if( value.equalsIgnoreCase("false") || value.equals("0") )
         return false;
      return defValue;
   }

   public void putBooleanValue( String section, String key, boolean value )
   {
      putStringValue(section, key, String.valueOf(value));
   }

   public int getIntegerValue( String section, String key, int defValue )
   {
      try
      {
         String value = getStringValue(section, key, null);
         // "12.5" or "3000000000" fail to parse and give the default.
         return value == null ? defValue : Integer.valueOf(value.trim());
      }
      catch( NumberFormatException e )
      {
         return defValue;
      }
   }

   public void putIntegerValue( String section, String key, int value )
   {
      putStringValue(section, key, String.valueOf(value));
   }

   public long getLongValue( String section, String key, long defValue )
   {
      try
      {
         String value = getStringValue(section, key, null);
         return value == null ? defValue : Long.valueOf(value.trim());
      }
      catch( NumberFormatException e )
      {
         return defValue;
      }
   }

   public void putLongValue( String section, String key, long value )
   {
      putStringValue(section, key, String.valueOf(value));
   }

   public double getDoubleValue( String section, String key, double defValue )
   {
      try
      {
         String value = getStringValue(section, key, null);
         // Double.valueOf also accepts forms such as "1e-3" and "NaN".
         return value == null ? defValue : Double.valueOf(value.trim());
      }
      catch( NumberFormatException e )
      {
         return defValue;
      }
   }

   public void putDoubleValue( String section, String key, double value )
   {
      putStringValue(section, key, String.valueOf(value));
   }

   /**
    * A rectangle is kept as "x,y,width,height".
    */
   public Rectangle getRectangleValue( String section, String key, Rectangle defValue )
   {
      String value = getStringValue(section, key, null);
      if( value == null )
         return defValue;
      // "10, 20,300,200" gives four parts, each trimmed before parsing. Any count other than 4
      // gives the default.
      String[] parts = value.split(",");
      if( parts.length != 4 )
         return defValue;
      try
      {
         return new Rectangle(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                              Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
      }
      catch( NumberFormatException e )
      {
         return defValue;
      }
   }

   public void putRectangleValue( String section, String key, Rectangle value )
   {
      putStringValue(section, key, value.x + "," + value.y + "," + value.width + "," + value.height);
   }
}
