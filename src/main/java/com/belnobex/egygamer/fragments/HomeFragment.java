/*
 * Builds a four-page home screen: a tab strip drives a ViewPager whose pages are a two-column
 * product grid topped by a random-product slider, an expandable category list, a product list for
 * one fixed category id, and a second two-column product grid. Each page is inflated empty in
 * ViewPagerAdapter.instantiateItem and handed to a Content object, which sends a request through
 * its ContentVolley base. Content's callbacks cast the stored page view and attach the adapter
 * built from the reply. Cart icons build their own Content around the icon and its product, and a
 * successful callback flips both. Every onPreExecute and onPostExecute override shares the
 * loadingApis counter, so the loading overlay stays visible while the count is above zero.
 */
package com.belnobex.egygamer.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnobex.egygamer.CategoryActivity;
import com.belnobex.egygamer.GameViewActivity;
import com.belnobex.egygamer.MainActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.Category;
import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Product;
import com.belnobex.egygamer.server.SubCategory;
import com.belnobex.egygamer.utils.ImageLoaderConfig;
import com.belnobex.egygamer.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Random;

/**
 * Its fields are filled in onCreateView and read by the inner adapters, holders and Content, so
 * none of those classes may be built before the view exists.
 */
public class HomeFragment extends Fragment {
    MainActivity mainActivity;
    ImageLoader imageLoader;
    ImageLoaderConfig imageLoaderConfig;

    RelativeLayout relativeLayoutLoading;
    PagerSlidingTabStrip pagerSlidingTabStrip;
    ViewPager viewPager;

    /**
     * Counts requests whose onPreExecute has run but whose post-execute callback has not. Each
     * callback lowers it, hides the overlay at zero and clamps it back to 0 if it ever drops
     * below.
     */
    int loadingApis;

    /**
     * The framework recreates fragments through this no-argument constructor, so all setup lives
     * in onCreateView.
     */
    public HomeFragment() {
        // Required empty public constructor.
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The cast requires the host to be MainActivity, whose userID, isLoggedIn and signInFirst
        // the adapters and listeners below depend on.
        mainActivity = (MainActivity) getActivity();
        imageLoader = ImageLoader.getInstance();
        // The loader is configured before the pager adapter is set, because every holder calls
        // displayImage with imageLoaderConfig's options.
        imageLoaderConfig = new ImageLoaderConfig(mainActivity, 4);
        imageLoader.init(imageLoaderConfig.getConfig());

        relativeLayoutLoading = (RelativeLayout) view.findViewById(R.id.relativeLayoutLoading);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSlidingTabStrip);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // There are four pages, and the pager keeps three on each side of the current one. So once
        // all four are created they stay attached, and swiping alone never reaches destroyItem. It
        // also means the requests of all four pages start as soon as the pager first lays out.
        viewPager.setOffscreenPageLimit(3);


