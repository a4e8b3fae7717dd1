/*
 * Pairs a job with the thread running it and records the start time when the wrapper is built. A
 * profile entry can be attached later through its setter.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.ProfileEntry;

import java.util.Date;

/**
 * wrapper to manage jcron jobs that are executing
 */

 class JcronRunningJob
 {
     private Thread jobThread;
     private JcronJob job;
     private Date startedTime;
     private ProfileEntry profileEntry;
     
     JcronRunningJob(JcronJob job , Thread jobThread)
     {
         this.job = job;
         this.jobThread = jobThread;
         this.startedTime = new Date();
     }

	public JcronJob getJob() {
		return job;
	}

	public Thread getJobThread() {
		return jobThread;
	}

	public Date getStartedTime() {
		return startedTime;
	}

	public ProfileEntry getProfileEntry() {
		return profileEntry;
	}

	public void setProfileEntry(ProfileEntry profileEntry) {
		this.profileEntry = profileEntry;
	} 
 }
