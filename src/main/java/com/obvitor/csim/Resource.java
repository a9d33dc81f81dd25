package com.obvitor.csim;

/**
 * Resource is a shareable resource for which processes compete for access.
 */
public interface Resource extends Reportable
{
  /**
   * Returns the unique identifier assigned to the resource.
   */
  int identity();
}
