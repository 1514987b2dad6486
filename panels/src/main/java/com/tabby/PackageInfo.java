package com.tabby;

/**
 * The size of a package's files.
 */
public class PackageInfo {

	/** The size in kB, as shown. */
	public String size;
	/** The size in kB, as summed. */
	public long kbSize;

	/**
	 * @param bytes the package's files' bytes, rounded up to whole kB
	 */
	public PackageInfo(long bytes) {
		kbSize = (bytes + 1023) / 1024;
		size = Long.toString(kbSize);
	}
}
