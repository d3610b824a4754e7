/*
 * Walks the personal info screen over a local ExchangeServer. It checks the seed user's nickname,
 * email and verified status, then renames the user through the input dialog and checks both the
 * screen and the server's first user. Next it answers the avatar chooser with a generated PNG and
 * checks the stored avatar name and the image tag built from it. status reads a row's tv_status
 * text, with the row given by its view id.
 */
package com.selvolio.chainup.new_version.activity.personalCenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import exchange.server.ExchangeServer;

import static com.selvolio.chainup.SpotTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P3: personal info, opened from the launcher by its route. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
    private ExchangeServer server;

    @Before
    public void setUp() {
        server = start(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String status(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void showsTheAccountChangesTheNicknameAndUploadsAnAvatar() {
        ActivityController<PersonalInfoActivity> screen = Robolectric.buildActivity(PersonalInfoActivity.class, openFromLauncher("Personal info")).setup();
        PersonalInfoActivity activity = screen.get();
        // The rows fill only after the account loads, so the first check waits and the later ones
        // read directly.
        waitFor(() -> status(activity, ViewIds.aiv_nickname).equals("seeduser"));
        assertEquals("seed@example.test", status(activity, ViewIds.aiv_email));
        assertEquals(activity.getString(R.string.personal_text_verified), status(activity, ViewIds.aiv_validated));

        activity.findViewById(ViewIds.aiv_nickname).performClick();
        View input = dialog(activity);
        ((EditText) ((LinearLayout) input.findViewById(R.id.dialog_body)).getChildAt(0)).setText("trader1");
        input.findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> status(activity, ViewIds.aiv_nickname).equals("trader1"));
        // The success toast must have appeared by the time the row shows the new name.
        assertEquals(activity.getString(R.string.toast_chang_nick_suc), ShadowToast.getTextOfLatestToast());
        synchronized (server.state) {
            assertEquals("trader1", server.state.users.get(0).get("nickName").getAsString());
        }
        // Pause and resume make the screen refill its rows at once; the new name must already be
        // there.
        screen.pause().resume(); // shows the saved info before it is fetched again
        assertEquals("trader1", status(activity, ViewIds.aiv_nickname));

        activity.findViewById(ViewIds.aiv_avatar).performClick();
        // Clicking the avatar row starts a content chooser for a result, which is answered below
        // instead of by a real picker.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG gives the upload real image bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/picked/1");
        // Registering the bytes for this URI lets the screen open it through its content resolver
        // as if it were a picked image.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        waitFor(() -> activity.getString(R.string.toast_upload_pic_suc).equals(ShadowToast.getTextOfLatestToast()));
        String avatar;
        synchronized (server.state) {
            avatar = server.state.users.get(0).get("avatar").getAsString();
        }
        // Only the prefix is checked: the stored name begins with the uid 100001 and a dash.
        assertTrue(avatar.startsWith("100001-"));
        // The avatar image view's tag holds the URL it shows: the server's base URL, then upload/,
        // then the stored name.
        assertEquals(server.baseUrl() + "upload/" + avatar, activity.findViewById(ViewIds.aiv_avatar).findViewById(R.id.image_copy).getTag());
    }
}
