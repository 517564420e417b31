package evbevo.plot;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
*		AWT component plotting curves against a horizontal and a vertical axis, whose ranges are
*		mapped onto the whole component.
*		Painting goes through an off-screen image that keeps the background, the decoration and
*		the curves drawn so far: each paint adds only the new points of the curves, then draws the
*		comets (the last points of each curve) over a copy of it. reInit() makes the next paint
*		draw all afresh.
*/
public class Plotter extends Canvas {
	private Axis horAxis, vertAxis;
	private final List<Curve> curves = new ArrayList<Curve>();
	/**
	 * How many points of each curve are already in image; cleared whenever image is rebuilt.
	 */
	private final Map<Curve, Integer> drawnPoints = new HashMap<Curve, Integer>();
	private BufferedImage image;	// background, decoration and the curves drawn so far
	private BufferedImage screen;	// image with the comets over it
	private Color cometColour;
	private int cometLength;

	/**
	* @param curve a first curve to plot, or null
	* @param background the background colour
	* @param horAxis the horizontal axis, or null until setHorAxis()
	* @param vertAxis the vertical axis, or null until setVertAxis()
	*/
	public Plotter(Curve curve, Color background, Axis horAxis, Axis vertAxis) {
		setBackground(background);
		this.horAxis = horAxis;
		this.vertAxis = vertAxis;
		if (curve != null)
			addCurve(curve);
	}

	public void setHorAxis(Axis horAxis) {
		this.horAxis = horAxis;
	}

	public void setVertAxis(Axis vertAxis) {
		this.vertAxis = vertAxis;
	}

	/**
	 * Synchronized with paint(), so the list does not change while it is being drawn.
	 */
	public synchronized void addCurve(Curve curve) {
		curves.add(curve);
	}

	public synchronized void removeAllCurves() {
		curves.clear();
		reInit();
	}

	// the last "length" points of each curve are drawn in colour over the curve
	public void setCometParameters(Color colour, int length) {
		cometColour = colour;
		cometLength = length;
	}

	// the next paint draws the background, the decoration and the curves afresh
	public synchronized void reInit() {
		image = null;
	}

	// the pixel showing the graph point (h, v)
	public Point toMouseCoordinates(double h, double v) {
		// min maps to pixel 0 and max to the last pixel; the vertical axis is flipped, so max is
		// at the top. E.g. width 301, range -30..30: x = 0 gives 150.
		return new Point((int)Math.round((h - horAxis.min) * (getWidth() - 1) / (horAxis.max - horAxis.min)),
			(int)Math.round((vertAxis.max - v) * (getHeight() - 1) / (vertAxis.max - vertAxis.min)));
	}

	// the graph point {h, v} shown by the pixel p
	public double[] toGraphCoordinates(Point p) {
		// Inverse of toMouseCoordinates(), with no rounding.
		return new double[] {horAxis.min + p.x * (horAxis.max - horAxis.min) / (getWidth() - 1),
			vertAxis.max - p.y * (vertAxis.max - vertAxis.min) / (getHeight() - 1)};
	}

	// no clearing: the off-screen image covers the whole component
	public void update(Graphics g) {
		paint(g);
	}

