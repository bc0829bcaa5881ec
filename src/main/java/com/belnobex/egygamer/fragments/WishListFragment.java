/*
 * Shows the signed-in user's wish list as a scrolling list of products and lets each row open the
 * game page or add the product to, or remove it from, the cart. onCreateView finds the views and
 * reads the stored user id. Every onResume sends a wish-list request through the inner Content
 * class, a ContentVolley subclass whose callbacks toggle the loading overlay. A successful
 * response either installs a new WishListAdapter or shows the empty-state text. Each row's cart
 * button sends its own Content request, built around that row's icon and product, so the result
 * callback updates only that row.
 */
package com.belnobex.egygamer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnobex.egygamer.GameViewActivity;
import com.belnobex.egygamer.MainActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Product;
import com.belnobex.egygamer.utils.ImageLoaderConfig;

import java.util.ArrayList;

/**
 * The view fields are assigned in onCreateView and read by the Content callbacks, which only run
 * after onResume has sent a request, so they are already set by then.
 */
public class WishListFragment extends Fragment {

    MainActivity mainActivity;
    ListView listView;
    private RelativeLayout relativeLayoutLoading;
    private TextView textViewNoElements;
    String userID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wish_list, container, false);
        mainActivity = (MainActivity) getActivity();
        // The id comes from the preferences file named after the app_name string, under key "id",
        // and is "" when nothing is stored. Only the wish-list request uses this value; the cart
        // buttons send mainActivity.userID instead.
        userID = mainActivity.getSharedPreferences(getResources()
                .getString(R.string.app_name), Context.MODE_PRIVATE)
                .getString("id", "");
        listView = (ListView) view.findViewById(R.id.listView);
        relativeLayoutLoading = (RelativeLayout) view.findViewById(R.id.relativeLayoutLoading);
        textViewNoElements = (TextView) view.findViewById(R.id.textViewNoElements);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sending the request in onResume rather than in onCreateView reloads the list every time
        // the fragment becomes visible again, for example after returning from the
        // GameViewActivity that a row click starts.
        Content content = new Content();
        content.wishList(userID);

    }


    /**
     * Binds the product list from one wish-list response to rows; a fresh adapter is built for
     * every successful non-empty response rather than updating an existing one.
     */
    private class WishListAdapter extends BaseAdapter {

        ArrayList<Product> products;
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        ImageLoader imageLoader;
        ImageLoaderConfig imageLoaderConfig;

        public WishListAdapter(ArrayList<Product> products) {
            this.products = products;
            // ImageLoader is a process-wide singleton, and it is initialised with this
            // configuration each time an adapter is constructed; the same config object also
            // supplies the display options used in setDetails.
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
            // Every row reports id 0, so the list has no stable per-item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A row is inflated only when there is no recycled view to reuse; the holder is stored
            // as the view's tag so that later reuse skips the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wishlist_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            // Binding runs on every call, including for recycled rows, so the text, icon and both
            // click listeners are replaced for the product now at this position.
            viewHolder.setDetails((Product) getItem(position));

            return convertView;
        }

        /**
         * Caches one row's child views together with the product currently bound to them.
         */
        private class ViewHolder {
            //Keep the views together
            private View itemView;
            ImageView imageViewPic;
            TextView textViewName;
            TextView textViewVersionName;
            TextView textViewPrice;
            TextView textViewOrderType;
            ImageView imageViewAddToCart;
            LinearLayout linearLayoutAddToCart;
            Product product;

            public ViewHolder(View view) {
                itemView = view;
                imageViewPic = (ImageView) view.findViewById(R.id.imageViewPic);
                textViewName = (TextView) view.findViewById(R.id.textViewName);
                textViewVersionName = (TextView) view.findViewById(R.id.textViewVersionName);
                textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
                textViewOrderType = (TextView) view.findViewById(R.id.textViewOrderType);
                linearLayoutAddToCart = (LinearLayout) view.findViewById(R.id.linearLayoutAddToCart);
                imageViewAddToCart = (ImageView) view.findViewById(R.id.imageViewAddToCart);
            }

            public void setDetails(Product product) {
                this.product = product;
                //populate the view
                imageLoader.displayImage(product.getThumbnail(), imageViewPic, imageLoaderConfig.getOptions());
                // The title is split on colons: "Game: Deluxe" shows "Game" as the name and "
                // Deluxe", leading space kept, as the version. A title with no colon gives a
                // one-element array, so both fields show the whole title.
                String [] totalName = product.getTitle().split(":");
                textViewName.setText(totalName[0]);
                textViewVersionName.setText(totalName[totalName.length-1]);
                textViewPrice.setText(product.getRegularPrice());
                textViewOrderType.setText(product.getAvailability());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mainActivity, GameViewActivity.class);
                        // The listener reads the holder's product field, which always holds the
                        // product of the latest setDetails call. The flag is true because every
                        // row in this list comes from the wish list.
                        intent.putExtra("id", ViewHolder.this.product.getId());
                        intent.putExtra("isAddedToWishList",true);
                        startActivity(intent);
                    }
                });


                if(product.isAddedToCart()) {
                    imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                } else {
                    // Recycled rows may still show the icon of a previous product
                    imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart_gray);
                }

                linearLayoutAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Content is built with this row's icon and product so that
                        // onPostExecute can update exactly this row once the server answers. The
                        // product's current cart flag decides whether the click adds or removes,
                        // and the quantity is always "1".
                        if (mainActivity.isLoggedIn) {
                            Content content = new Content(imageViewAddToCart, ViewHolder.this.product);
                            if (ViewHolder.this.product.isAddedToCart()) {
                                content.removeFromCart(mainActivity.userID, ViewHolder.this.product.getId());
                            } else {
                                content.addToCart(mainActivity.userID, ViewHolder.this.product.getId(), "1");
                            }
                        } else {
                            // A user who is not logged in gets a toast and is sent to sign in; no
                            // request is made.
                            Toast.makeText(mainActivity, "You should sign in first", Toast.LENGTH_LONG).show();
                            mainActivity.signInFirst();
                        }
                    }
                });
            }

        }

    }

    /**
     * Receives ContentVolley results on behalf of this fragment. The no-argument constructor
     * serves the wish-list request, which leaves the icon and product null. The two-argument one
     * serves the cart actions, whose callback needs both.
     */
    private class Content extends ContentVolley {
        ImageView imageViewAddToCart;
        Product product;

        public Content() {

        }


        public Content(ImageView imageViewAddToCart, Product product) {
            this.product = product;
            this.imageViewAddToCart = imageViewAddToCart;
        }


        @Override
        public void onPreExecute(ActionType actionType) {
            // Every action, wish-list load or cart change, shows the same full-screen loading
            // overlay.
            relativeLayoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecuteWishList(boolean status, String message, ArrayList<Product> products) {
            // The overlay is hidden first whatever the outcome. On failure the list keeps whatever
            // it showed before, and only a toast reports the error.
            relativeLayoutLoading.setVisibility(View.GONE);
            if (status) {
                // An empty but successful response hides the list and shows the "no elements" text
                // instead of an empty adapter.
                if(products.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    textViewNoElements.setVisibility(View.GONE);
                    listView.setAdapter(new WishListAdapter(products));
                }else {
                    listView.setVisibility(View.GONE);
                    textViewNoElements.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(mainActivity, "WishList failed: " + message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecute(boolean status, String message, ActionType actionType) {
            // On success the icon, its R.string.addToCart tag and the product's flag are all
            // updated. Because of that flag, the row's next click sends the opposite action. Other
            // action types change nothing here, and a failure leaves the icon as it was.
            relativeLayoutLoading.setVisibility(View.GONE);
            if (status) {
                switch (actionType) {
                    case AddToCart:
                        imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                        imageViewAddToCart.setTag(R.string.addToCart, true);
                        product.setIsAddedToCart(true);
                        break;
                    case RemoveFromCart:
                        imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart_gray);
                        imageViewAddToCart.setTag(R.string.addToCart, false);
                        product.setIsAddedToCart(false);
                        break;
                }
            } else {
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
