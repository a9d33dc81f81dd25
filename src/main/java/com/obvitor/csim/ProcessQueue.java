package com.obvitor.csim;

import com.obvitor.queue.HeapPriorityQueue;
import com.obvitor.queue.PriorityQueue;

import java.util.Comparator;
import java.util.Iterator;

/**
 * A process queue is a queue of processes. Processes can
 *	voluntarily wait in the queue when resuming more
 *	processing is conditional on conditions that are only
 *	set by an external to the process environment. Processes
 * in a queue are ordered by priority. A process queue
 *	also collects statistics such as the total time
 *	processes have waited in the queue.
 * 
 */
public class ProcessQueue
{
  /**
   * Constructs a process queue for the current model
   */
  public ProcessQueue()
  {
    this(Model.currentModel());
  }

  /**
   * Constructs a process queue for a given model
   */
  public ProcessQueue(Model m)
  {
    m_model = m;
    reset();
  }

  /**
   * Adds a process to the queue.
   */
  public void add(Process p)
  {
    // Stats are updated before the size changes, so the past interval is weighted by the old
    // length.
    updateStats();
    m_queue.add(p);
    p.onQueueAdd(this);
    p.setRemoved(false);
  }

  /**
   * Returns true if the queue is empty.
   */
  public boolean isEmpty()
  {
    return m_queue.isEmpty();
  }

  /**
   * Returns an iterator for the queue.
   */
  public Iterator iterator()
  {
    return m_queue.iterator();
  }

  /**
   * Returns the process at the head of queue
   * without removing it.
   */
  public Process peek()
  {
    return (Process) m_queue.peek();
  }

  /**
   * Returns the last process in the queue.
   */
  public Process lastProcess()
  {
    return (Process) m_queue.lastElement();
  }

  /**
   * Resets statistics for the queue.
   */
  public void reset()
  {
    m_waitSum = 0.0;
    m_lastChangeTime = m_model.clock();
  }

  /**
   * Returns the size of the queue.
   */
  public int size()
  {
    return m_queue.size();
  }

  /**
   * Removes a process from the head of the queue.
   */
  public Process remove()
  {
    updateStats();
    Process p = (Process) m_queue.remove();
    // onQueueRemove() asserts the process was in a queue; the head is assumed present.
    p.onQueueRemove();
    p.setRemoved(true);
    return p;
  }

  /**
   * Removes a process from the queue.
   */
  public void remove(Process p)
  {
    updateStats();
    m_queue.remove(p);
    p.onQueueRemove();
    p.setRemoved(true);
  }

  /**
   * Returns the total wait time of the entire queue |
   * it is a cumulative number, not an average.
   */
  public double waitTime()
  {
    // The interval since the last add or remove is not included here.
    return m_waitSum;
  }

  private void updateStats()
  {
    double time = m_model.clock();
    // Queue length times elapsed time: 2 processes waiting for 5 units add 10.
    m_waitSum += m_queue.size() * (time - m_lastChangeTime);
    m_lastChangeTime = time;
  }

  private final Model m_model;
  private final PriorityQueue m_queue = new HeapPriorityQueue(s_comparator);
  private double m_waitSum; // Statistics to track.
  private double m_lastChangeTime;

  private static final Comparator s_comparator = new Comparator() {
    public int compare(Object o1, Object o2)
    {
      Process p1 = (Process) o1;
      Process p2 = (Process) o2;
      // The priority difference gives the sign: priorities 3 and 5 give -2.
      return p1.priority() - p2.priority();
    }
  };
  

} // end of ProcessQueue class
