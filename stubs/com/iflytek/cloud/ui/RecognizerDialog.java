// Stand-in for the iFlytek MSC speech SDK (cloud recognition and synthesis), which can't be had here.
// The recognition dialog: while it shows, it listens on the stand-in microphone (SpeechStandIn).
// What the run says there comes back as one last result, after which the dialog closes itself;
// with nothing said within 5 s it reports error 10118 and stays open, as the SDK's dialog does.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechStandIn;

public class RecognizerDialog extends Dialog {
    private RecognizerDialogListener listener;
    private SpeechStandIn.Session session;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        TextView hint = new TextView(context);
        hint.setText("请开始说话…");
        hint.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        hint.setPadding(padding, padding, padding, padding);
        setContentView(hint);
        if (initListener != null) {
            SpeechStandIn.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            }, 0);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        final SpeechStandIn.Session current = new SpeechStandIn.Session() {
            @Override
            public void hear(String text) {
                if (session != this) {
                    return;
                }
                session = null;
                if (listener != null) {
                    listener.onResult(new RecognizerResult(SpeechStandIn.resultJson(text, 1, true)), true);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        };
        session = current;
        SpeechStandIn.open(current);
        SpeechStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (session == current && SpeechStandIn.isOpen(current)) {
                    SpeechStandIn.close(current);
                    session = null;
                    if (listener != null) {
                        listener.onError(new SpeechError(10118, "您好像没有说话哦"));
                    }
                }
            }
        }, 5000);
    }

    @Override
    public void dismiss() {
        if (session != null) {
            SpeechStandIn.close(session);
            session = null;
        }
        super.dismiss();
    }
}
