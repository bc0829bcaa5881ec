/* Stand-in for the Twitter Kit: no Twitter here, the person comes back in the result Intent. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/**
 * Button that starts the login activity for result from the Activity it was made with.
 */
public class TwitterLoginButton extends Button {
    public static final String ACTION_LOGIN = "com.twitter.stub.LOGIN";
    public static final int REQUEST_CODE = 140;
    private final Activity activity;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Activity activity) {
        super(activity);
        this.activity = activity;
        setText("Twitter");
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
        return super.performClick();
    }

    /**
     * Handles only its own request code; a person (an "id" extra) in an OK result becomes the
     * active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("id")) {
            User user = new User(data.getStringExtra("id"), data.getStringExtra("email"),
                    data.getStringExtra("name"), "");
            TwitterSession session = new TwitterSession(user);
            Twitter.getInstance().core.setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Twitter login cancelled"));
        }
    }
}
