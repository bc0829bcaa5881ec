// Stands in for the shop's REST server (https://www.store.example/RestAPI/... and /mobile_city.php), which cannot be
// had: a small working replacement on the JDK's HTTP server. The catalogue comes from stubs/server/data/catalog.json;
// accounts, addresses, carts, wish lists, reviews and orders live in memory, fresh for every start.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement shop server. Every reply is HTTP 200 with JSON computed from the request and the in-memory state;
 * failures are {"error": true, "message": ...}. Requests are handled one at a time on the server's own thread.
 */
public class ShopServer implements HttpHandler {

    private static final File DATA = new File("stubs/server/data/catalog.json");
    private static final File IMAGES = new File("stubs/server/images");

    private final HttpServer server;
    private final JSONObject catalog;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, Integer> sold = new HashMap<>();
    private final Map<String, JSONArray> reviews = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private int addressCount;
    /** Host header of the request being answered, for this server's own image addresses. */
    private String host;

    /** A shop account with its default address (billing and shipping), cart, wish list and orders. */
    private static class User {
        String id, email, password, firstName, middleName = "", lastName, registerDate;
        JSONObject address;
        final Map<String, Integer> cart = new LinkedHashMap<>();
        final Set<String> wishList = new LinkedHashSet<>();
        final List<JSONObject> orders = new ArrayList<>();

        String fullName() {
            return (firstName + " " + middleName + " " + lastName).replaceAll("\\s+", " ").trim();
        }
    }

