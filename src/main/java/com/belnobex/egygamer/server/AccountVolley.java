/*
 * Sends the app's account requests (login, registration, password and profile changes, addresses,
 * state and country lists) over Volley and hands each parsed result to an overridable callback.
 * Every public request method fills the shared params map, sets actionType and calls
 * requestAction. That method calls the onPreExecute hook and queues a form-encoded StringRequest
 * with a 5-second timeout. ResponseListeners passes each body, or a usable error body or cached
 * copy, to getResponseParameters, which picks the callback from actionType. params, actionType and
 * methodUrl are per-instance fields read when the response arrives, so each instance should carry
 * only one request at a time; a second call before the first reply would relabel that reply.
 */
package com.belnobex.egygamer.server;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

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

public class AccountVolley {

    /**
     * Selects how getResponseParameters and onPostExecuteError route a response; getStates is the
     * value set by getStats.
     */
    public enum ActionType {
        ResetPassword,
        Register,
        logIn,
        changePassword,
        changeUserDetails,
        addAddress,
        changeAddress,
        getStates,
        getcountry

    }

    private final String url = Constants.getApiUrl();
    /**
     * Rebuilt by each request method. The StringRequest reads this field through getParams when
     * Volley builds the body after requestAction returns, and the listeners pass it to the log.
     */
    HashMap<String, String> params;
    public ActionType actionType;
    /**
     * The URL of the most recent request, kept as the cache key for getFromCache.
     */
    String methodUrl;

    //================= LogIn REQUEST
    public void logIn(String email, String password) {
        params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        actionType = ActionType.logIn;
        // Login responses are not cached, so a failed login is never answered with an earlier
        // stored success.
        requestAction(Request.Method.POST, url + "account/login", false);
    }

    // ============== Register REQUEST
    public void register(String firstname, String lastname, String email, String password, String confirm) {
        params = new HashMap<>();
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        params.put("email", email);
        params.put("password", password);
        params.put("confirm", confirm);
        actionType = ActionType.Register;
        requestAction(Request.Method.POST, url + "account/register", false);
    }

    // ============== ResetPassword REQUEST
    public void resetPassword(String email) {
        params = new HashMap<>();
        params.put("email", email);
        actionType = ActionType.ResetPassword;
        requestAction(Request.Method.POST, url + "account/reset-password", false);
    }

    // ============== ChangePassword REQUEST
    public void changePassword(String email, String password, String newPassword, String confirm) {
        params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("newpassword", newPassword);
        params.put("confirm", confirm);
        actionType = ActionType.changePassword;
        requestAction(Request.Method.POST, url + "account/change-password", false);
    }

    // ============== ChangeUserDetails REQUEST
    public void changeUserDetails(String userID, String firstName, String middleName, String lastName, String email) {
        params = new HashMap<>();
        // This endpoint takes the user under key "id", while the address endpoints below use
        // "userID".
        params.put("id", userID);
        params.put("firstName", firstName);
        params.put("middleName", middleName);
        params.put("lastName", lastName);
        params.put("email", email);
        actionType = ActionType.changeUserDetails;
        requestAction(Request.Method.POST, url + "account/update-account", false);
    }


    // ============== add address REQUEST
    public void addAddress(String userID, String telephone, String postcode, String address, String city, String statename) {
        Log.d("ADD Address", " YES 'IM");
        params = new HashMap<>();
        params.put("userID", userID);
        params.put("telephone", telephone);
        params.put("postcode", postcode);
        params.put("address", address);
        params.put("city", city);
        // The state name is sent under the key "region".
        params.put("region", statename);
        actionType = ActionType.addAddress;
        // There is no addAddress case in getResponseParameters, so its result reaches the generic
        // onPostExecute with the server's message.
        requestAction(Request.Method.POST, url + "customer/add_address", false);
    }

    // ============== change address REQUEST
    public void changeAddress(String userID, String telephone, String postcode, String address, String city, String statename) {
        Log.d("Change Address", " YES 'IM");
        params = new HashMap<>();
        params.put("userID", userID);
        params.put("telephone", telephone);
        params.put("postcode", postcode);
        params.put("address", address);
        params.put("city", city);
        params.put("region", statename);
        actionType = ActionType.changeAddress;
        requestAction(Request.Method.POST, url + "customer/change_address", false);
    }

