/*
 * Packs a list of files into one zip archive and extracts a zip archive into a directory with
 * java.util.zip streams. zip names each entry after the last "/" of its path and copies data
 * through a 6 KB buffer. unzip checks each entry's canonical path against the target directory
 * before writing anything for that entry. Both methods close their streams in finally blocks.
 */
package com.evdavia.app.helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipManager {
	private static int BUFFER_SIZE = 6 * 1024;

	public static void zip(String[] _files, String zipFileName) throws IOException {
		BufferedInputStream origin = null;
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
		try {
			byte data[] = new byte[BUFFER_SIZE];

			for (int i = 0; i < _files.length; i++) {
				FileInputStream fi = new FileInputStream(_files[i]);
				origin = new BufferedInputStream(fi, BUFFER_SIZE);
				try {
					// A path without "/" gives lastIndexOf -1, so substring(0) keeps the whole
					// name, while "a/b/c.txt" becomes "c.txt". Two inputs sharing a base name give
					// the same entry name, which ZipOutputStream rejects with a ZipException.
					ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
						out.write(data, 0, count);
					}
				}
				finally {
					origin.close();
				}
			}
		}
		finally {
			// Closing finishes the archive by writing its central directory, and it runs even when
			// an input file fails to open.
			out.close();
		}
	}

	/**
	 * Any failure, including an entry escaping the target, is logged and thrown on to the caller,
	 * which may be left with a partly extracted directory.
	 */
	public static void unzip(String zipFileName, String targetDirectory) throws IOException {

		try {
			File destinationFolder = new File(targetDirectory);
			if (!destinationFolder.isDirectory()) {
				destinationFolder.mkdirs();
			}

			// The prefix is the root plus a separator, so with root /data/x an entry resolving to
			// /data/xy fails the test while /data/x/a passes.
			String targetRoot = new File(targetDirectory + File.separator).getCanonicalPath();
			String targetPrefix = targetRoot.endsWith(File.separator) ? targetRoot : targetRoot + File.separator;

			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFileName));
			try {
				ZipEntry ze;

				while ((ze = zis.getNextEntry()) != null) {
					String path = targetDirectory + File.separator + ze.getName();
					String entryPath = new File(path).getCanonicalPath();
					// The equals test admits an entry that resolves to the root itself, such as
					// "./". An entry such as "../y" resolves outside the root and stops
					// extraction, leaving earlier entries on disk.
					if (!entryPath.equals(targetRoot) && !entryPath.startsWith(targetPrefix)) {
						throw new IOException("Entry is outside of the target directory: " + ze.getName());
					}
					if (ze.getName().contains("/")) {
						File unzipFile = new File(path);
						unzipFile.getParentFile().mkdirs();
					}
					File unzipFile = new File(path);

					if (ze.isDirectory()) {
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					}
					else {
						FileOutputStream fout = new FileOutputStream(path, false);
						try {
							// Copies one byte at a time until read returns -1 at the end of the
							// current entry. The file was opened with append false, so an existing
							// file is overwritten.
							for (int c = zis.read(); c != -1; c = zis.read()) {
								fout.write(c);
							}

							zis.closeEntry();
						}
						finally {
							fout.close();
						}
					}
				}
			}
			finally {
				zis.close();
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.error("Unzip exception", e);
			throw e;
		}

	}


	private static void dirChecker(String dir) {
	}
}
