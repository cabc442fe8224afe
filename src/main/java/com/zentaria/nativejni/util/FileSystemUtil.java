package com.zentaria.nativejni.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public class FileSystemUtil {

	/**
	 * @return true when the path lies on a network file system, or is a Windows UNC path
	 * @throws IOException when the path does not exist
	 */
	public static boolean isRemotePath(Path path) throws IOException {
		final String type = Files.getFileStore(path).type().toLowerCase(Locale.ROOT);
		return path.toString().startsWith("\\\\")
				|| type.matches("nfs\\d*|cifs|smb\\d*|smbfs|(fuse\\.)?sshfs|afs|9p|ncpfs|coda");
	}
}
