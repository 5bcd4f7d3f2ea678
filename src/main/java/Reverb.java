/*
 * Stereo reverb plug-in for the VST wrapper. Four feedback delay lines per channel are mixed
 * through a 4x4 matrix, lowpass-filtered inside the loop and fed back together with the scaled
 * input. Host parameter calls write normalized 0..1 values into the current program row, and
 * update() copies that row into the working fields and into any open editor sliders.
 * processReplacing() reads those fields at the start of each block, turns them into sample counts,
 * linear gains and filter coefficients, then runs the per-sample loop over circular buffers whose
 * positions persist between blocks. Left and right never mix inside the network.
 */
import jvst.wrapper.VSTPluginAdapter;

public class Reverb extends VSTPluginAdapter {

    /**
     * Column indices into each programs row, in the same order as PARAM_NAMES, PARAM_LABELS and
     * PARAM_PRINT_MUL.
     */
    public int DELAY1 = 0;
    public int GAIN1 = 1;
    public int DELAY2 = 2;
    public int GAIN2 = 3;
    public int DELAY3 = 4;
    public int GAIN3 = 5;
    public int DELAY4 = 6;
    public int GAIN4 = 7;
    public int DRYWET = 8;
    public int OUTPUTGAIN = 9;
    public int DECAY = 10;
    public int DECAY2 = 11;
    public int NUM_PARAMS = 12;
    public int Mono = 0;
    public String[] PARAM_NAMES = {"Delay1", "Gain1", "Delay2", "Gain2", "Delay3", "Gain3", "Delay4", "Gain4", "DryWet", "OutGain", "DecayDC", "DecayFS2"};
    public String[] PARAM_LABELS = {"ms", "-dB", "ms", "-dB", "ms", "-dB", "ms", "-dB", "%", "-dB", "ms", "ms"};
    /**
     * Factors that turn a stored 0..1 value into the number getParameterDisplay shows; Delay 1.0
     * times 200 is 200 ms, the longest delay processReplacing forms.
     */
    public float[] PARAM_PRINT_MUL = {200f, 40f, 200f, 40f, 200f, 40f, 200f, 40f, 100f, 40f, 4500f, 4000f};
    /**
     * Four program rows, currently identical, each holding normalized values for all twelve
     * parameters; setParameter edits the current row in place.
     */
    public float[][] programs = {{0.2f, 0.15f, 0.45f, 0.30f, 0.70f, 0.45f, 1.0f, 0.45f, 0.25f, 0.5f, 1.0f, 0.3125f},
                                 {0.2f, 0.15f, 0.45f, 0.30f, 0.70f, 0.45f, 1.0f, 0.45f, 0.25f, 0.5f, 1.0f, 0.3125f},
                                 {0.2f, 0.15f, 0.45f, 0.30f, 0.70f, 0.45f, 1.0f, 0.45f, 0.25f, 0.5f, 1.0f, 0.3125f},
                                 {0.2f, 0.15f, 0.45f, 0.30f, 0.70f, 0.45f, 1.0f, 0.45f, 0.25f, 0.5f, 1.0f, 0.3125f}};
    /**
     * Working copies of the current program row, refreshed only by update(); processReplacing
     * reads these, not the programs array.
     */
    public double delay1 = 0.0;
    public double gain1 = 1.0;
    public double delay2 = 0.0;
    public double gain2 = 1.0;
    public double delay3 = 0.0;
    public double gain3 = 1.0;
    public double delay4 = 0.0;
    public double gain4 = 1.0;
    public double dryWet = 0.0;
    public double outputGain = 1.0;
    public double decay = 0.5;
    public double decay2 = 0.375;
    private float sampleRate = 44100;
    public int currentProgram = 0;
    /**
     * Circular delay lines, one per line and channel. Positions cycle within maxBuffer (0.2 s of
     * samples plus 10), so 65536 entries cover sample rates up to about 327 kHz.
     */
    public double[] d1l = new double[65536];
    public double[] d1r = new double[65536];
    public double[] d2l = new double[65536];
    public double[] d2r = new double[65536];
    public double[] d3l = new double[65536];
    public double[] d3r = new double[65536];
    public double[] d4l = new double[65536];
    public double[] d4r = new double[65536];
    /**
     * Shared read position for all eight lines; it keeps its value between blocks so the reverb
     * tails carry on.
     */
    public int Pointer = 0;
    public int delay1Pointer = 0;
    public int delay2Pointer = 0;
    public int delay3Pointer = 0;
    public int delay4Pointer = 0;
    double[] aCoef = new double[5]; // Coefficients filter
    double[] bCoef = new double[5]; // Coefficients filter
    /**
     * Per-filter state: column 1 holds the last output and column 0 the one before;
     * processReplacing uses rows 1 to 8, one per line and channel.
     */
    double[][] yF = new double[32][3]; // Filter state
    double LN = Math.log(10.0) / 4.0; // Constant for Filter

