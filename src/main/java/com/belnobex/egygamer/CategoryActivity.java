/*
 * Shows the products of one category in a two-column grid and lets a signed-in user add or remove
 * each product from the cart. onCreate takes the title and category id from the intent extras and
 * the user id and login state from preferences, then asks a Content request for the category.
 * onPostExecuteCategory installs a RecyclerAdapter. Each card opens GameViewActivity for its
 * product. Its cart icon starts a new Content request bound to that icon and product, and
 * onPostExecute flips the icon, its tag and the product flag. A user who is not signed in is sent
 * to AccountActivity with signInFirst, and onResume rereads preferences so the new state applies
 * on return.
 */
package com.belnobex.egygamer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Product;
import com.belnobex.egygamer.utils.ImageLoaderConfig;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RelativeLayout relativeLayoutLoading;
    private String userID, categoryId;
    private boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // getDrawable(int, Theme) exists only from API 21, so older devices use the
            // single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar, null));
            } else {
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar));
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The extras are read only inside the action bar check, so categoryId stays null when
            // there is no action bar.
            Bundle extras = getIntent().getExtras();
            actionBar.setTitle(extras.getString("title"));
            categoryId = extras.getString("id");
        }

        setContentView(R.layout.activity_category);
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // "0" is the user id when none is stored, the same default AccountActivity uses.
        userID = sharedPreferences.getString("id", "0");
        isLoggedIn = sharedPreferences.getBoolean("loggedIn", false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        relativeLayoutLoading = (RelativeLayout) findViewById(R.id.relativeLayoutLoading);

        // Two vertical columns; moving items between spans lets the layout fill gaps left by cards
        // of unequal height.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The no-argument Content is enough here because the category load updates no card's cart
        // icon.
        Content content = new Content();
        content.category(categoryId, userID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are reread because signInFirst may have sent the user to AccountActivity,
        // which saves a new id and login state before finishing back here.
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        userID = sharedPreferences.getString("id", "0");
        isLoggedIn = sharedPreferences.getBoolean("loggedIn", false);
    }

    /**
     * The signInFirst extra makes AccountActivity finish and return here instead of opening
     * MainActivity.
     */
    public void signInFirst() {
        Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
        intent.putExtra("signInFirst", true);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, closes this screen.
        finish();
        return true;
    }

    /**
     * The two-argument constructor binds the request to one card's icon and product, which
     * onPostExecute updates after a cart action.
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
            // The loading overlay covers the grid for every request type, and each onPostExecute
            // callback hides it again.
            relativeLayoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecuteCategory(boolean success, String message, ArrayList<Product> list) {
            relativeLayoutLoading.setVisibility(View.GONE);
            if (success) {
                recyclerView.setAdapter(new RecyclerAdapter(recyclerView, list));
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPostExecute(boolean success, String message, ActionType actionType) {
            // Only AddToCart and RemoveFromCart change a card; for any other successful action the
            // overlay is just hidden.
            relativeLayoutLoading.setVisibility(View.GONE);
            if (success) {
                switch (actionType) {
                    case AddToCart:
                        imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                        // The click listener reads this tag to choose between add and remove, so
                        // flipping it makes the next tap do the opposite. The product flag is kept
                        // in step so a recycled view shows the right icon when it is bound again.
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
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        RecyclerView recyclerView;
        LayoutInflater inflater = getLayoutInflater();
        ArrayList<Product> products;
        ImageLoader imageLoader;
        ImageLoaderConfig imageLoaderConfig;

        public RecyclerAdapter(RecyclerView recyclerView, ArrayList<Product> products) {
            this.recyclerView = recyclerView;
            this.products = products;
            this.imageLoader = ImageLoader.getInstance();
            // The shared ImageLoader singleton is configured again each time an adapter is built.
            imageLoaderConfig = new ImageLoaderConfig(getApplicationContext(), 4);
            imageLoader.init(imageLoaderConfig.getConfig());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.hot_deals_item_view, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Product product = products.get(position);
            ((Holder) holder).setDetails(product);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // Each card stays in one column, and its height is half of the RecyclerView's measured
            // height; for example, 1600 px gives 800 px cards, so two rows fit on screen.
            layoutParams.setFullSpan(false);
            layoutParams.height = recyclerView.getMeasuredHeight() / 2;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        private class Holder extends RecyclerView.ViewHolder {
            TextView textViewOffer, textViewPrice, textViewName;
            ImageView imageViewCoverPic, imageViewAddToCart;
            Product product;

            public Holder(View itemView) {
                super(itemView);
                textViewOffer = (TextView) itemView.findViewById(R.id.textViewOffer);
                textViewPrice = (TextView) itemView.findViewById(R.id.textViewPrice);
                textViewName = (TextView) itemView.findViewById(R.id.textViewName);
                imageViewCoverPic = (ImageView) itemView.findViewById(R.id.imageViewCoverPic);
                imageViewAddToCart = (ImageView) itemView.findViewById(R.id.imageViewAddToCart);
            }

            public void setDetails(Product product) {
                this.product = product;
                imageLoader.displayImage(product.getThumbnail(), imageViewCoverPic, imageLoaderConfig.getOptions());
                textViewName.setText(product.getTitle());
                textViewPrice.setText(product.getRegularPrice());
                textViewOffer.setText(product.getAvailability());
                // The product id is stored on the card so the click listener can pass it to
                // GameViewActivity as "id".
                itemView.setTag(product.getId());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), GameViewActivity.class);
                        intent.putExtra("id", (String) v.getTag());
                        startActivity(intent);
                    }
                });
                // The two tags are keyed by string resource ids: app_id holds the product id and
                // addToCart holds the in-cart boolean, which the cart listener reads.
                imageViewAddToCart.setTag(R.string.app_id, product.getId());
                imageViewAddToCart.setTag(R.string.addToCart, product.isAddedToCart());
                if (product.isAddedToCart()) {
                    imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                } else {
                    imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart);
                }
                imageViewAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Holder.this.product is read at tap time, and setDetails resets it on
                        // every rebind, so a recycled holder acts on the product it is showing.
                        Content content = new Content(imageViewAddToCart, Holder.this.product);
                        if (isLoggedIn) {
                            if ((boolean) v.getTag(R.string.addToCart)) {
                                content.removeFromCart(userID, (String) v.getTag(R.string.app_id));
                            } else {
                                // Adds a quantity of "1" for the tapped product.
                                content.addToCart(userID, (String) v.getTag(R.string.app_id), "1");
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "You should sign in first", Toast.LENGTH_LONG).show();
                            signInFirst();
                        }
                    }
                });
            }
        }
    }
}
