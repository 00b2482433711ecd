/*
 * Tests ParsedCallback by calling onResponse directly with a built OkHttp 200 response and a null
 * call, then running the main looper so the queued handler runs. One test shows the answer arrives
 * even when nothing but the handler holds the callback. The other shows a body the goods parser
 * cannot read goes to handleError.
 */
package cn.calvito.lskj.utils.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.calvito.lskj.base.Goods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The screens' requests answer through ParsedCallback, which nothing but its handler keeps. */
@RunWith(RobolectricTestRunner.class)
public class ParsedCallbackTest {

    /**
     * The anonymous callback is not stored anywhere, so after onResponse returns only what it
     * queued for the main thread refers to it.
     */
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
        // Collects garbage between the post and the main looper run, so a callback held only
        // weakly would be lost.
        System.gc();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"success\":true}", got[0]);
    }

    @Test
    public void aBadTokenReplyTheGoodsParserCannotReadGoesToHandleError() {
        // The cloud's 200 {"errorCode":"10040"} for a bad token crashed OkHttp's thread instead of reaching handleError.
        IOException[] got = new IOException[1];
        // A reply holding only errorCode, with none of the fields a goods list needs.
        new ParsedCallback<List<Goods>>(new GoodsListParser()) {
            @Override
            public void handleError(IOException e) {
                got[0] = e;
            }
        }.onResponse(null, new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"errorCode\":\"10040\"}")).build());
        // handleError runs from the main looper, so the result appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(got[0]);
    }
}
