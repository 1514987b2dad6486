package com.tabby;

import com.rkw.IniFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A panel of the installer wizard. The panels are the children of one window with a StackLayout,
 * in wizard order. The window's data "installerFolder" names the folder that holds the install
 * settings (install.ini), the developer settings (developer.ini), the package list (packages.ini)
 * and the jars they name; a jar can also be a plain folder.
 */
public abstract class TabbyPanel extends Composite implements ITabbyPanel {

	public TabbyPanel(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Records the values of the named panel's widgets tagged "saveKey", then shows the next panel
	 * and runs its panelInit.
	 */
	public void nextPanel(String guiName) {
		List<TabbyPanel> panels = panels();
		for (int i = 0; i < panels.size() - 1; i++) {
			if (panels.get(i).getPanelName().equals(guiName)) {
				record(panels.get(i));
				showPanel(panels.get(i + 1));
				panels.get(i + 1).panelInit();
				return;
			}
		}
	}

	/** Shows the previous panel as it was left. */
	public void backPanel() {
		List<TabbyPanel> panels = panels();
		int i = panels.indexOf(this);
		if (i > 0)
			showPanel(panels.get(i - 1));
	}

	/** Ends the installer. */
	public void cancelPanel() {
		getShell().dispose();
	}

	/** Ends the installer. */
	public void finishButton() {
		getShell().dispose();
	}

	/**
	 * Copies the files of the packages recorded as "packageTable" into the recorded "installPath",
	 * writes uninstall.dat there with the recorded values, and goes on to the next panel.
	 */
	public void preInstallButton() {
		try {
			File dest = new File((String) getPanelData("installPath"));
			dest.mkdirs();
			for (String name : ((String) getPanelData("packageTable")).split(",")) {
				for (String file : packageFiles(name)) {
					File target = new File(dest, file);
					target.getParentFile().mkdirs();
					Files.write(target.toPath(), readJarFile(cfgJar(), file));
				}
			}
			StringBuilder dat = new StringBuilder("Destination: " + dest.getAbsolutePath() + "\n");
			for (Map.Entry<String, Object> value : panelData().entrySet())
				dat.append(value.getKey() + ": " + value.getValue() + "\n");
			Files.write(new File(dest, "uninstall.dat").toPath(), dat.toString().getBytes(StandardCharsets.UTF_8));
			nextPanel(getPanelName());
		} catch (IOException e) {
			MessageBox mb = new MessageBox(getShell(), SWT.OK);
			mb.setMessage("The install failed:\n" + e);
			mb.open();
		}
	}

	/** Shows the configuration jar's page named by the install settings' Help section. */
	public void showHelpScreen(String key) {
		Shell help = new Shell(getShell(), SWT.SHELL_TRIM);
		help.setText("Help");
		help.setLayout(new FillLayout());
		help.setSize(500, 400);
		new Browser(help, SWT.NONE).setText(getFileFromCfgJar(getKeyValueAsString("Help", key, false)));
		help.open();
	}

	/** A value recorded by nextPanel, or null. */
	public Object getPanelData(String name) {
		return panelData().get(name);
	}

	/**
	 * An install setting.
	 * @param expand replace ${user.home} with the user's home folder
	 */
	public String getKeyValueAsString(String section, String key, boolean expand) {
		String value = settings("install.ini").getString(section, key);
		if (expand && value != null)
			value = value.replace("${user.home}", System.getProperty("user.home"));
		return value;
	}

	public int getKeyValueAsInt(String section, String key) {
		return Integer.parseInt(getKeyValueAsString(section, key, false));
	}

	/** A developer setting. */
	public String getDevKeyValueAsString(String section, String key) {
		return settings("developer.ini").getString(section, key);
	}

	public Object[] getPkgSectionNames() {
		return settings("packages.ini").getSectionNames();
	}

	public String getPkgSectionValueAsString(String section, String key) {
		return settings("packages.ini").getString(section, key);
	}

	/** A text file of the configuration jar, or "" when it can't be read. */
	public String getFileFromCfgJar(String name) {
		return readJarText(cfgJar(), name);
	}

	/** The text file of the jar named by the install setting section/key, or "". */
	public String getInfoFile(String jar, String section, String key) {
		return readJarText(jar, getKeyValueAsString(section, key, false));
	}

	/** The size of the files of the package of that name, or null when it has none or they can't be read. */
	public PackageInfo getPackageInfo(String name) {
		List<String> files = packageFiles(name);
		if (files.isEmpty())
			return null;
		try {
			long bytes = 0;
			for (String file : files)
				bytes += readJarFile(cfgJar(), file).length;
			return new PackageInfo(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private List<TabbyPanel> panels() {
		List<TabbyPanel> panels = new ArrayList<TabbyPanel>();
		for (Control control : getParent().getChildren())
			if (control instanceof TabbyPanel)
				panels.add((TabbyPanel) control);
		return panels;
	}

	private void showPanel(TabbyPanel panel) {
		((StackLayout) getParent().getLayout()).topControl = panel;
		getParent().layout();
	}

	private void record(Composite composite) {
		for (Control control : composite.getChildren()) {
			String key = (String) control.getData("saveKey");
			if (key != null && control instanceof Text) {
				panelData().put(key, ((Text) control).getText());
			} else if (key != null && control instanceof Table) {
				StringJoiner checked = new StringJoiner(",");
				for (TableItem item : ((Table) control).getItems())
					if (item.getChecked())
						checked.add(item.getText(0));
				panelData().put(key, checked.toString());
			} else if (control instanceof Composite) {
				record((Composite) control);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> panelData() {
		Map<String, Object> data = (Map<String, Object>) getShell().getData("panelData");
		if (data == null)
			getShell().setData("panelData", data = new LinkedHashMap<String, Object>());
		return data;
	}

	private File installerFile(String name) {
		return new File((String) getShell().getData("installerFolder"), name);
	}

	private IniFile settings(String name) {
		return new IniFile(installerFile(name).getPath());
	}

	private String cfgJar() {
		return getDevKeyValueAsString("Settings", "cfgJarFile");
	}

	/** The files of the package of that name: its comma-separated "files" list. */
	private List<String> packageFiles(String name) {
		List<String> files = new ArrayList<String>();
		for (Object section : getPkgSectionNames()) {
			String list = getPkgSectionValueAsString((String) section, "files");
			if (name.equals(getPkgSectionValueAsString((String) section, "name")) && list != null)
				for (String file : list.split(","))
					files.add(file.trim());
		}
		return files;
	}

	private String readJarText(String jar, String name) {
		try {
			return new String(readJarFile(jar, name), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private byte[] readJarFile(String jar, String name) throws IOException {
		try (URLClassLoader loader = new URLClassLoader(new URL[] { installerFile(jar).toURI().toURL() }, null);
				InputStream in = loader.getResourceAsStream(name)) {
			if (in == null)
				throw new FileNotFoundException(name + " in " + jar);
			return in.readAllBytes();
		}
	}
}
