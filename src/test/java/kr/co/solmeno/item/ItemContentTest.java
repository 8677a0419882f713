/*
 * Checks the shared ItemContent store: sorting by rate in both directions, map lookups that still
 * work after sorting, and clearAll emptying both the list and the map. It starts with clearAll
 * because both collections are static and may still hold rows from other tests.
 */
package kr.co.solmeno.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ItemContentTest {

    @Test
    public void sortsByRateBothWaysAndClearsTheMapWithTheList() {
        ItemContent.clearAll();
        for (double rate : new double[] {3.1, 4.2, 2.5}) {
            ItemContent.addItem(new ItemContent.DummyItem("id" + rate, "", rate, "", "", "", "", "", "", "", "", "", "", ""));
        }
        ItemContent.sort();
        assertEquals("[4.2, 3.1, 2.5]", rates());
        ItemContent.u_sort();
        assertEquals("[2.5, 3.1, 4.2]", rates());
        // Sorting reorders only ITEMS, so the map still finds the row by its id.
        assertEquals(4.2, ItemContent.ITEM_MAP.get("id4.2").col2, 0);

        ItemContent.clearAll();
        assertEquals("[]", rates());
        // This proves clearAll empties the map as well, not only the list that rates() reads.
        assertNull(ItemContent.ITEM_MAP.get("id4.2"));
    }

    private static String rates() {
        List<Double> rates = new ArrayList<>();
        for (ItemContent.DummyItem item : ItemContent.ITEMS) rates.add(item.col2);
        return rates.toString();
    }
}
