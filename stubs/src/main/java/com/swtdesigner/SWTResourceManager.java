/*
 * Stand-in for the outside SWTResourceManager class, which no package registry serves: a small
 * working replacement written from its callers, with only the members they use. Images, fonts and
 * colors are made once and kept for the life of the program.
 */
package com.swtdesigner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<String, Image> images = new HashMap<String, Image>();
	private static final Map<String, Font> fonts = new HashMap<String, Font>();
	private static final Map<String, Color> colors = new HashMap<String, Color>();

	/**
	 * The image resource at path, beside clazz or, with a leading '/', from the class path root;
	 * null when there is none.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null || image.isDisposed()) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				if (in == null)
					return null;
				image = new Image(Display.getCurrent(), in);
			} catch (IOException e) {
				return null;
			}
			images.put(key, image);
		}
		return image;
	}

	/**
	 * The font of that name, height and SWT style; an empty name means the display's default font.
	 */
	public static Font getFont(String name, int size, int style) {
		Display display = Display.getCurrent();
		if (name.length() == 0)
			name = display.getSystemFont().getFontData()[0].getName();
		String key = name + '|' + size + '|' + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(display, name, size, style);
			fonts.put(key, font);
		}
		return font;
	}

	public static Color getColor(int r, int g, int b) {
		String key = r + "," + g + "," + b;
		Color color = colors.get(key);
		if (color == null) {
			color = new Color(Display.getCurrent(), r, g, b);
			colors.put(key, color);
		}
		return color;
	}
}
