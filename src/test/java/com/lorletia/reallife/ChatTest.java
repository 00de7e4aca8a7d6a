package com.lorletia.reallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletia.core.client.android.R;
import com.lorletia.reallife.im.ChatActivity;
import com.lorletia.reallife.im.PullDownView;
import com.lorletia.reallife.module.MoreActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J15: online chat with the chat stand-in, an agent on a plain socket answering the customer. */
public class ChatTest extends AppHost {

	// More's "在线客服": the chat server from the server's configuration, kept in "socketHost";
	// own messages right, the agent's left; the first answer names the agent the next ones go to
	@Test
	public void moreOpensChatAndAgentAnswers() throws Exception {
		String me = customer();
		try (Agent agent = new Agent(me)) {
			agent.sync(me);
			start(MoreActivity.class, new Intent()).findViewById(R.id.item_online).performClick();
			Intent intent = nextStarted();
			assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("127.0.0.1", app.getSharedPreferences("socketHost", 0).getString("hostIP", ""));
			assertEquals("18090", app.getSharedPreferences("socketHost", 0).getString("hostPort", ""));
			ActivityController<ChatActivity> c = connected(intent);
			ChatActivity chat = c.get();
			assertEquals("在线客服", text(chat.findViewById(R.id.txt_title)));

			say(chat, "你好\n在吗");
			assertTrue(agent.in.readLine().contains("from=\"" + me + "\" to=\"agent" + me + "\" type=\"chat\"><body><![CDATA[你好<br/>在吗]]>"));
			agent.out.println("<message from=\"agent" + me + "\" to=\"" + me + "\" type=\"chat\"><body><![CDATA[您好<br/>请讲]]></body></message>");
			ListView list = (ListView) chat.findViewById(R.id.listview);
			waitFor(() -> list.getAdapter().getCount() == 2);
			say(chat, "谢谢"); // now to the agent who answered
			assertTrue(agent.in.readLine().contains("to=\"agent" + me + "\""));
			assertBubble(list, 0, "你好\n在吗", true);
			assertBubble(list, 1, "您好\n请讲", false);
			assertBubble(list, 2, "谢谢", true);
			assertEquals("", text(chat.findViewById(R.id.chat_editmessage)));
			assertNull(ShadowAlertDialog.getLatestAlertDialog()); // connected: no failure shown
			c.destroy();
		}
	}

	// history pages of 10, oldest first: "more" while the last page was full; pull to refresh; back to the chat
	@Test
	public void historyPagesWithMore() throws Exception {
		String me = customer();
		try (Agent agent = new Agent(me)) {
			agent.tell(me, 1, 15);
			app.getSharedPreferences("socketHost", 0).edit().putString("hostIP", "127.0.0.1").putString("hostPort", "18090").commit();
			ActivityController<ChatActivity> c = connected(new Intent(app, ChatActivity.class));
			ChatActivity chat = c.get();
			chat.findViewById(R.id.chat_record).performClick();
			assertEquals("聊天记录", text(chat.findViewById(R.id.txt_title)));
			PullDownView pull = (PullDownView) chat.findViewById(R.id.pull_down_view);
			ListView list = pull.getListView();
			View more = chat.findViewById(R.id.pulldown_footer_text);
			waitFor(() -> list.getAdapter().getCount() == 11); // a full page of 10 rows and the footer
			assertEquals(View.VISIBLE, more.getVisibility());
			assertEquals("消息1", cell(list, 0, R.id.txt_content));
			assertEquals("agent" + me, cell(list, 0, R.id.txt_from));
			((View) more.getParent()).performClick(); // the second page is short
			waitFor(() -> list.getAdapter().getCount() == 16 && more.getVisibility() == View.GONE);
			assertEquals("消息15", cell(list, 14, R.id.txt_content));

			// back to the chat, then the history is read again from its first page
			chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("在线客服", text(chat.findViewById(R.id.txt_title)));
			chat.findViewById(R.id.chat_record).performClick();
			waitFor(() -> list.getAdapter().getCount() == 11 && more.getVisibility() == View.VISIBLE);

			// pull down: refreshing until the refresh is done
			TextView header = (TextView) chat.findViewById(R.id.pulldown_header_text);
			touch(pull, MotionEvent.ACTION_DOWN, 0);
			touch(pull, MotionEvent.ACTION_MOVE, 100);
			touch(pull, MotionEvent.ACTION_MOVE, 1000);
			assertEquals("松开刷新", header.getText().toString());
			touch(pull, MotionEvent.ACTION_UP, 1000);
			assertEquals("正在刷新...", header.getText().toString());
			waitFor(() -> header.getText().toString().equals("下拉刷新"));
			c.destroy();
		}
	}

