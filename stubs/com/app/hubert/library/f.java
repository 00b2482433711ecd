// Stand-in for the NewbieGuide library, which is not served on Maven Central. The app calls it by
// its minified names: f is the guide listener, a(guide) when it shows, b(guide) when it is closed.
package com.app.hubert.library;

public interface f {
    void a(b guide);

    void b(b guide);
}
