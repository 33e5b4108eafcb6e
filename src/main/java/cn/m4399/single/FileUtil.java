/*
 * Reads and writes text files under one fixed folder on external storage, rejecting any file name
 * that resolves outside that folder. Both methods first pass the name through resolveFile and
 * report any failure as an empty string. writeData returns "true" on success, and readData returns
 * the file's text.
 */
package cn.m4399.single;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FileUtil {
    private String DATA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sanguos2_4399/";

    /**
     * Returns the file only when its canonical path lies strictly inside the canonical base
     * folder. A name such as "../x" resolves to the base folder's parent, fails the prefix test
     * and yields null, as does any IOException while resolving. Appending the separator stops a
     * sibling folder whose name merely begins with the base folder's name from passing.
     */
    private File resolveFile(String fileName) {
        try {
            File base = new File(DATA_PATH).getCanonicalFile();
            File file = new File(DATA_PATH + fileName + "");
            if (file.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    String writeData(String fileName, String data, String encoding) {
        File file = resolveFile(fileName);
        if (file == null) return "";
        // mkdir creates only one level of folder, so when deeper folders are missing, opening the
        // stream throws and the method returns an empty string.
        File folder = file.getParentFile();
        if (!folder.exists()) {
            folder.mkdir();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Only the exact encoding name "utf8" selects UTF-8; any other value uses the platform
            // default charset.
            if (encoding.equals("utf8")) {
                fos.write(data.getBytes("UTF-8"));
            } else {
                fos.write(data.getBytes());
            }
            return "true";
        } catch (IOException ignored) {
        }
        return "";
    }

    String readData(String fileName, String encoding) {
        File file = resolveFile(fileName);
        if (file == null || !file.exists()) return "";
        try (FileInputStream fis = new FileInputStream(file)) {
            // The value from available() is taken as the whole file length, and a single read
            // fills the buffer; an empty file gives an empty string.
            int size = fis.available();
            byte[] bytes = new byte[size];
            fis.read(bytes);
            if (encoding.equals("utf8")) {
                return new String(bytes, "UTF-8");
            } else {
                return new String(bytes);
            }
        } catch (IOException ignored) {
        }
        return "";
    }
}
