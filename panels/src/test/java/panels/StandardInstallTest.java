/*
 * Runs the installer wizard on a sample installer folder written into a temporary home, driving it
 * through its buttons without a separate event loop. Buttons are found by their labels from
 * Messages, the shown panel is the StackLayout's top control, and recorded values come from
 * getPanelData. Any modal box a click opens is answered through TestWidgets.click, whose returned
 * message shows which box appeared. Each test starts again on the location panel of a fresh
 * window.
 */
package panels;

import static com.TestWidgets.all;
import static com.TestWidgets.button;
import static com.TestWidgets.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tabby.TabbyPanel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandardInstallTest {

	@TempDir
	Path home;
	Display display = Display.getDefault();
	StandardInstall installer;

	/** A sample installer: its settings, package list, a configuration jar and an info folder. */
	@BeforeEach
	void start() throws IOException {
		// Setting user.home makes ${user.home} in defaultPath expand into this temporary folder,
		// so the install lands under it.
		System.setProperty("user.home", home.toString());
		Path dir = Files.createDirectories(home.resolve("installer"));
		Files.writeString(dir.resolve("install.ini"), "[Settings]\ndefaultPath=${user.home}/dest\n"
				+ "key1Length=4\nkey2Length=4\nkey3Length=4\nkey4Length=4\nkey5Length=4\n"
				+ "[Help]\nlocScreen=help.html\n[Thanks]\nthankyou=thanks.html\n");
		// config.jar is a real zip, while "info" is a plain folder, which the panels read the same
		// way as a jar.
		Files.writeString(dir.resolve("developer.ini"), "[Settings]\ncfgJarFile=config.jar\ninfoJarFile=info\n");
		// Core is checked by default and lists two files; Extras is unchecked and lists one.
		Files.writeString(dir.resolve("packages.ini"), "[core]\nname=Core\ndesc=core.html\nchecked=true\nfiles=core/a.txt,core/b.txt\n"
				+ "[extras]\nname=Extras\ndesc=extras.html\nchecked=false\nfiles=extras/c.txt\n");
		try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(dir.resolve("config.jar")))) {
			// The package files are 1500, 1000 and 1 bytes long, and the size checks below depend
			// on these lengths.
			String[] entries = { "core.html", "<p>The core package</p>", "help.html", "<p>Where to install</p>",
					"core/a.txt", "a".repeat(1500), "core/b.txt", "b".repeat(1000), "extras/c.txt", "c" };
			for (int i = 0; i < entries.length; i += 2) {
				jar.putNextEntry(new ZipEntry(entries[i]));
				jar.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		Files.createDirectories(dir.resolve("info"));
		Files.writeString(dir.resolve("info/thanks.html"), "<p>Thank you for installing</p>");
		installer = new StandardInstall(display, dir.toString());
		// open shows the window without running its loop; the tests dispatch events themselves
		// where they need to.
		installer.open();
	}

	@AfterEach
	void end() {
		// Some tests already dispose the window through Finish or Cancel, so it is disposed here
		// only if it is still open.
		if (!installer.isDisposed())
			installer.dispose();
	}

	@Test
	void locationIsPrefilledAndNextRecordsThePath() {
		Text path = all(shown(), Text.class).get(0);
		assertEquals(home + "/dest", path.getText());
		path.setText(home + "/other");
		next();
		assertInstanceOf(StandardPackages.class, shown());
		// Next recorded the location field's text under "installPath" before moving on.
		assertEquals(home + "/other", shown().getPanelData("installPath"));
	}

	@Test
	void packagesListTheirRowsShowTheClickedDescriptionAndRecordTheCheckedNames() {
		next();
		Table table = all(shown(), Table.class).get(0);
		// Each row shows a package's name, checked as its packages.ini entry says.
		assertEquals(List.of("Core true", "Extras false"), rows(table, item -> item.getText() + " " + item.getChecked()));
		while (display.readAndDispatch())
			; // lets the table lay out its rows
		Rectangle row = table.getItem(0).getBounds();
		Event down = new Event();
		down.x = row.x + 5;
		down.y = row.y + row.height / 2;
		// A MouseDown inside the first row acts as a click on Core, after which the browser should
		// show core.html from config.jar.
		table.notifyListeners(SWT.MouseDown, down);
		assertTrue(html(all(shown(), Browser.class).get(0)).contains("The core package"));
		table.getItem(1).setChecked(true);
		next();
		// The names of the checked rows are recorded comma-joined, in table order.
		assertEquals("Core,Extras", shown().getPanelData("packageTable"));
	}

	@Test
	void productKeyPartsTakeUpperCaseLettersAndDigitsUpToTheirLength() {
		next();
		next();
		Text part = all(shown(), Text.class).get(0);
		// The limit of 4 comes from key1Length in install.ini.
		assertEquals(4, part.getTextLimit());
		key(part, 'a');
		assertEquals("A", part.getText());
		assertFalse(key(part, '-'));
		assertTrue(key(part, '7'));
		// The listener is expected to upper-case 'a' into the text, refuse '-' and let '7'
		// through; notifyListeners itself inserts nothing, so the text stays "A".
		assertEquals("A", part.getText());
	}

	@Test
	void fullProductKeyRecordsItsLicenseCode() throws Exception {
		next();
		next();
		List<Text> parts = all(shown(), Text.class);
		for (int i = 0; i < 5; i++)
			parts.get(i).setText("AB" + i + "C");
		assertNull(next());
		// The expected license code is the upper-case hex MD5 of the five parts run together,
		// followed by a fixed suffix.
		byte[] digest = MessageDigest.getInstance("MD5").digest("AB0CAB1CAB2CAB3CAB4C570329\nTiger\t".getBytes());
		StringBuilder code = new StringBuilder();
		for (byte b : digest)
			code.append(String.format("%02X", b));
		assertEquals(code.toString(), shown().getPanelData("licenseKey"));
	}

	@Test
	void emptyProductKeyPartStartsAnEvaluation() {
		next();
		next();
		// With every part empty, Next shows the evaluation notice, records "evaluation" and moves
		// on.
		assertTrue(next().startsWith("Without a license key, a 15 day evaluation is started."));
		assertEquals("evaluation", shown().getPanelData("licenseKey"));
		assertInstanceOf(StandardPreInstall.class, shown());
	}

	@Test
	void preInstallListsTheChosenPackagesWithSizesAndTotalOnceEachTime() {
		next();
		all(shown(), Table.class).get(0).getItem(1).setChecked(true);
		next();
		next();
		// Sizes are whole kB per package, rounded up: Core's 1500 + 1000 = 2500 bytes give (2500 +
		// 1023) / 1024 = 3, Extras's 1 byte gives 1, and the total is 4.
		List<String> expected = List.of("The following packages will be installed: ", "    Core 3", "    Extras 1", "Total 4");
		Table table = all(shown(), Table.class).get(0);
		assertEquals(expected, rows(table, item -> item.getText(0) + " " + item.getText(1)));
		click(button(shown(), Messages.getString("StandardLicense.backButton.text")), SWT.OK);
		// Going back and forward again runs the panel's panelInit a second time; the rows must
		// match rather than be listed twice.
		next();
		assertEquals(expected, rows(table, item -> item.getText(0) + " " + item.getText(1)));
	}

	@Test
	void installCopiesTheChosenFilesWritesUninstallDatAndThanks() throws Exception {
		// Three Nexts pass the location, the packages with only Core checked, and an empty product
		// key whose evaluation notice is answered OK.
		for (int i = 0; i < 3; i++)
			next();
		assertNull(click(button(shown(), Messages.getString("StandardPreInstall.installButton.text")), SWT.OK));
		Path dest = home.resolve("dest");
		assertEquals(1500, Files.size(dest.resolve("core/a.txt")));
		assertEquals(1000, Files.size(dest.resolve("core/b.txt")));
		assertFalse(Files.exists(dest.resolve("extras/c.txt")));
		List<String> dat = Files.readAllLines(dest.resolve("uninstall.dat"));
		assertEquals("Destination: " + dest, dat.get(0));
		assertTrue(dat.containsAll(List.of("installPath: " + dest, "packageTable: Core", "licenseKey: evaluation")));
		assertInstanceOf(StandardPostInstall.class, shown());
		assertTrue(html(all(shown(), Browser.class).get(0)).contains("Thank you for installing"));
		click(button(shown(), Messages.getString("StandardPostInstall.finishButton.text")), SWT.OK);
		assertTrue(installer.isDisposed());
	}

	@Test
	void failedInstallIsShownAndTheWizardStays() throws Exception {
		// A plain file where the destination folder should be makes writing the package files
		// fail, so the error box appears and nextPanel is never reached.
		Files.writeString(home.resolve("dest"), "a file, not a folder");
		for (int i = 0; i < 3; i++)
			next();
		assertTrue(click(button(shown(), Messages.getString("StandardPreInstall.installButton.text")), SWT.OK).startsWith("The install failed"));
		assertInstanceOf(StandardPreInstall.class, shown());
	}

	@Test
	void backShowsThePreviousPanelAsItWasLeft() {
		all(shown(), Text.class).get(0).setText("typed");
		next();
		click(button(shown(), Messages.getString("StandardLicense.backButton.text")), SWT.OK);
		assertInstanceOf(StandardLocation.class, shown());
		assertEquals("typed", all(shown(), Text.class).get(0).getText());
	}

	@Test
	void cancelAsksAndOnlyYesEndsTheInstaller() {
		next();
		String cancel = Messages.getString("StandardLicense.cancelButton.text");
		assertEquals(Messages.getString("StandardLicense.cancelText.text"), click(button(shown(), cancel), SWT.NO));
		assertInstanceOf(StandardPackages.class, shown());
		click(button(shown(), cancel), SWT.YES);
		assertTrue(installer.isDisposed());
	}

	@Test
	void helpShowsThePanelsPage() {
		click(button(shown(), Messages.getString("StandardLicense.helpButton.text")), SWT.OK);
		// The help window is a child shell of the installer, and the only one this test opens.
		Shell help = installer.getShells()[0];
		assertTrue(html(all(help, Browser.class).get(0)).contains("Where to install"));
	}

	private TabbyPanel shown() {
		return (TabbyPanel) ((StackLayout) installer.getLayout()).topControl;
	}

	/** Clicks Next; returns the message it showed, if any. */
	private String next() {
		return click(button(shown(), Messages.getString("StandardLicense.nextButton.text")), SWT.OK);
	}

	/** Presses the key in the part; returns whether the key is let through as typed. */
	private boolean key(Text part, char character) {
		Event event = new Event();
		event.character = character;
		part.notifyListeners(SWT.KeyDown, event);
		return event.doit;
	}

	private List<String> rows(Table table, java.util.function.Function<org.eclipse.swt.widgets.TableItem, String> row) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table.getItemCount(); i++)
			rows.add(row.apply(table.getItem(i)));
		return rows;
	}

	/** The page the browser shows, once it has loaded. */
	private String html(Browser browser) {
		// Events are dispatched until the browser reports text or ten seconds pass; after that,
		// whatever it holds, possibly empty, is returned.
		long end = System.currentTimeMillis() + 10000;
		while (browser.getText().isEmpty() && System.currentTimeMillis() < end)
			display.readAndDispatch();
		return browser.getText();
	}
}
