package com.solvito.tiku.http;

import com.solvito.tiku.util.HttpUtil;

import java.io.IOException;

/** Reads one URL of the app's server. */
public class HttpDownload {

	private final String mUrl;

	public HttpDownload(String url) {
		mUrl = url;
	}

	/** The answer to a GET of the URL, as UTF-8 text. */
	public String getContent() throws IOException {
		return new String(HttpUtil.request(mUrl, null, null), "UTF-8");
	}
}
