/*
 * Shows a sign-in form and signs the user in either with the typed e-mail and password or through
 * one of the Google, Facebook and Twitter flows inherited from SocialMediaFragment. Each path
 * first records its kind in signInType and puts an e-mail and password on the host activity's
 * shared user object, then sends them to the server through the inner Account class. When the
 * server answers, the loading overlay is hidden and the returned profile fields are copied onto
 * that user before the activity gets the result; failures show a toast.
 */
package com.belnobex.egygamer.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnobex.egygamer.AccountActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.AccountVolley;
import com.belnobex.egygamer.server.User;

public class SignInFragment extends SocialMediaFragment {

    private EditText editTextEMail;
    private EditText editTextPassword;
    private Button buttonSignIn;
    private Button buttonFacebook;
    private Button buttonTwitter;
    private Button buttonGoogle;
    /**
     * Overlay made visible when a request starts and hidden again once the log-in answer arrives.
     */
    RelativeLayout relativeLayoutLoading;
    private TextView textViewForgetPassword;

    /**
     * Set by each sign-in entry method before a request starts; onPostExecuteLogIn reads it to
     * decide whether to copy the form fields back onto the user.
     */
    AccountActivity.SignInType signInType;
    /**
     * Host activity, cast in onCreateView; its user object is the state every sign-in path writes
     * to, so this fragment only works inside an AccountActivity, and any other host makes the cast
     * throw.
     */
    private AccountActivity accountActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        accountActivity = (AccountActivity) getActivity();

        editTextEMail = (EditText) view.findViewById(R.id.editTextEMail);
        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        buttonSignIn = (Button) view.findViewById(R.id.buttonSignIn);
        buttonFacebook = (Button) view.findViewById(R.id.buttonFacebook);
        buttonTwitter = (Button) view.findViewById(R.id.buttonTwitter);
        buttonGoogle = (Button) view.findViewById(R.id.buttonGoogle);
        relativeLayoutLoading = (RelativeLayout) view.findViewById(R.id.relativeLayoutLoading);
        textViewForgetPassword = (TextView) view.findViewById(R.id.textViewForgetPassword);

        // One listener serves all five clickable views and tells them apart by comparing the
        // clicked view with the stored fields.
        Listeners listeners = new Listeners();

        textViewForgetPassword.setOnClickListener(listeners);
        buttonSignIn.setOnClickListener(listeners);
        buttonFacebook.setOnClickListener(listeners);
        buttonTwitter.setOnClickListener(listeners);
        buttonGoogle.setOnClickListener(listeners);

