/*
 * Binds ItemContent.DummyItem rows to R.layout.fragment_item3 for ItemFragment3's list, which has
 * four text columns. Each row shows the id, col1, col2 with a percent sign, col10 as a low rate
 * and col11 as a high rate. A rate whose text is the literal "null" is shown as "-". Tapping a row
 * calls onListFragmentInteraction3 with the bound item. ViewHolder looks up the five text views
 * once per inflated row.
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
 * specified {@link ItemFragment3.OnListFragmentInteractionListener}.
 */
public class MyItemRecyclerViewAdapter3 extends RecyclerView.Adapter<MyItemRecyclerViewAdapter3.ViewHolder> {

    /**
     * Items are read from this list at each bind and are not copied.
     */
    private final List<ItemContent.DummyItem> mValues;
    private final ItemFragment3.OnListFragmentInteractionListener mListener;

    public MyItemRecyclerViewAdapter3(List<ItemContent.DummyItem> items, ItemFragment3.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This uses fragment_item3 rather than fragment_item, because the row needs the extra col4
        // view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item3, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click listener reports the item currently bound after a row is
        // recycled.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).id);
        holder.mCol1.setText(mValues.get(position).col1);


        // col10 and col11 are compared with equals, so they must be non-null strings. Only the
        // exact text "null" is replaced.
        String low_rate = mValues.get(position).col10;
        String high_rate = mValues.get(position).col11;

        // Example: "null" becomes "-", and "3.2" becomes "3.2%". An empty string becomes "%".
        if(low_rate.equals("null")) {
            low_rate = "-";
        }
        else {
            low_rate += "%";
        }

        if(high_rate.equals("null")) {
            high_rate = "-";
        }
        else {
            high_rate += "%";
        }


        // Unlike the two rate columns, col2 always gets a percent sign, with no "null" check.
        holder.mCol2.setText((mValues.get(position).col2) + "%");
        holder.mCol3.setText(low_rate);
        holder.mCol4.setText(high_rate);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction3(holder.mItem);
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
        public final TextView mCol4;

        public ItemContent.DummyItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.item_number);
            mCol1 = (TextView) view.findViewById(R.id.col1);
            mCol2 = (TextView) view.findViewById(R.id.col2);
            mCol3 = (TextView) view.findViewById(R.id.col3);
            // col4 exists only in fragment_item3, which is why this holder has one more view than
            // the other adapters' holders.
            mCol4 = (TextView) view.findViewById(R.id.col4);

        }

        @Override
        public String toString() {
            // Adds the row's col1 text to the default holder description, which helps tell rows
            // apart in logs.
            return super.toString() + " '" + mCol1.getText() + "'";
        }
    }
}
