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

  public LCFSFacility(int numServers)
    { this("def",numServers); }

  public LCFSFacility(String name)
    { this(name,1); }

  public LCFSFacility(String name,int numServers)
    { super(name,"lcfs",numServers); }
  
  protected void useFunc(double interval) 
  { 
      s_current++;
      Process p = model().getActiveProcess();
      p.savePriority();
      // s_current is static, so it is shared by all LCFS facilities. Each newer arrival gets a
      // higher priority than the current holders, which lets it preempt them.
      p.setPriority(s_current);     // enhance own priority
      boolean result;
      result   =  preemptResume(p,s_current,interval);
      if(!result) {
    	  p.suspendAndFire();
      }
      p.hold(interval);
      xrelease();
      s_current--;
      p.restorePriority();
  	}

  private static int s_current = 0;

}
