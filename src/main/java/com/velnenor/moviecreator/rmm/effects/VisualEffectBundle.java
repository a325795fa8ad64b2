package com.velnenor.moviecreator.rmm.effects;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * Class holding a visual effect and it's contents, so one can serialize the effect.
 *
 * Always create new instances using the {@link VisualEffectBundle.Factory} class.
 */
public class VisualEffectBundle implements Parcelable {

    private VisualEffect mEffect;

    private String mExtra;

    /**
     * The extra may be null. It is stored without validation.
     */
    protected VisualEffectBundle(VisualEffect effect, String extra) {
        mEffect = effect;
        mExtra = extra;
    }

    protected VisualEffectBundle(Parcel in) {
        // Read order must match writeToParcel: the effect first, then the extra string.
        mEffect = (VisualEffect) in.readValue(VisualEffectBundle.class.getClassLoader());
        mExtra = in.readString();
    }

    /**
     * Get the visual effect.
     *
     * @return the visual effect enabled.
     */
    public VisualEffect getVisualEffect() {
        return mEffect;
    }

    /**
     * Get the extra content used by the visual effect.
     *
     * @return a string holding the extra content, can return null.
     */
    public String getExtra() {
        return mExtra;
    }

    /**
     * Apply the effect to the specified bitmap.
     *
     * @param bitmap the image to apply the effect to.
     * @return Will return a bitmap with the filter or effect applied to it.
     * This could be the original bitmap if no effect could be applied to it, or a new bitmap.
     */
    public Bitmap applyEffectToBitmap(Bitmap bitmap) {
        // Only the fragment effector touches bitmaps, so vertex-only effects such as KEN_BURNS
        // apply just the SIMPLE fragment step.
        return mEffect.getFragmentEffector().apply(bitmap, ExtraValues.Reader.fromString(mExtra));
    }

    /**
     * Check if the visual effect is a Ken Burns effect.
     *
     * @return true if this is the Ken Burns effect, false otherwise.
     */
    public boolean isKenBurnsEffect() {
        return mEffect == VisualEffect.KEN_BURNS;
    }

    /**
     * Checks if the visual effect used only adjust the tone.
     *
     * @return true if the effect is only a tone effect, false otherwise.
     */
    public boolean isToneEffect() {
        // SIMPLE counts as a tone effect. MONOCHROME, MONOCHROME_LIGHT and the fade and blur
        // effects do not.
        return mEffect == VisualEffect.SIMPLE
                || mEffect == VisualEffect.HAPPY
                || mEffect == VisualEffect.SCI_FI
                || mEffect == VisualEffect.EXTREAM
                || mEffect == VisualEffect.COMEDY
                || mEffect == VisualEffect.CELEBRATION
                || mEffect == VisualEffect.COTTON
                || mEffect == VisualEffect.BLEACH
                || mEffect == VisualEffect.LATTE
                || mEffect == VisualEffect.NOIR
                || mEffect == VisualEffect.STREET
                || mEffect == VisualEffect.DREAMY
                || mEffect == VisualEffect.BLUISH;
    }

    /**
     * Checks if the visual effect can transform one tone into another.
     *
     * @return true if tone transition is used.
     */
    public boolean isToneTransitionEffect() {
        return mEffect == VisualEffect.TONE_TRANSITION;
    }

    /**
     * Checks if the visual effect can transform a grayscale image to a colored image.
     *
     * @return true if transforming the image to color.
     */
    public boolean isColorFadeEffect() {
        return mEffect == VisualEffect.COLOR_IN;
    }

    /**
     * Checks if the visual effect can transform a colored image into a grayscale image.
     *
     * @return true if the color is fading out, false if the image is fading in.
     */
    public boolean isColorFadeOutEffect() {
        // A missing "reverse" value parses as false, so the effect counts as fade-in.
        return mEffect == VisualEffect.COLOR_IN && Boolean.parseBoolean(
                ColorInExtraConverter.getValue(ExtraValues.Reader.fromString(mExtra), "reverse"));
    }

