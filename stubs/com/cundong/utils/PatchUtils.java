// Small working replacement for the native bspatch of com.cundong.utils: applies a bsdiff 4 patch through the served io.sigpipe:jbsdiff library.
package com.cundong.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

public class PatchUtils {

    /**
     * Writes newApkPath from oldApkPath and patchPath. 0 on success, -1 on any failure (including
     * a build without io.sigpipe:jbsdiff on its class path, which is looked up at run time).
     */
    public static int patch(String oldApkPath, String newApkPath, String patchPath) {
        File out = new File(newApkPath);
        try {
            byte[] old = Files.readAllBytes(new File(oldApkPath).toPath());
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            Method apply = Class.forName("io.sigpipe.jbsdiff.Patch")
                    .getMethod("patch", byte[].class, byte[].class, OutputStream.class);
            OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
            try {
                apply.invoke(null, old, patch, os);
            } finally {
                os.close();
            }
            return 0;
        } catch (Exception e) {
            out.delete();
            return -1;
        }
    }
}
