/*
 * Reads and writes the project's build/output/build.info file as Java properties with keys "board"
 * and "option". Both directions need an existing file: loading never creates defaults, and saving
 * replaces the whole file with just these two keys. A null project, a missing file or an I/O error
 * is reported as BuildInfoHandlingException.
 */
package org.ixvanix.rt.ide.meta;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.ixvanix.rt.ide.exception.BuildInfoHandlingException;

public class BuildInfoManager implements IMetaConstants {

	/**
	 * Private constructor; all members are static.
	 */
	private BuildInfoManager() {
	}

	public static BuildInfo loadBuildInfo(IProject project) throws BuildInfoHandlingException {
		if (project == null) {
			throw new BuildInfoHandlingException("Project is null");			
		}
		
		// E.g. project location "/ws/proj" resolves to "/ws/proj/build/output/build.info".
		String outputPath = project.getLocation().toString() + File.separator + PATH_BUILD_OUTPUT;

		File file = new File(outputPath, FILE_NAME_BUILD_INFO);
		if (file == null || !file.exists()) {
			throw new BuildInfoHandlingException("build.info file not exist : " + outputPath);
		}

		Properties props = new Properties();

		Reader reader = null;
		try {
			reader = new FileReader(file);
			props.load(reader);
		} catch (IOException e) {
			throw new BuildInfoHandlingException(e);
		} finally {
			if (reader != null) {
				try {
					// A failure while closing is ignored, so properties already loaded are still
					// returned.
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		// A key absent from the file yields null in the returned BuildInfo.
		String board = props.getProperty(PROP_NAME_BOARD);
		String option = props.getProperty(PROP_NAME_OPTION);

		BuildInfo buildInfo = new BuildInfo(board, option);
		return buildInfo;
	}

	public static void saveBuildInfo(IProject project, BuildInfo buildInfo) throws BuildInfoHandlingException {
		if (buildInfo == null) {
			throw new BuildInfoHandlingException("buildInfo is null");
		}
		// Delegates to the string overload, which does the project and file checks.
		saveBuildInfo(project, buildInfo.getBoard(), buildInfo.getOption());
	}
	
	public static void saveBuildInfo(IProject project, String board, String option) throws BuildInfoHandlingException {
		if (project == null) {
			throw new BuildInfoHandlingException("Project is null");			
		}
		String outputPath = project.getLocation().toString() + File.separator + PATH_BUILD_OUTPUT;

		File file = new File(outputPath, FILE_NAME_BUILD_INFO);
		// Saving never creates build.info; only an existing file is overwritten.
		if (file == null || !file.exists()) {
			throw new BuildInfoHandlingException("build.info file not exist : " + outputPath);
		}
		
		Properties buildInfo = new Properties();
		// Properties rejects null values with NullPointerException, so a null board or option
		// fails here rather than as BuildInfoHandlingException.
		buildInfo.setProperty(PROP_NAME_BOARD, board);
		buildInfo.setProperty(PROP_NAME_OPTION, option);
		
		FileWriter writer = null;
		try {
			// FileWriter truncates the file, and store writes the comment and a timestamp line
			// before the two keys.
			writer = new FileWriter(file);
			buildInfo.store(writer, PROP_COMMENT_BUILD_INFO);
		} catch (IOException ex) {
			throw new BuildInfoHandlingException(ex);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch(IOException ex) {}
			}
		}
	}
}
