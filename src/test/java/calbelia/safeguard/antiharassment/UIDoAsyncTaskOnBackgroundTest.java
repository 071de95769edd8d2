package calbelia.safeguard.antiharassment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UIDoAsyncTaskOnBackgroundTest {

    private final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch taskRan = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    private class Task extends UIDoAsyncTaskOnBackground {
        public void doBeforeTask() {
            steps.add("before");
        }

        public Object doTask(Object... params) {
            steps.add("task " + params[0]);
            taskRan.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                steps.add("interrupted");
            }
            return "done";
        }

        public void doProgressUpdate(Object... values) {
        }

        public void doAfterTask(Object result) {
            steps.add("after " + result);
        }

        public void doBeforeCanceled() {
            steps.add("canceled");
        }
    }

    @Test
    public void stepsRunInOrderAndTheResultReachesTheUiThread() throws Exception {
        new Task().execute("x");
        release.countDown();
        for (int i = 0; i < 500 && steps.size() < 3; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("before", "task x", "after done"), steps);
    }

    @Test
    public void cancelStopsTheResultFromReachingTheUi() throws Exception {
        Task task = new Task();
        task.execute("y");
        taskRan.await(5, TimeUnit.SECONDS);
        task.cancel(true);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("before", "task y", "canceled", "interrupted"), steps);
    }
}
