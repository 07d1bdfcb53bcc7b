/*
 * Build and Clean as the user runs them: the project selected in the Project Explorer, the
 * TizenRT commands executed through the handler service, the project builder running the board's
 * build spec in the build job. Also the rules these rest on: build.info after success only, the
 * spec question asked on the UI thread from the job, and no build on auto builds.
 */
package org.ixvanix.tests.build;

import static org.ixvanix.tests.build.BuildFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.ixvanix.rt.ide.Activator;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.rt.product.RtProjectNature;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test keeps its project in the field below so tearDown can delete it. Console checks look
 * only at the text after a mark taken before the command runs, because the TizenRT console is
 * shared across tests and still holds their output.
 */
public class BuildCommandsTest {
	private static final String CMD_BUILD = "org.ixvanix.rt.ide.commands.build";
	private static final String CMD_CLEAN = "org.ixvanix.rt.ide.commands.clean";

	private IProject project;

	@AfterEach
	void tearDown() throws Exception {
		// Waits for both manual and auto build jobs first, so the project is not deleted while a
		// build is still working on its files.
		waitForBuildJobs();
		if (project != null) {
			// The first true also deletes the contents on disk, so files that tee or touch wrote
			// outside the workspace API go too.
			project.delete(true, true, null);
		}
	}

	@Test
	void buildRunsSpecBuildCommandAndWritesBuildInfo() throws Exception {
		File toolchain = Files.createTempDirectory("toolchain").toFile();
		// The setting lines give the builder a toolchain path and an env.GREETING entry. The
		// spec's echo prints greeting=$GREETING and path=$PATH, so both values show in the console
		// only if they reach the shell's environment.
		project = createRtProject("rtBuild", BUILD_SPEC,
				"toolchain.path=" + toolchain + "\nenv.GREETING=hello\n");
		selectInExplorer(project);
		int mark = consoleText().length();

		executeCommand(CMD_BUILD);
		waitForBuildJobs();
		// Console text can arrive through the UI thread after the job has ended, so the loop keeps
		// dispatching events. (?s) lets the pattern match across newlines.
		runUntil(() -> consoleText().substring(mark).matches("(?s).*(SUCCEED|FAILED).*"));

		String console = consoleText().substring(mark);
		// ${BOARD} and ${OPTION} come from os/.buildSetting: b1 and opt1 turn
		// built-${BOARD}-${OPTION} into built-b1-opt1.
		assertTrue(console.contains("[Command] echo built-b1-opt1"), console);
		// The toolchain folder must lead PATH, followed by the separator, for example
		// /tmp/toolchain123:/usr/bin on Linux.
		assertTrue(console.contains("built-b1-opt1 greeting=hello path=" + toolchain + File.pathSeparator), console);
		assertTrue(console.contains("[STATUS] SUCCEED"), console);
		// out.txt is written by tee behind the workspace's back, so exists() only turns true if
		// the builder refreshed the project.
		assertTrue(project.getFile("out.txt").exists(), "project refreshed after the build");

		Properties buildInfo = new Properties();
		try (Reader reader = new FileReader(file(project, "build/output/build.info"))) {
			buildInfo.load(reader);
		}
		assertEquals(BOARD, buildInfo.getProperty("board"));
		assertEquals(OPTION, buildInfo.getProperty("option"));
	}

	@Test
	void failingBuildShowsFailedAndWritesNoBuildInfo() throws Exception {
		// The shell command becomes "echo about-to-fail; exit 3; echo ..." with the params
		// appended. It prints the marker and then ends with status 3.
		project = createRtProject("rtBuildFail", BUILD_SPEC.replace("command=\"echo\"",
				"command=\"echo about-to-fail; exit 3; echo\""), "");
		selectInExplorer(project);
		int mark = consoleText().length();

		executeCommand(CMD_BUILD);
		waitForBuildJobs();
		runUntil(() -> consoleText().substring(mark).matches("(?s).*(SUCCEED|FAILED).*"));

		String console = consoleText().substring(mark);
		assertTrue(console.contains("about-to-fail"), console);
		assertTrue(console.contains("[STATUS] FAILED"), console);
		assertFalse(file(project, "build/output/build.info").exists());
	}

