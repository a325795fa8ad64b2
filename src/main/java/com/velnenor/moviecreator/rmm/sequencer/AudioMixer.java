/*
 * Mixes several PCM streams into one. Producers push decoded audio into InputChannels through the
 * PcmHandler callbacks. A single worker thread started by start() pulls equal-sized chunks from
 * the master channel and every other channel, blends them by weight and forwards the result to the
 * output PcmHandler. The master drives timing and end of stream: the loop waits until one exists,
 * stamps each mixed chunk with the master's buffer info, and signals EOS downstream once the
 * master has been released and drained. setOutputChannel must be called before the master produces
 * data, since the loop calls the output without a null check.
 */
package com.velnenor.moviecreator.rmm.sequencer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.velnenor.moviecreator.rmm.codec.PcmUtils;
import com.velnenor.moviecreator.rmm.codec.PullAudioOutputTask;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.util.WorkerThreadFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AudioMixer {

    /**
     * Guards the handoff of mMasterInputChannel: the mixer thread waits on it while no master
     * exists, and createMasterInputChannel notifies it.
     */
    private final Object mMasterInputChannelLock = new Object();

    private ExecutorService mExecutor;

    private volatile PullAudioOutputTask.PcmHandler mOutputChannel;

    /**
     * Vectors because the mixer thread removes entries while create and release calls add from
     * other threads; the loop iterates over ArrayList snapshots.
     */
    private volatile List<InputChannel> mInputChannels = new Vector<InputChannel>();

    /**
     * Holds channels whose producers are done; they stay in mInputChannels until their ring buffer
     * is empty, then both lists drop them.
     */
    private volatile List<InputChannel> mReleasedChannels = new Vector<InputChannel>();

    private volatile InputChannel mMasterInputChannel;

    /**
     * Set by releaseInputChannel for the master; together with an empty master buffer it ends the
     * stream.
     */
    private volatile boolean mMasterInputChannelReleased;

    private Runnable mMixerLoop = new Runnable() {
        @Override
        public void run() {
            Dog.d("PLYR").msg("Mixer started.").pet();
            try {
                while (!Thread.currentThread().isInterrupted()) {

                    synchronized (mMasterInputChannelLock) {
                        // Loops instead of waiting once, so spurious wakeups and notifications
                        // that leave the master null keep the thread parked.
                        while (mMasterInputChannel == null) {
                            Dog.d("PLYR").msg("Await for master input.").pet();
                            mMasterInputChannelLock.wait();
                        }
                    }

                    // The snapshot is taken before blocking, so channels created during this pass
                    // join on the next iteration.
                    List<InputChannel> inputChannels = new ArrayList<>(mInputChannels);
                    InputChannel master = mMasterInputChannel;
                    // Each wait returns once the channel has bytes or has been closed. min ends up
                    // as the byte count every channel can supply now: master 4096 and others 1024
                    // and 2048 give min 1024.
                    int min = master.waitUntilDataAvailable();
                    for (InputChannel channel : inputChannels) {
                        int size = channel.waitUntilDataAvailable();
                        min = Math.min(size, min);
                    }

                    // min is 0 only when some channel was closed with nothing left. Nothing is
                    // mixed and drained released channels are pruned. If the master is released
                    // and empty, EOS is emitted and the master is cleared, so the loop returns to
                    // waiting for a new one.
                    if (min == 0) {
                        Iterator<InputChannel> iterator =
                                new ArrayList<>(mReleasedChannels).iterator();
                        while (iterator.hasNext()) {
                            InputChannel channel = iterator.next();
                            if (channel.size() == 0) {
                                mInputChannels.remove(channel);
                                mReleasedChannels.remove(channel);
                            }
                        }
                        if (mMasterInputChannelReleased &&
                                mMasterInputChannel.size() == 0) {
                            mMasterInputChannel = null;
                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                            bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            mOutputChannel.onEos(bufferInfo);
                        }
                        continue;
                    }

                    List<BuffInfo> buffInfos = new ArrayList<>();
                    // Every poll asks for min bytes, and no channel holds fewer, so all buffers
                    // have the same length and line up sample by sample. The master's buffer info
                    // becomes the output's timestamp and flags.
                    InputChannel.Buffer mainBuffer = master.poll(min);
                    MediaCodec.BufferInfo bufferInfo = mainBuffer.mBufferInfo;
                    buffInfos.add(new BuffInfo(mainBuffer.mData, master.getWeight(),
                            mainBuffer.mBufferInfo.presentationTimeUs));
                    for (InputChannel channel : inputChannels) {
                        InputChannel.Buffer buffer = channel.poll(min);
                        buffInfos.add(
                                new BuffInfo(buffer.mData, channel.getWeight(),
                                        buffer.mBufferInfo.presentationTimeUs));
                    }

                    byte[] mix = mix(buffInfos);
                    mOutputChannel.handlePcm(mix, bufferInfo);

                    // Same pruning as in the min == 0 branch, run after each emitted chunk so
                    // released channels are dropped as soon as they drain.
                    Iterator<InputChannel> iterator =
                            new ArrayList<>(mReleasedChannels).iterator();
                    while (iterator.hasNext()) {
                        InputChannel channel = iterator.next();
                        if (channel.size() == 0) {
                            mInputChannels.remove(channel);
                            mReleasedChannels.remove(channel);
                        }
                    }
                    if (mMasterInputChannelReleased &&
                            mMasterInputChannel.size() == 0) {
                        mMasterInputChannel = null;
                    }

                    // This EOS reuses the info of the chunk just emitted, carrying its timestamp
                    // downstream.
                    if (mMasterInputChannel == null) {
                        mOutputChannel.onEos(bufferInfo);
                    }
                }
            } catch (InterruptedException e) {
                Dog.d("PLYR").msg("Got interruption.").pet();
            } catch (Throwable t) {
                Dog.a("PLYR", "Unexpected fatal error", t);
            } finally {
                Dog.d("PLYR").msg("Mixer terminated.").pet();
            }
        }

        class BuffInfo {

            byte[] buffer;

            float weight;

            long timeUs;

            BuffInfo(byte[] buffer, float weight, long timeUs) {
                this.buffer = buffer;
                this.weight = weight;
                this.timeUs = timeUs;
            }
        }

        // Sums each 16-bit sample scaled by weight / weightSum, so weights are relative. With
        // weights 1.0 and 0.5 (sum 1.5), samples 3000 and 600 become 2000 + 200 = 2200. The output
        // length comes from the master buffer.
        private byte[] mix(List<BuffInfo> buffInfos) {

            // A master with no other channels skips weighting and is scaled by a fixed 0.6
            // instead, so sample 1000 becomes 600.
            if (buffInfos.size() == 1) {
                return turnDownBgmVolume(buffInfos);
            }

            int finalLength = buffInfos.get(0).buffer.length;
            byte[] result = new byte[finalLength];

            int[] s1 = new int[finalLength / 2];

            float weightSum = 0;
            for (BuffInfo buffInfo : buffInfos) {
                weightSum += buffInfo.weight;
            }

            for (int i = 0; i < buffInfos.size(); i++) {
                byte[] buffer = buffInfos.get(i).buffer;
                float weight = buffInfos.get(i).weight;

                // Steps two bytes at a time because each sample occupies two bytes, converted by
                // PcmUtils.
                for (int j = 0; j < buffer.length; j += 2) {
                    int s2 =
                            PcmUtils.convertOneSampleToInt(buffer[j], buffer[j + 1]);

                    s2 = (int) (s2 * weight / weightSum);
                    s1[j / 2] += s2;
                }
            }

            for (int i = 0; i < s1.length; i++) {
                PcmUtils.convertIntToOneSample(s1[i], result, i * 2);
            }

            return result;
        }

        private byte[] turnDownBgmVolume(List<BuffInfo> buffInfos) {
            byte[] bytes = buffInfos.get(0).buffer;

            byte[] result = new byte[bytes.length];

            for (int i = 0; i < bytes.length; i += 2) {
                int s1 = PcmUtils.convertOneSampleToInt(bytes[i], bytes[i + 1]);
                PcmUtils.convertIntToOneSample((int) (s1 * 0.6F), result,
                        i);
            }

            return result;
        }
    };

    /**
     * Replaces any current master, clears the released flag for the new one, and wakes the mixer
     * thread if it is waiting for a master.
     */
    synchronized InputChannel createMasterInputChannel(MediaFormat format, float weight) {

        synchronized (mMasterInputChannelLock) {
            mMasterInputChannelReleased = false;
            mMasterInputChannel = new InputChannel(format, weight);
            mMasterInputChannelLock.notifyAll();
            return mMasterInputChannel;
        }
    }

    synchronized InputChannel createInputChannel(MediaFormat format, float weight) {
        InputChannel inputChannel = new InputChannel(format, weight);
        mInputChannels.add(inputChannel);
        return inputChannel;
    }

    /**
     * Removes nothing immediately; the mixer drops the channel after its queued bytes are mixed. A
     * handler that is neither a listed channel nor the master is ignored, and the cast throws for
     * a handler that is not an InputChannel.
     */
    synchronized void releaseInputChannel(PullAudioOutputTask.PcmHandler pcmHandler) {
        InputChannel inputChannel = (InputChannel) pcmHandler;
        if (mInputChannels.contains(inputChannel)) {
            mReleasedChannels.add(inputChannel);
        } else if (mMasterInputChannel == inputChannel) {
            mMasterInputChannelReleased = true;
        }
    }

    void setOutputChannel(PullAudioOutputTask.PcmHandler outputChannel) {
        mOutputChannel = outputChannel;
    }

    /**
     * Each call creates a new single-thread executor running the mixer loop; isStarted reports
     * whether one exists.
     */
    void start() {
        Dog.d("PLYR").pet();
        mExecutor = Executors.newSingleThreadExecutor(new WorkerThreadFactory(this));
        mExecutor.submit(mMixerLoop);
    }

    void stop() {
        Dog.d("PLYR").pet();

        if (mExecutor != null) {
            // shutdownNow interrupts the worker, which leaves the loop through its
            // InterruptedException handler. The wait for it to finish is capped at one second.
            mExecutor.shutdownNow();

            try {
                mExecutor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Dog.a("PLYR", "Unexpected interruption.", e);
            }

            mExecutor = null;
        }

        // Because the master and output are reset, a later start needs a new master and a new
        // setOutputChannel call.
        mInputChannels.clear();
        mMasterInputChannel = null;
        mOutputChannel = null;
    }

    boolean isStarted() {
        return mExecutor != null;
    }

    /**
     * Acts as a per-producer queue. handlePcm blocks the producer while the ring buffer is full,
     * the mixer blocks in waitUntilDataAvailable while it is empty, and each side wakes the other
     * through this object's monitor.
     */
    final class InputChannel implements PullAudioOutputTask.PcmHandler {

        private volatile boolean mEos;

        private MediaFormat mFormat;

        private float mWeight;

        /**
         * Describes the pending bytes as a whole: size is the queued length, presentationTimeUs is
         * the time of the oldest queued byte, and flags accumulate every flag seen, so a received
         * EOS flag stays set.
         */
        private MediaCodec.BufferInfo mBufferInfo;

        /**
         * Starting capacity in bytes; it grows to match any single incoming chunk that is larger.
         */
        private int mMaxBufferSize = 4096;

        private RingByteBuffer mRingBuffer = new RingByteBuffer(mMaxBufferSize);

        private InputChannel(MediaFormat format, float weight) {
            mBufferInfo = new MediaCodec.BufferInfo();
            mFormat = format;
            mWeight = weight;
        }

        private float getWeight() {
            return mWeight;
        }

        @Override
        public void formatChanged(MediaFormat mediaFormat) {
            mFormat = mediaFormat;
        }

        @Override
        public void onOutputStarted(long startPosition) {
            // Nothing to do.
        }

        @Override
        public void handlePcm(byte[] pcm, MediaCodec.BufferInfo bufferInfo) {
            // After close, incoming PCM is dropped.
            if (mEos) {
                return;
            }

            try {
                enqueue(pcm, bufferInfo);
            } catch (InterruptedException e) {
                Dog.d("PLYR").msg("%s got interruption.", Thread.currentThread().getName())
                        .pet();
                // Restores the interrupt flag so the producer's thread can still see that it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public synchronized void onEos(MediaCodec.BufferInfo bufferInfo) {
            close();
        }

        public synchronized void close() {
            mEos = true;
            notifyAll();
        }

        private synchronized void enqueue(byte[] pcm, MediaCodec.BufferInfo bufferInfo)
                throws InterruptedException {
            // Growing first guarantees a single chunk can fit; otherwise the wait below could not
            // end for a chunk larger than the capacity.
            expandRingingBufferIfNecessary(pcm.length);

            // Blocks until the whole chunk fits: with 3000 bytes queued in 4096, a 1096-byte chunk
            // goes in but a 2048-byte one waits.
            while (!mEos && mRingBuffer.dataLength() + pcm.length > mMaxBufferSize) {
                wait();
            }

            if (!mEos) {
                // The timestamp is taken from the incoming buffer only when the queue is empty;
                // otherwise the time of the oldest queued byte is kept.
                mBufferInfo.set(0, mRingBuffer.dataLength() + pcm.length, (mRingBuffer
                        .dataLength() == 0 ? bufferInfo.presentationTimeUs
                        : mBufferInfo.presentationTimeUs),
                        mBufferInfo.flags | bufferInfo.flags);
                mRingBuffer.put(pcm);
            }

            notifyAll();
        }

        /**
         * The new capacity is exactly the incoming length, and mMaxBufferSize follows it so
         * enqueue's fullness check uses the new size.
         */
        private void expandRingingBufferIfNecessary(int incomingBytesLength) {
            if (incomingBytesLength > mRingBuffer.maxBufferSize()) {
                mRingBuffer.expandBufferSize(incomingBytesLength);
                mMaxBufferSize = mRingBuffer.maxBufferSize();
            }
        }

        private class Buffer {

            private byte[] mData;

            private MediaCodec.BufferInfo mBufferInfo;

            private Buffer(byte[] data, MediaCodec.BufferInfo bufferInfo) {
                mData = data;
                mBufferInfo = bufferInfo;
            }
        }

        private synchronized int waitUntilDataAvailable() throws InterruptedException {
            // Returns 0 only after close with an empty buffer, which is the mixer's signal that
            // this channel is finished.
            while (!mEos && mRingBuffer.dataLength() == 0) {
                wait();
            }

            return mRingBuffer.dataLength();
        }

        private synchronized int size() {
            return mRingBuffer.dataLength();
        }

        private synchronized Buffer poll(int length) {

            // Caps the request at what is queued, so the returned chunk never exceeds the pending
            // bytes.
            int min = Math.min(mRingBuffer.dataLength(), length);
            byte[] buffer = null;
            try {
                buffer = mRingBuffer.poll(min);
            } catch (Exception e) {
                Dog.a("PLYR", "Unexpected fatal error.", e);
            }

            MediaCodec.BufferInfo frontBufferInfo = new MediaCodec.BufferInfo();
            // The EOS flag goes only with the chunk that empties the buffer, so downstream sees it
            // once, together with the last bytes.
            frontBufferInfo.set(0, min, mBufferInfo.presentationTimeUs, ((0 == mRingBuffer
                    .dataLength()) && ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) !=
                    0) ? mBufferInfo.flags : 0));

            // 16-bit stereo PCM at 48 kHz
            long durationUs = (min * 1000000L) / (2L * 2L * 48000L);
            // Advances the queue's start timestamp by the duration of the bytes just removed: 4096
            // bytes are 4096 * 1000000 / 192000 = 21333 µs.
            long presentationTimeUs = mBufferInfo.presentationTimeUs + durationUs;
            mBufferInfo.set(0, mRingBuffer.dataLength(), presentationTimeUs, mBufferInfo.flags);

            notifyAll();
            return new Buffer(buffer, frontBufferInfo);
        }

        /**
         * Circular byte queue: head is the index of the oldest byte, dataLength is the number of
         * bytes stored, and free space starts at tail() = (head + dataLength) % capacity.
         */
        private class RingByteBuffer {

            private byte bytes[];

            private int head;

            private int dataLength;

            RingByteBuffer(int maxBufferSize) {
                bytes = new byte[maxBufferSize];
            }

            synchronized void expandBufferSize(int newSize) {

                if (newSize > maxBufferSize()) {
                    byte[] newBytes = new byte[newSize];

                    int thisDataLength = dataLength();
                    if (thisDataLength > 0) {
                        // Copies the stored bytes, wrapped or not, to the front of the new array
                        // so head can reset to 0.
                        arraycopyRingByteBuffer(bytes, head, newBytes, 0, thisDataLength);
                    }

                    head = 0;
                    this.dataLength = thisDataLength;
                    this.bytes = newBytes;
                }
            }

            synchronized void put(byte[] dataToPut) throws InterruptedException {

                try {
                    // Waits until free space covers the whole chunk, so a put is never partial.
                    while (bytes.length - dataLength() < dataToPut.length) {
                        wait();
                    }

                    int dstPos = tail();

                    arraycopyRingByteBuffer(dataToPut, 0, bytes, dstPos, dataToPut.length);

                    dataLength += dataToPut.length;

                    notifyAll();

                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (Exception e) {
                    Dog.a("PLYR", "Unexpected fatal error.", e);
                }
            }

            synchronized byte[] poll(int length) throws InterruptedException {

                // Blocks while empty instead of returning an empty array.
                while (dataLength() < 1) {
                    wait();
                }

                int expectedLength = Math.min(dataLength(), length);

                byte[] reclaimData = new byte[expectedLength];
                arraycopyRingByteBuffer(bytes, head, reclaimData, 0, expectedLength);

                head += expectedLength;
                // Wraps head modulo the capacity: head 4000 plus 200 bytes in a 4096 array gives
                // 104.
                head %= bytes.length;

                dataLength -= expectedLength;

                notifyAll();
                return reclaimData;
            }

            /**
             * Copies length bytes when the source region, the destination region or both may wrap
             * past the array end, staging them in a temporary array. With a 4096-byte source and
             * srcPos 4000, a 200-byte copy takes 96 bytes from the end and 104 from the start.
             */
            private synchronized void arraycopyRingByteBuffer(byte[] src, int srcPos, byte[] dest,
                    int destPos, int length) {

                byte[] tempData = new byte[length];
                if (src.length >= srcPos + length) {
                    System.arraycopy(src, srcPos, tempData, 0, length);
                } else {
                    int remainingBytes = src.length - srcPos;
                    System.arraycopy(src, srcPos, tempData, 0, remainingBytes);

                    int rewindBytesLength = length - remainingBytes;
                    System.arraycopy(src, 0, tempData, remainingBytes, rewindBytesLength);
                }

                // Same split on the destination side, for a write that would run past its end.
                int beyondLength = dest.length - destPos;
                if (beyondLength >= length) {
                    System.arraycopy(tempData, 0, dest, destPos, length);
                } else {
                    System.arraycopy(tempData, 0, dest, destPos, beyondLength);
                    System.arraycopy(tempData, beyondLength, dest, 0, length - beyondLength);
                }
            }

            synchronized int dataLength() {
                return dataLength;
            }

            synchronized int maxBufferSize() {
                return bytes.length;
            }

            private synchronized int tail() {
                return (head + dataLength) % bytes.length;
            }

            @Override
            public String toString() {
                return getClass().getSimpleName() + "@" + hashCode() + "{" +
                        "dataLength=" + dataLength() +
                        '}';
            }
        }
    }
}
