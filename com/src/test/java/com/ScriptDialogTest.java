/*
 * Tests the script dialog end to end: the @BeforeEach points user.home at a temporary folder
 * holding an agent list with two agents, and each test queues its clicks with asyncExec so that
 * they run inside open's event loop while the dialog is up. Message boxes raised by the clicks are
 * answered through TestWidgets.click, and the saved scripts file is read back afterwards with
 * IniFile.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.TestWidgets.all;
import static com.TestWidgets.button;
import static com.TestWidgets.click;

import com.rkw.IniFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptDialogTest {

	@TempDir
	Path home;
	Display display = Display.getDefault();
	ScriptDialog dialog = new ScriptDialog(display);

	@BeforeEach
	void agents() throws Exception {
		System.setProperty("user.home", home.toString());
		Files.createDirectories(home.resolve("MibTiger"));
		Files.writeString(home.resolve("MibTiger/agentlist.ti"), "[router]\nhost=localhost\n\n[switch]\nhost=localhost\n");
	}

	@Test
	void addsAndDeletesScriptsOfAnAgentAndSavesThem() {
		List<String> rows = new ArrayList<>();
		// One-element arrays let the asyncExec lambda hand results back, since it can only capture
		// effectively final locals; they are read only after open returns.
		String[] refused = new String[1];
		display.asyncExec(() -> {
			Combo agents = all(dialog, Combo.class).get(0);
			assertArrayEquals(new String[] { "router", "switch" }, agents.getItems());
			agents.select(1);
			add("poll", "/scripts/poll.js");
			add("trap", "/scripts/trap.js");
			refused[0] = add("poll", "/scripts/other.js");
			Table table = all(dialog, Table.class).get(0);
			table.getItem(0).setChecked(true);
			// Only row 0, "poll", is checked, so after the Yes answer only "trap" should remain,
			// both in the table and in the saved "switch" section, the agent picked by select(1).
			assertEquals("Delete all checked scripts from agent?", click(button(dialog, "Delete"), SWT.YES));
			for (int i = 0; i < table.getItemCount(); i++)
				rows.add(table.getItem(i).getText(0));
			click(button(dialog, "Save"), SWT.OK);
		});
		// Save is expected to make open return true; the Close test below expects false.
		assertTrue(dialog.open(display));
		assertEquals("Need to give a unique script name.", refused[0]);
		assertEquals(List.of("trap"), rows);
		IniFile saved = new IniFile(home.resolve("MibTiger/scripts.ti").toString());
		assertArrayEquals(new Object[] { "trap" }, saved.getSectionKeys("switch"));
		assertEquals("/scripts/trap.js", saved.getString("switch", "trap"));
	}

	@Test
	void closeWritesNothing() {
		display.asyncExec(() -> {
			all(dialog, Combo.class).get(0).select(0);
			add("poll", "/scripts/poll.js");
			click(button(dialog, "Close"), SWT.OK);
		});
		assertFalse(dialog.open(display));
		// Close wrote nothing, so the new IniFile finds no file, has no sections, and
		// getSectionKeys gives null.
		assertNull(new IniFile(home.resolve("MibTiger/scripts.ti").toString()).getSectionKeys("router"));
	}

	/** Types the script's name and file and clicks Add; returns the message that refused it, if any. */
	private String add(String name, String file) {
		all(dialog, Text.class).get(0).setText(name);
		all(dialog, Text.class).get(1).setText(file);
		return click(button(dialog, "Add"), SWT.OK);
	}
}
