package com.ixvetor.nba2k14android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DumpManager {

    /**
     * Paths found by the last scan. The first one is the dump that gets parsed, and every entry is
     * deleted afterwards.
     */
    private List<String> lstFile = new ArrayList<String>();
    private Activity mActivity;

    private static final String mSymbolPath = "crashreport/symbols";
    private static final String mRootDir = "/sdcard/NBA2K14/";
    private static DumpManager mInstance = null;
    private static final String MESSAGE_CRASHREPORT_TITLE = "NBA2K14";
    private static final String MESSAGE_CRASHREPORT_MSG = "Do you Want to upload Crash Information";
    private static final String MESSAGE_CRASHREPORT_OK = "OK";
    private static final String MESSAGE_CRASHREPORT_CANCEL = "Cancel";

    private static final String mThrowName = "JniCrash";
    public Map<String, String> FlurryParams = new HashMap<String, String>();
    /**
     * Has no real throw site; FlurryLogEvent replaces its stack trace with the stored frames
     * before reporting it.
     */
    public Throwable JniCrash = new NativeCrashException(mThrowName);
    private List<StackTraceElement> mStackTrace = new ArrayList<StackTraceElement>();

    private String mFlurryKey = null;
    /**
     * Set when a session starts and cleared by EndFlurry, so StartFlurry opens at most one session
     * at a time.
     */
    private boolean mIsFlurryOn = false;

    private native boolean parseStackBacktrace(String dumpfile, String symbolpath);

    private native void notifyProcessed();

    private class ProcessDumpFileTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            Log.d("NBADump", "start ProcessDumpFileTask");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Thread.currentThread().setName("ProcessDumpFileTask");
            boolean res = false;
            // With fewer than two parameters, res stays false and native code is not called.
            if (params.length >= 2) {
                String dumpFilePath = params[0];
                String symbolPath = params[1];
                try {
                    // Any exception from the native parser is logged and leaves res false.
                    res = parseStackBacktrace(dumpFilePath, symbolPath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("NBADump", "end ProcessDumpFileTask");
            // Runs on the UI thread whether or not parsing succeeded. It reports the stored
            // frames, deletes every listed dump, then notifies native code.
            FlurryLogEvent();
            DeleteDumpFile();
            notifyProcessed();

        }

    }

    private class CheckDumpTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            return CheckDumpFileisExist();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                WarningDialog();
            } else {
                notifyProcessed();
            }
        }

    }

    public static DumpManager instance() {
        if (mInstance == null) {
            mInstance = new DumpManager();
        }
        return mInstance;
    }

    public void Init(Activity act, boolean isDumpCheck, String flurryKey) {
        mActivity = act;
        mFlurryKey = flurryKey;
        // The session starts before the scan so a later report can use it. With a null key,
        // StartFlurry does nothing.
        StartFlurry();
        if (isDumpCheck) {
            new CheckDumpTask().execute();
        } else {
            notifyProcessed();
        }

    }

    private byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }

    private synchronized boolean CheckDumpFileisExist() {
        String Path = "/sdcard/NBA2K14/dump";
        String Extension = "dmp";
        File dir = new File(Path);
        // A missing directory is created, and the loop below also copes with listFiles returning
        // null.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                // Compares the last three characters of the path with the extension, so a file
                // named crash.dmp is added.
                if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension))
                    lstFile.add(f.getPath());
            }
        }

        // Matches are appended without clearing the list first; DeleteDumpFile is what empties it.
        return lstFile.size() > 0;
    }

    private void WarningDialog() {
        // Only the first dump found is parsed. mSymbolPath is relative and is passed to native
        // code unchanged.
        new ProcessDumpFileTask().execute(lstFile.get(0), mSymbolPath);

    }

    public String GetDumpFilePath() {
        return lstFile.size() == 0 ? null : lstFile.get(0);
    }

    public static String GetRootDir() {
        return mRootDir;
    }

    public void DeleteDumpFile() {
        for (int i = 0; i < lstFile.size(); i++) {
            File file = new File(lstFile.get(i));
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        }
        lstFile.clear();
    }

    public void AddFlurryParams(String[] className, String[] FunctionName, String[] FileName, String[] line) {
        mStackTrace.clear();
        // The loop runs to the length of className, so the other three arrays must be at least
        // that long.
        int len = className.length;
        for (int i = 0; i < len; i++) {
            int linenum;
            // An empty line string becomes line number 0. Any other value must parse as an
            // integer, or parseInt throws.
            if (line[i].equalsIgnoreCase("")) {
                linenum = 0;
            } else {
                linenum = Integer.parseInt(line[i]);
            }
            mStackTrace.add(new StackTraceElement(className[i], FunctionName[i], FileName[i], linenum));
        }
    }

    public void FlurryLogEvent() {

        if (!mIsFlurryOn) {
            StartFlurry();
        }
        // Nothing is reported when no frames were stored or no session could start, for example
        // with a null key.
        if (mStackTrace.size() == 0 || !mIsFlurryOn) {
            return;
        }
        StackTraceElement[] trace = mStackTrace.toArray(new StackTraceElement[mStackTrace.size()]);
        for (int i = 0; i < trace.length; i++) {
            Log.e("NBADump", trace[i].toString());
        }
        JniCrash.setStackTrace(trace);
        FlurryAgent.onError(mThrowName, "Crash", JniCrash);
    }

    public void StartFlurry() {
        if (mFlurryKey != null && !mIsFlurryOn) {
            FlurryAgent.onStartSession(mActivity, mFlurryKey);
            mIsFlurryOn = true;
        }
    }

    public void EndFlurry() {
        if (mFlurryKey != null) {
            FlurryAgent.onEndSession(mActivity);
        }
        // The flag is cleared even when no key was set, so a later StartFlurry can open a new
        // session.
        mIsFlurryOn = false;
    }

    class NativeCrashException extends Exception {
        public NativeCrashException(String throwname) {
            super(throwname);
        }
    }

}
