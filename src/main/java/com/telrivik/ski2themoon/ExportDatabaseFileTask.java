/*
 * Copies the app's database file to a Ski2TheMoon folder on external storage on a background
 * thread, then reports the result. doInBackground builds the target name into fileName and calls
 * copyFile, and onPostExecute hands that name to the listener on success or null on failure.
 */
package com.telrivik.ski2themoon;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.telrivik.android.activitymanager.ActivityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {

	public interface ExportDatabaseListener {
		void exportDatabaseCompleted(String file);
	}

	private ExportDatabaseListener mListener;
	/**
	 * Written in doInBackground and read in onPostExecute; it stays null until the background step
	 * has built it.
	 */
	private String fileName;

    @SuppressWarnings("unused")
	private boolean forRecovery;
 
    public ExportDatabaseFileTask(ExportDatabaseListener listener)
	{
		mListener = listener;
    }
    
    @Override
    protected void onPreExecute() {
    }
 
            @Override
            protected Boolean doInBackground(final String... args) {
                File dbFile=new File(Environment.getDataDirectory() +"/data/com.telrivik.ski2themoon/databases/" + ActivityManager.getInstance().getDatabaseName());
		        DateTimeFormatter fmt = DateTimeFormat.forPattern("ddMMMyyyy");
                
                File s2tmDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Ski2TheMoon" + File.separator);
		        s2tmDir.mkdirs();
		        // The maker, the model and the current local date as two-digit day, abbreviated
		        // month and four-digit year are joined with no separator between model and date;
		        // every space is then stripped, including any inside the maker or model.
		        fileName = s2tmDir.getPath() + File.separator + "S2TM-" + android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL + fmt.print(DateTime.now()) + ".dat";
		        //remove spaces from the file name.
		        fileName = fileName.replace(" ", "");
                Log.d("ExportDatabaseFileTask","FileName=" + fileName);
		        File file = new File(fileName);
                Boolean copySuccess;

                // An IOException from creating or copying the file becomes a false result instead
                // of ending the task.
                try {                        
                   	file.createNewFile();
                   	this.copyFile(dbFile, file);
                   	copySuccess = true;
            		} catch (IOException e) {
                   	Log.e("mypck", e.getMessage(), e);
                   	copySuccess = false;
                }
                return copySuccess;
            }

            // can use UI thread here
    @Override
    protected void onPostExecute(final Boolean success) {
    	// The listener is optional; when it is null the result is dropped.
    	if (success) {
            if (mListener != null) {
                mListener.exportDatabaseCompleted(fileName);
            }
        } else {
            if (mListener != null) {
                mListener.exportDatabaseCompleted(null);
            }
        }
        
        
    }
    
    void copyFile(File src, File dst) throws IOException {
        // This channel is opened before the try, yet its close sits in the finally, so it is
        // closed even when opening the destination fails.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try
        {
            outChannel = new FileOutputStream(dst).getChannel();
            // transferTo may copy fewer bytes than asked, so it is repeated until the whole file
            // is copied or nothing more can be read.
            long position = 0, size = inChannel.size(), copied;
            while (position < size && (copied = inChannel.transferTo(position, size - position, outChannel)) > 0)
                position += copied;
        }
        finally
        {
            // The nested finally still closes the output channel if closing the input channel
            // throws.
            try {
                if (inChannel != null)
                    inChannel.close();
            } finally {
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }        
}
