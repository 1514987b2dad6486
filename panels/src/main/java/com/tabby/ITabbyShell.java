package com.tabby;

import org.eclipse.swt.widgets.Display;

/**
 * A window of the installer that runs until it is closed.
 */
public interface ITabbyShell {

	void openShell(Display display);
}
