/*
 * Formats C/C++ source with the native AStyle interface on a background thread and delivers the
 * text to one callback on the main thread. submit queues a message whose what value is 2.
 * FormatHandler on IndentThread then calls formatCode, which runs AStyle with an empty option
 * string, turns tabs into spaces and posts the result. An empty result or an exception produces no
 * callback.
 */
package app.editor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import net.sourceforge.astyle.AStyleInterface;

public class CodeFormatter {
    private static CodeFormatter instance;
    private final HandlerThread thread;
    private final FormatHandler handler;
    private final Handler mainHandler;
    private FormatCallback callback;

    private CodeFormatter(Context context){
        context = context.getApplicationContext();
        thread = new HandlerThread("IndentThread");
        thread.start();
        handler = new FormatHandler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }
    public static CodeFormatter getInstance(Context context){
        if(instance == null){
            instance = new CodeFormatter(context);
        }
        return instance;
    }
    private void formatCode(String sourceCode){
        try {
            // Every tab in the AStyle output becomes four spaces, so "\tx" is delivered as "
            // x".
            final String result = AStyleInterface.getInstance().nativeAStyleMain(sourceCode, "").replace("\t","    ");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(result) && callback!=null){
                        callback.onFormatted(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void submit(String code){
        // The value 2 is the only message code that FormatHandler acts on.
        Message msg = handler.obtainMessage(2, code);
        msg.sendToTarget();
    }

    public void setCallback(FormatCallback callback){
        this.callback = callback;
    }

    public interface FormatCallback{
        void onFormatted(String formatCode);
    }


    class FormatHandler extends Handler{
        private FormatHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 2){
                String code = (String) msg.obj;
                formatCode(code);
            }
        }
    }
}
