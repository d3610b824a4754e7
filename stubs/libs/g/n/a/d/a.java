// Small stand-in for TDialog 2.x (not served by Maven Central), written from this app's calls.
// The app names it only by these obfuscated names: d.a = the bind-view listener, a = bindView.
package g.n.a.d;

/** Fills a dialog's views once its layout is inflated. */
public interface a {
    void a(g.n.a.c.b holder);
}
