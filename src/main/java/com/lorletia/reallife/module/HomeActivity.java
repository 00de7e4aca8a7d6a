/*
 * Shows a home screen with a rotating image banner above a grid of navigation items, loaded from
 * files cached under basePath or from a server request. onCreate builds the views and calls
 * initData, which either rebuilds the screen from the cached config files and images or starts a
 * Connect thread. That thread posts to connectHandler, whose SUCCESS branch runs parseHomeXml to
 * rebuild the banner list, index dots and grid and rewrite the caches. A Timer posts CHANGE_PHOTO
 * every TIME ms to handler, which advances imageIndex on the main thread; flings and taps on the
 * banner move or open that same index.
 */
package com.lorletia.reallife.module;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.frame.BaseToolBarActivity;
import com.lorletia.reallife.frame.RefreshableView;
import com.lorletia.reallife.frame.TitleBar;
import com.lorletia.reallife.frame.ToolBar;
import com.lorletia.reallife.utils.ActivityManager;
import com.lorletia.reallife.utils.AsyncImageLoader;
import com.lorletia.reallife.utils.BaseHandler;
import com.lorletia.reallife.utils.DisplayUtil;
import com.lorletia.reallife.utils.ExitHelper;
import com.lorletia.reallife.utils.HomeItem;
import com.lorletia.reallife.utils.HomeItemColumn;
import com.lorletia.reallife.utils.HomeItemHandler;
import com.lorletia.reallife.utils.HttpUtils;
import com.lorletia.reallife.utils.MyGridView;
import com.lorletia.reallife.utils.NaviActionHelper;
import com.lorletia.reallife.utils.ProgressHandler;
import com.lorletia.reallife.utils.ToastDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own touch, gesture and pull-to-refresh listener, so banner touches,
 * GestureDetector callbacks and refresh requests all arrive here and share the fields below.
 */
public class HomeActivity extends BaseToolBarActivity implements View.OnTouchListener, GestureDetector.OnGestureListener, RefreshableView.RefreshListener{
	/** 工具条 */
	private ToolBar mToolBar;
	/** 标题栏 */
	private TitleBar mTitleBar;
	private Button mBtnScanner;
	private RefreshableView mRefreshableView;

	private static final String TAG = "HomeActivity";
	/**
	 * Each map holds the keys PageUrl, ItemImage and ItemText for one grid cell; this same list
	 * object is handed to GridViewAdapter, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;// 存放文字、图片信息
	/* 菜单项 */
	private static final int MENU_EXIT = Menu.FIRST;

	/* 返回结果 */
	private static final int SUCCESS = 1;
	/**
	 * Used for every fetch failure, not only timeouts: any exception or an empty response body is
	 * reported with this code.
	 */
	private static final int TIME_OUT = 2;
	private static final int REFRESH_FINISH = 3;

	/**
	 * CHANGE_PHOTO comes from the timer and NEXT_PHOTO from a left fling; both take the same
	 * forward branch in handler, while LAST_PHOTO steps backwards.
	 */
	private static final int CHANGE_PHOTO = 4;
	private static final int NEXT_PHOTO = 5;
	private static final int LAST_PHOTO = 6;

	/**
	 * TIME is the banner period and DelayTime the delay before the first switch, both in
	 * milliseconds as passed to Timer.schedule.
	 */
	private static final int TIME = 3000;
	private static final int DelayTime = 10;
	/**
	 * Static, so it is shared by every instance; it is true while a pull-to-refresh fetch runs,
	 * which makes a failed fetch only end the refresh instead of closing the screen.
	 */
	private static boolean isFreshFlag = false;

	private TextView tv_note_msg;
	private LinearLayout image_advertise_layout;
	private LinearLayout image_index_layout;
	private ImageView imageAdvertise;
	/**
	 * Position of the banner image now shown; the timer handler, fling handling and onSingleTapUp
	 * all read or move it.
	 */
	private int imageIndex = 0;
	private ArrayList<TextView> mImageIndexList;
	private MyGridView gridview;
	private Context mContext;
	private SharedPreferences userInfo;
	private GridViewAdapter adapter;
	/**
	 * Banner entries that have a decoded image; it can be shorter than the list of configured ads,
	 * because entries whose image is missing are left out or added later by a download callback.
	 */
	private ArrayList<Advertisement> mImageList;
	private AsyncImageLoader mImageLoader = new AsyncImageLoader();
	/**
	 * Set false in onDestroy so late work (download callbacks, SUCCESS messages, timer ticks)
	 * skips updating the views.
	 */
	private boolean activityRunFlag = false;//是否正在运行
	private ProgressHandler mHandler;
	private ScrollView mScrollView = null;
	/**
	 * Filled by isUpdate as a side effect, then written to oldVersionID by parseHomeXml after a
	 * successful fetch.
	 */
	private int newVersionID = 0;	
	/**
	 * Root for all cache paths; the config files, banner images and grid images live in subfolders
	 * of it.
	 */
	private String basePath = "";//基本路径
	private NaviActionHelper navHelper;
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData uses gridview, imageAdvertise and
		// image_index_layout, which only initView looks up.
		super.onCreate(savedInstanceState);
		setView(R.layout.home);
		mContext = this;
		navHelper = new NaviActionHelper(this);
		mHandler = new ProgressHandler(mContext);
		basePath = Environment.getExternalStorageDirectory().getPath();
		initView();
		activityRunFlag = true;
        ActivityManager.putActivity(this);
        initData();
        // Scrolls back to the top after the content is filled in.
        mScrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void setView(int layoutID) {
		super.setView(layoutID);
	}
	
