// Stand-in for the UpdateAppManager library, which is not served on Maven Central: the network
// interface the app implements (MyUpdateAppHttpUtil), by the library's minified names: a_2 is the
// reply callback (a(result), b(error)), b the download callback (a() start, a(progress, total),
// a(file) done, a(error)).
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, a_2 callBack);

    void asyncPost(String url, Map<String, String> params, a_2 callBack);

    void download(String url, String path, String fileName, b callback);

    interface a_2 {
        void a(String result);

        void b(String error);
    }

    interface b {
        void a();

        void a(float progress, long total);

        void a(File file);

        void a(String error);
    }
}
