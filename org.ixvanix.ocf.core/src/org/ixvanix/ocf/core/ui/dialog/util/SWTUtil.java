/*
 * SWT helpers for code that may run off the UI thread: the shell to parent dialogs on, and running
 * a piece of UI code synchronously on the display's thread.
 */
package org.ixvanix.ocf.core.ui.dialog.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.ocf.core.util.EclipseResourceUtil;

public class SWTUtil {

	private SWTUtil() {
	}

	/**
	 * The display's active shell, or the workbench window's shell when no shell of this
	 * application has focus; null when neither exists. Must run on the UI thread.
	 */
	public static Shell getActiveShell() {
		Shell shell = Display.getDefault().getActiveShell();
		if (shell == null && EclipseResourceUtil.getWorkbenchWindow() != null) {
			shell = EclipseResourceUtil.getWorkbenchWindow().getShell();
		}
		return shell;
	}

	/**
	 * Runs the runnable at once on the UI thread, or waits for the UI thread to run it.
	 */
	public static void syncExec(Runnable runnable) {
		Display display = Display.getDefault();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}
}
