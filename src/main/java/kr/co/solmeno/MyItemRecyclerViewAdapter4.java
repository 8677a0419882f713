/*
 * Shows a list of items as rows, each with an id, a first column and five percentage columns, and
 * reports row taps to a listener. RecyclerView calls onCreateViewHolder to inflate a row and look
 * up its views once, then onBindViewHolder to fill that row for a position, with getItemCount
 * setting how many positions exist. The adapter reads the same list it was given, and rows are
 * recycled, so each bind overwrites every field and the click handler.
 */
package kr.co.solmeno;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import kr.co.solmeno.item.ItemContent;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ItemContent.DummyItem} and makes a call to the
 * specified {@link ItemFragment4.OnListFragmentInteractionListener}.
 */
public class MyItemRecyclerViewAdapter4 extends RecyclerView.Adapter<MyItemRecyclerViewAdapter4.ViewHolder> {

    /**
     * Read directly by binding and counting, so the list must not change size between a count and
     * the binds that follow it.
     */
    private final List<ItemContent.DummyItem> mValues;
    /**
     * May be null; the click handler checks before calling it.
     */
    private final ItemFragment4.OnListFragmentInteractionListener mListener;

    public MyItemRecyclerViewAdapter4(List<ItemContent.DummyItem> items, ItemFragment4.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent is
        // still passed so the layout parameters resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item4, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so a click reports the item bound most recently, not the one from
        // when the holder was first created.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).id);

        holder.mCol1.setText(mValues.get(position).col1);

        String s1 = mValues.get(position).col5;
        String s2 = mValues.get(position).col6;
        String s3 = mValues.get(position).col7;
        String s4 = mValues.get(position).col8;
        String s5 = mValues.get(position).col9;

        // Each value is compared with the literal text "null": for example "12.5" shows as
        // "12.5%", and "null" shows as "-".
        if(s1.equals("null"))
            s1 = "-";
        else
            s1 += "%";
        if(s2.equals("null"))
            s2 = "-";
        else
            s2 += "%";
        if(s3.equals("null"))
            s3 = "-";
        else
            s3 += "%";
        if(s4.equals("null"))
            s4 = "-";
        else
            s4 += "%";
        if(s5.equals("null"))
            s5 = "-";
        else
            s5 += "%";

        holder.mCol2.setText(s1);
        holder.mCol3.setText(s2);
        holder.mCol4.setText(s3);
        holder.mCol5.setText(s4);
        holder.mCol6.setText(s5);

        // A new listener is set on every bind, and it reads holder.mItem only at click time.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction4(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's eight views so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mCol1;
        public final TextView mCol2;
        public final TextView mCol3;
        public final TextView mCol4;
        public final TextView mCol5;
        public final TextView mCol6;
        public ItemContent.DummyItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.item_number);
            mCol1 = (TextView) view.findViewById(R.id.col1);
            mCol2 = (TextView) view.findViewById(R.id.col2);
            mCol3 = (TextView) view.findViewById(R.id.col3);
            mCol4 = (TextView) view.findViewById(R.id.col4);
            mCol5 = (TextView) view.findViewById(R.id.col5);
            mCol6 = (TextView) view.findViewById(R.id.col6);

        }

        @Override
        public String toString() {
            // Adds the first column's text for logging.
            return super.toString() + " '" + mCol1.getText() + "'";
        }
    }
}
