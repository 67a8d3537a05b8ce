package com.JalroVik;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**********************************************************************
 * The <code>XmlParseUtils</code> class is a usefull class to manage the XmlParser
 **********************************************************************/
public final class XmlParseUtils {
	/****************************************************
	 * Function Name: readElementText Function purpose: Read the text
	 * content of the current element and move on to its end tag
	 ****************************************************/
	public static String readElementText(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Call only on a start tag, or nextText throws. An element with no text gives an empty
		// string.
		String result = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}
	/* Case-insensitive attribute lookup; returns "" when the name is empty or not found */
	public static String findAttributeValue(XmlPullParser parser,String attribute){
		if((attribute==null)||("".equals(attribute)))return "";
		// Off a start tag the attribute count is -1, so the loop is skipped and "" is returned.
		for (int iAtt=0,nbAtt=parser.getAttributeCount();iAtt<nbAtt;iAtt++){
			if (attribute.equalsIgnoreCase(parser.getAttributeName(iAtt))){
				// When names differ only in case, the first match wins.
				return parser.getAttributeValue(iAtt);
			}
		}
		return "";

	}
}
