/*
 * Tests the complaint form ComplainActivity, driven through its views as a user would. Each test
 * builds the form from a Complain parsed out of lookup XML by complain, fills fields with fill,
 * returns files from the camera or a picker with attach, and answers the back-key draft question
 * with back. Results are read from the lists stubs.Servers keeps (received complaints and request
 * paths), the FTP folder under target/ftp, toasts, dialogs, and the draft table that drafts reads
 * straight from the database.
 */
package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.module.ComplainActivity;
import com.lorletia.reallife.module.ComplainSuccessActivity;
import com.lorletia.reallife.pojo.Complain;
import com.lorletia.reallife.pojo.ComplainSQLiteHelper;
import com.lorletia.reallife.utils.ComplainHandler;
import com.lorletia.reallife.utils.FtpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;

public class ComplainTest extends AppHost {
	/**
	 * Marks the address and phone fields as shown; without these elements both stay hidden.
	 */
	static final String SHOWN = "<complainAddress display='block'/><complainTel display='block'/>";
	/**
	 * A configUrl element pointing at the complaintConfig path of the local server; sending with
	 * it should add one complaintConfig request.
	 */
	static final String DES = "<configUrl>http://127.0.0.1:18080/complaintConfig</configUrl>";
	/**
	 * Shared by all tests and only grows, so each test notes its size first and reads its own
	 * entry at that index.
	 */
	static final List<Map<String, String>> complaints = stubs.Servers.kept("complaints");

	@Before
	public void keepImei() {
		// Every sent complaint carries this IMEI, and the expected values below compare against
		// it.
		app.getSharedPreferences("UserInfo", 0).edit().putString("imei", IMEI).commit();
	}

