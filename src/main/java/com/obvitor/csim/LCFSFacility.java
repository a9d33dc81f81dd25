package com.obvitor.csim;

/**
 * The LCFSFacility class models a Last-Come-First-Served facility 
 * (a queue of servers).
 */
public
class LCFSFacility extends Facility
{
  public LCFSFacility()
    { this(1); }

  public LCFSFacility(int i)
    { this("def",i); }

  public LCFSFacility(String s)
    { this(s,1); }

  public LCFSFacility(String s,int i)
    { super(s,"lcfs",i); }
  
  protected void useFunc(double interval) 
  { 
      m_current++;
      Process p = model().getActiveProcess();
      p.savePriority();
      // m_current is static, so it is shared by all LCFS facilities. Each newer arrival gets a
      // higher priority than the current holders, which lets it preempt them.
      p.setPriority(m_current);     // enhance own priority
      boolean result;
      result   =  preemptResume(p,m_current,interval);
      if(!result) {
    	  p.suspendAndFire();
      }
      p.hold(interval);
      xrelease();
      m_current--;
      p.restorePriority();
  	}

  private static int m_current = 0;

}
