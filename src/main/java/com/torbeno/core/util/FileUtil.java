package com.torbeno.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Writes a text file; the folder is created on the first write. */
public class FileUtil {

	private final File file;

	public FileUtil(File file) {
		this.file = file;
	}

	/** Replaces the file's content, in UTF-8. */
	public void write(String text) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("can not create " + parent);
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}
}
