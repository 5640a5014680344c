package BelveTro;

/**
 * One configuration request for getOrSetProperty: "Name=Value" sets a value, "Name" alone queries
 * it.
 */
public class ClientOptions {
	public final String name;
	public final boolean query;
	public final String value;

	public ClientOptions(String setting) {
		int i = setting.indexOf('=');
		query = (i < 0);
		// Only the first '=' splits and both sides are trimmed; " Port = 21 " gives name "Port"
		// and value "21", and "A=b=c" gives value "b=c".
		name = (query ? setting : setting.substring(0, i)).trim();
		value = (query ? "" : setting.substring(i + 1).trim());
	}

	public boolean matches(String optionName) {
		return name.equalsIgnoreCase(optionName);
	}

	public boolean booleanValue() {
		// Anything but "true", in any case, is false; a query has the value "".
		return Boolean.parseBoolean(value);
	}

	public int intValue() {
		// Throws NumberFormatException for a value that is not a whole number, including the "" of
		// a query.
		return Integer.parseInt(value);
	}
}
