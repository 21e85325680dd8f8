package com.daltafen.dip.jvpms.runtime.base;

/**
 * Provides methods to return usage statistics from the VPMS run-time.
 * 
 */
public interface IVpmsStatistic {

	/**
	 * Gets the total number of sessions.
	 * 
	 * @return The total number of sessions.
	 */
	int getSessionsTotal();

	/**
	 * Gets the total number of session started today.
	 * 
	 * @return The total number of session started today.
	 */
	int getSessionsToday();

	/**
	 * Gets the min number of sessions started in any day.
	 * 
	 * @return the min number of sessions started in any day.
	 */
	int getMinSessionsPerDay();

	/**
	 * Gets the max number of sessions started in any day.
	 * 
	 * @return the max number of sessions started in any day.
	 */
	int getMaxSessionsPerDay();

	/**
	 * Gets the average number of session started in any day.
	 * 
	 * @return the average number of session started in any day.
	 */
	double getAverageSessionsPerDay();

	/**
	 * Gets the current number of open session.
	 * 
	 * @return the current number of open session.
	 */
	int getCurrentOpenSessions();

	/**
	 * Gets the maximum number of open sessions since startup.
	 * 
	 * @return the maximum number of open sessions since startup.
	 */
	int getMaxOpenSessions();

	/**
	 * Number of days the run-time has been running.
	 */
	int getDaysRunning();

}
