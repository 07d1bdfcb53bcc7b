/*
 * Answers the GTK file chooser that SWT's FileDialog opens (a native dialog, so no SWT shell can be
 * driven): from a timer on the UI thread it finds the chooser among the GTK toplevels, selects the
 * given file and accepts. Works through SWT's internal GTK bindings by reflection.
 */
package org.ixvanix.tests.launch;

import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Display;

public class FileChooser implements Runnable {
	private static final int GTK_RESPONSE_ACCEPT = -3;
	private static final Class<?> L = long.class;
	private final String file;
	/** Set once the chooser was seen. */
	public boolean asked;

	public FileChooser(String file) {
		this.file = file;
	}

	public FileChooser start() {
		Display.getCurrent().timerExec(200, this);
		return this;
	}

	private static Object call(String cls, String name, Class<?>[] types, Object... args) throws Exception {
		Class<?> c = Class.forName("org.eclipse.swt.internal." + cls, true, Display.class.getClassLoader());
		return c.getMethod(name, types).invoke(null, args);
	}

	private static String string(long pointer) throws Exception {
		if (pointer == 0) {
			return null;
		}
		byte[] bytes = new byte[(Integer) call("C", "strlen", new Class<?>[] { L }, pointer)];
		call("C", "memmove", new Class<?>[] { byte[].class, L, L }, bytes, pointer, (long) bytes.length);
		return new String(bytes);
	}

	@Override
	public void run() {
		try {
			long list = (Long) call("gtk.GTK", "gtk_window_list_toplevels", new Class<?>[0]);
			long chooser = 0;
			for (int i = 0; i < (Integer) call("gtk.OS", "g_list_length", new Class<?>[] { L }, list); i++) {
				long window = (Long) call("gtk.OS", "g_list_nth_data", new Class<?>[] { L, int.class }, list, i);
				if ("GtkFileChooserDialog".equals(string((Long) call("gtk.OS", "G_OBJECT_TYPE_NAME", new Class<?>[] { L }, window)))
						&& (Boolean) call("gtk.GTK", "gtk_widget_get_visible", new Class<?>[] { L }, window)) {
					chooser = window;
				}
			}
			if (chooser == 0) {
				Display.getCurrent().timerExec(200, this);
				return;
			}
			asked = true;
			if (!file.equals(string((Long) call("gtk3.GTK3", "gtk_file_chooser_get_filename", new Class<?>[] { L }, chooser)))) {
				call("gtk3.GTK3", "gtk_file_chooser_set_uri", new Class<?>[] { L, byte[].class }, chooser, ("file://" + file + "\0").getBytes());
				Display.getCurrent().timerExec(200, this);
				return;
			}
			call("gtk.OS", "g_signal_emit_by_name", new Class<?>[] { L, byte[].class, L }, chooser, "response\0".getBytes(),
					(long) GTK_RESPONSE_ACCEPT);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
