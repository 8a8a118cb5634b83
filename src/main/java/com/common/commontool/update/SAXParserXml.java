/*
 * Collects update entries from an XML document with SAX. Each "file" element becomes one ApkData,
 * and the text of each child element goes to the setter chosen by the child's local name. Text is
 * buffered between start and end tags, and the list is read with getAllParserDatas after parsing.
 */
package com.common.commontool.update;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParserXml extends DefaultHandler {

	private List<ApkData> mApkDataList = null;
	private ApkData mApkData = null;
	private String mElementName = null;
	private StringBuilder sb = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The list is created only when a document starts, so it stays null if parsing never
		// began.
		mApkDataList = new ArrayList<ApkData>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Clearing the buffer at each start tag keeps text from the previous element out of this
		// one.
		sb.setLength(0);
		if ("file".equals(localName)) {
			mApkData = new ApkData();
		}
		mElementName = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// A "name" or other field element outside a "file" element would reach a setter on a null
		// mApkData.
		String value = sb.toString();
		if (mElementName != null) {
			if ("name".equals(mElementName)) {
				mApkData.setName(value);
			} else if ("packageName".equals(mElementName)) {
				mApkData.setPackageName(value);
			} else if ("fileType".equals(mElementName)) {
				mApkData.setFileType(value);
			} else if ("length".equals(mElementName)) {
				mApkData.setLength(value);
			} else if ("versionCode".equals(mElementName)) {
				mApkData.setVersionCode(value);
			} else if ("versionName".equals(mElementName)) {
				mApkData.setVersionName(value);
			} else if ("md5Sum".equals(mElementName)) {
				mApkData.setMd5Sum(value);
			} else if ("imageUrl".equals(mElementName)) {
				mApkData.setImageUrl(value);
			} else if ("updateTime".equals(mElementName)) {
				mApkData.setUpdateTime(value);
			} else if ("downloadUrl".equals(mElementName)) {
				mApkData.setDownloadUrl(value);
			} else if ("description".equals(mElementName)) {
				mApkData.setDescription(value);
			} else if ("remind".equals(mElementName)) {
				mApkData.setRemind(value);
			} else if ("updateMode".equals(mElementName)) {
				mApkData.setUpdateMode(value);
			} 
		}
		// Closing "file" stores the finished entry. By now mElementName was cleared by the child's
		// end tag, so no setter reruns with the leftover buffer text.
		if ("file".equals(localName)) {
			mApkDataList.add(mApkData);
			mApkData = null;
		}
		// Resetting here keeps a parent's end tag from repeating its last child's setter.
		mElementName = null;
	}

	/**
	 * Returns the same list the parser filled, or null if no document was parsed.
	 */
	public List<ApkData> getAllParserDatas() {
		return mApkDataList;
	}

}