    private ShopServer(int port) throws IOException {
        try {
            catalog = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
            JSONArray list = catalog.getJSONArray("products");
            for (int i = 0; i < list.length(); i++) {
                JSONObject product = list.getJSONObject(i);
                products.put(product.getString("id"), product);
                sold.put(product.getString("id"), product.optInt("sold"));
            }
            JSONArray countries = catalog.getJSONArray("countries");
            for (int i = 0; i < countries.length(); i++) {
                JSONArray regions = countries.getJSONObject(i).getJSONArray("regions");
                for (int j = 0; j < regions.length(); j++) {
                    regions.getJSONObject(j).put("country", countries.getJSONObject(i).getString("name"));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Shop server at http://127.0.0.1:" + shop.getPort() + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        host = exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/images/")) {
            File file = new File(IMAGES, new File(path).getName());
            if (file.isFile()) {
                send(exchange, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
            return;
        }
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        String reply;
        try {
            reply = path.equals("/mobile_city.php") ? cities(form)
                    : path.startsWith("/RestAPI/") ? api(path.substring(9), form) : null;
            if (reply == null) {
                reply = error("Unknown request " + path);
            }
        } catch (Exception e) {
            reply = "{\"error\":true,\"message\":" + JSONObject.quote("" + e) + "}";
        }
        send(exchange, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private String api(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "account/login": return login(form);
            case "account/register": return register(form);
            case "account/reset-password": return resetPassword(form);
            case "account/change-password": return changePassword(form);
            case "account/update-account": return updateAccount(form);
            case "customer/add_address": return saveAddress(form, false);
            case "customer/change_address": return saveAddress(form, true);
            case "country_lists": return countries();
            case "categories": return reply(false, "").put("categories", catalog.getJSONArray("categories")).toString();
            case "manufacturer": return reply(false, "").put("manufacturers", catalog.getJSONArray("manufacturers")).toString();
            case "product/reviews": return addReview(form);
            case "search/advanced": return search(form);
            case "wishlist/add": return addToWishList(form);
            case "cart/add": return addToCart(form);
            case "cart/delete": return removeFromCart(form);
            case "checkout/change-state": return changeState(form);
            case "checkout-api": return checkOut(form);
        }
        String[] s = Arrays.copyOf(path.split("/", -1), 4);
        for (int i = 0; i < s.length; i++) {
            s[i] = s[i] == null ? "" : s[i];
        }
        switch (s[0]) {
            case "stats": return regions(s[1]);
            case "category": return productList(subCategory(s[1]), s[2]);
            case "home": return productList(first(new ArrayList<>(products.values()), s[2]), s[3]);
            case "bestsellers": return productList(first(bestSellers(), s[1]), s[2]);
            case "product": return product(s[1], s[2]);
            case "products": return reviews(s[2]);
            case "wishlist": return s[1].equals("delete") ? removeFromWishList(s[2], s[3]) : wishList(s[1]);
            case "cart": return cart(s[1]);
            case "orders": return orders(s[1]);
            case "order": return order(s[1]);
        }
        return null;
    }

    // ============== Accounts

    private String login(Map<String, String> form) throws JSONException {
        User user = byEmail(get(form, "email"));
        if (user == null || !user.password.equals(get(form, "password"))) {
            return error("Invalid login or password.");
        }
        Object address = user.address == null ? Boolean.FALSE : user.address;
        String addressId = user.address == null ? "" : user.address.getString("id");
        return reply(false, "").put("id", user.id).put("prefix", "").put("fullName", user.fullName())
                .put("firstName", user.firstName).put("middleName", user.middleName).put("lastName", user.lastName)
                .put("email", user.email).put("registerDate", user.registerDate).put("gender", "")
                .put("dateOfBirth", "").put("billingID", addressId).put("shippingID", addressId)
                .put("defaultBillingAddress", address).put("defaultShippingAddress", address).toString();
    }

    private String register(Map<String, String> form) throws JSONException {
        String email = get(form, "email").trim();
        String password = get(form, "password");
        if (get(form, "firstname").trim().isEmpty() || get(form, "lastname").trim().isEmpty() || email.isEmpty()
                || password.isEmpty()) {
            return error("Please fill in all the required fields.");
        }
        if (byEmail(email) != null) {
            return error("There is already an account with this email address.");
        }
        if (!password.equals(get(form, "confirm"))) {
            return error("Please make sure your passwords match.");
        }
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.email = email;
        user.password = password;
        user.firstName = get(form, "firstname").trim();
        user.lastName = get(form, "lastname").trim();
        user.registerDate = now();
        users.put(user.id, user);
        return message("Thank you for registering.");
    }

    private String resetPassword(Map<String, String> form) throws JSONException {
        User user = byEmail(get(form, "email"));
        if (user == null) {
            return error("There is no account with this email address.");
        }
        return message("A link to reset your password has been sent to " + user.email + ".");
    }

    private String changePassword(Map<String, String> form) throws JSONException {
        User user = byEmail(get(form, "email"));
        if (user == null || !user.password.equals(get(form, "password"))) {
            return error("The current password is incorrect.");
        }
        String password = get(form, "newpassword");
        if (password.isEmpty() || !password.equals(get(form, "confirm"))) {
            return error("Please make sure your passwords match.");
        }
        user.password = password;
        return message("Your password has been changed.");
    }

    private String updateAccount(Map<String, String> form) throws JSONException {
        User user = users.get(get(form, "id"));
        String email = get(form, "email").trim();
        User owner = byEmail(email);
        if (user == null) {
            return error("Please sign in first.");
        }
        if (get(form, "firstName").trim().isEmpty() || get(form, "lastName").trim().isEmpty() || email.isEmpty()) {
            return error("Please fill in all the required fields.");
        }
        if (owner != null && owner != user) {
            return error("There is already an account with this email address.");
        }
        user.firstName = get(form, "firstName").trim();
        user.middleName = get(form, "middleName").trim();
        user.lastName = get(form, "lastName").trim();
        user.email = email;
        return message("The account information has been saved.");
    }

    /** add_address gives the user a new default address; change_address edits it in place, keeping its id. */
    private String saveAddress(Map<String, String> form, boolean change) throws JSONException {
        User user = users.get(get(form, "userID"));
        JSONObject region = region(get(form, "region"));
        String message;
        boolean failed = true;
        if (user == null) {
            message = "Please sign in first.";
        } else if (region == null) {
            message = "Please choose your region.";
        } else if (get(form, "address").trim().isEmpty() || get(form, "city").trim().isEmpty()
                || get(form, "postcode").trim().isEmpty()) {
            message = "Please fill in the address, city and postcode.";
        } else {
            if (!change || user.address == null) {
                user.address = new JSONObject().put("id", String.valueOf(++addressCount));
            }
            user.address.put("street", get(form, "address").trim()).put("city", get(form, "city").trim())
                    .put("region", region.getString("name")).put("region_id", region.getString("region_id"))
                    .put("postcode", get(form, "postcode").trim()).put("telephone", get(form, "telephone").trim())
                    .put("country", region.getString("country"));
            message = change ? "The address has been saved." : "The address has been added.";
            failed = false;
        }
        Object address = user == null || user.address == null ? Boolean.FALSE : user.address;
        return reply(failed, message).put("defaultBillingAddress", address).put("defaultShippingAddress", address)
                .toString();
    }

    // ============== Places

    private String countries() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray countries = catalog.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONObject country = countries.getJSONObject(i);
            list.put(new JSONObject().put("country_id", country.getString("country_id"))
                    .put("name", country.getString("name")));
        }
        return new JSONObject().put("selected", catalog.getString("country")).put("list", list).toString();
    }

    /** stats/{cc}: a top-level array of the country's regions. */
    private String regions(String countryId) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray countries = catalog.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            if (countries.getJSONObject(i).getString("country_id").equalsIgnoreCase(countryId)) {
                JSONArray regions = countries.getJSONObject(i).getJSONArray("regions");
                for (int j = 0; j < regions.length(); j++) {
                    list.put(new JSONObject().put("region_id", regions.getJSONObject(j).getInt("region_id"))
                            .put("name", regions.getJSONObject(j).getString("name")));
                }
                return list.toString();
            }
        }
        return error("Unknown country " + countryId + ".");
    }

    /**
     * mobile_city.php: error "true" when the region has no city list. The region alone is looked
     * up, as the app may send the country as "null".
     */
    private String cities(Map<String, String> form) throws JSONException {
        JSONObject region = region(get(form, "state"));
        JSONArray cities = region == null ? new JSONArray() : region.getJSONArray("cities");
        JSONArray list = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            list.put(new JSONObject().put("Cityname", cities.getString(i)));
        }
        return new JSONObject().put("error", list.length() == 0 ? "true" : "false").put("citylist", list).toString();
    }

