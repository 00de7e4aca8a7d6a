package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stands in for the app's backend (URL_request and URL_update of config.properties): home,
 * homeCheckUpdate, info, history, complaint, config/uploadUrl.txt, complaintConfig (the DES
 * configUrl), update, product and company pages, and every file under stubs/data.
 */
public class Backend implements HttpHandler {

	static final int PORT = 18080;
	static final String URL = "http://127.0.0.1:" + PORT + "/";
	static final File DATA = new File("stubs/data");
	// the key ComplainActivity passes to DESHelper.decode
	static final String DES_KEY = "DES_KEY_PLACEHOLDER";
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	static void start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new Backend());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = params(ex);
			p.put("path", path);
			Servers.requests.add(p);
			String type = "text/xml; charset=utf-8", html = "text/html; charset=utf-8";
			String reply;
			switch (path) {
			case "home": reply = home(); break;
			case "homeCheckUpdate": reply = XML + "<root><state>0</state><versionId>" + lines("home.txt", "versionId").get(0) + "</versionId></root>"; break;
			case "info": reply = info(p); break;
			case "history": reply = history(p.get("imei")); type = html; break;
			case "complaint":
				if ("save".equals(p.get("opt"))) {
					reply = save(p.get("para"));
				} else {
					reply = complaints(p.get("imei"));
					type = html;
				}
				break;
			case "config/uploadUrl.txt": reply = config(); type = "text/plain; charset=utf-8"; break;
			case "complaintConfig": reply = des(config()); type = "text/plain"; break;
			case "update": reply = version(); break;
			case "product": reply = productPage(p.get("code")); type = html; break;
			case "company": reply = companyPage(p.get("orgid")); type = html; break;
			default: file(ex, new File(DATA, path)); return;
			}
			send(ex, 200, type, reply.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 首页: state 0, versionId, one adUrl per banner, one item per grid cell */
	private String home() throws IOException {
		StringBuilder sb = new StringBuilder(XML + "<root><state>0</state><message></message><versionId>"
				+ lines("home.txt", "versionId").get(0) + "</versionId>");
		for (String ad : lines("home.txt", "ad")) {
			String[] f = ad.split("\\|");
			sb.append("<adUrl adUrl=\"" + esc(url(f[0])) + "\" src=\"" + esc(url(f[1])) + "\"/>");
		}
		for (String item : lines("home.txt", "item")) {
			String[] f = item.split("\\|");
			sb.append("<item photoUrl=\"" + esc(url(f[1])) + "\" pageUrl=\"" + esc(url(f[2])) + "\" name=\"" + esc(f[0]) + "\"/>");
		}
		return sb.append("</root>").toString();
	}

	/** 扫码查询: looks the code up in products.txt and records the lookup for the imei */
	private String info(Map<String, String> p) throws IOException {
		String code = p.get("code");
		String[] f = product(code);
		Map<String, String> lookup = new LinkedHashMap<String, String>();
		lookup.put("imei", p.get("imei"));
		lookup.put("code", code);
		lookup.put("time", now());
		lookup.put("latitude", p.get("latitude"));
		lookup.put("longitude", p.get("longitude"));
		lookup.put("product", f == null ? "" : f[7]);
		int count = 0;
		String first = lookup.get("time");
		synchronized (Servers.lookups) {
			for (Map<String, String> l : Servers.lookups) {
				if (Objects.equals(l.get("code"), code)) {
					if (count++ == 0) first = l.get("time");
				}
			}
			Servers.lookups.add(lookup);
		}
		if (f == null) {
			return XML + "<root><state>1</state><message>无该码信息</message></root>";
		}
		String company = url("company?orgid=" + f[4]);
		String result = count == 0 ? "<isNormal>0</isNormal><productResultMsg>您所鉴别的产品码状态正常!</productResultMsg>"
				: "<isNormal>1</isNormal><productResultMsg>该码已被查询" + (count + 1) + "次，首次查询时间：" + first + "，谨防假冒!</productResultMsg>";
		StringBuilder sb = new StringBuilder(XML + "<root><state>0</state><message></message><para>");
		sb.append("<type><codeType>" + f[1] + "</codeType><url>" + esc(url(f[2])) + "</url></type>");
		sb.append("<themeCode>" + f[3] + "</themeCode>");
		sb.append("<company><isShow>0</isShow><photoUrl>" + esc(url(f[9])) + "</photoUrl><companyMsg>" + esc(f[5])
				+ "</companyMsg><companyUrl>" + esc(company) + "</companyUrl></company>");
		sb.append("<product><isShow>0</isShow><photoUrl>" + esc(url(f[9])) + "</photoUrl><productMsg>" + esc(f[7])
				+ "</productMsg><productUrl>" + esc(url("product?code=" + code)) + "</productUrl><overdueMsg></overdueMsg></product>");
		sb.append("<productResult><isShow>0</isShow>" + result + "</productResult>");
		sb.append("<items><item><itemName color='red'>防伪查询</itemName><itemMsg color='blue'>点击查看扫码历史...</itemMsg><itemUrl>"
				+ esc(url("history?opt=getScanslist&system=android&imei=" + p.get("imei"))) + "</itemUrl></item>");
		sb.append("<item><itemName color=''>生产批次</itemName><itemMsg color=''>批次号 " + esc(f[8]) + "</itemMsg><itemUrl>"
				+ esc(url("product?code=" + code)) + "</itemUrl></item></items>");
		sb.append("<qualified><isShow>0</isShow><qualifiedMsg>点击查看企业资质</qualifiedMsg><qualifiedUrl>" + esc(company) + "</qualifiedUrl></qualified>");
		sb.append("<ad><isShow>0</isShow><photoUrl>" + esc(url("img/ad1.png")) + "</photoUrl><adMsg>" + esc(f[5]) + "</adMsg><adUrl>"
				+ esc(company) + "</adUrl></ad>");
		sb.append("<complain><isShow>0</isShow><data><orgid>" + f[4] + "</orgid><productid>" + f[6] + "</productid><productName>"
				+ esc(f[7]) + "</productName><code>" + esc(code) + "</code><batchNo>" + esc(f[8]) + "</batchNo><orgName>" + esc(f[5])
				+ "</orgName><configUrl>" + url("complaintConfig") + "</configUrl>");
		for (String field : new String[] { "complainAddress", "complainTel" }) {
			sb.append("<" + field + " display='" + (f[10].contains(field) ? "none" : "block") + "'/>");
		}
		for (String field : new String[] { "complainType", "complainObject" }) {
			sb.append("<" + field + ">");
			for (Map.Entry<String, String> o : options(field).entrySet()) {
				sb.append("<option value='" + o.getKey() + "'>" + esc(o.getValue()) + "</option>");
			}
			sb.append("</" + field + ">");
		}
		return sb.append("</data></complain></para></root>").toString();
	}

	/** 投诉提交: the complaint XML ComplainActivity posts as para; kept when complete and its files are on the FTP stand-in */
	private String save(String para) throws IOException {
		Map<String, String> c = new LinkedHashMap<String, String>();
		List<String> files = new ArrayList<String>();
		try {
			Element data = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(para))).getElementsByTagName("data").item(0);
			for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) continue;
				c.put(n.getNodeName(), n.getTextContent().trim());
				Node option = ((Element) n).getElementsByTagName("option").item(0);
				if (option != null) c.put(n.getNodeName() + "Value", ((Element) option).getAttribute("value"));
			}
			for (int i = 0; i < data.getElementsByTagName("url").getLength(); i++) {
				files.add(data.getElementsByTagName("url").item(i).getTextContent().trim());
			}
		} catch (Exception e) {
			return state("0004", "投诉数据格式错误");
		}
		c.remove("complainFile");
		c.put("files", String.join(",", files));
		if (blank(c.get("complainContent")) || blank(c.get("complainTypeValue")) || blank(c.get("imei"))) {
			return state("0002", "投诉内容不完整");
		}
		for (String name : files) {
			if (!new File(FtpStub.uploads(), name).isFile()) return state("0003", "附件未上传：" + name);
		}
		c.put("time", now());
		Servers.complaints.add(c);
		return state("0001", "投诉成功");
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	private static String state(String state, String message) {
		return XML + "<root><state>" + state + "</state><message>" + message + "</message></root>";
	}

	/** 投诉记录 page of an imei */
	private String complaints(String imei) {
		List<String> rows = new ArrayList<String>();
		synchronized (Servers.complaints) {
			for (Map<String, String> c : Servers.complaints) {
				if (Objects.equals(c.get("imei"), imei)) {
					rows.add(c.get("time") + " " + c.get("productName") + " [" + c.get("complainType") + "] " + c.get("complainContent")
							+ (c.get("files").isEmpty() ? "" : " (附件" + c.get("files").split(",").length + "个)"));
				}
			}
		}
		return page("投诉记录", rows, "暂无投诉记录");
	}

	/** 扫码历史 page of an imei */
	private String history(String imei) {
		List<String> rows = new ArrayList<String>();
		synchronized (Servers.lookups) {
			for (Map<String, String> l : Servers.lookups) {
				if (Objects.equals(l.get("imei"), imei)) {
					rows.add(l.get("time") + " " + l.get("code") + " " + (l.get("product").isEmpty() ? "无该码信息" : l.get("product")));
				}
			}
		}
		return page("扫码历史", rows, "暂无扫码记录");
	}

	private String productPage(String code) throws IOException {
		String[] f = product(code);
		if (f == null) return page("无该码信息", new ArrayList<String>(), "无该码信息");
		List<String> rows = new ArrayList<String>();
		rows.add("产品码：" + code);
		rows.add("生产企业：" + f[5]);
		rows.add("批次号：" + f[8]);
		return page(f[7], rows, "");
	}

	private String companyPage(String orgid) throws IOException {
		List<String> rows = new ArrayList<String>();
		String name = "企业信息";
		for (String line : lines("products.txt", null)) {
			String[] f = line.split("\\|");
			if (f[4].equals(orgid)) {
				name = f[5];
				rows.add("产品：" + f[7] + " (" + f[0] + ")");
			}
		}
		return page(name, rows, "暂无企业信息");
	}

	/** a small HTML page: the title, then one line per row (or the empty text) */
	private static String page(String title, List<String> rows, String empty) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3><ul>");
		for (String row : rows) {
			sb.append("<li>" + esc(row) + "</li>");
		}
		if (rows.isEmpty()) sb.append("<li>" + esc(empty) + "</li>");
		return sb.append("</ul></body></html>").toString();
	}

	/** config/uploadUrl.txt: the chat and FTP stand-ins' addresses, read by FtpUtil.ReadUrl */
	static String config() {
		return "imServerHost=127.0.0.1\nimServerPort=" + ChatServer.PORT + "\nuploadHostName=127.0.0.1\nuploadPort=" + FtpStub.PORT
				+ "\nuploadUserName=" + FtpStub.USER + "\nuploadPassword=" + FtpStub.PASSWORD + "\nuploadPath=" + FtpStub.PATH
				+ "\ncomplainUrl=" + URL + "complaint?opt=save\n";
	}

	/** Base64 of DES/ECB/PKCS5Padding with the key string's bytes, as DESHelper.decode reads it */
	static String des(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** 软件版本 (URL_update): from version.properties, as Servers.version holds it */
	private String version() {
		StringBuilder sb = new StringBuilder(XML + "<root>");
		for (String tag : new String[] { "state", "info", "verId", "version", "force", "url" }) {
			String v = Servers.version.get(tag);
			sb.append("<" + tag + ">" + esc(tag.equals("url") ? url(v) : v) + "</" + tag + ">");
		}
		return sb.append("</root>").toString();
	}

	static Map<String, String> loadVersion() throws IOException {
		Properties prop = new Properties();
		prop.load(Files.newBufferedReader(new File(DATA, "version.properties").toPath()));
		Map<String, String> map = new HashMap<String, String>();
		for (String name : prop.stringPropertyNames()) {
			map.put(name, prop.getProperty(name));
		}
		return map;
	}

	/** the products.txt fields of a code, null when it is not there */
	private static String[] product(String code) throws IOException {
		for (String line : lines("products.txt", null)) {
			String[] f = line.split("\\|");
			if (f[0].equals(code)) {
				for (int i = 0; i < f.length; i++) {
					if (f[i].equals("-")) f[i] = "";
				}
				return f;
			}
		}
		return null;
	}

	/** value:name pairs of a complain.txt line */
	private static Map<String, String> options(String key) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String o : lines("complain.txt", key).get(0).split(",")) {
			map.put(o.substring(0, o.indexOf(':')), o.substring(o.indexOf(':') + 1));
		}
		return map;
	}

	/** the lines of a data file without comments; with a key, the values of its key=value lines */
	private static List<String> lines(String file, String key) throws IOException {
		List<String> list = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(DATA, file).toPath())) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (key == null) list.add(line);
			else if (line.startsWith(key + "=")) list.add(line.substring(key.length() + 1));
		}
		return list;
	}

	/** a data path made absolute on this server */
	private static String url(String s) {
		return s.isEmpty() || s.contains("://") ? s : URL + s;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(new Date());
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** query and form parameters together */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private static void file(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes());
			return;
		}
		String type = f.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(f.getName());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
