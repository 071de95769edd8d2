package calbelia.safeguard.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.tencent.tmsecure.module.permission.PermissionRequestInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import calbelia.safeguard.AppRun;

/** The permission manager as the user reaches it, and the SDK's side of it, for the tests. */
final class PermissionRun {
    private PermissionRun() {
    }

    /** An installed app with the permissions it requests. */
    static void install(String pkg, String label, int uid, String... perms) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.requestedPermissions = perms;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.uid = uid;
        p.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(p);
        pm.setApplicationIcon(pkg, new ColorDrawable(0xFF3A8622));
    }

    static PermissionManager manager() {
        return ManagerCreator.getManager(PermissionManager.class);
    }

    /** Opens the permission screen from the sliding menu and waits until the monitor has started. */
    static PermissionActivity open() throws Exception {
        AppRun.launch().get().findViewById(R.id.pm_sliding_menu_item).performClick();
        PermissionActivity a = started(PermissionActivity.class);
        for (int i = 0; i < 100 && !manager().isEnable(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("权限管理已启动", ShadowToast.getTextOfLatestToast());
        return a;
    }

    /** Builds the activity the program started last (waiting for it up to 5 s), as Android would. */
    static <T extends Activity> T started(Class<T> cls) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            ShadowLooper.idleMainLooper();
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The callback the program registered with the SDK. */
    static PermissionVisitCallback callback() {
        return ReflectionHelpers.getField(manager(), "callback");
    }

    static PermissionRequestInfo request(int uid, int rid, int value) {
        PermissionRequestInfo r = new PermissionRequestInfo();
        r.mUid = uid;
        r.mRid = rid;
        r.mValue = value;
        return r;
    }

    /** The SDK's thread asking the program about a request for an "ask" entry; its answer comes back later. */
    static FutureTask<Integer> ask(final PermissionRequestInfo r) {
        FutureTask<Integer> f = new FutureTask<Integer>(new Callable<Integer>() {
            public Integer call() throws Exception {
                return callback().onHandleSyncRequest(r);
            }
        });
        new Thread(f).start();
        return f;
    }

    /** Row i of the list, laid out. */
    static View row(ListView list, int i) {
        ShadowLooper.idleMainLooper();
        return list.getChildAt(i);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
