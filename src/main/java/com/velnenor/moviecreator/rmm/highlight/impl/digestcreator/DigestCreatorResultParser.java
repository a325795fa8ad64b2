/*
 * Turns the two XML strings of an SdcOutputXML into a DigestInfo. Before parsing, each raw string
 * is written to a fixed file name in a Digest folder under external storage. parseResult runs the
 * storyboard parser first and the digest-score parser second, both given at construction. Each
 * write overwrites its file, so only the latest output stays on disk.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.os.Environment;

import com.draratro.digestmeta.DigestScore;
import com.draratro.digestmeta.Storyboard;
import com.draratro.livecomic.DigestScoreXmlParser;
import com.draratro.livecomic.SdcOutputXML;
import com.draratro.livecomic.StoryboardXmlParser;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.utility.util.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 *
 * A class for create XML files
 */
class DigestCreatorResultParser {

    private static final String TAG = " HLC";

    private final DigestScoreXmlParser mDigestScoreXmlParser;
    private final StoryboardXmlParser mStoryboardXmlParser;

    private final String mTmpFolderPath;

    DigestCreatorResultParser(
            DigestScoreXmlParser digestScoreXmlParser,
            StoryboardXmlParser storyboardXmlParser
    ) {
        mDigestScoreXmlParser = digestScoreXmlParser;
        mStoryboardXmlParser = storyboardXmlParser;
        // The folder is created with mkdir, which makes only the last path level. A failure is
        // only logged and the object is still built; later writes into the missing folder then
        // fail and are logged as well.
        mTmpFolderPath = (Environment.getExternalStorageDirectory().getPath()
                + File.separator + "Digest");

        // Initialize related folders.
        File folder = new File(mTmpFolderPath);
        if (!folder.exists() && !folder.mkdir()) {
            Dog.e(TAG).msg("Failed to create the temporary directory(%s).", mTmpFolderPath).pet();
        }
    }

    /**
     * Returns null as soon as either parser returns null. A null storyboard means the score XML is
     * neither written nor parsed.
     */
    DigestInfo parseResult(SdcOutputXML outputXml) {
        Storyboard storyboard = parseStoryBoard(outputXml.pStoryboardXML);
        if (storyboard == null) {
            return null;
        }
        DigestScore digestScore = parseDigestScore(outputXml.pDigestScoreXML);
        if (digestScore == null) {
            return null;
        }
        return new DigestInfo(digestScore, storyboard);
    }

    private Storyboard parseStoryBoard(String rawXml) {
        serializeXML("storyboard.xml", rawXml);
        return mStoryboardXmlParser.parseStoryboardXML(rawXml);
    }

    private DigestScore parseDigestScore(String rawXml) {
        serializeXML("digestscore.xml", rawXml);
        return mDigestScoreXmlParser.parseDigestScoreXML(rawXml);
    }

    /**
     * Any exception while opening or writing is caught and logged, so a failed write never stops
     * parsing. A new FileOutputStream truncates an existing file.
     */
    private void serializeXML(
            String fileName,
            String surface
    ) {
        File file = new File(mTmpFolderPath, fileName);
        PrintWriter printWriter = null;

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    fileOutputStream,
                    "UTF-8"
            );
            printWriter = new PrintWriter(outputStreamWriter);
            printWriter.println(surface);
        } catch (Exception e) {
            Dog.e(TAG, e);
        } finally {
            Closeables.close(TAG, printWriter);
        }
    }
}
