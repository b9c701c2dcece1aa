// Stand-in for the game platform's server (accounts, login, wallet, records, app configs).
// It answers the Tool's host names over https on 127.0.0.1:443,
// from its data file (stubs/platform/platform-data.txt) and what it is sent. Every wallet
// starts at 0: only a test's own call to credit() puts points in one.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {
	// the aes_key of every page, and the key of Encrypt.xorEncode
	static final String AES_KEY = "5a1c9e3b7d2f4a6e8b0c1d3e5f7a9b2c";
	static final String XOR_KEY = "sdk-test-xor-key";

	static class Account {
		String name, pwd, nickname, phone, kind, id;
		int balance;
		List<Map<String, Object>> charges = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> consumes = new ArrayList<Map<String, Object>>();
	}

	private static final SecureRandom random = new SecureRandom();
	private static boolean started;
	private static int nextId = 10001;
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, String[]> apps = new HashMap<String, String[]>();
	private static final Set<String> authCodes = new HashSet<String>();
	private static final Map<String, Account> codes = new HashMap<String, Account>();
	private static final Map<String, Account> sessions = new HashMap<String, Account>();

	public static synchronized void start() throws Exception {
		if (started)
			return;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("platform.data", "stubs/platform/platform-data.txt")))) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("account"))
				account(f[1], f[2], f[3].equals("-") ? "" : f[3], f[4].equals("-") ? "" : f[4], "account");
			else if (f[0].equals("app"))
				apps.put(f[1], new String[] { f[2], f[3] });
		}
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(System.getProperty("platform.keystore", "target/platform.jks")), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", PlatformServer::handle);
		https.start();
		started = true;
	}

	/** A test's own call: charges money into an account's wallet and logs the charge. */
	public static synchronized void credit(String name, int money) {
		Account a = accounts.get(name);
		a.balance += money;
		a.charges.add(row("time", now(), "money", String.valueOf(money), "to-point", String.valueOf(money), "payment", "test credit"));
	}

	private static Account account(String name, String pwd, String nickname, String phone, String kind) {
		Account a = new Account();
		a.name = name;
		a.pwd = pwd;
		a.nickname = nickname;
		a.phone = phone;
		a.kind = kind;
		a.id = String.valueOf(nextId++);
		accounts.put(name, a);
		return a;
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			boolean enc = path.endsWith(".jsonenc");
			Map<String, String> p = new HashMap<String, String>();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0)
					continue;
				String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), enc ? decrypt(value) : value);
			}
			String answer;
			synchronized (PlatformServer.class) {
				answer = json(answer(path.replaceAll("\\.json(enc)?$", ""), p));
			}
			byte[] out = (enc ? encrypt(answer) : answer).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static Map<String, Object> answer(String path, Map<String, String> p) throws Exception {
		if (path.equals("/games/google_get_app_configs")) {
			String[] app = apps.get(p.get("app-key"));
			if (app == null || !app[0].equals(p.get("package-name")))
				return fail(404, "Unknown app key.");
			return ok("hide-payment", app[1]);
		}
		if (path.equals("/portal/get_auth_code")) {
			String code = token();
			authCodes.add(code);
			return ok("auth-code", code);
		}
		if (path.equals("/MemberAuth/token.aspx")) {
			String plain = xor(new String(Base64.getMimeDecoder().decode(p.get("p")), StandardCharsets.ISO_8859_1));
			String[] f = plain.split("\\|", -1);
			Account a = f.length == 4 ? accounts.get(f[1]) : null;
			if (f.length != 4 || !f[3].equals("authorization") || !authCodes.remove(f[0]))
				return refuse("Invalid auth code.");
			if (a == null || !a.kind.equals("account") || !a.pwd.equals(f[2]))
				return refuse("Wrong account or password.");
			String code = token();
			codes.put(code, a);
			return ok("msgCode", "1", "code", code);
		}
		if (path.equals("/account/register_express")) {
			return ok("soc-user-id", account(token(), "", "", "", "quick").name);
		}
		if (path.equals("/account/login")) {
			String binding = p.get("binding"), user = p.get("user-id");
			Account a = null;
			if ("2".equals(binding))
				a = codes.remove(user);
			else if ("3".equals(binding) && accounts.containsKey(user) && accounts.get(user).kind.equals("quick"))
				a = accounts.get(user);
			else if ("1".equals(binding) && user != null && !"".equals(p.get("access-token")))
				a = accounts.containsKey("fb:" + user) ? accounts.get("fb:" + user) : account("fb:" + user, "", "", "", "facebook");
			if (a == null)
				return fail(401, "Login refused.");
			String session = token();
			sessions.put(session, a);
			return login(a, session);
		}
		Account a = sessions.get(p.get("session-key"));
		if (a == null || !a.id.equals(p.get("user-platform-id")))
			return fail(401, "Unknown session.");
		if (path.equals("/account/logout")) {
			sessions.remove(p.get("session-key"));
			return ok();
		}
		if (path.equals("/account/bind")) {
			String name = p.get("account"), pwd = p.get("password");
			if (!a.kind.equals("quick"))
				return fail(400, "Already bound.");
			if (name == null || name.equals("") || pwd == null || pwd.equals("") || accounts.containsKey(name))
				return fail(400, "Account name taken.");
			accounts.remove(a.name);
			a.name = name;
			a.pwd = pwd;
			a.kind = "account";
			accounts.put(name, a);
			return login(a, p.get("session-key"));
		}
		if (path.equals("/billing/query_wallet"))
			return ok("balance", String.valueOf(a.balance));
		if (path.equals("/account/get_user_profile"))
			return ok("nickname", a.nickname, "bind-mobile-phone", a.phone.equals("") ? "N" : "Y", "mobile-phone-number", a.phone);
		if (path.equals("/billing/query_charge_log"))
			return ok("logs", a.charges);
		if (path.equals("/billing/query_consume_log"))
			return ok("logs", a.consumes);
		if (path.equals("/billing/consume")) {
			int point = Integer.parseInt(p.get("point"));
			if (point <= 0 || point > a.balance)
				return fail(400, "Not enough points.");
			int before = a.balance;
			a.balance -= point;
			a.consumes.add(row("time", now(), "item-id", "wa-point", "item-amount", "1", "point", String.valueOf(point), "note", "[" + before + "]->[" + a.balance + "]"));
			return ok("balance", String.valueOf(a.balance));
		}
		return fail(404, "Unknown request.");
	}

	private static Map<String, Object> login(Account a, String session) {
		return ok("user-platform-id", a.id, "session-key", session, "bind-mobile-phone", a.phone.equals("") ? "N" : "Y");
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = row("result-code", "200", "result-message", "OK");
		m.putAll(row(kv));
		return m;
	}

	private static Map<String, Object> fail(int code, String message) {
		return row("result-code", String.valueOf(code), "result-message", message);
	}

	private static Map<String, Object> refuse(String message) {
		Map<String, Object> m = fail(401, message);
		m.putAll(row("msgCode", "0", "msg", message));
		return m;
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder s = new StringBuilder("{");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
				s.append(s.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return s.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder s = new StringBuilder("[");
			for (Object e : (List<Object>) o)
				s.append(s.length() > 1 ? "," : "").append(json(e));
			return s.append(']').toString();
		}
		return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String xor(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
			out.append((char) (s.charAt(i) ^ XOR_KEY.charAt(i % XOR_KEY.length())));
		return out.toString();
	}

	// com.veltefen.AES's format: the Base64 IV without its "==" (22 characters), then the Base64 text
	private static Cipher cipher(int mode, byte[] iv) throws Exception {
		byte[] key = new byte[AES_KEY.length() / 2];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) Integer.parseInt(AES_KEY.substring(2 * i, 2 * i + 2), 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c;
	}

	private static String encrypt(String text) throws Exception {
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		return Base64.getEncoder().encodeToString(iv).substring(0, 22)
				+ Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String decrypt(String text) throws Exception {
		byte[] iv = Base64.getMimeDecoder().decode(text.substring(0, 22) + "==");
		return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(Base64.getMimeDecoder().decode(text.substring(22))), StandardCharsets.UTF_8);
	}
}
