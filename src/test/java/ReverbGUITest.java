/*
 * Checks that ReverbGUI and the Reverb plugin stay in step both ways: sliders open at the plugin's
 * values, a slider move reaches the plugin, and setParameter or setProgram on the plugin moves the
 * sliders. A second test opens the editor with DecayDC at 0 and expects its slider at 500. Each
 * window is disposed in finally, so a failed assertion still closes it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jvst.wrapper.gui.VSTPluginGUIRunner;

public class ReverbGUITest {

    @Test
    void slidersShowSetAndFollowThePlugin() throws Exception {
        Reverb plugin = new Reverb(0);
        ReverbGUI gui = new ReverbGUI(new VSTPluginGUIRunner(), plugin);
        try {
            assertEquals(40, gui.Delay1Slider.getValue());
            assertEquals(-6, gui.Gain1Slider.getValue());
            assertEquals(0, gui.OutputGainSlider.getValue());
            assertEquals(4500, gui.DecaySlider.getValue());

            gui.DryWetSlider.setValue(60);
            // The slider works in percent: 60 on the slider becomes 0.6 in both the dryWet field
            // and the normalized parameter.
            assertEquals(0.6, plugin.dryWet);
            assertEquals(0.6f, plugin.getParameter(plugin.DRYWET));

            plugin.setParameter(plugin.DELAY1, 0.5f);
            assertEquals(100, gui.Delay1Slider.getValue());
            plugin.setProgram(1);
            assertEquals(25, gui.DryWetSlider.getValue());
            plugin.setProgram(0);
            // Program 1 shows 25, and going back to program 0 shows the 60 set above, so the
            // slider move was stored in program 0 only.
            assertEquals(60, gui.DryWetSlider.getValue());
        } finally {
            gui.dispose();
        }
    }

    @Test
    void editorOpensWithDecayDcBelowItsSlider() throws Exception {
        Reverb plugin = new Reverb(0);
        plugin.setParameter(plugin.DECAY, 0f);
        ReverbGUI gui = new ReverbGUI(new VSTPluginGUIRunner(), plugin);
        try {
            assertEquals(500, gui.DecaySlider.getValue());
        } finally {
            gui.dispose();
        }
    }
}
