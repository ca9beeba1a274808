package com.taldavik.accapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP GET to the web shop. The address is http://serverWeb/folderWeb/?user=userWeb&pass=passWeb
 * followed by the caller's "&key=value" pairs, whose values are URL-encoded here. Callers run it
 * on a worker thread.
 */
public class GetUrlWeb {

	public GetUrlWeb() {
	}

	/**
	 * Returns the answer body as it came, or "" on any error.
	 */
	public String getURL(String params) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(getAddress() + encodeParams(params));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Global.addError("607", e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return "";
	}

	/**
	 * Setting.serverWeb may carry a scheme and a port ("http://127.0.0.1:8080"); without a scheme
	 * http is used. An empty folderWeb means the server root.
	 */
	private String getAddress() throws Exception {
		String address = Setting.serverWeb.trim();
		if (!address.toLowerCase().startsWith("http://") && !address.toLowerCase().startsWith("https://"))
			address = "http://" + address;
		while (address.endsWith("/"))
			address = address.substring(0, address.length() - 1);
		String folder = Setting.folderWeb.trim();
		while (folder.startsWith("/"))
			folder = folder.substring(1);
		while (folder.endsWith("/"))
			folder = folder.substring(0, folder.length() - 1);
		if (!folder.equals(""))
			address += "/" + folder;
		return address + "/?user=" + URLEncoder.encode(Setting.userWeb, "UTF-8") +
				"&pass=" + URLEncoder.encode(Setting.passWeb, "UTF-8");
	}

	/**
	 * "&name=Tea & cake&ord=1" keeps its "&key=" parts and encodes each value; a piece without
	 * "=" is taken as part of the value before it.
	 */
	private String encodeParams(String params) throws Exception {
		if (params == null)
			return "";
		String res = "";
		String value = null;
		String[] parts = params.split("&", -1);
		for (int i = 0; i < parts.length; i++) {
			int k = parts[i].indexOf("=");
			if (k > 0 && parts[i].substring(0, k).matches("[A-Za-z_0-9]+")) {
				if (value != null)
					res += URLEncoder.encode(value, "UTF-8");
				res += "&" + parts[i].substring(0, k + 1);
				value = parts[i].substring(k + 1);
			} else if (value != null) {
				value += "&" + parts[i];
			}
		}
		if (value != null)
			res += URLEncoder.encode(value, "UTF-8");
		return res;
	}

}
