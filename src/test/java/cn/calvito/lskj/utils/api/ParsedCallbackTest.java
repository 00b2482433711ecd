package cn.calvito.lskj.utils.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The screens' requests answer through ParsedCallback, which nothing but its handler keeps. */
@RunWith(RobolectricTestRunner.class)
public class ParsedCallbackTest {

    private static void answer(String[] got) {
        new ParsedCallback<String>(new StringParser()) {
            @Override
            public void handleSuccess(String body) {
                got[0] = body;
            }
        }.onResponse(null, new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "{\"success\":true}")).build());
    }

    @Test
    public void anAnswerQueuedForTheMainThreadOutlivesAGarbageCollection() {
        String[] got = new String[1];
        answer(got);
        System.gc();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"success\":true}", got[0]);
    }
}
