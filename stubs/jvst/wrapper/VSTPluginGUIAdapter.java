// Stand-in for jVSTwRapper's VSTPluginGUIAdapter, which no registry here serves: the editor's
// window, holding the plugin that it edits.
package jvst.wrapper;

import javax.swing.JFrame;

import jvst.wrapper.gui.VSTPluginGUIRunner;

public class VSTPluginGUIAdapter extends JFrame {

    protected VSTPluginAdapter plugin;

    public VSTPluginGUIAdapter(VSTPluginGUIRunner runner, VSTPluginAdapter plugin) {
        this.plugin = plugin;
    }

    public void log(String message) {
        System.out.println(message);
    }
}
