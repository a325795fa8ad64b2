/*
 * Copies the SVMF metadata block of an MP4 file at a path into a new byte array. It returns null
 * when there is no block or when opening or reading throws, and it releases the manager on every
 * path.
 */
package com.velnenor.moviecreator.rmm.meta.video;

import com.velnenor.mp4metadatamanager.Mp4MetadataManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

class SvmfMetaGetter {

    static byte[] getSvmfMeta(String path) {
        Mp4MetadataManager mp4Tool = null;
        byte[] svmfList = null;
        try {
            mp4Tool = Mp4MetadataManager.create(path);
            ByteBuffer byteBuff = mp4Tool.getSvmfMetadata();
            if (byteBuff != null) {
                // Rewinding copies from the start of the buffer up to its limit, wherever the
                // manager left the position.
                byteBuff.position(0);
                svmfList = new byte[byteBuff.limit()];
                for (int i = 0; i < byteBuff.limit(); i++) {
                    svmfList[i] = byteBuff.get();
                }
            }
        } catch (IllegalArgumentException e) {
            svmfList = null;
        } catch (FileNotFoundException e) {
            svmfList = null;
        } catch (IOException e) {
            svmfList = null;
        } finally {
            // create can throw before assignment, so mp4Tool may still be null here.
            if (mp4Tool != null) {
                mp4Tool.release();
            }
        }
        return svmfList;
    }

}
