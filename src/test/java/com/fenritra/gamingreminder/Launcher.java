package com.fenritra.gamingreminder;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenritra.gamingreminder.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.algolia.SearchServer;

/**
 * The start command (README): Robolectric is the app's host here. This does the host's part: it
 * loads the stand-ins' sample data, starts the local search server, starts MainActivity as the
 * launcher icon does and writes what it shows to target/screenshot-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        System.setProperty("firebase.firestore.data", "stubs/data/firestore.json");
        System.setProperty("firebase.database.data", "stubs/data/database.json");
        SearchServer searchServer = SearchServer.start(new File("stubs/data/algolia.json"));
        System.setProperty("algolia.hosts", searchServer.host());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot-home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        searchServer.stop();
    }
}
