/*
 * Board spec loading through MetaManager inside the workbench (so JAXB and the schemas are found
 * from the bundles): a valid spec of each kind loads, and a missing, an invalid and an unreadable
 * spec end in their own exceptions.
 */
package org.ixvanix.tests.build;

import static org.ixvanix.tests.build.BuildFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.ixvanix.rt.ide.exception.InvalidMetaException;
import org.ixvanix.rt.ide.exception.MetaLoadException;
import org.ixvanix.rt.ide.exception.MetaNotFoundException;
import org.ixvanix.rt.ide.meta.MetaManager;
import org.ixvanix.rt.product.meta.model.build.Build;
import org.ixvanix.rt.product.meta.model.build.Command;
import org.ixvanix.rt.product.meta.model.build.Param;
import org.ixvanix.rt.product.meta.model.debug.Debug;
import org.ixvanix.rt.product.meta.model.debug.Debugs;
import org.ixvanix.rt.product.meta.model.flash.Flash;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class MetaManagerTest {
	private IProject project;

	@AfterEach
	void tearDown() throws Exception {
		if (project != null) {
			project.delete(true, true, null);
		}
	}

	@Test
	void loadsValidSpecOfEachKind() throws Exception {
		project = createRtProject("rtMeta", BUILD_SPEC, "");
		write(project, "build/configs/" + BOARD + "/.flashSpec.xml", FLASH_SPEC);
		write(project, "build/configs/" + BOARD + "/.debugSpec.xml", DEBUG_SPEC);

		Build build = MetaManager.loadBuildMeta(project, BOARD);
		List<Command> commands = build.getCommands().getCommand();
		assertEquals(List.of("build", "clean", "distclean"), commands.stream().map(Command::getName).toList());
		assertEquals("true", commands.get(0).getShellcmd());
		assertEquals(List.of("built-${BOARD}-${OPTION}", "greeting=$GREETING", "path=$PATH",
				"| tee ${PROJECT_PATH}/out.txt"), commands.get(0).getContent().stream()
						.filter(Param.class::isInstance).map(p -> ((Param) p).getValue()).toList());

		Flash flash = MetaManager.loadFlashMeta(project, BOARD);
		assertEquals("flash", flash.getExecutors().getExecute().get(0).getName());
		assertEquals(List.of("ALL", "OS"), flash.getOptions().getOption());

		Debugs debugs = MetaManager.loadDebugMeta(project, BOARD);
		Debug debug = debugs.getDebug().get(0);
		assertEquals("openocd debug", debug.getName());
		assertEquals("*.cfg", debug.getOptions().getFilter());
		assertEquals("-f", debug.getExecute().get(0).getParams().getParam().get(1).getPrefix());
	}

	@Test
	void tellsMissingInvalidAndUnreadableSpecsApart() throws Exception {
		project = createRtProject("rtMetaBad", BUILD_SPEC, "");
		// Valid XML, but <command> lacks its required command attribute.
		write(project, "build/configs/bad/.buildSpec.xml",
				"<build><commands><command name=\"build\"/></commands></build>");
		// A flash spec of the wrong kind for the debug loader.
		write(project, "build/configs/bad/.debugSpec.xml", FLASH_SPEC);
		// A folder in place of the spec file cannot be read.
		assertTrue(file(project, "build/configs/dir/.flashSpec.xml").mkdirs());

		assertEquals(MetaNotFoundException.class, failureOf(() -> MetaManager.loadBuildMeta(project, "missing")));
		assertEquals(InvalidMetaException.class, failureOf(() -> MetaManager.loadBuildMeta(project, "bad")));
		assertEquals(InvalidMetaException.class, failureOf(() -> MetaManager.loadDebugMeta(project, "bad")));
		assertEquals(MetaLoadException.class, failureOf(() -> MetaManager.loadFlashMeta(project, "dir")));
	}

	private interface Load {
		void run() throws Exception;
	}

	private static Class<?> failureOf(Load load) {
		try {
			load.run();
			return null;
		} catch (Exception e) {
			return e.getClass();
		}
	}
}
