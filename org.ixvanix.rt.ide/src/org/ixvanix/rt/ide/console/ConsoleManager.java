/*
 * Writes command output to the "TizenRT" console of the Console view, created on first use and
 * shared by every ConsoleManager. print/println with a style (SWT.BOLD, SWT.NORMAL, ...) and a
 * colour write through a stream of that look; the plain println uses the console's default look.
 * Callable from any thread.
 */
package org.ixvanix.rt.ide.console;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.ixvanix.rt.ide.util.ViewUtil;

public class ConsoleManager {
	public static final String CONSOLE_NAME = "TizenRT";

	private MessageConsole console;
	private MessageConsoleStream stream;
	private Map<String, MessageConsoleStream> styledStreams = new HashMap<>();

	/**
	 * @param show true to bring the console forward in the Console view
	 */
	public ConsoleManager(boolean show) {
		console = findConsole();
		stream = console.newMessageStream();
		if (show) {
			ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
		}
	}

	private static synchronized MessageConsole findConsole() {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		for (IConsole existing : manager.getConsoles()) {
			if (CONSOLE_NAME.equals(existing.getName()) && existing instanceof MessageConsole) {
				return (MessageConsole) existing;
			}
		}
		MessageConsole newConsole = new MessageConsole(CONSOLE_NAME, null);
		manager.addConsoles(new IConsole[] { newConsole });
		return newConsole;
	}

	public void println(String str) {
		stream.println(str);
	}

	public void print(String str, int style, Color color) {
		getStream(style, color).print(str);
	}

	public void println(String str, int style, Color color) {
		getStream(style, color).println(str);
	}

	/**
	 * The stream's look is set on the UI thread, because the console page redraws on that change.
	 */
	@SuppressWarnings("deprecation")
	private synchronized MessageConsoleStream getStream(int style, Color color) {
		String key = style + ":" + color;
		MessageConsoleStream styled = styledStreams.get(key);
		if (styled == null) {
			final MessageConsoleStream newStream = console.newMessageStream();
			Runnable setLook = () -> {
				newStream.setFontStyle(style);
				newStream.setColor(color);
			};
			if (Display.getCurrent() != null) {
				setLook.run();
			} else {
				ViewUtil.getDisplay().asyncExec(setLook);
			}
			styledStreams.put(key, newStream);
			styled = newStream;
		}
		return styled;
	}
}
