/*
 * Shows pension-style products filtered by five spinner choices, using API pages cached per group
 * code: "050000" uses mjson_list1 and any other code uses mjson_list2. Tabs set topFinGrpNo and
 * call call_remote. If that group's list is empty, call_remote shows a progress dialog and fetches
 * every page through a chain of NetworkTask requests; otherwise it redraws from the cache. Each
 * spinner stores one filter value and calls doParse, which joins base and option records, keeps
 * those that match every filter, and installs a new adapter over ItemContent's shared static
 * items. The chain reads page_num and topFinGrpNo from the fragment itself, so those fields drive
 * both the request and where each response is stored.
 */
package kr.co.solmeno;

import android.app.ProgressDialog;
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

public class ItemFragment2 extends Fragment  {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private OnListFragmentInteractionListener mListener;
    public RecyclerView mRecyleView;

    /**
     * Group code used for the URL and for choosing a list; "050000" selects mjson_list1, and any
     * other value selects mjson_list2.
     */
    public String topFinGrpNo = "050000";
    public  String intr_rate_type = "단리";
    public  String save_trm = "12개월";

    public boolean isFirstCall = true;

    /**
     * Parsed JSON pages per group. A non-empty list counts as loaded, so call_remote skips the
     * network for it.
     */
    ArrayList<JSONObject> mjson_list1 = new ArrayList<>();
    ArrayList<JSONObject> mjson_list2 = new ArrayList<>();

    /**
     * Page counter shared with the running NetworkTask chain: call_remote sets it to the start
     * page, and each response moves it forward.
     */
    public int page_num = 1;


    public String service_str="";
    /**
     * These filter values are compared as strings with the option fields of the same names, and
     * each spinner writes one of them. Every default equals the value for position 0 of its
     * spinner.
     */
    public String pnsn_entr_age = "30";
    public String pnsn_strt_age = "60";

    public String mon_paym_atm = "10";

    public String pnsn_recp_trm = "A";
    public String paym_prd = "10";

    /**
     * Shown by call_remote when a fetch starts; NetworkTask dismisses it on the last page or on
     * failure.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Only the service name goes into the arguments; pages are never passed in and are always
     * fetched.
     */
    public static ItemFragment2 newInstance(String service_str) {
        ItemFragment2 fragment = new ItemFragment2();
        Bundle args = new Bundle();
        args.putString("SERVICESTR",service_str);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments service_str stays empty, and the URL is still built with it.
        if (getArguments() != null) {
            service_str = getArguments().getString("SERVICESTR");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list2, container, false);

        final String[] arrayList = {"30세","40세"};

        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(view.getContext(),android.R.layout.simple_spinner_dropdown_item,arrayList);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {


                // Position 0 maps to "30"; any other position maps to "40".
                if(position==0) pnsn_entr_age = "30";
                else pnsn_entr_age = "40";

                doParse();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });


        final String[] arrayList2 = {"60세","65세"};