    /**
     * Checks if the visual effect transforms could turn the image into grayscale.
     *
     * @return true if the effect turns the image in to grayscale, false otherwise.
     */
    public boolean isGrayScaleEffect() {
        // MONOCHROME and MONOCHROME_LIGHT are not counted here.
        return mEffect == VisualEffect.LATTE || mEffect == VisualEffect.NOIR;
    }

    /**
     * Checks if the visual effect used have the vignette effect.
     *
     * @return true if the visual effect used have this vignette effect.
     */
    public boolean isVignetteEffect() {
        return mEffect == VisualEffect.VIGNETTING;
    }

    /**
     * Checks if the visual effect used have the blur effect.
     *
     * @return true if the visual effect used have this blur effect.
     */
    public boolean isBlurEffect() {
        return mEffect == VisualEffect.BLUR;
    }

    /**
     * Check if the visual effect is a Fade In effect.
     *
     * @return true if this is the normal or cinematic fade in effect, false otherwise.
     */
    public boolean isFadeInEffect() {
        // Cinematic checks parse the extra on every call.
        return isNormalFadeInEffect() || isCinemaFadeInEffect();
    }

    /**
     * Checks if the visual effect is a Fade Out effect.
     *
     * @return true if this is the normal or cinematic fade out effect, false otherwise.
     */
    public boolean isFadeOutEffect() {
        return isNormalFadeOutEffect() || isCinemaFadeOutEffect();
    }

    /**
     * Checks if the visual effect is a Fade In effect.
     *
     * @return true if this effect is the normal Fade In effect, otherwise false.
     */
    public boolean isNormalFadeInEffect() {
        return mEffect == VisualEffect.FADE_IN;
    }

    /**
     * Checks if the visual effect is a Fade Out effect.
     *
     * @return true if this effect is the normal Fade Out effect, otherwise false.
     */
    public boolean isNormalFadeOutEffect() {
        return mEffect == VisualEffect.FADE_OUT;
    }

    /**
     * Checks if the cinematic effect used in the visual effect is a fade in effect.
     *
     * @return true if the effect is a fade in.
     */
    public boolean isCinemaFadeInEffect() {
        // Fade-in means the end level is exactly 0 and the start level is non-zero, of either
        // sign. Since -0f == 0f, a negative zero counts as zero.
        boolean fadeIn = false;
        if (mEffect == VisualEffect.CINEMATIC_FADE) {
            ExtraValues.Reader reader = ExtraValues.Reader.fromString(mExtra);
            float startLevel = Float.parseFloat(CinematicFadeExtraConverter.getValue(reader, "start"));
            float endLevel = Float.parseFloat(CinematicFadeExtraConverter.getValue(reader, "end"));
            // A NaN start or end makes every comparison false, so the result stays false.
            fadeIn = (startLevel < 0f && 0f == endLevel) || (0f < startLevel && 0f == endLevel);
        }
        return fadeIn;
    }

    /**
     * Checks if the cinematic effect used in the visual effect is a fade out effect.
     *
     * @return true if the effect is a fade out.
     */
    public boolean isCinemaFadeOutEffect() {
        boolean fadeOut = false;
        if (mEffect == VisualEffect.CINEMATIC_FADE) {
            ExtraValues.Reader reader = ExtraValues.Reader.fromString(mExtra);
            float startLevel = Float.parseFloat(CinematicFadeExtraConverter.getValue(reader, "start"));
            float endLevel = Float.parseFloat(CinematicFadeExtraConverter.getValue(reader, "end"));
            // Fade-out means the start level is exactly 0 and the end level is non-zero. When both
            // are 0, neither check is true.
            fadeOut = (startLevel == 0f && endLevel < 0f) || (0f == startLevel && 0f < endLevel);
        }
        return fadeOut;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written as a value, so renaming constants breaks parcels from older runs.
        dest.writeValue(mEffect);
        dest.writeString(mExtra);
    }

