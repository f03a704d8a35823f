/*
 * Wraps Apache HttpClient for GET and POST calls, with one timeout that defaults to 30000 ms and
 * is used both for connecting and for reading. Each execute method builds a fresh
 * DefaultHttpClient and stores it in the shared httpClient field. The getContent and getStatusCode
 * methods call them, read the response, then shut that client's connection manager down and clear
 * the field. Failures are logged and turned into null content or a -1 status rather than thrown,
 * and the field holds only the latest request's client.
 */
package net.bradavo.show.util;

import com.adsmogo.offers.util.MogoOffersUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * @Description: 网络数据发送与请求Helper类
 * 
 */
public class AdsMogoNetWorkHelper {

	/**
	 * Client of the most recent execute call; it stays open until a getContent or getStatusCode
	 * method shuts it down and sets it to null.
	 */
	private HttpClient httpClient;

	// 请求超时时间
	private int timeOut = 30000;

	/**
	 * @Description: 默认超时时间
	 */
	public AdsMogoNetWorkHelper() {
	}

	/**
	 * @Description: 自定义超时时间
	 * @param timeOut
	 *            请求超时时间
	 */
	public AdsMogoNetWorkHelper(int timeOut) {
		// Used in milliseconds as both the connect timeout and the socket read timeout for every
		// later request.
		this.timeOut = timeOut;
	}

	/**
	 * @Description: 执行Get请求
	 * @param httpGet
	 * @return HttpResponse
	 */
	public HttpResponse executeGetType(HttpGet httpGet) {
		HttpResponse response = null;
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters,
				timeOut);

		// A new client per call means each request gets the timeouts set just above.
		httpClient = new DefaultHttpClient(httpParameters);

