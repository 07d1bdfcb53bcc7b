/*
 * Test helpers for driving the workbench: finds widgets of a type under a control, presses a
 * button by its label, spins the event loop until a condition holds, and closes the message
 * dialogs the code under test opens, noting their title and text.
 */
package org.ixvanix.tests.wizards;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class Ui {

	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	public static Button button(Shell shell, String label) {
		for (Button b : find(shell, Button.class)) {
			if (label.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	public static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Selects the row showing text, as a click does. */
	public static void selectRow(Table table, String text) {
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText().equals(text)) {
				table.setSelection(i);
				table.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Runs the event loop until the condition holds or a minute has passed. */
	public static boolean waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Closes every message dialog that opens while it runs, keeping "title: text" of each.
	 */
	public static class DialogCloser implements Runnable {
		public final List<String> seen = new ArrayList<>();
		private boolean stopped;

		public DialogCloser start() {
			Display.getCurrent().timerExec(100, this);
			return this;
		}

		public void stop() {
			stopped = true;
		}

		@Override
		public void run() {
			if (stopped) {
				return;
			}
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.getData() instanceof MessageDialog && !shell.isDisposed()) {
					String text = shell.getText() + ":";
					for (Label label : find(shell, Label.class)) {
						text += " " + label.getText();
					}
					seen.add(text.trim());
					((MessageDialog) shell.getData()).close();
				}
			}
			Display.getCurrent().timerExec(100, this);
		}
	}
}
