/*
 * Runnable job that reports its success and completion message.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.DebugLogContributor;

public interface JcronReportBackJob
	extends Runnable, DebugLogContributor
{
	public boolean checkSuccess();
	public String getCompletionMessage();
}
