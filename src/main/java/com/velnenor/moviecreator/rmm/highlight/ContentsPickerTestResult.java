package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class for storing debug result of clustering and picking up digest.
 */
public class ContentsPickerTestResult {
    /** cluster name */
    public final String name;
    /** source (i.e. all photo and video in the cluster) */
    public final Source source;
    /** output (i.e. picked up photo and video) */
    public final Output out;

    /**
     * Constructor of the class.
     * @param name ClusterResult name
     * @param source source (i.e. all photo and video in the cluster)
     * @param out output (i.e. picked up photo and video)
     */
    public ContentsPickerTestResult(String name, Source source, Output out) {
        // Stores the references as given. The Source and Output constructors do the copying.
        this.name = name;
        this.source = source;
        this.out = out;
    }

    /** Source (i.e. all photo and video in the cluster) */
    public static class Source {
        /** photo */
        public final List<PhotoData> photo;
        /** video */
        public final List<VideoData> video;

        /**
         * Constructor of the class "Source".
         * @param sourcePhoto photo source
         * @param sourceVideo video source
         */
        public Source(Set<PhotoData> sourcePhoto,
                      Set<VideoData> sourceVideo) {
            // Copies each set into a list in the set's iteration order. Later changes to the sets
            // are not seen, and a null set throws.
            photo = new ArrayList<>(sourcePhoto);
            video = new ArrayList<>(sourceVideo);
        }

    }

    /** Output (i.e. picked up photo and video) */
    public static class Output {
        /** photo */
        public final List<PickedPhoto> photo;
        /** video */
        public final List<PickedVideo> video;

        /**
         * Constructor of the class "Output".
         * @param outputPhoto picked up photo
         * @param outputVideo picked up video
         */
         public Output(Set<PickedPhoto> outputPhoto,
                       Set<PickedVideo> outputVideo) {
            // Same copy rule as Source: the order comes from the sets, and null inputs throw.
            photo = new ArrayList<>(outputPhoto);
            video = new ArrayList<>(outputVideo);
        }
    }
}
