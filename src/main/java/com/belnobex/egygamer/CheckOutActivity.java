/*
 * Runs the checkout screen. It loads the user's cart into a list of rows and lets the user pick a
 * country, region and city for shipping. It shows the subtotal, shipping fee and total, then
 * places the order. At startup it requests the country list, reads the user id and a saved default
 * address from shared preferences, prefills and locks the address form, and then loads the cart.
 * Choosing a country loads regions, and choosing a region loads cities and then requests that
 * region's shipping rate, which refreshes the totals. The inner Content and Account classes turn
 * server results into screen updates and share one progress dialog.
 */
package com.belnobex.egygamer;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
 * Handles clicks on the edit link and the checkout button. It also carries an item-selection
 * callback that writes the picked region into addressItem and requests that region's shipping
 * rate.
 */
public class CheckOutActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Button buttonCheckOut;
    private RelativeLayout relativeLayout1;
    private EditText editTextShippingAddress, editTextPostcode, editTextShippingCity, editTextShippingPhone;
    private ProgressDialog progressDialog;
    private LinearLayout linearLayoutItems;
    private Spinner spinnerState, spinnerCity, regioncountryspinner;
    private TextView textViewSubTotal, textViewShippingRates, textViewShippingMethod, textViewTotal, textViewEdit;
    /**
     * selectedcountry comes from the country spinner, and selectedstate and selectedstateid come
     * from the region spinner. The two userdefault values come from the saved address and are used
     * to preselect the matching region and city once their lists arrive.
     */
    String selectedcountry, selectedstate, selectedstateid, userdefaultcity, userdefaultregion;


    private User user = new User();
    /**
     * Sum of price times quantity over the lines shown by displayCartItems. Shipping is added to
     * it only for display, in onPostExecuteChangeState.
     */
    double subTotal = 0;
    /**
     * The saved address that checkout is sent with. It is null when preferences hold no default
     * shipping or billing address; the checkout button then unlocks the form for entry instead.
     */
    private Address addressItem;
    /**
     * states, stateIds and publicstatenames are filled together in onPostExecuteStats, so one
     * region spinner position indexes all three lists. states backs the region spinner.
     */
    private ArrayList<String> states, publicstatenames;
    private ArrayList<Integer> stateIds;
    /**
     * Backs cityadapter. It is cleared and refilled on each successful city response.
     */
    ArrayList<String> citylist;
    /**
     * Backs countryadapter and holds only the countries kept from the country list response.
     */
    List<addressmodel> addressmodelList;
    ArrayAdapter<String> stateadapter, cityadapter;
    ArrayAdapter<addressmodel> countryadapter;
    /**
     * A separate instance whose user field receives the new default addresses after an address
     * change is saved.
     */
    public AccountActivity accountActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountActivity = new AccountActivity();
        ActionBar actionBar = getSupportActionBar();
        // Fetching a drawable with a theme argument needs API 21, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar, null));
        } else {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar));
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_check_out);

        regioncountryspinner = (Spinner) findViewById(R.id.regioncountry);
        spinnerCity = (Spinner)findViewById(R.id.spinnerCity);
        citylist = new ArrayList<>();
        addressmodelList = new ArrayList<>();
        states = new ArrayList<>();
        publicstatenames = new ArrayList<>();
        // Each adapter wraps the list object that the responses later fill, so
        // notifyDataSetChanged on the adapter shows whatever was added to that list.
        countryadapter = new ArrayAdapter<addressmodel>(getApplicationContext(), R.layout.spinner_text, addressmodelList);
        regioncountryspinner.setAdapter(countryadapter);
        cityadapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_text, citylist);
        spinnerCity.setAdapter(cityadapter);
        stateadapter = new ArrayAdapter<>(this, R.layout.spinner_text, states);
        stateIds = new ArrayList<>();
        // The country request starts before the preferences are read. The country spinner's
        // selection later triggers the region load.
        getallcountrieslist();
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // Missing keys fall back to empty strings rather than null.
        user.setId(sharedPreferences.getString("id", ""));
        user.setBillingID(sharedPreferences.getString("billingID", ""));
        user.setShippingID(sharedPreferences.getString("shippingID", ""));
        // The shipping address is preferred. The billing one is used when the shipping entry is
        // missing or only whitespace.
        String defaultAddress = sharedPreferences.getString("defaultShippingAddress", null);
        if (defaultAddress == null || defaultAddress.trim().isEmpty()) {
            defaultAddress = sharedPreferences.getString("defaultBillingAddress", null);
        }
        if (defaultAddress != null) {
            addressItem = new Address(defaultAddress);
        }


        user.setEmail(sharedPreferences.getString("email", ""));


        editTextShippingAddress = (EditText) findViewById(R.id.editTextShippingAddress);
        editTextShippingCity = (EditText) findViewById(R.id.editTextShippingCity);
        editTextShippingPhone = (EditText) findViewById(R.id.editTextShippingPhone);
        editTextPostcode = (EditText) findViewById(R.id.editTextPostcode);

        textViewSubTotal = (TextView) findViewById(R.id.textViewSubTotal);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        textViewShippingRates = (TextView) findViewById(R.id.textViewShippingRates);
        textViewShippingMethod = (TextView) findViewById(R.id.textViewShippingMethod);

        textViewEdit = (TextView) findViewById(R.id.textViewEdit);
        textViewEdit.setOnClickListener(this);

        spinnerState = (Spinner) findViewById(R.id.spinnerState);
        spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
        linearLayoutItems = (LinearLayout) findViewById(R.id.linearLayoutItems);
        buttonCheckOut = (Button) findViewById(R.id.buttonCheckOut);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        spinnerState.setAdapter(stateadapter);

        // The form is prefilled and locked only when postcode, city and street all pass notNull.
        // Otherwise the fields keep their layout state and the user types an address.
        if (addressItem != null && notNull(addressItem.getPostcode()) && notNull(addressItem.getCity()) && notNull(addressItem.getStreet())) {
            editTextShippingAddress.setText(String.format("%s", notNull(addressItem.getStreet()) ? addressItem.getStreet() : ""));
            editTextShippingCity.setText(notNull(addressItem.getCity()) ? addressItem.getCity() : "");
            editTextShippingPhone.setText(notNull(addressItem.getTelephone()) ? addressItem.getTelephone() : "");
            editTextPostcode.setText(notNull(addressItem.getPostcode()) ? addressItem.getPostcode() : "");
            // Kept so getcitynames can preselect this city once the city list arrives.
            userdefaultcity =addressItem.getCity();
            textViewEdit.setVisibility(View.VISIBLE);
            // Without a saved region, the edit link is clicked in code so that checkout takes the
            // validate-and-save path. The region spinner is opened so the user picks a region.
            if (addressItem.getRegion() == null){
                textViewEdit.performClick();
                spinnerState.performClick();
                Toast.makeText(this, "Please select your region", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // onPostExecuteStats uses this to preselect the region whose public name matches.
                userdefaultregion = addressItem.getRegion();
                spinnerState.setEnabled(false);
                regioncountryspinner.setEnabled(false);
            }
            // These lines run after any performClick above. In the no-region case, only the region
            // spinner stays enabled; the text fields and the country and city spinners are locked
            // again, while the edit link stays hidden.
            editTextShippingAddress.setEnabled(false);
            editTextShippingCity.setEnabled(false);
            editTextShippingPhone.setEnabled(false);
            editTextPostcode.setEnabled(false);
            regioncountryspinner.setEnabled(false);
            spinnerCity.setEnabled(false);




        }

        regioncountryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Remembered because getcitynames needs the country id. Each selection also starts
                // a stats request through a new Account, and its result fills the region lists.
                selectedcountry = addressmodelList.get(position).country_id;
                Account account = new Account();
                account.getStats(CheckOutActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // One position indexes both stateIds and states, because onPostExecuteStats appends
               // to both in the same loop.
               String stateId = (stateIds.get(position)).toString();
               selectedstateid = stateId;
               selectedstate = (states.get(position)).toString();
               // The city response is what triggers the shipping-rate request, so the totals
               // change only after a region is picked and its cities are loaded.
               getcitynames(selectedcountry, stateId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // The choice is written into the city text field even while that field is
                  // hidden. Checkout validation and the shipping-rate request read the city only
                  // from this field.
                  editTextShippingCity.setText(citylist.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // First cart load. If it fails while finishIfCartEmpty is still true, the activity closes.
        Content content = new Content();
        content.cart(user.getId());
    }
    /**
     * Requests the country list and keeps only the entries whose country_id equals the response's
     * top-level selected value. A parse failure is printed and leaves the list as it was; a
     * network error is only logged.
     */
    public void getallcountrieslist() {

        String countryURL = "http://www.store.example/RestAPI/country_lists";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, countryURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray countryArray = jsonObject.getJSONArray("list");
                            for(int i=0;i<countryArray.length();i++){
                                JSONObject countryObject = countryArray.getJSONObject(i);
                                // This value lives on the outer object, so the same value is
                                // compared against every entry.
                                String selection = jsonObject.getString("selected");
                                String country_id = countryObject.getString("country_id");
                                String listname = countryObject.getString("name");
                                if(selection.equals(country_id)) {
                                    addressmodelList.add(new addressmodel(country_id, listname));

                                }

                            }
                            // Refreshes the spinner. Once the spinner selects the new entry, the
                            // country listener starts the region load.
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
        EgyGamerApplication.getInstance().addToRequestQueue(stringRequest, countryURL);

    }

    /**
     * Loads a region's cities, then requests that region's shipping rate using the form's current
     * values. If the response's error is not "true", the city spinner is shown and the typed-city
     * field hidden; if it is "true", the reverse happens and the user types the city. Either way
     * changeState runs with defaultShipping "0", unless the JSON cannot be parsed, in which case
     * no rate request is sent.
     */
    public void getcitynames(String country_id, final  String state_id){
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "Loading...", true, false);
        } else {
            progressDialog.show();
        }
        // The country and region ids are appended to the query string as they are, without
        // encoding.
        String cityURL = "https://www.store.example/mobile_city.php"+ "?country="+country_id+"&state="+state_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, cityURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // hide keeps the dialog object so the next request can show it again.
                        progressDialog.hide();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String error = jsonObject.getString("error");
                            if (!error.equals("true")) {
                                spinnerCity.setVisibility(View.VISIBLE);
                                JSONArray cityArray = jsonObject.getJSONArray("citylist");
                                int i;
                                // Cleared before refilling, so switching regions never mixes the
                                // cities of two regions.
                                citylist.clear();
                                for (i = 0; i < cityArray.length(); i++) {
                                    JSONObject cityobject = cityArray.getJSONObject(i);
                                    String cityName = cityobject.getString("Cityname");
                                    citylist.add(cityName);
                                    editTextShippingCity.setVisibility(View.GONE);

                                }
                                cityadapter.notifyDataSetChanged();
                                // The loop does not stop at a match, so if a name appears twice
                                // the last index is selected. With no match, the spinner keeps its
                                // current position.
                                for (i=0;i<citylist.size();i++){
                                    if (userdefaultcity != null && userdefaultcity.equals(citylist.get(i))){
                                        spinnerCity.setSelection(i);

                                    }
                                }
                            }

                            else{
                                spinnerCity.setVisibility(View.GONE);
                                editTextShippingCity.setVisibility(View.VISIBLE);
                                citylist.clear();
                                cityadapter.notifyDataSetChanged();
                            }
                            String address = editTextShippingAddress.getText().toString();
                            String city = editTextShippingCity.getText().toString();
                            String phone = editTextShippingPhone.getText().toString();
                            String postCode = editTextPostcode.getText().toString();
                            // This request sends "0", unlike the "1" sent from the activity's own
                            // region callback.
                            String defaultShipping = "0";
                            Content content = new Content();
                            content.changeState(user.getId(), state_id, address, city, phone, postCode,defaultShipping);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed city request the shipping-rate request is not sent, so the totals
                // keep their last values.
                progressDialog.dismiss();
                Log.d("ERROR RESPONSE", " " + error.toString());
            }
        });
        EgyGamerApplication.getInstance().addToRequestQueue(stringRequest, cityURL);

    }


    /**
     * Every menu item, including the up arrow enabled in onCreate, closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Treats null, blank text and the word null in any letter case as missing. For example, " NULL
     * " gives false and "abc" gives true.
     */
    private boolean notNull(String str) {
        return str != null && !str.trim().isEmpty() && !str.toLowerCase().trim().equals("null");
    }

    /**
     * The checkout button gets this listener only after a successful cart load. The edit link gets
     * it in onCreate.
     */
    @Override
    public void onClick(View v) {
        if (v == buttonCheckOut) {
            // A hidden edit link means the form is editable, so the typed address must be
            // validated and saved before checkout. Otherwise the saved addressItem is used as it
            // is.
            if (textViewEdit.getVisibility() == View.GONE) {
                // dataIsSufficient collects every check, while userWarned makes sure only the
                // first failing check raises a toast. For example, with an empty phone and an
                // empty city, only the phone toast shows and nothing is sent.
                boolean userWarned = false;
                String telephone = editTextShippingPhone.getText().toString().trim();
                boolean dataIsSufficient = !telephone.isEmpty();
                if (!dataIsSufficient) {
                    Toast.makeText(getApplicationContext(), "Telephone number can't be empty", Toast.LENGTH_LONG).show();
                    userWarned = true;
                }
                String address = editTextShippingAddress.getText().toString().trim();
                dataIsSufficient &= !address.isEmpty();
                if (!dataIsSufficient && !userWarned) {
                    Toast.makeText(getApplicationContext(), "Address can't be empty", Toast.LENGTH_LONG).show();
                    userWarned = true;
                }
                String postcode = editTextPostcode.getText().toString().trim();
                dataIsSufficient &= !postcode.isEmpty();
                if (!dataIsSufficient && !userWarned) {
                    Toast.makeText(getApplicationContext(), "Postcode can't be empty", Toast.LENGTH_LONG).show();
                    userWarned = true;
                }
                String city = editTextShippingCity.getText().toString().trim();
                dataIsSufficient &= !city.isEmpty();
                if (!dataIsSufficient && !userWarned) {
                    Toast.makeText(getApplicationContext(), "City can't be empty", Toast.LENGTH_LONG).show();
                    userWarned = true;
                }
                // The region is the one chosen in the region spinner.
                dataIsSufficient &= notNull(selectedstate);
                if (! dataIsSufficient && !userWarned){
                    Toast.makeText(this, "Please choose your region", Toast.LENGTH_LONG).show();

                }

                // The save goes through Account, whose onPostExecuteChangeAddress starts the
                // checkout. A failed save therefore never places the order.
                if (dataIsSufficient) {
                    Account account = new Account();
                    account.changeAddress(user.getId(), telephone, postcode, address, city, selectedstateid);
                }
            } else {
                // With the form locked, checkout uses the saved address id and the region id from
                // the region spinner. Without a saved address, the form is unlocked for entry
                // instead.
                if (addressItem != null) {
                    Content content = new Content();
                    content.checkOutCart(user.getId(), addressItem.getId() ,selectedstateid);
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter addressItem info first", Toast.LENGTH_LONG).show();
                    textViewEdit.performClick();
                }
            }
        } else if (v == textViewEdit) {
            // Unlocks every field and hides the link, which switches the checkout button to the
            // validate-and-save path.
            editTextShippingAddress.setEnabled(true);
            editTextShippingCity.setEnabled(true);
            editTextShippingPhone.setEnabled(true);
            editTextPostcode.setEnabled(true);
            spinnerState.setEnabled(true);
            regioncountryspinner.setEnabled(true);
            spinnerCity.setEnabled(true);
            textViewEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the cart rows from scratch and recomputes subTotal from them. The totals text is
     * not changed here; it changes on the next shipping-rate response.
     */
    private void displayCartItems(ArrayList<Product> displayProducts) {
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout.LayoutParams params;
        linearLayoutItems.removeAllViews();
        // Reset so that reloading the cart after an edit or removal does not count the old lines
        // twice.
        subTotal = 0;
        for (final Product orderProduct : displayProducts) {
            View child = layoutInflater.inflate(R.layout.order_item_view, linearLayoutItems, false);
            child.findViewById(R.id.textViewOrderState).setVisibility(View.GONE);
            child.findViewById(R.id.textViewOrderDate).setVisibility(View.GONE);
            child.findViewById(R.id.textView1).setVisibility(View.INVISIBLE);
            TextView textViewShipName = (TextView) child.findViewById(R.id.textViewShipName);
            TextView textViewPrice = (TextView) child.findViewById(R.id.textViewPrice);
            TextView textViewOrderNumber = (TextView) child.findViewById(R.id.textViewOrderNumber);
            TextView textViewQuantity = (TextView) child.findViewById(R.id.textViewQuantity);

            // Each line adds price times quantity, so "150 EGP" with quantity "2" adds 300.
            subTotal += calculatePrice(orderProduct.getRegularPrice(), orderProduct.getQuantity());

            textViewShipName.setText(orderProduct.getTitle());
            textViewPrice.setText(orderProduct.getRegularPrice());
            // The quantity value goes into textViewOrderNumber, while textViewQuantity shows the
            // quantity label string.
            textViewOrderNumber.setText(orderProduct.getQuantity());
            textViewQuantity.setText(getResources().getString(R.string.quantity));

            ImageView imageViewOptions = (ImageView) child.findViewById(R.id.imageViewOptions);
            imageViewOptions.setVisibility(View.VISIBLE);
            // The tag carries the row's product, so the shared click handler knows which item to
            // edit or remove.
            imageViewOptions.setTag(orderProduct);
            imageViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Product product = (Product) v.getTag();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The popup's bottom offset is the distance from the icon's top to the bottom
                    // of the screen. For example, a 1920-pixel screen with the icon at y 1500
                    // gives 420, which lifts the options list up to the icon's level.
                    float maxY = dm.heightPixels;
                    int[] location = new int[]{0, 0};
                    v.getLocationInWindow(location);
                    float minY = location[1];
                    new ListHolder(product, v.getLeft(), (int) (maxY - minY));
                }
            });
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 20;
            child.setLayoutParams(params);
            linearLayoutItems.addView(child);
        }
        textViewEdit.setOnClickListener(this);
    }

    /**
     * Turns a price text and a quantity text into a line total. The price is lowercased and "egp"
     * is removed before parsing, so "150 EGP" parses as 150. A price that still fails counts as 0,
     * and a quantity that fails counts as 1: "free" with "3" gives 0, and "99" with "2.5" gives
     * 99.
     */
    private double calculatePrice(String price, String quantity) {
        double priceValue = 0;
        try {
            priceValue = Double.parseDouble(price.toLowerCase().replace("egp", "").trim());
        } catch (NumberFormatException ex) {
            // not a number, keep the default
        }
        double quantityValue = 1;
        try {
            quantityValue = Integer.parseInt(quantity);
        } catch (NumberFormatException ex) {
            // not a number, keep the default
        }
        return priceValue * quantityValue;
    }

    /**
     * Copies the region name and id at the picked position into addressItem, so addressItem must
     * be non-null here. It then requests the shipping rate with the form's current values and
     * defaultShipping "1".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        addressItem.setRegion(states.get(position));
        addressItem.setRegionId(String.valueOf(stateIds.get(position)));
        String address = editTextShippingAddress.getText().toString();
        String city = editTextShippingCity.getText().toString();
        String phone = editTextShippingPhone.getText().toString();
        String postCode = editTextPostcode.getText().toString();
        String defaultShipping = "1";
        Content content = new Content();
        content.changeState(user.getId(), String.valueOf(stateIds.get(position)), address, city, phone, postCode,defaultShipping);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * An options popup for one cart row, drawn as a translucent overlay added on top of
     * relativeLayout1. Tapping the overlay outside the list removes it, and choosing an option
     * runs that action and removes the overlay too.
     */
    private class ListHolder implements AdapterView.OnItemClickListener {
        private RelativeLayout relativeLayout;
        private ListView listView;
        private Product product;

        @TargetApi(Build.VERSION_CODES.M)
        public ListHolder(Product product, int left, int bottomOffset) {
            this.product = product;
            listView = new ListView(getApplicationContext());
            // The getColor overload that takes a theme exists from API 23, so older devices use
            // the single-argument form.
            listView.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.white, null) : getResources().getColor(R.color.white));
            // The option order matters, because onItemClick treats position 1 as remove and any
            // other position as edit quantity.
            ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.options_list_item, new String[]{"edit quantity", "remove"});
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);

            relativeLayout = new RelativeLayout(getApplicationContext());
            relativeLayout.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.blackTransparent, null) : getResources().getColor(R.color.blackTransparent));
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relativeLayout1.removeView(v);
                }
            });
            // The overlay takes relativeLayout1's measured height at the moment it is built, so it
            // covers that layout as it is currently laid out.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, relativeLayout1.getMeasuredHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout1.addView(relativeLayout, layoutParams);
            float height = getResources().getDimension(R.dimen.textViewHeight);
            // The list is two text-row heights tall, one per option.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (2 * height));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The left margin is half of the icon's left offset, and the bottom margin lifts the
            // list up to the icon's level.
            params.setMargins(left / 2, 0, 20, bottomOffset);
            listView.setBottom(bottomOffset);
            relativeLayout.addView(listView, params);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 1:
                    // remove
                    Content content = new Content();
                    // When this removal's result reaches Content's onPostExecute, its default
                    // branch reloads the cart with finishIfCartEmpty false. Removing the last item
                    // therefore shows a toast instead of closing the screen.
                    content.removeFromCart(user.getId(), product.getId());
                    break;
                default:
                    // edit quantity
                    new AddToCartDialogHolder(product.getId(), product.getQuantity());
                    break;
            }
            // The overlay is removed on every choice, before the request returns.
            relativeLayout1.removeView(relativeLayout);
        }
    }

    /**
     * A quantity dialog for one cart product, prefilled with its current quantity. It is three
     * quarters of the screen width, so a 1080-pixel screen gives 810 pixels.
     */
    private class AddToCartDialogHolder implements View.OnClickListener {
        Button buttonAddToCart;
        private String productId;
        EditText editTextQuantity;
        Dialog dialog;

        public AddToCartDialogHolder(String productId, String oldQuantity) {
            this.productId = productId;
            dialog = new Dialog(CheckOutActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setCancelable(true);

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_to_cart, null, false);

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setDimAmount(0.3f);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float width = dm.widthPixels;
            wmlp.width = (int) (3 * width / 4);
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The feature is requested before setContentView, because Android accepts window
            // feature requests only before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(dialogView, wmlp);
            dialog.show();

            // The lookups go through the dialog, because these views belong to the dialog's
            // content view set just above.
            editTextQuantity = (EditText) dialog.findViewById(R.id.editTextQuantity);
            editTextQuantity.setText(oldQuantity);
            buttonAddToCart = (Button) dialog.findViewById(R.id.buttonAddToCart);
            buttonAddToCart.setOnClickListener(this);
        }

        /**
         * Empty text is refused with a toast, and any non-empty text is sent. The dialog is handed
         * to Content, which closes it once the follow-up action succeeds.
         */
        @Override
        public void onClick(View v) {
            String quantity = editTextQuantity.getText().toString();
            if (quantity.length() > 0) {
                Content content = new Content(dialog);
                content.editCartQuantity(user.getId(), productId, quantity);
            } else {
                Toast.makeText(getApplicationContext(), "Please enter quantity", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Cart-side requests with callbacks that update this screen. Each instance keeps an edit's
     * product id and new quantity between its two requests, plus an optional dialog to close and
     * the finishIfCartEmpty flag.
     */
    private class Content extends ContentVolley {
        private String productID, newQuantity;
        private Dialog dialog;
        /**
         * True for the instance doing the first cart load, so a failed or empty cart closes the
         * screen. It is set false before later reloads, which then only show a toast.
         */
        private boolean finishIfCartEmpty = true;

        public Content() {

        }

        public Content(Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Reuses the activity's single progress dialog and creates it on first use. Every result
         * callback in this class dismisses it.
         */
        @Override
        public void onPreExecute(ActionType actionType) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(CheckOutActivity.this, "", "Loading...", true, false);
            } else {
                progressDialog.show();
            }
        }

        /**
         * A quantity change is done as a removal followed by an add. This sends the removal, and
         * onPostExecute, seeing EditCartQuantity, adds the product back with newQuantity. For
         * example, changing 2 to 5 removes the product and then adds it with "5".
         */
        public void editCartQuantity(String userID, String productID, String newQuantity) {
            this.productID = productID;
            this.newQuantity = newQuantity;
            super.removeFromCart(userID, productID);
            // Assigned after the super call, so this value overwrites whatever that call left in
            // actionType.
            actionType = ActionType.EditCartQuantity;
        }

        @Override
        public void onPostExecuteCart(boolean result, String message, ArrayList<Product> cartProducts) {
            // Any failed cart load shows the fixed empty-cart toast; the server's message is not
            // shown.
            progressDialog.dismiss();
            if (result) {
                displayCartItems(cartProducts);
                // Checkout becomes clickable only once the cart is on screen.
                buttonCheckOut.setOnClickListener(CheckOutActivity.this);
            } else {
                Toast.makeText(getApplicationContext(), "No items in cart please add any products", Toast.LENGTH_LONG).show();
                if (finishIfCartEmpty) {
                    finish();
                }
            }
        }

        @Override
        public void onPostExecuteCheckOut(boolean result, String message, String orderNumber, ActionType actionType) {
            progressDialog.dismiss();
            if (result) {
                // The dialog's button closes both the dialog and this activity.
                new AfterCheckoutDialogHolder(orderNumber);
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteChangeState(boolean result, String message, State state) {
            progressDialog.dismiss();
            if (result) {
                // The fee is the shipping price with "EGP" and spaces removed, so "25 EGP" gives
                // 25. With a subtotal of 300, the screen shows "300.0 EGP" and "325.0 EGP", since
                // the doubles print with a decimal part.
                String shippingFee = state.getShippingPrice().replace("EGP", "").replace(" ", "");
                double total = subTotal + Double.parseDouble(shippingFee);
                textViewShippingRates.setText(state.getShippingPrice());
                textViewSubTotal.setText(String.format(Locale.ENGLISH, "%s %s", subTotal, "EGP"));
                textViewTotal.setText(String.format(Locale.ENGLISH, "%s %s", total + "", "EGP"));
                // The method line shows the type, the title in brackets, then "fixed" and the
                // price text.
                textViewShippingMethod.setText(state.getShippingType() + " (" + state.getShippingTitle() + ") fixed " + state.getShippingPrice());
            } else {
                Toast.makeText(CheckOutActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPostExecute(boolean result, String message, ActionType actionType) {
            progressDialog.dismiss();
            if (result) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                // An edit's removal step continues with the add step. Any other successful action
                // closes the quantity dialog, if one was given, and reloads the cart.
                switch (actionType) {
                    case EditCartQuantity:
                        // This runs on the same instance, so the productID and newQuantity set by
                        // editCartQuantity are still here.
                        addToCart(user.getId(), productID, newQuantity);
                        break;
                    default:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finishIfCartEmpty = false;
                        cart(user.getId());
                        break;
                }
            } else {
                // On failure nothing else happens: the edit dialog stays open, no add follows a
                // failed removal, and the cart is not reloaded.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A thank-you dialog showing the order number. Its button closes the dialog and finishes the
     * activity.
     */
    private class AfterCheckoutDialogHolder {
        private Dialog dialog;

        public AfterCheckoutDialogHolder(String orderNumber) {
            dialog = new Dialog(CheckOutActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setCancelable(true);

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_after_check_out, null, false);

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setDimAmount(0.3f);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float width = dm.widthPixels;
            wmlp.width = (int) (3 * width / 4);
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(dialogView, wmlp);
            dialog.show();

            Button buttonAddToCart = (Button) dialog.findViewById(R.id.buttonAddToCart);
            buttonAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            TextView textViewAddressType = (TextView) dialog.findViewById(R.id.textViewAddressType);
            textViewAddressType.setText(String.format("Thank you for your order, your order number is: %s", orderNumber));
        }
    }

    /**
     * Account-side requests: region stats for the chosen country, saving an edited address, and a
     * login used to refresh the saved address when there is none.
     */
    private class Account extends AccountVolley {
        @Override
        public void onPreExecute(ActionType actionType) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(CheckOutActivity.this, "", "Loading...", true, false);
            } else {
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(boolean result, String message, ActionType actionType) {
            // On success with a saved address, checkout goes ahead with it. Without one, a login
            // fetches the default addresses; its handler rebuilds addressItem but does not check
            // out, so the user presses checkout again.
            progressDialog.dismiss();
            if (result) {
                if (addressItem != null) {
                    Content content = new Content();
                    content.checkOutCart(CheckOutActivity.this.user.getId(), addressItem.getId() , selectedstateid);
                } else {
                    logIn(CheckOutActivity.this.user.getEmail(), CheckOutActivity.this.user.getId());
                }
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteChangeAddress(boolean result, String message, User retrievedUser) {
            // The superclass receives the activity's own user rather than retrievedUser.
            super.onPostExecuteChangeAddress(result, message, CheckOutActivity.this.user);
            progressDialog.dismiss();
            if (result) {
                if (addressItem != null) {
                    // The new default addresses are written to accountActivity's user and to
                    // preferences, so a later opening of this screen reads them.
                    accountActivity.user.setDefaultBillingAddress(retrievedUser.getDefaultBillingAddress());
                    accountActivity.user.setDefaultShippingAddress(retrievedUser.getDefaultShippingAddress());
                    SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("defaultBillingAddress", retrievedUser.getDefaultBillingAddress().getJsonObjectString());
                    editor.putString("defaultShippingAddress", retrievedUser.getDefaultShippingAddress().getJsonObjectString());
                    editor.apply();
                    // Checkout is sent with the address just saved.
                    addressItem = retrievedUser.getDefaultShippingAddress();
                    // If the response carries no default shipping address, a login refreshes it
                    // instead of checking out.
                    if (addressItem != null) {
                        Content content = new Content();
                        content.checkOutCart(CheckOutActivity.this.user.getId(), addressItem.getId() , selectedstateid);
                    } else {
                        logIn(CheckOutActivity.this.user.getEmail(), CheckOutActivity.this.user.getId());
                    }
                } else {
                    // Reached when no address was saved before this edit. The login then rebuilds
                    // addressItem, and the user presses checkout again.
                    logIn(CheckOutActivity.this.user.getEmail(), CheckOutActivity.this.user.getId());
                }
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteLogIn(boolean result, String message, User loggedInUser) {
            progressDialog.dismiss();
            if (result) {
                // Stores both addresses and rebuilds addressItem with the same
                // shipping-then-billing fallback as onCreate. The form fields are not refilled
                // here.
                SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("defaultBillingAddress", loggedInUser.getDefaultBillingAddress().getJsonObjectString());
                editor.putString("defaultShippingAddress", loggedInUser.getDefaultShippingAddress().getJsonObjectString());
                editor.apply();

                String defaultAddress = loggedInUser.getDefaultShippingAddress().getJsonObjectString();
                if (defaultAddress == null || defaultAddress.trim().isEmpty()) {
                    defaultAddress = loggedInUser.getDefaultBillingAddress().getJsonObjectString();
                }
                addressItem = new Address(defaultAddress);
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteStats(boolean result, String message, ActionType actionType, ArrayList<BaseItem> baseItems) {
            progressDialog.dismiss();
            if (result) {
                // Each region is appended to all three lists in the same pass, so one index
                // addresses its name, id and public name.
                for(BaseItem regionItem : baseItems) {
                    states.add(regionItem.getName());
                    stateIds.add(Integer.valueOf(regionItem.getId()));
                    publicstatenames.add(regionItem.getPublicname());
                }
                stateadapter.notifyDataSetChanged();
                // Preselects the region whose public name equals the saved region, and the last
                // match wins because the loop does not stop. The selection can fire the region
                // listener, which loads the cities and then the shipping rate.
                for (int i =0;i<baseItems.size();i++){
                    if (userdefaultregion != null && userdefaultregion.equals(baseItems.get(i).getPublicname())){
                        spinnerState.setSelection(i);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

}
