/*
 * Drives the Google, Facebook and Twitter sign-in flows for a subclass and turns each result into
 * a SocialUser handed to the matching abstract finishRegistration method, or null plus an error
 * message on failure. onCreate must run before any start method, because it builds the Google API
 * client and the Facebook and Twitter login buttons those methods click. Results come back through
 * onActivityResult: the Google request code is handled here, and every other code goes to the
 * Facebook callback manager and the Twitter button. Facebook then needs a Graph API request for
 * the profile, and Twitter fetches the account on a background task.
 */
package com.belnobex.egygamer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import org.json.JSONException;
import org.json.JSONObject;

/*
    This class should:
    - Initiate google sign in.
    - Initiate facebook sign in.
    - Initiate twitter sign in.
    - Put the result into SocialUser class, then send to child.
    - Handle any exception.
 */

public abstract class SocialMediaFragment extends Fragment
        implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that marks the Google sign-in result; onActivityResult routes on it.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient googleApiClient;
    /**
     * Created in code and not placed in a layout here; it exists so performClick can start the
     * Facebook login with the permissions set on it.
     */
    private LoginButton facebookLoginButton;
    /**
     * Created in initializeFacebookComponents; receives the non-Google activity results so the
     * callback registered there fires.
     */
    private CallbackManager callbackManager;
    private TwitterLoginButton twitterLoginButton;

    private Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the toasts shown from the Facebook callbacks.
        activity = getActivity();
        // The Facebook SDK is initialised before the LoginButton and CallbackManager below are
        // created.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        facebookLoginButton = new LoginButton(activity);

        twitterLoginButton = new TwitterLoginButton(activity);
        // The callback is attached at creation, so a later performClick already reports to
        // SignInWithTwitter.
        twitterLoginButton.setCallback(new SignInWithTwitter());

        // Facebook settings
        initializeFacebookComponents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result whose code is not RC_SIGN_IN is offered to both the Facebook and the Twitter
        // handler.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }else {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            if (twitterLoginButton != null) {
                twitterLoginButton.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // Abstract methods
    protected abstract void finishRegistrationWithFacebook(@Nullable SocialUser socialUser, String errorMessage);
    /**
     * Each finish method receives either a filled SocialUser with an empty message, or null with
     * an error message.
     */
    protected abstract void finishRegistrationWithGoogle(@Nullable SocialUser socialUser, String errorMessage);
    protected abstract void finishRegistrationWithTwitter(@Nullable SocialUser socialUser, String errorMessage);

    protected void startSignInWithFacebook() {
        // The click starts the Facebook login; its result reaches the callback registered in
        // initializeFacebookComponents.
        facebookLoginButton.performClick();
    }

    protected void startSignInWithTwitter() {
        twitterLoginButton.performClick();
    }

    protected void startSignInWithGoogle() {
        SignInWithGoogle();
    }

    /**
     * Holder whose private fields are set directly by the enclosing class while subclasses only
     * read it. Which fields are set depends on the provider: Facebook fills all but profilePic,
     * Google all but userName, and Twitter only id, email, name and profilePic.
     */
    public class SocialUser {
        private String id;
        private String email;
        private String name;
        private String givenName;
        private String familyName;
        private String profilePic;
        private String userName;

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getProfilePic() {
            return profilePic;
        }

        public String getUserName() {
            return userName;
        }
    }


    // Facebook methods
    private void signInWithFacebook(AccessToken accessToken) {

        Bundle params = new Bundle();
        params.putString("fields", "id,name,email,first_name,last_name");
        // Asks for only the listed fields of the logged-in user's own id.
        GraphRequest graphRequest = new GraphRequest(accessToken, accessToken.getUserId(), params, HttpMethod.GET);
        graphRequest.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {

                JSONObject jsonObject = graphResponse.getJSONObject();
                try {

                    // Logs out of Facebook before the fields are read, so no Facebook session is
                    // kept after this response.
                    LoginManager.getInstance().logOut();

                    String name, fname, lname, email, id, username;
                    // The name is required: if it is missing, the JSONException jumps to the outer
                    // catch and the subclass gets null.
                    name = jsonObject.getString("name").toLowerCase();
                    try {
                        fname = jsonObject.getString("first_name").toLowerCase();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Fallback splits the lowercased full name on spaces, e.g. "ann lee smith"
                        // gives first name "ann" and, below, last name "smith".
                        fname = name.split(" ")[0];
                    }
                    try {
                        lname = jsonObject.getString("last_name").toLowerCase();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        String[] nameSplits = name.split(" ");
                        lname = nameSplits[nameSplits.length - 1];
                    }
                    username = name.replace(" ", "_");
                    try {
                        email = jsonObject.getString("email");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The e-mail is optional, so a missing one is passed on as null rather
                        // than failing the sign-in.
                        email = null;
                    }
                    // The id is required; a missing id also ends in the null result.
                    id = jsonObject.getString("id");

                    SocialUser socialUser = new SocialUser();

                    socialUser.id = id;
                    socialUser.name = name;
                    socialUser.givenName = fname;
                    socialUser.familyName = lname;
                    socialUser.email = email;
                    socialUser.userName = username;

                    finishRegistrationWithFacebook(socialUser, "");

                } catch (JSONException ex) {
                    finishRegistrationWithFacebook(null, ex.getMessage());
                }

            }
        });
        graphRequest.executeAsync();
    }

    private void initializeFacebookComponents() {
        // Asks for the e-mail permission so the Graph request can return an address.
        facebookLoginButton.setReadPermissions("public_profile", "email");
        callbackManager = CallbackManager.Factory.create();
        // Registered on the LoginManager singleton, which drives the login the button starts.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInWithFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, "Facebook login canceled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                Toast.makeText(activity, "Facebook login exception" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Google methods
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void SignInWithGoogle() {
        // The Google result comes back through onActivityResult with RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        GoogleSignInAccount acct = result.getSignInAccount();
        // Both a success status and an account are needed; otherwise the status message is passed
        // on as the error.
        if (result.isSuccess() && acct != null) {
            SocialUser socialUser = new SocialUser();
            socialUser.id = acct.getId();
            socialUser.email = acct.getEmail();
            socialUser.name = acct.getDisplayName();
            socialUser.givenName = acct.getGivenName();
            socialUser.familyName = acct.getFamilyName();
            // Only the path part of the photo URL is kept, and a missing photo becomes an empty
            // string.
            socialUser.profilePic = acct.getPhotoUrl() == null ? "" : acct.getPhotoUrl().getPath();

            finishRegistrationWithGoogle(socialUser, "");

        } else {
            finishRegistrationWithGoogle(null, result.getStatus().getStatusMessage());
        }
    }

    //Twitter methods
    private class SignInWithTwitter extends Callback<TwitterSession> {

        @Override
        public void success(com.twitter.sdk.android.core.Result<TwitterSession> twitterSessionResult) {
            // The account request runs in doInBackground, so finishRegistrationWithTwitter is also
            // called off the main thread.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Twitter twitter = Twitter.getInstance();
                    TwitterApiClient apiClient = twitter.core.getApiClient();
                    AccountService accountService = apiClient.getAccountService();
                    User user = accountService.verifyCredentials(true, true);
                    String twitterId = user.idStr;
                    String userEmail = null;
                    try {
                        // A missing e-mail makes user.email null, the call throws, and userEmail
                        // stays null.
                        userEmail = user.email.toLowerCase();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The screen name is stored as the SocialUser name, which the subclass uses to
                    // build its fallback e-mail.
                    String userName = user.screenName;
                    String userImgUrl = user.profileImageUrl;

                    SocialUser socialUser = new SocialUser();
                    socialUser.id = twitterId;
                    socialUser.email = userEmail;
                    socialUser.name = userName;
                    socialUser.profilePic = userImgUrl;

                    finishRegistrationWithTwitter(socialUser, "");

                    return null;
                }
            }.execute();
        }

        @Override
        public void failure(TwitterException e) {
            // A failed Twitter login passes null and the exception message to the subclass.
            finishRegistrationWithTwitter(null, e.getMessage());
        }
    }
}
