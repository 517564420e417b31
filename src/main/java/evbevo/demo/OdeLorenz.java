package evbevo.demo;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;

import evbevo.event.SignalEvent;
import evbevo.event.SignalListener;
import evbevo.ode.AbstractOdeSolver;
import evbevo.ode.RK4OdeSolver;
import evbevo.plot.Axis;
import evbevo.plot.Curve;
import evbevo.plot.Plotter;

/**
*		Lorenz model illustrating the instabilities in the phase space  <p>
*
*		dx/dt = sigma * ( y - x )
*		dy/dt = - x * z + r * x - y
*		dz/dt = x * y - b * z
*		where sigma is known as the Prandtl number (taken to be 10), r
*		is the relative Rayleigh number (a nondimensional value of the
*		heat input to the fluid), and b is a geometric factor (taken to
*		be 2).
*/
public class OdeLorenz extends Applet implements Runnable, SignalListener {
	private static boolean DEBUG = false;	// if true prints some infos in the shell
	private static boolean isApplet = true; 	// if true then run as an applet, standalone otherwise
	private static boolean appletStarted = false; 	// true if applet is already running. Used to prevent the applet from running the algo twice.
	private AbstractOdeSolver ode;
	private AbstractOdeSolver ode1;
	private XZPlotter plXZ;
	private double xo[] = new double[3];
	private int odeSleepingTime = 10;
	private Curve odeSolution;
	Label odeRunningStatusLBL, odeSpeedLBL, graphCoordsXLBL, graphCoordsZLBL;
	TextField dtTF, rayleighTF, xMinTF, xMaxTF, zMinTF, zMaxTF, yTF;
	Scrollbar speedSB;

	Checkbox icsCB; 	// initial conditions sensitivity
	private TextArea helpTA;

	double deltax0 = 1.0;	// second initial condition : x0+deltax0 for determining the sensitivity to I.C.
	private Axis xAxis = new Axis(-30., 30., 12., 1, Color.lightGray, "X");
	private Axis zAxis = new Axis(-10., 40., 10., 3, Color.lightGray, "Z");
	private double rayleigh = 24.5;
	private double deltat = 0.01;
	private Color[] colourTable = new Color[] {Color.blue, Color.red, Color.green, Color.magenta, Color.orange, Color.pink, Color.cyan, Color.yellow};
	private int currentCurveColour;
	private static final int maxColourIndex = 7; // = colourTable.length -1
	// internationalization of the help text
	private String help_str;
	private static final String help_en = "Mouse click : Start a new simulation\n"
	+ "Shift+Click : Pause/Resume\n"
	+ "Ctrl+Click : Clear display\n\n"
	+ "The RAYLEIGH NUMBER is the control parameter. \n"
	+ "\tThere are three FIXED POINTS (if r>1), with x=y, drawn as small gray circles. \n"
	+ "\tOne of them (the origin) becomes unstable if r>1 (fork bifurcation).\n"
	+ "LATENCY TIME allows you to adjust the animation speed.\n"
	+ "If I.C.SENSITIVITY is on, two simulations are started with nearby initial conditions.\n"
	+ "\nENSEA (c) 2001";
	private static final String help_fr = "Clic : Démarrer une nouvelle simulation\n"
	+ "MAJ+Clic: Pause/Reprendre\n"
	+ "Ctrl+Clic : Effacer l'affichage\n\n"
	+ "Le NOMBRE DE RAYLEIGH constitue le paramètre de contrôle.\n"
	+ "\tIl y a trois POINTS FIXES (si r>1), avec x=y, représentés par de petits cercles gris.\n"
	+ "\tL'un d'eux (l'origine) devient instable si r>1 (bifurcation fourche).\n"
	+ "Le TEMPS DE LATENCE permet d'ajuster la vitesse de l'animation.\n"
	+ "Si la case SENSIBILITE aux C.I. est enfoncée, deux simulations sont démarrées, \n"
	+ "\tavec des conditions initiales très proches.\n"
	+ "\nENSEA (c) 2001";
	private String paused_str;
	private static final String paused_en = "Paused!";
	private static final String paused_fr = "En pause !";
	private String title_str;
	private static final String title_en = "Lorenz model";
	private static final String title_fr = "Modèle de Lorenz";
	private String elapsedtime_str;
	private static final String elapsedtime_en = "Elapsed Time";
	private static final String elapsedtime_fr = "Temps écoulé";
	private String timestep_str;
	private static final String timestep_en = "Time step";
	private static final String timestep_fr = "Pas temporel";
	private String rayleighnumber_str;
	private static final String rayleighnumber_en = "Rayleigh number";
	private static final String rayleighnumber_fr = "Nombre de Rayleigh";
	private String speed_str;
	private static final String speed_en = "Latency: ";
	private static final String speed_fr = "Latence : ";
	private String ics_str;
	private static final String ics_en = "I.C. Sensitivity";
	private static final String ics_fr = "Sensibilité aux C.I.";


