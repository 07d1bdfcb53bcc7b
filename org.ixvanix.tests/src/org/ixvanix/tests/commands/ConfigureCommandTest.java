/*
 * Configure, Build environment setting, Kernel configuration and Batch build (its configure half),
 * each run through its command as the TizenRT menu runs it, on a project whose board specs hold
 * plain shell commands; Configure and Build environment setting, always in the menu, also with no
 * project selected.
 */
package org.ixvanix.tests.commands;

import static org.ixvanix.tests.wizards.Ui.find;
import static org.ixvanix.tests.wizards.Ui.waitUntil;

import static org.ixvanix.tests.commands.CommandFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.ixvanix.rt.ide.util.ResourceUtil;
import org.ixvanix.rt.product.RtProjectNature;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test registers its dialog answers through onShell before calling execute. The commands open
 * modal dialogs, and execute returns only after those dialogs close.
 */
public class ConfigureCommandTest {
	private IProject project;

	@AfterEach
	public void tearDown() throws Exception {
		// Stops pending pollers first, so a watch this test never used cannot answer a dialog in a
		// later test.
		stopWatches();
		waitForBuildJobs();
		if (project != null) {
			project.delete(true, true, null);
		}
	}

	/** Picks board and option in the Configure dialog, noting the boards it listed. */
	private static Watch pick(String board, String option, List<String> boards) {
		// Table 0 lists boards and table 1 lists options. The board row is clicked before the
		// option row, and OK is pressed last.
		return onShell("Configure", shell -> {
			List<Table> tables = find(shell, Table.class);
			boards.addAll(rows(tables.get(0)));
			click(tables.get(0), board, null);
			click(tables.get(1), option, null);
			pressOk(shell);
		});
	}

	@Test
	public void configureWritesConfigAndBuildSetting() throws Exception {
		project = createProject("cfgProject");
		select(project);
		List<String> boards = new ArrayList<>();
		Watch dialog = pick("boardA", "optY", boards);

		execute("configure");

		assertEquals(List.of("Configure"), dialog.seen);
		// boardA and boardB are listed, but empty is not: its only option folder, x, has no
		// defconfig.
		assertEquals(List.of("boardA", "boardB"), boards);
		// The configure spec copies build/configs/boardA/optY/defconfig to os/.config.
		assertEquals("CONFIG_Y=y\n", read(project, "os/.config"));
		String setting = read(project, "os/.buildSetting");
		assertTrue(setting.contains("buildOption.board=boardA"), setting);
		assertTrue(setting.contains("buildOption.buildOption=optY"), setting);
		// Console output comes asynchronously, so the check polls instead of reading once.
		assertTrue(waitUntil(() -> console().contains("configured boardA/optY")), console());
		assertTrue(waitUntil(() -> console().contains("[STATUS] SUCCEED")), console());
	}

	@Test
	public void configureAsksBeforeOverwritingConfig() throws Exception {
		project = createProject("cfgOverwrite");
		configured(project);
		// An existing os/.config is what makes configure ask before overwriting.
		write(project, "os/.config", "OLD\n");
		select(project);

		// No: the Configure dialog never opens and the configuration stays.
		Watch question = onShell("Warning", shell -> press(shell, NO));
		// This Cancel answer is only a guard, so the test does not hang if the dialog opens
		// despite No. It is stopped right after so it cannot catch the Configure dialog in the Yes
		// half.
		Watch dialog = onShell("Configure", shell -> press(shell, IDialogConstants.CANCEL_ID));
		execute("configure");
		dialog.stop();
		assertEquals(List.of("Warning"), question.seen);
		assertEquals(List.of(), dialog.seen);
		assertEquals("OLD\n", read(project, "os/.config"));

		// Yes: the Configure dialog opens and the chosen option is configured.
		onShell("Warning", shell -> press(shell, YES));
		pick("boardA", "optX", new ArrayList<>());
		execute("configure");
		assertEquals("CONFIG_X=y\n", read(project, "os/.config"));
	}

