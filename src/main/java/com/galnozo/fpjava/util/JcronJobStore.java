/*
 * Defines how jobs are persisted: loading all jobs, or one job by jcron name and job name,
 * recording when runs start and finish, and storing or deleting jobs. Any of these may throw
 * fpException.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.fpException;

public interface JcronJobStore
{
	public JcronJob[] getJobs(String jcronName) throws fpException;
	public void reportJobStart( JcronJob job ) throws fpException;
	public void reportJobFinished( JcronJob job , boolean success , String repMessage ) throws fpException;
	public JcronJob getJob( String jcronName , String name ) throws fpException;
	public JcronStoreResult storeJob( JcronJob job ) throws fpException;
	public JcronStoreResult deleteJob( JcronJob job ) throws fpException;
	public String getJcronName();
	public void setJcronName(String jcronName);
}
