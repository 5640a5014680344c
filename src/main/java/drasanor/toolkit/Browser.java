package drasanor.toolkit;

import java.awt.Desktop;
import java.net.URI;

public class Browser
{

/**
 * Opens the URL in the desktop's browser; "http://" is added when it has no scheme. Failures are
 * only printed.
 */
public static void launch (String url)
{
	try
	{
		URI uri = new URI (url);
		// Text like "host/page" parses as a relative URI with no scheme.
		if (uri.getScheme () == null)
			uri = new URI ("http://" + url);
		Desktop.getDesktop ().browse (uri);
	}
	catch (Exception ex)
	{
		ex.printStackTrace ();
	}
}

} // end class Browser
