/*
 * Collects first name, last name, e-mail and password for a new account, checks them locally, and
 * sends a register request through the inner Account class. While the request runs a loading
 * overlay is shown. On success the host activity is asked to sign in with the same e-mail and
 * password; otherwise the server's message is shown as a toast.
 */
package com.belnobex.egygamer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belnobex.egygamer.AccountActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.AccountVolley;

public class SignUpFragment extends Fragment {

    EditText editTextFirstName;
    EditText editTextLastName;
    EditText editTextEMail;
    EditText editTextPassword;
    EditText editTextConfirmPassword;
    Button buttonSignUp;
    RelativeLayout relativeLayoutLoading;

    /**
     * Cast from getActivity in onCreateView; any host that is not an AccountActivity makes that
     * cast throw.
     */
    AccountActivity accountActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        accountActivity = (AccountActivity) getActivity();

        editTextFirstName = (EditText) view.findViewById(R.id.editTextFirstName);
        editTextLastName = (EditText) view.findViewById(R.id.editTextLastName);
        editTextEMail = (EditText) view.findViewById(R.id.editTextEMail);
        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        editTextConfirmPassword = (EditText) view.findViewById(R.id.editTextConfirmPassword);
        buttonSignUp = (Button) view.findViewById(R.id.buttonSignUp);
        relativeLayoutLoading = (RelativeLayout) view.findViewById(R.id.relativeLayoutLoading);

        buttonSignUp.setOnClickListener(new Listeners());
        return view;
    }

    /**
     * dataIsSufficient is ANDed with each check in order, so once one check fails it stays false,
     * and isWarned keeps later failures from adding a second toast.
     */
    private void manualeSignUp() {
        boolean dataIsSufficient, isWarned = false;
        String firstname = "" + editTextFirstName.getText(),
                lastname = "" + editTextLastName.getText(),
                email = "" + editTextEMail.getText(),
                password = "" + editTextPassword.getText(),
                confirmPassword = "" + editTextConfirmPassword.getText();

        // Only the first failed check shows a warning
        dataIsSufficient = !firstname.isEmpty();
        if (!dataIsSufficient) {
            isWarned = true;
            Toast.makeText(accountActivity, "First name can't be empty", Toast.LENGTH_SHORT).show();
        }
        dataIsSufficient = !lastname.isEmpty() && dataIsSufficient;
        if (!dataIsSufficient && !isWarned) {
            isWarned = true;
            Toast.makeText(accountActivity, "Last name can't be empty", Toast.LENGTH_SHORT).show();
        }

        // Only checks that the e-mail contains an @ and a dot somewhere, e.g. "a.b@c" passes.
        dataIsSufficient = email.contains("@") && email.contains(".") && dataIsSufficient;
        if (!dataIsSufficient && !isWarned) {
            isWarned = true;
            Toast.makeText(accountActivity, "Please enter a valid email", Toast.LENGTH_SHORT).show();
        }

        // A password shorter than 6 gets the length message even when the confirmation also
        // differs; a long enough password that differs from its confirmation gets the mismatch
        // message.
        dataIsSufficient = password.length() >= 6 && password.equals(confirmPassword) && dataIsSufficient;
        if (!dataIsSufficient && !isWarned) {
            String message = "Password must be longer than 6 characters";
            if (password.length() >= 6)
                message = "Passwords are not matching";
            Toast.makeText(accountActivity, message, Toast.LENGTH_SHORT).show();
        }

        if (dataIsSufficient) {
            // The e-mail and password are kept on the Account so the sign-in that follows a
            // successful registration uses the same credentials.
            Account account = new Account(email, password);
            account.register(firstname, lastname, email, password, confirmPassword);
        }
    }

    private class Account extends AccountVolley {
        String email, password;

        public Account(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        public void onPreExecute(ActionType actionType) {
            relativeLayoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(boolean success, String message, ActionType actionType) {
            relativeLayoutLoading.setVisibility(View.GONE);
            // Success chains straight into the activity's signIn with the credentials stored in
            // the constructor, passing true as the third argument.
            if (success)
                accountActivity.signIn(email, password, true);
            else
                Toast.makeText(accountActivity, message, Toast.LENGTH_LONG).show();
        }
    }

    private class Listeners implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == buttonSignUp)
                manualeSignUp();
        }
    }
}
