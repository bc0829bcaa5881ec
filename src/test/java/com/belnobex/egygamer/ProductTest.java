/*
 * Tests GameViewActivity and the cart list reached from MainActivity's toolbar, together with the
 * server rules behind them, using server data set up with post. open starts the product page for
 * an id and waits until the loading overlay is gone or the page finishes, and click waits for that
 * overlay after each press, so assertions see the answered state. Dialog fields are filled through
 * fill, list rows are checked after listShows forces a layout, and server state is read from the
 * JSON text post returns.
 */
package com.belnobex.egygamer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Review;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product page (GameViewActivity) and the cart list (CartFragment), with the
 * rules they rest on.
 */
public class ProductTest extends ShopTestBase {

    private static GameViewActivity open(String id) throws Exception {
        Intent intent = new Intent().putExtra("id", id);
        GameViewActivity activity = Robolectric.buildActivity(GameViewActivity.class, intent).setup().get();
        // isFinishing ends the wait for a product that cannot be loaded, where the page closes, as
        // the 999 test relies on.
        waitFor(() -> activity.isFinishing() || idle(activity));
        return activity;
    }

    private static boolean idle(Activity activity) {
        // Only GONE counts as idle; an INVISIBLE overlay still keeps the waits running.
        return activity.findViewById(R.id.relativeLayoutLoading).getVisibility() == View.GONE;
    }

    /** Clicks and waits until the screen's requests have answered. */
    private static void click(Activity activity, View view) throws Exception {
        // If the overlay is already GONE when first checked, the wait ends at once.
        view.performClick();
        waitFor(() -> idle(activity));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fills the latest dialog's fields (id, text pairs) and presses its button. */
    private static Dialog fill(Activity activity, int button, Object... idsAndTexts) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // idsAndTexts alternates view id and text, such as (R.id.editTextQuantity, "2"); fields
        // not named keep what an earlier fill typed, since the latest dialog is the same one.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        click(activity, dialog.findViewById(button));
        return dialog;
    }

    private static boolean listShows(ListView list, String text) {
        // ListView rows exist only after measure and layout, so the list is laid out at 1080 by
        // 4000 pixels before shows searches it; rows beyond that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return shows(list, text);
    }

    private static View toolbarCart(AppCompatActivity activity) {
        // Looks the cart button up inside the support action bar's custom view.
        return activity.getSupportActionBar().getCustomView().findViewById(R.id.frameLayoutCart);
    }

    @Test
    public void productPageShowsProductAndAddsToCartWishListAndReview() throws Exception {
        // The cart/1 and wishlist/1 paths below take the signed-in user's id as 1; the review
        // posted first must appear on the page.
        signIn("sara@mail.example", "secret1");
        post("product/reviews", "id", "101", "name", "Omar", "title", "Fun", "body", "Great matches");
        GameViewActivity activity = open("101");
        assertEquals("FIFA 19", text(activity, R.id.textViewName));
        // The title is split at its colon: the part before is the name and the rest, leading space
        // kept, is the version.
        assertEquals(" Standard Edition", text(activity, R.id.textViewVersionName));
        assertEquals("599 ", text(activity, R.id.textViewPrice));
        assertEquals("In Stock", text(activity, R.id.textViewAvailability));
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertTrue(listShows(list, "The world's game"));
        assertTrue(listShows(list, "EA Sports"));
        assertTrue(listShows(list, "Great matches"));
        // Product 101 has one cover image, so the pager holds one page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPagerCover)).getAdapter().getCount());
        waitFor(() -> ((ImageView) activity.findViewById(R.id.imageViewPic)).getDrawable() != null);

        click(activity, activity.findViewById(R.id.imageViewAddToCart));
        // An empty quantity is refused in the app with the dialog kept open; a quantity of 2 then
        // closes it and puts qty 2 on the server.
        Dialog dialog = fill(activity, R.id.buttonAddToCart, R.id.editTextQuantity, "");
        assertEquals("Please enter quantity", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.buttonAddToCart, R.id.editTextQuantity, "2");
        assertFalse(dialog.isShowing());
        assertTrue(post("cart/1").contains("\"qty\":2"));

        // Each press toggles the button text and the server's wish list together.
        Button wish = (Button) activity.findViewById(R.id.buttonAddWishlist);
        click(activity, wish);
        assertEquals("Remove from wishlist", wish.getText().toString());
        assertTrue(post("wishlist/1").contains("FIFA 19"));
        click(activity, wish);
        assertEquals("Add to wishlist", wish.getText().toString());
        assertFalse(post("wishlist/1").contains("FIFA 19"));

        click(activity, activity.findViewById(R.id.buttonAddReview));
        // No nickname is typed, yet the new review must show the signed-in user's full name as its
        // author.
        fill(activity, R.id.buttonAddReview, R.id.editTextSummary, "Best", R.id.editTextReview, "Smooth online");
        waitFor(() -> listShows(list, "Smooth online"));
        assertTrue(listShows(list, "Sara Adel"));

        // The toolbar cart on the product page opens CheckOutActivity directly.
        toolbarCart(activity).performClick();
        assertEquals(CheckOutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preOrderProductShowsPreOrderViewAndPreOrders() throws Exception {
        signIn("sara@mail.example", "secret1");
        GameViewActivity activity = open("109");
        // Product 109 is a pre-order, so imageViewAddToCart is GONE and preorderbuttons opens the
        // quantity dialog instead.
        assertEquals("PRE-ORDER", text(activity, R.id.textViewAvailability));
        assertEquals("Availability : 2018-10-26", text(activity, R.id.preorderdates));
        assertEquals("1050 ", text(activity, R.id.textViewPrice));
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewAddToCart).getVisibility());
        click(activity, activity.findViewById(R.id.preorderbuttons));
        fill(activity, R.id.buttonAddToCart, R.id.editTextQuantity, "1");
        assertTrue(post("cart/1").contains("Red Dead"));
    }

