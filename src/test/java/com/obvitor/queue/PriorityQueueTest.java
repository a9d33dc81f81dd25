/*
 * Runs one shared scenario against the heap, list and tree PriorityQueue implementations, checking
 * that iteration always yields highest first. Further cases cover removing absent or already
 * removed elements, replacing a removed one, and the heap's lowest element after its head leaves.
 */
package com.obvitor.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class PriorityQueueTest {

	/**
	 * Collects the queue in iterator order, which the assertions expect to run highest to lowest.
	 */
	static List<Object> contents(PriorityQueue q) {
		List<Object> items = new ArrayList<>();
		q.iterator().forEachRemaining(items::add);
		return items;
	}

	/** Every implementation keeps the highest first through each call. */
	static void keepsPriorityOrder(PriorityQueue q) {
		q.add(10);
		q.add(5);
		assertEquals(List.of(10, 5), contents(q));
		q.add(8);
		assertEquals(List.of(10, 8, 5), contents(q));
		q.add(1);
		q.add(7);
		assertEquals(10, q.peek());
		assertEquals(1, q.lastElement());
		// Replacing 5 with 20 must move it from the middle to the head, giving 20, 10, 8, 7, 1.
		q.replace(5, 20);
		assertEquals(List.of(20, 10, 8, 7, 1), contents(q));
		// The cast makes the boxed value go to the Object overload, so removal is by element.
		assertTrue(q.remove((Object) 20));
		// After 20 leaves, raising the lowest element 1 to 9 puts it second: 10, 9, 8, 7.
		q.replace(1, 9);
		assertEquals(List.of(10, 9, 8, 7), contents(q));
		assertEquals(10, q.remove());
		assertEquals(7, q.lastElement());
		assertTrue(q.remove((Object) 9));
		assertEquals(List.of(8, 7), contents(q));
		assertEquals(8, q.poll());
		assertEquals(7, q.poll());
		// An empty queue yields null from poll instead of throwing.
		assertEquals(null, q.poll());
	}

	@Test
	void heapPriorityQueue() {
		keepsPriorityOrder(new HeapPriorityQueue());
	}

	@Test
	void listPriorityQueue() {
		keepsPriorityOrder(new ListPriorityQueue());
	}

	@Test
	void treePriorityQueue() {
		keepsPriorityOrder(new TreePriorityQueue());
	}

	@Test
	void removingWhatIsNotQueuedLeavesTheQueueAsItIs() {
		for (PriorityQueue q : List.of(new HeapPriorityQueue(), new ListPriorityQueue(), new TreePriorityQueue())) {
			q.add(3);
			q.add(7);
			q.clear();
			assertFalse(q.remove((Object) 3));
			assertTrue(q.isEmpty());
			q.add(1);
			assertFalse(q.remove((Object) 42));
			assertEquals(List.of(1), contents(q));
		}
	}

	@Test
	void whatWasRemovedIsGoneForLaterRemovesAndReplaces() {
		for (PriorityQueue q : List.of(new HeapPriorityQueue(), new ListPriorityQueue(), new TreePriorityQueue())) {
			for (int i = 1; i <= 5; i++) {
				q.add(i);
			}
			// With 1 to 5 queued, the second next returns 4, so it.remove drops 4 and a later
			// remove(4) must report false.
			Iterator it = q.iterator();
			it.next();
			it.next();
			it.remove();
			assertFalse(q.remove((Object) 4));
			assertTrue(q.remove((Object) 3));
			assertTrue(q.remove((Object) 5));
			// Replacing an element that is no longer queued has to throw instead of adding it.
			assertThrows(RuntimeException.class, () -> q.replace(5, 9));
			assertEquals(List.of(2, 1), contents(q));
		}
	}

	@Test
	void heapLastElementIsTheLowestAfterTheHeadLeaves() {
		HeapPriorityQueue q = new HeapPriorityQueue();
		for (int i = 4; i >= 1; i--) {
			q.add(i);
		}
		// After adding 4, 3, 2, 1 and removing the head 4, lastElement must still find the lowest,
		// 1.
		q.remove();
		assertEquals(1, q.lastElement());
	}
}
