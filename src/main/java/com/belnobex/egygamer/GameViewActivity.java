/*
 * Shows one product's detail screen: the product id from the launching intent is fetched through a
 * Content request, and its callback fills the pinned header, the list header, the cover pager and
 * the review list, then requests the reviews. Wishlist, cart and review actions go through further
 * Content requests whose callbacks update the buttons and the product's flags. The shared
 * loadingApis counter, kept by every Content instance, decides when the loading overlay shows and
 * hides. Scrolling the list slides the header up and fades in the action bar colour. Click
 * handlers read the product field, which is only set once the product callback has run.
 */
package com.belnobex.egygamer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Product;
import com.belnobex.egygamer.server.Review;
import com.belnobex.egygamer.utils.ImageLoaderConfig;
import com.belnobex.egygamer.widgets.TextViewRobotoRegular;

import java.util.ArrayList;

public class GameViewActivity extends AppCompatActivity
{
    private ActionBar actionBar;
    private Product product;
    private boolean isLoggedIn;
    private String userID;
    private String userName;

    private Button buttonAddReview, buttonAddWishlist,preorderbuttons;
    private ImageView imageViewPic, imageViewAddToCart;
    private TextView textViewName, textViewVersionName, textViewPrice, textViewAvailability,preorder;
    private TextView textViewDescription, textViewManufacturer, textViewManufacturerTitle, textViewReviewsTitle;
    private ListView listView;
    private ViewPager viewPagerCover;
    private ImageLoader imageLoader;
    private ImageLoaderConfig imageLoaderConfig;
    private RelativeLayout header;
    /**
     * Overlay shown while any request is in flight; loadingApis counts those requests across all
     * Content instances, so the overlay appears when the count leaves 0 and hides once it drops
     * below 1.
     */
    RelativeLayout relativeLayoutLoading;
    int loadingApis;

    // controlling header animation
    private int lastPercent = 0;
    /**
     * Extra scroll distance added in getScrollY once the list's first position (the header view)
     * has scrolled off screen.
     */
    private int mHeaderCoverHeight;
    /**
     * Negative pixel limit for the header's upward translation; it also serves as the divisor that
     * turns the current translation into an action bar opacity percent.
     */
    private int mMinHeaderTranslation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The action bar is styled before the content view is set, so listView is still null when
        // the custom toolbar view is inflated there.
        setActionBarStyle();
        setContentView(R.layout.activity_game_view);

        relativeLayoutLoading = (RelativeLayout) findViewById(R.id.relativeLayoutLoading);
        preorderbuttons = (Button) findViewById(R.id.preorderbuttons);
        preorder = (TextViewRobotoRegular) findViewById(R.id.preorderdates);
        // The launching intent must carry extras holding an "id" string; it is the product
        // requested at the end of onCreate.
        String Productid= getIntent().getExtras().getString("id");

        mHeaderCoverHeight = getResources().getDimensionPixelSize(R.dimen.header_cover_height);
        mMinHeaderTranslation = -getResources().getDimensionPixelSize(R.dimen.min_header_height);

