/*
 * Drives one long-lived Maple child process through its standard streams. start launches it with
 * the configured path and CPU limit and drains stray output. initialize primes the session and
 * checks for an init marker. execute and plot write a command followed by a printf of a done
 * marker, then read the replies line by line through MapleBuffer, which polls with a timeout and
 * checks that the process is alive. Read failures and timeouts restart the process through stop
 * and start, and initialize also restarts it once its call counter passes MAPLE_MAX_RESTARTS.
 * Logging happens only while PoolMonitor.isRun() is true.
 */
package com.tallezo.server.router;

import com.tallezo.mapleta.application.MessageUtils;

import edu15.Properties;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import mml.CachedImage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The MapleServer class represents an interactive Maple session
 */
public class MapleServer  {
    /**
     * Appended to every executed or plotted command. The leading ";" ends the caller's statement,
     * and the printed marker line tells the reader where that command's output stops.
     */
    private static final String PRINTF_COMMAND	   = ";printf(\"_WMI_GRADER_DONE_\\n\");";
    /**
     * Sent by initialize. initialize treats a first reply line equal to _WMI_GRADER_INIT_ as
     * success. The screen width here is 8*1024 = 8192 characters.
     */
    private static final String INIT_COMMAND	   = "kernelopts(restartjvm=false):restart:interface(prettyprint=0,screenwidth=8*1024):printf(\"_WMI_GRADER_INIT_\\n\");";

    /**
     * Returned by isMapleStillRunning while Process.exitValue() still throws.
     */
    private static final int    MAPLE_STILL_RUNNING = -1;
    
    private static final Log logger = LogFactory.getLog(MapleServer.class);

	/**
	 * Set true only when start fails to launch the process, and cleared again by a successful
	 * start.
	 */
	private boolean _crashed = false;
	
	/**
	 * When null, start uses Properties.MAPLE_PATH.
	 */
	private String _maplePath = null;
	
	private Process _mapleprocess;
	private MapleBuffer _in;
	private PrintStream _out;
	private BufferedInputStream _err;
	
	/**
	 * Counts initialize calls since the last successful start; start resets it to 0.
	 */
	private int _restarts;
	
	protected MapleServer() throws IOException {
		start();
	}
	
	protected MapleServer(String maple) throws IOException {
		_maplePath = maple;
		start();
	}
	
	protected boolean isCrashed() {
		return _crashed;
	}
	
	private void start() throws IOException {
		String maple = null;
		
		if(_maplePath == null){
			maple = Properties.MAPLE_PATH;
		}else{
			maple = _maplePath;
		}
		
		info("Starting Maple Session using path " + maple);

		try{
			String options = " -q -e 0 -T " + Properties.MAPLE_CPU_LIMIT;
			// Runtime.exec(String) splits the command on whitespace, so the Maple path must not
			// contain spaces.
			_mapleprocess = Runtime.getRuntime().exec(maple + options);
			
			assignOutputInputErrorStreams();
			clearOutputInputErrorStreams(); // make sure the streams are clear of junk
			
			_restarts = 0;
			_crashed = false;
		}catch(IOException e) {
			_crashed = true;
			
			error("Fatal exception starting Maple.  Check server output log for the stack trace.");
			e.printStackTrace();
			throw e;
		}
	}
	
	private void assignOutputInputErrorStreams()
	throws IOException {
      _err = new BufferedInputStream(_mapleprocess.getErrorStream());
      _in = new MapleBuffer(new BufferedInputStream(_mapleprocess.getInputStream()));
      _out = new PrintStream(_mapleprocess.getOutputStream());

      if ((_out == null) || (_in == null) || (_err == null)) {
        throw new IOException("Cannot create Maple streams.");
      }
    }

