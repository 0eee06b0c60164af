package com.privevel.debug;

import com.sollalix.tools.BitManipulation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import jdwp.Utilities;

/**
 * Allows to write out / record a debug session.<br/>
 * The packets are written to the session file while the recorder is running.
 * Errors are not thrown (except when starting) but stored in a log,
 * see {@link #getLog()}.
 */
public class SessionRecorder {
	
	/** Length in bytes of a JDWP packet header */
	public static final int HEADER_LENGTH = 11;
	
	/** The file where to record the debug session */
	public File sessionFile;
	
	/** The output for a file and then for the recording **/
	public OutputStream stream;
	
	/** The logging uses a simple StringBuffer **/
	private StringBuffer log = new StringBuffer(256);
	
	/**
	 * Constructor: the given filename will be the recording destination of
	 * the debug session.
	 * @param filename The filename (or directory) where to write the debug session
	 * @see #start()
	 */
	public SessionRecorder(String filename) {
		
		// FILE PREPARATION (the name is computed if a directory is given)
		this.sessionFile = getFileAndPrepareForWriting(filename);
		
		// LOGGING
		logInfo("DebugSession recorder created at "+ new Date().toString());
		// The computed name is logged so the destination chosen for a directory argument can be
		// found later.
		logInfo("Session file is "+ sessionFile);
		logSeparator();
	}
	
	/**
	 * Starts the <code>DebugSession</code> recording by creating the stream
	 * @throws IOException if the file given by {@link #sessionFile} doesn't allow to prepare the recording
	 */
	public void start() throws IOException {
		// Each failure is logged before being rethrown, so getLog() still explains why start()
		// failed.
		try {
			logInfo("Trying to start the recorder...");
			
			// Prepare to record
			this.stream = new FileOutputStream(sessionFile); // throws FileNotFoundException if the file can't be opened
			
			logInfo("Recorder started!");
		}catch(IOException e) {
			logError("Invalid file, the recorder can't start: "+ e.getMessage());
			// start() is the only method that propagates exceptions; stream stays null, so
			// isRecording() keeps returning false.
			throw e;
		}catch(NullPointerException e) {
			logError("Invalid directory, the recorder can't start: "+ sessionFile.getPath());
			throw e;
		}
	}
	
	/**
	 * Is the session recording currently active?
	 * @return True if recording (active), false otherwise
	 */
	public boolean isRecording() {
		// The recording state is simply whether the stream is non-null. stop() clears it, which
		// turns every record method into a no-op.
		return stream!=null;
	}
	
	/**
	 * Stops the recording.<br>
	 * If some errors happen, they are catched but an error line is added to the log.<br>
	 * This is the reason why we don't throw any exception but why we log the errors:
	 * if the errors would be thrown, we wouldn't be able to get the log of the operation...
	 */
	public void stop() {
		
		// if not recording, we can return immediately...
		if(!this.isRecording())return;
		// The stream is flushed before closing so that anything still buffered reaches the file.
		try {
			logInfo("Writing out the session on disk...");
			stream.flush();
			stream.close();
			stream = null;
			logInfo("Successful");
		}catch(IOException e) {
			logError("Unable to flush and close the stream: "+ e.getMessage());
			// After a failure a second close is attempted with its own error ignored. The stream
			// is then dropped either way, so the recorder never stays half open.
			try {
				stream.close();
			}catch(IOException e2) {
				// the failure is logged above
			}
			stream = null;
		}
	}
	
	/**
	 * Logs an error in the log
	 * @param error The error to log
	 * @see #getLog()
	 */
	private void logError(String error) {
		log.append("[ERROR] ").append(error).append('\n');
	}
	
	/**
	 * Logs an information in the log
	 * @param info The information to log
	 * @see #getLog()
	 */
	private void logInfo(String info) {
		log.append(" [INFO] ").append(info).append('\n');
	}
	
	/**
	 * A line filled with a specific character, used to separate the logs
	 */
	private void logSeparator() {
		log.append("----------------------------------------------------------------------\n");
	}
	
	/**
	 * Returns the log corresponding to the use of this recorder<br>
	 * We don't throw any exception but we store the errors in a log to read them <b>after</b> the use of this recorder.
	 * @return The log as a <code>String</code>
	 */
	public String getLog() {
		return log.toString();
	}
	