    /**
     * Chooses the states path from the SIM country code: any code containing "us" requests
     * "stats/us", and every other value, including "" or "gb", requests "stats/eg".
     */
    public void getStats(Context context) {
        params = new HashMap<>();
        actionType = ActionType.getStates;

        String cc ;
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telephony.getSimCountryIso();

        if (countryCode.contains("us")){
            cc ="us";
        }else {
            cc="eg";
        }
        // This is the only request in this class sent with caching enabled, so getFromCache can
        // answer it when the network call fails.
        requestAction(Request.Method.GET, url + "stats/"+cc, true);
    }

    public void getcountry(Context context) {
        params = new HashMap<>();
        actionType = ActionType.getcountry;
        // This URL is absolute rather than built from Constants.getApiUrl. getResponseParameters
        // has no getcountry case, so a successful reply goes to onPostExecute, and only failures
        // reach onPostExecutecountry.
        requestAction(Request.Method.GET, "http://www.store.example/RestAPI/country_lists",  false);

    }


    // ============= Request Action
    private void requestAction(int requestMethod, String methodUrl, boolean shouldCache) {
        // The hook is called synchronously before the request is queued, so a subclass can show
        // progress before any response callback can run.
        onPreExecute(actionType);
        StringRequest stringRequest = new StringRequest(requestMethod, methodUrl, new ResponseListeners(), new ResponseListeners()) {
            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };
        // Allows 5000 ms for the first attempt and uses Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        stringRequest.setShouldCache(shouldCache);
        // The URL is stored and also passed as the queue tag, so requests can be found or
        // cancelled by URL.
        this.methodUrl = methodUrl;
        EgyGamerApplication.getInstance().addToRequestQueue(stringRequest, methodUrl);
    }

