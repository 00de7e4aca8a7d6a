/*
 * Shows the result of checking a scanned product code. A code of type "1" is shown as plain QR
 * text. Any other code is posted to the server with the stored IMEI and location, and the XML
 * reply is turned into a stack of clickable sections. The request runs on a worker thread
 * (Connect, then ScanCompletedXML), which stores the reply in the xml field and posts SUCCESS or
 * TIME_OUT to connectHandler on the main thread. praseXML then reads the parsed vectors from the
 * static BaseHandler.hash and calls one init method per section, storing section URLs in mMap for
 * the shared ocl listener. The canGoback flag marks that the flash-buy page has replaced the
 * results, so back and the left title button rebuild the results from the cached xml instead of
 * closing.
 */
package com.lorletia.reallife.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.frame.AssociationItem;
import com.lorletia.reallife.frame.BaseItem;
import com.lorletia.reallife.frame.BaseToolBarActivity;
import com.lorletia.reallife.frame.TitleBar;
import com.lorletia.reallife.frame.ToolBar;
import com.lorletia.reallife.pojo.Complain;
import com.lorletia.reallife.utils.ActivityManager;
import com.lorletia.reallife.utils.AsyncImageLoader;
import com.lorletia.reallife.utils.BaseHandler;
import com.lorletia.reallife.utils.ComplainHandler;
import com.lorletia.reallife.utils.DisplayUtil;
import com.lorletia.reallife.utils.HttpUtils;
import com.lorletia.reallife.utils.NaviActionHelper;
import com.lorletia.reallife.utils.NetworkState;
import com.lorletia.reallife.utils.ProgressHandler;
import com.lorletia.reallife.utils.ScanCompletedItem;
import com.lorletia.reallife.utils.ScanCompletedItemHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

public class ScanCompletedActivity extends BaseToolBarActivity{

	/**
	 * Log tag, used only when DEBUG is set, to print the raw server reply.
	 */
	private static final String TAG = "ScanCompletedActivity";

	private static boolean DEBUG = true;
	/**
	 * Theme code that switches sections to the "theme2", transparent or "_2" backgrounds; any
	 * other value, including a reply with no theme at all, gets the alternative styling.
	 */
	private static final String DEFAULT_THEME = "001";

	/**
	 * Message codes the worker thread posts to connectHandler; TIME_OUT stands for every failed or
	 * empty reply, not only timeouts.
	 */
	private static final int TIME_OUT = 1;
	private static final int SUCCESS = 2;

	private LinearLayout mLayout_association;
	private LinearLayout mLayout_iflashbuy;
	private LinearLayout mLayout_product_description;
	private LinearLayout mLayout_product_result;
	private LinearLayout mLayout_product_proof;
	private LinearLayout mLayout_company_qualified;
	private LinearLayout mLayout_company_ad;
	private LinearLayout mLayout_complain;

	private AssociationItem mItem_association;
	private AssociationItem mItem_Iflashbuy;
	private AssociationItem mItem_product_description;
	private BaseItem mItem_company_qualified;
	private BaseItem mItem_company_ad;
	private BaseItem mItem_complain;

	// 主题
	private  LinearLayout base_item_layout_round;

	private TextView mTextView_product_result;

	/**
	 * Drives the progress indicator. It is created only on the network path of onCreate, and every
	 * reply path ends by sending progress_stop to it.
	 */
	private ProgressHandler mHandler;
	private NaviActionHelper navHelper;

	private String codetype;
	private String imei;

	// 定义Context
	private Context mContext;
	private AsyncImageLoader imageLoader;
	private SharedPreferences userInfo;
	private String latitude = "";
	private String longitude = "";

	private  TitleBar  mTitleBar ;
	private  ToolBar mToolBar;
	private  Button mBtnScanner;
	/**
	 * True while the flash-buy page from toIflashBuy replaces the results; the back key and the
	 * left title button then rebuild the results instead of finishing.
	 */
	private boolean canGoback = false;

	/**
	 * Last server reply. The worker thread writes it before posting SUCCESS, and it is read on the
	 * main thread by praseXML, toScanCompeleted and the complaint click. It stays empty until a
	 * non-empty reply arrives.
	 */
	private String xml = "";

	/**
	 * Maps a section key such as "AssociationURL" or "CompanyAD" to the page URL that ocl opens
	 * when that section is tapped. A key is absent until its section is built, and ocl then opens
	 * nothing.
	 */
	private TreeMap<String, String> mMap = null;
	private String code = "";

