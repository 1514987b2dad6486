/*
 * Looks up the panels' labels in the panels.messages bundle, which is loaded once when the class
 * is first used.
 */
package panels;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The panels' labels, from panels/messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "panels.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as !key! instead of throwing.
			return '!' + key + '!';
		}
	}
}
