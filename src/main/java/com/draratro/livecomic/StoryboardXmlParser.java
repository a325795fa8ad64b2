/*
 * Turns a storyboard XML string into a Storyboard object by walking XmlPullParser events. Once a
 * storyboard start tag is found, its version attributes are read, and then each resources,
 * transition_types or timeline section builds a matching container. Each recognised child tag in a
 * section becomes one object filled from its attributes. The container is handed to the storyboard
 * when the section's end tag or the document end is reached. Unrecognised tags and attributes are
 * passed over, and any I/O, XML or number-format error yields null instead of a partial result.
 */
package com.draratro.livecomic;

import android.util.Log;
import android.util.Xml;

import com.draratro.digestmeta.DigestResources;
import com.draratro.digestmeta.DigestTimeline;
import com.draratro.digestmeta.DigestTransitions;
import com.draratro.digestmeta.ResourceMusic;
import com.draratro.digestmeta.ResourceString;
import com.draratro.digestmeta.ResourceVideo;
import com.draratro.digestmeta.Storyboard;
import com.draratro.digestmeta.TimelineBGM;
import com.draratro.digestmeta.TimelineCut;
import com.draratro.digestmeta.TimelineTitle;
import com.draratro.digestmeta.TransitionType;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StoryboardXmlParser {

	/**
	 * Callers must check for null. The storyboard tag does not have to be the root, because the
	 * outer loop skips every start tag until one named storyboard appears.
	 */
	public Storyboard parseStoryboardXML(String storyboardXml) {
		// One tag is shared by every log line in this method, including the failure paths.
		String tempLog = "parseStoryBoardXML";
		// The parser is created by the android.util.Xml factory and reads the whole string through
		// a StringReader.
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(new StringReader(storyboardXml));
		} catch (XmlPullParserException e) {
			Log.e(tempLog, "Error");
		}
		
		// Built before parsing and filled step by step, so a section missing from the XML just
		// leaves its setter uncalled.
		Storyboard storyboard = new Storyboard();
		try {
        	
        	// Right after setInput the parser reports START_DOCUMENT, so the first pass of this
        	// loop only advances.
        	int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	if(eventType == XmlPullParser.START_TAG) {
            		if (xpp.getName().equals("storyboard")) {
            			// Only format_version and engine_version are kept, stored as raw strings;
            			// any other attribute on the storyboard tag is ignored.
            			for (int i = 0; i < xpp.getAttributeCount(); i++) {
            				String attName = xpp.getAttributeName(i);
            				String attValue = xpp.getAttributeValue(i);
            				if (attName.equals("format_version"))
            					storyboard.setFormatVersion(attValue);
            				else if (attName.equals("engine_version"))
            					storyboard.setEngineVersion(attValue);
            			}
            			// The attributes had to be read first, because they are only available
            			// while the parser sits on the start tag. The loop below ends only at
            			// END_DOCUMENT, not at the storyboard end tag, so a recognised section
            			// anywhere later in the document is still read.
            			eventType = xpp.next();
            			while (eventType != XmlPullParser.END_DOCUMENT) {
            				if (eventType == XmlPullParser.START_TAG) {
            					// Only these three names open a sub-loop; any other start tag is
            					// passed over by the next() at the bottom of this loop.
            					String startTagName = xpp.getName();
            					if (startTagName.equals("resources")) {
            						// A new container is made for each resources section, so a
            						// second section builds another one and passes it to the
            						// setter again.
            						DigestResources digestResources = new DigestResources();
            						eventType = xpp.next();
            						// Children are scanned flat until the resources end tag: only
            						// the tag name is checked, not the nesting depth.
            						while (eventType != XmlPullParser.END_DOCUMENT) {
            							if (eventType == XmlPullParser.START_TAG) {
            								startTagName = xpp.getName();
            								// id and src are copied as strings. duration goes
            								// through parseInt, so a value such as "12.5" or ""
            								// throws NumberFormatException and the whole parse
            								// returns null.
            								if (startTagName.equals("video")) {
            									ResourceVideo resourceVideo = new ResourceVideo();
            									for (int i = 0; i < xpp
            											.getAttributeCount(); i++) {
            										String attName = xpp
            												.getAttributeName(i);
            										String attValue = xpp
            												.getAttributeValue(i);
            										if (attName.equals("id"))
            											resourceVideo
            													.setResource_id(attValue);
            										else if (attName.equals("src"))
            											resourceVideo
            													.setSrc(attValue);
            										else if (attName
            												.equals("duration"))
            											resourceVideo
            													.setDuration(Integer
            															.parseInt(attValue));
            									}
            									// Added even when none of its attributes were
            									// present, so a bare video tag yields an object
            									// whose setters were never called.
            									digestResources
            											.addResource(resourceVideo);
            								} else if (startTagName.equals("string")) {
            									// A string resource copies id and value verbatim,
            									// with no number parsing, so it cannot fail here.
            									ResourceString resourceString = new ResourceString();
            									for (int i = 0; i < xpp
            											.getAttributeCount(); i++) {
            										String attName = xpp
            												.getAttributeName(i);
            										String attValue = xpp
            												.getAttributeValue(i);
            										if (attName.equals("id"))
            											resourceString
            													.setResource_id(attValue);
            										else if (attName.equals("value"))
            											resourceString
            													.setValue(attValue);
            									}
            									digestResources
            											.addResource(resourceString);
            								} else if (startTagName.equals("music")) {
            									// A music resource takes only id and src; unlike
            									// video it has no duration attribute.
            									ResourceMusic resourceMusic = new ResourceMusic();
            									for (int i = 0; i < xpp
            											.getAttributeCount(); i++) {
            										String attName = xpp
            												.getAttributeName(i);
            										String attValue = xpp
            												.getAttributeValue(i);
            										if (attName.equals("id"))
            											resourceMusic
            													.setResource_id(attValue);
            										else if (attName.equals("src"))
            											resourceMusic
            													.setSrc(attValue);
            									}
            									digestResources
            											.addResource(resourceMusic);
            								}
            							} else if (eventType == XmlPullParser.END_TAG) {
            								// Only the resources end tag ends the section; end
            								// tags of children such as video fall through to
            								// next().
            								startTagName = xpp.getName();
            								if (startTagName.equals("resources"))
            									break;
            							}
            							eventType = xpp.next();
            						}
            						// Also reached when the document ends before the resources end
            						// tag, so an unterminated section is still stored.
            						storyboard.setDigestResources(digestResources);
            					} else if (startTagName.equals("transition_types")) {
            						// Filled with one TransitionType per transition_type child, in
            						// the order they appear.
            						DigestTransitions digestTransitions = new DigestTransitions();
            						eventType = xpp.next();
            						while (eventType != XmlPullParser.END_DOCUMENT) {
            							if (eventType == XmlPullParser.START_TAG) {
            								startTagName = xpp.getName();
            								if (startTagName
            										.equals("transition_type")) {
            									TransitionType transitionType = new TransitionType();
            									for (int i = 0; i < xpp
            											.getAttributeCount(); i++) {
            										String attName = xpp
            												.getAttributeName(i);
            										String attValue = xpp
            												.getAttributeValue(i);
            										// color goes through Integer.decode, which accepts
            										// decimal, 0x or # hex and leading-zero octal:
            										// "#FF0000" gives 16711680 and "010" gives 8. A
            										// value above 0x7FFFFFFF, such as 0xFF000000, throws
            										// and the parse returns null.
            										if (attName.equals("id"))
            											transitionType
            													.setId(attValue);
            										else if (attName.equals("type"))
            											transitionType
            													.setType(attValue);
            										else if (attName.equals("color"))
            											transitionType
            													.setColor(Integer
            															.decode(attValue));
            									}
            									digestTransitions
            											.addTransition(transitionType);
            								}
            							} else if (eventType == XmlPullParser.END_TAG) {
            								startTagName = xpp.getName();
            								if (startTagName
            										.equals("transition_types"))
            									break;
            							}
            							eventType = xpp.next();
            						}
            						// As with resources, a repeated transition_types section
            						// builds a new container and calls the setter again.
            						storyboard.setDigestTransitions(digestTransitions);

            					} else if (startTagName.equals("timeline")) {
            						DigestTimeline digestTimeline = new DigestTimeline();
            						// The timeline's own duration is read before next(), while its
            						// attributes are still available on the start tag.
            						for (int i = 0; i < xpp.getAttributeCount(); i++) {
            							String attName = xpp.getAttributeName(i);
            							String attValue = xpp.getAttributeValue(i);
            							if (attName.equals("duration"))
            								digestTimeline.setDuration(Integer
            										.parseInt(attValue));
            						}
            						eventType = xpp.next();
            						while (eventType != XmlPullParser.END_DOCUMENT) {
            							if (eventType == XmlPullParser.START_TAG) {
            								startTagName = xpp.getName();
            								// ref_id is kept as a string; start, sel_start and
            								// sel_end must be decimal integers.
            								if (startTagName.equals("bgm")) {
            									TimelineBGM timelineBgm = new TimelineBGM();
            									for (int i = 0; i < xpp
            											.getAttributeCount(); i++) {
            										String attName = xpp
            												.getAttributeName(i);
            										String attValue = xpp
            												.getAttributeValue(i);
            										if (attName.equals("ref_id"))
            											timelineBgm
            													.setRefId(attValue);
            										else if (attName.equals("start"))
            											timelineBgm
            													.setStart(Integer
            															.parseInt(attValue));
            										else if (attName
            												.equals("sel_start"))
            											timelineBgm
            													.setSel_start(Integer
            															.parseInt(attValue));
            										else if (attName
            												.equals("sel_end"))
            											timelineBgm
            													.setSel_end(Integer
            															.parseInt(attValue));
            									}
            									// Timeline objects of all three kinds go through the
            									// one addTimelineObj call in document order.
            									digestTimeline
            											.addTimelineObj(timelineBgm);
            								} else if (startTagName.equals("title")) {
            									// A title takes level and duration in place of the
            									// selection range used by bgm and cut.
            									TimelineTitle timelineTitle = new TimelineTitle();
            									for (int i = 0; i < xpp
            											.getAttributeCount(); i++) {
            										String attName = xpp
            												.getAttributeName(i);
            										String attValue = xpp
            												.getAttributeValue(i);
            										if (attName.equals("ref_id"))
            											timelineTitle
            													.setRefId(attValue);
            										else if (attName.equals("start"))
            											timelineTitle
            													.setStart(Integer
            															.parseInt(attValue));
            										else if (attName.equals("level"))
            											timelineTitle
            													.setLevel(Integer
            															.parseInt(attValue));
            										else if (attName
            												.equals("duration"))
            											timelineTitle
            													.setDuration(Integer
            															.parseInt(attValue));
            									}
            									digestTimeline
            											.addTimelineObj(timelineTitle);
            								} else if (startTagName.equals("cut")) {
            									// volume goes through parseFloat (for example
            									// "0.5"). transition_type_id goes through parseInt,
            									// so unlike the string id stored for a
            									// transition_type it must be decimal digits.
            									TimelineCut timelineCut = new TimelineCut();
            									for (int i = 0; i < xpp
            											.getAttributeCount(); i++) {
            										String attName = xpp
            												.getAttributeName(i);
            										String attValue = xpp
            												.getAttributeValue(i);
            										if (attName.equals("ref_id"))
            											timelineCut
            													.setRefId(attValue);
            										else if (attName.equals("start"))
            											timelineCut
            													.setStart(Integer
            															.parseInt(attValue));
            										else if (attName
            												.equals("sel_start"))
            											timelineCut
            													.setSel_start(Integer
            															.parseInt(attValue));
            										else if (attName
            												.equals("sel_end"))
            											timelineCut
            													.setSel_end(Integer
            															.parseInt(attValue));
            										else if (attName
            												.equals("volume"))
            											timelineCut
            													.setVolume(Float
            															.parseFloat(attValue));
            										else if (attName
            												.equals("transition_type_id"))
            											timelineCut
            													.setTransitionTypeId(Integer
            															.parseInt(attValue));
            									}
            									digestTimeline
            											.addTimelineObj(timelineCut);
            								}
            							} else if (eventType == XmlPullParser.END_TAG) {
            								startTagName = xpp.getName();
            								// Only the timeline end tag closes the section; the
            								// end tags of bgm, title and cut are skipped.
            								if (startTagName.equals("timeline"))
            									break;
            							}
            							eventType = xpp.next();
            						}
            						storyboard.setDigestTimeline(digestTimeline);
            					}
            				}
            				// After a section breaks on its own end tag, this step moves past that
            				// end tag and on to the next sibling.
            				eventType = xpp.next();
            			}
            		}
            	}
            	// Advances the outer search for the storyboard tag; once the inner loop has run,
            	// the event is already END_DOCUMENT.
            	eventType = xpp.next();
            }
        } catch (IOException e) {
        	// All three handlers log with the same tag and return null, discarding everything
        	// parsed so far.
        	Log.e(tempLog, "IOException " + e.getMessage());
        	return null;
        } catch (XmlPullParserException e) {
        	Log.e(tempLog, "XmlPullParserException " + e.getMessage());
        	return null;
        } catch (NumberFormatException e) {
        	// Raised by parseInt, parseFloat or decode on a malformed numeric attribute.
        	Log.e(tempLog, "NumberFormatException " + e.getMessage());
        	return null;
        }
		
		// If no storyboard tag was found, this is the empty object made before parsing, not null.
		return storyboard;
	}

}
