package com.galnozo.fpjava.util;

import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.HandlerResult;
import com.galnozo.fpjava.al.httpReturnVals;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.Renderable;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.UIsessionReceiver;
import com.galnozo.fpjava.ui.web.fpServletHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a WebJobRunner - it runs a web command as part of a Job - the lifecycle of this class
 * is therefore rather specialized.
 */
public class WebJobRunner extends Thread implements JcronReportBackJobWithPayload, UIsessionReceiver, httpReturnVals{
	
	private String command;      // The Webcommand to run
	private String parameterSet; // The ParameterSet to use
	private UIsession session;  // session - needed
	private boolean success = false;  // success flag
	private String completionMessage = "Not Started";  // message
	private JcronNotificationPayload payload = null; // our payload
	protected DebugLogHandle dlh;   // debug handle
	protected DebugLogToken dlt;  // token
	private String user; // user
	
	private static final int WEBRUNNER = 0;
	
	private static final String[] EVENT_NAMES = {
		"Web-Job-Runner"
	};

	/**
	 * An automatic subtemp directory on each server is created for storage of payloads for eventual
	 * attachment or use in report creation, this value contains the file object for that directory
	 */
	private static File tempFolder = null;
	
	private static final String TEMPFOLDER_NAME = "WebJobRunner_CACHE";
	/**
	 * Maximum age for temp files unused before they are cleaned up
	 */
	private static final int TEMPFOLDER_CACHE_SWEEP_MAXAGE = 30 * 60;
	
	private static final int TEMPFOLDER_CACHE_SWEEP_FREQ = 60 * 60;

	/**
	 * Constructor
	 */
	public WebJobRunner(String cmd, String pset, String user){
		this.command = cmd;
		this.parameterSet = pset;
		this.user = user;
	}
	
