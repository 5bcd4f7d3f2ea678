// Stand-in for jVSTwRapper's VSTPluginAdapter, which no registry here serves. It keeps what the
// plugin declares and lists the calls that a host makes; the plugin's own code does the work.
package jvst.wrapper;

public abstract class VSTPluginAdapter {

    private int numInputs = 0;
    private int numOutputs = 0;
    private boolean processReplacing = false;
    private int uniqueID = 0;

    /**
     * The wrapper handle is ignored in this stub, whereas jVSTwRapper's adapter uses it to reach
     * the native host.
     */
    public VSTPluginAdapter(long wrapper) {
    }

    public void setNumInputs(int numInputs) {
        this.numInputs = numInputs;
    }

    public int getNumInputs() {
        return numInputs;
    }

    public void setNumOutputs(int numOutputs) {
        this.numOutputs = numOutputs;
    }

    public int getNumOutputs() {
        return numOutputs;
    }

    public void canProcessReplacing(boolean value) {
        processReplacing = value;
    }

    public boolean isProcessReplacing() {
        return processReplacing;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public void log(String message) {
        System.out.println(message);
    }

    public abstract int canDo(String feature);

    public abstract String getProductString();

    public abstract String getVendorString();

    public abstract String getEffectName();

    public abstract int getPlugCategory();

    public abstract void setSampleRate(float sampleRate);

    public abstract void processReplacing(float[][] inputs, float[][] outputs, int sampleFrames);

    public abstract int getNumParams();

    public abstract String getParameterName(int index);

    public abstract String getParameterDisplay(int index);

    public abstract String getParameterLabel(int index);

    public abstract boolean string2Parameter(int index, String value);

    public abstract int getNumPrograms();

    public abstract int getProgram();

    public abstract void setProgram(int index);

    public abstract String getProgramName();

    public abstract String getProgramNameIndexed(int category, int index);
}