    /**
     * While null, update() skips the slider refresh.
     */
    ReverbGUI gui = null;

    public Reverb(long wrapper) {
        super(wrapper);

        currentProgram = 0;
        // Loads program 0 into the working fields; gui is still null here, so no slider is
        // touched.
        update();

        setNumInputs(2);
        setNumOutputs(2);
        canProcessReplacing(true);
        setUniqueID(1928897217);

        log("Constructor Reverb() INVOKED!");
    }

    /**
     * Copies every value of the current row into the working fields and, if the editor and all
     * twelve sliders exist, sets each slider with the PARAM_PRINT_MUL scale. Gains go in negated,
     * so Gain 0.15 puts its slider at -6, and output gain is offset by 20, so 0.5 puts it at 0.
     */
    private void update() {
        delay1 = programs[currentProgram][DELAY1];
        gain1 = programs[currentProgram][GAIN1];
        delay2 = programs[currentProgram][DELAY2];
        gain2 = programs[currentProgram][GAIN2];
        delay3 = programs[currentProgram][DELAY3];
        gain3 = programs[currentProgram][GAIN3];
        delay4 = programs[currentProgram][DELAY4];
        gain4 = programs[currentProgram][GAIN4];
        dryWet = programs[currentProgram][DRYWET];
        outputGain = programs[currentProgram][OUTPUTGAIN];
        decay = programs[currentProgram][DECAY];
        decay2 = programs[currentProgram][DECAY2];

        if (gui != null && gui.Delay1Slider != null && gui.Gain1Slider != null && gui.Delay2Slider != null && gui.Gain2Slider != null && gui.Delay3Slider != null && gui.Gain3Slider != null && gui.Delay4Slider != null && gui.Gain4Slider != null && gui.DryWetSlider != null && gui.OutputGainSlider != null && gui.DecaySlider != null && gui.Decay2Slider != null) {
            gui.Delay1Slider.setValue((int) (delay1 * 200.0));
            gui.Gain1Slider.setValue((int) (-gain1 * 40.0));
            gui.Delay2Slider.setValue((int) (delay2 * 200.0));
            gui.Gain2Slider.setValue((int) (-gain2 * 40.0));
            gui.Delay3Slider.setValue((int) (delay3 * 200.0));
            gui.Gain3Slider.setValue((int) (-gain3 * 40.0));
            gui.Delay4Slider.setValue((int) (delay4 * 200.0));
            gui.Gain4Slider.setValue((int) (-gain4 * 40.0));
            gui.DryWetSlider.setValue((int) (dryWet * 100.0));
            gui.OutputGainSlider.setValue((int) (-outputGain * 40.0 + 20.0));
            gui.DecaySlider.setValue((int) (decay * 4500.0));
            gui.Decay2Slider.setValue((int) (decay2 * 4000.0));
        }
    }

    /**
     * Answers 1 for the three listed features and -1 for any other string; all three comparisons
     * run on each call before the answer is logged.
     */
    @Override
    public int canDo(String feature) {
        int ret = -1;

        if (feature.equals("1in1out")) {
            ret = 1;
        }

        if (feature.equals("plugAsChannelInsert")) {
            ret = 1;
        }

        if (feature.equals("plugAsSend")) {
            ret = 1;
        }

        log("canDo: " + feature + " = " + ret);

        return ret;
    }

    @Override
    public String getProductString() {
        return "Reverb";
    }

    @Override
    public String getVendorString() {
        return "http://www.vendor.example";
    }

    @Override
    public String getEffectName() {
        return "Reverb";
    }

