/*
 * Activity that shows the errormsg Intent extra in error_tv. When the message is blank or missing,
 * the layout's own text stays.
 */
package com.torrito.zyybd.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torrito.zyybd.R;
import com.torrito.zyybd.ui.base.BaseUI;
import com.torrito.zyybd.util.StringUtils;

public class ErrorUI extends BaseUI{
	TextView errorTv;
	String errorMsg="";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		initParams();
		initViews();
	}

	public void initParams() {
		errorMsg = getIntent().getStringExtra("errormsg"); 
	}

	public void initViews() {
		errorTv = findViewById(R.id.error_tv);
		if(StringUtils.isNotBlank(errorMsg)){
			errorTv.setText(errorMsg);
		}
	}
}
