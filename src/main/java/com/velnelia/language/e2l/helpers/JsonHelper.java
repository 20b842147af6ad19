package com.velnelia.language.e2l.helpers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsonHelper {

	/**
	 * Remove the attribute of the given html tag
	 * @param content html content
	 * @param htmlTagName name of the tag whose attribute is removed
	 * @param removeAttr name of the attribute to remove
	 * @return modified html string 
	 */
    public static String removeAttr(String content, String htmlTagName, String removeAttr) {
	    // Jsoup wraps fragments in html, head and body, so the result is a whole document even
	    // when content was a fragment.
	    Document doc = Jsoup.parse(content);
	    Elements es = doc.getElementsByTag(htmlTagName);
	    if (es != null && es.size() > 0) {
	    	for (Element e: es) {
	    		// Elements without the attribute are left unchanged.
	    		e.removeAttr(removeAttr);
	    	}
	    }
	    
    	return doc.html();
   }
    
    /**
     * check whether the given content contains the given html tag 
     * @param content html content
     * @param htmlTagName name of the tag to look for
     * @return true if the content contain the tag
     */
    public static boolean isContainTag(String content, String htmlTagName) {
	    // Matches by tag name only, whatever the element's attributes.
	    Document doc = Jsoup.parse(content);
	    Elements es = doc.getElementsByTag(htmlTagName);
	    if (es != null && es.size() > 0) {
	    	return true;
	    }
	    
    	return false;    	
    }
}