        // The getColor overload that takes a Theme exists only from API 23; older devices take the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.yellowIndicator, null));
        } else {
            pagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.yellowIndicator));
        }
        String[] homeTabs = getResources().getStringArray(R.array.homeTabs);
        // The custom tab views are built from the homeTabs string array before the pager is
        // attached to the strip.
        pagerSlidingTabStrip.addTabCustomView(homeTabs);
        viewPager.setAdapter(new ViewPagerAdapter(inflater));
        pagerSlidingTabStrip.setViewPager(viewPager);
        return view;
    }

    /**
     * Builds each page on demand. The position picks the layout, the list setup and the Content
     * request. With getCount at 4, positions 0 to 2 have their own cases and position 3 falls to
     * default.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;

        public ViewPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }


        @Override
        public int getCount() {
            // Must stay in step with the switch in instantiateItem; a larger count would send
            // every extra position to the default grid page.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because every key this adapter hands out is the view returned by
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            Content content;
            switch (position) {
                case 0:
                    // Home products
                    view = inflater.inflate(R.layout.main_recyclerview, container, false);
                    // The root of the layout is the RecyclerView itself, so the inflated view is
                    // cast directly and later kept as Content.page.
                    RecyclerView recyclerView = (RecyclerView) view;
                    //Two columns, scroll vertical
                    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    // Letting items move between spans lets the grid reorder items to close gaps,
                    // such as those left around the full-width header.
                    staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                    recyclerView.setLayoutManager(staggeredGridLayoutManager);
                    recyclerView.setHasFixedSize(false);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    content = new Content(view);
                    // The grid stays empty until a Content callback sets its adapter; on failure
                    // it stays empty and only a toast appears.
                    content.homeProducts(20, mainActivity.userID);
                    break;
                case 1:
                    // Categories
                    view = inflater.inflate(R.layout.main_expandablelistview, container, false);
                    ExpandableListView expandableListView = (ExpandableListView) view;
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    // The screen width in pixels positions the group indicator at the far edge of
                    // the list.
                    mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int windowX = displayMetrics.widthPixels;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // The indicator occupies the last 100 pixels of the row; on a
                        // 1080-pixel-wide screen that is 980 to 1080. setIndicatorBoundsRelative
                        // exists only from API 18, and it follows the layout direction.
                        expandableListView.setIndicatorBounds(windowX - 100, windowX);
                    } else {
                        expandableListView.setIndicatorBoundsRelative(windowX - 100, windowX);
                    }
                    // Only child clicks are intercepted; clicking a group keeps the default expand
                    // and collapse behaviour.
                    expandableListView.setOnChildClickListener(new Listeners());
                    content = new Content(view);
                    content.categories();
                    break;
                case 2:
                    // Pre Orders
                    view = inflater.inflate(R.layout.main_listview, container, false);
                    ((ListView) view).setOnItemClickListener(new Listeners());
                    content = new Content(view);
                    // Unlike the other pages, this one requests a single category by an id given
                    // as a string literal.
                    content.category("26", mainActivity.userID);
                    break;
                default:
                    // Hot Deals / Best Sellers
                    view = inflater.inflate(R.layout.main_recyclerview, container, false);
                    // recyclerView and staggeredGridLayoutManager were declared in case 0. The
                    // switch body is one scope, so they are assigned here rather than declared
                    // again, and this branch assigns them before using them.
                    recyclerView = (RecyclerView) view;
                    //Two columns, scroll vertical
                    staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                    recyclerView.setLayoutManager(staggeredGridLayoutManager);
                    recyclerView.setHasFixedSize(false);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    content = new Content(view);
                    content.bestSellers(mainActivity.userID);
                    break;
            }
            // The page must be added to the container before it is returned, because
            // isViewFromObject matches pages by the view itself.
            container.addView(view);
            return view;
        }


    }

    /**
     * One listener class serves two lists, and each method casts the adapter's item. onItemClick
     * expects a Product, which NewListAdapter.getItem returns. onChildClick expects a SubCategory,
     * which ExpandableListAdapter.getChild returns. Attached to any other adapter, these casts
     * would throw ClassCastException.
     */
    private class Listeners implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Product product = (Product) parent.getAdapter().getItem(position);
            Intent gameViewIntent = new Intent(mainActivity, GameViewActivity.class);
            // The id goes under the "id" key, the same key the grid holders use when they read it
            // back from the view tag.
            gameViewIntent.putExtra("id", product.getId());
            startActivity(gameViewIntent);
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            SubCategory subCategory = (SubCategory) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
            Intent categoryIntent = new Intent(mainActivity, CategoryActivity.class);
            // CategoryActivity receives both the display name and the id of the clicked
            // subcategory.
            categoryIntent.putExtra("title", subCategory.getSubCategoryName());
            categoryIntent.putExtra("id", subCategory.getSubCategoryId());
            startActivity(categoryIntent);
            // Returning true marks the child click as handled.
            return true;
        }
    }


    /**
     * Adapter position 0 is a full-width header slider, and position p from 1 up shows products[p
     * - 1]. The count is therefore one more than the list size; with an empty list only the header
     * appears.
     */
    private class HomeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
        private static final int TYPE_ITEM = 1;    // IF the view under inflation and population is header or Item
        RecyclerView recyclerView;

        /**
         * This initializer runs when the adapter is constructed, so mainActivity must already be
         * set.
         */
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        ArrayList<Product> products;

        public HomeRecyclerAdapter(RecyclerView recyclerView, ArrayList<Product> products) {
            this.recyclerView = recyclerView;
            this.products = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View view;
            // getItemViewType returns TYPE_HEADER only for position 0, so exactly one header
            // holder is ever bound.
            if (viewType == TYPE_HEADER) {
                view = inflater.inflate(R.layout.home_header_view, viewGroup, false);
                viewHolder = new HeaderHolder(view);
            } else {
                view = inflater.inflate(R.layout.hot_deals_item_view, viewGroup, false);
                viewHolder = new ItemHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Header or item is decided by the holder class, not the position. The layout params
            // are reset on every bind because recycled holders keep whatever was set last.
            boolean isHeaderHolder = viewHolder instanceof HeaderHolder;

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)
                    viewHolder.itemView.getLayoutParams();
            // The header spans both columns, and each item takes one column.
            layoutParams.setFullSpan(isHeaderHolder);
            layoutParams.width = StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT;
            if (isHeaderHolder) {
                HeaderHolder headerHolder = (HeaderHolder) viewHolder;
                ArrayList<Product> headerProducts = new ArrayList<>();
                Random random = new Random();
                // Pick three random products for the header slider
                for (int i = 0; i < 3 && !products.isEmpty(); i++) {
                    int index = random.nextInt(products.size());
                    headerProducts.add(products.get(index));
                }
                // A new HeaderPagerAdapter is built on each bind, so the three picks change
                // whenever the header is rebound.
                headerHolder.viewPager.setAdapter(new HeaderPagerAdapter(headerProducts));
                // The usual line indicator is made invisible, and the selected tab is given the
                // yellow circle drawable instead.
                headerHolder.pagerSlidingTabStrip.setIndicatorColor(Color.TRANSPARENT);
                headerHolder.pagerSlidingTabStrip.setSelectedTabSrc(R.drawable.circle_yellow);
                headerHolder.pagerSlidingTabStrip.setViewPager(headerHolder.viewPager);
            } else {
                ItemHolder itemHolder = (ItemHolder) viewHolder;
                // Each item is two thirds of the RecyclerView's measured height; 900 pixels gives
                // 600, and the int cast drops any fraction.
                layoutParams.height = (int) (recyclerView.getMeasuredHeight()/1.5);
                // The minus one skips the header row, so position 1 shows products[0].
                itemHolder.setDetails(products.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            return products.size() + 1;
        }


        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        /**
         * Holds the slider pager and its tab strip, both found in the header layout.
         */
        private class HeaderHolder extends RecyclerView.ViewHolder {
            PagerSlidingTabStrip pagerSlidingTabStrip;
            ViewPager viewPager;

            public HeaderHolder(View itemView) {
                super(itemView);
                this.pagerSlidingTabStrip = (PagerSlidingTabStrip) itemView.findViewById(R.id.pagerSlidingTabStrip);
                this.viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);

            }
        }

        /**
         * Uses the same item layout as the second grid but hides its offer label, which that grid
         * fills with availability.
         */
        private class ItemHolder extends RecyclerView.ViewHolder {
            ImageView imageViewCoverPic;
            TextView textViewName, textViewPrice;
            ImageView imageViewAddToCart;
            Product product;

            public ItemHolder(View itemView) {
                super(itemView);
                TextView textViewOffer = (TextView) itemView.findViewById(R.id.textViewOffer);
                textViewOffer.setVisibility(View.GONE);
                this.textViewPrice = (TextView) itemView.findViewById(R.id.textViewPrice);
                this.textViewName = (TextView) itemView.findViewById(R.id.textViewName);
                this.imageViewCoverPic = (ImageView) itemView.findViewById(R.id.imageViewCoverPic);
                this.imageViewAddToCart = (ImageView) itemView.findViewById(R.id.imageViewAddToCart);

            }

            /**
             * This runs on every bind, so the image, texts, tag, icon and both listeners are all
             * set again. A recycled holder therefore never keeps another product's state.
             */
            public void setDetails(Product product) {
                this.product = product;
                imageLoader.displayImage(product.getThumbnail(), imageViewCoverPic,
                        imageLoaderConfig.getOptions());
                textViewName.setText(product.getTitle());
                textViewPrice.setText(product.getRegularPrice());
                // The click handler reads the id back from this tag and casts it to String, so
                // getId must return a String at runtime.
                itemView.setTag(product.getId());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent gameViewIntent = new Intent(mainActivity, GameViewActivity.class);
                        gameViewIntent.putExtra("id", (String) v.getTag());
                        startActivity(gameViewIntent);
                    }
                });

                // The icon shows the product's current cart flag; Content.onPostExecute keeps that
                // flag in step after each cart request.
                if (product.isAddedToCart()) {
                    imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                } else {
                    imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart);
                }
                imageViewAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new Content is made for each click and tied to this icon and product,
                        // so its onPostExecute can update both. Whether the click adds or removes
                        // depends on the flag at click time, and the callback flips that flag on
                        // success.
                        Content content = new Content(ItemHolder.this.imageViewAddToCart, ItemHolder.this.product);
                        if (mainActivity.isLoggedIn) {
                            if (ItemHolder.this.product.isAddedToCart()) {
                                content.removeFromCart(mainActivity.userID, ItemHolder.this.product.getId());
                            } else {
                                content.addToCart(mainActivity.userID, ItemHolder.this.product.getId(), "1");
                            }
                        } else {
                            // A signed-out user gets a toast and the sign-in flow; no cart request
                            // is made.
                            Toast.makeText(mainActivity, "You should sign in first", Toast.LENGTH_LONG).show();
                            mainActivity.signInFirst();
                        }
                    }
                });
            }
        }

    }


    /**
     * A grid with no header: each position maps straight to products[position]. Because every item
     * is the same size, the layout params are set once when the holder is created instead of on
     * every bind.
     */
    private class HotDealsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        RecyclerView recyclerView;
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        ArrayList<Product> products;

        public HotDealsRecyclerAdapter(RecyclerView recyclerView, ArrayList<Product> products) {
            this.recyclerView = recyclerView;
            this.products = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.hot_deals_item_view, viewGroup, false);
            Holder holder = new Holder(view);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)
                    holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(false);
            // The same two-thirds rule as the first grid: 900 pixels gives 600, computed once per
            // created holder.
            layoutParams.height = (int) (recyclerView.getMeasuredHeight()/1.5);
            layoutParams.width = StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT;
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Holder holder = (Holder) viewHolder;
            holder.setDetails(products.get(position));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        private class Holder extends RecyclerView.ViewHolder {
            ImageView imageViewCoverPic;
            TextView textViewName, textViewPrice, textViewOffer;
            ImageView imageViewAddToCart;
            Product product;

            public Holder(View itemView) {
                super(itemView);
                this.textViewOffer = (TextView) itemView.findViewById(R.id.textViewOffer);
                this.textViewPrice = (TextView) itemView.findViewById(R.id.textViewPrice);
                this.textViewName = (TextView) itemView.findViewById(R.id.textViewName);
                this.imageViewCoverPic = (ImageView) itemView.findViewById(R.id.imageViewCoverPic);
                this.imageViewAddToCart = (ImageView) itemView.findViewById(R.id.imageViewAddToCart);

            }

            /**
             * Sets every view and listener on each bind, like ItemHolder.setDetails, except that
             * the offer label is kept and shows availability.
             */
            public void setDetails(Product product) {
                this.product = product;
                imageLoader.displayImage(product.getThumbnail(), imageViewCoverPic,
                        imageLoaderConfig.getOptions());
                textViewName.setText(product.getTitle());
                textViewPrice.setText(product.getRegularPrice());
                // Here the offer label shows availability text, where the first grid hides that
                // label.
                textViewOffer.setText(product.getAvailability());
                itemView.setTag(product.getId());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent gameViewIntent = new Intent(mainActivity, GameViewActivity.class);
                        gameViewIntent.putExtra("id", (String) v.getTag());
                        startActivity(gameViewIntent);
                    }
                });

                if (product.isAddedToCart()) {
                    imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                } else {
                    imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart);
                }
                imageViewAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in ItemHolder, each click builds its own Content so the callback can
                        // update this icon and product.
                        Content content = new Content(Holder.this.imageViewAddToCart, Holder.this.product);
                        if (mainActivity.isLoggedIn) {
                            if (Holder.this.product.isAddedToCart()) {
                                content.removeFromCart(mainActivity.userID, Holder.this.product.getId());
                            } else {
                                content.addToCart(mainActivity.userID, Holder.this.product.getId(), "1");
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
     * Supplies the header slides, one per picked product. It implements IconTabProvider so that
     * the header's tab strip can ask for an icon for each slide.
     */
    private class HeaderPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        ArrayList<Product> products;
        LayoutInflater inflater;

        public HeaderPagerAdapter(ArrayList<Product> products) {
            this.products = products;
            inflater = mainActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Three in practice when products exist, because onBindViewHolder adds three picks;
            // zero for an empty list.
            return products.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.home_header_item, container, false);
            ImageView imageViewPic = (ImageView) view.findViewById(R.id.imageViewPic);
            TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            TextView textViewOfferType = (TextView) view.findViewById(R.id.textViewOfferType);
            // Slides are added and removed by the pager itself, so position always indexes the
            // list given to the constructor.
            Product product = products.get(position);
            imageLoader.displayImage(product.getThumbnail(), imageViewPic,
                    imageLoaderConfig.getOptions());
            textViewName.setText(product.getTitle());
            // The label shows availability first, then the special price, then the regular price.
            // For example, empty availability with a special price of 9.99 shows 9.99. If all
            // three are null or empty, the whole frameLayoutOfferType is hidden.
            String availability = product.getAvailability();
            if (availability != null && availability.length() > 0) {
                textViewOfferType.setText(availability);
            } else {
                String price;
                if (product.getSpecialPrice() != null && product.getSpecialPrice().length() > 0) {
                    price = product.getSpecialPrice();
                } else {
                    price = product.getRegularPrice();
                }
                if (price != null && price.length() > 0) {
                    textViewOfferType.setText(price);
                } else {
                    view.findViewById(R.id.frameLayoutOfferType).setVisibility(View.GONE);
                }

            }


            container.addView(view);
            return view;
        }

        @Override
        public int getPageIconResId(int position) {
            // Every slide uses the same dark gray circle icon.
            return R.drawable.circle_dark_gray;
        }


    }

    /**
     * Groups are categories and children are their subcategories. All ids are 0 and hasStableIds
     * is false, so the list cannot rely on ids to track rows.
     */
    private class ExpandableListAdapter extends BaseExpandableListAdapter {
        LayoutInflater inflater;
        ArrayList<Category> categories;

        public ExpandableListAdapter(ArrayList<Category> categories) {
            this.categories = categories;
            inflater = mainActivity.getLayoutInflater();
        }

        @Override
        public int getGroupCount() {
            return categories.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes every category's getSubCategories returns a non-null list.
            return categories.get(groupPosition).getSubCategories().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Goes through getGroup, so an out-of-range group position fails in the same way as in
            // getGroupView.
            return ((Category) getGroup(groupPosition)).getSubCategories().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The same id for every group, which is allowed only because hasStableIds returns
            // false.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView textView;
            // Styling is applied only on a fresh inflate; a recycled convertView keeps its
            // styling, and only its text is set again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_item, parent, false);
                textView = (TextView) convertView;
                textView.setBackgroundResource(R.drawable.rect_gray_stroke);
            } else {
                textView = (TextView) convertView;
            }

            Category category = (Category) getGroup(groupPosition);
            textView.setText(category.getCategoryName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_item, parent, false);
                textView = (TextView) convertView;
                // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
                // scaling it a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.textSizeNormal));
                // Children are indented by half the left padding again; a left padding of 16
                // pixels becomes 24.
                textView.setPadding((int) (textView.getPaddingLeft() * 1.5), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextColor(getResources().getColor(R.color.grayTransparent, null));
                    textView.setBackgroundColor(getResources().getColor(R.color.gray10, null));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.grayTransparent));
                    textView.setBackgroundColor(getResources().getColor(R.color.gray10));
                }
            } else {
                textView = (TextView) convertView;
            }
            SubCategory subCategory = (SubCategory) getChild(groupPosition, childPosition);
            String subCategoryName = subCategory.getSubCategoryName();
            String categoryName = ((Category) getGroup(groupPosition)).getCategoryName();
            // The containment check ignores case, but replace is case-sensitive. Category "Xbox"
            // with child "Xbox Games" shows " Games", while child "XBOX Games" passes the check,
            // matches nothing and keeps its full name.
            if (subCategoryName.toLowerCase().contains(categoryName.toLowerCase())) {
                subCategoryName = subCategoryName.replace(categoryName.trim(), "");
            }
            textView.setText(subCategoryName);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or the OnChildClickListener set in instantiateItem
            // would never receive their clicks.
            return true;
        }

    }

    /**
     * Backs the single-category list. Its getItem returns the Product itself, which
     * Listeners.onItemClick relies on.
     */
    private class NewListAdapter extends BaseAdapter {

        LayoutInflater inflater = mainActivity.getLayoutInflater();
        ArrayList<Product> products;

        public NewListAdapter(ArrayList<Product> products) {
            this.products = products;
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
            // Ids are not used; clicks are resolved through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The ViewHolder is kept in the row's tag, so recycled rows skip the findViewById
            // lookups.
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

        private class ViewHolder {
            ImageView imageViewCoverPic, imageViewPic, imageViewAddToCart;
            TextView textViewName, textViewVersionName, textViewPrice, textViewOrderType;
            LinearLayout linearLayoutAddToCart;
            Product product;

            public ViewHolder(View view) {
                this.imageViewCoverPic = (ImageView) view.findViewById(R.id.imageViewCoverPic);
                this.imageViewPic = (ImageView) view.findViewById(R.id.imageViewPic);
                this.imageViewAddToCart = (ImageView) view.findViewById(R.id.imageViewAddToCart);
                this.textViewName = (TextView) view.findViewById(R.id.textViewName);
                this.textViewVersionName = (TextView) view.findViewById(R.id.textViewVersionName);
                this.textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
                this.textViewOrderType = (TextView) view.findViewById(R.id.textViewOrderType);
                this.linearLayoutAddToCart = (LinearLayout) view.findViewById(R.id.linearLayoutAddToCart);
            }

            public void setDetails(Product product) {
                this.product = product;
                // The same thumbnail fills both the small picture and the cover image.
                imageLoader.displayImage(product.getThumbnail(), imageViewPic,
                        imageLoaderConfig.getOptions());
                imageLoader.displayImage(product.getThumbnail(), imageViewCoverPic,
                        imageLoaderConfig.getOptions());
                // The title is split on colons. The first part becomes the name and the last part
                // the version, so "Game: Deluxe" shows "Game" and " Deluxe". A title with no colon
                // shows the whole title in both views.
                String[] totalName = product.getTitle().split(":");
                textViewName.setText(totalName[0]);
                textViewVersionName.setText(totalName[totalName.length -1]);
                textViewPrice.setText(product.getRegularPrice());
                if (product.isAddedToCart()) {
                    imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                } else {
                    imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart);
                }
                // The listener sits on the whole add-to-cart layout, but only the icon inside it
                // is handed to Content for updating.
                linearLayoutAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Content content = new Content(ViewHolder.this.imageViewAddToCart, ViewHolder.this.product);
                        if (mainActivity.isLoggedIn) {
                            if (ViewHolder.this.product.isAddedToCart()) {
                                content.removeFromCart(mainActivity.userID, ViewHolder.this.product.getId());
                            } else {
                                content.addToCart(mainActivity.userID, ViewHolder.this.product.getId(), "1");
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
     * Has two kinds of use. The page constructor serves the four list requests, and the
     * icon-and-product constructor serves cart requests. Each leaves the other's fields null, so
     * page callbacks assume page is set and onPostExecute assumes the icon and product are.
     */
    private class Content extends ContentVolley {
        View page;
        ImageView imageViewAddToCart;
        Product product;

        public Content(View page) {
            // The reply fills this page view, whatever its index among the pager's children.
            this.page = page;
        }

        public Content(ImageView imageViewAddToCart, Product product) {
            this.imageViewAddToCart = imageViewAddToCart;
            this.product = product;
        }

        @Override
        public void onPreExecute(ActionType actionType) {
            // The overlay is shown only on the change from zero to one; later requests just raise
            // the count.
            if (loadingApis == 0) {
                relativeLayoutLoading.setVisibility(View.VISIBLE);
            }
            loadingApis++;
        }

        @Override
        public void onPostExecuteHomeProducts(boolean success, String error, ArrayList<Product> products) {
            if (success) {
                //Home Products
                RecyclerView recyclerView = (RecyclerView) page;
                HomeRecyclerAdapter homeRecyclerAdapter =
                        new HomeRecyclerAdapter(recyclerView, products);
                recyclerView.setAdapter(homeRecyclerAdapter);
            } else {
                Toast.makeText(mainActivity, "Home products Failed: " + error, Toast.LENGTH_LONG).show();
            }
            // With two requests pending, the first reply takes the count from 2 to 1 and the
            // overlay stays up. The second takes it to 0 and hides the overlay.
            loadingApis--;
            if (loadingApis < 1) {
                relativeLayoutLoading.setVisibility(View.GONE);
                // The reset keeps a callback with no matching onPreExecute from leaving the count
                // negative, which would hide the overlay too early next time.
                loadingApis = 0;
            }

        }

        @Override
        public void onPostExecuteCategory(boolean success, String error, ArrayList<Product> products) {
            if (success) {
                //Pre Orders
                ListView listView = (ListView) page;
                NewListAdapter newListAdapter =
                        new NewListAdapter(products);
                listView.setAdapter(newListAdapter);
            } else {
                Toast.makeText(mainActivity, "Pre_Orders Failed: " + error, Toast.LENGTH_LONG).show();
            }
            loadingApis--;
            if (loadingApis < 1) {
                relativeLayoutLoading.setVisibility(View.GONE);
                loadingApis = 0;
            }

        }

        @Override
        public void onPostExecuteCategories(boolean success, String error, ArrayList<Category> categories) {
            if (success) {
                //Categories
                ExpandableListView expandableListView = (ExpandableListView) page;
                ExpandableListAdapter expandableListAdapter =
                        new ExpandableListAdapter(categories);
                expandableListView.setAdapter(expandableListAdapter);
                // The first category opens with an animation when at least one exists; an empty
                // reply leaves the list empty without failing.
                if (categories.size() > 0) expandableListView.expandGroup(0, true);
            } else {
                Toast.makeText(mainActivity, "Failed: " + error, Toast.LENGTH_SHORT).show();
            }
            loadingApis--;
            if (loadingApis < 1) {
                relativeLayoutLoading.setVisibility(View.GONE);
                loadingApis = 0;
            }

        }

        @Override
        public void onPostExecuteBestSellers(boolean success, String error, ArrayList<Product> products) {
            if (success) {
                //Hot Deals / Best Sellers
                RecyclerView recyclerView = (RecyclerView) page;
                HotDealsRecyclerAdapter bestSellersRecyclerAdapter =
                        new HotDealsRecyclerAdapter(recyclerView, products);
                recyclerView.setAdapter(bestSellersRecyclerAdapter);
            } else {
                Toast.makeText(mainActivity, "Pre_Orders Failed: " + error, Toast.LENGTH_LONG).show();
            }
            loadingApis--;
            if (loadingApis < 1) {
                relativeLayoutLoading.setVisibility(View.GONE);
                loadingApis = 0;
            }

        }


        @Override
        public void onPostExecute(boolean success, String error, ActionType actionType) {
            if (success) {
                switch (actionType) {
                    case AddToCart:
                        imageViewAddToCart.setImageResource(R.drawable.ic_added_to_cart_gray);
                        // The cart state is also stored on the icon under the addToCart resource
                        // key, next to the product's flag.
                        imageViewAddToCart.setTag(R.string.addToCart, true);
                        // Flipping the product's flag makes the next click on this icon send the
                        // opposite request.
                        product.setIsAddedToCart(true);
                        break;
                    case RemoveFromCart:
                        imageViewAddToCart.setImageResource(R.drawable.ic_add_to_cart);
                        imageViewAddToCart.setTag(R.string.addToCart, false);
                        product.setIsAddedToCart(false);
                        break;
                }
            } else {
                // On failure the icon and flag stay as they were, so the next click repeats the
                // same request.
                Toast.makeText(mainActivity, actionType + "Failed: " + error, Toast.LENGTH_LONG).show();
            }
            loadingApis--;
            if (loadingApis < 1) {
                relativeLayoutLoading.setVisibility(View.GONE);
                loadingApis = 0;
            }

        }
    }
}
