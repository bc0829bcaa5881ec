package com.belnobex.egygamer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.belnobex.egygamer.fragments.AdvancedSearchFragment;
import com.belnobex.egygamer.fragments.CartFragment;
import com.belnobex.egygamer.fragments.CategoriesFragment;
import com.belnobex.egygamer.fragments.HomeFragment;
import com.belnobex.egygamer.fragments.NewCartFragment;
import com.belnobex.egygamer.fragments.WishListFragment;

/**
 * Home screen. Shows one shop page at a time in its container, chosen with a row of buttons and
 * the action bar's search and cart icons.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public String userID;
    public boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments read these in onCreateView, so they are set before the first page.
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        userID = sharedPreferences.getString("id", "0");
        isLoggedIn = sharedPreferences.getBoolean("loggedIn", false);

        setActionBarStyle();
        setContentView(R.layout.activity_main);
        findViewById(R.id.buttonHome).setOnClickListener(this);
        findViewById(R.id.buttonCategories).setOnClickListener(this);
        findViewById(R.id.buttonSearch).setOnClickListener(this);
        findViewById(R.id.buttonCart).setOnClickListener(this);
        findViewById(R.id.buttonWishList).setOnClickListener(this);
        findViewById(R.id.buttonAccount).setOnClickListener(this);

        // The first page is not put on the back stack, so Back from it leaves the app.
        replaceFragment(0, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread so that a sign-in made in AccountActivity counts when the user comes back.
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        userID = sharedPreferences.getString("id", "0");
        isLoggedIn = sharedPreferences.getBoolean("loggedIn", false);
    }

    public void signInFirst() {
        Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
        intent.putExtra("signInFirst", true);
        startActivity(intent);
    }

    @SuppressLint("InflateParams")
    private void setActionBarStyle() {
        ActionBar actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar, null));
        } else {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar));
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        View customView = getLayoutInflater().inflate(R.layout.toolbar_customview, null);
        customView.findViewById(R.id.imageViewSearch).setOnClickListener(this);
        customView.findViewById(R.id.frameLayoutCart).setOnClickListener(this);
        actionBar.setCustomView(customView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonHome) {
            replaceFragment(0);
        } else if (id == R.id.buttonCategories) {
            replaceFragment(1);
        } else if (id == R.id.buttonSearch || id == R.id.imageViewSearch) {
            replaceFragment(2);
        } else if (!isLoggedIn) {
            // Everything below belongs to a user: the carts, the wish list and the account.
            Toast.makeText(getApplicationContext(), "You should sign in first", Toast.LENGTH_LONG).show();
            signInFirst();
        } else if (id == R.id.buttonCart) {
            replaceFragment(3);
        } else if (id == R.id.buttonWishList) {
            replaceFragment(4);
        } else if (id == R.id.frameLayoutCart) {
            replaceFragment(5);
        } else {
            startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
        }
    }

    public void replaceFragment(int fragmentIndex) {
        replaceFragment(fragmentIndex, false);
    }

    /**
     * 0 home, 1 categories, 2 search, 3 cart with checkout, 4 wish list, 5 cart list. With
     * clearBackStack the earlier pages are dropped and the new one is not stacked, so after a
     * checkout Back does not return to the paid cart.
     */
    public void replaceFragment(int fragmentIndex, boolean clearBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new HomeFragment();
        switch (fragmentIndex) {
            case 1:
                fragment = new CategoriesFragment();
                break;
            case 2:
                fragment = new AdvancedSearchFragment();
                break;
            case 3:
                fragment = new NewCartFragment();
                break;
            case 4:
                fragment = new WishListFragment();
                break;
            case 5:
                fragment = new CartFragment();
                break;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.container, fragment);
        if (clearBackStack) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
