package calbelia.safeguard;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.net.NetworkInfo.*;
import android.os.Environment;
import android.view.View;

import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.*;

/** Test helpers for the jobs that reach the stand-in server: the phone's network and SD card, waiting. */
public final class Net {
    private Net() {
    }

    /** Wi-Fi up (or every network down), and the SD card mounted as on a phone. */
    public static void wifi(boolean up) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowConnectivityManager cm = Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, up, up ? State.CONNECTED : State.DISCONNECTED);
        cm.setActiveNetworkInfo(up ? wifi : null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, State.DISCONNECTED));
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app started, or null. */
    public static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds and shows the activity the intent names, as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the package installer is started; gives its intent. */
    public static Intent installer() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
        if (!"application/vnd.android.package-archive".equals(started[0].getType())) {
            throw new AssertionError(started[0].toString());
        }
        return started[0];
    }

    /** The bytes of the file an install intent names. */
    public static byte[] fileOf(Intent install) throws Exception {
        return Files.readAllBytes(new File(install.getData().getPath()).toPath());
    }

    /** Clicks the view and waits for a dialog or a toast; gives the dialog, or null for a toast. */
    public static Dialog clickForDialog(View view) throws Exception {
        ShadowToast.reset();
        ShadowDialog.reset();
        view.performClick();
        waitFor(() -> toast() != null || ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
