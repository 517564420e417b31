/*
 * Checks RK4OdeSolver on dy/dt = y from y(0) = 1, whose exact value at t = 1 is e. One test
 * measures the order of the error by calling run() directly on the test thread. The other starts
 * solver threads to check signals, pause and resume, and that kill() ends a thread that is paused
 * or in a long sleep.
 */
package evbevo.ode;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class RK4OdeSolverTest {

	// dy/dt = y, whose solution from y(0) = 1 is exp(t)
	static RK4OdeSolver exponential(double tf, double dt) {
		return new RK4OdeSolver(0., tf, dt, new double[] {1.}) {
			public double[] function(double t, double[] y) {
				return new double[] {y[0]};
			}
		};
	}

	static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void rk4IsFourthOrder() {
		double[] error = new double[2];
		for (int i = 0; i < 2; i++) {
			RK4OdeSolver s = exponential(1., 0.125 / (i + 1));
			s.run();
			// 8 steps of 0.125 and 16 steps of 0.0625 add up to exactly 1.0, so the loop stops
			// there.
			assertEquals(1., s.getCurrentTime());
			error[i] = Math.abs(s.getResults().lastPoint()[1] - Math.E);
		}
		// Halving dt divides a fourth-order error by 2^4 = 16; the 1.5 tolerance allows for
		// higher-order terms.
		assertEquals(16., error[0] / error[1], 1.5);
	}

	@Test
	void pauseResumeKillAndSignals() throws InterruptedException {
		RK4OdeSolver s = exponential(Double.POSITIVE_INFINITY, 1e-6);
		AtomicInteger signals = new AtomicInteger();
		s.addSignalListener(e -> {
			assertEquals(2, e.getID());
			assertSame(s, e.getSource());
			signals.incrementAndGet();
		});
		s.setSleepingTime(1);
		s.start();
		await(() -> signals.get() > 0);
		s.pause(true);
		// The 50 ms let a step already under way finish before the count is taken.
		Thread.sleep(50);
		int points = s.getResults().size();
		Thread.sleep(100);
		assertEquals(points, s.getResults().size());
		// The constructor stores the initial point without a signal, so there is one point more
		// than there are signals.
		assertEquals(points - 1, signals.get());
		s.pause(false);
		await(() -> s.getResults().size() > points);
		s.pause(true);
		// kill() must end a paused thread: the wait loop checks killed, and interrupt() wakes it.
		// The second solver checks the same for a 60 s sleep.
		s.kill();
		s.join(2000);
		assertFalse(s.isAlive());

		RK4OdeSolver sleeping = exponential(Double.POSITIVE_INFINITY, 1e-6);
		sleeping.setSleepingTime(60000);
		sleeping.start();
		await(() -> sleeping.getResults().size() > 1);
		sleeping.kill();
		sleeping.join(2000);
		assertFalse(sleeping.isAlive());
	}
}
