/*
 * Shows an order's name, number and amount, read from the host activity's Intent extras, in a
 * layout this fragment inflates.
 */
package com.evnotor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotor.appclient.R;

/**
 * 显示订单支付信息的fragment
 */
public class ShopPayFragment extends Fragment {

	/*=======================
	对应fragment的方法
	========================*/
	
	/**
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return Inflate the layout for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.shop_pay_fragment, container, false);
	}		

@Override
public void onStart(){
	super.onStart();
	
		//获取到该Intent传过来的值
			String orderName=getActivity().getIntent().getStringExtra("Orderdis");//订单名
			String orderNum=getActivity().getIntent().getStringExtra("ordernum");//订单号
			// A missing amount extra shows as 0.0.
			Double money=getActivity().getIntent().getDoubleExtra("amount",0.0);//金额
		//根据id要实例化控件
			TextView textName=(TextView)getActivity().findViewById(R.id.textName);//订单名
			textName.setText(orderName);
			TextView textMiaoShu=(TextView)getActivity().findViewById(R.id.textMiaoShu);//订单号
			textMiaoShu.setText(orderNum);
			TextView product_price=(TextView)getActivity().findViewById(R.id.product_price);//金额
			// Concatenating a Double prints at least one decimal, so 12 becomes "12.0元".
			product_price.setText(money+"元");
			
			
}
	

}