	public synchronized void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		// A component under 2 pixels has no range to map onto, and without both axes nothing can
		// be placed.
		if (w < 2 || h < 2 || horAxis == null || vertAxis == null)
			return;
		// A resize or reInit() rebuilds both images and redraws every curve from its first point.
		if (image == null || image.getWidth() != w || image.getHeight() != h) {
			image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			screen = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			drawnPoints.clear();
			Graphics ig = image.getGraphics();
			ig.setColor(getBackground());
			ig.fillRect(0, 0, w, h);
			paintDecoration(ig);
			ig.dispose();
		}
		Graphics ig = image.getGraphics();
		for (Curve c : curves) {
			// from the last point already drawn, so that the new segments join the old ones
			Integer drawn = drawnPoints.get(c);
			// Restarts at the last point already drawn, so the first new segment joins the old
			// line: 21 drawn points give from = 20.
			int from = (drawn == null || drawn == 0) ? 0 : drawn - 1;
			double[][] points = c.getPoints(from);
			drawPolyline(ig, points, c.getColour());
			// Counts only the points just fetched, so points added meanwhile are drawn by the next
			// paint.
			drawnPoints.put(c, from + points.length);
		}
		ig.dispose();
		Graphics sg = screen.getGraphics();
		// screen is refilled from image at every paint, so the previous comets vanish while the
		// curves stay.
		sg.drawImage(image, 0, 0, null);
		// A curve shorter than cometLength is drawn whole as its comet, because getPoints() raises
		// the negative start to 0.
		if (cometColour != null)
			for (Curve c : curves)
				drawPolyline(sg, c.getPoints(c.size() - cometLength), cometColour);
		sg.dispose();
		g.drawImage(screen, 0, 0, null);
	}

	// draws both axes, each where the other one's value is 0, or at its nearest end
	protected void paintDecoration(Graphics g) {
		// Each axis crosses the other at 0 when 0 is in range, else at the nearer end: a vertical
		// range of 10..40 puts the X axis at 10.
		paintAxis(g, horAxis, true, Math.max(vertAxis.min, Math.min(vertAxis.max, 0.)));
		paintAxis(g, vertAxis, false, Math.max(horAxis.min, Math.min(horAxis.max, 0.)));
	}

	private void paintAxis(Graphics g, Axis a, boolean horizontal, double at) {
		FontMetrics fm = g.getFontMetrics();
		g.setColor(a.colour);
		Point start = horizontal ? toMouseCoordinates(a.min, at) : toMouseCoordinates(at, a.min);
		Point end = horizontal ? toMouseCoordinates(a.max, at) : toMouseCoordinates(at, a.max);
		g.drawLine(start.x, start.y, end.x, end.y);
		// ticks from min, tickSpacing apart; none if the spacing is not positive
		for (int i = 0; a.tickSpacing > 0. && a.min + i * a.tickSpacing <= a.max + 1e-9 * a.tickSpacing; i++) {
			// Ticks continue while min + i * spacing stays within max plus a 1e-9 share of the
			// spacing, so rounding does not drop the last tick.
			double value = a.min + i * a.tickSpacing;
			// Whole values print with no decimal point: 12.0 shows as 12.
			String s = (value == Math.rint(value)) ? Long.toString((long)value) : Double.toString(value);
			if (horizontal) {
				Point p = toMouseCoordinates(value, at);
				g.drawLine(p.x, p.y - 3, p.x, p.y + 3);
				drawText(g, s, p.x - fm.stringWidth(s) / 2, p.y + 4 + fm.getAscent());
			} else {
				Point p = toMouseCoordinates(at, value);
				g.drawLine(p.x - 3, p.y, p.x + 3, p.y);
				drawText(g, s, p.x + 5, p.y + fm.getAscent() / 2);
			}
		}
		if (horizontal)
			drawText(g, a.label, end.x - fm.stringWidth(a.label) - 2, end.y - 5);
		else
			drawText(g, a.label, end.x - fm.stringWidth(a.label) - 5, end.y + fm.getAscent());
	}

	// draws s at (x, y), moved inside the component where it would stick out
	private void drawText(Graphics g, String s, int x, int y) {
		FontMetrics fm = g.getFontMetrics();
		// The right and bottom edges are clamped first, then the left and top, so text wider than
		// the component starts at 0.
		x = Math.max(0, Math.min(x, getWidth() - fm.stringWidth(s)));
		y = Math.max(fm.getAscent(), Math.min(y, getHeight() - fm.getDescent()));
		g.drawString(s, x, y);
	}

	private void drawPolyline(Graphics g, double[][] points, Color colour) {
		int[] xs = new int[points.length];
		int[] ys = new int[points.length];
		for (int i = 0; i < points.length; i++) {
			// Every point needs more components than either axis index.
			Point p = toMouseCoordinates(points[i][horAxis.index], points[i][vertAxis.index]);
			xs[i] = p.x;
			ys[i] = p.y;
		}
		g.setColor(colour);
		g.drawPolyline(xs, ys, points.length);
	}
}
