/*
 * Lists complaint records saved in the local SQLite database "complain.db" and lets the user
 * reopen or delete them. getRecordList reads the id, date and content of every row into RecordItem
 * objects, which a RecordAdapter shows; onResume rebuilds this list each time the screen returns.
 * A tap, or "see" in the long-press dialog, calls seeItemInfo, which loads the full row into a
 * Complain and opens ComplainActivity in "edit" mode. "delete" removes the row from the table and
 * from the shown list. Each database access opens its own helper, then closes the cursor, database
 * and helper before returning.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.pojo.Complain;
import com.lorletia.reallife.pojo.ComplainSQLiteHelper;
import com.lorletia.reallife.pojo.RecordItem;
import com.lorletia.reallife.utils.ActivityManager;
import com.lorletia.reallife.utils.DisplayUtil;
import com.lorletia.reallife.utils.RecordAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 
 * Name:本地浏览记录
 * Description: 本地浏览记录，用户可对记录查看或删除。
 *
 */
public class LocalRecordActivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener{
	private final String TAG = "LocalRecordActivity";
	private ListView listView;
	private List<RecordItem> list;
	private RecordAdapter adapter;
	private TextView textView;
	public static final int RETURN = 1011;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_record);
		initView();
		// The activity is registered with ActivityManager here and removed again in onDestroy, so
		// the two calls stay paired.
		ActivityManager.putActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloading in onResume picks up rows added or changed while another screen, such as the
		// edit screen, was in front.
		list = getRecordList();
		adapter = new RecordAdapter(LocalRecordActivity.this, list);
		listView.setAdapter(adapter);
		super.onResume();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.text);
		listView = (ListView) findViewById(R.id.listview);
		list = getRecordList();
		adapter = new RecordAdapter(LocalRecordActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// When the table has no rows at creation, the empty-state text is shown and the list is
		// hidden.
		if (list.size() == 0) {
			textView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

	}
	/**
	 * 查询数据库，获取记录列表。
	 * */
	public List<RecordItem> getRecordList() {
		List<RecordItem> list = new ArrayList<RecordItem>();
		ComplainSQLiteHelper sqliteHelper = new ComplainSQLiteHelper(
				LocalRecordActivity.this, "complain.db",
				null, ComplainSQLiteHelper.VERSION);
		SQLiteDatabase database = sqliteHelper.getWritableDatabase();
		// Only these three columns are read, enough to draw each row; seeItemInfo fetches the rest
		// of a record by id.
		Cursor c = database.query("complain",
				new String[] { "_id", "date", "content" }, null, null, null,
				null, null);
		c.moveToFirst();
		if (DisplayUtil.DEBUG) {
			if (c != null)
				Log.d(TAG, "count of c is:" + c.getCount());

		}
		// Rows are walked from first to after-last. On an empty table isAfterLast is already true,
		// so an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			int id = c.getInt(c.getColumnIndex("_id"));
			String date = c.getString(c.getColumnIndex("date"));
			String content = c.getString(c.getColumnIndex("content"));
			RecordItem item = new RecordItem();
			item.setId(id);
			item.setDate(date);
			item.setContent(content);
			list.add(item);
			c.moveToNext();
		}
		c.close();
		if (database != null)
			database.close();
		if (sqliteHelper != null)
			sqliteHelper.close();
		return list;

	}
	/**
	 * 实现：查看记录
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from the adapter by position, and its database id, not the position,
		// selects the row.
		RecordItem item = (RecordItem) parent.getAdapter().getItem(position);
		int itemId = item.getId();
		seeItemInfo(itemId);
	}
	
	/**
	 * 复制记录中内容，并跳入投诉页面填充。
	 * @param id
	 */
	private void seeItemInfo(int id){
		Complain complain = new Complain();
		ComplainSQLiteHelper sqliteHelper = new ComplainSQLiteHelper(
				LocalRecordActivity.this, "complain.db",
				null, ComplainSQLiteHelper.VERSION);
		SQLiteDatabase database = sqliteHelper.getWritableDatabase();
		// A null column list fetches every column of the row whose _id matches.
		Cursor c = database.query("complain", null,
				"_id=?", new String[] { String.valueOf(id) }, null, null, null);
		c.moveToFirst();
		// When no row matches, the Complain stays as newly constructed, and ComplainActivity is
		// still opened below with it.
		if(c.getCount()>0){
			String orgid = c.getString(c.getColumnIndex("orgid"));
			String orgName = c.getString(c.getColumnIndex("orgName"));
			String productid = c.getString(c.getColumnIndex("productid"));
			String productname = c.getString(c.getColumnIndex("product_name"));
			String code = c.getString(c.getColumnIndex("code"));
			String batchNo = c.getString(c.getColumnIndex("batchNo"));
			String uploadUrl = c.getString(c.getColumnIndex("uploadUrl"));
			String complainTypeToString = c.getString(c.getColumnIndex("typeMapToString"));
			String complainObjectToString = c.getString(c.getColumnIndex("objectMapToString"));
			int typeIndex = c.getInt(c.getColumnIndex("typeIndex"));
			int objectIndex = c.getInt(c.getColumnIndex("objectIndex"));
			String address = c.getString(c.getColumnIndex("address"));
			String complainContent = c.getString(c.getColumnIndex("content"));
			String phone = c.getString(c.getColumnIndex("phone"));
			String mediaListToString = c.getString(c.getColumnIndex("mediaListToString"));
			String isAddressDisplay = c.getString(c.getColumnIndex("is_address_display"));
			String isPhoneDisplay = c.getString(c.getColumnIndex("is_phone_display"));
			String configUrl = c.getString(c.getColumnIndex("config_url"));
			
			if(complainTypeToString!=null){
				// The first and last characters of a stored map string are stripped before
				// parsing. For example, {a=1,b=2} becomes a=1,b=2, which stringTomap turns into
				// a→1 and b→2.
				complainTypeToString = complainTypeToString.substring(1, complainTypeToString.length()-1);
				TreeMap<String,String> typeMap = stringTomap(complainTypeToString);
				complain.setComplainTypeMap(typeMap);
			}
			if(complainObjectToString!=null){
				complainObjectToString = complainObjectToString.substring(1, complainObjectToString.length()-1);
				TreeMap<String,String> objectMap = stringTomap(complainObjectToString);
				complain.setComplainObjectMap(objectMap);
			}
			
			if(mediaListToString!=null){
				mediaListToString = mediaListToString.substring(1, mediaListToString.length() -1);
				TreeMap<String, String> mediaMap = stringTomap(mediaListToString);
				complain.setMediaList(mediaMap);
			}
			
			complain.setOrgid(orgid);
			complain.setOrgName(orgName);
			complain.setProductid(productid);
			complain.setProductName(productname);
			complain.setCode(code);
			complain.setBatchNo(batchNo);
			complain.setUploadUrl(uploadUrl);
			complain.setAddress(address);
			complain.setComplainContent(complainContent);
			complain.setPhone(phone);
			complain.setComplainTypeIndex(typeIndex);
			complain.setComplainObjectIndex(objectIndex);
			complain.setConfigUrl(configUrl);
			// Only the exact string "false" sets the flag to false; null or any other value sets
			// it to true.
			if("false".equals(isAddressDisplay)){
				complain.setAddressDisplay(false);
			}else{
				complain.setAddressDisplay(true);
			}
			if("false".equals(isPhoneDisplay)){
				complain.setPhoneDisplay(false);
			}else{
				complain.setPhoneDisplay(true);
			}
		}
		c.close();
		database.close();
		sqliteHelper.close();
		
		
		// ComplainActivity receives the mode "edit", the row id and the Complain as a serializable
		// extra, under the keys type, id and complain.
		Intent intent = new Intent();
		intent.setClass(LocalRecordActivity.this, ComplainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "edit");
		bundle.putInt("id", id);
		bundle.putSerializable("complain", complain);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Splits the text on commas into entries, then splits each entry on "=". Entries without "="
	 * are dropped, and only the first two pieces are kept, so "a=1=2" stores a→1. Spaces are kept,
	 * so "a=1, b=2" yields the key " b". Empty input splits into one empty entry, which is
	 * dropped, so the result is an empty map.
	 */
	private TreeMap<String,String> stringTomap(String str){
		TreeMap<String, String> map = new TreeMap<String,String>();
		String temp []= str.split(",");
		if(temp.length>0){
			for(int i = 0 ; i< temp.length; i++){
				String pair[] = temp[i].split("=");
				if(pair.length>1){
					map.put(pair[0], pair[1]);
				}
			}
			return map;
		}else{
			return map;
		}
		
	}

	/**
	 * 实现：查看或删除记录
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		RecordItem item = (RecordItem) parent.getAdapter().getItem(position);
		// itemId and position are final so that the dialog's click listeners can use them after
		// this method returns.
		final int itemId = item.getId();
		View operate = LayoutInflater.from(LocalRecordActivity.this).inflate(
				R.layout.photo_operate, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(LocalRecordActivity.this);
		final AlertDialog dialog = builder.create();
		dialog.setView(operate);
		dialog.show();
		TextView see = (TextView) operate.findViewById(R.id.txt_see);
		TextView delete = (TextView) operate.findViewById(R.id.txt_delete);
		see.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				seeItemInfo(itemId);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteItem(itemId, position);
			}
		});
		// Returning true consumes the long press, so onItemClick is not also fired for it.
		return true;
	}
	/**
	 * 删除记录函数，并写数据库。
	 * @param id
	 * @param position
	 */
	private void deleteItem(int id, int position) {
		ComplainSQLiteHelper sqliteHelper = new ComplainSQLiteHelper(
				LocalRecordActivity.this, "complain.db",
				null, ComplainSQLiteHelper.VERSION);
		SQLiteDatabase database = sqliteHelper.getWritableDatabase();
		// The database row is removed by its id and the in-memory entry by position. The list
		// field is the same object passed to the adapter, and notifyDataSetChanged then asks the
		// adapter to redraw.
		database.delete("complain", "_id=?",
				new String[] { String.valueOf(id) });
		database.close();
		sqliteHelper.close();
		list.remove(position);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 返回函数
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The back button just finishes, returning to the screen that started this one.
			finish();
			break;

		default:
			break;
		}
	}


}
