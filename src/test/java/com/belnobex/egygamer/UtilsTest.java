/*
 * Runs in Robolectric without the shop server and checks three things. NotificationUtils is
 * checked through the shadow notification manager, and GetUserProfile's reply parse is driven from
 * an anonymous subclass. The font widgets are checked by drawing each one beside a plain TextView
 * that loads the same asset font and comparing the bitmaps. The triangle widgets are checked by
 * sampling opposite corner pixels.
 */
package com.belnobex.egygamer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.belnobex.egygamer.server.GetUserProfile;
import com.belnobex.egygamer.utils.NotificationUtils;
import com.belnobex.egygamer.widgets.HeadDownTriangle;
import com.belnobex.egygamer.widgets.HeadUpTriangle;
import com.belnobex.egygamer.widgets.TextViewJollyRaunchy;
import com.belnobex.egygamer.widgets.TextViewRobotoBold;
import com.belnobex.egygamer.widgets.TextViewRobotoItalic;
import com.belnobex.egygamer.widgets.TextViewRobotoRegular;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification, the Google profile parse and the font and shape widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void notificationShowsTheMessageAndAnEmptyMessageShowsNone() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationUtils utils = new NotificationUtils(app);
        // An empty message must post nothing, so the count is still zero afterwards.
        utils.showNotificationMessage("", new Intent(app, MainActivity.class));
        assertEquals(0, notifications.size());
        utils.showNotificationMessage("Your order is on its way", new Intent(app, MainActivity.class));
        // Two messages follow, but the count stays 1, so the test requires the second to replace
        // the first rather than add a notification.
        utils.showNotificationMessage("Your order has arrived", new Intent(app, GameViewActivity.class));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Your order has arrived", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The message must also appear as the first of the notification's text lines, not only as
        // its main text.
        assertEquals("Your order has arrived", notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        // The content intent must carry the intent of the last call, GameViewActivity, not the
        // first one.
        assertEquals(GameViewActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Reads a userinfo reply through the task's own parse, as its request does with Google's reply. */
    private static GetUserProfile profile(final String reply) throws Exception {
        // A set-up activity gives the task a real Activity to hold; the request itself is never
        // run.
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        return new GetUserProfile(activity, "sara@gmail.example", "oauth2:profile") {
            {
                // The instance initializer runs the parse during construction, so a JSONException
                // escapes through the constructor to the caller.
                getProfileData(reply);
            }
        };
    }

    @Test
    public void googleProfileIsReadFromTheUserinfoReply() throws Exception {
        // The account name comes from "name"; this reply is read even without family_name.
        assertEquals("Sara Adel", profile("{\"id\":\"1077\",\"name\":\"Sara Adel\",\"given_name\":\"Sara\"}").gAccount.getName());
        try {
            // Without given_name the parse must throw JSONException; the AssertionError is not
            // caught by that catch, so it fails the test.
            profile("{\"id\":\"1077\",\"name\":\"Sara Adel\",\"family_name\":\"Adel\"}");
            throw new AssertionError("a reply without given_name was read");
        } catch (JSONException expected) {
        }
    }

    private static Bitmap draw(View view) {
        // Measuring and laying out at exactly 200 by 60 gives every bitmap the same size, which
        // sameAs needs before it compares pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 60);
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap drawText(TextView view) {
        // The text and size are identical for both views, so the typeface is the only thing that
        // can make the pixels differ.
        view.setText("EgyGamer");
        view.setTextSize(30);
        return draw(view);
    }

    /**
     * NATIVE mode makes drawing produce real pixels; without it, the bitmap comparisons and corner
     * samples would mean nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetsUseTheirFontsAndDrawTheirTriangles() {
        Context context = RuntimeEnvironment.getApplication();
        TextView[] widgets = {new TextViewRobotoBold(context), new TextViewRobotoItalic(context),
                new TextViewRobotoRegular(context), new TextViewJollyRaunchy(context)};
        String[] fonts = {"Roboto-Bold.ttf", "Roboto-Italic.ttf", "Roboto-Regular.ttf", "JollyRaunchy.ttf"};
        for (int i = 0; i < widgets.length; i++) {
            TextView plain = new TextView(context);
            plain.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[i]));
            // The font file name is the failure message, so a failure names the widget that drew
            // differently.
            assertTrue(fonts[i], drawText(plain).sameAs(drawText(widgets[i])));
        }
        Bitmap down = draw(new HeadDownTriangle(context));
        Bitmap up = draw(new HeadUpTriangle(context));
        // A pixel value of 0 is fully transparent. The down triangle must paint near the top-left
        // (5,5) and leave the bottom-right (195,55) empty, and the up triangle must do the
        // reverse.
        assertNotEquals(0, down.getPixel(5, 5));
        assertEquals(0, down.getPixel(195, 55));
        assertNotEquals(0, up.getPixel(195, 55));
        assertEquals(0, up.getPixel(5, 5));
    }
}
