package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stands in for the customer-service chat server (imServerHost, imServerPort of
 * config/uploadUrl.txt), ChatActivity's line protocol: a first line
 * <stream from=".." client="android|agent"/> names the connection (an agent can be any line
 * client, such as nc); <message from to type="chat"><body>..</body></message> goes to its "to",
 * or to an online agent when "to" is empty, and is kept with its send time;
 * <opt from=".." type="data" page=".." size=".."/> answers one line <data><message .../>..</data>
 * with that page (from 0, oldest first) of the customer's kept messages; </stream> ends it.
 */
public class ChatServer {

	static final int PORT = 18090;
	/** the online connections by name; agents' names are in agents too */
	private static final Map<String, PrintWriter> online = new ConcurrentHashMap<String, PrintWriter>();
	private static final Map<String, Boolean> agents = new ConcurrentHashMap<String, Boolean>();

	static void start() throws Exception {
		final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				final Socket socket = server.accept();
				daemon(() -> serve(socket));
			}
		});
	}

	private static void serve(Socket socket) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		String name = null;
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.equals("</stream>")) {
					out.println("</stream>");
					break;
				}
				Element e = parse(line);
				if (e == null) continue;
				if (e.getTagName().equals("stream")) {
					name = e.getAttribute("from");
					online.put(name, out);
					if ("agent".equals(e.getAttribute("client"))) agents.put(name, true);
				} else if (e.getTagName().equals("message")) {
					Node body = e.getElementsByTagName("body").item(0);
					message(e.getAttribute("from"), e.getAttribute("to"), body == null ? "" : body.getTextContent());
				} else if (e.getTagName().equals("opt") && "data".equals(e.getAttribute("type"))) {
					out.println(history(e.getAttribute("from"), Integer.parseInt(e.getAttribute("page")), Integer.parseInt(e.getAttribute("size"))));
				}
			}
		} finally {
			if (name != null) {
				online.remove(name, out);
				agents.remove(name);
			}
			socket.close();
		}
	}

	private static void message(String from, String to, String body) {
		if (to.isEmpty()) {
			for (String agent : agents.keySet()) {
				if (!agent.equals(from)) {
					to = agent;
					break;
				}
			}
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("from", from);
		m.put("to", to);
		m.put("body", body);
		m.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		Servers.messages.add(m);
		PrintWriter out = online.get(to);
		if (out != null) {
			out.println("<message from=\"" + Backend.esc(from) + "\" to=\"" + Backend.esc(to) + "\" type=\"chat\"><body><![CDATA["
					+ body.replace("]]>", "]]]]><![CDATA[>") + "]]></body></message>");
		}
	}

	/** a page of the messages a customer sent or received */
	private static String history(String customer, int page, int size) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		synchronized (Servers.messages) {
			for (Map<String, String> m : Servers.messages) {
				if (m.get("from").equals(customer) || m.get("to").equals(customer)) mine.add(m);
			}
		}
		StringBuilder sb = new StringBuilder("<data>");
		for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
			Map<String, String> m = mine.get(i);
			sb.append("<message from=\"" + Backend.esc(m.get("from")) + "\" to=\"" + Backend.esc(m.get("to")) + "\" type=\"chat\" body=\""
					+ Backend.esc(m.get("body")) + "\" sendTime=\"" + m.get("sendTime") + "\"/>");
		}
		return sb.append("</data>").toString();
	}

	/** one line's element, null when the line is not XML */
	private static Element parse(String line) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(line))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private static void daemon(final Servers.Task task) {
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (Exception e) {
				// the connection or the server ended
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
