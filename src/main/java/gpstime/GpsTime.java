package gpstime;

import java.util.Locale;

/**
 * Splits a Unix time in milliseconds into GPS seconds, week number within a 1024-week cycle, cycle
 * count and second of week.
 */
public class GpsTime {
	private int weekNumber;
	private int weekCycles;
	private int weekSecond;
	private long totalSeconds;

	public GpsTime(long ms) {
		convert(ms);
	}

	/**
	 * Milliseconds are truncated to whole seconds; 315964800 is the Unix second of the GPS origin
	 * and 18 is added as a fixed leap-second offset. Example: ms 315964800000 gives totalSeconds
	 * 18, weekSecond 18, week 0, cycle 0.
	 */
	private void convert(long ms) {
		// 1980-01-06 00:00:00.000 UTC
		long gpsOrigin = 315964800;
		// Get the seconds from origin
		totalSeconds = (ms / 1000) - gpsOrigin + 18;
		// Get the seconds in the current week
		weekSecond = (int) (totalSeconds % 604800);
		// Get the number of weeks from origin
		int weekRound = (int) (totalSeconds / 604800);
		// Get the number of weeks cycles since origin
		weekCycles = weekRound / 1024;
		// Get the number of weeks in the current week cycle
		weekNumber = weekRound % 1024;
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public int getWeekCycles() {
		return weekCycles;
	}

	public long getTotalSeconds() {
		return totalSeconds;
	}

	public int getWeekSecond() {
		return weekSecond;
	}

	/**
	 * Rounds weekSecond down to the start of its day, e.g. 90000 gives 86400.
	 */
	public int getDayStartSecond() {
		return (weekSecond / 86400) * 86400;
	}

	@Override
	public String toString() {
		// The label "weekRound" prints weekCycles, not the absolute week count.
		return String.format(Locale.ENGLISH, "weekRound: %d weekNumber = %d weekSecond: %d", weekCycles, weekNumber, weekSecond);
	}
}
