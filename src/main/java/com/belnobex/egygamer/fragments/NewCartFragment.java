/*
 * Runs the checkout screen: it loads the stored user's cart, lists its products with a running
 * subtotal, and fills the shipping form from a saved default address and from country, state and
 * city data fetched from the server. Network work goes through the inner Content and Account
 * subclasses of the volley helpers, whose onPostExecute callbacks update fields and views and
 * sometimes start the next request. They share a single progressDialog, the subTotal that the cart
 * rendering sets and the shipping-state reply reads, and the selected country and state ids set by
 * the spinner listeners. The checkout button only gets its click listener after the cart loads
 * successfully. The Edit link gets its listener in displayCartItems.
 */
package com.belnobex.egygamer.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnobex.egygamer.AccountActivity;
import com.belnobex.egygamer.MainActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.AccountVolley;
import com.belnobex.egygamer.server.Address;
import com.belnobex.egygamer.server.BaseItem;
import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Product;
import com.belnobex.egygamer.server.State;
import com.belnobex.egygamer.server.User;
import com.belnobex.egygamer.server.addressmodel;
import com.belnobex.egygamer.utils.EgyGamerApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for Cart Fragment, products that are added to cart are listed in this class.
 */
public class NewCartFragment extends Fragment implements View.OnClickListener ,AdapterView.OnItemSelectedListener {
    /**
     * Backs countryadapter, so a spinner position indexes this list directly; filled by
     * getallcountrieslist.
     */
    List<addressmodel> addressmodelList;
    private Button buttonCheckOut;
    private TextView textViewSubTotal;
    private TextView textViewTotal;
    private TextView textViewShippingRates;
    private TextView textViewShippingMethod;
    private Spinner spinnerState;
    public AccountActivity accountActivity;
    private MainActivity mainActivity;
    private TextView textViewEdit;
    private ProgressDialog progressDialog;
    private EditText editTextShippingAddress;
    private EditText editTextShippingCity;
    private EditText editTextShippingPhone;
    private EditText editTextPostcode;
    private LinearLayout linearLayoutItems;
    /**
     * Parallel to stateIds: the same index gives a state's display name and its numeric id.
     * onPostExecuteStats replaces both lists with new instances.
     */
    private ArrayList<String> states;
    private ArrayList<Integer> stateIds;
    /**
     * Filled from SharedPreferences in onCreateView; its id is sent with the cart, address and
     * checkout requests.
     */
    private User user = new User();
    /**
     * Saved default address, or null when none is stored; it decides whether checkout can be sent
     * directly or the address must be saved first.
     */
    private Address addressItem;
    /**
     * Sum of price times quantity over the displayed cart items; reset on each displayCartItems
     * call and read when the shipping total is computed.
     */
    double subTotal = 0;
    /**
     * Host layout that receives the translucent options overlay built by ListHolder.
     */
    private RelativeLayout relativeLayout1;
    private Spinner regioncountryspinner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.activity_check_out, container, false);
        // Assumes the hosting activity is MainActivity; mainActivity is then used for dialogs,
        // toasts, preferences and fragment switching.
        mainActivity = (MainActivity) getActivity();
        // Its user field receives the returned default addresses in onPostExecuteChangeAddress.
        accountActivity = new AccountActivity();
        Account account = new Account();
        // Requests the state list. Account.onPostExecuteStats fills spinnerState and preselects
        // the saved region.
        account.getStats(mainActivity);
        // The preferences file is named after the app_name string, and the address callbacks write
        // back to this same file.
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        user.setId(sharedPreferences.getString("id", ""));
        user.setBillingID(sharedPreferences.getString("billingID", ""));
        user.setShippingID(sharedPreferences.getString("shippingID", ""));
        // Prefers the shipping address and falls back to billing when shipping is missing or
        // blank. If both are absent, addressItem stays null and checkout will require entering an
        // address.
        String userAddress = sharedPreferences.getString("defaultShippingAddress", null);
        if (userAddress == null || userAddress.trim().isEmpty())
            userAddress = sharedPreferences.getString("defaultBillingAddress", null);
        if (userAddress != null)
            addressItem = new Address(userAddress);
        user.setEmail(sharedPreferences.getString("email", ""));

        editTextShippingAddress = (EditText) view.findViewById(R.id.editTextShippingAddress);

        editTextShippingCity = (EditText) view.findViewById(R.id.editTextShippingCity);
        editTextShippingPhone = (EditText) view.findViewById(R.id.editTextShippingPhone);
        editTextPostcode = (EditText) view.findViewById(R.id.editTextPostcode);
        textViewSubTotal = (TextView) view.findViewById(R.id.textViewSubTotal);

        textViewTotal = (TextView) view.findViewById(R.id.textViewTotal);
        textViewShippingRates = (TextView) view.findViewById(R.id.textViewShippingRates);
        textViewShippingMethod = (TextView) view.findViewById(R.id.textViewShippingMethod);
        textViewEdit = (TextView) view.findViewById(R.id.textViewEdit);
        linearLayoutItems = (LinearLayout) view.findViewById(R.id.linearLayoutItems);
        spinnerState = (Spinner) view.findViewById(R.id.spinnerState);
        buttonCheckOut = (Button) view.findViewById(R.id.buttonCheckOut);
        relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        regioncountryspinner=(Spinner)view.findViewById(R.id.regioncountry);
        spinnerCity =(Spinner)view.findViewById(R.id.spinnerCity);
        // The lists are created before the adapters so each adapter wraps the same instance; later
        // clear/add calls plus notifyDataSetChanged update the spinners.
        citylist = new ArrayList<>();
        addressmodelList = new ArrayList<>();
        states = new ArrayList<>();
        countryadapter = new ArrayAdapter<>(getContext(),R.layout.spinner_text,addressmodelList);
        regioncountryspinner.setAdapter(countryadapter);
        //WORK ON CITY LIST
        cityadapter = new ArrayAdapter<>(getContext(),R.layout.spinner_text,citylist);
        spinnerCity.setAdapter(cityadapter);
        //WORK ON STATE LIST
        stateadapter = new ArrayAdapter<>(getContext(),R.layout.spinner_text,states);

        stateIds = new ArrayList<>();

        if (addressItem != null) {
            // Prefills only when region, postcode, city and street all pass notNull. The telephone
            // is optional and becomes empty text.
            if (notNull(addressItem.getRegion()) && notNull(addressItem.getPostcode()) && notNull(addressItem.getCity()) && notNull(addressItem.getStreet())) {
                editTextShippingAddress.setText(String.format("%s", notNull(addressItem.getStreet()) == true ? addressItem.getStreet() : ""));
                editTextShippingCity.setText((notNull(addressItem.getCity())) == true ? addressItem.getCity() : "");
                editTextShippingPhone.setText((notNull(addressItem.getTelephone()) == true ? addressItem.getTelephone() : ""));
                editTextPostcode.setText(notNull(addressItem.getPostcode()) == true ? addressItem.getPostcode() : "");
                // Locks the form and shows the Edit link. onClick uses that link's visibility to
                // choose between validating the form and checking out with the saved address.
                spinnerState.setEnabled(false);
                editTextShippingAddress.setEnabled(false);
                editTextShippingCity.setEnabled(false);
                editTextShippingPhone.setEnabled(false);
                editTextPostcode.setEnabled(false);
                spinnerCity.setEnabled(false);
                textViewEdit.setVisibility(View.VISIBLE);
                // Kept so the state and city spinners can preselect these values once their lists
                // arrive from the server.
                userdefaultregion = addressItem.getRegion();
                userdefaultcity = addressItem.getCity();
            }

        }

        Content content = new Content();
        // Loads the cart; onPostExecuteCart renders the items and enables the checkout button.
        content.cart(user.getId());

        getallcountrieslist();

        regioncountryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes addressmodelList because it backs this spinner. Each
                // country selection requests the states again, and onPostExecuteStats then
                // installs a new state adapter.
                selectedcountry = addressmodelList.get(i).country_id;
                Account account = new Account();
                account.getStats(getActivity());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
              // Position i is valid for both stateIds and states because onPostExecuteStats fills
              // them together and builds the adapter from states. Storing the id and name here is
              // what checkout and address saving later send.
              String stateId = stateIds.get(i).toString();
              selectedstateid = stateId;
              selectedstate = states.get(i).toString();
              // Fetches cities for the chosen state; that response also pushes a shipping-state
              // change that refreshes the totals.
              getcitynames(selectedcountry,stateId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies the chosen city into the text field, because address saving and
                // changeState read the city from editTextShippingCity even while it is hidden.
                editTextShippingCity.setText(citylist.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    /**
     * Saved region and city names, used only to preselect matching spinner entries after the lists
     * load.
     */
    String userdefaultregion;
    String userdefaultcity;
    /**
     * country_id of the selected country spinner entry; null until a country is selected.
     */
    String selectedcountry;
    String selectedcity;
    /**
     * Id and name of the state last chosen in spinnerState; the id is sent with changeAddress and
     * checkOutCart.
     */
    String selectedstateid;
    String selectedstate;
    ArrayAdapter<addressmodel> countryadapter;
    ArrayList<String> citylist;
    ArrayAdapter<String> cityadapter;
    ArrayAdapter<String> stateadapter;
    private Spinner spinnerCity;

    /**
     * Fetches the country list with a GET request. The reply is a JSON object holding a "list"
     * array and a "selected" value. Only entries whose country_id equals "selected" are added, so
     * the spinner holds just the matching entries. When none match, the spinner stays empty and
     * selectedcountry stays null.
     */
    public void getallcountrieslist() {

        String url = "http://www.store.example/RestAPI/country_lists";



        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray countryArray = jsonObject.getJSONArray("list");

                            for (int i = 0; i < countryArray.length(); i++){
                                JSONObject countryObject = countryArray.getJSONObject(i);
                                // Read from the outer object on every pass. A missing key throws
                                // on the first pass, before anything is added, and the catch below
                                // only logs it.
                                String selectednumber = jsonObject.getString("selected");
                                String listid = countryObject.getString("country_id");
                                String listname = countryObject.getString("name");

                                if(selectednumber.equals(listid)){

                                    addressmodelList.add(new addressmodel(listid, listname));

                                }

                            }
                            // Called once after the loop so the spinner redraws with every added
                            // entry.
                            countryadapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the country spinner stays as it was.
                Log.d("ERROR RESPONSE", " " + error.toString());

            }
        });

        // Adding request to request queue
        EgyGamerApplication.getInstance().addToRequestQueue(stringRequest, url);
    }

    /*
     * Loads the cities of the given country and state, then updates the shipping state.
     */
    public void getcitynames(String countryId,String stateId) {
        // Shows the shared progress dialog directly, because this request is sent with a plain
        // StringRequest and not through a volley helper's onPreExecute.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(mainActivity, "", "Loading...", true, false);
        else
            progressDialog.show();



        // Both ids are concatenated into the query string as they are.
        String url = "https://www.store.example/mobile_city.php?country="+countryId+"&state="+stateId;


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden rather than dismissed, so the same dialog instance can be shown
                        // again by later requests.
                        progressDialog.hide();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String error = jsonObject.getString("error");

                            // An "error" value of "true" means no city list. The spinner is
                            // hidden, the free-text city field is shown for typing, and the old
                            // cities are cleared.
                            if(error.equals("true")){
                                spinnerCity.setVisibility(View.GONE);
                                editTextShippingCity.setVisibility(View.VISIBLE);
                                citylist.clear();
                                cityadapter.notifyDataSetChanged();


                            }
                            else {

                                // Otherwise the list is rebuilt from "citylist". The text field is
                                // hidden inside the loop, so it stays in its previous state when
                                // the array is empty.
                                spinnerCity.setVisibility(View.VISIBLE);



                            JSONArray  cityArray = jsonObject.getJSONArray("citylist");

                            citylist.clear();
                            for (int i = 0; i < cityArray.length(); i++){
                                JSONObject cityObject = cityArray.getJSONObject(i);

                                String Cityname = cityObject.getString("Cityname");

                                citylist.add(Cityname);
                                editTextShippingCity.setVisibility(View.GONE);
                            }
                            cityadapter.notifyDataSetChanged();


                          // Preselects the saved city. The spinner's listener then copies that
                          // name into editTextShippingCity.
                          for (int i = 0 ; i < citylist.size();i++){

                              if (userdefaultcity != null && userdefaultcity.equals(citylist.get(i))){
                                  spinnerCity.setSelection(i);

                              }
                          }
                            }

                            // Runs in both branches. It sends the current form values with
                            // defaultAddress "0", and onPostExecuteChangeState updates the
                            // shipping rate and total. A JSONException above skips this step.
                            String address = editTextShippingAddress.getText().toString();
                            String cityreceiver = editTextShippingCity.getText().toString();
                            String phoneNumber = editTextShippingPhone.getText().toString();
                            String defaultAddress = "0";// 0 if not default, 1 if default
                            String postcode = editTextPostcode.getText().toString();
                            Content content = new Content();
                            content.changeState(user.getId(), stateId, address, cityreceiver, phoneNumber, postcode, defaultAddress);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }




                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the dialog on failure; the city list and form are left unchanged.
                progressDialog.dismiss();
                Log.d("ERROR RESPONSE", " " + error.toString());

            }
        });

        // Adding request to request queue
        EgyGamerApplication.getInstance().addToRequestQueue(stringRequest, url);
    }


    /**
     * Returns false for null, blank text, or the word null in any case with surrounding spaces,
     * such as " NULL ". Returns true for anything else.
     */
    private boolean notNull(String string) {
        if (string != null && !string.trim().isEmpty() && !string.toLowerCase().trim().equals("null"))
            return true;
        else
            return false;
    }

    /**
     * Handles the checkout button and the Edit link, both registered with this fragment as their
     * listener.
     */
    @Override
    public void onClick(View view) {
        if (view == buttonCheckOut) {
            // A hidden Edit link means the form is editable, either because no address was saved
            // or because the user pressed Edit. In that case the form is validated and the address
            // saved before checkout.
            if (textViewEdit.getVisibility() == View.GONE) {
                // addressNotEmpty builds up with &= so one empty field keeps it false. warned
                // makes sure only the first failing field shows a toast. Example: phone filled and
                // street empty gives false at the street check, shows "Address can't be empty",
                // and leaves the later checks silent.
                boolean addressNotEmpty = false;
                boolean warned = false;
                String phoneNumber = editTextShippingPhone.getText().toString().trim();
                if (!phoneNumber.isEmpty())
                    addressNotEmpty = true;
                if (!addressNotEmpty && !warned) {
                    Toast.makeText(mainActivity, "Telephone number can't be empty", Toast.LENGTH_LONG).show();
                    warned = true;
                }
                String shippingAddress = editTextShippingAddress.getText().toString().trim();
                addressNotEmpty &= !shippingAddress.isEmpty();
                if (!addressNotEmpty && !warned) {
                    Toast.makeText(mainActivity, "Address can't be empty", Toast.LENGTH_LONG).show();
                    warned = true;
                }
                String postCode = editTextPostcode.getText().toString().trim();
                addressNotEmpty &= !postCode.isEmpty();
                if (!addressNotEmpty && !warned) {
                    Toast.makeText(mainActivity, "Postcode can't be empty", Toast.LENGTH_LONG).show();
                    warned = true;
                }
                String city = editTextShippingCity.getText().toString().trim();
                addressNotEmpty &= !city.isEmpty();
                if (!addressNotEmpty && !warned) {
                    Toast.makeText(mainActivity, "City can't be empty", Toast.LENGTH_LONG).show();
                    warned = true;
                }
                // Region name and id come from the parallel lists at the spinner's current
                // position.
                String region = states.get(spinnerState.getSelectedItemPosition());
                String regionId = "" + String.valueOf(stateIds.get(spinnerState.getSelectedItemPosition()));
                addressNotEmpty &= !region.isEmpty() && !regionId.isEmpty();
                if (!addressNotEmpty && !warned) {
                    Toast.makeText(mainActivity, "Please choose your region", Toast.LENGTH_LONG).show();
                }
                if (addressNotEmpty) {
                    Account account = new Account();
                    // The state sent is selectedstateid from the state listener; the regionId
                    // above only feeds the check. onPostExecuteChangeAddress continues to checkout
                    // once the address is saved.
                    account.changeAddress(user.getId(), phoneNumber, postCode, shippingAddress, city,selectedstateid);

                }
            } else {
                // With a saved address, checkout goes straight out using the stored address id and
                // the selected state.
                if (addressItem != null) {
                    Log.d("Checkingout","WORKS");
                    Content content = new Content();
                    content.checkOutCart(user.getId(), addressItem.getId(),selectedstateid);

                } else {
                    Toast.makeText(mainActivity, "Please enter addressItem info first", Toast.LENGTH_LONG).show();
                    // Unlocks the form through the Edit link's handler, so the next checkout press
                    // validates and saves the address.
                    textViewEdit.performClick();
                }
            }

        } else if (view == textViewEdit) {
            // Unlocks every address input and hides the link, which switches the next checkout
            // press to the validate-and-save path.
            editTextShippingAddress.setEnabled(true);
            editTextShippingCity.setEnabled(true);
            editTextShippingPhone.setEnabled(true);
            spinnerState.setEnabled(true);
            spinnerCity.setEnabled(true);
            editTextPostcode.setEnabled(true);
            textViewEdit.setVisibility(View.GONE);
        }


    }

    /**
     * Rebuilds the item rows from scratch and recomputes subTotal. Example: items at "150 EGP" x
     * "2" and "30" x "1" give 300 + 30 = 330. Each row's options icon opens a ListHolder menu
     * placed near that icon.
     */
    private void displayCartItems(ArrayList<Product> orderProducts) {
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        linearLayoutItems.removeAllViews();
        subTotal = 0;
        for (Product orderProductItem : orderProducts) {
            View view = inflater.inflate(R.layout.order_item_view, linearLayoutItems, false);
            // Hides the order-history fields of the shared row layout, which have no meaning for
            // cart items.
            view.findViewById(R.id.textViewOrderState).setVisibility(View.GONE);
            view.findViewById(R.id.textViewOrderDate).setVisibility(View.GONE);
            view.findViewById(R.id.textView1).setVisibility(View.INVISIBLE);
            TextView textViewShipName = (TextView) view.findViewById(R.id.textViewShipName);
            TextView textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
            TextView textViewOrderNumber = (TextView) view.findViewById(R.id.textViewOrderNumber);
            TextView textViewQuantity = (TextView) view.findViewById(R.id.textViewQuantity);
            // Added to subTotal, to which onPostExecuteChangeState adds the shipping price.
            subTotal += calculatePrice(orderProductItem.getRegularPrice(), orderProductItem.getQuantity());
            textViewShipName.setText(orderProductItem.getTitle());
            textViewPrice.setText(orderProductItem.getRegularPrice());
            textViewOrderNumber.setText(orderProductItem.getQuantity());
            textViewQuantity.setText(getResources().getString(R.string.quantity));
            ImageView imageViewOptions = (ImageView) view.findViewById(R.id.imageViewOptions);
            imageViewOptions.setVisibility(View.VISIBLE);

            // The tag carries the row's product into the click listener.
            imageViewOptions.setTag(orderProductItem);
            imageViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Product product = (Product) view.getTag();

                    // The menu's bottom margin is the screen height minus the icon's top in the
                    // window. Example: a 1920 px screen with the icon at y 1500 gives 420.
                    // ListHolder attaches the overlay itself, so no reference is kept.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    float maxY = displayMetrics.heightPixels;
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    float minY = location[1];
                    ListHolder listHolder = new ListHolder(product, view.getLeft(), (int) (maxY - minY));
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Spacing between consecutive item rows.
            layoutParams.bottomMargin = 20;
            view.setLayoutParams(layoutParams);
            linearLayoutItems.addView(view);

        }
        // The Edit link only becomes clickable once the cart has been displayed.
        textViewEdit.setOnClickListener(this);
    }

    /**
     * Strips "egp" in any case from the price and parses the rest. An unparsable price counts as 0
     * and an unparsable quantity as 1. Example: " EGP 99.5" and "3" give 298.5; "2.0" as a
     * quantity fails parseInt and counts as 1.
     */
    private double calculatePrice(String orderPrice, String orderQuantity) {
        double price = 0;
        try {
            price = Double.parseDouble(orderPrice.toLowerCase().replace("egp", "").trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        double quantity = 1;
        try {
            quantity = Integer.parseInt(orderQuantity);
        } catch (NumberFormatException e) {
            quantity = 1;
        }
        return price * quantity;

    }

    /**
     * On a state pick with a saved address, updates that address's region and id and sends
     * changeState with defaultAddress "1" and the current form values.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        if (addressItem != null) {
            addressItem.setRegion(states.get(i));
            addressItem.setRegionId(String.valueOf(stateIds.get(i)));
            String address = editTextShippingAddress.getText().toString();
            String cityreceiver = editTextShippingCity.getText().toString();
            String phoneNumber = editTextShippingPhone.getText().toString();
            String defaultAddress = "1";// 0 if not default, 1 if default
            String postcode = editTextPostcode.getText().toString();
            Content content = new Content();
            content.changeState(user.getId(), String.valueOf(stateIds.get(i)), address, cityreceiver, phoneNumber, postcode, defaultAddress);
        }
    }



    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Cart and checkout callbacks. The optional dialog is dismissed after a successful action
     * other than a quantity edit.
     */
    private class Content extends ContentVolley {
        private String productID;
        private String newQuantity;
        private Dialog dialog;

        public Content(Dialog dialog) {
            this.dialog = dialog;
        }

        public Content() {

        }

        /**
         * Every request from this class shows the shared dialog, and each onPostExecute callback
         * dismisses it.
         */
        @Override
        public void onPreExecute(ActionType actionType) {
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(mainActivity, "", "Loading...", true, false);
            else
                progressDialog.show();
        }

        /**
         * A quantity edit is done as removal followed by re-adding. It first removes the product
         * and marks the action as EditCartQuantity, so onPostExecute re-adds the product with the
         * new quantity.
         */
        public void editCartQuantity(String userID, String productID, String newQuantity) {
            this.productID = productID;
            this.newQuantity = newQuantity;
            super.removeFromCart(userID, productID);
            this.actionType = ActionType.EditCartQuantity;
        }

        @Override
        public void onPostExecuteCart(boolean status, String message, ArrayList<Product> orderProducts) {
            progressDialog.dismiss();
            if (status) {
                displayCartItems(orderProducts);
                buttonCheckOut.setOnClickListener(NewCartFragment.this);
            }
            else {
                Toast.makeText(mainActivity, "No items in cart please add any products", Toast.LENGTH_LONG).show();
                mainActivity.replaceFragment(1);
            }
        }

        @Override
        public void onPostExecuteCheckOut(boolean status, String message, String returnValue, ActionType actionType) {
            progressDialog.dismiss();


            if (status){
                AfterCheckoutDialogHolder afterCheckoutDialogHolder = new AfterCheckoutDialogHolder(returnValue);
            }else{
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
            }



        }

        @Override
        public void onPostExecuteChangeState(boolean status, String message, State state) {
            progressDialog.dismiss();
            if (status) {

                // Strips "EGP" and spaces before parsing the shipping price, then adds it to
                // subTotal. Example: subTotal 330 and "25 EGP" give 355.0, shown as "355.0 EGP".
                // The sum includes cart items only if the cart has already been displayed.
                String shippingPrice = state.getShippingPrice().replace("EGP","").replace(" ","");
                double total = subTotal + Double.parseDouble(shippingPrice);

                textViewShippingRates.setText(state.getShippingPrice());
                textViewSubTotal.setText(String.format(Locale.ENGLISH, "%s %s", subTotal, "EGP"));
                textViewTotal.setText(String.format(Locale.ENGLISH, "%s %s", ""+total, "EGP"));
                textViewShippingMethod.setText(state.getShippingType() + " (" + state.getShippingTitle() + ") fixed " + state.getShippingPrice());

            } else{

                Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onPostExecute(boolean status,String message, ActionType actionType) {
            progressDialog.dismiss();
            if (status) {
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
                switch (actionType) {
                    case EditCartQuantity:
                        addToCart(mainActivity.userID, productID, newQuantity);
                        break;
                    default:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        cart(mainActivity.userID);
                }
            } else {
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Account callbacks for states, address saving and log-in, sharing the fragment's progress
     * dialog.
     */
    private class Account extends AccountVolley {
        @Override
        public void onPreExecute(ActionType actionType) {
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(mainActivity, "", "Loading...", true, false);
            else
                progressDialog.show();
        }

        @Override
        public void onPostExecute(boolean status,String message, ActionType actionType) {
            // On success, checks out with the saved address, or logs in to fetch one when none is
            // known yet.
            progressDialog.dismiss();
            if (status) {
                if (addressItem != null) {
                    NewCartFragment.Content content = new NewCartFragment.Content();
                    content.checkOutCart(user.getId(), addressItem.getId(),selectedstateid);
                } else {
                    logIn(user.getEmail(), user.getId());
                }
            } else {
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteChangeAddress(boolean status, String message, User returnValue) {
            progressDialog.dismiss();
            if (status) {
               if (addressItem != null){
                accountActivity.user.setDefaultBillingAddress(returnValue.getDefaultBillingAddress());
                accountActivity.user.setDefaultShippingAddress(returnValue.getDefaultShippingAddress());
                SharedPreferences.Editor edit = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                // Saved under the same keys onCreateView reads, so the next visit starts with this
                // address.
                edit.putString("defaultBillingAddress", returnValue.getDefaultBillingAddress().getJsonObjectString());
                edit.putString("defaultShippingAddress", returnValue.getDefaultShippingAddress().getJsonObjectString());
                edit.apply();
                // Checkout is sent with the address just saved.
                addressItem = returnValue.getDefaultShippingAddress();

                Log.d("Message", " " + message);

                   if (addressItem != null) {

                       NewCartFragment.Content content = new NewCartFragment.Content();
                       content.checkOutCart(user.getId(), addressItem.getId(),selectedstateid);

                   } else {
                       logIn(user.getEmail(), user.getId());
                   }


             } else {
                   logIn(user.getEmail(), user.getId());
               }



            } else {
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteLogIn(boolean status, String message,User returnValue) {
            progressDialog.dismiss();
            if (status) {
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("defaultBillingAddress", returnValue.getDefaultBillingAddress().getJsonObjectString());
                edit.putString("defaultShippingAddress", returnValue.getDefaultShippingAddress().getJsonObjectString());
                edit.apply();

                String userAddress = returnValue.getDefaultShippingAddress().getJsonObjectString();
                if (userAddress == null || userAddress.trim().isEmpty())
                    userAddress = returnValue.getDefaultBillingAddress().getJsonObjectString();

                addressItem = new Address(userAddress);
            } else {
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteStats(boolean status, String message, ActionType actionType,ArrayList<BaseItem> returnValue) {

            // Rebuilds the parallel name/id lists and installs a new adapter over the new states
            // instance. Each id must parse as an integer.
            progressDialog.dismiss();
            if (status) {
                states = new ArrayList<>();
                stateIds = new ArrayList<>();
                for (BaseItem regionItem : returnValue) {
                    states.add(regionItem.getName());
                    stateIds.add(Integer.valueOf(regionItem.getId()));
                }
                spinnerState.setAdapter(new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_dropdown_item, states));

                // Preselects by comparing the saved region with getPublicname, while the spinner
                // shows getName. The selection fires the state listener, which loads cities.
                for (int i =0; i<returnValue.size(); i++) {
                    if (userdefaultregion != null && userdefaultregion.equals(returnValue.get(i).getPublicname())){
                        spinnerState.setSelection(i);
                    }
                }

            } else {
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * Options popup for one cart row. The constructor covers relativeLayout1 with a translucent
     * layer holding a two-entry list, edit quantity and remove. Tapping the layer outside the list
     * removes it.
     */
    private class ListHolder implements AdapterView.OnItemClickListener {
        private Product product;
        private ListView listView;
        private RelativeLayout relativeLayout;

        @TargetApi(Build.VERSION_CODES.M)
        public ListHolder(Product product, int left, int bottomOffset) {
            this.product = product;
            listView = new ListView(mainActivity);
            // Uses the theme-aware getColor on API 23 and later and the older overload below that;
            // the same applies to the overlay colour.
            listView.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    getResources().getColor(R.color.white, null) :
                    getResources().getColor(R.color.white));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity, R.layout.options_list_item, new String[]{"edit quantity", "remove"});
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            relativeLayout = new RelativeLayout(mainActivity);
            relativeLayout.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    getResources().getColor(R.color.blackTransparent, null) :
                    getResources().getColor(R.color.blackTransparent));
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relativeLayout1.removeView(view);
                }
            });
            // The overlay's height is relativeLayout1's measured height at the moment of the
            // click.
            RelativeLayout.LayoutParams trpLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, relativeLayout1.getMeasuredHeight());
            trpLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout1.addView(relativeLayout, trpLayoutParams);
            float textViewHeight = getResources().getDimension(R.dimen.textViewHeight);
            // Two text rows high, one per option.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (2 * textViewHeight));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            // The left margin is half the icon's left position; the bottom margin lifts the list
            // to the icon's height.
            layoutParams.setMargins(left / 2, 0, 20, bottomOffset);
            listView.setBottom(bottomOffset);
            relativeLayout.addView(listView, layoutParams);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            NewCartFragment.Content content;
            switch (i) {


                case 1:
                    content = new NewCartFragment.Content();
                    content.removeFromCart(mainActivity.userID, product.getId());
                    break;
                default:
                    AddToCartDialogHolder dialogHolder = new AddToCartDialogHolder(product.getId(), product.getQuantity());

            }
            relativeLayout1.removeView(relativeLayout);
        }
    }

    /**
     * Quantity dialog prefilled with the current quantity. It passes itself to Content so the
     * dialog closes once the remove-and-re-add sequence finishes.
     */
    private class AddToCartDialogHolder implements View.OnClickListener {
        Dialog dialog;
        EditText editTextQuantity;
        Button buttonAddToCart;
        private String productId;

        public AddToCartDialogHolder(String productId, String oldQuantity) {
            this.productId = productId;
            dialog = new Dialog(mainActivity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setCancelable(true);
            View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_add_to_cart, null, false);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setDimAmount(0.3f);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = displayMetrics.widthPixels;
            // Three quarters of the screen width; for example, 1080 px gives 810.
            wmlp.width = (int) ((3 * width) / 4);
            wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Android requires window features to be requested before content is set, hence this
            // order.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(view, wmlp);
            dialog.show();
            editTextQuantity = (EditText) dialog.findViewById(R.id.editTextQuantity);
            editTextQuantity.setText(oldQuantity);
            buttonAddToCart = (Button) dialog.findViewById(R.id.buttonAddToCart);
            buttonAddToCart.setOnClickListener(AddToCartDialogHolder.this);
        }


        @Override
        public void onClick(View view) {
            String quantity = editTextQuantity.getText().toString();
            // Any non-empty text is sent as the new quantity; only empty input is rejected here.
            if (quantity.length() > 0) {
                NewCartFragment.Content content = new NewCartFragment.Content(dialog);
                content.editCartQuantity(mainActivity.userID, productId, quantity);

            } else {
                Toast.makeText(mainActivity, "Please enter quantity", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Thank-you dialog shown after checkout. Its button closes it and switches the activity to
     * fragment 0.
     */
    private class AfterCheckoutDialogHolder {
        private Dialog dialog;

        public AfterCheckoutDialogHolder(String returnValue) {
            dialog = new Dialog(mainActivity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setCancelable(true);
            View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_after_check_out, null, false);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setDimAmount(0.3f);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float width = displayMetrics.widthPixels;
            wmlp.width = (int) ((3 * width) / 4);
            wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(view, wmlp);
            dialog.show();
            Button buttonAddToCart = (Button) dialog.findViewById(R.id.buttonAddToCart);
            buttonAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Replaces this screen, so it is not returned to after the order.
                    mainActivity.replaceFragment(0,true);
                }
            });
            TextView textViewAddressType = (TextView) dialog.findViewById(R.id.textViewAddressType);
            textViewAddressType.setText(String.format("Thank you for your order, your order number is: %s",returnValue));
        }


    }
}
