/*
 * Shows a filtered, sorted list of products drawn from cached API pages kept per group code:
 * "020000" uses mjson_list1 and any other code uses mjson_list2. The pages come in through the
 * arguments bundle, or through call_remote, which starts a chain of NetworkTask requests, one page
 * at a time. The term spinner, the rate-type spinner and two tabs each set one filter field
 * (save_trm, intr_rate_type or topFinGrpNo) and then call doParse. doParse rebuilds ItemContent's
 * shared static items from the cached pages and installs a new adapter on mRecyleView. The filter
 * fields and both lists are read and written only from main-thread callbacks.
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
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import kr.co.solmeno.item.ItemContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ItemFragment extends Fragment  {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 3;
    private OnListFragmentInteractionListener mListener;
    public RecyclerView mRecyleView;

    /**
     * Chooses which cached list doParse reads and which group code call_remote puts in the URL;
     * "020000" means mjson_list1, and every other value means mjson_list2.
     */
    public String topFinGrpNo = "020000";
    /**
     * Holds a spinner label until doParse replaces it in place with the code S or M.
     */
    public  String intr_rate_type = "단리";
    /**
     * Holds a label such as "12개월" until doParse strips the suffix, leaving "12" to compare with
     * each option's save_trm.
     */
    public  String save_trm = "12개월";

    public boolean isFirstCall = true;

    /**
     * Raw JSON pages for group "020000"; mjson_list2 holds the other group's pages. NetworkTask
     * appends to these lists and doParse reads them, so a non-empty list counts as already loaded.
     */
    ArrayList<MyJsonObject> mjson_list1 = new ArrayList<>();
    ArrayList<MyJsonObject> mjson_list2 = new ArrayList<>();


    public String service_str="";

    /**
     * Puts the service name and both preloaded page lists in the arguments bundle that onCreate
     * reads back, so they come back when the framework recreates the fragment through the empty
     * constructor.
     */
    public static ItemFragment newInstance(String service_str,ArrayList<MyJsonObject> o1,ArrayList<MyJsonObject> o2) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putString("SERVICESTR",service_str);
        args.putSerializable("json1",o1);
        args.putSerializable("json2",o2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the service name stays empty and both lists stay empty, so doParse
        // shows nothing until pages are fetched.
        if (getArguments() != null) {
            service_str = getArguments().getString("SERVICESTR");
            mjson_list1 = (ArrayList<MyJsonObject>)getArguments().getSerializable("json1");
            mjson_list2 = (ArrayList<MyJsonObject>)getArguments().getSerializable("json2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("6개월");
        arrayList.add("12개월");
        arrayList.add("24개월");
        arrayList.add("36개월");

        ArrayAdapter arrayAdapter = new ArrayAdapter<>(view.getContext(),android.R.layout.simple_spinner_dropdown_item,arrayList);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);
        spinner.setAdapter(arrayAdapter);
        // Position 1 is preselected so the spinner agrees with the initial save_trm of "12개월".
        spinner.setSelection(1);
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the chosen label and redraws from the cache; no request is made here.
                save_trm = arrayList.get(position);
                doParse();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });

        ArrayList<String> arrayList2 = new ArrayList<>();
        arrayList2.add("단리");
        arrayList2.add("복리");

        ArrayAdapter arrayAdapter2 = new ArrayAdapter<>(view.getContext(),android.R.layout.simple_spinner_dropdown_item,arrayList2);
        Spinner spinner2 = (Spinner) view.findViewById(R.id.spinner2);
        spinner2.setAdapter(arrayAdapter2);
        spinner2.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                // Stores one of the two labels, which doParse then maps to S or M.
                intr_rate_type = arrayList2.get(position);
                doParse();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });

        // Sets the group to tab 0's code before the first doParse.
        topFinGrpNo = "020000";

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only positions 0 and 1 are handled. A switch only redraws from that group's
                // cached list and does not fetch.
                switch(tab.getPosition()){

                    case 0:
                        topFinGrpNo = "020000";
                        doParse();
                        break;
                    case 1:
                        topFinGrpNo = "030300";
                        doParse();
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

        // mRecyleView stays null unless the layout's list view is a RecyclerView, and doParse
        // needs it set.
        View view1 = view.findViewById(R.id.list);
        if (view1 instanceof RecyclerView) {
            mRecyleView = (RecyclerView) view1;
        }

        // Draws the first list from whatever pages the arguments supplied.
        doParse();
        return view;
    }

    // Requests the API only while the selected list is still empty; otherwise re-parses the cached data
    public void call_remote(int list_no,int page){

        // list_no picks which list decides whether to fetch, but the URL uses the current
        // topFinGrpNo, so callers must set that field to the matching group first. Example:
        // list_no 1 with mjson_list2 empty starts a chain at page; if mjson_list2 is not empty,
        // only doParse runs.
        boolean new_request = false;

        if(list_no == 0){
            if(mjson_list1.size()!=0) new_request = false;
            else new_request = true;
        }
        else{
            if(mjson_list2.size()!=0) new_request = false;
            else new_request = true;
        }

        if(new_request){
            // The group and page go into both the URL and the task, so the task can file the
            // response and request the next page on its own.
            String remote_url = MainActivity.apiUrl()+service_str+".json?auth=YOUR_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+page;
            NetworkTask task = new NetworkTask(remote_url, topFinGrpNo, page);
            task.execute();
        }
        else{
            doParse();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, which is passed to every new adapter;
        // otherwise attaching throws at once.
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
        // Cleared so the detached fragment keeps no reference to the activity; adapters built
        // after this get null.
        mListener = null;
    }

    @Override
    public void onStop(){
        super.onStop();
    }



    //main thread
    public void doParse(){

        try{

            // The item store is static and shared, so it is emptied before every rebuild. An
            // exception later in this method leaves it partly filled and keeps the previous
            // adapter.
            ItemContent.clearAll();

            // Turns the filter labels into API values in place. Example: "24개월" becomes "24" and
            // "복리" becomes "M". On a later call with values already converted, the replace finds
            // nothing and no case matches, so the fields stay as they are.
            save_trm = save_trm.replace("개월","");
            switch (intr_rate_type){
                case "단리":
                    intr_rate_type = "S";
                    break;
                case "복리":
                    intr_rate_type = "M";
                    break;
            }


            ArrayList<MyJsonObject> mjson_list;
            if(topFinGrpNo.equals("020000")) mjson_list = mjson_list1;
            else mjson_list = mjson_list2;

            for(MyJsonObject myJsonObject : mjson_list){
                // Each cached page is a raw JSON string, and it is parsed again on every redraw.
                JSONObject json_obj = new JSONObject(myJsonObject.getJson());
                JSONArray baseList = json_obj.getJSONObject("result").getJSONArray("baseList");
                JSONArray optionList = json_obj.getJSONObject("result").getJSONArray("optionList");

                for(int i=0;i<baseList.length();i++){
                    JSONObject obj = baseList.getJSONObject(i);//BASE

                    String join_deny;
                    // Codes 1, 2 and 3 get their own labels; any other or missing value falls back
                    // to the same label as code 1.
                    switch(obj.optString("join_deny")){
                        case "1": join_deny = "제한없슴";break;
                        case "2": join_deny = "서민전용";break;
                        case "3": join_deny = "일부제한";break;
                        default: join_deny = "제한없슴";break;
                    }

                    String dcls_month_str = obj.optString("dcls_month");
                    String fin_co_no_str = obj.optString("fin_co_no");
                    String fin_prdt_cd_str = obj.optString("fin_prdt_cd");
                    for(int j=0;j<optionList.length();j++){
                        JSONObject option = optionList.getJSONObject(j);

                        // An option belongs to a base record when dcls_month, fin_co_no and
                        // fin_prdt_cd all match. The scan is linear, so each page costs base count
                        // times option count comparisons.
                        if(dcls_month_str.equals(option.optString("dcls_month")) && fin_co_no_str.equals(option.optString("fin_co_no")) && fin_prdt_cd_str.equals(option.optString("fin_prdt_cd"))){

                            String save_trm_str = option.optString("save_trm");
                            String intr_rate_type_str = option.optString("intr_rate_type");

                            // Only an option with the chosen term and rate-type code passes. The
                            // first one that passes yields the item and the break ends the scan,
                            // so each base record adds at most one item per page.
                            if(save_trm_str.equals(save_trm) && intr_rate_type_str.equals(intr_rate_type)){
                                String intr_rate2 = option.optString("intr_rate2");
                                String intr_rate_type_nm = option.optString("intr_rate_type_nm");
                                // optDouble gives NaN when intr_rate is missing or not numeric.
                                double intr_rate = option.optDouble("intr_rate");

                                // The item id is the three join keys joined together; for example,
                                // keys "A", "B" and "C" give "ABC".
                                ItemContent.addItem(new ItemContent.DummyItem(dcls_month_str+fin_co_no_str+fin_prdt_cd_str,obj.optString("kor_co_nm"),intr_rate,join_deny,obj.optString("fin_prdt_nm"),obj.optString("join_way"),
                                        obj.optString("mtrt_int"),obj.optString("spcl_cnd"),obj.optString("join_member"),obj.optString("etc_note"),obj.optString("max_limit"),
                                        intr_rate2,intr_rate_type_nm,""));

                                break;
                            }



                        }
                    }

                }


            }
            // Sorting runs after all pages are merged, so page order does not decide display
            // order. The adapter gets the store's ITEMS list and the current listener.
            ItemContent.sort();
            mRecyleView.setAdapter(new MyItemRecyclerViewAdapter(ItemContent.ITEMS, mListener));

        }catch(Exception e){
            e.printStackTrace();
        }


    }



    /**
     * Fetches one API page off the main thread, files it when done, and requests the next page
     * until max_page_no is reached. It keeps its own copies of the group and page number, so a
     * chain stays on its group even if the fragment's field changes in the meantime.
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
            String result = "";
            try {

                // ignoreContentType lets Jsoup accept the JSON body. Any failure leaves result
                // empty, which makes the parse in onPostExecute throw.
                result = Jsoup.connect(url)
                        .ignoreContentType(true)
                        .method(Connection.Method.POST)
                        .execute()
                        .body();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{

                // Parsed here only to check the body and read max_page_no; the raw string is what
                // gets cached.
                JSONObject json = new JSONObject(result);
                MyJsonObject my_json = new MyJsonObject(result);

                // Uses the task's own group copy, so the page lands in the list for the group it
                // was requested for.
                if(!topFinGrpNo.equals("020000")){
                    mjson_list2.add(my_json);
                }
                else{
                    mjson_list1.add(my_json);
                }

                // A missing max_page_no reads as 0, which ends the chain after this page.
                int max_page_no = json.getJSONObject("result").optInt("max_page_no");


                // Example: with max_page_no 3 and a start at page 1, pages 1, 2 and 3 are added in
                // turn, and only the third response calls doParse.
                if(page_num >= max_page_no){
                    doParse();
                }
                else{

                    page_num++;
                    String remote_url = MainActivity.apiUrl()+service_str+".json?auth=YOUR_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+page_num;
                    NetworkTask task = new NetworkTask(remote_url, topFinGrpNo, page_num);
                    task.execute();

                }

            }catch(Exception e){
                e.printStackTrace();

                // A bad or empty response clears that group's list, which drops the chain's
                // earlier pages, so the next call_remote finds it empty and starts over.
                if(!topFinGrpNo.equals("020000")){
                    mjson_list2.clear();
                }
                else{
                    mjson_list1.clear();
                }
            }
        }
    }





    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     *
     * select dummy item
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ItemContent.DummyItem item);
    }
}
