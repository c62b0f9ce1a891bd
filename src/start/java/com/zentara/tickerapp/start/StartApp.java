/*
 * Boots the app's launcher activity in a simulated Android environment and reports its first
 * screen as text and as an image. main makes sure tickerapp.backend names a backend, then has
 * JUnitCore run this class so RobolectricTestRunner prepares Android before launch runs. launch
 * idles the main looper until the selected tab's list is filled or reports no games. It then
 * prints the title, the tabs and every row of the list, and draws the window into a PNG. The exit
 * status carries the run's outcome.
 */
package com.zentara.tickerapp.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

import tickerbackend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android's launcher would: the manifest's MAIN/LAUNCHER activity under
 * Robolectric, against the backend named by the system property tickerapp.backend, or else the
 * stand-in started in-process with stubs/backend/seed.json. It waits for the backend's answers,
 * prints what the screen shows and saves a screenshot to target/start-screen.png. Not a test: run
 * it with `mvn -B test-compile exec:exec@start-app`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    public static void main(String[] args) throws IOException {
        BackendServer backend = null;
        // An unset property and an empty one both fall back to starting a server here with the
        // seed file.
        if (System.getProperty("tickerapp.backend", "").isEmpty()) {
            JsonObject seed = new JsonParser().parse(new FileReader("stubs/backend/seed.json")).getAsJsonObject();
            backend = BackendServer.start(0, seed);
            // This is set before JUnitCore runs the class, so it is already in place when the
            // activity starts and asks for data.
            System.setProperty("tickerapp.backend", backend.getBaseUrl());
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        // Only a server started here is stopped; one named from outside is left running.
        if (backend != null) {
            backend.stop();
        }
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity; the package must declare one, since the
        // next line reads its component.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launchIntent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        Activity activity = Robolectric.buildActivity(launcher, launchIntent).setup().get();
        System.out.println("Backend: " + System.getProperty("tickerapp.backend"));

        ExpandableListView list = waitForShownList(activity);
        System.out.println("Screen: " + activity.getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(com.zentara.tickerapp.R.id.fixedTabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        if (list == null) {
            System.out.println("No games shown.");
        } else {
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                // open each group, as the user taps it
                list.expandGroup(g);
                // A null convertView makes the adapter build fresh rows, which texts() then
                // flattens to one line.
                System.out.println(texts(adapter.getGroupView(g, true, null, list)));
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    System.out.println("    " + texts(adapter.getChildView(g, c, false, null, list)));
                }
            }
        }
        // Runs the work the expansions posted, so the screenshot shows the opened groups.
        shadowOf(getMainLooper()).idle();
        screenshot(activity, new File("target/start-screen.png"));
    }

    /**
     * The list of the selected tab once the backend has answered, or null if the tab has none.
     */
    private static ExpandableListView waitForShownList(Activity activity) throws InterruptedException {
        // Waits up to 15 s, checking every 20 ms. Between checks, idle() runs the callbacks posted
        // to the main looper, which is where the backend's answers reach the views.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            View page = shownPage(activity);
            if (page != null) {
                ExpandableListView list = (ExpandableListView) page.findViewById(android.R.id.list);
                // An adapter that is set means the data arrived, and a visible noGamesLabel means
                // the answer was empty; either one ends the wait.
                if (list.getExpandableListAdapter() != null) {
                    return list;
                }
                if (page.findViewById(com.zentara.tickerapp.R.id.noGamesLabel).getVisibility() == View.VISIBLE) {
                    return null;
                }
            }
            Thread.sleep(20);
        }
        throw new IllegalStateException("The backend did not answer in time");
    }

    private static View shownPage(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(com.zentara.tickerapp.R.id.pager);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Pages are matched by section_number, which counts from 1, while the pager's item
            // counts from 0, so item 0 is section 1. Every fragment is expected to carry these
            // arguments. If the shown page is not attached yet, null comes back and the caller
            // polls again.
            if (fragment.getArguments().getInt("section_number") == pager.getCurrentItem() + 1) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * A TextView, Buttons included, gives its own text. A ViewGroup joins its children's non-empty
     * texts with two spaces, depth first, and any other view gives "". For example, a row with
     * texts "FC Adler", "" and "2:1" yields "FC Adler  2:1".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    text.append(text.length() == 0 ? "" : "  ").append(child);
                }
            }
        }
        return text.toString();
    }

    private static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // 1080 x 1920 px is the configured 360 x 640 dp at xxhdpi, which scales by 3. Measuring
        // and laying out at that size first gives the decor view real bounds to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
