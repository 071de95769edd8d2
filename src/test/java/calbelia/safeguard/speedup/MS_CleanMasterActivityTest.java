package calbelia.safeguard.speedup;

import static calbelia.safeguard.speedup.SpeedupRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MS_CleanMasterActivityTest {

    @Test
    public void launcherShortcutShowsACleanResultThenALinkToTheMainScreenAndCloses() throws Exception {
        List<String> mains = new ArrayList<String>();
        for (ResolveInfo r : app().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).setPackage(app().getPackageName()), 0)) {
            mains.add(r.activityInfo.name);
        }
        assertTrue(mains.toString(), mains.contains(MS_CleanMasterActivity.class.getName()));
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClassName(app(), MS_CleanMasterActivity.class.getName());
        shortcut.setSourceBounds(new Rect(10, 200, 110, 300)); // the icon, left half of the screen
        MS_CleanMasterActivity screen = open(MS_CleanMasterActivity.class, shortcut);
        View root = screen.getWindow().getDecorView();
        TextView left = (TextView) root.findViewById(1);

        waitFor(() -> left.isShown(), 8000);
        assertTrue(left.getText().toString(), left.getText().toString().matches("清理[0-4]个进程，释放[0-4]\\.[0-9]M内存"));
        assertTrue(root.findViewById(0).isShown());
        waitFor(() -> "打开主界面".equals(left.getText().toString()), 3000);
        assertEquals(List.of("打开主界面"), AppRun.texts(root));

        left.performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("cleantomain", main.getStringExtra("cleanmaster"));
        waitFor(() -> screen.isFinishing(), 5000);
    }
}
