package kr.co.solmeno;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import finlife.FinlifeServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Starts MainActivity under Robolectric against the finlife stand-in with the sample data in stubs/.
// Native graphics measures text as a device does, so that layouts get their real widths.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    private static FinlifeServer server;

    protected MainActivity activity;

    // the screens' requests, while hold() keeps them back
    protected final List<Runnable> held = new ArrayList<>();

    @Before
    public void pointAtStandIn() throws Exception {
        // The path is relative, so the tests must run from the project root.
        if (server == null) server = new FinlifeServer(new File("stubs/finlife/data"));
        // This is set again before every test because serve() and deadUrl() overwrite the
        // property.
        System.setProperty("finlife.url", server.url());
    }

    // a finlife address where nothing listens, so that every request fails
    protected static String deadUrl() throws IOException {
        // The socket is closed on return, so the port it held is free and nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/finlifeapi/";
        }
    }

    // points the app at a server on this machine that answers every request with the given body
    protected static void serve(String body) throws IOException {
        // Every call starts one more server on a free loopback port, and none is ever stopped.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is in bytes, not chars: each Hangul syllable takes three bytes in UTF-8.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        System.setProperty("finlife.url", "http://localhost:" + http.getAddress().getPort() + "/");
    }

    // requests the app makes from now on wait in held until release()
    protected void hold() {
        // Only AsyncTasks executed after this call are held; ones started before it have already
        // run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    // sends the held requests one at a time, in order, with those that their answers make (twenty at the most)
    protected void release() {
        settle();
        // The cap of 20 keeps a chain of answers that each ask for another page from looping
        // forever. Anything left after 20 stays in held.
        for (int i = 0; i < 20 && !held.isEmpty(); i++) {
            // remove(0) runs the requests first in, first out, in the order the screens made them.
            held.remove(0).run();
            settle();
        }
    }

    protected void start() {
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out with real sizes.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // the loading dialog closes once the best rates are on the home screen
    protected void waitForHome() {
        // This assumes the latest dialog is the loading dialog. Before any dialog has shown,
        // getLatestDialog() gives null.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // a drawer item, as the user picks it
    protected void open(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
    }

    protected void tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        settle();
    }

    protected void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        settle();
    }

    // the list's rows as the user reads them, the shown columns of each joined by " | "
    protected List<String> rows() {
        // Only attached children are read, so rows scrolled off the list are not counted.
        ViewGroup list = (RecyclerView) activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" | ", texts(list.getChildAt(i))));
        return rows;
    }

    // taps a row and reads the detail dialog that it opens
    protected List<String> tapRow(int position) {
        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(position).performClick();
        settle();
        // The detail dialog must be added under the tag "detailview", or this finds nothing.
        return texts(activity.getSupportFragmentManager().findFragmentByTag("detailview").getView());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The view must be a ViewGroup. Only its direct TextView children are read; INVISIBLE and
        // GONE ones are skipped.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) texts.add(((TextView) child).getText().toString());
        }
        return texts;
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // runs the main looper's due work and a few frames, so that layout and posted callbacks happen
    protected void settle() {
        // Three steps of 20 ms each advance the main looper by 60 ms per call.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    // waits, a bounded while, for what background requests bring back; the test's assertions follow
    protected void waitFor(BooleanSupplier condition) {
        settle();
        // At most 300 sleeps of 20 ms, about 6 s of wall time. On timeout it returns without
        // failing, so the caller's assertion reports what was seen.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            settle();
        }
    }

    // each spinner lies wholly on the screen and is not narrower than its chosen item needs
    protected void assertSpinnersFit(int... spinners) {
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        for (int id : spinners) {
            Spinner spinner = (Spinner) activity.findViewById(id);
            int[] at = new int[2];
            spinner.getLocationOnScreen(at);
            View chosen = spinner.getAdapter().getView(spinner.getSelectedItemPosition(), null, spinner);
            // Measured UNSPECIFIED, the chosen item reports the full width its text wants.
            chosen.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            String name = activity.getResources().getResourceEntryName(id);
            assertTrue(name + " is off the screen", at[0] >= 0 && at[0] + spinner.getWidth() <= screen);
            assertTrue(name + " is too narrow for " + spinner.getSelectedItem(),
                    spinner.getWidth() >= chosen.getMeasuredWidth() + spinner.getPaddingLeft() + spinner.getPaddingRight());
        }
    }

    protected void assertRows(String... expected) {
        // Wait first, then assert, so a timeout fails with the rows actually shown rather than
        // hanging.
        waitFor(() -> rows().equals(asList(expected)));
        assertEquals(asList(expected), rows());
    }
}
