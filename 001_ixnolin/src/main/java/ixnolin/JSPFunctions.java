package ixnolin;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens the program's web pages in the system's browser (Help menu).
 */
public class JSPFunctions
{
    /** Web site of the program; the online help is its page "help/" plus the language code. */
    public static final String WEBSITE = "www.vendor-site.example";

    /**
     * Opens the address (http:// is added when it names no scheme) in the browser; false when
     * the system has no browser to open it.
     */
    public boolean openWebsites(String address)
    {
        String uri = address.contains("://") ? address : "http://" + address;
        try
        {
            // A missing browser is thrown into the catch below, so it is logged and returns false
            // like any other failure.
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                throw new UnsupportedOperationException("no browser");
            Desktop.getDesktop().browse(new URI(uri));
            return true;
        }
        catch (Exception ex)
        {
            // The message is logged only when SimplePreview.mFuncs is set; the result is false
            // either way.
            if (SimplePreview.mFuncs != null)
                SimplePreview.mFuncs.logMsg(SimplePreview.PLUGIN_NAME, "Can't open " + uri + ": " + ex.getMessage(), 0L);
            return false;
        }
    }

    /**
     * Opens the online help in the language ("en", "cz").
     */
    public boolean openOnlineHelp(String language)
    {
        return openWebsites(WEBSITE + "/help/" + language);
    }
}
