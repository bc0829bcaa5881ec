package com.belnobex.egygamer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh replacement shop server in this JVM, with the store setting
 * pointing the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected ShopServer server;

    @Before
    public void startServer() throws IOException {
        server = ShopServer.start(0);
        System.setProperty("egygamer.store", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Posts a form to the replacement server, as the app's requests do; returns the reply. */
    protected String post(String path, String... keysAndValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/RestAPI/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    protected static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EgyGamer", Context.MODE_PRIVATE);
    }

    /** Registers Sara Adel on the server, as the sign-up screen does. */
    protected void register(String email, String password) throws IOException {
        post("account/register", "firstname", "Sara", "lastname", "Adel", "email", email,
                "password", password, "confirm", password);
    }

    /**
     * Registers a user on the server and signs in as a returning user does: the stored account
     * is signed in again by AccountActivity, which stores the server's reply.
     */
    protected void signIn(String email, String password) throws Exception {
        register(email, password);
        preferences().edit().putBoolean("loggedIn", true).putString("email", email)
                .putString("password", password).commit();
        final ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
        waitFor(() -> controller.get().isFinishing());
    }

    /** Whether some visible TextView under the view shows the text. */
    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
