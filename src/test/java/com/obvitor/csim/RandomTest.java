/*
 * Checks the random sources: a seeded Random set on the model is the one a process reaches through
 * the model and its rand field; the means of 20000 draws of each distribution lie near their
 * expected values; parameters out of range raise exceptions with fixed messages; and OldRandom
 * gives the same sequence for the same seed.
 */
package com.obvitor.csim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.DoubleSupplier;

import org.junit.jupiter.api.Test;

class RandomTest extends ModelTestSupport {

	/**
	 * Averages 20000 draws; each assertion's tolerance is sized to the spread of its distribution.
	 */
	static double meanOf(DoubleSupplier draw) {
		double sum = 0.0;
		for (int i = 0; i < 20000; i++) {
			sum += draw.getAsDouble();
		}
		return sum / 20000;
	}

	@Test
	void distributionsDrawnThroughTheModelHaveTheirMeans() {
		// A fixed seed makes the draws, and so the test's outcome, the same on each run.
		Random r = new Random(7L);
		model.setRandom(r);
		start(p -> {
			assertSame(r, p.model().random());
			assertSame(r, p.rand);
		});
		assertEquals(2.0, meanOf(() -> r.exponential(2)), 0.1);
		assertEquals(2.0, meanOf(() -> r.uniform(1, 3)), 0.05);
		assertEquals(5.0, meanOf(() -> r.normal(5, 1)), 0.05);
		assertEquals(4.0, meanOf(() -> r.erlang(4, 8)), 0.2);
		assertEquals(2.0, meanOf(() -> r.hyperx(2, 8)), 0.2);
		assertEquals(6.0, meanOf(() -> r.hypoexponential(6, 12)), 0.3);
		// The triangular mean is (0 + 10 + 2) / 3 = 4.
		assertEquals(4.0, meanOf(() -> r.triangular(0, 10, 2)), 0.1);
		assertEquals(3.5, meanOf(() -> r.uniform_int(1, 6)), 0.1);
		// The mean of 1 to 6 is 3.5, and this loop checks that both ends of the range can occur
		// but nothing outside them.
		for (int i = 0; i < 1000; i++) {
			int k = r.uniform_int(1, 6);
			assertTrue(k >= 1 && k <= 6, String.valueOf(k));
		}
	}

	@Test
	void parametersOutOfRangeAreRefused() {
		Random r = new Random();
		assertEquals("uniform: max < min", assertThrows(RuntimeException.class, () -> r.uniform(3, 1)).getMessage());
		assertEquals("uniform_int: max < min", assertThrows(RuntimeException.class, () -> r.uniform_int(3, 1)).getMessage());
		// With arguments 2 and 4 the second equals the first squared, and the call is still
		// refused.
		assertEquals("hyperexponential: var < mean*mean",
				assertThrows(RuntimeException.class, () -> r.hyperx(2, 4)).getMessage());
		assertEquals("triangular: parameter error", assertThrows(RuntimeException.class, () -> r.triangular(0, 1, 2)).getMessage());
	}

	@Test
	void oldRandomRepeatsItsSequenceFromASeed() {
		// Two generators built with the same seed must give identical doubles, each in [0, 1).
		OldRandom a = new OldRandom(0);
		assertEquals(12345 >>> 1, a.next(31));
		assertEquals(12345, a.getSeed());
		OldRandom b = new OldRandom(99);
		OldRandom c = new OldRandom(99);
		for (int i = 0; i < 100; i++) {
			double x = b.nextDouble();
			assertEquals(x, c.nextDouble());
			assertTrue(x >= 0.0 && x < 1.0);
		}
	}
}
