/*
 * Writes a string to a file, replacing its contents, encoded in the platform's default charset.
 */
package util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    public static void writeString(String path, String content) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes());
        }
    }
}
