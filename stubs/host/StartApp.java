// Stand-in for the app's host (a phone): the README's start command. It starts the replacement
// server, launches WelcomeActivity under Robolectric from a fresh install, lets the 2-second splash
// pass, prints the screen the app reached and saves a picture of it as target/start-screen.png.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;
import tw.com.belsanex.Yzucems.Main.WelcomeActivity;
import tw.com.belsanex.Yzucems.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StubServer server = StubServer.start(URI.create(welcome.getString(R.string.hjiUrl)).getPort());
        try {
            Intent next = null;
            // On a phone the system would open the screen that WelcomeActivity asks for, but under
            // Robolectric a started activity is only recorded. So this loop polls that record
            // every 100 ms, for at most ten seconds, and then builds that activity itself.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(welcome).getNextStartedActivity();
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("The app reached: " + screen.getSimpleName());

            View view = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/start-screen.png");
        } finally {
            server.stop();
        }
    }
}
