package com.velnenor.mp4metadatamanager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform library com.velnenor.mp4metadatamanager, which reads and writes the
 * vendor metadata of MP4 files and is served by no registry. Only the members the app calls.
 * <p>
 * It walks the top-level boxes of the file. The SVMF metadata is the payload of a top-level
 * "svmf" box. The metadata set with {@link #setSomcMetadata} is written by {@link #commit} as a
 * top-level "somc" box at the end of the file, one entry per item (type, size, value); an older
 * "somc" box is turned into a "free" box, so no other box moves.
 */
public class Mp4MetadataManager {

    private static final String FTYP = "ftyp";
    private static final String SVMF = "svmf";
    private static final String SOMC = "somc";
    private static final String FREE = "free";

    private final File mFile;
    private List<SomcMetadata> mSomcMetadata = new ArrayList<>();

    private Mp4MetadataManager(File file) {
        mFile = file;
    }

    /**
     * @throws FileNotFoundException if there is no file at path.
     * @throws IllegalArgumentException if the file is not an MP4 file.
     */
    public static Mp4MetadataManager create(String path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            if (raf.length() < 8 || !FTYP.equals(readBoxType(raf, 0))) {
                throw new IllegalArgumentException("not an MP4 file: " + path);
            }
        }
        return new Mp4MetadataManager(file);
    }

    /**
     * @return the SVMF metadata, or null if the file has none.
     */
    public ByteBuffer getSvmfMetadata() throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "r")) {
            long[] box = findBox(raf, SVMF);
            if (box == null) {
                return null;
            }
            byte[] data = new byte[(int) (box[1] - 8)];
            raf.seek(box[0] + 8);
            raf.readFully(data);
            return ByteBuffer.wrap(data);
        }
    }

    public void setSomcMetadata(List<SomcMetadata> metadata) {
        mSomcMetadata = new ArrayList<>(metadata);
    }

    public void commit() throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(payload);
        for (SomcMetadata item : mSomcMetadata) {
            byte[] value = item.getValue();
            out.write(item.mType.getBytes(StandardCharsets.US_ASCII));
            out.writeInt(value.length);
            out.write(value);
        }
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "rw")) {
            long[] old = findBox(raf, SOMC);
            if (old != null) {
                raf.seek(old[0] + 4);
                raf.write(FREE.getBytes(StandardCharsets.US_ASCII));
            }
            raf.seek(raf.length());
            raf.writeInt(8 + payload.size());
            raf.write(SOMC.getBytes(StandardCharsets.US_ASCII));
            raf.write(payload.toByteArray());
        }
    }

    public void release() {
        mSomcMetadata.clear();
    }

    /**
     * @return offset and size of the first top-level box of the type, or null.
     */
    private static long[] findBox(RandomAccessFile raf, String type) throws IOException {
        long offset = 0;
        long length = raf.length();
        while (offset + 8 <= length) {
            raf.seek(offset);
            long size = raf.readInt() & 0xFFFFFFFFL;
            String boxType = readBoxType(raf, offset);
            if (size == 1) {
                raf.seek(offset + 8);
                size = raf.readLong();
            } else if (size == 0) {
                size = length - offset;
            }
            if (size < 8) {
                throw new IllegalArgumentException("broken box at " + offset);
            }
            if (boxType.equals(type)) {
                return new long[] {offset, size};
            }
            offset += size;
        }
        return null;
    }

    private static String readBoxType(RandomAccessFile raf, long boxOffset) throws IOException {
        byte[] type = new byte[4];
        raf.seek(boxOffset + 4);
        raf.readFully(type);
        return new String(type, StandardCharsets.US_ASCII);
    }

    /**
     * One item of the vendor metadata.
     */
    public abstract static class SomcMetadata {
        private final String mType;

        SomcMetadata(String type) {
            mType = type;
        }

        abstract byte[] getValue();
    }

    /**
     * The time of the frame to show as the thumbnail of the video.
     */
    public static class SomcThumbnail extends SomcMetadata {
        private final long mTime;

        public SomcThumbnail(long time) {
            super("thmb");
            mTime = time;
        }

        @Override
        byte[] getValue() {
            return ByteBuffer.allocate(8).putLong(mTime).array();
        }
    }
}
