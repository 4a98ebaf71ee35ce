package cz.renvelin.pixelman.jscripting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive (a zipped .pyz script) into a directory.
 */
public class Unzip {

    /**
     * Extracts every entry of the archive zip into dir, keeping the archive's folders; a failure
     * is thrown as UncheckedIOException.
     */
    public static void unzip(String zip, String dir)
    {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
        {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null)
            {
                File file = new File(dir, entry.getName());
                // Canonical paths resolve ".." and links. An entry that resolves outside dir is
                // refused before any of its bytes are written.
                String root = new File(dir).getCanonicalPath();
                String path = file.getCanonicalPath();
                // The separator is appended so that a sibling is not taken as inside. For example,
                // with dir /a/b, the entry ../bc/x gives /a/bc/x, which starts with "/a/b" but not
                // with "/a/b/".
                if (!path.equals(root) && !path.startsWith(root + File.separator))
                    throw new IOException("Entry outside target directory: " + entry.getName());
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                // Creates the folders of an entry whose directory entry is missing or comes later
                // in the archive.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file))
                {
                    // Copies only the current entry; the stream ends at the entry's end.
                    in.transferTo(out);
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
