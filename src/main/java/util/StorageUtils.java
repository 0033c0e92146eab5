package util;

import android.os.Build;

public class StorageUtils {
    /**
     * From Android 10 files are saved through MediaStore into Download/CppCompiler.
     */
    public static boolean usePublicDownload() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The device's main ABI, such as arm64-v8a.
     */
    public static String getAbi() {
        return Build.SUPPORTED_ABIS[0];
    }

    /**
     * Part of the name of the split APK that holds this ABI's native libraries, such as
     * split_config.arm64_v8a.apk.
     */
    public static String getApkNameMarker() {
        return getAbi().replace('-', '_');
    }
}
