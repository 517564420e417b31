/*
 * Gives AbstractOdeSolver a classical fourth-order Runge-Kutta step and leaves function() to
 * subclasses; each step calls function() four times and builds new arrays, so the y passed in is
 * never changed.
 */
package evbevo.ode;

/**
*		Ode solver using the classical fourth-order Runge-Kutta step.
*/
public abstract class RK4OdeSolver extends AbstractOdeSolver {

	public RK4OdeSolver(double t0, double tf, double dt, double[] xo) {
		super(t0, tf, dt, xo);
	}

	protected double[] step(double t, double[] y, double dt) {
		double[] k1 = function(t, y);
		// k2 and k3 are slopes at the midpoint t + dt/2, taken from y moved half a step along k1
		// and then along k2; the final sum weights k1 to k4 as 1, 2, 2, 1 over 6.
		double[] k2 = function(t + dt / 2., shift(y, k1, dt / 2.));
		double[] k3 = function(t + dt / 2., shift(y, k2, dt / 2.));
		double[] k4 = function(t + dt, shift(y, k3, dt));
		double[] next = new double[y.length];
		for (int i = 0; i < y.length; i++)
			next[i] = y[i] + dt / 6. * (k1[i] + 2. * k2[i] + 2. * k3[i] + k4[i]);
		return next;
	}

	// y + h * k
	private static double[] shift(double[] y, double[] k, double h) {
		double[] s = new double[y.length];
		for (int i = 0; i < y.length; i++)
			s[i] = y[i] + h * k[i];
		return s;
	}
}
