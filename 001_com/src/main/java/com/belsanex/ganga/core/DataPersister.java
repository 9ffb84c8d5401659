/*
 * Keeps a small typed key-value store as an XML document on external storage, loaded once into an
 * in-memory DOM by a lazily created singleton. The constructor either parses the existing file or
 * builds an empty map root and writes it out at once. Getters find an element by its type tag and
 * name attribute and parse its text. Setters update or append such an element and then rewrite the
 * whole file, so every put costs a full serialization. Each value type has its own tag, so one key
 * can hold separate string and int entries.
 */
package com.belsanex.ganga.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataPersister {

	/**
	 * Resolved once when the class loads; the constructor reads this file and buildXmlFile
	 * overwrites it.
	 */
	private static final String DATA_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" +
			File.separator + "android" + File.separator + "ganga" + File.separator + "ganga_data.xml";

	private static final String ROOT_TAG_KEY = "map";
	private static final String STRING_TAG_KEY = "string";
	private static final String INT_TAG_KEY = "int";
	private static final String LONG_TAG_KEY = "long";
	private static final String FLOAT_TAG_KEY = "float";
	private static final String BOOL_TAG_KEY = "boolean";

	private static final String NAME_ATTR_KEY = "name";

	/**
	 * Volatile so that the double-checked locking in getDataPersister never hands out a half-built
	 * instance.
	 */
	private static volatile DataPersister sDataPersistenter;

	/**
	 * Holds all stored data in memory; after the constructor, reads never touch the file again.
	 */
	private Document mDocument;
	private Element mRootELement = null;

	private DataPersister() {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The data file lives on shared storage, so refuse DOCTYPE declarations (external entities)
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Parser does not support the feature; continue with defaults
		}
		factory.setExpandEntityReferences(false);
		try {
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				File dataFile = new File(DATA_FILE_PATH);
				// An existing file is used as it stands, and whatever its top element is becomes
				// the parent for new entries.
				if (dataFile.exists()) {
					mDocument = builder.parse(dataFile);
					mRootELement = mDocument.getDocumentElement();
				} else {
					File parentFolder = dataFile.getParentFile();
					if (!parentFolder.exists()) {
						// The folders are created first so that the following buildXmlFile can
						// open the data file for writing.
						parentFolder.mkdirs();
					}

					mDocument = builder.newDocument();
					mRootELement = mDocument.createElement(ROOT_TAG_KEY);
					mDocument.appendChild(mRootELement);
					// Writes the empty map at once, so the next start finds a file and takes the
					// parse branch.
					buildXmlFile();
				}
			} catch (DOMException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A file that cannot be read or parsed leaves an empty map, which the next put writes
			// over it.
			if (mRootELement == null) {
				mDocument = factory.newDocumentBuilder().newDocument();
				mRootELement = mDocument.createElement(ROOT_TAG_KEY);
				mDocument.appendChild(mRootELement);
			}
		} catch (ParserConfigurationException e) {
		}
	}

	public static DataPersister getDataPersister() {
		// The outer check skips locking once the instance exists; the inner check stops two racing
		// threads from each building one.
		if (sDataPersistenter == null) {
			synchronized (DataPersister.class) {
				if (sDataPersistenter == null) {
					sDataPersistenter = new DataPersister();
				}
			}
		}

		return sDataPersistenter;
	}

	/**
	 * Serializes the entire in-memory document over the data file, indented and in UTF-8. Failures
	 * are only logged, so the in-memory change made by the caller stays even when the file write
	 * fails.
	 */
	public void buildXmlFile() {
		TransformerFactory tfactory = TransformerFactory.newInstance();

		try {
			Transformer transformer = tfactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(mDocument);

			StreamResult result = new StreamResult(new File(DATA_FILE_PATH));
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {

			Log.i("ganga", "TransformerConfigurationException: " + e.getMessage());
			e.printStackTrace();
		} catch (TransformerException e) {

			Log.i("ganga", "TransformerException: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Walks every element with the given tag in document order and returns the first whose name
	 * attribute equals nodeName exactly, or null if none does. The cost grows with the number of
	 * entries of that type.
	 */
	private Element getElementByNodeName(String tagName, String nodeName) {
		NodeList nodeList = mDocument.getElementsByTagName(tagName);
		if (nodeList != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				String name = element.getAttribute(NAME_ATTR_KEY);
				if (name != null && name.equals(nodeName)) {
					return element;
				}
			}
		}

		return null;
	}

	public String getString(String key, String defaultValue) {
		Element element = getElementByNodeName(STRING_TAG_KEY, key);
		if (element != null) {
			return element.getTextContent();
		}

		return defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		Element element = getElementByNodeName(INT_TAG_KEY, key);
		if (element != null) {
			// The text is parsed on each read, so "42" gives 42; text that is not a number makes
			// valueOf throw NumberFormatException rather than return the default.
			return Integer.valueOf(element.getTextContent());
		}

		return defaultValue;
	}

	public long getLong(String key, long defaultValue) {
		Element element = getElementByNodeName(LONG_TAG_KEY, key);
		if (element != null) {
			return Long.valueOf(element.getTextContent());
		}

		return defaultValue;
	}

	public float getFloat(String key, float defaultValue) {
		Element element = getElementByNodeName(FLOAT_TAG_KEY, key);
		if (element != null) {
			return Float.valueOf(element.getTextContent());
		}

		return defaultValue;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Element element = getElementByNodeName(BOOL_TAG_KEY, key);
		if (element != null) {
			// Only the text "true", in any letter case, gives true; any other stored text gives
			// false, not the default.
			return Boolean.valueOf(element.getTextContent());
		}

		return defaultValue;
	}

	public boolean contains(String key) {
		// "*" matches elements of every type, so this is true if any typed entry has the name.
		// After putInt("level", 3), contains("level") is true, yet getString("level", "x") still
		// returns "x".
		NodeList nodeList = mDocument.getElementsByTagName("*");
		if (nodeList != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				String name = element.getAttribute(NAME_ATTR_KEY);
				if (name != null && name.equals(key)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Common writer for all the put methods: it updates the first matching element of that tag or
	 * appends a new one under the root, then rewrites the file. For example, putInt("level", 3)
	 * adds <int name="level">3</int>, and a null value is stored as the text "null".
	 */
	private void putString(String tagName, String nodeName, String value) {
		Element element = getElementByNodeName(tagName, nodeName);
		if (element != null) {
			element.setTextContent(String.valueOf(value));
		} else {
			element = mDocument.createElement(tagName);
			element.setAttribute(NAME_ATTR_KEY, nodeName);
			element.setTextContent(String.valueOf(value));
			mRootELement.appendChild(element);
		}

		buildXmlFile();

	}

	public void putString(String key, String value) {
		putString(STRING_TAG_KEY, key, value);
	}

	/**
	 * Numbers and booleans are stored as their String.valueOf text and parsed back by the matching
	 * getter.
	 */
	public void putInt(String key, int value) {
		putString(INT_TAG_KEY, key, String.valueOf(value));
	}
	
	public void putLong(String key, long value) {
		putString(LONG_TAG_KEY, key, String.valueOf(value));
	}
	
	public void putFloat(String key, float value) {
		putString(FLOAT_TAG_KEY, key, String.valueOf(value));
	}
	
	public void putBoolean(String key, boolean value) {
		putString(BOOL_TAG_KEY, key, String.valueOf(value));
	}
}
