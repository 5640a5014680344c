package drasanor.toolkit;

import java.awt.Component;
import java.awt.Window;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.ZoneId;

import javax.swing.JOptionPane;

public class Utils
{

public static void showErrorMessage (Component parent, Exception ex, String title)
{
	String message = ex.getMessage ();
	// Some exceptions carry no message; toString() then gives at least the class name.
	JOptionPane.showMessageDialog (parent, (message == null) ? ex.toString () : message, title, JOptionPane.ERROR_MESSAGE);
}

public static void centerDialog (Component owner, Window dialog)
{
	// A null or hidden owner centres the dialog on the screen.
	dialog.setLocationRelativeTo (owner);
}

/**
 * Start of the local day that holds the given time.
 */
public static long truncateDate (long millis)
{
	ZoneId zone = ZoneId.systemDefault ();
	// Goes through the machine's default zone, so the result depends on it. Where a day does not
	// begin at midnight, atStartOfDay gives its first valid time.
	return Instant.ofEpochMilli (millis).atZone (zone).toLocalDate ().atStartOfDay (zone).toInstant ().toEpochMilli ();
}

/**
 * 8 bytes, big-endian, as stored in the data files.
 */
public static byte[] longValueToByteArray (long value)
{
	return ByteBuffer.allocate (8).putLong (value).array ();
}

/**
 * Arrays shorter than 8 bytes give 0.
 */
public static long byteArrayToLongValue (byte[] bytes)
{
	// With more than 8 bytes, only the first 8 are read.
	if (bytes.length < 8)
		return 0;
	return ByteBuffer.wrap (bytes).getLong ();
}

public static boolean isMacintosh ()
{
	return System.getProperty ("os.name").toLowerCase ().indexOf ("mac") != -1;
}

} // end class Utils
