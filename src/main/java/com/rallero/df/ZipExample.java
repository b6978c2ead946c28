/*
 * Zips a folder into the named zip file by calling ZipHelper.zipDir, and passes on its
 * IOException.
 */
package com.rallero.df;

import java.io.IOException;

public class ZipExample {

    public static void zip(String folder, String zipFile) throws IOException {
        ZipHelper zippy = new ZipHelper();
        zippy.zipDir(folder, zipFile);
    }
}
