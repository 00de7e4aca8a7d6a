/*
 * Lets the user type a product code by hand and hands it to ScanCompletedActivity. initView gives
 * the EditText a digit-only key listener, and a click on the query button checks for empty input
 * before starting the next screen.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorletia.core.client.android.R;

/*  Name:录入产品条码 
 * Description:采用手动输入的方式提供认证的产品条码
 */

public class InputCodeActivity extends Activity implements View.OnClickListener {
	private EditText et_input;
	private Button btn_input;
	//设置产品编码输入框，只能输入数字
	private NumberKeyListener listener = new NumberKeyListener() {
		@Override
		public int getInputType() {
			return android.text.InputType.TYPE_CLASS_PHONE;
		}

		@Override
		protected char[] getAcceptedChars() {
			char[] numberChars = {'1','2','3','4','5','6','7','8','9','0'};
			return numberChars;
		}	
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_code);
		initView();
	}
	
	private void initView(){
		et_input = (EditText) findViewById(R.id.input_edit);
		
		btn_input = (Button) findViewById(R.id.btn_query_code);
		
		et_input.setKeyListener(listener);
		
		btn_input.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_query_code:
			String code = et_input.getText().toString();
			// Empty input only shows a toast and leaves this screen open.
			if(null==code||"".equals(code)){
				Toast.makeText(this,R.string.msg_input_code_null,Toast.LENGTH_LONG).show();
			}else{
				Bundle b = new Bundle();
				Intent i = new Intent();
				i.setClass(InputCodeActivity.this,
						ScanCompletedActivity.class);
				b.putString("code", code);
				i.putExtras(b);
				startActivity(i);
				// Finishing here means Back from the result screen does not return to this input
				// screen.
				finish();
			}
		}
		
	}
}
