/*
 * Runs the main code editor. onCreate creates the views, loads the starting text, and then binds
 * listeners. The starting text is the code stored under "last_code_content", or a file opened from
 * the launching intent, or a Hello World default. Edits drive the completion popup and autosave.
 * Run compiles through the ClangCompiler singleton and, on success, opens ConsoleActivity with the
 * output path; Format submits the code to CodeFormatter, whose callback replaces the text. Several
 * singletons hold callbacks that point at this activity, and onDestroy clears them along with the
 * size preference listener.
 */
package coding.yu.cppcompiler.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdConfigManager;
import app.ads.AdManager;

import app.editor.AutoSaver;
import app.editor.ClangCompiler;
import app.editor.CodeFormatter;
import editor.EditorHelper;
import editor.EditorInitializer;
import app.editor.PromptPopup;
import app.editor.SaveFileDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import coding.yu.cppcompiler.R;
import coding.yu.cppcompiler.XApp;
import coding.yu.cppcompiler.widget.CodeHelperLayout2;
import coding.yu.cppcompiler.widget.CodeLayout;

import com.blankj.utilcode.util.PermissionUtils;

import files.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity
{
    private SharedPreferences prefs;

    private PopupMenu moreMenu;

    private CodeLayout codeLayout;
    private CodeHelperLayout2 codeHelperLayout;
    private SweetAlertDialog progressDialog;
    private Toolbar toolbar;

    // 光标位置监听：压制联想 Popup 弹出
    private boolean suppressCursorSync = false;

    /**
     * 绑定编辑器相关的各类监听
     */
    private void bindListeners()
    {
        // 以键盘风格插入
        codeHelperLayout.setOnCodeHelperClickListener(new CodeHelperLayout2.OnCodeHelperActionListener() {
            @Override
            public void onKeyClick(View key, String code, int offset)
            {
                // The offset from the helper key is passed through unchanged, so the helper layout
                // decides where the cursor lands inside the inserted text.
                codeLayout.insertTextWithOffset(code, offset);
            }

            @Override
            public void onFunctionKeyClick(View key, int functionKey)
            {
                // Codes 11 to 14 send arrow key presses and 21/22 run undo/redo. Any other code
                // does nothing.
                if (functionKey == 11)
                {
                    codeLayout.pressKey(KeyEvent.KEYCODE_DPAD_UP);
                }
                else if (functionKey == 12)
                {
                    codeLayout.pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
                }
                else if (functionKey == 13)
                {
                    codeLayout.pressKey(KeyEvent.KEYCODE_DPAD_LEFT);
                }
                else if (functionKey == 14)
                {
                    codeLayout.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                }
                else if (functionKey == 21)
                {
                    codeLayout.undo();
                }
                else if (functionKey == 22)
                {
                    codeLayout.redo();
                }
            }
        });

        // 编辑器内容改变
        codeLayout.setOnCodeContentChangedListener(new CodeLayout.OnCodeContentChangedListener()
        {
            @Override
            public void onContentChanged(String code)
            {
                Point point = codeLayout.getCursorPosition();
                // With no cursor position, or while a completion is being inserted, no prompt is
                // requested. The autosave call after this block still runs with false as its flag,
                // while onStop passes true.
                if (point != null && !suppressCursorSync)
                {
                    PromptPopup.getInstance(MainActivity.this).requestPrompt(point.x, point.y,
                            codeLayout.getCode(), codeLayout.getSelectionStart());
                }
                // 内容改变自动保存
                AutoSaver.getInstance().save(prefs, code, false);
            }
        });

        // 手指点击时提前隐藏
        codeLayout.setTouchEventBeforeHandle(new CodeLayout.TouchBeforeListener() {
            @Override
            public void onBeforeTouch() {
                // Hides the popup before the touch is handled, so a prompt does not stay at an old
                // cursor position.
                PromptPopup.getInstance(MainActivity.this).hidePopup();
            }
        });

        // 联想点击 只给出剩余补充部分
        PromptPopup.getInstance(this).setPromptListener(new PromptPopup.PromptListener()
        {
            @Override
            public void onPromptClick(String currentToken, String full, int cursorOffset)
            {
                suppressCursorSync = true;
                // 用户已经输入了部分前缀 只给出剩余补充部分
                String append = full.substring(currentToken.length());

                codeLayout.insertTextWithOffset(append, cursorOffset);

                PromptPopup.getInstance(MainActivity.this).hidePopup();
                // Cleared after the popup is hidden so later edits request prompts again.
                suppressCursorSync = false;
            }
        });

        // 格式化成功
        CodeFormatter.getInstance(this).setCallback(new CodeFormatter.FormatCallback()
        {
            @Override
            public void onFormatted(String formattedCode)
            {
                // When the formatter returns identical text, setCodeContent is not called and no
                // content change follows.
                if (!codeLayout.getCode().equals(formattedCode))
                {
                    codeLayout.setCodeContent(formattedCode);
                }
            }
        });

        // 自动保存回调
        AutoSaver.getInstance().setSaveListener(new AutoSaver.SaveListener()
        {
            @Override
            public void onSaved(long lastSaveTime)
            {
                // The kk pattern gives hours 1..24, so a save at five minutes past midnight shows
                // 24:05:00.
                String time = new SimpleDateFormat("kk:mm:ss").format(new Date(lastSaveTime));
                toolbar.setSubtitle(getString(R.string.last_save_at) + time);
            }
        });

        // 监听代码大小设置变化
        XApp.getPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener);
    }

    /**
     * Keeps the editor size in step with CodeSizeActivity by reacting only to "KEY_CODE_SIZE"
     * changes on XApp preferences.
     */
    private class CodeSizePrefListener implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
        {
            // 编辑器代码大小
            if (TextUtils.equals(key, "KEY_CODE_SIZE"))
            {
                // Uses the same default of 14 as CodeSizeActivity and setupEditor.
                int codeSize = prefs.getInt("KEY_CODE_SIZE", 14);
                codeLayout.setCodeTextSize(codeSize);
            }
        }
    }
    /**
     * Held in a field because SharedPreferences keeps change listeners through weak references. An
     * unreferenced listener could be collected and stop receiving changes.
     */
    private CodeSizePrefListener prefChangeListener = new CodeSizePrefListener();

    /**
     * 运行代码
     * 1. 编译
     */
    private void runCode(String code)
    {
        // The dialog is created and shown before compiling; the error callback turns it into an
        // error alert, and the success callback dismisses it.
        showProgressDialog();
        // The singleton keeps one callback, so each run replaces the previous one; onDestroy sets
        // it to null.
        ClangCompiler.getInstance().setCallback(new ClangCompiler.CompileCallback()
        {
            @Override
            public void onError(String compileMessage)
            {
                showCompileError(compileMessage);
            }

            @Override
            public void onSuccess(String outputPath)
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent(MainActivity.this, ConsoleActivity.class);
                // ConsoleActivity reads this "bin" extra as the path of the program to run.
                intent.putExtra("bin", outputPath);
                startActivity(intent);
            }
        });
        ClangCompiler.getInstance().compile(code);
    }

    /**
     * 初始化配置
     */
    private void initViews()
    {
        // Must run before setupEditor and bindListeners, which both use codeLayout and toolbar.
        setContentView(R.layout.activity_main);

        codeLayout = findViewById(R.id.code_layout);
        codeHelperLayout = findViewById(R.id.code_helper_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * 格式化当前编辑内容
     */
    private void formatCode()
    {
        // The result comes back through the FormatCallback set in bindListeners.
        CodeFormatter.getInstance(this).submit(codeLayout.getCode());
    }

    /**
     * 读取代码 配置编辑器
     */
    private void setupEditor()
    {
        View moreSubView = findViewById(R.id.view_more_anchor);
        moreMenu = new PopupMenu(MainActivity.this, moreSubView);
        moreMenu.getMenuInflater().inflate(R.menu.code_menu_more_op, moreMenu.getMenu());
        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items in the overflow popup go through the same handler as toolbar items, so
                // their ids are matched in onOptionsItemSelected.
                return MainActivity.this.onOptionsItemSelected(item);
            }
        });

        // 联想定位锚点
        PromptPopup.getInstance(this).setAnchor(codeLayout);

        // Stored in a field because the content listener and onStop pass it to AutoSaver.
        prefs = XApp.getPreferences();
        String defaultCode = "#include<iostream>\n" +
                "using namespace std;\n\n" +
                "int main()\n" +
                "{\n" +
                "    cout << \"Hello,World!\\n\";\n" +
                "    return 0;\n" +
                "}";
        String code = prefs.getString("last_code_content", defaultCode);
        // A stored empty string is treated like a missing value and replaced by the default
        // program.
        if (TextUtils.isEmpty(code))
        {
            code = defaultCode;
        }

        try
        {
            // A Uri on the launching intent takes priority over the stored code. The encoding
            // comes from the default preferences and falls back to UTF-8.
            Uri uri = getIntent().getData();
            if (uri != null)
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String encoding = preferences.getString(getResources().getString(R.string.key_encoding), "UTF-8");
                InputStream inputStream = getContentResolver().openInputStream(uri);
                code = FileUtils.readText(inputStream, encoding);
            }
        }
        catch (IOException e)
        {
            // The message is matched case-insensitively. A permission failure only requests the
            // storage group, with no callback, so the editor keeps the stored or default text;
            // other IOExceptions show a toast.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("permission denied"))
            {
                PermissionUtils.permission("STORAGE").request();
            }
            else
            {
                Toast.makeText(this, getString(R.string.open_file_exception) + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // 代码大小
        int codeSize = XApp.getPreferences().getInt("KEY_CODE_SIZE", 14);
        // The size is applied before the content is set; both come from preferences read in this
        // method.
        codeLayout.setCodeTextSize(codeSize);
        codeLayout.setCodeContent(code);

        // 主动去刷新联想
        PromptPopup.getInstance(this).reloadKeywords();

        // The application context is captured for the delayed runnable, so EditorInitializer is
        // not handed the activity.
        final Context applicationContext = getApplicationContext();

        // 加载广告
        AdManager.getInstance().loadInterstitial(this, null);

        // 延时(800ms)初始化
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs 800 ms after setupEditor on the thread that created the Handler, here the
                // main thread, in the order: editor init, interstitial, privacy prompt, config
                // fetch.
                EditorInitializer.init(applicationContext);
                AdManager.getInstance().showInterstitial(MainActivity.this);
                EditorHelper.showPrivacy(MainActivity.this);
                // 拉取配置
                AdConfigManager.getInstance().fetchConfigs();
            }
        }, 800);
    }

    /**
     * 打开文件选择器
     */
    private void openFilePicker()
    {
        Intent choose = new Intent(Intent.ACTION_GET_CONTENT);
        choose.setType("text/*");
        choose.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1 is the value onActivityResult checks before reading the picked file.
        startActivityForResult(choose, 1);
    }

    /**
     * 将Editor内容保存至一个文件
     */
    private void saveToFile()
    {
        // The dialog gets a snapshot of the code at this moment; edits made while it is open are
        // not included.
        SaveFileDialog.getInstance().setCode(codeLayout.getCode());
        SaveFileDialog.getInstance().showSaveDialog(this);
    }

    /**
     * 跳转About界面
     */
    private void openAbout()
    {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * 点击run按钮时
     */
    private void showProgressDialog()
    {
        String compilingTitle = getString(R.string.compiling_title);
        // A new dialog replaces the field on each run, and the compile callbacks act on the latest
        // one.
        this.progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        this.progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.__progress));
        this.progressDialog.setTitleText(compilingTitle + getString(R.string.compiling_sub_title));
        this.progressDialog.show();
    }

    /**
     * 编译出错时弹出
     */
    private void showCompileError(String errorMessage)
    {
        // If the progress dialog is not showing, the compile error message is dropped and nothing
        // is displayed.
        if (this.progressDialog != null && progressDialog.isShowing())
        {
            this.progressDialog.setTitleText(getString(R.string.compile_failed_title));
            this.progressDialog.setContentText(errorMessage);
            // The progress dialog itself is turned into an error alert instead of opening a second
            // dialog.
            this.progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        }
    }

    /**
     * 文件选择器回调
     *
     * @param requestCode 本次选择行为发起的请求码
     * @param resultCode  选择结果的状态码，只有RESULT_OK才能按预期读到数据
     * @param data        是选择器返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is read. data is then expected to carry the
        // picked Uri.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();
            try
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String encoding = preferences.getString(getResources().getString(R.string.key_encoding), "UTF-8");
                InputStream inputStream = getContentResolver().openInputStream(uri);
                String txt = FileUtils.readText(inputStream, encoding);
                // The picked file replaces the whole editor text.
                codeLayout.setCodeContent(txt);
            }
            catch (IOException e)
            {
                Toast.makeText(this, getString(R.string.open_file_exception) + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The order matters: views exist before the editor is set up, and listeners are attached
        // only after the initial content has been loaded.
        initViews();
        setupEditor();
        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.code_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Each singleton and view drops its reference back to this activity; the preference
        // listener is unregistered last.
        ClangCompiler.getInstance().setCallback(null);
        CodeFormatter.getInstance(this).setCallback(null);
        PromptPopup.getInstance(this).release();
        AutoSaver.getInstance().setSaveListener(null);
        codeLayout.setOnCodeContentChangedListener(null);
        codeHelperLayout.setOnCodeHelperClickListener(null);
        SaveFileDialog.getInstance().clearInstance();
        // 反注册SharedPreference监听
        XApp.getPreferences().unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        // Hides the completion popup whenever a menu opens so it does not overlap the menu.
        PromptPopup.getInstance(this).hidePopup();
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.code_menu_item_run)
        {
            // Compiles whatever text the editor holds right now.
            runCode(codeLayout.getCode());
            return true;
        }
        else if (item.getItemId() == R.id.code_menu_item_more_op)
        {
            if (moreMenu != null)
            {
                moreMenu.show();
            }
            return true;
        }
        else if (item.getItemId() == R.id.code_menu_item_open) // 打开
        {
            // Open checks read access and Save checks write access; both request the "STORAGE"
            // group, and a denial does nothing.
            if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE"))
            {
                PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SimpleCallback()
                {
                    @Override
                    public void onGranted()
                    {
                        openFilePicker();
                    }

                    @Override
                    public void onDenied()
                    {
                    }
                }).request();
            }
            else
            {
                openFilePicker();
            }
            return true;
        }
        else if (item.getItemId() == R.id.code_menu_item_save) // 保存
        {
            if (!PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SimpleCallback()
                {
                    @Override
                    public void onGranted()
                    {
                        saveToFile();
                    }

                    @Override
                    public void onDenied()
                    {
                    }
                }).request();
            }
            else
            {
                saveToFile();
            }
            return true;
        }
        else if (item.getItemId() == R.id.code_menu_item_new) // 新建
        {
            PromptPopup.getInstance(this).hidePopup();
            // Same default program as setupEditor uses when nothing is stored.
            String defaultCode = "#include<iostream>\n" +
                    "using namespace std;\n\n" +
                    "int main()\n" +
                    "{\n" +
                    "    cout << \"Hello,World!\\n\";\n" +
                    "    return 0;\n" +
                    "}";
            codeLayout.setCodeContent(defaultCode);
            return true;
        }
        else if (item.getItemId() == R.id.code_menu_item_save_internal)
        {
            // This item formats the current code; the result arrives through the callback set in
            // bindListeners.
            formatCode();
            return true;
        }
        else if (item.getItemId() == R.id.code_menu_item_settings) // Settings
        {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        else if (item.getItemId() == R.id.code_menu_item_about) // About
        {
            openAbout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Saves on stop with true as the flag, while content changes save with false.
        AutoSaver.getInstance().save(prefs, codeLayout.getCode(), true);
    }
}
