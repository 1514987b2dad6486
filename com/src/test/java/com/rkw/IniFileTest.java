/*
 * Covers how IniFile parses comments, spacing and extra equals signs, keeps order across a write
 * and reread, answers null for unknown files, sections and keys, and writes through a backslash
 * path.
 */
package com.rkw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

	@TempDir
	Path dir;

	@Test
	void readsSectionsAndKeysInOrderAndWritesThemBack() throws Exception {
		Path file = dir.resolve("a.ini");
		// The leading comment comes before any section and is dropped, "x = 1" is trimmed to x and
		// 1, "url=a=b" splits at its first = into url and "a=b", and "# y=2" and the blank line
		// are skipped.
		Files.writeString(file, "# comment\n[second]\nx = 1\nurl=a=b\n# y=2\n\n[first]\nz=3\n");
		IniFile ini = new IniFile(file.toString());
		assertTrue(ini.fileFound);
		assertArrayEquals(new Object[] { "second", "first" }, ini.getSectionNames());
		assertArrayEquals(new Object[] { "x", "url" }, ini.getSectionKeys("second"));
		assertEquals("a=b", ini.getString("second", "url"));
		ini.writeFile("# header\n");
		IniFile back = new IniFile(file.toString());
		assertArrayEquals(new Object[] { "second", "first" }, back.getSectionNames());
		assertEquals("1", back.getString("second", "x"));
		assertEquals("3", back.getString("first", "z"));
		assertTrue(Files.readString(file).startsWith("# header\n"));
	}

	@Test
	void unknownFileSectionOrKeyGivesNull() {
		IniFile ini = new IniFile(dir.resolve("missing.ini").toString());
		assertFalse(ini.fileFound);
		assertNull(ini.getSectionKeys("any"));
		assertNull(ini.getString("any", "key"));
		// addSection creates an empty section, so the key lookup still gives null rather than
		// failing.
		ini.addSection("any");
		assertNull(ini.getString("any", "key"));
	}

	@Test
	void removedPairsAreNotWrittenAndAWindowsPathGetsItsFolders() {
		// The backslashes become this system's separators, and writeFile's true creates the
		// missing "new" folder before writing.
		IniFile ini = new IniFile(dir + "\\new\\b.ini");
		ini.addValuePair("s", "k", "v");
		ini.addValuePair("s", "j", "w");
		ini.removeValuePair("s", "k");
		// Removing from a section that does not exist does nothing.
		ini.removeValuePair("none", "k");
		ini.writeFile("", true);
		IniFile back = new IniFile(dir.resolve("new/b.ini").toString());
		assertArrayEquals(new Object[] { "j" }, back.getSectionKeys("s"));
	}
}
