/*
 * Reads the raw outside_polygon resource as one UTF-8 string, parses it into CustomLatLong points
 * with JsonUtil, and converts them to map LatLng values. Read failures reach the caller as
 * IOException.
 */
package com.obvetra.common;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.obvetra.citizen.reporting.R;
import com.obvetra.soa.model.entities.CustomLatLong;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/**
 * The outline of the area the service covers, shipped as a JSON list of points.
 */
public class Polygons {
    public static List<LatLng> GetOutsidePolygon(Context context) throws IOException {
        try (InputStream in = context.getResources().openRawResource(R.raw.outside_polygon);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            List<CustomLatLong> points = new JsonUtil().StringToCustomLatLongList(scanner.next());
            return new CustomLatLong().toLatLng(points);
        }
    }
}
