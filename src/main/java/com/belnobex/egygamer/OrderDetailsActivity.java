/*
 * Shows one placed order. onCreate styles the action bar, sets the title and fills the status from
 * the intent extras, then asks the server for the order's details by its id. The reply reaches the
 * inner Content callback, which fills the date, addresses, methods and totals and appends one row
 * per product to linearLayoutItems. Because that callback writes into the views, setContentView
 * and the lookup of linearLayoutItems must come before the request. A failed reply shows the
 * server's message and closes the screen.
 */
package com.belnobex.egygamer;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnobex.egygamer.server.ContentVolley;
import com.belnobex.egygamer.server.Order;
import com.belnobex.egygamer.server.Product;

/**
 * Shows one order as the server describes it: addresses, methods, item lines and totals. The
 * title and status come with the intent, because the details reply has neither.
 */
public class OrderDetailsActivity extends AppCompatActivity {
    private LinearLayout linearLayoutItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry extras with "title", "status" and "id". Without any
        // extras getExtras returns null, and onCreate fails when it sets the title.
        Bundle extras = getIntent().getExtras();
        ActionBar actionBar = getSupportActionBar();
        // The two-argument getDrawable exists from API 21, so older devices take the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar, null));
        } else {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blueActionbar));
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(extras.getString("title"));

        setContentView(R.layout.activity_order_details);
        linearLayoutItems = (LinearLayout) findViewById(R.id.linearLayoutItems);
        setText(R.id.textViewStatus, getResources().getString(R.string.orderDetailsStatus, extras.getString("status")));

        // orderDetails is given the order id, and its outcome is delivered to
        // onPostExecuteOrderDetails below, which can reach this activity's views and call finish.
        Content content = new Content();
        content.orderDetails(extras.getString("id"));
    }

    /**
     * Any selected item, the up arrow included, closes the screen, and returning true marks it
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /**
     * Declared as an inner class so the reply callback can call setText, getLayoutInflater and
     * finish on this activity.
     */
    private class Content extends ContentVolley {
        @Override
        public void onPostExecuteOrderDetails(boolean success, String message, Order order) {
            if (success) {
                setText(R.id.textViewDate, getResources().getString(R.string.orderDetailsDate, order.getDate()));
                setText(R.id.textViewShippingName, order.getShippingAddressName());
                setText(R.id.textViewShippingAddress, order.getShippingAddress());
                setText(R.id.textViewShippingCountry, order.getShippingAddressCountry());
                setText(R.id.textViewShippingMethod, getResources().getString(R.string.orderDetailsShippingMethod, order.getShippingMethod()));
                setText(R.id.textViewBillingName, order.getBillingAddressName());
                setText(R.id.textViewBillingAddress, order.getBillingAddress());
                setText(R.id.textViewBillingCountry, order.getBillingAddressCountry());
                setText(R.id.textViewPaymentMethod, getResources().getString(R.string.orderDetailsPaymentMethod, order.getPaymentMethod()));
                setText(R.id.textViewSubTotal, getResources().getString(R.string.orderDetailsSubTotal, order.getSubTotal()));
                setText(R.id.textViewShippingHandling, getResources().getString(R.string.orderDetailsShippingHandling, order.getShippingHandling()));
                setText(R.id.textViewGrandTotal, getResources().getString(R.string.orderDetailsGrandTotal, order.getGrandTotal()));

                // Item lines are filled as CheckOutActivity fills cart lines: the quantity goes in
                // textViewOrderNumber, under the quantity label.
                LayoutInflater layoutInflater = getLayoutInflater();
                // Adds one row per product, in list order, and an order with no products adds no
                // rows. Inflating with the parent and false gives the row the parent's layout
                // params without attaching it, and addView attaches it after its fields are set.
                for (Product orderProduct : order.getProducts()) {
                    View child = layoutInflater.inflate(R.layout.order_item_view, linearLayoutItems, false);
                    // GONE takes the state and date out of the row's layout, while INVISIBLE hides
                    // textView1 but keeps its space.
                    child.findViewById(R.id.textViewOrderState).setVisibility(View.GONE);
                    child.findViewById(R.id.textViewOrderDate).setVisibility(View.GONE);
                    child.findViewById(R.id.textView1).setVisibility(View.INVISIBLE);
                    ((TextView) child.findViewById(R.id.textViewShipName)).setText(orderProduct.getTitle());
                    ((TextView) child.findViewById(R.id.textViewPrice)).setText(orderProduct.getRegularPrice());
                    ((TextView) child.findViewById(R.id.textViewOrderNumber)).setText(orderProduct.getQuantity());
                    ((TextView) child.findViewById(R.id.textViewQuantity)).setText(getResources().getString(R.string.quantity));
                    linearLayoutItems.addView(child);
                }
            } else {
                // The message is appended as given, so a null message reads as "null" in the
                // toast.
                Toast.makeText(getApplicationContext(), "Failed to load order " + message, Toast.LENGTH_LONG).show();
                // The screen has nothing to show without the order, so it closes.
                finish();
            }
        }
    }
}