	public static void main(String[] args) {
		// Standalone mode is selected before the instance exists; init() is never called in that
		// case.
		isApplet = false; // run as a standalone app
		new Thread(new OdeLorenz()).start();
	}

	public void init() { // Applet
		isApplet = true;
	}

	/**
	 * appletStarted is static and set after the check, so a later start() never builds a second UI
	 * thread; stop() only kills the solvers.
	 */
	public void start() { // Applet
        if (!appletStarted){
            (new Thread(this)).start();
		}
        appletStarted = true;
	}

	public void stop() { // kill the ode solver thread
		if (ode != null)
			ode.kill();
		if (ode1 != null)
			ode1.kill();
	}

	public void run() {
		String language;
		GridBagLayout gridbagLY = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		AppFrame frame = null;
		if (!isApplet) {
			frame = new AppFrame(this);
			frame.setLayout(gridbagLY);
			language = frame.getLocale().getLanguage();
			if (DEBUG) System.out.println("language = "+language);
		} else { // runs as an applet
			this.setLayout(gridbagLY);
			language = this.getLocale().getLanguage();
			if (DEBUG) System.out.println("language = "+language);
		}
		// do some multilanguage stuff. Only english and French are implemented so far
		if (language.equals("fr")) {
			this.help_str = help_fr;
			this.paused_str = paused_fr;
			this.title_str = title_fr;
			this.elapsedtime_str = elapsedtime_fr;
			this.timestep_str = timestep_fr;
			this.rayleighnumber_str = rayleighnumber_fr;
			this.speed_str = speed_fr;
			this.ics_str = ics_fr;
		} else { // the default language is english
			this.help_str = help_en;
			this.paused_str = paused_en;
			this.title_str = title_en;
			this.elapsedtime_str = elapsedtime_en;
			this.timestep_str = timestep_en;
			this.rayleighnumber_str = rayleighnumber_en;
			this.speed_str = speed_en;
			this.ics_str = ics_en;
		}
		// whatever the locale is insert the components
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(1,1,1,1);
		gbc.weighty = 1.;
		gbc.weightx = 1.;
		// The plotter takes all columns but the last and the control panel takes the rest of the
		// row. The help area, with zero vertical weight, fills the final row.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		plXZ = new XZPlotter(this);
		PlotterMouseAdapter mouseLs = new PlotterMouseAdapter(this);
		plXZ.addMouseListener(mouseLs);
		plXZ.addMouseMotionListener(mouseLs);
		gridbagLY.setConstraints(plXZ, gbc);
		if (!isApplet)
			frame.add(plXZ);
		else
			this.add(plXZ);
		// ControlPanel creates the labels and fields that the mouse adapter and signalBroadcast
		// write to, and reads the localized strings. It must therefore be built after the language
		// choice and before any click can arrive.
		ControlPanel cp = new ControlPanel(this);
		gbc.weightx = 0.;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gridbagLY.setConstraints(cp, gbc);
		if (!isApplet)
			frame.add(cp);
		else
			this.add(cp);
		gbc.weighty = 0.;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		helpTA = new TextArea(5, 20);
		helpTA.append(help_str);
		gridbagLY.setConstraints(helpTA, gbc);
		if (!isApplet)
			frame.add(helpTA);
		else
			this.add(helpTA);
		if (!isApplet) {
			frame.setSize(600, 600);
			frame.setVisible(true);
			frame.setTitle(title_str);
			frame.validate();
			frame.repaint();
		} else { // it's an applet
			this.validate();
			this.repaint();
		}
	}

