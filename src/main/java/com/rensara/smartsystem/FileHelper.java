/*
 * Reads and writes a whole file as UTF-8 text under a directory and file name. Both methods
 * swallow errors: reading returns "" and writing does nothing.
 */
package com.rensara.smartsystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// 文件读写
public final class FileHelper {

    // 读取文件内容，文件不存在或读取失败时返回 ""
    public static String readFile(String path, String name) {
        File file = new File(path, name);
        if (!file.isFile()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized from the file's length when it is opened, and the loop fills it
            // in chunks because one read may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the file shrank, reading stops at the end of the stream and only the bytes
                // read are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            in.close();
            return new String(data, 0, read, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 以新内容覆盖文件，目录不存在时创建
    public static void editFile(String path, String name, String content) {
        try {
            // mkdirs' result is not checked; if the directory can't be made, the stream open below
            // fails and the catch logs it.
            new File(path).mkdirs();
            // FileOutputStream truncates an existing file, so the old content is replaced rather
            // than appended to.
            FileOutputStream out = new FileOutputStream(new File(path, name));
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
