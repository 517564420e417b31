package evbevo.ode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import evbevo.event.SignalEvent;
import evbevo.event.SignalListener;
import evbevo.plot.Curve;

/**
*		Thread integrating dy/dt = function(t, y) from t0 with the time step dt, until t reaches tf
*		or the solver is killed. After each step the point {t, y[0], y[1], ...} is appended to the
*		results curve and a SignalEvent of ID 2 is broadcast to the listeners.
*		Subclasses give the integration step; users give the right-hand side function().
*/
public abstract class AbstractOdeSolver extends Thread {
	private final double tf, dt;
	private double[] y;
	/**
	 * Written only by the solver thread; volatile so getCurrentTime() from other threads sees the
	 * latest step.
	 */
	private volatile double t;
	private volatile int sleepingTime;	// ms between two steps
	private volatile boolean killed;
	/**
	 * Read and written only while holding pauseLock.
	 */
	private boolean paused;
	private final Object pauseLock = new Object();
	private final Curve results = new Curve();
	private final List<SignalListener> listeners = new CopyOnWriteArrayList<SignalListener>();

	/**
	* @param t0 the initial time
	* @param tf the final time
	* @param dt the time step
	* @param xo the initial value of the dependent variable vector, copied
	*/
	public AbstractOdeSolver(double t0, double tf, double dt, double[] xo) {
		this.t = t0;
		this.tf = tf;
		this.dt = dt;
		this.y = xo.clone();
		// The initial point is stored before any step, so the curve holds one point more than the
		// steps signalled.
		results.addPoint(point());
	}

	// right-hand side of the equation dy/dt = function(t, y)
	public abstract double[] function(double t, double[] y);

	// one integration step: the value of y at t+dt from its value at t
	protected abstract double[] step(double t, double[] y, double dt);

	public void run() {
		// t grows by repeated addition of dt, so a dt that is not exact in binary can give one
		// step more than (tf - t0) / dt.
		while (!killed && t < tf) {
			try {
				synchronized (pauseLock) {
					// Rechecked after each wake-up; kill() also ends the wait through interrupt().
					while (paused && !killed)
						pauseLock.wait();
				}
				// A kill during the pause must not compute one more step.
				if (killed)
					break;
				y = step(t, y, dt);
				t += dt;
				results.addPoint(point());
				// Listeners run on this thread, in turn, so a slow listener slows the solver.
				SignalEvent e = new SignalEvent(this, 2);
				// The copy-on-write list lets listeners be added while this loop iterates.
				for (SignalListener l : listeners)
					l.signalBroadcast(e);
				// Read at every step, so setSleepingTime() reaches a running solver from its next
				// step.
				if (sleepingTime > 0)
					Thread.sleep(sleepingTime);
			} catch (InterruptedException ie) {
				// only kill() interrupts: the loop condition ends the thread
			}
		}
	}

	// the point {t, y[0], y[1], ...} as stored in the results curve
	private double[] point() {
		double[] p = new double[y.length + 1];
		p[0] = t;
		System.arraycopy(y, 0, p, 1, y.length);
		return p;
	}

	// ends the thread promptly, even while it is paused or sleeping
	public void kill() {
		killed = true;
		interrupt();
	}

	public void pause(boolean pause) {
		synchronized (pauseLock) {
			// Wakes a waiting run() so it rechecks paused and killed.
			paused = pause;
			pauseLock.notifyAll();
		}
	}

	public boolean isPaused() {
		synchronized (pauseLock) {
			return paused;
		}
	}

	public void setSleepingTime(int ms) {
		sleepingTime = ms;
	}

	public void addSignalListener(SignalListener l) {
		listeners.add(l);
	}

	public Curve getResults() {
		return results;
	}

	// the time of the last point computed
	public double getCurrentTime() {
		return t;
	}
}
