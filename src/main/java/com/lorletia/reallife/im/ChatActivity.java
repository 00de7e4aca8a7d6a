/*
 * Runs a customer-service chat screen over a plain TCP socket, with a second pull-down screen for
 * paged chat history. A background connect task opens the socket, starts a receiver thread and
 * writes a stream header. The receiver joins incoming lines into XML fragments and posts them to
 * the UI handler, which parses them with ImItemHandler and appends rows to one of two lists. Views
 * change only through mHandler, while socket, in and out are shared by the connect task, the
 * receiver and the UI thread. Sending before a socket exists starts a reconnect instead, and the
 * reconnect then sends whatever is left in the input box.
 */
package com.lorletia.reallife.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.frame.BaseToolBarActivity;
import com.lorletia.reallife.frame.TitleBar;
import com.lorletia.reallife.utils.BaseHandler;
import com.lorletia.reallife.utils.DisplayUtil;
import com.lorletia.reallife.utils.ProgressHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChatActivity extends BaseToolBarActivity implements View.OnClickListener, PullDownView.OnPullDownListener {
	private static final String TAG = "ChatActivity";
	private TitleBar mTitleBar;
	private ListView mListView;
	private PullDownView mPullDownView;
	private ListView mRecordListView;
	private ImageButton mBtnSend;
	private ImageButton mBtnRecord;
	private EditText mEditTextContent;
	private RelativeLayout mRelativeLayout;
	private Context mContext;
	private ProgressHandler mProgressHandler;
	private ChatMsgViewAdapter mAdapter;
	private ChatRecordViewAdapter mRecordAdapter;
	/**
	 * Rows of the live chat screen, filled by doPraseXml and send on the UI thread and shown
	 * through mAdapter.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * Rows of the history screen; cleared each time the record button is pressed and extended by
	 * each history reply.
	 */
	private List<ChatMsgEntity> mRecordArrays = new ArrayList<ChatMsgEntity>();
	
	private SharedPreferences userInfo;

	private static final int CHAT_PAGE = 0;
	private static final int CHAT_RECORD_PAGE = 1;

	/**
	 * Read from the socketHost preferences in onCreate.
	 */
	private String HOST = "";
	private int PORT = 3333;
	/**
	 * Null until reConnect succeeds, and set back to null by the receiver when the link ends;
	 * checkAndReconnectSocket uses null to decide whether to reconnect.
	 */
	private Socket socket = null;
	private BufferedReader in = null;
	private PrintWriter out = null;
	private String content = "";
	
	private String latitude = "";
	private String longitude = "";
	
	private boolean isFrist = true;
	private boolean activityRunFlag;//界面运行标志
	
	private String imei;
	
	private String uid = "";
	
	private int mCurrentPage = 0;
	/**
	 * Next history page to request; set to 0 by the record button and advanced after each request,
	 * so it is 1 once the first page has been asked for.
	 */
	private int mPageIndex = 1;
	private final int PAGE_SIZE = 10;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setView(R.layout.chat);
		mContext = this;
		
		mProgressHandler = new ProgressHandler(mContext) ;
		
		userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
		
		latitude = userInfo.getString("latitude", "");
		longitude = userInfo.getString("longitude", "");
		imei = userInfo.getString("imei", "");
		
		activityRunFlag = true;
		
		SharedPreferences socketHost = mContext.getSharedPreferences(
				"socketHost", Context.MODE_PRIVATE);
		
		HOST = socketHost.getString("hostIP", "");
		// An empty or non-numeric stored port makes parseInt throw, so the default 3333 is used.
		try {
			PORT = Integer.parseInt(socketHost.getString("hostPort", ""));
		} catch (Exception e) {
			PORT = 3333;
		}
		// The Socket constructor blocks, so connecting runs off the UI thread; the views are built
		// meanwhile and later network results reach them through mHandler.
		new Thread(new connect()).start();		
		initView();
		setToolBarVisable(false);
		initData();
	}

	/** 初始化控件与实例化对象 */
	public void initView() {
		mTitleBar = getTitleBar();
		mTitleBar.setTitelText("在线客服");
		mTitleBar.hideBarButton(TitleBar.BUTTON_RIGHT);
		mTitleBar.setBtnBackgound(TitleBar.BUTTON_LEFT,
				R.drawable.btn_back_selector);
		mTitleBar.setBtnText(TitleBar.BUTTON_LEFT, R.string.btn_return);
		mTitleBar.setBtnLayout(TitleBar.BUTTON_LEFT, 60, 30);
		mTitleBar.setBarOnClickListener(this);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_bottom);

		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (ImageButton) findViewById(R.id.chat_send);
		mBtnSend.setOnClickListener(this);
		mBtnRecord = (ImageButton) findViewById(R.id.chat_record);
		mBtnRecord.setOnClickListener(this);

		mEditTextContent = (EditText) findViewById(R.id.chat_editmessage);
		
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mRecordListView = mPullDownView.getListView();
	}

	public void initData() {
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mAdapter.getCount() - 1);
		
		mRecordAdapter = new ChatRecordViewAdapter(mContext, mRecordArrays);
		mRecordListView.setAdapter(mRecordAdapter);
		mRecordListView.setDivider(null);
		mPullDownView.enableAutoFetchMore(true, 1);
	}

	/**
	 * Runs on the UI thread and is where views react to network events; activityRunFlag keeps most
	 * cases from touching a destroyed screen, though the busy dialog and the more notification run
	 * regardless.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.im_connect_exception:
				if(activityRunFlag){					
					showDialog(ChatActivity.this.mContext,"服务器连接失败,是否重新连接?", "服务器连接失败");
				}
				break;
			case R.id.im_connect_out_time:
				if(activityRunFlag){				
					showDialog(ChatActivity.this.mContext,"服务器连接超时,是否重新连接?", "服务器连接超时");
				}
				break;
			case R.id.im_service_busy:
				showDialog(ChatActivity.this.mContext,"服务器繁忙,是否重新连接?", "服务器繁忙");
				break;
			case R.id.im_chat_msg:
				if (activityRunFlag) {
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}
				break;
			case R.id.im_chat_record_msg:
				if (activityRunFlag) {
					mRecordAdapter.notifyDataSetChanged();
					mRecordListView.setSelection(mRecordListView.getCount() - 1);
					// More is offered only while the list holds more rows than mPageIndex full
					// pages; with mPageIndex 1, 10 rows give 10 <= 10 and hide it, while 11 rows
					// would show it.
					if (mRecordListView.getCount() <= mPageIndex*PAGE_SIZE) {
						mPullDownView.hideMore();
					}else {
						mPullDownView.showMore();
					}
				}
				break;
			case R.id.what_did_load_data:
				if (activityRunFlag) {
					mPullDownView.notifyDidLoad();
				}
				break;
			case R.id.what_did_refresh:
				if (activityRunFlag) {
					mPullDownView.notifyDidRefresh();
				}
				break;
			case R.id.what_did_more:
				mPullDownView.notifyDidMore();
				break;
			default:
				break;
			}
		}

	};
	
	private void goToRecord(){
		mRelativeLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mPullDownView.setVisibility(View.VISIBLE);
		mCurrentPage = CHAT_RECORD_PAGE;
		mTitleBar.setTitelText("聊天记录");
		mTitleBar.setBtnText(TitleBar.BUTTON_LEFT,R.string.chat);
		// Posts what_did_load_data so the handler calls notifyDidLoad on the pull-down view.
		mHandler.sendEmptyMessage(R.id.what_did_load_data);
	}
	
	private void goToChat(){
		mRelativeLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		mRecordListView.setVisibility(View.GONE);
		mPullDownView.setVisibility(View.GONE);
		mCurrentPage = CHAT_PAGE;
		mTitleBar.setTitelText("在线客服");
		mTitleBar.setBtnText(TitleBar.BUTTON_LEFT, R.string.btn_return);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the socket makes the receiver's blocked readLine fail; activityRunFlag is
		// cleared in this same UI-thread call, so the failure message the receiver then posts is
		// ignored by mHandler.
		if (socket != null && socket.isConnected()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		activityRunFlag = false;
	}

	@Override
	protected void ToolBarButtonOnClick(int flag) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chat_send:
			// With no socket this only starts a reconnect; reConnect later posts send(), so the
			// typed text still goes out once connected.
			if (checkAndReconnectSocket()){
				send();
			}
			break;
		case R.id.chat_record:
			goToRecord();
			// Each visit to the history screen starts from an empty list and page 0.
			if(mRecordArrays != null){
				mRecordArrays.clear();
				if (mRecordAdapter != null) {
					mRecordAdapter.notifyDataSetChanged();
				}
			}
			mPageIndex = 0;
			if (checkAndReconnectSocket()){
				getRecord(imei, mPageIndex, PAGE_SIZE);
				// After page 0 is requested, mPageIndex is 1, the page onMore asks for next.
				mPageIndex ++;
			}
			break;
		case R.id.btn_titlebar_left:
			if (mCurrentPage == CHAT_PAGE) {
				finish();
			}else {
				goToChat();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false and starts a background connect when no socket exists; a non-null socket is
	 * taken as usable without further checks.
	 */
	private boolean checkAndReconnectSocket(){
		if (socket == null) {
			new Thread(new connect()).start();
			return false;
		}
		return true;
	}
	
	/**
	 * Runs on the UI thread and builds a new parser for each fragment. Results are read from the
	 * static BaseHandler.hash; a fragment yields either live messages or history rows, with live
	 * messages checked first.
	 */
	private void doPraseXml(String xml){				
		BaseHandler handler = new ImItemHandler();
		handler.parse(xml);
		Vector<ImItem> msgItems = (Vector<ImItem>)BaseHandler.hash.get("MsgItem");
		Vector<ImItem> historyItems = (Vector<ImItem>)BaseHandler.hash.get("historyItem");
		
		if (msgItems != null && msgItems.size() > 0) {
			Message msg = new Message();
			msg.what = R.id.im_chat_msg;
			for (int i=0;i<msgItems.size(); i++) {
				ImItem item = msgItems.elementAt(i);
				String temp = item.getMsg();
				if (temp == null) {
					temp = "";
				}
				// Drops one trailing <br/> and turns the rest into newlines, undoing what send
				// encodes; for example "a<br/>b<br/>" becomes "a\nb".
				if (temp.endsWith("<br/>")) {
					temp = temp.substring(0, temp.lastIndexOf("<br/>"));
				}
				String body = temp.replaceAll("<br/>","\n");
				if (body != null && !body.equals("")) {					
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setDate(MyDate.getDateEN());
					entity.setMessage(body);
					// True marks an incoming message; send uses false for the user's own.
					entity.setMsgType(true);
					mDataArrays.add(entity);
				}
				
				// The first sender seen after each connect becomes uid, the to address of every
				// later send.
				if (isFrist) {
					isFrist = false;
					uid = item.getFrom();
				}
			}
			mHandler.sendMessage(msg);
		}else if(historyItems != null && historyItems.size() > 0){
			Message msg = new Message();
			msg.what = R.id.im_chat_record_msg;
			for (int i=0;i<historyItems.size(); i++) {
				ImItem item = historyItems.elementAt(i);
				String body = item.getMsg();
				
				if (body != null && !body.equals("")) {			
					ChatMsgEntity entity = new ChatMsgEntity();
					String temp = item.getFrom();
					if (temp != null) {
						// History rows sent from this device's imei are labelled "我", the same
						// name send gives the user's own messages.
						if (temp.equals(imei)) {
							entity.setName("我");
						}else {
							entity.setName(item.getFrom());
						}
					}
					if (body.endsWith("<br/>")) {
						body = body.substring(0, body.lastIndexOf("<br/>"));
					}
					String tempBody = body.replaceAll("<br/>","\n");
					entity.setDate(item.getSendTime());
					entity.setMessage(tempBody);
					mRecordArrays.add(entity);
				}				
			}			
			mHandler.sendMessage(msg);
		}

	}
	
	/**
	 * Does nothing when the box is empty or no writer exists; the text then stays in the box for
	 * the call reConnect posts after connecting.
	 */
	private void send() {
		String contString = mEditTextContent.getText().toString();
		if (contString.length() > 0) {
			if (out != null) {
				// Newlines travel as <br/>, and escapeAttr and escapeCData keep imei, uid and the
				// text from breaking the XML.
				String tempMsg = contString.replaceAll("\n", "<br/>");
				String sendMsg = "<message from=\"" + escapeAttr(imei) + "\" to=\""
						+ escapeAttr(uid) + "\" type=\"chat\"><body><![CDATA["
						+ escapeCData(tempMsg) + "]]></body></message>\n";

				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setName("我");
				entity.setDate(MyDate.getDateEN());
				entity.setMessage(contString);

				// The writer flushes on println, so the message goes out here; the local row keeps
				// the original text with real newlines.
				out.println(sendMsg);

				entity.setMsgType(false);
				mDataArrays.add(entity);
				mHandler.sendEmptyMessage(R.id.im_chat_msg);
				mEditTextContent.setText("");
				
				if (DisplayUtil.DEBUG) {
					android.util.Log.d(TAG,sendMsg);
				}
				
			}
		}
	}
	/**
	 * Requests one page of history, whose reply comes back through ReceveThread as a historyItem
	 * fragment; skipped silently when no writer exists. Called from onClick and from onMore's
	 * worker thread.
	 */
	private void getRecord(String imei,int index,int pageSize){
		if (out != null) {
			String sendMsg = "<opt from=\"" + escapeAttr(imei) + "\" to=\"\" type=\"data\" page=\""
					+ index + "\" size=\"" + pageSize + "\"/>";
			
			out.println(sendMsg);
		}
	}

	/**
	 * Replaces the five XML special characters with entities so a value can sit in a double-quoted
	 * attribute; a"b becomes a&quot;b, and null gives an empty string.
	 */
	private static String escapeAttr(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Splits every "]]>" across two CDATA sections so the text cannot close the section early;
	 * "x]]>y" becomes "x]]]]><![CDATA[>y". The value must not be null.
	 */
	private static String escapeCData(String value) {
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	@Override
	public void onRefresh() {
		// Refresh loads nothing; it only reports completion through the handler so
		// notifyDidRefresh runs on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(R.id.what_did_refresh);
				msg.sendToTarget();
			}
		}).start();
	}
	@Override
	public void onMore(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stops requesting once the record adapter reports 90 rows, which with full pages
				// of ten is nine pages; past that no more notification is sent either.
				if (mRecordAdapter.getCount() < 90) {
					getRecord(imei, mPageIndex, PAGE_SIZE);
					mPageIndex ++;
					Message msg = mHandler.obtainMessage(R.id.what_did_more);
					msg.sendToTarget();
				}		
			}
		}).start();
	}

	@Override   
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the history screen returns to chat instead of leaving; other keys go to the
		// default handling, but false is returned whatever it decides.
		if(keyCode == KeyEvent.KEYCODE_BACK &&  mCurrentPage == CHAT_RECORD_PAGE)   
		{   
			goToChat();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK){         
			finish();
			return true;
		}else {
			super.onKeyDown(keyCode, event);
			return false;
		}
		
	}
	/**
	 * Confirm starts a new connect task; cancel closes the activity.
	 */
	private void showDialog(Context context, String msg, String title) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	new Thread(new connect()).start();
            }
        });
		
		dialog.setNegativeButton("取消退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	ChatActivity.this.finish();
            }
        });
		
		dialog.show();
		
	}
	

	/**
	 * Runs on a worker thread because the Socket constructor connects and blocks. isFrist is reset
	 * so uid is taken again from the next incoming message.
	 */
	protected void reConnect() {
		try {
			isFrist = true;
			mProgressHandler.sendEmptyMessage(R.id.progress_start);
			socket = new Socket(HOST,PORT);
			
			in = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"));
			out = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream())), true);

			if (out != null) {
				// 等待接收服务器返回的值
				new Thread(new ReceveThread()).start();
				// The receiver thread is already reading when this stream header goes out; the
				// post then retries, on the UI thread, any text left unsent in the box.
				String init = "<stream from=\"" + escapeAttr(imei) + "\" to=\"\" client=\"android\" version=\"1.0\"/>";
				out.println(init);
				mHandler.post(new Runnable() {
					public void run() {
						send();
					}
				});
			}

		}catch (SocketTimeoutException e) {
			mProgressHandler.sendEmptyMessage(R.id.progress_stop);
			mHandler.sendEmptyMessage(R.id.im_connect_out_time);
		} catch (Exception ex) {
			ex.printStackTrace();
			android.util.Log.d(TAG, "登陆异常:" + ex.getMessage());
			mProgressHandler.sendEmptyMessage(R.id.progress_stop);
			mHandler.sendEmptyMessage(R.id.im_connect_exception);
		}
		
		// Sent on every path, so after a failure the stop message arrives twice.
		mProgressHandler.sendEmptyMessage(R.id.progress_stop);
	}

	/**
	 * Reads the socket line by line and joins lines until the text ends with '>'; lines
	 * "<message><body>hi" and "there</body></message>" become one string, with no line break
	 * between them, which is then posted to doPraseXml.
	 */
	class ReceveThread implements Runnable {
		public void run() {
			try {
				while (true) {
					if (socket != null && socket.isConnected()
							&& !socket.isInputShutdown()) {
						String temp = "";
						while ((content = in.readLine()) != null) {
							temp = temp + content;
							
							if (temp.endsWith(">")){
								
								// A bare </stream> is not parsed; it marks the server ending the
								// session.
								if(!temp.equals("</stream>")) {
									final String xml = temp;
									mHandler.post(new Runnable() {
										public void run() {
											doPraseXml(xml);
										}
									});
									temp = "";
								}
								
							}
							if (DisplayUtil.DEBUG) {
								android.util.Log.i(TAG, "++ " + content);
							}

							// On </stream> every stream is closed and nulled, so the cleanup below
							// finds no socket and shows no failure dialog; the next send then
							// reconnects.
							if (!content.equals("") && content.equals("</stream>") && socket != null) {
								socket.close();
								socket = null;
								if (out != null) {
									out.close();
									out = null;
								}

								if (in != null) {
									in.close();
									in = null;									
								}
								temp = "";
							}
						}
					}
					break;// 服务器关闭了连接,或连接已不可用
				}
			} catch (Exception ex) {
				android.util.Log.d(TAG, "数据接收异常!!!");
				ex.printStackTrace();
			}
			if (socket != null) {// 连接断开:关闭它并告知界面,下次发送时重新连接
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socket = null;
				out = null;
				mHandler.sendEmptyMessage(R.id.im_connect_exception);
			}
		}
	}

	/**
	 * Wraps reConnect so it can be started on a new Thread from onCreate, the send and record
	 * buttons and the failure dialog.
	 */
	class connect implements Runnable{
		@Override
		public void run() {
			reConnect();
		}
		
	}
	
}
