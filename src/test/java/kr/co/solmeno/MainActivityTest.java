/*
 * Checks the home screen of MainActivity: its cards, toolbar title, drawer and back handling, and
 * the best deposit and saving rates that it loads at start. Two tests make the loading fail or
 * return an answer with no page count, and check that the loading dialog still closes. The last
 * test opens each of the six product screens, once from the drawer and once from its home card.
 * Each time it checks the toolbar title and the service name passed in the fragment's SERVICESTR
 * argument, and it goes home in between.
 */
package kr.co.solmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * The best deposit is only on the banks' second page, so seeing it shows that start fetched
     * every page.
     */
    static final String BEST_DEPOSIT = "[다솜은행] 다솜 특판예금 3.6%"; // banks, on their second page
    static final String BEST_SAVING = "[한빛저축은행] 한빛 정기적금 4.0%"; // savings banks

    @Test
    public void startShowsHomeCardsToolbarAndDrawer() {
        start();
        for (int id : new int[] {R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Solmeno", title());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The drawer has home plus the six product screens opened in
        // drawerItemsAndHomeCardsOpenTheirScreens.
        assertEquals(7, menu.size());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back must close the drawer and leave the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Robolectric draws no frames: the drawer's closing slide is stepped as a frame would step it
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void startFetchesAllPagesOfBothGroupsAndShowsBestRates() {
        start();
        // The dialog is already showing right after start, before any page comes back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForHome();
        assertEquals(BEST_DEPOSIT, text(R.id.high1));
        assertEquals(BEST_SAVING, text(R.id.high2));
        System.out.println("Solmeno home: " + text(R.id.high1) + " / " + text(R.id.high2));
    }

    @Test
    public void startClosesItsLoadingDialogWhenAnAnswerFailsOrLacksThePageCount() throws Exception {
        // No server listens there, so every request from home fails.
        System.setProperty("finlife.url", deadUrl());
        start();
        waitForHome();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        serve("{\"result\":{}}"); // no max_page_no: one page a group, then no best rate to show
        hold();
        start();
        // release() runs each queued request and the ones their answers start, up to twenty.
        release();
        // An empty queue means start asked for one page per group and no further pages.
        assertTrue(held.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerItemsAndHomeCardsOpenTheirScreens() {
        start();
        waitForHome();
        int[] items = {R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_manage, R.id.nav_share, R.id.nav_send, R.id.nav_personal};
        int[] cards = {R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6};
        String[] titles = {"정기예금", "정기적금", "연금저축", "주택담보대출", "전세자금대출", "개인신용대출"};
        String[] services = {"depositProductsSearch", "savingProductsSearch", "annuitySavingProductsSearch",
                "mortgageLoanProductsSearch", "rentHouseLoanProductsSearch", "creditLoanProductsSearch"};
        for (int i = 0; i < items.length; i++) {
            open(items[i]);
            assertEquals(titles[i], title());
            assertEquals(services[i], screen().getArguments().getString("SERVICESTR"));

            // After each screen visit, home must still show the best rates that it loaded at
            // start.
            open(R.id.nav_camera);
            assertEquals("Solmeno", title());
            assertEquals(BEST_DEPOSIT, text(R.id.high1));
            assertEquals(BEST_SAVING, text(R.id.high2));

            // The same screen opened from its home card must get the same title and service name
            // as from the drawer.
            activity.findViewById(cards[i]).performClick();
            settle();
            assertEquals(titles[i], title());
            assertEquals(services[i], screen().getArguments().getString("SERVICESTR"));
            open(R.id.nav_camera);
        }
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }
}
