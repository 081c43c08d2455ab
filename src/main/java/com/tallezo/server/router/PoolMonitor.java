package com.tallezo.server.router;

/**
 * Keeps the pool of computer-algebra sessions at its minimum and replaces crashed sessions; runs
 * from the pool's first use on.
 */
public class PoolMonitor extends Thread {
	private static final long PERIOD = 30000;
	private static volatile boolean run = false;

	private PoolMonitor() {
		super("PoolMonitor");
		setDaemon(true);
	}

	/** True while the pool runs. */
	public static boolean isRun() {
		return run;
	}

	static synchronized void begin() {
		if (!run) {
			run = true;
			new PoolMonitor().start();
		}
	}

	public void run() {
		try {
			while (true) {
				Thread.sleep(PERIOD);
				MapleCall.fill();
			}
		} catch (InterruptedException e) {
			run = false;
		}
	}
}
