package com.obvitor.csim;

/**
 * QTable provides an automatic way to combine the frequency,
 * histogram, and interval table facilities into one object.
 * One way to express this is this class is a collection (in many senses of the word) that you can add data to, using
 * a function attached to a frequency table, thn you can display stauistics about the data for a data collectoin sinoilar
 * to how you would with a frequency table. The difference here is you add data one point at a time, then you cn inspect the
 * statasics for a slightly lower cost.
 * 
 */
public class QTable extends BasicQTable implements StatKeeper
{
  /**
   * Constructs an qtable with the specified name and
   * no associated histogram. The qtable is associated
   * with the current model.
   */
  public QTable(String name)
  {
    this(name, Model.currentModel());
  }

  /**
   * Constructs a qtable with the specified name and
   * a histogram with the given number of intervals.
   * The qtable is associated with the current model.
   */
  public QTable(String name, int n, int low, int high)
  {
    this(name, Model.currentModel());
    // The histogram is added after registration, with n intervals between low and high.
    add_histogram(n, low, high);
  }

  /**
   * Constructs an qtable with specified name
   * and no associated histogram.
   */
  public QTable(String name, Model model)
  {
    super(model);
    // A named qtable is no basic qtable, so its report gets a header.
    m_basicQTable = false;
    m_name = name;
    // The id returned by the registry is what identity() reports.
    m_id = model().registry().add("qtable", this);
  }

  public int identity()
  {
    return m_id;
  }

  public boolean isPermanent()
  {
    return m_isPermanent;
  }

  public final String name()
  {
    return m_name;
  }

  public boolean reportEnabled()
  {
    // A qtable is always included in reports.
    return true;
  }

  /**
   * Asserts permanence of the qtable. A permanent
   * qtable is not reinitialized after a simulation run.
   */
  public void setPermanent(boolean permanent)
  {
    // Non-permanent by default, since the field starts false.
    m_isPermanent = permanent;
  }


  private final String m_name;
  private final int m_id;
  private boolean m_isPermanent;

} // end of QTable class
