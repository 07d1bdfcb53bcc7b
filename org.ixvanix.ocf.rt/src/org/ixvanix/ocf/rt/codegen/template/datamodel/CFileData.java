/*
 * Pairs an arbitrary data object with a file comment string; both are fixed at construction and
 * can only be read back.
 */
package org.ixvanix.ocf.rt.codegen.template.datamodel;

public class CFileData {
	private Object data;
	private String filecomment;

	public CFileData(Object data, String filecomment) {
		this.data = data;
		this.filecomment = filecomment;
	}

	public Object getData() {
		return data;
	}

	public String getFilecomment() {
		return filecomment;
	}
}
