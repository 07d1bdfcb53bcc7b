/*
 * Extracts zip archive entries by handing each one to a Runner callback as a directory flag, a
 * content stream, a name and a mode value. unzip streams entries through ZipInputStream and always
 * passes 0 as the mode, while unzipWithFileAttr reads the archive through Apache Commons Compress
 * and passes each entry's Unix mode. FileRunner writes entries beneath a target directory, refuses
 * names that resolve outside it, and sets the execute bit from the mode. Neither loop checks the
 * Runner's return value, so a refused or failed entry does not stop extraction.
 */
package org.ixvanix.rt.ide.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil {

	private static final Logger logger = LoggerFactory.getLogger(ZipUtil.class);
	private static final int BUFFER_SIZE = 2048;
	/**
	 * This is the owner execute bit of a Unix mode, and it is tested against the entry's mode
	 * value.
	 */
	private static final int EXEC_MASK = 64;// 0100

	public interface Runner {
		public boolean run(boolean isDirectory, InputStream ios,
				String filename, int extra);
	}

	public abstract static class AbstractRunner implements Runner {

		/**
		 * Copies in 2048-byte chunks until end of stream, then flushes. An IOException is logged and
		 * yields false instead of propagating, and neither stream is closed here.
		 */
		protected static boolean writeStream(InputStream zis,
				OutputStream targetStream) {
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int len = 0;
				while ((len = zis.read(buffer)) != -1) {
					if (len > 0) {
						targetStream.write(buffer, 0, len);
					}
				}
				targetStream.flush();
				return true;

			} catch (IOException e) {
				logger.error(e.getMessage());
			}
			return false;
		}
	}

	public static class FileRunner extends AbstractRunner {
		private String targetDir;
		private boolean fileNameToLowerCase;

		public FileRunner(String targetDir, boolean fileNameToLowerCase) {
			this.targetDir = targetDir;
			this.fileNameToLowerCase = fileNameToLowerCase;
		}

		@Override
		public boolean run(boolean isDirectory, InputStream ios,
				String filename, int extra) {

			// Lowercasing happens before the containment check, so the check applies to the name
			// that is actually written.
			if (fileNameToLowerCase) {
				filename = filename.toLowerCase();
			}

			File targetFile = new File(targetDir, filename);

			// reject entries that would resolve outside the target directory
			try {
				String basePath = new File(targetDir == null ? "" : targetDir).getCanonicalPath();
				String targetPath = targetFile.getCanonicalPath();
				// Appending the separator stops a sibling such as /tmp/outx from matching the base
				// /tmp/out by prefix. A target equal to the base itself, as for an entry named
				// ".", is still accepted.
				String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
					logger.error("Entry is outside of the target dir: " + filename);
					return false;
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
				return false;
			}

			if (isDirectory == false) {
				File targetFileObj = new File(targetFile.getParent());

				if (targetFileObj.exists() == false) {
					targetFileObj.mkdirs();
				}

				OutputStream fs = null;
				try {
					fs = new FileOutputStream(targetFile);
					if (!writeStream(ios, fs)) {
						return false;
					}

				} catch (Exception e) {
					logger.error(e.getMessage());
					return false;
				} finally {
					if (fs != null) {
						try {
							fs.close();
						} catch (IOException e) {
							return false;
						}
						// The execute flag is applied for all users (ownerOnly false) after the
						// stream is closed. With extra 0, as plain unzip passes, execute
						// permission is cleared.
						targetFile.setExecutable((extra & EXEC_MASK) != 0, false);
					}
				}
				return true;
			} else {
				// Directory entries are created along with all missing parents.
				File targetFileObj = new File(targetFile.getAbsolutePath());
				targetFileObj.mkdirs();
				return true;
			}
		}
	}

	public static void unzip(String zipFile, Runner runner, IProgressMonitor monitor)
			throws Exception {

		if (runner == null) {
			return;
		}

		ZipInputStream zis = null;
		FileInputStream fis = null;
		ZipEntry zentry = null;
		try {
			fis = new FileInputStream(zipFile);

			zis = new ZipInputStream(fis);
			while ((zentry = zis.getNextEntry()) != null) {
				String fileNameToUnzip = zentry.getName();

				// The shared ZipInputStream is handed to the runner, and getNextEntry skips past
				// any entry bytes the runner left unread.
				runner.run(zentry.isDirectory(), zis, fileNameToUnzip, 0);
				// Progress advances one work unit per entry, labelled with the entry name.
				if (monitor != null) {
					monitor.subTask(fileNameToUnzip);
					monitor.worked(1);
				}
			}
		} finally {
			if (zis != null) {
				zis.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
	}

	public static void unzip(String zipFile, String targetDir,
			boolean fileNameToLowerCase, IProgressMonitor monitor) throws Exception {
		unzip(zipFile, new FileRunner(targetDir, fileNameToLowerCase), monitor);
	}

	public static void unzipWithFileAttr(String zipFileName, String targetDir, boolean fileNameToLowerCase, IProgressMonitor monitor) throws Exception {
		unzipWithFileAttr(zipFileName, new FileRunner(targetDir, fileNameToLowerCase), monitor);
	}

	public static void unzipWithFileAttr(String zipFileName, Runner runner, IProgressMonitor monitor)
					throws Exception {

		if (runner == null) {
			return;
		}

		/*
		 * Apache의 ZipArchiveEntry 클래스는 getUnixMode()를 지원함으로 권한정보 추출이 가능하다.
		 */
		org.apache.commons.compress.archivers.zip.ZipFile zipFile = new org.apache.commons.compress.archivers.zip.ZipFile(zipFileName);
		Enumeration<? extends ZipArchiveEntry> entries = zipFile.getEntries();

		try {
    while(entries.hasMoreElements()){
      ZipArchiveEntry zipEntry = entries.nextElement();
      InputStream zis = zipFile.getInputStream(zipEntry);
      String fileNameToUnzip = zipEntry.getName();

			// Each entry's own stream is passed together with its mode, so FileRunner can set the
			// execute bit from it.
			runner.run(zipEntry.isDirectory(), zis, fileNameToUnzip, zipEntry.getUnixMode());
			zis.close();
			if (monitor != null) {
				monitor.subTask(fileNameToUnzip);
				monitor.worked(1);
			}
    }
		} finally {
			zipFile.close();
		}
  }
}
