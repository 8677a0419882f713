/*
 * Shows loan products fetched as paged JSON from a remote service, with one cached page list per
 * tab, filtered by three spinner choices. Each tab sets topFinGrpNo and calls call_remote. If that
 * group's cache is empty, call_remote starts a NetworkTask chain; otherwise it goes straight to
 * doParse. NetworkTask fetches one page in the background and appends it to the cache of the group
 * it was started for. It then either requests the next page or calls doParse, which rebuilds the
 * class-level ItemContent list from the selected group's cached pages and the current spinner
 * fields and installs a fresh adapter on the RecyclerView.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.solmeno.item.ItemContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ItemFragment3 extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; it is handed to each new adapter
     * built in doParse.
     */
    private OnListFragmentInteractionListener mListener;
    public RecyclerView mRecyleView;
    /**
     * Page caches, one per tab: list1 for tab 0, list2 for tab 1, list3 for tab 2; each holds one
     * parsed JSON response per fetched page, in page order.
     */
    ArrayList<JSONObject> mjson_list1 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> mjson_list2 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> mjson_list3 = new ArrayList<JSONObject>();
    /**
     * Group code of the selected tab; it picks the cache in doParse and goes into the request URL.
     * Its initial value matches tab 0, so the first call_remote in onCreateView lines up with
     * mjson_list1.
     */
    public String topFinGrpNo = "020000";
    /**
     * Service name taken from the arguments; it forms the request path, and when it equals
     * mortgageLoanProductsSearch doParse also filters options on mrtg_type.
     */
    public String service_str = "";
    /**
     * Filter values compared against each option record in doParse; these defaults are the values
     * for position 0 of each spinner.
     */
    public String mrtg_type = "A";
    public String lend_rate_type = "C";
    public String rpay_type = "D";

    /**
     * Keeps the service name in the fragment arguments, which the framework restores on
     * re-creation; onCreate reads it back into service_str.
     */
    public static ItemFragment3 newInstance(String service) {
        ItemFragment3 fragment = new ItemFragment3();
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

        View view = inflater.inflate(R.layout.fragment_item_list3, container, false);
        String[] items = {"아파트", "아파트외"};
        Spinner sp = (Spinner)view.findViewById(R.id.spinner1);
        ArrayAdapter aa = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_dropdown_item, items);
        sp.setAdapter(aa);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives A and any other position gives E. A change only re-filters
                // cached pages; if the group has not been fetched yet, doParse renders an empty
                // list.
                if(position == 0) mrtg_type = "A";
                else mrtg_type = "E";
                doParse();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] items1 = {"분할상환", "만기일시상환"};
        Spinner sp1 = (Spinner)view.findViewById(R.id.spinner2);
        ArrayAdapter aa1 = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_dropdown_item, items1);
        sp1.setAdapter(aa1);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives D, position 1 gives S; like the other spinners, this re-renders
                // without a new request.
                if(position == 0) rpay_type = "D";
                else rpay_type = "S";
                doParse();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] items2 = {"변동금리", "고정금리"};
        Spinner sp2 = (Spinner)view.findViewById(R.id.spinner3);
        ArrayAdapter aa2 = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_dropdown_item, items2);
        sp2.setAdapter(aa2);
        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0 and 1 leaves lend_rate_type as it was but still re-renders.
                switch (position)
                {
                    case 0: lend_rate_type = "C"; break;
                    case 1: lend_rate_type = "F"; break;
                }
                doParse();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // For the rent service, the property-type label and spinner are hidden and the spinner is
        // shrunk to a 0 by 0 layout so it takes no room. doParse does not check mrtg_type for this
        // service. Selecting position 1 leads the repayment listener above to set rpay_type to S.
        if (service_str.equals("rentHouseLoanProductsSearch")) {
            TextView tv = (TextView)view.findViewById(R.id.textView6);
            tv.setVisibility(View.INVISIBLE);
            sp.setVisibility(View.INVISIBLE);
            sp.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            sp1.setSelection(1);
        }

        View recycleview = view.findViewById(R.id.list);
        if (recycleview instanceof RecyclerView) {
            mRecyleView = (RecyclerView) recycleview;
        }

        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // topFinGrpNo must be set before call_remote, because the URL, the NetworkTask and
                // doParse all read it. The int argument only chooses which cache call_remote
                // checks, so it must agree with the code. Positions other than 0 to 2 do nothing.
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
                        topFinGrpNo = "050000";
                        call_remote(2, 1);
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
        // Loads tab 0 each time the view is created; if this fragment instance still holds pages
        // for that group, it only re-renders.
        call_remote(0, 1);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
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
        void onListFragmentInteraction3(ItemContent.DummyItem item);
    }

    // Fetches the group's data only when nothing is cached for it yet
    public void call_remote(int type, int page_num) {
        // Example: with two pages in mjson_list2, call_remote(1, 1) skips the network and
        // re-renders them. After a failed load has cleared that list, the same call fetches again,
        // starting at page_num.
        boolean new_request = true;
        if(type == 0) new_request = mjson_list1.size() == 0;
        else if(type == 1) new_request = mjson_list2.size() == 0;
        else new_request = mjson_list3.size() == 0;
        if(new_request) {
            // The query carries the group code and the page number; the response is handled in
            // NetworkTask.onPostExecute on the UI thread.
            String apiUrl = MainActivity.apiUrl()+service_str+".json?auth=YOUR_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+page_num;
            NetworkTask networkTask = new NetworkTask(apiUrl, topFinGrpNo, page_num);
            networkTask.execute();
        } else {
            doParse();
        }
    }

    /**
     * Replaces the RecyclerView adapter, so it runs on the UI thread; it is called from the
     * spinner listeners, from call_remote and from onPostExecute.
     */
    public void doParse() {
        try {
            // ItemContent is used through its class, so this empties the one class-level item list
            // before it is refilled.
            ItemContent.clearAll();
            ArrayList<JSONObject> arrayList = null;
            // The cache is chosen by the fragment's current topFinGrpNo, so when a fetch for
            // another group finishes, the group now selected is what gets shown.
            if(topFinGrpNo.equals("020000")) arrayList = mjson_list1;
            else if(topFinGrpNo.equals("030300")) arrayList = mjson_list2;
            else arrayList = mjson_list3;
            // Pages are walked in the order they were cached; each page's baseList products are
            // matched only against that same page's optionList.
            for (JSONObject json : arrayList) {
                JSONArray jArray = json.getJSONObject("result").getJSONArray("baseList");
                JSONArray jArrayOption = json.getJSONObject("result").getJSONArray("optionList");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json1 = jArray.getJSONObject(i);
                    String dcls_month = json1.optString("dcls_month");
                    String fin_co_no = json1.optString("fin_co_no");
                    String fin_prdt_cd = json1.optString("fin_prdt_cd");
                    boolean find_ok = false;
                    double lend_rate_min = 0d;
                    String lend_rate_max = "";
                    String lend_rate_avg = "";
                    for (int j = 0; j < jArrayOption.length(); j++) {
                        JSONObject json2 = jArrayOption.getJSONObject(j);
                        // An option belongs to a product when month, company number and product
                        // code all match the product's, and its rate and repayment types equal the
                        // spinner choices. The first such option wins through break. For the
                        // mortgage service, a matching option with another mrtg_type is passed
                        // over and the search goes on.
                        if (dcls_month.equals(json2.optString("dcls_month")) && fin_co_no.equals(json2.optString("fin_co_no")) && fin_prdt_cd.equals(json2.optString("fin_prdt_cd")) && json2.optString("lend_rate_type").equals(lend_rate_type) && json2.optString("rpay_type").equals(rpay_type)) {
                            if(service_str.equals("mortgageLoanProductsSearch"))
                            {
                                String it_mrtg_type = json2.optString("mrtg_type");
                                if(it_mrtg_type.equals(mrtg_type)) {
                                    find_ok = true;
                                    // optDouble gives NaN when the key is missing, so such a
                                    // product carries NaN as its minimum rate; the max and average
                                    // stay strings.
                                    lend_rate_min = json2.optDouble("lend_rate_min");
                                    lend_rate_max = json2.optString("lend_rate_max");
                                    lend_rate_avg = json2.optString("lend_rate_avg");
                                    break;
                                }
                            }
                            else {
                                find_ok = true;
                                lend_rate_min = json2.optDouble("lend_rate_min");
                                lend_rate_max = json2.optString("lend_rate_max");
                                lend_rate_avg = json2.optString("lend_rate_avg");
                                break;
                            }
                        }
                    }
                    // Products with no matching option are left out. The id joins the three keys
                    // with no separator; for example, month M, company C and code P give MCP.
                    if (find_ok) {
                        ItemContent.addItem(new ItemContent.DummyItem(dcls_month+fin_co_no+fin_prdt_cd, json1.optString("kor_co_nm"), lend_rate_min, json1.optString("fin_prdt_nm"), json1.optString("join_way"), json1.optString("loan_lmt"), json1.optString("loan_inci_expn"), json1.optString("erly_rpay_fee"), json1.optString("dly_rate"), json1.optString("etc"), lend_rate_max, lend_rate_avg, "", ""));
                    }
                }
            }
            // Sorting runs once, after every page has been added. A new adapter is built over
            // ItemContent.ITEMS each time rather than notifying the old one.
            ItemContent.u_sort();
            MyItemRecyclerViewAdapter3 myAdapter = new MyItemRecyclerViewAdapter3(ItemContent.ITEMS, mListener);
            mRecyleView.setAdapter(myAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page and chains the next. It carries its own group code, so a page always lands
     * in the cache of the group it was requested for, even if the tab changes meanwhile.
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
            // Stays empty on any network error, which makes the JSON parse in onPostExecute fail
            // and clear that group's cache.
            String result = ""; // 요청 결과를 저장한 변수.

            try {
                // Sends a POST request; ignoreContentType lets Jsoup return a JSON body instead of
                // rejecting a non-HTML content type.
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
            // If the fragment was removed while the request ran, the page is dropped and no
            // further page is requested.
            if(!isAdded()) return;
            try {
                JSONObject json = new JSONObject(result);
                if(topFinGrpNo.equals("020000")) mjson_list1.add(json);
                else if(topFinGrpNo.equals("030300")) mjson_list2.add(json);
                else mjson_list3.add(json);
                // optInt gives 0 when max_page_no is missing. Example: with max_page_no 3, pages 1
                // and 2 each start the next request, and page 3 calls doParse. With 0 or a missing
                // value, the first page counts as the last.
                int max_page_no = json.getJSONObject("result").optInt("max_page_no");
                if(page_num >= max_page_no) doParse();
                else {
                    // page_num is advanced in place before the next URL is built, and the new task
                    // receives that value as its own field.
                    page_num++;
                    String apiUrl = MainActivity.apiUrl()+service_str+".json?auth=YOUR_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+page_num;
                    NetworkTask networkTask = new NetworkTask(apiUrl, topFinGrpNo, page_num);
                    networkTask.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the group's cache, including pages already stored, makes the next
                // call_remote for that group fetch afresh instead of showing a partial set;
                // nothing is re-rendered here.
                if(topFinGrpNo.equals("020000")) mjson_list1.clear();
                else if(topFinGrpNo.equals("030300")) mjson_list2.clear();
                else mjson_list3.clear();
            }
        }
    }
}
