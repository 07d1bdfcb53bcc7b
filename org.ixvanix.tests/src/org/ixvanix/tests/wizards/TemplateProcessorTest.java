/*
 * The template rules both wizards rest on, run through TemplateData.read and
 * TemplateProcessor.doBuilding as the template commands run them: include/exclude filters and name
 * and content macros for file, dir and zip entries, and zip entries that point outside the target.
 */
package org.ixvanix.tests.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.ixvanix.rt.ide.commands.TemplateProcessor;
import org.ixvanix.rt.ide.commands.model.TemplateData;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * Each test builds a template in its own temporary folder, runs it through build, and checks the
 * files under target.
 */
public class TemplateProcessorTest {
	/**
	 * Only these two macros are given, so any other ${...} in a template, such as ${OTHER}, is
	 * left as written.
	 */
	static final Map<String, String> MACROS = Map.of("TIZEN.app_name", "app", "TIZEN.APP_NAME", "APP");

	Path dir;

	@BeforeEach
	void makeDir() throws Exception {
		// A fresh folder is made for each test, so both tests can use the names t and target.
		dir = Files.createTempDirectory("template");
	}

	/**
	 * This reads desc.xml from the template's root and builds into target with MACROS; the tests
	 * expect a result of 0.
	 */
	int build(Path template, Path target) {
		TemplateData data = TemplateData.read(template.toString(), template.resolve("desc.xml").toFile());
		return TemplateProcessor.doBuilding(data, template.toString(), target.toString(), MACROS, null, null,
				LoggerFactory.getLogger(TemplateProcessorTest.class));
	}

	@Test
	public void fileAndDirEntriesFilterAndMacro() throws Exception {
		Path t = dir.resolve("t");
		TemplateSdk.write(t.resolve("desc.xml"), "<template title=\"t\">\n"
				+ "<file type=\"dir\" src=\"src\" dest=\"out\" attrs=\"macroName\"><filter include=\"*.c\"/><filter exclude=\"*/skip\"/></file>\n"
				+ "<file type=\"file\" src=\"one/${TIZEN.app_name}.h\" dest=\"inc\" attrs=\"macroName,macroText\"/>\n"
				+ "</template>");
		// Each file holds its own name as its text.
		for (String name : new String[] { "a.c", "a.h", "deep/b.c", "skip/c.c", "${TIZEN.app_name}_x.c" }) {
			TemplateSdk.write(t.resolve("src").resolve(name), name);
		}
		Files.createDirectories(t.resolve("src/empty"));
		TemplateSdk.write(t.resolve("one/${TIZEN.app_name}.h"), "#define ${TIZEN.APP_NAME} ${OTHER}");
		Path target = dir.resolve("target");

		assertEquals(0, build(t, target));
		assertTrue(Files.exists(target.resolve("out/a.c")));
		assertTrue(Files.exists(target.resolve("out/deep/b.c")), "a folder is not held to the include filter");
		// src/${TIZEN.app_name}_x.c becomes app_x.c through macroName on the dir entry.
		assertTrue(Files.exists(target.resolve("out/app_x.c")));
		assertFalse(Files.exists(target.resolve("out/a.h")), "not included");
		assertFalse(Files.exists(target.resolve("out/skip")), "excluded folder");
		// one/${TIZEN.app_name}.h goes into inc as app.h; inside it ${TIZEN.APP_NAME} becomes APP
		// and ${OTHER} stays.
		assertEquals("#define APP ${OTHER}", Files.readString(target.resolve("inc/app.h")));
	}

	@Test
	public void zipEntriesFilterMacroAndStayInsideTarget() throws Exception {
		Path t = dir.resolve("t");
		TemplateSdk.write(t.resolve("desc.xml"), "<template title=\"t\">\n"
				+ "<file type=\"zip\" src=\"z.zip\" dest=\"apps\" attrs=\"macroName,macroText\"><filter include=\"*.c\"/></file>\n"
				+ "</template>");
		TemplateSdk.zip(t.resolve("z.zip"), "${TIZEN.app_name}/main.c", "int ${TIZEN.app_name}_main;",
				"${TIZEN.app_name}/notes.txt", "notes", "../../evil.c", "evil");
		Path target = dir.resolve("target");

		assertEquals(0, build(t, target));
		// The entry ${TIZEN.app_name}/main.c lands at apps/app/main.c, with both its name and its
		// text replaced.
		assertEquals("int app_main;", Files.readString(target.resolve("apps/app/main.c")));
		assertFalse(Files.exists(target.resolve("apps/app/notes.txt")), "not included");
		assertFalse(Files.exists(dir.resolve("evil.c")), "an entry outside the target is refused");
	}
}
