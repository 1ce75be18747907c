/*
 * Downloads files in the background and tracks which ones are still in flight, keyed by local file
 * name. StartDownload records the name and starts an AsyncTask. The task streams the URI into a
 * file in the app cache directory, then moves it into a private app folder. When the task
 * completes, it unregisters the name through FinishDownload and then calls the listener, so
 * hasPendingDownloads reflects only tasks that have not yet reported back. A request for a name
 * that is already in flight is dropped.
 */
package com.calvotor.ptxpromo;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class PTXPDownloadManager 
{
	public static final String INCOMING_FOLDER = "grid_incoming";

	/**
	 * Names whose task has started but not yet reached onPostExecute; StartDownload's contains
	 * check keeps each name here at most once.
	 */
	private List<String> m_currentlyDownloading = new ArrayList<String>();

	public boolean hasPendingDownloads(){
		return m_currentlyDownloading.size() > 0;
	}

	public void Initialize()
	{
		PTXPromo.DebugLog("PTXPDownloadManager : Initialize");

		// The returned value is discarded; the call is made only for whatever effect it has inside
		// CustomHttpUrlConnection.
		CustomHttpUrlConnection.getUserAgent(PTXPromo.Config.Context);

		// getDir creates the private folder if it does not exist yet; the returned File is not
		// kept.
		PTXPromo.Config.Context.getDir(INCOMING_FOLDER, Context.MODE_PRIVATE);
	}

	public void StartDownload(String localFileName, String localDestinationName, String uri, boolean deleteDuplicateBeforeMoving, DownloadAsyncTask.DownloadAsyncTaskListener listener)
	{
		// A second request for the same name while the first is running is ignored, and its
		// listener is never called.
		if (!m_currentlyDownloading.contains(localFileName))
		{
			m_currentlyDownloading.add(localFileName);
			new DownloadAsyncTask(this, PTXPromo.Config.Context, localFileName, localDestinationName, uri, deleteDuplicateBeforeMoving, listener).execute();

		}
	}

	public void FinishDownload(String localFileName)
	{
		// Names that are not registered are a no-op, so calling this twice for one download does
		// no harm.
		if (m_currentlyDownloading.contains(localFileName))
			m_currentlyDownloading.remove(localFileName);
	}

	public static class DownloadAsyncTask extends AsyncTask<String, Void, Boolean>
	{
		public interface DownloadAsyncTaskListener{
			void onSuccess(String localFileName, String localDestinationName, String uri);
			void onFailure(String localFileName, String localDestinationName, String uri);
		}

		private final Context mContext;
		private final PTXPDownloadManager mDownloadManager;
		private final String mLocalFileName;
		private final String mLocalDestinationName;
		private final String mUri;
		private final boolean mDeleteDuplicateBeforeMoving;
		private final DownloadAsyncTaskListener mListener;

		public DownloadAsyncTask(@NonNull PTXPDownloadManager downloadManager, @NonNull Context context, String localFileName, String localDestinationName, String uri, boolean deleteDuplicateBeforeMoving, @NonNull DownloadAsyncTaskListener listener){
			mDownloadManager = downloadManager;
			// Keeps the application context rather than the one passed in, so a task that outlives
			// an Activity does not hold on to it.
			mContext = context.getApplicationContext();
			mLocalFileName = localFileName;
			mLocalDestinationName = localDestinationName;
			mUri = uri;
			mDeleteDuplicateBeforeMoving = deleteDuplicateBeforeMoving;
			mListener = listener;
		}

		@Override
		protected Boolean doInBackground(@NonNull String... params) {
			final File destinationFolder = mContext.getDir(mLocalDestinationName, Context.MODE_PRIVATE);
			final File tmpDirectory = mContext.getCacheDir();

			InputStream is = null;
			OutputStream os = null;
			try {
				File destinationFile = new File(destinationFolder, mLocalFileName);
				File tempFile = new File(tmpDirectory, mLocalFileName);
				// Canonical paths resolve "..", so a name such as "../x" that escapes either
				// folder fails here and the listener gets onFailure.
				if (!isInsideFolder(destinationFolder, destinationFile) || !isInsideFolder(tmpDirectory, tempFile))
					return false;

				HttpURLConnection urlConnection = CustomHttpUrlConnection.getHttpUrlConnection(mUri);
				is = new BufferedInputStream(urlConnection.getInputStream());

				tempFile.createNewFile();
				os = new FileOutputStream(tempFile);

				// Copies the whole response body into the temp file before its size is checked.
				Streams.copyContent(is, os);

				// A response this small is treated as a message from the server, not a real file
				if (tempFile.length() <= 1024) {
					PTXPromo.DebugLog(String.format("PTXPromoDownloadManager : Message from server: %s", PTXUtils.getAllText(tempFile)));
					return false;
				}

				// The streams are closed here so every byte is written before the file is moved;
				// the finally block covers the early returns and exceptions.
				Streams.closeStream(is);
				Streams.closeStream(os);

				// The old copy is removed only once the new file is complete and accepted, so a
				// failed download leaves it in place.
				if (mDeleteDuplicateBeforeMoving && destinationFile.exists())
					destinationFile.delete();

				Files.move(tempFile, destinationFile);
				return true;
			} catch (Exception e) {
				/* no-op */
			}finally {
				Streams.closeStream(is);
				Streams.closeStream(os);
			}

			// Reached after any exception, including network errors and the IOException the path
			// check can throw, so every error reaches the listener as onFailure.
			return false;
		}

		private static boolean isInsideFolder(File folder, File file) throws IOException {
			String basePath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The separator is appended so that a base of ".../app_grid" does not accept
			// ".../app_grid2/x", which merely shares the prefix.
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Unregisters before notifying, so a listener that checks hasPendingDownloads no
			// longer counts this task.
			mDownloadManager.FinishDownload(mLocalFileName);

			// Asset downloads pass a null listener, so only the bookkeeping above runs for them.
			if (mListener == null)
				return;

			// A null result is treated as a failure.
			if (result != null && result)
				mListener.onSuccess(mLocalFileName, mLocalDestinationName, mUri);
			else
				mListener.onFailure(mLocalFileName, mLocalDestinationName, mUri);
		}
	}
}
