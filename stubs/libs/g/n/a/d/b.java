// Small stand-in for TDialog 2.x (not served by Maven Central), written from this app's calls.
// The view-click listener; the app only passes it as a lambda, so its name here is this stub's choice.
package g.n.a.d;

import android.view.View;

/** Told of clicks on the views the builder named with a(ids). */
public interface b {
    void a(g.n.a.c.b holder, View view, g.n.a.b dialog);
}
