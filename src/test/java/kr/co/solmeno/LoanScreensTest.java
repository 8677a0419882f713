/*
 * Opens the mortgage, jeonse and credit screens from the drawer against the local finlife server's
 * data and checks the rows each list shows and the detail dialog of a row. Every test waits for
 * home first, so that home's own loading is over. Two tests use hold and release to decide when
 * each page comes back, and check that a tab or screen changed mid-load keeps each group's and
 * each screen's pages apart. The last test walks every spinner and tab and checks that returning
 * to a group does not fetch it again.
 */
package kr.co.solmeno;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

public class LoanScreensTest extends AppTest {

    @Test
    public void mortgageScreenListsLowestRateFirstAndShowsDetail() {
        start();
        // Home's fetches and dialog must be done, or they would overlap the screen under test.
        waitForHome();
        open(R.id.nav_share);
        // 나래은행 has no apartment option and is left out
        assertRows("다솜은행 | 3.5% | - | 3.9%", "가람은행 | 3.7% | 4.9% | -", "솔은행 | 3.9% | 5.1% | 4.3%");
        // This runs after the rows arrive, so the spinners hold their loaded choices when
        // measured.
        assertSpinnersFit(R.id.spinner1, R.id.spinner2, R.id.spinner3);
        // texts() skips hidden TextViews, so this is what the user sees, in layout order.
        assertEquals(asList("다솜은행", "다솜 모기지", "영업점,인터넷", "담보가치의 70%", "인지세 50%", "3년 이내 1.2%", "약정금리+3%"), tapRow(0));
    }

    @Test
    public void jeonseScreenHidesPropertyTypeAndStartsAtBulletRepayment() {
        start();
        waitForHome();
        open(R.id.nav_send);
        // INVISIBLE, not GONE, so the hidden property-type label and spinner keep their space in
        // the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView6).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.spinner1).getVisibility());
        assertEquals("만기일시상환", ((Spinner) activity.findViewById(R.id.spinner2)).getSelectedItem());
        assertRows("가람은행 | 3.4% | - | 3.9%", "솔은행 | 3.6% | 4.8% | 4%", "다솜은행 | 3.7% | 4.6% | 4.2%");
        assertEquals(asList("가람은행", "가람 전세대출", "영업점,인터넷", "담보가치의 70%", "인지세 50%", "3년 이내 1.2%", "약정금리+3%"), tapRow(0));
    }

    @Test
    public void creditScreenListsAverageRateFirstAndShowsDetail() {
        start();
        waitForHome();
        open(R.id.nav_personal);
        // the A rates only; 나래은행 has none and is left out
        assertRows("다솜은행 | 4.5% | 5% | 5.8% | 6.4% | 9%", "가람은행 | 4.8% | 5.5% | 6.2% | - | -", "솔은행 | 5.1% | 5.6% | 6% | 6.5% | 8%");
        assertEquals(asList("다솜은행", "다솜 신용대출", "인터넷,스마트폰"), tapRow(0));
    }

    @Test
    public void aTabChosenWhileAGroupLoadsKeepsEachGroupsPagesApart() {
        start();
        waitForHome();
        // From here on, each request waits in held until the test runs it or calls release().
        hold();
        open(R.id.nav_share);
        // The tab is changed while the banks' request is still queued, so both groups are in
        // flight at once.
        tab(1); // 저축은행, before the banks' pages are back
        release();
        assertRows("한빛저축은행 | 5.5% | 8% | 6.2%");
        tab(0);
        // Tab 0 must show the banks' pages alone, with none of the savings-bank rows that loaded
        // meanwhile.
        assertRows("다솜은행 | 3.5% | - | 3.9%", "가람은행 | 3.7% | 4.9% | -", "솔은행 | 3.9% | 5.1% | 4.3%");

        open(R.id.nav_personal);
        tab(1); // 저축은행
        release();
        assertRows("한빛저축은행 | 8.5% | 11% | 13.5% | 15% | 19%");
        tab(0);
        assertRows("다솜은행 | 4.5% | 5% | 5.8% | 6.4% | 9%", "가람은행 | 4.8% | 5.5% | 6.2% | - | -", "솔은행 | 5.1% | 5.6% | 6% | 6.5% | 8%");
    }

    @Test
    public void aScreenLeftWhileItLoadsLeavesTheNextScreensRowsAndDetailsAlone() {
        start();
        waitForHome();
        hold();
        open(R.id.nav_personal);
        open(R.id.nav_share); // before the credit pages are back
        // Index 0 stays the queued credit request, and index 1 is each mortgage request in turn,
        // so both mortgage pages return before any credit page.
        held.remove(1).run(); // the mortgage pages come back first
        settle();
        held.remove(1).run();
        release(); // then the credit pages
        // Credit pages that come back late must not replace the mortgage rows or change the detail
        // that row 0 opens.
        assertEquals("다솜 모기지", tapRow(0).get(1));
    }

    @Test
    public void eachSpinnerChoosesItsOptionAndEachGroupIsFetchedOnce() {
        start();
        waitForHome();
        open(R.id.nav_share);
        // This keeps the screen so that its per-group page lists can be read after every tab has
        // been visited.
        ItemFragment3 mortgage = (ItemFragment3) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        select(R.id.spinner1, 1); // 아파트외
        assertRows("나래은행 | 3.8% | 4.8% | 4.2%", "솔은행 | 4.0% | 5.2% | 4.5%");
        select(R.id.spinner1, 0);
        select(R.id.spinner2, 1); // 만기일시상환
        assertRows("솔은행 | 4.2% | 5.3% | -");
        select(R.id.spinner2, 0);
        select(R.id.spinner3, 1); // 고정금리
        assertRows("솔은행 | 4.1% | 5% | 4.4%");
        select(R.id.spinner3, 0);
        tab(1); // 저축은행
        assertRows("한빛저축은행 | 5.5% | 8% | 6.2%");
        tab(2); // 보험
        assertRows("솔생명 | 4.3% | 5.5% | 4.8%");
        tab(0);
        // With every spinner back at option 0, tab 0 shows its first three rows again.
        assertEquals(3, rows().size());
        // There is one entry per fetched page, two for the banks and one each for the other
        // groups, so no group was fetched a second time.
        assertEquals(asList(2, 1, 1), asList(mortgage.mjson_list1.size(), mortgage.mjson_list2.size(), mortgage.mjson_list3.size()));

        open(R.id.nav_personal);
        ItemFragment4 credit = (ItemFragment4) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        select(R.id.spinner1, 1); // 장기카드대출(카드론)
        assertRows("다솜은행 | 9% | 10.5% | 11% | 12.5% | 15%");
        tab(2); // 여신전문금융
        assertRows("솔카드 | 7.9% | 10.9% | 12.9% | 14.9% | 18.9%");
        tab(0);
        assertEquals(1, rows().size());
        // The credit banks' two pages are still two after leaving tab 0 and coming back.
        assertEquals(2, credit.mjson_list1.size());
    }
}
