/*
 * Shows credit-loan products fetched as paged JSON, with one cached page list for each of four
 * tabs, filtered by a product-type spinner. Each tab sets topFinGrpNo and calls call_remote, which
 * either starts a NetworkTask page chain or, if the group is already cached, re-renders at once.
 * Each finished page is appended to its group's mjson_list. After the last page, doParse joins
 * every product with its matching option and rebuilds the class-level ItemContent list shown in
 * the RecyclerView. Spinner changes only re-run doParse over cached pages.
 */
package kr.co.solmeno;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import kr.co.solmeno.item.ItemContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ItemFragment4 extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    /**
     * Host activity, set in onAttach and cleared in onDetach; each adapter built in doParse gets
     * the value it holds at that moment.
     */
    private OnListFragmentInteractionListener mListener;
    public RecyclerView mRecyleView;
    /**
     * Page caches for tab positions 0 to 3 in order; each holds one parsed response per fetched
     * page.
     */
    ArrayList<JSONObject> mjson_list1 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> mjson_list2 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> mjson_list3 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> mjson_list4 = new ArrayList<JSONObject>();
    /**
     * Group code of the selected tab, used for the URL and for picking the cache; its initial
     * value matches tab 0 and mjson_list1.
     */
    public String topFinGrpNo = "020000";
    public String service_str = "";
    /**
     * Compared with each option's crdt_prdt_type; the spinner sets 1 for position 0 and 2
     * otherwise.
     */
    public String crdt_prdt_type = "1";

    /**
     * Stores the service name in the arguments, which survive re-creation; onCreate copies it into
     * service_str.
     */
    public static ItemFragment4 newInstance(String service) {
        ItemFragment4 fragment = new ItemFragment4();
        Bundle args = new Bundle();
        args.putString("SERVICESTR", service);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            service_str = getArguments().getString("SERVICESTR");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list4, container, false);
        String[] items = {"일반신용대출", "장기카드대출(카드론)"};
        Spinner sp = (Spinner)view.findViewById(R.id.spinner1);
        ArrayAdapter aa = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_dropdown_item, items);
        sp.setAdapter(aa);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the type only re-filters cached pages; before the first page arrives,
                // this renders an empty list.
                if(position == 0) crdt_prdt_type = "1";
                else crdt_prdt_type = "2";
                doParse();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        View recycleview = view.findViewById(R.id.list);
        if (recycleview instanceof RecyclerView) {
            mRecyleView = (RecyclerView) recycleview;
        }

        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // topFinGrpNo is set before call_remote, which reads it for the URL. Positions 0
                // to 3 pair with caches 1 to 4, and any other position does nothing.
                switch (tab.getPosition()) {
                    case 0:
                        topFinGrpNo = "020000";
                        call_remote(0, 1);
                        break;
                    case 1:
                        topFinGrpNo = "030300";
                        call_remote(1, 1);
                        break;
                    case 2:
                        topFinGrpNo = "030200";
                        call_remote(2, 1);
                        break;
                    case 3:
                        topFinGrpNo = "050000";
                        call_remote(3, 1);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Loads tab 0 each time the view is created; with pages already cached for that group,
        // this only re-renders.
        call_remote(0, 1);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction4(ItemContent.DummyItem item);
    }

    // Fetches the group's data only when nothing is cached for it yet
    public void call_remote(int type, int page_num) {
        // Example: call_remote(3, 1) checks mjson_list4. Any type above 2 also falls through to
        // mjson_list4, so it must be paired with the matching topFinGrpNo.
        boolean new_request = true;
        if(type == 0) new_request = mjson_list1.size() == 0;
        else if(type == 1) new_request = mjson_list2.size() == 0;
        else if(type == 2) new_request = mjson_list3.size() == 0;
        else new_request = mjson_list4.size() == 0;
        if(new_request) {
            // Builds the first-page request from the service path, the group code and the page
            // number.
            String apiUrl = MainActivity.apiUrl()+service_str+".json?auth=YOUR_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+page_num;
            NetworkTask networkTask = new NetworkTask(apiUrl, topFinGrpNo, page_num);
            networkTask.execute();
        } else {
            doParse();
        }
    }

    /**
     * Runs on the UI thread because it replaces the RecyclerView adapter; it is reached from the
     * spinner, from call_remote and from the last page of a fetch.
     */
    public void doParse() {
        try {
            ItemContent.clearAll();
            ArrayList<JSONObject> arrayList = null;
            // Any code other than the first three, including tab 3's, selects mjson_list4. The
            // choice follows the fragment's current tab, not the group whose fetch just ended.
            if(topFinGrpNo.equals("020000")) arrayList = mjson_list1;
            else if(topFinGrpNo.equals("030300")) arrayList = mjson_list2;
            else if(topFinGrpNo.equals("030200")) arrayList = mjson_list3;
            else arrayList = mjson_list4;
            // Each page's baseList is matched only against that same page's optionList, in cache
            // order.
            for (JSONObject json : arrayList) {
                JSONArray jArray = json.getJSONObject("result").getJSONArray("baseList");
                JSONArray jArrayOption = json.getJSONObject("result").getJSONArray("optionList");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json1 = jArray.getJSONObject(i);
                    String dcls_month = json1.optString("dcls_month");
                    String fin_co_no = json1.optString("fin_co_no");
                    String fin_prdt_cd = json1.optString("fin_prdt_cd");
                    boolean find_ok = false;
                    double crdt_grad_avg = 0d;
                    String crdt_grad_1 = "";
                    String crdt_grad_4 = "";
                    String crdt_grad_5 = "";
                    String crdt_grad_6 = "";
                    String crdt_grad_10 = "";
                    for (int j = 0; j < jArrayOption.length(); j++) {
                        JSONObject json2 = jArrayOption.getJSONObject(j);
                        // An option belongs to a product when month, company, product code and
                        // crdt_prdt_type all match. Among those, only an option whose
                        // crdt_lend_rate_type is A is used, and the first such one wins.
                        if (dcls_month.equals(json2.optString("dcls_month")) && fin_co_no.equals(json2.optString("fin_co_no")) && fin_prdt_cd.equals(json2.optString("fin_prdt_cd")) && json2.optString("crdt_prdt_type").equals(crdt_prdt_type)) {
                            if(json2.optString("crdt_lend_rate_type").equals("A")) {
                                find_ok = true;
                                // A missing crdt_grad_avg becomes NaN through optDouble; the grade
                                // fields stay strings, empty when absent.
                                crdt_grad_avg = json2.optDouble("crdt_grad_avg");
                                crdt_grad_1 = json2.optString("crdt_grad_1");
                                crdt_grad_4 = json2.optString("crdt_grad_4");
                                crdt_grad_5 = json2.optString("crdt_grad_5");
                                crdt_grad_6 = json2.optString("crdt_grad_6");
                                crdt_grad_10 = json2.optString("crdt_grad_10");
                                break;
                            }
                        }
                    }
                    // Products with no qualifying option are skipped. The id joins the three keys
                    // without a separator.
                    if (find_ok) {
                        // The average grade is the numeric argument, and the five grade strings
                        // follow join_way; the last four arguments are empty.
                        ItemContent.addItem(new ItemContent.DummyItem(dcls_month+fin_co_no+fin_prdt_cd, json1.optString("kor_co_nm"), crdt_grad_avg, json1.optString("fin_prdt_nm"), json1.optString("join_way"), crdt_grad_1, crdt_grad_4, crdt_grad_5, crdt_grad_6, crdt_grad_10, "", "", "", ""));
                    }
                }
            }
            // Sorts once after all pages, then installs a new adapter over ItemContent.ITEMS.
            ItemContent.u_sort();
            MyItemRecyclerViewAdapter4 myAdapter = new MyItemRecyclerViewAdapter4(ItemContent.ITEMS, mListener);
            mRecyleView.setAdapter(myAdapter);
        } catch (Exception e) {
            // A page lacking result, baseList or optionList ends the render here; the adapter is
            // not replaced and the error is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page and chains the next. Its own topFinGrpNo copy keeps each page in the cache
     * of the group that requested it.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {

        private String url;
        private String topFinGrpNo;
        private int page_num;
        public NetworkTask(String url, String topFinGrpNo, int page_num) {
            this.url = url;
            this.topFinGrpNo = topFinGrpNo;
            this.page_num = page_num;
        }

        @Override
        protected String doInBackground(Void... params) {
            // An error leaves this empty, so parsing in onPostExecute fails and the group's cache
            // is cleared.
            String result = ""; // 요청 결과를 저장한 변수.

            try {
                // Sends a POST request; ignoreContentType keeps Jsoup from rejecting the JSON
                // response type.
                Connection.Response response = Jsoup.connect(url).ignoreContentType(true).method(Connection.Method.POST).execute();
                result = response.body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment is no longer added, the page is discarded and the chain stops.
            if(!isAdded()) return;
            try {
                JSONObject json = new JSONObject(result);
                if(topFinGrpNo.equals("020000")) mjson_list1.add(json);
                else if(topFinGrpNo.equals("030300")) mjson_list2.add(json);
                else if(topFinGrpNo.equals("030200")) mjson_list3.add(json);
                else mjson_list4.add(json);
                // A missing max_page_no reads as 0, so the first page counts as the last. With 2,
                // page 1 requests page 2 and page 2 calls doParse.
                int max_page_no = json.getJSONObject("result").optInt("max_page_no");
                if(page_num >= max_page_no) doParse();
                else {
                    // The page number is bumped on this task's field, and the next task starts
                    // from that value.
                    page_num++;
                    String apiUrl = MainActivity.apiUrl()+service_str+".json?auth=YOUR_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+page_num;
                    NetworkTask networkTask = new NetworkTask(apiUrl, topFinGrpNo, page_num);
                    networkTask.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Dropping every stored page for the group makes the next call_remote for it fetch
                // from scratch rather than show a partial set.
                if(topFinGrpNo.equals("020000")) mjson_list1.clear();
                else if(topFinGrpNo.equals("030300")) mjson_list2.clear();
                else if(topFinGrpNo.equals("030200")) mjson_list3.clear();
                else mjson_list4.clear();
            }
        }
    }
}
