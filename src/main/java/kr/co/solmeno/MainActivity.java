/*
 * Shows a drawer-driven screen that loads deposit and savings product pages from the finlife open
 * API and fills the home screen with the best rate of each. onCreate starts a chain of NetworkTask
 * instances; each one fetches a single page, appends the raw JSON to one of four lists, and then
 * starts the next request. The order is pages of group "020000", then group "030300", first for
 * depositProductsSearch and then for savingProductsSearch. After the last page, doParse reduces
 * each list to one item, and the two winners are written into the "home" fragment's text views.
 * SwitchMain swaps the content fragment for the drawer or home-screen choice, passing the gathered
 * lists to the deposit and savings lists.
 */
package kr.co.solmeno;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import kr.co.solmeno.item.ItemContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Acts as the callback target for the drawer, for the home fragment's menu shortcuts, and for all
 * four list fragments, so every screen change and detail popup is routed through this activity.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.OnFragmentInteractionListener, ItemFragment.OnListFragmentInteractionListener, ItemFragment2.OnListFragmentInteractionListener, ItemFragment3.OnListFragmentInteractionListener, ItemFragment4.OnListFragmentInteractionListener {

    private InterstitialAd mInterstitialAd;
    /**
     * Shown at the end of onCreate and dismissed either when the request chain finishes or when
     * any step in it throws.
     */
    private ProgressDialog mProgressDialog = null;


    /**
     * Each list holds one MyJsonObject per fetched page, in arrival order. The first digit of the
     * name is the service (1 for deposits, 2 for savings), and the second is the group (1 for
     * "020000", 2 for the other group).
     */
    ArrayList<MyJsonObject> mjson_list11 = new ArrayList<MyJsonObject>();
    ArrayList<MyJsonObject> mjson_list12 = new ArrayList<MyJsonObject>();
    ArrayList<MyJsonObject> mjson_list21 = new ArrayList<MyJsonObject>();
    ArrayList<MyJsonObject> mjson_list22 = new ArrayList<MyJsonObject>();


    /**
     * Best-rate summary lines built when the request chain ends. They stay empty until then, so
     * opening home earlier shows blanks.
     */
    String txtHigh1 = "";
    String txtHigh2 = "";

    // finlife 오픈 API 주소 (JVM 속성 finlife.url 이 있으면 그 주소)
    public static String apiUrl() {
        return System.getProperty("finlife.url", "http://finlife.fss.or.kr/finlifeapi/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, HomeFragment.newInstance("", ""), "home")
                .commit();

        setAds();

        {
            // First link of the request chain. NetworkTask.onPostExecute decides every later
            // request from this service, group and page.
            String service_str = "depositProductsSearch";
            String topFinGrpNo = "020000";
            int page_num = 1;
            String url = apiUrl() + service_str + ".json?" + "auth=YOUR_FINLIFE_API_KEY&topFinGrpNo=" + topFinGrpNo + "&pageNo=" + page_num;

            // 네트워크 연결 시작
            NetworkTask task = new NetworkTask(url, service_str, topFinGrpNo, page_num);
            task.execute();
        }

        // Runs after execute(), but the task's onPostExecute is posted to the main thread and
        // cannot run until onCreate returns, so the dialog always exists before the chain can
        // dismiss it.
        mProgressDialog = ProgressDialog.show(this,"","로딩중입니다.",true);


    }

    @Override
    public void onFragmentInteraction(int pos) {

        // Positions 1 to 6 map to drawer items. Any other value, including 0, falls back to the
        // home item.
        int menuItem = R.id.nav_camera;

        switch(pos) {
            case 1: menuItem = R.id.nav_gallery; break;
            case 2: menuItem = R.id.nav_slideshow; break;
            case 3: menuItem = R.id.nav_manage; break;
            case 4: menuItem = R.id.nav_share; break;
            case 5: menuItem = R.id.nav_send; break;
            case 6: menuItem = R.id.nav_personal; break;

        }

        SwitchMain(menuItem);
    }

    @Override
    public void onListFragmentInteraction(ItemContent.DummyItem item) {
        // The second argument (0 to 3) tells DetailViewFragment which of the four list fragments
        // the item came from. The three methods below differ only in that number.
        DetailViewFragment.newInstance(item.id, 0).show(getSupportFragmentManager(), "detailview");
    }

    @Override
    public void onListFragmentInteraction2(ItemContent.DummyItem item) {
        DetailViewFragment.newInstance(item.id, 1).show(getSupportFragmentManager(), "detailview");
    }

    @Override
    public void onListFragmentInteraction3(ItemContent.DummyItem item) {
        DetailViewFragment.newInstance(item.id, 2).show(getSupportFragmentManager(), "detailview");
    }

    @Override
    public void onListFragmentInteraction4(ItemContent.DummyItem item) {
        DetailViewFragment.newInstance(item.id, 3).show(getSupportFragmentManager(), "detailview");
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the content area with the fragment for a drawer item id and retitles the toolbar.
     * Ids not listed leave the screen unchanged.
     */
    public void SwitchMain(int id) {

        // Handle navigation view item clicks here.

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (id == R.id.nav_camera) {
            // Home is rebuilt from the current summary strings, so it shows the best rates only if
            // the request chain has finished.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, HomeFragment.newInstance(txtHigh1, txtHigh2)).commit();
            toolbar.setTitle(getTitle());

        } else if (id == R.id.nav_gallery) {
            // Deposits and savings share ItemFragment and receive the stored page lists for both
            // groups. The other screens pass only a service name.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ItemFragment.newInstance("depositProductsSearch", mjson_list11, mjson_list12)).commit();
            toolbar.setTitle("정기예금");

        } else if (id == R.id.nav_slideshow) {

            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ItemFragment.newInstance("savingProductsSearch", mjson_list21, mjson_list22)).commit();
            toolbar.setTitle("정기적금");

        } else if (id == R.id.nav_manage) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ItemFragment2.newInstance("annuitySavingProductsSearch")).commit();
            toolbar.setTitle("연금저축");

        } else if (id == R.id.nav_share) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ItemFragment3.newInstance("mortgageLoanProductsSearch")).commit();
            toolbar.setTitle("주택담보대출");

        } else if (id == R.id.nav_send) {
            // Rent loans reuse ItemFragment3 with a different service name than mortgage loans.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ItemFragment3.newInstance("rentHouseLoanProductsSearch")).commit();
            toolbar.setTitle("전세자금대출");

        } else if (id == R.id.nav_personal) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ItemFragment4.newInstance("creditLoanProductsSearch")).commit();
            toolbar.setTitle("개인신용대출");

        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the tapped item as selected in the NavigationView, after the
        // fragment is switched and the drawer is closed.
        SwitchMain(item.getItemId());
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void setAds() {
        // The SDK is initialised before the banner in R.id.adView requests its first ad.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Fetches one API page off the main thread and, in onPostExecute, either asks for the next
     * page, moves to the next group or service, or ends the chain. Its fields are reused as the
     * next state before a new task is created.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {

        private String url;
        private String service_str;
        private String topFinGrpNo;
        private int page_num;

        /**
         * Set only in the final step, where it holds the home fragment's root view.
         */
        private View view;
        public NetworkTask(String url, String service_str, String topFinGrpNo, int page_num) {
            this.url = url;
            this.service_str = service_str;
            this.topFinGrpNo = topFinGrpNo;
            this.page_num = page_num;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Stays empty when the request fails, which makes the JSON parse in onPostExecute
            // throw and ends the chain through its catch.
            String result =  "";
            try {
                // The query string is already in the URL. ignoreContentType lets Jsoup return a
                // JSON body instead of rejecting a non-HTML response.
                Connection post = Jsoup.connect(url).ignoreContentType(true).method(Connection.Method.POST);
                result = post.execute().body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject json_object = new JSONObject(s);
                // The whole page is stored unparsed and is parsed again later in doParse.
                MyJsonObject obj = new MyJsonObject(s);

                // Any service other than depositProductsSearch is filed under the savings lists.
                if(service_str.equals("depositProductsSearch")) {
                    if(topFinGrpNo.equals("020000")) {
                        mjson_list11.add(obj);
                    }
                    else {
                        mjson_list12.add(obj);
                    }
                }
                else {
                    if(topFinGrpNo.equals("020000")) {
                        mjson_list21.add(obj);
                    }
                    else {
                        mjson_list22.add(obj);
                    }
                }

                // optInt gives 0 when the key is missing, so page 1 counts as the last page and
                // the chain moves on.
                int max_page_no = json_object.getJSONObject("result").optInt("max_page_no");

                // Example: with max_page_no 3, pages 1, 2 and 3 are fetched in turn, and only page
                // 3 takes this branch.
                if(page_num >= max_page_no) {
                    if(service_str.equals("depositProductsSearch")) {
                        if (topFinGrpNo.equals("020000")) {
                            // Deposits: after the last "020000" page, restart at page 1 of group
                            // "030300".
                            topFinGrpNo = "030300";
                            page_num = 1;

                            String url = apiUrl() + service_str + ".json?" + "auth=YOUR_FINLIFE_API_KEY&topFinGrpNo=" + topFinGrpNo + "&pageNo=" + page_num;

                            // 네트워크 연결 시작
                            NetworkTask task = new NetworkTask(url, service_str, topFinGrpNo, page_num);
                            task.execute();
                        }
                        else {
                            // Deposits fully read: continue with savings, starting again at group
                            // "020000", page 1.
                            service_str = "savingProductsSearch";
                            topFinGrpNo = "020000";
                            page_num = 1;

                            String url = apiUrl() + service_str + ".json?" + "auth=YOUR_FINLIFE_API_KEY&topFinGrpNo=" + topFinGrpNo + "&pageNo=" + page_num;

                            // 네트워크 연결 시작
                            NetworkTask task = new NetworkTask(url, service_str, topFinGrpNo, page_num);
                            task.execute();
                        }
                    }
                    else {
                        if (topFinGrpNo.equals("020000")) {
                            topFinGrpNo = "030300";
                            page_num = 1;

                            String url = apiUrl() + service_str + ".json?" + "auth=YOUR_FINLIFE_API_KEY&topFinGrpNo=" + topFinGrpNo + "&pageNo=" + page_num;

                            // 네트워크 연결 시작
                            NetworkTask task = new NetworkTask(url, service_str, topFinGrpNo, page_num);
                            task.execute();
                        }
                        else {

                            // End of the chain: all four lists are complete. doParse rebuilds the
                            // shared ItemContent store on each call, so each result is taken
                            // before the next call clears it.
                            ItemContent.DummyItem deposit_item_based = doParse(mjson_list11);
                            ItemContent.DummyItem deposit_item_others = doParse(mjson_list12);
                            ItemContent.DummyItem saving_item_based = doParse(mjson_list21);
                            ItemContent.DummyItem saving_item_others = doParse(mjson_list22);

                            // Ties go to the second group. For example, if col2 is 3.5 for both
                            // items, the "others" item is shown. The text has the form "[col1]
                            // col4 col2%".
                            if (deposit_item_based.col2 > deposit_item_others.col2) {
                                txtHigh1 = "[" + deposit_item_based.col1 + "] " + deposit_item_based.col4 + " " + deposit_item_based.col2 + "%";
                            } else {
                                txtHigh1 = "[" + deposit_item_others.col1 + "] " + deposit_item_others.col4 + " " + deposit_item_others.col2 + "%";
                            }

                            if (saving_item_based.col2 > saving_item_others.col2) {
                                txtHigh2 = "[" + saving_item_based.col1 + "] " + saving_item_based.col4 + " " + saving_item_based.col2 + "%";
                            } else {
                                txtHigh2 = "[" + saving_item_others.col1 + "] " + saving_item_others.col4 + " " + saving_item_others.col2 + "%";
                            }


                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }


                            // The summary is written straight into the views of the fragment
                            // tagged "home" in onCreate, besides being kept in txtHigh1/txtHigh2
                            // for later rebuilds.
                            view = getSupportFragmentManager().findFragmentByTag("home").getView();

                            TextView high1 = (TextView)view.findViewById(R.id.high1);
                            TextView high2 = (TextView)view.findViewById(R.id.high2);


                            high1.setText(txtHigh1);
                            high2.setText(txtHigh2);

                        }
                    }
                }
                else {
                    // More pages remain: same service and group, next page number.
                    page_num++;

                    String url = apiUrl() + service_str + ".json?" + "auth=YOUR_FINLIFE_API_KEY&topFinGrpNo=" + topFinGrpNo + "&pageNo=" + page_num;

                    // 네트워크 연결 시작
                    NetworkTask task = new NetworkTask(url, service_str, topFinGrpNo, page_num);
                    task.execute();
                }
            }
            catch (Exception e) {
                // Any failure ends the chain here. No further request is started, and the dialog
                // is closed so the screen is not left blocked.
                e.printStackTrace();

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Turns a list of stored pages into ItemContent rows and returns the item that
     * ItemContent.sort leaves first. Each product in a page's baseList is joined with its matching
     * entries in optionList.
     */
    public ItemContent.DummyItem doParse(ArrayList<MyJsonObject> mjson_list) {
        try {
            // ItemContent is a shared store, so it is emptied first. The result then reflects only
            // this list.
            ItemContent.clearAll();

            for(MyJsonObject obj : mjson_list) {
                JSONObject json_object = new JSONObject(obj.getJson());

                JSONArray jsonArr1 = json_object.getJSONObject("result").getJSONArray("baseList");
                JSONArray jsonArr2 = json_object.getJSONObject("result").getJSONArray("optionList");

                for (int i = 0; i < jsonArr1.length(); i++) {
                    String key1, key2;

                    String subject;
                    JSONObject row1 = jsonArr1.getJSONObject(i);

                    // join_deny "1", a missing code and any unknown code all get the same label.
                    // Only "2" and "3" get their own labels.
                    switch (row1.optString("join_deny")) {
                        case "1":
                            subject = "제한없슴";
                            break;
                        case "2":
                            subject = "서민전용";
                            break;
                        case "3":
                            subject = "일부제한";
                            break;
                        default:
                            subject = "제한없슴";
                            break;
                    }


                    // Options are matched to a product by disclosure month, company number and
                    // product code together.
                    key1 = row1.optString("dcls_month");
                    key2 = row1.optString("fin_co_no");

                    String key3 = row1.optString("fin_prdt_cd");

                    // only the first 12-month simple-interest option of each product is added
                    for (int j = 0; j < jsonArr2.length(); j++) {
                        JSONObject row2 = jsonArr2.getJSONObject(j);

                        if (row2.optString("dcls_month").equals(key1) && row2.optString("fin_co_no").equals(key2) && row2.optString("fin_prdt_cd").equals(key3)) {
                            if (row2.optString("save_trm").equals("12") && row2.optString("intr_rate_type").equals("S")) {
                                String max_rate = row2.optString("intr_rate2");
                                String type_str = row2.optString("intr_rate_type_nm");
                                double intr_rate = row2.optDouble("intr_rate");

                                String detail_str = "";

                                // The id is the product's index within its own page, so products
                                // on different pages can share an id. detail_str is always empty
                                // here.
                                ItemContent.addItem(new ItemContent.DummyItem(String.valueOf(i), row1.optString("kor_co_nm"), intr_rate, subject, row1.optString("fin_prdt_nm"), row1.optString("join_way"), row1.optString("mtrt_int"), row1.optString("spcl_cnd"), row1.optString("join_member"), row1.optString("etc_note"), row1.optString("max_limit"), max_rate, type_str, detail_str));
                                break;
                            }
                        }
                    }
                }
            }

            ItemContent.sort();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the first stored item after sorting. If parsing threw midway, this is the first
        // item among those added before the failure.
        return ItemContent.ITEMS.get(0);
    }
}
