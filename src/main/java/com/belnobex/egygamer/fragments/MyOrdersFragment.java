/*
 * Lists the signed-in user's orders inside a profile tab and opens an order's details when a row
 * is tapped. onCreateView adds an empty header as tall as the header cover and attaches separate
 * Listeners instances for clicks and for scrolling. It then asks ContentVolley for the orders of
 * profileActivity.user, and the success callback sets OrdersAdapter. Every scroll event is
 * forwarded to the inherited mScrollTabHolder. adjustScroll moves the list so the first order sits
 * at a given offset.
 */
package com.belnobex.egygamer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnobex.egygamer.OrderDetailsActivity;
import com.belnobex.egygamer.ProfileActivity;
import com.belnobex.egygamer.R;
import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Order;
import com.belnobex.egygamer.widgets.ScrollTabHolderFragment;

import java.util.ArrayList;

public class MyOrdersFragment extends ScrollTabHolderFragment {
    private ProfileActivity profileActivity;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_orders,container,false);
        profileActivity = (ProfileActivity) getActivity();

        listView = (ListView) view.findViewById(R.id.listView);

        // Empty header that leaves room for the cover above the list
        LinearLayout headerView = new LinearLayout(getActivity());
        // The header's height comes from the header_cover_height dimension, which sets how far
        // down the first order row begins.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.header_cover_height));
        headerView.setLayoutParams(params);

        // Once a header is added, the ListView wraps the adapter set later, and every item
        // position shifts by one.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new Listeners());
        listView.setOnScrollListener(new Listeners());

        Content content = new Content();
        // profileActivity.user must already hold the user whose id is sent.
        content.myOrders(profileActivity.user.getId());
        return view;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // When the target height is 0 and the list has already scrolled past the header, the list
        // is left where it is. Otherwise the first order row (position 1) is placed scrollHeight
        // pixels below the top. For example, 200 puts the first order 200 pixels down, with the
        // header above it.
        if(scrollHeight==0 && listView.getFirstVisiblePosition()>=1) {
            return;
        }
        listView.setSelectionFromTop(1,scrollHeight);
    }

    private class Content extends ContentVolley {
        @Override
        public void onPostExecuteOrders(boolean success, String message, ArrayList<Order> orders) {
            if(success) {
                listView.setAdapter(new OrdersAdapter(orders));
            } else {
                Toast.makeText(profileActivity,"Order failed: "+ message,Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class Listeners implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the empty header, which holds no order.
            if (position == 0) {
                return;
            }
            // With a header present, the adapter here is the header-aware wrapper, which subtracts
            // the header. So position 1 returns orders.get(0).
            Order order = (Order) adapterView.getAdapter().getItem(position);
            Intent intent = new Intent(profileActivity,OrderDetailsActivity.class);
            // The title joins the orderNo string resource, a space and the order id.
            intent.putExtra("title",getResources().getString(R.string.orderNo) + " " + order.getId());
            intent.putExtra("status",order.getStatus());
            intent.putExtra("id",order.getId());
            startActivity(intent);
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The holder is inherited and may be null, hence the check before forwarding.
            if(mScrollTabHolder != null) {
                mScrollTabHolder.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount,2,null);
            }
        }
    }

    private class OrdersAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<Order> orders;

        public OrdersAdapter(ArrayList<Order> orders) {
            this.orders = orders;
            inflater = profileActivity.getLayoutInflater();
        }

        @Override
        public int getCount() { return orders.size(); }

        @Override
        public Object getItem(int position) { return orders.get(position); }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // The findViewById lookups in ViewHolder run only once per inflated row. The holder is
            // then stored on the view's tag and fetched again when the row is reused.
            if(view == null) {
                view = inflater.inflate(R.layout.order_item_view,viewGroup,false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.setDetails(orders.get(position));
            return view;
        }

        private class ViewHolder {
            TextView textViewShipName, textViewPrice, textViewOrderNumber, textViewOrderDate, textViewOrderState;

            public ViewHolder(View view) {
                textViewShipName = (TextView) view.findViewById(R.id.textViewShipName);
                textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
                textViewOrderNumber = (TextView) view.findViewById(R.id.textViewOrderNumber);
                textViewOrderDate = (TextView) view.findViewById(R.id.textViewOrderDate);
                textViewOrderState = (TextView) view.findViewById(R.id.textViewOrderState);
            }

            public void setDetails(Order order) {
                textViewShipName.setText(order.getShipto());
                textViewPrice.setText(order.getTotal());
                textViewOrderNumber.setText(order.getId());
                textViewOrderDate.setText(order.getDate());
                textViewOrderState.setText(order.getStatus());
            }
        }
    }
}
