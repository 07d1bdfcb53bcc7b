/*
 * Shows a short message in a small non-modal popup at the bottom right of the display, using the
 * platform's JFace notifications. The popup fades in, closes itself after a few seconds and never
 * takes the focus from the workbench.
 */
package org.ixvanix.ocf.core.ui.dialog;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.notifications.NotificationPopup;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class NotificationTrayPopup {

	/**
	 * How long the popup stays open, in milliseconds.
	 */
	private static final long DELAY = 5000;

	/**
	 * Width at which the message wraps, in pixels; the popup is at most 400 pixels wide.
	 */
	private static final int TEXT_WIDTH = 300;

	private NotificationTrayPopup() {
	}

	/**
	 * Must be called on the UI thread; returns as soon as the popup is open.
	 */
	public static void notify(String title, String message, NotificationIconType iconType) {
		Display display = Display.getDefault();
		Image image = null;
		if (iconType == NotificationIconType.INFO) {
			image = display.getSystemImage(SWT.ICON_INFORMATION);
		}
		NotificationPopup.forDisplay(display).title(title, true)
				.content(WidgetFactory.label(SWT.WRAP).text(message)
						.layoutData(GridDataFactory.fillDefaults().hint(TEXT_WIDTH, SWT.DEFAULT).create())::create)
				.titleImage(image).delay(DELAY).open();
	}
}
