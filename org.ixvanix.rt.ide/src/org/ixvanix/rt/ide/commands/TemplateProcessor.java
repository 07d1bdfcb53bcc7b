/*
 * Generates a project from a template by walking the entries of a TemplateData script and writing
 * each one under a target directory. doBuilding reads each entry's attributes to decide whether
 * macros are substituted in destination names, in file contents, or both. Plain file and directory
 * entries go to the recursive copys/copy pair, and zip entries go to ZipUtil with a
 * FilterdMacroFileRunner callback. Both paths skip a path when any exclude regex matches it and
 * require every include regex to match (for file and dir entries a folder is held to the excludes
 * only). A template path ending in .zip, which has no desc.xml, is unpacked as one zip entry. An IO
 * failure in one entry is logged and does not stop later entries.
 */
package org.ixvanix.rt.ide.commands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.rt.ide.commands.model.MacroConstants;
import org.ixvanix.rt.ide.commands.model.TemplateData;
import org.ixvanix.rt.ide.console.ConsoleManager;
import org.ixvanix.rt.ide.util.IOUtil;
import org.ixvanix.rt.ide.util.MacroUtil;
import org.ixvanix.rt.ide.util.ZipUtil;

public class TemplateProcessor {
	protected final Logger logger = LoggerFactory.getLogger(TemplateProcessor.class);

	/**
	 * Chunk size for the raw byte copy in the zip runner, used when text macros are off.
	 */
	public static final int BUFFER_SIZE = 8192;
	/**
	 * ANDed with the zip entry's extra value; a nonzero result marks the extracted file
	 * executable.
	 */
	public static final int EXEC_MASK = 64;
	
	public static final String FILEENTRY_TYPE_FILE = "file";
	public static final String FILEENTRY_TYPE_DIR  = "dir";
	public static final String FILEENTRY_TYPE_ZIP  = "zip";

	/**
	 * These attribute strings must match exactly; doBuilding ignores any other attribute and any
	 * null attribute.
	 */
	public static final String FILEENTRY_ATTR_MACRO_NAME = "macroName";
	public static final String FILEENTRY_ATTR_MACRO_TEXT = "macroText";

	private boolean validate = false;
	
	/**
	 * Called by ZipUtil for each archive entry. It returns false when the entry is filtered out,
	 * resolves outside targetDir, or fails to read or write (the error is logged), and true
	 * otherwise.
	 */
	private static class FilterdMacroFileRunner extends ZipUtil.AbstractRunner {
		private List<String> incFilters;
		private List<String> excFilters;
		private Map<String, String> macros;
		private String targetDir;
		private boolean applyMacroName;
		private boolean applyMacroText;
		
		public FilterdMacroFileRunner(List<String> includeFilters, List<String> excludeFilters, Map<String, String> macros, String targetDir, boolean applyMacroName, boolean applyMacroText) {
			this.incFilters = includeFilters;
			this.excFilters = excludeFilters;
			this.macros = macros;
			// The target directory is substituted once here, so every entry resolves under the
			// substituted directory and not the raw one.
			if (applyMacroName) {
				this.targetDir = MacroUtil.processMacro(targetDir, MacroConstants.NAMESPACE_TIZEN, macros);
			} else {
				this.targetDir = targetDir;
			}
			this.applyMacroName = applyMacroName;
			this.applyMacroText = applyMacroText;
		}

