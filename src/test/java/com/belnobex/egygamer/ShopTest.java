/*
 * Exercises MainActivity's home tabs, categories, advanced search, wish list and cart controls
 * under Robolectric against the test server. open switches pages through the activity's buttons,
 * and item re-lays a list out so that the row at a position exists before it is read or tapped.
 * Server state is set up and read back with post, using the user id that signIn stores in
 * preferences. Started activities are checked through the intents the shadow records, and each
 * assertOpens takes one of them. toggleCart expects a row whose product is not yet in the cart.
 */
package com.belnobex.egygamer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.belnobex.egygamer.fragments.AdvancedSearchFragment;
import com.belnobex.egygamer.fragments.CartFragment;
import com.belnobex.egygamer.fragments.CategoriesFragment;
import com.belnobex.egygamer.fragments.HomeFragment;
import com.belnobex.egygamer.fragments.NewCartFragment;
import com.belnobex.egygamer.fragments.WishListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home tabs, a category, advanced search and the wish list, MainActivity's
 * buttons, and the rules of the cart icon and the search filters. The screen is tall, so that the
 * lists lay out the rows the tests tap.
 */
@Config(qualifiers = "h2000dp")
public class ShopTest extends ShopTestBase {

    private MainActivity signedIn() throws Exception {
        // Signs in before building the activity, so the activity starts with the user already
        // known.
        signIn("lina@mail.example", "secret1");
        return main();
    }

    private static MainActivity main() throws Exception {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment page(MainActivity activity) {
        // The fragment now held by the container, which open and the tests poll for page changes.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View open(MainActivity activity, int button, Class<?> fragment) throws Exception {
        activity.findViewById(button).performClick();
        // The click may swap the fragment later, so the wait lasts until the container holds an
        // instance of the expected class.
        waitFor(() -> fragment.isInstance(page(activity)));
        return page(activity).getView();
    }

    /** The item view at an adapter position, after laying the list out again at its own size. */
    private static View item(View list, int position) {
        // Measuring at the list's own exact size and laying it out again makes the adapter bind
        // rows for the positions that now fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        if (list instanceof RecyclerView) {
            // Returns a row only for a position that is laid out after that pass.
            return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
        }
        // AbsListView children are indexed from the first visible position. For example, with
        // position 2 first visible, position 5 is child 3.
        return ((AbsListView) list).getChildAt(position - ((AbsListView) list).getFirstVisiblePosition());
    }

    private static void clickItem(AbsListView list, int position) {
        // The item id is passed as 0.
        list.performItemClick(item(list, position), position, 0);
    }

    private static int count(View list) {
        // RecyclerView counts come from its layout manager; other lists count every adapter row,
        // including any extra row the search list holds.
        return list instanceof RecyclerView ? ((RecyclerView) list).getLayoutManager().getItemCount()
                : ((AbsListView) list).getCount();
    }

    /** The home page's four tabs, once home products and best sellers have come. */
    private static ViewPager tabs(MainActivity activity) throws Exception {
        ViewPager tabs = (ViewPager) page(activity).getView().findViewById(R.id.viewPager);
        // The pager is ready once it has four pages, 11 rows on the first page and 4 on the
        // fourth.
        waitFor(() -> tabs.getChildCount() == 4 && count(tabs.getChildAt(0)) == 11 && count(tabs.getChildAt(3)) == 4);
        return tabs;
    }

    private static void assertOpens(Activity activity, Class<?> screen, String id) {
        // Consumes the next recorded intent, so each call checks the next activity started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null id means the caller expects the redirect to sign-in, which carries signInFirst
        // set to true.
        if (id != null) {
            assertEquals(id, intent.getStringExtra("id"));
        } else {
            assertTrue(intent.getBooleanExtra("signInFirst", false));
        }
    }

    private static int icon(View row) {
        // The resource id the row's cart drawable was created from, read through its shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewAddToCart)).getDrawable()).getCreatedFromResId();
    }

    private String cart() throws Exception {
        // The server's cart reply for the signed-in user, read as raw text.
        return post("cart/" + preferences().getString("id", ""));
    }

    /** Taps the row's cart control twice: the product goes into the cart, then out again. */
    private void toggleCart(View row, int control, String productId, int offIcon) throws Exception {
        // The text form in which a product's line appears in the cart reply.
        String line = "\"id\":\"" + productId + "\"";
        row.findViewById(control).performClick();
        // The gray added icon marks the product as in the cart.
        waitFor(() -> icon(row) == R.drawable.ic_added_to_cart_gray);
        assertTrue(cart().contains(line));
        row.findViewById(control).performClick();
        // The icon for a product not in the cart differs by list; wish-list rows go back to the
        // gray add icon.
        waitFor(() -> icon(row) == offIcon);
        assertFalse(cart().contains(line));
    }