	@Test
	public void configureAndEnvironmentSettingWithoutProjectDoNothing() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Closes editors without saving and clears the explorer selection, so getCurrentProject
		// returns null, as asserted.
		page.closeAllEditors(false);
		IViewPart explorer = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
		page.activate(explorer);
		((ISetSelectionTarget) explorer).selectReveal(StructuredSelection.EMPTY);
		assertNull(ResourceUtil.getCurrentProject());

		// The test passes as long as both commands return without throwing.
		execute("configure");
		execute("envSetting");
	}

	@Test
	public void kernelConfigRunsMenuconfigOnceConfigured() throws Exception {
		project = createProject("kcfgProject");
		select(project);
		// Kernel configuration stays disabled until os/.config and os/.buildSetting exist.
		assertFalse(isEnabled("kconfig"));

		configured(project);
		assertTrue(isEnabled("kconfig"));
		execute("kconfig");

		// The menuconfig spec echoes ${BOARD}, which configured set to boardA.
		assertEquals("menuconfig boardA\n", read(project, "os/menuconfig.out"));
	}

	@Test
	public void environmentSettingIsKeptAndReachesTheBuild() throws Exception {
		project = createProject("envProject");
		File toolchain = file(project, "toolchain/bin");
		toolchain.mkdirs();
		// The nature is needed so the build command has the project builder to run.
		RtProjectNature.makeRtProject(project, null);
		configured(project);
		select(project);
		boolean[] okWithMissingFolder = new boolean[1];
		onShell("Build Environment Setting", shell -> {
			Text text = find(shell, Text.class).get(0);
			text.setText(new File(toolchain, "missing").toString());
			// OK must be disabled while the text names a folder that does not exist.
			okWithMissingFolder[0] = button(shell, IDialogConstants.OK_ID).isEnabled();
			text.setText(toolchain.toString());
			pressOk(shell);
		});

		execute("envSetting");

		assertFalse(okWithMissingFolder[0]);
		// The board chosen by configure must survive the environment dialog writing
		// os/.buildSetting.
		String setting = read(project, "os/.buildSetting");
		assertTrue(setting.contains("buildOption.board=boardA"), setting);
		execute("build");
		assertTrue(waitForBuildJobs());
		// The build spec writes $PATH to build.out, so it must start with the chosen folder and
		// the separator, for example .../envProject/toolchain/bin:/usr/bin.
		assertTrue(read(project, "build.out").startsWith(toolchain.toString() + File.pathSeparator));
	}

	@Test
	public void batchBuildConfiguresThenBuilds() throws Exception {
		project = createProject("batchProject");
		RtProjectNature.makeRtProject(project, null);
		select(project);
		// Answers the Configure dialog that batch build opens before it builds.
		pick("boardA", "optY", new ArrayList<>());

		execute("batchBuild");

		assertEquals("CONFIG_Y=y\n", read(project, "os/.config"));
		assertTrue(waitForBuildJobs());
		assertTrue(file(project, "build.out").exists());
		assertTrue(read(project, "build/output/build.info").contains("optY"));
	}

	@Test
	public void batchBuildStopsWhenConfigureFails() throws Exception {
		project = createProject("batchFail");
		RtProjectNature.makeRtProject(project, null);
		// Configure now creates os/.config and then exits with status 3 before the cp runs.
		write(project, "build/configs/boardA/.buildSpec.xml", BUILD_SPEC.replace(
				"mkdir -p os &amp;&amp; cp", "mkdir -p os &amp;&amp; touch os/.config &amp;&amp; exit 3; cp"));
		select(project);
		pick("boardA", "optY", new ArrayList<>());

		execute("batchBuild");

		assertTrue(waitForBuildJobs());
		assertTrue(file(project, "os/.config").exists());
		// A failed configure writes no os/.buildSetting, and batch build goes no further: no
		// build.out and no build.info.
		assertFalse(file(project, "os/.buildSetting").exists());
		assertFalse(file(project, "build.out").exists());
		assertFalse(Files.exists(file(project, "build/output/build.info").toPath()));
	}
}