	/**
	 * Drains only what is available at this moment and does not wait for more output. Lines read
	 * are logged at debug level and discarded.
	 */
	private void clearOutputInputErrorStreams() throws IOException {
      String line = null;
      InputStream in = _mapleprocess.getInputStream();

      if ((_out == null) || (in == null) || (_err == null)) {
        throw new IOException("Cannot create Maple streams.");
      }

      _out.flush();

      // Clear the error stream
      BufferedReader errbr = new BufferedReader(new InputStreamReader(_err));
      line = null;
      while ((_err.available() > 0) && (line = errbr.readLine()) != null) {
		debug("Clear Error Stream: " + line);
      }

      // Clear the input stream
      BufferedReader inbr = _in;
      line = null;
      while ((in.available() > 0) && (line = inbr.readLine()) != null) {
		debug("Clear Input Stream: " + line);
      }
    }


	/**
	 * Returns an empty string when nothing is waiting on the error stream.
	 */
	private String readErrorStream() throws IOException {
		String line = null;
		String message = "";

		// Collect what is available on the error stream
		BufferedReader errbr = new BufferedReader(new InputStreamReader(_err));
		line = null;
		while ((_err.available() > 0) && (line = errbr.readLine()) != null) {
			message += line + "\n";
		}
		return message;
  }


