package com.draratro.livecomic;

/**
 * The byte counts are separate from the strings. String.length() counts UTF-16 units, which need
 * not match a byte count.
 */
public class SdcOutputXML
{

    // Digest score XML
    public String pDigestScoreXML; /**< Digest score XML */

    // Digest score XML(byte data)
    public int digestScoreBytes; /**< Digest score XML(byte data) */

    // Storyboard XML
    public String pStoryboardXML; /**< Storyboard XML */

    // Storyboard XML(byte data)
    public int storyboardBytes; /**< Storyboard XML(byte data) */

}
