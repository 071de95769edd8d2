package calbelia.safeguard.adclean;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import calbelia.safeguard.MASafeGuard;
import dalvik.system.DexFile;

/** What the ad-clean tests give the app: installed APKs, the phone's notification dump, touches on the dial. */
final class AdKit {
    private AdKit() {
    }

    /** ART's dex reading (native, absent under Robolectric): the class names of the APK's classes*.dex. */
    @Implements(DexFile.class)
    public static class ArtDexFile {
        @RealObject
        private DexFile real;

        @Implementation
        protected Enumeration<String> entries() throws Exception {
            List<String> names = new ArrayList<String>();
            try (ZipFile zip = new ZipFile(real.getName())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.getName().matches("classes\\d*\\.dex")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            names.addAll(classNames(in.readAllBytes()));
                        }
                    }
                }
            }
            return Collections.enumeration(names);
        }

        /** class_defs -> type_ids -> string_ids -> MUTF-8 descriptor "La/b/C;" -> "a.b.C". */
        private static List<String> classNames(byte[] dex) {
            ByteBuffer b = ByteBuffer.wrap(dex).order(ByteOrder.LITTLE_ENDIAN);
            List<String> out = new ArrayList<String>();
            for (int i = 0; i < b.getInt(0x60); i++) {
                int type = b.getInt(b.getInt(0x64) + 32 * i);
                int p = b.getInt(b.getInt(0x3C) + 4 * b.getInt(b.getInt(0x44) + 4 * type));
                while ((b.get(p++) & 0x80) != 0) {
                }
                int e = p;
                while (b.get(e) != 0) {
                    e++;
                }
                String d = new String(dex, p, e - p, StandardCharsets.UTF_8);
                out.add(d.substring(1, d.length() - 1).replace('/', '.'));
            }
            return out;
        }
    }

    /** A dex file whose class_defs are the given classes (no code). */
    static byte[] dex(String... classes) {
        String[] d = new String[classes.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = "L" + classes[i].replace('.', '/') + ";";
        }
        Arrays.sort(d);
        int n = d.length, sids = 0x70, tids = sids + 4 * n, defs = tids + 4 * n, data = defs + 32 * n;
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ByteBuffer b = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++) {
            b.putInt(sids + 4 * i, data + strings.size());
            byte[] s = d[i].getBytes(StandardCharsets.UTF_8);
            strings.write(s.length);
            strings.write(s, 0, s.length);
            strings.write(0);
            b.putInt(tids + 4 * i, i);
            b.putInt(defs + 32 * i, i);
            b.putInt(defs + 32 * i + 4, 1);
            b.putInt(defs + 32 * i + 8, -1);
            b.putInt(defs + 32 * i + 16, -1);
        }
        int size = data + strings.size();
        b.put("dex\n035\0".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0x20, size).putInt(0x24, 0x70).putInt(0x28, 0x12345678);
        b.putInt(0x38, n).putInt(0x3C, sids).putInt(0x40, n).putInt(0x44, tids);
        b.putInt(0x60, n).putInt(0x64, defs).putInt(0x68, strings.size()).putInt(0x6C, data);
        b.position(data);
        b.put(strings.toByteArray());
        return Arrays.copyOf(b.array(), size);
    }

    /** Installs a launcher app whose APK holds the given classes and which requests the permissions. */
    static void install(String pkg, String label, String[] classes, String... permissions) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex(classes));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** What the phone's `dumpsys notification` prints (through the su stand-in), or null for nothing. */
    static void dump(String text) throws Exception {
        File f = new File(new File(System.getenv("SU_STUB_LOG")).getParentFile(), "su-answers/dumpsys_notification");
        if (text == null) {
            f.delete();
            return;
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** One notification as Android 15's `dumpsys notification` lists it. */
    static String record(String pkg, int id, String ticker) {
        return "    NotificationRecord(0x0c3e1a2b: pkg=" + pkg + " user=UserHandle{0} id=" + id + " tag=null importance=3 key=0|"
                + pkg + "|" + id + "|null|10123: Notification(channel=c pri=0 contentView=null vibrate=null sound=null defaults=0x0 flags=0x10 color=0x00000000 vis=PRIVATE))\n"
                + "      uid=10123 userId=0\n      opPkg=" + pkg + "\n      icon=Icon(typ=RESOURCE pkg=" + pkg + " id=0x7f080001)\n"
                + "      flags=AUTO_CANCEL\n      pri=0\n      key=0|" + pkg + "|" + id + "|null|10123\n      notification=\n"
                + "          contentIntent=null\n          when=1700000000000/1700000000000\n          tickerText=" + ticker + "\n";
    }

    /** Taps the dial (ADclean_Bit_View) at its middle button's lower half (scan) or its left button (results). */
    static void tap(ADclean_Bit_View dial, boolean left) {
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap middle = MASafeGuard.getInstance().getBitmapByresID(com.calbelia.CalbeLia.R.drawable.ad_bma);
        Bitmap side = MASafeGuard.getInstance().getBitmapByresID(com.calbelia.CalbeLia.R.drawable.antivirus_report_btn_nomal);
        float cx = dial.getWidth() / 2, cy = dial.getHeight() / 2 + dial.getHeight() / 28;
        float x = left ? cx - side.getWidth() / 2f : cx;
        float y = left ? cy + middle.getHeight() / 2f : cy + middle.getHeight() / 3f;
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the dial's right button (notification ads). */
    static void tapRight(ADclean_Bit_View dial) {
        Bitmap middle = MASafeGuard.getInstance().getBitmapByresID(com.calbelia.CalbeLia.R.drawable.ad_bma);
        Bitmap side = MASafeGuard.getInstance().getBitmapByresID(com.calbelia.CalbeLia.R.drawable.antivirus_report_btn_nomal);
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = dial.getWidth() / 2 + side.getWidth() / 2f, y = dial.getHeight() / 2 + dial.getHeight() / 28 + middle.getHeight() / 2f;
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Waits (at most 20 s) for a background thread of the app to reach what check tells. */
    static void await(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200 && !check.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        if (!check.call()) {
            throw new AssertionError("timed out");
        }
    }
}
