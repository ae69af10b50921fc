/*
 * Lists the areas resource; a tap splits the entry into province and city and stores both names
 * with their ids through ExamApplication.
 */
package com.solvito.newer.tiku.login;

import android.content.Intent;

import com.solvito.kaoshiba.R;
import com.solvito.newer.tiku.ExamApplication;

/** Area picker: stores province and city with their ids and returns the city as "cityname". */
public class SelectPhoneAreaActivity extends SelectListActivity {

	@Override
	protected String[] getItems() {
		return getResources().getStringArray(R.array.areas);
	}

	@Override
	protected void onSelect(int position, Intent data) {
		// Each entry is split on a space: "A B" gives province A and city B; an entry with no
		// space fails at area[1].
		String[] area = getItems()[position].split(" ");
		// Both id arrays are indexed in step with areas.
		ExamApplication.setProvinceID(getResources().getIntArray(R.array.area_province_ids)[position]);
		ExamApplication.setProvince(area[0]);
		ExamApplication.setCityID(getResources().getIntArray(R.array.area_city_ids)[position]);
		ExamApplication.setCityName(area[1]);
		data.putExtra("cityname", area[1]);
	}
}
