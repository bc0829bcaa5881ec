/* Stand-in for the Facebook SDK: no Facebook here, the person comes back in the result Intent. */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.CallbackManager;

/**
 * Button that starts the login activity for result from the Activity it was made with.
 */
public class LoginButton extends Button {
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";

    public LoginButton(Context context) {
        super(context);
        setText("Facebook");
    }

    public void setReadPermissions(String... permissions) {
    }

    @Override
    public boolean performClick() {
        ((Activity) getContext()).startActivityForResult(new Intent(ACTION_LOGIN), CallbackManager.LOGIN_REQUEST_CODE);
        return super.performClick();
    }
}
