/*
 * Builds the account tab: one listener maps each tapped cell to the screen at the same index in
 * SCREENS and adds extras for the order filters and the address list. onResume shows the stored
 * UserName when the User preferences hold a positive ID, and the not-signed-in label otherwise.
 */
package com.evnotor.appclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The mine tab: the signed-in phone, and a cell for each account screen. */
public class MineFragment extends Fragment implements View.OnClickListener {
	private static final int[] CELLS = { R.id.loginCell, R.id.registerCell, R.id.xiugaimima, R.id.toushujijianyi,
			R.id.guanyuwomen, R.id.layout_allDingdan, R.id.layout_DaiFuKuan, R.id.layout_DengDaiQueRen, R.id.shouhuodizhi,
			R.id.layout_YuYueBaoYang };
	/**
	 * Parallel to CELLS. The two order-filter cells both open ShopDingDanListActivity and differ
	 * only in the extras that onClick adds.
	 */
	private static final Class<?>[] SCREENS = { LoginActivity.class, RegisterActivity.class,
			ChangePasswordActivity.class, YijianFankui.class, AboutActivity.class, ShopDingDanMenuActivity.class,
			ShopDingDanListActivity.class, ShopDingDanListActivity.class, ShopAddressListActivity.class, ReservationListActivity.class };
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mine, container, false);
		for (int id : CELLS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	/** Log in finishes without a result, so the phone is read again on each return. */
	@Override
	public void onResume() {
		super.onResume();
		// An ID of 0, which is also the default when no ID is stored, counts as signed out.
		boolean in = getActivity().getSharedPreferences("User", 0).getInt("ID", 0) > 0;
		((TextView) view.findViewById(R.id.text_telphone)).setText(
				in ? getActivity().getSharedPreferences("User", 0).getString("UserName", "") : "未登录");
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < CELLS.length; i++) {
			if (CELLS[i] == v.getId()) {
				Intent intent = new Intent(getActivity(), SCREENS[i]);
				if (v.getId() == R.id.layout_DaiFuKuan) {
					// Type 1 goes with the pending-payment title, and type 3 below with the
					// awaiting-confirmation title.
					intent.putExtra("type", 1).putExtra("name", "待付款订单");
				} else if (v.getId() == R.id.layout_DengDaiQueRen) {
					intent.putExtra("type", 3).putExtra("name", "待确认订单");
				} else if (v.getId() == R.id.shouhuodizhi) {
					// The same key carries a boolean false here, unlike the int order types above.
					intent.putExtra("type", false);
				}
				startActivity(intent);
			}
		}
	}
}
