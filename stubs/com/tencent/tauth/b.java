// Stand-in for the Tencent QQ SDK, which can't be had here. The app calls it by its minified
// names: b is the result listener, a() cancelled, a(error) failed, a(response) done (a JSONObject).
package com.tencent.tauth;

public interface b {
    void a();

    void a(d error);

    void a(Object response);
}