    /**
     * Only stored; the new rate takes effect at the next processReplacing call, which derives all
     * sample counts from it. Buffer contents are kept.
     */
    @Override
    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean setBypass(boolean value) {
        return false;
    }

    public int getNumParams() {
        return NUM_PARAMS;
    }

    public int getNumPrograms() {
        return programs.length;
    }

    /**
     * Returns the normalized 0..1 value from the current program, or 0 for an index past the row.
     */
    public float getParameter(int index) {
        if (index < programs[currentProgram].length) {
            return programs[currentProgram][index];
        } else {
            return 0.0f;
        }
    }

    /**
     * Stores the host's normalized value in the current program and refreshes fields and sliders;
     * an index of 12 or more throws, since nothing checks it here.
     */
    public void setParameter(int index, float value) {
        programs[currentProgram][index] = value;

        update();
    }

    /**
     * Parses the text as the raw 0..1 value, not the displayed ms or dB. A null value changes
     * nothing yet returns true; a parse error or any exception from setParameter returns false.
     */
    public boolean string2Parameter(int index, String value) {
        try {
            if (value != null) {
                setParameter(index, Float.parseFloat(value));
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Scales by PARAM_PRINT_MUL and truncates to two decimals: Gain 0.15 gives 600 after the
     * factor of 100, shown as 6.0; DecayFS2 0.3125 shows as 1250.0.
     */
    public String getParameterDisplay(int index) {
        if (index < programs[currentProgram].length) {
            return "" + (int) (100.0f * PARAM_PRINT_MUL[index] * programs[currentProgram][index]) / 100.0;
        }
        return "0.0";
    }

    public String getParameterLabel(int index) {
        if (index < PARAM_LABELS.length) {
            return PARAM_LABELS[index];
        }
        return "";
    }

    public String getParameterName(int index) {
        if (index < PARAM_NAMES.length) {
            return PARAM_NAMES[index];
        }
        return "param: " + index;
    }

    public int getProgram() {
        return currentProgram;
    }

    /**
     * Switches the row that every parameter call uses and reloads the fields; the index must lie
     * in 0..3, since update() reads that row directly.
     */
    public void setProgram(int index) {
        currentProgram = index;

        update();
    }

    public String getProgramName() {
        return "program " + currentProgram;
    }

    /**
     * The name is ignored; getProgramName always builds it from the index.
     */
    public void setProgramName(String name) {
    }

    public String getProgramNameIndexed(int category, int index) {
        return "Program:" + category + ", " + index;
    }

    public int getPlugCategory() {
        log("getPlugCategory");
        return 1;
    }

// Filters

    public double LowPassFiltering(double sample, int fNumber, int dLine) {
        // One-pole lowpass y[n] = b*x[n] + a*y[n-1], using the coefficients of delay line dLine
        // and state row fNumber. Its DC gain is b/(1-a), and a larger a cuts highs more. Shifting
        // the last output into column 0 first is what gives the recursion y[n-1].
        yF[fNumber][0] = yF[fNumber][1];
        yF[fNumber][1] = bCoef[dLine] * sample + aCoef[dLine] * yF[fNumber][0];
        return (yF[fNumber][1]);
    }

    /**
     * Derives everything from the working fields once per block. Then, for each sample, it reads
     * the four lines at Pointer, mixes and filters them, writes back intDelay samples ahead and
     * sums the reads into the output. Needs two input and two output channels.
     */
    @Override
    public void processReplacing(float[][] inputs, float[][] outputs, int sampleFrames) {
        int i = 0;
        int finalPointer1 = 0;
        int finalPointer2 = 0;
        int finalPointer3 = 0;
        int finalPointer4 = 0;
        double TS;
        // Decay parameters in 0..1 map to seconds here: DecayDC 1.0 gives 4.5 s and DecayFS2 1.0
        // gives 4 s. DecayDC is held at the editor's minimum of 0.5 s, since a shorter t60 drives
        // the loop filters of long delays past 1, and DecayFS2 at one sample, so that no
        // coefficient divides by zero.
        double t60DC = Math.max(decay * 4.5, 0.5);
        double t60fs2 = Math.max(decay2 * 4.0, 1.0 / sampleRate);
        double g1, g2, g3, g4;
        int Mges = (int) (0.15 * t60DC * sampleRate);

        // Delay 1.0 maps to 0.2 s; at 44100 Hz, Delay1 0.2 gives 1764 samples and Delay4 1.0 gives
        // 8820.
        int intDelay1 = (int) (delay1 * 0.2 * sampleRate);
        int intDelay2 = (int) (delay2 * 0.2 * sampleRate);
        int intDelay3 = (int) (delay3 * 0.2 * sampleRate);
        int intDelay4 = (int) (delay4 * 0.2 * sampleRate);

        // Gain 0..1 spans 0 to -40 dB of input fed into each line; 0.15 gives -6 dB, a factor of
        // about 0.50.
        double gainL1 = Math.pow(10, (gain1 * -40.0) / 20.0);
        double gainL2 = Math.pow(10, (gain2 * -40.0) / 20.0);
        double gainL3 = Math.pow(10, (gain3 * -40.0) / 20.0);
        double gainL4 = Math.pow(10, (gain4 * -40.0) / 20.0);
        // Output gain 0..1 spans +20 dB down to -20 dB; 0.5 gives 0 dB, a factor of 1.
        double outputGainL1 = Math.pow(10, ((outputGain * -40.0) + 20.0) / 20.0);

        double tmpLeft = 0.0;
        double tmpRight = 0.0;
        // Cycle length for every read and write position; at 44100 Hz it is 8830, so the longest
        // delay of 8820 still fits in one cycle.
        int maxBuffer = (int) (sampleRate * 0.2 + 10.0);
        double T = 1.0f / sampleRate;
        double alpha, alphaS;

        // Per-sample decay in log10 units: times a delay length, it gives the exponent that drops
        // a signal 60 dB over t60DC seconds of round trips.
        TS = -3.0 * T / t60DC;
        alpha = t60fs2 / t60DC;
        // With alpha below 1, alphaS is negative and the filter coefficients come out positive.
        // Defaults give alpha about 0.278 and alphaS about -6.88, so aCoef[1] is about 0.18.
        alphaS = LN * (1.0 - 1.0 / (alpha * alpha));

        // Loop gain per line. At 44100 Hz with t60DC = 4.5 s and 1764 samples, the exponent is
        // about -0.027, so g1 is about 0.940.
        g1 = Math.pow(10.0, TS * intDelay1);
        g2 = Math.pow(10.0, TS * intDelay2);
        g3 = Math.pow(10.0, TS * intDelay3);
        g4 = Math.pow(10.0, TS * intDelay4);

        // The pole grows with line length through log10(g). The cap at 0.92 keeps large positive
        // poles below 1. If DecayFS2 exceeds DecayDC, alphaS turns positive and the pole negative.
        aCoef[1] = Math.log10(g1) * alphaS;
        if (aCoef[1] > 0.92) {
            aCoef[1] = 0.92;
        }
        aCoef[2] = Math.log10(g2) * alphaS;
        if (aCoef[2] > 0.92) {
            aCoef[2] = 0.92;
        }
        aCoef[3] = Math.log10(g3) * alphaS;
        if (aCoef[3] > 0.92) {
            aCoef[3] = 0.92;
        }
        aCoef[4] = Math.log10(g4) * alphaS;
        if (aCoef[4] > 0.92) {
            aCoef[4] = 0.92;
        }
        // b = g(1-a) makes each filter's DC gain exactly g, so lows decay over t60DC while highs
        // fade faster, more so as DecayFS2 shrinks against DecayDC.
        bCoef[1] = g1 * (1.0 - aCoef[1]);
        bCoef[2] = g2 * (1.0 - aCoef[2]);
        bCoef[3] = g3 * (1.0 - aCoef[3]);
        bCoef[4] = g4 * (1.0 - aCoef[4]);

        float[] inBuffer1 = inputs[0];
        float[] inBuffer2 = inputs[1];

        float[] outBuffer1 = outputs[0];
        float[] outBuffer2 = outputs[1];

        for (i = 0; i < sampleFrames; i++) {
            // The write position lies intDelay samples ahead of Pointer on the same cycle, so a
            // value stored now is read back intDelay samples later; one subtraction suffices
            // because intDelay stays below maxBuffer.
            finalPointer1 = Pointer + intDelay1;
            if (finalPointer1 > maxBuffer) {
                finalPointer1 -= maxBuffer;
            }

            finalPointer2 = Pointer + intDelay2;
            if (finalPointer2 > maxBuffer) {
                finalPointer2 -= maxBuffer;
            }

            finalPointer3 = Pointer + intDelay3;
            if (finalPointer3 > maxBuffer) {
                finalPointer3 -= maxBuffer;
            }

            finalPointer4 = Pointer + intDelay4;
            if (finalPointer4 > maxBuffer) {
                finalPointer4 -= maxBuffer;
            }

            // Each mixed value is its own line minus half the sum of all four. This matrix is
            // orthogonal and its own inverse, so it neither adds nor loses energy, leaving the
            // loss to the filters.
            double v1l = 0.5 * (d1l[Pointer] - d2l[Pointer] - d3l[Pointer] - d4l[Pointer]);
            double v1r = 0.5 * (d1r[Pointer] - d2r[Pointer] - d3r[Pointer] - d4r[Pointer]);
            double v2l = 0.5 * (-d1l[Pointer] + d2l[Pointer] - d3l[Pointer] - d4l[Pointer]);
            double v2r = 0.5 * (-d1r[Pointer] + d2r[Pointer] - d3r[Pointer] - d4r[Pointer]);
            double v3l = 0.5 * (-d1l[Pointer] - d2l[Pointer] + d3l[Pointer] - d4l[Pointer]);
            double v3r = 0.5 * (-d1r[Pointer] - d2r[Pointer] + d3r[Pointer] - d4r[Pointer]);
            double v4l = 0.5 * (-d1l[Pointer] - d2l[Pointer] - d3l[Pointer] + d4l[Pointer]);
            double v4r = 0.5 * (-d1r[Pointer] - d2r[Pointer] - d3r[Pointer] + d4r[Pointer]);

            // Lowpass filtering

            v1l = LowPassFiltering(v1l, 1, 1);
            // Each line and channel keeps its own state row but shares the coefficients of its
            // line.
            v1r = LowPassFiltering(v1r, 2, 1);
            v2l = LowPassFiltering(v2l, 3, 2);
            v2r = LowPassFiltering(v2r, 4, 2);
            v3l = LowPassFiltering(v3l, 5, 3);
            v3r = LowPassFiltering(v3r, 6, 3);
            v4l = LowPassFiltering(v4l, 7, 4);
            v4r = LowPassFiltering(v4r, 8, 4);

            // Every read above finishes before these writes. With a delay of 0 samples, the write
            // lands on Pointer itself and the sum below already includes this sample.
            d1l[finalPointer1] = inBuffer1[i] * gainL1 + v1l;
            d1r[finalPointer1] = inBuffer2[i] * gainL1 + v1r;

            d2l[finalPointer2] = inBuffer1[i] * gainL2 + v2l;
            d2r[finalPointer2] = inBuffer2[i] * gainL2 + v2r;

            d3l[finalPointer3] = inBuffer1[i] * gainL3 + v3l;
            d3r[finalPointer3] = inBuffer2[i] * gainL3 + v3r;

            d4l[finalPointer4] = inBuffer1[i] * gainL4 + v4l;
            d4r[finalPointer4] = inBuffer2[i] * gainL4 + v4r;

            tmpLeft = d1l[Pointer] + d2l[Pointer] + d3l[Pointer] + d4l[Pointer];
            tmpRight = d1r[Pointer] + d2r[Pointer] + d3r[Pointer] + d4r[Pointer];

            // Linear crossfade: DryWet 0.25 takes a quarter of the wet sum and three quarters of
            // the input, then applies the output gain.
            outBuffer1[i] = (float) (outputGainL1 * (dryWet * tmpLeft + (1.0 - dryWet) * inBuffer1[i]));
            outBuffer2[i] = (float) (outputGainL1 * (dryWet * tmpRight + (1.0 - dryWet) * inBuffer2[i]));

            // After the first wrap, Pointer runs 1..maxBuffer, matching the write positions; index
            // 0 is read only before that wrap.
            Pointer++;
            if (Pointer > maxBuffer) {
                Pointer -= maxBuffer;
            }
        }
    }
}