    /** The region whose id or name is value, in any country (region ids are unique). */
    private JSONObject region(String value) throws JSONException {
        JSONArray countries = catalog.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONArray regions = countries.getJSONObject(i).getJSONArray("regions");
            for (int j = 0; j < regions.length(); j++) {
                JSONObject region = regions.getJSONObject(j);
                if (region.getString("region_id").equals(value.trim())
                        || region.getString("name").equalsIgnoreCase(value.trim())) {
                    return region;
                }
            }
        }
        return null;
    }

    // ============== Catalogue

    private List<JSONObject> subCategory(String id) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject product : products.values()) {
            if (product.getString("subCategory").equals(id)) {
                list.add(product);
            }
        }
        return list;
    }

    private List<JSONObject> bestSellers() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject product : products.values()) {
            if (sold.get(product.optString("id")) > 0) {
                list.add(product);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return sold.get(b.optString("id")) - sold.get(a.optString("id"));
            }
        });
        return list;
    }

    private static List<JSONObject> first(List<JSONObject> list, String count) {
        return list.subList(0, Math.min(list.size(), Integer.parseInt(count)));
    }

    /** Lists carry no per-product cart or wish-list state, so both flags are false. */
    private String productList(List<JSONObject> list, String userId) throws JSONException {
        User user = users.get(userId);
        JSONArray items = new JSONArray();
        for (JSONObject product : list) {
            String id = product.getString("id");
            items.put(item(product).put("cart", user != null && user.cart.containsKey(id))
                    .put("wishlist", user != null && user.wishList.contains(id)));
        }
        return new JSONObject().put("products", items).toString();
    }

    private JSONObject item(JSONObject product) throws JSONException {
        JSONArray images = new JSONArray();
        JSONArray names = product.getJSONArray("images");
        for (int i = 0; i < names.length(); i++) {
            images.put("http://" + host + "/images/" + names.getString(i));
        }
        return new JSONObject().put("id", product.getString("id")).put("title", product.getString("title"))
                .put("sku", product.getString("sku")).put("regularPrice", product.getString("regularPrice"))
                .put("availability", product.getString("availability")).put("thumbnail", images.getString(0))
                .put("images", images);
    }

    private String product(String id, String userId) throws JSONException {
        JSONObject product = products.get(id);
        if (product == null) {
            return error("The product does not exist.");
        }
        User user = users.get(userId);
        return item(product).put("smallDescription", product.getString("smallDescription"))
                .put("longDescription", product.getString("longDescription"))
                .put("specialPrice", product.has("specialPrice") ? product.get("specialPrice") : JSONObject.NULL)
                .put("url", "http://" + host + "/" + product.getString("url"))
                .put("preorderdate", product.optString("preorderdate"))
                .put("manufacturer", product.getString("manufacturer"))
                .put("cart", user != null && user.cart.containsKey(id))
                .put("wishlist", user != null && user.wishList.contains(id)).toString();
    }

    private String reviews(String id) throws JSONException {
        if (!products.containsKey(id)) {
            return error("The product does not exist.");
        }
        JSONArray list = reviews.get(id);
        return new JSONObject().put("reviews", list == null ? new JSONArray() : list).toString();
    }

    private String addReview(Map<String, String> form) throws JSONException {
        String id = get(form, "id");
        if (!products.containsKey(id)) {
            return error("The product does not exist.");
        }
        if (get(form, "name").trim().isEmpty() || get(form, "title").trim().isEmpty()
                || get(form, "body").trim().isEmpty()) {
            return error("Please fill in the nickname, title and review.");
        }
        if (!reviews.containsKey(id)) {
            reviews.put(id, new JSONArray());
        }
        reviews.get(id).put(new JSONObject().put("created_at", now()).put("nickname", get(form, "name").trim())
                .put("title", get(form, "title").trim()).put("body", get(form, "body").trim()));
        return message("Your review has been added.");
    }

    /** All title words, SKU part, price range (effective price) and manufacturer name must match. */
    private String search(Map<String, String> form) throws JSONException {
        String sku = get(form, "sku").trim().toLowerCase(Locale.US);
        String from = get(form, "pricefrom").trim();
        String to = get(form, "priceto").trim();
        String maker = get(form, "manufacture").trim();
        JSONArray results = new JSONArray();
        for (JSONObject product : products.values()) {
            boolean match = product.getString("sku").toLowerCase(Locale.US).contains(sku)
                    && (maker.isEmpty() || maker.equalsIgnoreCase(product.getString("manufacturer")))
                    && (from.isEmpty() || price(product) >= amount(from))
                    && (to.isEmpty() || price(product) <= amount(to));
            for (String word : get(form, "title").trim().toLowerCase(Locale.US).split("\\s+")) {
                match &= product.getString("title").toLowerCase(Locale.US).contains(word);
            }
            if (match) {
                results.put(item(product));
            }
        }
        return new JSONObject().put("results", results).toString();
    }

    // ============== Wish list and cart

    private String wishList(String userId) throws JSONException {
        JSONArray items = new JSONArray();
        User user = users.get(userId);
        if (user != null) {
            for (String id : user.wishList) {
                items.put(item(products.get(id)).put("qty", 1));
            }
        }
        return new JSONObject().put("products", items).toString();
    }

    private String addToWishList(Map<String, String> form) throws JSONException {
        User user = users.get(get(form, "id"));
        JSONObject product = products.get(get(form, "product"));
        if (user == null) {
            return error("Please sign in first.");
        }
        if (product == null) {
            return error("The product does not exist.");
        }
        user.wishList.add(product.getString("id"));
        return message(product.getString("title") + " has been added to your wish list.");
    }

    private String removeFromWishList(String productId, String userId) throws JSONException {
        User user = users.get(userId);
        if (user == null) {
            return error("Please sign in first.");
        }
        if (!user.wishList.remove(productId)) {
            return error("The product is not in your wish list.");
        }
        return message(products.get(productId).getString("title") + " has been removed from your wish list.");
    }

    /** Cart lines carry the price the line is charged at (the special price where there is one). */
    private String cart(String userId) throws JSONException {
        JSONArray items = new JSONArray();
        User user = users.get(userId);
        if (user != null) {
            for (Map.Entry<String, Integer> line : user.cart.entrySet()) {
                JSONObject product = products.get(line.getKey());
                items.put(item(product).put("regularPrice", money(price(product))).put("qty", line.getValue()));
            }
        }
        return new JSONObject().put("products", items).toString();
    }

    /** A product already in the cart grows by qty. */
    private String addToCart(Map<String, String> form) throws JSONException {
        User user = users.get(get(form, "id"));
        JSONObject product = products.get(get(form, "product"));
        String qty = get(form, "qty").trim();
        if (user == null) {
            return error("Please sign in first.");
        }
        if (product == null) {
            return error("The product does not exist.");
        }
        if (!qty.matches("\\d{1,4}") || Integer.parseInt(qty) < 1) {
            return error("Please enter a valid quantity.");
        }
        Integer old = user.cart.get(product.getString("id"));
        user.cart.put(product.getString("id"), (old == null ? 0 : old) + Integer.parseInt(qty));
        return message(product.getString("title") + " has been added to your shopping cart.");
    }

    private String removeFromCart(Map<String, String> form) throws JSONException {
        User user = users.get(get(form, "id"));
        String id = get(form, "product");
        if (user == null) {
            return error("Please sign in first.");
        }
        if (user.cart.remove(id) == null) {
            return error("The product is not in your shopping cart.");
        }
        return message(products.get(id).getString("title") + " has been removed from your shopping cart.");
    }

    // ============== Checkout and orders

    /** The shipping quote of the region. */
    private String changeState(Map<String, String> form) throws JSONException {
        JSONObject region = region(get(form, "region_id"));
        if (region == null) {
            return error("Please choose your region.");
        }
        return reply(false, "").put("region_id", region.getString("region_id")).put("region", region.getString("name"))
                .put("payment_method", catalog.getString("paymentMethod"))
                .put("shipping_price", region.getString("shipping_price"))
                .put("shipping_title", region.getString("shipping_title"))
                .put("shipping_type", region.getString("shipping_type")).toString();
    }

    /**
     * Turns the user's cart into an order to the user's default address, shipped at the rate of the region given
     * (or else the address's region), and empties the cart.
     */
    private String checkOut(Map<String, String> form) throws JSONException {
        User user = users.get(get(form, "userID"));
        if (user == null) {
            return error("Please sign in first.");
        }
        if (user.cart.isEmpty()) {
            return error("Your shopping cart is empty.");
        }
        if (user.address == null) {
            return error("Please add your shipping address first.");
        }
        JSONObject region = region(get(form, "state/province"));
        if (region == null) {
            region = region(user.address.getString("region_id"));
        }
        JSONArray items = new JSONArray();
        double subTotal = 0;
        for (Map.Entry<String, Integer> line : user.cart.entrySet()) {
            JSONObject product = products.get(line.getKey());
            subTotal += price(product) * line.getValue();
            items.put(new JSONObject().put("id", line.getKey()).put("title", product.getString("title"))
                    .put("price", money(price(product))).put("qty", line.getValue()));
            sold.put(line.getKey(), sold.get(line.getKey()) + line.getValue());
        }
        double shipping = amount(region.getString("shipping_price"));
        JSONObject address = new JSONObject().put("name", user.fullName())
                .put("street", user.address.getString("street"))
                .put("address", user.address.getString("city") + ", " + region.getString("name") + " "
                        + user.address.getString("postcode"))
                .put("country", region.getString("country"));
        String id = String.valueOf(100000001 + orders.size());
        JSONObject order = new JSONObject().put("id", id).put("date", now()).put("status", "Pending")
                .put("shipto", user.fullName()).put("total", money(subTotal + shipping))
                .put("shippingAddress", address).put("billingAddress", address)
                .put("shippingMethod", region.getString("shipping_type") + " - " + region.getString("shipping_title"))
                .put("paymentMethod", catalog.getString("paymentMethod")).put("items", items)
                .put("subTotal", money(subTotal)).put("shippingHandling", money(shipping))
                .put("grandTotal", money(subTotal + shipping));
        orders.put(id, order);
        user.orders.add(0, order);
        user.cart.clear();
        return reply(false, "Thank you for your order.").put("order_number", id).toString();
    }

    private String orders(String userId) throws JSONException {
        JSONArray list = new JSONArray();
        User user = users.get(userId);
        if (user != null) {
            for (JSONObject order : user.orders) {
                list.put(new JSONObject().put("id", order.getString("id")).put("date", order.getString("date"))
                        .put("shipto", order.getString("shipto")).put("status", order.getString("status"))
                        .put("total", order.getString("total")));
            }
        }
        return new JSONObject().put("orders", list).toString();
    }

    private String order(String id) throws JSONException {
        JSONObject order = orders.get(id);
        return order == null ? error("The order does not exist.") : order.toString();
    }

    // ============== Helpers

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    /** The price a product is sold at: the special price where there is one. */
    private static double price(JSONObject product) throws JSONException {
        return amount(product.has("specialPrice") ? product.getString("specialPrice") : product.getString("regularPrice"));
    }

    /** "350 EGP" -> 350. */
    private static double amount(String text) {
        return Double.parseDouble(text.replaceAll("(?i)egp", "").trim());
    }

    private static String money(double value) {
        return (value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value))
                + " EGP";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String get(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject reply(boolean error, String message) throws JSONException {
        return new JSONObject().put("error", error).put("message", message);
    }

    private static String message(String message) throws JSONException {
        return reply(false, message).toString();
    }

    private static String error(String message) throws JSONException {
        return reply(true, message).toString();
    }

    /** Decodes an application/x-www-form-urlencoded text (keys too) into form. */
    private static void parse(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
