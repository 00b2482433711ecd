/*
 * Adapts an OkHttp callback so that the body is parsed on the thread that delivers the response,
 * and the outcome is then passed to the main thread through a Handler. Subclasses override
 * handleSuccess and handleError, which both run on the main looper. Message code 1 carries the
 * parsed entity and code 2 carries an IOException. For a non-2xx status, code 2 is sent with no
 * exception, so handleError receives null.
 */
package cn.calvito.lskj.utils.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ParsedCallback<T> implements Callback {

    /**
     * The handler holds this callback, so a result still queued for the main thread is delivered
     * even when nothing else refers to the callback any more.
     */
    private Handler handler = new CallbackHandler(this);
    /**
     * Supplied once at construction and used for every response; it must not be null.
     */
    private ResponseParser<T> parser;

    public ParsedCallback(ResponseParser<T> parser) {

        if (parser == null) {
            throw new IllegalArgumentException("Parser can't be null");
        }
        this.parser = parser;


    }

    /**
     * 成功回调
     */
    public void handleSuccess(T t) {

    }

    /**
     * 失败
     */
    public void handleError(IOException e) {

    }


    @Override
    public void onFailure(Call call, IOException e) {
        Message message = Message.obtain();
        message.what = 2;
        message.obj = e;
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, final Response response) {
        // isSuccessful is true only for status codes 200 through 299; any other status skips
        // parsing.
        if (response.isSuccessful()) {
            T entity;
            try {
                entity = parser.parse(response);
            } catch (RuntimeException e) {
                Message error = Message.obtain();
                error.what = 2;
                error.obj = new IOException(e);
                handler.sendMessage(error);
                return;
            }
            Message message = Message.obtain();
            message.what = 1;
            message.obj = entity;
            handler.sendMessage(message);
        } else {
            // The body is never read on this path, so it is closed here to release the connection.
            response.body().close();
            Message message = Message.obtain();
            message.what = 2;
            handler.sendMessage(message);
        }

    }

    static class CallbackHandler<T> extends Handler {
        private final ParsedCallback<T> callback;

        public CallbackHandler(ParsedCallback<T> callback) {
            // Binding to the main looper makes both callbacks run on the UI thread, whichever
            // thread OkHttp uses.
            super(Looper.getMainLooper());
            this.callback = callback;
        }


        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    T entity = (T) msg.obj;
                    callback.handleSuccess(entity);
                    break;
                case 2:
                    // obj is null when the error came from a non-2xx status.
                    IOException e = (IOException) msg.obj;
                    callback.handleError(e);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
