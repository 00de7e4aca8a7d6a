/*
 * Shows a complaint form for a product, prefilled from a Complain passed in the intent, and lets
 * the user attach photos, a video and an audio clip. Leaving through the back dialog can save the
 * form as a row in the local "complain" SQLite table. Submitting validates the fields and starts a
 * Commit runnable on its own thread. That runnable loads upload settings, sends each attachment
 * over FTP, posts the complaint as XML, and reports the result to commitHandler on the UI thread.
 * The attachment list and its counters are static, so they live across instances of this screen
 * until the back dialog or a successful submit resets them. msgID acts as a cancel token shared by
 * the dialog, the worker thread and the handler.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.pojo.Complain;
import com.lorletia.reallife.pojo.ComplainSQLiteHelper;
import com.lorletia.reallife.pojo.ThumbBean;
import com.lorletia.reallife.utils.ActivityManager;
import com.lorletia.reallife.utils.DESHelper;
import com.lorletia.reallife.utils.FtpManager;
import com.lorletia.reallife.utils.FtpUtil;
import com.lorletia.reallife.utils.HttpUtils;
import com.lorletia.reallife.utils.ImageAdapter;
import com.lorletia.reallife.utils.UrlUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The activity listens to its own buttons, both spinners and the attachment grid, and each
 * callback switches on the view id to tell them apart.
 */