	String tempXML = "<?xml version='1.0' encoding='UTF-8'?><root><state>0</state><message></message><para><type><codeType>0</codeType><url></url></type><themeCode>001</themeCode><company><isShow>1</isShow><photoUrl></photoUrl><companyMsg></companyMsg><companyUrl></companyUrl></company><product><isShow>0</isShow><photoUrl>http://203.0.113.17:62000/enterpriseSys/118f4dfd4aef4d019b5fbb8b94113277.jpg</photoUrl><productMsg>示例科技集团简介</productMsg><productUrl>http://trace.example:8082/traceSysNew4.5/product?id=ff8080813541983c013556a602c80109&amp;type=detail&amp;orgid=00000000&amp;imei=000000000000000&amp;batchNo=6817&amp;system=android</productUrl><overdueMsg></overdueMsg></product><productResult><isShow>0</isShow><isNormal>0</isNormal><productResultMsg>您所鉴别的产品码状态正常!</productResultMsg></productResult><items><item><itemName color='red'>防伪查询</itemName><itemMsg color='blue'>点击查看扫码历史...</itemMsg><itemUrl>http://trace.example:8082/traceSysNew4.5/antiFake?system=android&amp;imei=000000000000000&amp;imageUrl=http://203.0.113.17:62000/enterpriseSys/118f4dfd4aef4d019b5fbb8b94113277.jpg&amp;time=2013年04月10日13:49:36&amp;code=4955557196187857&amp;orgid=00000000&amp;orgName=null&amp;fTime=2012年04月06日14:08:15&amp;layerNum=1&amp;number=723&amp;name=公司工作牌&amp;id=ff8080813541983c013556a602c80109&amp;secondCode=null&amp;secondScaned=0&amp;codeState=2&amp;batchState=2&amp;batchNo=6817&amp;tagType=1</itemUrl></item><item><itemName color=''>该企业暂未维护资质信息。</itemName><itemMsg  color=''>点击查看企业资质</itemMsg><itemUrl>http://trace.example:8082/traceSysNew4.5/credit?opt=queryCOid&amp;orgId=00000000&amp;system=android</itemUrl></item></items><ad><isShow>1</isShow><photoUrl></photoUrl><adMsg></adMsg><adUrl></adUrl> </ad><complain><isShow>0</isShow><data><orgid>00000000</orgid><productid>ff8080813541983c013556a602c80109</productid><productName>公司工作牌</productName><code>4955557196187857</code><batchNo>6817</batchNo><orgName>示例科技集团</orgName><configUrl>http://trace.example:8082/traceSysNew4.5/complaintConfig</configUrl><complainType><option value='1'>真伪问题</option><option value='2'>资质问题</option><option value='3'>质量问题</option><option value='4'>服务问题</option><option value='5'>其他问题</option></complainType><complainObject><option value='1'>产品</option><option value='2'>生产企业</option><option value='3'>销售企业</option><option value='4'>服务人员</option><option value='5'>销售人员</option></complainObject></data></complain></para></root>";

