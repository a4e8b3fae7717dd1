package com.galnozo.fpjava.util;

/**
 * Outcome of a JcronJobStore storeJob or deleteJob: success, or the reason it failed.
 */
public class JcronStoreResult
{
	/**
	 * Failure reason given by storeJob when an inactive job with the same name is already stored;
	 * Jcron then leaves that job out.
	 */
	public static final String STORE_JOB_ERROR_DUPLICATE_NAME_INACTIVE_JOB_EXISTS =
		"An inactive job with the same name already exists";

	private boolean success;
	private String failureReason;

	public JcronStoreResult(boolean success, String reason)
	{
		this.success = success;
		this.failureReason = reason;
	}

	public boolean isSuccess()
	{
		return success;
	}

	/**
	 * Returns the reason exactly as passed to the constructor; nothing ties it to success, so it
	 * may be null.
	 */
	public String getFailureReason()
	{
		return failureReason;
	}
}
