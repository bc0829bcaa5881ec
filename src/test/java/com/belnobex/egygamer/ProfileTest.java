/*
 * Drives the profile screen under Robolectric against the test server, which the base class's post
 * reaches. Each test first signs a user in, with or without a seeded address. It then opens
 * ProfileActivity by clicking home's Account button and replaying the intent that click records,
 * and taps one tab of the sliding strip: 0 for account details, 1 for addresses, 2 for orders.
 * Account tests type into the form, tap Apply and wait for a toast, then check both preferences
 * and a fresh account/login reply. Address tests open the address dialog first and then drive it
 * through saveAddress, which works only on the latest dialog.
 */
package com.belnobex.egygamer;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.nineoldandroids.view.ViewHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile's account details, addresses and orders, reached from home's Account
 * button, and the header that follows the shown page's list.
 */
public class ProfileTest extends ShopTestBase {
    /**
     * Used for registration and sign-in and for the account/login calls that read the server's
     * state back after a change.
     */
    private static final String EMAIL = "sara@mail.example";

    /** Registers Sara with a default address in Cairo on the server, then signs her in. */
    private void signInWithAddress() throws Exception {
        register(EMAIL, "secret1");
        // The address goes to userID 1, so the freshly registered user must hold id 1 on the
        // server; the order test posts its cart and checkout under the same id.
        post("customer/add_address", "userID", "1", "telephone", "0100", "postcode", "11371",
                "address", "5 Nile St", "city", "Nasr City", "region", "Cairo");
        // Signing in only after the address exists lets the sign-in see it.
        signIn(EMAIL, "secret1");
    }

    /** Taps home's Account button, opens the ProfileActivity it starts and taps the tab; returns its window. */
    private static View openProfile(int tab) throws Exception {
        // Each call builds a new MainActivity. The Account click only records an intent, which is
        // then handed to buildActivity so that ProfileActivity starts with the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonAccount).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The decor view holds the whole activity window, so later lookups reach views on every
        // page of the pager.
        View root = profile.getWindow().getDecorView();
        tap(root, tab);
        return root;
    }

