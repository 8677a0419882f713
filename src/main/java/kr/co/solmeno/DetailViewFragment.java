/*
 * Shows one stored item's details in a dialog, choosing among four layouts by an integer passed in
 * at creation. newInstance packs a lookup key and that integer into the argument Bundle, onCreate
 * reads them back and fetches the item from ItemContent.ITEM_MAP, and onCreateView inflates the
 * chosen layout and copies the item's columns into its rows. onResume then stretches the dialog
 * window to full width.
 */
package kr.co.solmeno;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import kr.co.solmeno.item.ItemContent;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link DetailViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DetailViewFragment extends DialogFragment {
    /**
     * Argument keys: ARG_PARAM1 holds the key looked up in ItemContent.ITEM_MAP, and ARG_PARAM2
     * holds the layout selector read in onCreateView.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1; // product id
    private int mParam2; // mui type

    /**
     * Resolved once in onCreate; it stays null when there are no arguments or the key is absent
     * from the map, and then branches 0, 1 and the last one inflate their layout without setting
     * any text.
     */
    private ItemContent.DummyItem mItem;

    public  DetailViewFragment() {
    }

    /**
     * Sets no arguments, so onCreate skips the lookup, mParam2 keeps its default 0 and mItem stays
     * null: the result shows the first layout with no text filled in.
     */
    public static DetailViewFragment getInstance() {
        DetailViewFragment fragment = new DetailViewFragment();
        return  fragment;
    }

    /**
     * Keeping the values in the argument Bundle rather than in fields lets them survive the
     * fragment being recreated, since onCreate reads them back each time.
     */
    public static DetailViewFragment newInstance(String param1, int param2) {
        DetailViewFragment fragment = new DetailViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getInt(ARG_PARAM2);
            mItem = ItemContent.ITEM_MAP.get(mParam1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        // Selector values 0, 1 and 2 each have their own layout; any other value, negative or
        // larger, falls through to the fourth layout.
        if (mParam2 == 0) {
            view = inflater.inflate(R.layout.fragment_detail_view, container, false);
            if (mItem != null) {
                TextView row1 = (TextView) view.findViewById(R.id.row1);
                TextView row2 = (TextView) view.findViewById(R.id.row2);
                TextView row3 = (TextView) view.findViewById(R.id.row3);
                TextView row4 = (TextView) view.findViewById(R.id.row4);
                TextView row5 = (TextView) view.findViewById(R.id.row5);
                TextView row6 = (TextView) view.findViewById(R.id.row6);
                TextView row7 = (TextView) view.findViewById(R.id.row7);
                TextView row8 = (TextView) view.findViewById(R.id.row8);
                // Rows take columns in a fixed, non-sequential order (row2 gets col4, row4 gets
                // col3, row5 gets col8), so reordering must be matched against the layout's
                // labels.
                row1.setText(mItem.col1);
                row2.setText(mItem.col4);
                row3.setText(mItem.col5);
                row4.setText(mItem.col3);
                row5.setText(mItem.col8);
                row6.setText(mItem.col7);
                row7.setText(mItem.col6);
                row8.setText(mItem.col9);
            }
        } else if (mParam2 == 1) {
            view = inflater.inflate(R.layout.fragment_detail_view2, container, false);
            if (mItem != null) {
                TextView row1 = (TextView) view.findViewById(R.id.row1);
                TextView row2 = (TextView) view.findViewById(R.id.row2);
                TextView row3 = (TextView) view.findViewById(R.id.row3);
                TextView row4 = (TextView) view.findViewById(R.id.row4);
                TextView row5 = (TextView) view.findViewById(R.id.row5);
                TextView row6 = (TextView) view.findViewById(R.id.row6);
                TextView row7 = (TextView) view.findViewById(R.id.row7);
                TextView row8 = (TextView) view.findViewById(R.id.row8);
                row1.setText(mItem.col1); // 은행
                row2.setText(mItem.col3); // 상품명
                row3.setText(mItem.col4); // 특별조건
                String row41="";
                String row51="";
                String row61="";
                String row71="";
                String row81="";
                // The three rate rows are labelled relative to the current calendar year, taken
                // from a Korean-locale calendar.
                int cur_year = new GregorianCalendar(Locale.KOREA).get(Calendar.YEAR);
                // A column holding the literal text "null" is treated as no data; for example,
                // with current year Y and col5 "2.5" the row reads (Y-1)+"년 : 2.5%", while "null"
                // yields the same year label followed by the not-applicable text.
                if(!mItem.col5.equals("null")) row41=(cur_year-1)+"년 : "+mItem.col5+"%";
                else row41=(cur_year-1)+"년 : 해당없슴";

                if(!mItem.col6.equals("null")) row51=(cur_year-2)+"년 : "+mItem.col6+"%";
                else row51=(cur_year-2)+"년 : 해당없슴";

                if(!mItem.col7.equals("null")) row61=(cur_year-3)+"년 : "+mItem.col7+"%";
                else row61=(cur_year-3)+"년 : 해당없슴";

                // Unlike the rate rows, these two get no label and are simply left empty when the
                // column is "null".
                if(!mItem.col8.equals("null")) row71=mItem.col8;

                if(!mItem.col9.equals("null")) row81=mItem.col9;

                row4.setText(row41); // 1년전금리
                row5.setText(row51); // 2년전금리
                row6.setText(row61); // 3년전금리
                row7.setText(row71); // 가입대상
                row8.setText(row81); // 기타유의사항
            }
        } else if (mParam2 == 2) {
            view = inflater.inflate(R.layout.fragment_detail_view3, container, false);
            // Seven rows take col1 and col3 through col8 in order; col2 and col9 are not shown in
            // this layout.
            TextView row1 = (TextView)view.findViewById(R.id.row1);
            TextView row2 = (TextView)view.findViewById(R.id.row2);
            TextView row3 = (TextView)view.findViewById(R.id.row3);
            TextView row4 = (TextView)view.findViewById(R.id.row4);
            TextView row5 = (TextView)view.findViewById(R.id.row5);
            TextView row6 = (TextView)view.findViewById(R.id.row6);
            TextView row7 = (TextView)view.findViewById(R.id.row7);
            row1.setText(mItem.col1);
            row2.setText(mItem.col3);
            row3.setText(mItem.col4);
            row4.setText(mItem.col5);
            row5.setText(mItem.col6);
            row6.setText(mItem.col7);
            row7.setText(mItem.col8);
        } else {
            // Fallback layout showing only three rows: col1, col3 and col4.
            view = inflater.inflate(R.layout.fragment_detail_view4, container, false);
            if (mItem != null) {
                TextView row1 = (TextView) view.findViewById(R.id.row1);
                TextView row2 = (TextView) view.findViewById(R.id.row2);
                TextView row3 = (TextView) view.findViewById(R.id.row3);
                row1.setText(mItem.col1);
                row2.setText(mItem.col3);
                row3.setText(mItem.col4);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get existing layout params for the window
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Full width, height fitting the content
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width MATCH_PARENT spans the screen while WRAP_CONTENT keeps the height to the inflated
        // rows; this runs in onResume, after the dialog exists, and the params must be written
        // back for the change to apply.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
