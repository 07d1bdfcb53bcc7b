/*
 * Test helpers for the TizenRT commands: makes a workspace project laid out like a TizenRT project
 * (boards and options under build/configs with build and flash specs of plain shell commands),
 * selects it in the Project Explorer, runs a command as the menu does, answers the dialogs the
 * command opens, and waits for the build jobs and the console.
 */
package org.ixvanix.tests.commands;

import static org.ixvanix.tests.wizards.Ui.find;
import static org.ixvanix.tests.wizards.Ui.waitUntil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;

public class CommandFixture {
	public static final String CMD = "org.ixvanix.rt.ide.commands.";
	/** Button ids of a MessageDialog question: the index of the button. */
	public static final int YES = 0, NO = 1;

	public static final String BUILD_SPEC = "<build><commands>\n"
			+ "<command name=\"configure\" path=\"${PROJECT_PATH}\" shellcmd=\"true\" command=\"mkdir -p os &amp;&amp; cp build/configs/${BOARD}/${OPTION}/defconfig os/.config &amp;&amp; echo configured ${BOARD}/${OPTION}\"/>\n"
			+ "<command name=\"menuconfig\" path=\"${PROJECT_PATH}\" shellcmd=\"true\" command=\"echo menuconfig ${BOARD} &gt; os/menuconfig.out\"/>\n"
			+ "<command name=\"build\" path=\"${PROJECT_PATH}\" shellcmd=\"true\" command=\"echo &quot;$PATH&quot; &gt; build.out\"/>\n"
			+ "</commands></build>\n";

	public static final String FLASH_SPEC = "<flash name=\"boardA\"><executors>"
			+ "<execute name=\"flash\" path=\"${PROJECT_PATH}\" command=\"printf %s &gt; ${PROJECT_PATH}/flash.out\"/>"
			+ "</executors><options><option>ALL</option><option>KERNEL</option></options></flash>\n";

	/**
	 * A project with boards boardA (options optX, optY, with both specs) and boardB (option o1),
	 * and build/configs/empty/x without a defconfig.
	 */
	public static IProject createProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		write(project, "build/configs/boardA/optX/defconfig", "CONFIG_X=y\n");
		write(project, "build/configs/boardA/optY/defconfig", "CONFIG_Y=y\n");
		write(project, "build/configs/boardB/o1/defconfig", "CONFIG_O1=y\n");
		new File(project.getLocation().toFile(), "build/configs/empty/x").mkdirs();
		write(project, "build/configs/boardA/.buildSpec.xml", BUILD_SPEC);
		write(project, "build/configs/boardA/.flashSpec.xml", FLASH_SPEC);
		new File(project.getLocation().toFile(), "apps").mkdirs();
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/** What the configure command leaves: os/.config and os/.buildSetting for boardA/optY. */
	public static void configured(IProject project) throws IOException {
		write(project, "os/.config", "CONFIG_Y=y\n");
		write(project, "os/.buildSetting", "buildOption.board=boardA\nbuildOption.buildOption=optY\n");
	}

	public static File file(IProject project, String path) {
		return new File(project.getLocation().toFile(), path);
	}

	public static void write(IProject project, String path, String text) throws IOException {
		File f = file(project, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text, StandardCharsets.UTF_8);
	}

	public static String read(IProject project, String path) throws IOException {
		return Files.readString(file(project, path).toPath(), StandardCharsets.UTF_8);
	}

	public static void select(IProject project) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
		page.activate(view);
		((ISetSelectionTarget) view).selectReveal(new StructuredSelection(project));
	}

	public static boolean isEnabled(String command) {
		Command c = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(CMD + command);
		return c.isEnabled();
	}

	/** Runs the command the way its menu entry does. */
	public static void execute(String command) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(CMD + command, null);
	}

	/** A pending answer to a dialog: seen gets the title once the dialog was handled. */
	public static class Watch {
		public final List<String> seen = new ArrayList<>();
		private boolean stopped;

		public void stop() {
			stopped = true;
		}
	}

	private static final List<Watch> watches = new ArrayList<>();

	/**
	 * Hands the next visible shell titled title to action once it opens.
	 */
	public static Watch onShell(String title, Consumer<Shell> action) {
		Watch watch = new Watch();
		watches.add(watch);
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		int[] tries = { 0 };
		poll[0] = () -> {
			if (watch.stopped) {
				return;
			}
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
					watch.seen.add(title);
					watch.stopped = true;
					action.accept(shell);
					return;
				}
			}
			if (++tries[0] < 600) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		return watch;
	}

	/** Ends every pending answer, so none reaches a later test's dialog. */
	public static void stopWatches() {
		for (Watch watch : watches) {
			watch.stop();
		}
		watches.clear();
	}


	/** The dialog button with the given IDialogConstants id. */
	public static Button button(Shell shell, int id) {
		for (Button b : find(shell, Button.class)) {
			if (Integer.valueOf(id).equals(b.getData())) {
				return b;
			}
		}
		throw new AssertionError("no button " + id);
	}

	public static void press(Shell shell, int id) {
		button(shell, id).notifyListeners(SWT.Selection, new Event());
	}

	public static void pressOk(Shell shell) {
		press(shell, IDialogConstants.OK_ID);
	}

	public static List<String> rows(Table table) {
		List<String> rows = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			rows.add(item.getText());
		}
		return rows;
	}

	/** Selects (or, with check, ticks or unticks) the row showing text, as a click does. */
	public static void click(Table table, String text, Boolean check) {
		for (TableItem item : table.getItems()) {
			if (item.getText().equals(text)) {
				Event event = new Event();
				event.item = item;
				if (check != null) {
					item.setChecked(check);
					event.detail = SWT.CHECK;
				} else {
					table.setSelection(item);
				}
				table.notifyListeners(SWT.Selection, event);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}


	public static boolean waitForBuildJobs() {
		return waitUntil(() -> Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD).length == 0);
	}

	/** The text of the TizenRT console ("" while it does not exist). */
	public static String console() {
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if ("TizenRT".equals(c.getName())) {
				return ((TextConsole) c).getDocument().get();
			}
		}
		return "";
	}
}
