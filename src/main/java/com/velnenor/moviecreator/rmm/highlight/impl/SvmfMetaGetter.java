/*
 * Reads an MP4 file's SVMF metadata into a byte array. It returns null when the file has none, is
 * missing, is not valid MP4 or fails to read, and it releases the metadata manager in every case.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import com.velnenor.mp4metadatamanager.Mp4MetadataManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class SvmfMetaGetter {

    static byte[] getSvmfMeta(String contentPath) {
        byte[] svmfMetaData = null;
        Mp4MetadataManager mp4MetaMan = null;
        try {
            mp4MetaMan = Mp4MetadataManager.create(contentPath);
            ByteBuffer svmfByteBuffer = mp4MetaMan.getSvmfMetadata();
            if (svmfByteBuffer != null) {
                ((Buffer) svmfByteBuffer).position(0);
                // Reading starts from position 0 and runs up to the limit, so the whole buffer is
                // copied whatever position it had when it was returned.
                svmfMetaData = new byte[svmfByteBuffer.limit()];
                for (int i = 0; i < svmfByteBuffer.limit(); i++) {
                    svmfMetaData[i] = svmfByteBuffer.get();
                }
            }
        } catch (IllegalArgumentException e) {
            // Swallow the invalid MP4 file.
        } catch (FileNotFoundException e) {
            // Swallow the removed file.
        } catch (IOException e) {
            // Swallow IOException.
        } finally {
            if (mp4MetaMan != null) {
                // The release sits in finally so it also runs when create succeeded but a later
                // call threw.
                mp4MetaMan.release();
            }
        }
        return svmfMetaData;
    }
}