		@Override
		public boolean run(boolean isDirectory, InputStream ios, String filename, int extra) {
			// Filters are full-string regexes (String.matches), so "src/.*" matches "src/a.c" but
			// not "x/src/a.c"; excludes are checked before includes.
			if (excFilters != null) {
				for (String filter: excFilters) {
					if (filename.matches(filter)) {
						return false;
					}
				}
			}

			// every include filter has to match
			if (incFilters != null) {
				for (String filter: incFilters) {
					if (!filename.matches(filter)) {
						return false;
					}
				}
			}

			// Substitution happens after filtering, so the filters always see the archive's
			// original entry name.
			if (this.applyMacroName) {
				filename = MacroUtil.processMacro(filename, MacroConstants.NAMESPACE_TIZEN, macros);
			}
			
			File targetFile = new File(targetDir, filename);
			// A name such as "../x" normalizes to a path outside targetDir and is skipped before
			// anything is created.
			if (!isWithin(new File(targetDir), targetFile)) {
				return false;
			}

			if (isDirectory) {
				targetFile.mkdirs();
			} else {
				File targetFileHome = targetFile.getParentFile();
				// The parent is created here so a file entry can be written even when no directory
				// entry for its folder came before it.
				targetFileHome.mkdirs();
				OutputStream fs = null;
				try {
					fs = new FileOutputStream(targetFile);
					if (this.applyMacroText == false) {
						byte[] buffer = new byte[BUFFER_SIZE];
						int len = 0;
						while ((len = ios.read(buffer)) != -1) {
							fs.write(buffer, 0, len);
						}
					} else {
						MacroUtil.processMacro(ios, fs, MacroConstants.NAMESPACE_TIZEN, macros);
					}
				} catch (Exception e) {
					LoggerFactory.getLogger(TemplateProcessor.class).error(e.getMessage(), e);
					return false;
				} finally {
					IOUtil.tryClose(fs);
					// This sits in finally, so the flag is set even after a failed write; the
					// false argument applies it to all users, not only the owner.
					targetFile.setExecutable((extra & EXEC_MASK) != 0, false);
				}
			}

			return true;
		}

		/**
		 * Both paths are made absolute and normalized before Path.startsWith, which compares whole
		 * name elements, so "/t/ab" is not within "/t/a".
		 */
		private static boolean isWithin(File base, File file) {
			Path basePath = base.toPath().toAbsolutePath().normalize();
			Path filePath = file.toPath().toAbsolutePath().normalize();
			return filePath.startsWith(basePath);
		}
		
	}

	public boolean isValidate() {
		return validate;
	}

	/**
	 * Copies one file, creating its target folder. Filters match the full source path string, not a
	 * relative name; a filtered-out file is skipped with true, so the walk goes on. Without text
	 * macros, Files.copy keeps attributes and overwrites the target; with them, the content streams
	 * through MacroUtil and the result is true only for a nonzero return.
	 */
	private static boolean copy(File srcFile, File desFile, List<String> includeFilters, List<String> excludeFilters, Map<String, String> macros, boolean applyMacroName, boolean applyMacroText, IProgressMonitor monitor, ConsoleManager consoleManager) throws IOException {
		if (excludeFilters != null) {
			for (String filter: excludeFilters) {
				if (srcFile.toString().matches(filter)) {
					return true;
				}
			}
		}

		// every include filter has to match
		if (includeFilters != null) {
			for (String filter: includeFilters) {
				if (!srcFile.toString().matches(filter)) {
					return true;
				}
			}
		}

		String srcName = srcFile.toString();
		String desName = desFile.toString();
		if (applyMacroName) {
			desName = MacroUtil.processMacro(desName, macros);
		}

		Path srcPath = Paths.get(srcName);
		// Symbolic links are never copied; the false returned here makes the calling copys stop
		// and report this name as failed.
		if (Files.isSymbolicLink(srcPath)) {
			return false;
		}
		new File(desName).getParentFile().mkdirs();

		boolean result = false;
		if (applyMacroText == false) {
			Path desPath = Paths.get(desName);
			result = (Files.copy(srcPath, desPath, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING) != null);
		} else {
			FileInputStream ios = null;
			FileOutputStream fs = null;
			try {
				ios = new FileInputStream(srcFile);
				fs = new FileOutputStream(new File(desName));
				result = MacroUtil.processMacro(ios, fs, MacroConstants.NAMESPACE_TIZEN, macros) != 0;
			} finally {
				IOUtil.tryClose(fs);
				IOUtil.tryClose(ios);
			}
		}
		
		// The monitor advances one unit per file and shows the destination file name.
		if (monitor != null) {
			String name = desFile.getName();
			monitor.subTask(name);
			monitor.worked(1);
		}

		if (consoleManager != null) {
			consoleManager.println("Generate template success : " + desName);
		}

		return result;
	}

