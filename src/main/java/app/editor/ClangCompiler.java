/*
 * Compiles a C++ source string into an executable on a background thread and reports the outcome
 * on the main thread through a single callback. compile queues buildCode on the worker thread, and
 * buildCode runs five steps in order. It writes the source to default.cpp, deletes an installed
 * sysroot whose ABI or version marker differs from the bundled archive, extracts the sysroot if
 * the directory is absent, links the bundled lld library as usr/bin/ld, and runs the bundled clang
 * library. A failing step before compilation posts its message to onError and stops the build. The
 * fields sysRoot, sourcePath and outputPath are shared between these steps.
 */
package app.editor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ZipUtils;

import util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ClangCompiler
{
    /**
     * Created lazily by getInstance without locking, so the first call is expected from one
     * thread.
     */
    private static ClangCompiler instance;
    /**
     * A single worker thread, so builds posted by compile run one at a time in posting order and
     * never write the shared path fields concurrently.
     */
    private final HandlerThread thread;
    private final Handler workHandler;
    private final Handler mainHandler;
    /**
     * Fixed location files/SYSROOT; installSysroot treats any existing directory here as an
     * installed sysroot.
     */
    private String sysRoot;
    /**
     * The executable path, overwritten by every build and handed to onSuccess.
     */
    private String outputPath;
    /**
     * Set by writeSource before runClang reads it, within the same build.
     */
    private String sourcePath;
    /**
     * Read on the main thread when a result is posted; if it is null then, the result is dropped.
     */
    private CompileCallback callback;

    private ClangCompiler() {
        thread = new HandlerThread("ClangThread");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        sysRoot = new File(PathUtils.getInternalAppFilesPath(), "SYSROOT").getAbsolutePath();
        outputPath = new File(PathUtils.getInternalAppFilesPath(), "default").getAbsolutePath();
    }
    /**
     * Returns immediately; the outcome arrives later through the callback, on the main thread.
     */
    public void compile(final String code){
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                buildCode(code);
            }
        });
    }
    private void runClang(){
        String path = System.getenv("PATH");
        String usrBin = sysRoot + "/usr/bin";
        Context context = Utils.getApp();
        ApplicationInfo appInfo = context.getApplicationInfo();
        // Clang is packaged as libclang.so in the native library directory and executed directly
        // from there as a program.
        String clang = appInfo.nativeLibraryDir+"/libclang.so";
        List<String> argList = new ArrayList<String>();
        argList.add(clang);
        argList.add(sourcePath);
        argList.add("--sysroot");
        argList.add(sysRoot);
        argList.add("-w");
        argList.add("-pie");
        argList.add("-lz");
        argList.add("-ldl");
        argList.add("-lm");
        argList.add("-lc++");
        argList.add("-lc++abi");
        argList.add("-isystem");
        argList.add(sysRoot + "/usr/include/c++/v1");
        argList.add("-isystem");
        argList.add(sysRoot + "/usr/lib/clang/12.0.1/include");
        argList.add("-o");
        argList.add(outputPath);
        // All arguments are joined by single spaces into one command line for the shell.
        String command = TextUtils.join(" ", argList);
        List<String> envp = new ArrayList<String>();
        // TEMP points at the sysroot's own tmp folder for clang's temporary files.
        envp.add("TEMP="+sysRoot+"/tmp");
        // The sysroot and its usr/bin come before the inherited PATH, so the ld link made by
        // linkLinker is found ahead of any system linker.
        envp.add("PATH="+sysRoot+":"+usrBin+":"+path);
        // Runs without root and blocks the worker thread until clang exits, which is why it is
        // only called from buildCode.
        final ShellUtils.CommandResult result = ShellUtils.execCmd(command, envp, false);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A zero exit status sends outputPath to onSuccess, and any other status sends
                // result.errorMsg to onError.
                if(result.result == 0){
                    if(callback != null){
                        callback.onSuccess(outputPath);
                    }
                } else {
                    if(callback != null){
                        callback.onError(result.errorMsg);
                    }
                }
            }
        });

    }

    /**
     * cleanOldSysroot must run before installSysroot, because installation is skipped whenever the
     * directory exists; deleting a mismatched sysroot first forces a fresh extraction. linkLinker
     * comes after installation because the link lives inside the sysroot.
     */
    private void buildCode(String code){
        // 准备待编译文件
        CompileResult writeResult = writeSource(code);
        if(writeResult.code != 0){
            reportError(writeResult.code, writeResult.message);
            return;
        }
        // 清理旧的编译环境
        cleanOldSysroot();
        // 准备编译环境
        CompileResult prepareResult = installSysroot();
        if(prepareResult.code != 0){
            reportError(prepareResult.code, prepareResult.message);
            return;
        }
        // 将lld链接到bin目录下
        CompileResult linkResult = linkLinker();
        if(linkResult.code != 0){
            reportError(linkResult.code, linkResult.message);
            return;
        }
        // 执行编译
        runClang();
    }

    /**
     * Replaces usr/bin/ld with a symbolic link to liblld.so. Both shell results are ignored, so
     * the returned code is always 0.
     */
    private CompileResult linkLinker() {
        CompileResult result = new CompileResult();
        Context context = Utils.getApp();
        ApplicationInfo appInfo = context.getApplicationInfo();
        String lld = appInfo.nativeLibraryDir + "/liblld.so";
        // The old entry is removed first because ln -s refuses to create a link over an existing
        // name.
        ShellUtils.execCmd("rm "+sysRoot+"/usr/bin/ld", false);
        ShellUtils.execCmd("ln -s "+lld+" "+sysRoot+"/usr/bin/ld", false);
        result.set(0, "");
        return result;
    }

    /**
     * Writes to the fixed file default.cpp, replacing the previous build's source. Returns code 11
     * if the write fails.
     */
    private CompileResult writeSource(String code) {
        CompileResult result = new CompileResult();
        String inputPath = new File(PathUtils.getInternalAppFilesPath(), "default.cpp").getAbsolutePath();
        this.sourcePath = inputPath;
        boolean write = FileIOUtils.writeFileFromString(this.sourcePath, code);
        if(write) {
            result.set(0, "");
        } else {
            result.set(11, "Write code to file failed.");
        }
        return result;
    }

    /**
     * Both methods are invoked on the main thread, from runClang or reportError.
     */
    public interface CompileCallback{
        void onError(String message);
        void onSuccess(String path);
    }


    public static ClangCompiler getInstance(){
        if(instance == null){
            instance = new ClangCompiler();
        }
        return instance;
    }

    /**
     * Only the message reaches onError; the numeric code is not passed on.
     */
    private void reportError(final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onError(message);
                }
            }
        });
    }

    public void setCallback(CompileCallback callback){
        this.callback = callback;
    }

    /**
     * Returns code 0 immediately when the sysroot directory exists. Otherwise it copies the
     * sysroot archive to cache.dat and extracts it. The archive comes from libsysroot.so in the
     * native library directory, or from inside an APK file. Failure codes are 21 for the direct
     * copy, 22 for the APK copy, and -21 for an exception.
     */
    private CompileResult installSysroot() {
        CompileResult result = new CompileResult();
        File sysrootDir = new File(sysRoot);
        if(sysrootDir.exists() && sysrootDir.isDirectory()){
            result.set(0, "");
            return result;
        }
        String sysCache = PathUtils.getInternalAppCachePath() + "/cache.dat";
        Context context = Utils.getApp();
        ApplicationInfo appInfo = context.getApplicationInfo();
        File libSysrootZip = new File(appInfo.nativeLibraryDir, "libsysroot.so");
        try {
            // When libsysroot.so is not present as a file in the native library directory, it is
            // taken from a matching APK in the install directory instead.
            if(!libSysrootZip.exists()){
                File apkDirFile = new File(appInfo.sourceDir).getParentFile();//app安装目录
                File[] apkFiles = apkDirFile.listFiles();
                // The first file whose name contains the marker is used, and the loop stops after
                // it.
                for (int i = 0; i < apkFiles.length; i++) {
                    File file = apkFiles[i];
                    if (file.isFile() && file.getName().contains(StorageUtils.getApkNameMarker())) {
                        String path = file.getAbsoluteFile().getAbsolutePath();
                        String cacheRoot = PathUtils.getInternalAppCachePath();
                        // The whole APK is unzipped into the cache directory so that the library
                        // for the current ABI can be copied out of its lib folder.
                        ZipUtils.unzipFile(path, cacheRoot);
                        boolean copyRet = FileUtils.copy(cacheRoot + "/lib/" + StorageUtils.getAbi() + "/libsysroot.so", sysCache);
                        if (!copyRet) {
                            result.set(22, "Install compile env failed.");
                            return result;
                        }
                        break;
                    }
                }

            } else {
                boolean copyRet = FileUtils.copy(libSysrootZip.getAbsolutePath(), sysCache);
                if (!copyRet) {
                    result.set(21, "Install compile env failed.");
                    return result;
                }
            }
            // The archive holds a top-level SYSROOT folder, so extracting into PathUtils.getInternalAppFilesPath() produces
            // the sysRoot path set in the constructor.
            ZipUtils.unzipFile(sysCache, PathUtils.getInternalAppFilesPath());
            result.set(0, "");
        } catch (Exception e) {
            result.set(-21, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Step outcome: code 0 means success; any other value is an error, with the text in message.
     */
    public static class CompileResult {
        public int code = 0;
        public String message = "";
        public void set(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Decides whether the installed sysroot must be deleted. The top-level children of the
     * installed sysroot are compared with the marker entries in the bundled archive. A child named
     * arm64-v8a or armeabi-v7a marks the ABI, and a name starting with version_ marks the version.
     * Deletion happens only when both sides have a marker and the markers differ. For example,
     * installed version_3 against archive SYSROOT/version_4 is deleted, while an installed sysroot
     * with no version child is kept.
     */
    private void cleanOldSysroot() {
        String currentAbi = "";
        String currentVersion = "";
        File sysrootDir = new File(sysRoot);
        if(sysrootDir.exists() && sysrootDir.isDirectory()) {
            String[] files = sysrootDir.list();
            for (int i = 0; i < files.length; i++) {
                String child = files[i];
                if(TextUtils.equals(child, "arm64-v8a")){
                    currentAbi = "arm64-v8a";
                } else if(TextUtils.equals(child, "armeabi-v7a")){
                    currentAbi =  "armeabi-v7a";
                }

                if(child.startsWith("version_")){
                    currentVersion = child;
                }
            }
        }

        String targetAbi = "";
        String targetVersion = "";
        Context context = Utils.getApp();
        ApplicationInfo appInfo = context.getApplicationInfo();
        File libSysrootZip = new File(appInfo.nativeLibraryDir, "libsysroot.so");
        if(libSysrootZip.exists()){
            try {
                // The archive is only scanned for entry names here; nothing is extracted.
                ZipFile zipFile = new ZipFile(libSysrootZip);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()){
                    ZipEntry zipEntry = entries.nextElement();
                    String name = zipEntry.getName();
                    // Entries under usr and tmp hold toolchain files and cannot be markers, so
                    // they are skipped.
                    if(name.startsWith("SYSROOT/usr") || name.startsWith("SYSROOT/tmp")){
                        continue;
                    }
                    if(TextUtils.equals(name, "SYSROOT/arm64-v8a")){
                        targetAbi = "arm64-v8a";
                    }else if(TextUtils.equals(name, "SYSROOT/armeabi-v7a")){
                        targetAbi = "armeabi-v7a";
                    }

                    if(name.startsWith("SYSROOT/version_")){
                        // For an entry such as SYSROOT/version_4/x, part [1] is version_4, the
                        // same form as the installed child name.
                        targetVersion = name.split("/")[1];
                    }
                }
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        boolean needUninstall = false;
        if(!TextUtils.isEmpty(currentAbi) && !TextUtils.isEmpty(targetAbi) && !TextUtils.equals(currentAbi, targetAbi)) {
            needUninstall = true;
        }

        if(!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(targetVersion) && !TextUtils.equals(currentVersion, targetVersion)){
            needUninstall = true;
        }

        if(needUninstall){
            // The shell removal runs first, and the directory is deleted through FileUtils only if it
            // still exists afterwards.
            String command = "rm -rf "+sysrootDir;
            ShellUtils.execCmd(command, false);
            if(sysrootDir.exists() && sysrootDir.isDirectory()){
                FileUtils.delete(sysrootDir);
            }
        }
    }
}
