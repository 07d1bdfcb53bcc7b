/*
 * Finds the active project's build configurations under build/configs/<board>/<option>, where an
 * option directory counts only if it holds a defconfig file. Each BuildOption records that
 * directory's path, its board name and the option's directory name. findBuildBoard lists boards
 * that have at least one such option, findBuildOption lists one board's options, and
 * findAllBuildOption lists all of them. Each returns null when ResourceUtil reports no active
 * project path.
 */
package org.ixvanix.rt.ide.commands.model;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.ixvanix.rt.ide.util.ResourceUtil;

public class BuildOption {


	private String path;
	private String board;
	private String buildOption;
	
	private static final String FILE_NAME_DEFCONFIG = "defconfig";
	private static final String PATH_BUILD_CONFIGS = "build/configs";

	public BuildOption(String path, String board, String buildOption) {
		this.path = path;
		this.board = board;
		this.buildOption = buildOption;
	}

	public String getPath() {
		return path;
	}

	public String getBoard() {
		return board;
	}

	public void setBoard(String board) {
		this.board = board;
	}

	public String getBuildOption() {
		return buildOption;
	}

	public void setBuildOption(String buildOption) {
		this.buildOption = buildOption;
	}

	/**
	 * Returns null when the directory has no defconfig, which is how callers skip non-option
	 * directories.
	 */
	private static BuildOption getBuildOption(String boardName, File subdir) {
		File defconfig = new File(subdir, FILE_NAME_DEFCONFIG);

		if (defconfig.exists()) {
			return new BuildOption(subdir.toString(), boardName, subdir.getName());
		}
		return null;
	}

	public static List<String> findBuildBoard() {
		List<String> availBoardList;
		String activeProjectPath = ResourceUtil.getActiveProjectPath();

		if (activeProjectPath == null) {
			return null;
		}

		File defconfig;
		File[] subdirs;

		File home = new File(activeProjectPath, PATH_BUILD_CONFIGS);
		// Only directories are kept. listFiles gives null when build/configs is missing, which
		// leaves the result empty rather than null.
		File[] boards = home.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return new File(dir, name).isDirectory();
			}
		});

		availBoardList = new ArrayList<String>();

		if (boards != null) {
			for (File board : boards) {
				subdirs = board.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return new File(dir, name).isDirectory();
					}
				});

				if (subdirs != null) {
					for (File subdir : subdirs) {
						defconfig = new File(subdir, FILE_NAME_DEFCONFIG);

						// The loop breaks after the first option with a defconfig, so each board
						// name is added only once.
						if (defconfig.exists()) {
							availBoardList.add(board.getName());
							break;
						}
					}
				}
			}
		}

		// The sort ignores case, so "alpha" comes before "Beta".
		availBoardList.sort(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});

		return availBoardList;
	}

	public static List<BuildOption> findBuildOption(String board) {
		File home;
		File[] subdirs;

		String activeProjectPath = ResourceUtil.getActiveProjectPath();

		if (activeProjectPath == null) {
			return null;
		}

		List<BuildOption> buildOptionList = new ArrayList<>();

		// A board name with no matching directory makes listFiles return null, so the list comes
		// back empty.
		home = new File(activeProjectPath, PATH_BUILD_CONFIGS + File.separator + board);

		if (home != null) {
			subdirs = home.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return new File(dir, name).isDirectory();
				}
			});

			if (subdirs != null) {
				for (File subdir : subdirs) {
					BuildOption buildOpt = getBuildOption(board, subdir);

					if (buildOpt != null) {
						buildOptionList.add(buildOpt);
					}
				}
			}
		}

		// Options are ordered by directory name, ignoring case.
		buildOptionList.sort(new Comparator<BuildOption>() {
			@Override
			public int compare(BuildOption o1, BuildOption o2) {
				return o1.getBuildOption().compareToIgnoreCase(o2.getBuildOption());
			}
		});

		return buildOptionList;
	}

	/**
	 * Unlike the other two finders, the result is not sorted and follows the order in which
	 * listFiles returns entries.
	 */
	public static List<BuildOption> findAllBuildOption() {
		String activeProjectPath = ResourceUtil.getActiveProjectPath();

		if (activeProjectPath == null) {
			return null;
		}

		File home = new File(activeProjectPath, PATH_BUILD_CONFIGS);
		File[] boards = home.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return new File(dir, name).isDirectory();
			}
		});

		List<BuildOption> buildOptionList = new ArrayList<>();

		if (boards == null) {
			return buildOptionList;
		}

		for (File board : boards) {
			File[] subdirs = board.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return new File(dir, name).isDirectory();
				}
			});

			if (subdirs != null) {
				for (File subdir : subdirs) {
					BuildOption buildOpt = getBuildOption(board.getName(), subdir);

					if (buildOpt != null) {
						buildOptionList.add(buildOpt);
					}
				}
			}
		}
		return buildOptionList;
	}
}
