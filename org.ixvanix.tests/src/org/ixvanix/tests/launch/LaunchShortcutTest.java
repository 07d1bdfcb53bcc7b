/*
 * OpenOCD debug: the Debug As shortcut, taken from its extension as the workbench takes it,
 * on a built project whose board has a debug spec. It must ask for the .cfg file, save an OpenOCD
 * launch configuration with the server path and the expanded parameters and start the server (the
 * openocd stand-in runs a script that prints its arguments to the Console); without build.info,
 * or with the server missing, an error dialog shows and nothing is launched, also when the Project
 * Explorer selects another project that has a server.
 */
package org.ixvanix.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.ixvanix.rt.ide.Messages;
import org.ixvanix.tests.wizards.TemplateSdk;
import org.ixvanix.tests.wizards.Ui;
import org.junit.jupiter.api.Test;

public class LaunchShortcutTest {
	static final String TYPE = "ilg.gnuarmeclipse.debug.gdbjtag.openocd.launchConfigurationType";
	static final String ATTR = "ilg.gnuarmeclipse.debug.gdbjtag.openocd.";

	/** A project built for board myboard: build.info, the board's debug spec, a .cfg and the server. */
	static IProject builtProject(String name, String filter, boolean withServer) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		Path root = project.getLocation().toFile().toPath();
		TemplateSdk.write(root.resolve("build/output/build.info"), "board=myboard\noption=debug\n");
		String execute = "<params><param prefix=\"-s\" value=\"${SCRIPT_PATH}\"/><param prefix=\"-f\" value=\"${SCRIPT_FILE}\"/></params>";
		TemplateSdk.write(root.resolve("build/configs/myboard/.debugSpec.xml"), "<debugs><debug name=\"openocd debug\" type=\"openocd\">"
				+ "<execute command=\"${PROJECT_PATH}/build/tools/openocd\" os=\"linux\" bit=\"64\">" + execute + "</execute>"
				+ "<execute command=\"${PROJECT_PATH}/build/tools/openocd\" os=\"linux\" bit=\"32\">" + execute + "</execute>"
				+ "<options name=\"scriptfile\" type=\"file\" path=\"${PROJECT_PATH}/build/configs/${BOARD}/scripts\" filter=\"" + filter + "\"/>"
				+ "</debug></debugs>");
		TemplateSdk.write(root.resolve("build/configs/myboard/scripts/board.cfg"), "# board");
		if (withServer) {
			TemplateSdk.write(root.resolve("build/tools/openocd"), "#!/bin/sh\necho \"openocd stand-in args: $*\"\n");
			root.resolve("build/tools/openocd").toFile().setExecutable(true);
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/** Selects the project in the Project Explorer and runs Debug As > TizenRT OpenOCD Debugging on it. */
	static void debugAs(IProject project) throws Exception {
		debugAs(project, project);
	}

	/** With selected the Project Explorer's selection, runs the shortcut on project. */
	static void debugAs(IProject selected, IProject project) throws Exception {
		// as for a user, the workbench window is the active shell the launch's dialogs open on
		PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().forceActive();
		assertTrue(Ui.waitUntil(() -> Display.getDefault().getActiveShell() != null));
		IViewPart explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(IPageLayout.ID_PROJECT_EXPLORER);
		assertTrue(Ui.waitUntil(() -> {
			((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(selected));
			return selected.equals(explorer.getSite().getSelectionProvider().getSelection() instanceof StructuredSelection s
					? s.getFirstElement() : null);
		}));
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.debug.ui.launchShortcuts")) {
			if ("org.ixvanix.rt.ide.launch.shortcut".equals(e.getAttribute("id"))) {
				((ILaunchShortcut) e.createExecutableExtension("class")).launch(new StructuredSelection(project), "debug");
				return;
			}
		}
		throw new AssertionError("no launch shortcut");
	}

	static List<ILaunchConfiguration> configurations(IProject project) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		return Arrays.stream(manager.getLaunchConfigurations(manager.getLaunchConfigurationType(TYPE)))
				.filter(c -> {
					try {
						return project.getName().equals(c.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""));
					} catch (Exception e) {
						return false;
					}
				}).toList();
	}

	@Test
	public void debugAsAsksForCfgAndStartsServer() throws Exception {
		IProject project = builtProject("debugProject", "*.cfg", true);
		String root = project.getLocation().toString();
		// the Debug As menu of the Project Explorer lists shortcuts only for objects tagged launchable
		assertTrue(Platform.getAdapterManager().hasAdapter(project, "org.eclipse.debug.ui.actions.ILaunchable"),
				"Debug As is offered on a project");
		FileChooser chooser = new FileChooser(root + "/build/configs/myboard/scripts/board.cfg").start();
		Ui.DialogCloser closer = new Ui.DialogCloser().start();
		try {
			debugAs(project);
		} finally {
			closer.stop();
		}
		assertTrue(chooser.asked, "asks for the .cfg file");

		List<ILaunchConfiguration> configs = configurations(project);
		assertEquals(1, configs.size());
		ILaunchConfiguration config = configs.get(0);
		String args = "-s " + root + "/build/configs/myboard/scripts -f board.cfg";
		assertEquals(root + "/build/tools/openocd", config.getAttribute(ATTR + "gdbServerExecutable", ""));
		assertEquals(args, config.getAttribute(ATTR + "gdbServerOther", ""));

		ILaunch[] launch = new ILaunch[1];
		assertTrue(Ui.waitUntil(() -> {
			for (ILaunch l : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
				if (config.equals(l.getLaunchConfiguration()) && l.getProcesses().length > 0 && l.isTerminated()) {
					launch[0] = l;
				}
			}
			return launch[0] != null;
		}), "the server process runs");
		assertEquals(0, launch[0].getProcesses()[0].getExitValue());
		assertTrue(Ui.waitUntil(() -> DebugUITools.getConsole(launch[0].getProcesses()[0]) instanceof TextConsole c
				&& c.getDocument().get().contains("openocd stand-in args: " + args)), "the server output is in the Console");
	}

	@Test
	public void missingBuildInfoOrServerShowsErrorAndLaunchesNothing() throws Exception {
		IProject unbuilt = builtProject("unbuiltProject", "board.cfg", true);
		Files.delete(unbuilt.getLocation().toFile().toPath().resolve("build/output/build.info"));
		IProject noServer = builtProject("noServerProject", "board.cfg", false);
		int launches = DebugPlugin.getDefault().getLaunchManager().getLaunches().length;

		Ui.DialogCloser closer = new Ui.DialogCloser().start();
		try {
			debugAs(unbuilt);
			// with unbuilt (which has a server) selected, the spec and server still come from noServer
			debugAs(unbuilt, noServer);
		} finally {
			closer.stop();
		}
		assertEquals(2, closer.seen.size(), closer.seen.toString());
		assertTrue(closer.seen.get(0).contains(Messages.LaunchShortcut_NotFoundBuildInfo), closer.seen.get(0));
		assertTrue(closer.seen.get(1).contains(Messages.RtosDebug_ERROR_OPENOCD_NOT_EXIST), closer.seen.get(1));
		assertEquals(launches, DebugPlugin.getDefault().getLaunchManager().getLaunches().length);
		assertEquals(0, configurations(unbuilt).size() + configurations(noServer).size());
	}
}
