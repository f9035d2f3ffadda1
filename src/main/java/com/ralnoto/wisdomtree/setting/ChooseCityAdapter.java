/*
 * List adapter over a list of CityInfo that shows each entry's areaName; the arrow is shown on
 * every row when built for provinces and hidden otherwise.
 */
package com.ralnoto.wisdomtree.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.CityInfo;

import java.util.List;

/**
 * Rows of the province or district picker. A province row shows an arrow, since a district list
 * follows it.
 */
public class ChooseCityAdapter extends BaseAdapter {

	private List<CityInfo> cityInfos;
	private Context ctx;
	private boolean isProvince;

	public ChooseCityAdapter(List<CityInfo> cityInfos, Context ctx, boolean isProvince) {
		this.cityInfos = cityInfos;
		this.ctx = ctx;
		this.isProvince = isProvince;
	}

	@Override
	public int getCount() {
		return cityInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return cityInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		CityHolder ch;
		// A view is inflated and its holder stored in the tag only when none is passed in to
		// recycle, so later binds skip the view lookups.
		if (v == null) {
			v = View.inflate(ctx, R.layout.item_choose_city, null);
			ch = new CityHolder();
			ch.cityName = (TextView) v.findViewById(R.id.cityName);
			ch.arrow = (ImageView) v.findViewById(R.id.arrow);
			v.setTag(ch);
		} else {
			ch = (CityHolder) v.getTag();
		}
		ch.cityName.setText(cityInfos.get(position).areaName);
		// Set on every bind, not only on inflate, so a recycled row always matches this adapter's
		// mode.
		ch.arrow.setVisibility(isProvince ? View.VISIBLE : View.GONE);
		return v;
	}

	private class CityHolder {
		private TextView cityName;
		private ImageView arrow;
	}
}
