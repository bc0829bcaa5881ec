/*
 * Wraps the shop's REST endpoints in Volley string requests and turns their JSON replies into
 * model objects handed to overridable hooks. Each public request method replaces params, records
 * an ActionType and calls requestAction, which enqueues a StringRequest on the application queue
 * and remembers its URL. The ResponseListeners class then routes the reply body, or a cached or
 * error body, through getResponseParameters, whose switch on actionType builds the models and
 * calls the matching onPostExecute hook. Failures without a usable body go through
 * onPostExecuteError, which calls the same hooks with null data. Because actionType, params and
 * methodUrl are instance fields read only when the reply arrives, a second call before the first
 * reply replaces them, and the first reply is then parsed under the newer action.
 */
package com.belnobex.egygamer.server;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnobex.egygamer.utils.EgyGamerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentVolley {
    /**
     * Read once when the instance is created; every endpoint is appended to it by plain string
     * concatenation, so the value must already end with the path separator for paths such as
     * "cart/" + userID to join correctly.
     */
    private final String url = Constants.getApiUrl();

    /**
     * Set by each request method just before requestAction and read again when the reply or error
     * arrives, so it decides which parse branch and which hook run; it is public so callers can
     * see which request finished.
     */
    public ActionType actionType;
    /**
     * URL of the last request sent through requestAction; onErrorResponse uses it to look up a
     * cached body. The manufacturers cache-hit path does not update it.
     */
    String methodUrl;
    /**
     * Form fields for the current request, replaced with a fresh map by every request method. The
     * anonymous request's getParams returns this field itself, so the map is read when Volley
     * builds the body, not when the request is created; it is also passed to the response logger.
     */
    HashMap<String, String> params;

    public void categories() {
        params = new HashMap<String, String>();
        actionType = ActionType.Categories;
        // GET listings pass shouldCache true, so Volley stores their bodies under the URL; those
        // entries are what getFromCache later returns as the offline fallback in onErrorResponse.
        requestAction(Request.Method.GET, url + "categories", true);
    }

    public void category(String categoryID, String userID) {
        params = new HashMap<String, String>();
        actionType = ActionType.Category;
        // Both IDs go into the path as given, with no URL encoding, the category ID first and then
        // the user ID.
        requestAction(Request.Method.GET, url + "category/"+categoryID+"/"+userID, true);
    }

    public void homeProducts(int proID, String userID) {
        params = new HashMap<String, String>();
        actionType = ActionType.HomeProducts;
        // proID is an int and is concatenated in decimal, e.g. 3 and user "17" give
        // home/product/3/17.
        requestAction(Request.Method.GET, url + "home/product/"+proID+"/"+userID, true);
    }

    public void product(String productID, String userID) {
        params = new HashMap<String, String>();
        actionType = ActionType.Product;
        requestAction(Request.Method.GET, url + "product/"+productID+"/"+userID, true);
    }

    public void bestSellers(String userID) {
        params = new HashMap<String, String>();
        actionType = ActionType.BestSellers;
        requestAction(Request.Method.GET, url + "bestsellers/100/"+userID, true);
    }

    public void reviews(String id) {
        params = new HashMap<String, String>();
        actionType = ActionType.Reviews;
        requestAction(Request.Method.GET, url + "products/reviews/"+id, true);
    }


    /**
     * Sent as POST form fields: the product ID goes under "id" and the user under "uid". The reply
     * is not cached and takes the default parse branch, so only success and message reach
     * onPostExecute.
     */
    public void addReview(String id, String nickname, String userID,String title,String message) {
        params = new HashMap<String, String>();
        params.put("id",id);
        params.put("name",nickname);
        params.put("uid",userID);
        params.put("title",title);
        params.put("body",message);
        actionType = ActionType.AddReview;
        requestAction(Request.Method.POST, url + "product/reviews", false);
    }


    public void manufacturers() {
        params = new HashMap<String, String>();
        actionType = ActionType.Manufacturers;
        // This local variable shadows the methodUrl field, so a cache hit leaves the field holding
        // the previous request's URL.
        String methodUrl = url + "manufacturer";
        String cacheData = getFromCache(methodUrl);
        // The order of the tests matters: getFromCache returns non-null only when a cache entry
        // exists, so isCacheValide, which reads the entry without a null check, is reached only
        // when an entry exists.
        if (cacheData != null && isCacheValide(methodUrl)) {
            // A cached body under a day old is parsed synchronously on the caller's thread,
            // skipping onPreExecute and the network, so the hook runs before manufacturers()
            // returns.
            new ResponseListeners().onResponse(cacheData);
        } else {
            // A missing or stale entry triggers a fresh fetch with caching on, which refreshes the
            // entry for later calls.
            requestAction(Request.Method.GET, methodUrl, true);
        }
    }

    public void myOrders(String userID) {
        params = new HashMap<String, String>();
        actionType = ActionType.MyOrders;
        requestAction(Request.Method.GET, url + "orders/"+userID, true);
    }

    public void orderDetails(String orderID) {
        params = new HashMap<String, String>();
        actionType = ActionType.OrderDetails;
        requestAction(Request.Method.GET, url + "order/"+orderID, true);
    }

    /**
     * Only non-empty filters are sent; title and uid are always put, even when their values are
     * null.
     */
    public void search(String keywords, String sku, String pricefrom, String priceto,String manuafacture, String userID) {
        params = new HashMap<String, String>();
        actionType = ActionType.Search;
        params.put("title", keywords);
        params.put("uid", userID);
        if (sku != null && sku.length() > 0) {
            params.put("sku", sku);
        }
        // The price range is sent only when both bounds are non-empty: pricefrom "10" with priceto
        // "" sends neither field, so a one-sided range is dropped.
        if (pricefrom != null && pricefrom.length() > 0 && priceto != null && priceto.length() > 0) {
            params.put("pricefrom", pricefrom);
            params.put("priceto", priceto);
        }
        if (manuafacture != null && manuafacture.length() > 0) {
            params.put("manufacture", manuafacture);
        }
        requestAction(Request.Method.POST, url + "search/advanced", false);
    }

    public void wishList(String userID) {
        params = new HashMap<String, String>();
        actionType = ActionType.WishList;
        requestAction(Request.Method.GET, url + "wishlist/"+userID, true);
    }

    public void addToWishList(String userID, String productID) {
        params = new HashMap<String, String>();
        // The user ID goes under "id" here, unlike addReview, where "id" holds the product.
        params.put("id",userID);
        params.put("product",productID);
        actionType = ActionType.AddToWishList;
        requestAction(Request.Method.POST, url + "wishlist/add", false);
    }

    public void removeFromWishList(String userID, String productID) {
        params = new HashMap<String, String>();
        actionType = ActionType.RemoveFromWishList;
        // Removal is a GET with both IDs in the path, the product before the user, with no form
        // fields and caching off.
        requestAction(Request.Method.GET, url + "wishlist/delete/"+productID+"/"+userID, false);
    }

    public void cart(String userID) {
        params = new HashMap<String, String>();
        actionType = ActionType.Cart;
        requestAction(Request.Method.GET, url + "cart/"+userID, true);
    }

    public void addToCart(String userID, String productID, String qty) {
        params = new HashMap<String, String>();
        params.put("id",userID);
        params.put("product",productID);
        params.put("qty",qty);
        actionType = ActionType.AddToCart;
        requestAction(Request.Method.POST, url + "cart/add", false);
    }

    public void removeFromCart(String userID, String productID) {
        params = new HashMap<String, String>();
        params.put("id",userID);
        params.put("product",productID);
        actionType = ActionType.RemoveFromCart;
        requestAction(Request.Method.POST,  url+"cart/delete", false);
    }

    public  void checkOutCart(String user_id,String address_id,String selected_state) {
        params = new HashMap<>();
        params.put("userID",user_id);
        params.put("adrsID",address_id);
        // Concatenating with an empty string turns a null state into the text "null" rather than
        // putting a null value into the map.
        params.put("state/province",""+selected_state);
        actionType=ActionType.CheckOutCart;
        requestAction(Request.Method.POST, url+"checkout-api", false);
    }

    /**
     * Posts an address with its region and parses the reply into a State of shipping and payment
     * details; every value is sent as the string given.
     */
    public  void changeState(String user_id,String region_id,String address,
                             String city,String phone,String postCode,
                             String is_default_shipping) {
        params=new HashMap<>();
        params.put("user_id",user_id);
        params.put("region_id",region_id);
        params.put("address",address);
        params.put("city",city);
        params.put("phone",phone);
        params.put("post_code",postCode);
        params.put("is_default_shipping",is_default_shipping);
        actionType=ActionType.changeState;
        requestAction(Request.Method.POST,url+"checkout/change-state",false);

    }

    /**
     * Builds and enqueues one Volley StringRequest for the current actionType and params; the
     * hooks run later, from ResponseListeners, when Volley delivers the reply or the error.
     */
    private void requestAction(int method, String url, boolean shouldCache) {
        // This hook runs before the request is built and enqueued; the manufacturers cache path
        // never reaches it.
        onPreExecute(actionType);
        // Two separate listener instances serve success and error, and both read the outer fields
        // when called. getParams is overridden so that Volley encodes the current params map as
        // the form body of POST requests; GET requests send no body.
        StringRequest stringRequest = new StringRequest(method, url, new ResponseListeners(), new ResponseListeners()) {
            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // The first attempt times out after 5000 ms and uses Volley's default retry count and
        // backoff; each retry grows the timeout by timeout times the multiplier, e.g. 5000 becomes
        // 10000 with a multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Only requests stored here leave an entry that the error fallback and the manufacturers
        // shortcut can reuse.
        stringRequest.setShouldCache(shouldCache);
        // Recorded before enqueueing so that onErrorResponse can look up a cached body for the
        // same URL.
        methodUrl = url;
        EgyGamerApplication.getInstance().addToRequestQueue(stringRequest, url);
    }

    /**
     * Treats an entry as fresh when the server date stored with it is at most 24 hours (86,400,000
     * ms) old: a response dated 23 hours ago passes and one dated 25 hours ago fails. The caller
     * must make sure an entry exists for the URL.
     */
    private boolean isCacheValide(String url) {
        Cache cache = EgyGamerApplication.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        return System.currentTimeMillis() - entry.serverDate <= 24L * 60 * 60 * 1000;
    }

    /**
     * Returns the cached body for the URL decoded as UTF-8, or null when Volley holds no entry;
     * the entry's age is not checked here. UTF-8 is always supported on Java platforms, so the
     * catch is not expected to run.
     */
    private String getFromCache(String url) {
        String cacheData = null;
        Cache cache = EgyGamerApplication.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        if (entry != null) {
            try {
                cacheData = new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return cacheData;
    }
    /**
     * Serves as both the Volley success listener and the error listener. It holds no state of its
     * own and reads actionType, params and methodUrl from the enclosing instance at call time, so
     * it reflects the request issued most recently.
     */
    private class ResponseListeners implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            /**
             * The volley error object has one of the following sub types:
             * AuthFailureError - error related to authentication
             * NetworkError - Error that indicates there is some network problem causing the request to fail
             * NoConnectionError - Error indicates that there is a problem with connecting to network
             * ParseError - Error indicates that server returned a response that could not be parsed
             * ServerError - Error indicates that server returned an error response
             * TimeoutError - Socket timeout error while getting data from server
             */
            Constants.logResponse(actionType.name(),""+error, params);
            error.printStackTrace();
            // The cache is tried before anything else, whatever the error type or the entry's age:
            // any stored body for the last URL is parsed as if it had just arrived, so the hooks
            // can receive stale data, with success taken from that body.
            String cacheData = getFromCache(methodUrl);
            if (cacheData != null) {
                onResponse(cacheData);
            } else if (error instanceof TimeoutError) {
                // Timeouts and connection failures without a response both report lost
                // connectivity, with null data.
                onPostExecuteError(false, "No Internet connection", actionType);
            } else if (error instanceof NoConnectionError && error.networkResponse==null) {
                onPostExecuteError(false, "No internet connection", actionType);
            } else if(error.networkResponse != null && error.networkResponse.data!=null && error.networkResponse.data.length>0
                    && error.networkResponse.statusCode!=500){
                // A non-empty error body with any status other than 500 is decoded with the
                // platform default charset and parsed like a normal reply, so a body such as
                // {"error":true,"message":...} reaches the per-action hook with the server's
                // message; a body that is not valid JSON falls back to the generic text.
                String json = new String(error.networkResponse.data);
                try {
                    getResponseParameters(json);
                } catch (JSONException e) {
                    onPostExecuteError(false, "An unexpected error occured please try again later", actionType);
                }
            } else {
                // Status 500, an empty body or any other failure with no cached body ends here.
                onPostExecuteError(false, "An unexpected error occured please try again later", actionType);
            }
        }

        @Override
        public void onResponse(String response) {
            Constants.logResponse(actionType.name(),""+response, params);

            try {
                // Any JSONException from parsing, such as a missing required field in the selected
                // branch, becomes an error hook call whose message is the exception text.
                getResponseParameters(response);
            } catch (JSONException e) {
                e.printStackTrace();
                onPostExecuteError(false, ""+e, actionType);
            }
        }
    }

    /**
     * Parses a reply body according to the current actionType and, when parsing completes, calls
     * one hook. The top-level "error" flag decides success; successful branches build models, and
     * failed ones read "message" from the body. It throws JSONException when the body is not a
     * JSON object or when a required field is missing, and the caller then reports the error.
     */
    private void getResponseParameters(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        // true when the response does not report an error (or has no "error" field)
        boolean success = true;
        try {
            // getBoolean also accepts the strings "true" and "false"; a missing or non-boolean
            // field is logged and success stays true.
            success = !jsonResponse.getBoolean("error");
        }catch (JSONException e){
            e.printStackTrace();
        }
        String message ;
        switch (actionType) {
            case Categories:
                ArrayList<Category> categories = new ArrayList<Category>();
                // Categories reads the flag again without the guard, so here a missing "error"
                // field throws, and the reply goes to the error path instead of counting as a
                // success.
                success = !jsonResponse.getBoolean("error");
                if (success) {
                    // On success the message is this fixed string, not a value taken from the
                    // body.
                    message = "Successful Log In";
                    JSONArray jsonArrayCategories = jsonResponse.getJSONArray("categories");
                    for (int i = 0; i < jsonArrayCategories.length(); i++) {
                        JSONObject jsonObjectCategory = jsonArrayCategories.getJSONObject(i);
                        Category category = new Category();
                        category.setCategoryName(jsonObjectCategory.getString("categoryName"));
                        category.setCategoryId(jsonObjectCategory.getString("categoryId"));
                        // subCategories is required on every category; an empty array yields a
                        // category with no children.
                        JSONArray jsonArraySubCategories = jsonObjectCategory.getJSONArray("subCategories");
                        for (int j = 0; j < jsonArraySubCategories.length(); j++) {
                            JSONObject jsonObjectSubCategory = jsonArraySubCategories.getJSONObject(j);
                            SubCategory subCategory = new SubCategory();
                            subCategory.setSubCategoryName(jsonObjectSubCategory.getString("subCategoryName"));
                            subCategory.setSubCategoryId(jsonObjectSubCategory.getString("subCategoryId"));
                            category.addSubCategory(subCategory);
                        }
                        categories.add(category);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                // On failure the list passed is empty, not null; in this class, null lists come
                // only from onPostExecuteError.
                onPostExecuteCategories(success, message, categories);
                break;
            case Category:
                ArrayList<Product> products = new ArrayList<Product>();
                if (success) {
                    message = "Successful Log In";
                    JSONArray jsonArrayProducts = jsonResponse.getJSONArray("products");
                    for (int i = 0; i < jsonArrayProducts.length(); i++) {
                        JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(i);
                        Product product = new Product();
                        product.setId(jsonObjectProduct.getString("id"));
                        product.setTitle(jsonObjectProduct.getString("title"));
                        product.setRegularPrice(jsonObjectProduct.getString("regularPrice"));
                        product.setAvailability(jsonObjectProduct.getString("availability"));
                        product.setThumbnail(jsonObjectProduct.getString("thumbnail"));
                        try {
                            // A product counts as being in the cart or wishlist when the field's
                            // string form is anything other than "null" or "false", ignoring case:
                            // JSON null reads as "null" and gives false, while "1" or "true" gives
                            // true.
                            String cart = jsonObjectProduct.getString("cart");
                            product.setIsAddedToCart(!cart.equalsIgnoreCase("null") && !cart.equalsIgnoreCase("false"));
                            String wishlist = jsonObjectProduct.getString("wishlist");
                            product.setIsAddedToWishList(!wishlist.equalsIgnoreCase("null") && !wishlist.equalsIgnoreCase("false"));
                        } catch (JSONException e) {
                            // If either field is missing, both flags are reset to false, even when
                            // cart had already been read.
                            product.setIsAddedToCart(false);
                            product.setIsAddedToWishList(false);
                            e.printStackTrace();
                        }
                        products.add(product);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteCategory(success, message, products);
                break;

            case Product:
                Product product = new Product();
                if (success) {
                    message = "Successful Log In";
                    product.setId(jsonResponse.getString("id"));
                    product.setTitle(jsonResponse.getString("title"));
                    product.setSmallDescription(jsonResponse.getString("smallDescription"));
                    product.setLongDescription(jsonResponse.getString("longDescription"));
                    product.setRegularPrice(jsonResponse.getString("regularPrice"));
                    product.setSpecialPrice(jsonResponse.getString("specialPrice"));
                    product.setAvailability(jsonResponse.getString("availability"));
                    product.setUrl(jsonResponse.getString("url"));
                    product.setPreorders(jsonResponse.getString("preorderdate"));
                    // Unlike the required fields above, manufacturer is read with optString and
                    // becomes "" when it is absent.
                    product.setManufacturer(jsonResponse.optString("manufacturer"));

                    // Missing images give an empty array rather than null, so the hook can iterate
                    // over it without a check.
                    JSONArray jsonArrayImages = jsonResponse.optJSONArray("images");
                    String[] images;
                    if (jsonArrayImages != null) {
                        images = new String[jsonArrayImages.length()];
                        for (int i = 0; i < jsonArrayImages.length(); i++) {
                            images[i] = jsonArrayImages.getString(i);
                        }
                    } else {
                        images = new String[0];
                    }
                    product.setImages(images);
                    try {
                        String cart = jsonResponse.getString("cart");
                        product.setIsAddedToCart(!cart.equalsIgnoreCase("null") && !cart.equalsIgnoreCase("false"));
                        String wishlist = jsonResponse.getString("wishlist");
                        product.setIsAddedToWishList(!wishlist.equalsIgnoreCase("null") && !wishlist.equalsIgnoreCase("false"));
                    } catch (JSONException e) {
                        product.setIsAddedToCart(false);
                        product.setIsAddedToWishList(false);
                        e.printStackTrace();
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                // On failure this hook still gets a freshly constructed Product with none of the
                // fields above set, rather than null.
                onPostExecuteProduct(success, message, product);
                break;

            case Reviews:
                ArrayList<Review> reviews = new ArrayList<Review>();
                if (success) {
                    message = "Successful Log In";
                    JSONArray jsonArrayReviews = jsonResponse.getJSONArray("reviews");
                    for (int i = 0; i < jsonArrayReviews.length(); i++) {
                        JSONObject jsonObjectReview = jsonArrayReviews.getJSONObject(i);
                        Review review = new Review();
                        review.setCreated_at(jsonObjectReview.getString("created_at"));
                        review.setNickname(jsonObjectReview.getString("nickname"));
                        review.setTitle(jsonObjectReview.getString("title"));
                        review.setBody(jsonObjectReview.getString("body"));
                        reviews.add(review);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteReviews(success, message, reviews);
                break;

            case Manufacturers:
                ArrayList<Manufacturer> manufacturers = new ArrayList<Manufacturer>();
                if (success) {
                    message = "Successful Log In";
                    JSONArray jsonArrayManufacturers = jsonResponse.getJSONArray("manufacturers");
                    for (int i = 0; i < jsonArrayManufacturers.length(); i++) {
                        JSONObject jsonObjectManufacturer = jsonArrayManufacturers.getJSONObject(i);
                        Manufacturer manufacturer = new Manufacturer();
                        manufacturer.setId(jsonObjectManufacturer.getString("id"));
                        manufacturer.setName(jsonObjectManufacturer.getString("name"));
                        manufacturers.add(manufacturer);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteManufacturers(success, message, manufacturers);
                break;

            case MyOrders:
                ArrayList<Order> orders = new ArrayList<Order>();
                if (success) {
                    message = "Successful Log In";
                    JSONArray jsonArrayOrders = jsonResponse.getJSONArray("orders");
                    for (int i = 0; i < jsonArrayOrders.length(); i++) {
                        JSONObject jsonObjectOrder = jsonArrayOrders.getJSONObject(i);
                        Order order = new Order();
                        order.setId(jsonObjectOrder.getString("id"));
                        order.setDate(jsonObjectOrder.getString("date"));
                        order.setShipto(jsonObjectOrder.getString("shipto"));
                        order.setStatus(jsonObjectOrder.getString("status"));
                        order.setTotal(jsonObjectOrder.getString("total"));
                        orders.add(order);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteOrders(success, message, orders);
                break;

            case OrderDetails:
                Order order = new Order();
                if (success) {
                    message = "Successful Log In";
                    order.setDate(jsonResponse.getString("date"));

                    JSONObject jsonObjectShippingAddress = jsonResponse.getJSONObject("shippingAddress");
                    // Street and address are joined with one space, e.g. "12" and "Main St" give
                    // "12 Main St"; both address objects and all four of their fields are
                    // required.
                    order.setShippingAddress(jsonObjectShippingAddress.getString("street")+" "+jsonObjectShippingAddress.getString("address"));
                    order.setShippingAddressName(jsonObjectShippingAddress.getString("name"));
                    order.setShippingAddressCountry(jsonObjectShippingAddress.getString("country"));

                    order.setShippingMethod(jsonResponse.getString("shippingMethod"));

                    JSONObject jsonObjectBillingAddress = jsonResponse.getJSONObject("billingAddress");
                    order.setBillingAddress(jsonObjectBillingAddress.getString("street")+" "+jsonObjectBillingAddress.getString("address"));
                    order.setBillingAddressName(jsonObjectBillingAddress.getString("name"));
                    order.setBillingAddressCountry(jsonObjectBillingAddress.getString("country"));

                    order.setPaymentMethod(jsonResponse.getString("paymentMethod"));

                    JSONArray jsonArrayItems = jsonResponse.getJSONArray("items");
                    for (int i = 0; i < jsonArrayItems.length(); i++) {
                        JSONObject jsonObjectItem = jsonArrayItems.getJSONObject(i);
                        Product orderProduct = new Product();
                        orderProduct.setId(jsonObjectItem.getString("id"));
                        orderProduct.setTitle(jsonObjectItem.getString("title"));
                        // Each order item's "price" is stored as the product's regular price and
                        // its "qty" as the quantity.
                        orderProduct.setRegularPrice(jsonObjectItem.getString("price"));
                        orderProduct.setQuantity(jsonObjectItem.getString("qty"));
                        order.addProduct(orderProduct);
                    }

                    // Totals are kept as the strings the server sent; no arithmetic is done on
                    // them here.
                    order.setSubTotal(jsonResponse.getString("subTotal"));
                    order.setShippingHandling(jsonResponse.getString("shippingHandling"));
                    order.setGrandTotal(jsonResponse.getString("grandTotal"));
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteOrderDetails(success, message, order);
                break;

            case Search:
                ArrayList<Product> results = new ArrayList<Product>();
                if (success) {
                    message = "Successful Log In";
                    JSONArray jsonArrayResults = jsonResponse.getJSONArray("results");
                    for (int i = 0; i < jsonArrayResults.length(); i++) {
                        JSONObject jsonObjectResult = jsonArrayResults.getJSONObject(i);
                        Product result = new Product();
                        result.setId(jsonObjectResult.getString("id"));
                        result.setTitle(jsonObjectResult.getString("title"));
                        result.setRegularPrice(jsonObjectResult.getString("regularPrice"));
                        result.setAvailability(jsonObjectResult.getString("availability"));
                        result.setThumbnail(jsonObjectResult.getString("thumbnail"));

                        // Search results carry images, unlike category listings, and carry no cart
                        // or wishlist flags.
                        JSONArray jsonArrayImages = jsonObjectResult.optJSONArray("images");
                        String[] images;
                        if (jsonArrayImages != null) {
                            images = new String[jsonArrayImages.length()];
                            for (int j = 0; j < jsonArrayImages.length(); j++) {
                                images[j] = jsonArrayImages.getString(j);
                            }
                        } else {
                            images = new String[0];
                        }
                        result.setImages(images);
                        results.add(result);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteSearch(success, message, results);
                break;

            case HomeProducts:
                ArrayList<Product> homeProducts = new ArrayList<Product>();
                if (success) {
                    message = "Successful Log In";
                    JSONArray jsonArrayProducts = jsonResponse.getJSONArray("products");
                    for (int i = 0; i < jsonArrayProducts.length(); i++) {
                        JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(i);
                        Product homeProduct = new Product();
                        homeProduct.setId(jsonObjectProduct.getString("id"));
                        homeProduct.setTitle(jsonObjectProduct.getString("title"));
                        homeProduct.setRegularPrice(jsonObjectProduct.getString("regularPrice"));
                        homeProduct.setThumbnail(jsonObjectProduct.getString("thumbnail"));
                        // This branch catches any Exception while reading the flags, not only
                        // JSONException; home products also carry no availability.
                        try {
                            String cart = jsonObjectProduct.getString("cart");
                            homeProduct.setIsAddedToCart(!cart.equalsIgnoreCase("null") && !cart.equalsIgnoreCase("false"));
                            String wishlist = jsonObjectProduct.getString("wishlist");
                            homeProduct.setIsAddedToWishList(!wishlist.equalsIgnoreCase("null") && !wishlist.equalsIgnoreCase("false"));
                        } catch (Exception e) {
                            homeProduct.setIsAddedToCart(false);
                            homeProduct.setIsAddedToWishList(false);
                            e.printStackTrace();
                        }
                        homeProducts.add(homeProduct);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteHomeProducts(success, message, homeProducts);
                break;

            case WishList:
                // This reuses the products variable declared in the Category case: the cases of a
                // switch share one scope, so the variable is reassigned here, not redeclared.
                products = new ArrayList<Product>();
                if (success) {
                    message = "Successful Log In";
                    JSONArray jsonArrayProducts = jsonResponse.getJSONArray("products");
                    for (int i = 0; i < jsonArrayProducts.length(); i++) {
                        JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(i);
                        Product item = new Product();
                        item.setId(jsonObjectProduct.getString("id"));
                        item.setTitle(jsonObjectProduct.getString("title"));
                        item.setRegularPrice(jsonObjectProduct.getString("regularPrice"));
                        item.setAvailability(jsonObjectProduct.getString("availability"));
                        // Wishlist and cart entries carry a quantity from "qty"; cart entries also
                        // require "sku".
                        item.setQuantity(jsonObjectProduct.getString("qty"));
                        item.setThumbnail(jsonObjectProduct.getString("thumbnail"));
                        products.add(item);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteWishList(success, message, products);
                break;

            case Cart:
                products = new ArrayList<Product>();
                if (success) {
                    message = "Successful Log In";
                    JSONArray jsonArrayProducts = jsonResponse.getJSONArray("products");
                    for (int i = 0; i < jsonArrayProducts.length(); i++) {
                        JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(i);
                        Product item = new Product();
                        item.setId(jsonObjectProduct.getString("id"));
                        item.setTitle(jsonObjectProduct.getString("title"));
                        item.setSku(jsonObjectProduct.getString("sku"));
                        item.setRegularPrice(jsonObjectProduct.getString("regularPrice"));
                        item.setAvailability(jsonObjectProduct.getString("availability"));
                        item.setQuantity(jsonObjectProduct.getString("qty"));
                        item.setThumbnail(jsonObjectProduct.getString("thumbnail"));
                        products.add(item);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteCart(success, message, products);
                break;

            case BestSellers:
                products = new ArrayList<Product>();
                if (success) {
                    message = "Successful Log In";
                    JSONArray jsonArrayProducts = jsonResponse.getJSONArray("products");
                    for (int i = 0; i < jsonArrayProducts.length(); i++) {
                        JSONObject jsonObjectProduct = jsonArrayProducts.getJSONObject(i);
                        Product bestSeller = new Product();
                        bestSeller.setId(jsonObjectProduct.getString("id"));
                        bestSeller.setTitle(jsonObjectProduct.getString("title"));
                        bestSeller.setRegularPrice(jsonObjectProduct.getString("regularPrice"));
                        bestSeller.setAvailability(jsonObjectProduct.getString("availability"));
                        bestSeller.setThumbnail(jsonObjectProduct.getString("thumbnail"));
                        try {
                            String cart = jsonObjectProduct.getString("cart");
                            bestSeller.setIsAddedToCart(!cart.equalsIgnoreCase("null") && !cart.equalsIgnoreCase("false"));
                            String wishlist = jsonObjectProduct.getString("wishlist");
                            bestSeller.setIsAddedToWishList(!wishlist.equalsIgnoreCase("null") && !wishlist.equalsIgnoreCase("false"));
                        } catch (JSONException e) {
                            bestSeller.setIsAddedToCart(false);
                            bestSeller.setIsAddedToWishList(false);
                            e.printStackTrace();
                        }
                        products.add(bestSeller);
                    }
                } else {
                    message = jsonResponse.getString("message");
                }
                onPostExecuteBestSellers(success, message, products);
                break;

            case CheckOutCart:
                // Checkout reads message whether or not it succeeded, so a reply without "message"
                // throws; order_number falls back to "" when absent.
                message = jsonResponse.getString("message");
                String orderNumber=jsonResponse.optString("order_number");
                onPostExecuteCheckOut(success,message,orderNumber,ActionType.CheckOutCart);
                break;

            case changeState:
                State state =new State();
                // Every State field uses optString, so missing keys become "" and this branch
                // cannot throw once the body has parsed; the message passed to the hook is always
                // empty.
                state.setRegionId(jsonResponse.optString("region_id"));
                state.setRegion(jsonResponse.optString("region"));
                state.setPaymentMethod(jsonResponse.optString("payment_method"));
                state.setShippingPrice(jsonResponse.optString("shipping_price"));
                state.setShippingTitle(jsonResponse.optString("shipping_title"));
                state.setShippingType(jsonResponse.optString("shipping_type"));

                onPostExecuteChangeState(success,"",state);
                break;

            default:
                // Actions without a case of their own, such as AddReview and the cart and wishlist
                // add and remove calls, arrive here and need a "message" field.
                message = jsonResponse.getString("message");
                onPostExecute(success, message, actionType);
                break;
        }
    }

    public void onPreExecute(final ActionType actionType) {

    }

    /**
     * Maps a failure to the hook for the current action, with null data, or with "" as the order
     * number for checkout; actions without a case go to onPostExecute. Every caller in this class
     * passes false for success.
     */
    private void onPostExecuteError(boolean success, String message, ActionType actionType) {
        switch (actionType) {
            case Categories:
                onPostExecuteCategories(success, message, null);
                break;
            case Category:
                onPostExecuteCategory(success, message, null);
                break;
            case Product:
                onPostExecuteProduct(success, message, null);
                break;
            case Reviews:
                onPostExecuteReviews(success, message, null);
                break;
            case Manufacturers:
                onPostExecuteManufacturers(success, message, null);
                break;
            case MyOrders:
                onPostExecuteOrders(success, message, null);
                break;
            case OrderDetails:
                onPostExecuteOrderDetails(success, message, null);
                break;
            case Search:
                onPostExecuteSearch(success, message, null);
                break;
            case HomeProducts:
                onPostExecuteHomeProducts(success, message, null);
                break;
            case WishList:
                onPostExecuteWishList(success, message, null);
                break;
            case Cart:
                onPostExecuteCart(success, message, null);
                break;
            case CheckOutCart:
                onPostExecuteCheckOut(success, message, "", ActionType.CheckOutCart);
                break;
            case changeState:
                onPostExecuteChangeState(success,message,null);
                break;
            default:
                onPostExecute(success, message, actionType);
                break;
        }
    }

    /**
     * Empty hooks for subclasses to override. When a response parses successfully, success is true.
     * Data arguments can be null when the call comes from onPostExecuteError.
     */
    public void onPostExecuteCategories(boolean success, String message, ArrayList<Category> categories) {

    }

    public void onPostExecuteCategory(boolean success, String message, ArrayList<Product> products) {

    }

    public void onPostExecuteHomeProducts(boolean success, String message, ArrayList<Product> products) {

    }

    public void onPostExecuteProduct(boolean success, String message, Product product) {

    }

    public void onPostExecuteReviews(boolean success, String message, ArrayList<Review> reviews) {

    }

    public void onPostExecuteManufacturers(boolean success, String message, ArrayList<Manufacturer> manufacturers) {

    }

    public void onPostExecuteOrders(boolean success, String message, ArrayList<Order> orders) {

    }

    public void onPostExecuteOrderDetails(boolean success, String message, Order order) {

    }

    public void onPostExecuteSearch(boolean success, String message, ArrayList<Product> products) {

    }

    public void onPostExecuteWishList(boolean success, String message, ArrayList<Product> wishListItems) {

    }

    public void onPostExecuteCart(boolean success, String message, ArrayList<Product> cartItems) {

    }

    public void onPostExecuteBestSellers(boolean success, String message, ArrayList<Product> bestSellers) {

    }

    /**
     * orderNumber is "" both on error and when the reply lacks order_number.
     */
    public void onPostExecuteCheckOut(boolean success, String message, String orderNumber,ActionType actionType) {

    }

    /**
     * state is null only when the call comes from onPostExecuteError.
     */
    public void onPostExecuteChangeState(boolean success,String message,State state){

    }

    /**
     * Receives the replies for actions that have no dedicated hook, together with the action type,
     * so that one override can tell them apart.
     */
    public void onPostExecute(boolean success, String message, ActionType actionType) {

    }

    /**
     * The value stored in actionType picks both the parse branch in getResponseParameters and the
     * hook in onPostExecuteError; constants without a case of their own end in onPostExecute.
     */
    public enum ActionType {
        Categories,
        Category,
        Product,
        Reviews,
        AddReview,
        Manufacturers,
        MyOrders,
        Search,
        OrderDetails,
        HomeProducts,
        WishList,
        AddToWishList,
        RemoveFromWishList,
        Cart,
        AddToCart,
        RemoveFromCart,
        EditCartQuantity,
        CheckOutCart,
        BestSellers,
        changeState
    }

    private String getParamsString(HashMap<String, String> params) {
        String string = "";
        for(Object key : params.keySet().toArray()) {
            string += params.get(""+key);
        }
        return string;
    }

}