    private static void tap(View root, int tab) throws Exception {
        // The strip's first child holds one view per tab in tab order, so child tab is the tab at
        // that index. The always-true wait gives waitFor one pass before the caller looks at the
        // page.
        ViewGroup strip = root.findViewById(R.id.pagerSlidingTabStrip);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(tab).performClick();
        waitFor(() -> true);
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static void click(View parent, int id) throws Exception {
        parent.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static ListView listOf(View view) {
        // Walks up the parents until it finds a ListView, so the view passed in must lie inside
        // one.
        return view instanceof ListView ? (ListView) view : listOf((View) view.getParent());
    }

    private static void waitForToast(String text) throws Exception {
        // Matches the latest toast exactly. changePassword resets the toasts, so an earlier
        // identical toast cannot satisfy a later wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void changePassword(View root, String current, String password, String confirm) throws Exception {
        ShadowToast.reset();
        type(root, R.id.editTextCurrentPassword, current);
        type(root, R.id.editTextNewPassword, password);
        type(root, R.id.editTextConfirmNewPassword, confirm);
        // The password fields are only typed into here; the caller must already have opened them
        // with the change-password checkbox.
        click(root, R.id.buttonApply);
    }

    /** Picks region and city in the address dialog as the server fills them, types the street and saves. */
    @SuppressWarnings("unchecked")
    private static void saveAddress(int region, String city, String street) throws Exception {
        // Takes the most recent dialog, so call this right after a button has opened the address
        // form.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        Spinner cities = form.findViewById(R.id.spinnerCity);
        // A non-empty city spinner shows that the form's lists have arrived before a region is
        // chosen.
        waitFor(() -> cities.getCount() > 0);
        ((Spinner) form.findViewById(R.id.spinnerState)).setSelection(region);
        ArrayAdapter<String> names = (ArrayAdapter<String>) cities.getAdapter();
        // The test is > 0, not >= 0, so the wait holds until the city sits past the first row of
        // the list for the new region.
        waitFor(() -> names.getPosition(city) > 0);
        // Picked again until it takes: a layout for the new city list may still reset the choice.
        waitFor(() -> {
            cities.setSelection(names.getPosition(city));
            // The loop ends when editTextCountry holds the chosen city name, which shows that the
            // selection took.
            return city.equals(((EditText) form.findViewById(R.id.editTextCountry)).getText().toString());
        });
        type(form, R.id.editTextAddress, street);
        type(form, R.id.editTextTelephone, "0100");
        // The tests that read rows back check for this postcode.
        type(form, R.id.editTextPostcode, "12611");
        click(form, R.id.buttonSubmit);
        // Only a finished save closes the dialog, so this wait marks the address as stored.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void accountDetailsAreEditedAndPasswordChanged() throws Exception {
        signIn(EMAIL, "secret1");
        View root = openProfile(0);
        // buttonApply appears once the account page has been built.
        waitFor(() -> root.findViewById(R.id.buttonApply) != null);
        assertTrue(shows(root, "Sara Adel"));
        click(root, R.id.checkboxChangePassword);
        changePassword(root, "secret1", "secret2", "secret2");
        waitForToast("Your password has been changed.");
        // The new password lands in preferences only after the server accepts it, hence the wait
        // for the toast first.
        assertEquals("secret2", preferences().getString("password", ""));
        click(root, R.id.textViewFirstName);
        type(root, R.id.editTextFirstName, "Salma");
        type(root, R.id.editTextEMail, "salma@mail.example");
        click(root, R.id.buttonApply);
        waitForToast("The account information has been saved.");
        assertTrue(shows(root, "salma@mail.example"));
        assertEquals("Salma", preferences().getString("firstName", ""));
        assertEquals("salma@mail.example", preferences().getString("email", ""));
        // Logging in with the new email and the changed password shows that both changes reached
        // the server.
        assertTrue(post("account/login", "email", "salma@mail.example", "password", "secret2").contains("\"Salma\""));
        click(root, R.id.checkboxChangePassword);
        // A second change after the email change shows the password can still be changed for the
        // renamed account.
        changePassword(root, "secret2", "secret3", "secret3");
        waitForToast("Your password has been changed.");
        assertTrue(post("account/login", "email", "salma@mail.example", "password", "secret3").contains("\"Salma\""));
    }

    @Test
    public void passwordChangeNeedsLengthConfirmationAndTheRightCurrentPassword() throws Exception {
        signIn(EMAIL, "secret1");
        View root = openProfile(0);
        waitFor(() -> root.findViewById(R.id.buttonApply) != null);
        click(root, R.id.checkboxChangePassword);
        String refused = "Please make sure passwords match and are 6 characters or more in length";
        // Five characters is under the six-character minimum. The toast is read at once, without
        // waiting for a server reply.
        changePassword(root, "secret1", "short", "short");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Two different new passwords get the same refusal as a short one.
        changePassword(root, "secret1", "secret2", "secret3");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // A wrong current password passes the local checks, so the refusal comes later and needs a
        // wait.
        changePassword(root, "wrong99", "secret2", "secret2");
        waitForToast("The current password is incorrect.");
        // Neither preferences nor the server changed after the refused attempts.
        assertEquals("secret1", preferences().getString("password", ""));
        assertTrue(post("account/login", "email", EMAIL, "password", "secret1").contains("\"error\":false"));
    }

    /**
     * A tall screen lets both address rows lay out.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void addressesAreShownAddedAndChanged() throws Exception {
        signInWithAddress();
        View root = openProfile(1);
        waitFor(() -> shows(root, "Default shipping address"));
        assertTrue(shows(root, "Default billing address"));
        // Rows render an address as city, region, street.
        assertTrue(shows(root, "Nasr City, Cairo, 5 Nile St"));
        click(root, R.id.imageViewAddAddress);
        saveAddress(1, "Sheikh Zayed", "9 Tahrir Sq");
        // The login reply carries the new address, with region index 1 stored as Giza.
        assertTrue(post("account/login", "email", EMAIL, "password", "secret1")
                .contains("\"street\":\"9 Tahrir Sq\",\"city\":\"Sheikh Zayed\",\"region\":\"Giza\""));
        root.findViewById(R.id.buttonAction).performClick();
        // Submitted before the region list has come.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSubmit).performClick();
        // saveAddress still succeeds after the early submit, so that tap neither closed the dialog
        // nor broke its lists.
        saveAddress(2, "Sidi Gaber", "3 Sea Rd");
        waitFor(() -> shows(root, "Sidi Gaber, Alexandria, 3 Sea Rd"));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void userWithoutAddressChangesAddressAndTheRowsShowIt() throws Exception {
        signIn(EMAIL, "secret1");
        View root = openProfile(1);
        // The change button appears even for a user with no stored address.
        waitFor(() -> root.findViewById(R.id.buttonAction) != null);
        click(root, R.id.buttonAction);
        saveAddress(1, "Sheikh Zayed", "9 Tahrir Sq");
        waitFor(() -> shows(root, "Sheikh Zayed, Giza, 9 Tahrir Sq"));
        assertTrue(post("account/login", "email", EMAIL, "password", "secret1").contains("\"street\":\"9 Tahrir Sq\""));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void changedAddressIsStoredAndReadBackAfterEachEmptyShippingAddress() throws Exception {
        // Three spellings of an empty default shipping address, each tried in its own round.
        String[] empties = {"", "null", "false"};
        for (int n = 0; n < empties.length; n++) {
            String empty = empties[n];
            String street = n + " Tahrir Sq";
            signInWithAddress();
            // commit writes synchronously, so the profile built next reads the empty value.
            preferences().edit().putString("defaultShippingAddress", empty).commit();
            View root = openProfile(1);
            waitFor(() -> shows(root, "Default shipping address"));
            ListView rows = listOf(root.findViewById(R.id.buttonAction));
            // Row 1 shows the seeded address and row 2 does not, so the empty stored value leaves
            // one of the two address rows without it.
            assertTrue(shows(rows.getChildAt(1), "5 Nile St"));
            assertFalse(shows(rows.getChildAt(2), "5 Nile St"));
            click(root, R.id.buttonAction);
            saveAddress(1, "Sheikh Zayed", street);
            // A second openProfile builds a new activity, so these rows come from what was stored,
            // not from the screen just edited.
            ListView again = listOf(openProfile(1).findViewById(R.id.buttonAction));
            waitFor(() -> again.getChildCount() > 2);
            // Both address rows now show the new address, country and postcode. For round 0, for
            // example, that is "Sheikh Zayed, Giza, 0 Tahrir Sq".
            for (int i = 1; i <= 2; i++) {
                assertTrue(shows(again.getChildAt(i), "Sheikh Zayed, Giza, " + street));
                assertTrue(shows(again.getChildAt(i), "Egypt"));
                assertTrue(shows(again.getChildAt(i), "12611"));
            }
        }
    }

    @Test
    public void orderOpensItsDetails() throws Exception {
        signInWithAddress();
        // Two units of product 101 for user 1, whose price of 599 the details page shows.
        post("cart/add", "id", "1", "product", "101", "qty", "2");
        String number = new JSONObject(post("checkout-api", "userID", "1", "adrsID", "1", "state/province", "1101"))
                .getString("order_number");
        View root = openProfile(2);
        waitFor(() -> root.findViewById(R.id.textViewShipName) != null);
        assertTrue(shows(root, number));
        // 1223 is 2 × 599 = 1198 plus 25 shipping, matching the totals checked on the details
        // page.
        assertTrue(shows(root, "1223 EGP"));
        ListView orders = listOf(root.findViewById(R.id.textViewShipName));
        ProfileActivity profile = (ProfileActivity) orders.getContext();
        // Clears earlier intents so the next check sees only what the taps below start.
        shadowOf(profile).clearNextStartedActivities();
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        // The row at position 0 starts nothing; the order itself is at position 1.
        assertNull(shadowOf(profile).getNextStartedActivity());
        orders.performItemClick(orders.getChildAt(1), 1, 0);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        View page = details.getWindow().getDecorView();
        waitFor(() -> shows(page, "Grand total: 1223 EGP"));
        assertEquals("Order No. " + number, details.getSupportActionBar().getTitle());
        for (String text : new String[]{"Status: Pending", "Sara Adel", "5 Nile St Nasr City, Cairo 11371", "Egypt",
                "Shipping method: Flat Rate - Fixed", "Payment method: Cash On Delivery",
                "FIFA 19: Standard Edition", "599 EGP", "Sub total: 1198 EGP", "Shipping and handling: 25 EGP"}) {
            assertTrue(text, shows(page, text));
        }
    }

    @Test
    public void headerFollowsTheListOfTheShownPage() throws Exception {
        signInWithAddress();
        View root = openProfile(0);
        // Waits for both the account page and the addresses page, so both lists exist before
        // scrolling.
        waitFor(() -> root.findViewById(R.id.buttonAction) != null && root.findViewById(R.id.buttonApply) != null);
        View header = root.findViewById(R.id.header);
        ListView account = listOf(root.findViewById(R.id.buttonApply));
        account.scrollListBy(100);
        waitFor(() -> true);
        // Scrolling the shown list by 100 moves the header up by 100, within one pixel.
        assertEquals(-100, ViewHelper.getTranslationY(header), 1);
        tap(root, 1);
        listOf(root.findViewById(R.id.buttonAction)).scrollListBy(40);
        waitFor(() -> true);
        // After the tab switch, the header follows the addresses list: a 40 scroll gives -40.
        assertEquals(-40, ViewHelper.getTranslationY(header), 1);
        account.scrollListBy(20);
        waitFor(() -> true);
        // Scrolling the account list, which is no longer shown, leaves the header where the
        // addresses list put it.
        assertEquals(-40, ViewHelper.getTranslationY(header), 1);
    }
}