	/**
	 * Asynchronous execution flow
	 */
	public void run(){
		ALsession alSession = null;
		// catch everything
		try{
			completionMessage = "Initializing - Run thread started";
			session.setUser(user);
			// we can assume we have a session and user - if not it's an AL session and just won't be changed

			alSession = (ALsession) session.getALfactory();
			
			// The job runs without an interactive sign-on, so the session is marked as signed on
			// to let the command dispatch.
			alSession.setSignedOn(true); // fake it
			// Further async work is turned off because this session is terminated as soon as run()
			// ends.
			alSession.setAllowAsyncProcessing(false); // don't start any more async
			
			// Override if required in subclasses
			setupSession(alSession);
			
			// setup the temp directory
			if(tempFolder == null){
				// The relative name resolves against the process working directory, so each server
				// gets its own folder.
				tempFolder = new File(TEMPFOLDER_NAME);
				if(tempFolder.exists()){
					// make sure the existing entry is a directory
					if(tempFolder.isDirectory()==false){
						// Cleared so that a later run checks again instead of using a file as the
						// folder.
						tempFolder = null;
						throw new fpException("Temporary folder "
								+ TEMPFOLDER_NAME
								+ " exists and is not a directory");
					}
					// so far so good, we got a temp.folder already
				} else {
					// create temp folder
					Path tempPath = Paths.get(tempFolder.getAbsolutePath());
					Files.createDirectory(tempPath);
					// Group members may write here too, while others can only read and list.
					Files.setPosixFilePermissions(tempPath, PosixFilePermissions.fromString("rwxrwxr-x"));							
				}
				// Initialize Directory sweeper to clean up any old files for this subdirectory
				DirectorySweeper ds= new DirectorySweeper(TEMPFOLDER_NAME, TEMPFOLDER_CACHE_SWEEP_FREQ, TEMPFOLDER_CACHE_SWEEP_MAXAGE);
				// The sweeper removes files unused for 30 minutes and runs once an hour. Payload
				// files must be read within that window.
				ds.start(); // fire this off and forget about it
			}
					
			// Select the parameter set
			ParameterStore pStore = alSession.getDefaultParameterStore();
			ParameterSet pSet = pStore.getById(this.parameterSet, this.user);
			// An unknown or unowned parameter set fails the whole job; the catch block turns this
			// into the completion message.
			if(pSet == null){
				throw new fpException("Parameter Set ["
						+ this.parameterSet
						+ "] Specified for this Job does not exist - FATAL ERROR");
			}
						
			dlh.writeLog(WEBRUNNER, dlt, "Dispatching Command: " + this.command);
			completionMessage = "Dispatching to handler";

			HandlerResult res = session.dispatchCommand(command, pSet
					.getParameterNames(), pSet.getParameterValues());

			dlh.writeLog(WEBRUNNER, dlt, "Command Complete: " + this.command
					+ " Return type = " + res.getReturnValue());
			
			// Save this for later checking
			String[] additionalData = res.getHandler().getAdditionalPayloadFileNames();
					
			// process to add it to the payload - this depends on the nature of output
			int streamCount = 0;
			
			if(additionalData != null){
				streamCount = additionalData.length;
			}
			
			boolean pullFirstFromRes = false;
			int additionalDataOffset = 0;
			switch(res.getReturnValue()){
			
				// Return values 1 and 2 carry only HTML lines, which are wrapped into a full HTML
				// document for the body.
				case PAGE_WITH_VECTOR:
				case VECTOR_ONLY:{
					// Pure HTML
					this.payload = new JcronNotificationPayload();
					this.payload.setBodyMessage("<html><body>" 
							+ convertVectorToString(res.getHtml())
							+ "</body></html>",
							JcronNotificationPayload.BODY_MESSAGE_FORMAT_HTML); // HTML body
					break;
				}

				case DATA_STREAM:{
					// We have content    in the data stream
					// and some text in the html form
					streamCount++;
					this.payload = new JcronNotificationPayload();
					this.payload.setBodyMessage("<html><body>" 
							+ convertVectorToString(res.getHtml())
							+ "</body></html>",
							JcronNotificationPayload.BODY_MESSAGE_FORMAT_HTML); // HTML body
					
					// Set up to pull first stream
					additionalDataOffset =1;
					pullFirstFromRes=true;
					
					break;
				}
				
				// Any other return value gets a plain text body, and only the registered
				// additional files are attached.
				default:{
					// We have registered the additional
					// streams to be added to the report
					this.payload = new JcronNotificationPayload();
					this.payload.setBodyMessage("No additional Information available",
								JcronNotificationPayload.BODY_MESSAGE_FORMAT_TEXT); // plain text body
							
				}
			}
			
			if(streamCount > 0){
				// we have data to add
				String[] dataNames = new String[streamCount];
				String[] fileNames = new String[streamCount];
				
				// Pull the first stream in a regular output
				if (pullFirstFromRes) {
					dataNames[0] = pullDataStream(res);
					fileNames[0] = extractFilenamefromHeaders(res);
				}
				
				if (additionalData != null) {
					// we have additional data
					for(int streamIndex=0; streamIndex<additionalData.length; streamIndex++){
						res.getHandler().setStreamToAdditionalPayload(streamIndex);
						// With an offset of 1 and two additional files, the arrays hold the main
						// stream at 0 and the files at 1 and 2.
						dataNames[streamIndex+additionalDataOffset] = pullDataStream(res);
						// extract the filename
						File payloadFile = new File(additionalData[streamIndex]);
						fileNames[streamIndex+additionalDataOffset] = payloadFile.getName(); 
					}
				}
				this.payload.addDataToPayload(dataNames, fileNames);													
			} 
			completionMessage = "Job Completed - " +new Date();
			// Success is set only after every stream has been written. Any throw before this point
			// leaves it false.
			this.success = true;
			
			this.payload.setCompletionMessage(completionMessage);
		
		}catch(Throwable t){
			dlh.reportException(dlt, t);
			completionMessage = "FAILED - Fatal Exception "
					+fpstringformat.getStackTrace(t);
		} finally {
			// The session is ended on success and on failure alike. It can be null only if
			// setSession was never called.
			if(session != null){		
				session.terminate();
			}
		}
	}
	
