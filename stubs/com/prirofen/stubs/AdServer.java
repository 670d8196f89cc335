/*
 * Stand-in for the ad service, which is not rebuilt: plain Java on the JDK's HTTPS server with a
 * self-signed key for Util_Constant.NET_URL's host. It reads the form HttpsUtils posts. Its ads
 * are the image files in <root>/<space id>/: each is served as a zip holding the image, under
 * /ad/<space id>/<name>.zip. method=ad.get answers every space's ads, one array per space;
 * method=ad.put records the display report and answers all ads in one flat array. With no ad
 * at all, both answer status -1.
 */
package com.prirofen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AdServer {

	private final File root;
	private final int showTimeMax;
	private final int showTimeMin;
	private final HttpsServer server;
	private final AtomicInteger rid = new AtomicInteger();
	private final List<Map<String, String>> reports = new ArrayList<>();

	/**
	 * @param keyStore a JKS holding the key for the host name, with password as both passwords
	 */
	public AdServer(File root, int showTimeMax, int showTimeMin, File keyStore, String password, int port) throws Exception {
		this.root = root;
		this.showTimeMax = showTimeMax;
		this.showTimeMin = showTimeMin;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(UpdateServer.ssl(keyStore, password)));
		server.createContext("/api", this::api);
		server.createContext("/ad/", this::zip);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The display reports received, each the form fields of one ad.put. */
	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<>(reports);
	}

	private void api(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		StringBuilder spaces = new StringBuilder();
		StringBuilder all = new StringBuilder();
		for (File space : spaces()) {
			String ads = ads(space, host);
			spaces.append(spaces.length() == 0 ? "" : ",").append('[').append(ads).append(']');
			all.append(all.length() == 0 || ads.isEmpty() ? "" : ",").append(ads);
		}
		// With no ad at all the status is -1, which tells the client to clear its cache.
		String status = all.length() == 0 ? "-1" : "1";
		String json;
		if ("ad.get".equals(form.get("method"))) {
			json = "{\"status\":\"" + status + "\",\"rid\":\"" + rid.incrementAndGet() + "\",\"data\":[" + spaces + "]}";
		} else if ("ad.put".equals(form.get("method"))) {
			synchronized (this) {
				reports.add(form);
			}
			json = "{\"status\":\"" + status + "\",\"data\":[" + all + "]}";
		} else {
			json = "{\"status\":\"0\",\"error_no\":\"1002\",\"error_msg\":\"unknown method\"}";
		}
		UpdateServer.send(exchange, 200, json.getBytes("UTF-8"));
	}

	private void zip(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/ad/".length()).split("/");
		File image = path.length == 2 ? image(new File(root, path[0]), path[1].replaceAll("\\.zip$", "")) : null;
		UpdateServer.send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : zip(image));
	}

	private File[] spaces() {
		File[] spaces = root.listFiles(File::isDirectory);
		spaces = spaces == null ? new File[0] : spaces;
		Arrays.sort(spaces);
		return spaces;
	}

	private File[] images(File space) {
		File[] images = space.listFiles(File::isFile);
		images = images == null ? new File[0] : images;
		Arrays.sort(images);
		return images;
	}

	private File image(File space, String id) {
		for (File image : images(space)) {
			if (id(image).equals(id)) {
				return image;
			}
		}
		return null;
	}

	private static String id(File image) {
		return image.getName().replaceAll("\\.[^.]*$", "");
	}

	/** The space's ads as JSON objects separated by commas. */
	private String ads(File space, String host) throws IOException {
		long endtime = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
		StringBuilder ads = new StringBuilder();
		for (File image : images(space)) {
			ads.append(ads.length() == 0 ? "" : ",").append("{\"space_id\":\"").append(space.getName())
					.append("\",\"id\":\"").append(id(image)).append("\",\"a_t\":\"2\",\"a_d\":\"https://").append(host)
					.append("/ad/").append(space.getName()).append('/').append(id(image)).append(".zip\",\"show_time_max\":\"")
					.append(showTimeMax).append("\",\"show_time_min\":\"").append(showTimeMin).append("\",\"ad_endtime\":\"")
					.append(endtime).append("\",\"md5\":\"").append(UpdateServer.md5(zip(image))).append("\",\"a_c\":\"")
					.append(id(image)).append("\"}");
		}
		return ads.toString();
	}

	/** The image in a zip of its own; the same bytes each time, so its md5 holds. */
	private static byte[] zip(File image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ZipEntry entry = new ZipEntry(image.getName());
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(Files.readAllBytes(image.toPath()));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
