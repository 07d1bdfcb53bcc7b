package org.ixvanix.rt.ide.commands.model;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.ixvanix.rt.ide.util.SDKUtil;

/**
 * {@link ScriptUtil} is a util for scripts.
 */
@SuppressWarnings("unused")
public class ScriptUtil {
	/**
	 * Returns script file(.xml)
	 * @param homePath Home path
	 * @param boardName Board name
	 * @param fileName Script file name
	 * @return Script file(File)
	 */
	public static File getScriptFile(String homePath, String boardName, String fileName) {
		File buildScriptFile = null;
		// A null boardName skips the board path and goes straight to the question.
		if (boardName != null) {
			buildScriptFile = new File(homePath, "build" + File.separator + "configs" + File.separator + boardName + File.separator + fileName);
		}
		if (buildScriptFile == null || !buildScriptFile.exists()) {
			// Opens a modal SWT dialog on the display thread, also when called from a job, and
			// blocks until the user answers.
			boolean[] r = new boolean[1];
			Display.getDefault().syncExec(() -> r[0] = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Warning" ,
					fileName + " file not found on Board path.\nDo you want use thi default script file?"));
			if (r[0]) {
				buildScriptFile = new File(homePath, "build" + File.separator + "configs" + File.separator + fileName);
				if (buildScriptFile == null || !buildScriptFile.exists()) {
					String sdkPath = SDKUtil.getSdkPath();
					buildScriptFile = new File(sdkPath, "rt-ide" + File.separator + "resources" + File.separator + "scripts" + File.separator + fileName);
				}
			} else {
				return null;
			}
		}
		// This final check also covers the SDK fallback, so the caller gets either an existing
		// file or null.
		if (buildScriptFile == null || !buildScriptFile.exists()) {
			return null;
		}
		return buildScriptFile;
	}
}
