// Stand-in for the Baidu location SDK's LocationClient: the device's location fix.
// The fix comes from the system property "stubs.location" = "city,province,lat,lng"
// (default 深圳市,广东省,22.5431,114.0579: Futian district of Shenzhen, the city the stand-in backend seeds).
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    private static final String DEFAULT_LOCATION = "深圳市,广东省,22.5431,114.0579";

    public LocationClient(Context context) {
    }

    public BDLocation getLastKnownLocation() {
        String[] f = System.getProperty("stubs.location", DEFAULT_LOCATION).split(",");
        return new BDLocation(f[0].trim(), f[1].trim(),
                Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()));
    }
}