public class ComplainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "ComplainActivity";
	
	private RelativeLayout layout_appendix_info;
	private LinearLayout layout_btn;
	/**
	 * Divider lines between the optional form rows; viewLines hides the surplus ones once bindData
	 * knows how many rows remain visible.
	 */
	private TextView line1,line2,line3,line4;
	private TextView lineVertical;
	private EditText etPlace;
	private EditText etPhone;
	private EditText etComplainContent;
	private Spinner spinnerComplainType;
	private Spinner spinnerComplainObject;
	private GridView gridView;
	private ScrollView scrollview;
	private Button btn_add;
	
	private TextView tvProductName,txtProductName;
	private TextView tvComplainType;
	private TextView tvComplainObject;
	private LinearLayout layoutPlace,layoutPhone;
	
	/**
	 * Key and label of the chosen complaint type, refreshed by selectedSpinnerType and written
	 * into the submitted XML; null becomes "" in Commit when the type row is hidden.
	 */
	private String typeKey;
	private String typeValue;
	/**
	 * Key and label of the chosen complaint object, kept the same way as typeKey and typeValue by
	 * selectedSpinnerObject.
	 */
	private String objectKey;
	private String objectValue;
	
	private ThumbBean thumbBean;
	private ImageAdapter adapter;
	/**
	 * Static so the attachments outlive this activity instance; bindData reuses the list when it
	 * is non-null, and only the back dialog and a successful submit set it back to null.
	 */
	private static ArrayList<ThumbBean> thumbList;
	/**
	 * Counters derived from thumbList that enforce the limits of five photos, one video and one
	 * audio clip; they are recounted in bindData and adjusted on every add and delete.
	 */
	private static int imageNum = 0;
	private static boolean hasVideo = false;
	private static boolean hasAudio = false;
	private ProgressDialog progressDialog;

	/**
	 * Request codes that onActivityResult switches on to tell which picker or recorder returned.
	 */
	private static final int CASE_IMAGE = 3021;
	private static final int CASE_VIDEO = 3022;
	private static final int CASE_AUDIO = 3023;
	public static final int CASE_LOOK_PHOTO = 3024;
	public static final int CASE_FILE = 3025;
	
	/**
	 * "edit" means the form was opened from a saved row: saveComplain then updates that row
	 * instead of inserting, and a successful submit deletes it.
	 */
	private String type;
	private int id;//point to the position of this record in database,necessary for edit
	private Complain complain;

	private SharedPreferences userInfo;
	/**
	 * Read from the "UserInfo" preferences in onCreate; they stay "" when never stored and are
	 * sent as they are in the XML.
	 */
	private String latitude="";
	private String longitude="";
	private String imei;
	/**
	 * Set to true in initView, so the first press of the appendix button hides the attachment
	 * buttons; each press flips it.
	 */
	private boolean addFlag = false;
	/**
	 * Set to the click time when a submit starts and to -1 when the progress dialog is cancelled.
	 * Commit copies it into taskID and stops, or stays silent, once the two differ. commitHandler
	 * ignores results while it is -1.
	 */
	private long msgID = -1;
	private Thread commitThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain);
		userInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		latitude = userInfo.getString("latitude", "");
		longitude = userInfo.getString("longitude", "");
		imei = userInfo.getString("imei", "");
		type = getIntent().getStringExtra("type");
		// Defaults to 0 when the extra is absent; it matters only when type is "edit".
		id = getIntent().getIntExtra("id",0);
		complain = (Complain) getIntent().getSerializableExtra("complain");
		initView();
		bindData();
		//Cache activities
		ActivityManager.putActivity(this);
		
	}

	@Override
	protected void onDestroy() {
		//Remove cached activities
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}

	private void initView(){
		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		Button btnCommit = (Button) this.findViewById(R.id.btn_commit);
		btn_add = (Button) this.findViewById(R.id.btn_appendix);
		layout_appendix_info = (RelativeLayout)findViewById(R.id.layout_appendix_info);
		layout_btn = (LinearLayout)findViewById(R.id.layout_btn);
		addFlag = true;
		Button btnPhoto = (Button) this.findViewById(R.id.btn_photo);
		Button btnVideo = (Button) this.findViewById(R.id.btn_video);
		Button btnAudio = (Button) this.findViewById(R.id.btn_audio);
		Button btnFile = (Button) this.findViewById(R.id.btn_file);
		
		btnBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);

		btnPhoto.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnAudio.setOnClickListener(this);
		btnFile.setOnClickListener(this);
		btn_add.setOnClickListener(this);	
		
		line1 = (TextView) findViewById(R.id.line1);
		line2 = (TextView) findViewById(R.id.line2);
		line3 = (TextView) findViewById(R.id.line3);
		line4 = (TextView) findViewById(R.id.line4);
		lineVertical = (TextView) findViewById(R.id.line_vertical);
		
		tvComplainType = (TextView) findViewById(R.id.txt_complain_type);
		tvComplainObject = (TextView) findViewById(R.id.txt_complain_object);
		tvProductName = (TextView) findViewById(R.id.product_name);
		txtProductName = (TextView) findViewById(R.id.txt_product_name);
		layoutPlace = (LinearLayout) findViewById(R.id.linear_place);
		layoutPhone = (LinearLayout) findViewById(R.id.linear_phone);
		
		etPlace = (EditText) findViewById(R.id.edittext_place);
		
		etPhone = (EditText) findViewById(R.id.edittext_phone);
		// Restricts the phone field to the ten digits through the listener defined near the end of
		// the class.
		etPhone.setKeyListener(listener);
		
		etComplainContent = (EditText) findViewById(R.id.edittext_complain_content);
		spinnerComplainType = (Spinner) findViewById(R.id.spinner_complain_type);
		spinnerComplainObject = (Spinner) findViewById(R.id.spinner_complain_object);
		gridView = (GridView)findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.smoothScrollTo(0, 20);
	}
	
	/**
	 * count starts at 5 for the five optional rows (product name, place, phone, type, object) and
	 * drops by one for each hidden row. For example, with no product name and a hidden phone row,
	 * count ends at 3 and viewLines hides line3 and line4.
	 */
	private void bindData(){
		int count = 5;
		
		etPlace.setText(complain.getAddress()!=null? complain.getAddress():"");
		etPhone.setText(complain.getPhone()!=null? complain.getPhone():"");
		etComplainContent.setText(complain.getComplainContent()!=null?complain.getComplainContent():"");
		
		if(complain.getProductName()!=null && !"".equals(complain.getProductName())){
			tvProductName.setText(complain.getProductName());
		}else{
			tvProductName.setVisibility(View.GONE);
			txtProductName.setVisibility(View.GONE);
			count -= 1;
		}
		
		if(!complain.isAddressDisplay()){
			layoutPlace.setVisibility(View.GONE);
			etPlace.setVisibility(View.GONE);
			count -= 1;
		}
		if(!complain.isPhoneDisplay()){
			layoutPhone.setVisibility(View.GONE);
			etPhone.setVisibility(View.GONE);
			count -= 1;
		}
		
		// set the map of type
		if (complain.getComplainTypeMap()!=null && !complain.getComplainTypeMap().isEmpty()) {
			setSpinner(spinnerComplainType, complain.getComplainTypeMap());	
			// At this point the spinner still shows position 0, so this records that first entry.
			// The setSelection call below restores the saved index, and the listener set in
			// setSpinner then updates key and label through onItemSelected.
			selectedSpinnerType();
			spinnerComplainType.setSelection(complain.getComplainTypeIndex());
		}else{
			tvComplainType.setVisibility(View.GONE);
			spinnerComplainType.setVisibility(View.GONE);
			count -= 1;
		}
		
		// set the map of object
		if (complain.getComplainObjectMap()!=null && !complain.getComplainObjectMap().isEmpty()) {
			setSpinner(spinnerComplainObject, complain.getComplainObjectMap());
			selectedSpinnerObject();
			spinnerComplainObject.setSelection(complain.getComplainObjectIndex());
		}else{
			tvComplainObject.setVisibility(View.GONE);
			spinnerComplainObject.setVisibility(View.GONE);
			count -= 1;
		}
		
		viewLines(count);
		
		// keep the thumbnails already loaded in the static list
		if(thumbList==null){
			// getThumbList never returns null, so a draft's media map becomes the list. A null map
			// gives an empty list. A value that isn't an integer stops the loop, keeping the
			// entries read before it.
			thumbList = (getThumbList(complain.getMediaList())!=null?getThumbList(complain.getMediaList()):new ArrayList<ThumbBean>());
		}
		
		// count the kept attachments, so a draft's ones count towards the limits
		imageNum = 0;
		hasVideo = false;
		hasAudio = false;
		// Drops attachments whose file no longer exists; the i-- keeps the index on the element
		// that slid into the removed slot. Types 1, 2 and 3 are image, video and audio, matching
		// what onActivityResult stores.
		for (int i = 0; i < thumbList.size(); i++) {
			File filePath = new File(thumbList.get(i).getPath());
			if(!filePath.exists()){
				thumbList.remove(i);
				i--;
			}else if(thumbList.get(i).getType() == 1){
				imageNum++;
			}else if(thumbList.get(i).getType() == 2){
				hasVideo = true;
			}else if(thumbList.get(i).getType() == 3){
				hasAudio = true;
			}
		}
		adapter = new ImageAdapter(this, thumbList);
		gridView.setAdapter(adapter);
		
		// The attachment info panel is shown only while the grid has at least one item; every add
		// and delete repeats this check.
		if (adapter.getCount() > 0) {
			layout_appendix_info.setVisibility(View.VISIBLE);

		} else {
			layout_appendix_info.setVisibility(View.GONE);

		}
	}
	
	/**
	 * count is the number of optional rows still visible, and each case hides the dividers beyond
	 * what those rows need. For example, 2 hides line2 to line4, and 0 also hides the vertical
	 * line. Any value of 5 or more hides nothing.
	 */
	private void viewLines(int count) {
		switch (count) {
			case 0:
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				line4.setVisibility(View.GONE);
				lineVertical.setVisibility(View.GONE);
				break;
			case 1:
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				line4.setVisibility(View.GONE);
				break;
			case 2:
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				line4.setVisibility(View.GONE);
				break;
			case 3:
				line3.setVisibility(View.GONE);
				line4.setVisibility(View.GONE);
				break;
			case 4:
				line4.setVisibility(View.GONE);
				break;
	
			default:
				break;
		}
	}

	/**
	 * Turns a path-to-type map into thumbnails. On any exception it also clears the static
	 * thumbList and returns whatever was built before the failure.
	 */
	private ArrayList<ThumbBean> getThumbList(Map<String,String> map){
		ArrayList<ThumbBean> list = new ArrayList<ThumbBean>();
		try {
			for(Map.Entry<String, String> entry:map.entrySet()){
				ThumbBean thumb = new ThumbBean(this,entry.getKey(),Integer.parseInt(entry.getValue()));
				list.add(thumb);
			}
		} catch (Exception e) {
			thumbList = null;
		}
		return list;
	}
	
	/**
	 * TreeMap values come out in ascending key order, so spinner positions follow that order. The
	 * stored type and object indexes refer to these positions.
	 */
	private void setSpinner(Spinner spinner,TreeMap<String, String> map) {
		Collection<String> c = map.values();
		Iterator<String> it = c.iterator();
		ArrayList<String> typeList = new ArrayList<String>();
		while (it.hasNext()) {
			typeList.add(it.next());
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_textview, typeList);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// back: ask whether to save the submit info as draft box before leaving
		case R.id.btn_back:
			openBackDialog();
			break;
		case R.id.btn_commit:
			// Place and phone are required only when their rows are shown, and content is always
			// required. The first empty field shows its toast and aborts the submit.
			if(complain.isAddressDisplay() && (etPlace.getText().toString()==null||"".equals(etPlace.getText().toString()))){
				Toast.makeText(this,R.string.no_place, Toast.LENGTH_SHORT).show();
				break;
			}
			if(complain.isPhoneDisplay() && (etPhone.getText().toString()==null||"".equals(etPhone.getText().toString()))){
				Toast.makeText(this,R.string.no_phone, Toast.LENGTH_SHORT).show();
				break;
			}
			if(etComplainContent.getText().toString()==null || "".equals(etComplainContent.getText().toString())){
				Toast.makeText(this,R.string.no_content, Toast.LENGTH_SHORT).show();
				break;
			}
			
			// "&" is escaped before "<" so the ampersand of "&lt;" is not escaped again. For
			// example, "a<b&c" becomes "a&amp;" only for the ampersand first and then
			// "a&lt;b&amp;c". The escaped text goes straight into the XML built in Commit.
			String complainContent = etComplainContent.getText().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;");
			complain.setComplainContent(complainContent);
			complain.setPhone(etPhone.getText().toString());
			String complainAddress = etPlace.getText().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;");
			complain.setAddress(complainAddress);
			// send requset
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(getString(R.string.title_tips));
			progressDialog.setMessage(getString(R.string.committing));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			// Setting msgID to -1 first makes the worker and the handler ignore any late result
			// before the connections are torn down.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(final DialogInterface dialog) {
					msgID = -1;
					// close the connections off the UI thread
					new Thread(new cancelCommit()).start();
				}
			});
			progressDialog.show();
			// The token must be set before the thread starts, because Commit copies it as its
			// taskID as soon as it runs.
			msgID = System.currentTimeMillis();
			//开启一个新的线程专门处理提交的上传
			commitThread = new Thread(new Commit());
			commitThread.start();
			break;

		case R.id.btn_appendix:

			// When addFlag is true the button panel is hidden. Otherwise the panel is shown and
			// the view scrolls down by half the screen height so the buttons come into view.
			if (addFlag) {
				layout_btn.setVisibility(View.GONE);
				btn_add.setBackgroundResource(R.drawable.btn_complaint_show);
			}
			else {
				layout_btn.setVisibility(View.VISIBLE);
				int toY = this.getWindowManager().getDefaultDisplay().getHeight()/2;
				btn_add.setBackgroundResource(R.drawable.btn_complaint_hide);
				scrollview.smoothScrollTo(0, toY);
			}
			addFlag = !addFlag;
			break;
		case R.id.btn_photo:
			// if the photo selected is more than five,alert this on the
			// screen;
			if (imageNum < 5) {
				try {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					startActivityForResult(intent, CASE_IMAGE);
				} catch (Exception e) {
					// if have no app to call,alert this on the screen;
					Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
				}
				

			} else {
				Toast.makeText(this, R.string.photo_tomax, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_video:
			// only one video is allowed,alert this on the screen;
			if (hasVideo) {
				Toast.makeText(ComplainActivity.this, R.string.video_tomax,Toast.LENGTH_SHORT).show();
				break;
			}

			try {
				Intent intentVideo = new Intent("android.media.action.VIDEO_CAPTURE");
				startActivityForResult(intentVideo, CASE_VIDEO);

			} catch (Exception e) {
				// if have no app to call,alert this on the screen;
				Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_audio:
			// only one audio is allowed,alert this on the screen;
			if (hasAudio) {
				Toast.makeText(ComplainActivity.this, R.string.audio_tomax,Toast.LENGTH_SHORT).show();
				break;
			}

			try {
				Intent intentAudio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
				startActivityForResult(intentAudio, CASE_AUDIO);

			} catch (Exception e) {
				// if have no app to call,alert this on the screen;
				Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.btn_file:
			try {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.setType("image/*;video/*;audio/*");
				startActivityForResult(getImage, ComplainActivity.CASE_FILE);
			} catch (Exception e) {
				// if have no app to call,alert this on the screen;
				Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * save as draft box,clear the pictures data,and get back the previous page
	 */
	private void openBackDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(getString(R.string.if_save_commit));
		alertDialog.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						saveComplain();
						thumbList = null;
						imageNum = 0;
						hasVideo = false;
						hasAudio = false;
						finish();
					}
				});
		alertDialog.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						thumbList = null;
						imageNum = 0;
						hasVideo = false;
						hasAudio = false;
						finish();
					}
				});
		alertDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CASE_IMAGE:
					imageNum++;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 4;//图片压缩，是原图高宽的1/4，大小是原来的1/16
					Bitmap photo = null;
					String path = null;
					// The first attempt decodes the file at the returned URI's path at a quarter
					// of its width and height. If that gives no bitmap, the small bitmap in the
					// "data" extra is saved as a JPEG with a random name, and that saved file's
					// path is used.
					Uri uri = data.getData();
					if(uri!=null){
						path = uri.getPath();//获得图片路径
						photo = BitmapFactory.decodeFile(uri.getPath(), opts);
					}
					if(photo==null){
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							Bitmap photo1 = (Bitmap) bundle.get("data");
							String uuid = UUID.randomUUID().toString();
							String name ="temp" + uuid + ".jpg"; 
							path = savePhoto(photo1,name);
						}
					}
					// savePhoto returns "" when storage isn't mounted or writing fails, so the
					// thumbnail is added only for a real path.
					if(path!=null && !"".equals(path)){
						thumbBean = new ThumbBean(this, path, 1);
						thumbList.add(thumbBean);
						adapter.notifyDataSetChanged();
						if (adapter.getCount() > 0) {
							layout_appendix_info.setVisibility(View.VISIBLE);
						} else {
							layout_appendix_info.setVisibility(View.GONE);
						}
					}

					break;
				case CASE_VIDEO:
					Uri uriVideo = data.getData();
					// The recorder returns a content URI, and the file path is read from the
					// "_data" column of the first row. An empty or missing row shows the
					// cannot_video toast and adds nothing.
					Cursor cursor = getContentResolver().query(uriVideo, null, null,null, null);
					if (cursor != null && cursor.moveToNext()) {
						hasVideo = true;
						String videoPath = cursor.getString(cursor.getColumnIndex("_data"));
						thumbBean = new ThumbBean(this, videoPath, 2);
						thumbList.add(thumbBean);
						adapter.notifyDataSetChanged();
						if (adapter.getCount() > 0) {
							layout_appendix_info.setVisibility(View.VISIBLE);
						} else {
							layout_appendix_info.setVisibility(View.GONE);
						}
					}else{
						Toast.makeText(ComplainActivity.this, R.string.cannot_video,Toast.LENGTH_SHORT).show();
					}
					if(cursor!=null){
						cursor.close();
					}
					break;
				case CASE_AUDIO:
					Uri uriAudio = data.getData();
					Cursor cursor2 = getContentResolver().query(uriAudio, null, null,null, null);
					if (cursor2 != null && cursor2.moveToNext()) {
						hasAudio = true;
						String audioPath = cursor2.getString(cursor2.getColumnIndex("_data"));
						thumbBean = new ThumbBean(this, audioPath, 3);
						thumbList.add(thumbBean);
						adapter.notifyDataSetChanged();
						if (adapter.getCount() > 0) {
							layout_appendix_info.setVisibility(View.VISIBLE);
						} else {
							layout_appendix_info.setVisibility(View.GONE);
						}
					}else{
						Toast.makeText(ComplainActivity.this, R.string.cannot_audio,Toast.LENGTH_SHORT).show();
					}
					if(cursor2!=null){
						cursor2.close();
					}
					break;
				case CASE_FILE:
					// The path comes from the DATA column of the returned row. Any exception, such
					// as a null cursor, falls back to the URI's own path. If neither gives
					// anything, tmpPath stays "" and ends in the other_file toast.
					String tmpPath = "";
					Uri uriImage = data.getData();
					try{
						// query the file path from the content resolver
						Cursor c=getContentResolver().query(uriImage, null, null, null, null);
						if(c.moveToNext()){
							tmpPath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
						}
						c.close();
					}catch(Exception e){
						//若查询不到文件路径，则直接通过getPath()方法得到路径
						tmpPath = uriImage.getPath();
					}

					// The file type is chosen by a case-sensitive suffix test, checking audio
					// first. ".3gpp" counts as audio while ".3gp" counts as video, so "rec.3gpp"
					// is audio and "clip.3gp" is video. An upper-case ".PNG" matches nothing and
					// is rejected.
					if(tmpPath.endsWith(".3gpp") || tmpPath.endsWith(".mp3") || tmpPath.endsWith(".amr") || tmpPath.endsWith(".ogg") || tmpPath.endsWith(".mid") || tmpPath.endsWith(".wav")){//选择到音频文件
						if (hasAudio) {
							Toast.makeText(ComplainActivity.this, R.string.audio_tomax,Toast.LENGTH_SHORT).show();
							// This break leaves the switch, so an audio file over the limit is not
							// added.
							break;
						}
						hasAudio = true;
						thumbBean = new ThumbBean(this, tmpPath, 3);
						thumbList.add(thumbBean);
						adapter.notifyDataSetChanged();
						if (adapter.getCount() > 0) {
							layout_appendix_info.setVisibility(View.VISIBLE);
						} else {
							layout_appendix_info.setVisibility(View.GONE);
						}
					}else if(tmpPath.endsWith(".jpg") || tmpPath.endsWith(".bmp") || tmpPath.endsWith(".png") || tmpPath.endsWith(".gif") || tmpPath.endsWith(".JPEG") || tmpPath.endsWith(".jpeg") || tmpPath.endsWith(".JPG")){	//选择到图片文件
						if (imageNum < 5) {
							imageNum++;
							thumbBean = new ThumbBean(this, tmpPath, 1);
							thumbList.add(thumbBean);
							adapter.notifyDataSetChanged();
							if (adapter.getCount() > 0) {
								layout_appendix_info.setVisibility(View.VISIBLE);
							} else {
								layout_appendix_info.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(this, R.string.photo_tomax, Toast.LENGTH_SHORT).show();
						}
					}else if(tmpPath.endsWith(".3gp") || tmpPath.endsWith(".mp4") || tmpPath.endsWith(".rmvb")){	//选择到视频文件
						if (hasVideo) {
							Toast.makeText(ComplainActivity.this, R.string.video_tomax,Toast.LENGTH_SHORT).show();
							break;
						}
						hasVideo = true;
						thumbBean = new ThumbBean(this, tmpPath, 2);
						thumbList.add(thumbBean);
						adapter.notifyDataSetChanged();
						if (adapter.getCount() > 0) {
							layout_appendix_info.setVisibility(View.VISIBLE);
						} else {
							layout_appendix_info.setVisibility(View.GONE);
						}
					}else{
						Toast.makeText(this, R.string.other_file, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Save the submit info as draft box or update the info of the DB
	 */
	private void saveComplain(){
		complain.setComplainContent(etComplainContent.getText().toString());
		complain.setPhone(etPhone.getText().toString());
		complain.setAddress(etPlace.getText().toString());
		
		String orgid = complain.getOrgid()!=null?complain.getOrgid():"";
		String productid = complain.getProductid()!=null?complain.getProductid():"";
		String productName = complain.getProductName()!=null?complain.getProductName():"";
		
		String code = complain.getCode()!=null?complain.getCode():"";
		String batchNo = complain.getBatchNo()!=null?complain.getBatchNo():"";
		String orgName = complain.getOrgName()!=null?complain.getOrgName():"";
		String uploadUrl = complain.getUploadUrl()!=null?complain.getUploadUrl():"";
		String isAddressDisplay = String.valueOf(complain.isAddressDisplay());
		String isPhoneDisplay = String.valueOf(complain.isPhoneDisplay());
		String configUrl = complain.getConfigUrl()!=null?complain.getConfigUrl():"";
		Calendar c = Calendar.getInstance();
		SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = matter.format(c.getTime());
		ContentValues values = new ContentValues();
		values.put("orgid",orgid);
		values.put("orgName", orgName);
		values.put("productid",productid);
		values.put("product_name", productName);
		values.put("code", code);
		values.put("batchNo", batchNo);
		if(complain.getComplainTypeMap()!=null)
			values.put("typeMapToString",mapToString(complain.getComplainTypeMap()));
		if(complain.getComplainObjectMap()!=null)
			values.put("objectMapToString",mapToString(complain.getComplainObjectMap()));
		values.put("address", complain.getAddress());
		values.put("content",complain.getComplainContent());
		values.put("phone",complain.getPhone());
		values.put("mediaListToString",thumbListToString());
		values.put("date",date);
		values.put("uploadUrl",uploadUrl);
		values.put("typeIndex",complain.getComplainTypeIndex());
		values.put("objectIndex",complain.getComplainObjectIndex());
		values.put("is_address_display",isAddressDisplay);
		values.put("is_phone_display",isPhoneDisplay);
		values.put("config_url", configUrl);
		
		ComplainSQLiteHelper helper = new  ComplainSQLiteHelper(this, "complain.db", null, ComplainSQLiteHelper.VERSION);
		SQLiteDatabase db = helper.getWritableDatabase();
		// An edited draft updates its row by _id; anything else inserts a new row. The helper and
		// the database are opened and closed on each save.
		if("edit".equals(type)){
			db.update("complain", values, "_id=?", new String[]{String.valueOf(id)});
		}else{
			db.insert("complain", "_id", values);
		}
		if(db!=null){
			db.close();
		}
		if(helper!=null){
			helper.close();
		}
	}
	
	/**
	 * save the picture as the path of sdcard
	 * @return the path of the saved picture, empty if it was not saved
	 */
	private String savePhoto(Bitmap bitmap,String name){
		String pictureDir="";
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		String path = "/sdcard/DCIM/Camera/";
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] b = baos.toByteArray();
			if (b.length > -1) {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					File filePath = new File(path);
					filePath.mkdirs();
					File f = new File(filePath, name);
					if (!f.exists())
						f.createNewFile();
					fos = new FileOutputStream(f);
					bos = new BufferedOutputStream(fos);
					bos.write(b);
					pictureDir = f.getPath();// 存放图片的路径
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(baos!=null){
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(bos!=null){
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pictureDir;
	}
	
	/**
	 * Stores the new index in complain so a draft saved later restores it, then refreshes the
	 * matching key and label.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View itemView,
			int position, long rowId) {
		
		switch (parent.getId()) {
		case R.id.spinner_complain_type:
			complain.setComplainTypeIndex(position);
			selectedSpinnerType();
			break;
		case R.id.spinner_complain_object:
			complain.setComplainObjectIndex(position);
			selectedSpinnerObject();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * The spinner's list was filled from this map's own values, so the selected item is the very
	 * String held in the map, and == finds its entry. temp then holds that entry's key.
	 */
	private void selectedSpinnerObject(){
		String temp = "";
		objectValue = spinnerComplainObject.getSelectedItem().toString();
		for (Map.Entry<String, String> entry : complain.getComplainObjectMap().entrySet()) {
			temp = entry.getKey();
			if(complain.getComplainObjectMap().get(temp)==objectValue){
				break;
			}
		}
		objectKey =temp;
	}
	
	private void selectedSpinnerType(){
		String temp="";
		typeValue = spinnerComplainType.getSelectedItem().toString();
		for (Map.Entry<String, String> entry : complain.getComplainTypeMap().entrySet()) {
			temp = entry.getKey();
			if(complain.getComplainTypeMap().get(temp)==typeValue){
				break;
			}
		}
		typeKey = temp;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}	

	/**
	 * display the picture of details when single click on it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,long rowId) {
		int type = thumbList.get(position).getType();
		String path = thumbList.get(position).getPath();
		try {
			File fileURI = new File(path);
			Uri uri = Uri.fromFile(fileURI);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (type == 1) {
				Intent intentImage = new Intent();
				intentImage.setClass(this, DisplayPicture.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				intentImage.putExtras(bundle);
				startActivity(intentImage);
			} else if (type == 2) {
				intent.setDataAndType(uri, "video/*");
				startActivity(intent);

			} else if (type == 3) {
				intent.setDataAndType(uri, "audio/*");
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.unknown_file, Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * display the picture of details or delete it when long click on it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View itemView,
			final int position, long rowId) {
		final int type = thumbList.get(position).getType();
		final String path = thumbList.get(position).getPath();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.photo_operate, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(dialogView);
		dialog.show();
		TextView see = (TextView) dialogView.findViewById(R.id.txt_see);
		TextView delete = (TextView) dialogView.findViewById(R.id.txt_delete);
		see.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					File fileURI = new File(path);
					Uri uri = Uri.fromFile(fileURI);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if (type == 1) {
						Intent intentImage = new Intent();
						intentImage.setClass(ComplainActivity.this,DisplayPicture.class);
						Bundle bundle = new Bundle();
						bundle.putString("path", path);
						intentImage.putExtras(bundle);
						startActivity(intentImage);
					} else if (type == 2) {
						intent.setDataAndType(uri, "video/*");
						startActivity(intent);
					} else if (type == 3) {
						intent.setDataAndType(uri, "audio/*");
						startActivity(intent);
					} else {
						Toast.makeText(ComplainActivity.this,
								R.string.unknown_file, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					Toast.makeText(ComplainActivity.this, R.string.no_app,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The counters are lowered according to the removed item's type, so the next add
				// passes its limit check again.
				if (type == 1) {
					imageNum = imageNum - 1;
				}else{
					if(type == 2){
						hasVideo = false;
					}else if(type == 3){
						hasAudio = false;
					}
				}
				thumbList.remove(position);
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0) {
					layout_appendix_info.setVisibility(View.VISIBLE);
				} else {
					layout_appendix_info.setVisibility(View.GONE);
				}
			}
		});

		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	/**
	 * SAX handler that keeps the text of an element named "state". The current tag is cleared at
	 * each end tag, so text between elements is not taken as its value.
	 */
	public class BaseHandler extends DefaultHandler {
		private String currentTag = null;

		private String state;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			currentTag = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (currentTag != null) {
				String value = new String(ch, start, length);
				if (currentTag.equals("state")) {
					state = value;
				} 
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			currentTag = null;
		}

		public String getState() {
			return state;
		}
	}
	
	/**
	 * Message codes posted by Commit to commitHandler.
	 */
	protected static final int UPLOAD_SUCCEED = 1001;
	protected static final int UPLOAD_FAIL = 1002;

	/**
	 * The handler is created on the UI thread, so these results are handled there. A cancelled
	 * submit (msgID -1) shows nothing.
	 */
	Handler commitHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case UPLOAD_SUCCEED:
					if(msgID != -1){
						Toast.makeText(ComplainActivity.this, R.string.commit_success,
								Toast.LENGTH_SHORT).show();
						// On success the static attachment state is reset, an edited draft's row
						// is deleted, and the success screen replaces this one.
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
							thumbList = null;
							imageNum = 0;
							hasVideo = false;
							hasAudio = false;
							if ("edit".equals(type)) {
								ComplainSQLiteHelper helper = new ComplainSQLiteHelper(
										ComplainActivity.this, "complain.db", null, ComplainSQLiteHelper.VERSION);
								SQLiteDatabase db = helper.getWritableDatabase();
								db.delete("complain", "_id=?",
										new String[] { String.valueOf(id) });
								db.close();
								helper.close();
							}
							Intent i = new Intent();
							i.setClass(ComplainActivity.this, ComplainSuccessActivity.class);
							startActivity(i);
							finish();
					}
				 }
					break;
				case UPLOAD_FAIL:
					if(msgID != -1){
						Toast.makeText(ComplainActivity.this, R.string.commit_fail,
								Toast.LENGTH_SHORT).show();
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			openBackDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private NumberKeyListener listener = new NumberKeyListener() {

		@Override
		public int getInputType() {
			return InputType.TYPE_CLASS_PHONE;
		}

		@Override
		protected char[] getAcceptedChars() {// 输入，符合则允许输入，否则不予理睬
			char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9',
					'0' };
			return numberChars;
		}
	};

	private Handler mHandler=new Handler();

	/**
	 * Runs off the UI thread. Closing the FTP link and aborting the POST make Commit's blocking
	 * calls fail, and its catch then stays silent because msgID no longer equals taskID.
	 */
	public class cancelCommit implements Runnable{
		@Override
		public void run() {
			try {
				FtpManager.getInstance().closeCon();
				HttpUtils.getHttpClient().cancelPost();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Worker for one submit. It holds the FTP settings read from the config, plus the remote names
	 * and types of the uploaded files in matching order.
	 */
	public class Commit implements Runnable{
		FTPClient ftpClient;
		String hostname;
		String username;
		String password;
		String uploadpath;
		String uploadPort;
		int port;
		/**
		 * Copy of msgID taken when the run starts. Comparing it with msgID tells whether this run
		 * was cancelled or replaced.
		 */
		long taskID=0;
		Message message_process = null;
		FileInputStream fis = null;
		
		ArrayList<String> uploadList = new ArrayList<String>();
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		
		String complainUrl=null;
		@Override
		public void run() {
			try{
				taskID = msgID;
				// The config is fetched once per activity and kept in configMap. A null result is
				// fetched again on the next submit.
				if(configMap==null) configMap = getConfigInfo();
				if(configMap!=null){
					complainUrl = configMap.get("complainUrl");
					hostname = configMap.get("uploadHostName");
					username = configMap.get("uploadUserName");
					password = configMap.get("uploadPassword");
					uploadpath = configMap.get("uploadPath");
					uploadPort = configMap.get("uploadPort");
					// A missing or non-numeric uploadPort throws here, and the outer catch reports
					// UPLOAD_FAIL.
					port = Integer.parseInt(uploadPort);
				}
				// FTP is used only when there are attachments. Each file is uploaded in list
				// order, the token is checked before each one, and the first failed upload or a
				// failed login ends the run with UPLOAD_FAIL.
				if(thumbList!=null && thumbList.size()>0){
					//ftp
					boolean b=true;
					if(FtpManager.getInstance().login(hostname,port, username,password)){
						uploadList = new ArrayList<String>();
						typeList = new ArrayList<Integer>();
						for (int i = 0; i < thumbList.size(); i++) {
							if(msgID != taskID){
								uploadList.clear();
								typeList.clear();
								return;
							}
							//上传文件,返回上传后的文件名
							String fileName = uploadFile(thumbList.get(i).getPath(),thumbList.get(i).getType());
							if(fileName==null){
								b=false;
								break;
							}
							uploadList.add(fileName);
							typeList.add(thumbList.get(i).getType());
						}
					}else{
						b=false;
					}
					
					if(!b){
						if(msgID == taskID)
							commitHandler.sendEmptyMessage(UPLOAD_FAIL);
						return;
					}
				}
				//http
				String filesString = "<complainFile>";
				for (int i = 0; i < uploadList.size(); i++) {
					filesString += "<file><url>" + uploadList.get(i)+ "</url>" 
							+ "<name>" + uploadList.get(i) + "</name><type>"
							+ typeList.get(i) + "</type></file>";
				}
				
				filesString += "</complainFile>";
				
				String orgid = complain.getOrgid()!=null?complain.getOrgid():"";
				String productid = complain.getProductid()!=null?complain.getProductid():"";
				String productName = complain.getProductName()!=null?complain.getProductName():"";
				String code = complain.getCode()!=null?complain.getCode():"";
				String batchNo = complain.getBatchNo()!=null?complain.getBatchNo():"";
				String orgName = complain.getOrgName()!=null?complain.getOrgName():"";
				// Hidden spinners leave these fields null, and they become "" so the option
				// elements still appear in the XML.
				typeKey = typeKey!=null?typeKey:"";
				typeValue = typeValue!=null?typeValue:"";
				objectKey = objectKey!=null?objectKey:"";
				objectValue = objectValue!=null?objectValue:"";
				
				// The XML is built by string joining. Content and address were escaped in onClick,
				// and the other values are inserted as they are.
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><data>"
						+ "<orgid>" + orgid + "</orgid>"
						+ "<productid>" + productid+ "</productid>"
						+ "<productName>" + productName + "</productName>" 
						+ "<code>" + code + "</code>"
						+ "<batchNo>" + batchNo + "</batchNo>"
						+ "<orgName>" + orgName + "</orgName>"
						+ "<complainType><option value='" + typeKey + "'>" + typeValue +"</option></complainType>" 
						+ "<complainObject><option value='" + objectKey + "'>" + objectValue +"</option></complainObject>" 
						+ "<complainContent>" + complain.getComplainContent() + "</complainContent>" 
						+ "<complainAddress>" + complain.getAddress()+ "</complainAddress>" 
						+ "<complainTel>" + complain.getPhone() + "</complainTel>" 
						+ "<imei>" + imei + "</imei>" 
						+ "<latitude>" + latitude + "</latitude>" 
						+ "<longitude>" + longitude + "</longitude>" 
								+ filesString + "</data></root>";
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("para",xml));
				// If the config gave no complainUrl, the save endpoint is built from the
				// "URL_request" base URL.
				if(complainUrl==null || "".equals(complainUrl)){
					complainUrl = HttpUtils.getUrl(ComplainActivity.this, "URL_request") + "complaint?opt=save";
				}
				// Last cancel check before the blocking POST; a result that arrives after a cancel
				// is dropped by the check below.
				if(msgID != taskID)return;
				String result = HttpUtils.getHttpClient().doPost(params,ComplainActivity.this,complainUrl);
				if(msgID == taskID){
					if(result!=null && !"".equals(result)){
						StringReader reader = new StringReader(result);
						InputSource source = new InputSource(reader);
						BaseHandler baseHandler = new BaseHandler();
						SAXParser sax = SAXParserFactory.newInstance().newSAXParser();
						// do not resolve external entities in the server reply
						sax.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
						sax.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						sax.parse(source, baseHandler);
						String state = baseHandler.getState();
						// Only a reply whose state element reads "0001" counts as success. Any
						// other state, a missing state or an empty reply is reported as a failure.
						if ("0001".equals(state)) {
							commitHandler.sendEmptyMessage(UPLOAD_SUCCEED);
						} else {
							commitHandler.sendEmptyMessage(UPLOAD_FAIL);
						}
					}else{
						commitHandler.sendEmptyMessage(UPLOAD_FAIL);
					}
				}
			}catch(Exception e){
				if(msgID == taskID){
					commitHandler.sendEmptyMessage(UPLOAD_FAIL);
				}
			}finally{
				// The finally block also runs on the early returns above, so the FTP link is
				// closed after every path through run.
				try {
					FtpManager.getInstance().closeCon();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * upload file
		 * @return Remote file name after uploading (including suffix)
		 * @throws UnsupportedEncodingException
		 * @throws IOException
		 */
		private String uploadFile(String path,int type) throws UnsupportedEncodingException,IOException {
			String s = null;
			
			switch(type){
				case 1://图片压缩后再上传
					path = compressImage(path);
				case 2:case 3:
					try {
						String fileName = renameFile(path);
						boolean b = FtpManager.getInstance().uploadFile(path, fileName, uploadpath);
						if(b){
							s = fileName;
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
			}
			return s;// 上传不成功返回null
		}

		/**
		 * rename the file,using UUID
		 */
		private String renameFile(String path){
			File file = new File(path);
			String TempFileName = file.getName();
			String fileType = TempFileName.substring(
					TempFileName.lastIndexOf(".") + 1, TempFileName.length());
			UUID uuid = UUID.randomUUID();
			String fileName = uuid.toString() + "." + fileType;
			return fileName;
		}
		
		/**
		 * compress images to a height of about 300px into a copy in the cache folder
		 * @return the path of the copy, or the given path if it was not compressed
		 */
		private String compressImage(String path){
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			//Set options.inJustDecodeBounds to true allows decoding a bitmap to check the output object width and height sizes without allocating memory for the bitmap
			options.inJustDecodeBounds = true; 
			Bitmap bitmap = BitmapFactory.decodeFile(path,options); 
			options.inJustDecodeBounds = false; 
			
			 int sampleSize = (int)(options.outHeight / (float)300); //create a thumbnail about 300px
			
			 if (sampleSize <= 0) sampleSize = 1; 
			
			 options.inSampleSize = sampleSize;//inSampleSize if set as n,then n higher and n width picture will be decoded,n*n times smaller than original picture
			
			 // If the file can't be decoded as an image, bitmap is null and getWidth throws. The
			 // exception leaves this method and fails the submit.
			 bitmap = BitmapFactory.decodeFile(path,options); 
			
			 int w = bitmap.getWidth(); 
			
			 int h = bitmap.getHeight(); 

			System.out.println(w+"*"+h); 
			
			// The copy goes into the app cache under the original file name at JPEG quality 98.
			// The returned path changes only if compression succeeds, otherwise the original file
			// is uploaded.
			File file = new File(getCacheDir(), new File(path).getName());
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 98, out)){
					out.flush();
					path = file.getPath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(out!=null){
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return path;
		}
	}
	
	/**
	 * Writes the attachments as "{path=type,...}", with the last comma removed. For example, two
	 * items give "{/a.jpg=1,/b.mp4=2}", and an empty list gives "{}".
	 */
	public String thumbListToString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		for (int i = 0; i < thumbList.size(); i++) {
			sb.append(thumbList.get(i).getPath() + "=" + thumbList.get(i).getType() + ",");
		}
		if(thumbList.size()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Same "{key=value,...}" layout as thumbListToString, with entries in the TreeMap's ascending
	 * key order.
	 */
	public String mapToString(TreeMap<String, String> map){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		for(Map.Entry<String, String> entry:map.entrySet()){
			sb.append(entry.getKey() + "=" + entry.getValue() + ",");
		}
		if(map.size()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Upload and endpoint settings, fetched by getConfigInfo on the worker thread the first time a
	 * submit runs.
	 */
	private Map<String,String> configMap;
	public Map<String,String> getConfigInfo(){
		Map<String,String> map = null;
		String configUrl = complain.getConfigUrl();
		FtpUtil ftputil = FtpUtil.getInstance();
		// With a config URL, the reply of an empty POST is decoded by DESHelper and read line by
		// line. Lines starting with "#" or lacking "=" are skipped, and each remaining line splits
		// at its first "=". For example, "uploadPath=/in/a=b" gives key "uploadPath" and value
		// "/in/a=b".
		if(configUrl!=null && !"".equals(configUrl)){
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String result = HttpUtils.getHttpClient().doPost(params,ComplainActivity.this,configUrl);
				if(result!=null && !"".equals(result)){
					map = new HashMap<String,String>();
					String configInfo = DESHelper.decode(result, "DES_KEY_PLACEHOLDER");// decrypt the content and get the plaintext back
					BufferedReader br = new BufferedReader(new StringReader(
							configInfo));
					String read = "";
					while ((read = br.readLine()) != null) {
						if (!read.startsWith("#") && read.contains("=")) {
							String key = read.substring(0, read.indexOf("="));
							String value = read.substring(read.indexOf("=") + 1);
							map.put(key, value);
						}
					}
				}
			} catch (Exception e) {
				Log.v(TAG, "the error info is: " + e.getMessage());
			}
		}else{
			// Without a config URL, the settings come from a text file under the "URL_request"
			// base URL, read through FtpUtil.
			try {
				map = ftputil.ReadUrl(UrlUtil.getUrl(this, "URL_request") + "config/uploadUrl.txt");
			} catch (IOException e) {
				Log.v(TAG, "the error info is: " + e.getMessage());
			}
		}
		return map;
	}
	
}
