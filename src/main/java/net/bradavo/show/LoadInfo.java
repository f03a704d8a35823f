package net.bradavo.show;

/**
 * A download's progress: the file's size and the bytes already fetched.
 */
public class LoadInfo {
	private int fileSize;
	private int complete;
	private String url;

	public LoadInfo(int fileSize, int complete, String url) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.url = url;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
