/*
 * Each test gets a server started on port 0, so the system picks a free port. The app's two base
 * URLs are set as system properties before any activity reads them, and the test's own Retrofit
 * client uses that URL and the Gson converter to inspect what the server stored.
 */
package com.quaremex.palabracorrecta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quaremex.palabracorrecta.ui.API;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import server.StandInServer;

/**
 * Starts the stand-in server for each test, points the app's servers at it, and gives the test
 * the same calls to ask the server what it holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected StandInServer server;
    protected API api;

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start(0);
        String url = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("api.posts", url);
        System.setProperty("api.users", url);
        api = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build().create(API.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 500 rounds of 10 ms, about five seconds plus looper work. The final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