    @Test
    public void cartListShowsLinesOpensProductsAndChecksOutUnlessEmpty() throws Exception {
        signIn("sara@mail.example", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops intents started during setup, so the later assertNull and next-started checks see
        // only what the cart list starts.
        shadowOf(main).clearNextStartedActivities();
        toolbarCart(main).performClick();
        waitFor(() -> main.findViewById(R.id.buttonCheckOut) != null && idle(main));
        // Checking out an empty cart only toasts and starts no activity.
        click(main, main.findViewById(R.id.buttonCheckOut));
        assertEquals("cart is empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Lines added on the server show only after the toolbar cart is pressed again; the wait
        // ends once the adapter holds both lines.
        post("cart/add", "id", "1", "product", "103", "qty", "1");
        post("cart/add", "id", "1", "product", "108", "qty", "2");
        toolbarCart(main).performClick();
        waitFor(() -> {
            ListView list = (ListView) main.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertTrue(listShows(list, "Uncharted 4"));
        assertTrue(listShows(list, "Gold Wireless Headset"));
        // Tapping position 1 must open GameViewActivity with that line's product id, 108.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(GameViewActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("108", product.getStringExtra("id"));
        // With lines in the cart the same button now starts CheckOutActivity.
        main.findViewById(R.id.buttonCheckOut).performClick();
        assertEquals(CheckOutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleWithoutColonShowsWholeTitleAsNameAndVersion() throws Exception {
        // No sign-in is needed to view a product; 105's title has no colon, so name and version
        // both show the whole title.
        GameViewActivity activity = open("105");
        assertEquals("Gears of War 4", text(activity, R.id.textViewName));
        assertEquals("Gears of War 4", text(activity, R.id.textViewVersionName));
        assertEquals("Out of Stock", text(activity, R.id.textViewAvailability));
    }

    @Test
    public void quantityIsCheckedByServerAndCartLineGrowsByQuantity() throws Exception {
        signIn("sara@mail.example", "secret1");
        GameViewActivity activity = open("102");
        // The line already holds one of 102, so adding 3 below must make its qty 4 rather than add
        // a second line.
        post("cart/add", "id", "1", "product", "102", "qty", "1");
        click(activity, activity.findViewById(R.id.imageViewAddToCart));
        // A quantity of 0 is refused with the server's message while the dialog stays open.
        Dialog dialog = fill(activity, R.id.buttonAddToCart, R.id.editTextQuantity, "0");
        assertEquals("Please enter a valid quantity.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        fill(activity, R.id.buttonAddToCart, R.id.editTextQuantity, "3");
        assertFalse(dialog.isShowing());
        assertTrue(post("cart/1").contains("\"qty\":4"));
    }

    @Test
    public void reviewNeedsEveryFieldInAppAndOnServer() throws Exception {
        GameViewActivity activity = open("103");
        click(activity, activity.findViewById(R.id.buttonAddReview));
        // Each of the three fields is left empty in turn, and each time the app refuses with its
        // own toast.
        Dialog dialog = fill(activity, R.id.buttonAddReview, R.id.editTextNickname, "Omar",
                R.id.editTextSummary, "", R.id.editTextReview, "Fine");
        assertEquals("Please complete review form", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.buttonAddReview, R.id.editTextSummary, "Ok", R.id.editTextReview, "");
        assertEquals("Please complete review form", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.buttonAddReview, R.id.editTextNickname, "", R.id.editTextReview, "Fine");
        assertEquals("Please complete review form", ShadowToast.getTextOfLatestToast());
        // Only the nickname changes, to one space, so summary and review keep "Ok" and "Fine"; the
        // app's check passes but the server's refuses, the dialog stays and product 103 still has
        // no reviews.
        fill(activity, R.id.buttonAddReview, R.id.editTextNickname, " ");
        assertEquals("Please fill in the nickname, title and review.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("{\"reviews\":[]}", post("products/reviews/103"));
    }

    @Test
    public void serverErrorsAreShownWithTheirMessages() throws Exception {
        // Product 999 does not exist: the page shows the server's message after its own prefix and
        // finishes.
        GameViewActivity missing = open("999");
        assertEquals("Failed to load product The product does not exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
        String[] reviews = new String[1];
        // Calls reviews directly and records the callback's result in a one-element array the
        // anonymous class can write to; the wait ends once the callback has run.
        new ContentVolley() {
            @Override
            public void onPostExecuteReviews(boolean success, String message, ArrayList<Review> list) {
                reviews[0] = success + " " + message;
            }
        }.reviews("999");
        waitFor(() -> reviews[0] != null);
        assertEquals("false The product does not exist.", reviews[0]);

        signIn("sara@mail.example", "secret1");
        // The product is in the wish list before the page opens, so the button starts as Remove.
        post("wishlist/add", "id", "1", "product", "104");
        GameViewActivity activity = open("104");
        Button wish = (Button) activity.findViewById(R.id.buttonAddWishlist);
        assertEquals("Remove from wishlist", wish.getText().toString());
        // Deleting on the server behind the page makes the next press fail with the server's
        // message while the button keeps its text.
        post("wishlist/delete/104/1");
        click(activity, wish);
        assertEquals("The product is not in your wish list.", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove from wishlist", wish.getText().toString());
    }
}