	// a cached server that does not answer: the dialog offers to reconnect; cancel closes the chat
	@Test
	public void failedConnectionOffersReconnect() throws Exception {
		customer();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		app.getSharedPreferences("socketHost", 0).edit().putString("hostIP", "127.0.0.1").putString("hostPort", "" + port).commit();
		MoreActivity more = start(MoreActivity.class, new Intent());
		more.findViewById(R.id.item_online).performClick();
		ChatActivity chat = start(ChatActivity.class, nextStarted());
		AlertDialog failed = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("服务器连接失败,是否重新连接?", shadowOf(failed).getMessage().toString());
		failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> chat.isFinishing());

		// later the server is up: the second dialog's "确认" connects
		more.findViewById(R.id.item_online).performClick();
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, nextStarted()).setup();
		AlertDialog again = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed ? ShadowAlertDialog.getLatestAlertDialog() : null);
		try (ServerSocket server = new ServerSocket(port)) {
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			try (Socket s = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
				assertTrue(line, line.contains("client=\"android\""));
				c.destroy();
			}
		}
	}

	// a server's message with an escaped character; then the server drops the connection: the dialog
	// says so; a later message connects again and goes out
	@Test
	public void lostConnectionReconnectsOnSend() throws Exception {
		customer();
		try (ServerSocket server = new ServerSocket(0)) {
			server.setSoTimeout(10000);
			app.getSharedPreferences("socketHost", 0).edit().putString("hostIP", "127.0.0.1").putString("hostPort", "" + server.getLocalPort()).commit();
			ActivityController<ChatActivity> c = connected(new Intent(app, ChatActivity.class));
			ListView list = (ListView) c.get().findViewById(R.id.listview);
			try (Socket s = server.accept()) {
				new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true)
						.println("<message from=\"agent\" to=\"\" type=\"chat\"><body>Tom &amp; Jerry</body></message>");
				waitFor(() -> list.getAdapter().getCount() == 1);
				assertBubble(list, 0, "Tom & Jerry", false);
			}
			AlertDialog lost = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("服务器连接失败,是否重新连接?", shadowOf(lost).getMessage().toString());
			lost.cancel();
			say(c.get(), "还在吗");
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				assertTrue(in.readLine().contains("client=\"android\""));
				waitFor(() -> list.getAdapter().getCount() == 2);
				assertTrue(in.readLine().contains("还在吗"));
			}
			c.destroy();
		}
	}

	/** a customer of their own, so the server's history holds only this test's messages */
	private String customer() {
		String me = "86" + (System.nanoTime() % 10000000000000L);
		app.getSharedPreferences("UserInfo", 0).edit().putString("imei", me).commit();
		return me;
	}

	/** starts the chat and waits until it has connected */
	private static ActivityController<ChatActivity> connected(Intent intent) throws Exception {
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		waitFor(() -> ReflectionHelpers.getField(c.get(), "out") != null);
		return c;
	}

	private static void touch(View v, int action, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, y, 0));
	}

	private static void say(ChatActivity chat, String words) {
		((TextView) chat.findViewById(R.id.chat_editmessage)).setText(words);
		chat.findViewById(R.id.chat_send).performClick();
	}

	/** own messages are right bubbles, received ones left */
	private static void assertBubble(ListView list, int i, String words, boolean mine) {
		View row = list.getAdapter().getView(i, null, list);
		assertEquals(words, text(row.findViewById(R.id.tv_chatcontent)));
		assertEquals(mine, ((LinearLayout.LayoutParams) row.findViewById(R.id.tv_chatcontent).getLayoutParams()).gravity == Gravity.RIGHT);
	}

	/** a text of a list's row, as the list shows it */
	private static String cell(ListView list, int i, int id) {
		return text(list.getAdapter().getView(i, null, list).findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** a customer-service agent "agent<customer>" on the chat server, a plain line client */
	static class Agent implements AutoCloseable {
		final Socket socket = new Socket("127.0.0.1", 18090);
		final BufferedReader in;
		final PrintWriter out;

		Agent(String customer) throws Exception {
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
			out.println("<stream from=\"agent" + customer + "\" client=\"agent\"/>");
		}

		/** sends the customer 消息from..消息to, kept by the server */
		void tell(String customer, int from, int to) throws Exception {
			for (int i = from; i <= to; i++)
				out.println("<message from=\"agent" + customer + "\" to=\"" + customer + "\" type=\"chat\"><body>消息" + i + "</body></message>");
			sync(customer);
		}

		/** the server answers lines in order: once this reply is back, the lines before it are done */
		void sync(String customer) throws Exception {
			out.println("<opt from=\"" + customer + "\" type=\"data\" page=\"0\" size=\"1\"/>");
			in.readLine();
		}

		public void close() throws Exception {
			socket.close();
		}
	}
}
