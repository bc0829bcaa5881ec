/*
 * Provides a game search screen made of a search form, a manufacturer spinner and a result list
 * whose rows have an add-to-cart toggle. On view creation it places the form as the list's header
 * and requests the manufacturer list. The inner Content class receives manufacturer, search and
 * cart results and updates the spinner, the result list and the row icons. One Listeners type
 * checks the form and starts a search, records the chosen manufacturer, re-expands the collapsed
 * form on touch and opens a game page for a tapped row. The form collapses after each search and
 * stays collapsed until the title field or search area is touched.
 */
package com.belnobex.egygamer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnobex.egygamer.GameViewActivity;
import com.belnobex.egygamer.MainActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Manufacturer;
import com.belnobex.egygamer.server.Product;
import com.belnobex.egygamer.utils.ImageLoaderConfig;

import java.util.ArrayList;

public class AdvancedSearchFragment extends Fragment {

    private MainActivity mainActivity;

    private Spinner spinnerManufacturer;
    private LinearLayout linearLayoutAdvancedSearch;
    private EditText editTextTitle;
    private EditText editTextSKU;
    private EditText editTextPriceFrom;
    private EditText editTextPriceTo;
    private Button buttonSearch;
    private ListView listViewResult;
    private TextView textViewNoElements;

    /**
     * Name of the spinner's selected manufacturer, passed with every search; it stays null until
     * the spinner reports a selection.
     */
    private String manufacturer;

