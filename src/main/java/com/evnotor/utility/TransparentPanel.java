/*
 * LinearLayout that inflates the top_search layout and adds it as its only child.
 */
package com.evnotor.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evnotor.appclient.R;

public class TransparentPanel extends LinearLayout{
	public TransparentPanel(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent the layout's root attributes are dropped and addView applies default
        // LinearLayout params.
        View myView = inflater.inflate(R.layout.top_search, null);//跟xml主布局
        addView(myView);
	}

}
