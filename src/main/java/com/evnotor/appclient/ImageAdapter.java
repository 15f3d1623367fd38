/*
 * Serves a fixed list of prebuilt page views to a ViewPager, adding each one to the container when
 * it is shown and removing it when it is destroyed. setList also gives each page tagged with a Map
 * a click listener that opens WebActivity with that map's url and title.
 */
package com.evnotor.appclient;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;

/**
 * The pages of an ad pager, one view each. A page whose tag is a {url, title} map opens that page
 * in WebActivity when tapped; other pages keep their own listener.
 */
public class ImageAdapter extends PagerAdapter {
	private final Context context;
	private ArrayList<View> list = new ArrayList<View>();

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<View> list) {
		this.list = list;
		for (final View page : list) {
			if (page.getTag() instanceof Map) {
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is read at click time, so a tag changed after setList still
						// decides the link. A missing key arrives as the text null through
						// String.valueOf.
						Map<?, ?> link = (Map<?, ?>) page.getTag();
						context.startActivity(new Intent(context, WebActivity.class)
								.putExtra("url", String.valueOf(link.get("url")))
								.putExtra("title", String.valueOf(link.get("title"))));
					}
				});
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns each page view as its own key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
