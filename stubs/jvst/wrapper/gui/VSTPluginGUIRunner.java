// Stand-in for jVSTwRapper's VSTPluginGUIRunner, which no registry here serves: the type that an
// editor's constructor takes.
package jvst.wrapper.gui;

public class VSTPluginGUIRunner {
}
