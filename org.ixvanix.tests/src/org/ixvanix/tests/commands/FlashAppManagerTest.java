/*
 * Flash (enabled by build.info, option picked in FlashOptionDialog, flash command
 * run in a job) and App manager (apps/app.desc shown in AppManagerDialog, saved on OK only), each
 * run through its command as the TizenRT menu runs it.
 */
package org.ixvanix.tests.commands;

import static org.ixvanix.tests.wizards.Ui.find;
import static org.ixvanix.tests.wizards.Ui.waitUntil;

import static org.ixvanix.tests.commands.CommandFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.ide.commands.ui.FlashOptionDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test that makes a project keeps it in this field so tearDown can delete it. Each dialog is
 * answered by a handler passed to onShell, which is registered before the execute call that opens
 * that dialog.
 */
public class FlashAppManagerTest {
	/**
	 * Two app lines in braces, six comma-separated fields each, ending in CRLF. The tests flip the
	 * fourth field between y and n. The wifi description holds escaped quotes, so the tests can
	 * check that these escapes survive a write-back.
	 */
	private static final String APP_DESC = "{hello, hello_main, CONFIG_EXAMPLES_HELLO, y, y, \"Hello world\"}\r\n"
			+ "{wifi, wifi_main, CONFIG_EXAMPLES_WIFI, n, y, \"Wi-Fi \\\"test\\\"\"}\r\n";

	/**
	 * Stays null in the FlashOptionDialog test, which creates no project, so tearDown skips the
	 * delete there.
	 */
	private IProject project;

	@AfterEach
	public void tearDown() throws Exception {
		// Dialog handlers are stopped and build jobs waited for before the project is deleted, so
		// the delete does not overlap a running command.
		stopWatches();
		waitForBuildJobs();
		if (project != null) {
			// The first true forces the delete even if the workspace is out of sync, and the
			// second true also removes the contents on disk.
			project.delete(true, true, null);
		}
	}

	@Test
	public void flashRunsTheChosenOption() throws Exception {
		project = createProject("flashProject");
		configured(project);
		select(project);
		// Flash is only enabled once build/output/build.info exists; the board and option lines
		// written next are enough to enable it.
		assertFalse(isEnabled("flash"));
		write(project, "build/output/build.info", "board=boardA\noption=optY\n");
		assertTrue(isEnabled("flash"));

		// Cancel flashes nothing.
		Watch cancel = onShell("Flash", shell -> press(shell, IDialogConstants.CANCEL_ID));
		execute("flash");
		assertTrue(waitForBuildJobs());
		// The handler saw the Flash shell exactly once, so the dialog did open, and Cancel led to
		// no flash.out.
		assertEquals(List.of("Flash"), cancel.seen);
		assertFalse(file(project, "flash.out").exists());

		// The lambda can only capture effectively final locals, so a one-element array carries the
		// list text out of it.
		String[] listed = new String[1];
		onShell("Flash", shell -> {
			org.eclipse.swt.widgets.List list = find(shell, org.eclipse.swt.widgets.List.class).get(0);
			listed[0] = String.join(",", list.getItems());
			// In SWT, a select call made from code fires no Selection event, so one is sent by
			// hand for the dialog to record the chosen option.
			list.select(1);
			list.notifyListeners(SWT.Selection, new Event());
			pressOk(shell);
		});
		execute("flash");
		assertTrue(waitForBuildJobs());
		assertEquals("ALL,KERNEL", listed[0]);
		// The options listed are ALL and KERNEL, so index 1 is KERNEL, and the flash job writes
		// that option to flash.out.
		assertEquals("KERNEL", read(project, "flash.out"));
		// Console output can arrive after the job has finished, so it is polled; the second
		// argument is the failure message.
		assertTrue(waitUntil(() -> console().contains("flash.out KERNEL")), console());
	}