	/**
	 * Writes the virtual machine name (in bytes) in the recording.<br>
	 * The length of the VM's name is first written to allow to parse the name when re-reading the stream.
	 * @param vmClassName The virtual machine's name
	 */
	public void recordVmClassName(final String vmClassName) {
		if(!this.isRecording())return;
		// getBytes() uses the platform default charset, so the byte count can differ from the
		// character count.
		byte[] nameInBytes = vmClassName.getBytes();	
		try {
			// byte is signed, so the cast round-trips only for lengths 0 to 127. A 128-byte name
			// casts to -128 and is rejected, as is a 256-byte name, which casts to 0.
			final byte nameLength = (byte)nameInBytes.length; // the length is written before the name
			if(nameLength != nameInBytes.length) {
				logError("Too great number of characters for the VM's name");
				return;
			}
			
			// write(int) keeps only the low 8 bits, so exactly one length byte precedes the name.
			this.stream.write(nameLength);
			this.stream.write(nameInBytes);
		}catch(IOException e) {
			logError("Unable to write the VM's name");
		}
	}
	
	/**
	 * Writes command line's arguments in the recording<br>
	 * The arguments are separated by spaces and followed by a line feed.
	 * @param args The command line arguments
	 */
	public void recordCommandLine(final String[] args) {
		if(!this.isRecording())return;
		try {
			// Every argument, the last included, is followed by a space, and the line feed ends
			// the list. An empty array writes only the line feed.
			for(int i=0; i<args.length; i++) {
				this.stream.write(args[i].getBytes());
				this.stream.write(' ');
			}
			this.stream.write('\n');
		}catch(IOException e) {
			logError("Unable to write the command line arguments: "+ e.getMessage());
			// Unlike a failure on the VM name, a failure here stops the whole recording.
			this.stop();
		}
	}
	
	/**
	 * Writes a couple header + data in the recording<br>
	 * The data length (pktlen which is the total length of the packet includes the header naturally) allows to read a pure JDWP stream if necessary
	 * @param header The header to write
	 * @param data The data to write
	 */
	public void record(final byte[] header, final byte[] data) {
		
		// i) Let's test if it is possible to record something
		if( !this.isRecording() )return;
		
		// ii) Let's check params for integrity and send the error message if necessary
		if(header==null || header.length==0 || data==null) {
			logError("Can't record 'null' packets or packets with empty header! => Stopping the recorder...");
			this.stop();
			return;
		}
		
		// iii) Let's infer the real length of the packet (as a cross-check)
		final int realLength = BitManipulation.getInt( header, 0, true );
		// The JDWP length field counts the 11 header bytes as well. A declared length of 16
		// therefore means 5 data bytes follow.
		if(realLength < HEADER_LENGTH) { // the packet length must be at least as great as the header length (11 bytes)
			logError("Can't record this packet: \n" + Utilities.toStringPacket(header, data));
			logError("Specified length in header (" + realLength + ") is less than the header's length itself!");
			stop();
			return;
		}
		
		// iv) Now let's record the specified stuff
		boolean stop = false;
		try {
			this.stream.write(header,0,HEADER_LENGTH);
			
			// Data bytes beyond the declared length are not written, so the file stays a plain
			// JDWP stream. If the data is shorter than declared, the header has already been
			// written when the recording stops.
			if(data.length >= realLength - HEADER_LENGTH) { // let's check data integrity as a cross-check
				this.stream.write(data, 0, realLength - HEADER_LENGTH);
			}
			
			else {
				logError("Can't record this packet: \n" + Utilities.toStringPacket(header, data));
				logError("Specified length in header (" + realLength + ") doesn't match real data length (" + data.length + ")");
				stop = true;
			}
		}
		
		catch(IOException e) {
			logError("Can't record this packet: " + Utilities.toStringPacket(header, data));
			logError("Session stops due to an I/O error: "+ e.getMessage());			
			stop = true;
		}
		
		finally {
			// stop() runs here once, for both a length mismatch and an I/O error.
			if(stop) {
				this.stop();
			}
		}
	}
	
