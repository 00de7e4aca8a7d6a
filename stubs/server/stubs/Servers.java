package stubs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Starts the stand-ins once per JVM (Backend 127.0.0.1:18080, FtpStub 18021, ChatServer 18090)
 * and keeps what they received. Robolectric loads a test's classes again in its sandbox, so the
 * servers and these lists live in the JVM's own copy of this class: start() and kept() go there.
 */
public class Servers {

	// what the stand-ins received, newest last; read them with kept(name)
	static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	static final List<Map<String, String>> lookups = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	static final List<Map<String, String>> complaints = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	static final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	// the version the update reply gives, from stubs/data/version.properties; tests may change it
	static Map<String, String> version;
	private static boolean started;

	/** Starts the servers unless they run already; safe to call from every test. */
	public static void start() {
		try {
			Method m = own().getDeclaredMethod("startHere");
			m.setAccessible(true);
			m.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What the stand-ins keep: "requests" (every backend request's parameters with its "path"),
	 * "lookups" (info: imei, code, time, latitude, longitude, product), "complaints" (the saved
	 * complaints' fields, files, time), "messages" (chat: from, to, body, sendTime), each a
	 * List<Map<String, String>>, and "version" (the Map the update reply reads).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T kept(String name) {
		try {
			Field f = own().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	static synchronized void startHere() throws Exception {
		if (started) return;
		started = true;
		version = Backend.loadVersion();
		up(Backend::start);
		up(FtpStub::start);
		up(ChatServer::start);
	}

	interface Task {
		void run() throws Exception;
	}

	/** starts a server; an address in use means it runs already (in another class loader or process) */
	private static void up(Task server) throws Exception {
		try {
			server.run();
		} catch (Exception e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof BindException) return;
			}
			throw e;
		}
	}

	/** this class as the JVM's own class loader has it (itself outside a sandbox) */
	private static Class<?> own() {
		try {
			return Class.forName(Servers.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return Servers.class;
		}
	}
}
