/*
 * Checks storage, buffer, event, event set and mailbox against schedules traced by hand: each test
 * starts lambda processes at set times, logs what each request returned and when each process
 * finished, and compares the status text printed mid-run and the report printed at the end. A
 * final test checks that a reset mid-run measures each resource only from the reset.
 */
package com.obvitor.csim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ResourceTest extends ModelTestSupport {

	@Test
	void storageGrantsInQueueOrderAndATimedOutRequestLetsTheNextOneIn() {
		start(p -> {
			Storage s = new Storage("mem", 5);
			add(p, "H", c -> {
				s.allocate(4);
				c.hold(10);
				s.deallocate(4);
			});
			add(p, "A", c -> {
				c.hold(1);
				log.add("A got " + s.timed_allocate(3, 2));
			});
			add(p, "B", c -> {
				c.hold(1.5);
				// Although one unit is free at 1.5, B queues behind A and only gets it when A
				// gives up at 3, then holds it until 4.
				s.allocate(1);
				c.hold(1);
				s.deallocate(1);
			});
			add(p, "C", c -> {
				c.hold(2);
				log.add("C got " + s.timed_allocate(5, 20));
				s.deallocate(5);
			});
			// At 2.5, H holds 4 of 5 units, one is free, and A, B and C are queued.
			p.hold(2.5);
			p.model().status_storages();
			p.hold(9.5);
			// Asking for more than the capacity of 5 throws rather than waiting.
			RuntimeException e = assertThrows(RuntimeException.class, () -> s.allocate(6));
			assertEquals("storage: allocate amt > capacity", e.getMessage());
			p.model().report_storages();
		});
		// A gives up at 3, B takes the free unit then, C gets all five when H leaves at 10.
		assertEquals(List.of("A got false", "A@3.0", "B@4.0", "H@10.0", "C got true", "C@10.0"), log);
		String out = output();
		assertTrue(out.contains("mem.3           1 of   5        3      A.3           B.4           C.5"), out);
		assertTrue(out.contains("mem                 5     3.3     3     3.3       3   0.683   0.95833    3.83333"), out);
	}

	@Test
	void storageAndBufferBuiltWithTheirModelOutsideAProcess() {
		// Given the model explicitly, the storage and buffer can be built before the run starts
		// and used inside it.
		Storage s = new Storage("mem", 3, model);
		Buffer b = new Buffer("buf", 3, model);
		start(p -> {
			s.allocate(2);
			b.put(2);
			b.get(1);
			assertEquals(1, s.available());
			assertEquals(1, b.current());
		});
	}

	@Test
	void bufferGetsAndPutsWaitAndTimedRequestsGiveUp() {
		start(p -> {
			// A asks for 5 from an empty buffer at 0 and B for 2 at 0.5; the 3 units put at 1 are
			// not enough for A, which is first in line.
			Buffer b = new Buffer("buf", 10);
			add(p, "A", c -> log.add("A got " + b.timed_get(5, 2)));
			add(p, "B", c -> {
				c.hold(0.5);
				b.get(2);
			});
			add(p, "P", c -> {
				c.hold(3);
				b.put(9);
			});
			add(p, "Q", c -> {
				c.hold(4);
				b.put(5);
			});
			add(p, "R", c -> {
				c.hold(4.5);
				log.add("R put " + b.timed_put(1, 1));
			});
			p.hold(1);
			b.put(3);
			p.hold(1.5);
			// A gave up at 2 and B, behind it, took 2 of the 3 units.
			assertEquals(0, b.get_current());
			assertEquals(1, b.current());
			assertNull(b.get_last_process());
			// At 5, P's put of 9 at 3 has filled the buffer to 10, so Q's 5 units (from 4) and R's
			// 1 unit (from 4.5) wait, making 6 in the put queue.
			p.hold(2.5);
			assertEquals("Q", b.put_first_process().name());
			assertEquals("R", b.put_last_process().name());
			assertEquals(6, b.put_current());
			p.model().status_buffers();
			p.hold(1);
			// Taking 6 leaves 4, which lets Q put its 5; R gave up at 5.5, so the put queue is
			// empty afterwards.
			b.get(6);
			assertNull(b.put_last_process());
			assertEquals(0, b.put_current());
			p.hold(1);
			p.model().report_buffers();
		});
		assertEquals(List.of("A got false", "A@2.0", "B@2.0", "P@3.0", "R put false", "R@5.5", "Q@6.0"), log);
		String out = output();
		assertTrue(out.contains("buf.3              10       10       0\n                                       6  Q.5           R.6"), out);
		assertTrue(out.contains("buf               10   4.0  1.85714  6.50000     2   5.7  1.57143  3.66667     3"), out);
	}

	@Test
	void eventWakesAllWaitersButOneQueuedProcessPerSet() {
		// W1 and W2 wait, Q1 and Q2 queue, T1 gives up at 1 and T2 queues from 4; the status at
		// 1.5 shows the event not occurred with two of each.
		start(p -> {
			Event e = new Event("ev");
			e.monitor();
			add(p, "W1", c -> e.untimed_wait());
			add(p, "W2", c -> e.untimed_wait());
			add(p, "Q1", c -> e.queue());
			add(p, "Q2", c -> e.queue());
			add(p, "T1", c -> log.add("T1 set " + e.timed_wait(1)));
			add(p, "T2", c -> {
				c.hold(4);
				log.add("T2 set " + e.timed_queue(5));
			});
			p.hold(1.5);
			p.model().status_events();
			p.hold(0.5);
			// One set wakes both waiters but only the first queued process, Q1.
			e.set();
			p.hold(1);
			// The first set releases Q2; with nobody left, the second leaves the event occurred
			// until clear.
			e.set();
			e.set();
			assertTrue(e.occurred());
			e.clear();
			assertFalse(e.occurred());
			p.hold(2);
			// T2 has been queued since 4, so this set at 5 releases it with true.
			e.set();
			p.hold(1);
			p.model().report_events();
		});
		assertEquals(List.of("T1 set false", "T1@1.0", "Q1@2.0", "W1@2.0", "W2@2.0", "Q2@3.0", "T2 set true", "T2@5.0"), log);
		String out = output();
		assertTrue(out.contains("ev.3            !occ      2/2    wait: W1.2          W2.3"), out);
		assertTrue(out.contains("                                queue: Q1.4          Q2.5"), out);
		assertTrue(out.contains("ev                 3   1.00000   2.00000         3   0.83333   1.66667         4"), out);
	}

	@Test
	void eventSetReturnsTheIndexOfTheEventOrTimedOut() {
		start(p -> {
			EventSet es = new EventSet("es", 3);
			add(p, "A", c -> log.add("A " + es.wait_any()));
			add(p, "B", c -> log.add("B " + es.timed_wait_any(1)));
			add(p, "C", c -> {
				c.hold(3);
				log.add("C " + es.queue_any());
			});
			add(p, "D", c -> {
				c.hold(3);
				log.add("D " + es.timed_queue_any(5));
			});
			p.hold(1.5);
			es.get(2).set();
			p.hold(0.5);
			es.get(1).set();
			p.hold(2);
			es.get(0).set();
			p.hold(1);
		});
		assertEquals(List.of("B " + EventSet.TIMED_OUT, "B@1.0", "A 2", "A@1.5", "C 1", "C@3.0", "D 0", "D@4.0"), log);
	}

	@Test
	void mailboxDeliversMessagesInOrderAndATimedOutReceiverLeavesNoTrace() {
		start(p -> {
			Mailbox mb = new Mailbox("mb");
			mb.monitor();
			// R1 gives up at 1 before any message exists and gets null.
			add(p, "R1", c -> log.add("R1 " + mb.timed_receive(1)));
			add(p, "S", c -> {
				c.hold(2);
				mb.send("a");
				mb.send(Integer.valueOf(7));
				mb.send(Double.valueOf(3.5));
			});
			add(p, "R2", c -> {
				c.hold(3);
				log.add("R2 " + mb.receive() + " " + mb.receive());
			});
			// R3 and R4 both ask at 4: R3, added first, gets the one message left, 3.5, and R4
			// waits until late is sent at 5.
			add(p, "R3", c -> {
				c.hold(4);
				log.add("R3 " + mb.timed_receive(5));
			});
			add(p, "R4", c -> {
				c.hold(4);
				log.add("R4 " + mb.timed_receive(5));
			});
			// At 3.5 one message is left and no receiver waits.
			p.hold(3.5);
			p.model().status_mailboxes();
			p.hold(1.5);
			mb.send("late");
			p.hold(1);
			p.model().report_mailboxes();
		});
		assertEquals(List.of("R1 null", "R1@1.0", "S@2.0", "R2 a 7", "R2@3.0", "R3 3.5", "R3@4.0", "R4 late", "R4@5.0"), log);
		String out = output();
		assertTrue(out.contains("mb.3                1          0      \n"), out);
		assertTrue(out.contains("mb                  5    0.16667    0.20000          4     0.66667    1.00000"), out);
	}

	@Test
	void aResetInTheMiddleOfARunCountsOnlyTheTimeSinceIt() {
		// holder keeps both units 0 to 20, getter waits on an empty buffer, waiter on the event,
		// and the message sent at 0 stays unread.
		start(p -> {
			Storage st = new Storage("st", 2);
			Buffer b = new Buffer("b", 5);
			Mailbox mb = new Mailbox("mb");
			Event ev = new Event("ev");
			add(p, "holder", c -> {
				st.allocate(2);
				c.hold(20);
				st.deallocate(2);
			});
			add(p, "getter", c -> b.get(3));
			add(p, "waiter", c -> ev.untimed_wait());
			mb.send("m");
			p.hold(10);
			p.model().reset();
			p.hold(10);
			// These changes happen at 20, the instant the window ends, so over 10 to 20 each
			// figure is the unchanged level: storage fully used, the get queue at 3, one message,
			// one waiter.
			b.put(3);
			mb.receive();
			ev.set();
			assertEquals(1.0, st.utilization(), 1e-9);
			assertEquals(3.0, b.get_queueLength(), 1e-9);
			assertEquals(1.0, mb.msg_length(), 1e-9);
			assertEquals(1.0, ev.wait_len(), 1e-9);
		});
	}
}