	public void signalBroadcast(SignalEvent e) {
		if (DEBUG) System.out.println("Signal from "+e.getSource()+" of type "+e.getID());
		// Only signals with ID 2 refresh the time label, Y(t) field and plot; other IDs are
		// ignored. Values are rounded to two decimals, e.g. 3.14159 becomes 3.14.
		if (e.getID() == 2) {
			odeRunningStatusLBL.setText(Double.toString(Math.rint(100. * ode.getCurrentTime()) / 100.));
			yTF.setText(Double.toString(Math.rint(100. * odeSolution.lastPoint()[2]) / 100.));
			plXZ.repaint();
		}
	}

	/**
	* class to implement the Lorenz model
	*/
	static class LorenzModel extends RK4OdeSolver {

		private OdeLorenz lorenz;

		/**
		* @param lorenz the lorenz object which instantiates this model object.
		* The constructor of RK4OdeSolver is called with the following arguments.
		* @param t0 the initial time
		* @param tf the final time
		* @param dt the time step for the numerical integration process
		* @param xo the initial value for the dependent variable vector (x,y,z)
		*/
		public LorenzModel(OdeLorenz lorenz, double t0, double tf, double dt, double[] xo) {
			super(t0, tf, dt, xo);
			this.lorenz = lorenz;
		}

		// right-hand side of the Lorenz equations (sigma = 10, b = 2),
		// solved numerically with the Runge-Kutta method
		public double[] function(double t, double[] y) {
			double fx[] = new double[3];

			// Sigma is fixed at 10 here and b at 2 in the z equation; the fixed points drawn by
			// XZPlotter assume b = 2.
			fx[0] = 10.*(y[1] - y[0]);

			// The Rayleigh number is read from the enclosing applet on every evaluation, so both
			// solvers always integrate with the same r, whichever value the field holds at that
			// moment.
			fx[1] = -y[0]*y[2] + lorenz.rayleigh*y[0] - y[1];

			fx[2] = y[0]*y[1] - 2.*y[2];
			return fx;
		}
	}


	/**
	* class to implement the plotting of the Lorenz model in the X-Z graph
	*/
	static class XZPlotter extends Plotter {
		private OdeLorenz lorenz;
		
		XZPlotter(OdeLorenz lorenz) {
			super(null, Color.black, null, null);
			this.lorenz = lorenz;

			this.setHorAxis(lorenz.xAxis);
			this.setVertAxis(lorenz.zAxis);
		}

		protected void paintDecoration(Graphics g) {
			super.paintDecoration(g);
			g.setColor(Color.lightGray);
			Point cc;
			// Each fixed point is drawn as a 2-pixel circle centred on its screen position.
			cc = this.toMouseCoordinates(0., 0.); // fixed point at the origin
			g.drawOval(cc.x-1, cc.y-1, 2, 2);
			if (lorenz.rayleigh > 1) { 	// displays the two shifted fixed points
				// With b = 2 the two non-trivial fixed points are x = y = ±sqrt(2(r-1)) and z =
				// r-1. For the default r = 24.5 that is x ≈ ±6.86 and z = 23.5. Below r = 1 the
				// square root would be of a negative number, so only the origin is drawn.
				cc = this.toMouseCoordinates(Math.sqrt(2.*(lorenz.rayleigh-1.)), (lorenz.rayleigh-1.));
				g.drawOval(cc.x-1, cc.y-1, 2, 2);
				cc = this.toMouseCoordinates(-Math.sqrt(2.*(lorenz.rayleigh-1.)), (lorenz.rayleigh-1.));
				g.drawOval(cc.x-1, cc.y-1, 2, 2);
			}

		}
	}



