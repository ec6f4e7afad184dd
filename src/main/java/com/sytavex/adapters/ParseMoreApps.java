/*
 * Downloads an XML document from PictureSwitcherActivity.moreUrl and turns it into a list of maps,
 * one per app. parsePlist drives the work: readPlistFromURL fetches the text, XMLfromString parses
 * it into a DOM document, and getElementValue takes the first text child of each element. Entries
 * are paired by position across the document-wide lists of name, description, URL and picture
 * elements.
 */
package com.sytavex.adapters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.sytavex.picrure.PictureSwitcherActivity;

public class ParseMoreApps {

	public ParseMoreApps() {
	}

	public String readPlistFromURL() {
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			// Lines are appended without their line breaks. On an I/O error whatever was read
			// before it is returned instead of an exception.
			br = new BufferedReader(new InputStreamReader(new URL(PictureSwitcherActivity.moreUrl).openStream()));
			
			String temp = "";
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public ArrayList<Map<String, Object>> parsePlist(){
		ArrayList<Map<String, Object>> appsItemModel = new ArrayList<Map<String, Object>>();
		
		
		String xml = readPlistFromURL();
		Document doc = XMLfromString(xml);
		
		if(doc!=null){
		
		            // getElementsByTagName searches the whole document, so entry i takes the i-th
		            // name, description, URL and picture wherever they sit in the tree.
		            NodeList nameArray = doc.getElementsByTagName("name");
		            NodeList descrArray = doc.getElementsByTagName("description");
		            NodeList urlArray = doc.getElementsByTagName("URL");
		            NodeList imArray = doc.getElementsByTagName("picture");
		            // The count comes from name elements only. When another list is shorter,
		            // item(i) gives null and getElementValue stores "" for it; for example, 3
		            // names and 2 pictures give a third map whose picture is "".
		            for (int i =0; i<nameArray.getLength(); i++) {

		                Map<String, Object> app = new HashMap<String, Object>();
		                
		                app.put("name", getElementValue(nameArray.item(i)));
                        app.put("description", getElementValue(descrArray.item(i)));
                        app.put("URL", getElementValue(urlArray.item(i)));
                        app.put("picture", getElementValue(imArray.item(i)));

		                
		                appsItemModel.add(app);
		            }
		        
		
		}else{
			// Null, not an empty list, tells the caller the XML could not be parsed.
			return null;
		}
		
		return appsItemModel;
			
	}
	
	/**
	 * Returns null on any configuration, structure or I/O failure, after printing the message to
	 * standard output.
	 */
	private Document XMLfromString(String xml){
		 
        Document doc = null;
         
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // the document comes from the network, so external entities are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the parser does not know these features
        }
        try {
 
            DocumentBuilder db = dbf.newDocumentBuilder();
             
            InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xml));
                doc = db.parse(is); 
 
            } catch (ParserConfigurationException e) {
                System.out.println("XML parse error: " + e.getMessage());
                return null;
            } catch (SAXException e) {
                System.out.println("Wrong XML file structure: " + e.getMessage());
                return null;
            } catch (IOException e) {
                    System.out.println("I/O exeption: " + e.getMessage());
                    return null;
            }
             
                return doc;
    }
	
	 /**
	  * Returns the value of the first direct text child, skipping child elements and other node
	  * types. A null element, an element without children or one with no text child gives "".
	  * Example: <name>Foo</name> gives "Foo".
	  */
	 private String getElementValue( Node elem ) {
	        Node kid;
	        if( elem != null){
	            if (elem.hasChildNodes()){
	                for( kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling() ){
	                    if( kid.getNodeType() == Node.TEXT_NODE  ){
	                        return kid.getNodeValue();
	                    }
	                }
	            }
	        }
	        return "";
	    }
      /**
       * Searches item's descendants for elements named str and returns the first match's text, or
       * "" when none exists.
       */
      private String getValue(Element item, String str) {       
        NodeList n = item.getElementsByTagName(str);       
        return this.getElementValue(n.item(0));
    }
}
