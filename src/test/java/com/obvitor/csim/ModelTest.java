/*
 * Checks a model's run life cycle: a run ends when its main process returns, when halt is called
 * or when a process throws, and the same model can start again with its clock and identities from
 * the start. It also checks that report and trace files that cannot be opened raise an exception,
 * and that the status, report and trace texts show resources and processes by name and identity
 * number.
 */
package com.obvitor.csim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelTest extends ModelTestSupport {

	@Test
	void theMainProcessEndingEndsTheRunAndTheModelStartsAgain() {
		start(p -> {
			// child finishes at 5 and is logged, but sleeper would need until 100 and the run ends
			// when main returns at 10, so it is never logged and the clock stays at 10.
			add(p, "child", c -> c.hold(5));
			add(p, "sleeper", c -> c.hold(100));
			p.hold(10);
			log.add("main@" + p.model().clock() + " elapsed " + p.model().elapsedTime());
		});
		assertEquals(List.of("child@5.0", "main@10.0 elapsed 10.0"), log);
		assertEquals(10.0, model.clock());

		// A second run on the same model starts the clock at 0 again, so main logs 2.0, and main
		// gets identity 1 again.
		start(p -> {
			p.hold(2);
			log.add("again@" + p.model().clock() + " id " + p.identity());
		});
		assertEquals("again@2.0 id 1", log.get(2));
	}

	@Test
	void haltAndTerminateEndTheRunAndTheProcessWhereTheyAreCalled() {
		// quitter ends itself at 1 and stopper ends the whole run at 3, so no body returns to log
		// its line, main never wakes from its hold, and the clock stays at 3.
		start(p -> {
			add(p, "quitter", c -> {
				c.hold(1);
				c.terminate();
			});
			add(p, "stopper", c -> {
				c.hold(3);
				c.model().halt();
			});
			p.hold(10);
			log.add("main woke");
		});
		assertEquals(List.of(), log);
		assertEquals(3.0, model.clock());
	}

	@Test
	void anExceptionInAProcessEndsStartWithItsMessage() {
		RuntimeException e = assertThrows(RuntimeException.class, () -> start(p -> {
			// The negative hold throws in the child at time 0; start rethrows it with the same
			// message and the clock never moves.
			add(p, "bad", c -> c.hold(-1));
			p.hold(10);
		}));
		assertEquals("schedule: interval cannot be negative", e.getMessage());
		assertEquals(0.0, model.clock());
	}

	@Test
	void aReportOrTraceFileThatCannotBeOpenedIsTheCallersToHandle(@TempDir Path dir) {
		String missing = dir.resolve("no/such/dir/out.txt").toString();
		assertThrows(RuntimeException.class, () -> model.setOutputFile(missing));
		assertThrows(RuntimeException.class, () -> model.setTraceFile(missing));
	}

	@Test
	void reportStatusAndTraceShowTheResourcesByNameAndIdentity() {
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		model.setTraceStream(new PrintStream(trace, true));
		model.enableTrace(true);
		start(p -> {
			Facility cpu = new FCFSFacility("cpu");
			add(p, "user", c -> cpu.use(4));
			p.hold(1);
			p.model().dump_status();
			p.hold(5);
			p.model().report();
		});
		String out = output();
		assertTrue(out.contains("Model Status: csim_clock = 1.0"), out);
		// Events evnt_list_empty and converged are resources 1 and 2, so cpu is 3.
		assertTrue(out.contains("cpu.3           1 of 1      0    serv: user.2"), out);
		assertTrue(out.contains("    0      4.000000         user.2\n\n"), out);
		assertTrue(out.contains("cpu          fcfs       4.00000  0.667    0.16667    0.66667    4.00000        1"), out);
		assertTrue(out.contains("Ending Simulation time:              6.000"), out);
		assertTrue(trace.toString().contains("     0.000         user   2     1    use facility cpu for 4.000\n"), trace.toString());
	}

	@Test
	void theClassSummaryCountsOnlyTheProcessesSinceAReset() {
		// A, B and C end at 5, before the reset at 10; D is added at 10 and holds 4 until 14, so
		// the summary after the reset shows one gold process with 4 units.
		start(p -> {
			ProcessClass gold = new ProcessClass("gold");
			for (String name : List.of("A", "B", "C", "D")) {
				add(p, name, c -> {
					c.setProcessClass(gold);
					c.hold(name.equals("D") ? 4 : 5);
				});
				if (name.equals("C")) {
					p.hold(10);
					p.model().reset();
				}
			}
			p.hold(10);
			p.model().report();
		});
		assertTrue(output().contains("  1  gold                 1      4.00000      1.00000      4.00000"), output());
	}
}
