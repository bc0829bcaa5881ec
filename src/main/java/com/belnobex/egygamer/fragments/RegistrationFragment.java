/*
 * Entry screen of the account flow, offering sign-up, sign-in, password reset, skipping, and
 * Facebook, Twitter or Google sign-in. Plain links ask AccountActivity to swap in another
 * fragment. Social buttons call the sign-in starters from SocialMediaFragment, and the
 * finishRegistrationWith overrides here receive the resulting user. Each override uses the social
 * account id as the password and stores the e-mail and password on accountActivity.user. It then
 * registers through Account, whose success callback signs in with the same pair; a null user
 * toasts the status text instead.
 */
package com.belnobex.egygamer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnobex.egygamer.AccountActivity;
import com.belnobex.egygamer.MainActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.AccountVolley;

public class RegistrationFragment extends SocialMediaFragment {
    private AccountActivity accountActivity;
    private Button buttonSignUp;
    private TextView textViewSignIn;
    private TextView textViewForgetPassword;
    private TextView textViewLater;
    RelativeLayout relativeLayoutLoading;
    private Button buttonFacebook;
    private Button buttonTwitter;
    private Button buttonGoogle;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration,container,false);
        accountActivity = (AccountActivity) getActivity();

        buttonSignUp = (Button) view.findViewById(R.id.buttonSignUp);
        textViewSignIn = (TextView) view.findViewById(R.id.textViewSignIn);
        textViewForgetPassword = (TextView) view.findViewById(R.id.textViewForgetPassword);
        textViewLater = (TextView) view.findViewById(R.id.textViewLater);
        relativeLayoutLoading = (RelativeLayout) view.findViewById(R.id.relativeLayoutLoading);
        buttonFacebook = (Button) view.findViewById(R.id.buttonFacebook);
        buttonTwitter = (Button) view.findViewById(R.id.buttonTwitter);
        buttonGoogle = (Button) view.findViewById(R.id.buttonGoogle);

        buttonSignUp.setOnClickListener(new Listeners());
        textViewForgetPassword.setOnClickListener(new Listeners());
        textViewLater.setOnClickListener(new Listeners());
        textViewSignIn.setOnClickListener(new Listeners());
        buttonFacebook.setOnClickListener(new Listeners());
        buttonTwitter.setOnClickListener(new Listeners());
        buttonGoogle.setOnClickListener(new Listeners());
        return view;
    }

    @Override
    protected void finishRegistrationWithGoogle(@Nullable SocialUser user, String status) {
        if(user!=null) {
            String fname = user.getGivenName();
            String lname = user.getFamilyName();
            String email = user.getEmail();
            // The social account id serves as the password and is passed twice, as password and as
            // confirmation.
            String password = user.getId();

            accountActivity.user.setEmail(email);
            accountActivity.user.setPassword(password);

            Account account = new Account(email, password);
            account.register(fname, lname, email, password, password);
        } else {
            Toast.makeText(accountActivity,status,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void finishRegistrationWithFacebook(@Nullable SocialUser user, String status) {
        if(user!=null) {

            String fname = user.getGivenName();
            String lname = user.getFamilyName();
            String email = user.getEmail();
            String password = user.getId();

            accountActivity.user.setPassword(password);
            accountActivity.user.setEmail(email);

            Account account = new Account(email, password);
            account.register(fname, lname, email, password, password);
        } else {
            Toast.makeText(accountActivity,status,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void finishRegistrationWithTwitter(@Nullable SocialUser user,String result) {
        if(user!=null) {
            String screen_name = user.getName();
            // lname defaults to "-" so that a last name is always sent.
            String fname,lname="-";
            try {
                // fname is the lowercased name, so it equals screen_name ignoring case whenever
                // getName returns text, and lname then stays "-". For example, a user named "Sam"
                // registers as "sam" and "-", with key "sam_-".
                fname = user.getName().toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
                fname = screen_name;
            }
            if(!fname.equalsIgnoreCase(screen_name)) lname = screen_name;
            String email;
            String key = ""+fname+"_"+lname;
            // Without an e-mail from Twitter, one is built from the name
            try {
                // If getEmail yields null, toLowerCase throws and the catch builds the address
                // from key, e.g. "sam_-" at a fixed domain.
                email = user.getEmail().toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
                email = key+"@store.example";
            }
            String password = user.getId();
            accountActivity.user.setPassword(password);
            accountActivity.user.setEmail(email);
            Account account = new Account(email, password);
            account.register(fname, lname, email, password, password);
        } else {
            Toast.makeText(accountActivity,result,Toast.LENGTH_LONG).show();
        }
    }

    private class Listeners implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(view == buttonSignUp) {
                // The number passed to replaceFragment selects which account fragment
                // AccountActivity shows in place of this one.
                accountActivity.replaceFragment(2);
            } else if(view == textViewSignIn) {
                accountActivity.replaceFragment(1);
            } else if(view == textViewForgetPassword) {
                accountActivity.replaceFragment(3);
            } else if(view == textViewLater) {
                // Skipping always closes the account screen. MainActivity is started first only
                // when signInFirst is false.
                if(!accountActivity.signInFirst) {
                    Intent intent = new Intent(accountActivity, MainActivity.class);
                    startActivity(intent);
                }
                accountActivity.finish();
            } else if(view == buttonFacebook) {
                facebookLogin();
            } else if(view == buttonTwitter) {
                signInWithTwitter();
            } else if(view == buttonGoogle) {
                SignInWithGoogle();
            }
        }
    }

    private class Account extends AccountVolley {
        /**
         * Kept so the success callback can sign in with the same credentials the registration
         * used.
         */
        String email, password;
        public Account(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        public void onPreExecute(ActionType actionType) {
            // The overlay is changed through runOnUiThread, so the view update runs on the UI
            // thread whichever thread the callback arrives on.
            accountActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                relativeLayoutLoading.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onPostExecute(boolean success, String message, ActionType actionType) {
            accountActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relativeLayoutLoading.setVisibility(View.GONE);
                }
            });
            if(success) {
                // A successful registration leads straight into signIn with the stored pair,
                // passing true as the third argument.
                accountActivity.signIn(email, password, true);
            } else {
                Toast.makeText(accountActivity,message,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * These wrappers only delegate to the SocialMediaFragment sign-in starters.
     */
    private void facebookLogin () {
        startSignInWithFacebook();
    }

    private void signInWithTwitter () {
        startSignInWithTwitter();
    }

    private void SignInWithGoogle () {
        startSignInWithGoogle();
    }
}