	@Test
	void cleanRunsCleanOrDistcleanAsTickedAndRemembersTheChoice() throws Exception {
		project = createRtProject("rtClean", BUILD_SPEC, "");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Resets the remembered choice so the first dialog starts unticked, whatever earlier runs
		// stored.
		store.setValue("PREF_KEY_USE_DISTCLEAN", false);
		selectInExplorer(project);

		// First run: tick distclean.
		answerDialog(Messages.CleanHandler_ConfirmTitle, shell -> {
			press(findButton(shell, Messages.CleanHandler_UseDistClean), true);
			press(findButton(shell, IDialogConstants.OK_LABEL), true);
		});
		// The clean dialog is modal, so executeCommand returns only after it closes. The timer
		// runnable set up by answerDialog runs inside the dialog's own event loop and presses the
		// buttons there.
		executeCommand(CMD_CLEAN);
		waitForBuildJobs();
		assertTrue(file(project, "distcleaned").exists());
		assertFalse(file(project, "cleaned").exists());

		// Second run: the toggle starts ticked; untick it for a plain clean.
		boolean[] startedTicked = new boolean[1];
		answerDialog(Messages.CleanHandler_ConfirmTitle, shell -> {
			Button toggle = findButton(shell, Messages.CleanHandler_UseDistClean);
			// Records the toggle's state as the dialog opened, before this run changes it.
			startedTicked[0] = toggle.getSelection();
			press(toggle, false);
			press(findButton(shell, IDialogConstants.OK_LABEL), true);
		});
		executeCommand(CMD_CLEAN);
		waitForBuildJobs();
		assertTrue(startedTicked[0], "distclean choice remembered");
		assertTrue(file(project, "cleaned").exists());
		assertFalse(store.getBoolean("PREF_KEY_USE_DISTCLEAN"));
	}

	@Test
	void missingBoardSpecAsksOnTheUiThreadFromTheBuildJob() throws Exception {
		project = createRtProject("rtNoSpec", BUILD_SPEC, "");
		// Points the project at board nospec, which has no build/configs/nospec/.buildSpec.xml, so
		// the spec lookup fails and the Warning question is asked.
		write(project, "os/.buildSetting", "buildOption.board=nospec\nbuildOption.buildOption=" + OPTION + "\n");
		selectInExplorer(project);
		int mark = consoleText().length();
		boolean[] asked = new boolean[1];
		answerDialog("Warning", shell -> {
			asked[0] = true;
			press(findButton(shell, IDialogConstants.NO_LABEL), true);
		});

		executeCommand(CMD_BUILD);
		waitForBuildJobs();
		runUntil(() -> consoleText().substring(mark).contains("build spec"));

		assertTrue(asked[0]);
		assertTrue(consoleText().substring(mark).contains("Can not found xml file of build spec."));
		assertFalse(file(project, "build/output/build.info").exists());
	}

	@Test
	void natureAddsBuilderOnceAndAutoBuildsDoNotBuild() throws Exception {
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		// Keeps the workspace's own auto-build setting so the finally block can restore it.
		boolean autoBuilding = description.isAutoBuilding();
		description.setAutoBuilding(true);
		ResourcesPlugin.getWorkspace().setDescription(description);
		try {
			project = createRtProject("rtNature", BUILD_SPEC, "");
			// A second call on a project that createRtProject already made an RT project. The
			// counts below show it adds neither the nature nor the builder twice.
			RtProjectNature.makeRtProject(project, null);

			assertEquals(1, Arrays.stream(project.getDescription().getNatureIds())
					.filter(RtProjectNature.NATURE_ID::equals).count());
			ICommand[] builders = project.getDescription().getBuildSpec();
			assertEquals(1, builders.length);
			assertEquals("org.ixvanix.rt.ide.rtBuilder", builders[0].getBuilderName());

			// The refresh inside write is a resource change, and with auto building on it
			// schedules an auto build.
			write(project, "src/main.c", "int main(void) { return 0; }\n");
			waitForBuildJobs();
			// The spec's tee would create out.txt, so its absence shows the builder skipped the
			// auto build.
			assertFalse(file(project, "out.txt").exists(), "an auto build ran the build command");
		} finally {
			description.setAutoBuilding(autoBuilding);
			ResourcesPlugin.getWorkspace().setDescription(description);
		}
	}
}
