/*
 * Pairs a display name with its File for the backup folder chooser; both are final and set once by
 * the constructor.
 */
package com.torbeno.android.tstock.view;

import java.io.File;

/**
 * A folder in the backup folder chooser.
 */
public class SetupBackupDirDataView {

	private final String name;
	private final File file;

	public SetupBackupDirDataView(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
