/*
 * Confirmation screen offering two ways onward. It reads the stored imei from the "UserInfo"
 * preferences in onCreate. Its button handler either opens the complaint list for that imei or
 * opens the scanner. Either choice finishes this activity so it leaves the back stack.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.utils.NaviActionHelper;
import com.lorletia.reallife.utils.UrlUtil;

public class ComplainSuccessActivity extends Activity implements
		View.OnClickListener {
	private static NaviActionHelper navHelper;
	private SharedPreferences userInfo;
	private String imei;
	private static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_success);
		mContext = ComplainSuccessActivity.this;
		userInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Defaults to an empty string, so a missing imei still yields a URL whose query ends in
		// "imei=".
		imei = userInfo.getString("imei", "");
		initView();
	}

	private void initView() {
		Button btnSee = (Button) findViewById(R.id.btn_see_record);
		Button btnScan = (Button) findViewById(R.id.btn_scan);
		btnSee.setOnClickListener(this);
		btnScan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_see_record:
			navHelper = new NaviActionHelper(mContext);
			// The base address comes from UrlUtil under the key "URL_request", and the complaint
			// list query is appended with this device's imei.
			String url = UrlUtil.getUrl(mContext, "URL_request")
					+ "complaint?opt=getComslist&system=android&imei=" + imei;
			navHelper.goToInfoActity(url, R.id.info_type_default);
			this.finish();
			break;
		case R.id.btn_scan:
			// 调用扫描界面
			NaviActionHelper naviActionHelper = new NaviActionHelper(this);
			naviActionHelper.goToSanner();
			this.finish();
			break;
		default:
			break;
		}

	}
}
