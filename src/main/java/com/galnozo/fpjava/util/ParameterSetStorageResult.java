package com.galnozo.fpjava.util;

/**
 * Outcome of a ParameterStore create, update or delete: success, or the reason it failed.
 */
public class ParameterSetStorageResult
{
	private boolean success;
	private String failureReason;

	/**
	 * The reason is stored as given, even on success.
	 */
	public ParameterSetStorageResult(boolean success, String reason)
	{
		this.success = success;
		this.failureReason = reason;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public String getFailureReason()
	{
		return failureReason;
	}
}
