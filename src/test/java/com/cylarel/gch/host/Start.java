package com.cylarel.gch.host;

import android.app.Activity;
import android.content.Intent;

import com.cylarel.gch.AppTest;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the backend stand-in, points the app at it (AppTest) and
 * launches the manifest's launcher activity under Robolectric, printing each activity that comes on
 * screen and the texts it shows, up to MainActivity with its first page. On a first open it goes
 * through the welcome pages by their skip button, as a user would.
 */
public class Start extends AppTest {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = launch(classOf(intent), intent);
        for (int step = 0; step < 10; step++) {
            show(current);
            if (current instanceof MainActivity) {
                Activity page = ((MainActivity) current).getLocalActivityManager().getCurrentActivity();
                System.out.println("  page: " + page.getClass().getName());
                return;
            }
            if (current instanceof WelcomeActivity) {
                current.findViewById(R.id.skip_tv).performClick();
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent started = shadowOf(current).getNextStartedActivity();
            if (started == null) {
                throw new AssertionError(current.getClass().getName() + " opened no screen");
            }
            current = launch(classOf(started), started);
        }
    }

    private static void show(Activity activity) {
        idle();
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("  texts: " + texts(activity));
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