	/**
	 * Returns the session's file to use.<br>
	 * If a directory is given, the session's name is composed by: the date of the debug and the name of the class under debug.
	 * @param dirname The filename specified (if it is a directory, the name is automatically computed, or else it is returned as the filename)
	 * @return The filename (or <code>File</code>) that should be used
	 * @see File
	 */
	public File getFileAndPrepareForWriting(String dirname) {
		
		// i) We build the File corresponding to the directory's name
		final File dir = new File(dirname);
		
		// ii) If it is a directory, we compute the name as expected
		if(dir.exists() && dir.isDirectory()) {
			// The resulting name has the form <dir>/YYYYMMDD-HHhmmmsss_<main class>.dbg, with the
			// main class as reported by DebugThread.
			final StringBuffer filename = new StringBuffer(dir.getAbsolutePath());
			filename.append(File.separatorChar);
			filename.append(toStringDatestamp());
			filename.append('_');
			filename.append(DebugThread.getMainClass());
			filename.append(".dbg");
			return new File(filename.toString());
		}
		
		// iii) Else, if it is considered to be the filename
		else {
			// A path that does not exist, or that names a regular file, is used as given; start()
			// then creates or overwrites it.
			return new File(dirname);
		}
	}
	
	/**
	 * Allows to compute a date-stamp based on the current time.<br>
	 * This method fits the following syntax: <code>YYYYMMDD-HHhmmmsss</code>.<br>
	 * <code>YYYY</code> = year, <code>MM</code> = month (January = 01), <code>DD</code> = day, <code>HH</code> = hour in 24-hour format, <code>mm</code> = minute, <code>ss</code> = second.<br>
	 * The letters only separate the fields to make the reading easier.
	 * @return The date-stamp as a <code>String</code>.
	 * @see Calendar
	 * @see String
	 */
	public static String toStringDatestamp() {
		final Calendar cal = Calendar.getInstance();
		int year, month, day, hour, minutes, seconds;
		synchronized(cal) {
			cal.setTime( new Date() );
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH); // JANUARY = 0
			day = cal.get(Calendar.DAY_OF_MONTH);
			// HOUR runs from 0 to 11, with noon reported as 0 PM. With the PM correction below the
			// result spans 0 to 23.
			hour = cal.get(Calendar.HOUR); // hour in AM/PM format
			minutes = cal.get(Calendar.MINUTE);
			seconds = cal.get(Calendar.SECOND);
		}
		
		// i) Let's adapt some values
		month++; // instead of: [JANUARY] = 0, thus: [JANUARY] = 1, [FEBRUARY] = 2...
		if(cal.get(Calendar.AM_PM)==Calendar.PM) { 		// PM: add 12 to get the 24-hour format, 3:01PM = 15:01
			hour+=12;
		}
		
		// ii) Now let's build the datestamp as a StringBuffer:
		final StringBuffer sb = new StringBuffer();
		sb.append(year);
		// Fields below 10 get a leading zero, keeping a fixed width so the names sort
		// chronologically. For example, 9:05:07 becomes "09h05m07s".
		if(month < 10)sb.append('0');
		sb.append(month);
		if(day < 10)sb.append('0');
		sb.append(day);
		sb.append('-'); // separates the date from the time
		if(hour < 10)sb.append('0');
		sb.append(hour).append('h');
		if(minutes < 10)sb.append('0');
		sb.append(minutes).append('m');
		if(seconds < 10)sb.append('0');
		sb.append(seconds).append('s');
		return sb.toString();
	}
	
	/**
	 * Allows to test this class
	 * @param args The arguments
	 */
	public static void main(String[] args) {
		
		// i) This method is just here to allow to test the recording process
		final String filename = "/home/user1/debug_session.txt";
		// Nothing is written until start() succeeds; record calls made before that are ignored.
		final SessionRecorder recorder = new SessionRecorder(filename);
		
		// 0bis/ Let's forge an example of packet:
		final byte[] header1 = new byte[]{0x00, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x01};
		final byte[] data1 = new byte[]{(byte)'s', 0x00, 0x00, 0x00, 0x01};
		
		final byte[] header2 = new byte[]{0x00, 0x00, 0x00, 0x0a, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x01};
		final byte[] data2 = new byte[]{0x0F, 0x0F, 0x0F, 0x0F, 0x00, 0x00, 0x00, 0x00};
		
		try {
			recorder.start();
		}catch(IOException e) {
			System.out.println(recorder.getLog());
			return;
		}
		
		int i=0;
		for(i=0; i<10; i++) {
			recorder.record(header1, data1);
		}
		
		for(int j=0; j<10; j++) {
			recorder.record(header2, data2);
		}
		
		// The log is printed only after stop(), because errors are collected there rather than
		// thrown.
		recorder.stop();
		System.out.println(recorder.getLog());
	}
	
}
