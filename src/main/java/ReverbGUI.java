/*
 * Builds a fixed-size Swing window of twelve sliders for a reverb plug-in and keeps the plug-in's
 * parameter fields in step with them. The constructor sets up the frame and calls init, which
 * binds the plug-in object and stores this window on it. Only then does init build the panel,
 * because every slider takes its starting position from the plug-in's fields. Each slider maps a
 * display range in milliseconds, percent or decibels linearly onto a fraction between 0 and 1, and
 * stateChanged applies the inverse mapping. On every slider move the changed field is written, and
 * update copies all twelve fields into the current program's row of the plug-in's program table.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.VSTPluginGUIAdapter;
import jvst.wrapper.gui.VSTPluginGUIRunner;

/**
 * Acts both as the editor window and as the ChangeListener that every slider registers, so the
 * single stateChanged handles all parameters.
 */
public class ReverbGUI extends VSTPluginGUIAdapter implements ChangeListener {

	private VSTPluginAdapter pPlugin;
	
	/**
	 * stateChanged matches sliders by reference, so these fields must hold the very instances
	 * placed in the panel.
	 */
	JSlider	Delay1Slider;
	JSlider	Delay2Slider;
	JSlider	Delay3Slider;
	JSlider	Delay4Slider;
	JSlider	Gain1Slider;
	JSlider Gain2Slider;
	JSlider Gain3Slider;
	JSlider Gain4Slider;
	JSlider	DryWetSlider;
	JSlider	OutputGainSlider;
	JSlider	DecaySlider;
	JSlider	Decay2Slider;
	JLabel	DelayLabel;
	JLabel	GainLabel;
	JLabel	DryWetLabel;
	JLabel	OutputGainLabel;
	JLabel	DecayLabel;	
	JLabel	Decay2Label;	
	
	/**
	 * Null until init casts the plug-in; CreateComponents and every handler dereference it, so
	 * components cannot be built before init runs.
	 */
	Reverb	reverb = null;
	
