// Stand-in for a VST host and jVSTwRapper's loader, which can't be had here: it reads the ini,
// creates the plugin and, with --gui, its editor, and runs a 16-bit PCM WAV file through
// processReplacing into a 16-bit stereo WAV file.
//
// java -cp target/classes VstHost Reverb.ini IN.wav OUT.wav [--program N] [--gui] [NAME=TEXT ...]

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JFrame;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.gui.VSTPluginGUIRunner;

public class VstHost {

    public static int BLOCK_SIZE = 512;
    public static String[] CAN_DOS = {"1in1out", "2in2out", "plugAsChannelInsert", "plugAsSend", "receiveVstEvents"};

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            fail("usage: VstHost INI IN.wav OUT.wav [--program N] [--gui] [NAME=TEXT ...]");
        }

        Properties ini = new Properties();
        try (Reader reader = new FileReader(args[0])) {
            ini.load(reader);
        } catch (IOException e) {
            fail("VstHost: cannot read " + args[0] + ": " + e.getMessage());
        }

        // Passes 0 as the native wrapper handle, so no native side stands behind the plugin
        // object, unlike jVSTwRapper's loader, which passes the handle of its native wrapper.
        VSTPluginAdapter plugin = (VSTPluginAdapter) Class.forName(ini.getProperty("PluginClass"))
                .getConstructor(long.class).newInstance(0L);
        System.out.println("Effect:   " + plugin.getEffectName());
        System.out.println("Product:  " + plugin.getProductString());
        System.out.println("Vendor:   " + plugin.getVendorString());
        System.out.println("Inputs:   " + plugin.getNumInputs() + ", outputs: " + plugin.getNumOutputs());
        System.out.println("Unique ID: " + plugin.getUniqueID() + ", processReplacing: " + plugin.isProcessReplacing());
        System.out.println("Category: " + plugin.getPlugCategory());
        for (String feature : CAN_DOS) {
            System.out.println("canDo " + feature + ": " + plugin.canDo(feature));
        }

        float[][] input = null;
        AudioFormat format = null;
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(args[1]))) {
            format = in.getFormat();
            if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || format.getSampleSizeInBits() != 16
                    || format.getChannels() > 2 || format.isBigEndian()) {
                throw new UnsupportedAudioFileException("not 16-bit PCM, mono or stereo: " + format);
            }
            byte[] bytes = in.readAllBytes();
            int channels = format.getChannels();
            int frames = bytes.length / (2 * channels);
            input = new float[2][frames];
            for (int i = 0; i < frames; i++) {
                for (int c = 0; c < 2; c++) {
                    int at = 2 * (i * channels + Math.min(c, channels - 1));
                    input[c][i] = (short) ((bytes[at] & 0xff) | (bytes[at + 1] << 8)) / 32768f;
                }
            }
        } catch (IOException | UnsupportedAudioFileException e) {
            fail("VstHost: cannot read " + args[1] + ": " + e.getMessage());
        }
        plugin.setSampleRate(format.getSampleRate());

        boolean gui = false;
        for (int a = 3; a < args.length; a++) {
            if (args[a].equals("--gui")) {
                gui = true;
            } else if (args[a].equals("--program") && a + 1 < args.length) {
                plugin.setProgram(Integer.parseInt(args[++a]));
            } else {
                setParameter(plugin, args[a]);
            }
        }

        for (int p = 0; p < plugin.getNumPrograms(); p++) {
            System.out.println("Program " + p + ": " + plugin.getProgramNameIndexed(0, p));
        }
        System.out.println("Current program: " + plugin.getProgram() + " (" + plugin.getProgramName() + ")");

        if (gui) {
            JFrame editor = (JFrame) Class.forName(ini.getProperty("PluginUIClass"))
                    .getConstructor(VSTPluginGUIRunner.class, VSTPluginAdapter.class)
                    .newInstance(new VSTPluginGUIRunner(), plugin);
            editor.setVisible(true);
            while (editor.isVisible()) {
                Thread.sleep(100);
            }
            editor.dispose();
        }

        for (int p = 0; p < plugin.getNumParams(); p++) {
            System.out.println(p + "\t" + plugin.getParameterName(p) + "\t" + plugin.getParameterDisplay(p) + " "
                    + plugin.getParameterLabel(p));
        }

        int frames = input[0].length;
        byte[] out = new byte[4 * frames];
        float[][] inBlock = new float[2][BLOCK_SIZE];
        float[][] outBlock = new float[2][BLOCK_SIZE];
        for (int start = 0; start < frames; start += BLOCK_SIZE) {
            int n = Math.min(BLOCK_SIZE, frames - start);
            for (int c = 0; c < 2; c++) {
                System.arraycopy(input[c], start, inBlock[c], 0, n);
            }
            // Calls processReplacing without first calling setBlockSize or resume, unlike a VST
            // host, which makes both calls before it processes audio.
            plugin.processReplacing(inBlock, outBlock, n);
            for (int i = 0; i < n; i++) {
                for (int c = 0; c < 2; c++) {
                    int sample = (int) Math.max(-32768, Math.min(32767, Math.round(outBlock[c][i] * 32768.0)));
                    int at = 4 * (start + i) + 2 * c;
                    out[at] = (byte) sample;
                    out[at + 1] = (byte) (sample >> 8);
                }
            }
        }
        AudioFormat outFormat = new AudioFormat(format.getSampleRate(), 16, 2, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(out), outFormat, frames),
                AudioFileFormat.Type.WAVE, new File(args[2]));
        System.out.println("Processed " + frames + " frames into " + args[2]);
        System.exit(0);
    }

    /**
     * Sets the parameter named before '=' from the text after it, as a host's text entry does.
     */
    private static void setParameter(VSTPluginAdapter plugin, String assignment) {
        int split = assignment.indexOf('=');
        String name = split < 0 ? assignment : assignment.substring(0, split);
        String text = assignment.substring(split + 1);
        for (int p = 0; p < plugin.getNumParams(); p++) {
            if (plugin.getParameterName(p).equals(name)) {
                if (!plugin.string2Parameter(p, text)) {
                    System.out.println("VstHost: " + name + " refused the text '" + text + "'");
                }
                return;
            }
        }
        System.out.println("VstHost: no parameter named " + name + ", " + assignment + " ignored");
    }

    private static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }
}
