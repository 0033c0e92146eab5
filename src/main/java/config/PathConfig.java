package config;

import android.os.Environment;

public class PathConfig {
    /**
     * Where saved code files go: the public Download folder.
     */
    public static String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
}
