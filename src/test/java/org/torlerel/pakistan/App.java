/*
 * Drives MainActivity under Robolectric the way a user does: start builds a resumed activity,
 * submit types credentials and clicks sign-in, and signIn combines both with a wait for a fragment
 * in flContent. Background work reaches the UI only through the main looper, so waitFor keeps
 * draining that looper and re-checking a condition until the condition holds or TIMEOUT_MS passes.
 * waitForText and waitForToast are conditions built on waitFor. settle blocks until AsyncTask's
 * serial queue is empty, then drains the looper once. texts flattens a view tree's visible text
 * into newline-separated lines, the form the tests match against.
 */
package org.torlerel.pakistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app from its start as a user does, and waits for its background tasks.
 */
final class App {

    /**
     * Wall-clock budget for waitFor: after 20 000 ms the test fails rather than hanging.
     */
    private static final long TIMEOUT_MS = 20000;

    private App() {
    }

    static MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and can be clicked at once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns as soon as the click handler has run. Anything the sign-in does on other threads
     * shows up only after a later looper pass, such as the one in waitFor.
     */
    static void submit(MainActivity activity, String userName, String password) {
        ((EditText) activity.findViewById(R.id.txt_user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.txt_password)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    /** Starts the app and signs in; returns once the role's screen is shown. */
    static MainActivity signIn(String userName, String password) {
        final MainActivity activity = start();
        submit(activity, userName, password);
        // Any fragment in flContent counts, whichever role's screen it is.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen(activity) != null;
            }
        });
        return activity;
    }

    /** The activity that from started last, created as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The shadow hands out each started intent only once, so a second call sees the next
        // activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                // Runs every task queued on the main looper so far, including results that
                // background threads posted since the last pass.
                shadowOf(Looper.getMainLooper()).idle();
                // Checked after idling, so the condition sees the effects of what just ran.
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error rather than an Exception,
                    // so it passes the catch below unchanged.
                    fail("Timed out waiting for the app");
                }
                // A 50 ms pause lets background threads make progress; the loop makes about 400
                // passes in the 20 s budget.
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the background tasks started so far end, then runs what they posted. */
    static void settle() {
        try {
            // An empty task: SERIAL_EXECUTOR runs tasks one at a time in submission order, so this
            // one finishes only after every AsyncTask queued before it. Tasks on other executors
            // are not waited for.
            FutureTask<Void> queued = new FutureTask<>(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
            AsyncTask.SERIAL_EXECUTOR.execute(queued);
            // Waits up to 30 s; a timeout or an interruption becomes an AssertionError below.
            queued.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForText(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This is a substring match over the joined lines, so the text may span several
                // views, such as a whole list row written with newlines.
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recent toast counts. With no toast shown, getTextOfLatestToast
                // gives null and equals is false.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The texts of the shown views under root, one a line. */
    static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their text is included; empty texts add no
        // blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks depth-first in child index order, which fixes the line order the tests expect.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
