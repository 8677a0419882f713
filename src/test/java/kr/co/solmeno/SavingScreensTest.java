/*
 * Opens the deposit, saving and pension screens and checks how their spinners and tabs filter the
 * rows, and what a row's detail dialog shows. The local finlife server matches options to products
 * by month, company and product code, and one test checks that all three keys count. The pension
 * screen loads its group only when it opens, with its own loading dialog. Its tests check that
 * each group is fetched once and that a failed fetch is tried again. A further test checks that an
 * answer without a page count stops the loading.
 */
package kr.co.solmeno;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SavingScreensTest extends AppTest {

    @Test
    public void depositScreenFiltersByTermAndTypeAndShowsDetail() {
        start();
        waitForHome();
        open(R.id.nav_gallery);
        // The rows are in descending rate order, and the third column is the join restriction.
        assertRows("다솜은행 | 3.6% | 제한없슴", "가람은행 | 3.2% | 일부제한", "솔은행 | 3.1% | 제한없슴", "나래은행 | 2.8% | 서민전용");
        // Every spinner choice narrows the list to products that have an option matching all of
        // the current choices.
        select(R.id.spinner1, 2); // 24개월
        assertRows("다솜은행 | 3.4% | 제한없슴", "솔은행 | 3.0% | 제한없슴");
        select(R.id.spinner2, 1); // 복리
        assertRows("가람은행 | 3.1% | 일부제한");
        tab(1); // 저축은행
        // Option 3 of the term spinner is set after the tab change, so only the savings-bank group
        // is filtered by it.
        select(R.id.spinner1, 3);
        assertRows("별저축은행 | 3.7% | 서민전용");
        assertEquals(asList("별저축은행", "별 회전예금", "영업점,인터넷", "서민전용", "실명의 개인", "없음", "만기 후 기본금리의 50%", "예금자보호 대상"), tapRow(0));

        // The saving screen shows its own group's rows, not those of the deposit screen it
        // replaced.
        open(R.id.nav_slideshow);
        assertRows("솔은행 | 3.3% | 제한없슴", "가람은행 | 3.0% | 제한없슴");
    }

    @Test
    public void optionsMatchOnAllThreeKeysAndAFilterMayLeaveNoRow() {
        start();
        waitForHome();
        open(R.id.nav_gallery);
        select(R.id.spinner1, 0); // 6개월
        select(R.id.spinner2, 1); // 복리: only 나래은행's option, though 솔은행's product has the same code
        assertRows("나래은행 | 2.7% | 서민전용");
        tab(1); // 저축은행: no 6-month compound option
        // Calling assertRows with no arguments expects a list with no row at all.
        assertRows();
    }

    @Test
    public void pensionScreenFetchesItsGroupAndChoosesTheOption() {
        start();
        waitForHome();
        // This keeps home's dialog so the pension screen's dialog can be told apart from it.
        Dialog homeLoading = ShadowDialog.getLatestDialog();
        open(R.id.nav_manage);
        assertNotSame(homeLoading, ShadowDialog.getLatestDialog()); // its own loading dialog
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertRows("다솜생명 | 3.4% | 1,700,000원", "가람생명 | 3.1% | 1,600,000원", "솔생명 | 2.5% | 1,500,000원");
        assertSpinnersFit(R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4, R.id.spinner5);
        select(R.id.spinner1, 1); // 40세
        assertRows("나래생명 | 2.8% | 1,550,000원", "솔생명 | 2.5% | 1,200,000원");
        select(R.id.spinner1, 0);
        select(R.id.spinner3, 2); // 300,000원
        // The detail names past years counted back from today's year, so the expected text is
        // built from the year the test runs in.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertRows("솔생명 | 2.5% | 4,500,000원");
        // Each of the three previous years shows its rate, and a year with no rate reads 해당없슴.
        assertEquals(asList("솔생명", "솔 연금저축보험", "영업점", (year - 1) + "년 : 2.6%", (year - 2) + "년 : 2.4%", (year - 3) + "년 : 해당없슴",
                "1.0%", "중도해지 시 기타소득세 부과"), tapRow(0));
    }

    @Test
    public void eachSpinnerChoosesItsOptionAndEachGroupIsFetchedOnce() {
        start();
        waitForHome();
        open(R.id.nav_manage);
        ItemFragment2 screen = (ItemFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Each pair is a spinner id and an option index, and the loop sets that spinner back to 0
        // after checking, so each case changes one choice from the defaults.
        int[][] choices = {{R.id.spinner2, 1}, {R.id.spinner3, 1}, {R.id.spinner4, 1}, {R.id.spinner4, 2}, {R.id.spinner4, 3}, {R.id.spinner5, 1}};
        String[] amounts = {"1,700,000원", "3,000,000원", "800,000원", "900,000원", "850,000원", "2,900,000원"};
        for (int i = 0; i < choices.length; i++) {
            select(choices[i][0], choices[i][1]);
            assertRows("솔생명 | 2.5% | " + amounts[i]);
            select(choices[i][0], 0);
        }

        tab(1); // 금융투자
        assertRows("한빛증권 | 5.2% | 2,100,000원", "별자산운용 | 4.7% | 1,900,000원");
        tab(0);
        assertEquals(3, rows().size());
        assertEquals(2, screen.mjson_list1.size()); // its two pages, fetched once
        // The financial-investment group fits on one page and is also fetched once.
        assertEquals(1, screen.mjson_list2.size());
    }

    @Test
    public void pensionScreenClosesItsDialogWhenAPageFailsAndFetchesTheGroupAgainLater() throws Exception {
        start();
        waitForHome();
        hold();
        open(R.id.nav_manage);
        // Only the first page comes back from the local server, and the second is queued behind
        // it.
        held.remove(0).run(); // the first page comes back
        System.setProperty("finlife.url", deadUrl()); // the second fails
        release();
        // The dialog must close even though the group is left half-fetched.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // From here on, requests reach the local server again, so the later fetch can succeed.
        pointAtStandIn();
        tab(1);
        release();
        tab(0); // both pages again, not the first one alone
        release();
        // All three rows show, so the half-fetched group was fetched again in full and not kept
        // from the failed load.
        assertRows("다솜생명 | 3.4% | 1,700,000원", "가람생명 | 3.1% | 1,600,000원", "솔생명 | 2.5% | 1,500,000원");
    }

    @Test
    public void pensionScreenStopsAtAnAnswerWithoutThePageCount() throws Exception {
        start();
        waitForHome();
        serve("{\"result\":{}}");
        hold();
        open(R.id.nav_manage);
        release();
        // Nothing is left queued, so the screen asked for no page after the answer that had no
        // max_page_no.
        assertTrue(held.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
