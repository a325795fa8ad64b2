package com.draratro.livecomic;

import android.util.Log;
import android.util.Xml;

import com.draratro.digestmeta.DigestFrame;
import com.draratro.digestmeta.DigestScore;
import com.draratro.digestmeta.DigestVideoFile;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DigestScoreXmlParser {

    /**
     * Any exception in the main loop makes this return null, so callers get a whole DigestScore or
     * null. Without a digestscore tag, an empty one with null versions is returned.
     */
    public DigestScore parseDigestScoreXML(String digestScoreXML) {

        // Create Android XmlPullParser
        XmlPullParser parser = Xml.newPullParser();

        try {
            // A failure here is only logged; the method goes on to the main loop.
            parser.setInput(new StringReader(digestScoreXML));
        } catch (XmlPullParserException e) {
            Log.e("parseDigestScoreXML", "Error");
        }

        // DigestScore
        DigestScore digestScore = new DigestScore();

        // XmlPullParser depth: a start tag and its end tag share a depth, and text inside sits at
        // that depth. With <digestscore> at root depth 1, the node after it is text at depth 1 or
        // a child at depth 2, so d is 1 or 2. END_DOCUMENT has depth 0, always below d. The
        // digestscore loop therefore runs to the document end and collects file elements anywhere
        // after the start tag.
        try {

            // Fetch event type
            int eventType = parser.getEventType();

            // Loop until the end of the document
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // If a start tag had digestscore, fill the DigestScore object
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("digestscore")) {

                    // Parse attribute values
                    for (int i = 0; i < parser.getAttributeCount(); i++) {

                        // Attributes other than format_version and engine_version are ignored.
                        String attr_name = parser.getAttributeName(i);
                        String attr_value = parser.getAttributeValue(i);

                        // Save the values corresponding to each field.
                        if (attr_name.equals("format_version")) {

                            digestScore.setFormatVersion(attr_value);

                        } else if (attr_name.equals("engine_version")) {

                            digestScore.setEngineVersion(attr_value);

                        }

                    }

                    // Go to the next node
                    parser.next();

                    // Get depth of the first child node
                    int d = parser.getDepth();

                    // Parse a digestscore tag
                    while (true) {

                        // Fetch event type
                        int e = parser.getEventType();

                        // Get depth
                        int depth = parser.getDepth();

                        // Parsing is done at the end of the document
                        if (e == XmlPullParser.END_DOCUMENT && depth < d)
                            break;

                        // If there is a start tag of file
                        if (e == XmlPullParser.START_TAG && parser.getName().equals("file")) {

                            // Create DigestVideoFile object
                            DigestVideoFile vf = new DigestVideoFile();

                            // Parse attribute values
                            for (int i = 0; i < parser.getAttributeCount(); i++) {

                                // Unknown file attributes are ignored; missing ones leave
                                // contentID and timestamp 0 and contentType null.
                                String attr_name = parser.getAttributeName(i);
                                String attr_value = parser.getAttributeValue(i);

                                // Save the values to each field
                                if (attr_name.equals("content_id")) {

                                    // A non-numeric content_id or time_stamp throws
                                    // NumberFormatException, and the whole parse returns null.
                                    vf.setContentID(Integer.parseInt(attr_value));

                                } else if (attr_name.equals("content_type")) {

                                    vf.setContentType(attr_value);

                                } else if (attr_name.equals("time_stamp")) {

                                    vf.setTimestamp(Integer.parseInt(attr_value));

                                }

                            }

                            // Go to the next node
                            parser.next();

                            // Get depth of the first child node
                            int d2 = parser.getDepth();

                            // Parse file tag
                            while (true) {

                                // Fetch event type
                                int e2 = parser.getEventType();
                                // Get depth
                                int depth2 = parser.getDepth();

                                // If an end tag is above the first child level, consider the parsing is done.
                                if (e2 == XmlPullParser.END_TAG && depth2 < d2)
                                    break;

                                // If there is a start tag
                                if (e2 == XmlPullParser.START_TAG) {

                                    // The tag name
                                    String name2 = parser.getName();

                                    // If frame
                                    if (name2.equals("frame")) {

                                        // Create DigestFrame object
                                        DigestFrame df = new DigestFrame();

                                        // Parse attribute values
                                        for (int j = 0; j < parser.getAttributeCount(); j++) {

                                            // Any start tag named frame inside the file is read,
                                            // at any depth; other tags are passed over. Missing
                                            // scores stay 0.
                                            String attr_name = parser.getAttributeName(j);
                                            String attr_value = parser
                                                    .getAttributeValue(j);

                                            // Save the values to each field
                                            if (attr_name.equals("time_stamp")) {
                                                df.setTimestamp(Integer
                                                        .parseInt(attr_value));

                                            } else if (attr_name.equals("score")) {

                                                // The score attribute becomes the frame's digest
                                                // score.
                                                df.setScore(Float.parseFloat(attr_value));

                                            } else if (attr_name.equals("landscape")) {

                                                df.setLandscapeScore(Float.parseFloat(attr_value));

                                            } else if (attr_name.equals("audio")) {

                                                df.setAudioScore(Float.parseFloat(attr_value));

                                            } else if (attr_name.equals("face")) {

                                                df.setFaceScore(Float.parseFloat(attr_value));

                                            } else if (attr_name.equals("image")) {

                                                df.setImageScore(Float.parseFloat(attr_value));

                                            }

                                        }

                                        // Save the frame to file
                                        vf.addFrame(df);

                                    }

                                } else if (e2 == XmlPullParser.END_TAG
                                        && parser.getName().equals("file")) {
                                    // If there is an end tag and its tag name is file the parsing is done
                                    break;
                                }

                                // Go to the next node
                                parser.next();
                            }

                            digestScore.addVideoFile(vf);
                        }

                        // Go to the next node
                        parser.next();
                    }
                }

                // The digestscore loop has already reached END_DOCUMENT, so only the first
                // digestscore element is handled.
                eventType = parser.next();
            }

        } catch (NumberFormatException e) {
            Log.e("parseDigestScoreXML", "Error : " + e.getMessage());
            return null;
        } catch (XmlPullParserException e) {
            Log.e("parseDigestScoreXML", "Error : " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("parseDigestScoreXML", "Error : " + e.getMessage());
            return null;
        } catch (Exception e) {
            // Also catches runtime exceptions such as NullPointerException, so no Exception from
            // the loop reaches the caller.
            Log.e("parseDigestScoreXML", "Error");
            return null;
        }

        // Return acquired DigestScore
        return digestScore;
    }
}