	/**
	 * Reads the scanned code and its type from the launching intent, and the IMEI and last
	 * location from the UserInfo preferences. It then chooses between the local QR view and a
	 * server request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mContext = this;
		navHelper = new NaviActionHelper(mContext);
		// 获取参数
		code = this.getIntent().getExtras().getString("code");
		// The launching intent must carry extras; getExtras() is dereferenced without a check.
		codetype = this.getIntent().getExtras().getString("codetype");
		// IMEI and location default to empty strings and are sent as request parameters in
		// ScanCompletedXML.
		userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
		latitude = userInfo.getString("latitude", "");
		longitude = userInfo.getString("longitude", "");
		imei = userInfo.getString("imei", "");

		// 初始化View
		initView();
		
		// The bars were fetched in initView before this first layout is set, and the result layout
		// is set again in the non-QR branch.
		setView(R.layout.scan_completed);
		mMap = new TreeMap<String, String>();

		// Type "1" never reaches the server: the raw code text is shown on the QR layout, and no
		// progress handler or worker thread is created.
		if ("1".equals(codetype)) {
			// 如果是二维码 直接跳转到二维码界面
			toQRCode(code);
		} else {

			setView(R.layout.scan_completed);
			// 检测网络是否可用
			if (NetworkState.isNetworkAvailable(mContext)) {
				// The progress handler must exist before the worker starts, because the reply
				// handling always sends progress_stop to it.
				mHandler = new ProgressHandler(this);
				mHandler.sendEmptyMessage(R.id.progress_start);
				mMap = new TreeMap<String, String>();
				// The request runs off the main thread; its outcome comes back only through
				// connectHandler.
				new Thread(new Connect()).start();
			} else {
				navHelper.goToInfoActity("file:///android_asset/error.html",
						R.id.info_type_default);
				finish();
			}

		}
		// Registered with ActivityManager on every path, including the error branch that has
		// already called finish.
		ActivityManager.putActivity(this);
	}
	
	
    /**
     * Fetches the title bar, tool bar and scanner button from the base activity, and sets the
     * title and a back-style left button. This activity becomes the click listener of both bars,
     * so their clicks arrive in onClick.
     */
    private void initView(){
    	mToolBar = getToolBar();
    	mTitleBar = getTitleBar();
    	mBtnScanner  =  getScanner();
    	mTitleBar.setTitelText("真品鉴别");
		mTitleBar.hideBarButton(TitleBar.BUTTON_RIGHT);
		mTitleBar.setBtnBackgound(TitleBar.BUTTON_LEFT, R.drawable.btn_back_selector);
		mTitleBar.setBtnText(TitleBar.BUTTON_LEFT, R.string.btn_return);
		mTitleBar.setBtnLayout(TitleBar.BUTTON_LEFT, 60.0F, 30.0F);
    	mTitleBar.setBarOnClickListener(this);
		mToolBar.setBarOnClickListener(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the tool bar highlight on every resume, marking the scanner as current;
		// onClick changes the highlight before navigating away.
		mBtnScanner.setBackgroundResource(R.drawable.btn_scan_selected);
		mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
		mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 初始化主题
	private void initBaseContent() {
		// Called only when the reply's theme is "002" or null; paints the rounded base container
		// gray.
		base_item_layout_round = (LinearLayout) findViewById(R.id.base_item_layout_round);
		base_item_layout_round.setBackgroundResource(R.color.gray);
	}

	// 初始化关联项
	private void initAssociationItem(Vector mCompanyItems, String theme) {
		// Uses only the first element, and builds the section only when that element's isShow is
		// "0". A null or empty vector, a null element or any other isShow leaves the section
		// hidden.
		ScanCompletedItem item;
		if (mCompanyItems != null && mCompanyItems.size() > 0) {
			item = (ScanCompletedItem) mCompanyItems.elementAt(0);
			if (item != null) {
				String isShow = item.getIsShow();
				if (isShow != null && isShow.equals("0")) {
					String msg = item.getMsg();
					String pageUrl = item.getPageUrl();
					String photoUrl = item.getPhotoUrl();
					// Stored before the view is built, so ocl can open this URL when the layout
					// with id item_association is tapped.
					mMap.put("AssociationURL", pageUrl);
					mLayout_association = (LinearLayout) findViewById(R.id.item_association);
					if (theme != null && theme.equals(DEFAULT_THEME)) {
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1);
						mLayout_association.setLayoutParams(layoutParams);
						mLayout_association
								.setBackgroundResource(R.drawable.item_ass_selector_theme2);
					}
					mItem_association = new AssociationItem(mContext);
					mLayout_association.addView(mItem_association);

					// With a photo URL, the image is set later by the loader callback, and only if
					// a drawable arrives; without a URL, the no_photo placeholder is shown at
					// once.
					if (photoUrl != null && photoUrl.length() > 0) {
						imageLoader = new AsyncImageLoader();
						imageLoader.loadDrawable(photoUrl,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (imageDrawable != null) {
											mItem_association
													.setImageDrawable(imageDrawable);
										}
									}
								});
					} else {
						mItem_association.setImageResource(R.drawable.no_photo);
					}

					mItem_association.setText(msg);
					mItem_association.setTextColor(R.color.black);
					mLayout_association.setClickable(true);
					mLayout_association.setVisibility(View.VISIBLE);
					mLayout_association.setOnClickListener(ocl);

					if (theme != null && theme.equals(DEFAULT_THEME)) {
						mLayout_association
								.setBackgroundResource(R.drawable.item_ass_selector_theme2);
					}
				}
			}

		}
	}

	/**
	 * 初始化闪购项
	 */
	private void initFlashbuyItem(final String url, String msg) {
		// Builds the banner shown for code type "2". Tapping it switches this screen to the
		// flash-buy page for the given URL, and the close button hides both the banner and itself
		// until the layout is rebuilt.
		mLayout_iflashbuy = (LinearLayout) findViewById(R.id.item_iflashbuy);
		mItem_Iflashbuy = new AssociationItem(mContext);
		mLayout_iflashbuy.addView(mItem_Iflashbuy);
		mItem_Iflashbuy.hideImage();
		mItem_Iflashbuy.setText(msg);
		mItem_Iflashbuy.setTextColor(R.color.black);
		mLayout_iflashbuy.setVisibility(View.VISIBLE);
		mLayout_iflashbuy.setClickable(true);
		mLayout_iflashbuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InfoActivity();
				toIflashBuy(url);
			}
		});

		final ImageButton btn_Close = (ImageButton) this
				.findViewById(R.id.btn_iflash_colse);
		btn_Close.setVisibility(View.VISIBLE);
		btn_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_Close.setVisibility(View.GONE);
				mLayout_iflashbuy.setVisibility(View.GONE);
			}
		});
	}

	// 初始化产品信息
	private void initProductDescriptItem(Vector mProductDescriptItems,
			String themeCode) {
		ScanCompletedItem item;
		// Uses the first element with no isShow check. Its URL goes to mMap for ocl, and the
		// overdue message is shown as a second text line.
		if (mProductDescriptItems != null && mProductDescriptItems.size() > 0) {
			item = (ScanCompletedItem) mProductDescriptItems.elementAt(0);
			String msg = item.getMsg();
			String url = item.getPageUrl();
			String photoUrl = item.getPhotoUrl();
			String overdueMsg = item.getOverdueMsg();
			mMap.put("ProductDescriptURL", url);
			mLayout_product_description = (LinearLayout) findViewById(R.id.item_product_descript);
			// The default theme gets a transparent background here and a top-item selector at the
			// end. Other themes get full width with weight 1 and 8 px left and 5 px right margins.
			if (themeCode != null && themeCode.equals(DEFAULT_THEME)) {
				mLayout_product_description
						.setBackgroundResource(R.color.transparent);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				mLayout_product_description.setLayoutParams(layoutParams);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mLayout_product_description
						.getLayoutParams();
				linearParams.setMargins(8, 0, 5, 0);
				mLayout_product_description.setLayoutParams(linearParams);
			}
			mItem_product_description = new AssociationItem(mContext);
			mLayout_product_description.addView(mItem_product_description);
			// Every branch ends with a rounded image: the downloaded bitmap when rounding
			// succeeds, otherwise the rounded no_photo placeholder.
			if (photoUrl != null && photoUrl.length() > 0) {
				imageLoader = new AsyncImageLoader();
				imageLoader.loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
					        // The loaded drawable is cast to BitmapDrawable, and its bitmap is
					        // rounded with a 30 px corner radius.
					        BitmapDrawable bd = (BitmapDrawable) imageDrawable;
							Bitmap bm = getRoundedCornerBitmap(bd.getBitmap(),
									30);
							if(bm != null) {
								Drawable drawable = new BitmapDrawable(bm);
								mItem_product_description.setImageDrawable(drawable);
						
							}else {
								// Rounding returned null, so the placeholder is rounded and shown
								// instead.
								Drawable db = getResources().getDrawable(R.drawable.no_photo);
						        bm = getRoundedCornerBitmap(((BitmapDrawable)db).getBitmap(),
										30);
						        Drawable drawable = new BitmapDrawable(bm);
								mItem_product_description.setImageDrawable(drawable);
							}
						}else {
							  // The loader delivered no drawable, so the rounded placeholder is
							  // used.
							  Drawable db = getResources().getDrawable(R.drawable.no_photo);
							  BitmapDrawable bd = (BitmapDrawable) db;
					          Bitmap bm = getRoundedCornerBitmap(bd.getBitmap(),
									30);
				                Drawable drawable = new BitmapDrawable(bm);
								mItem_product_description.setImageDrawable(drawable);
						}
					}
				});
			} else {
				Drawable db = getResources().getDrawable(R.drawable.no_photo);
				BitmapDrawable bd = (BitmapDrawable) db;
				Bitmap bm = getRoundedCornerBitmap(bd.getBitmap(), 30);
				Drawable drawable = new BitmapDrawable(bm);
				mItem_product_description.setImageDrawable(drawable);
			}
			mItem_product_description.setText(msg);
			mItem_product_description.setTextMsg(overdueMsg);
			mItem_product_description.setTextColor(R.color.black);
			mLayout_product_description.setVisibility(View.VISIBLE);
			mLayout_product_description.setClickable(true);
			mLayout_product_description.setOnClickListener(ocl);
			if (themeCode != null && themeCode.equals(DEFAULT_THEME)) {
				mLayout_product_description
						.setBackgroundResource(R.drawable.item_selector_background_top);
			}
		}
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap of the same size with its corners clipped to radius roundPx,
	 * or null if anything throws, for example on a null input. An opaque rounded rectangle is
	 * drawn first as a mask, then the source is drawn with SRC_IN, so only the pixels inside the
	 * mask survive. For a 120×90 bitmap and roundPx 30, each corner becomes a 30 px arc with fully
	 * transparent pixels outside it, and the input bitmap is not drawn on.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap rounded;
          try {
        	rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(rounded);
	        
	        final Paint paint = new Paint();
	        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	        final RectF rectF = new RectF(rect);
	 
	        paint.setAntiAlias(true);
	        // Clears the new bitmap to fully transparent, so the corners outside the mask stay
	        // empty.
	        canvas.drawARGB(0, 0, 0, 0);
	        // Only the alpha of this color matters, because SRC_IN keeps source pixels where the
	        // mask is opaque and takes no color from it.
	        paint.setColor(0xff424242);
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	 
	        // Set only after the mask is drawn. If it were set earlier, the mask itself would be
	        // drawn with SRC_IN onto an empty canvas and leave nothing.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, rect, rect, paint);
          }catch (Exception e) {
        	  rounded = null;
          }

       return rounded;
	}

	/**
	 * 产品正版信息
	 */
	private void initProductResultItem(String msg, String type, String themeCode) {
		// Shows the server's verdict text. An isNormal of "0" selects the normal background, and
		// any other value, including null, the exception background; the theme picks between the
		// _2 and _1 variants.
		mLayout_product_result = (LinearLayout) findViewById(R.id.layout_product_result);
		mLayout_product_result.setVisibility(View.VISIBLE);
		mTextView_product_result = (TextView) findViewById(R.id.item_product_result);
		mTextView_product_result.setText(msg);
		if (type != null && type.equals("0")) {
			if (themeCode != null && themeCode.equals(DEFAULT_THEME)) {
				mLayout_product_result
						.setBackgroundResource(R.drawable.bg_item_normal_2);
			} else {
				mLayout_product_result
						.setBackgroundResource(R.drawable.shape_bg_item_normal_1);
			}
		} else {
			if (themeCode != null && themeCode.equals(DEFAULT_THEME)) {
				mLayout_product_result
						.setBackgroundResource(R.drawable.bg_item_exception_2);
			} else {
				mLayout_product_result
						.setBackgroundResource(R.drawable.shape_bg_item_exception_1);
			}
		}
	}

	/**
	 * 生产流通信息
	 * 
	 * @param mBaseItems
	 */
	private void initProductProofItem(Vector mBaseItems, String themeCode) {
		// Adds one row per element in order, each with its own URL listener. The "ProductProof"
		// key in mMap is overwritten on each pass, so it ends up holding the last row's URL. The
		// container is made visible even when the vector is empty.
		mLayout_product_proof = (LinearLayout) findViewById(R.id.layout_product_proof);
		mLayout_product_proof.setOrientation(LinearLayout.VERTICAL);
		if (mBaseItems != null && mBaseItems.size() > 0) {
			for (int i = 0; i < mBaseItems.size(); i++) {
				ScanCompletedItem item = (ScanCompletedItem) mBaseItems
						.elementAt(i);
				String pageUrl = item.getPageUrl();
				String msg = item.getMsg();
				String itemName = item.getItemName();
				// Color names from the reply are mapped by getColor; unknown names become black.
				int itemNameColor = getColor(item.getItemNameColor());
				int MsgColor = getColor(item.getMsgColor());
				addItem(itemName, msg, pageUrl, themeCode, itemNameColor,
						MsgColor);
				mMap.put("ProductProof", pageUrl);
			}
		}
		mLayout_product_proof.setVisibility(View.VISIBLE);
	}

	private void addItem(String left, String right, final String url,
			String themeCode, int itemNameColor, int msgColor) {
		// Builds one 60 dp row with a 15 px top margin, the item name on the left and the message
		// on the right, and appends it to the proof container. The row opens its URL through its
		// own listener rather than through ocl.
		BaseItem mBaseItem = new BaseItem(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		mBaseItem.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mBaseItem
				.getLayoutParams();
		linearParams.setMargins(1, 15, 1, 0);
		linearParams.height = DisplayUtil.dip2px(mContext, 60);
		mBaseItem.setLayoutParams(linearParams);
		mBaseItem.setImageResource(BaseItem.BTN_LEFT,
				R.drawable.no_photo);
		mBaseItem.setText(BaseItem.TV_LEFT, left);
		mBaseItem.setText(BaseItem.TV_RIGHT, right);

		mBaseItem.setTextColor(BaseItem.TV_LEFT, itemNameColor);
		mBaseItem.setTextColor(BaseItem.TV_RIGHT, msgColor);
		if (themeCode != null && themeCode.equals(DEFAULT_THEME)) {
			mBaseItem
					.setBackgroundResource(R.drawable.item_selector_background_theme2);
		} else {
			mBaseItem.setBackgroundResource(R.drawable.item_selector_background);
		}

		mBaseItem.hideImage();

		// Each row gets a random int as its view id; clicks do not depend on it, because the
		// listener below carries the URL.
		Random rand = new Random();
		int id = rand.nextInt();
		mBaseItem.setId(id);
		mBaseItem.setClickable(true);
		mBaseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navHelper.goToInfoActity(url, R.id.info_type_default);
			}
		});
		mLayout_product_proof.addView(mBaseItem);

	}

	/**
	 * 资质认证
	 */
	private void initCompanyQualifiedItem(Vector mQualifiedItems,
			String themeCode) {
		// Uses the first element; the caller only guarantees the vector is non-empty. When isShow
		// is "0", the row shows a fixed label on the left and the server message on the right, and
		// the page URL goes to mMap under "CompanyQualified".
		ScanCompletedItem item = (ScanCompletedItem) mQualifiedItems
				.elementAt(0);
		if (item.getIsShow().equals("0")) {
			String msg = item.getMsg();
			item.getPhotoUrl();
			String pageUrl = item.getPageUrl();
			mLayout_company_qualified = (LinearLayout) findViewById(R.id.item_company_qualified);
			mItem_company_qualified = new BaseItem(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
			mItem_company_qualified.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mItem_company_qualified
					.getLayoutParams();
			linearParams.height = DisplayUtil.dip2px(mContext, 60);
			mItem_company_qualified.setLayoutParams(linearParams);
			mLayout_company_qualified.addView(mItem_company_qualified);
			mItem_company_qualified.setImageResource(BaseItem.BTN_LEFT,
					R.drawable.no_photo);
			mItem_company_qualified.setText(BaseItem.TV_LEFT, "资质认证");
			mItem_company_qualified.setText(BaseItem.TV_RIGHT, msg);
			mItem_company_qualified.setTextColor(BaseItem.TV_LEFT,
					R.color.black);
			mItem_company_qualified.setTextColor(BaseItem.TV_RIGHT,
					R.color.black);
			mItem_company_qualified.hideImage();
			mLayout_company_qualified.setVisibility(View.VISIBLE);
			mMap.put("CompanyQualified", pageUrl);
			mLayout_company_qualified.setClickable(true);
			mLayout_company_qualified.setOnClickListener(ocl);
			if (themeCode != null && themeCode.equals(DEFAULT_THEME)) {
				mLayout_company_qualified
						.setBackgroundResource(R.drawable.item_selector_background_theme2);
			}
		}
	}

	/**
	 * 企业广告
	 */
	private void initCompanyADItem(Vector mAdItems, String themeCode) {
		// Same build pattern as the qualification section, with a different fixed label and the
		// key "CompanyAD", and with no theme-specific background.
		ScanCompletedItem item = (ScanCompletedItem) mAdItems.elementAt(0);
		if (item.getIsShow().equals("0")) {
			String msg = item.getMsg();
			item.getPhotoUrl();
			String pageUrl = item.getPageUrl();
			mLayout_company_ad = (LinearLayout) findViewById(R.id.item_company_ad);
			mItem_company_ad = new BaseItem(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
			mItem_company_ad.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mItem_company_ad
					.getLayoutParams();
			linearParams.height = DisplayUtil.dip2px(mContext, 60);
			mItem_company_ad.setLayoutParams(linearParams);
			mLayout_company_ad.addView(mItem_company_ad);
			mItem_company_ad.setImageResource(BaseItem.BTN_LEFT,
					R.drawable.no_photo);
			mItem_company_ad.setText(BaseItem.TV_LEFT, "企业宣传");
			mItem_company_ad.setText(BaseItem.TV_RIGHT, msg);
			mItem_company_ad.setTextColor(BaseItem.TV_LEFT,
					R.color.black);
			mItem_company_ad.setTextColor(BaseItem.TV_RIGHT,
					R.color.black);
			mItem_company_ad.hideImage();
			mLayout_company_ad.setVisibility(View.VISIBLE);
			mMap.put("CompanyAD", pageUrl);
			mLayout_company_ad.setClickable(true);
			mLayout_company_ad.setOnClickListener(ocl);
		}
	}

	/**
	 * 问题产品去投诉
	 */
	private void initComplainItem(Vector mComplainItems, String themeCode) {
		// When isShow is "0", shows a single-label row and stores no URL. A tap instead parses the
		// complaint data out of the whole cached reply in praseComplain.
		ScanCompletedItem item = (ScanCompletedItem) mComplainItems
				.elementAt(0);
		if (item.getIsShow().equals("0")) {

			mLayout_complain = (LinearLayout) findViewById(R.id.item_complain);
			mItem_complain = new BaseItem(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
			mItem_complain.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mItem_complain
					.getLayoutParams();
			linearParams.height = DisplayUtil.dip2px(mContext, 60);
			mItem_complain.setLayoutParams(linearParams);
			mLayout_complain.addView(mItem_complain);
			mItem_complain.setImageResource(BaseItem.BTN_LEFT,
					R.drawable.no_photo);
			mItem_complain.setText(BaseItem.TV_LEFT, "问题产品?去投诉");
			mItem_complain.hideText(BaseItem.TV_RIGHT);
			mItem_complain.hideImage();
			mItem_complain.setTextColor(BaseItem.TV_LEFT,
					R.color.black);
			mLayout_complain.setVisibility(View.VISIBLE);
			mLayout_complain.setClickable(true);
			mLayout_complain.setOnClickListener(ocl);
			if (themeCode != null && themeCode.equals(DEFAULT_THEME)) {
				mLayout_complain
						.setBackgroundResource(R.drawable.item_selector_background_theme2);
			} else {
				mLayout_complain
						.setBackgroundResource(R.drawable.item_selector_background);
			}

		}

	}

	private void ScanCompletedXML(String code) {
		// Runs on the worker thread and posts the code, IMEI and location to the configured base
		// URL plus "info?". A non-empty reply is stored in xml before SUCCESS is posted. A null or
		// empty reply, or any exception including a connect timeout, posts TIME_OUT.
		String addr = HttpUtils.getUrl(mContext, "URL_request")
				+ "info?";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("system", "android"));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("longitude", longitude));
		// Cleared first, so a failed request leaves no earlier reply behind for the complaint
		// click or a later rebuild.
		xml = "";
		try {
			String result = HttpUtils.getHttpClient().doPost(params, mContext,
					addr);
			if (result != null && result.length() > 0) {
				// Assigned before SUCCESS is posted, so praseXML on the main thread reads this
				// reply.
				xml = result;
				if (DEBUG) {
					Log.d(TAG, xml);
				}
				connectHandler.sendEmptyMessage(SUCCESS);
			} else {
				connectHandler.sendEmptyMessage(TIME_OUT);
			}

		} catch (ConnectTimeoutException e) {
			connectHandler.sendEmptyMessage(TIME_OUT);
			e.printStackTrace();
		} catch (Exception e) {
			connectHandler.sendEmptyMessage(TIME_OUT);
			e.printStackTrace();
		}
	}

	/**
	 * Parses the full reply with ComplainHandler. If that yields a Complain, it opens
	 * ComplainActivity with type "new" and that object; a null result does nothing. Any parse or
	 * launch exception shows a short toast instead.
	 */
	private void praseComplain(String xml) {
		Complain complain = null;
		try {

			StringReader baseRead = new StringReader(xml);
			InputSource baseSource = new InputSource(baseRead);
			SAXParserFactory baseFactory = SAXParserFactory.newInstance();
			SAXParser baseParser = baseFactory.newSAXParser();
			ComplainHandler baseHandler = new ComplainHandler();
			baseParser.parse(baseSource, baseHandler);
			complain = baseHandler.getComplain();
			if (complain != null) {
				Intent intent = new Intent();
				intent.setClass(this, ComplainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "new");
				bundle.putSerializable("complain", complain);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		} catch (Exception e) {
			Toast.makeText(mContext, "暂时不能投诉", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void ToolBarButtonOnClick(int ItemId) {
		
	}

	@Override
	public void onClick(View v) {
		// Each tool bar button first sets which of the three is highlighted, then navigates. The
		// left title button returns to the results when the flash-buy page is showing, and
		// otherwise closes the screen.
		switch (v.getId()) {
		// 扫描按钮
		case R.id.btn_scanner:
			mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
			mBtnScanner.setBackgroundResource(R.drawable.btn_scan_selected);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
			navHelper.goToSanner();
			break;
		// ToolBar首页按钮
		case R.id.linear_home:
			mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home_selected);
			mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more);
			navHelper.goToHome();
			break;
		// ToolBar更多
		case R.id.linear_more:
			mToolBar.setBtnBackgound(ToolBar.BUTTON_HOME, R.drawable.btn_home);
			mBtnScanner.setBackgroundResource(R.drawable.btn_scan);
			mToolBar.setBtnBackgound(ToolBar.BUTTON_MORE, R.drawable.btn_more_selected);
			navHelper.goToMoreActivity();
			break;
		case R.id.btn_titlebar_left:
			if (canGoback) {
				toScanCompeleted();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the result layout and rebuilds every section from the cached reply, with no new
	 * request. The flag is cleared after parsing, so even when parsing goes back to the flash-buy
	 * page for code type "1", the next back press finishes the activity.
	 */
	private void toScanCompeleted() {
		setView(R.layout.scan_completed);
		praseXML(xml);
		canGoback = false;
	}

	private void praseXML(String result) {

		// The handler fills the static BaseHandler.hash, and each section's vector is read back
		// from it by key. A missing key gives null, which the checks below treat as an absent
		// section.
		BaseHandler handler = new ScanCompletedItemHandler();
		handler.parse(result);
		Vector rootItems = (Vector) BaseHandler.hash.get("rootItems");
		Vector mCompanyItems = (Vector) BaseHandler.hash.get("mCompanyItems");
		Vector mCodeTypeItems = (Vector) BaseHandler.hash.get("mCodeTypeItems");
		Vector mProductItems = (Vector) BaseHandler.hash.get("mProductItems");
		Vector mProductResultItems = (Vector) BaseHandler.hash
				.get("mProductResultItems");
		Vector mBaseItems = (Vector) BaseHandler.hash.get("mBaseItems");
		Vector mQualifiedItems = (Vector) BaseHandler.hash
				.get("mQualifiedItems");
		Vector mAdItems = (Vector) BaseHandler.hash.get("mAdItems");
		Vector mComplainItems = (Vector) BaseHandler.hash.get("mComplainItems");
		Vector mThemeCode = (Vector) BaseHandler.hash.get("mThemeCode");
		String themeCode = "";
		// No "rootItems" entry means the reply was not in the expected format, so the no-code page
		// is shown instead of any section.
		if (rootItems == null) {
			// 如果是空，说明返回值不匹配
			setView(R.layout.no_code);
			mTitleBar.setTitelText("无该码信息");
			mTitleBar.setBtnText(TitleBar.BUTTON_LEFT, R.string.btn_return);
			// 停止刷新
			mHandler.sendEmptyMessage(R.id.progress_stop);
		} else {
			// 首先判断根节点状态
			if (rootItems.size() > 0) {
				ScanCompletedItem rootItem = (ScanCompletedItem) rootItems
						.elementAt(0);
				String state = rootItem.getState();
				// A root state of "1", or no state at all, shows the no-code page and stops before
				// any section is built.
				if (state == null || "1".equals(state)) {
					setView(R.layout.no_code);
					mTitleBar.setTitelText("无该码信息");
					mHandler.sendEmptyMessage(R.id.progress_stop);
					return;
				}
			}

			// 主题
			if (mThemeCode != null && mThemeCode.size() > 0) {
				ScanCompletedItem themeItem = (ScanCompletedItem) mThemeCode
						.elementAt(0);
				if (themeItem != null) {
					themeCode = themeItem.getThemeCode();
				}
				// A theme of "002" or null paints the gray base background. With no theme vector,
				// themeCode stays empty and the non-default styling is used.
				if (themeCode == null || themeCode.equals("002")) {
					initBaseContent();
				}
			}

			// 码分类信息
			if (mCodeTypeItems != null) {
				// 获取码分类
				ScanCompletedItem item = (ScanCompletedItem) mCodeTypeItems
						.elementAt(0);
				String codeType = item.getCodeType();
				String url = item.getPageUrl();
				// Type "1" replaces the results with the flash-buy page and stops. "2" adds a
				// banner and continues, and "3" shows the no-code page and stops. "4" to "6" open
				// InfoActivity and finish this one, while the sections below are still built.
				if (codeType != null && codeType.length() > 0
						&& codeType != "0") {
					if (codeType.equals("1")) {
						toIflashBuy(url);
						canGoback = false;
						mHandler.sendEmptyMessage(R.id.progress_stop);
						return;
					} else if (codeType.equals("2")) {
						initFlashbuyItem(url,
								"该产品也开通了闪购服务点击查看");
					} else if (codeType.equals("3")) {
						setView(R.layout.no_code);
						mTitleBar.setTitelText("无该码信息");
						mHandler.sendEmptyMessage(R.id.progress_stop);
						return;
					} else if (codeType.equals("4")) {
						toInfoActity(url);
					} else if (codeType.equals("5")) {
						toInfoActity(url);
					} else if (codeType.equals("6")) {
						toInfoActity(url);
					}
				}
			}

			// 关联信息
			initAssociationItem(mCompanyItems, themeCode);

			// 产品信息
			if (mProductItems != null && mProductItems.size() > 0) {
				initProductDescriptItem(mProductItems, themeCode);
			}

			// 产品正版信息
			if (mProductResultItems != null && mProductResultItems.size() > 0) {
				// The first element supplies the verdict message and the isNormal flag that picks
				// its background.
				ScanCompletedItem item = (ScanCompletedItem) mProductResultItems
						.elementAt(0);
				if (item != null) {
					String msg = item.getProductResultMsg();
					String type = item.getIsNormal();
					initProductResultItem(msg, type, themeCode);
				}
			}

			// 溯源信息
			if (mBaseItems != null && mBaseItems.size() > 0) {
				initProductProofItem(mBaseItems, themeCode);
			}

			// 资质认证
			if (mQualifiedItems != null && mQualifiedItems.size() > 0) {
				initCompanyQualifiedItem(mQualifiedItems, themeCode);
			}

			// 企业广告
			if (mAdItems != null && mAdItems.size() > 0) {
				initCompanyADItem(mAdItems, themeCode);
			}

			// 问题产品去投诉
			if (mComplainItems != null && mComplainItems.size() > 0) {
				initComplainItem(mComplainItems, themeCode);
			}
			// Stops the progress indicator only after every section has been built.
			mHandler.sendEmptyMessage(R.id.progress_stop);
		}
	}

	/**
	 * Switches the screen to the flash-buy page and sets canGoback, so back restores the results.
	 * The page's button hands the URL and this context to InfoActivity.startIflash.
	 */
	private void toIflashBuy(final String url) {
		setView(R.layout.only_iflash_code);
		canGoback = true;
		mTitleBar.setTitelText("温馨提示");
		final InfoActivity info = new InfoActivity();
		ImageButton btn = (ImageButton) this.findViewById(R.id.btn_iflash);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				info.startIflash(url, mContext);

			}
		});

	}

	/**
	 * Shows the scanned text itself on the QR layout; nothing is requested or parsed.
	 */
	private void toQRCode(String code) {
		setView(R.layout.qr_code);
		mTitleBar.setTitelText("QR码信息");
		TextView tv_msg = (TextView) findViewById(R.id.txt_msg);
		tv_msg.setText(code);
	}

	/**
	 * Opens InfoActivity with the scanned code and the given URL, and finishes this activity so
	 * back does not return here.
	 */
	private void toInfoActity(String url) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(this, InfoActivity.class);
		bundle.putString("code", code);
		bundle.putString("url", url);
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Created with the activity on the main thread, so the worker's messages are handled on that
	 * thread. TIME_OUT stops the progress indicator, opens the bundled error page and closes this
	 * screen; SUCCESS builds the sections from xml.
	 */
	Handler connectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				// 通讯异常
				mHandler.sendEmptyMessage(R.id.progress_stop);
				navHelper.goToInfoActity("file:///android_asset/error.html",
						R.id.info_type_default);
				finish();
				break;

			case SUCCESS:
				praseXML(xml);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shared click listener of the section layouts. The tapped view's id selects the mMap key, and
	 * a URL is opened only if that key was stored. The complaint row instead needs a non-empty
	 * cached reply, and otherwise shows a toast.
	 */
	public View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String url = "";
			switch (v.getId()) {
			case R.id.item_association:
				url = mMap.get("AssociationURL");
				if (url != null) {
					navHelper.goToInfoActity(url, R.id.info_type_default);
				}
				break;
			case R.id.item_product_descript:
				url = mMap.get("ProductDescriptURL");
				if (url != null) {
					navHelper.goToInfoActity(url, R.id.info_type_default);
				}
				break;
			case R.id.item_product_trace:
				url = mMap.get("ProductProof");
				if (url != null) {
					navHelper.goToInfoActity(url, R.id.info_type_default);
				}
				break;
			case R.id.item_company_qualified:
				url = mMap.get("CompanyQualified");
				if (url != null) {
					navHelper.goToInfoActity(url, R.id.info_type_default);
				}
				break;
			case R.id.item_company_ad:
				url = mMap.get("CompanyAD");
				if (url != null) {
					navHelper.goToInfoActity(url, R.id.info_type_default);
				}
				break;
			case R.id.item_complain:
				if (xml != null && !xml.equals("")) {
					praseComplain(xml);
				} else {
					Toast.makeText(mContext, "暂时不能投诉", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Worker body started from onCreate. Any exception escaping the request is reported as
	 * TIME_OUT, so the main thread still receives an outcome.
	 */
	public class Connect implements Runnable {
		@Override
		public void run() {
			try {
				ScanCompletedXML(code);
			} catch (Exception e) {
				connectHandler.sendEmptyMessage(TIME_OUT);
			}
		}
	}

	/**
	 * 点击返回键跳转
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back either restores the results while the flash-buy page is showing, or finishes the
		// screen, and both cases consume the key. Other keys go to the base class, but the method
		// returns false whatever that call returns.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && canGoback) {
			toScanCompeleted();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Maps a color name from the reply to a color resource id; null, empty or unrecognized names
	 * fall back to R.color.black. For example, "red" gives R.color.red and "pink" gives
	 * R.color.black.
	 */
	private int getColor(String color) {
		int intColor = R.color.black;
		if (color != null && !color.equals("")) {
			if (color.equals("gray")) {
				intColor = R.color.gray;
			} else if (color.equals("red")) {
				intColor = R.color.red;
			} else if (color.equals("blue")) {
				intColor = R.color.blue;
			} else if (color.equals("black")) {
				intColor = R.color.black;
			} else if (color.equals("white")) {
				intColor = R.color.white;
			} else if (color.equals("green")) {
				intColor = R.color.green;
			} else if (color.equals("yellow")) {
				intColor = R.color.yellow;
			} else if (color.equals("purple")) {
				intColor = R.color.purple;
			} else if (color.equals("orange")) {
				intColor = R.color.orange;
			} else if (color.equals("cyan")) {
				intColor = R.color.cyan;

			}

		}
		return intColor;
	}
}
