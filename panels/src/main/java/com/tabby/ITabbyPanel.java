package com.tabby;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel of the installer wizard.
 */
public interface ITabbyPanel {

	/** The name the panel passes to nextPanel. */
	String getPanelName();

	Composite getPanelComposite();

	/** Runs each time the wizard moves forward to the panel. */
	boolean panelInit();
}
