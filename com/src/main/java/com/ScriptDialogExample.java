package com;

import org.eclipse.swt.widgets.Display;

/**
 * Does the host program's part: opens the script dialog and prints what open returned.
 */
public class ScriptDialogExample {

	public static void main(String[] args) {
		Display display = new Display();
		System.out.println(new ScriptDialog(display).open(display));
		display.dispose();
	}
}