	class PlotterMouseAdapter implements MouseListener, MouseMotionListener {

		OdeLorenz odeLorenz;

		PlotterMouseAdapter(OdeLorenz o) {
			odeLorenz = o;
		}
		// MouseListener interface
		// a simple Clic uses the mouse position as the initial condition (x, z) and starts a new computation
		// Shift+Clic allows the user to pause and resume the ode computation
		// Ctrl/Meta/Alt+Clic kills all the ode computations and clears the display
		public void mousePressed(MouseEvent e) {
			// Both solvers are toggled to the opposite of ode's current state, so they pause and
			// resume together. Shift-click does nothing while ode is absent or finished.
			if (e.isShiftDown()) {
				if (ode == null || !ode.isAlive())
					return;
				boolean currentPausedState = ode.isPaused();
				if (!currentPausedState) {
					odeRunningStatusLBL.setText(paused_str);
					plXZ.repaint();
				}
				ode.pause(!currentPausedState);
				if (ode1 != null && ode1.isAlive())
					ode1.pause(!currentPausedState);
				return;
			} else if (e.isControlDown() || e.isMetaDown() || e.isAltDown()) {
				if (ode != null) 	// stops the ode computation and restores the graphics
					ode.kill();
				if (ode1 != null) 	// stops the ode computation and restores the graphics
					ode1.kill();
				plXZ.removeAllCurves(); // remove any existing curves
				plXZ.repaint(); // then make a repaint
				return;
			}
			// Any running computation is killed before the new initial condition replaces it.
			if (ode != null) 	// stops the current ode computation
				ode.kill();
			if (ode1 != null) 	// stops the current ode computation
				ode1.kill();
			double[] graphCoordinates = plXZ.toGraphCoordinates(e.getPoint());
			xo = new double[3];
			xo[0] = graphCoordinates[0];
			try {
				// If Y(t) does not parse, xo[1] stays 0 from the fresh array.
				xo[1] = (new Double(yTF.getText())).doubleValue();
			} catch (NumberFormatException nfe) {
				if (isApplet)
					showStatus(nfe.toString());
				else
					helpTA.append(nfe.getMessage());
			}
			xo[2] = graphCoordinates[1];
			if (DEBUG) System.out.println("Initial condition : xo = ["+xo[0]+", "+xo[1]+", "+xo[2]+"]");
			try {
				// On a parse error the previous time step is reused.
				deltat = (new Double(dtTF.getText())).doubleValue();
			} catch (NumberFormatException nfe) {
				if (isApplet)
					showStatus(nfe.toString());
				else
					helpTA.append(nfe.getMessage());
			}
			// The final time is infinite, so the solver runs until it is killed.
			ode = new LorenzModel(OdeLorenz.this, 0., Double.POSITIVE_INFINITY, deltat, xo);
			ode.setSleepingTime(odeSleepingTime);
			ode.addSignalListener(odeLorenz);
			try {
				// Parsing r after the solver is built still takes effect, because the solver is
				// only started at the end of this method and function() reads rayleigh live. On a
				// parse error the previous r is kept.
				rayleigh = (new Double(rayleighTF.getText())).doubleValue();
			} catch (NumberFormatException nfe) {
				if (isApplet)
					showStatus(nfe.toString());
				else
					helpTA.append(nfe.getMessage());
			}
			if (rayleigh < 0.)
				rayleigh = 0.;
			odeSolution = ode.getResults();
			// Colours cycle through colourTable; maxColourIndex must stay equal to
			// colourTable.length - 1. A click with I.C. sensitivity on advances the colour twice,
			// so the two curves always differ.
			currentCurveColour = (currentCurveColour == maxColourIndex) ? 0 : currentCurveColour + 1;
			odeSolution.setColour(colourTable[currentCurveColour]);
			plXZ.reInit();
			plXZ.addCurve(odeSolution);
			plXZ.setCometParameters(Color.white, 20);
			if (icsCB.getState()) { // second curve calculation with initial condition sensitivity enabled
				// y0 is saved before xo is replaced, so the second solver starts from (x0 +
				// deltax0, y0, z0), e.g. x0 = 3.0 gives 4.0.
				double y0 = xo[1];
				// A new array is built rather than editing xo in place, so the array already
				// passed to ode is left untouched.
				xo = new double[3];
				xo[0] = graphCoordinates[0] + deltax0;
				xo[1] = y0;
				xo[2] = graphCoordinates[1];
				ode1 = new LorenzModel(OdeLorenz.this, 0., Double.POSITIVE_INFINITY, deltat, xo);
				ode1.setSleepingTime(odeSleepingTime);
				ode1.addSignalListener(odeLorenz);
				// odeSolution now refers to the second curve, and signalBroadcast reads its last
				// point for the Y(t) field.
				odeSolution = ode1.getResults();
				currentCurveColour = (currentCurveColour == maxColourIndex) ? 0 : currentCurveColour + 1; // color for the first I.C. is in use
				odeSolution.setColour(colourTable[currentCurveColour]);
				plXZ.addCurve(odeSolution);
				ode1.start();
			}
			ode.start(); 	// and now start the first solver
		}
		public void mouseReleased(MouseEvent e){}
		public void mouseEntered(MouseEvent e){}
		public void mouseExited(MouseEvent e){}
		public void mouseClicked(MouseEvent e){}
		// MouseMotionListener interface
		public void mouseDragged(MouseEvent e){}
		/**
		 * Shows the graph coordinates under the cursor, i.e. the x and z a click would use.
		 */
		public void mouseMoved(MouseEvent e) {
           double graphCoo[] = plXZ.toGraphCoordinates(e.getPoint());
           graphCoordsXLBL.setText("X="+graphCoo[0]);
           graphCoordsZLBL.setText("Z="+graphCoo[1]);
      	}
	}