        ArrayAdapter arrayAdapter2 = new ArrayAdapter<CharSequence>(view.getContext(),android.R.layout.simple_spinner_dropdown_item,arrayList2);
        Spinner spinner2 = (Spinner) view.findViewById(R.id.spinner2);
        spinner2.setAdapter(arrayAdapter2);
        spinner2.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {

                // Position 0 maps to "60"; any other position maps to "65".
                if(position==0) pnsn_strt_age = "60";
                else pnsn_strt_age = "65";

                doParse();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });


        final String[] arrayListM= {"100,000원","200,000원","300,000원"};

        ArrayAdapter<CharSequence> arrayAdapterM = new ArrayAdapter<CharSequence>(view.getContext(),android.R.layout.simple_spinner_dropdown_item,arrayListM);
        Spinner spinnerM = (Spinner) view.findViewById(R.id.spinner3);
        spinnerM.setAdapter(arrayAdapterM);
        spinnerM.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {

                // Maps the three amount choices to the strings "10", "20" and "30", which are
                // compared with each option's mon_paym_atm. For example, position 1 ("200,000원")
                // gives "20". Any other position keeps the previous value.
                switch(position){
                    case 0:
                        mon_paym_atm = "10";
                        break;
                    case 1:
                        mon_paym_atm = "20";
                        break;
                    case 2:
                        mon_paym_atm = "30";
                        break;
                }

                doParse();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });


        final String[] arrayListR = {"10년 확정","20년 확정","종신 남자 10년 보증","종신 여자 10년 보증"};

        ArrayAdapter<CharSequence> arrayAdapterR = new ArrayAdapter<CharSequence>(view.getContext(),android.R.layout.simple_spinner_dropdown_item,arrayListR);
        Spinner spinnerR = (Spinner) view.findViewById(R.id.spinner4);
        spinnerR.setAdapter(arrayAdapterR);
        spinnerR.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {

                // The four receipt choices map in order to the codes A through D, which are
                // matched against each option's pnsn_recp_trm.
                switch(position){
                    case 0:
                        pnsn_recp_trm = "A";
                        break;
                    case 1:
                        pnsn_recp_trm = "B";
                        break;
                    case 2:
                        pnsn_recp_trm = "C";
                        break;
                    case 3:
                        pnsn_recp_trm = "D";
                        break;
                }

                doParse();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });


        final String[] arrayListP = {"10년","20년"};

        ArrayAdapter<CharSequence> arrayAdapterP = new ArrayAdapter<CharSequence>(view.getContext(),android.R.layout.simple_spinner_dropdown_item,arrayListP);
        Spinner spinnerP = (Spinner) view.findViewById(R.id.spinner5);
        spinnerP.setAdapter(arrayAdapterP);
        spinnerP.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {

                // Positions 0 and 1 give "10" and "20", which are matched against each option's
                // paym_prd.
                switch(position){
                    case 0:
                        paym_prd = "10";
                        break;
                    case 1:
                        paym_prd = "20";
                        break;
                }

                doParse();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });



        // mRecyleView stays null unless the list view is a RecyclerView, and doParse needs it set.
        View view1 = view.findViewById(R.id.list);
        if (view1 instanceof RecyclerView) {

            mRecyleView = (RecyclerView) view1;
        }



        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab sets its group before call_remote, so the URL and the list check agree:
                // tab 0 uses "050000" with list 0, and tab 1 uses "060000" with list 1. Other
                // positions do nothing.
                switch(tab.getPosition()){

                    case 0:
                        topFinGrpNo = "050000";
                        call_remote(0,1);
                        break;
                    case 1:
                        topFinGrpNo = "060000";
                        call_remote(1,1);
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

        // The first load uses the default group "050000" and fetches only if its list is empty, as
        // on a new instance.
        call_remote(0,1);

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement this fragment's listener, which is passed to each new
        // adapter; otherwise attaching throws at once.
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

    // Requests the API only while the selected list is still empty; otherwise re-parses the cached data
    public void call_remote(int list_no,int page){



        // The list chosen by list_no decides whether to fetch, but the URL and the filing of
        // responses use topFinGrpNo, so the caller must set that field first.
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

            // Resets the shared counter so the chain starts at page; NetworkTask reads and
            // advances this field.
            page_num = page;
            String remote_url = MainActivity.apiUrl()+service_str+".json?auth=YOUR_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+page;
            NetworkTask task = new NetworkTask(remote_url);
            task.execute();

            // The dialog is created after execute() but before any result can be handled, because
            // onPostExecute is posted to this same main thread. That order keeps mProgressDialog
            // set when the callback checks it.
            mProgressDialog = ProgressDialog.show(getActivity(),"","로딩중입니다.",true);

        }
        else{
            doParse();
        }

    }



    //main thread
    public void doParse(){

        try{

            // Empties the shared static store before rebuilding. An exception later in this method
            // leaves it partly filled and keeps the previous adapter.
            ItemContent.clearAll();

            ArrayList<JSONObject> mjson_list;

            if(topFinGrpNo.equals("050000")) mjson_list = mjson_list1;
            else mjson_list = mjson_list2;

            // Pages are cached already parsed, so redraws do not parse text again.
            for(JSONObject json_obj : mjson_list){


                JSONArray baseList = json_obj.getJSONObject("result").getJSONArray("baseList");
                JSONArray optionList = json_obj.getJSONObject("result").getJSONArray("optionList");

                for(int i=0;i<baseList.length();i++){
                    JSONObject obj =  baseList.getJSONObject(i);//BASE
                    String dcls_month_str = obj.optString("dcls_month");
                    String fin_co_no_str = obj.optString("fin_co_no");
                    String fin_prdt_cd_str = obj.optString("fin_prdt_cd");
                    for(int j=0;j<optionList.length();j++){
                        JSONObject option = optionList.getJSONObject(j);

                        // An option belongs to a base record when dcls_month, fin_co_no and
                        // fin_prdt_cd all match; every option on the page is scanned for each base
                        // record.
                        if(dcls_month_str.equals(option.optString("dcls_month")) && fin_co_no_str.equals(option.optString("fin_co_no")) && fin_prdt_cd_str.equals(option.optString("fin_prdt_cd"))){


                            String pnsn_recp_trm_str = option.optString("pnsn_recp_trm");
                            String pnsn_entr_age_str = option.optString("pnsn_entr_age");
                            String mon_paym_atm_str = option.optString("mon_paym_atm");
                            String paym_prd_str = option.optString("paym_prd");
                            String pnsn_strt_age_str = option.optString("pnsn_strt_age");


                            // All five filters must match exactly as strings. For example, the
                            // defaults need entry age "30", start age "60", amount "10", receipt
                            // code "A" and period "10". The first match ends the scan, so each
                            // base record adds at most one item per page.
                            if(pnsn_recp_trm_str.equals(pnsn_recp_trm) && pnsn_entr_age_str.equals(pnsn_entr_age) && mon_paym_atm_str.equals(mon_paym_atm) && paym_prd_str.equals(paym_prd) && pnsn_strt_age_str.equals(pnsn_strt_age)){

                                // The rate comes from the base record, not the option, and is NaN
                                // when it is missing or not numeric. The option supplies only
                                // pnsn_recp_amt.
                                double avg_prft_rate = obj.optDouble("avg_prft_rate");

                                // The item id is the three join keys joined together; the last
                                // three arguments are empty strings.
                                ItemContent.addItem(new ItemContent.DummyItem(dcls_month_str+fin_co_no_str+fin_prdt_cd_str,obj.optString("kor_co_nm"),avg_prft_rate, obj.optString("fin_prdt_nm"),obj.optString("join_way"),
                                        obj.optString("btrm_prft_rate_1"),obj.optString("btrm_prft_rate_2"),obj.optString("btrm_prft_rate_3"),obj.optString("guar_rate"),obj.optString("etc"),option.optString("pnsn_recp_amt"),"","",""));


                                break;
                            }



                        }
                    }

                }



            }


            // Sorted once, after every cached page of the group has been merged.
            ItemContent.sort();

            mRecyleView.setAdapter(new MyItemRecyclerViewAdapter2(ItemContent.ITEMS, mListener));

        }catch(Exception e){
            e.printStackTrace();
        }


    }



    /**
     * Fetches one page off the main thread. When it completes, it files the page, then either
     * requests the next page or closes the dialog and redraws. It reads the fragment's page_num
     * and topFinGrpNo at completion instead of keeping copies.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {

        private String url;

        public NetworkTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {

                // ignoreContentType lets Jsoup accept the JSON body. On failure the empty result
                // makes the parse in onPostExecute throw.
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

                JSONObject json = new JSONObject(result);

                // The list is chosen by the group code that is current when the response arrives.
                if(!topFinGrpNo.equals("050000")){
                    mjson_list2.add(json);
                }
                else{
                    mjson_list1.add(json);
                }

                // A missing max_page_no reads as 0 and ends the chain after this page.
                int max_page_no = json.getJSONObject("result").optInt("max_page_no");


                // Example: starting at page 1 with max_page_no 2, page 1 is added, page_num
                // becomes 2 and page 2 is requested. Its response finds 2 >= 2, closes the dialog
                // and redraws.
                if(page_num >= max_page_no){

                    if(mProgressDialog!=null && mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }

                    doParse();
                }
                else{

                    page_num++;
                    String remote_url = MainActivity.apiUrl()+service_str+".json?auth=YOUR_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+page_num;
                    NetworkTask task = new NetworkTask(remote_url);
                    task.execute();

                }

            }catch(Exception e){
                e.printStackTrace();

                // A bad or empty response drops every page collected for the current group, so the
                // next call_remote fetches from the start. The dialog is closed so the screen is
                // not left blocked.
                if(!topFinGrpNo.equals("050000")){
                    mjson_list2.clear();
                }
                else{
                    mjson_list1.clear();
                }

                if(mProgressDialog!=null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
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
        void onListFragmentInteraction2(ItemContent.DummyItem item);
    }
}