    /**
     * Returns the cached body for methodUrl decoded as UTF-8, or null when no entry exists.
     */
    private String getFromCache() {
        String data = null;
        Cache cache = EgyGamerApplication.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(methodUrl);
        if (entry != null) {
            try {
                data = new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    // ============= GET RESPONSE FROM SERVER
    private void getResponseParameters(String response) throws JSONException {
        JSONObject jsonObject;

        // The states endpoint answers with a JSON array. It is then represented by an empty
        // object, so the "error" flag is absent and the response counts as a success.
        if (response.startsWith("{")) {

            jsonObject = new JSONObject(response);

        } else {
            jsonObject = new JSONObject();
            // Throws if the response is neither an object nor an array
            new JSONArray(response);

        }

        // A missing "error" key counts as success: {"message":"ok"} gives status true, while
        // {"error":true,"message":"x"} gives status false.
        boolean status = !jsonObject.optBoolean("error", false);
        String message;
        ArrayList<BaseItem> items;
        switch (actionType) {

            case getStates:
                items = new ArrayList<>();
                if (status) {
                    message = "";
                    // The body is parsed again as an array. A success reply that is an object
                    // makes this throw, and onResponse then turns the exception into
                    // onPostExecuteStats with a null list.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonStates = jsonArray.getJSONObject(i);
                        BaseItem baseItem = new BaseItem();
                        // Each region's region_id becomes the item id, and its name fills both the
                        // name and the public name.
                        baseItem.setId(jsonStates.getString("region_id"));
                        baseItem.setName(jsonStates.getString("name"));
                        baseItem.setPublicname(jsonStates.getString("name"));
                        items.add(baseItem);
                    }
                } else {
                    message = jsonObject.getString("message");
                }
                onPostExecuteStats(status, message, actionType, items);
                break;
            case logIn: {
                User user = new User();
                if (status) {
                    message = "Successful Log In";
                    // Every login field is read with getString, so any missing key throws.
                    // onResponse then reports the failure through onPostExecuteLogIn with an empty
                    // User.
                    user.setId(jsonObject.getString("id"));
                    user.setPrefix(jsonObject.getString("prefix"));
                    user.setFullName(jsonObject.getString("fullName"));
                    user.setFirstName(jsonObject.getString("firstName"));
                    user.setMiddleName(jsonObject.getString("middleName"));
                    user.setLastName(jsonObject.getString("lastName"));
                    user.setRegisterDate(jsonObject.getString("registerDate"));
                    user.setGender(jsonObject.getString("gender"));
                    user.setBillingID(jsonObject.getString("billingID"));
                    user.setShippingID(jsonObject.getString("shippingID"));
                    user.setDateOfBirth(jsonObject.getString("dateOfBirth"));
                    user.setDefaultBillingAddress(new Address(jsonObject.getString("defaultBillingAddress")));
                    user.setDefaultShippingAddress(new Address(jsonObject.getString("defaultShippingAddress")));
                } else {
                    message = jsonObject.getString("message");
                }
                onPostExecuteLogIn(status, message, user);
                break;
            }
            case changeAddress: {
                // Both addresses and the message are read whatever the status, so even an error
                // reply must include all three keys or it ends in the exception path.
                message = jsonObject.getString("message");
                User theUser = new User();

                theUser.setDefaultBillingAddress(new Address(jsonObject.getString("defaultBillingAddress")));
                theUser.setDefaultShippingAddress(new Address(jsonObject.getString("defaultShippingAddress")));

                onPostExecuteChangeAddress(status, message, theUser);
                break;
            }
            default:
                // All remaining actions need only "message"; a reply without it throws and goes to
                // onPostExecuteError.
                message = jsonObject.getString("message");
                onPostExecute(status, message, actionType);
                break;
        }
    }

    public void onPreExecute(ActionType actionType) {

    }

    /**
     * Routes a failure to the same callback a success of that action would reach, with an empty
     * User or a null list, so subclasses handle both outcomes in one place. changeAddress failures
     * fall to the generic onPostExecute.
     */
    private void onPostExecuteError(boolean status, String message, ActionType actionType) {
        switch (actionType) {
            case logIn:
                onPostExecuteLogIn(status, message, new User());
                break;
            case getStates:
                onPostExecuteStats(status, message, actionType, null);
                break;

            case getcountry:
                onPostExecutecountry(status, message, actionType, null);
                break;

            default:
                onPostExecute(status, message, actionType);
                break;
        }
    }

    /**
     * These hooks do nothing here; subclasses override the ones for the actions they send. Volley
     * delivers responses on the main thread, so overrides may update views.
     */
    public void onPostExecuteLogIn(boolean status, String message, User user) {

    }

    public void onPostExecute(boolean status, String message, ActionType actionType) {

    }

    public void onPostExecuteStats(boolean status, String message, ActionType actionType, ArrayList<BaseItem> states) {

    }

    public void onPostExecuteChangeAddress(boolean status, String message, User user) {

    }

    public void onPostExecuteAddAddress(boolean status, String message, User user) {

    }

    public void onPostExecutecountry(boolean status, String message, ActionType actionType, ArrayList<BaseItem> states) {

    }

    /**
     * Joins the parameter values with no separators, in HashMap key order: email "a" and password
     * "b" give "ab" or "ba".
     */
    private String getParamsString(HashMap<String, String> params) {
        String paramBuilder = "";
        Object[] keys = params.keySet().toArray();
        for (Object key : keys) {
            paramBuilder += params.get(key + "");
        }
        return paramBuilder;
    }

    private class ResponseListeners implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            Constants.logResponse(actionType.name(), response, params);
            try {
                getResponseParameters(response);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body is reported with the exception's text as the message.
                onPostExecuteError(false, "" + e, actionType);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Constants.logResponse(actionType.name(), "" + error, params);
            error.printStackTrace();
            // A cached body, which only getStats can produce, is handled exactly like a fresh
            // response, so callbacks cannot tell offline data from live data.
            String response = getFromCache();
            if (response != null) {
                onResponse(response);
            } else if (error instanceof TimeoutError) {
                onPostExecuteError(false, "No Internet connection", actionType);
            } else if (error instanceof NoConnectionError && error.networkResponse == null) {
                onPostExecuteError(false, "No internet connection", actionType);
            } else if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.data.length > 0 && error.networkResponse.statusCode != 500) {
                try {
                    response = new String(error.networkResponse.data);
                    getResponseParameters(response);
                } catch (JSONException e) {
                    onPostExecuteError(false, "An unexpected error occured please try again later", actionType);
                }

            } else
                onPostExecuteError(false, "An unexpected error occured please try again later", actionType);
        }
    }
}
