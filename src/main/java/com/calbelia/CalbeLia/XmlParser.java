/*
 * Parses an XML document from a file path or an input stream into a DOM tree held per instance,
 * then reads text and attributes out of it. Both constructors parse at once through a lazily built
 * DocumentBuilder. The builder is static, so every instance shares it. The parsed root serves
 * findNodes, which backs getresult and getAttr; getAttr in turn reads attributes through
 * getAttrByNode. getSubTagValue is static and works on any node, with or without a parsed
 * document.
 */
package com.calbelia.CalbeLia;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlParser {

	private String fileName;
	private InputStream inputstream;
	private Document doc; // Document element
	private Element root;
	/**
	 * Created on the first load and reused by every later parse in any instance.
	 */
	private static DocumentBuilder b;
	private static DocumentBuilderFactory f;

	// load the xml file according to the path
	public XmlParser(String fileName) {
		// A null path leaves doc and root unset. The IOException from load is printed, not
		// rethrown, so the object exists even after a failed parse.
		if (fileName != null) {
			this.fileName = fileName;
			try {
				load();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// load the xml file from the given stream
	public XmlParser(InputStream inputstream) {
		if (inputstream != null) {
			this.inputstream = inputstream;
			try {
				loadStream();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns all elements below the root with the given tag name.
	 */
	public ArrayList findNodes(String str) {
		NodeList n = root.getElementsByTagName(str);
		ArrayList nd = new ArrayList();
		for (int i = 0; i < n.getLength(); i++) {
			nd.add(i, n.item(i));
		}
		return nd;
	}

	public void loadStream() throws IOException {
		try {
			loadXMLParser();
			doc = b.parse(inputstream);
			root = doc.getDocumentElement();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not parsing worked, so a caller cannot reuse it
			// afterwards.
			inputstream.close();
		}
	}

	public void load() throws IOException {
		try {
			loadXMLParser();
			doc = b.parse(fileName);
			root = doc.getDocumentElement();
		} catch (org.xml.sax.SAXException SaxEx) {
			SaxEx.printStackTrace();
			// Each failure becomes an IOException whose text starts with the original message.
			throw new IOException(SaxEx.getMessage() + "XML file parse error:"
					+ SaxEx.getException());

		} catch (IOException IoEx) {
			IoEx.printStackTrace();
			throw new IOException(IoEx.getMessage() + "XML file parse error:");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage() + "XML file parse error:");
		}
	}

	private void loadXMLParser() throws IOException {
		// Only the first call builds the factory and builder; later calls go straight to parsing.
		if (b == null) {
			try {
				f = DocumentBuilderFactory.newInstance();
				// refuse external entities where the parser supports it
				try {
					// If the parser rejects either feature, the builder is still created with its
					// defaults.
					f.setFeature("http://xml.org/sax/features/external-general-entities", false);
					f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException ignored) {
					// feature not supported by this parser
				}
				b = f.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				throw new java.io.IOException("XML Parser load error:"
						+ ex.getLocalizedMessage());
			} catch (FactoryConfigurationError ConfErrEx) {
				throw new java.io.IOException("XML Parser load error:"
						+ ConfErrEx.getLocalizedMessage());
			} catch (Exception Ex) {
				throw new java.io.IOException("XML Parser load error:"
						+ Ex.getLocalizedMessage());
			}
		}
	}

	public static String getSubTagValue(Node node, String subTagName) {

		String returnString = "";
		Node returnNode = null;

		// Returns an empty string for a null node or name, and also when no direct child matches.
		if (node == null || subTagName == null) {
			return returnString;
		}

		NodeList xmlnode = node.getChildNodes();

		for (int innerLoop = 0; innerLoop < xmlnode.getLength(); innerLoop++) {
			Node childNode = xmlnode.item(innerLoop);

			if (childNode != null && childNode.getNodeName() != null
					&& childNode.getNodeName().equals(subTagName)) {
				// Only direct children are checked, and the first match with any content wins. For
				// <a><b>x</b></a> and name b, the result is x.
				returnNode = childNode.getFirstChild();
				if (returnNode != null) {
					returnString = returnNode.getNodeValue();
					break;
				}
			}
		}
		return returnString;
	}

	public String getresult(String aname) {
		/* get result of xml */
		ArrayList resultlist = null;
		String result = "";

		resultlist = findNodes(aname);

		if (resultlist != null && resultlist.size() > 0) {
			// Each match overwrites result, so the last one with content is returned: two <n>
			// elements holding 1 and 2 give 2.
			for (int i = 0; i < resultlist.size(); i++) {
				Node node = (Node) resultlist.get(i);
				if (node instanceof Element && node != null
						&& node.getNodeName() != null
						&& node.getNodeName().equals(aname)) {

					Node returnNode = node.getFirstChild();
					if (returnNode != null) {
						result = returnNode.getNodeValue();
					}
				}
			}
		}
		return result;

	}

	public String getAttrByNode(Node node, String aname, String name) {

		NodeList list = null;
		NamedNodeMap attrs = null;
		Node attr = null;
		list = node.getChildNodes();
		String result = "";

		// Scans only direct children. Each child named aname that has the attribute overwrites
		// result, so the last one wins, and an empty string means none had it.
		for (int innerLoop = 0; innerLoop < list.getLength(); innerLoop++) {

			Node childNode = list.item(innerLoop);

			if (childNode instanceof Element && childNode != null
					&& childNode.getNodeName() != null
					&& childNode.getNodeName().equals(aname)) {

				attrs = childNode.getAttributes();

				if (attrs != null && attrs.getLength() > 0) {
					attr = attrs.getNamedItem(name);
					if (attr != null) {
						result = attr.getNodeValue();
					}

				}

			}

		}
		return result;
	}

	public String[] getAttr(String aname, String name) {
		ArrayList resultlist = null;

		int len = 0;

		String[] result = {};
		resultlist = findNodes(aname);

		if (resultlist != null && resultlist.size() > 0) {

			// Three slots per matching element, in the order img, audio, text. Two matches give an
			// array of 6, with the second element's values at indexes 3 to 5.
			result = new String[resultlist.size() * 3];

			for (int i = 0; i < resultlist.size(); i++) {
				Node node = (Node) resultlist.get(i);

				if (node instanceof Element && node != null
						&& node.getNodeName() != null
						&& node.getNodeName().equals(aname)) {

					String img = getAttrByNode(node, "img", "src");
					String audio = getAttrByNode(node, "audio", "src");
					String text = getAttrByNode(node, "text", "src");

					// Missing attributes are stored as empty strings.
					if ("".equals(img) || img == null) {
						result[len++] = "";
					} else {
						result[len++] = img;
					}

					if ("".equals(audio) || audio == null) {
						result[len++] = "";
					} else {
						result[len++] = audio;
					}

					if ("".equals(text) || text == null) {
						result[len++] = "";
					} else {
						result[len++] = text;
					}
				}
			}

		}

		return result;

	}
}
