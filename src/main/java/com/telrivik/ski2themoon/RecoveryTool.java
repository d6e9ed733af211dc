/*
 * Exports the app's activity database and hands it to an email app as a recovery report. run first
 * checks that the database file exists in the app's private data directory, then that external
 * storage is available, and only then starts an ExportDatabaseFileTask with this object as its
 * listener; either failed check ends in an alert dialog instead. The task later calls
 * exportDatabaseCompleted, which depends on the mContext that run stored just before starting it,
 * so that callback should only follow a run that passed both checks.
 */
package com.telrivik.ski2themoon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.corelibrary.utilities.StorageUtils;

import java.io.File;

public class RecoveryTool implements Tool, ExportDatabaseFileTask.ExportDatabaseListener {

    /**
     * Assigned only in run's export branch and read by the export callback; stays null until run
     * reaches that branch.
     */
    private Context mContext;

    public static String RECOVERY_TOOL_KEY = "recovery_tool_key";

    @Override
    public String name() {
        return null;
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public void run(Context ctxt, int task) {

        //check the info
        File dbFile = new File(Environment.getDataDirectory() + "/data/com.telrivik.ski2themoon/databases/" + ActivityManager.getInstance().getDatabaseName());

        // Only the existence of the file is tested, with the name supplied by ActivityManager; an
        // empty database file still counts as something to send.
        if(dbFile.exists()) {


            if (StorageUtils.isExternalStorageAvailable()) {
                // Stored before the task starts so the asynchronous callback has a context for
                // toasts, resources and startActivity.
                mContext = ctxt;

                // Passing this as the listener routes the result back into
                // exportDatabaseCompleted.
                ExportDatabaseFileTask exporttask = new ExportDatabaseFileTask(this);
                //run the task
                exporttask.execute("");
            } else {

                //Tell them the external storage is not accessible
                AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
                builder.setTitle("No External Storage Access")
                        .setMessage("Must have access to the external storage to do this. Please unplug from computer and try again.");
                builder.setPositiveButton("OK", null).create().show();
            }
        } else{

            //Tell them they have nothing to send
            AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
            builder.setTitle("You have nothing to send")
                    .setMessage("Record some activities before sending a debug file");
            builder.setPositiveButton("OK", null).create().show();

        }

    }

    @Override
    public void exportDatabaseCompleted(String file) {

        // A null path means the export produced no file, so no email is attempted.
        if (file != null) {

            Toast.makeText(mContext, "Export successful", Toast.LENGTH_SHORT).show();

            try {

                Resources res = mContext.getResources();

                //send the intent
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");

                String version = null;
                try {
                    PackageInfo pInfo = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
                    version= pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Covers the case where the package lookup threw, so the subject never contains
                // the text null.
                if(version == null) {
                    version = "UNKNOWN";
                }

                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{mContext.getString(R.string.support_email)});
                // The subject looks like "Android Track Recovery - AppName 1.4 Device
                // Manufacturer:brand Model:model OS:23", and the last field is the integer SDK
                // level.
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        String.format("%s - %s %s %s:%s %s:%s %s:%d", "Android Track Recovery", res.getString(R.string.app_name), version, "Device Manufacturer", android.os.Build.BRAND, "Model", android.os.Build.MODEL, "OS", android.os.Build.VERSION.SDK_INT));
                // The path is turned into a file URI as is, so the task must report an absolute
                // path.
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+file));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please describe the issue in as much detail as possible. We may email you back for more information.");
                mContext.startActivity(emailIntent);

            } catch(Throwable t) {
                // Any Throwable, such as ActivityNotFoundException when no app handles
                // ACTION_SEND, ends in this toast instead of a crash.
                Toast.makeText(mContext, "Export failed. Please try again later.", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(mContext, "Export Unsuccessful", Toast.LENGTH_SHORT).show();
        }
    }
}
