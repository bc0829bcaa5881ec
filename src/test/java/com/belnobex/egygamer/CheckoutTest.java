/*
 * Tests the cart page of MainActivity and CheckOutActivity against server data set up with post:
 * totals, line edits and removals, address checks, the order dialog and each user's separate cart.
 * Each test gives a signed-in user a cart through userWithCart, may store an address with
 * storeAddress, then opens a screen with cartPage or checkoutScreen, both of which wait in ready.
 * Line options go through the popup list that option finds under relativeLayout1, and placed
 * orders are checked in the JSON text that post returns.
 */
package com.belnobex.egygamer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnobex.egygamer.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cart page of MainActivity and the CheckOutActivity screen, with the
 * subtotal, shipping and total of the region, the address checks, checkout and each user's own cart.
 */
public class CheckoutTest extends ShopTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the screen shows the total and the city spinner has given the city. */
    private static <A extends Activity> A ready(A activity, String total) throws Exception {
        // Matching the exact total string, such as "2123.0 EGP", means the wait ends only once the
        // expected cart and shipping rate both apply, not on an earlier partial value.
        waitFor(() -> text(activity, R.id.textViewTotal).equals(total)
                && text(activity, R.id.editTextShippingCity).length() > 0);
        return activity;
    }

    private static MainActivity cartPage(String total) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttonCart switches MainActivity to its cart page, which must then reach the given
        // total.
        main.findViewById(R.id.buttonCart).performClick();
        return ready(main, total);
    }

    private static CheckOutActivity checkoutScreen(String total) throws Exception {
        return ready(Robolectric.buildActivity(CheckOutActivity.class).setup().get(), total);
    }

    /**
     * Child i of linearLayoutItems is the i-th cart line as shown, 0 being the first.
     */
    private static View line(Activity activity, int i) {
        return ((ViewGroup) activity.findViewById(R.id.linearLayoutItems)).getChildAt(i);
    }

    /** Opens a cart line's options and picks one: 0 edit quantity, 1 remove. */
    private static void option(Activity activity, int i, int choice) {
        line(activity, i).findViewById(R.id.imageViewOptions).performClick();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.relativeLayout1);
        // The options list is taken as the first child of the last view in relativeLayout1, so
        // another view added there after the popup would break this lookup; choice is passed as
        // both position and id.
        ListView list = (ListView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        list.performItemClick(null, choice, choice);
    }

    private static void editQuantity(Activity activity, int i, String quantity) throws Exception {
        option(activity, i, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextQuantity)).setText(quantity);
        dialog.findViewById(R.id.buttonAddToCart).performClick();
        // The line's textViewOrderNumber showing the new number is what marks the edit as applied.
        waitFor(() -> ((TextView) line(activity, i).findViewById(R.id.textViewOrderNumber)).getText().toString().equals(quantity));
    }

    private static void fillAddress(Activity activity) {
        // Fills the three fields that are refused before the city; the city itself is set by the
        // spinner.
        type(activity, R.id.editTextShippingPhone, "0100000000");
        type(activity, R.id.editTextShippingAddress, "5 Nile St");
        type(activity, R.id.editTextPostcode, "11311");
    }

    private static void checkOutRefused(Activity activity, String message) throws Exception {
        // After the reset getLatestToast stays null until the refusal arrives, so an older toast
        // with the same text cannot pass the check.
        ShadowToast.reset();
        activity.findViewById(R.id.buttonCheckOut).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Checks out and returns the dialog showing the order number. */
    private static Dialog checkOut(Activity activity) throws Exception {
        activity.findViewById(R.id.buttonCheckOut).performClick();
        // The order dialog is recognised by containing textViewAddressType, which the quantity
        // dialog does not need to have.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewAddressType) != null);
        return ShadowDialog.getLatestDialog();
    }

    private String userWithCart(String email, String... productsAndQuantities) throws Exception {
        signIn(email, "secret1");
        String id = preferences().getString("id", "");
        // productsAndQuantities holds product id then quantity, so ("101", "2", "102", "1") adds
        // two of 101 and one of 102; with no pairs the cart stays empty.
        for (int i = 0; i < productsAndQuantities.length; i += 2) {
            post("cart/add", "id", id, "product", productsAndQuantities[i], "qty", productsAndQuantities[i + 1]);
        }
        return id;
    }

    /** Gives the user a stored address in the region by saving it on the server and signing in again. */
    private void storeAddress(String email, String id, String region) throws Exception {
        // The phone, postcode, address and city sent here are what the checkout screen later
        // shows, such as "9 Sea Rd" in the address field.
        post("customer/change_address", "userID", id, "telephone", "0122222222", "postcode", "21500",
                "address", "9 Sea Rd", "city", "Smouha", "region", region);
        signIn(email, "secret1");
    }

    @Test
    public void cartPageShowsTotalsEditsAndRemovesLinesThenChecksOut() throws Exception {
        // Two of 101 and one of 102 give a 2098.0 EGP subtotal, plus 25 EGP shipping for the
        // default region, 2123.0 EGP.
        String id = userWithCart("sara@mail.example", "101", "2", "102", "1");
        MainActivity main = cartPage("2123.0 EGP");
        assertTrue(shows(line(main, 0), "FIFA 19: Standard Edition"));
        assertTrue(shows(line(main, 1), "FIFA 19: Champions Edition"));
        assertEquals("2098.0 EGP", text(main, R.id.textViewSubTotal));
        assertEquals("25 EGP", text(main, R.id.textViewShippingRates));
        assertEquals("Nasr City", text(main, R.id.editTextShippingCity));

        editQuantity(main, 1, "3");
        option(main, 0, 1);
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.linearLayoutItems)).getChildCount() == 1);
        // The address fields are still empty, so checkout is refused on the first of them.
        checkOutRefused(main, "Telephone number can't be empty");
        fillAddress(main);
        Dialog dialog = checkOut(main);
        assertTrue(shows(dialog.findViewById(R.id.textViewAddressType), "your order number is: 100000001"));
        // With 101 at 599, 102 costs 2098 − 1198 = 900, so three of it plus 25 shipping is the
        // 2725 EGP the server must record.
        assertTrue(post("orders/" + id).contains("\"total\":\"2725 EGP\""));
        // In this dialog buttonAddToCart is the closing button; on the cart page it returns
        // MainActivity to HomeFragment.
        dialog.findViewById(R.id.buttonAddToCart).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void checkoutScreenUsesTheStoredAddressAndClosesAfterTheOrder() throws Exception {
        // Two of 103 and one of 104 under a Giza address: 1600.0 subtotal and 30 shipping make
        // 1630.0.
        String id = userWithCart("omar@mail.example", "103", "2", "104", "1");
        storeAddress("omar@mail.example", id, "Giza");
        CheckOutActivity activity = checkoutScreen("1630.0 EGP");
        assertTrue(shows(line(activity, 0), "Uncharted 4: A Thief's End"));
        assertEquals("1600.0 EGP", text(activity, R.id.textViewSubTotal));
        // The stored region selects Giza in spinnerState, whose city spinner offers three entries,
        // and the stored address fills the address field and locks it.
        assertEquals("Giza", ((Spinner) activity.findViewById(R.id.spinnerState)).getSelectedItem());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinnerCity)).getCount());
        assertEquals("9 Sea Rd", text(activity, R.id.editTextShippingAddress));
        assertFalse(activity.findViewById(R.id.editTextShippingAddress).isEnabled());
        // Two of 104 remain after these steps: 1400 plus 30 shipping gives the 1430 grandTotal
        // checked below.
        editQuantity(activity, 1, "2");
        option(activity, 0, 1);
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.linearLayoutItems)).getChildCount() == 1);
        Dialog dialog = checkOut(activity);
        assertTrue(shows(dialog.findViewById(R.id.textViewAddressType), "your order number is: 100000001"));
        // No progress dialog may still be showing once the order dialog is up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        assertTrue(post("order/100000001").contains("\"grandTotal\":\"1430 EGP\""));
        dialog.findViewById(R.id.buttonAddToCart).performClick();
        // On this screen the dialog's button finishes the activity instead of switching fragments.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void totalsFollowTheEditedCartAndTheChosenRegion() throws Exception {
        // One of 105 and one of 106 under an Alexandria address give the 1439.0 EGP starting
        // total.
        String id = userWithCart("mona@mail.example", "105", "1", "106", "1");
        storeAddress("mona@mail.example", id, "Alexandria");
        MainActivity main = cartPage("1439.0 EGP");
        editQuantity(main, 1, "2");
        // After textViewEdit, picking the state at index 3 must change shipping to 60 EGP: the
        // 2499.0 subtotal with the doubled 106 plus 60 is 2559.0.
        main.findViewById(R.id.textViewEdit).performClick();
        ((Spinner) main.findViewById(R.id.spinnerState)).setSelection(3);
        waitFor(() -> text(main, R.id.textViewShippingRates).equals("60 EGP"));
        assertEquals("2499.0 EGP", text(main, R.id.textViewSubTotal));
        assertEquals("2559.0 EGP", text(main, R.id.textViewTotal));
        // The city field must be shown again after the state changes.
        assertTrue(main.findViewById(R.id.editTextShippingCity).isShown());
        checkOut(main);
        // The order must carry the total of the newly chosen region.
        assertTrue(post("order/100000001").contains("\"grandTotal\":\"2559 EGP\""));
    }

    @Test
    public void emptyAddressFieldsAreRefusedThenANewUsersAddressIsSavedWithTheOrder() throws Exception {
        // One of 104 at 700 with no stored address: 700 plus the default 25 shipping is 725.0 EGP.
        userWithCart("nour@mail.example", "104", "1");
        CheckOutActivity activity = checkoutScreen("725.0 EGP");
        // Each field is filled in turn, so every refusal names the next empty one: phone, address,
        // postcode, then city.
        checkOutRefused(activity, "Telephone number can't be empty");
        type(activity, R.id.editTextShippingPhone, "0100000000");
        checkOutRefused(activity, "Address can't be empty");
        type(activity, R.id.editTextShippingAddress, "5 Nile St");
        checkOutRefused(activity, "Postcode can't be empty");
        type(activity, R.id.editTextPostcode, "11311");
        // A city of a single space is still refused as empty.
        type(activity, R.id.editTextShippingCity, " ");
        checkOutRefused(activity, "City can't be empty");
        // Before a successful checkout the account has no default shipping address; afterwards the
        // login answer contains the typed city, so the address was saved with the order.
        assertTrue(post("account/login", "email", "nour@mail.example", "password", "secret1").contains("\"defaultShippingAddress\":false"));
        type(activity, R.id.editTextShippingCity, "Heliopolis");
        checkOut(activity);
        assertTrue(post("account/login", "email", "nour@mail.example", "password", "secret1").contains("Heliopolis"));
    }

    @Test
    public void aSecondUserSeesNoneOfTheFirstUsersCartWishListOrOrdersAndAnEmptyCartIsRefused() throws Exception {
        // The first user places an order, then refills the cart and adds to the wish list, so
        // there is data the second user must not see.
        String first = userWithCart("sara@mail.example", "101", "1");
        storeAddress("sara@mail.example", first, "Cairo");
        post("checkout-api", "userID", first, "adrsID", "1", "state/province", "1101");
        post("cart/add", "id", first, "product", "105", "qty", "1");
        post("wishlist/add", "id", first, "product", "104");
        // With no pairs the second user signs in last, making them the app's user with an empty
        // cart.
        String second = userWithCart("omar@mail.example");
        // An empty cart still costs 25 EGP shipping, so ready waits for 25.0 EGP.
        MainActivity main = cartPage("25.0 EGP");
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.linearLayoutItems)).getChildCount());
        assertEquals("0.0 EGP", text(main, R.id.textViewSubTotal));
        fillAddress(main);
        // The address is filled, so the only remaining refusal is the empty cart.
        checkOutRefused(main, "Your shopping cart is empty.");
        assertTrue(post("wishlist/" + second).contains("\"products\":[]"));
        assertTrue(post("orders/" + second).contains("\"orders\":[]"));
        // The first user's refilled cart must stay on the server.
        assertTrue(post("cart/" + first).contains("Gears of War 4"));
    }
}
