/*
 * Shows a status message twice through SnackbarHelper. Given MainActivity's content view, the
 * message appears as a bar found by snackbar_text, and idling the main looper two seconds lets it
 * run out: the dismiss callback runs and the bar leaves the view tree. Given no view, the message
 * goes to a toast whose custom layout holds the text.
 */
package com.selvolio.chainup.wedegit;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.app.MainActivity;
import com.selvolio.chainup.app.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** X3: a message on a screen shows as a bar over it, one without a screen as a top toast. */
@RunWith(RobolectricTestRunner.class)
public class SnackbarHelperTest {

    @Test
    public void snackbarOnScreenThenToastWithoutScreen() {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = main.findViewById(android.R.id.content);
        AtomicBoolean dismissed = new AtomicBoolean();
        SnackbarHelper.INSTANCE.showStatus(content, "Order placed", true, () -> {
            dismissed.set(true);
            // The callback is a Kotlin function returning Unit, so from Java it must return
            // Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        TextView bar = content.findViewById(R.id.snackbar_text);
        assertEquals("Order placed", bar.getText().toString());
        // Robolectric's main looper runs delayed work only when advanced; idling two seconds lets
        // the bar's timeout and removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dismissed.get());
        assertNull(content.findViewById(R.id.snackbar_text));

        // With no view and no callback the message falls back to a toast.
        SnackbarHelper.INSTANCE.showStatus(null, "Network down", false, null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(ViewIds.tv_toast_content);
        assertEquals("Network down", toast.getText().toString());
    }
}
