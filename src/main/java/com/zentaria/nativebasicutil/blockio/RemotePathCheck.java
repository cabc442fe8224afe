/*
 * Static helper that cannot be instantiated; it passes isRemotePath straight to FileSystemUtil,
 * returning its result and letting any IOException through.
 */
package com.zentaria.nativebasicutil.blockio;

import com.zentaria.nativejni.util.FileSystemUtil;

import java.io.IOException;
import java.nio.file.Path;

public final class RemotePathCheck {

    private RemotePathCheck() {
    }

    public static boolean isRemotePath(Path path) throws IOException {
        return FileSystemUtil.isRemotePath(path);
    }
}
