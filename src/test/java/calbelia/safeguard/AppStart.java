package calbelia.safeguard;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): MASafeGuard, then MainActivity through the launcher intent;
 * prints what the screen shows and writes target/screen.png. Not part of the test run. The
 * stand-in server (stubs/com/calbelia/server) runs first, for the requests the app makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        com.calbelia.server.StandInServer.start();
        System.out.println("stand-in server on 127.0.0.1:" + System.getProperty("socksProxyPort"));
        MainActivity activity = AppRun.launch().get();
        System.out.println("=== " + activity.getClass().getName() + " ===");
        System.out.print(AppRun.describe(activity));
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("=== dialog over it ===");
                System.out.print(AppRun.describe(d.getWindow().getDecorView()));
            }
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File png = new File(System.getProperty("screen.png", "target/screen.png"));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to " + png.getAbsolutePath());
    }
}
