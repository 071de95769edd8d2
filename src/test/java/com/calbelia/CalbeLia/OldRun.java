package com.calbelia.CalbeLia;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Window;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.speedup.MAGlobolSettings;

/** Starts the older version's screens as Android does (the two shadows are in robolectric.properties). */
public final class OldRun {
    private OldRun() {
    }

    /**
     * Replaces Robolectric's TabActivity shadow, whose getTabHost hands out a detached TabHost
     * made without the theme's tab layout: with this one, TabActivity's own code runs, as on a phone.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /**
     * Robolectric cannot launch an ActivityGroup's embedded activities (LocalActivityManager goes
     * through ActivityThread.startActivityNow): this starts a tab's activity from its intent and
     * hands its window to the TabHost, as LocalActivityManager does on a phone.
     */
    @Implements(LocalActivityManager.class)
    public static class TabContentStarter {
        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get().getWindow();
        }
    }

    /** Starts the activity an intent names, after checking the manifest resolves it, as Android would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("not registered: " + intent, ri);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Opens CalbeLia (protection service off) and taps its grid entry pos; gives the intent it sends. */
    public static Intent gridEntry(int pos) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.runStartedServices();
        MAGlobolSettings.setMaSecureServiceOn(false);
        CalbeLia main = (CalbeLia) start(new Intent().setComponent(
                new ComponentName(app, "com.calbelia.CalbeLia.CalbeLia")));
        GridView grid = (GridView) main.findViewById(R.id.GridView);
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** The titles of a TabActivity's tabs. */
    public static List<String> tabs(Activity a) {
        TabWidget w = (TabWidget) a.findViewById(android.R.id.tabs);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < w.getTabCount(); i++) {
            out.add(((TextView) w.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        return out;
    }
}
