/*
 * Builds OkHttpUtils GET and POST requests that already carry the app's common parameters, read
 * from the GalvaVexApp held in a static field. The static block sets the client's timeouts once,
 * when the class loads. Each method returns a builder, to which callers add their own parameters
 * before building and executing it. Instance and static variants add the same parameters, while
 * the NoToken variants leave out token and dbname. The logged parameter strings mask the token
 * with asterisks.
 */
package com.galvavex.assistant.http;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

public class HttpRequests {

	/**
	 * Created eagerly when the class loads. Static initializers run in declaration order, so this
	 * runs before app is read and before the timeout block.
	 */
	private static HttpRequests instance = new HttpRequests();
	/**
	 * The application instance is captured when this class loads. GalvaVexApp must already be set
	 * up before first use, or app is null here.
	 */
	private static GalvaVexApp app = GalvaVexApp.getInstance();

	private HttpRequests() {
	}

	/**
	 * Returns the single shared instance. Every method reads only static state, so any instance
	 * would behave the same.
	 */
	public static HttpRequests getInstance() {
		if (instance == null) {
			instance = new HttpRequests();
		}
		return instance ;
	}

	static {
		// These calls configure the client behind OkHttpUtils.getInstance(): 20 s to connect, and
		// 30 s each to read and write. They take effect only once this class has been loaded.
		OkHttpUtils.getInstance().setConnectTimeout(20, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setReadTimeout(30, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setWriteTimeout(30, TimeUnit.SECONDS);
	}


	public GetBuilder getRequest(String url) {
		LogUtils.logInfo("http", "==============http-request-url==============:" + url);
		// The token is shown as *** here, but dbname, version and device_token are logged in full.
		LogUtils.logInfo("http", "=======http-request-parameters==base===::::::" + "token=" + "***" + ";dbname=" + app.getDbName() + ";appid=android;version=" + app.getVersionName() + ";device_token=" + app.getDeviceId2());
		// token and dbname are read from app on each call, so a token set after login is used by
		// the next request. appid is always the literal "android".
		return OkHttpUtils.get().url(url).addParams("token", app.getToken())
				.addParams("dbname", app.getDbName())
				.addParams("appid", "android")
				.addParams("version", app.getVersionName())
				.addParams("device_token", app.getDeviceId2());
	}


	/**
	 * Adds the same parameters as getRequest but needs no instance. RequestExecutor builds its GET
	 * calls with this method.
	 */
	public static GetBuilder getRequestStatic(String url) {
		LogUtils.logInfo("http", "==============http-request-url==============:" + url);
		LogUtils.logInfo("http", "=======http-request-parameters==base===::::::" + "token=" + "***" + ";dbname=" + app.getDbName() + ";appid=android;version=" + app.getVersionName() + ";device_token=" + app.getDeviceId2());
		return OkHttpUtils.get().url(url).addParams("token", app.getToken())
				.addParams("dbname", app.getDbName())
				.addParams("appid", "android")
				.addParams("version", app.getVersionName())
				.addParams("device_token", app.getDeviceId2());
	}

	/**
	 * 不需要token
	 */
	public  GetBuilder getRequestNoToken(String url) {
		// Never reads app.getToken(), so it behaves the same whether or not a token is set. It
		// also logs nothing.
		return OkHttpUtils.get().url(url).addParams("appid", "android").addParams("version", app.getVersionName())
				.addParams("device_token", app.getDeviceId2());
	}

	/**
	 * 不需要token
	 */
	public static GetBuilder getRequestNoTokenStatic(String url) {
		return OkHttpUtils.get().url(url).addParams("appid", "android").addParams("version", app.getVersionName())
				.addParams("device_token", app.getDeviceId2());
	}

	
	public  PostFormBuilder postRequest(String url) {
		LogUtils.logInfo("http", "==============http-request-url==============:" + url);
		LogUtils.logInfo("http", "=======http-request-parameters==base===::::::" + "token=" + "***" + ";dbname=" + app.getDbName() + ";appid=android;version=" + app.getVersionName() + ";device_token=" + app.getDeviceId2());
		// Adds as form fields the same five parameters that the GET variants put in the query
		// string.
		return OkHttpUtils.post().url(url).addParams("token", app.getToken())
				.addParams("dbname", app.getDbName())
				.addParams("appid", "android")
				.addParams("version", app.getVersionName())
				.addParams("device_token", app.getDeviceId2());
	}

	/**
	 * Static twin of postRequest that RequestExecutor uses. Caller parameters are added to the
	 * returned builder after these five.
	 */
	public static PostFormBuilder postRequestStatic(String url) {
		LogUtils.logInfo("http", "==============http-request-url==============:" + url);
		LogUtils.logInfo("http", "=======http-request-parameters==base===::::::" + "token=" + "***" + ";dbname=" + app.getDbName() + ";appid=android;version=" + app.getVersionName() + ";device_token=" + app.getDeviceId2());
		return OkHttpUtils.post().url(url).addParams("token", app.getToken())
				.addParams("dbname", app.getDbName())
				.addParams("appid", "android")
				.addParams("version", app.getVersionName())
				.addParams("device_token", app.getDeviceId2());
	}

}
