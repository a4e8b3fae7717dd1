/*
 * Lists registered jcron schedulers on a servlet status page and lets a user view or run their
 * jobs. Each call to register appends a Jcron to the single agent instance that fpServletHandler
 * holds under this class name. status then writes one table row per jcron, with a link carrying
 * its array index as jcronID, and processRequest reads that index back to show or run jobs.
 * setUrls and setUIservlet supply the base url and servlet that every page and link uses.
 * Class-name lookups for the Extensions column are cached in a Properties object shared across
 * requests.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.ui.web.DebugLogStatusAgent;
import com.galnozo.fpjava.ui.web.InteractiveServletHandlerStatusAgent;
import com.galnozo.fpjava.ui.web.UIservlet;
import com.galnozo.fpjava.ui.web.UIservletStatusTable;
import com.galnozo.fpjava.ui.web.fpServletHandler;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
The JcronStatusAgent is used for debugging jcron driven jobs.
A status agent is an object that provides additional human readable information about an
operating program.

This class will provide the capabilities for 'status' information for all jcron based jobs.  A status
line will be placed in the index page for the job.
Each status section will contain links to additional status and relevant functions.  When the status
link is selected, showJobs will provide
a screen with all the jobs listed for that jcron with the details of the job including last run time and
options for additional actions including the ability to run each job now.
*/
public class JcronStatusAgent 
implements com.galnozo.fpjava.ui.web.InteractiveServletHandlerStatusAgent{
  public JcronStatusAgent(){};
  /**
   * The position of each Jcron in this array is the jcronID put into links, so entries are only
   * ever appended and never reordered.
   */
  private Jcron[] jcrons;
  /**
   * Static lock that serialises the copy-and-replace in register, so two registrations at once
   * cannot lose an entry.
   */
  private static Object syncer=new Object();
  private String url;
  private UIservlet uiservlet;
  /**
   * Initialises the agent by class name and then fetches that same instance, so every Jcron lands
   * in one shared list. Registering the same Jcron twice gives it two entries.
   */
  public static void register(Jcron jc1){
    fpServletHandler.initializeStatusAgent("com.galnozo.fpjava.util.JcronStatusAgent");
    JcronStatusAgent jcsa1 = (JcronStatusAgent)fpServletHandler.getStatusAgent("com.galnozo.fpjava.util.JcronStatusAgent");
    synchronized(syncer){
      if(jcsa1.jcrons!=null){
        // Grows the array by one, for example from 2 to 3 entries, with jc1 placed at index 2.
        Jcron[] njc = new Jcron[jcsa1.jcrons.length+1];
        for(int i=0;i<jcsa1.jcrons.length;i++){njc[i]=jcsa1.jcrons[i];}
        njc[jcsa1.jcrons.length]=jc1;
        jcsa1.jcrons=njc;
      }else{
        jcsa1.jcrons=new Jcron[]{jc1};
      }
    }
  }
  /**
   * Maps a job class name to its Extensions label; it is created on first use in getExtensions.
   */
  private Properties extensions;
  private Class dlc;
  /**
  Process jcron based interactions for various actions (run jobs/show jobs)
  This currently does not support adding jobs or modifying jobs directly.
  <br> if jcroncmd=showJobs call showJobs 
  <br> if jcroncmd=runjob and a jobname is provided attempt to run the job specified
  */
  public void processRequest(HttpServletRequest req,HttpServletResponse res){
    PrintWriter pw=null;
    try{
      pw=uiservlet.getStatusHeader(req,res);
      pw.println("<br><a href=\""+url+"&noisa=yes\">Back to Status Screen</a><br><hr>");
      // A missing or non-numeric jcronID falls back to 0, the first registered jcron; an
      // out-of-range id throws on the array access and is printed by the catch below.
      int id=0;
      String sid = req.getParameter("jcronID");
      if(sid!=null){
        try{id = Integer.parseInt(sid);}catch(NumberFormatException ne){}
      }
      String jcroncmd=req.getParameter("jcroncmd");
      // A request with no jcroncmd throws here; the catch prints it and the closing links are not
      // written.
      if(jcroncmd.equals("showJobs")){
        //run status agent for a jcron
        showJobs(id,pw);
      }
      if(jcroncmd.equals("runjob")){
        String jobName=req.getParameter("jobname");
        if(jobName!=null){
          runJob(id,pw,jobName);
          
        }
        // After a runjob the job table is always shown, whether or not a jobname was given or
        // matched.
        showJobs(id,pw);
      }
      pw.println("<br><a href=\""+url+"&noisa=yes\">Back to Status Screen</a><br><hr>");
      pw.println("</body></html>");
    }catch (Exception e){e.printStackTrace();e.printStackTrace(System.out);}
  }
  /**
   * Runs only the first job whose name matches exactly; with no match, just the two headings are
   * written.
   */
  private void runJob(int id,PrintWriter pw,String jname)throws Exception{
    pw.println("<h2>JCRON "+jcrons[id].getJcronTab()+" - Run Job</h2>");
    pw.println("<h2>Job : "+escapeHtml(jname)+"</h2>");
    JcronJob[] jobs = jcrons[id].getJobs();
    for(int i=0;i<jobs.length;i++){
      if(jobs[i].getName().equals(jname)){
        pw.println("Job : "+escapeHtml(jname)+"<br>");
        pw.println("Class : "+jobs[i].getClassname()+"</br>");
        pw.println("Last start : "+jobs[i].getLastTimeText()+"<br><br>");
        pw.println("Attempting Start..<br><br>");
        jcrons[id].run(jobs[i]);
        break;
      }
    }
  }
  // request supplied text is escaped before it is written into the page
  private static String escapeHtml(String text){
    StringBuffer sb = new StringBuffer();
    for(int i=0;i<text.length();i++){
      char c=text.charAt(i);
      switch(c){
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  /**
   * Writes the heartbeat line and then a nine-column table with one row per job, sorted by the
   * jobs' natural order.
   */
  private void showJobs(int id,PrintWriter pw)throws Exception{
    UIservletStatusTable table = new UIservletStatusTable(pw);
    pw.println("<h2>JCRON "+jcrons[id].getJcronTab()+" - JOBS</h2>");
    JcronJob[] jobs=jcrons[id].getJobs();
    Date hb = jcrons[id].getHeartBeat();
    if(hb!=null){
      pw.println("<br><strong>Heart Beat : "+hb.toString()+"</strong><br>");
    }else{
      pw.println("<br><strong>No Heart Beat</strong><br>");
    }
    Arrays.sort(jobs);
    table.addHeader("Name");
    table.addHeader("Class");
    table.addHeader("Cycle");
    table.addHeader("Frequency");
    table.addHeader("Window");
    table.addHeader("Special Rules");
    table.addHeader("Extensions");
    table.addHeader("Notifications"); 
    table.addHeader("Last Run");
    for(int i=0;i<jobs.length;i++){
      String updateLink="";
      if(jobs[i].getStorageState()==JcronJob.STATE_UPDATABLE){
        updateLink=" "+makeLink("update","&jcronID="+id+"&jcroncmd=updatejob&jobname="+jobs[i].getName());
      }
      // The first column of each row carries the job name with its run-now link and, for updatable
      // jobs, an update link.
      table.addColumn(true,jobs[i].getName()+" "+makeLink("run now","&jcronID="+id+"&jcroncmd=runjob&jobname="+jobs[i].getName())+updateLink);
      table.addColumn(jobs[i].getClassname());
      table.addColumn(jobs[i].getCycleDescription());
      String lastTime=jobs[i].getLastTimeText();
      if(lastTime==null){lastTime="-never-";}
      // Converts the interval from milliseconds to seconds and splits it into hours, minutes and
      // seconds. For example, 5400000 ms gives "1 Hours 30 Minutes ". Because the tests use strict
      // greater-than, 3600 s shows as "60 Minutes " and 60 s as "60 Seconds", and a zero interval
      // leaves the cell empty.
      long frq=jobs[i].getInterval()/1000;
      String freq="";
      if(frq>3600){
        long hrs=frq/3600;
        frq=frq%3600;
        freq=freq+hrs+" Hours ";
      }
      if(frq>60){
        long min=frq/60;
        frq=frq%60;
        freq=freq+min+" Minutes ";
      }
      if(frq>0){
        freq=freq+frq+" Seconds";
      }
      String specRule="";
      // Exclusive Group Stuff Here
      if(jobs[i].getExclusiveGroupName()!=null){
        // exclusive grouping
        specRule=specRule+"<nobr>Exclusive Group:"+jobs[i].getExclusiveGroupName()+"</nobr><br/>";
      }
      // A max load is listed only when it is above zero.
      if(jobs[i].getLoadMax()>0.0){
        specRule=specRule+"<nobr>Max Load:"+jobs[i].getLoadMax()+"</nobr><br/>";
      }
      String ext = getExtensions(jobs[i].getClassname());
      String notifications=null;
      notifications=addNotification(notifications,jobs[i].getNotifySuccess(),"Success:");
      notifications=addNotification(notifications,jobs[i].getNotifyFailure(),"Failure:");
      if(notifications==null){notifications="-none-";}
      table.addColumn(freq);
      table.addColumn(jobs[i].getWindowDescription());
      table.addColumn(specRule);
      table.addColumn(ext);
      table.addColumn(notifications);
      table.addColumn(lastTime);
    }
    table.output();
  }
  /**
   * Skips null or blank addresses and joins the rest with a line break. A success of "a" and a
   * failure of "b" give "Success:a<br/>Failure:b", and if both are blank the result stays null.
   */
  private String addNotification(String current,String newNotf,String title){
    if(newNotf==null||newNotf.trim().equals("")){return current;}
    if(current==null){return title+newNotf;}
    return current+"<br/>"+title+newNotf;
  }
  /**
   * Labels a job class by the interface it implements, checking report-back before log
   * contributor; a class with neither gets an empty label. If a class fails to load, "UNKNOWN" is
   * cached, so that class is not tried again.
   */
  private String getExtensions(String className){
    if(extensions==null){extensions=new Properties();}
    String retval = extensions.getProperty(className);
    if(retval!=null)return retval;
    retval="UNKNOWN";
    try{
      Class jobClass = Class.forName(className);
      if(dlc==null){
        dlc = Class.forName("com.galnozo.fpjava.DebugLogContributor");
      }
      if(jcrbj==null){
        jcrbj = Class.forName("com.galnozo.fpjava.util.JcronReportBackJob");
      }
      retval = "";
      if(jcrbj.isAssignableFrom(jobClass)){
        retval = "Report Back Job";
      }else if(dlc.isAssignableFrom(jobClass)){
        retval = "Log Contributor";
      }
    }catch(Throwable th){th.printStackTrace();th.printStackTrace(System.out);}
    extensions.setProperty(className,retval);
    return retval;
  }
  private Class jcrbj;
  /**
   * Only url is kept, and staticUrl is ignored. The links and back links append parameters that
   * begin with "&" directly to url.
   */
  public void setUrls(String url,String staticUrl)
  {this.url=url;
  }
  /**
   <strong>Status Screen for JCRONs</strong><br>
   Provide a link to the jcron status screen
  */
  public void status(PrintWriter out){
    out.println("<strong>JCRONs</strong><br>");
    UIservletStatusTable tbl = new UIservletStatusTable(out);
    tbl.addHeader("Name");
    tbl.addHeader("Config File");
    tbl.addHeader("Jobs");
    tbl.addHeader("Running Jobs");
    for(int i=0;i<jcrons.length;i++){
      tbl.addColumn(true,jcrons[i].getJcronName());
      tbl.addColumn(jcrons[i].getJcronTab());
      tbl.addColumn(makeLink("Jobs","&jcroncmd=showJobs&jcronID="+i));
      List rJobs = jcrons[i].getRunningJobs();
      if(rJobs!=null){
        synchronized(rJobs){
          boolean notFirst=false;
          for(int j=0;j<rJobs.size();j++){
            JcronRunningJob runningJob = (JcronRunningJob)rJobs.get(j);
            if(notFirst){
              tbl.addColumn(true,"");
              tbl.addColumn("");
              tbl.addColumn("");
            }
            String label = runningJob.getJob().getName();
            // The job name becomes a debug-log link only when the job thread is a
            // DebugLogContributor, the servlet has a debug log agent and the thread returns a
            // handle.
            if(runningJob.getJobThread() instanceof DebugLogContributor){
              DebugLogContributor dlc = (DebugLogContributor)runningJob.getJobThread();
              DebugLogStatusAgent dla = uiservlet.getDebugLogStatusAgent();
              if(dla!=null){
                DebugLogHandle handle=dlc.getDebugLogHandle();
                if(handle!=null){
                  String link = dla.getLink(handle);
                  label="<a href=\""+link+"\">"+label+"</a>";
                }
              }
            }
            tbl.addColumn(label);
            tbl.addColumn(runningJob.getStartedTime().toString());
            notFirst=true;
          }
        }
      }
    }
    tbl.output();
  }
  /**
   * Builds an anchor whose target is the base url followed by params.
   */
  private String makeLink(String text,String params){
    return "<a href=\""+url+params+"\">"+text+"</a>";
  }
  public void logStatus(Properties prop){
  }
  /**
   * This must be set before processRequest or status run, since both use uiservlet.
   */
  public void setUIservlet(UIservlet uiServletInstance){
    uiservlet=uiServletInstance;
  }
  
}
