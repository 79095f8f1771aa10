/*
 * Activity with three buttons that reboot the device normally, into recovery, or into the
 * bootloader. It does this through a toolbox binary copied from the app's assets into its private
 * files directory. onCreate first copies that file synchronously. It then starts a background
 * thread that creates the shared CommandShell, waits for it to initialise, and makes the copy
 * executable, and finally starts the ad loop. Button clicks post runnables to the main handler,
 * which run the reboot command through the shared shell. onDestroy ends the shell process.
 */
package com.jalnetec.quickmanager.rebootrecovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.gg.ma.AIO;

import java.io.FileOutputStream;
import java.io.InputStream;

public class rootbooter extends Activity {
	
	/**
	 * Static and assigned by the init thread, so it stays null until that thread has run.
	 */
	public static CommandShell Command = null;
	private final String TAG = "RootBooter";
	private Handler mHandler = new Handler();
	/**
	 * Held so the dialog runnable can build its AlertDialog and finish the activity.
	 */
	private static Context context = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		
		Button buttonNormalReboot = (Button)findViewById(R.id.buttonNormalReboot);
		
		buttonNormalReboot.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View v) {
        		
        		// Posting runs the command on the main thread, where Execute blocks until the
        		// shell prints its marker.
        		mHandler.post(mReboot);
        	    
        	}
        });
		
		Button buttonRecoveryReboot = (Button)findViewById(R.id.buttonRecoveryReboot);
		
		buttonRecoveryReboot.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View v) {
        		
        		mHandler.post(mRecovery);
        	    
        	}
        });
		
		Button buttonBootloaderReboot = (Button)findViewById(R.id.buttonBootloaderReboot);
		
		buttonBootloaderReboot.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View v) {

        		mHandler.post(mBootloader);
        	}
        });
		
		// The copy finishes before the init thread starts, so the file exists when the chmod runs.
		CreateFileFromAsset("toolbox");
		new Thread(mInitialiseCommandShell).start();
		AIO.loadAd(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (Command != null)
			Command.Exit();
	}
	
	private void CreateFileFromAsset(String filename){
		try{
			AssetManager assetManager = getAssets();
			InputStream assetFile = assetManager.open(filename);
		
			// MODE_PRIVATE writes into the app's files directory and overwrites any earlier copy;
			// the full paths in the reboot commands point there.
			FileOutputStream outputFile = this.openFileOutput(filename,MODE_PRIVATE);
		
			int bytesRead;
            byte[] buffer = new byte[1000];
        
            while( (bytesRead = assetFile.read(buffer)) != -1) { 
                outputFile.write(buffer,0,bytesRead); 
            }
        
            assetFile.close();
            outputFile.close();
		}
		catch (Exception ex)
		{
			// A failed copy is only logged, and the later commands then refer to a missing file.
			Log.e(TAG, "Problem copying file", ex);
		}
	}
	
	final Runnable mInitialiseCommandShell = new Runnable() 
	{
	    public void run() 
	    {
	    	int loopCounter = 0;
			Command = new CommandShell();
			Command.Init();
			
			// Polls every 100 ms. After the 71st poll, about 7.1 seconds, it gives up and shows
			// the restart dialog.
			while (Command == null || Command.getIsInitialised() == false)
			{
				try 
				{
					Thread.sleep(100);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				
				loopCounter++;
				
				if (loopCounter > 70 && Command != null)
				{
					// App has failed to init. Alert user and advise restart.
					mHandler.post(mRestartAppMsg);
					return;
				}

			}
			// Uses the system toolbox to set 755 on the copy: read, write and execute for the
			// owner, read and execute for everyone else.
			Command.Execute("toolbox chmod 755 /data/data/com.jalnetec.quickmanager.rebootrecovery/files/toolbox");
	    }
	};
	
	final Runnable mRestartAppMsg = new Runnable()
	{
		public void run(){
			new AlertDialog.Builder(context)
            .setTitle("Restart App")
            .setMessage("Root Booter has not yet managed to obtain root access. Because of issues with Superuser, this often happens the first time the app is run but is usually fine from then on.\n\nClick OK and restart the app to try again. Make sure you respond correctly to the Superuser prompt.")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Kill the app.
    				Activity activity = (Activity) context;
    				activity.finish();
    				// Exiting the process after finish makes the next launch start a new shell and
    				// a new su request.
    				Runtime.getRuntime().exit(0);
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Dismissing the dialog, for example with Back, ends the app the same way as OK.
                public void onCancel(DialogInterface dialog) {
                	// Kill the app.
    				Activity activity = (Activity) context;
    				activity.finish();
    				Runtime.getRuntime().exit(0);
                }
            })
            .create()
            .show();
		}
	};
	
	final Runnable mReboot = new Runnable()
	{
	    public void run () 
	    {
	    	Command.Execute("/data/data/com.jalnetec.quickmanager.rebootrecovery/files/toolbox reboot");
	    }
	};
	
	final Runnable mRecovery = new Runnable()
	{
	    public void run () 
	    {
	    	Command.Execute("/data/data/com.jalnetec.quickmanager.rebootrecovery/files/toolbox reboot recovery");
	    }
	};
	
	final Runnable mBootloader = new Runnable()
	{
	    public void run () 
	    {
	    	Command.Execute("/data/data/com.jalnetec.quickmanager.rebootrecovery/files/toolbox reboot bootloader");
	    }
	};
}
