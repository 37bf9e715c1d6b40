/*
 * Stand-in for the pharmacy's server (drugtip.aspx), which can't be had here. An HTTPS server on
 * 127.0.0.1:443 that answers GET /drugtip.aspx?memberid=ID with that member's reminders, read from
 * a tab-separated data file (memberid, intervalday, usetime, drugname, drugdose), as the JSON list
 * that AlarmSetIntro.ResetDrugTip reads: drugname and drugdose URL-encoded as UTF-8; [] for a
 * member it doesn't know. Its key is the keystore that the build makes for m.pharmacy.example.
 *
 * By hand, as root after `mvn test-compile`:
 *   java stubs/server/pharmacy/DrugTipServer.java stubs/server/drugtips.tsv target/drugtip.p12 changeit
 */
package pharmacy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DrugTipServer {

	public static void main(String[] args) throws Exception {
		start(Path.of(args[0]), args[1], args[2]);
	}

	public static HttpsServer start(Path dataFile, String keystore, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			keyStore.load(in, password.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/drugtip.aspx", exchange -> answer(exchange, dataFile));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path dataFile) throws IOException {
		String memberid = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("memberid=")) {
				memberid = URLDecoder.decode(pair.substring("memberid=".length()), StandardCharsets.UTF_8);
			}
		}
		StringBuilder json = new StringBuilder("[");
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (line.startsWith("#") || fields.length != 5 || !fields[0].equals(memberid)) {
				continue;
			}
			if (json.length() > 1) {
				json.append(',');
			}
			json.append("{\"intervalday\":").append(Integer.parseInt(fields[1]))
					.append(",\"usetime\":\"").append(fields[2])
					.append("\",\"drugname\":\"").append(URLEncoder.encode(fields[3], StandardCharsets.UTF_8))
					.append("\",\"drugdose\":\"").append(URLEncoder.encode(fields[4], StandardCharsets.UTF_8))
					.append("\"}");
		}
		byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
