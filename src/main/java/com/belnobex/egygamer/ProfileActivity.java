package com.belnobex.egygamer;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.belnobex.egygamer.fragments.AccountInfoFragment;
import com.belnobex.egygamer.fragments.AddressFragment;
import com.belnobex.egygamer.fragments.MyOrdersFragment;
import com.belnobex.egygamer.server.Address;
import com.belnobex.egygamer.server.User;
import com.belnobex.egygamer.widgets.PagerSlidingTabStrip;
import com.belnobex.egygamer.widgets.ScrollTabHolder;
import com.belnobex.egygamer.widgets.ScrollTabHolderFragment;

/**
 * The signed-in user's profile: a header with name and e-mail over three tabbed pages (account
 * info, addresses, orders). The header slides up with the list of the page on screen.
 */
public class ProfileActivity extends AppCompatActivity implements ScrollTabHolder {
    public User user;
    private View header;
    private ViewPager viewPager;
    private ScrollTabHolderFragment[] pages;
    private int mHeaderCoverHeight;
    private int mMinHeaderTranslation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar, null));
        } else {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar));
        }
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The pages read user while they build their views, so it is loaded first.
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        user = new User();
        user.setId(sharedPreferences.getString("id", "0"));
        user.setFullName(sharedPreferences.getString("fullName", ""));
        user.setFirstName(sharedPreferences.getString("firstName", ""));
        user.setMiddleName(sharedPreferences.getString("middleName", ""));
        user.setLastName(sharedPreferences.getString("lastName", ""));
        user.setDefaultBillingAddress(new Address(sharedPreferences.getString("defaultBillingAddress", "")));
        user.setDefaultShippingAddress(new Address(sharedPreferences.getString("defaultShippingAddress", "")));
        user.setEmail(sharedPreferences.getString("email", ""));

        setContentView(R.layout.activity_profile);
        mHeaderCoverHeight = getResources().getDimensionPixelSize(R.dimen.header_cover_height);
        // Negative because the header moves upward.
        mMinHeaderTranslation = -getResources().getDimensionPixelSize(R.dimen.min_header_height);
        header = findViewById(R.id.header);
        ((TextView) findViewById(R.id.textViewFullName)).setText(user.getFullName());
        ((TextView) findViewById(R.id.textViewEmail)).setText(user.getEmail());

        pages = new ScrollTabHolderFragment[]{new AccountInfoFragment(), new AddressFragment(), new MyOrdersFragment()};
        for (ScrollTabHolderFragment page : pages) {
            page.setScrollTabHolder(this);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // All three pages stay alive, so adjustScroll always finds the new page's list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The new page's first row is placed right under the header where it now stands.
                pages[position].adjustScroll((int) (header.getHeight() + ViewHelper.getTranslationY(header)));
            }
        });

        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        pagerSlidingTabStrip.addTabCustomView(getResources().getStringArray(R.array.profileTabs));
        pagerSlidingTabStrip.setViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition, PagerSlidingTabStrip pagerSlidingTabStrip) {
        // The pages beside the shown one report scrolls too; only the shown page moves the header.
        if (pagePosition != viewPager.getCurrentItem()) {
            return;
        }
        View firstChild = view.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        // Once the blank list header is scrolled past, the header is at its limit anyway.
        int scrollY = view.getFirstVisiblePosition() >= 1 ? mHeaderCoverHeight : -firstChild.getTop();
        ViewHelper.setTranslationY(header, Math.max(-scrollY, mMinHeaderTranslation));
    }
}