	/**
	* The main frame container for the application
	*/
	static class AppFrame extends Frame {
		// Add the following code to allow for quitting the application
		// by closing the main window. Without adding this
		// you would have to press Ctrl-C to quit.
		private OdeLorenz lorenz;

		public AppFrame(OdeLorenz lorenz) {
			this.lorenz = lorenz;
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		}

		protected void processWindowEvent(WindowEvent e) {
			// Closing the window ends the whole program; other window events are not passed on.
			if (e.getID() == WindowEvent.WINDOW_CLOSING) {
				System.exit( 0 );
			}
		}
	}



  	// used to implement a panel containing a text label and a TextField. The ActionListener interface allows to perform some
  	// action when the user click on the enter key
  	static class ControlPanel extends Panel implements AdjustmentListener, ActionListener {
		private OdeLorenz lorenz;

  		public ControlPanel(OdeLorenz lorenz) {
			this.lorenz = lorenz;
			setBackground(Color.blue);
			setForeground(Color.white);
			Panel p = new Panel(new GridLayout(12, 2, 5, 5));
			add(p, "North");
			p.add(new Label(lorenz.elapsedtime_str));
			p.add(lorenz.odeRunningStatusLBL = new Label());
			p.add(new Label(lorenz.timestep_str));
			p.add(lorenz.dtTF = new TextField((new Double(lorenz.deltat)).toString()));
			p.add(new Label(lorenz.rayleighnumber_str));
			p.add(lorenz.rayleighTF = new TextField(Double.toString(lorenz.rayleigh)));
			p.add(lorenz.odeSpeedLBL = new Label(lorenz.speed_str+Integer.toString(lorenz.odeSleepingTime)));
			// With a visible amount of 10, the scrollbar value ranges from 0 to 90. It starts at 0
			// while the label shows the initial latency of 10 until it is first moved.
			p.add(lorenz.speedSB = new Scrollbar(Scrollbar.HORIZONTAL, 0, 10, 0, 100));
			lorenz.speedSB.addAdjustmentListener(this);
			p.add(new Label("X min"));
			// These initial texts match the ranges of xAxis and zAxis declared in the enclosing
			// class.
			p.add(lorenz.xMinTF = new TextField("-30"));
			lorenz.xMinTF.addActionListener(this);
			p.add(new Label("X max"));
			p.add(lorenz.xMaxTF = new TextField("30"));
			lorenz.xMaxTF.addActionListener(this);
			p.add(new Label("Z min"));
			p.add(lorenz.zMinTF = new TextField("-10"));
			lorenz.zMinTF.addActionListener(this);
			p.add(new Label("Z max"));
			p.add(lorenz.zMaxTF = new TextField("40"));
			lorenz.zMaxTF.addActionListener(this);
			p.add(new Label("Y(t)"));
			p.add(lorenz.yTF = new TextField("1.0")); // read only when a new simulation is started
			p.add(lorenz.graphCoordsXLBL = new Label("X="));
			p.add(lorenz.graphCoordsZLBL = new Label("Z="));
			p.add(lorenz.icsCB = new Checkbox(lorenz.ics_str, false));
	    }

