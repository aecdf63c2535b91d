// Stand-in for the Baidu map search SDK's ReverseGeoCodeResult: the address of a point.
// The stand-in GeoCoder does no reverse geocoding, so none is ever made; the type is the listener's parameter.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private String address;

    public String getAddress() {
        return address;
    }
}