        return view;
    }

    /**
     * The Google account id is used as the password, so the server log-in is made with the Google
     * e-mail and id; a null socialUser means the Google step failed and its status message is
     * shown instead.
     */
    @Override
    protected void finishRegistrationWithGoogle(@Nullable SocialUser socialUser, String errorMessage) {
        if (socialUser != null) {
            String email = socialUser.getEmail();
            String password = socialUser.getId();
            accountActivity.user.setEmail(email);
            accountActivity.user.setPassword(password);
            Account account = new Account();
            account.logIn(email, password);
        } else
            Toast.makeText(accountActivity, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Same flow as the Google case; the e-mail may be null here because the Facebook step stores
     * null when the profile response has no e-mail.
     */
    @Override
    protected void finishRegistrationWithFacebook(@Nullable SocialUser socialUser, String errorMessage) {
        if (socialUser != null) {
            accountActivity.user.setPassword(socialUser.getId());
            accountActivity.user.setEmail(socialUser.getEmail());
            Account account = new Account();
            account.logIn(socialUser.getEmail(), socialUser.getId());
        } else
            Toast.makeText(accountActivity, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Twitter gives a screen name and id, and only sometimes an e-mail, so an address is built
     * from the name when none arrives.
     */
    @Override
    protected void finishRegistrationWithTwitter(@Nullable SocialUser socialUser, String errorMessage) {
        if (socialUser != null) {
            String email, userName;
            // Spaces become underscores, e.g. "my name" gives "my_name"; this value is only used
            // to build the fallback e-mail.
            userName = socialUser.getName().replace(" ", "_") + "";
            try {
                // getEmail() is null when Twitter shared no address, so toLowerCase throws and the
                // catch below supplies one.
                email = socialUser.getEmail().toLowerCase();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Twitter may not share the e-mail, so one is derived from the screen name
                email = "" + userName + "@shop.example";
            }
            String password = socialUser.getId();
            accountActivity.user.setPassword(password);
            accountActivity.user.setEmail(email);
            Account account = new Account();
            account.logIn(email, password);
        } else
            Toast.makeText(accountActivity, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the typed e-mail on the shared user at once, then sends a log-in only when the
     * password has at least 6 characters and the e-mail is not empty; otherwise one toast names
     * the failing rule, with the password checked before the e-mail.
     */
    private void manualeSignIn() {
        accountActivity.user.setEmail("" + editTextEMail.getText());
        String eMail = accountActivity.user.getEmail(), password = "" + editTextPassword.getText();
        if (password.length() >= 6 && !eMail.isEmpty()) {
            // Set only when a request is really sent, so a rejected form leaves the previous
            // sign-in type in place.
            signInType = AccountActivity.SignInType.ManualSignIn;
            Account account = new Account();
            account.logIn(eMail, password);
        } else if (password.length() < 6) {
            Toast.makeText(accountActivity, "Password must be longer than 6 characters", Toast.LENGTH_LONG).show();
        } else if (eMail.isEmpty()) {
            Toast.makeText(accountActivity, "Please enter a valid email", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the sign-in type before the base class clicks its hidden Facebook button; the outcome
     * arrives later in finishRegistrationWithFacebook.
     */
    private void facebookLogin() {
        signInType = AccountActivity.SignInType.FacebookSignIn;
        startSignInWithFacebook();
    }

    /**
     * Same pattern for Twitter; the outcome arrives in finishRegistrationWithTwitter.
     */
    private void signInWithTwitter() {
        signInType = AccountActivity.SignInType.TwitterSignIn;
        startSignInWithTwitter();
    }

    /**
     * Same pattern for Google; the outcome arrives in finishRegistrationWithGoogle.
     */
    private void SignInWithGoogle() {
        signInType = AccountActivity.SignInType.GoogleSignIn;
        startSignInWithGoogle();


    }

    /**
     * Binds the server's log-in callbacks to this fragment's overlay and to the activity's shared
     * user.
     */
    private class Account extends AccountVolley {

        @Override
        public void onPreExecute(ActionType actionType) {
            // Posting through runOnUiThread keeps the view change on the main thread whichever
            // thread calls this.
            accountActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relativeLayoutLoading.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onPostExecuteLogIn(boolean success, String message, User user) {
            accountActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relativeLayoutLoading.setVisibility(View.GONE);
                }
            });
            // On success the server's profile fields are copied one by one onto the existing user
            // object rather than replacing it, so the e-mail and password set before the request
            // stay in place.
            if (success) {
                accountActivity.user.setId(user.getId());
                accountActivity.user.setPrefix(user.getPrefix());
                accountActivity.user.setFullName(user.getFullName());
                accountActivity.user.setFirstName(user.getFirstName());
                accountActivity.user.setMiddleName(user.getMiddleName());
                accountActivity.user.setLastName(user.getLastName());
                accountActivity.user.setRegisterDate(user.getRegisterDate());
                accountActivity.user.setGender(user.getGender());
                accountActivity.user.setBillingID(user.getBillingID());
                accountActivity.user.setShippingID(user.getShippingID());
                accountActivity.user.setDateOfBirth(user.getDateOfBirth());
                accountActivity.user.setDefaultBillingAddress(user.getDefaultBillingAddress());
                accountActivity.user.setDefaultShippingAddress(user.getDefaultShippingAddress());

                // For a manual sign-in the e-mail and password are re-read from the form; social
                // sign-ins keep the e-mail and social id set before the request.
                if (signInType == AccountActivity.SignInType.ManualSignIn) {
                    accountActivity.user.setEmail(editTextEMail.getText().toString());
                    accountActivity.user.setPassword(editTextPassword.getText().toString());
                }

                // Hands the filled-in user back to the host activity as a successful result.
                accountActivity.commitAccountResult(true);
            } else
                Toast.makeText(accountActivity, message, Toast.LENGTH_LONG).show();
        }
    }

    private class Listeners implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The forget-password link swaps in another fragment through the activity; each of the
            // other views starts one of the four sign-in paths.
            if (v == textViewForgetPassword)
                accountActivity.replaceFragment(3);
            else if (v == buttonSignIn)
                manualeSignIn();
            else if (v == buttonFacebook)
                facebookLogin();
            else if (v == buttonTwitter)
                signInWithTwitter();
            else if (v == buttonGoogle)
                SignInWithGoogle();
        }
    }
}
