// Part of the com.classic.adapter stand-in (stubs/lib): the replaceAll rule both adapters share.
package com.classic.adapter;

import java.util.ArrayList;
import java.util.List;

final class Rows {

    private Rows() {
    }

    /** The adapter's own list stays as it is; any other list is copied into a new one. */
    static <T> List<T> replaced(List<T> current, List<T> items) {
        if (items == current) {
            return current;
        }
        return items == null ? new ArrayList<T>() : new ArrayList<>(items);
    }
}
