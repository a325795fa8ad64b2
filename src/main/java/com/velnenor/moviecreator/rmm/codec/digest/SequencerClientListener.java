package com.velnenor.moviecreator.rmm.codec.digest;

/**
 * Receives the errors of the sequencers that a saver drives.
 */
public interface SequencerClientListener {

    /**
     * A sequencer failed.
     *
     * @param errorCode the sequencer's error code (see AudioInputSource.OnDecodeProgressListener)
     */
    void onError(int errorCode);
}
