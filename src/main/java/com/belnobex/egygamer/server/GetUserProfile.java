/*
 * Signs a user in with a Google account in the background: it obtains an OAuth token for the given
 * account name and scope, fetches the profile from the userinfo endpoint, parses it into a
 * GoogleAccount and passes it to the overridable finishRegistrationWithGoogle hook. A
 * non-cancelable progress dialog is shown in onPreExecute and dismissed in onPostExecute. The hook
 * runs inside doInBackground, on the worker thread. Any failure is only printed, so the dialog
 * closes without the hook being called.
 */
package com.belnobex.egygamer.server;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.belnobex.egygamer.AccountActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get User Info by Access Token From googleApi
 */
public class GetUserProfile extends AsyncTask<Void, Void, Void> {
    public static final String CONTACTS_AUTHORITY = "com.android.contacts";
    protected String mEmail;
    protected String mScope;
    protected AccountActivity accountActivity;
    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String GIVEN_NAME_KEY = "given_name";
    private static final String FAMILY_NAME_KEY = "family_name";
    private static final String LINK_KEY = "link";
    private static final String LOCALE_KEY = "locale";
    private static final String GENDER_KEY = "gender";
    private static final String PICTURE_KEY = "picture";


    /**
     * Set by getProfileData on the worker thread and also handed to the hook.
     */
    public GoogleAccount gAccount;
    ProgressDialog mProgressDialog;


    /**
     * @param mActivity The activity associated with this server request.
     * @param name      The Google account name
     * @param scope     The scope for this request
     */
    public GetUserProfile(AccountActivity mActivity, String name, String scope) {
        this.accountActivity = mActivity;
        this.mEmail = name;
        this.mScope = scope;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(accountActivity);
        mProgressDialog.setMessage("Signing In");
        // Being non-cancelable, the dialog stays up until onPostExecute dismisses it after the
        // background work ends.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Network, JSON and auth failures are all caught here. The task then ends normally and
            // onPostExecute still removes the dialog.
            fetchFromProfileServer();
        } catch (IOException | JSONException | GoogleAuthException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Gets an authentication token and loads the profile with it. On a 401 response the token
     * is invalidated.
     */
    private void fetchFromProfileServer() throws IOException, JSONException, GoogleAuthException {
        String token = null;
        // GoogleAuthUtil token calls block, which is why this runs only from doInBackground; the
        // CONTACTS_AUTHORITY constant is passed as the authority argument.
        token = GoogleAuthUtil.getTokenWithNotification(accountActivity, mEmail, mScope,
                null, CONTACTS_AUTHORITY, null);
        if (token != null) {
            // Set up the HTTP GET request
            URL url = new URL("https://www.googleapis.com/oauth2/v1/userinfo?access_token=" + token);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            int statusCode = con.getResponseCode();
            // If status code is OK (200) the continue
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                try {
                    // The hook is called here, still on the worker thread, so overrides must hand
                    // any UI work back to the main thread.
                    gAccount = getProfileData(readResponse(is));
                    finishRegistrationWithGoogle(gAccount);
                } finally {
                    is.close();
                    con.disconnect();
                }
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Invalidating a token the server rejected drops it from the cache, so the next
                // token request fetches a new one; the hook is not called on this path.
                GoogleAuthUtil.invalidateToken(accountActivity, token);
            }
        }
    }
    public void finishRegistrationWithGoogle(GoogleAccount gAccount) {

    }

    /**
     * Reads the response from the input stream and returns it as a string.
     */
    private static String readResponse(InputStream is) throws IOException {
        // Collects the body in 2048-byte chunks until read returns -1 and decodes it as UTF-8 only
        // once at the end, so multi-byte characters split across chunks still decode correctly.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }


    /**
     * id, name and given_name are required and throw when absent, while the other fields use
     * optString and become "" when missing. The email comes from the account name, not from the
     * response, and the result also replaces the gAccount field.
     */
    protected GoogleAccount getProfileData(String jsonResponse) throws JSONException {
        JSONObject profile = new JSONObject(jsonResponse);
        Log.d("json", jsonResponse);
        gAccount = new GoogleAccount();
        gAccount.setId(profile.getString(ID_KEY));
        gAccount.setEmail(mEmail);
        gAccount.setName(profile.getString(NAME_KEY));
        gAccount.setGivenName(profile.getString(GIVEN_NAME_KEY));
        gAccount.setFamilyName(profile.optString(FAMILY_NAME_KEY));
        gAccount.setLink(profile.optString(LINK_KEY));
        gAccount.setProfilePic(profile.optString(PICTURE_KEY));
        gAccount.setGender(profile.optString(GENDER_KEY));
        gAccount.setLocale(profile.optString(LOCALE_KEY));
        Log.d("name", gAccount.getName());
        return gAccount;
    }
}
