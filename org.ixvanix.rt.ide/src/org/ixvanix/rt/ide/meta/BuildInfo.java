/*
 * Holds a board name and a build option, as read from or written to build.info.
 */
package org.ixvanix.rt.ide.meta;

public class BuildInfo {
	private String board;
	private String option;
	public BuildInfo(String board, String option) {
		this.board = board;
		this.option = option;
	}
	public String getBoard() {
		return board;
	}
	public String getOption() {
		return option;
	}
	
}
