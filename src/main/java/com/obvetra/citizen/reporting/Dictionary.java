/*
 * Maps a category label to its numeric ID: the keys category1 to category8 and the eight named
 * categories share the IDs 1 to 8. Matching is exact and case-sensitive, so "Fire hazards" gives 6
 * while "fire hazards" or null gives 0.
 */
package com.obvetra.citizen.reporting;

import java.util.HashMap;
import java.util.Map;

public class Dictionary {

    public int lookupIDByStringVal(String strVal) {
        // The map is rebuilt on every call.
        Map<String, String> dic = new HashMap<String, String>();
        dic.put("category1", "1");
        dic.put("category2", "2");
        dic.put("category3", "3");
        dic.put("category4", "4");
        dic.put("category5", "5");
        dic.put("category6", "6");
        dic.put("category7", "7");
        dic.put("category8", "8");

        dic.put("Plumbing", "1");
        dic.put("Light Fixtures", "2");
        dic.put("Consumables", "3");
        dic.put("Maintenance Issue", "4");
        dic.put("Electricity hazards", "5");
        dic.put("Fire hazards", "6");
        dic.put("Pest control", "7");
        dic.put("Spillage", "8");
        String sIdVal = "0";
        try {
            if (dic.containsKey(strVal)) {
                sIdVal = dic.get(strVal);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return Integer.parseInt(sIdVal);
    }
}