	/** J11: a lookup's complaint with a photo and a recording reaches the server (DES configuration), its files by FTP */
	@Test
	public void sendsComplaintWithAttachments() throws Exception {
		ComplainActivity a = open(complain(SHOWN + DES), "new", 0);
		fill(a, "超市", "13800000000", "包装破损");
		((Spinner) a.findViewById(R.id.spinner_complain_type)).setSelection(2);
		((Spinner) a.findViewById(R.id.spinner_complain_object)).setSelection(1);
		File photo = file("photo.jpg");
		attach(a, R.id.btn_photo, photo);
		attach(a, R.id.btn_file, file("voice.amr"));
		// Counts taken before sending, so the checks below look only at what this send added.
		int sent = complaints.size(), configs = asked("complaintConfig");
		a.findViewById(R.id.btn_commit).performClick();
		assertEquals(ComplainSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
		Map<String, String> c = complaints.get(sent);
		String got = "";
		// Builds the values of complainContent, complainTypeValue, complainType,
		// complainObjectValue, complainObject, complainAddress and complainTel, in that order,
		// separated by spaces.
		for (String f : "Content TypeValue Type ObjectValue Object Address Tel".split(" "))
			got += c.get("complain" + f) + " ";
		// Type selection 2 is the third option, value 3 "质量问题"; object selection 1 is the second,
		// value 2 "生产企业".
		assertEquals("包装破损 3 质量问题 2 生产企业 超市 13800000000 " + IMEI, got + c.get("imei"));
		// File names come comma-separated in the order attached: the photo, then the recording.
		String[] files = c.get("files").split(",");
		assertTrue(files.length == 2 && files[0].endsWith(".jpg") && files[1].endsWith(".amr"));
		for (String f : files)
			assertTrue(new File("target/ftp/complain", f).isFile());
		assertEquals(configs + 1, asked("complaintConfig"));
		// The photo still has the three bytes file wrote, so sending leaves the local file as it
		// was.
		assertEquals(3, photo.length());
	}

	/** only the fields the complaint asks for are shown; each shown field is required in turn */
	@Test
	public void fieldsShownAndRequired() throws Exception {
		// An empty Complain asks for no optional field, so all five are hidden.
		ComplainActivity a = open(new Complain(), "new", 0);
		for (int id : new int[] { R.id.linear_place, R.id.linear_phone, R.id.product_name, R.id.spinner_complain_type,
				R.id.spinner_complain_object })
			assertEquals(View.GONE, a.findViewById(id).getVisibility());

		a = open(complain(SHOWN), "new", 0);
		assertTrue(a.findViewById(R.id.linear_place).isShown() && a.findViewById(R.id.linear_phone).isShown());
		// The spinners get their options from the complainType and complainObject elements: three
		// and two.
		assertEquals(3, ((Spinner) a.findViewById(R.id.spinner_complain_type)).getCount());
		assertEquals(2, ((Spinner) a.findViewById(R.id.spinner_complain_object)).getCount());
		// Each step fills one more field. The toast names the first missing one, in the order
		// place, phone, content.
		String[][] steps = { { "", "", "请填写购买地点" }, { "超市", "", "请填写联系电话" }, { "超市", "139", "请填写投诉内容" } };
		for (String[] s : steps) {
			fill(a, s[0], s[1], "");
			a.findViewById(R.id.btn_commit).performClick();
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
		}
		// No dialog of any kind appeared, so none of the refused commits went further.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** at most 5 photos, 1 video, 1 audio; a tap or "see" shows a photo, "delete" frees its place */
	@Test
	public void attachmentLimits() throws Exception {
		ComplainActivity a = open(complain(""), "new", 0);
		for (int i = 0; i < 5; i++)
			attach(a, R.id.btn_photo, file(i + ".jpg"));
		a.findViewById(R.id.btn_photo).performClick();
		assertEquals("最多只能添加5张图片", ShadowToast.getTextOfLatestToast());
		// The sixth photo is refused before any camera or picker starts.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// A .png from the file picker counts as a photo, so it hits the same limit.
		attach(a, R.id.btn_file, file("5.png"));
		assertEquals("最多只能添加5张图片", ShadowToast.getTextOfLatestToast());
		// Files from the picker are sorted by type: .mp4 becomes the video and .amr the audio.
		attach(a, R.id.btn_file, file("clip.mp4"));
		a.findViewById(R.id.btn_video).performClick();
		assertEquals("最多只能添加1段视频", ShadowToast.getTextOfLatestToast());
		attach(a, R.id.btn_file, file("voice.amr"));
		a.findViewById(R.id.btn_audio).performClick();
		assertEquals("最多只能添加1段音频", ShadowToast.getTextOfLatestToast());
		attach(a, R.id.btn_file, file("note.txt"));
		assertEquals("不支持该类型的文件", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// Five photos, one video and one audio make 7 items: photos at 0 to 4, the video at 5, the
		// audio at 6.
		assertEquals(7, grid.getCount());

		// Lets the grid lay out, so getChildAt(0) has a view and a position to touch.
		ShadowLooper.idleMainLooper();
		View item = grid.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, item.getLeft() + 1, item.getTop() + 1, 0));
		// Advancing the looper past twice the long-press timeout makes the held touch count as a
		// long press.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, item.getLeft() + 1, item.getTop() + 1, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A long press opens the choice dialog only, and does not also act as a tap that opens the
		// photo.
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		grid.performItemClick(null, 0, 0);
		assertEquals(file("0.jpg").getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("path"));
		longPress(grid, 1, R.id.txt_see);
		assertEquals(file("1.jpg").getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("path"));
		longPress(grid, 6, R.id.txt_see);
		Intent audio = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(file("voice.amr")) + " audio/*", audio.getData() + " " + audio.getType());
		// Deleting position 5 removes the video, leaving 6 items, so the video button starts the
		// camera again.
		longPress(grid, 5, R.id.txt_delete);
		assertEquals(6, grid.getCount());
		a.findViewById(R.id.btn_video).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.VIDEO_CAPTURE", camera.getAction());
		// A content URI that nothing here can resolve leaves no file, hence the toast.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/1")));
		assertEquals("无法获取该视频", ShadowToast.getTextOfLatestToast());
		// The draft question is answered no, so this test stores no draft.
		back(a, AlertDialog.BUTTON_NEGATIVE);
	}

