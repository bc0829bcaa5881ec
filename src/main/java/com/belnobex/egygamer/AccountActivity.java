/*
 * Restores the signed-in user from the "EgyGamer" preferences file, then either signs in again
 * silently with the stored email and password or shows the registration screen. Screens are
 * fragments swapped in by replaceFragment, and the back key returns to registration (index 0). A
 * login request goes through the inner Account class; its callback saves the returned profile with
 * commitAccountResult and leaves through translateToApp. A failed login clears the stored account
 * and shows registration. translateToApp opens MainActivity, unless the caller asked for
 * signInFirst, in which case it only finishes.
 */
package com.belnobex.egygamer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.belnobex.egygamer.fragments.ForgetPasswordFragment;
import com.belnobex.egygamer.fragments.RegistrationFragment;
import com.belnobex.egygamer.fragments.SignInFragment;
import com.belnobex.egygamer.fragments.SignUpFragment;
import com.belnobex.egygamer.server.AccountVolley;
import com.belnobex.egygamer.server.Address;
import com.belnobex.egygamer.server.User;

public class AccountActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    Fragment currentFragment;
    /**
     * Stays -1 until replaceFragment first runs, so on the silent-login path no fragment index has
     * been recorded.
     */
    private int fragmentIndex = -1;
    public User user;
    /**
     * Set from the "signInFirst" intent extra; when true, translateToApp finishes without opening
     * MainActivity, so the user returns to the screen that asked for a sign-in.
     */
    public boolean signInFirst;
    boolean loggedIn;

    public AccountActivity() {
        user = new User();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("EgyGamer", MODE_PRIVATE);
        loggedIn = sharedPreferences.getBoolean("loggedIn", false);
        // Only the id defaults to "0"; removeAccountResult writes "" for it, so after a sign-out
        // it reads back as "" rather than "0".
        user.setId(sharedPreferences.getString("id", "0"));
        user.setPrefix(sharedPreferences.getString("prefix", ""));
        user.setFullName(sharedPreferences.getString("fullName", ""));
        user.setFirstName(sharedPreferences.getString("firstName", ""));
        user.setMiddleName(sharedPreferences.getString("middleName", ""));
        user.setLastName(sharedPreferences.getString("lastName", ""));
        user.setRegisterDate(sharedPreferences.getString("registerDate", ""));
        user.setGender(sharedPreferences.getString("gender", ""));
        user.setBillingID(sharedPreferences.getString("billingID", ""));
        user.setShippingID(sharedPreferences.getString("shippingID", ""));
        user.setDateOfBirth(sharedPreferences.getString("dateOfBirth", ""));
        // The address is rebuilt from the JSON string that commitAccountResult stores through
        // getJsonObjectString; the string is empty when nothing has been saved.
        user.setDefaultBillingAddress(new Address(sharedPreferences.getString("defaultBillingAddress", "")));
        user.setDefaultShippingAddress(new Address(sharedPreferences.getString("defaultShippingAddress", "")));
        user.setEmail(sharedPreferences.getString("email", ""));
        user.setPassword(sharedPreferences.getString("password", ""));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            signInFirst = extras.getBoolean("signInFirst", false);
        }

        // On this path no layout is set: a successful login finishes the activity, and only the
        // failure branch of onPostExecuteLogIn sets activity_account.
        if (loggedIn) {
            Account account = new Account(true);
            account.logIn(user.getEmail(), user.getPassword());
        } else {
            setContentView(R.layout.activity_account);
            replaceFragment(0);
        }
    }

    @Override
    public void onBackPressed() {
        // On the registration screen the back key leaves the activity; on any other screen it goes
        // back to registration.
        if (fragmentIndex == 0) {
            super.onBackPressed();
        } else {
            replaceFragment(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the shown fragment so the one that launched the request receives
        // them; currentFragment is null until replaceFragment has run.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes over every key that commitAccountResult writes, and loggedIn false makes the next
     * onCreate show registration.
     */
    public void removeAccountResult() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loggedIn", false);
        editor.putString("id", "");
        editor.putString("prefix", "");
        editor.putString("fullName", "");
        editor.putString("firstName", "");
        editor.putString("middleName", "");
        editor.putString("lastName", "");
        editor.putString("registerDate", "");
        editor.putString("gender", "");
        editor.putString("billingID", "");
        editor.putString("shippingID", "");
        editor.putString("dateOfBirth", "");
        editor.putString("defaultBillingAddress", "");
        editor.putString("defaultShippingAddress", "");
        editor.putString("email", "");
        editor.putString("password", "");
        editor.apply();
    }

    /**
     * Uses one flag for both: true saves the user as logged in with credentials and leaves, false
     * saves the profile as logged out, keeps the stored email and password, and stays.
     */
    public void commitAccountResult(boolean translate) {
        commitAccountResult(translate, translate, user);
    }

    public void commitAccountResult(boolean translate, boolean loggedIn, User user) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loggedIn", loggedIn);
        editor.putString("id", user.getId());
        editor.putString("prefix", user.getPrefix());
        editor.putString("fullName", user.getFullName());
        editor.putString("firstName", user.getFirstName());
        editor.putString("middleName", user.getMiddleName());
        editor.putString("lastName", user.getLastName());
        editor.putString("registerDate", user.getRegisterDate());
        editor.putString("gender", user.getGender());
        editor.putString("billingID", user.getBillingID());
        editor.putString("shippingID", user.getShippingID());
        editor.putString("dateOfBirth", user.getDateOfBirth());
        editor.putString("defaultBillingAddress", user.getDefaultBillingAddress().getJsonObjectString());
        editor.putString("defaultShippingAddress", user.getDefaultShippingAddress().getJsonObjectString());
        // Without loggedIn, email and password are not written, so the previously stored values
        // remain.
        if (loggedIn) {
            editor.putString("email", user.getEmail());
            editor.putString("password", user.getPassword());
        }
        editor.apply();
        if (translate) {
            translateToApp();
        }
    }

    public void translateToApp() {
        if (!signInFirst) {
            Intent intent = new Intent();
            intent.setClass(AccountActivity.this, MainActivity.class);
            AccountActivity.this.startActivity(intent);
        }
        finish();
    }

    public void replaceFragment(int fragmentIndex) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Any index outside 0–3 falls back to sign-in but is still recorded; for example,
        // replaceFragment(5) shows SignInFragment, and the back key then goes to registration.
        Fragment fragment = new SignInFragment();
        switch (fragmentIndex) {
            case 0:
                fragment = new RegistrationFragment();
                break;
            case 1:
                fragment = new SignInFragment();
                break;
            case 2:
                fragment = new SignUpFragment();
                break;
            case 3:
                fragment = new ForgetPasswordFragment();
                break;
        }
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        currentFragment = fragment;
        this.fragmentIndex = fragmentIndex;
    }

    public enum SignInType {ManualSignIn, FacebookSignIn, GoogleSignIn, TwitterSignIn}

    /**
     * The credentials are put on user before the request because onPostExecuteLogIn copies them
     * onto the User object the server returns.
     */
    public void signIn(String email, String password, boolean commit) {
        user.setEmail(email);
        user.setPassword(password);
        Account account = new Account(commit);
        account.logIn(email, password);
    }

    /**
     * commit decides whether a successful login is saved to preferences; silent re-login from
     * onCreate passes true.
     */
    private class Account extends AccountVolley {
        boolean commit;

        public Account(boolean commit) {
            this.commit = commit;
        }

        @Override
        public void onPostExecuteLogIn(boolean success, String message, User user) {
            if (success) {
                if (commit) {
                    // The reply carries no credentials, so the ones just signed in with are kept.
                    user.setEmail(AccountActivity.this.user.getEmail());
                    user.setPassword(AccountActivity.this.user.getPassword());
                    // The server's User replaces the activity's copy, so later commits save the
                    // fresh profile.
                    AccountActivity.this.user = user;
                    // translate is false here, so translateToApp runs only once, on the next line.
                    commitAccountResult(false, true, user);
                }
                translateToApp();
            } else {
                // The layout is set here because the silent-login path never set it before the
                // registration fragment is placed into R.id.container.
                setContentView(R.layout.activity_account);
                removeAccountResult();
                replaceFragment(0);
            }
        }
    }
}
