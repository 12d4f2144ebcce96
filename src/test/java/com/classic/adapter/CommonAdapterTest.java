/*
 * Tests replaceAll on a CommonAdapter that uses a stock one-text-view row layout, with onUpdate
 * writing each string into that view. One test passes the adapter's own list back in and checks
 * that nothing is lost. The other passes a new list and checks that the first list is left
 * unchanged.
 */
package com.classic.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

    private static CommonAdapter<String> adapter(List<String> rows) {
        return new CommonAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, rows) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, String item, int position) {
                helper.setText(android.R.id.text1, item);
            }
        };
    }

    @Test
    public void replaceAllWithItsOwnListKeepsTheRowsAndShowsTheirChanges() {
        List<String> gateways = new ArrayList<>(Arrays.asList("hall", "garage"));
        CommonAdapter<String> adapter = adapter(gateways);

        gateways.add("attic");
        // This is the same list the adapter was built with, now holding three items. Afterwards it
        // must still hold them rather than be cleared.
        adapter.replaceAll(gateways);

        assertEquals(Arrays.asList("hall", "garage", "attic"), gateways);
        assertEquals(3, adapter.getCount());
        // A parent view is passed so the row layout can be inflated.
        TextView row = (TextView) adapter.getView(2, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("attic", row.getText().toString());
    }

    @Test
    public void replaceAllWithAnotherListShowsItAndLeavesTheFirstListAlone() {
        List<String> first = Arrays.asList("a", "b");
        CommonAdapter<String> adapter = adapter(first);

        adapter.replaceAll(Arrays.asList("c"));

        assertEquals(Arrays.asList("a", "b"), first);
        assertEquals(1, adapter.getCount());
        assertEquals("c", adapter.getItem(0));
    }
}
