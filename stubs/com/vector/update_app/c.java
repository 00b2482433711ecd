// Stand-in for the UpdateAppManager library, which is not served on Maven Central: the update
// check's callback, by the library's minified names: a() before the request, b() after the reply,
// a(json) parses the reply, a(bean, manager) reports a newer version, c() reports none.
package com.vector.update_app;

public abstract class c {

    protected abstract void a();

    protected abstract void b();

    protected abstract void c();

    protected abstract UpdateAppBean a(String json);

    protected abstract void a(UpdateAppBean updateApp, b updateAppManager);
}
