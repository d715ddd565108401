package dwhost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its host (see AppDriver), prints the SDK's log and what the screens show,
 * and does the steps a person would do, given as -Dhost.steps (';' between steps): "tap:&lt;text&gt;",
 * "type:&lt;hint&gt;=&lt;value&gt;", "back", "wait:&lt;seconds&gt;". The platform server (stubs/platform) must be up.
 */
public class AppHost {

    public static void main(String[] args) {
        // Runs the test class from main, so the app runs inside Robolectric's sandbox.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            // The SDK's log lines go to the same output as the host's lines, in order.
            ShadowLog.stream = System.out;
            AppDriver driver = new AppDriver();
            driver.launch();
            driver.settle(3000);
            // An unset property gives one empty step, which is skipped. Steps are trimmed, so
            // "tap:OK ; back" works.
            for (String step : System.getProperty("host.steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    driver.step(step.trim());
                    driver.settle(3000);
                }
            }
            driver.settle(3000);
            System.out.println("[host] done");
        }
    }
}
