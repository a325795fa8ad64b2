package com.velnenor.moviecreator.rmm.sequencer;

/**
 * The parent object of sequencers.
 */
public abstract class Sequencer {

    private OnReadyListener mListener;

    /**
     * Interface for receiving sequencer information.
     */
    public static interface OnReadyListener {

        /**
         * Notifies that the processing of {@link Sequencer} is completed.
         *
         * @param sequencer {@link Sequencer} to be ready.
         */
        void onSequencerReady(Sequencer sequencer);

        /**
         * Notifies an error occurred and the processing of {@link Sequencer} is aborted.
         *
         * @param sequencer {@link Sequencer} which occurred the error.
         * @param errorCode The error code of occurred error.
         */
        void onError(Sequencer sequencer, int errorCode);

    }

    /**
     * Sets a {@link Sequencer.OnReadyListener}.
     *
     * @param listener The callback listener which will be notified when an event occurs.
     */
    public void setOnReadyListener(OnReadyListener listener) {
        mListener = listener;
    }

    /**
     * Notifies when the sequencer is ready.
     */
    protected void notifyReady() {
        // Without a listener, ready and error notifications are dropped.
        if (mListener != null) {
            mListener.onSequencerReady(this);
        }
    }

    /**
     * Notifies when an error occurred and the preparation of this {@link Sequencer} is aborted.
     *
     * @param errorCode The error code of occurred error.
     */
    protected void notifyError(int errorCode) {
        // Called from decoder callbacks as well as setup, so the listener may run on a decoder
        // thread.
        if (mListener != null) {
            mListener.onError(this, errorCode);
        }
    }


    /**
     * Prepares the source of this object to play.
     *
     * @param timeUs The start position of the media to play.
     */
    public abstract void prepare(long timeUs);

    /**
     * Stops an playing source.
     */
    public abstract void stop();

    /**
     * Checks whether or not the source is set and prepared.
     *
     * @return True if the source is ready to play, false if it is not.
     */
    public abstract boolean isReady();

    /**
     * Returns total timeline time.
     *
     * @return total timeline time.
     */
    public abstract long getTotalTimeUs();

}
