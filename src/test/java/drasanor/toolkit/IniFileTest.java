/*
 * Tests IniFile's reading, saving and typed access on files written in ISO-8859-1 inside a temp
 * directory. write creates settings.txt from raw lines, so each test controls the exact bytes. The
 * tests check that an empty value differs from an absent key, that a save keeps comments, order
 * and exact values and appends new sections at the end, that numbers and booleans that cannot be
 * read give the caller's default, and that a path with no file yet starts empty and is created on
 * save.
 */
package drasanor.toolkit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest
{
	@TempDir
	Path dir;

	private Path write (String... lines) throws IOException
	{
		// ISO-8859-1 stores ü as a single byte, the same charset the saved file is read back with
		// below.
		return Files.write (dir.resolve ("settings.txt"), Arrays.asList (lines), StandardCharsets.ISO_8859_1);
	}

	@Test
	void absentKeyGivesTheDefaultAndAnEmptyValueGivesEmpty () throws IOException
	{
		IniFile ini = new IniFile (write ("[Licensing]", "BlockDate=", "ComputerID=").toString ());
		// An empty value is returned as an empty string, not as the default, while an absent key
		// or an absent section gives the default, here null.
		assertEquals ("", ini.getLine ("Licensing", "BlockDate", "date"));
		assertEquals ("", ini.getLine ("Licensing", "ComputerID", "xxx"));
		assertNull (ini.getLine ("Licensing", "DDate", null));
		assertNull (ini.getLine ("FTP", "Account", null));
	}

	@Test
	void saveAndLoadKeepValuesExactlyAndTheFileOrder () throws IOException
	{
		// The values carry leading and trailing spaces and an embedded '=', all of which must
		// survive a save and a load unchanged.
		Path file = write ("; comment", "", "[Licensing]", "Name=Müller  ", "Key=ABC",
			"[Blocked SN Messages]", "*ref= a=b ", "[Prompts]", "Ask=false", "[Version]", "Ini File=3");
		IniFile ini = new IniFile (file.toString ());
		// Changing a key keeps its place, a new key goes at the end of its section, a new section
		// goes at the end of the file, and a removed section leaves with all its keys.
		ini.setLine ("Licensing", "Key", "XYZ");
		ini.setLine ("Licensing", "DDate", "");
		ini.setLine ("Recent Paths", "My Data", " /x=y ");
		ini.removeSection ("Prompts");
		ini.save ();

		List<String> expected = Arrays.asList ("; comment", "", "[Licensing]", "Name=Müller  ", "Key=XYZ", "DDate=",
			"[Blocked SN Messages]", "*ref= a=b ", "[Version]", "Ini File=3", "[Recent Paths]", "My Data= /x=y ");
		assertEquals (expected, Files.readAllLines (file, StandardCharsets.ISO_8859_1));
		IniFile back = new IniFile ();
		back.load (file.toString ());
		assertEquals ("Müller  ", back.getLine ("Licensing", "Name", null));
		assertEquals (" a=b ", back.getLine ("Blocked SN Messages", "*ref", null));
		assertEquals (" /x=y ", back.getLine ("Recent Paths", "My Data", null));
		assertArrayEquals (new String[] {"Name", "Key", "DDate"}, back.getSectionList ("Licensing"));
		assertArrayEquals (new String[] {"Licensing", "Blocked SN Messages", "Version", "Recent Paths"}, back.getListOfSections ());
		assertEquals (0, back.getSectionList ("Prompts").length);
		// A new IniFile without a path has no sections.
		assertEquals (0, new IniFile ().getListOfSections ().length);
	}

	@Test
	void absentOrUnparsableNumbersGiveTheDefault () throws IOException
	{
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so getIntLine falls back to 7 while
		// getLongLine reads it.
		IniFile ini = new IniFile (write ("[N]", "empty=", "text=12a", "big=3000000000", "flag=maybe").toString ());
		for (String key : new String[] {"empty", "text", "absent"})
		{
			assertEquals (7, ini.getIntLine ("N", key, 7));
			assertEquals (7L, ini.getLongLine ("N", key, 7L));
			assertEquals (new Timestamp (7), ini.getTimeStampLine ("N", key, new Timestamp (7)));
			assertTrue (ini.getBoolLine ("N", key, true));
		}
		assertEquals (7, ini.getIntLine ("N", "big", 7));
		assertEquals (3000000000L, ini.getLongLine ("N", "big", 7L));
		// "maybe" is neither true nor false, so getBoolLine returns whichever default it is given.
		assertTrue (ini.getBoolLine ("N", "flag", true));
		assertFalse (ini.getBoolLine ("N", "flag", false));
	}

	@Test
	void aMissingFileStartsEmptyAndTimestampsAreEpochMilliseconds () throws IOException
	{
		String path = dir.resolve ("IPSM.ver.txt").toString ();
		// load throws on a missing file, while the constructor with a path starts empty and save
		// then creates the file.
		assertThrows (IOException.class, () -> new IniFile ().load (path));
		IniFile ini = new IniFile (path);
		ini.setTimeStampLine ("Licensing", "BlockDate", new Timestamp (1234567890123L));
		ini.setLine ("Licensing", "DDate", Long.toString (987654321L));
		ini.save ();

		IniFile back = new IniFile (path);
		// A timestamp is saved as its epoch milliseconds in plain text, so it reads back as a
		// long, and a plain long reads back as a timestamp.
		assertEquals ("1234567890123", back.getLine ("Licensing", "BlockDate", null));
		assertEquals (1234567890123L, back.getLongLine ("Licensing", "BlockDate", 0));
		assertEquals (new Timestamp (987654321L), back.getTimeStampLine ("Licensing", "DDate", null));
	}
}
