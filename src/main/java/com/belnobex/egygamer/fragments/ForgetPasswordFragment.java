/*
 * Lets the user ask for a password reset by e-mail. A submit click checks the address locally and,
 * if it passes, sends it through an AccountVolley request. The request's callbacks show and hide
 * the loading overlay. On success they replace the form with the returned message; on failure they
 * toast that message.
 */
package com.belnobex.egygamer.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class ForgetPasswordFragment extends Fragment {
    AccountActivity accountActivity;
    EditText editTextEMail;
    Button buttonSubmit;
    TextView textViewForgetPassword;
    RelativeLayout relativeLayoutLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password,container,false);
        accountActivity = (AccountActivity) getActivity();

        editTextEMail = (EditText) view.findViewById(R.id.editTextEMail);
        textViewForgetPassword = (TextView) view.findViewById(R.id.textViewForgetPassword);
        buttonSubmit = (Button) view.findViewById(R.id.buttonSubmit);
        relativeLayoutLoading = (RelativeLayout) view.findViewById(R.id.relativeLayoutLoading);

        buttonSubmit.setOnClickListener(new Listeners());
        return view;
    }

    private class Listeners implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(view == buttonSubmit) {
                // Appending "" turns the field's Editable into a String.
                String eMail = editTextEMail.getText() + "";
                // The check only needs an "@" and a "." somewhere in the text, in any order. For
                // example, "a@b" is rejected (no dot), while "a.b@c" passes.
                if(eMail.isEmpty() || !eMail.contains("@") || !eMail.contains(".")) {
                    Toast.makeText(accountActivity,"Please enter a valid e-mail address",Toast.LENGTH_LONG).show();
                } else {
                    Account account = new Account();
                    account.resetPassword(eMail);
                }
            }
        }
    }

    private class Account extends AccountVolley {
        @Override
        public void onPreExecute(ActionType actionType) {
            relativeLayoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(boolean success, String message, ActionType actionType) {
            relativeLayoutLoading.setVisibility(View.GONE);
            // Hiding the field and the button leaves no way to submit again from this screen; the
            // text view then holds the returned message.
            if(success) {
                editTextEMail.setVisibility(View.GONE);
                buttonSubmit.setVisibility(View.GONE);
                textViewForgetPassword.setText(message);
            } else {
                Toast.makeText(accountActivity,message,Toast.LENGTH_LONG).show();
            }
        }
    }
}
