/*
 * Runs commands one at a time in a single long-lived shell process. It uses su from the first of
 * three system paths where it exists, and otherwise plain sh. The constructor starts the process.
 * Init proves the shell works by running a dummy command on a background thread and then sets a
 * flag. ExecuteForResults writes an echo of the command, the command itself and a prompt marker.
 * It then reads stdout until the marker appears and keeps only the lines after the echoed command.
 * All calls share one stream pair, one read buffer and one log with no locking, so one command
 * must finish before the next starts.
 */
package com.jalnetec.quickmanager.rebootrecovery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CommandShell{

	private OutputStream stdin = null;
	private InputStream stdout = null;
	private byte[] buffer = new byte[5000];
	/**
	 * Recomputed after every read chunk: true only when the text gathered so far ends with "# ".
	 */
	private boolean rootMode = true;
	private Process process = null;
	private boolean isInitialised = false;
	private Thread initThread = null;
	private String shellPath = "/system/bin/sh";
	/**
	 * Echoed after each command to mark the end of its output: "# " when su was found, "$ " for
	 * sh.
	 */
	private String cmdPrompt = "$ ";
	private ArrayList<String> outputLog = new ArrayList<String>();
	
	//Constructor for CommandShell. Starts the shell process and opens its streams.
	public CommandShell() {
		
		try {
			// Determine if su exists
			File binSuFile = new File("/system/bin/su");
			// The first su found in this order wins. If none exists, the shell stays sh with the
			// "$ " marker.
			if (binSuFile.exists()) {
				shellPath = "/system/bin/su";
				cmdPrompt = "# ";
			}
			else
			{
				File xbinSuFile = new File("/system/xbin/su");
				if (xbinSuFile.exists()) {
					shellPath = "/system/xbin/su";
					cmdPrompt = "# ";
				}
				else
				{
					File dataSuFile = new File("/data/bin/su");
					if (dataSuFile.exists()) {
						shellPath = "/data/bin/su";
						cmdPrompt = "# ";		
					}
				}
			}
			
			process = Runtime.getRuntime().exec(shellPath);
			stdin = process.getOutputStream();
			stdout = process.getInputStream();
			
		}catch (Exception e) {
			// Any failure, including exec failing, is rethrown unchecked and carries only the
			// message.
			throw new RuntimeException(e.getMessage());
		}
	}

	//Start the CommandShell
	public void Init(){
		
		// Init returns at once. su may block waiting for the user to grant access, so callers poll
		// getIsInitialised.
		initThread = new Thread() {
			public void run () {
                try {
                    // Simply running a dummy command should init su
                    isInitialised = Execute("pwd");
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
			}
        };
        initThread.start();
	}
	
	//Returns true if the shell has finished initialising
	public boolean getIsInitialised(){
		return(isInitialised);
	}
	
	//Returns true if running as root
	public boolean IsRootMode(){
		return(rootMode);
	}
	
	public boolean Execute(String command){
	
		// Output is discarded. The result is false only when ExecuteForResults throws, for example
		// at end of stream. Read IOExceptions are caught inside it and still count as success.
		boolean success = true;
		
		try {
			ExecuteForResults(command);
		
		}catch (Exception e) {
			success = false;
		}
		return(success);
	}
	
	//Returns output from a command.
	public ArrayList<String> ExecuteForResults(String command)
	{
		ArrayList<String> results = new ArrayList<String>();
		
		try 
		{
			//Echo the command first so that we can find where its output starts later
			String cmdEcho = "echo \"" + command.replace("\"", "\\\"") + "\"\n";
			stdin.write(cmdEcho.getBytes());

			String commandWithNewline = command+"\n";
			stdin.write(commandWithNewline.getBytes());
			
			// -n suppresses the newline, so the stream ends exactly with the marker while the
			// shell waits for more input.
			cmdEcho = "echo -n \"" + cmdPrompt + "\"\n";
			stdin.write(cmdEcho.getBytes());
			stdin.flush();
			
			try 
			{
			    boolean finished = false;
			    String output = "";
			    
			    while (!finished) 
			    {
			        int count = stdout.read(buffer);
			        if (count > 0) 
			        {
			            output += new String(buffer, 0, count);
			            
			            if (output.endsWith("# ")) 
			            {	
							rootMode = true;
						}
			            else
			            {
			            	rootMode = false;
			            }
			            
			            // Either marker ends the read, so the loop also stops under sh if su was
			            // not found.
			            if  (output.endsWith("# ") || output.endsWith("$ ")) 
			            {	
			                finished = true;
			            }
			            
			        } 
			        else if (count == 0) 
			        {
		                try
		                {
				            Thread.sleep(10);
		                }
		                catch(InterruptedException e)
		                {
		                	e.printStackTrace();
		                }
			        } 
			        else // end of stream
			        {
		                try
		                {
				            Thread.sleep(10);
		                }
		                catch(InterruptedException e)
		                {
		                	e.printStackTrace();
		                }
		                
		                // -1 means the shell has exited. This RuntimeException is not caught
		                // below, so Execute turns it into false.
		                throw new RuntimeException("-1 from stdout.read()");
			        }
			    }
			    
			    // Keep the most recent raw outputs
			    if (outputLog.size() > 10)
			    	outputLog.remove(0);
			    outputLog.add(output);
			    
			    // Remove everything in the return string other than the results of the command
			    String[] lines =  output.split("\n");
			    boolean foundCommand = false;
			    
			    // Output with fewer than three lines gives an empty result. The loop stops before
			    // the last line, which holds the marker.
			    if (lines.length > 2)
			    {
				    for (int i = 0; i < lines.length - 1; i++)
				    {
				    	if (foundCommand)
				    	{
					    	if (lines[i].endsWith("No such file or directory")) 
					    	{
					    		// Do nothing
					    	}
					    	else if (i == 1 && lines[i].startsWith("# "))
					    	{
					    		results.add(lines[i].substring(2,lines[i].length()));
					    	}
					    	else
					    	{
					    		results.add(lines[i]);
					    	}
				    	}
				    	else
				    	{
				    		// Lines up to and including the first one containing the command are
				    		// skipped. For example, "pwd\n/data\n# " splits into three lines: i=0
				    		// matches "pwd", i=1 adds "/data", and the marker line is never
				    		// visited, giving ["/data"].
				    		foundCommand = lines[i].contains(command);
				    	}
				    }
			    }
			    
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		} 
		catch (SecurityException e) 
		{
			throw new RuntimeException(e.getMessage());
		} 
		catch (IllegalArgumentException e) 
		{
			throw new RuntimeException(e.getMessage());
		} 
		catch (IOException e) 
		{
			throw new RuntimeException(e.getMessage());
		}
		
		return(results);
	}
	
	//Exits CommandShell
	public void Exit(){
		try {
            // destroy stops the shell but does not close the stream fields, so this object cannot
            // be reused.
            if (process != null)
            	process.destroy();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	//Returns the log of recent raw outputs
	public ArrayList<String> getOutputLog(){
		
		// Returns the live list, so changes made by the caller alter the log.
		return(outputLog);
	}
}