		try {
			// Any exception, including a timeout, is logged with the URI and leaves response null
			// for the caller to check.
			response = httpClient.execute(httpGet);

		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO,
					"AdsMogoNetWorkHelper executeGetType url="
							+ httpGet.getURI() + ":" + e.getMessage());
		}
		return response;
	}

	/**
	 * @Description: 执行Post请求
	 * @param httpPost
	 * @return HttpResponse
	 */
	public HttpResponse executePostType(HttpPost httpPost) {
		HttpResponse response = null;
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters,
				timeOut);

		httpClient = new DefaultHttpClient(httpParameters);

		try {
			// Same flow as the GET path: exceptions are logged and a null response is returned.
			response = httpClient.execute(httpPost);

		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO,
					"Exception in ExecuteGetType", e);
		}
		return response;
	}

	/**
	 * @Description: 以get形式发送数据并返回响应数据
	 * @param url
	 *            请求Url
	 * @return String 字符格式的返回数据
	 */
	public String getContentByGetType(String url) {
		HttpGet request = new HttpGet(url);
		return getContentByGetType(request);
	}

	/**
	 * @Description: 以get形式发送数据并返回响应数据
	 * @param url
	 *            请求Url
	 * @param headerMap
	 *            添加到请求头的map
	 * @return String 字符格式的返回数据
	 */
	public String getContentByGetType(String url, HashMap headerMap) {
		HttpGet request = new HttpGet(url);
		if (headerMap != null && headerMap.size() > 0) {
			// Header values are cast to String, so the map must hold String keys and values.
			Set<String> keys = (Set<String>) headerMap.keySet();
			for (String key : keys) {
				request.addHeader(key, (String) headerMap.get(key));
			}
		}
		return getContentByGetType(request);
	}

	/**
	 * @Description: 以get形式发送数据并返回响应数据
	 * @param httpGet
	 *            请求HttpGet
	 * @return String 字符格式的返回数据
	 */
	public String getContentByGetType(HttpGet httpGet) {
		String content;
		try {
			HttpResponse response = executeGetType(httpGet);
			// Only status 200 yields a body, decoded as UTF-8; any other status or a failed
			// request returns null.
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				L.i(MogoOffersUtil.ADSMOGO,
						"HttpGet StatusCode is  200 ");
				content = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				content = null;
				L.e(MogoOffersUtil.ADSMOGO,
						"HttpGet StatusCode is not 200 ");
			}
		} catch (Exception e) {
			content = null;
			L.e(MogoOffersUtil.ADSMOGO,
					"Exception in getContentByGetType " + e.getMessage());
		}
		// Shutdown runs on success and failure alike because it sits after the try, and it
		// releases the client created by executeGetType.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		return content;
	}

	/**
	 * @Description: 以Post形式发送数据并返回响应数据
	 * @param url
	 *            请求Url
	 * @return String 字符格式的返回数据
	 */
	public String getContentByPostType(String url) {
		// Posts an empty body with no extra headers.
		return getContentByPostType(url, "", null);
	}

	/**
	 * @Description: 以Post形式发送数据并返回响应数据
	 * @param url
	 *            请求Url
	 * @param requestJson
	 *            请求参数
	 * @param headerMap
	 *            添加到头部的参数
	 * @return String 字符格式的返回数据
	 */
	public String getContentByPostType(String url, final String requestJson,
			HashMap headerMap) {
		HttpPost httpPost = new HttpPost(url);
		if (headerMap != null && headerMap.size() > 0) {
			Set<String> keys = (Set<String>) headerMap.keySet();
			for (String key : keys) {
				httpPost
						.addHeader(key, (String) headerMap.get(key));
			}
		}
		// The body is written only when the request is sent, encoded as UTF-8; requestJson is
		// final so the anonymous producer can read it.
		ContentProducer jsonProducer = new ContentProducer() {

			public void writeTo(OutputStream out) throws IOException {
				Writer writer = new OutputStreamWriter(out, "UTF-8");
				writer.write(requestJson);
				writer.flush();
				writer.close();
			}
		};
		httpPost.setEntity(new EntityTemplate(jsonProducer));
		return getContentByPostType(httpPost);
	}

	/**
	 * @Description: 以Post形式发送数据并返回响应数据
	 * @param httpPost
	 *            请求HttpPost
	 * @return String 字符格式的返回数据
	 */
	public String getContentByPostType(HttpPost httpPost) {
		String content;
		try {
			HttpResponse response = executePostType(httpPost);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				L.i(MogoOffersUtil.ADSMOGO,
						"HttpPost StatusCode is  200 ");
				content = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				content = null;
				L.i(MogoOffersUtil.ADSMOGO,
						"HttpPost StatusCode is not 200 ");
			}
		} catch (Exception e) {
			content = null;
			L.i(MogoOffersUtil.ADSMOGO,
					"Exception in getContentByPostType(HttpPost httpPost) " + e);
		}
		// Same shutdown after the try as the GET variant, so the connection manager is released
		// whether the post succeeded or not.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		return content;
	}

	/**
	 * @Description: 获取HttpGet对象
	 * @param urlString
	 *            请求url
	 * @param nvpList
	 *            拼接到url后面的参数
	 * @param encodingString
	 *            请求的编码方式
	 * @return HttpGet
	 */
	public HttpGet getHttpGet(String urlString, List nvpList,
			String encodingString) {
		HttpGet httpGet = null;
		// A null URL or parameter list returns null instead of a request, and callers must check
		// for that.
		if (urlString == null || nvpList == null) {
			return null;
		}
		String paramString = URLEncodedUtils.format(nvpList, encodingString);
		// Example: base "list" with pairs a=1 and b=2 becomes "list?a=1&b=2", and "list?" also
		// becomes "list?a=1&b=2", with no doubled question mark.
		if (urlString.endsWith("?")) {
			urlString = urlString + paramString;
		} else {
			urlString = urlString + "?" + paramString;
		}
		httpGet = new HttpGet(urlString);
		return httpGet;
	}

	/**
	 * @Description: 获取HttpPost对象
	 * @param urlString
	 *            请求url
	 * @param nvpList
	 *            拼接的参数
	 * @return HttpPost
	 */
	public HttpPost getHttpPost(String urlString, List nvpList)
			throws UnsupportedEncodingException {
		HttpPost httpPost = null;
		if (urlString == null || nvpList == null) {
			return null;
		}
		// The pairs are sent as a form-encoded body using UrlEncodedFormEntity's default charset,
		// not appended to the URL.
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvpList);
		httpPost = new HttpPost(urlString);
		httpPost.setEntity(formEntity);
		return httpPost;
	}

	/**
	 * @Description: Get请求状态码
	 * @param url
	 *            请求url
	 * @return int 状态码
	 */
	public int getStatusCodeByGetType(String url) {
		HttpGet request = new HttpGet(url);
		return getStatusCodeByGetType(request);
	}

	/**
	 * @Description: Get请求状态码
	 * @param url
	 *            请求url
	 * @param headerMap
	 *            请求Header map参数
	 * @return int 状态码
	 */
	public int getStatusCodeByGetType(String url, HashMap headerMap) {
		HttpGet request = new HttpGet(url);
		if (headerMap != null && headerMap.size() > 0) {
			Set<String> keys = (Set<String>) headerMap.keySet();
			for (String key : keys) {
				request.addHeader(key, (String) headerMap.get(key));
			}
		}
		return getStatusCodeByGetType(request);
	}

	/**
	 * @Description: Get请求状态码
	 * @param httpGet
	 * @return int 状态码
	 */
	public int getStatusCodeByGetType(HttpGet httpGet) {
		// -1 marks that no response arrived, for example after a timeout; any received status,
		// including errors such as 404, is returned as is.
		int statusCode = -1;
		HttpResponse response = executeGetType(httpGet);
		if (response != null) {
			statusCode = response.getStatusLine().getStatusCode();
		}
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		return statusCode;

	}
}