        // initialize image loader
        imageLoaderConfig = new ImageLoaderConfig(getApplicationContext(), 4);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfig.getConfig());

        // Preferences are keyed by the app name; when nobody is signed in, userID falls back to
        // "0" and userName to an empty string.
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        userID = preferences.getString("id", "0");
        userName = preferences.getString("fullName", "");
        isLoggedIn = preferences.getBoolean("loggedIn", false);

        header = (RelativeLayout) findViewById(R.id.header);
        listView = (ListView) findViewById(R.id.listView);
        buttonAddReview = (Button) findViewById(R.id.buttonAddReview);
        buttonAddWishlist = (Button) findViewById(R.id.buttonAddWishlist);
        imageViewPic = (ImageView) findViewById(R.id.imageViewPic);
        imageViewAddToCart = (ImageView) findViewById(R.id.imageViewAddToCart);
        viewPagerCover = (ViewPager) findViewById(R.id.viewPagerCover);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewVersionName = (TextView) findViewById(R.id.textViewVersionName);
        textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewAvailability = (TextView) findViewById(R.id.textViewAvailability);

        // The description, manufacturer and reviews-title views live in a list header, so they
        // scroll together with the reviews. The list is passed only for layout parameters, and
        // explicit AbsListView params are set before the view is added.
        LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.game_view_header, listView, false);
        textViewDescription = (TextView) headerView.findViewById(R.id.textViewDescription);
        textViewManufacturer = (TextView) headerView.findViewById(R.id.textViewManufacturer);
        textViewManufacturerTitle = (TextView) headerView.findViewById(R.id.textViewManufacturerTitle);
        textViewReviewsTitle = (TextView) headerView.findViewById(R.id.textViewReviewsTitle);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        listView.addHeaderView(headerView);

        // An empty footer is added after the header and before any adapter is set.
        View footer = new View(getApplicationContext());
        listView.addFooterView(footer);
        // Each registration gets its own Listeners instance; the class holds no state, and onClick
        // dispatches by comparing the clicked view's identity.
        listView.setOnScrollListener(new Listeners());

        buttonAddReview.setOnClickListener(new Listeners());
        buttonAddWishlist.setOnClickListener(new Listeners());
        imageViewAddToCart.setOnClickListener(new Listeners());
        preorderbuttons.setOnClickListener(new Listeners());

        // Starts the product request; its onPreExecute shows the overlay, and onPostExecuteProduct
        // fills the views and chains the reviews request.
        Content content = new Content();
        content.product(Productid,userID);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Sign-in state is read again on every resume, so returning from AccountActivity after
        // signing in enables the wishlist, cart and checkout actions without recreating the
        // screen.
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        userID = preferences.getString("id", "0");
        userName = preferences.getString("fullName", "");
        isLoggedIn = preferences.getBoolean("loggedIn", false);
    }

    public void signInFirst()
    {
        // Opens AccountActivity with the "signInFirst" flag set; this activity stays on the back
        // stack underneath it.
        Intent i = new Intent(getApplicationContext(), AccountActivity.class);
        i.putExtra("signInFirst", true);
        startActivity(i);
    }

    @SuppressLint("InflateParams")
    private void setActionBarStyle()
    {
        // The bar starts fully transparent; setActionBarOpacity later replaces this background
        // with a tinted colour while scrolling. On Lollipop and later, elevation is also cleared
        // so no shadow shows over the cover.
        actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent, null));
            actionBar.setElevation(0f);
        }
        else
            actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Custom toolbar view with the search icon hidden. The cart frame opens checkout only when
        // signed in; otherwise it just shows a toast and, unlike the wishlist and cart handlers,
        // does not open the sign-in screen.
        View customView = getLayoutInflater().inflate(R.layout.toolbar_customview, listView, false);
        customView.setBackgroundResource(android.R.color.transparent);
        customView.findViewById(R.id.imageViewSearch).setVisibility(View.GONE);

        customView.findViewById(R.id.frameLayoutCart).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isLoggedIn)
                {
                    Intent i = new Intent(getApplicationContext(), CheckOutActivity.class);
                    startActivity(i);
                }
                else
                    Toast.makeText(getApplicationContext(), "You should sign in first", Toast.LENGTH_LONG).show();
            }
        });

        actionBar.setCustomView(customView);
    }

    private void showAddReviewDialog()
    {
        // Builds a centred, dimmed dialog three quarters of the screen wide: for example, 1080 px
        // wide gives 3 * 1080 / 4 = 810 px. The window attributes are edited in place and passed
        // to setContentView. The no-title feature is requested before setContentView, as Android
        // requires. AddReviewDialogHolder wires the submit button and keeps the dialog so the
        // Content callback can dismiss it.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(true);

        View view = getLayoutInflater().inflate(R.layout.dialog_add_review, null, false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.getWindow().setDimAmount(0.3f);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float windowX = metrics.widthPixels;
        layoutParams.width = (int) ((3 * windowX / 4));
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(view, layoutParams);
        AddReviewDialogHolder holder = new AddReviewDialogHolder(dialog);

        dialog.show();
    }

    private void showAddToCartDialog()
    {
        // Same dialog setup as showAddReviewDialog, but with the quantity layout;
        // AddToCartDialogHolder binds the button and sends the add-to-cart request.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(true);

        View view = getLayoutInflater().inflate(R.layout.dialog_add_to_cart, null, false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.getWindow().setDimAmount(0.3f);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float windowX = metrics.widthPixels;
        layoutParams.width = (int) ((3 * windowX / 4));
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(view, layoutParams);
        AddToCartDialogHolder holder = new AddToCartDialogHolder(dialog);

        dialog.show();
    }

    /**
     * Recolours the action bar only when the percent changes, so scroll callbacks at the same
     * position do not create new drawables. lastPercent starts at 0, so the bar keeps its
     * transparent background until scrolling begins.
     */
    private void setActionBarOpacity(int percent)
    {
        if (percent != lastPercent)
        {
            // Integer scaling: 50 percent gives 255 * 50 / 100 = 127, and 100 percent gives 255.
            int alpha = 255 * percent / 100;
            int color;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                color = getResources().getColor(R.color.blueActionbar, null);
            else
                color = getResources().getColor(R.color.blueActionbar);

            // Keeps the RGB bits of blueActionbar and replaces its alpha byte with the computed
            // one.
            int colorWithAlpha = (alpha << 24) | (color & 0x00ffffff);
            ColorDrawable colorDrawable = new ColorDrawable(colorWithAlpha);

            actionBar.setBackgroundDrawable(colorDrawable);
            lastPercent = percent;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item, including the home/up arrow enabled in setActionBarStyle, closes the
        // screen.
        finish();
        return true;
    }

    // controlling header
    public int getScrollY(AbsListView view)
    {
        View firstChild = view.getChildAt(0);

        if (firstChild == null)
            return 0;

        int scrollY = 0;
        int firstVisiblePosition = view.getFirstVisiblePosition();

        if (firstVisiblePosition >= 1)
            scrollY = mHeaderCoverHeight;

        scrollY += -firstChild.getTop() + firstChild.getHeight() * firstVisiblePosition;

        Log.d("profileScroll", "Top:" + firstChild.getTop() + " firstVisiblePosition*height:" + firstChild.getHeight() * firstVisiblePosition + " lastScrollY:" + scrollY);
        return scrollY;
    }

    // inner classes
    private class Listeners implements AbsListView.OnScrollListener, View.OnClickListener
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // The scroll distance is negated to get an upward translation, then clamped so the
            // header rises no further than mMinHeaderTranslation.
            int scrollY = -getScrollY(view);
            int lastScrollY = scrollY;

            scrollY = Math.max(scrollY, mMinHeaderTranslation);
            ViewHelper.setTranslationY(header, scrollY);

            // Both values are negative or zero, so the percent runs from 0 to 100: with a limit of
            // -300 and a translation of -150, it gives 50.
            setActionBarOpacity(100 * scrollY / mMinHeaderTranslation);
            Log.d("profile", " translation:" + scrollY + " mMinHeaderTranslation:" + mMinHeaderTranslation + " scrollY:" + lastScrollY + " lastScrollY:" + lastScrollY);
        }

        @Override
        public void onClick(View v)
        {
            if (v == buttonAddReview)
                showAddReviewDialog();
            else if (v == buttonAddWishlist)
            {
                if (isLoggedIn)
                {
                    Content content = new Content();

                    // The toggle direction comes from the product's current flag, which the
                    // Content callback flips only when the request succeeds.
                    if (product.isAddedToWishList())
                        content.removeFromWishList(userID, product.getId());
                    else
                        content.addToWishList(userID, product.getId());
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "You should sign in first", Toast.LENGTH_LONG).show();
                    signInFirst();
                }
            }
            else if (v == imageViewAddToCart || v == preorderbuttons)
            {

                // The cart icon and the pre-order button share this path. An item already in the
                // cart is removed straight away; otherwise the quantity dialog is opened.
                if (isLoggedIn)
                {
                    if (product.isAddedToCart())
                    {
                        Content content = new Content();
                        content.removeFromCart(userID, product.getId());
                    }
                    else
                        showAddToCartDialog();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "You should sign in first", Toast.LENGTH_LONG).show();
                    signInFirst();
                }
            }


        }
    }

    /**
     * Adapts the review list to rows of review_item_view. Recycled rows reuse the ViewHolder
     * stored in their tag, so findViewById runs only once for each inflated row.
     */
    private class GameViewAdapter extends BaseAdapter
    {
        ArrayList<Review> reviews;
        LayoutInflater inflater;

        public GameViewAdapter(ArrayList<Review> r)
        {
            reviews = r;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            return reviews.size();
        }

        @Override
        public Object getItem(int position)
        {
            return reviews.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            ViewHolder holder;

            if (view == null)
            {
                view = inflater.inflate(R.layout.review_item_view, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            else
                holder = (ViewHolder) view.getTag();

            holder.setDetails(reviews.get(position));
            return view;
        }

        private class ViewHolder
        {
            TextView textViewNickName, textViewTitle, textViewBody;

            public ViewHolder(View view)
            {
                textViewNickName = (TextView) view.findViewById(R.id.textViewNickName);
                textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                textViewBody = (TextView) view.findViewById(R.id.textViewBody);
            }

            public void setDetails(Review review)
            {
                textViewNickName.setText(review.getNickname());
                textViewTitle.setText(review.getTitle());
                textViewBody.setText(review.getBody());
            }
        }
    }

    /**
     * Pages through the product images except the first, which is already shown in imageViewPic.
     * Three images give two pages showing images[1] and images[2], and an empty array gives zero
     * pages.
     */
    private class CoverPagerAdapter extends PagerAdapter
    {
        String[] images;

        public CoverPagerAdapter(String[] im)
        {
            images = im;
        }

        @Override
        public int getCount()
        {
            return Math.max(images.length-1, 0);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ImageView imageViewCover = new ImageView(getApplicationContext());
            imageViewCover.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams params = new android.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageViewCover.setLayoutParams(params);
            imageLoader.displayImage(images[position+1], imageViewCover, imageLoaderConfig.getOptions());
            container.addView(imageViewCover);
            return imageViewCover;
        }
    }
    /**
     * Runs the server requests and applies their results on this screen. The dialog field is set
     * only through the second constructor, which both dialog holders use, because only AddToCart
     * and AddReview dismiss a dialog on success.
     */
    private class Content extends ContentVolley
    {
        Dialog dialog;

        public Content()
        {

        }

        public Content(Dialog dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onPreExecute(ActionType actionType)
        {
            // The first request in flight shows the overlay; later ones only raise the count.
            if (loadingApis == 0)
                relativeLayoutLoading.setVisibility(View.VISIBLE);

            loadingApis++;
        }

        @Override
        public void onPostExecuteProduct(boolean result, String message, Product resultProduct)
        {
            if (result)
            {
                product = resultProduct;

                if (product.getImages().length > 0)
                    imageLoader.displayImage(product.getImages()[0], imageViewPic, imageLoaderConfig.getOptions());

                // The title is split on ':'. "Game: Deluxe" gives the name "Game" and the version
                // " Deluxe", leading space kept. A title without a colon shows in both views.
                String[] name = product.getTitle().split(":");
                textViewName.setText(name[0]);
                textViewVersionName.setText(name[name.length - 1]);
                String price;
                // The special price is used unless it is null or the literal text "null". The
                // currency text is then stripped after lowercasing, so "450 EGP" shows as "450 ".
                if (product.getSpecialPrice() == null || product.getSpecialPrice().equalsIgnoreCase("null"))
                    price = product.getRegularPrice();
                else
                    price = product.getSpecialPrice();

                price = price.toLowerCase().replace("egp", "");
                textViewPrice.setText(price);
                textViewDescription.setText(product.getSmallDescription());
                textViewManufacturer.setText(product.getManufacturer());
                textViewAvailability.setText(product.getAvailability());

                if (product.isAddedToCart())
                    imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);

                if (product.isAddedToWishList())
                    buttonAddWishlist.setText(getResources().getString(R.string.removeWishlist));

                // A non-empty pre-order value switches the screen to pre-order mode: the
                // availability text is overwritten, the pre-order button and date replace the cart
                // icon, and the else branch restores normal mode.
                if(!product.getPreorders().isEmpty()){

                    textViewAvailability.setText("PRE-ORDER");
                    preorderbuttons.setVisibility(View.VISIBLE);
                    imageViewAddToCart.setVisibility(View.GONE);
                    preorder.setVisibility(View.VISIBLE);
                    preorder.setText("Availability : " + product.getPreorders());

                }
                else {
                    textViewAvailability.setText(product.getAvailability());
                    preorderbuttons.setVisibility(View.GONE);
                    imageViewAddToCart.setVisibility(View.VISIBLE);
                    preorder.setVisibility(View.GONE);
                }

                // An empty adapter is set first so the list has an adapter until the reviews
                // request answers and onPostExecuteReviews replaces it.
                listView.setAdapter(new GameViewAdapter(new ArrayList<Review>()));
                Log.d("product.getId: ",product.getId());
                reviews(product.getId());

                viewPagerCover.setAdapter(new CoverPagerAdapter(product.getImages()));
            }
            else
            {
                // A failed load closes the screen, but the counter below is still decremented.
                Toast.makeText(getApplicationContext(), "Failed to load product " + message, Toast.LENGTH_LONG).show();
                finish();
            }

            // Every callback decrements the counter; resetting it to 0 when it is below 1 keeps it
            // from going negative.
            loadingApis--;

            if (loadingApis < 1)
            {
                relativeLayoutLoading.setVisibility(View.GONE);
                loadingApis = 0;
            }
        }

        @Override
        public void onPostExecuteReviews(boolean result, String message, ArrayList<Review> reviews)
        {
            if (result)
            {
                // The manufacturer title appears only after a successful reviews load, and the
                // reviews title only when that load returns at least one review. On failure the
                // empty adapter stays in place.
                if (product.getManufacturer() != null && !product.getManufacturer().isEmpty())
                    textViewManufacturerTitle.setVisibility(View.VISIBLE);

                if (reviews != null && !reviews.isEmpty())
                    textViewReviewsTitle.setVisibility(View.VISIBLE);

                listView.setAdapter(new GameViewAdapter(reviews));
            }

            loadingApis--;

            if (loadingApis < 1)
            {
                relativeLayoutLoading.setVisibility(View.GONE);
                loadingApis = 0;
            }
        }

        /**
         * Handles the wishlist, cart and review actions. On failure the message is shown and any
         * open dialog stays up so the user can retry. A successful review reloads the review list
         * through a new reviews request.
         */
        @Override
        public void onPostExecute(boolean result, String message, ActionType actionType)
        {
            if (result)
            {
                switch (actionType)
                {
                    case AddToWishList:
                        buttonAddWishlist.setText(getResources().getString(R.string.removeWishlist));
                        product.setIsAddedToWishList(true);
                        break;

                    case RemoveFromWishList:
                        buttonAddWishlist.setText(getResources().getString(R.string.addWishlist));
                        product.setIsAddedToWishList(false);
                        break;

                    case AddToCart:
                        imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                        dialog.dismiss();
                        product.setIsAddedToCart(true);
                        break;

                    case RemoveFromCart:
                        imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart);
                        product.setIsAddedToCart(false);
                        break;

                    case AddReview:
                        dialog.dismiss();
                        reviews(product.getId());
                        break;
                }
            }
            else
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            loadingApis--;

            if (loadingApis < 1)
            {
                relativeLayoutLoading.setVisibility(View.GONE);
                loadingApis = 0;
            }
        }
    }

    private class AddToCartDialogHolder implements View.OnClickListener
    {
        Dialog dialog;
        EditText editTextQuantity;
        Button buttonAddToCart;

        public AddToCartDialogHolder(Dialog dialog)
        {
            this.dialog = dialog;
            editTextQuantity = (EditText) dialog.findViewById(R.id.editTextQuantity);
            buttonAddToCart = (Button) dialog.findViewById(R.id.buttonAddToCart);
            buttonAddToCart.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Only emptiness is checked here; the quantity is sent as the raw entered text.
            String quantity = editTextQuantity.getText().toString();

            if (quantity.length() > 0)
            {
                Content content = new Content(dialog);
                content.addToCart(userID, product.getId(), quantity);
            }
            else
                Toast.makeText(getApplicationContext(), "Please enter quantity", Toast.LENGTH_LONG).show();
        }
    }

    private class AddReviewDialogHolder implements View.OnClickListener
    {
        Dialog dialog;
        EditText editTextNickname, editTextSummary, editTextReview;
        Button buttonAddReview;

        public AddReviewDialogHolder(Dialog dialog)
        {
            this.dialog = dialog;
            editTextNickname = (EditText) dialog.findViewById(R.id.editTextNickname);
            editTextSummary = (EditText) dialog.findViewById(R.id.editTextSummary);
            editTextReview = (EditText) dialog.findViewById(R.id.editTextReview);
            buttonAddReview = (Button) dialog.findViewById(R.id.buttonAddReview);
            buttonAddReview.setOnClickListener(this);

            // A signed-in user's stored full name pre-fills the nickname, and it can still be
            // edited.
            if (isLoggedIn)
                editTextNickname.setText(userName);
        }

        @Override
        public void onClick(View v)
        {
            String nickname = editTextNickname.getText().toString();
            String title = editTextSummary.getText().toString();
            String body = editTextReview.getText().toString();

            boolean validate = true;

            // All three fields must be non-empty before the review request is sent; otherwise the
            // dialog stays open with a toast.
            if (nickname.length() <= 0 || title.length() <= 0 || body.length() <= 0)
                validate = false;

            if (validate)
            {
                Content content = new Content(dialog);
                content.addReview(product.getId(), nickname, userID, title, body);
            }
            else
                Toast.makeText(getApplicationContext(), "Please complete review form", Toast.LENGTH_LONG).show();
        }
    }
}
