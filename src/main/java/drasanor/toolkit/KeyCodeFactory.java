/*
 * Builds key strings and parameter fragments: a three-letter check suffix computed from character
 * sums of a code, licensee name and optional seed, plus -H, -K, -X and -M fragments carrying a
 * host prefix, day-count expirations and a machine ID.
 */
package drasanor.toolkit;

public class KeyCodeFactory
{
	public static long MSEC_PER_DAY = 86400000L;	// 1000 * 60 * 60 * 24
	public static long DAYS_BEFORE_2002 = 11680L;

public KeyCodeFactory ()
{
	super ();
}

/**
 * A name with no letters left adds "N" to the code before summing, so the suffix covers that
 * marker too.
 */
public static String appendKey (String keyCode, String licenseTo, String seed)
{
	licenseTo = sanitizeName (licenseTo);
	if (licenseTo.length () == 0)
		keyCode = "N" + keyCode;
	return keyCode + makeKey (charSum (keyCode) + charSum (licenseTo) + charSum (seed));
}

public static String appendKey (String keyCode, String licenseTo)
{
	licenseTo = sanitizeName (licenseTo);
	if (licenseTo.length () == 0)
		keyCode = "N" + keyCode;
	return keyCode + makeKey (charSum (keyCode) + charSum (licenseTo));
}

public static String appendKey (String keyCode)
{
	return keyCode + makeKey (charSum (keyCode));
}

/**
 * Each character is cast to a signed byte, so values above 127 wrap; hyphens are skipped, so
 * "AB-C" and "ABC" sum alike.
 */
public static int charSum (String str)
{
	int len = str.length ();
	int sum = 0;
	for (int i = 0; i < len; i++)
	{
		char ch = str.charAt (i);
		if (ch != '-')
			sum = sum + (byte)ch;
	}
	return sum;
}

/**
 * Any machine with the same user name, OS name and architecture gets the same hex ID.
 */
public static String getRealComputerID ()
{
	long sum = charSum (System.getProperty ("user.name", "")) + charSum (System.getProperty ("os.name", "")) + charSum (System.getProperty ("os.arch", ""));
	return Long.toHexString (sum).toUpperCase ();
}

public static String makeHostPrefixParam (String hostPrefix, boolean accessEnabled)
{
	if (hostPrefix == null)
		hostPrefix = "";
	if (!accessEnabled)
		hostPrefix = 'X' + hostPrefix;
	if (hostPrefix.length () == 0)
		return "";
	else
		return "-H" + hostPrefix.trim ();
}

/**
 * Encodes half the days, capped at 255, as two hex digits: e.g. 30 days gives "0F". The day number
 * is days since the epoch minus DAYS_BEFORE_2002, in hex without padding.
 */
public static String makeInstallExpirationParam (int daysTillInstallExpire)
{
	String daysStr, todayStr;

	if (daysTillInstallExpire == 0)
		return "";
	daysStr = Integer.toHexString (Math.min (daysTillInstallExpire / 2, 255)).toUpperCase ();
	if (daysStr.length () == 1)
		daysStr = '0' + daysStr;
	long today = ((System.currentTimeMillis () / MSEC_PER_DAY) - DAYS_BEFORE_2002);
	todayStr = Long.toHexString (today).toUpperCase ();

	return "-K" + todayStr + daysStr;
}

public static String makeKey (int sum)
{
	// Each letter is 65 plus round(sum × factor) mod 26: e.g. sum 10 gives 12, 14 and 18, so
	// "-MOS". A negative sum leaves a negative remainder and a character below A.
	char ch1 = (char)(new Long (65 + (Math.round (sum * 1.2) % 26))).byteValue ();
	char ch2 = (char)(new Long (65 + (Math.round (sum * 1.4) % 26))).byteValue ();
	char ch3 = (char)(new Long (65 + (Math.round (sum * 1.8) % 26))).byteValue ();
	return "-" + ch1 + ch2 + ch3;
}

public static String makeKeyCodeExpirationParam (int daysTillKeyCodeExpire)
{
	String daysStr, todayStr;

	if (daysTillKeyCodeExpire == 0)
		return "";
	// Unlike the install parameter, the days are not halved: e.g. 300 is capped to 255, written
	// "FF".
	daysStr = Integer.toHexString (Math.min (daysTillKeyCodeExpire, 255)).toUpperCase ();
	if (daysStr.length () == 1)
		daysStr = '0' + daysStr;
	long today = ((System.currentTimeMillis () / MSEC_PER_DAY) - DAYS_BEFORE_2002);
	todayStr = Long.toHexString (today).toUpperCase ();

	return "-X" + todayStr + daysStr;
}

public static String makeSameComputerParam (String computerID)
{
	if (computerID.length () == 0)
		return "";
	else
		return "-M" + computerID.toUpperCase ().replace ('O', '0');
}

/**
 * Upper-cases the name and keeps only A to Z, so "Ann-Marie 2" becomes "ANNMARIE".
 */
public static String sanitizeName (String name)
{
	String str = name.toUpperCase ();
	String newStr = "";
	int len = str.length ();
	for (int i = 0; i < len; i++)
	{
		char ch = str.charAt (i);
		if ((ch >= 'A') && (ch <= 'Z'))
			newStr = newStr + ch;
	}
	return newStr;
}

} // end class KeyCodeFactory
