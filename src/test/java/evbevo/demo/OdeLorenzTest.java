/*
 * Drives the Lorenz demo through its real AWT window and its applet form, so a display is needed.
 * startProgram() fills the frame, plot, help and lorenz fields that the other helpers use.
 * mouse(), enter() and latency() dispatch events on the event thread. elapsed() reads the solver
 * time from the status label, and paint() with near() checks pixels of the plot. close() stops the
 * simulation and disposes the window after each test.
 */
package evbevo.demo;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evbevo.plot.Plotter;

class OdeLorenzTest {
	Frame frame;
	Plotter plot;
	TextArea help;
	OdeLorenz lorenz;

	/**
	 * Polls every 5 ms, up to 2000 times (about 10 s), then asserts, so a condition that never
	 * comes true fails the test rather than hanging it.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++)
			Thread.sleep(5);
		assertTrue(condition.getAsBoolean());
	}

	// starts the program as main() does and finds its window
	void startProgram() throws Exception {
		// The frames that exist before main() runs are excluded, so a window left over from an
		// earlier test can't be picked; the lambda stores its match in the frame field as it
		// polls.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		OdeLorenz.main(new String[0]);
		await(() -> (frame = Arrays.stream(Frame.getFrames()).filter(f -> !before.contains(f) && f instanceof OdeLorenz.AppFrame
			&& f.getTitle() != null && !f.getTitle().isEmpty()).findFirst().orElse(null)) != null);
		// The casts depend on the window's component order: the plotter at index 0 and the help
		// text at index 2.
		plot = (Plotter) frame.getComponent(0);
		help = (TextArea) frame.getComponent(2);
		// The OdeLorenz instance is reached through the odeLorenz field of the plotter's first
		// mouse listener.
		lorenz = ((OdeLorenz.PlotterMouseAdapter) plot.getMouseListeners()[0]).odeLorenz;
		// Waits for layout, because toMouseCoordinates divides by getWidth() - 1.
		await(() -> plot.getWidth() > 0);
	}

	/**
	 * The null checks cover tests that fail before the fields are set.
	 */
	@AfterEach
	void close() {
		if (lorenz != null)
			lorenz.stop();
		if (frame != null)
			frame.dispose();
	}

