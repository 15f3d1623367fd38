/*
 * Adapter for shopping cart rows: it inflates the row layout and caches its child views, but binds
 * none of the item data to them. Two PostData subclasses handle JSON replies, one for a cart total
 * request and one for deleting a cart item. Each treats an Exception result as a network failure
 * and a String as a JSON object with status and msg, and falls back to a generic failure toast
 * when parsing fails.
 */
package com.evnotor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.appclient.R;
import com.jalvonix.network.PostData;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopGouWuCheAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Keeps the caller's list reference, so getCount follows any change made to that list.
	 */
	private List<Map<String, Object>> items;

	public ShopGouWuCheAdapter(Context context,
                               List<Map<String, Object>> items) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only inflates or reuses a cell and sets nothing per position, so each row shows the layout's
	 * default content and a recycled cell keeps whatever was set on it before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.listview_shop_gouwuche, null);
			holder = new ViewHolder();
			holder.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.text_title = (TextView) convertView
					.findViewById(R.id.text_title);
			holder.text_money1 = (TextView) convertView
					.findViewById(R.id.text_money1);
			holder.text_money2 = (TextView) convertView
					.findViewById(R.id.text_money2);
			holder.button_numberjian = (Button) convertView
					.findViewById(R.id.button_numberjian);
			holder.button_numberjia = (Button) convertView
					.findViewById(R.id.button_numberjia);
			holder.button_del = (Button) convertView
					.findViewById(R.id.button_del);
			holder.edit_number = (EditText) convertView
					.findViewById(R.id.edit_number);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		return convertView;
	}

	/**
	 * Child views of one cart row, looked up once when the cell is inflated and stored in its tag.
	 */
	public final class ViewHolder {
		public CheckBox checkBox1; // 单多选框
		public ImageView imageView1; // 图片
		public TextView text_title; // 标题
		public TextView text_money1; //折扣方式
		public TextView text_money2; // 价格
		public Button button_numberjian; // 数量减少
		public EditText edit_number; // 数量编辑框
		public Button button_numberjia; // 数量增加
		public Button button_del; // 删除按钮
	}

	// 获取购物车内最终金额
	private class GetSelectSum extends PostData {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * On status 1 the five totals are read and the method returns without a toast; getString
		 * throws if any key is absent, which leads through the catch to the failure toast. Any
		 * other status shows the server's msg.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						String value = (String) result;
						JSONTokener jsonParser = new JSONTokener(value);
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						int status = jsonObject.getInt("status");
						if (status == 1) {
							// 总数量
							String total_num = jsonObject.getString("total_num");
							// 合计数量
							String total_quantity = jsonObject
									.getString("total_quantity");
							// 原价（未使用积分抵扣之前总金额）
							String payable_amount = jsonObject
									.getString("payable_amount");
							// 实际支付金额（使用积分抵扣后的最终支付总额/包含运费）
							String real_amount = jsonObject
									.getString("real_amount");
							// 积分抵扣金额
							String total_point = jsonObject
									.getString("total_point");
							return;
						} else {
							Toast.makeText(mContext,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(mContext, "删除操作失败！", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 删除购物车内产品
	private class cart_goods_delete extends PostData {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Shows the server's msg whatever the status. Only a reply that cannot be parsed, lacks
		 * status or msg, or is neither String nor Exception falls through to the failure toast.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_SHORT).show();
			} else {
				if (result instanceof String) {
					try {
						String value = (String) result;
						JSONTokener jsonParser = new JSONTokener(value);
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						int status = jsonObject.getInt("status");
						if (status == 1) {
							Toast.makeText(mContext,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(mContext, "删除操作失败！", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
		}
	};
}
