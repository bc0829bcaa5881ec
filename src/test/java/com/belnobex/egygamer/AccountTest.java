/*
 * Drives AccountActivity under Robolectric, checking the toasts, stored preferences and next
 * started activity that each account flow leaves behind, with accounts set up through the
 * ShopTestBase helpers. Most tests start from launch, which wipes the preferences so the activity
 * sees a first launch. The relaunch and stored-account cases instead build the activity over
 * preferences left by an earlier sign-in. A success is always judged by assertOpensHome, and
 * social sign-in is completed by feeding a result to the activity the button started.
 */
package com.belnobex.egygamer;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First launch, sign up, sign in, forgotten password, stored sign-in and social sign-in,
 * all from the launcher AccountActivity.
 */
public class AccountTest extends ShopTestBase {

    /**
     * The commit must finish before the activity is built, because the activity reads the stored
     * account during setup; the relaunch below shows that leftover preferences send it straight
     * home.
     */
    private AccountActivity launch() {
        preferences().edit().clear().commit();
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The condition already holds, so this wait adds only what waitFor does before its first
     * check.
     */
    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each activity can be
     * checked this way once per started activity.
     */
    private static void assertOpensHome(final AccountActivity activity) throws Exception {
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchShowsRegistrationAndLaterOpensHome() throws Exception {
        // A cleared launch must show the registration screen, recognised here by the Facebook text
        // inside container.
        AccountActivity activity = launch();
        assertTrue(shows(activity.findViewById(R.id.container), "Facebook"));
        click(activity, R.id.textViewLater);
        assertOpensHome(activity);
    }

    @Test
    public void signUpWarnsOnFirstFailingFieldThenRegistersAndSignsIn() throws Exception {
        AccountActivity activity = launch();
        click(activity, R.id.buttonSignUp);
        type(activity, R.id.editTextFirstName, "Sara");
        // Only the first name is filled, so the toast must name the next empty field, the last
        // name.
        click(activity, R.id.buttonSignUp);
        assertToast("Last name can't be empty");
        type(activity, R.id.editTextLastName, "Adel");
        type(activity, R.id.editTextEMail, "sara@mail.example");
        type(activity, R.id.editTextPassword, "secret1");
        type(activity, R.id.editTextConfirmPassword, "secret2");
        // Every field is now filled but the confirmation differs, which is the next rule reported.
        click(activity, R.id.buttonSignUp);
        assertToast("Passwords are not matching");
        type(activity, R.id.editTextConfirmPassword, "secret1");
        click(activity, R.id.buttonSignUp);
        assertOpensHome(activity);
        assertTrue(preferences().getBoolean("loggedIn", false));
        assertEquals("Sara", preferences().getString("firstName", ""));
        // Built without launch, so the preferences written by sign-up survive; the activity must
        // sign in again by itself and open home, and the stored password must still be the one
        // typed.
        AccountActivity relaunch = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertOpensHome(relaunch);
        assertEquals("secret1", preferences().getString("password", ""));
    }

    @Test
    public void signInRefusesBadFieldsShowsServerMessageThenStoresAccount() throws Exception {
        // The account exists on the server before the activity starts; launch clears only the
        // local preferences.
        register("omar@mail.example", "secret1");
        AccountActivity activity = launch();
        click(activity, R.id.textViewSignIn);
        type(activity, R.id.editTextEMail, "omar@mail.example");
        type(activity, R.id.editTextPassword, "short");
        // The email is valid here, so the refusal can only come from the password being too short.
        click(activity, R.id.buttonSignIn);
        assertToast("Password must be longer than 6 characters");
        type(activity, R.id.editTextEMail, "");
        type(activity, R.id.editTextPassword, "secret9");
        // An empty email with a password of valid length gives the email warning instead.
        click(activity, R.id.buttonSignIn);
        assertToast("Please enter a valid email");
        type(activity, R.id.editTextEMail, "omar@mail.example");
        // Both fields pass the local checks, so the wrong password reaches the server; the wait
        // matches any message containing "password" rather than fixed text.
        click(activity, R.id.buttonSignIn);
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("password"));
        type(activity, R.id.editTextPassword, "secret1");
        click(activity, R.id.buttonSignIn);
        assertOpensHome(activity);
        // firstName comes from the account on the server, since no name was typed in this flow.
        assertEquals("Sara", preferences().getString("firstName", ""));
        assertEquals("secret1", preferences().getString("password", ""));
    }

    @Test
    public void forgottenPasswordRefusesInvalidEmailThenShowsServerAnswer() throws Exception {
        register("omar@mail.example", "secret1");
        AccountActivity activity = launch();
        click(activity, R.id.textViewForgetPassword);
        // The address has no @, so it is refused before any request is made.
        type(activity, R.id.editTextEMail, "omar-at-mail");
        click(activity, R.id.buttonSubmit);
        assertToast("Please enter a valid e-mail address");
        type(activity, R.id.editTextEMail, "omar@mail.example");
        click(activity, R.id.buttonSubmit);
        // buttonSubmit disappearing marks the server's answer, after which container must show the
        // address it was sent to.
        waitFor(() -> !activity.findViewById(R.id.buttonSubmit).isShown());
        assertTrue(shows(activity.findViewById(R.id.container), "omar@mail.example"));
    }

    @Test
    public void storedAccountSignsInAgainOrIsClearedWhenRejected() throws Exception {
        // Defaults "x" and "" make these checks fail when a key is missing: a fresh sign-in must
        // store an empty default billing address and a non-empty id.
        signIn("mona@mail.example", "secret1");
        assertTrue(preferences().getString("defaultBillingAddress", "x").isEmpty());
        assertFalse(preferences().getString("id", "").isEmpty());
        // Changing the stored password makes the automatic sign-in at the next start get rejected.
        preferences().edit().putString("password", "changed").commit();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The wait ends once textViewLater exists, the view the first test uses on the
        // registration screen; loggedIn and email are then checked with defaults that fail if the
        // keys were removed instead of cleared.
        waitFor(() -> activity.findViewById(R.id.textViewLater) != null);
        assertFalse(preferences().getBoolean("loggedIn", true));
        assertEquals("", preferences().getString("email", "x"));
    }

    @Test
    public void socialButtonsRegisterSignInAndReportCancel() throws Exception {
        int[] buttons = {R.id.buttonFacebook, R.id.buttonTwitter, R.id.buttonGoogle};
        for (int i = 0; i < buttons.length; i++) {
            // Each button gets its own id and email, "900" and p0 for the first, so the three
            // accounts do not collide.
            Intent person = new Intent().putExtra("id", "90" + i).putExtra("email", "p" + i + "@mail.example")
                    .putExtra("name", "Nour Said").putExtra("first_name", "Nour").putExtra("last_name", "Said");
            AccountActivity registration = launch();
            click(registration, buttons[i]);
            // A cancelled result must give a toast containing "cancel" in any case; the same
            // activity is then used for the successful try.
            answer(registration, Activity.RESULT_CANCELED, new Intent());
            assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("cancel"));
            click(registration, buttons[i]);
            answer(registration, Activity.RESULT_OK, person);
            assertOpensHome(registration);

            // A second cleared launch switches to sign-in and uses the same person, whose email
            // must then be stored.
            AccountActivity signIn = launch();
            click(signIn, R.id.textViewSignIn);
            click(signIn, buttons[i]);
            answer(signIn, Activity.RESULT_OK, person);
            assertOpensHome(signIn);
            assertEquals("p" + i + "@mail.example", preferences().getString("email", ""));
        }
    }

    /**
     * Delivers the code and data to the next activity this one started for a result, as if that
     * activity had finished.
     */
    private static void answer(Activity activity, int resultCode, Intent data) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        waitFor(() -> true);
    }
}
