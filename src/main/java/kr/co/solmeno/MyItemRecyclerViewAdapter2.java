/*
 * Binds ItemContent.DummyItem rows to R.layout.fragment_item for ItemFragment2's list. Like the
 * first adapter, it shows the id, col1 and col2 with a percent sign. Instead of col3, it shows
 * col10 as a whole number with digit grouping and a "원" suffix. Tapping a row calls
 * onListFragmentInteraction2 with the bound item.
 */
package kr.co.solmeno;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

import kr.co.solmeno.item.ItemContent;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ItemContent.DummyItem} and makes a call to the
 * specified {@link ItemFragment2.OnListFragmentInteractionListener}.
 */
public class MyItemRecyclerViewAdapter2 extends RecyclerView.Adapter<MyItemRecyclerViewAdapter2.ViewHolder> {

    /**
     * Items are read from this list at each bind and are not copied.
     */
    private final List<ItemContent.DummyItem> mValues;
    private final ItemFragment2.OnListFragmentInteractionListener mListener;

    public MyItemRecyclerViewAdapter2(List<ItemContent.DummyItem> items, ItemFragment2.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click listener below reports the item currently bound after
        // recycling.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).id);
        holder.mCol1.setText(mValues.get(position).col1);
        holder.mCol2.setText((mValues.get(position).col2) + "%");

        // col10 must be a plain integer string that fits in an int. Otherwise parseInt throws
        // NumberFormatException while the row is bound.
        int price = Integer.parseInt(mValues.get(position).col10);
        // Grouping follows the device's default locale. For example, "1000000" becomes
        // "1,000,000원" where the comma is the grouping mark.
        holder.mCol3.setText(NumberFormat.getInstance().format(price) + "원");

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction2(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mCol1;
        public final TextView mCol2;
        public final TextView mCol3;

        public ItemContent.DummyItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // The same layout ids as the first adapter are used, because both inflate
            // fragment_item.
            mIdView = (TextView) view.findViewById(R.id.item_number);
            mCol1 = (TextView) view.findViewById(R.id.col1);
            mCol2 = (TextView) view.findViewById(R.id.col2);
            mCol3 = (TextView) view.findViewById(R.id.col3);

        }

        @Override
        public String toString() {
            // Adds the row's col1 text to the default holder description, which helps tell rows
            // apart in logs.
            return super.toString() + " '" + mCol1.getText() + "'";
        }
    }
}
