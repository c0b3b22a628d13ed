/*
 * Maps the three labels in ARRAY to indices 0 to 2 and back, and converts comma-separated label
 * strings to index sets and back. Index 2 is kept or listed only for UserRole.STUDENT.
 */
package com.hyphenate.common.data;

import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.model.Item;
import com.hyphenate.common.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WorkNatureData {
    /**
     * valueMap and map are inverses of each other, both filled from ARRAY in the static block;
     * keep them in step with ARRAY.
     */
    public static final Map<String, Integer> valueMap = new HashMap<>();
    public static final Map<Integer, String> map = new HashMap<>();

    public static final String[] ARRAY = {"全职", "兼职", "实习"};

    static {
        valueMap.put(ARRAY[0], 0);
        valueMap.put(ARRAY[1], 1);
        valueMap.put(ARRAY[2], 2);

        map.put(0, ARRAY[0]);
        map.put(1, ARRAY[1]);
        map.put(2, ARRAY[2]);
    }

    public static final String[] getArr() {
        return ARRAY;
    }

    public static final int getIndex(String edu) {
        Integer index = valueMap.get(edu);
        // An unknown label gives -1 here, while getPosition falls back to 0, the first label.
        if (index == null) return -1;
        return index;
    }

    public static int getPosition(String value) {
        Integer position = valueMap.get(value);
        if (position == null) return 0;
        return position;
    }

    public static Set<Integer> getPositions(String value, UserRole role) {
        String[] arr = StringUtil.getCommaSplitArray(value);
        Set<Integer> result = new HashSet<>();
        for (String s : arr) {
            Integer position = valueMap.get(s);
            // 实习只对学生开放
            if (position != null && (position < 2 || role == UserRole.STUDENT)) result.add(position);
        }
        return result;
    }

    public static String getValue(int position) {
        String ret = map.get(position);
        if (ret == null) return "";
        return ret;
    }

    public static String getValue(Set<Integer> positions) {
        StringBuilder b = new StringBuilder();
        for (int p : positions) {
            String s = map.get(p);
            // Unknown indices are skipped and the trailing comma is cut below. An empty result
            // becomes ARRAY[0], so an empty set reads as the first label. Label order follows the
            // set's iteration order.
            if (s != null) b.append(s).append(",");
        }
        String result = b.toString();
        if (result.endsWith(","))
            result = result.substring(0, result.length() - 1);
        if (result.isEmpty()) result = ARRAY[0];
        return result;
    }

    public static final List<Item> getWorkNatureList(UserRole role){
        Item item1 = new Item(0, ARRAY[0]);
        Item item2 = new Item(1, ARRAY[1]);
        Item item3 = new Item(2, ARRAY[2]);
        List<Item> list = new ArrayList<>();
        list.add(item1);
        list.add(item2);
        // Applies the same student rule as getPositions: the third item is listed only for
        // STUDENT.
        if (role == UserRole.STUDENT) list.add(item3);
        return list;
    }
}
