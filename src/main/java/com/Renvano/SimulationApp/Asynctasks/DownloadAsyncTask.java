/*
 * Downloads a URL to a file path on a background thread, writing into a temporary file with a
 * ".simulation" suffix and renaming it to the final path once its length equals the server's
 * content length. An interrupted download leaves the temporary file, and the next run resumes it
 * with an HTTP Range request. Progress goes to the DownloadManager as a starting byte count
 * followed by the size of each chunk read. After the work, the manager is told the download
 * finished or failed, based only on whether the final file exists.
 */
package com.Renvano.SimulationApp.Asynctasks;

import android.os.AsyncTask;

import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.DownloadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {
	
	public final static String TEMP_EXTENSION_MARKER = ".simulation";

	/**
	 * Full length reported by the first connection; getContentLength gives -1 when unknown, so the
	 * length check never passes and no rename happens.
	 */
	private long mFileLength = 0;
	/**
	 * Bytes already in the temporary file; reset to 0 when the server does not answer with a
	 * partial response.
	 */
	private long preExistCapacity = 0;
	
	private DownloadManager mDownloadManager = null;
	
	private String mUrl = "";
	private String mFilePath = "";
	
    public DownloadAsyncTask(DownloadManager manager, String downloadUrl, String savePath) {
    	mUrl = downloadUrl;
    	mFilePath = savePath;
    	mDownloadManager = manager;
	}

    @Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
    
    /* Execute Thread */
	@Override
	protected String doInBackground(String... sUrl) {
		try {
			File desFile = new File(mFilePath);
        	// An existing final file is reported as one progress value equal to its size, with no
        	// network access.
        	if (desFile.exists()) {
        		publishProgress((int)(getCurrentCapacity(mFilePath) * 1.0));
        		return "";
        	}
     
        	URL url = new URL(mUrl);
        	// Resume from whatever was already written to the temporary file
        	preExistCapacity = getCurrentCapacity(mFilePath + TEMP_EXTENSION_MARKER);
        	// This first connection is used only to read the full content length.
        	HttpURLConnection mConnection = (HttpURLConnection) url.openConnection();
        	mConnection.connect();
	        
	        mFileLength = mConnection.getContentLength();
	        
        	// The temporary file already holds the whole file, for example 5000 of 5000 bytes, so
        	// it is renamed without downloading again.
        	if (mFileLength == preExistCapacity) {
        		publishProgress((int)(preExistCapacity * 1.0));
        		mConnection.disconnect();
        		renameFile();
        		return "";
        	}
        	mConnection.disconnect();
		        
        	HttpURLConnection mConnection2 = (HttpURLConnection) url.openConnection();
	        // Asks only for the missing bytes. With 3000 bytes on disk this sends "bytes=3000-",
	        // and the temp file is opened in append mode to match. A server that ignores Range
	        // answers with the whole file, which then replaces the temp file from its start.
	        mConnection2.setRequestProperty("Range", "bytes=" + preExistCapacity + "-");
	        mConnection2.connect();
	        // Any code other than 206 resets the offset so the output stream below opens in
	        // overwrite mode.
	        if (mConnection2.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
	        	preExistCapacity = 0;
	        }
	
	        mConnection2.getInputStream();
	        InputStream input1 = new BufferedInputStream(mConnection2.getInputStream(), 4096);
	        
	        File file = new File(mFilePath);
        	// The temporary file lives in the same directory as the final file, so creating the
        	// parent directory serves both.
        	if (!file.exists()) {
        		File parent = file.getParentFile();
        		if (!parent.exists()) {
        			parent.mkdirs();
    			}
        	}
        
        	OutputStream output = new FileOutputStream(mFilePath + TEMP_EXTENSION_MARKER, preExistCapacity > 0);
		      
		    byte data[] = new byte[8 * 1024];
            // Published once as the starting total; after that each read publishes only its chunk
            // size, for example 3000 and then 8192 for each full buffer.
            int capacity = (int) (preExistCapacity * 1.0);
	        int count = 0;
	        
            publishProgress(capacity);
            
            while ((count = input1.read(data)) != -1) {
                output.write(data, 0, count);
		        
		        publishProgress(count);
	        }
	
	        output.flush();
	        output.close();
	        input1.close();
	        
	        // A shorter temporary file, such as one from a cut-off stream, is kept for a later
	        // resume.
	        long capacity2 = getCurrentCapacity(mFilePath + TEMP_EXTENSION_MARKER);
	        if (capacity2 == mFileLength) {
	        	renameFile();
	        }
		  
		} catch (Exception e) {
			// Failures are only logged; onPostExecute still judges the outcome by whether the
			// final file exists.
			DLog.e("Error: ", e.getMessage());
		}
         
		return null;
	}
 
	@Override
	protected void onProgressUpdate(Integer... progress) {
		mDownloadManager.updateProgress(progress[0]);
	}
	
    @Override
    protected void onPostExecute(String result) {
    	File desFile = new File(mFilePath);
    	if (desFile.exists()) {
    		mDownloadManager.finishDownloadItem(desFile.length());
    	} else {
    		mDownloadManager.downloadFail();
    	}
	}

    private long getCurrentCapacity(String path) {
    	File file = new File(path);
    	if (file.exists()) {
    		return file.length();
    	}
    	return 0;
    }
    
    /**
     * The result of renameTo is not checked; if the rename fails, onPostExecute finds no final
     * file and reports a failure.
     */
    private void renameFile() {
    	File originalFile = new File(mFilePath + TEMP_EXTENSION_MARKER);
		File newfile = new File(mFilePath);
		if (originalFile.exists()) {
			originalFile.renameTo(newfile);
		} 
    }
}