	void mouse(int id, int modifiers, Point p) throws Exception {
		// invokeAndWait returns only after the listener has handled the event on the event thread,
		// so the next assertion sees its effect.
		EventQueue.invokeAndWait(() -> plot.dispatchEvent(new MouseEvent(plot, id, System.currentTimeMillis(), modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
	}

	void enter(TextField field, String text) throws Exception {
		field.setText(text);
		// setText fires no action on its own; the ActionEvent reaches the same listener as
		// pressing Enter in the field.
		EventQueue.invokeAndWait(() -> field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text)));
	}

	void latency(int ms) throws Exception {
		lorenz.speedSB.setValue(ms);
		// As with enter(): setValue alone is not relied on, and the AdjustmentEvent reaches the
		// scrollbar's listener.
		EventQueue.invokeAndWait(() -> lorenz.speedSB.dispatchEvent(new AdjustmentEvent(lorenz.speedSB, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, ms)));
	}

	double elapsed() {
		String text = lorenz.odeRunningStatusLBL.getText();
		// The label can also hold text such as "" or "Paused!"; any text that is not a number
		// gives -1, so waits on elapsed() > 0 keep polling.
		return text.matches("[-0-9.E]+") ? Double.parseDouble(text) : -1.;
	}

	BufferedImage paint() {
		// Calls paint() directly on a fresh image, which yields the same picture as the screen
		// because Plotter draws its whole area.
		BufferedImage image = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
		plot.paint(image.getGraphics());
		return image;
	}

	// true if the pixel of (x, z) or one next to it has the colour
	boolean near(BufferedImage image, double x, double z, Color colour) {
		// The 3x3 neighbourhood absorbs one pixel of rounding, and the mask drops the alpha byte
		// before comparing colours.
		Point p = plot.toMouseCoordinates(x, z);
		for (int i = -1; i <= 1; i++)
			for (int j = -1; j <= 1; j++)
				if ((image.getRGB(p.x + i, p.y + j) & 0xffffff) == (colour.getRGB() & 0xffffff))
					return true;
		return false;
	}

	@Test
	void startShowsAxesFixedPointsAndHelp() throws Exception {
		startProgram();
		assertEquals("Lorenz model", frame.getTitle());
		assertEquals(600, frame.getWidth());
		assertTrue(help.getText().startsWith("Mouse click : Start a new simulation"));
		BufferedImage image = paint();
		// x = ±sqrt(b(r - 1)), z = r - 1 are the Lorenz fixed points: sqrt(47) and 23.5 fit r =
		// 24.5 with b = 2, just as ±4 and 8 fit r = 9 further down.
		assertTrue(near(image, -25., 0., Color.lightGray));	// X axis
		assertTrue(near(image, 0., 35., Color.lightGray));	// Z axis
		assertTrue(near(image, Math.sqrt(47.), 23.5, Color.lightGray));
		assertTrue(near(image, -Math.sqrt(47.), 23.5, Color.lightGray));
		close();
		// The default locale is restored in finally, so later tests see the English texts again.
		Locale english = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		try {
			startProgram();
			assertEquals("Modèle de Lorenz", frame.getTitle());
		} finally {
			Locale.setDefault(english);
		}
	}

	@Test
	void appletStartsOnceAndShowsBadFieldsOnTheStatusLine() throws Exception {
		StringBuilder status = new StringBuilder();
		// A proxy that records each showStatus() text and returns null from every other method;
		// the stub below returns this context from getAppletContext().
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletContext.class},
			(proxy, method, args) -> method.getName().equals("showStatus") ? status.append(args[0]) : null);
		lorenz = new OdeLorenz();
		lorenz.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
			(proxy, method, args) -> method.getName().equals("getAppletContext") ? context : null));
		frame = new Frame();
		frame.add(lorenz);
		lorenz.init();
		lorenz.start();
		frame.setSize(600, 600);
		frame.setVisible(true);
		// After init() and start() the applet holds three components, and the second start() must
		// not add any more.
		await(() -> lorenz.getComponentCount() == 3);
		lorenz.start();
		Thread.sleep(200);
		assertEquals(3, lorenz.getComponentCount());
		plot = (Plotter) lorenz.getComponent(0);
		await(() -> plot.getWidth() > 0);
		lorenz.dtTF.setText("abc");
		// The bad dt text is reported on the status line, yet a simulation still runs, as the wait
		// below shows.
		mouse(MouseEvent.MOUSE_PRESSED, 0, new Point(100, 100));
		assertEquals("java.lang.NumberFormatException: For input string: \"abc\"", status.toString());
		await(() -> elapsed() > 0.);
		// Waits 100 ms for the solver to end; after that its time must not move.
		lorenz.stop();
		Thread.sleep(100);
		double stopped = elapsed();
		Thread.sleep(200);
		assertEquals(stopped, elapsed());
	}

	@Test
	void clickStartsASimulationWithTheFieldsValues() throws Exception {
		startProgram();
		latency(90);
		lorenz.dtTF.setText("0.05");
		lorenz.rayleighTF.setText("9");
		Point start = plot.toMouseCoordinates(-20., 35.);
		mouse(MouseEvent.MOUSE_PRESSED, 0, start);
		await(() -> elapsed() > 0.);
		double first = elapsed();
		// Math.round(first * 100) % 5 checks for a multiple of 0.05 despite rounding: 0.15 gives
		// 15, and 15 % 5 is 0.
		assertTrue(first <= 0.2 && Math.round(first * 100.) % 5 == 0, "time steps of 0.05: " + first);
		await(() -> !"1.0".equals(lorenz.yTF.getText()));
		BufferedImage image = paint();
		// the fixed points of r = 9: x = +-4, z = 8
		assertTrue(near(image, 4., 8., Color.lightGray));
		assertTrue(near(image, -4., 8., Color.lightGray));
		// The default fixed points are gone, so the change to r made the plot redraw afresh.
		assertFalse(near(image, Math.sqrt(47.), 23.5, Color.lightGray));
		// Right after the start, the click pixel is still under the comet, which is drawn in
		// white.
		assertEquals(Color.white.getRGB(), paint().getRGB(start.x, start.y));
		latency(1);
		await(() -> elapsed() > 5.);
		// the comet has moved on: the curve starts at the click in the next colour of the table
		assertEquals(Color.red.getRGB(), paint().getRGB(start.x, start.y));
	}

	@Test
	void shiftClickPausesAndResumes() throws Exception {
		startProgram();
		// Shift-click with no simulation running changes nothing on the status label.
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.SHIFT_DOWN_MASK, new Point(100, 100));
		Thread.sleep(200);
		assertEquals("", lorenz.odeRunningStatusLBL.getText());
		latency(90);
		mouse(MouseEvent.MOUSE_PRESSED, 0, new Point(100, 100));
		await(() -> elapsed() > 0.);
		// Shift-click pauses a running simulation and the next one resumes it, after which a
		// number shows again.
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.SHIFT_DOWN_MASK, new Point(100, 100));
		Thread.sleep(300);
		assertEquals("Paused!", lorenz.odeRunningStatusLBL.getText());
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.SHIFT_DOWN_MASK, new Point(100, 100));
		await(() -> elapsed() > 0.);
	}

	@Test
	void ctrlClickClears() throws Exception {
		startProgram();
		mouse(MouseEvent.MOUSE_PRESSED, 0, new Point(100, 100));
		await(() -> elapsed() > 0.2);
		// Ctrl-click stops the solver (its time no longer moves) and leaves no pixel in red, the
		// colour of the first curve.
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.CTRL_DOWN_MASK, new Point(100, 100));
		Thread.sleep(100);
		double cleared = elapsed();
		BufferedImage image = paint();
		Thread.sleep(200);
		assertEquals(cleared, elapsed());
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				assertNotEquals(Color.red.getRGB(), image.getRGB(x, y));
	}

	@Test
	void initialConditionSensitivityStartsTwoCurves() throws Exception {
		startProgram();
		// With the checkbox set, one click starts two curves: a red one at the click and a green
		// one at x0 + 1 with the same z.
		lorenz.icsCB.setState(true);
		Point start = plot.toMouseCoordinates(-20., 35.);
		mouse(MouseEvent.MOUSE_PRESSED, 0, start);
		await(() -> elapsed() > 1.);
		// x0 comes from the pixel and not from -20, because the click maps back to a value on the
		// pixel grid.
		double x0 = plot.toGraphCoordinates(start)[0];
		BufferedImage image = paint();
		assertEquals(Color.red.getRGB(), image.getRGB(start.x, start.y));
		Point second = plot.toMouseCoordinates(x0 + 1., 35.);
		assertEquals(Color.green.getRGB(), image.getRGB(second.x, second.y));
	}

	@Test
	void latencySlowsTheRunningSolver() throws Exception {
		startProgram();
		latency(90);
		assertEquals("Latency: 90", lorenz.odeSpeedLBL.getText());
		mouse(MouseEvent.MOUSE_PRESSED, 0, new Point(100, 100));
		await(() -> elapsed() > 0.);
		Thread.sleep(900);
		// 900 ms at 90 ms latency leaves room for about ten steps, so the time shown stays small.
		assertTrue(elapsed() <= 0.11, "at most one step each 90 ms: " + elapsed());
		latency(1);
		await(() -> elapsed() > 2.);
	}

	@Test
	void axisFieldsRescaleThePlot() throws Exception {
		startProgram();
		lorenz.xMinTF.setText("-10");
		// xMin is only typed; entering xMax applies both fields, so x = 10 then maps to the last
		// column.
		enter(lorenz.xMaxTF, "10");
		assertEquals(plot.getWidth() - 1, plot.toMouseCoordinates(10., 0.).x);
		BufferedImage image = paint();
		// Ticks run from -10 in steps of 4: -10, -6, -2, 2, 6, 10. A tick mark reaches 3 pixels
		// above the axis, so -8 shows the black background there.
		Point tick = plot.toMouseCoordinates(-6., 0.);	// ticks 4 apart from -10
		assertEquals(Color.lightGray.getRGB(), image.getRGB(tick.x, tick.y - 3));
		Point noTick = plot.toMouseCoordinates(-8., 0.);
		assertEquals(Color.black.getRGB(), image.getRGB(noTick.x, noTick.y - 3));
		// A bad zMin puts the exception text in the help area and keeps the vertical range at -10
		// to 40.
		enter(lorenz.zMinTF, "abc");
		assertTrue(help.getText().endsWith("For input string: \"abc\""));
		assertEquals(0, plot.toMouseCoordinates(0., 40.).y);
		assertEquals(plot.getHeight() - 1, plot.toMouseCoordinates(0., -10.).y);
	}

	@Test
	void mouseMoveShowsTheCoordinates() throws Exception {
		startProgram();
		// The top-right pixel maps to the maxima of both axes, 30 and 40.
		mouse(MouseEvent.MOUSE_MOVED, 0, new Point(plot.getWidth() - 1, 0));
		assertEquals("X=30.0", lorenz.graphCoordsXLBL.getText());
		assertEquals("Z=40.0", lorenz.graphCoordsZLBL.getText());
	}
}
