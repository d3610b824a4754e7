// Small stand-in for TDialog 2.x (not served by Maven Central), written from this app's calls.
// The app names it only by these obfuscated names: b = the dialog, b.a = its builder, D() = show.
package g.n.a;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog showing one layout: the bind listener fills it once it is inflated, and clicks on the
 * views named by the builder's a(ids) go to the view-click listener.
 */
public class b extends DialogFragment {
    private FragmentManager fragmentManager;
    private int layoutRes;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.CENTER;
    private float dimAmount = 0.5f;
    private boolean cancelableOutside = true;
    private g.n.a.d.a bindViewListener;
    private int[] clickIds = new int[0];
    private g.n.a.d.b viewClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        g.n.a.c.b holder = new g.n.a.c.b(view);
        for (int id : clickIds) {
            View child = view.findViewById(id);
            if (child != null) {
                child.setOnClickListener(v -> {
                    if (viewClickListener != null) viewClickListener.a(holder, v, this);
                });
            }
        }
        // After the click listeners, so a listener the bind listener sets on one of those views wins.
        if (bindViewListener != null) bindViewListener.a(holder);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(cancelableOutside);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            // Height is always WRAP_CONTENT and no window animation is set; TDialog's builder can
            // also set a height and an animation style.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = gravity;
            params.dimAmount = dimAmount;
            window.setAttributes(params);
        }
    }

    /** Shows the dialog in the builder's FragmentManager and returns it. */
    public b D() {
        show(fragmentManager, "b");
        return this;
    }

    public static class a {
        private final b dialog = new b();

        public a(FragmentManager fragmentManager) {
            dialog.fragmentManager = fragmentManager;
        }

        /** Layout resource. */
        public a f(int layoutRes) {
            dialog.layoutRes = layoutRes;
            return this;
        }

        /** Width as a share of the screen width. */
        public a k(android.content.Context context, float aspect) {
            dialog.width = (int) (context.getResources().getDisplayMetrics().widthPixels * aspect);
            return this;
        }

        public a e(int gravity) {
            dialog.gravity = gravity;
            return this;
        }

        public a d(float dimAmount) {
            dialog.dimAmount = dimAmount;
            return this;
        }

        public a c(boolean cancelableOutside) {
            dialog.cancelableOutside = cancelableOutside;
            return this;
        }

        public a g(g.n.a.d.a bindViewListener) {
            dialog.bindViewListener = bindViewListener;
            return this;
        }

        /** Views whose clicks go to the listener given to i. */
        public a a(int... ids) {
            dialog.clickIds = ids;
            return this;
        }

        public a i(g.n.a.d.b viewClickListener) {
            dialog.viewClickListener = viewClickListener;
            return this;
        }

        /** The dialog, not shown yet (D() shows it). */
        public b b() {
            return dialog;
        }
    }
}
