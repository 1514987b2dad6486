/*
 * Tests drive StandardUninstall through an uninstall.dat written in the current working folder,
 * and removeDat deletes it after each test so no file carries over into the next test, since the
 * missing-file test needs it absent.
 */
package panels;

import static com.TestWidgets.answer;
import static com.TestWidgets.button;
import static com.TestWidgets.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in the build's working folder target/installed, where the uninstaller reads uninstall.dat. */
class StandardUninstallTest {

	@TempDir
	Path dir;
	Display display = Display.getDefault();
	/**
	 * Resolved against the working folder, not the temporary folder, because that is where the
	 * uninstaller looks.
	 */
	Path dat = Path.of("uninstall.dat").toAbsolutePath();

	@AfterEach
	void removeDat() throws Exception {
		Files.deleteIfExists(dat);
	}

	@Test
	void uninstallDeletesTheLinkFileAndTheFolderAndSaysSo() throws Exception {
		Path installed = Files.createDirectories(dir.resolve("installed"));
		// A nested folder with a file checks that removal reaches inside subfolders.
		Files.writeString(Files.createDirectories(installed.resolve("core")).resolve("core.txt"), "core");
		Path link = Files.writeString(dir.resolve("editor.link"), "path=" + installed);
		Files.writeString(dat, "Destination: " + installed + "\nEclipse: " + link + "\nUninstallTitle: Remove Sample\n");
		StandardUninstall uninstaller = new StandardUninstall(display, SWT.SHELL_TRIM);
		assertEquals("Remove Sample", uninstaller.getText());
		assertEquals("Delete of Tabby Editor complete.", click(button(uninstaller, "Uninstall"), SWT.OK));
		assertFalse(Files.exists(link));
		assertFalse(Files.exists(installed));
		assertTrue(uninstaller.isDisposed());
	}

	@Test
	void withoutUninstallDatItSaysItCanNotContinueAndEnds() {
		assertEquals("No uninstall.dat file found.\nUninstall can not continue.",
				answer(display, SWT.OK, () -> StandardUninstall.main(new String[0])));
		// A one-element array lets the lambda store the dialog, since lambdas can only capture
		// effectively final locals.
		StandardUninstall[] uninstaller = new StandardUninstall[1];
		answer(display, SWT.OK, () -> uninstaller[0] = new StandardUninstall(display, SWT.SHELL_TRIM));
		// Without the data file the constructor ends the dialog itself after the message.
		assertTrue(uninstaller[0].isDisposed());
	}
}
