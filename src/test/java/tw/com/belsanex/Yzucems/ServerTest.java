package tw.com.belsanex.Yzucems;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the replacement server: a fresh server (seeded from
 * stubs/resources/stubdata.json) at the address of the string hjiUrl around each test, nobody signed
 * in to chat, and a way to wait for replies, which Retrofit hands to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected Context context;
    protected StubServer server;
    private HttpServer failing;

    @Before
    public void startServer() {
        context = ApplicationProvider.getApplicationContext();
        server = StubServer.start(URI.create(context.getString(R.string.hjiUrl)).getPort());
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void stopServer() {
        if (failing != null) {
            failing.stop(0);
        } else {
            server.stop();
        }
    }

    /** Replaces the server with one that answers every request with HTTP 500 and no body. */
    protected void answerAllWith500() throws IOException {
        server.stop();
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(context.getString(R.string.hjiUrl)).getPort()), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
    }

    /** Restarts the server at the same address with another seed file on the class path. */
    protected void useSeed(String seedResource) {
        server.stop();
        server = StubServer.start(URI.create(context.getString(R.string.hjiUrl)).getPort(), seedResource);
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the given toast has been shown. */
    protected void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Signs the member in as LoginModel does (preferences only; no chat sign-in). */
    protected void signIn(String memberId) {
        context.getSharedPreferences("Contact", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.isFirstStart), "false")
                .putString(context.getString(R.string.memberId), memberId).commit();
    }
}