	/**
	 * Each start value is the field scaled into slider units and truncated by the int cast: delay1
	 * 0.2549 gives 50.98, shown as 50. A field outside its range would put the value outside
	 * min..max, and the JSlider constructor rejects that with IllegalArgumentException.
	 */
	public Component CreateComponents()
	{
		// Zero rows with two columns lets the grid add a row for every two cells; the eighteen
		// panels below give nine rows, filled left to right.
		java.awt.GridLayout	gridLayout1= new java.awt.GridLayout(0,2,0,0);
		JPanel 				mainPanel = new JPanel(gridLayout1);
		
		// Each cell gets its own JPanel, whose default FlowLayout keeps the label or slider at its
		// preferred size instead of stretching it to the grid cell.
		JPanel p11 = new JPanel();
		JPanel p12 = new JPanel();
		
		JPanel p21 = new JPanel();
		JPanel p22 = new JPanel();
		
		JPanel p31 = new JPanel();
		JPanel p32 = new JPanel();
		
		JPanel p41 = new JPanel();
		JPanel p42 = new JPanel();
		
		JPanel p51 = new JPanel();
		JPanel p52 = new JPanel();

		JPanel p61 = new JPanel();
		JPanel p62 = new JPanel();

		JPanel p71 = new JPanel();
		JPanel p72 = new JPanel();

		JPanel p81 = new JPanel();
		JPanel p82 = new JPanel();

		JPanel p91 = new JPanel();
		JPanel p92 = new JPanel();
		
		mainPanel.add( p11 ); mainPanel.add( p12 );
		mainPanel.add( p21 ); mainPanel.add( p22 );
		mainPanel.add( p31 ); mainPanel.add( p32 );
		mainPanel.add( p41 ); mainPanel.add( p42 );
		mainPanel.add( p51 ); mainPanel.add( p52 );
		mainPanel.add( p61 ); mainPanel.add( p62 );
		mainPanel.add( p71 ); mainPanel.add( p72 );
		mainPanel.add( p81 ); mainPanel.add( p82 );
		mainPanel.add( p91 ); mainPanel.add( p92 );
		
		
		// The leading <br> in the HTML text puts a blank line above each caption, spacing it from
		// the slider row above.
		DelayLabel = new JLabel( "<html><br>Echo delay [ms]</html>" );
		GainLabel = new JLabel( "<html><br>Gain [%]</html>" );
		DryWetLabel = new JLabel( "<html><br>Dry/Wet [%]</html>" );
		OutputGainLabel = new JLabel( "<html><br>Output Gain [dB]</html>" );
		DecayLabel = new JLabel( "<html><br>t60(DC) [ms]</html>" );
		Decay2Label = new JLabel( "<html><br>t60(fs/2) [ms] </html>" );
		
		Delay1Slider = new JSlider(
								JSlider.HORIZONTAL,
								0, 200,
								(int)( reverb.delay1*200.0 )
							);
		// Gain runs from -40 at the left to 0 at the right and is stored negated over 40: gain1
		// 0.5 starts the slider at -20, and 0 sits at the right end.
		Gain1Slider = new JSlider(
								JSlider.HORIZONTAL,
								-40, 0,
								(int)( -reverb.gain1*40.0 )
							);

		Delay2Slider = new JSlider(
								JSlider.HORIZONTAL,
								0, 200,
								(int)( reverb.delay2*200.0 )
							);
		Gain2Slider = new JSlider(
								JSlider.HORIZONTAL,
								-40, 0,
								(int)( -reverb.gain2*40.0 )
							);

		Delay3Slider = new JSlider(
								JSlider.HORIZONTAL,
								0, 200,
								(int)( reverb.delay3*200.0 )
							);
		Gain3Slider = new JSlider(
								JSlider.HORIZONTAL,
								-40, 0,
								(int)( -reverb.gain3*40.0 )
							);

		Delay4Slider = new JSlider(
								JSlider.HORIZONTAL,
								0, 200,
								(int)( reverb.delay4*200.0 )
							);
		Gain4Slider = new JSlider(
								JSlider.HORIZONTAL,
								-40, 0,
								(int)( -reverb.gain4*40.0 )
							);

		DryWetSlider = new JSlider(
								JSlider.HORIZONTAL,
								0, 100,
								(int)( reverb.dryWet*100.0 )
							);
		// Output gain maps inversely. An outputGain of 0.5 gives -20+20 = 0 at the centre, 0.0
		// gives the right end 20, and 1.0 gives the left end -20.
		OutputGainSlider = new JSlider(
								JSlider.HORIZONTAL,
								-20, 20,
								(int)( -reverb.outputGain*40.0+20.0 )
							);
		// A decay below 500/4500, about 0.111, shows at the minimum of 500, the t60 that
		// processReplacing holds it at.
		DecaySlider = new JSlider(
								JSlider.HORIZONTAL,
								500, 4500,
								Math.max( 500, (int)( reverb.decay*4500.0 ) )
							);
		// decay2 from 0 to 1 spans 0 to 4000 ms.
		Decay2Slider = new JSlider(
				JSlider.HORIZONTAL,
				0, 4000,
				(int)( reverb.decay2*4000.0 )
			);					
		Delay1Slider.setName("Delay1");
		Delay1Slider.setMajorTickSpacing(50);
		Delay1Slider.setMinorTickSpacing(10);
		Delay1Slider.setPaintTicks(true);
		Delay1Slider.setPaintLabels(true);
		Delay1Slider.setPaintTrack(true);
		// Listeners are attached only after each slider has its start value, so building the
		// window fires no stateChanged and writes nothing back into the program table.
		Delay1Slider.addChangeListener( this );
		Delay1Slider.setSnapToTicks( false );

		Gain1Slider.setName("Gain1");
		Gain1Slider.setMajorTickSpacing(10);
		Gain1Slider.setMinorTickSpacing(2);
		Gain1Slider.setPaintTicks(true);
		Gain1Slider.setPaintLabels(true);
		Gain1Slider.setPaintTrack(true);
		Gain1Slider.addChangeListener( this );
		Gain1Slider.setSnapToTicks( false );
		
		Delay2Slider.setName("Delay2");
		Delay2Slider.setMajorTickSpacing(50);
		Delay2Slider.setMinorTickSpacing(10);
		Delay2Slider.setPaintTicks(true);
		Delay2Slider.setPaintLabels(true);
		Delay2Slider.setPaintTrack(true);
		Delay2Slider.addChangeListener( this );
		Delay2Slider.setSnapToTicks( false );

		Gain2Slider.setName("Gain2");
		Gain2Slider.setMajorTickSpacing(10);
		Gain2Slider.setMinorTickSpacing(2);
		Gain2Slider.setPaintTicks(true);
		Gain2Slider.setPaintLabels(true);
		Gain2Slider.setPaintTrack(true);
		Gain2Slider.addChangeListener( this );
		Gain2Slider.setSnapToTicks( false );
		
		Delay3Slider.setName("Delay3");
		Delay3Slider.setMajorTickSpacing(50);
		Delay3Slider.setMinorTickSpacing(10);
		Delay3Slider.setPaintTicks(true);
		Delay3Slider.setPaintLabels(true);
		Delay3Slider.setPaintTrack(true);
		Delay3Slider.addChangeListener( this );
		Delay3Slider.setSnapToTicks( false );

		Gain3Slider.setName("Gain3");
		Gain3Slider.setMajorTickSpacing(10);
		Gain3Slider.setMinorTickSpacing(2);
		Gain3Slider.setPaintTicks(true);
		Gain3Slider.setPaintLabels(true);
		Gain3Slider.setPaintTrack(true);
		Gain3Slider.addChangeListener( this );
		Gain3Slider.setSnapToTicks( false );
	
		Delay4Slider.setName("Delay4");
		Delay4Slider.setMajorTickSpacing(50);
		Delay4Slider.setMinorTickSpacing(10);
		Delay4Slider.setPaintTicks(true);
		Delay4Slider.setPaintLabels(true);
		Delay4Slider.setPaintTrack(true);
		Delay4Slider.addChangeListener( this );
		Delay4Slider.setSnapToTicks( false );

		Gain4Slider.setName("Gain4");
		Gain4Slider.setMajorTickSpacing(10);
		Gain4Slider.setMinorTickSpacing(2);
		Gain4Slider.setPaintTicks(true);
		Gain4Slider.setPaintLabels(true);
		Gain4Slider.setPaintTrack(true);
		Gain4Slider.addChangeListener( this );
		Gain4Slider.setSnapToTicks( false );
		
		DryWetSlider.setName("DryWet");
		DryWetSlider.setMajorTickSpacing(25);
		DryWetSlider.setMinorTickSpacing(5);
		DryWetSlider.setPaintTicks(true);
		DryWetSlider.setPaintLabels(true);
		DryWetSlider.setPaintTrack(true);
		DryWetSlider.addChangeListener( this );
		DryWetSlider.setSnapToTicks( false );
		
		OutputGainSlider.setName("OutputGain");
		OutputGainSlider.setMajorTickSpacing(10);
		OutputGainSlider.setMinorTickSpacing(2);
		OutputGainSlider.setPaintTicks(true);
		OutputGainSlider.setPaintLabels(true);
		OutputGainSlider.setPaintTrack(true);
		OutputGainSlider.addChangeListener( this );
		OutputGainSlider.setSnapToTicks( false );

		DecaySlider.setName("DecayDC");
		DecaySlider.setMajorTickSpacing(1000);
		DecaySlider.setMinorTickSpacing(500);
		DecaySlider.setPaintTicks(true);
		DecaySlider.setPaintLabels(true);
		DecaySlider.setPaintTrack(true);
		DecaySlider.addChangeListener( this );
		DecaySlider.setSnapToTicks( false );
		
		Decay2Slider.setName("DecayFS2");
		Decay2Slider.setMajorTickSpacing(1000);
		Decay2Slider.setMinorTickSpacing(500);
		Decay2Slider.setPaintTicks(true);
		Decay2Slider.setPaintLabels(true);
		Decay2Slider.setPaintTrack(true);
		Decay2Slider.addChangeListener( this );
		Decay2Slider.setSnapToTicks( false );
		
		// Rows pair dry/wet with output gain, then the two decay times, then each echo's delay
		// beside its gain.
		p11.add( DryWetLabel );
		p12.add( OutputGainLabel );
		p21.add( DryWetSlider );
		p22.add( OutputGainSlider );
		p31.add( DecayLabel );
		p32.add( Decay2Label );		
		p41.add( DecaySlider );
		p42.add( Decay2Slider );		
		p51.add( DelayLabel );
		p52.add( GainLabel );
		p61.add( Delay1Slider );
		p62.add( Gain1Slider );
		p71.add( Delay2Slider );
		p72.add( Gain2Slider );
		p81.add( Delay3Slider );
		p82.add( Gain3Slider );
		p91.add( Delay4Slider );
		p92.add( Gain4Slider );

		
		return mainPanel;
	}
	
