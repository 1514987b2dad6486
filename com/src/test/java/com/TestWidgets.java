package com;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Widget;

/**
 * Finds widgets and clicks them as a person would, answering the modal message boxes they open.
 */
public class TestWidgets {

	/** Every control of that type below the parent, in creation order. */
	public static <T> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(all((Composite) child, type));
		}
		return found;
	}

	public static Button button(Composite parent, String text) {
		return all(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** Clicks the widget; see {@link #answer}. */
	public static String click(Widget widget, int answer) {
		return answer(widget.getDisplay(), answer, () -> widget.notifyListeners(SWT.MouseUp, new Event()));
	}

	/**
	 * Runs the action and answers a modal message box it opens with the button answer (SWT.OK,
	 * SWT.YES, SWT.NO).
	 * @return the message of the box, or null when none opened
	 */
	public static String answer(Display display, int answer, Runnable action) {
		String[] message = new String[1];
		Runnable answerBox = new Runnable() {
			public void run() {
				MessageBox box = (MessageBox) display.getData("org.eclipse.swt.internal.gtk.getModalDialog");
				if (box == null) {
					display.timerExec(50, this);
					return;
				}
				message[0] = box.getMessage();
				try {
					java.lang.reflect.Field handle = MessageBox.class.getDeclaredField("handle");
					handle.setAccessible(true);
					OS.g_signal_emit_by_name(handle.getLong(box), "response\0".getBytes(), answer);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		display.timerExec(50, answerBox);
		action.run();
		display.timerExec(-1, answerBox);
		return message[0];
	}
}