	/**
	 * Copies a directory tree. A directory matching an exclude filter is skipped with its subtree
	 * (true); include filters are left to the files, each filtered inside copy. Name macros are
	 * applied to this destination, then again to each child's full destination path. The first
	 * failing child ends the walk with false; a source with no children returns true.
	 */
	private static boolean copys(File srcFile, File desFile, List<String> includeFilters, List<String> excludeFilters, Map<String, String> macros, boolean applyMacroName, boolean applyMacroText, IProgressMonitor monitor, ConsoleManager consoleManager) throws IOException {
		if (excludeFilters != null) {
			for (String filter : excludeFilters) {
				if (srcFile.toString().matches(filter)) {
					return true;
				}
			}
		}

		String desName = desFile.toString();
		if (applyMacroName) {
			desName = MacroUtil.processMacro(desName, macros);
		}
		Path desPath = Paths.get(desName);
		boolean result = true;

		// listFiles returns null for a non-directory or an unreadable directory, so such a source
		// gives true without touching the destination.
		File[] tempFiles = srcFile.listFiles();
		if (tempFiles == null) {
			return result;
		}
		
		for (File file : tempFiles) {
			String name = file.getName();
			Path childDesPath = desPath.resolve(name);
			if (file.isFile()) {
				result = copy(file, childDesPath.toFile(), includeFilters, excludeFilters, macros, applyMacroName, applyMacroText, monitor, consoleManager);
			} else if (file.isDirectory()) {
				result = copys(file, childDesPath.toFile(), includeFilters, excludeFilters, macros, applyMacroName, applyMacroText, monitor, consoleManager);
			}
			if (!result) {
				if (consoleManager != null) {
					consoleManager.println("Generate template fail : " + name);
				}
				return result;
			}
		}
		return result;
	}


	/**
	 * Returns 1 only for a null script that is not a .zip template; otherwise it returns 0 even if
	 * some entries failed, because those failures only reach the logger and console.
	 */
	public static int doBuilding(TemplateData script, String templatePath, String targetPath, Map<String, String> map, IProgressMonitor monitor, ConsoleManager consoleManager, Logger logger) {
		// A .zip template holds no desc.xml: it is one zip entry, unpacked as it is into the target.
		if (script == null && templatePath.endsWith(".zip")) {
			script = new TemplateData();
			script.fileItems = List.of(new TemplateData.FileEntry(FILEENTRY_TYPE_ZIP, "", null, null));
		}
		if (script == null) {
			return 1;
		}

		boolean applyMacroName;
		boolean applyMacroText;

		File appPathFile = new File(targetPath);
		appPathFile.mkdirs();

		for (TemplateData.FileEntry entry: script.fileItems) {
			// The flags are reset for every entry so one entry's attributes never carry over to
			// the next.
			applyMacroName = false;
			applyMacroText = false;

			if (entry.attrs != null) {
				for (String attr: entry.attrs) {
					if (attr == null) {
						continue;
					}

					if (attr.equals(FILEENTRY_ATTR_MACRO_NAME)) {
						applyMacroName = true;
					} else if (attr.equals(FILEENTRY_ATTR_MACRO_TEXT)) {
						applyMacroText = true;
					}
				}
			}

			File entryPathFile = appPathFile;
			// With no dest, the entry's output lands directly in the target root.
			if (entry.dest != null && !entry.dest.isEmpty()) {
				entryPathFile = new File(appPathFile, entry.dest);
			}

			// A "file" entry copies its src into the dest folder under its own name, a "dir" entry
			// copies the src folder's contents into it; an entry with any other type is silently
			// ignored.
			if (entry.type.equals(FILEENTRY_TYPE_FILE)) {
				try {
					copy(new File(templatePath, entry.src), new File(entryPathFile, new File(entry.src).getName()), entry.includeFilters, entry.excludeFilters, map, applyMacroName, applyMacroText, monitor, consoleManager);
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			} else if (entry.type.equals(FILEENTRY_TYPE_DIR)) {
				try {
					copys(new File(templatePath, entry.src), entryPathFile, entry.includeFilters, entry.excludeFilters, map, applyMacroName, applyMacroText, monitor, consoleManager);
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			} else if (entry.type.equals(FILEENTRY_TYPE_ZIP)) {
				File zipFile = new File(templatePath, entry.src);
				try {
					// The runner holds this entry's filters, macro map and flags, so each zip
					// entry gets its own runner.
					ZipUtil.unzipWithFileAttr(
							zipFile.toString(), 
							new FilterdMacroFileRunner(
									entry.includeFilters, 
									entry.excludeFilters, 
									map, 
									entryPathFile.toString(), 
									applyMacroName, 
									applyMacroText
							), 
						monitor);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}

		return 0;
	}
}
