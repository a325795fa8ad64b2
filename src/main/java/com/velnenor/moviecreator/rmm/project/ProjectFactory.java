package com.velnenor.moviecreator.rmm.project;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;

import java.util.List;

/**
 * A Factory for instantiating the element project
 */
public abstract class ProjectFactory<M,
        O,
        B, TRenderInfo,
        MEffect extends Effect.EffectResolver,
        OEffect extends Effect.EffectResolver,
        BEffect extends Effect.EffectResolver> {

    /**
     * Factory which helps with resolving an effect id acording to current resources and application
     *
     * @param <MEffect> Type for effects to be applied on an interval in the mainTrack
     * @param <OEffect> Type for effects to be applied on an interval in the overlayTrack
     * @param <BEffect> Type for effects to be applied on an interval in the backgroundTrack
     */
    public interface EffectIdResolver<MEffect, OEffect, BEffect> {
        /**
         * Resolves the effect id to the included effect
         *
         * @param effectId    the name of the effect
         * @param effectParam the parameter for the effect
         * @return the included resolver useful for the effect id
         */
        public MEffect resolveMainTrackEffectId(String effectId, String effectParam);

        /**
         * Resolves the effect id to the included effect
         *
         * @param effectId    the name of the effect
         * @param effectParam the parameter for the effect
         * @return the included resolver useful for the effect id
         */
        public OEffect resolveOverlayTrackEffectId(String effectId, String effectParam);

        /**
         * Resolves the effect id to the included effect
         *
         * @param effectId    the name of the effect
         * @param effectParam the parameter for the effect
         * @return the included resolver useful for the effect id
         */
        public BEffect resolveBgmEffectId(String effectId, String effectParam);
    }

    /**
     * Factory which helps with resolving a text render info id to the corresponding text render info
     *
     * @param <TRenderInfo> Type of the text render info
     */
    public interface TextRenderInfoResolver<TRenderInfo> {
        /**
         * Gives the string id of a render info. resolveTextRenderInfo goes the other way, from a
         * string to a render info.
         */
        String getTextRenderInfoId(TRenderInfo renderInfo);
        TRenderInfo resolveTextRenderInfo(String renderInfo);
    }


    /**
     * Creates the full project from its given parts.
     *
     * @param id             The id of the project
     * @param title          The title of the project
     * @param subtitle       The subtitle of the project
     * @param thumbnailPath  Path to a thumbnail image for the project, or empty string
     * @param creationTime   Creation time of the project, in millis
     * @param mainTrackIntervals Intervals of the main track
     * @param overlayTrackIntervals Overlays in the project
     * @param bgmIntervals BGM intervals of the project
     * @return A Project instance.
     */
    Project<M, O, B> createProject(long id,
                                   String title,
                                   String subtitle,
                                   String thumbnailPath,
                                   long creationTime,
                                   long playCount,
                                   Orientation orientation,
                                   String themeName,
                                   String source,
                                   String sourceExtra,
                                   List<M> mainTrackIntervals,
                                   List<O> overlayTrackIntervals,
                                   List<B> bgmIntervals) {
        // Intervals are not passed to instantiateProject. It receives only the project fields, and
        // the intervals are added afterwards through the project's add methods.
        Project<M, O, B> project = instantiateProject(id, title, subtitle, thumbnailPath,
                creationTime, playCount, orientation, themeName, source, sourceExtra);
        // Each list must be non-null, because the for-each loop throws on null. An empty list adds
        // nothing. Intervals are added in list order, track by track: main, then overlay, then
        // bgm. ProjectDbReader passes empty lists for tracks it did not read.
        for (M s : mainTrackIntervals) {
            project.addMainTrackInterval(s);
        }
        for(O o : overlayTrackIntervals) {
            project.addOverlayTrackInterval(o);
        }
        for (B bgmInterval : bgmIntervals) {
            project.addBgmInterval(bgmInterval);
        }
        // The same instance that instantiateProject returned, now holding the intervals.
        return project;
    }

    /**
     * Instantiates a project based on the project parameters
     * @param id                The id of the project
     * @param title             The title of the project
     * @param subTitle          The subtitle of the project
     * @param thumbnailPath     Path to a thumbnail image for the project, or empty string
     * @param creationTime      Creation time of the project, in millis
     * @return the new created project
     */
    protected abstract Project<M, O, B> instantiateProject(long id,
                                                           String title,
                                                           String subTitle,
                                                           String thumbnailPath,
                                                           long creationTime,
                                                           long playCount,
                                                           Orientation orientation,
                                                           String themeName,
                                                           String source,
                                                           String sourceExtra);

    /**
     * Returns the resolver which maps effect ids to effects.
     *
     * @return the effect id resolver
     */
    public abstract EffectIdResolver<MEffect, OEffect, BEffect> effectIdResolver();

    /**
     * Returns the resolver which maps text render info ids to text render infos.
     *
     * @return the text render info resolver
     */
    public abstract TextRenderInfoResolver<TRenderInfo> textRenderingInfoIdResolver();

    /**
     * Creates a Effect-instance, used during resolving the project
     *
     * @param startTime          The start of the effect, in millis.
     * @param endTime            The end of the effect, in millis.
     * @param effectId           The name of the effect, used to find correct config for effect
     * @param effectParam        The parameter for the effect
     * @return Effect An Effect-instance
     */
    Effect<MEffect> createMainTrackEffect(int startTime, int endTime, String effectId,
                                                       String effectParam) {
        // effectIdResolver() is called again for every effect created. Whatever the resolver
        // returns for this id and parameter is wrapped unchanged.
        MEffect effectResolver = effectIdResolver().resolveMainTrackEffectId(effectId, effectParam);
        // The times are stored as given, in millis. For example, startTime 500 and endTime 1500
        // give an effect spanning 1000 ms.
        return new Effect<>(startTime, endTime, effectResolver);
    }

    /**
     * Creates a Effect-instance, Used during resolving the project
     *
     * @param startTime          The start of the effect, in millis.
     * @param endTime            The end of the effect, in millis.
     * @param effectId           The name of the effect, used to find correct config for effect
     * @param effectParam        The parameter for the effect
     * @return Effect An Effect-instance
     */
    Effect<OEffect> createOverlayTrackEffect(int startTime, int endTime, String effectId,
                                                          String effectParam) {
        // Same as the main track, but resolved through the overlay method of the resolver.
        OEffect effectResolver = effectIdResolver().resolveOverlayTrackEffectId(effectId, effectParam);
        // The times are stored as given, in millis.
        return new Effect<>(startTime, endTime, effectResolver);
    }

    /**
     * Creates a Effect-instance, Used during resolving the project
     *
     * @param startTime          The start of the effect, in millis.
     * @param endTime            The end of the effect, in millis.
     * @param effectId           The name of the effect, used to find correct config for effect
     * @param effectParam        The parameter for the effect
     * @return Effect An Effect-instance
     */
    Effect<BEffect> createBgmEffect(int startTime, int endTime, String effectId,
                                                 String effectParam) {
        // Same as the main track, but resolved through the bgm method of the resolver.
        BEffect effectResolver = effectIdResolver().resolveBgmEffectId(effectId, effectParam);
        // The times are stored as given, in millis.
        return new Effect<>(startTime, endTime, effectResolver);
    }

    /**
     * Creates the photo interval given the provided data and returns an instance of it
     *
     * @param id                The id of the data
     * @param startTimeMs       The start time of the interval, in millis
     * @param durationMs        The duration of the interval, in millis
     * @param orientation       The orientation of the project
     * @param contentUri        The content uri of the media
     * @param data              The data of the media, as stored in the data column
     * @param focus             The fixed focus of the interval
     * @param effects           The included effects on this track
     * @param dataHash          The hash of the data
     * @param dataSize          The size of the data
     * @param source            The source of the data
     * @param sourceExtra       Extra data of the source
     * @return the new instantiated interval of the given type
     */
    public abstract M createMainTrackPhotoInterval(long id,
                                                          int startTimeMs,
                                                          int durationMs,
                                                          Orientation orientation,
                                                          String contentUri,
                                                          String data,
                                                          VisualInputSource.Focus focus,
                                                          List<Effect<MEffect>> effects,
                                                          String dataHash,
                                                          long dataSize,
                                                          String source,
                                                          String sourceExtra);

    /**
     * Creates the video interval given the provided data and returns an instance of it
     *
     * @param id            The id of the data
     * @param startTimeMs   The start time of the interval, in millis
     * @param durationMs    The duration of the interval, in millis
     * @param contentUri    The content uri of the media
     * @param data          The data of the media, as stored in the data column
     * @param cutStartMs    The point in the video where the interval starts, in millis
     * @param focus         The fixed focus of the interval
     * @param effects       The included effects on this track
     * @param dataHash      The hash of the data
     * @param dataSize      The size of the data
     * @param source        The source of the data
     * @param sourceExtra   Extra data of the source
     * @param soundEnable   Whether the sound of the video is enabled
     * @return the new instantiated interval of the given type
     */
    public abstract M createMainTrackVideoInterval(long id,
                                                          int startTimeMs,
                                                          int durationMs,
                                                          String contentUri,
                                                          String data,
                                                          int cutStartMs,
                                                          VisualInputSource.Focus focus,
                                                          List<Effect<MEffect>> effects,
                                                          String dataHash,
                                                          long dataSize,
                                                          String source,
                                                          String sourceExtra,
                                                          boolean soundEnable);

    /**
     * Creates the text interval for the main track from the provided data
     *
     * @param id              The id of the data
     * @param durationMs      The duration of the interval, in millis
     * @param startTimeMs     The start time of the interval, in millis
     * @param text            The text of the data
     * @param renderInfo      The render info of the data
     * @param effects         The effects of the interval
     * @param orientation     The orientation of the project
     * @param dataHash        The hash of the data
     * @param dataSize        The size of the data
     * @param imageSource     The image source of an image text, or null or empty for plain text
     * @return the new instantiated interval of the given type
     */
    public abstract M createMainTrackTextInterval(long id,
                                                         int durationMs,
                                                         int startTimeMs,
                                                         String text,
                                                         TRenderInfo renderInfo,
                                                         List<Effect<OEffect>> effects,
                                                         Orientation orientation,
                                                         String dataHash,
                                                         long dataSize,
                                                         String imageSource);

    /**
     * Creates the overlay track text interiva for the provided data
     *
     * @param id              The id of th interval
     * @param durationMs      The duration of the interval, in millis
     * @param startTimeMs     The start time of the interval, in millis
     * @param text            The text of the data
     * @param renderInfo      The render info of the data
     * @param effects         The effects of the interval
     * @param orientation     The orientation of the project
     * @param dataHash        The hash of the data
     * @param dataSize        The size of the data
     * @param imageSource     The image source of an image text, or null or empty for plain text
     * @return the new instantiated overlay interval of the given type
     */
    public abstract O createOverlayTextInterval(long id,
                                                       int durationMs,
                                                       int startTimeMs,
                                                       String text,
                                                       TRenderInfo renderInfo,
                                                       List<Effect<OEffect>> effects,
                                                       Orientation orientation,
                                                       String dataHash,
                                                       long dataSize,
                                                       String imageSource);

    /**
     * Creates the extra audio interval given the provided data
     *
     * @param id                The id of the data
     * @param durationMs        The duration of the interval, in millis
     * @param startTimeMs       The start time of the interval, in millis
     * @param cutStartMs        The point in the music where the interval starts, in millis
     * @param uri               The uri of the music
     * @param effects           Applied effects on this track
     * @param dataHash          The hash of the data
     * @param dataSize          The size of the data
     * @return the new instantiated interval of the given type
     */
    public abstract B createBgmInterval(long id,
                                                int durationMs,
                                                int startTimeMs,
                                                int cutStartMs,
                                                String uri,
                                                List<Effect<BEffect>> effects,
                                                String dataHash,
                                                long dataSize);


    /**
     * Creates the extension interval from the provided data.
     *
     * @param id          The id of the data
     * @param startTimeMs The start time of the interval, in millis
     * @param durationMs  The duration of the interval, in millis
     * @param effects     Extra effect to be applied on this interval.
     * @param dataHash    The hash of the data
     * @param dataSize    The size of the data
     * @return the new created interval
     */
    public abstract M createMainTrackExtensionInterval(long id,
                                                              int startTimeMs,
                                                              int durationMs,
                                                              List<Effect<MEffect>> effects,
                                                              String dataHash,
                                                              long dataSize);

    /**
     * Creates the background interval from the provided data.
     *
     * @param id          The id of the data
     * @param startTimeMs The start time of the interval, in millis
     * @param durationMs  The duration of the interval, in millis
     * @param effects     The included effects on this track
     * @param dataHash    The hash of the data
     * @param dataSize    The size of the data
     * @return the new created interval
     */
    public abstract M createMainTrackBackgroundInterval(long id,
                                                               int startTimeMs,
                                                               int durationMs,
                                                               List<Effect<MEffect>> effects,
                                                               String dataHash,
                                                               long dataSize);
}
