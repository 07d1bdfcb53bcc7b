/*
 * Kinds of icon a tray notification shows beside its title.
 */
package org.ixvanix.ocf.core.ui.dialog;

public enum NotificationIconType {
	INFO,
}
