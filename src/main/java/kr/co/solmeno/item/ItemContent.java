/*
 * Holds a list screen's rows in two static collections: a list in display order and a map from id
 * to row, which addItem and clearAll keep in step. sort and u_sort reorder the list in place by
 * col2, and the map is left as it is. Because both collections are static, every caller in the
 * process shares the same rows, so a fresh fill starts from clearAll.
 */
package kr.co.solmeno.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products that the open screen shows, kept for the list and its detail view.
 */
public class ItemContent {

    /**
     * The display order; only sort and u_sort change it after rows are added.
     */
    public static final List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    /**
     * A duplicate id leaves two entries in ITEMS but only the last one in this map.
     */
    public static final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    /**
     * Double.compare puts NaN above every number and -0.0 below 0.0, so the order is total even
     * for such rates.
     */
    private static final Comparator<DummyItem> BY_RATE = new Comparator<DummyItem>() {
        @Override
        public int compare(DummyItem a, DummyItem b) {
            return Double.compare(a.col2, b.col2);
        }
    };

    public static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    public static void clearAll() {
        ITEMS.clear();
        ITEM_MAP.clear();
    }

    // 금리순으로 정렬(내림차순)
    public static void sort() {
        // Collections.sort is stable and reverseOrder still returns 0 for equal rates, so rows
        // with the same col2 keep their insertion order in both directions.
        Collections.sort(ITEMS, Collections.reverseOrder(BY_RATE));
    }

    // 금리순으로 정렬(오름차순)
    public static void u_sort() {
        Collections.sort(ITEMS, BY_RATE);
    }

    /**
     * An immutable row: col2 is the only numeric column and the sort key, and the other columns
     * are strings kept as given.
     */
    public static class DummyItem {
        public final String id;
        public final String col1;
        public final double col2;
        public final String col3;
        public final String col4;
        public final String col5;
        public final String col6;
        public final String col7;
        public final String col8;
        public final String col9;
        public final String col10;
        public final String col11;
        public final String col12;
        public final String col13;

        public DummyItem(String id, String col1, double col2, String col3, String col4, String col5, String col6, String col7, String col8, String col9, String col10, String col11, String col12, String col13) {
            this.id = id;
            this.col1 = col1;
            this.col2 = col2;
            this.col3 = col3;
            this.col4 = col4;
            this.col5 = col5;
            this.col6 = col6;
            this.col7 = col7;
            this.col8 = col8;
            this.col9 = col9;
            this.col10 = col10;
            this.col11 = col11;
            this.col12 = col12;
            this.col13 = col13;
        }
    }
}