    @Override
    public int describeContents() {
        // Contents include no file descriptors.
        return 0;
    }

    /**
     * Creator class which should be used to create valid objects of this type.
     */
    public static class Factory {

        /**
         * Creates an effect with default values.
         *
         * @return a new simple visual effect.
         */
        public static VisualEffectBundle createSimpleEffect() {
            // Effects without parameters carry a null extra.
            return new VisualEffectBundle(VisualEffect.SIMPLE, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new happy visual effect.
         */
        public static VisualEffectBundle createHappyEffect() {
            return new VisualEffectBundle(VisualEffect.HAPPY, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new sci-fi visual effect.
         */
        public static VisualEffectBundle createSciFiEffect() {
            return new VisualEffectBundle(VisualEffect.SCI_FI, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new extream visual effect.
         */
        public static VisualEffectBundle createExtreamEffect() {
            return new VisualEffectBundle(VisualEffect.EXTREAM, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new comedy visual effect.
         */
        public static VisualEffectBundle createComedyEffect() {
            return new VisualEffectBundle(VisualEffect.COMEDY, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new celebration visual effect.
         */
        public static VisualEffectBundle createCelebrationEffect() {
            return new VisualEffectBundle(VisualEffect.CELEBRATION, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new cotton visual effect.
         */
        public static VisualEffectBundle createCottonEffect() {
            return new VisualEffectBundle(VisualEffect.COTTON, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new bleach visual effect.
         */
        public static VisualEffectBundle createBleachEffect() {
            return new VisualEffectBundle(VisualEffect.BLEACH, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new latte visual effect.
         */
        public static VisualEffectBundle createLatteEffect() {
            return new VisualEffectBundle(VisualEffect.LATTE, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new noir visual effect.
         */
        public static VisualEffectBundle createNoirEffect() {
            return new VisualEffectBundle(VisualEffect.NOIR, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new monochrome visual effect.
         */
        public static VisualEffectBundle createMonochromeEffect() {
            return new VisualEffectBundle(VisualEffect.MONOCHROME, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new street visual effect.
         */
        public static VisualEffectBundle createStreetEffect() {
            return new VisualEffectBundle(VisualEffect.STREET, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new dreamy visual effect.
         */
        public static VisualEffectBundle createDreamyEffect() {
            return new VisualEffectBundle(VisualEffect.DREAMY, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new bluish visual effect.
         */
        public static VisualEffectBundle createBluishEffect() {
            // This builds the BLUISH effect.
            return new VisualEffectBundle(VisualEffect.BLUISH, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new fade in visual effect.
         */
        public static VisualEffectBundle createFadeInEffect() {
            return new VisualEffectBundle(VisualEffect.FADE_IN, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new fade out visual effect.
         */
        public static VisualEffectBundle createFadeOutEffect() {
            return new VisualEffectBundle(VisualEffect.FADE_OUT, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @return a new blur visual effect.
         */
        public static VisualEffectBundle createBlurEffect() {
            return new VisualEffectBundle(VisualEffect.BLUR, null);
        }

        /**
         * Creates an effect with default values.
         *
         * @param start the start opacity value.
         * @param end the end opacity value.
         * @return a new cinematic fade visual effect.
         */
        public static VisualEffectBundle createCinematicFadeEffect(float start, float end) {
            // The start and end levels are stored in the extra, where isCinemaFadeInEffect and
            // isCinemaFadeOutEffect read them.
            ExtraValues.Writer extraWriter = new ExtraValues.Writer();
            CinematicFadeExtraConverter.fillExtraValuesWriter(extraWriter, start, end);
            return new VisualEffectBundle(VisualEffect.CINEMATIC_FADE, extraWriter.encodeToString());
        }

        /**
         * Creates an effect with default values.
         *
         * @param strength the vignetting strength adjustment.
         * @return a new vignetting effect with set strength.
         */
        public static VisualEffectBundle createVignettingEffect(float strength) {
            ExtraValues.Writer extraWriter = new ExtraValues.Writer();
            VignettingExtraConverter.fillExtraValuesWriter(extraWriter, strength);
            return new VisualEffectBundle(VisualEffect.VIGNETTING, extraWriter.encodeToString());
        }

        /**
         * Creates an effect with default values.
         *
         * @param direction the direction at which effect starts. Set true to move
         * from the small to the large, and false moving from the large to the small.
         * @param startXPoint the position that start the movement. the center is 0.5.
         * The range of possible values are between 0.0 and 1.0.
         * @param startYPoint the position that start the movement. the center is 0.5.
         * The range of possible values are between 0.0 and 1.0.
         * @param endXPoint the position that end the movement. the center is 0.5.
         * The range of possible values are between 0.0 and 1.0.
         * @param endYPoint the position that end the movement. the center is 0.5.
         * The range of possible values are between 0.0 and 1.0.
         * @param startZoom the zoom level start at.
         * @param endZoom the zoom level end at.
         * @return a new Ken Burns visual effect.
         */
        public static VisualEffectBundle createKenBurnsEffect(boolean direction, float startXPoint, float startYPoint,
                float endXPoint, float endYPoint, float startZoom, float endZoom) {
            ExtraValues.Writer extraWriter = new ExtraValues.Writer();
            // Values are stored as given. The documented 0.0 to 1.0 range for points is not
            // checked here.
            KenBurnsExtraConverter.fillExtraValuesWriter(
                    extraWriter, direction, startXPoint, startYPoint, endXPoint, endYPoint, startZoom, endZoom);
            return new VisualEffectBundle(VisualEffect.KEN_BURNS, extraWriter.encodeToString());
        }

        /**
         * Creates an effect with default values.
         *
         * @param reverse direction to set, being fade out or fade in, true if fade out.
         * @return a new color in visual effect.
         */
        public static VisualEffectBundle createColorInEffect(boolean reverse) {
            ExtraValues.Writer extraWriter = new ExtraValues.Writer();
            ColorInExtraConverter.fillExtraValuesWriter(extraWriter, reverse);
            return new VisualEffectBundle(VisualEffect.COLOR_IN, extraWriter.encodeToString());
        }

        /**
         * Creates an effect with default values.
         *
         * @param from the preset name of origin tone to set.
         * @param to the last preset name of target tone set for.
         * @return a new tone transition visual effect.
         */
        public static VisualEffectBundle createToneTransitionEffect(final String from, final String to) {
            ExtraValues.Writer extraWriter = new ExtraValues.Writer();
            ToneTransitionExtraConverter.fillExtraValuesWriter(extraWriter, from, to);
            return new VisualEffectBundle(VisualEffect.TONE_TRANSITION, extraWriter.encodeToString());
        }

        /**
         * Create the named effect.
         *
         * @param effectName the enum name of the VisualEffect.
         * @param extra the extra content to set for the effect.
         * @return the effect set.
         */
        public static VisualEffectBundle createFromName(String effectName, String extra) {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null. Matching is exact and case-sensitive.
            VisualEffect effect = VisualEffect.valueOf(effectName);
            // The extra is not checked against the effect's expected keys.
            return new VisualEffectBundle(effect, extra);
        }
    }

    /**
     * Parcelable creator for the visual effect bundle.
     */
    public static final Parcelable.Creator<VisualEffectBundle> CREATOR = new Parcelable.Creator<VisualEffectBundle>() {
        @Override
        public VisualEffectBundle createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads fields in the order they were
            // written.
            return new VisualEffectBundle(source);
        }

        @Override
        public VisualEffectBundle[] newArray(int size) {
            return new VisualEffectBundle[size];
        }
    };
}
