/*
 * Exercises the facility kinds (FCFS, LCFS, preemptive-resume, three time-slice kinds and the
 * infinite server) by running small models of lambda processes and comparing the logged order and
 * finishing time of each process with schedules traced by hand. The customer helper builds a
 * process that holds until its arrival, sets its priority and then uses a facility. Later tests
 * check the facility's, its servers' and its classes' figures, resets in mid-run, timed
 * reservation and direct editing of the waiting queue. Each model runs from a main process handed
 * to start, and most of them end with a hold long enough for every customer to finish.
 */
package com.obvitor.csim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FacilityTest extends ModelTestSupport {

	/** A customer that arrives at time at, takes priority prio and uses f for t. */
	void customer(Process creator, String name, double at, int prio, Facility f, double t) {
		// The hold runs from the moment the process starts, so a customer added at time 0 arrives
		// at time at; the priority is set after arriving and before the use, which is when the
		// preemptive and priority tests need it.
		add(creator, name, c -> {
			c.hold(at);
			c.setPriority(prio);
			f.use(t);
		});
	}

	/**
	 * Turns a queue into its names so its order can be compared with a list of strings; the list
	 * is taken raw and each element is cast to Process.
	 */
	static List<String> names(List processes) {
		List<String> names = new ArrayList<>();
		for (Object p : processes) {
			names.add(((Process) p).name());
		}
		return names;
	}

	/**
	 * Mirrors the example program with fixed times: three customers one unit apart, each using the
	 * cpu for 2. Busy from 0 to 6 gives utilization 1 and throughput 3/6 = 0.5; response times 2,
	 * 3 and 4 give a mean of 3, and their total of 9 over 6 units gives the queue length 1.5.
	 */
	@Test
	void fcfsQueueAsInTheExample() {
		start(p -> {
			Facility cpu = new FCFSFacility("cpu");
			Table responseTimes = new Table("response times");
			Event done = new Event("done");
			for (int i = 0; i < 3; i++) {
				p.model().add(process("customer", c -> {
					double arrival = c.model().clock();
					cpu.use(2);
					responseTimes.record(c.model().clock() - arrival);
					if (responseTimes.count() == 3) {
						done.set();
					}
				}));
				// Holding after each add spaces the arrivals at 0, 1 and 2; main is at 3 when it
				// starts waiting, and the third record at 6 sets done.
				p.hold(1);
			}
			done.untimed_wait();
			// Arrivals at 0, 1 and 2 leave at 2, 4 and 6 after waiting 0, 1 and 2.
			FacilityStats s = cpu.stats();
			assertEquals(6.0, p.model().clock());
			assertEquals(1.0, s.utilization(), 1e-9);
			assertEquals(0.5, s.throughput(), 1e-9);
			assertEquals(1.5, s.queueLength(), 1e-9);
			assertEquals(3.0, s.responseTime(), 1e-9);
			assertEquals(3, s.completions());
			assertEquals(3, responseTimes.count());
			assertEquals(3.0, responseTimes.mean(), 1e-9);
		});
	}

	@Test
	void fcfsWithTwoServersServesTwoAtOnce() {
		start(p -> {
			// With two servers A and B both start at 0 and finish at 2, while C waits for a free
			// server and finishes at 4.
			Facility f = new FCFSFacility("f", 2);
			for (String name : List.of("A", "B", "C")) {
				customer(p, name, 0, 1, f, 2);
			}
			p.hold(10);
		});
		assertEquals(List.of("A@2.0", "B@2.0", "C@4.0"), log);
	}

	@Test
	void lcfsServesTheLatestArrivalFirstAndResumesTheOthers() {
		start(p -> {
			// Each arrival takes the server from the one in service: A runs 0 to 1, B 1 to 1.5,
			// and C 1.5 to 2.5; B then resumes its remaining 1.5 and ends at 4, and A its
			// remaining 3 and ends at 7.
			Facility f = new LCFSFacility("f");
			customer(p, "A", 0, 1, f, 4);
			customer(p, "B", 1, 1, f, 2);
			customer(p, "C", 1.5, 1, f, 1);
			p.hold(10);
		});
		assertEquals(List.of("C@2.5", "B@4.0", "A@7.0"), log);
	}

	@Test
	void preresPreemptsByPriorityAndAWaiterIsServedOnce() {
		start(p -> {
			// B's higher priority takes the server from A at 1 and runs to 3; C, arriving at 2
			// with A's priority, waits behind the preempted A, which resumes 3 to 6 before C runs
			// 6 to 7. Three completions show the preempted A is counted once, and busy time 0 to 7
			// over 10 gives 0.7.
			Facility f = new PRERESFacility("f");
			customer(p, "A", 0, 1, f, 4);
			customer(p, "B", 1, 2, f, 2);
			customer(p, "C", 2, 1, f, 1);
			p.hold(10);
			assertEquals(3, f.stats().completions());
			assertEquals(7.0 / 10, f.stats().utilization(), 1e-9);
		});
		assertEquals(List.of("B@3.0", "A@6.0", "C@7.0"), log);
	}

	@Test
	void rndrobSharesTheServerInTimeSlices() {
		start(p -> {
			// With a slice of 1 the two alternate: A 0 to 1, B 1 to 2, A 2 to 3 and done, then B 3
			// to 4.
			RNDROBFacility f = new RNDROBFacility("f");
			f.set_timeslice(1.0);
			customer(p, "A", 0, 1, f, 2);
			customer(p, "B", 0, 1, f, 2);
			p.hold(10);
		});
		assertEquals(List.of("A@3.0", "B@4.0"), log);
	}

	@Test
	void rndpriGivesUpASliceOnlyToEqualOrHigherPriority() {
		start(p -> {
			// A's slice 0 to 1 ends; C, arriving at 0.5 with A's priority, gets 1 to 2 and
			// finishes, A finishes 2 to 3, and the lower-priority B is only served after them, 3
			// to 5.
			RNDPRIFacility f = new RNDPRIFacility("f");
			f.set_timeslice(1.0);
			customer(p, "A", 0, 2, f, 2);
			customer(p, "B", 0, 1, f, 2);
			customer(p, "C", 0.5, 2, f, 1);
			p.hold(10);
		});
		assertEquals(List.of("C@2.0", "A@3.0", "B@5.0"), log);
	}

	@Test
	void rndprePreemptsInsideASliceAndResumesTheRemainder() {
		start(p -> {
			// B's higher priority interrupts A in the middle of its first slice at 0.5 and runs to
			// 1.5; A resumes its remaining 2.5 units and ends at 4.
			RNDPREFacility f = new RNDPREFacility("f");
			f.set_timeslice(1.0);
			customer(p, "A", 0, 1, f, 3);
			customer(p, "B", 0.5, 2, f, 1);
			p.hold(10);
		});
		assertEquals(List.of("B@1.5", "A@4.0"), log);
	}

	@Test
	void eachTimeSliceFacilityKeepsItsOwnSlice() {
		start(p -> {
			RNDROBFacility rob = new RNDROBFacility("rob");
			RNDPRIFacility pri = new RNDPRIFacility("pri");
			RNDPREFacility pre = new RNDPREFacility("pre");
			rob.set_timeslice(5);
			pri.set_timeslice(5);
			pre.set_timeslice(5);
			// These facilities are built after the three under test and given a slice of 1, so a
			// slice shared by all facilities of a kind would overwrite the slices of 5.
			new RNDROBFacility("other").set_timeslice(1);
			new RNDPRIFacility("other").set_timeslice(1);
			new RNDPREFacility("other").set_timeslice(1);
			for (Facility f : List.of(rob, pri, pre)) {
				customer(p, f.name() + " X", 0, 1, f, 5);
				customer(p, f.name() + " Y", 0, 1, f, 5);
			}
			p.hold(20);
		});
		// A slice of 5 serves each X whole before its Y; a slice of 1 would end X at 9.
		assertEquals(List.of("rob X@5.0", "pri X@5.0", "pre X@5.0", "rob Y@10.0", "pri Y@10.0", "pre Y@10.0"), log);
	}

	@Test
	void infServesEveryoneAtOnce() {
		start(p -> {
			// All three customers are in service at once from 0 to 2, so at time 1 three servers
			// are busy and over 10 units the busy time of 6 gives a utilization of 0.6, above what
			// a single server could reach.
			INFFacility f = new INFFacility("f");
			for (String name : List.of("A", "B", "C")) {
				customer(p, name, 0, 1, f, 2);
			}
			p.hold(1);
			assertEquals(3, f.num_busy());
			p.hold(9);
			assertEquals(3, f.completions());
			assertEquals(0.6, f.util(), 1e-9);
			// The reset at time 10 clears the completions and starts the measuring window; D is
			// added at 10 and uses the facility 10 to 12.
			p.model().reset();
			customer(p, "D", 0, 1, f, 2);
			p.hold(10);
			// Only D's hold counts, over the 10 time units since the reset.
			assertEquals(1, f.completions());
			assertEquals(0.2, f.util(), 1e-9);
			assertEquals(0.1, f.tput(), 1e-9);
		});
		assertEquals(List.of("A@2.0", "B@2.0", "C@2.0", "D@12.0"), log);
	}

	@Test
	void reserveReleaseAndTimedReserveThatGetsAServerOrTimesOut() {
		start(p -> {
			// With two servers, each reserve returns the index of the server it takes, 0 then 1,
			// leaving none free for the two processes that ask at time 1.
			FCFSFacility f = new FCFSFacility("f", 2);
			f.collect();
			assertEquals(0, f.reserve());
			assertEquals(1, f.reserve());
			// late gives up at 3 and gets EventSet.TIMED_OUT; patient is still queued when server
			// 1 is released at 5, so it gets index 1 and releases that server itself.
			add(p, "late", c -> {
				c.hold(1);
				log.add("late got " + f.timed_reserve(2));
			});
			add(p, "patient", c -> {
				c.hold(1);
				log.add("patient got " + f.timed_reserve(10));
				f.release();
			});
			p.hold(5);
			f.release(1);
			p.hold(1);
			f.release(0);
			p.hold(4);
			// late waited from 1 to 3, patient from 1 to 5.
			assertEquals(6.0, f.stats().waitingTime(), 1e-9);
			// Neither process sets a class, and stats(null) reports the same waiting time as the
			// facility's totals.
			assertEquals(6.0, f.stats(null).waitingTime(), 1e-9);
			assertEquals(0, f.qlength());
			assertEquals(0, f.num_busy());
		});
		assertEquals(List.of("late got " + EventSet.TIMED_OUT, "late@3.0", "patient got 1", "patient@5.0"), log);
	}

	@Test
	void theQueueCanBeInspectedAndEdited() {
		start(p -> {
			FCFSFacility f = new FCFSFacility("f");
			f.collect();
			// holder keeps the single server from 0 to 10, so the four waiters that arrive at 1
			// are all still queued at 2.
			customer(p, "holder", 0, 1, f, 10);
			for (String name : List.of("W1", "W2", "W3", "W4")) {
				customer(p, name, 1, 1, f, 1);
			}
			p.hold(2);
			assertEquals(4, f.qlength());
			assertEquals(1, f.num_busy());
			assertEquals("W1", f.first_process().name());
			assertEquals("W4", f.last_process().name());
			// W1 is taken off the queue and never put back, so it is never served and never
			// logged.
			assertEquals("W1", f.remove_first_process().name());
			assertEquals("W4", f.last_process().name());
			Process w3 = (Process) f.process_list().get(1);
			assertEquals(w3, f.remove_process(w3));
			assertEquals(List.of("W2", "W4"), names(f.process_list()));
			// insert_process puts W3 back after W4, and the server takes them in this new order:
			// W2 10 to 11, W4 11 to 12, W3 12 to 13.
			f.insert_process(w3);
			assertEquals(List.of("W2", "W4", "W3"), names(f.process_list()));
			p.hold(20);
			// The removed processes leave their class's figures as they leave the facility's.
			assertEquals(f.stats().waitingTime(), f.stats(null).waitingTime(), 1e-9);
		});
		assertEquals(List.of("holder@10.0", "W2@11.0", "W4@12.0", "W3@13.0"), log);
	}

	@Test
	void classStatisticsCountOnlyRealClasses() {
		start(p -> {
			Facility f = new FCFSFacility("cpu");
			// Class figures are turned on for every facility before the processes run; member uses
			// the cpu 0 to 2 and classless waits until 4.
			p.model().collect_class_facility_all();
			ProcessClass gold = new ProcessClass("gold");
			add(p, "member", c -> {
				c.setProcessClass(gold);
				f.use(2);
			});
			add(p, "classless", c -> f.use(2));
			p.hold(10);
			FacilityStats s = f.stats(gold);
			assertEquals(1, s.completions());
			assertEquals(2.0, s.responseTime(), 1e-9);
			p.model().report();
		});
		// Facility totals: busy 4 of 10 gives 0.4, two completions give 0.2, and response times 2
		// and 4 give queue length 0.6 and a mean of 3; the gold line counts only member's 2 units,
		// and the class summary lists gold alone.
		String out = output();
		assertTrue(out.contains("cpu          fcfs       2.00000  0.400    0.20000    0.60000    3.00000        2\n"
				+ "   > class gold         2.00000  0.200    0.10000    0.20000    2.00000        1\n\n"), out);
		assertTrue(out.contains("PROCESS CLASS SUMMARY"), out);
		assertTrue(out.contains("  1  gold                 1      2.00000      1.00000      2.00000      0.00000"), out);
	}

	@Test
	void aServerBusyAcrossAResetCountsOnlyTheTimeSinceIt() {
		start(p -> {
			Facility f = new FCFSFacility("cpu");
			// The user keeps the server from 0 to 20; after the reset at 10 the window runs 10 to
			// 30, and the server is busy 10 of those 20 units, so 0.5.
			customer(p, "user", 0, 1, f, 20);
			p.hold(10);
			p.model().reset();
			p.hold(20);
			assertEquals(0.5, f.serverStats(0).utilization(), 1e-9);
			assertEquals(0.5, f.stats().utilization(), 1e-9);
		});
	}

	/** A process of class cl that arrives at time at and uses f for t. */
	void member(Process creator, String name, ProcessClass cl, double at, Facility f, double t) {
		add(creator, name, c -> {
			c.setProcessClass(cl);
			c.hold(at);
			f.use(t);
		});
	}

	@Test
	void figuresDuringARunCountTheServiceInProgress() {
		start(p -> {
			Facility f = new FCFSFacility("f");
			customer(p, "A", 0, 1, f, 10);
			customer(p, "B", 0, 1, f, 10);
			p.hold(5);
			assertEquals(1.0, f.stats().utilization(), 1e-9);
			assertEquals(2.0, f.stats().queueLength(), 1e-9);
		});
	}

	@Test
	void classFiguresRunFromTheFacilitysStart() {
		// The facility is built at time 100 and G arrives then; its 5 units of use over the 10
		// units since that start give 0.5 and 0.1, where counting from time 0 would give 5/110.
		start(p -> {
			p.hold(100);
			Facility f = new FCFSFacility("f");
			f.collect();
			ProcessClass gold = new ProcessClass("gold");
			member(p, "G", gold, 0, f, 5);
			p.hold(10);
			assertEquals(0.5, f.stats(gold).utilization(), 1e-9);
			assertEquals(0.1, f.stats(gold).throughput(), 1e-9);
		});
	}

	@Test
	void aResetClearsTheServersClassFigures() {
		// G's use ends at 2, before the reset at 10, so the server's gold figures for the window
		// 10 to 20 have no completion and no busy time.
		start(p -> {
			Facility f = new FCFSFacility("f");
			f.collect();
			ProcessClass gold = new ProcessClass("gold");
			member(p, "G", gold, 0, f, 2);
			p.hold(10);
			p.model().reset();
			p.hold(10);
			assertEquals(0, f.server(0).stats(gold).completions());
			assertEquals(0.0, f.server(0).stats(gold).utilization(), 1e-9);
		});
	}

	@Test
	void aProcessTakenOffTheQueueLeavesItsClassFiguresAsTheFacilitys() {
		// W is off the queue from 2 to 4, so it counts 8 units in the facility and H 10, giving a
		// mean response of 9 and 18/24 = 0.75 over the 24 units of the run.
		start(p -> {
			FCFSFacility f = new FCFSFacility("f");
			f.collect();
			ProcessClass gold = new ProcessClass("gold");
			member(p, "H", gold, 0, f, 10);
			member(p, "W", gold, 1, f, 1);
			p.hold(2);
			Process w = f.remove_first_process();
			p.hold(2);
			f.insert_process(w);
			p.hold(20);
			// W waits 1 to 2 and 4 to 10; H is busy 0 to 10 and W 10 to 11.
			for (FacilityStats s : List.of(f.stats(), f.stats(gold))) {
				assertEquals(7.0, s.waitingTime(), 1e-9);
				assertEquals(9.0, s.responseTime(), 1e-9);
				assertEquals(0.75, s.queueLength(), 1e-9);
			}
		});
		assertEquals(List.of("H@10.0", "W@11.0"), log);
	}
}
