package com.velnenor.moviecreator.rmm.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnenor.moviecreator.rmm.codec.PcmUtils;
import com.velnenor.moviecreator.rmm.effects.FragmentShaderEffect.FragmentEffector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When effects act: the music's fades follow their curves across the effect, the timed picture
 * effects (fades, transitions) are on only inside their window and ease from start to end, and
 * the fades act on the picture after the looks have coloured it.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectTimingTest {

    @Test
    public void musicFadesFollowTheirCurvesAcrossTheEffect() {
        byte[] pcm = new byte[2];
        PcmUtils.convertIntToOneSample(10000, pcm, 0);

        assertEquals(10000, sample(AudioEffect.FADE_OUT.apply(pcm, 0, 1000)));
        // the decelerating curve has gone 75 % of the way at half time
        assertEquals(2500, sample(AudioEffect.FADE_OUT.apply(pcm, 500, 1000)));
        assertEquals(0, sample(AudioEffect.FADE_OUT.apply(pcm, 1000, 1000)));

        assertEquals(0, sample(AudioEffect.FADE_IN.apply(pcm, 0, 1000)));
        assertEquals(5000, sample(AudioEffect.FADE_IN.apply(pcm, 500, 1000)));
        assertEquals(10000, sample(AudioEffect.FADE_IN.apply(pcm, 1000, 1000)));
    }

    @Test
    public void timedPictureEffectsAreOnInsideTheirWindowAndEaseAcrossIt() {
        assertFalse(FragmentEffector.setCodeValid(0, -1, 1000000, "isFade0"));
        assertTrue(FragmentEffector.setCodeValid(0, 0, 1000000, "isFade0"));
        assertTrue(FragmentEffector.setCodeValid(0, 1000000, 1000000, "isFade0"));
        assertFalse(FragmentEffector.setCodeValid(0, 1000001, 1000000, "isFade0"));

        assertEquals(0f, FragmentEffector.progress(0, 1000000), 1e-6f);
        assertEquals(0.5f, FragmentEffector.progress(500000, 1000000), 1e-6f);
        assertEquals(1f, FragmentEffector.progress(1000000, 1000000), 1e-6f);
        // a transition of no length is already over
        assertEquals(1f, FragmentEffector.progress(0, 0), 1e-6f);
    }

    @Test
    public void fadesActAfterTheLookHasColouredThePicture() {
        GLEffectorSuite suite = new GLEffectorSuite();
        suite.addEffect(0, 1000000, VisualEffectBundle.Factory.createFadeInEffect());
        suite.addEffect(0, 3000000, VisualEffectBundle.Factory.createHappyEffect());

        String code = suite.getFragmentShaderCode();
        int look = code.indexOf("color = toneCurve(color);");
        int fade = code.indexOf("if (isFade1)");
        assertTrue(code, look >= 0 && fade > look);
    }

    private static int sample(byte[] pcm) {
        return PcmUtils.convertOneSampleToInt(pcm[0], pcm[1]);
    }
}
