/*
 * Report-back job that also supplies a payload for mailing.
 */
package com.galnozo.fpjava.util;

public interface JcronReportBackJobWithPayload extends JcronReportBackJob
{
	public JcronNotificationPayload getPayload();
}