	@Test
	public void flashOptionDialogWithoutOptionsCannotConfirm() {
		// Display.getCurrent is only non-null on the UI thread. With setBlockOnOpen(false), open
		// returns at once, so the shell can be inspected; finally closes it even if an assertion
		// fails.
		FlashOptionDialog dialog = new FlashOptionDialog(Display.getCurrent().getActiveShell(), null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertFalse(button(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
			assertNull(dialog.getOption());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void appManagerStoresEnableFlagsAndEntryPointOnOk() throws Exception {
		project = createProject("appProject");
		configured(project);
		write(project, "apps/app.desc", APP_DESC);
		select(project);
		assertTrue(isEnabled("appManager"));

		// A description without key="value" lines: only the enable flag changes.
		List<String> rows = new ArrayList<>();
		onShell("App Manager", shell -> {
			Table table = find(shell, Table.class).get(0);
			rows.addAll(rows(table));
			// In these tests, a Boolean ticks or unticks a row, and null only selects it.
			click(table, "hello", false);
			pressOk(shell);
		});
		execute("appManager");
		assertEquals(List.of("hello", "wifi"), rows);
		// With no entry point, the file starts with just the empty line that otherwise follows
		// USER_ENTRYPOINT. Hello's fourth field goes from y to n, and every other byte stays the
		// same.
		assertEquals("\r\n" + APP_DESC.replace("HELLO, y", "HELLO, n"), read(project, "apps/app.desc"));

		onShell("App Manager", shell -> {
			Table table = find(shell, Table.class).get(0);
			click(table, "wifi", true);
			// Wifi is ticked and then selected, so the entry-point button acts on it.
			click(table, "wifi", null);
			pressLabel(shell, Messages.AppManagerDialog_btnNewButton_text);
			pressOk(shell);
		});
		execute("appManager");
		String stored = read(project, "apps/app.desc");
		// The entry point is wifi_main, the second field of the wifi line. The wifi line's flag
		// turns from n to y, and its escaped quotes are kept.
		assertTrue(stored.startsWith("USER_ENTRYPOINT=\"wifi_main\"\r\n"), stored);
		assertTrue(stored.contains("{wifi, wifi_main, CONFIG_EXAMPLES_WIFI, y, y, \"Wi-Fi \\\"test\\\"\"}"), stored);
	}

	@Test
	public void appManagerCancelLeavesFileUnchanged() throws Exception {
		project = createProject("appCancel");
		configured(project);
		// The file already has the form that the dialog writes, so exact equality after Cancel
		// shows that neither the tick nor the entry point was saved.
		String desc = "USER_ENTRYPOINT=\"hello_main\"\r\n\r\n" + APP_DESC;
		write(project, "apps/app.desc", desc);
		select(project);

		onShell("App Manager", shell -> {
			Table table = find(shell, Table.class).get(0);
			click(table, "wifi", true);
			click(table, "wifi", null);
			pressLabel(shell, Messages.AppManagerDialog_btnNewButton_text);
			press(shell, IDialogConstants.CANCEL_ID);
		});
		execute("appManager");

		assertEquals(desc, read(project, "apps/app.desc"));
	}

	@Test
	public void appManagerSetsTheTickedRowAndKeepsGrayRowsOff() throws Exception {
		project = createProject("appTicks");
		configured(project);
		// Both flag fields are n on this line.
		String gray = "{gray, gray_main, CONFIG_GRAY, n, n, \"Not selectable\"}\r\n";
		write(project, "apps/app.desc", APP_DESC + gray);
		select(project);

		// Ticking the gray row leaves it off; ticking wifi while gray is selected makes wifi the entry.
		onShell("App Manager", shell -> {
			Table table = find(shell, Table.class).get(0);
			click(table, "gray", true);
			click(table, "gray", null);
			click(table, "wifi", true);
			pressLabel(shell, Messages.AppManagerDialog_btnNewButton_text);
			pressOk(shell);
		});
		execute("appManager");
		// Expected result: the wifi entry point, wifi's flag set to y, hello unchanged, and the
		// gray line appended last, still n, n.
		assertEquals("USER_ENTRYPOINT=\"wifi_main\"\r\n\r\n" + APP_DESC.replace("WIFI, n", "WIFI, y") + gray,
				read(project, "apps/app.desc"));
	}

	@Test
	public void appManagerKeepsEscapedValuesAndSkipsShortBlocks() throws Exception {
		project = createProject("appValues");
		configured(project);
		// In the file, this is SDK_DIR with escaped backslashes and quotes. It comes first and is
		// followed by a blank line.
		String setting = "SDK_DIR=\"C:\\\\sdk \\\"v2\\\"\"\r\n\r\n";
		// The broken line has only two fields, so it is not listed as a row, and the saved file
		// leaves it out.
		write(project, "apps/app.desc", setting + "{broken, broken_main}\r\n" + APP_DESC);
		select(project);

		List<String> rows = new ArrayList<>();
		onShell("App Manager", shell -> {
			rows.addAll(rows(find(shell, Table.class).get(0)));
			pressOk(shell);
		});
		execute("appManager");
		assertEquals(List.of("hello", "wifi"), rows);
		// OK with no changes writes back the setting and both apps, without the short line.
		assertEquals(setting + APP_DESC, read(project, "apps/app.desc"));
	}

	/** The button labelled text. */
	private static void pressLabel(Shell shell, String text) {
		// The first button whose text matches is clicked by sending it a Selection event. If no
		// button matches, an AssertionError fails the test.
		for (Button b : find(shell, Button.class)) {
			if (text.equals(b.getText())) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
