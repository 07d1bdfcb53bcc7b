/*
 * Shared set-up for the build tests: a workspace project with the RT nature and a board's spec
 * files, the project selected in the Project Explorer, commands run through the handler service,
 * the UI event loop kept running while jobs work, modal dialogs answered from timer runnables, and
 * the text of the TizenRT console.
 */
package org.ixvanix.tests.build;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.product.RtProjectNature;

class BuildFixture {
	static final String BOARD = "b1";
	static final String OPTION = "opt1";

	static final String BUILD_SPEC = "<build>\n<commands>\n"
			+ "<command name=\"build\" command=\"echo\" shellcmd=\"true\">"
			+ "<param>built-${BOARD}-${OPTION}</param><param>greeting=$GREETING</param>"
			+ "<param>path=$PATH</param><param>| tee ${PROJECT_PATH}/out.txt</param></command>\n"
			+ "<command name=\"clean\" command=\"touch ${PROJECT_PATH}/cleaned\" shellcmd=\"true\"/>\n"
			+ "<command name=\"distclean\" command=\"touch ${PROJECT_PATH}/distcleaned\" shellcmd=\"true\"/>\n"
			+ "</commands>\n</build>\n";

	static final String FLASH_SPEC = "<flash name=\"b1\">\n<executors>"
			+ "<execute name=\"flash\" command=\"echo flash\" path=\"${PROJECT_PATH}\" os=\"linux\" bit=\"64\"/>"
			+ "</executors>\n<options><option>ALL</option><option>OS</option></options>\n</flash>\n";

	static final String DEBUG_SPEC = "<debugs>\n<debug name=\"openocd debug\" type=\"openocd\">\n"
			+ "<execute command=\"${PROJECT_PATH}/server.sh\" os=\"linux\" bit=\"64\"><params>"
			+ "<param prefix=\"-s\" value=\"${SCRIPT_PATH}\"/><param prefix=\"-f\" value=\"${SCRIPT_FILE}\"/>"
			+ "</params></execute>\n"
			+ "<options name=\"scriptfile\" type=\"file\" path=\"${PROJECT_PATH}/scripts\" filter=\"*.cfg\"/>\n"
			+ "</debug>\n</debugs>\n";

	/**
	 * A configured RT project: os/.config, os/.buildSetting naming BOARD/OPTION and the given
	 * setting lines, and BOARD's build spec.
	 */
	static IProject createRtProject(String name, String buildSpec, String settingLines) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		RtProjectNature.makeRtProject(project, null);
		write(project, "os/.config", "CONFIG_TEST=y\n");
		write(project, "os/.buildSetting", "buildOption.board=" + BOARD + "\nbuildOption.buildOption=" + OPTION
				+ "\n" + settingLines);
		write(project, "build/configs/" + BOARD + "/.buildSpec.xml", buildSpec);
		return project;
	}

	static File write(IProject project, String path, String text) throws IOException, CoreException {
		File file = new File(project.getLocation().toFile(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return file;
	}

	static File file(IProject project, String path) {
		return new File(project.getLocation().toFile(), path);
	}

	/**
	 * Selects the project in the Project Explorer and makes the explorer the active part, as a user
	 * does before choosing a command.
	 */
	static void selectInExplorer(IProject project) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
		page.activate(view);
		runUntil(() -> {
			((ISetSelectionTarget) view).selectReveal(new StructuredSelection(project));
			return !view.getSite().getSelectionProvider().getSelection().isEmpty();
		});
	}

	static void executeCommand(String commandId) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
	}

	/**
	 * Keeps the UI event loop running until done holds, so jobs that need the UI thread (dialogs,
	 * console updates) can finish.
	 */
	static void runUntil(BooleanSupplier done) {
		Display display = Display.getCurrent();
		long giveUp = System.currentTimeMillis() + 120_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > giveUp) {
				fail("condition not reached");
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	static void waitForBuildJobs() {
		runUntil(() -> Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD).length == 0
				&& Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length == 0);
	}

	/**
	 * Answers the next dialog titled title once it shows, from a timer runnable of the UI thread.
	 */
	static void answerDialog(String title, Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
					answer.accept(shell);
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
	}

	static Button findButton(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = findButton((Composite) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void press(Button button, boolean selection) {
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	static String consoleText() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (ConsoleManager.CONSOLE_NAME.equals(console.getName())) {
				return ((TextConsole) console).getDocument().get();
			}
		}
		return "";
	}
}