    public AdvancedSearchFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_advanced_search, container, false);
        mainActivity = (MainActivity) getActivity();
        // The search form is a separate header view rather than part of the fragment layout, so it
        // scrolls with the results; its controls are looked up on this header, not on view.
        View mainListHeaderView = inflater.inflate(R.layout.search_list_header_view, container, false);

        spinnerManufacturer = (Spinner) mainListHeaderView.findViewById(R.id.spinnerManufacturer);
        LinearLayout linearLayoutSearch = (LinearLayout) mainListHeaderView.findViewById(R.id.linearLayoutSearch);
        linearLayoutAdvancedSearch = (LinearLayout) mainListHeaderView.findViewById(R.id.linearLayoutAdvancedSearch);
        editTextTitle = (EditText) mainListHeaderView.findViewById(R.id.editTextTitle);
        editTextSKU = (EditText) mainListHeaderView.findViewById(R.id.editTextSKU);
        editTextPriceFrom = (EditText) mainListHeaderView.findViewById(R.id.editTextPriceFrom);
        editTextPriceTo = (EditText) mainListHeaderView.findViewById(R.id.editTextPriceTo);
        buttonSearch = (Button) mainListHeaderView.findViewById(R.id.buttonSearch);

        listViewResult = (ListView) view.findViewById(R.id.listViewResult);
        // Header views inside a ListView take AbsListView.LayoutParams; this header fills the
        // width and sizes its height to its content.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mainListHeaderView.setLayoutParams(params);
        // Adding the header makes it position 0 of the list, which shifts every result row down by
        // one; onItemClick relies on this.
        listViewResult.addHeaderView(mainListHeaderView);

        // An empty adapter makes the list show only the header until results arrive.
        listViewResult.setAdapter(new ResultListAdapter(new ArrayList<Product>()));

        textViewNoElements = (TextView) view.findViewById(R.id.textViewNoElements);

        // Requests the manufacturer list that fills the spinner.
        Content content = new Content();
        content.manufacturers();

        // Each control gets its own Listeners instance; the class has no fields of its own, so
        // separate instances behave exactly like a shared one.
        buttonSearch.setOnClickListener(new Listeners());
        spinnerManufacturer.setOnItemSelectedListener(new Listeners());
        editTextTitle.setOnTouchListener(new Listeners());
        linearLayoutSearch.setOnTouchListener(new Listeners());
        listViewResult.setOnItemClickListener(new Listeners());

        return view;
    }

    /**
     * Result handler for server calls. The no-argument form serves manufacturer and search
     * requests. The two-argument form carries a row's cart icon and product, so onPostExecute can
     * update exactly that row after a cart change.
     */
    private class Content extends ContentVolley {

        private Product product;
        private ImageView imageViewAddToCart;

        public Content(){}

        public Content(ImageView imageViewAddToCart, Product product) {
            this.product = product;
            this.imageViewAddToCart = imageViewAddToCart;
        }

        @Override
        public void onPostExecuteManufacturers(boolean success, String message, ArrayList<Manufacturer> manufacturers) {
            // On success the spinner gets a fresh adapter, which puts a placeholder entry ahead of
            // the received manufacturers.
            if (success) {
                SpinnerAdapter adapter = new SpinnerAdapter(manufacturers);
                spinnerManufacturer.setAdapter(adapter);
            } else {
                Toast.makeText(mainActivity, "get Manufacturers Failed: " + message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecuteSearch(boolean success, String message, ArrayList<Product> products) {
            // The returned list replaces the empty adapter that was set when the search started,
            // and an empty result shows the no-elements label. On failure the list keeps that
            // empty adapter and only a toast appears.
            if (success) {
                listViewResult.setAdapter(new ResultListAdapter(products));
                if (products.size() > 0) {
                    textViewNoElements.setVisibility(View.GONE);
                } else {
                    textViewNoElements.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(mainActivity, "Search failed: " + message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPostExecute(boolean success, String message, ActionType actionType) {
            // Icon image, icon tag and product flag change together. The row's click handler picks
            // add or remove from the icon tag, and setDetails redraws from the product flag, so
            // all three must agree. Other action types are ignored.
            if (success) {
                switch (actionType) {
                    case AddToCart:
                        imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                        imageViewAddToCart.setTag(R.string.addToCart, true);
                        product.setIsAddedToCart(true);
                        break;
                    case RemoveFromCart:
                        imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart);
                        imageViewAddToCart.setTag(R.string.addToCart, false);
                        product.setIsAddedToCart(false);
                        break;
                }
            } else {
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Spinner adapter whose item 0 is an added placeholder. A list of 3 manufacturers gives a
     * count of 4, and position 2 maps to the second received manufacturer.
     */
    public class SpinnerAdapter extends BaseAdapter {

        ArrayList<Manufacturer> manufacturers = new ArrayList<>();
        LayoutInflater inflater;

        public SpinnerAdapter(ArrayList<Manufacturer> manufacturers) {
            this.manufacturers.add(new Manufacturer("", ""));
            this.manufacturers.addAll(manufacturers);
            inflater = mainActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return manufacturers.size();
        }

        @Override
        public Object getItem(int position) {
            return manufacturers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textViewName;
            // Rows are recycled: a new row caches its TextView in the view tag, and a reused row
            // reads it back instead of looking it up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_item_view, parent, false);
                textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                convertView.setTag(textViewName);
            } else {
                textViewName = (TextView) convertView.getTag();
            }

            // The placeholder shows the choose-manufacturer prompt instead of its own name.
            if (position == 0) {
                textViewName.setText(R.string.chooseManufacturer);
            } else {
                textViewName.setText(manufacturers.get(position).getName());
            }

            return convertView;
        }
    }

    /**
     * Adapter for search results. Every new instance fetches the shared ImageLoader and
     * initializes it with a configuration built here, whose display options setDetails then uses.
     */
    private class ResultListAdapter extends BaseAdapter {


        ArrayList<Product> products;
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        ImageLoaderConfig imageLoaderConfig;
        ImageLoader imageLoader;

        public ResultListAdapter(ArrayList<Product> products) {
            this.products = products;
            imageLoader = ImageLoader.getInstance();
            imageLoaderConfig = new ImageLoaderConfig(mainActivity, 4);
            imageLoader.init(imageLoaderConfig.getConfig());
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are recycled through a ViewHolder kept in the tag. setDetails runs on
            // every call, so a reused row takes on the new product's text and cart state.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_item_view, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.setDetails(products.get(position));

            return convertView;
        }

        /**
         * Holds a row's child views and the product last bound to it; onItemClick reads that
         * product to open the game page.
         */
        private class ViewHolder {

            ImageView imageViewCoverPic;
            ImageView imageViewPic;
            ImageView imageViewAddToCart;
            TextView textViewName;
            TextView textViewVersionName;
            TextView textViewPrice;
            TextView textViewOrderType;
            LinearLayout linearLayoutAddToCart;
            Product product;

            public ViewHolder(View view) {
                imageViewCoverPic = (ImageView) view.findViewById(R.id.imageViewCoverPic);
                imageViewPic = (ImageView) view.findViewById(R.id.imageViewPic);
                imageViewAddToCart = (ImageView) view.findViewById(R.id.imageViewAddToCart);
                textViewName = (TextView) view.findViewById(R.id.textViewName);
                textViewVersionName = (TextView) view.findViewById(R.id.textViewVersionName);
                textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
                textViewOrderType = (TextView) view.findViewById(R.id.textViewOrderType);
                linearLayoutAddToCart = (LinearLayout) view.findViewById(R.id.linearLayoutAddToCart);
            }

            public void setDetails(final Product product) {
                this.product = product;
                imageLoader.displayImage(product.getThumbnail(), imageViewPic, imageLoaderConfig.getOptions());
                String[] images = product.getImages();
                // The cover uses the second image when there are two or more, else the first.
                // Three images give index 1 and one image gives index 0; with no images the cover
                // view is not set.
                if (images.length > 0) {
                    imageLoader.displayImage(images[images.length <= 1 ? 0 : 1], imageViewCoverPic, imageLoaderConfig.getOptions());
                }
                textViewName.setText(product.getTitle());
                textViewPrice.setText(product.getRegularPrice());
                textViewOrderType.setText(product.getAvailability());
                // View tags keyed by int must use application resource ids, hence the string ids
                // as keys. The click listener reads the id from this row and the cart state from
                // the icon, whose tag the cart callback updates.
                linearLayoutAddToCart.setTag(R.string.app_id, product.getId());
                imageViewAddToCart.setTag(R.string.addToCart, product.isAddedToCart());

                // The icon follows the product's cart flag, so a recycled row shows the state of
                // the product now bound to it.
                if (product.isAddedToCart()) {
                    imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                } else {
                    imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart);
                }

                // Each bind attaches a new listener that replaces the previous one, so the closure
                // always refers to the product currently in this row.
                linearLayoutAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh Content per click ties the callback to this row's icon and
                        // product.
                        Content content = new Content(imageViewAddToCart, product);
                        // Guests get a toast and are sent to sign in. For signed-in users a true
                        // icon tag removes the product and false adds it.
                        if (mainActivity.isLoggedIn) {
                            if ((boolean) imageViewAddToCart.getTag(R.string.addToCart)) {
                                content.removeFromCart(mainActivity.userID, (String) v.getTag(R.string.app_id));
                            } else {
                                content.addToCart(mainActivity.userID, (String) v.getTag(R.string.app_id), "1");
                            }
                        } else {
                            Toast.makeText(mainActivity, "You should sign in first", Toast.LENGTH_LONG).show();
                            mainActivity.signInFirst();
                        }
                    }
                });
            }
        }
    }

    /**
     * One listener type for the header controls and the result list; it only reads and writes
     * fragment fields.
     */
    private class Listeners implements View.OnClickListener,
            AdapterView.OnItemSelectedListener, View.OnFocusChangeListener,
            View.OnTouchListener, AdapterView.OnItemClickListener {

        @Override
        public void onClick(View v) {
            if (v == buttonSearch) {
                boolean priceIsValid = true;
                String title = editTextTitle.getText().toString();
                String priceFrom = editTextPriceFrom.getText().toString();
                String priceTo = editTextPriceTo.getText().toString();
                // The price range is all or nothing: both fields empty or both filled. For
                // example, a from value of "10" with the to field empty makes priceIsValid false.
                if (priceFrom.length() > 0 || priceTo.length() > 0) {
                    priceIsValid = priceFrom.length() > 0 && priceTo.length() > 0;
                }
                // A title is required. A bad price range is reported ahead of a missing title,
                // because the price check comes first in the else chain.
                if (editTextTitle.getText().length() > 0 && priceIsValid) {
                    String sku = editTextSKU.getText().toString();
                    Content content = new Content();
                    content.search(title, sku, priceFrom, priceTo, manufacturer, mainActivity.userID);
                    InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextTitle.getWindowToken(), 0);
                    // Clearing the list and collapsing the form leave an empty result area until
                    // the search callback fills it.
                    listViewResult.setAdapter(new ResultListAdapter(new ArrayList<Product>()));
                    linearLayoutAdvancedSearch.setVisibility(View.GONE);
                } else if (!priceIsValid) {
                    Toast.makeText(mainActivity, "Please complete price fields", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mainActivity, "Please enter a game title", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the selected item's name; position 0 stores the placeholder's name.
            manufacturer = ((Manufacturer) parent.getAdapter().getItem(position)).getName();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && linearLayoutAdvancedSearch.getVisibility() == View.GONE) {
                linearLayoutAdvancedSearch.setVisibility(View.VISIBLE);
            }
        }

        /**
         * While the form is collapsed, a touch re-expands it, hides the no-elements label and
         * returns true to consume the event, so that first touch does nothing else. Once the form
         * is visible, touches pass through.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = false;
            if (linearLayoutAdvancedSearch.getVisibility() == View.GONE) {
                linearLayoutAdvancedSearch.setVisibility(View.VISIBLE);
                textViewNoElements.setVisibility(View.GONE);
                consume = true;
            }
            return consume;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the search header, which has no ViewHolder; result rows start at 1 and
            // carry their holder in the view tag.
            if (position > 0) {
                ResultListAdapter.ViewHolder viewHolder = (ResultListAdapter.ViewHolder) view.getTag();
                Product product = viewHolder.product;
                Intent intent = new Intent(mainActivity, GameViewActivity.class);
                intent.putExtra("id", product.getId());
                startActivity(intent);
            }
        }
    }

}
