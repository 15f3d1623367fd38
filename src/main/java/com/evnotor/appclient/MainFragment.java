/*
 * Builds the home tab and routes tile taps: one listener finds the tapped view's index in TILES
 * and opens the screen class at the same index in SCREENS.
 */
package com.evnotor.appclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The home tab: a tile for each home screen. */
public class MainFragment extends Fragment implements View.OnClickListener {
	private static final int[] TILES = { R.id.item1, R.id.item2, R.id.item3, R.id.item7, R.id.item_juhuasuan,
			R.id.item_tingchewei, R.id.item10, R.id.item9, R.id.item8 };
	/**
	 * Parallel to TILES: both arrays must keep the same length and order, or a tile opens the
	 * wrong screen or the lookup runs past the end of SCREENS.
	 */
	private static final Class<?>[] SCREENS = { MyCarActivity.class, SOSActivity.class, DaohangActivity.class,
			UploadPicturesActivity.class, JuHuaSuanActivity.class, ShiShiTingCheWeiAiCheWeiZhiActivity.class,
			ShopListMenuActivity.class, ReservationEvnotorActivity.class, ConsultantActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		for (int id : TILES) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TILES.length; i++) {
			if (TILES[i] == v.getId()) {
				Intent intent = new Intent(getActivity(), SCREENS[i]);
				// Only the group-deal tile passes extras: type 1 and its title.
				if (v.getId() == R.id.item_juhuasuan) {
					intent.putExtra("type", "1").putExtra("title", "聚划算");
				}
				startActivity(intent);
			}
		}
	}
}
