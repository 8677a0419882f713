/*
 * Shows a home screen of six cards whose clicks report the card's number, 1 to 6, to the host
 * activity, along with two summary texts taken from the arguments. The inner NetworkTask fetches
 * paged JSON by POST, and each response starts the next request from onPostExecute. The chain
 * walks every page of one group code, then a second group code, first for the deposit service and
 * then for the saving service, adding each response to one of four lists. After the last page of
 * the final pass it runs doParse on each list, compares the two services' winners and writes the
 * results into the same two text views.
 */
package kr.co.solmeno;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.solmeno.item.ItemContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Arguments carry the two summary strings shown under the cards when the fragment is built.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Assigned in onAttach and cleared in onDetach; every card click goes through it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Dismissed by NetworkTask when the chain finishes or fails, and only if it is showing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Response buckets named by service then group: the first digit is 1 for depositProductsSearch
     * and 2 for savingProductsSearch, the second is 1 for group code "020000" and 2 for any other
     * code.
     */
    ArrayList<JSONObject> mjson_list11 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> mjson_list12 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> mjson_list21 = new ArrayList<JSONObject>();
    ArrayList<JSONObject> mjson_list22 = new ArrayList<JSONObject>();
    /**
     * Built only after the final request, from the better of each pair of parsed items, then
     * written into high1 and high2.
     */
    String txtHigh1="";
    String txtHigh2="";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) { // 최상단 최고금리 값
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The six cards must exist in fragment_home, since each is dereferenced at once to attach
        // its listener.
        CardView card1=(CardView)view.findViewById(R.id.card1);
        CardView card2=(CardView)view.findViewById(R.id.card2);
        CardView card3=(CardView)view.findViewById(R.id.card3);
        CardView card4=(CardView)view.findViewById(R.id.card4);
        CardView card5=(CardView)view.findViewById(R.id.card5);
        CardView card6=(CardView)view.findViewById(R.id.card6);

        // Each card reports its own number, so the host tells the six apart only by this integer.
        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentInteraction(1); // 상세보기 페이지 노티
            }
        });
        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentInteraction(2); // 상세보기 페이지 노티
            }
        });
        card3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentInteraction(3); // 상세보기 페이지 노티
            }
        });
        card4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentInteraction(4); // 상세보기 페이지 노티
            }
        });
        card5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentInteraction(5); // 상세보기 페이지 노티
            }
        });
        card6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentInteraction(6); // 상세보기 페이지 노티
            }
        });

        // 카드 아래 최고금리 표시
        if (mParam1.length() > 0 && mParam2.length() > 0) {
            // Both argument strings must be non-empty for the layout's own text to be replaced;
            // NetworkTask writes to the same two views later.
            TextView high1 = (TextView) view.findViewById(R.id.high1);
            TextView high2 = (TextView) view.findViewById(R.id.high2);
            high1.setText(mParam1);
            high2.setText(mParam2);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, otherwise attaching fails at once rather
        // than at the first card click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the listener here keeps the fragment from holding the activity after it is
        // detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the clicked card's number, from 1 to 6.
         */
        public void onFragmentInteraction(int DETAIL_PAGE_TYPE);
    }

    /**
     * Joins each product in a response's baseList with its matching entry in optionList, stores
     * the joined items in ItemContent, sorts them and returns the first.
     */
    public ItemContent.DummyItem doParse(ArrayList<JSONObject> p_array ) {
        try{
            // The store is reset at the start of every call, so the item returned reflects only
            // the list passed in.
            ItemContent.clearAll();
            for(JSONObject json_item : p_array) {
                // Both arrays must exist under "result"; if either is missing, getJSONArray throws
                // and the remaining responses in the list are skipped.
                JSONArray jsonArray = json_item.getJSONObject("result").getJSONArray("baseList");
                JSONArray jsonArray2 = json_item.getJSONObject("result").getJSONArray("optionList");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                    String join_deny="";
                    String join_deny_value=jsonChildNode.optString("join_deny");
                    // Maps the code to a label: "3" and "2" have their own labels, and any other
                    // value, including a missing field that optString turns into "", gets the
                    // unrestricted label.
                    switch(join_deny_value){
                        case "3": join_deny="일부제한"; break;
                        case "2": join_deny="서민전용"; break;
                        default: join_deny="제한없슴"; break;
                    }

                    String baseList_dcls_month = jsonChildNode.optString("dcls_month");
                    String baseList_fin_co_no = jsonChildNode.optString("fin_co_no");
                    String baseList_fin_prdt_cd = jsonChildNode.optString("fin_prdt_cd");
                    // Scans every option for one with the same disclosure month, company number
                    // and product code, restricted to a 12-month term with rate type "S".
                    for(int k=0;k<jsonArray2.length();k++) {
                        JSONObject jsonChildNode2 = jsonArray2.getJSONObject(k);
                        String optionList_dcls_month = jsonChildNode2.optString("dcls_month");
                        String optionList_fin_co_no = jsonChildNode2.optString("fin_co_no");
                        String optionList_fin_prdt_cd = jsonChildNode2.optString("fin_prdt_cd");
                        String save_trm = jsonChildNode2.optString("save_trm");
                        String intr_rate_type = jsonChildNode2.optString("intr_rate_type");
                        if (baseList_dcls_month.equals(optionList_dcls_month) && baseList_fin_co_no.equals(optionList_fin_co_no) && baseList_fin_prdt_cd.equals(optionList_fin_prdt_cd) && save_trm.equals("12") && intr_rate_type.equals("S")) {
                            String intr_rate2 = jsonChildNode2.optString("intr_rate2");
                            String intr_rate_type_nm = jsonChildNode2.optString("intr_rate_type_nm");
                            double intr_rate = jsonChildNode2.optDouble("intr_rate");
                            // The id is the index within this page's baseList, so products from
                            // different pages or responses can share an id.
                            ItemContent.addItem(new ItemContent.DummyItem(String.valueOf(i),
                                    jsonChildNode.optString("kor_co_nm"),
                                    intr_rate,
                                    join_deny,
                                    jsonChildNode.optString("fin_prdt_nm"),
                                    jsonChildNode.optString("join_way"),
                                    jsonChildNode.optString("mtrt_int"),
                                    jsonChildNode.optString("spcl_cnd"),
                                    jsonChildNode.optString("join_member"),
                                    jsonChildNode.optString("etc_note"),
                                    jsonChildNode.optString("max_limit"),
                                    intr_rate2,
                                    intr_rate_type_nm, ""));
                            // Only the first matching option is used; a product with no match is
                            // not added at all.
                            break;
                        }
                    }
                }
            }
            // Sorting first means index 0 is the top-ranked item.
            ItemContent.sort();        // 금리순으로 정렬(내림차순)
        } catch (Exception ex) {
            // An exception skips the sort, so the get below then returns whichever item was added
            // first.
            ex.printStackTrace();
        }
        return ItemContent.ITEMS.get(0);
    }


    /**
     * One request in the chain; it carries the service, group code and page, and mutates them
     * before passing them on to the next task.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {

        private String url;
        private String service_str;
        private String topFinGrpNo;
        private int page_num;
        private View view;
        public NetworkTask(View p_view, String url, String p_service_str, String p_topFinGrpNo, int p_page_num) {
            this.view = p_view;
            this.url = url;
            this.service_str=p_service_str;
            this.topFinGrpNo=p_topFinGrpNo;
            this.page_num=p_page_num;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns "" on any network error; the JSONObject constructor in onPostExecute then
            // throws, which ends the chain.
            String result="";
            try {
                // ignoreContentType lets Jsoup return a JSON body, which it would otherwise reject
                // as not HTML.
                result = Jsoup.connect(url).ignoreContentType(true).method(Connection.Method.POST).execute().body();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // Runs on the main thread, so the lists are appended one response at a time, in
                // request order.
                JSONObject json_item = new JSONObject(result);
                if (service_str.equals("depositProductsSearch")) {
                    if(topFinGrpNo.equals("020000")) mjson_list11.add(json_item);
                    else mjson_list12.add(json_item);
                } else {
                    if(topFinGrpNo.equals("020000")) mjson_list21.add(json_item);
                    else mjson_list22.add(json_item);
                }

                // optInt gives 0 when the field is missing, which makes any page count as the
                // last.
                int max_page_no = json_item.getJSONObject("result").optInt("max_page_no");
                // On the last page the chain switches to the next group code or service; otherwise
                // it requests the following page of the same pair.
                if(page_num >= max_page_no) {
                    if (service_str.equals("depositProductsSearch")) {
                        if(topFinGrpNo.equals("020000")) {
                            topFinGrpNo="030300";
                            // The (page_num=1) expression resets this task's page field to 1 and
                            // also uses that 1 in the URL and the new task.
                            String url=MainActivity.apiUrl()+service_str+".json?auth=YOUR_FINLIFE_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+(page_num=1);
                            new NetworkTask(view, url, service_str, topFinGrpNo, page_num).execute();
                        } else {
                            // After deposit/"030300" the chain restarts with the saving service at
                            // group "020000".
                            service_str="savingProductsSearch";
                            topFinGrpNo="020000";
                            String url=MainActivity.apiUrl()+service_str+".json?auth=YOUR_FINLIFE_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+(page_num=1);
                            new NetworkTask(view, url, service_str, topFinGrpNo, page_num).execute();
                        }
                    } else {
                        if(topFinGrpNo.equals("020000")) {
                            topFinGrpNo="030300";
                            String url=MainActivity.apiUrl()+service_str+".json?auth=YOUR_FINLIFE_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+(page_num=1);
                            new NetworkTask(view, url, service_str, topFinGrpNo, page_num).execute();
                        } else {
                            // Reached only after the final page of saving/"030300", when all four
                            // buckets hold their responses.
                            ItemContent.DummyItem item11=doParse(mjson_list11); // depositProductsSearch, 020000
                            ItemContent.DummyItem item12=doParse(mjson_list12); // depositProductsSearch, 030300
                            ItemContent.DummyItem item21=doParse(mjson_list21); // savingProductsSearch, 020000
                            ItemContent.DummyItem item22=doParse(mjson_list22); // savingProductsSearch, 030300
                            // Compares col2 of the two groups' top items; on a tie, or when either
                            // value is NaN, the second group's item is chosen.
                            if(item11.col2 > item12.col2) txtHigh1="["+item11.col1+"] "+item11.col4+" "+item11.col2+"%";
                            else txtHigh1="["+item12.col1+"] "+item12.col4+" "+item12.col2+"%";

                            if(item21.col2 > item22.col2) txtHigh2="["+item21.col1+"] "+item21.col4+" "+item21.col2+"%";
                            else txtHigh2="["+item22.col1+"] "+item22.col4+" "+item22.col2+"%";

                            TextView high1 = (TextView) view.findViewById(R.id.high1);
                            TextView high2 = (TextView) view.findViewById(R.id.high2);
                            high1.setText(txtHigh1);
                            high2.setText(txtHigh2);
                            // Closing the dialog here marks the end of the successful chain.
                            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                } else {
                    // For example, with max_page_no 3, pages 1, 2 and 3 are fetched before the
                    // group code changes.
                    page_num++;
                    String url=MainActivity.apiUrl()+service_str+".json?auth=YOUR_FINLIFE_API_KEY&topFinGrpNo="+topFinGrpNo+"&pageNo="+page_num;
                    new NetworkTask(view, url, service_str, topFinGrpNo, page_num).execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any parse or network failure stops the chain with no further request, so the
                // dialog is closed here instead.
                if(mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }
}
