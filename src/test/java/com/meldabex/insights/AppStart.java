package com.meldabex.insights;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meldabex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command: starts the app from its launcher against the stand-in backend and shows the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // a returning user: the first run's onboarding is done
        RuntimeEnvironment.getApplication().getSharedPreferences("userFile", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        StubServer server = StubServer.start(StubServer.settingsPort());
        try {
            // Follows the launcher's chain of screens for up to 60 s.
            Activity screen = AppDriver.follow(AppDriver.launch(BootStrapActivity.class), 60000);
            // Waits 3 s more on the looper, so late loads are drawn before the screenshot.
            AppDriver.waitFor(() -> false, 3000);
            System.out.println("Screen reached: " + screen.getClass().getName());
            System.out.println(AppDriver.visibleText(screen));

            View root = screen.getWindow().getDecorView();
            // The size comes from the laid-out decor view. With w360dp-h640dp-xhdpi (2 px per dp),
            // the screen is 720 × 1280 px.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/start.png");
            // Creates target/screens if it is missing; otherwise opening the file fails.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
            assertNotNull(screen);
        } finally {
            // Stopped even when the test fails, so the port is free for the next test.
            server.stop();
        }
    }
}
