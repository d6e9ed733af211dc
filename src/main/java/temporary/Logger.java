/*
 * Appends timestamped log lines to numbered text files in the app's external files directory,
 * rotating to a new file once the current one grows past 100 KiB. Both public log methods format a
 * line and pass it to writeStringToLog, which asks getLogFile for the current file. The current
 * file number is kept in default SharedPreferences under KEY_LOG_NUMBER, so it survives restarts.
 * When rotation finds ten or more numbered logs, the one with the lowest number is deleted.
 * Writing happens only while TESTING is true.
 */
package temporary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {

    /**
     * Preference key for the number of the log file currently being written; an absent value reads
     * as 0, meaning no file has been chosen yet.
     */
    private static final String KEY_LOG_NUMBER = "key_log_number";

    // Switch for testing the logger
    private static final boolean TESTING = true;

    public enum LogType {
        INFO, WARNING, ERROR;
    }

    /**
     * Maps each log type to the label written in the line; "UNKNOWN" remains only if no case
     * matches.
     */
    public static String getStringForLogType(LogType logType) {
        String logTypeString = "UNKNOWN";
        switch (logType) {
            case ERROR:
                logTypeString = "ERROR";
                break;
            case INFO:
                logTypeString = "INFO";
                break;
            case WARNING:
                logTypeString = "WARNING";
                break;
        }
        return logTypeString;
    }

    public static void logExceptionToFile(Context ctxt, LogType type, String action, String otherDetails, Exception e) {
        // Pieces are joined in the order class name, stack trace, then message, each followed by "
        // : ".
        String exceptionStr = "";
        if (e.getClass() != null) {
            exceptionStr += e.getClass().getName() + " : ";
        }
        if (e.getStackTrace() != null) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            exceptionStr += errors.toString() + " : ";
        }
        // The localized message is preferred; the plain message is used only when the localized
        // one is null.
        if (e.getLocalizedMessage() != null) {
            exceptionStr += e.getLocalizedMessage() + " : ";
        } else if (e.getMessage() != null) {
            exceptionStr += e.getMessage() + " : ";
        }
        // Line layout is timestamp, type label, action, details and exception text, separated by
        // spaces and ending in a newline.
        writeStringToLog(TimeUtils.currentISOTimestamp() + " " + getStringForLogType(type) + " " +
                action + " " + otherDetails + " " + exceptionStr + "\n", ctxt);
    }

    public static void logToFile(Context ctxt, LogType type, String action, String otherDetails) {
        long time = System.currentTimeMillis();
        writeStringToLog(TimeUtils.currentISOTimestamp() + " " + getStringForLogType(type) + " " +
                action + " " + otherDetails + "\n", ctxt);
    }

    private static void writeStringToLog(String str, Context ctxt) {
        if (TESTING) {
            File log = getLogFile(ctxt);
            if (log != null) {
                // The true flag opens the file in append mode, and try-with-resources closes the
                // writer even if write throws; an IOException is only printed, so logging never
                // fails the caller.
                try (FileWriter fw = new FileWriter(log, true)) {
                    fw.write(str);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File getLogFile(Context ctxt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);

        int logNumber = prefs.getInt(KEY_LOG_NUMBER, 0);

        // On first use 1 is persisted, so the first file is log1.txt.
        if (logNumber == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_LOG_NUMBER, 1);
            editor.commit();

            logNumber = 1;
        }

        File storageLocation = ctxt.getExternalFilesDir(null);
        File logFile = new File(storageLocation, "log" + logNumber + ".txt");

        try {
            // createNewFile returns false when the file already exists, and only then is its size
            // checked, so a freshly created file is never rotated. Since the check runs before
            // each write, a file can end somewhat above 102400 bytes.
            if (!logFile.createNewFile()) {
                if (logFile.length() > 102400) {
                    // Find the oldest logfile, and delete it
                    File[] list = storageLocation.listFiles();
                    int logCount = 0;
                    // Only names of the form log<digits>.txt are counted, so other files in the
                    // directory are ignored.
                    for (File f: list) {
                        // Only numbered logs count, so another file whose name holds "log" does
                        // not.
                        if (f.getName().matches("log\\d+\\.txt")) {
                            logCount ++;
                        }
                    }
                    // Example: with log1.txt to log10.txt present and log10.txt full, the count is
                    // 10, log1.txt is deleted and writing moves to log11.txt.
                    if (logCount >= 10) {
                        File filetoremove = null;
                        int currentLowest = Integer.MAX_VALUE;
                        for (File f: list) {
                            if (f.getName().matches("log\\d+\\.txt")) {
                                String fileStr = f.getName();
                                // Stripping "log" and ".txt" leaves just the digits, so
                                // "log12.txt" becomes "12"; the regex match above ensures
                                // Integer.valueOf receives a number.
                                fileStr = fileStr.replace("log", "");
                                fileStr = fileStr.replace(".txt", "");
                                int fileNumber = Integer.valueOf(fileStr);
                                if (fileNumber < currentLowest) {
                                    currentLowest = fileNumber;
                                    filetoremove = f;
                                }
                            }
                        }
                        if (filetoremove != null) {
                            filetoremove.delete();
                        }
                    }

                    // Find the next logfile to use
                    logNumber++;
                    // The new number is saved below, so later calls go straight to the new file
                    // without repeating this scan.
                    logFile = new File(storageLocation, "log" + logNumber + ".txt");
                    logFile.createNewFile();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(KEY_LOG_NUMBER, logNumber);
                    editor.commit();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure null is returned, and writeStringToLog then skips the write.
            logFile = null;
        }

        return logFile;
    }
}
