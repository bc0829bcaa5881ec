/*
 * Shows the signed-in user's cart and a checkout button. On view creation it requests the cart for
 * the activity's user id. The Content callbacks show a loading overlay, then fill the list, store
 * the item count under "cartCount" in preferences named after the app, and keep the count in
 * productsSize. Checkout opens only when that count is above zero, and tapping a row opens the
 * game page for that product's id.
 */
package com.belnobex.egygamer.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnobex.egygamer.CheckOutActivity;
import com.belnobex.egygamer.GameViewActivity;
import com.belnobex.egygamer.MainActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Product;
import com.belnobex.egygamer.utils.ImageLoaderConfig;

import java.util.ArrayList;

public class CartFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    MainActivity mainActivity;
    ListView listView;
    RelativeLayout relativeLayoutLoading;
    Button checkOut;
    /**
     * Item count from the last successful cart load. It stays 0 before the load arrives or after a
     * failure, which blocks checkout.
     */
    int productsSize;

    public CartFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        mainActivity = (MainActivity) getActivity();
        listView = (ListView) view.findViewById(R.id.listView);
        relativeLayoutLoading = (RelativeLayout) view.findViewById(R.id.relativeLayoutLoading);
        Content content = new Content();
        // Requests the cart for the activity's current user id.
        content.cart(mainActivity.userID);
        checkOut = (Button) view.findViewById(R.id.buttonCheckOut);
        listView.setOnItemClickListener(this);
        checkOut.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Checks the count from the last successful load, so an empty or not-yet-loaded cart shows
        // a toast instead of opening checkout.
        if (productsSize > 0) {
            Intent intent = new Intent(mainActivity, CheckOutActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(mainActivity, "cart is empty", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cart list has no header, so the clicked position maps straight to a product in the
        // adapter.
        Product product = (Product) parent.getAdapter().getItem(position);
        Intent intent = new Intent(mainActivity, GameViewActivity.class);
        intent.putExtra("id", product.getId());
        startActivity(intent);
    }

    private class Content extends ContentVolley {

        @Override
        public void onPreExecute(ActionType actionType) {
            // The overlay stays visible until onPostExecuteCart hides it, on success and on
            // failure alike.
            relativeLayoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecuteCart(boolean success, String message, ArrayList<Product> products) {
            relativeLayoutLoading.setVisibility(View.GONE);
            if (success) {
                listView.setAdapter(new CartAdapter(products));
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences(
                        mainActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                // apply() writes the preference in the background without blocking the UI thread.
                sharedPreferences.edit().putInt("cartCount", products.size()).apply();
                // Recorded only on success, so a failed reload keeps the previous count.
                productsSize = products.size();
            } else {
                Toast.makeText(mainActivity, "No items In cart: " + message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Read-only cart adapter. Each new instance reinitializes the shared ImageLoader, and rows
     * show only the thumbnail, title, price and availability.
     */
    private class CartAdapter extends BaseAdapter {

        ArrayList<Product> products;
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        ImageLoader imageLoader;
        ImageLoaderConfig imageLoaderConfig;

        public CartAdapter(ArrayList<Product> products) {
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

            // Recycled rows keep their ViewHolder in the tag and are rebound on every call.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cart_item_view, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.setDetails(products.get(position));

            return convertView;
        }

        private class ViewHolder {

            ImageView imageViewCoverPic;
            ImageView imageViewPic;
            TextView textViewName;
            TextView textViewVersionName;
            TextView textViewPrice;
            TextView textViewOrderType;

            public ViewHolder(View view) {
                imageViewCoverPic = (ImageView) view.findViewById(R.id.imageViewCoverPic);
                imageViewPic = (ImageView) view.findViewById(R.id.imageViewPic);
                textViewName = (TextView) view.findViewById(R.id.textViewName);
                textViewVersionName = (TextView) view.findViewById(R.id.textViewVersionName);
                textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
                textViewOrderType = (TextView) view.findViewById(R.id.textViewOrderType);
            }

            public void setDetails(final Product product) {
                imageLoader.displayImage(product.getThumbnail(), imageViewPic, imageLoaderConfig.getOptions());

                textViewName.setText(product.getTitle());
                textViewPrice.setText(product.getRegularPrice());
                textViewOrderType.setText(product.getAvailability());
            }
        }
    }

}
