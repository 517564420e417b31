/*
 * Tests Plotter without a window: setSize() gives it a size, paint() draws into a BufferedImage,
 * and pixels are compared. The X axis reads component 1 of the points and Z reads component 3, as
 * in {t, x, y, z}. The checks cover the pixel mapping both ways, incremental drawing of points
 * added after a paint, the comet over the last points, and clearing.
 */
package evbevo.plot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class PlotterTest {
	Plotter plotter = new Plotter(null, Color.black, new Axis(-30., 30., 12., 1, Color.lightGray, "X"),
		new Axis(-10., 40., 10., 3, Color.lightGray, "Z"));

	BufferedImage paint() {
		BufferedImage image = new BufferedImage(plotter.getWidth(), plotter.getHeight(), BufferedImage.TYPE_INT_RGB);
		plotter.paint(image.getGraphics());
		return image;
	}

	static int rgb(BufferedImage image, Point p) {
		return image.getRGB(p.x, p.y) & 0xffffff;
	}

	@Test
	void mappingRoundTripFollowsTheAxes() {
		// A width of 301 gives 300 pixels for 60 units (5 per unit), and a height of 201 gives 200
		// pixels for 50 units (4 per unit).
		plotter.setSize(301, 201);
		assertEquals(new Point(0, 0), plotter.toMouseCoordinates(-30., 40.));
		assertEquals(new Point(300, 200), plotter.toMouseCoordinates(30., -10.));
		Point p = new Point(123, 45);
		double[] g = plotter.toGraphCoordinates(p);
		// Pixel (123, 45) maps to (-30 + 123/5, 40 - 45/4) = (-5.4, 28.75), and rounding maps that
		// back to the same pixel.
		assertEquals(p, plotter.toMouseCoordinates(g[0], g[1]));
		plotter.setHorAxis(new Axis(0., 10., 2., 1, Color.lightGray, "X"));
		assertEquals(new Point(300, 0), plotter.toMouseCoordinates(10., 40.));
		// On the new range 0 to 10, pixel 150 is 150/300 of the way, which is 5.
		assertArrayEquals(new double[] {5., 40.}, plotter.toGraphCoordinates(new Point(150, 0)), 1e-12);
	}

	@Test
	void curvesAndCometsLandInTheirColours() {
		plotter.setSize(301, 201);
		Curve curve = new Curve();
		curve.setColour(Color.red);
		for (int i = -20; i <= 0; i++)
			curve.addPoint(new double[] {0., i, 0., 30.});
		plotter.addCurve(curve);
		plotter.setCometParameters(Color.white, 5);
		BufferedImage image = paint();
		// The curve runs from x = -20 to 0 at z = 30, and the comet covers its last 5 points, -4
		// to 0; z = 35 is still background.
		assertEquals(0xff0000, rgb(image, plotter.toMouseCoordinates(-10., 30.)));
		assertEquals(0xffffff, rgb(image, plotter.toMouseCoordinates(-1., 30.)));
		assertEquals(0x000000, rgb(image, plotter.toMouseCoordinates(-10., 35.)));
		// points added after a paint are drawn by the next one, and the comet moves on
		for (int i = 1; i <= 10; i++)
			curve.addPoint(new double[] {0., i, 0., 30.});
		// The second paint draws on from the last point already drawn, and the comet now covers x
		// = 6 to 10.
		image = paint();
		assertEquals(0xff0000, rgb(image, plotter.toMouseCoordinates(2., 30.)));
		assertEquals(0xffffff, rgb(image, plotter.toMouseCoordinates(9., 30.)));
		plotter.removeAllCurves();
		// removeAllCurves() also calls reInit(), so the next paint redraws the background without
		// the curve.
		assertEquals(0x000000, rgb(paint(), plotter.toMouseCoordinates(2., 30.)));
		// a zero tick spacing draws no ticks and ends
		plotter.setHorAxis(new Axis(-1., 1., 0., 1, Color.lightGray, "X"));
		plotter.reInit();
		// With a zero spacing the tickSpacing > 0 test ends the tick loop at once; the timeout
		// catches a loop that never ends.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> paint());
	}
}
