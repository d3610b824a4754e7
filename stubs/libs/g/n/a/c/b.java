// Small stand-in for TDialog 2.x (not served by Maven Central), written from this app's calls.
// The app names it only by these obfuscated names: c.b = the dialog's view holder.
package g.n.a.c;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/** Finds (and caches) the views of a dialog's layout. */
public class b {
    private final View root;
    private final SparseArray<View> views = new SparseArray<>();

    public b(View root) {
        this.root = root;
    }

    /** getView */
    @SuppressWarnings("unchecked")
    public <T extends View> T c(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = root.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /** setText */
    public b g(int viewId, CharSequence text) {
        TextView view = c(viewId);
        view.setText(text);
        return this;
    }

    /** setTextColor */
    public b h(int viewId, int color) {
        TextView view = c(viewId);
        view.setTextColor(color);
        return this;
    }

    /** Shows the view, or makes it GONE. */
    public b d(int viewId, boolean visible) {
        c(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
