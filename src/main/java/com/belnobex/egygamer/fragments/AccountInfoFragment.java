/*
 * Shows the signed-in user's account details as the single row of a list. A spacer header the
 * height of the header cover sits above that row. Tapping any detail turns it into an editable
 * field, and a checkbox opens the password fields. The row's ViewHolder sets the fragment-level
 * flags passwordChange and userDetailsChange, and Apply reads those flags to validate input and
 * send requests through Account, a subclass of AccountVolley. On success, Account.onPostExecute
 * saves the new values to shared preferences and the activity's user, resets the flags and
 * restores the read-only view through the viewHolder field. Scroll events go to mScrollTabHolder
 * when it is set.
 */
package com.belnobex.egygamer.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnobex.egygamer.ProfileActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.AccountVolley;
import com.belnobex.egygamer.server.User;
import com.belnobex.egygamer.widgets.ScrollTabHolderFragment;

public class AccountInfoFragment extends ScrollTabHolderFragment {

    private ProfileActivity profileActivity;
    private ListView listView;
    /**
     * True while the password checkbox is ticked. Apply sends a password change only while this is
     * true. A successful password change resets it.
     */
    private boolean passwordChange;
    /**
     * Becomes true once any read-only detail is tapped and the edit fields are shown. A successful
     * details change resets it.
     */
    private boolean userDetailsChange;
    /**
     * The holder last bound by getView, which Account's callback uses to reach the row's views. It
     * is null until the list first draws the row.
     */
    private Adapter.ViewHolder viewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);
        // Both flags are reset on each view creation, so a recreated view starts in read-only mode
        // with no pending change.
        passwordChange = false;
        userDetailsChange = false;

        // The host must be a ProfileActivity, or this cast throws.
        profileActivity = (ProfileActivity) getActivity();

        listView = (ListView) view.findViewById(R.id.listView);

        // add padding view
        View paddingView = new LinearLayout(getActivity());
        // The spacer matches the cover height, so the real row starts below the cover drawn over
        // the list.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.header_cover_height));
        paddingView.setLayoutParams(lp);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        listView.addHeaderView(paddingView);

        // Setting the adapter
        listView.setAdapter(new Adapter());
        listView.setOnScrollListener(new Listeners());

        return view;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    private class Adapter extends BaseAdapter {

        /**
         * This runs when the adapter is constructed, which is after profileActivity is assigned in
         * onCreateView.
         */
        LayoutInflater inflater = profileActivity.getLayoutInflater();

        @Override
        public int getCount() {
            // There is exactly one data row. With the header, the ListView shows two items, and
            // position 0 is the spacer.
            return 1;
        }

        @Override
        public Object getItem(int i) {
            // The adapter exposes no item data, because getView reads profileActivity.user
            // directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A recycled row already carries its holder as its tag, so the lookups are not
            // repeated.
            if (view == null) {
                view = inflater.inflate(R.layout.account_info_item_view, viewGroup, false);

                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The details are rebound on every getView call. Any text typed into the edit fields
            // is replaced by the stored user values whenever the list redraws the row.
            holder.setDetails(profileActivity.user);

            viewHolder = holder;
            return view;
        }

        /**
         * One object handles the taps on the four detail texts, the Apply button and the checkbox.
         */
        private class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
            LinearLayout linearLayoutChangePassword;
            CheckBox checkboxChangePassword;
            TextView textViewFirstName;
            EditText editTextFirstName;
            TextView textViewMiddleName;
            EditText editTextMiddleName;
            TextView textViewLastName;
            EditText editTextLastName;
            TextView textViewEMail;
            EditText editTextEMail;
            EditText editTextCurrentPassword;
            EditText editTextNewPassword;
            EditText editTextConfirmNewPassword;
            Button buttonApply;

            public ViewHolder(View view) {
                linearLayoutChangePassword = (LinearLayout) view.findViewById(R.id.linearLayoutChangePassword);
                checkboxChangePassword = (CheckBox) view.findViewById(R.id.checkboxChangePassword);
                textViewFirstName = (TextView) view.findViewById(R.id.textViewFirstName);
                editTextFirstName = (EditText) view.findViewById(R.id.editTextFirstName);
                textViewMiddleName = (TextView) view.findViewById(R.id.textViewMiddleName);
                editTextMiddleName = (EditText) view.findViewById(R.id.editTextMiddleName);
                textViewLastName = (TextView) view.findViewById(R.id.textViewLastName);
                editTextLastName = (EditText) view.findViewById(R.id.editTextLastName);
                textViewEMail = (TextView) view.findViewById(R.id.textViewEMail);
                editTextEMail = (EditText) view.findViewById(R.id.editTextEMail);
                editTextCurrentPassword = (EditText) view.findViewById(R.id.editTextCurrentPassword);
                editTextNewPassword = (EditText) view.findViewById(R.id.editTextNewPassword);
                editTextConfirmNewPassword = (EditText) view.findViewById(R.id.editTextConfirmNewPassword);
                buttonApply = (Button) view.findViewById(R.id.buttonApply);

                textViewFirstName.setOnClickListener(this);
                textViewMiddleName.setOnClickListener(this);
                textViewLastName.setOnClickListener(this);
                textViewEMail.setOnClickListener(this);
                buttonApply.setOnClickListener(this);
                checkboxChangePassword.setOnCheckedChangeListener(this);
            }

            /**
             * Both the read-only texts and the edit fields are filled, so editing starts from the
             * current values.
             */
            public void setDetails(User user) {
                textViewFirstName.setText(user.getFirstName());
                textViewMiddleName.setText(user.getMiddleName());
                textViewLastName.setText(user.getLastName());
                textViewEMail.setText(user.getEmail());

                editTextFirstName.setText(user.getFirstName());
                editTextMiddleName.setText(user.getMiddleName());
                editTextLastName.setText(user.getLastName());
                editTextEMail.setText(user.getEmail());
            }

            @Override
            public void onClick(View view) {
                // Any click that is not Apply comes from one of the four detail texts.
                if (view == buttonApply) {
                    Account account = new Account();
                    if (passwordChange) {
                        boolean dataIsSufficient;
                        // Concatenating with "" turns the Editable into a String. For example, a
                        // current password of "abc123" (6 characters) passes, and "abc12" fails.
                        dataIsSufficient = (("" + editTextCurrentPassword.getText()).length() >= 6);
                        // The new password must also be at least 6 characters and exactly equal to
                        // the confirmation. For example, "secret1" and "Secret1" fail, because
                        // equals is case-sensitive.
                        dataIsSufficient = dataIsSufficient &&
                                (("" + editTextNewPassword.getText()).length() >= 6 &&
                                        ("" + editTextNewPassword.getText()).equals("" + editTextConfirmNewPassword.getText()));

                        // If both flags are set, one tap can send both requests through the same
                        // Account instance.
                        if (dataIsSufficient)
                            account.changePassword(profileActivity.user.getEmail(), "" + editTextCurrentPassword.getText(),
                                    "" + editTextNewPassword.getText(), "" + editTextConfirmNewPassword.getText());
                        else
                            Toast.makeText(profileActivity, "Please make sure passwords match and are 6 characters or more in length", Toast.LENGTH_LONG).show();
                    }
                    // The fields are read through the viewHolder field, which holds the holder
                    // most recently bound by getView.
                    if (userDetailsChange) {
                        String firstName = viewHolder.editTextFirstName.getText().toString();
                        String middleName = viewHolder.editTextMiddleName.getText().toString();
                        String lastName = viewHolder.editTextLastName.getText().toString();
                        String eMail = viewHolder.editTextEMail.getText().toString();

                        boolean dataIsSufficient;
                        // A field counts as changed only if it differs ignoring case. For example,
                        // changing "john" to "John" alone counts as no change and shows the toast.
                        dataIsSufficient = !profileActivity.user.getFirstName().equalsIgnoreCase(firstName);
                        dataIsSufficient = !profileActivity.user.getMiddleName().equalsIgnoreCase(middleName) || dataIsSufficient;
                        dataIsSufficient = !profileActivity.user.getLastName().equalsIgnoreCase(lastName) || dataIsSufficient;
                        dataIsSufficient = !profileActivity.user.getEmail().equalsIgnoreCase(eMail) || dataIsSufficient;

                        if (dataIsSufficient)
                            account.changeUserDetails(profileActivity.user.getId(), firstName, middleName, lastName, eMail);
                        else
                            Toast.makeText(profileActivity, "Please make that at least one field is changed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Tapping any one of the texts switches all four details to editing at once
                    // and shows Apply.
                    textViewFirstName.setVisibility(View.GONE);
                    textViewMiddleName.setVisibility(View.GONE);
                    textViewLastName.setVisibility(View.GONE);
                    textViewEMail.setVisibility(View.GONE);

                    editTextFirstName.setVisibility(View.VISIBLE);
                    editTextMiddleName.setVisibility(View.VISIBLE);
                    editTextLastName.setVisibility(View.VISIBLE);
                    editTextEMail.setVisibility(View.VISIBLE);
                    buttonApply.setVisibility(View.VISIBLE);

                    userDetailsChange = true;
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The Apply button stays visible after unticking if a details edit is still
                // pending.
                passwordChange = isChecked;
                linearLayoutChangePassword.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                buttonApply.setVisibility((isChecked || userDetailsChange) ? View.VISIBLE : View.GONE);
            }
        }
    }

    private class Listeners implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // mScrollTabHolder is inherited from ScrollTabHolderFragment and may be null, so the
            // check avoids a crash.
            if (mScrollTabHolder != null)
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0, null);
        }

    }

    /**
     * Receives the result of each request this fragment sends. The actionType shows which request
     * finished.
     */
    private class Account extends AccountVolley {

        @Override
        public void onPreExecute(ActionType actionType) {

        }

        @Override
        public void onPostExecute(boolean success, String message, ActionType actionType) {
            if (success) {
                // The preferences file is named by the app_name string resource.
                SharedPreferences sharedPreferences = profileActivity.getSharedPreferences(profileActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // For example, if both requests were sent and only the password change has
                // returned, userDetailsChange stays true and Apply stays visible.
                switch (actionType) {
                    case changePassword:
                        // Unticking the box also fires onCheckedChanged. That hides the section
                        // again, clears passwordChange and updates Apply's visibility.
                        viewHolder.linearLayoutChangePassword.setVisibility(View.GONE);
                        viewHolder.checkboxChangePassword.setChecked(false);
                        // The saved password is read from the field when the response arrives, not
                        // copied from the value that was sent.
                        editor.putString("password", viewHolder.editTextNewPassword.getText().toString());
                        editor.apply();
                        passwordChange = false;
                        break;
                    case changeUserDetails:
                        // The values are read from the edit fields at response time. They are then
                        // stored in three places: preferences, the in-memory user and the
                        // read-only texts.
                        String firstName = viewHolder.editTextFirstName.getText().toString();
                        String middleName = viewHolder.editTextMiddleName.getText().toString();
                        String lastName = viewHolder.editTextLastName.getText().toString();
                        String eMail = viewHolder.editTextEMail.getText().toString();
                        editor.putString("firstName", firstName);
                        editor.putString("middleName", middleName);
                        editor.putString("lastName", lastName);
                        editor.putString("email", eMail);
                        editor.apply();
                        profileActivity.user.setFirstName(firstName);
                        profileActivity.user.setMiddleName(middleName);
                        profileActivity.user.setLastName(lastName);
                        profileActivity.user.setEmail(eMail);

                        viewHolder.textViewFirstName.setText(firstName);
                        viewHolder.textViewMiddleName.setText(middleName);
                        viewHolder.textViewLastName.setText(lastName);
                        viewHolder.textViewEMail.setText(eMail);

                        viewHolder.textViewFirstName.setVisibility(View.VISIBLE);
                        viewHolder.textViewMiddleName.setVisibility(View.VISIBLE);
                        viewHolder.textViewLastName.setVisibility(View.VISIBLE);
                        viewHolder.textViewEMail.setVisibility(View.VISIBLE);

                        viewHolder.editTextFirstName.setVisibility(View.GONE);
                        viewHolder.editTextMiddleName.setVisibility(View.GONE);
                        viewHolder.editTextLastName.setVisibility(View.GONE);
                        viewHolder.editTextEMail.setVisibility(View.GONE);

                        userDetailsChange = false;
                        break;
                    default:
                        break;
                }
                // Hide the apply button only once nothing is left pending
                if (!passwordChange && !userDetailsChange)
                    viewHolder.buttonApply.setVisibility(View.GONE);

                // The message supplied by AccountVolley is shown to the user in both the success
                // and failure cases.
                Toast.makeText(profileActivity, message, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(profileActivity, message, Toast.LENGTH_LONG).show();
        }
    }
}