	/**
	 * init runs last, after the frame's size and title are set, and builds the contents from the
	 * plug-in's current values.
	 */
	public ReverbGUI( VSTPluginGUIRunner r, VSTPluginAdapter plug ) throws Exception
	{
		super( r, plug );
		log("ReverbGUI <init>");
		this.setTitle("Reverb v0.6 / www.plugin-site.example");
		this.setSize(500,500);
		this.setResizable( false );
		pPlugin = plug;
		
		init();
	}
	
	public void init()
	{
		// The inherited plugin reference must be a Reverb or this cast throws ClassCastException;
		// assigning reverb.gui stores this window on the plug-in.
		reverb = (Reverb)plugin;
		reverb.gui = this;
		
		// Built only after reverb is set, since the sliders' start values read its fields.
		Component contents = CreateComponents();
		getContentPane().add(contents,BorderLayout.CENTER);
	}
	
	/**
	 * Applies the inverse of the source slider's CreateComponents mapping, then stores the whole
	 * parameter set. A drag fires an event for each value step and getValueIsAdjusting is not
	 * consulted, so every intermediate value is written.
	 */
	public void stateChanged( ChangeEvent e )
	{
		if ( e.getSource() == Delay1Slider ) {
			// Slider 50 gives 50/200 = 0.25.
			reverb.delay1 = Delay1Slider.getValue() / 200.0;
			update();
		}
		if ( e.getSource() == Delay2Slider ) {
			reverb.delay2 = Delay2Slider.getValue() / 200.0;
			update();
		}
		if ( e.getSource() == Delay3Slider ) {
			reverb.delay3 = Delay3Slider.getValue() / 200.0;
			update();
		}
		if ( e.getSource() == Delay4Slider ) {
			reverb.delay4 = Delay4Slider.getValue() / 200.0;
			update();
		}

		if ( e.getSource() == Gain1Slider ) {
			// Dividing by -40 undoes the negation: slider -10 gives gain1 0.25, and slider 0 gives
			// 0.
			reverb.gain1 = Gain1Slider.getValue() / -40.0;
			update();
		}
		if ( e.getSource() == Gain2Slider ) {
			reverb.gain2 = Gain2Slider.getValue() / -40.0;
			update();
		}
		if ( e.getSource() == Gain3Slider ) {
			reverb.gain3 = Gain3Slider.getValue() / -40.0;
			update();
		}
		if ( e.getSource() == Gain4Slider ) {
			reverb.gain4 = Gain4Slider.getValue() / -40.0;
			update();
		}

		if ( e.getSource() == DryWetSlider ) {
			reverb.dryWet = DryWetSlider.getValue() / 100.0;
			update();
		}
		
		if ( e.getSource() == OutputGainSlider ) {
			// Slider 10 gives (10-20)/-40 = 0.25; the right end 20 gives 0 and the left end -20
			// gives 1.
			reverb.outputGain = (OutputGainSlider.getValue()-20) / -40.0;
			update();
		}
		
		if ( e.getSource() == DecaySlider ) {
			// The slider's lower bound keeps this field at or above 500/4500 when set from here;
			// 4500 gives 1.0.
			reverb.decay = DecaySlider.getValue() / 4500.0;
			update();
		}	
		if ( e.getSource() == Decay2Slider ) {
			reverb.decay2 = Decay2Slider.getValue() / 4000.0;
			update();
		}			
	}
	

