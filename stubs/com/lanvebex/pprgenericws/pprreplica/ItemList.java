// Stand-in for the portal server's replica model: the base of its lists.
package com.lanvebex.pprgenericws.pprreplica;

import java.util.ArrayList;
import java.util.List;

public class ItemList<T> {
    private final List<T> items = new ArrayList<>();

    public void add(T item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }
}
