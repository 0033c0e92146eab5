/*
 * Shows a dialog that asks for a file name, previews where the file will be stored, and writes the
 * code given through setCode to the public Downloads area. From Android Q the file is created
 * through MediaStore under Downloads/CppCompiler; on older releases it is written directly into
 * the public Downloads directory. The instance is a lazy singleton built with double-checked
 * locking, and clearInstance drops it so the next getInstance builds a new one.
 */
package app.editor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import coding.yu.cppcompiler.R;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.RomUtils;

import config.PathConfig;

import util.FileNameGenerator;
import util.FileUtils;
import util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件保存对话框
 */

public class SaveFileDialog {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SaveFileDialog instance;
    /**
     * Must be set through setCode before the user confirms, because the confirm handler saves
     * whatever this holds at that moment.
     */
    private String code;

    private SaveFileDialog() {
    }

    public static SaveFileDialog getInstance() {
        if (instance == null) {
            synchronized (SaveFileDialog.class) {
                if (instance == null) {
                    instance = new SaveFileDialog();
                }
            }
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void showSaveDialog(final Context context) {
        View content = View.inflate(context, R.layout.dialog_save_content, null);
        final TextView hint = content.findViewById(R.id.save_hint);
        final EditText text = content.findViewById(R.id.file_name);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The hint is rebuilt on every edit. It defaults to PathConfig.path plus the name,
                // and when StorageUtils reports public-download use it shows a
                // Download/CppCompiler label that depends on the device ROM type that RomUtils
                // detects.
                String extraPath = PathConfig.path + "/" + editable.toString();
                if (StorageUtils.usePublicDownload()) {
                    //公共下载目录
                    if (RomUtils.isVivo()) {
                        extraPath = "手机存储/Download/CppCompiler/" + editable.toString();
                    }else if (RomUtils.isHuawei()) {
                        extraPath = "我的手机/Download/CppCompiler/" + editable.toString();
                    }else {
                        extraPath = "Download/CppCompiler/" + editable.toString();
                    }
                }

                String format = context.getString(R.string.save_hint, extraPath);
                hint.setText(format);
            }
        });

        // The watcher is added before this setText, so the generated default name also fills the
        // save hint right away.
        text.setText(FileNameGenerator.generate() + ".cpp");
        final SweetAlertDialog dialog = new SweetAlertDialog(context, 6);
        dialog.setCustomView(content);
        dialog.setCancelText("Cancel");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                String name = text.getText().toString();
                // The boolean result is not used, and the dialog closes whether or not the write
                // succeeded; the outcome reaches the user only through the toast.
                saveToDownloads(sweetAlertDialog.getContext(), name, code);
                sweetAlertDialog.dismissWithAnimation();
            }
        });

        dialog.show();
    }

    /**
     * Android q适配
     *
     * @param context  上下文
     * @param fileName 文件名,带后缀
     * @param code     代码
     * @return 是否保存成功
     */
    private boolean saveToDownloads(Context context, String fileName, String code) {
        // Scoped storage from Q on means the file is inserted as a MediaStore download row instead
        // of being written by path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            values.put(MediaStore.Downloads.MIME_TYPE, "text/x-c++src");
            // RELATIVE_PATH puts the entry in a CppCompiler subfolder of Downloads.
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/CppCompiler");
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                // If the resolver is missing or insert returns null, the method returns false
                // without showing a toast.
                Uri fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (fileUri != null) {
                    OutputStream os = null;
                    try {
                        os = context.getContentResolver().openOutputStream(fileUri);
                        // getBytes uses the platform default charset.
                        os.write(code.getBytes());
                        os.flush();
                        os.close();
                        Toast.makeText(context, R.string.save_success, Toast.LENGTH_LONG).show();
                        return true;
                    } catch (Exception e) {
                        // A write failure closes the stream quietly, adds the exception message to
                        // the failure toast, and returns false.
                        CloseUtils.closeIOQuietly(os);
                        Toast.makeText(context, context.getString(R.string.save_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            return false;
        } else {
            // The directory is created if it is missing, and the mkdirs result is not checked, so
            // a failure to create it shows up as the IOException below.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            String path = file.getAbsolutePath();
            try {
                FileUtils.writeString(path, this.code);
                Toast.makeText(context, R.string.save_success, Toast.LENGTH_LONG).show();
                return true;
            } catch (IOException e) {
                Toast.makeText(context, context.getString(R.string.save_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
