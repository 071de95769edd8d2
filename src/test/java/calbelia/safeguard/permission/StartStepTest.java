package calbelia.safeguard.permission;

import static calbelia.safeguard.permission.PermissionRun.started;
import static org.junit.Assert.*;

import com.calbelia.CalbeLia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** At the SDK's restart step the prompt releases the waiting start thread with the user's choice. */
@RunWith(RobolectricTestRunner.class)
public class StartStepTest {

    private boolean restartStep(int button) throws Exception {
        final StartStepObserver o = new StartStepObserver(RuntimeEnvironment.getApplication());
        FutureTask<Boolean> step = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() {
                return o.onReached(2, true);
            }
        });
        Thread sdk = new Thread(step);
        sdk.start();
        RebootTipDialog d = started(RebootTipDialog.class);
        for (int i = 0; i < 100 && sdk.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        assertFalse(step.isDone());
        d.findViewById(button).performClick();
        boolean passed = step.get(5, TimeUnit.SECONDS);
        assertTrue(d.isFinishing());
        assertEquals(2, o.getStep());
        assertEquals(passed, o.isPassed());
        return passed;
    }

    @Test
    public void restartPromptReleasesTheStepWithTheChoice() throws Exception {
        assertTrue(restartStep(R.id.sureButton));
        assertFalse(restartStep(R.id.cancelButton));
    }
}
