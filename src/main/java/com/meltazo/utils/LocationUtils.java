/*
 * Picks the list index that best matches a located city, a located province or a fallback city
 * name.
 */
package com.meltazo.utils;

import com.baidu.location.BDLocation;

import java.util.List;

public class LocationUtils {

	/**
	 * Priority is city, then province, then cityName, then defalutLocationPosition, and a null
	 * location returns -1. A city hit stops the loop at once, while province and cityName keep
	 * their last match. For example, with ["Hubei Wuhan", "Hubei Yichang"] and a located province
	 * of Hubei whose city is in neither entry, both entries match the province, so 1 is returned.
	 */
	public static int getMatchedLocation(BDLocation location,
			List<String> locationStrList, String cityName,
			int defalutLocationPosition) {
		int position = -1;
		if (location != null) {
			String localCity = location.getCity(); // 获取局部地区
			String localProvince = location.getProvince(); // 获取省份
			int size = locationStrList.size();
			int provincePosition = -1;
			int cityNamePosition = -1;
			for (int i = 0; i < size; i++) {
				String areaStrItem = locationStrList.get(i);
				if (localCity != null && areaStrItem.contains(localCity)) {
					position = i;
					break;
				} else if (localProvince != null && areaStrItem.contains(localProvince)) {
					provincePosition = i;
				}
				if (areaStrItem.contains(cityName)) {
					cityNamePosition = i;
				}
			}
			if (position == -1) {
				if (provincePosition > -1) {
					position = provincePosition;
				} else if (cityNamePosition > -1) {
					position = cityNamePosition;
				} else {
					position = defalutLocationPosition;
				}
			}
		}
		return position;
	}
}