	/**
	 * Pull the current HttpHander's datastream
	 * writing it to a temporary file 
	 * returns absolute path
	 */
	private String pullDataStream(HandlerResult res) throws Exception{
		//	Create temp file
		String filePath = tempFolder.getAbsolutePath()
					+ File.separator
					+ WorkName.getWorkName(10);
		dlh.writeLog(WEBRUNNER,dlt,"Creating temp payload file ["+filePath+"]");
		FileOutputStream fos = new FileOutputStream(filePath);
		fpServletHandler useHandler = res.getHandler();
		
		byte[] data;
		// loop until we're done
		while((data = useHandler.readDataStream()) != null){
			fos.write(data);
		}
		
		// close the file
		fos.flush();
		fos.close();
				
		// close the data stream before we leave
		useHandler.closeDataStream();
		// we're done with that handler
		return filePath;
	}
	
	/**
	 * Extract Filename from HTTP headers
	 */
	private String extractFilenamefromHeaders(
			HandlerResult res) {
		// This stub name is returned when no headers exist, no quoted filename is found, or
		// reading the headers throws.
		String retval = "webrunner.out";
		try{
			String[][] hdrs = res.getHandler().getHttpHeaders();
			boolean found = false;
			if (hdrs != null && hdrs.length > 0) {
				// Headers & first entry exist
				for (int headerIndex = 0; headerIndex < hdrs.length; headerIndex++) {
					// Check for content-disposition header
					if (hdrs[headerIndex][0]
							.equalsIgnoreCase("content-disposition")) {
						// We have a header - scan in more detail
						StringTokenizer tokenizer = new StringTokenizer(
								hdrs[headerIndex][1], ";");
						while (tokenizer.hasMoreTokens()) {
							// Break it down further
							String token = tokenizer.nextToken().trim();
							if (token.toLowerCase().startsWith("filename=\"")) {
								// The search for the closing quote starts at index 11, one past
								// the opening quote at index 10, so an empty name (filename="")
								// finds no close quote and the stub name is kept.
								int quoteIndex = token.indexOf("\"", 11);
								if (quoteIndex != -1) {
									// Index 10 is the length of the prefix filename=" , so the
									// substring is the text between the quotes. Example:
									// filename="a.csv" gives a.csv.
									retval = token.substring(10, quoteIndex);
									// we have a valid filename coming back
									found = true;
								}
							}
							if (found) {
								// Get out of here immediately
								return retval;
							}
						}
					}
				}
				// we were not able to locate a filename - bomb out w/ a stub
				// filename
			}
		}catch (Throwable t){
			// Write to debugLog
			dlh.reportException(dlt, t);
		}
		return retval;
	}

	/**
	 * Notification via JCRON Interface
	 */
	public boolean checkSuccess() {
		return this.success;
	}

	public String getCompletionMessage() {
		return this.completionMessage;
	}

	public String[] getDebugLogEventNames() {
		return EVENT_NAMES;
	}

	public DebugLogHandle getDebugLogHandle() {
		return dlh;
	}

	public void setDebugLogHandle(DebugLogHandle dlh) {
		this.dlh = dlh;
	}

	public void setDebugLogToken(DebugLogToken dlt) {
		this.dlt = dlt;
	}


	public JcronNotificationPayload getPayload() {
		return this.payload;
	}


	public void setSession(UIsession newSession) {
		this.session = newSession;
	}
	
	/**
	 * Default Session setup - override for special cases; called during run()
	 */
	public void setupSession(ALsession alSession) throws fpException{
		
	}

	/**
	 * Don't use this unless you know what you are doing - 
	 * execution contexts do not process this!
	 */
	public String getUser() {
		return user;
	}
	
	public static String convertVectorToString(Vector vector){
		StringBuffer sb = new StringBuffer();
		Iterator iterator = vector.iterator();
		boolean first = true;
		while(iterator.hasNext() == true){
			// Lines are joined with a newline between them, never after the last one. An empty
			// vector gives an empty string.
			if(first==false){
				sb.append("\n");				
			}
			Object item = iterator.next();
			if(item instanceof Renderable){
				sb.append(((Renderable) item).toHtml());
			}else{
				// Items that are not Renderable must be Strings, or the cast throws
				// ClassCastException.
				sb.append((String) item);
			}
			first=false;
		}
		return sb.toString();
	}
	
}
