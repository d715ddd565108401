package dwhost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the launcher activity, resolves and starts each activity that the app starts (as the
 * system would), runs the main looper while the SDK's calls to the platform server complete, and does a person's
 * taps and typing on what is shown.
 */
public class AppDriver {

    /**
     * The activity most recently started by start; null until an activity of the app is started. A
     * step of back and the activity search both use it.
     */
    public Activity current;
    /** Intents that no activity of the app answers (the pay page in the browser, settings). */
    public final List<Intent> outside = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen line holds ": ", so it never equals "" and the first report always prints.
     */
    private String lastScreen = "";
    /**
     * Null, so the first toast that is not null is always printed.
     */
    private String lastToast = null;

    public AppDriver() {
        // The device plays any media it is given, for a second.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every source gets a 1000 ms duration and a preparation delay of 0.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** Starts the app's launcher activity. */
    public Activity launch() {
        // setPackage limits the match to this app's own launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return start(launcher);
    }

    /** Resolves the intent in the app's manifest and starts that activity; anything else is kept in outside. */
    public Activity start(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Activities of other packages, such as a browser, are recorded in outside rather than
        // started.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("[host] opened outside the app: " + intent);
            outside.add(intent);
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            System.out.println("[host] start " + cls.getSimpleName());
            // setup() takes the activity through create, start, resume and visible before it
            // becomes current.
            current = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Thrown when the manifest names a class that is not on the classpath.
            throw new IllegalStateException(e);
        }
        return current;
    }

    /** Runs the app for about ms of its time, starting the activities it asks for. */
    public void settle(long ms) {
        // Works in rounds of 100 ms, so a value that is not a multiple rounds up: 250 gives 3
        // rounds. A value of 0 or less runs no round but still reports.
        for (long t = 0; t < ms; t += 100) {
            // Moves the main looper's clock on by 100 ms and runs every task that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // Starting an activity can start further ones, so the queue is drained until empty.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
            }
            try {
                // Real time passes, so work off the main looper, such as calls to the platform
                // server, can finish.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
        }
        report();
    }

    /** Does one step: tap:TEXT, type:HINT=VALUE, back or wait:SECONDS. */
    public void step(String step) {
        System.out.println("[host] step " + step);
        if (step.equals("back")) {
            Dialog dialog = topDialog();
            // Both halves of the key press are sent, the down event first, as a real back press
            // would.
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                // The dialog is picked once before the loop, so both events go to the same window.
                if (dialog != null) {
                    dialog.dispatchKeyEvent(key);
                } else {
                    current.dispatchKeyEvent(key);
                }
            }
        } else if (step.startsWith("tap:")) {
            // The text must match the whole string exactly.
            find(step.substring(4), false).performClick();
        } else if (step.startsWith("type:")) {
            // A limit of 2 lets the value contain '='. Without any '=', kv[1] throws. A match that
            // is not an EditText throws ClassCastException.
            String[] kv = step.substring(5).split("=", 2);
            ((EditText) find(kv[0], true)).setText(kv[1]);
        } else if (step.startsWith("wait:")) {
            // Whole seconds only: "wait:2" runs 2000 ms, which is 20 rounds.
            settle(Long.parseLong(step.substring(5)) * 1000);
        } else {
            throw new IllegalArgumentException("unknown step \"" + step + "\"");
        }
    }

    /** The newest dialog still showing, or null. */
    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Dismissed dialogs are skipped, so the newest dialog still showing wins.
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The first shown view with this text (or hint), in the dialogs newest first, then in the activity. */
    public View find(String text, boolean hint) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                View v = find(shown.get(i).getWindow().getDecorView(), text, hint);
                if (v != null) {
                    return v;
                }
            }
        }
        // With no activity and no match in any dialog, this ends in the exception below.
        View v = current == null ? null : find(current.getWindow().getDecorView(), text, hint);
        if (v == null) {
            throw new IllegalStateException("nothing shown reads \"" + text + "\"");
        }
        return v;
    }

    private View find(View view, String text, boolean hint) {
        // Only views that are shown are matched, and a view is checked before its children (depth
        // first).
        if (view instanceof TextView && view.isShown()) {
            CharSequence s = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (s != null && s.toString().equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints what the top window shows and the newest toast, when they change. */
    private void report() {
        Dialog dialog = topDialog();
        // While a dialog shows, only the dialog is read, not the activity under it.
        View root = dialog != null ? dialog.getWindow().getDecorView() : current == null ? null : current.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        // For example "LoginActivity: Sign in | [Account] | ".
        String screen = (dialog != null ? dialog.getClass().getSimpleName() : current == null ? "-" : current.getClass().getSimpleName()) + ": " + sb;
        if (!screen.equals(lastScreen)) {
            System.out.println("[host] shows " + screen);
            lastScreen = screen;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // Only the newest toast is read, and the same text twice in a row prints once.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("[host] toast " + toast);
            lastToast = toast;
        }
    }

    private void texts(View view, StringBuilder sb) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // Fields show their hint in brackets, never what was typed. A field without a hint
            // shows as "[null]".
            CharSequence s = view instanceof EditText ? "[" + ((EditText) view).getHint() + "]" : ((TextView) view).getText();
            if (s != null && s.length() > 0) {
                // Texts longer than 40 characters are cut to their first 40, followed by "…".
                sb.append(s.length() > 40 ? s.subSequence(0, 40) + "…" : s).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