	/**
	 * Reads the "UserInfo" preferences: returns the isUpdate flag (false when absent) and stores
	 * newVersionID for later use.
	 */
	private boolean isUpdate() {
		SharedPreferences userInfo = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		newVersionID = userInfo.getInt("newVersionID", 0);
		return userInfo.getBoolean("isUpdate", false);
	}
	
	/**
	 * Sizes the banner to half the screen width less 4 px; for a 480 px wide display, (480 - 4) /
	 * 2 = 238 px high.
	 */
	private void initAdvertiseHeigh() {
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) image_advertise_layout.getLayoutParams();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth()-4;
		linearParams.height = screenWidth/2;
		image_advertise_layout.setLayoutParams(linearParams);
		
		// Adds a new ImageView filling the banner layout with no margins.
		imageAdvertise = new ImageView(mContext);
		imageAdvertise.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageAdvertise.getLayoutParams();
    	params.setMargins(0, 0, 0, 0);
    	imageAdvertise.setLayoutParams(params);
    	image_advertise_layout.addView(imageAdvertise);
	}
	
	
	/**
	 * Looks up views, wires the bars to this activity's onClick and prepares the banner; mHandler
	 * is not used here, so it may run before or after mHandler is created.
	 */
	private void initView() {
		mToolBar = getToolBar();
		mTitleBar = getTitleBar();
		mToolBar.setBarOnClickListener(this);
		mTitleBar.setBarOnClickListener(this);
		mTitleBar.setTitelText("\u54c1\u8d28\u4e2d\u5fc3");

		mTitleBar.hideBarButton(TitleBar.BUTTON_LEFT);
		mTitleBar.hideBarButton(TitleBar.BUTTON_RIGHT);

		mBtnScanner = getScanner();

		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		mRefreshableView.finishRefresh();

		tv_note_msg = (TextView) findViewById(R.id.tv_note_msg);
		image_advertise_layout = (LinearLayout) findViewById(R.id.image_advertise_layout);
		initAdvertiseHeigh();
		gridview = (MyGridView) findViewById(R.id.gridview);
		imageAdvertise = (ImageView) findViewById(R.id.image_advertise);
		imageAdvertise.setOnTouchListener(this);
		imageAdvertise.setLongClickable(true);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view_root);
		image_index_layout = (LinearLayout) findViewById(R.id.layout_image_index);
		// Drawable alpha runs from 0 to 255, so 100 leaves the dot strip's background partly
		// see-through over the banner.
		image_index_layout.getBackground().setAlpha(100);
	}
 
	/*
	 * 设置初始化数据
	 */
	private void initData() {
		// Created once and kept, because the adapter and the click listener hold on to this list.
		if (lstImageItem == null) {
			lstImageItem = new ArrayList<HashMap<String, Object>>();
		}
		
		// When the update flag is set, cached data is ignored and the server is always asked.
		if (isUpdate()) {
			mHandler.sendEmptyMessage(R.id.progress_start);
			new Thread(new Connect()).start();
		} else {
			//如果是数据已经缓存
			ArrayList<Info> advList = getAdvConfig();
			// The cache is used only if all three parts are present: at least one ad line, at
			// least one decodable cached ad image and at least one grid line; any gap falls back
			// to a network fetch.
			if(advList!=null && advList.size()>0){
				//组织展示栏的索引
				initImageIndexList(advList.size());
				//刷新索引
				refreshIamgeIndex(0);
				// Kept in step with the dot selected just above, so the banner and the dots start
				// on entry 0.
				imageIndex = 0 ;
				//初始化imageView需要的数据
				mImageList = getAdvDrowable(advList);
				if(mImageList!=null&&mImageList.size()!=0){
					ArrayList<Info> itemInfo= getItemConfig();
					if(itemInfo!=null&&itemInfo.size()!=0){
						initItemData(itemInfo);
						if(lstImageItem!=null&&lstImageItem.size()!=0){
							// The adapter is reused if one exists; a refetch later replaces it in
							// parseHomeXml.
							if(adapter==null){
								adapter = new GridViewAdapter(this, lstImageItem);
							}
							gridview.setAdapter(adapter);
							gridview.setOnItemClickListener(new ItemClickListener());
							if(mImageList!=null&&mImageList.size()>0){
								imageAdvertise.setBackgroundDrawable(mImageList.get(0).drawable);
								// initTask shows entry 0 and builds a fresh task; the first tick
								// comes after DelayTime ms, then every TIME ms.
								initTask();
								timer.schedule(task, DelayTime, TIME);
							}
						}else{
							// A grid config with no usable lines makes the screen fetch everything
							// again.
							mHandler.sendEmptyMessage(R.id.progress_start);
							new Thread(new Connect()).start();
						}
					}else{
						mHandler.sendEmptyMessage(R.id.progress_start);
						new Thread(new Connect()).start();
					}
				}else{
					mHandler.sendEmptyMessage(R.id.progress_start);
					new Thread(new Connect()).start();
				}
			}else{
				// With no ad config the timer still starts; until a fetch fills mImageList, each
				// tick hides the banner and dots and shows tv_note_msg instead.
				mHandler.sendEmptyMessage(R.id.progress_start);
				new Thread(new Connect()).start();
				initTask();
				timer.schedule(task, DelayTime, TIME);
			}
		}
	}
	
	/**
	 * Rebuilds the dot strip from scratch: old dots are dropped from both the list and the layout
	 * before number new ones are added.
	 */
	private void initImageIndexList(int number){
		if(mImageIndexList!=null){
			mImageIndexList.clear();
		}else{
			mImageIndexList = new ArrayList<TextView>();
		}
		if(image_index_layout !=null){
			image_index_layout.removeAllViews();
		}
		for(int i=0;i<number;i++){
			TextView textView = new TextView(mContext);
			// Labels run from 1, so for number = 3 the dots read "1", "2", "3".
			String txt = Integer.toString((i+1));
			textView.setText(txt);
			textView.setTextSize(12);
			//设置背景
			textView.setBackgroundResource(R.drawable.index_corner_round);
			//设置居中
			textView.setGravity(Gravity.CENTER);
			//设置大小
			textView.setLayoutParams(new LinearLayout.LayoutParams(30, 30));
			// The 30 x 30 size and the margins are raw pixels, not dp.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
			params.setMargins(5, 2, 5, 2);
			textView.setLayoutParams(params);
			
			mImageIndexList.add(textView);
			image_index_layout.addView(textView); 
		}
	}
	/**
	 * 设置图标的索引
	 * @param index
	 */
	private void refreshIamgeIndex(int index){
		// Makes the strip visible first, because the timer handler hides it when there are no
		// banner images.
		if(image_index_layout!=null&&!image_index_layout.isShown()){
			image_index_layout.setVisibility(View.VISIBLE);
		}
		 // Exactly one dot, the one at index, gets the selected background; an index outside the
		 // list leaves every dot unselected.
		 for(int i=0;i<mImageIndexList.size();i++){
			 TextView view = mImageIndexList.get(i);
			if(view!=null){
				if(i==index){//当前索引
					view.setBackgroundResource(R.drawable.index_selecor_corner_round);
				}else{
					view.setBackgroundResource(R.drawable.index_corner_round);
				}
				image_index_layout.refreshDrawableState();
			}
		}
	}
	/**
	 * 根据路径获取图片
	 * @param advList
	 * @return
	 */
	private ArrayList<Advertisement> getAdvDrowable(ArrayList<Info> advList){
		// Builds banner entries from the cached ad config by decoding each image from the adv
		// folder; an entry is dropped when the folder is missing or the file does not decode.
		ArrayList<Advertisement> drawableList = new ArrayList<HomeActivity.Advertisement>();
		String path = basePath + "/reallife/adv/";
		if(advList!=null&&advList.size()>0){
			for(int i=0;i<advList.size();i++){
				String fileName = advList.get(i).photoUrl.toString();
				String temp = fileName.substring(fileName.lastIndexOf("/"));
				File file = new File(path);
				if (file.exists()){
					Drawable db = Drawable.createFromPath(new File(file, temp).getAbsolutePath());
					if(db!=null){
						Advertisement ad = new Advertisement();
						ad.drawable = db;
						ad.url = advList.get(i).pageUrl;
						drawableList.add(ad);
					}
				}
			}
			return drawableList;
		}else{
			return drawableList;
		}
	}
	
	/**
	 * Single-name variant used by parseHomeXml; returns null when the name is empty, the folder is
	 * missing or the file does not decode, so the caller falls back to a download.
	 */
	private Drawable getAdvDrowable(String name){
		String path = basePath + "/reallife/adv/";
		if(name!=null&&name.length()>0){
			String temp = name.substring(name.lastIndexOf("/"));
			File file = new File(path);
			if (file.exists()){
				Drawable drawable = Drawable.createFromPath(new File(file, temp).getAbsolutePath());
				if(drawable!=null){
					return drawable;
				}
			}
		}
		return null;
	}

	
	
	
	/**
	 * Copies config lines into the grid maps; an empty or null list returns at once and leaves the
	 * current grid items untouched.
	 */
	private void initItemData(ArrayList<Info> arrayList){
		if (arrayList != null && arrayList.size() > 0) {
			 lstImageItem.clear();
			for (int i = 0; i < arrayList.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					map.put("PageUrl", arrayList.get(i).pageUrl);
					map.put("ItemImage", arrayList.get(i).photoUrl);// 图片地址
					map.put("ItemText", arrayList.get(i).itemName);// 名称
					lstImageItem.add(map);
			}
		} else {
			return;
		}	
	}
	
	@Override
	protected void ToolBarButtonOnClick(int id) {
	}

	/**
	 * Each tap sets the selected background on the tapped control and the default on the other two
	 * before navigating; the home case only updates the backgrounds.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scanner:
			mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
			mBtnScanner.setBackgroundResource(R.drawable.btn_scan_selected);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
			navHelper.goToSanner();
			break;
		case R.id.linear_home:
			mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME,
					R.drawable.btn_home_selected);
			mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
			break;
		case R.id.linear_more:
			mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
			mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more_selected);
			navHelper.goToMoreActivity();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the home-selected look on return from another screen and records this screen as
		// the current one in ActivityManager.
		activityRunFlag = true;
		mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME,
				R.drawable.btn_home_selected);
		mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
		mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
		ActivityManager.Current_ACTIVITY = ActivityManager.HOME_ACTIVITY;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops every scheduled banner tick; the flag keeps any callbacks
		// that still arrive away from the views.
		timer.cancel();
		activityRunFlag = false;
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread started through Connect and reports back only by posting to
	 * connectHandler, so no view is touched here.
	 */
	private void getHttpRustlt(){
		// The system parameter is sent in both the query string and the POST body.
		String url = HttpUtils.getUrl(mContext, "URL_request") + "home?system=android";
        List<NameValuePair> params =  new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("system", "android"));
	    String result;
	    try{
		 result = HttpUtils.getHttpClient().doPost(params,mContext, url);
	    }catch (ConnectTimeoutException e) {
			Message msg = connectHandler.obtainMessage(TIME_OUT);
			msg.sendToTarget();
			e.printStackTrace();
			return;
		}catch (Exception e) {
			Message msg = connectHandler.obtainMessage(TIME_OUT);
			msg.sendToTarget();
			e.printStackTrace();
			return;
		}
		// The parse runs on the worker thread; parseHomeXml later reads its results from
		// BaseHandler.hash on the main thread.
		if(result!=null&&!result.equals("")){
			BaseHandler handler = new HomeItemHandler();
			handler.parse(result);
			connectHandler.sendEmptyMessage(SUCCESS);
		}else{
			Message msg = connectHandler.obtainMessage(TIME_OUT);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Created with the activity on the main thread, so the messages from getHttpRustlt are handled
	 * on the main thread where views can be changed.
	 */
	Handler connectHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				// A failure outside pull-to-refresh stops the progress indicator, opens the
				// bundled error page and closes this screen; during a refresh the screen stays and
				// only the refresh ends.
				if (!isFreshFlag) {
					mHandler.sendEmptyMessage(R.id.progress_stop);
					navHelper.goToAboutHelp("file:///android_asset/error.html");
					finish();
				}
				isFreshFlag = false;
				mRefreshableView.finishRefresh();
				break;
			case SUCCESS:
				isFreshFlag = false;
				// Results arriving after onDestroy are dropped, but the scroll reset below still
				// runs.
				if(activityRunFlag){
					parseHomeXml();
					mRefreshableView.finishRefresh();
				}
				mScrollView.smoothScrollTo(0, 0);	
				break;
			}
		}
	};
	
	/**
	 * 解析首页数据
	 */
	private void parseHomeXml() {
		// Only the first non-null entry in "items" is checked (the loop breaks after it); a state
		// of "0" means success, and anything else leaves state false so nothing is rebuilt and the
		// server's message is shown.
		boolean state = false;
		Vector items=(Vector) BaseHandler.hash.get("items");
		if(items!=null){
			ArrayList<String> errorArray = new ArrayList<String>();
			for(int i=0;i<items.size();i++){
				HomeItem item = (HomeItem)items.elementAt(i);
				if(item!=null){
					if("0".equals(item.getState())){
						state = true;
						//更新否后改回false，并更新oldVersionID
						if (isUpdate()) {
							userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
							SharedPreferences.Editor editor = userInfo.edit();
							editor.putInt("oldVersionID", newVersionID);
							editor.putBoolean("isUpdate", false);
							editor.commit();
						}
					}else{
						state = false;
						String msg = item.getErrorMsg();
						errorArray.add(msg);
					}
					break;
				}
			}
			
			if(state){
				//广告
				Vector adItems=(Vector) BaseHandler.hash.get("adItems");
				// Both lists are emptied before the rebuild; the banner keeps its current drawable
				// until the next timer tick.
				if(mImageList!=null){
					mImageList.clear();	
				}else{
					mImageList = new ArrayList<HomeActivity.Advertisement>();
				}
				if(mImageIndexList!=null){
					mImageIndexList.clear();	
				}else{
					mImageIndexList = new ArrayList<TextView>();
				}
				//记录广告配置
				StringBuffer sb = new StringBuffer();
				//循环获取广告数据
				for(int i=0;i<adItems.size();i++){
					// adItem can be null here, yet the lines after this block still call its
					// getters.
					final HomeItemColumn adItem = (HomeItemColumn)adItems.elementAt(i);
					if(adItem!=null){
						// A cached image is used at once; otherwise the image is downloaded and
						// both added to mImageList and saved to the adv folder in the callback, so
						// downloaded ads join the rotation later and in arrival order.
						Drawable db = getAdvDrowable(adItem.getItemPhotoUrl());
						if(db!=null){
							Advertisement ad = new Advertisement();
							ad.drawable = db;
							ad.url = adItem.getPageUrl();
							mImageList.add(ad);
						}else{
							mImageLoader.loadDrawable(adItem.getItemPhotoUrl(), new AsyncImageLoader.ImageCallback(){

								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									// The intrinsic-width check drops images that failed to decode
									// into something usable, and activityRunFlag drops results
									// that arrive after onDestroy.
									if(imageDrawable!=null&&imageDrawable.getIntrinsicWidth()>0&&activityRunFlag){
										Advertisement ad = new Advertisement();
										ad.drawable = imageDrawable;
										ad.url = adItem.getPageUrl();
										mImageList.add(ad);
										BitmapDrawable bd = (BitmapDrawable) imageDrawable;
										Bitmap bp = bd.getBitmap();
										try {
											saveBitmap(bp,basePath +"/reallife/adv/",imageUrl.substring(imageUrl.lastIndexOf("/")));
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}});
						}
					}
					sb.append(adItem.getItemPhotoUrl()+"|"+adItem.getPageUrl()+"\n");
					//按大小组织小圆点索引图标
					TextView textView = new TextView(mContext);
					
					// These TextViews only count the ads; initImageIndexList below discards them
					// and builds the real dots.
					mImageIndexList.add(textView);
				}
				// The dot count follows the number of ad items, even when fewer images are in
				// mImageList yet.
				if(mImageIndexList.size()>0){
					//组织展示栏的索引
					initImageIndexList(mImageIndexList.size());
					refreshIamgeIndex(0);
					//启动计时器
					initTask();
					timer.schedule(task, DelayTime, TIME);
				}
				//保存广告配置
				this.saveConfig(basePath+"/reallife/adv_config/","adv.config",sb);
				//ItemColumn
				Vector ItemColumns=(Vector) BaseHandler.hash.get("ItemColumns");
				StringBuffer itemInfoSB = new StringBuffer();
				if(ItemColumns.size()>0){
					lstImageItem.clear();
				}
				for(int i=0;i<ItemColumns.size();i++){
					HomeItemColumn  itemColumn = (HomeItemColumn)ItemColumns.elementAt(i);
					if(itemColumn!=null){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("PageUrl", itemColumn.getPageUrl());
						map.put("ItemImage", itemColumn.getItemPhotoUrl());// 图片地址
						map.put("ItemText", itemColumn.getItemTitle());// 名称
						// Each grid line is "title|pageUrl|photoUrl", the three-field format
						// getItemConfig expects.
						itemInfoSB.append(itemColumn.getItemTitle()+"|"+itemColumn.getPageUrl()+"|"+itemColumn.getItemPhotoUrl()+"\n");
						lstImageItem.add(map);
					}
				}
				this.saveConfig(basePath+"/reallife/items/", "items.config", itemInfoSB);
				// A new adapter is always set here, so the grid redraws with the refilled
				// lstImageItem.
				adapter = new GridViewAdapter(this, lstImageItem);
				gridview.setAdapter(adapter);
				gridview.setOnItemClickListener(new ItemClickListener());
				
				mHandler.sendEmptyMessage(R.id.progress_stop);
			}else{
				// 服务器返回错误状态: 停止进度并提示其信息
				mHandler.sendEmptyMessage(R.id.progress_stop);
				for(String msg : errorArray){
					ToastDialog.showToastDialog(mContext, msg);
				}
			}
		}else{
			mHandler.sendEmptyMessage(R.id.progress_stop);
		}
	}
	
	/**
	 * The clicked position indexes lstImageItem directly, which is the list the adapter shows.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent,// The AdapterView where the
				// click happened
				View itemView,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long rowId// The row id of the item that was clicked
		) {
			parent.getItemAtPosition(position);
			// Cells whose PageUrl is empty do nothing on click.
			String url = lstImageItem.get(position).get("PageUrl").toString();
			if(url!=null&&url.length()>0){
				navHelper.goToInfoActity(url,R.id.info_type_default);
			}
		}
	}
	
	/**
	 * Shows lstImageItem as image and title cells, looking for each image in the item cache folder
	 * first and downloading it only when that fails.
	 */
	public class GridViewAdapter extends BaseAdapter {
		
		private ArrayList<HashMap<String, Object>> mObj = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		private LayoutInflater layoutInflater;
		private AsyncImageLoader imageLoader = new AsyncImageLoader();
		private Activity context;
		private AsyncImageLoader asyncImageLoader;

		/**
		 * The list is kept by reference, not copied, so later changes to lstImageItem change what
		 * the adapter reports.
		 */
		public GridViewAdapter(Activity context,ArrayList<HashMap<String, Object>> obj){
			layoutInflater = LayoutInflater.from(context);
			mObj = obj;
			this.context = context;
			asyncImageLoader = new AsyncImageLoader();
		}
		
		public int getCount() {
			return mObj.size();
		}

		public Object getItem(int position) {
			return mObj.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public ImageView ivImage;
			public TextView tvInfo;
		}

		/**
		 * Cells are inflated and filled when no recycled view is passed in, and a recycled view is
		 * replaced by such a cell; the holder is stored as the view's tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.photolist_item, null);
				final ViewHolder viewHolder = new ViewHolder();
				
				//设置nav的图片
				viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_photoicon_photolist_item);
				int widthHeight = DisplayUtil.dip2px(mContext, 50);
				//设置nav文字
				viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_photoname_photolist_item);
				//获取文字信息
				Object name = mObj.get(position).get("ItemText");
				String itemName = "";
				String imgUrl = "";
				if(name!=null){
					itemName  = mObj.get(position).get("ItemText").toString();
				}
				//获取图片信息
				Object url = mObj.get(position).get("ItemImage");
				if(url!=null){
					imgUrl = mObj.get(position).get("ItemImage").toString();
				}
				Drawable cachedImage = null;
				// An empty ItemImage skips both the cache lookup and the download and goes
				// straight to the default image.
				if(imgUrl!=null&&imgUrl.length()>0){
					cachedImage = getItemDrowable(imgUrl);
					if(cachedImage==null){
						//没有图片图片就去网路上取
						cachedImage = imageLoader.loadDrawable(imgUrl,new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,String imageUrl) {
									if (imageDrawable != null) {
										viewHolder.ivImage.setImageDrawable(null);
										BitmapDrawable bd = (BitmapDrawable) imageDrawable;
										Bitmap bp = bd.getBitmap();
										viewHolder.ivImage.setImageBitmap(bp);
										try {
											saveBitmap(bp, basePath + "/reallife/item/", imageUrl);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
						});
					}
				}
				// Both branches cast to BitmapDrawable, so the image must decode as a bitmap.
				if (cachedImage == null) {
					//设置成默认图片
					viewHolder.ivImage.setImageResource(R.drawable.home_no_photo);
				} else {
					BitmapDrawable bd = (BitmapDrawable) cachedImage;
					Bitmap bp = bd.getBitmap();
					viewHolder.ivImage.setImageBitmap(bp);
				}
				if(itemName!=null){
					viewHolder.tvInfo.setText(itemName);
				}else{
					viewHolder.tvInfo.setText("");
				}
				convertView.setTag(viewHolder);
			} else {
				// A recycled cell may have shown another position, so a new cell is built and
				// filled for this one.
				convertView = getView(position, null, parent);
			}
			return convertView;
		}
		
		/**
		 * Same as the activity's saveBitmap but skips the compress step when the bitmap is null; a
		 * name containing a slash keeps only its last part, with the slash.
		 */
		public void saveBitmap(Bitmap mBitmap,String path,String bitName) throws IOException{
			String tempName;
			if(bitName.contains("/")){
				tempName = bitName.substring(bitName.lastIndexOf("/"));
			}else{
				tempName = bitName;
			}
			File dir = new File(path);
			if(!dir.exists()){
				dir.mkdirs();
			}
			File f = new File(path+tempName);
			f.createNewFile();
			FileOutputStream fOut = null;
			try{
				fOut = new FileOutputStream(f);
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(mBitmap!=null){
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			}
			try{
				fOut.flush();
			}catch (IOException e) {
				e.printStackTrace();
			}
			try{
				fOut.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		//根据路径获取图片
		private Drawable getItemDrowable(String fileName){
			String path = basePath + "/reallife/item/";
			String tempName;
			if(fileName.contains("/")){
				tempName = fileName.substring(fileName.lastIndexOf("/")+1);
			}else{
				tempName = fileName;
			}
			File file = new File(path);
			if(file.exists()){
				Drawable drawable = Drawable.createFromPath(new File(file,tempName).getAbsolutePath());
				return drawable;
			}else{
				return null;
			}
		}
	}
	
	/**
	 * Wraps getHttpRustlt so it can run on a new thread; initData and onRefresh each start a fresh
	 * one.
	 */
	public class Connect implements Runnable{
		public void run() {
			getHttpRustlt();
		}
	}
	//用于显示的对象类
	public class Advertisement{
		/**
		 * One banner entry: the image shown and the page opened by a tap on it.
		 */
		public Drawable drawable;
		public String url;
	}
	
	/**
	 * One parsed config line; adv lines fill only photoUrl and pageUrl, grid lines fill all three.
	 */
	class Info{
		public String pageUrl;
		public String photoUrl;
		public String itemName;
	}
	/** 保存文件 */
	private void saveConfig(String path, String fileName,StringBuffer sb) {
		FileOutputStream fos = null;
		try {
			// Nothing is written unless external storage is mounted.
			boolean sdis = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (sdis) {
				File logFile = new File(path);
				if (!logFile.exists()) {
					logFile.mkdirs();
				}
				// append is false, so each save replaces the whole config file.
				FileWriter fileWriter = new FileWriter(path + fileName, false);
				fileWriter.write(sb.toString());
				fileWriter.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "warm: occured while writing file...", e);
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing file...", e);
		} finally {

			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "an error occure while closeing file ...", e);
			}
		}
	}
	
	/** 保存图片 */
	public void saveBitmap(Bitmap mBitmap,String path,String bitName) throws IOException{
		String tempName;
		if(bitName.contains("/")){
			tempName = bitName.substring(bitName.lastIndexOf("/"));
		}else{
			tempName = bitName;
		}
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		File f = new File(path+tempName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try{
			fOut = new FileOutputStream(f);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try{
			fOut.flush();
		}catch (IOException e) {
			e.printStackTrace();
		}
		try{
			fOut.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 根据设置文件获取top image */
	private ArrayList<Info> getAdvConfig(){
		// Reads the saved ad config back into Info objects; a missing file is logged and yields an
		// empty list, which makes initData fetch from the server.
		ArrayList<Info> list = new ArrayList<HomeActivity.Info>();
		String path = basePath + "/reallife/adv_config/adv.config";
		File file = new File(path);
	      if (file.isDirectory()){
		        Log.d("TestFile", "The File doesn't not exist.");
		   }
		   else{
			   try {
			        InputStream instream = new FileInputStream(file); 
			        if (instream != null){
			         InputStreamReader inputreader = new InputStreamReader(instream);
			         BufferedReader buffreader = new BufferedReader(inputreader);
			         String line = "";
			         while (( line = buffreader.readLine()) != null){
			        	 Info info = new Info();
			        	 // split takes a regex, so the pipe is escaped; "a.png|page" gives two
			        	 // fields and is kept.
			        	 String[] rows = line.split("\\|");
			        	 // Lines without exactly two fields are skipped, so a URL containing "|"
			        	 // drops that ad.
			        	 if(rows!=null&&rows.length==2){
				        	 info.photoUrl = rows[0].toString();
					         info.pageUrl =  rows[1].toString();
					         list.add(info);
			        	 }
			         }
			         instream.close();
			   }
			   }
			   catch (java.io.FileNotFoundException e){
				   Log.d("TestFile", "The File doesn't not exist.");
			   }catch (IOException e) {
			    Log.d("TestFile", e.getMessage());
		   }
		}
		return list;
	}
	
	/** 根据设置文件获取主页导航 */
	private ArrayList<Info> getItemConfig(){
		// Reads the saved grid config the same way, keeping only lines with exactly three fields
		// in title, pageUrl, photoUrl order.
		ArrayList<Info> list = new ArrayList<HomeActivity.Info>();
		String path = basePath + "/reallife/items/items.config";
		File file = new File(path);
	      if (file.isDirectory()){
		        Log.d("TestFile", "The File doesn't not exist.");
		   }
		   else{
			   try {
			        InputStream instream = new FileInputStream(file); 
			        if (instream != null){
			         InputStreamReader inputreader = new InputStreamReader(instream);
			         BufferedReader buffreader = new BufferedReader(inputreader);
			         String line = "";
			         while (( line = buffreader.readLine()) != null){
			        	 Info info = new Info();
			        	 String[] rows = line.split("\\|");
			        	 if(rows!=null&&rows.length==3){
				        	 info.itemName= rows[0].toString();
				        	 info.pageUrl = rows[1].toString();
				        	 info.photoUrl = rows[2].toString();
					         list.add(info);
			        	 }
			         }
			         instream.close();
			   }
			   }
			   catch (java.io.FileNotFoundException e){
				   Log.d("TestFile", "The File doesn't not exist.");
			   }catch (IOException e) {
			    Log.d("TestFile", e.getMessage());
		   }
		}
		return list;
	}
	

	
	/**
	 * One Timer serves the whole activity; its thread only posts messages, and all view work
	 * happens in handler.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;
	
	/**
	 * Resets to entry 0, shows it at once, and replaces the current task; a cancelled TimerTask
	 * cannot be scheduled again, so every schedule call needs the new one built here.
	 */
	private void initTask(){
		imageIndex =0;
		if(mImageList!=null&&mImageList.size()>0){
			imageAdvertise.setBackgroundDrawable(mImageList.get(imageIndex).drawable);
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		task = new TimerTask() {
			@Override
			public void run() {
				// A new Message is sent each time, because one Message cannot be queued twice.
				Message message = new Message();
				message.what = CHANGE_PHOTO;
				handler.sendMessage(message);
			}
		};
	}
	
	/**
	 * Runs on the main thread and moves imageIndex for the timer and for flings.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_PHOTO:
			case NEXT_PHOTO:
				imageIndex++;
				// With no images, or after onDestroy, the banner and dots are hidden and the note
				// message shown instead.
				if(mImageList == null ||mImageList.size()<=0||activityRunFlag==false){
					imageAdvertise.setVisibility(View.GONE);
					tv_note_msg.setVisibility(View.VISIBLE);
					image_index_layout.setVisibility(View.GONE);
					break;
				}
				// Wraps forward: with 3 images, index 2 becomes 3 and then 0.
				if(imageIndex>=mImageList.size() || imageIndex<0){
					imageIndex = 0;
				}
				imageAdvertise.setBackgroundDrawable(mImageList.get(imageIndex).drawable);
				refreshIamgeIndex(imageIndex);
				if(!imageAdvertise.isShown()){
					imageAdvertise.setVisibility(View.VISIBLE);
				}
				if(!image_index_layout.isShown()){
					image_index_layout.setVisibility(View.VISIBLE);
				}
				if(tv_note_msg.isShown()){
					tv_note_msg.setVisibility(View.GONE);
				}
				break;
			case LAST_PHOTO:
				imageIndex--;
				if(mImageList == null ||mImageList.size()<=0||activityRunFlag==false){
					imageAdvertise.setVisibility(View.GONE);
					image_index_layout.setVisibility(View.GONE);
					tv_note_msg.setVisibility(View.VISIBLE);
					break;
				}
				// Wraps backward: with 3 images, index 0 becomes -1 and then 2.
				if(imageIndex<0){
					imageIndex = mImageList.size()-1;
				}
				imageAdvertise.setBackgroundDrawable(mImageList.get(imageIndex).drawable);
				refreshIamgeIndex(imageIndex);
				if(!imageAdvertise.isShown()){
					imageAdvertise.setVisibility(View.VISIBLE);
				}
				if(!image_index_layout.isShown()){
					image_index_layout.setVisibility(View.VISIBLE);
				}
				if(tv_note_msg.isShown()){
					tv_note_msg.setVisibility(View.GONE);
				}
				break;
			// Nothing shown here sends REFRESH_FINISH.
			case REFRESH_FINISH:
				mRefreshableView.finishRefresh();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onRefresh(RefreshableView view) {
			// A pull during a running refresh starts no second fetch; isFreshFlag makes a failure
			// only end the refresh.
			if (!mRefreshableView.isRefreshing()) {
				isFreshFlag = true;
				new Thread(new Connect()).start();
			}
	}
	
	/* 创建菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single exit item whose id is MENU_EXIT.
		menu.add(0, MENU_EXIT, 0, R.string.title_quit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true as handled; only MENU_EXIT does anything.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_EXIT:// 退出
			exit();
			break;
		}
		return true;
	}
	
	/*
	 * 退出
	 */
	private void exit(){
		// Exit itself is done by ExitHelper.
		ExitHelper helper = new ExitHelper(this);
		helper.exit();
	}

	/**
	 * This constructor takes the activity as both context and listener, so the gesture callbacks
	 * below receive the events.
	 */
	GestureDetector mygesture = new GestureDetector(this);
	/**
	 * Both thresholds apply to raw values: 100 px of horizontal travel and 100 px per second of
	 * horizontal speed.
	 */
	private static final int FLING_MIN_DISTANCE = 100;

	private static final int FLING_MIN_VELOCITY = 100;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns what the detector returns; on a down event that is onDown's true, so the banner
		// keeps getting the rest of the gesture.
		return mygesture.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture from its first touch, so later moves reach the
		// detector.
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// A tap on the banner (its place in the window) opens the page of the image now shown, if
		// imageIndex is within mImageList and the URL is set.
		Rect banner = new Rect();
		if(imageAdvertise.getGlobalVisibleRect(banner)&&banner.contains((int)event.getX(),(int)event.getY())){
			if(mImageList!=null&&mImageList.size()>imageIndex){
				String url = mImageList.get(imageIndex).url;
				if(url!=null&&!url.equals("")&&!url.equals("######")){
					navHelper.goToInfoActity(url,R.id.info_type_default);
				}
			}
		}
		// Returning false leaves the tap unconsumed.
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings that start off the banner are ignored.
		Rect banner = new Rect();
		if(!imageAdvertise.getGlobalVisibleRect(banner)||!banner.contains((int)e1.getX(),(int)e1.getY())){
			return true;
		}else {
			//手指的点
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				//根据X轴的坐标变换选择上一个还是下一个
				Message message = new Message();
				// A left swipe, for example from x = 300 to x = 150 (150 > 100) at enough speed,
				// shows the next image.
				message.what = NEXT_PHOTO;
				handler.sendMessage(message);
			}
			// A right swipe by more than 100 px at enough speed shows the previous image; a short
			// or slow fling does neither.
			if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				Message message = new Message();
				message.what = LAST_PHOTO;
				handler.sendMessage(message);
			}
			return false;
		}
	}
	
	 @Override 
	 public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes through the detector before the view tree; when the detector handles it
		// on the banner (its place in the window), it is turned into ACTION_CANCEL, so views below
		// do not act on it too; touches on the title bar and the grid reach their views.
		if(mygesture.onTouchEvent(event)){
			Rect banner = new Rect();
			if(imageAdvertise.getGlobalVisibleRect(banner)&&banner.contains((int)event.getX(),(int)event.getY())){
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.dispatchTouchEvent(event);
	 }

}
