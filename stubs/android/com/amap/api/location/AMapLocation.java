// Stand-in for AMap's AMapLocation: a copy of a platform Location. The address parts, which the real
// SDK looks up on its server, are read from the Location's extras under the keys "province", "city",
// "district" and "adcode" (the real extras "citycode" and "desc" come along with the copy).
// The real AMap location SDK is not served by Maven Central.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return extra("province");
	}

	public String getCity() {
		return extra("city");
	}

	public String getDistrict() {
		return extra("district");
	}

	public String getAdCode() {
		return extra("adcode");
	}

	private String extra(String key) {
		return getExtras() == null ? null : getExtras().getString(key);
	}
}
