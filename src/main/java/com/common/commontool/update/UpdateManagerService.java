/*
 * Runs on its own thread: fetches an XML document over HTTP, parses it with SAXParserXml, and
 * picks the first entry whose fileType is "apk", ignoring case, and whose packageName equals the
 * one given to the constructor. Results go to the registered listener on this worker thread, so
 * receivers must switch threads before touching UI. getApkInfo converts a chosen ApkData's string
 * fields into an ApkInfo.
 */
package com.common.commontool.update;

import android.content.Context;

import com.common.commontool.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class UpdateManagerService extends Thread {
	private static final String TAG = "UpdateManagerService";
	private SAXParserXmlResultListener mSaxParserXmlResultListener = null;
	private Context mContext = null;
	private String mDownloadUrl = null;
	private ApkData mApkData = null;
	private String mApkPackageName = null;
	
	public void setSAXParserXmlResultListener(SAXParserXmlResultListener saxParserXmlResultListener){
		mSaxParserXmlResultListener = saxParserXmlResultListener;
	}
	
	/**
	 * Called in a fixed order from run(): the matched entry or null, then always null for
	 * jarParserXmlResule, then the full list, which is sent only when it is non-empty.
	 */
	public static interface SAXParserXmlResultListener {
		public void saxParserXmlResult(ApkData apkResultData);
		public void jarParserXmlResule(ApkData apkResultData);
		public void saxParserXmlResultList(List<ApkData> list);
	}
	
	public UpdateManagerService(Context context, String downloadUrl, String apkPackageName) {
		super();
		mDownloadUrl = downloadUrl;
		mContext = context;
		mApkPackageName = apkPackageName;
	}

	@Override
	public void run() {
		SAXParserFactory fac = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which SAXParserXml compares against.
		fac.setNamespaceAware(true);
		SAXParserXml saxParserXml = new SAXParserXml();
		SAXParser sp = null;
		try {
			sp = fac.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			InputStream is = getInputStreamFormUrl(mDownloadUrl);
			// A null stream from a bad URL, a non-200 reply or an error skips parsing, leaving the
			// handler's list null.
			if(is != null){
				sp.parse(is, saxParserXml);
				is.close();
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<ApkData> list = saxParserXml.getAllParserDatas();
		// A null or empty list takes the else branch, which reports null twice and never calls
		// saxParserXmlResultList.
		if (list != null && list.size() > 0) {
			ApkData apkData = null;
			boolean have = false;
			// The loop stops at the first match. Entries with a null fileType, or with a null
			// configured package name, never match.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getFileType() != null
						&& list.get(i).getFileType().equalsIgnoreCase("apk")) {
					if (mApkPackageName != null
							&& mApkPackageName
									.equals(list.get(i).getPackageName())) {
						apkData = list.get(i);
						have = true;
						break;
					}
				}
			}
			// apkData is null whenever have is false, so this reset only restates that.
			if (!have) {
				apkData = null;
			}
			if (mSaxParserXmlResultListener != null) {
				mSaxParserXmlResultListener.saxParserXmlResult(apkData);
				mSaxParserXmlResultListener.jarParserXmlResule(null);
				mSaxParserXmlResultListener.saxParserXmlResultList(list);
			}
		} else {
			if (mSaxParserXmlResultListener != null) {
				mSaxParserXmlResultListener.saxParserXmlResult(null);
				mSaxParserXmlResultListener.jarParserXmlResule(null);
			}
		}
	}

	/**
	 * Returns null for a null, empty or literal "null" URL. Otherwise it waits up to 5000 ms to
	 * connect, returns the response stream only for HTTP 200, and turns any exception into null.
	 */
	private InputStream getInputStreamFormUrl(String url) {
		if(url != null && !url.equals("") && !url.equals("null")){
			URL myUrl = null;
			InputStream is = null;
			try {
				myUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myUrl
						.openConnection();
				if (conn != null) {
					conn.setConnectTimeout(5000);
					int responseCode = conn.getResponseCode();
					if (responseCode == 200) {
						is = conn.getInputStream();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				is = null;
			}
			return is;
		}else{
			return null;
		}
	}
	
	public ApkData getApkDatas(){
		return mApkData;
	}
	public void setApkDatas(ApkData apkData){
		 mApkData = apkData;
	}

	/**
	 * Returns null for null input.
	 */
	public ApkInfo getApkInfo(ApkData apkData){
		ApkInfo mApkInfo = null;
		if(apkData != null){
			mApkInfo = new ApkInfo();
			mApkInfo.setName(apkData.getName());
			mApkInfo.setPackageName(apkData.getPackageName());
			mApkInfo.setUpdateTime(apkData.getUpdateTime());
			// Long.valueOf and Integer.parseInt throw NumberFormatException when length or
			// versionCode is missing or not numeric. For example, "1024" and "5" become 1024L and
			// 5.
			mApkInfo.setLength(Long.valueOf(apkData.getLength()));
			mApkInfo.setVersionCode(Integer.parseInt(apkData.getVersionCode()));
			mApkInfo.setVersionName(apkData.getVersionName());
			mApkInfo.setDescription(apkData.getDescription());
			mApkInfo.setDownloadLink(apkData.getDownloadUrl());
			mApkInfo.setUpdateMode(apkData.getUpdateMode());
			mApkInfo.setRemind(apkData.getRemind());
			// An image URL that StringUtil.isNull rejects is stored as null rather than as its raw
			// text.
			if (!StringUtil.isNull(apkData.getImageUrl())) {
				mApkInfo.setImage(apkData.getImageUrl());
			}else{
				mApkInfo.setImage(null);
			}
			return mApkInfo;
		}else{
			return mApkInfo;
		}
	}

}