		// adjustments Listener for speedSB
		// sets the sleeping time of the ode solver threads to the scrollbar value
		public void adjustmentValueChanged(AdjustmentEvent af) {
			lorenz.odeSleepingTime = lorenz.speedSB.getValue();
			lorenz.odeSpeedLBL.setText(lorenz.speed_str+Integer.toString(lorenz.odeSleepingTime)); 	//show the new value for the ode thread sleeping time !!
			if (lorenz.ode != null)
				lorenz.ode.setSleepingTime(lorenz.odeSleepingTime);
			if (lorenz.ode1 != null)
				lorenz.ode1.setSleepingTime(lorenz.odeSleepingTime);
		}

		// action listener
		public void actionPerformed(ActionEvent e) {
			if (e.getSource()==lorenz.xMinTF || e.getSource()==lorenz.xMaxTF) {
				try {
					double xMin = (new Double(lorenz.xMinTF.getText())).doubleValue();
					double xMax = (new Double(lorenz.xMaxTF.getText())).doubleValue();
					// The tick spacing is a fifth of the range, rounded; e.g. -30..30 gives 12.
					double xrc = Math.round((xMax - xMin) / 5.);
					lorenz.xAxis = new Axis(xMin, xMax, xrc, 1, Color.lightGray, "X");
				} catch (NumberFormatException nfe) {
					if (isApplet)
						lorenz.showStatus(nfe.toString());
					else
						lorenz.helpTA.append(nfe.getMessage());
				}
				// After a parse error the previous axis is reapplied and the plot is redrawn
				// unchanged.
				lorenz.plXZ.setHorAxis(lorenz.xAxis);
				lorenz.plXZ.reInit();
				lorenz.plXZ.repaint();
				return;
			}
			if (e.getSource()==lorenz.zMinTF || e.getSource()==lorenz.zMaxTF) {
				try {
					double zMin = (new Double(lorenz.zMinTF.getText())).doubleValue();
					double zMax = (new Double(lorenz.zMaxTF.getText())).doubleValue();
					double zrc = Math.round((zMax - zMin) / 5.);
					lorenz.zAxis = new Axis(zMin, zMax, zrc, 3, Color.lightGray, "Z");
				} catch (NumberFormatException nfe) {
					if (isApplet)
						lorenz.showStatus(nfe.toString());
					else
						lorenz.helpTA.append(nfe.getMessage());
				}
				lorenz.plXZ.setVertAxis(lorenz.zAxis);
				lorenz.plXZ.reInit();
				lorenz.plXZ.repaint();
				return;
			}
		}
  	} 	// end of ControlPanel class
}
