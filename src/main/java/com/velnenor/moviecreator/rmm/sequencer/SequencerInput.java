package com.velnenor.moviecreator.rmm.sequencer;

import com.velnenor.moviecreator.rmm.inputsource.InputSource;

import java.util.Locale;

/**
 * InputSource + Start and end time.
 * This data is used to schedule input source rendering based on time.
 * @param <I> {@link com.velnenor.moviecreator.rmm.inputsource.InputSource} implementations
 */
public abstract class SequencerInput<I extends InputSource> {
    private I mSource;
    private long mStartTimeUs;
    private long mEndTimeUs;
    /**
     * New inputs start STOPPED. Only setState changes the state; the accessor moves it STOPPED,
     * PREPARED, ACTIVE, then back to STOPPED.
     */
    private State mState = State.STOPPED;

    /**
     * Constructor
     * @param source Input source to hold.
     * @param startTimeUs Start time in microsec
     * @param endTimeUs End time in microsec
     */
    public SequencerInput(I source, long startTimeUs, long endTimeUs) {
        setSource(source);
        setStartTimeUs(startTimeUs);
        // Times are stored as given, with no check that start is before end.
        setEndTimeUs(endTimeUs);
    }

    // Input source states
    public enum State {
        STOPPED,
        PREPARED,
        ACTIVE
    }

    public void setSource(I source) {
        mSource = source;
    }

    public void setStartTimeUs(long startTimeUs) {
        mStartTimeUs = startTimeUs;
    }

    public void setEndTimeUs(long endTimeUs) {
        mEndTimeUs = endTimeUs;
    }

    public void setState(State state) {
        mState = state;
    }

    public I getSource() {
        return mSource;
    }

    public long getStartTimeUs() {
        return mStartTimeUs;
    }

    public long getEndTimeUs() {
        return mEndTimeUs;
    }

    public State getState() {
        return mState;
    }

    @Override
    public String toString() {
        // Locale.US with "%,d" groups digits the same way on every device. For example, 1500000
        // prints as "1,500,000us".
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "{" +
                "state=" + mState +
                ", start=" + String.format(Locale.US, "%,dus", mStartTimeUs) +
                ", end=" + String.format(Locale.US, "%,dus", mEndTimeUs) +
                ", source=" + mSource +
                '}';
    }
}
