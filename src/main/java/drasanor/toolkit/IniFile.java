package drasanor.toolkit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * "[Section]" and "key=value" text. A line is split at its first '=' and neither part is trimmed,
 * so values come back exactly as stored. Section and key names are matched ignoring case and keep
 * the case they were stored with. Other lines (comments, blank lines) are kept, and save() writes
 * everything back in file order. Numbers and timestamps (epoch milliseconds) are decimal text; an
 * absent or unparsable value gives the default.
 */
public class IniFile
{
	// One char per byte, so the bytes of any file come back unchanged.
	private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	private String path;
	/**
	 * After load() the first entry is the nameless section; setLine adds new sections at the end.
	 */
	private ArrayList<Section> sections = new ArrayList<Section> ();

	private static class Section
	{
		String name;	// null for the lines before the first header
		ArrayList<String[]> lines = new ArrayList<String[]> ();	// {key, value}, or {null, text}

		Section (String name)
		{
			this.name = name;
		}
	}

/**
 * Starts with no path; save() needs one, which only load() or the other constructor sets.
 */
public IniFile ()
{
	super ();
}

/**
 * Loads the file if it exists; otherwise starts empty and save() creates it.
 */
public IniFile (String path)
{
	this.path = path;
	try
	{
		if (new File (path).exists ())
			load (path);
	}
	catch (IOException ex)
	{
		// A failed read keeps the lines read before it; the error is only printed.
		ex.printStackTrace ();
	}
}

/**
 * Replaces the contents with the file's; save() then writes to this path, even when loading failed.
 */
public void load (String path) throws IOException
{
	this.path = path;
	// Cleared first so a second load does not add to the old contents.
	sections.clear ();
	Section section = new Section (null);
	sections.add (section);
	try (BufferedReader in = new BufferedReader (new InputStreamReader (new FileInputStream (path), CHARSET)))
	{
		String line;
		while ((line = in.readLine ()) != null)
		{
			String trimmed = line.trim ();
			// The split uses the untrimmed line: "a=b=c" gives key "a" and value "b=c".
			int eq = line.indexOf ('=');
			// A header is found after trimming, so "  [Main]  " opens "Main", but "[ Main ]" gives
			// " Main "; "[]" gives an empty name.
			if (trimmed.startsWith ("[") && trimmed.endsWith ("]"))
				sections.add (section = new Section (trimmed.substring (1, trimmed.length () - 1)));
			else if (eq < 0)
				section.lines.add (new String[] {null, line});
			else
				section.lines.add (new String[] {line.substring (0, eq), line.substring (eq + 1)});
		}
	}
}

public void save () throws IOException
{
	// Overwrites the whole file; newLine() writes the platform's line separator, so line ends may
	// change.
	try (BufferedWriter out = new BufferedWriter (new OutputStreamWriter (new FileOutputStream (path), CHARSET)))
	{
		for (Section section : sections)
		{
			if (section.name != null)
			{
				out.write ("[" + section.name + "]");
				out.newLine ();
			}
			for (String[] line : section.lines)
			{
				out.write ((line[0] == null) ? line[1] : line[0] + "=" + line[1]);
				out.newLine ();
			}
		}
	}
}

private Section findSection (String name)
{
	for (Section section : sections)
		if (name.equalsIgnoreCase (section.name))
			return section;
	return null;
}

private String[] findLine (String section, String key)
{
	Section s = findSection (section);
	if (s != null)
		for (String[] line : s.lines)
			if (key.equalsIgnoreCase (line[0]))
				return line;
	return null;
}

/**
 * The default only when the key is absent; "" when it is present and empty.
 */
public String getLine (String section, String key, String dflt)
{
	String[] line = findLine (section, key);
	return (line == null) ? dflt : line[1];
}

/**
 * A null value is stored empty.
 */
public void setLine (String section, String key, String value)
{
	if (value == null)
		value = "";
	String[] line = findLine (section, key);
	// An existing line is changed in place, keeping its position and the key's stored case.
	if (line != null)
	{
		line[1] = value;
		return;
	}
	Section s = findSection (section);
	if (s == null)
		sections.add (s = new Section (section));
	s.lines.add (new String[] {key, value});
}

// The maker's encoding is not written (see Decoder): encoded lines are plain lines.
public String getEncodedLine (String section, String key, String dflt)
{
	return getLine (section, key, dflt);
}

public void setEncodedLine (String section, String key, String value)
{
	setLine (section, key, value);
}

/**
 * null when the value is absent or not a decimal long.
 */
private Long getLong (String section, String key)
{
	try
	{
		// Long.valueOf does not trim, so " 5" is unparsable; an absent key gives "" and so null
		// too.
		return Long.valueOf (getLine (section, key, ""));
	}
	catch (NumberFormatException ex)
	{
		return null;
	}
}

public long getLongLine (String section, String key, long dflt)
{
	Long value = getLong (section, key);
	return (value == null) ? dflt : value;
}

public void setLongLine (String section, String key, long value)
{
	setLine (section, key, Long.toString (value));
}

public int getIntLine (String section, String key, int dflt)
{
	Long value = getLong (section, key);
	// A value outside the int range, such as 3000000000, gives the default instead of wrapping.
	return (value == null || value != value.intValue ()) ? dflt : value.intValue ();
}

public void setIntLine (String section, String key, int value)
{
	setLine (section, key, Integer.toString (value));
}

public Timestamp getTimeStampLine (String section, String key, Timestamp dflt)
{
	Long value = getLong (section, key);
	return (value == null) ? dflt : new Timestamp (value);
}

public void setTimeStampLine (String section, String key, Timestamp value)
{
	// Stored as epoch milliseconds; a null value throws.
	setLongLine (section, key, value.getTime ());
}

/**
 * true/yes/1 and false/no/0, ignoring case.
 */
public boolean getBoolLine (String section, String key, boolean dflt)
{
	// An absent or empty value gives "", which matches neither list, so the default is returned.
	String value = getLine (section, key, "").toLowerCase ();
	if (value.equals ("true") || value.equals ("yes") || value.equals ("1"))
		return true;
	if (value.equals ("false") || value.equals ("no") || value.equals ("0"))
		return false;
	return dflt;
}

public void setBoolLine (String section, String key, boolean value)
{
	setLine (section, key, String.valueOf (value));
}

/**
 * Stored as one value, the items separated by '|'.
 */
public void setStringList (String section, String key, String[] list)
{
	// An empty array stores an empty value; items are joined without escaping.
	setLine (section, key, String.join ("|", list));
}

/**
 * The keys of the section in file order; empty when there is no such section.
 */
public String[] getSectionList (String section)
{
	ArrayList<String> keys = new ArrayList<String> ();
	Section s = findSection (section);
	if (s != null)
		for (String[] line : s.lines)
			if (line[0] != null)
				keys.add (line[0]);
	return keys.toArray (new String[0]);
}

public String[] getListOfSections ()
{
	ArrayList<String> names = new ArrayList<String> ();
	for (Section section : sections)
		if (section.name != null)
			names.add (section.name);
	return names.toArray (new String[0]);
}

public void removeSection (String section)
{
	// An unknown name changes nothing: findSection gives null, and the list holds no null.
	sections.remove (findSection (section));
}

} // end class IniFile
