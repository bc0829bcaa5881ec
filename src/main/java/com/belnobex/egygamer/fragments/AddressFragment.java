/*
 * Shows two address rows, billing and shipping, taken from the user held by the hosting
 * ProfileActivity, and lets the user add or edit an address in a dialog. The add icon and each
 * row's button open showAddAddressDialog, where DialogHolder chains three lookups: the country
 * response fills the country spinner, selecting a country loads states through Account, and
 * selecting a state loads cities. The fragment-level lists states, stateIds and publicstatenames
 * are shared by DialogHolder and Account and must stay index-aligned. Submitting hands the form to
 * an Account built with the dialog, whose callbacks dismiss it, store the returned addresses in
 * SharedPreferences and refresh the rows.
 */
package com.belnobex.egygamer.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnobex.egygamer.AccountActivity;
import com.belnobex.egygamer.ProfileActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.AccountVolley;
import com.belnobex.egygamer.server.Address;
import com.belnobex.egygamer.server.BaseItem;
import com.belnobex.egygamer.server.User;
import com.belnobex.egygamer.server.addressmodel;
import com.belnobex.egygamer.utils.EgyGamerApplication;
import com.belnobex.egygamer.widgets.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressFragment extends ScrollTabHolderFragment {

    private ListView listView;
    private ImageView imageViewAddAddress;
    /**
     * Account calls notifyDataSetChanged on this after a successful address change, so the rows
     * re-read the user's addresses.
     */
    public AddressAdapter addressAdapter;
    private ProgressDialog progressDialog;
    /**
     * Read from preferences when the view is created; Account applies a successful change result
     * only while this is non-null.
     */
    private Address savedDefaultAddress;
    private ProfileActivity profileActivity;
    public AccountActivity accountActivity;
    /**
     * State names, kept index-aligned with stateIds and publicstatenames; each new dialog replaces
     * all three with empty lists and Account fills them.
     */
    private ArrayList<String> states = new ArrayList<String>();
    private ArrayList<Integer> stateIds = new ArrayList<>();
    /**
     * Region names compared with the edited address's region to preselect a state; it is created
     * in DialogHolder's constructor, so it is null until a dialog opens.
     */
    private ArrayList<String > publicstatenames ;
    /**
     * Built over states for each dialog and attached to the state spinner only after the states
     * response arrives.
     */
    ArrayAdapter<String> stateadapter;
    /**
     * Region and city of the address being edited, copied in setDetails; getcitynames uses the
     * city to preselect a spinner entry.
     */
    String userdefaultregion;
    String userdefaultcity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_address, container, false);
        // The cast requires the host to be a ProfileActivity; the dialog, the adapter and the
        // toasts all use it for the user, the inflater and the context.
        profileActivity = (ProfileActivity) getActivity();
        accountActivity = new AccountActivity();

        SharedPreferences appPrefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        String savedAddressJson = appPrefs.getString("defaultShippingAddress", null);
        // A missing or blank shipping address falls back to the billing one. If neither is stored,
        // savedDefaultAddress stays null.
        if (savedAddressJson == null || savedAddressJson.trim().isEmpty()) {
            savedAddressJson = appPrefs.getString("defaultBillingAddress", null);
        }
        if (savedAddressJson != null) {
            savedDefaultAddress = new Address(savedAddressJson);
        }

        listView = (ListView) v.findViewById(R.id.listView);
        imageViewAddAddress = (ImageView) v.findViewById(R.id.imageViewAddAddress);

        // The empty header, header_cover_height tall, pushes the first address row down by that
        // height inside the list.
        LinearLayout headerView = new LinearLayout(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.header_cover_height));
        headerView.setLayoutParams(layoutParams);
        listView.addHeaderView(headerView);

        addressAdapter = new AddressAdapter();
        listView.setAdapter(addressAdapter);
        // Separate Listeners instances handle scrolling and the add icon; onClick compares the
        // view itself, so only the add icon reacts.
        listView.setOnScrollListener(new Listeners());
        imageViewAddAddress.setOnClickListener(new Listeners());

        Account account = new Account();


        return v;
    }

    /**
     * Passes a null address, which setDetails treats as an empty form.
     */
    private void showAddAddressDialog(String title, boolean isEdit) {
        showAddAddressDialog(null, title, isEdit);
    }

    /**
     * Builds a cancelable translucent dialog three quarters of the screen width, for example 810
     * px on a 1080 px wide display, with wrapped height and a 0.3 dim. DialogHolder binds the
     * views and starts the country request, then setDetails fills the form; Volley responses come
     * back on the main thread, so the address is in place before any of them is handled.
     */
    private void showAddAddressDialog(Address addressItem, String title, boolean isEdit) {
        final Dialog dialog = new Dialog(profileActivity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(true);
        LayoutInflater li = profileActivity.getLayoutInflater();

        View v = li.inflate(R.layout.dialog_add_address, null, false);

        WindowManager.LayoutParams lp = (dialog.getWindow().getAttributes());
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setDimAmount(.3f);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        profileActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float w = displaymetrics.widthPixels;
        lp.width = (int) (3 * w / 4);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Window features must be requested before setContentView, which comes after this.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(v, lp);


        DialogHolder viewHolder = new DialogHolder(dialog, isEdit);
        viewHolder.setDetails(addressItem, title);

        dialog.show();
    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    private class Listeners implements AbsListView.OnScrollListener, View.OnClickListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Forwards each scroll to mScrollTabHolder only when one is set, passing 1 and null as
            // the last two arguments.
            if (mScrollTabHolder != null)
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 1, null);
        }

        @Override
        public void onClick(View view) {
            if (view == imageViewAddAddress) {
                // The add icon opens the dialog with isEdit false, so submit calls addAddress.
                showAddAddressDialog(getResources().getString(R.string.addAddress), false);
            }
        }

    }

    /**
     * Binds one dialog's views, resets the shared state lists and drives the country, state and
     * city cascade; onClick checks the form and sends it.
     */
    private class DialogHolder implements View.OnClickListener, AdapterView.OnItemSelectedListener,CompoundButton.OnCheckedChangeListener {
        private Dialog dialog;
        /**
         * Set to "1" when the checked-change callback reports checked, and "0" otherwise.
         */
        private String defaultShipping = "0";
        TextView textViewAddressType;
        Button buttonSubmit;
        EditText editTextAddress;
        EditText editTextCountry;
        EditText editTextTelephone;
        EditText editTextPostcode;
        private Spinner spinnerState;
        private Spinner spinnerCity;
        Spinner regioncountryspinner;
        boolean isEdit;
        Address addressItem;
        /**
         * Backs cityadapter; getcitynames changes its contents in place so the adapter sees the
         * new cities.
         */
        ArrayList<String> citylist;
        List<addressmodel> addressmodelList;
        ArrayAdapter<addressmodel> countryadapter;
        ArrayAdapter<String> cityadapter;
        /**
         * Id of the selected country entry, sent with the state id to the city lookup.
         */
        String selectedcountry;
        /**
         * Name of the selected state, sent to addAddress or changeAddress; it stays null until a
         * state is picked.
         */
        String selectedstate;


        public DialogHolder(Dialog dialog, boolean isEdit) {
            this.dialog = dialog;
            this.isEdit = isEdit;

            textViewAddressType = (TextView) dialog.findViewById(R.id.textViewAddressType);
            editTextAddress = (EditText) dialog.findViewById(R.id.editTextAddress);
            editTextCountry = (EditText) dialog.findViewById(R.id.editTextCountry);
            editTextTelephone = (EditText) dialog.findViewById(R.id.editTextTelephone);
            editTextPostcode = (EditText) dialog.findViewById(R.id.editTextPostcode);
            spinnerState = (Spinner) dialog.findViewById(R.id.spinnerState);
            regioncountryspinner = (Spinner) dialog.findViewById(R.id.regioncountry);
            spinnerCity = (Spinner) dialog.findViewById(R.id.spinnerCity);
            citylist = new ArrayList<>();
            addressmodelList = new ArrayList<>();
            // Fresh lists here drop states left by an earlier dialog. The empty list then lets the
            // first country selection request states again.
            states = new ArrayList<>();
            publicstatenames = new ArrayList<>();
            countryadapter = new ArrayAdapter<addressmodel>(getContext(),R.layout.spinner_text, addressmodelList);
            regioncountryspinner.setAdapter(countryadapter);
            cityadapter = new ArrayAdapter<String>(getContext(),R.layout.spinner_text,citylist);
            spinnerCity.setAdapter(cityadapter);
            stateIds =new ArrayList<>();
            // Wraps the new states list; Account attaches it to spinnerState once the states
            // arrive.
            stateadapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_text, states);
            getallcountrieslist();


            buttonSubmit = (Button) dialog.findViewById(R.id.buttonSubmit);
            buttonSubmit.setOnClickListener(this);

            regioncountryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                     // Fires once the country adapter has items. addressmodelList backs that
                     // adapter, so position i maps directly to its entry.
                     selectedcountry = addressmodelList.get(i).country_id;
                    // States are requested only while the list is empty, so they load once per
                    // dialog even if the country changes later.
                    if (states.isEmpty()) {
                        Account account = new Account(spinnerState,addressItem);
                        account.getStats(profileActivity);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // stateIds and states are filled in the same loop, so position i gives the
                    // matching id and name.
                    String stateId = stateIds.get(i).toString();
                    selectedstate = states.get(i).toString();
                    getcitynames(selectedcountry,stateId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The picked city goes into editTextCountry, the field that submit reads as
                    // the city. The value is read the same way whether the spinner or the text
                    // field is shown.
                    editTextCountry.setText(citylist.get(i));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }

        public void setDetails(Address addressItem, String title) {
            this.addressItem = addressItem;
            // Locale.ENGLISH keeps the upper-casing the same whatever the device locale is.
            textViewAddressType.setText(title.toUpperCase(Locale.ENGLISH));
            if (addressItem != null) {

                editTextAddress.setText(String.format("%s", addressItem.getStreet()));
                editTextCountry.setText(addressItem.getCountry());
                editTextTelephone.setText(addressItem.getTelephone());
                editTextPostcode.setText(addressItem.getPostcode());
                // Kept in fragment fields so later responses can preselect this address's city and
                // region.
                userdefaultregion = this.addressItem.getRegion();
                userdefaultcity = this.addressItem.getCity();
            } else {
                editTextAddress.setText("");
                editTextCountry.setText("");
                editTextTelephone.setText("");
            }
        }
        @Override
        public void onClick(View view) {
            // Checks telephone, address, postcode and city in that order. dataIsSufficient is
            // combined with &=, so once false it stays false, and userWarned limits the toasts to
            // the first empty field. For example, with telephone and postcode both blank only the
            // telephone toast shows and nothing is sent.
            boolean dataIsSufficient = true;
            boolean userWarned = false;

            final String telephoneStr = editTextTelephone.getText().toString().trim();
            dataIsSufficient = telephoneStr.isEmpty() == false;
            if (!dataIsSufficient) {
                Toast.makeText(profileActivity, "Telephone number can't be empty", Toast.LENGTH_LONG).show();
                userWarned = true;
            }

            final String addressStr = editTextAddress.getText().toString().trim();
            dataIsSufficient &= addressStr.isEmpty() == false;
            if (!dataIsSufficient && !userWarned) {
                Toast.makeText(profileActivity, "Address can't be empty", Toast.LENGTH_LONG).show();
                userWarned = true;
            }
            final String postcodeStr = editTextPostcode.getText().toString().trim();
            dataIsSufficient &= postcodeStr.isEmpty() == false;
            if (!dataIsSufficient && !userWarned) {
                Toast.makeText(profileActivity, "Postcode can't be empty", Toast.LENGTH_LONG).show();
                userWarned = true;
            }
            // Holds the city, either copied from the city spinner or typed in when no city list is
            // available.
            final String countryStr = editTextCountry.getText().toString().trim();
            dataIsSufficient &= countryStr.isEmpty() == false;
            if (!dataIsSufficient && !userWarned) {
                Toast.makeText(profileActivity, "City can't be empty", Toast.LENGTH_LONG).show();
            }
            final String regionsstr = spinnerState.getSelectedItemPosition() < 0 ? "" : stateIds.get(spinnerState.getSelectedItemPosition()) + "";

            if (dataIsSufficient) {
                // Building Account with the dialog lets its callbacks dismiss it once the server
                // confirms.
                Account account = new Account(dialog);

                // Edit mode updates an existing address and add mode creates one; both send the
                // selected state name, not its id.
                if (isEdit) {
                    account.changeAddress(profileActivity.user.getId(), telephoneStr, postcodeStr, addressStr, countryStr,selectedstate);
                } else {
                    account.addAddress(profileActivity.user.getId(), telephoneStr, postcodeStr, addressStr, countryStr,selectedstate);
                }

            }
        }



        /**
         * Writes the name and id at the same position into the edited address; in add mode
         * addressItem is null and nothing changes.
         */
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(addressItem !=null) {
                this.addressItem.setRegion(states.get(i));
                this.addressItem.setRegionId(stateIds.get(i)+"");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(isChecked){
                this.defaultShipping = "1";
            } else {
                this.defaultShipping = "0";
            }
        }

        /**
         * Requests the country list and adds only the entries whose country_id equals the
         * response's top-level selected value, then notifies the adapter so the spinner shows
         * them. If parsing fails or the request errors, the trace is printed or logged and the
         * spinner stays empty, so no state request follows.
         */
        public void getallcountrieslist() {
            // Tag used to cancel the request
            String url = "http://www.store.example/RestAPI/country_lists";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        JSONArray jsonArray = responseObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String selection = responseObject.getString("selected");
                            String countryId = jsonObject.getString("country_id");
                            String listname = jsonObject.getString("name");
                            // For example, with selected "X" and entries X and Y, only X is added.
                            // An entry is added once for each match.
                            if (selection.equals(countryId)) {
                                addressmodelList.add(new addressmodel(countryId, listname));
                            }
                        }
                        countryadapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR RESPONSE", " " + error.toString());
                }
            });

            EgyGamerApplication.getInstance().addToRequestQueue(stringRequest, url);

        }

        /**
         * Loads cities for a country id and state id. When the error field is anything but the
         * string "true", the cities fill and show the spinner and the text field is hidden.
         * Otherwise the spinner is emptied and hidden and the text field is shown so the city can
         * be typed.
         */
        public void getcitynames(String countryId, String stateId) {
            // Tag used to cancel the request
            String url = "https://www.store.example/mobile_city.php?country="+countryId+"&state="+stateId;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        if(!responseObject.getString("error").equals("true")) {
                            JSONArray citylistarray = responseObject.getJSONArray("citylist");
                            // Clearing first stops cities from a previously chosen state from
                            // mixing in.
                            citylist.clear();
                            for (int i = 0; i < citylistarray.length(); i++) {
                                JSONObject cityobject = citylistarray.getJSONObject(i);
                                String cityname = cityobject.getString("Cityname");
                                citylist.add(cityname);
                            }
                            cityadapter.notifyDataSetChanged();
                            // Preselects the edited address's city; with duplicate names the last
                            // match wins, and in add mode nothing is preselected.
                            for(int i= 0 ; i < citylist.size() ; i++){
                                if (addressItem != null && citylist.get(i).equals(userdefaultcity)) {
                                    spinnerCity.setSelection(i);
                                }
                            }
                            spinnerCity.setVisibility(View.VISIBLE);
                            editTextCountry.setVisibility(View.GONE);
                        }else {
                            spinnerCity.setVisibility(View.GONE);
                            editTextCountry.setVisibility(View.VISIBLE);
                            citylist.clear();
                            cityadapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR RESPONSE", " " + error.toString());
                }
            });

            EgyGamerApplication.getInstance().addToRequestQueue(stringRequest, url);

        }
    }

    /**
     * Adapts AccountVolley callbacks to this fragment. Each constructor supplies only what one use
     * needs: the dialog for submits, or the state spinner and edited address for loading states.
     */
    private class Account extends AccountVolley {
        Address addressItem;
        private Dialog dialog;
        private Spinner spinnerState;
        public Account(Dialog dialog) {
            this.dialog = dialog;
        }
        public Account(Spinner spinnerState, Address addressItem) {
            this.spinnerState = spinnerState;
            this.addressItem = addressItem;
        }
        public Account() {
        }

        @Override
        public void onPreExecute(ActionType actionType) {

        }

        @Override
        public void onPostExecute(boolean success, String message, ActionType actionType) {
            // Only addAddress and changeAddress successes dismiss the dialog, and other action
            // types are ignored; any failure shows the server's message as a toast.
            if (success) {
                switch (actionType) {
                    case addAddress:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case changeAddress:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                Toast.makeText(profileActivity, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteChangeAddress(boolean success, String message, User user) {
            // On success with a saved default address, copies both returned addresses to both
            // activities' users and writes them as JSON under the keys onCreateView reads. It then
            // dismisses the dialog and redraws the rows. When no address was saved, a success
            // changes nothing here.
            if (success) {
                if (savedDefaultAddress != null) {
                    accountActivity.user.setDefaultBillingAddress(user.getDefaultBillingAddress());
                    accountActivity.user.setDefaultShippingAddress(user.getDefaultShippingAddress());
                    profileActivity.user.setDefaultBillingAddress(user.getDefaultBillingAddress());
                    profileActivity.user.setDefaultShippingAddress(user.getDefaultShippingAddress());

                    SharedPreferences.Editor appPrefsEditor = profileActivity.getSharedPreferences(profileActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                    appPrefsEditor.putString("defaultBillingAddress", user.getDefaultBillingAddress().getJsonObjectString());
                    appPrefsEditor.putString("defaultShippingAddress", user.getDefaultShippingAddress().getJsonObjectString());
                    // apply writes to disk in the background, so the UI thread does not wait on
                    // the write.
                    appPrefsEditor.apply();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    addressAdapter.notifyDataSetChanged();
                    Log.d("Message", " "+message);

                }
            } else {
                Toast.makeText(profileActivity, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteStats(boolean success, String message, ActionType actionType, ArrayList<BaseItem> items) {
            if (success) {
                // Appends to the three shared lists in one loop, keeping name, id and public name
                // at the same index; Integer.valueOf throws NumberFormatException for a
                // non-numeric id.
                for(BaseItem item: items) {
                    states.add(item.getName());
                    stateIds.add(Integer.valueOf(item.getId()));
                    publicstatenames.add(item.getPublicname());
                }

                // The adapter is attached only now, so the state listener first fires with the
                // states already present.
                spinnerState.setAdapter(stateadapter);
                stateadapter.notifyDataSetChanged();
                // Compares the edited address's region against the public names; when several
                // match, the last one stays selected.
                for(int i= 0 ; i < states.size() ; i++){
                    if (addressItem != null && publicstatenames.get(i).toString().equals(addressItem.getRegion())) {
                        spinnerState.setSelection(i);
                    }
                }

                if(spinnerState != null){
                }
            } else {
                Toast.makeText(profileActivity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Always reports two rows, billing then shipping, and reads them from profileActivity.user on
     * every getView, so notifyDataSetChanged picks up new addresses.
     */
    private class AddressAdapter extends BaseAdapter {
        LayoutInflater inflater = profileActivity.getLayoutInflater();


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Recycled rows reuse the ViewHolder kept in their tag and skip the findViewById
            // calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.address_item_view, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Position 0 is billing and any other position is shipping; both rows hide the remove
            // button.
            if (position == 0) {
                viewHolder.textViewAddressType.setText(getResources().getString(R.string.defaultBillingAddress));
                viewHolder.buttonAction.setText(getResources().getString(R.string.changeAddress));
                viewHolder.buttonRemove.setVisibility(View.GONE);
                viewHolder.setDetails(profileActivity.user.getDefaultBillingAddress());
            } else {
                viewHolder.textViewAddressType.setText(getResources().getString(R.string.defaultShippingAddress));
                viewHolder.buttonAction.setText(getResources().getString(R.string.edit));
                viewHolder.buttonRemove.setVisibility(View.GONE);
                viewHolder.setDetails(profileActivity.user.getDefaultShippingAddress());
            }


            return convertView;
        }

        private class ViewHolder {
            TextView textViewAddressType;
            TextView textViewAddress;
            TextView textViewCountry;
            TextView textViewTelephone;
            Button buttonAction;
            Button buttonRemove;
            public Address address;

            public ViewHolder(View view) {
                buttonAction = (Button) view.findViewById(R.id.buttonAction);
                buttonRemove = (Button) view.findViewById(R.id.buttonRemove);
                textViewAddressType = (TextView) view.findViewById(R.id.textViewAddressType);
                textViewAddress = (TextView) view.findViewById(R.id.textViewAddress);
                textViewCountry = (TextView) view.findViewById(R.id.textViewCountry);
                textViewTelephone = (TextView) view.findViewById(R.id.textViewTelephone);
                // Opens the dialog in edit mode with the address this row last showed, read when
                // clicked, so a recycled row edits its current address.
                buttonAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAddAddressDialog(address, getResources().getString(R.string.addAddress), true);
                    }
                });
            }

            public void setDetails(Address address) {
                this.address = address;
                // Joins city, region and street into one line, in that order.
                textViewAddress.setText(String.format("%s, %s, %s", address.getCity(), address.getRegion(), address.getStreet()));
                textViewCountry.setText(address.getCountry());
                textViewTelephone.setText(address.getPostcode());
            }
        }
    }
}
