/*
 * Builds an SDK folder for the wizard tests in a temporary directory and points the SDK setting
 * (system property rtide.sdk.path) at it: a project template folder whose desc.xml uses file, dir
 * and zip entries with filters and macros, a project template .zip, and an app template folder.
 */
package org.ixvanix.tests.wizards;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TemplateSdk {
	public static final String PROJECTS = "platforms/tizen-rt/templates/projects";
	public static final String APPS = "platforms/tizen-rt/templates/apps";

	public static void create(Path sdk) throws IOException {
		Path basic = sdk.resolve(PROJECTS).resolve("basic");
		write(basic.resolve("desc.xml"), "<template title=\"Basic project\">\n"
				+ "  <desc>A project with an os tree and one app</desc>\n"
				+ "  <file type=\"file\" src=\"README.txt\" attrs=\"macroText\"/>\n"
				+ "  <file type=\"dir\" src=\"os\" dest=\"os\"><filter exclude=\"*/private\"/></file>\n"
				+ "  <file type=\"zip\" src=\"apps.zip\" dest=\"apps\" attrs=\"macroText\"><filter exclude=\"*.bak\"/></file>\n"
				+ "</template>\n");
		write(basic.resolve("README.txt"), "Project at ${TIZEN.proj_path}");
		write(basic.resolve("os/Makefile"), "all:");
		write(basic.resolve("os/kernel/sched.c"), "int sched;");
		write(basic.resolve("os/private/key.c"), "secret");
		zip(basic.resolve("apps.zip"), "examples/hello.c", "/* ${TIZEN.proj_path} */", "examples/old.bak", "old");

		zip(sdk.resolve(PROJECTS).resolve("zipped.zip"), "os/Makefile", "all:", "build/configs/demo/defconfig",
				"CONFIG_DEMO=y");

		Path hello = sdk.resolve(APPS).resolve("hello");
		write(hello.resolve("desc.xml"), "<template title=\"Hello app\">\n"
				+ "  <desc>Prints hello</desc>\n"
				+ "  <file type=\"dir\" src=\"src\" attrs=\"macroName,macroText\"/>\n"
				+ "</template>\n");
		write(hello.resolve("src/${TIZEN.app_name}_main.c"),
				"${TIZEN.app_name} ${TIZEN.APP_NAME} ${TIZEN.app_title} ${TIZEN.app_path} ${TIZEN.proj_path}");
		write(hello.resolve("src/Make.defs"), "CONFIG_${TIZEN.APP_NAME}=y");

		System.setProperty("rtide.sdk.path", sdk.toString());
	}

	public static void write(Path file, String text) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/** Writes a zip of name/content pairs. */
	public static void zip(Path file, String... entries) throws IOException {
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes());
				zip.closeEntry();
			}
		}
	}
}
