/*
 * Stand-in for the launcher's update server, which can't be had here: plain Java on the JDK's
 * HTTPS server, on 127.0.0.2 so that the ad server's stand-in keeps 127.0.0.1, with a
 * self-signed key for the host. It answers TuziLauncherService's
 * /apituzi/index/p/<name><channel>/v/<versionCode> from the APK files it holds in
 * <root>/<name><channel>/, each named <versionCode>_<versionName>.apk, and serves those files
 * under /files/. An asked version code may carry an SVN suffix, as in 62.1207; that part is
 * left out, since the APKs are named by version code alone.
 */
package com.prirofen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

	private final File root;
	private final HttpsServer server;

	/**
	 * @param keyStore a JKS holding the key for the host name, with password as both passwords
	 */
	public UpdateServer(File root, File keyStore, String password, int port) throws Exception {
		this.root = root;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.2", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl(keyStore, password)));
		server.createContext("/apituzi/index/p/", this::check);
		server.createContext("/files/", this::file);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** f is "1" with the newest file's details when it is newer than the version asked for. */
	private void check(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/apituzi/index/p/".length()).split("/v/");
		String name = path[0];
		int asked = path.length > 1 ? Integer.parseInt(path[1].split("\\.")[0]) : 0;
		File newest = null;
		int newestCode = -1;
		File[] files = new File(root, name).listFiles((dir, file) -> file.endsWith(".apk"));
		for (File apk : files == null ? new File[0] : files) {
			int code = Integer.parseInt(apk.getName().substring(0, apk.getName().indexOf('_')));
			if (code > newestCode) {
				newest = apk;
				newestCode = code;
			}
		}
		String json = "{\"f\":\"0\"}";
		if (newest != null && newestCode > asked) {
			String vname = newest.getName().substring(newest.getName().indexOf('_') + 1, newest.getName().length() - 4);
			String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + name + "/" + newest.getName();
			json = "{\"f\":\"1\",\"url\":\"" + url + "\",\"vname\":\"" + vname + "\",\"vcode\":\"" + newestCode
					+ "\",\"md5\":\"" + md5(Files.readAllBytes(newest.toPath())) + "\",\"desc\":\"" + name + " " + vname + "\"}";
		}
		send(exchange, 200, json.getBytes("UTF-8"));
	}

	private void file(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath().substring("/files/".length()));
		if (!file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	/** A server side TLS context with the key in the JKS. */
	public static SSLContext ssl(File keyStore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
