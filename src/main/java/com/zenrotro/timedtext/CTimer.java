/*
 * Stopwatch that counts only when polled: while on, each Work call turns elapsed wall-clock
 * milliseconds into hour, minute and second counters, and globalSecond is a running total that is
 * never wrapped at 60. StartTimer resets the counters and starts the timer, and StopTimer freezes
 * the values without clearing them.
 */
package com.zenrotro.timedtext;

public class CTimer {
	private boolean on;
	private long last_tick;
	private int second;
	private int globalSecond;
	private int minute;
	private int hour;
	private int msec;

	public CTimer () {
		on = false;
		last_tick = 0;
		second = 0;
		globalSecond = 0;
		minute = 0;
		hour = 0;
		msec = 0;
	}

	void Work () {
		if (on) {
			long cur = System.currentTimeMillis ();
			msec = (int) (cur - last_tick);
			// last_tick moves only when a second is counted, so a call adds at most one second:
			// with 2500 ms elapsed, second rises by one, msec becomes 1500 and the next call
			// measures from now.
			if (msec > 1000) {
				last_tick = cur;
				second++;
				globalSecond++;
				msec -= 1000;
				if (second == 60) {
					minute++;
					second = 0;
				}
				if (minute == 60) {
					hour++;
					second = 0;
					minute = 0;
				}
			}
		}
	}

	void ResetTimer () {
		second = 0;
		globalSecond = 0;
		minute = 0;
		hour = 0;
		msec = 0;
		last_tick = System.currentTimeMillis ();
	}

	void StartTimer () {
		on = true;
		ResetTimer ();
	}

	void StopTimer () {
		on = false;
	}

	String GetTime () {
		return hour + ":" + minute + ":" + second + ":" + msec;
	}

	boolean isTimerOn () {
		return on;
	}

	int GetSecond () {
		return second;
	}

	int GetGlobalSecond () {
		return globalSecond;
	}

	int GetMilliseconds () {
		return msec;
	}
}