    @Test
    public void homeTabsShowProductsSliderCategoriesPreOrdersAndBestSellers() throws Exception {
        signIn("lina@mail.example", "secret1");
        // Products 103 and 106 go into the cart first, so their rows must start with the added
        // icon.
        post("cart/add", "id", preferences().getString("id", ""), "product", "103", "qty", "1");
        post("cart/add", "id", preferences().getString("id", ""), "product", "106", "qty", "1");
        MainActivity activity = main();
        ViewPager tabs = tabs(activity);
        waitFor(() -> count(tabs.getChildAt(1)) == 5 && count(tabs.getChildAt(2)) == 2);
        View home = tabs.getChildAt(0);
        // Home row 3 is product 103, as the tap further down confirms.
        assertEquals(R.drawable.ic_added_to_cart_gray, icon(item(home, 3)));
        // Best-seller row 1 is the DualShock 4, product 106, which was added above.
        assertEquals(R.drawable.ic_added_to_cart_gray, icon(item(tabs.getChildAt(3), 1)));
        assertEquals(R.drawable.ic_add_to_cart, icon(item(tabs.getChildAt(3), 0)));
        // Home row 0 holds a slider with three pages.
        assertEquals(3, ((ViewPager) item(home, 0).findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(shows(item(home, 1), "FIFA 19: Standard Edition"));
        toggleCart(item(home, 1), R.id.imageViewAddToCart, "101", R.drawable.ic_add_to_cart);
        item(home, 3).performClick();
        assertOpens(activity, GameViewActivity.class, "103");
        assertTrue(shows(item(tabs.getChildAt(1), 3), "Pre-orders"));
        AbsListView preOrders = (AbsListView) tabs.getChildAt(2);
        assertTrue(shows(item(preOrders, 1), "Spider-Man"));
        clickItem(preOrders, 0);
        assertOpens(activity, GameViewActivity.class, "109");
        // Pre-order rows take the cart tap on the linear layout, not on the icon.
        toggleCart(item(preOrders, 0), R.id.linearLayoutAddToCart, "109", R.drawable.ic_add_to_cart);
        assertTrue(shows(item(tabs.getChildAt(3), 1), "DualShock 4"));
        item(tabs.getChildAt(3), 0).performClick();
        assertOpens(activity, GameViewActivity.class, "101");
    }

    @Test
    public void homeTabsAreFilledAgainWhenComingBackToAnotherTab() throws Exception {
        MainActivity activity = main();
        // Leaves the third tab selected before moving away to Categories.
        tabs(activity).setCurrentItem(2);
        open(activity, R.id.buttonCategories, CategoriesFragment.class);
        activity.onBackPressed();
        waitFor(() -> page(activity) instanceof HomeFragment);
        ViewPager tabs = (ViewPager) page(activity).getView().findViewById(R.id.viewPager);
        // After Back, every one of the four tabs must be filled again, not only the one shown.
        waitFor(() -> tabs.getChildCount() == 4 && count(tabs.getChildAt(0)) > 0 && count(tabs.getChildAt(1)) > 0
                && count(tabs.getChildAt(2)) > 0 && count(tabs.getChildAt(3)) > 0);
    }

    @Test
    public void categoryOpensFromCategoriesPageWithItsProducts() throws Exception {
        MainActivity activity = signedIn();
        // Product 105 goes into the cart first, so its row in the category shows the added icon.
        post("cart/add", "id", preferences().getString("id", ""), "product", "105", "qty", "1");
        AbsListView categories = (AbsListView) open(activity, R.id.buttonCategories, CategoriesFragment.class)
                .findViewById(R.id.expandableList);
        // The categories list has seven entries, and position 2 leads to category id 12.
        waitFor(() -> categories.getCount() == 7);
        clickItem(categories, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("12", intent.getStringExtra("id"));
        // The recorded intent is replayed, so the category opens with that id.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView products = (RecyclerView) category.findViewById(R.id.recyclerView);
        waitFor(() -> count(products) == 2);
        assertTrue(shows(item(products, 1), "Gears of War 4"));
        assertEquals(R.drawable.ic_added_to_cart_gray, icon(item(products, 1)));
        // Row 0 is product 104 and row 1 is product 105.
        toggleCart(item(products, 0), R.id.imageViewAddToCart, "104", R.drawable.ic_add_to_cart);
        item(products, 1).performClick();
        assertOpens(category, GameViewActivity.class, "105");
    }

    /** Fills the search form: the manufacturer spinner's row, then title, SKU and price range. */
    private static void fill(View form, int maker, String... texts) throws Exception {
        // Texts fill title, SKU, price from and price to in this order, and fields past the last
        // text are cleared. So fill(form, 0, "edition") also empties the SKU and both prices.
        int[] fields = {R.id.editTextTitle, R.id.editTextSKU, R.id.editTextPriceFrom, R.id.editTextPriceTo};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(i < texts.length ? texts[i] : "");
        }
        ((Spinner) form.findViewById(R.id.spinnerManufacturer)).setSelection(maker);
        // The returned row is dropped; the call is made for its measure and layout pass.
        item(form.findViewById(R.id.listViewResult), 0);
        waitFor(() -> true);
    }

    /** Taps Search and returns the number of results the list then shows. */
    private static int search(View form) throws Exception {
        AbsListView results = (AbsListView) form.findViewById(R.id.listViewResult);
        form.findViewById(R.id.buttonSearch).performClick();
        // Keeps the adapter in place before the search, so the wait ends only when a different one
        // has been set.
        Object cleared = results.getAdapter();
        waitFor(() -> results.getAdapter() != cleared);
        // The list holds one row besides the results, and result rows start at position 1. For
        // example, a count of 6 means 5 results.
        return results.getCount() - 1;
    }

    private static View searchPage(MainActivity activity) throws Exception {
        View form = open(activity, R.id.buttonSearch, AdvancedSearchFragment.class);
        Spinner makers = (Spinner) form.findViewById(R.id.spinnerManufacturer);
        // The form is ready once five manufacturers have arrived.
        waitFor(() -> makers.getAdapter() != null && makers.getCount() == 5);
        return form;
    }

    @Test
    public void advancedSearchListsManufacturersAndOpensResults() throws Exception {
        MainActivity activity = signedIn();
        View form = searchPage(activity);
        Spinner makers = (Spinner) form.findViewById(R.id.spinnerManufacturer);
        assertTrue(shows(makers.getAdapter().getView(4, null, makers), "Rockstar Games"));
        fill(form, 0, "uncharted");
        // The title "uncharted" matches one product, 103.
        assertEquals(1, search(form));
        AbsListView results = (AbsListView) form.findViewById(R.id.listViewResult);
        assertTrue(shows(item(results, 1), "Uncharted 4"));
        toggleCart(item(results, 1), R.id.linearLayoutAddToCart, "103", R.drawable.ic_add_to_cart);
        clickItem(results, 1);
        assertOpens(activity, GameViewActivity.class, "103");
        fill(form, 0, "edition");
        assertEquals(5, search(form));
        View row = item(results, 1);
        row.findViewById(R.id.linearLayoutAddToCart).performClick();
        waitFor(() -> icon(row) == R.drawable.ic_added_to_cart_gray);
        // Binding position 2 into the row just marked as added gives the plain add icon, so a
        // reused row takes the new product's state.
        assertEquals(R.drawable.ic_add_to_cart, icon(results.getAdapter().getView(2, row, results)));
    }

    @Test
    public void wishListShowsNoElementsThenTheUsersProducts() throws Exception {
        MainActivity activity = signedIn();
        View wishList = open(activity, R.id.buttonWishList, WishListFragment.class);
        // With nothing saved yet, the wish list shows its empty message.
        waitFor(() -> wishList.findViewById(R.id.textViewNoElements).isShown());
        post("wishlist/add", "id", preferences().getString("id", ""), "product", "106");
        // The list is opened again after the server-side add so that it loads the product.
        AbsListView list = (AbsListView) open(activity, R.id.buttonWishList, WishListFragment.class)
                .findViewById(R.id.listView);
        waitFor(() -> count(list) == 1);
        assertTrue(shows(item(list, 0), "DualShock 4 Controller"));
        // Wish-list rows go back to the gray add icon, not the plain one.
        toggleCart(item(list, 0), R.id.linearLayoutAddToCart, "106", R.drawable.ic_add_to_cart_gray);
        item(list, 0).performClick();
        assertOpens(activity, GameViewActivity.class, "106");
    }

    @Test
    public void buttonsReachTheirPagesAndUserPagesNeedSignIn() throws Exception {
        MainActivity activity = main();
        open(activity, R.id.buttonCategories, CategoriesFragment.class);
        open(activity, R.id.buttonSearch, AdvancedSearchFragment.class);
        open(activity, R.id.buttonHome, HomeFragment.class);
        View toolbar = activity.getSupportActionBar().getCustomView();
        toolbar.findViewById(R.id.imageViewSearch).performClick();
        waitFor(() -> page(activity) instanceof AdvancedSearchFragment);
        // Cart, wish list, account and the toolbar's cart each need a signed-in user.
        for (View button : new View[]{activity.findViewById(R.id.buttonCart), activity.findViewById(R.id.buttonWishList),
                activity.findViewById(R.id.buttonAccount), toolbar.findViewById(R.id.frameLayoutCart)}) {
            // Cleared each time so that every control has to raise its own toast.
            ShadowToast.reset();
            button.performClick();
            assertEquals("You should sign in first", ShadowToast.getTextOfLatestToast());
            // Each refusal also starts the sign-in screen with signInFirst set.
            assertOpens(activity, AccountActivity.class, null);
        }

        MainActivity signedIn = signedIn();
        open(signedIn, R.id.buttonCart, NewCartFragment.class);
        open(signedIn, R.id.buttonWishList, WishListFragment.class);
        // The toolbar's cart opens CartFragment, while the Cart button opens NewCartFragment.
        signedIn.getSupportActionBar().getCustomView().findViewById(R.id.frameLayoutCart).performClick();
        // Runs the fragment transaction at once, so the check below needs no wait.
        signedIn.getSupportFragmentManager().executePendingTransactions();
        assertTrue(page(signedIn) instanceof CartFragment);
        // Leaves the cart list with Back before its reply has come.
        signedIn.onBackPressed();
        // The cart count is stored even though Back left the cart before its reply came.
        waitFor(() -> preferences().contains("cartCount"));
        signedIn.findViewById(R.id.buttonAccount).performClick();
        // Once signed in, Account opens ProfileActivity.
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartIconAsksForSignInCountsItAfterResumeAndKeepsItsStateWhenRefused() throws Exception {
        // The controller is kept so that the activity can be paused and resumed after sign-in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Home row 1 is product 101.
        View row = item(tabs(activity).getChildAt(0), 1);
        row.findViewById(R.id.imageViewAddToCart).performClick();
        assertEquals("You should sign in first", ShadowToast.getTextOfLatestToast());
        assertOpens(activity, AccountActivity.class, null);
        // The category is built straight from extras; category 22 holds one product.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("title", "Headsets").putExtra("id", "22")).setup().get();
        RecyclerView products = (RecyclerView) category.findViewById(R.id.recyclerView);
        waitFor(() -> count(products) == 1);
        item(products, 0).findViewById(R.id.imageViewAddToCart).performClick();
        assertOpens(category, AccountActivity.class, null);

        signIn("lina@mail.example", "secret1");
        // Pausing and resuming lets the activity pick up the sign-in made after it was built; the
        // same row view is used again.
        controller.pause().resume();
        row.findViewById(R.id.imageViewAddToCart).performClick();
        waitFor(() -> icon(row) == R.drawable.ic_added_to_cart_gray);
        // Removes 101 on the server without the app knowing, so the row still shows it as added.
        post("cart/delete", "id", preferences().getString("id", ""), "product", "101");
        row.findViewById(R.id.imageViewAddToCart).performClick();
        // The removal is refused with a toast, and the icon keeps its added state.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("not in your shopping cart"));
        assertEquals(R.drawable.ic_added_to_cart_gray, icon(row));
    }

    @Test
    public void searchNeedsTitleAndBothPricesAndAppliesEveryFilter() throws Exception {
        View form = searchPage(main());
        // An empty title is refused at once, without a server call.
        fill(form, 0, "");
        form.findViewById(R.id.buttonSearch).performClick();
        assertEquals("Please enter a game title", ShadowToast.getTextOfLatestToast());
        // Only the upper price is set, so the form asks for both prices.
        fill(form, 0, "edition", "", "1000");
        form.findViewById(R.id.buttonSearch).performClick();
        assertEquals("Please complete price fields", ShadowToast.getTextOfLatestToast());
        fill(form, 0, "edition");
        // With the manufacturer at row 0, "edition" gives 5 results; row 4 cuts this to 1.
        assertEquals(5, search(form));
        fill(form, 4, "edition");
        assertEquals(1, search(form));
        assertTrue(shows(item(form.findViewById(R.id.listViewResult), 1), "Red Dead Redemption 2"));
        // "edition fifa" gives 2 results.
        fill(form, 0, "edition fifa");
        assertEquals(2, search(form));
        // The SKU "ps4" gives 4 results.
        fill(form, 0, "edition", "ps4");
        assertEquals(4, search(form));
        // Prices 1000 to 4000 give 2 results.
        fill(form, 0, "edition", "", "1000", "4000");
        assertEquals(2, search(form));
        fill(form, 0, "zelda");
        // Zero results means the list holds only its extra row, and the empty message shows.
        assertEquals(0, search(form));
        assertTrue(form.findViewById(R.id.textViewNoElements).isShown());
    }
}
