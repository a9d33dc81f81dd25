package com.obvitor.csim;

/**
 * Reportable is implemented by objects that provide information for reporting.
 */
public interface Reportable
{
  /**
   * Returns the model associated with the object.
   */
  Model model();

  /**
   * Returns the name of the object.
   */
  String name();

  /**
   * Returns true if the object should be included in a report.
   */
  boolean reportEnabled();

  /**
   * Resets statistics for the object.
   */
  void reset();
}
