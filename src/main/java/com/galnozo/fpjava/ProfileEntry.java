/*
 * Times one profiled event: the start is stamped at construction, and endEvent stamps the end,
 * computes the duration in milliseconds and queues the entry on its DebugLog's ProfileProcessor.
 * That processor's thread later hands the entry to Profiler.addProfileEntry. While
 * UIservlet.isInitiated() is false, endEvent records nothing.
 */
package com.galnozo.fpjava;

import com.galnozo.fpjava.ui.web.UIservlet;

import java.util.Date;

public class ProfileEntry
{
	private String eventType,event,eventDetails;
	private Date eventStart,eventEnd;
	private int debugLogHandleId;
	protected long duration;
	private DebugLog dLog;
	
	protected ProfileEntry(String type, String event, String details,DebugLogHandle dlh)
	{
		this.eventType = type;
		this.event = event;
		this.eventDetails = details;
		// With a null handle the id stays 0 and dLog stays null, so endEvent computes the duration
		// but queues nothing.
		if (dlh != null)
			this.debugLogHandleId = dlh.getHandleNumber();
		if (dlh != null)
			this.dLog = dlh.getDebugLog();
		this.eventStart = new Date();
	}
	
	public void endEvent()
	{
		if (!UIservlet.isInitiated())
		{
			return;
		}
		this.eventEnd = new Date();
		this.duration = eventEnd.getTime() - this.eventStart.getTime();
		if (dLog != null)
		{
			ProfileProcessor pp = dLog.getProfileProcessorInstance();
			pp.addEvent(this);
		}
	}

	public int getDebugLogHandleId()
	{
		return debugLogHandleId;
	}
	public DebugLog getDebugLog()
	{
		return dLog;
	}
	public String getEvent()
	{
		return event;
	}
	public String getEventDetails()
	{
		return eventDetails;
	}
	public Date getEventEnd()
	{
		return eventEnd;
	}
	public Date getEventStart()
	{
		return eventStart;
	}
	public String getEventType()
	{
		return eventType;
	}
	public long getDuration()
	{
		return duration;
	}
}
