package com.obvitor.csim;

/**
 * A process class is a collection of processes that identify a common class that can be characterized
 * by statistics. For example, if a process represents a transaction in a system, process classes can
 * be used to calculate statistics on the different types of transactions in the system.
 * 
 */
public class ProcessClass extends AbstractStatKeeper
{
  /**
   * Constructs a process class with the specified name
   * for the current model.
   * @param name the name of the class
   */
  public ProcessClass(String name)
  {
    this(name, Model.currentModel());
  }

  /**
   * Constructs a process class with the specified name.
   * @param name the name of the class
   * @param m the model to be associated with the process class
   */
  public ProcessClass(String name, Model m)
  {
    super("processClass", name, m);

    // Both sums start at creation time, so time before the class existed is not counted.
    double time = m.clock();
    m_lifeTimeLastChange = time;
    m_holdLastChange = time;
  }

  /**
   * Returns the total number of processes belonging to the class.
   */
  public int count()
  {
    return m_count;
  }

  /**
   * Returns the number of completed hold calls.
   */
  public int holdCount()
  {
    return m_holdCount;
  }

  /**
   * Returns the total time spent in hold calls.
   */
  public double holdTime()
  {
    // Brought up to date first so processes still holding count up to the current clock.
    updateHoldTime();
    return m_holdSum;
  }

  /**
   * Returns the total lifetime of all processes in the class.
   */
  public double lifetime()
  {
    updateLifeTime();
    return m_lifeTimeSum;
  }

  /**
   * Resets all statistics for the process class.
   */
  public void reset()
  {
    double time = model().clock();

    // Counts of present and holding processes are kept, so processes still alive are measured from
    // the reset time onward, and the process count starts from them.
    m_count = m_current;
    m_lifeTimeSum = 0.0;
    m_lifeTimeLastChange = time;

    m_holdCount = 0;
    m_holdSum = 0.0;
    m_holdLastChange = time;
  }

  void startHold(Process p)
  {
    updateHoldTime();
    ++m_holdCurrent;
  }

  void endHold(Process p)
  {
    assert m_holdCurrent > 0;
    updateHoldTime();
    --m_holdCurrent;
    ++m_holdCount;
  }

  void add(Process p)
  {
    // The sum is brought up to date before the count changes, so the past interval is weighted by
    // the old count.
    updateLifeTime();
    ++m_count;
    ++m_current;
  }

  void remove(Process p)
  {
    assert m_current > 0;
    updateLifeTime();
    --m_current;
  }

  private void updateLifeTime()
  {
    double time = model().clock();
    // A time-weighted sum: 3 processes present from clock 10 to 14 add 3 * 4 = 12.
    m_lifeTimeSum += m_current * (time - m_lifeTimeLastChange);
    m_lifeTimeLastChange = time;
  }

  private void updateHoldTime()
  {
    double time = model().clock();
    m_holdSum += m_holdCurrent * (time - m_holdLastChange);
    m_holdLastChange = time;
  }

  private int m_count = 0; // Life time totals.
  private int m_current = 0; // Current sample.
  private double m_lifeTimeSum = 0.0;
  private double m_lifeTimeLastChange;

  private int m_holdCount = 0; // Hold time totals.
  private int m_holdCurrent = 0; // Current sample.
  private double m_holdSum = 0.0;
  private double m_holdLastChange;

} // end of ProcessClass class