	/** the upload configuration: plain config/uploadUrl.txt without a configUrl; a configUrl's text that is not DES fails */
	@Test
	public void uploadConfigPlainOrUnreadable() throws Exception {
		// Without a configUrl the upload settings come from the plain configuration, so no
		// complaintConfig request is made.
		int sent = complaints.size(), configs = asked("complaintConfig");
		ComplainActivity a = open(complain(""), "new", 0);
		fill(a, "", "", "无地点电话的投诉");
		a.findViewById(R.id.btn_commit).performClick();
		assertEquals(ComplainSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("无地点电话的投诉", complaints.get(sent).get("complainContent"));
		// Addressless complaints still arrive, because place and phone are required only when
		// shown.
		assertEquals(configs, asked("complaintConfig"));

		// This configUrl serves plain text, which cannot be decrypted: sending fails with a toast
		// and the form stays open.
		a = open(complain("<configUrl>http://127.0.0.1:18080/config/uploadUrl.txt</configUrl>"), "new", 0);
		fill(a, "", "", "配置无法解密");
		a.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> "投诉提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// Only the first complaint of this test arrived.
		assertEquals(sent + 1, complaints.size());
		assertFalse(a.isFinishing());
	}

	/** a blank line in the plain upload configuration: the lines around it are read */
	@Test
	public void uploadConfigWithBlankLine() throws Exception {
		// A throwaway HTTP server on a free port, so this configuration does not depend on
		// stubs.Servers.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] text = "uploadPort=18021\n\nuploadPath=/complain\n".getBytes();
			ex.sendResponseHeaders(200, text.length);
			ex.getResponseBody().write(text);
			ex.close();
		});
		server.start();
		// FtpUtil keeps the read configuration in a static map field. It is cleared before, so
		// ReadUrl reads this server, and in finally, so later tests do not get this configuration.
		ReflectionHelpers.setStaticField(FtpUtil.class, "map", null);
		try {
			Map<String, String> config = FtpUtil.getInstance().ReadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			// A TreeMap sorts the keys, so the text comparison does not depend on the map's order.
			// The blank line adds no entry.
			assertEquals("{uploadPath=/complain, uploadPort=18021}", new TreeMap<String, String>(config).toString());
		} finally {
			ReflectionHelpers.setStaticField(FtpUtil.class, "map", null);
			server.stop(0);
		}
	}

	/** back asks whether to keep a draft: yes stores it (an edited draft is updated), no stores nothing */
	@Test
	public void backKeepsDraft() throws Exception {
		// Answering yes writes one row.
		ComplainActivity a = open(complain(SHOWN + DES), "new", 0);
		fill(a, "超市", "139", "草稿");
		((Spinner) a.findViewById(R.id.spinner_complain_type)).setSelection(1);
		File photo = file("photo.jpg");
		attach(a, R.id.btn_photo, photo);
		back(a, AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// Row 1 holds the content, phone, place, type index 1 (from setSelection(1)), the photo
		// path mapped to 1, the config URL, and true for the address being shown.
		assertEquals("[1 草稿 139 超市 1 {" + photo + "=1} http://127.0.0.1:18080/complaintConfig true]", drafts());

		a = open(complain(""), "new", 0);
		// A new complaint starts with no attachments; the saved draft's photo is not carried over.
		assertEquals(0, ((GridView) a.findViewById(R.id.gridview)).getCount());
		back(a, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());

		// "edit" with id 1 updates draft 1 instead of adding a row.
		a = open(complain(SHOWN), "edit", 1);
		fill(a, "商场", "139", "改过的草稿");
		back(a, AlertDialog.BUTTON_POSITIVE);
		// Still one row: the type index is back to 0, there are no attachments, and the config URL
		// is empty, because this complaint has no configUrl.
		assertEquals("[1 改过的草稿 139 商场 0 {}  true]", drafts());
	}

	static ComplainActivity open(Complain complain, String type, int id) {
		// The form reads the mode ("new" or "edit"), the draft id and the Complain from these
		// extras.
		return start(ComplainActivity.class, new Intent().putExtra("type", type).putExtra("id", id).putExtra("complain", complain));
	}

	static void fill(Activity a, String place, String phone, String content) {
		((EditText) a.findViewById(R.id.edittext_place)).setText(place);
		((EditText) a.findViewById(R.id.edittext_phone)).setText(phone);
		((EditText) a.findViewById(R.id.edittext_complain_content)).setText(content);
	}

	/** a button's camera or file picker returns the file */
	static void attach(Activity a, int button, File f) {
		a.findViewById(button).performClick();
		// startActivityForResult is recorded in both of Robolectric's lists. Taking it from the
		// plain list too keeps it out of later getNextStartedActivity checks.
		shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
	}

	/** the back key, then a button of the draft question */
	static void back(Activity a, int button) {
		// On a form the back key asks about keeping a draft rather than closing at once.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否将本次投诉保存到本地记录？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Runs what the button's click posted, so saving and finishing are done before the caller
		// checks.
		ShadowLooper.idleMainLooper();
	}

	/** a long press on a row, then "see" or "delete" */
	static void longPress(AdapterView<?> list, int position, int choice) {
		// Calls the listener directly instead of a real touch; attachmentLimits tests the real
		// long-press gesture once.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(choice).performClick();
	}

	/** the stored drafts: id, content, phone, address, type index, attachments, config URL, address shown */
	static String drafts() {
		// Opens the app's draft database complain.db through its own helper, at version 5.
		ComplainSQLiteHelper helper = new ComplainSQLiteHelper(RuntimeEnvironment.getApplication(), "complain.db", null, 5);
		Cursor c = helper.getReadableDatabase().query("complain", new String[] { "_id", "content", "phone", "address",
				"typeIndex", "mediaListToString", "config_url", "is_address_display" }, null, null, null, null, "_id");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// Rows are joined by ", " and columns by spaces, so one draft reads "[1 草稿 139 超市
			// ...]".
			sb.append(sb.length() == 0 ? "" : ", ").append(c.getString(0));
			for (int i = 1; i < c.getColumnCount(); i++)
				sb.append(' ').append(c.getString(i));
		}
		c.close();
		helper.close();
		return "[" + sb + "]";
	}

	static int asked(String path) {
		int n = 0;
		// Every request the servers kept has a "path"; counting the ones equal to the given path
		// gives how often it was asked for.
		for (Map<String, String> r : stubs.Servers.<List<Map<String, String>>>kept("requests"))
			n += path.equals(r.get("path")) ? 1 : 0;
		return n;
	}

	/** a file under external storage, as the camera or a picker gives it */
	static File file(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		// Three bytes, so a length check can show the file was left unchanged.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return f;
	}

	/** the complaint part of stubs.Backend's lookup reply, parsed as the lookup screen does; extra: its optional parts */
	static Complain complain(String extra) throws Exception {
		// extra goes inside data, where the handler looks for the optional display and configUrl
		// elements.
		String xml = "<root><complain><data><orgid>00000001</orgid><productid>p0001</productid><productName>示例牛奶</productName>"
				+ "<code>4955557196187857</code><batchNo>6817</batchNo><orgName>示例食品有限公司</orgName>" + extra
				+ "<complainType><option value='1'>真伪问题</option><option value='2'>资质问题</option><option value='3'>质量问题</option>"
				+ "</complainType><complainObject><option value='1'>产品</option><option value='2'>生产企业</option></complainObject>"
				+ "</data></complain></root>";
		ComplainHandler handler = new ComplainHandler();
		// ComplainHandler gathers the complaint while SAX parses, and getComplain returns it
		// afterwards.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler.getComplain();
	}
}
