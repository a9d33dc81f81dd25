/*
 * Checks the statistics collectors and their report texts: Table for recorded values with a
 * histogram and batched confidence figures, QTable for levels weighted by time, Meter for passage
 * counts and rates, and Box for time in box and population. It also checks that a permanent QTable
 * outlives its run, that reset restarts confidence batches, that a QTable measures from its own
 * start, and that run-length control ends a run when a table converges.
 */
package com.obvitor.csim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class StatisticsTest extends ModelTestSupport {

	@Test
	void tableRecordsValuesIntoItsHistogramAndReport() {
		// Values 2, 4 and 6 have mean 4, sample variance (4 + 0 + 4) / 2 = 4 and coefficient of
		// variation 2 / 4 = 0.5.
		start(p -> {
			Table t = new Table("sizes", p.model());
			t.add_histogram(4, 0, 8);
			for (double v : new double[] {2, 4, 6}) {
				t.record(v);
			}
			assertEquals(3, t.count());
			assertEquals(4.0, t.mean(), 1e-9);
			assertEquals(4.0, t.var(), 1e-9);
			assertEquals(2.0, t.min());
			assertEquals(6.0, t.max());
			assertEquals(1, t.histogram_bucket(2));
			assertEquals(1, t.histogram_bucket(4));
			p.model().report_tables();
			// The reset empties the histogram as well as the counts.
			t.reset();
			assertEquals(0, t.count());
			assertEquals(0, t.histogram_bucket(2));
		});
		String out = output();
		assertTrue(out.contains("Table 0: sizes\n"), out);
		assertTrue(out.contains("      observations           3           coefficient of var       0.500000\n"), out);
		assertTrue(out.contains("         2.00000               1     0.333333     0.333333  ********************"), out);
		// 11 buckets of width 100/11 fit 0 to 100 although the width is rounded.
		assertEquals(11, new Histogram(0, 100, 100 / 11.0).num());
	}

	@Test
	void qtableMeansTheLevelOverItsOwnLifetime() {
		// The QTable is built at time 10 and its mean covers 10 to 16 only; the rise from 0 to 1
		// and from 1 to 3 count three entries, and note_exit plus the fall from 2 to 0 count three
		// exits.
		start(p -> {
			p.hold(10);
			QTable q = new QTable("queue", 4, 0, 4);
			q.note_value(1);
			p.hold(2);
			q.note_value(3);
			p.hold(2);
			q.note_exit();
			p.hold(2);
			q.note_value(0);
			// Levels 1, 3 and 2 for 2 time units each.
			assertEquals(2.0, q.mean(), 1e-9);
			// The mean of squares is (2 + 18 + 8) / 6 = 28/6, minus the squared mean 4.
			assertEquals(28.0 / 6 - 4, q.var(), 1e-9);
			assertEquals(3, q.max());
			assertEquals(3, q.entries());
			assertEquals(3, q.exits());
			// The bucket for level 2 holds the 2 time units spent at that level.
			assertEquals(2.0, q.hist_bucket(2), 1e-9);
			p.model().report_qtables();
		});
		String out = output();
		assertTrue(out.contains("QTABLE 0:  queue\n"), out);
		assertTrue(out.contains("               1.00000           2.0     0.333333  0.333333 ********************\n"
				+ "               2.00000           2.0     0.333333  0.666667 ********************\n"
				+ "               3.00000           2.0     0.333333  1.000000 ********************\n"), out);
	}

	@Test
	void aPermanentQTableStaysForTheNextRun() {
		// Only the QTable marked permanent appears in the report of the second run.
		start(p -> {
			new QTable("kept", p.model()).setPermanent(true);
			new QTable("dropped", p.model());
		});
		start(p -> p.model().report_qtables());
		assertTrue(output().contains("QTABLE 0:  kept"), output());
		assertFalse(output().contains("dropped"), output());
	}

	@Test
	void confidenceIntervalsStartAfreshAfterAReset() {
		// The 50 values of 1000 must vanish with the reset, or the 50 batches of the 5000 values 0
		// to 9 would not have mean 4.5.
		start(p -> {
			Table t = new Table("t", p.model());
			t.confidence();
			for (int i = 0; i < 50; i++) {
				t.record(1000);
			}
			t.reset();
			for (int i = 0; i < 5000; i++) {
				t.record(i % 10);
			}
			assertEquals(50, t.batch_count());
			assertEquals(4.5, t.conf_mean(), 1e-9);

			QTable q = new QTable("q", p.model());
			q.confidence();
			// Level 9 held for 150 units is dropped by the reset; level 2 then held for 5000 units
			// gives 50 batches of mean 2.
			q.note_value(9);
			p.hold(150);
			q.reset();
			q.note_value(2);
			for (int i = 0; i < 5000; i++) {
				p.hold(1);
				q.note_value(2);
			}
			assertEquals(50, q.batch_count());
			assertEquals(2.0, q.conf_mean(), 1e-9);
		});
	}

	@Test
	void aLevelHeldOverManyBatchWindowsClosesEachOfThem() {
		start(p -> {
			QTable q = new QTable("q", p.model());
			q.confidence();
			// One change of level after 5000 units must close every batch window the held level
			// spans, giving 50.
			q.note_value(2);
			p.hold(5000);
			q.note_value(0);
			assertEquals(50, q.batch_count());
			assertEquals(2.0, q.conf_mean(), 1e-9);
		});
	}

	@Test
	void confidenceOnAQTableCountsFromWhenItStarts() {
		start(p -> {
			QTable q = new QTable("q", p.model());
			// Level 5 is held from 0, but the batches start when confidence is turned on at 1000,
			// so 1000 to 6000 gives 50.
			q.note_value(5);
			p.hold(1000);
			q.confidence();
			p.hold(5000);
			q.note_value(0);
			assertEquals(50, q.batch_count());
			assertEquals(5.0, q.conf_mean(), 1e-9);
		});
	}

	@Test
	void theConfidenceReportKeepsTheLevelAskedFor() {
		start(p -> {
			Table t = new Table("t", p.model());
			// An accuracy of 0.0001 is not met by these values; the test only checks that the
			// report prints the 90% level asked for.
			t.run_length(0.0001, 0.90, 1000);
			for (int i = 0; i < 5000; i++) {
				t.record(i % 10);
			}
			ConfidenceInterval ci = t.getConfidenceInterval();
			ci.reportConfidence(new PrintStream(out, true));
			ci.reportRunLength(new PrintStream(out, true));
		});
		assertTrue(output().contains("      90.0% confidence interval: 4.500000"), output());
	}

	@Test
	void runLengthControlEndsTheRunWhenTheTableConverges() {
		start(p -> {
			Table t = new Table("t", p.model());
			t.run_length(0.1, 0.95, 1000);
			p.model().reset();
			// The recorder records a value every time unit without end; the run goes on until the
			// converged event is set.
			add(p, "recorder", c -> {
				for (;;) {
					c.hold(1);
					t.record(c.model().random().uniform(0, 10));
				}
			});
			p.model().converged().untimed_wait();
			assertTrue(t.converged());
			assertTrue(t.batch_count() >= 50);
			assertTrue(t.conf_accuracy(0.95) <= 0.1);
			p.model().report_hdr();
		});
		Matcher m = Pattern.compile("Execution \\(CPU\\) time: +([0-9.]+)").matcher(output());
		assertTrue(m.find(), output());
		// The CPU time read from the report header must be under 100 seconds.
		assertTrue(Double.parseDouble(m.group(1)) < 100, m.group());
	}

	@Test
	void meterCountsPassagesFromItsStart() {
		// A meter built with another model before any run starts with a count of 0.
		Meter early = new Meter("early", new Model());
		assertEquals(0, early.count());
		start(p -> {
			p.hold(10);
			// Built at 10 with passages at 12 and 15: 2 passages over 5 units give 0.4, and the
			// gaps 2 (from the meter's start) and 3 give a mean of 2.5.
			Meter m = new Meter("arrivals", p.model());
			p.hold(2);
			m.note_passage();
			p.hold(3);
			m.note_passage();
			assertEquals(2, m.count());
			assertEquals(0.4, m.rate(), 1e-9);
			assertEquals(2.5, m.ip_table().mean(), 1e-9);
			p.model().report_meters();
		});
		assertTrue(output().contains("METER 0: arrivals\n     count                 2               rate                     0.400000\n"), output());
	}

	@Test
	void boxKeepsTimeInBoxAndPopulation() {
		start(p -> {
			p.hold(5);
			Box b = new Box("box");
			// enter returns a value that exit takes back to time the stay: the first stays 5 to 8
			// and the second 6 to 10, a mean of 3.5.
			double first = b.enter();
			p.hold(1);
			double second = b.enter();
			p.hold(2);
			b.exit(first);
			p.hold(2);
			b.exit(second);
			assertEquals(3.5, b.time_table().mean(), 1e-9);
			// Populations 1, 2 and 1 for 1, 2 and 2 time units.
			assertEquals(1.4, b.number_qtable().mean(), 1e-9);
			p.model().report();
		});
		String out = output();
		assertTrue(out.contains("BOX 0 box\n"), out);
		assertTrue(out.contains("      initial       0      minimum       0      mean                    1.400000\n"), out);
	}
}
