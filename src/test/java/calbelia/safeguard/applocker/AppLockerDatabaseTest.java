package calbelia.safeguard.applocker;

import static calbelia.safeguard.applocker.AppLockerSteps.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import calbelia.safeguard.AppRun;
import calbelia.safeguard.MainActivity;
import calbelia.safeguard.speedup.MSToolsBox;

/** The locker keeps its password in lock_app.db even when the ad-clean tab opened its database first. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerDatabaseTest {

    @Test
    public void passwordSetAfterTheAppStartsIsKeptInLockAppDb() {
        MainActivity main = AppRun.launch().get();
        main.findViewById(R.id.mslayouttools).performClick();
        MSToolsBox box = open(MSToolsBox.class, next(main));
        box.findViewById(R.id.processlock_spup).performClick();
        AppLocker_Login login = open(AppLocker_Login.class, next(box));
        AppLocker_ChooseActivity choose = open(AppLocker_ChooseActivity.class, next(login));
        choose.findViewById(R.id.s_choose_btn1).performClick();
        AppLocker_NumChoose set = open(AppLocker_NumChoose.class, next(choose));
        for (int n = 0; n < 2; n++) {
            type(set, "2468", NUM);
            set.findViewById(R.id.num_nextbtn).performClick();
        }

        File file = app().getDatabasePath("lock_app.db");
        assertTrue(file.exists());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select password from user where type=?", new String[] {"num"});
        assertTrue(c.moveToFirst());
        assertEquals("2468", c.getString(0));
        c.close();
        db.close();

        // the same database takes a password in its locked_password table too
        ELockApp entry = new ELockApp();
        entry.setPassWord("2468");
        assertTrue(LockAppDAL.GetInstance(app()).insertLockPassWord(entry));
    }
}
