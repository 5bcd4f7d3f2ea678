/*
 * Drives Reverb as a host would. The process helper feeds both channels through processReplacing
 * in blocks and stitches the blocks back together. The impulse and firstEcho helpers build the
 * input and find the first echo in the output. The tests cover the declared channels and canDo
 * answers, the dry level and an echo delay that follows the sample rate, and output that does not
 * depend on block size. They also cover separate channels, dry pass-through, the measured decay
 * against the displayed T60, finite output at zero decays, parameter text entry and per-program
 * settings.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ReverbTest {

    /**
     * Runs both channels through processReplacing in blocks of the given size, as a host does.
     */
    static float[][] process(Reverb plugin, float[] left, float[] right, int blockSize) {
        // The output is sized by left alone, so right must be at least as long as left, since it
        // is read at the same offsets.
        float[][] out = new float[2][left.length];
        for (int start = 0; start < left.length; start += blockSize) {
            // The last block may be short: 20000 samples in blocks of 512 give 39 full blocks
            // (19968 samples) and a final block of 32.
            int n = Math.min(blockSize, left.length - start);
            // Fresh arrays of exactly n samples per block, so the plugin never sees array lengths
            // that differ from sampleFrames.
            float[][] in = {new float[n], new float[n]};
            float[][] block = new float[2][n];
            System.arraycopy(left, start, in[0], 0, n);
            System.arraycopy(right, start, in[1], 0, n);
            plugin.processReplacing(in, block, n);
            System.arraycopy(block[0], 0, out[0], start, n);
            System.arraycopy(block[1], 0, out[1], start, n);
        }
        return out;
    }

    static float[] impulse(int length) {
        float[] x = new float[length];
        x[0] = 1f;
        return x;
    }

    /**
     * Index 0 is skipped because it holds the dry part of an impulse. The comparison is exact, so
     * even a tiny value counts as the echo, and -1 means the output is silent after index 0.
     */
    static int firstEcho(float[] out) {
        for (int i = 1; i < out.length; i++) {
            if (out[i] != 0f) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void loadDeclaresStereoAndItsCanDoAnswers() {
        Reverb plugin = new Reverb(0);
        assertEquals(2, plugin.getNumInputs());
        assertEquals(2, plugin.getNumOutputs());
        assertEquals(1, plugin.canDo("plugAsSend"));
        assertEquals(-1, plugin.canDo("receiveVstEvents"));
    }

    @Test
    void impulseGivesDryPartThenFirstEchoAtTheHostsSampleRate() {
        Reverb plugin = new Reverb(0);
        plugin.setSampleRate(44100);
        float[][] out = process(plugin, impulse(20000), impulse(20000), 20000);
        for (float[] channel : out) {
            // 0.75 equals 1 - 0.25, where 0.25 is program 0's dry/wet value as checked in
            // eachProgramKeepsItsOwnSettings.
            assertEquals(0.75f, channel[0]);
            // 1764 samples at 44100 Hz and 882 at 22050 Hz are both 40 ms, so the delay is held in
            // time and converted using the host's rate.
            assertEquals(1764, firstEcho(channel));
        }

        Reverb slow = new Reverb(0);
        slow.setSampleRate(22050);
        assertEquals(882, firstEcho(process(slow, impulse(2000), impulse(2000), 2000)[0]));
    }

    @Test
    void blocksOf512GiveTheSameOutputAsOneCall() {
        float[] left = impulse(20000);
        float[] right = new float[20000];
        // A differently placed, negative impulse on the right, so both channels carry distinct
        // tails across the 512-sample block boundaries.
        right[7] = -0.5f;
        float[][] whole = process(new Reverb(0), left, right, 20000);
        float[][] blocks = process(new Reverb(0), left, right, 512);
        // Exact float equality: any state not carried from one processReplacing call to the next
        // would change some sample.
        assertArrayEquals(whole[0], blocks[0]);
        assertArrayEquals(whole[1], blocks[1]);
    }

    @Test
    void channelsStaySeparate() {
        float[][] out = process(new Reverb(0), impulse(20000), new float[20000], 20000);
        // The right input is silent, so any nonzero right output would come from the left channel.
        assertEquals(-1, firstEcho(out[1]));
        assertEquals(0f, out[1][0]);
    }

    @Test
    void dryWetZeroPassesTheInputThrough() {
        Reverb plugin = new Reverb(0);
        plugin.setParameter(plugin.DRYWET, 0f);
        float[] left = new float[3000];
        float[] right = new float[3000];
        for (int i = 0; i < left.length; i++) {
            left[i] = (float) Math.sin(i * 0.1);
            right[i] = (float) Math.cos(i * 0.3);
        }
        float[][] out = process(plugin, left, right, 512);
        // Exact equality: at DRYWET 0 the output must be the input unchanged, not merely close to
        // it.
        assertArrayEquals(left, out[0]);
        assertArrayEquals(right, out[1]);
    }

    @Test
    void tailDecaysAtTheDisplayedT60() {
        Reverb plugin = new Reverb(0);
        plugin.setParameter(plugin.DRYWET, 1f);
        plugin.setParameter(plugin.DECAY, 0.8f);
        plugin.setParameter(plugin.DECAY2, 0.9f);
        // Only the left channel is measured. Indices 11025 and 55125 below are 0.25 s and 1.25 s
        // only at 44100 Hz, and setSampleRate is never called, so the test relies on that being
        // the plugin's default rate.
        float[] left = process(plugin, impulse(6 * 44100), new float[6 * 44100], 512)[0];

        // Schroeder's backward integration: the energy left from each sample on.
        double[] energy = new double[left.length + 1];
        for (int i = left.length - 1; i >= 0; i--) {
            energy[i] = energy[i + 1] + left[i] * left[i];
        }
        // From 0.25 s to 1.25 s: one second of the fall.
        double fallDb = 10.0 * Math.log10(energy[11025] / energy[55125]);
        // Sixty dB divided by the dB lost in one second, in ms. For example, a 20 dB fall gives
        // 3000 ms.
        double t60Ms = 1000.0 * 60.0 / fallDb;
        // The displayed text is parsed back to a number and must match the measurement within 3%.
        assertEquals(Float.parseFloat(plugin.getParameterDisplay(plugin.DECAY)), t60Ms, 0.03 * t60Ms);
    }

    @Test
    void decaysAtZeroKeepTheOutputFinite() {
        Reverb zeroDc = new Reverb(0);
        zeroDc.setParameter(zeroDc.DECAY, 0f);
        Reverb zeroFs2 = new Reverb(0);
        zeroFs2.setParameter(zeroFs2.DECAY2, 0f);
        zeroFs2.setParameter(zeroFs2.DELAY1, 0f);
        // Each sample must be finite. One plugin has DecayDC at 0; the other has Decay2 and Delay1
        // at 0 together.
        for (Reverb plugin : new Reverb[] {zeroDc, zeroFs2}) {
            for (float sample : process(plugin, impulse(44100), new float[44100], 512)[0]) {
                assertTrue(Float.isFinite(sample));
            }
        }
    }

    @Test
    void parameterNameLabelDisplayAndTextEntry() {
        Reverb plugin = new Reverb(0);
        int index = plugin.DECAY;
        assertEquals("DecayDC", plugin.getParameterName(index));
        assertEquals("ms", plugin.getParameterLabel(index));
        assertEquals("4500.0", plugin.getParameterDisplay(index));

        // The text is read as the normalized value, not as milliseconds: "0.5" sets both
        // getParameter and the decay field to 0.5.
        assertTrue(plugin.string2Parameter(index, "0.5"));
        assertEquals(0.5f, plugin.getParameter(index));
        assertEquals(0.5, plugin.decay);
        // Text that is not a number returns false and leaves the value as it was.
        assertFalse(plugin.string2Parameter(index, "long"));
        assertEquals(0.5f, plugin.getParameter(index));
        // Null returns true but still leaves the value unchanged.
        assertTrue(plugin.string2Parameter(index, null));
        assertEquals(0.5f, plugin.getParameter(index));
    }

    @Test
    void eachProgramKeepsItsOwnSettings() {
        Reverb plugin = new Reverb(0);
        plugin.setProgram(1);
        plugin.setParameter(plugin.DRYWET, 0.9f);
        plugin.setProgram(0);
        // Setting 0.9 in program 1 left program 0 at 0.25, and switching programs updates the
        // dryWet field as well as getParameter.
        assertEquals(0.25f, plugin.getParameter(plugin.DRYWET));
        assertEquals(0.25, plugin.dryWet);
        plugin.setProgram(1);
        assertEquals(0.9f, plugin.getParameter(plugin.DRYWET));
        // dryWet is a double holding 0.9f widened, which is not exactly 0.9, so it is narrowed
        // back to float to compare.
        assertEquals(0.9f, (float) plugin.dryWet);
    }
}
