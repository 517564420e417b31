package evbevo.plot;

import java.awt.Color;

/**
*		An axis of a Plotter: its range, the spacing of its ticks (none if not positive), the
*		component of the curve points it shows, its colour and its label.
*/
public class Axis {
	/**
	 * min must differ from max, since Plotter divides by max - min.
	 */
	final double min, max, tickSpacing;
	/**
	 * Position in each curve point; 0 holds t in solver curves.
	 */
	final int index;
	final Color colour;
	final String label;

	public Axis(double min, double max, double tickSpacing, int index, Color colour, String label) {
		this.min = min;
		this.max = max;
		this.tickSpacing = tickSpacing;
		this.index = index;
		this.colour = colour;
		this.label = label;
	}
}