	/**
	 * Copies all twelve working fields into the program row, narrowing each double to float, so
	 * the stored program matches the sliders after every change. currentProgram is read on each
	 * call, so edits land in whichever program is current at that moment.
	 */
	public void update()
	{
			reverb.programs[reverb.currentProgram][ reverb.DELAY1 ]		= (float)reverb.delay1;
			reverb.programs[reverb.currentProgram][ reverb.GAIN1 ]  	= (float)reverb.gain1;
			reverb.programs[reverb.currentProgram][ reverb.DELAY2 ]		= (float)reverb.delay2;
			reverb.programs[reverb.currentProgram][ reverb.GAIN2 ]  	= (float)reverb.gain2;
			reverb.programs[reverb.currentProgram][ reverb.DELAY3 ]		= (float)reverb.delay3;
			reverb.programs[reverb.currentProgram][ reverb.GAIN3 ]  	= (float)reverb.gain3;
			reverb.programs[reverb.currentProgram][ reverb.DELAY4 ]		= (float)reverb.delay4;
			reverb.programs[reverb.currentProgram][ reverb.GAIN4 ]  	= (float)reverb.gain4;
			reverb.programs[reverb.currentProgram][ reverb.DRYWET ]		= (float)reverb.dryWet;
			reverb.programs[reverb.currentProgram][ reverb.OUTPUTGAIN ] = (float)reverb.outputGain;
			reverb.programs[reverb.currentProgram][ reverb.DECAY ]		= (float)reverb.decay;
			reverb.programs[reverb.currentProgram][ reverb.DECAY2 ]		= (float)reverb.decay2;
	}
	
}