	/**
	 * Stop asks Maple to quit, closes the streams and destroys the
	 * Maple process.
	 */
	protected void stop() {
		info("Stopping Maple Session ...");
		try {
			sendStopCommand();

			// Consume both error and input streams before closing them
			if (PoolMonitor.isRun()) {
				clearAndCloseStreams();
			}

			// Let's forcefully kill the Maple process
			_mapleprocess.destroy();

			// Let's get rid of the Maple process
			waitForMapleToStop();
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	private void sendStopCommand() {
		// Send quit commands to the Maple session
		String q = ":\n:\nquit:\n:\ndone:\n:\ndone:\n:\nquit:\n\"\n:\n:\nquit:";
		if (_out != null) {
			_out.println(q);
			_out.flush();
		}
	}

	/**
	 * Two gobbler threads drain stdout and stderr in parallel. Each join waits at most
	 * MAPLE_TIME_LIMIT seconds, so a limit of 30 allows up to 30000 ms per stream, and interrupts
	 * are ignored. Each stream is then closed in its own try, so one failure does not skip the
	 * others.
	 */
	private void clearAndCloseStreams() {
		final long timeout = Properties.MAPLE_TIME_LIMIT * 1000;
		StreamGobbler inGobbler = new StreamGobbler(_mapleprocess.getInputStream(),"INPUT STREAM");
		StreamGobbler errGobbler = new StreamGobbler(_mapleprocess.getErrorStream(),"ERROR STREAM");
		inGobbler.start();
		errGobbler.start();
		try {
			inGobbler.join(timeout);
		} catch (InterruptedException ie) {
		}
		try {
			errGobbler.join(timeout);
		} catch (InterruptedException ie) {
		}

		if (_out != null) {
			try {
				_out.close();
			} catch (Exception xo) {
				xo.printStackTrace();
			}
		}
		if (_in != null) {
			try {
				_in.close();
			} catch (Exception xi) {
				xi.printStackTrace();
			}
		}
		if (_err != null) {
			try {
				_err.close();
			} catch (Exception xe) {
				xe.printStackTrace();
			}
		}
	}

	/**
	 * Restart stops the Maple process and starts a new one.
	 */
	protected void restart() throws IOException  {
		stop();
		
		start();
	}
	
	/**
	 * Polls every 50 ms, and the counter breaks the loop once it passes 10, so the wait is at most
	 * 11 sleeps, about 550 ms. The result is the exit code, or -1 if Maple is still running.
	 */
	private int waitForMapleToStop() throws InterruptedException {
		// Wait for the Maple process to stop. An avaialble exit code is an indication that the maple process has stopped.
		int exitValue = MAPLE_STILL_RUNNING;
		int counter = 0;

		while((exitValue = isMapleStillRunning()) == MAPLE_STILL_RUNNING) {
			Thread.sleep(50);
			counter++;
			if(counter > 10) {
				break;
			}
		}
		return exitValue;
	}

	private int isMapleStillRunning() {
		int exitValue = MAPLE_STILL_RUNNING;

		try{
			// A quick check to see if Maple is still running
			exitValue = _mapleprocess.exitValue();
		}
		catch(IllegalThreadStateException e) {
			// Maple is still running
		}

		return exitValue;
	}
	
	/**
	 * Initialization clears the Maple streams and primes the session
	 * with the init command, restarting the session when that fails.
	 */
	protected void initialize() throws IOException { 
		if(_restarts++ > Properties.MAPLE_MAX_RESTARTS){
			info("Maple session exceeded maximum restarts of "+ Properties.MAPLE_MAX_RESTARTS +" ... ");
			restart();
		} 
		
		try{			
			// A failure to clear the streams is logged but does not stop the priming below.
			clearOutputInputErrorStreams();
		}catch(IOException x){
			error("Error during Maple server initialization: error clearing streams.");
			x.printStackTrace();
		}

		// Counter takes the values 1 and 2, giving two attempts. A failed first attempt restarts
		// Maple and retries; a failed second attempt restarts it and then throws.
		for (int counter = 1; counter < 3; counter++) {
			String check = null;
			try{			
				// Prime maple session with a printf statement
				debug("To Maple   --> " + INIT_COMMAND);
				_out.println(INIT_COMMAND);
				_out.flush();
				
				// The first line after the init command must be the marker; any other line,
				// including leftover output from an earlier command, counts as a failure.
				check = _in.readLine();
				debug("From Maple --> " + ((check == null)?"":check));   
				if (check != null && check.equals("_WMI_GRADER_INIT_")) {
					// Successful initialization
					return;
				} else {
					// maple session failed for some reason
					handleInitializationFailure(check, counter);
				}
			}catch (Exception e) {
				e.printStackTrace();
				
				handleInitializationFailure(check, counter);
			}
		}
	}
	
	/**
	 * Restarts before deciding whether to give up, so a fresh process is left even when the final
	 * attempt throws. restart itself can throw if start fails.
	 */
	private void handleInitializationFailure(String check, int counter) throws IOException {
		error("Maple session failed "+ counter + " check: "+ ((check == null)?"":check));   
		restart();
		
		// Give up after the second failed initialization attempt
		if (counter == 2) {
			throw new IOException(MessageUtils.getMessage("MapleServer.Exception.CannotInitializaeMapleServer"));
		}
	}
	
	private void handleExecutionFailure(final String message) throws IOException {
		error("Maple execution failed: " + message);
		restart();
	}
	
	/**
	 * The execute function is one of two main functions of the MapleServer
	 */
	protected synchronized String execute(String cmd) throws IOException, MapleSyntaxException {
		String r = "", pr = "";
		String command = cmd + PRINTF_COMMAND;
		
		debug("To Maple   --> " + command);
		
		_out.println(command);
		_out.flush();

		long maxDelay = Properties.MAPLE_TIME_LIMIT * 1000;
		long startTime = System.currentTimeMillis();
		boolean keepReading = true;
		
		while (keepReading) { 
			pr += r;
			
			// The limit is in kilobytes of characters; MAPLE_SIZE_LIMIT = 64 allows 65536. It is
			// checked before each read, on the text gathered so far.
			if(pr.length() > Properties.MAPLE_SIZE_LIMIT * 1024){
				throw new IOException(MessageUtils.getMessage("MapleServer.Exception.SizeExceededWhileReadingInput", new Object[]{Properties.MAPLE_SIZE_LIMIT}));
			}
			
			try{
				r = _in.readLine();
				
				// This is an overall deadline measured from when the command was sent, on top of
				// MapleBuffer's per-line timeout. The IOException thrown here is caught just
				// below, so a timeout also restarts Maple before being rethrown.
				if(System.currentTimeMillis()-startTime > maxDelay){
					throw new IOException(MessageUtils.getMessage("MapleServer.Exception.TimeoutWhileReadingInput"));
				}
			} catch (IOException ioe){
				handleExecutionFailure(ioe.getMessage());
				
				throw ioe;
			}
			
			debug("From Maple --> " + r);

			try{
				// Errors found in the output are rethrown without restarting Maple, so any later
				// output lines stay unread in the stream.
				checkMapleError(cmd, r);
			}catch(IOException e) {
				e.printStackTrace();
				throw e;
			}catch(MapleSyntaxException e){
				e.printStackTrace();
				keepReading = false;
				throw e;
			} 

			// Only the text before the marker on the final line is kept.
			if (r.lastIndexOf("_WMI_GRADER_DONE_")>-1) {
				int ind = r.lastIndexOf("_WMI_GRADER_DONE_");
				pr += r.substring(0, ind);
				keepReading = false;
				debug("Maple computation -> succesful end of transaction");
			} else {
				if(pr.length() > 0) {
					if(pr.charAt(pr.length() - 1) == '\\') {
						pr = pr.substring(0, pr.length() - 1);
					}
				}
			}
		}
		
		debug("r:  "+r+"\npr: "+pr);
		return pr;
	}
	
	/**
	 * Checks run in order on one output line: null, syntax error, "Error,", "Plotting error," and
	 * the stripped marker. The first match throws; an ordinary line returns "". A null line means
	 * the stream ended.
	 */
	private String checkMapleError(String cmd, String r) throws IOException, MapleSyntaxException {
			String errorMessage = "";

			if (r == null) {
					errorMessage = "abort";
					debug("Maple computation aborted.");
					throw new IOException(MessageUtils.getMessage("MapleServer.Exception.MapleComputationAborted"));
			} 
			
			if(r.indexOf(", syntax error,") != -1) {
					errorMessage = "syntax error";
					debug("Maple computation " + errorMessage+ ":\n" + cmd);
					throw new MapleSyntaxException(r);
			} 

			if (r.startsWith("Error,")) {
					errorMessage =  "error";
					debug("Maple computation " + errorMessage + ".");
					throw new IOException(MessageUtils.getMessage("MapleServer.Exception.MapleComputationError"));
			} 

			if (r.startsWith("Plotting error,")) {
					errorMessage =  "plotting error";
					debug("Maple computation error.");
					throw new IOException(MessageUtils.getMessage("MapleServer.Exception.MapleComputationError"));
			} 
			
			if(r.equals("_WMI_GRADER_STRIPPED_")){
					errorMessage = "security error";
					debug("Maple computation " + errorMessage + ".");
					throw new IOException(MessageUtils.getMessage("MapleServer.Exception.MapleComputationSecurityError"));
			}
			
			return errorMessage;
	}
	
	/**
	 * The plot function is the second main function of the MapleServer 
	 * It writes the plot of cmd into a cached image file and returns its path,
	 * or null if Maple wrote nothing.
	 */
	protected String plot(String cmd, String plotDriver, String options) throws IOException{
		String plotoptions = options == null ? "" : options;
		
		String command = cmd + PRINTF_COMMAND;
		
		String cacheKey = cmd + plotoptions;
		CachedImage ci;
		File plot;
		
		synchronized(cacheKey.intern()) {
			ci = new CachedImage(cacheKey, plotDriver);
			plot = ci.getFile();

			if (plot.exists()) {
				return plot.getAbsolutePath();
			}
			plot.createNewFile();
		}

		// Forward slashes let the path sit inside the Maple string literal below without backslash
		// escapes.
		String filename = plot.getAbsolutePath().replace('\\', '/');

		String plotSetup = "plotsetup(\"" + plotDriver + "\"," +
			 "plotoutput=\"" + filename + "\", " +
				"plotoptions=\"" + plotoptions + "\"); ";

		command = plotSetup + command;

		debug("To Maple   --> " + command);
		
		_out.println(command);		
		_out.flush();
		
		try{
			// Reads one line, normally the done marker, and ignores its content. A read failure
			// restarts Maple but is not rethrown, so control falls through to the size check.
			_in.readLine(); 
		}catch(Exception e) {
			handleExecutionFailure(e.getMessage());
		}
		
		// An empty file means Maple produced no plot. Deleting it keeps a later call for the same
		// key from returning an empty cached image.
		if (plot.length() == 0) {
			plot.delete();
			return null;
		} else {				        
            return plot.getAbsolutePath();
		}
	}
	
	/**
	 * Reader over Maple's stdout whose readLine polls instead of blocking indefinitely.
	 */
	private class MapleBuffer extends BufferedReader {
		BufferedInputStream in;
		
		protected MapleBuffer(BufferedInputStream in) {
			super(new InputStreamReader(in));
			this.in = in;
		}
		
		protected MapleBuffer(BufferedInputStream in, int sz) {
			super(new InputStreamReader(in), sz);
			this.in = in;
		}
		
		/**
		 * One health check, then ready() is polled every MAPLE_RETRY_DELAY ms while the elapsed
		 * time is at most the limit. With a 100 ms delay and a 10 s limit, that is up to 101
		 * sleeps before the timeout. The delay must be positive, or elapsed never grows. Once
		 * ready, super.readLine can still block until a full line arrives.
		 */
		public String readLine() throws IOException {
			// We read a line from the buffer every delay ms up to a point where the maximum
			// delay has been reached 
			long delay = Properties.MAPLE_RETRY_DELAY;
			long maxDelay = Properties.MAPLE_TIME_LIMIT * 1000;
			long elapsed = 0;
				
			// Perform health check before reading
			checkMapleHealth();

			do{
				if (ready()){
					return super.readLine();
				}else{
					try{
						Thread.sleep(delay);
					}catch(Exception ee){
						throw new IOException(MessageUtils.getMessage("MapleServer.Exception.UnexpectedThreadInterrupted"));
					}
				}	

				elapsed += delay;
			}while(elapsed <= maxDelay);

			throw new IOException(MessageUtils.getMessage("MapleServer.Exception.TimeoutWhileReadingInput"));
		}

		/**
		 * Any exit code means the process has ended. The exception text carries that code and
		 * whatever the error stream holds.
		 */
		private void checkMapleHealth() throws IOException {
			int exitValue = MAPLE_STILL_RUNNING;
			boolean crashed = false;

			if((exitValue = isMapleStillRunning()) != MAPLE_STILL_RUNNING){
				crashed = true;
			}
			
			// Has Maple crashed? If the exitValue is reporting other than -1 
			// it's a sure thing Maple has completely died.
			if(crashed) {
				warn("Maple Crashed!");
				
				String s = "";

				try{
					s = readErrorStream();
				}catch(IOException e){
					error("Exception while trying to process Maple error message: " + e.getMessage());
					e.printStackTrace();	
				}
				
				throw new IOException(MessageUtils.getMessage("MapleServer.Exception.MapleCrashed") + exitValue + "\nError message: "+ s);
			}
		}
	} 
	
	/**
	 * Logs lines only while bytes are already available and stops when none are, so it does not
	 * wait for later output.
	 */
	class StreamGobbler extends Thread {
		InputStream is;
		String type;

		StreamGobbler(InputStream is, String type) {
			this.is = is;
			this.type = type;
		}

		public void run() {
			try {
				if (is != null) {
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					while (is.available() > 0 && (line = br.readLine()) != null) {
						debug(type + " > " + line);
					}
				}
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}	
	
	/**
	 * All four logging helpers stay silent unless PoolMonitor.isRun() is true and the level is
	 * enabled.
	 */
	private void error(String s){
		if(PoolMonitor.isRun()) {
			if(logger!=null && logger.isErrorEnabled()){
				logger.error(s);
			}
		}
	}
	
	private void warn(String s){
		if(PoolMonitor.isRun()) {
			if(logger!=null && logger.isWarnEnabled()){
				logger.warn(s);
			}
		}	
	}
	
	private void info(String s){
		if(PoolMonitor.isRun()) {
			if(logger!=null && logger.isInfoEnabled()){
				logger.info(s);
			}
		}	
	}
	
	private void debug(String s){
		if(PoolMonitor.isRun()) {
			if(logger!=null && logger.isDebugEnabled()){
				logger.debug(s);
			}
		}	
	}
}
