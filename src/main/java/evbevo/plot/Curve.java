package evbevo.plot;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
*		A list of points, e.g. {t, x, y, z}, drawn by a Plotter in its colour.
*		One thread may append points while another reads them.
*/
public class Curve {
	/**
	 * Points are stored as given, not copied.
	 */
	private final List<double[]> points = new ArrayList<double[]>();
	private Color colour = Color.white;

	public synchronized void addPoint(double[] p) {
		points.add(p);
	}

	public synchronized int size() {
		return points.size();
	}

	// the points from index "from" (at least 0) to the last one
	public synchronized double[][] getPoints(int from) {
		// Returns a new array, so callers can iterate it while points are being added. from must
		// not exceed size().
		return points.subList(Math.max(from, 0), points.size()).toArray(new double[0][]);
	}

	public synchronized double[] lastPoint() {
		return points.isEmpty() ? null : points.get(points.size() - 1);
	}

	public void setColour(Color colour) {
		this.colour = colour;
	}

	public Color getColour() {
		return colour;
	}
}
