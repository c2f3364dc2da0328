import java.awt.Component;

//class for provide a way of including animation
//constructed with an increment, a limit and the component to repaint
//	setParams changes the increment and limit later
//	central routine "step"
//	run method instructs the repainting, and waits if we have finished
//	 it can be aborted, or restarted from start

public class animate implements Runnable {
	private int increment;
	private int offset;
	private int limit;
// if it is specified as a key within valid range, when reaches limit,
//	will store that key, as queued
	private int queue;
	private Component what;
	private Thread threadAni;
	private final long lPeriod=20;	// time to delay
	private boolean restarted=false, snoozing=false, finishNow=false,
			rotating=false;
	
// if it is known, the queuekey method gets the keystroke stored, to do on animation conclusion
	public synchronized boolean queueKey(int key) {
		// Idle with no restart pending: return false so the caller acts on the key at once.
		if(!restarted && offset==0)	// is within limits or not really started
			return(false); // return false: shouldn't bother waiting, but go for it
		// Only the first key is kept; later ones are dropped but still reported as queued.
		if(queue!=-1)	// already got a key lined up
			return(true);
		queue=key;
		return(true);
	}

	private void step() {
		// Clamped so offset lands exactly on limit, e.g. increment 7 and limit 20 give 7, 14, 20.
		if((offset+increment)<limit)
			offset+=increment;
		else
			offset=limit;
	}

// reset offset to zero after the queuekey has been dealt with
	public synchronized void reset() {
		// restarted is left unchanged, so the thread stays idle.
		offset=0;
	}

	animate(int increment, int limit, Component what) {
//sets off the thread to do the animation
		this.increment=increment;
		this.limit=limit;
		this.what=what;
		queue=-1; offset=0;
		threadAni= new Thread(this);
		threadAni.start();
	}

	public synchronized int getRotation() {
//		returns rotation angle value
		if(!rotating)
			return(0);
		else
			return(offset);
	}

	public synchronized void abort() {  //thread method
		finishNow=true;
		restarted=true;
		threadAni.interrupt();
	}

	public synchronized void restart() { //thread method
		// Rewinding to 0 with restarted set lets the run loop take its first step; notify only
		// matters if it is waiting.
		offset=0;
		restarted=true;
		if(snoozing)
			this.notify();
	}

	public void run() {	//thread method
//iterate here, about every 20 milliseconds, until reach limit
		long tTime;
		boolean carryOn;
		while(true) {	// main loop
			tTime=System.currentTimeMillis();
			do {
				synchronized(this) {
//run only if not at limit and either restarting or already running
					if((restarted||offset!=0)&&offset!=limit) {
						if(finishNow)
							return;
						restarted=false;
						step();
						// A pending key makes the animation jump straight to its end.
						if(queue>=0)
							offset=limit; 
						what.repaint();
					}
				}
				try {
					// The deadline advances a fixed 20 ms per tick, so repaint time is absorbed; a
					// late tick sleeps 0.
					tTime+=lPeriod;
					Thread.sleep(Math.max(0,tTime-System.currentTimeMillis()));	//wait a here time
				}	
				catch(InterruptedException e) {}
				synchronized(this) {
					carryOn=((restarted||offset!=0)&&offset!=limit);
				}
			} while(carryOn);
// is static and finished?
			synchronized(this) {
				// Rest at 0 or at limit until restart or abort sets restarted.
				while((offset==0||offset==limit)&&!restarted) {
					snoozing=true;
					try { wait(); }
					catch(InterruptedException e) {
					}
				}
				snoozing=false;
				if(finishNow)	// aborted while resting at the limit
					return;
			}
		} //while
	} // run


// queued key read method
	public synchronized int deQueueKey() {
		// Returns -1 when nothing is queued, and always leaves the queue empty.
		int retval=queue;
		queue=-1;
		return(retval);
	}

	public synchronized int getOffset() {
//		returns offset, if not doing a rotation
		if(rotating)
			return(0);
		else
			return(offset);
	}

	public synchronized boolean atLimit() {
		if(offset!=limit)
			return(false);
		else
			return(true);
	}

	/**
	 * offset is kept, so a new limit applies from the next step.
	 */
	public synchronized void setParams(int increment,int limit) {
//irrespective of whether offset is non-zero
		this.increment=increment;
		this.limit=limit;
//assume is not rotating
		rotating=false;
	}
	public synchronized void setParams(int increment,int limit, boolean rotating) {
// same as above, but add on whether we are rotating
		this.increment=increment;
		this.limit=limit;
		this.rotating=rotating;
	}
} // class animate
