package com.rkw;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ini file of [section] lines, each followed by its key=value lines. Lines starting with #
 * are comments. Sections and keys keep the order they were read or added in.
 */
public class IniFile {

	/** True when the file could be read. */
	public boolean fileFound = false;
	private File file;
	private Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * Reads the file. A Windows path (with \ separators) names the same file on this system.
	 * @param fileName
	 */
	public IniFile(String fileName) {
		file = new File(fileName.replace('\\', File.separatorChar));
		if (!file.isFile())
			return;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			Map<String, String> section = null;
			for (String line; (line = in.readLine()) != null; ) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = addSection(line.substring(1, line.length() - 1).trim());
				} else if (section != null && !line.startsWith("#") && line.indexOf('=') > 0) {
					int eq = line.indexOf('=');
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
			fileFound = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Object[] getSectionNames() {
		return sections.keySet().toArray();
	}

	/**
	 * @return the keys of the section, or null when there is no such section
	 */
	public Object[] getSectionKeys(String section) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.keySet().toArray();
	}

	/**
	 * @return the value of the key in the section, or null when either is missing
	 */
	public String getString(String section, Object key) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}

	public boolean sectionExists(String section) {
		return sections.containsKey(section);
	}

	/**
	 * Adds an empty section, or returns the one of that name.
	 */
	public Map<String, String> addSection(String section) {
		return sections.computeIfAbsent(section, name -> new LinkedHashMap<String, String>());
	}

	public void addValuePair(String section, String key, String value) {
		addSection(section).put(key, value);
	}

	public void removeValuePair(String section, String key) {
		Map<String, String> values = sections.get(section);
		if (values != null)
			values.remove(key);
	}

	/**
	 * Writes the header, then every section with its key=value lines.
	 */
	public void writeFile(String header) {
		writeFile(header, false);
	}

	/**
	 * @param makeFolders create the file's missing folders first
	 */
	public void writeFile(String header, boolean makeFolders) {
		if (makeFolders)
			file.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			out.write(header);
			for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
				out.write("\n[" + section.getKey() + "]\n");
				for (Map.Entry<String, String> pair : section.getValue().entrySet())
					out.write(pair.getKey() + "=" + pair.getValue() + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
