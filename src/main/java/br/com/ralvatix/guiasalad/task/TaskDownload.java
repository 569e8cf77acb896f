/*
 * Downloads one magazine file over HTTP into the app's private files directory, driving that
 * magazine's action button, delete button and progress bar from the AsyncTask callbacks.
 * onPreExecute disables the action button, shows the bar and increments the shared task counter.
 * doInBackground streams the file and publishes percentages that onProgressUpdate copies to the
 * model and the bar. onPostExecute decrements the counter and uses mFalhou to restore the download
 * button, or else switch to read mode, show the delete button, persist the download and notify
 * when no activity is visible.
 */
package br.com.ralvatix.guiasalad.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.ralvatix.guiasalad.MyApplication;
import br.com.ralvatix.guiasalad.R;
import br.com.ralvatix.guiasalad.model.ModelRevista;
import br.com.ralvatix.guiasalad.model.ModelRevista.ButtonActionState;
import br.com.ralvatix.guiasalad.model.ModelRevista.DownloadState;
import br.com.ralvatix.guiasalad.model.ModelRevista.ProgressBarState;
import br.com.ralvatix.guiasalad.preference.PreferenceDownload;
import br.com.ralvatix.guiasalad.util.UtilCountTotalTasks;
import br.com.ralvatix.guiasalad.util.UtilLog;
import br.com.ralvatix.guiasalad.util.UtilNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskDownload extends AsyncTask<Void, Integer, Void> {

	Context mContext;
	ModelRevista item;

	String localdownload = "";
	private PreferenceDownload mDownloadPrefs;
	private boolean mFalhou = false;

	public TaskDownload(Context ctx, ModelRevista magazine) {
		mContext = ctx;
		item = magazine;
		localdownload = mContext.getFilesDir().getAbsolutePath() + File.separator + item.getMagazineID() + File.separator + item.getMagazineFileName();
		mDownloadPrefs = new PreferenceDownload(mContext);
	}

	@Override
	protected void onProgressUpdate(Integer... progresso) {
		// The percentage is kept on the model as well, so it is stored even when no bar is
		// attached; the bar is redrawn only when present.
		item.setProgress(progresso[0]);
		ProgressBar bar = item.getProgressBar();
		if (bar != null) {
			bar.setProgress(item.getProgress().intValue());
			bar.invalidate();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		item.setDownloadState(DownloadState.DOWNLOADING);
		try {
			// The canonical path resolves any ".." or extra separators in the id or file name, so
			// a path that escapes the files directory fails here and is handled like any other
			// download failure.
			if (!isInsideFilesDir(new File(localdownload))) {
				throw new IOException("Download path outside files directory: " + localdownload);
			}
			URL url = new URL(item.getMagazineUrlFile());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.connect();
			// This is -1 when the server sends no length; progress is then never published, and
			// the completeness check below is skipped.
			int lengthOfFile = connection.getContentLength();
			FileOutputStream output = new FileOutputStream(localdownload);
			InputStream input = connection.getInputStream();
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) > 0) {
				total += count;
				if (lengthOfFile > 0)
					publishProgress((int) ((total * 100) / lengthOfFile));
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			// With a known length, any mismatch counts as a failure: 1000 of 2048 bytes received
			// throws here.
			if (lengthOfFile >= 0 && total != lengthOfFile) {
				throw new IOException("Download incompleto: " + total + " de " + lengthOfFile + " bytes");
			}
		} catch (Exception e) {
			// um download que falha nao e marcado como baixado
			UtilLog.LOGE("TaskDownload", "Erro no download: " + e);
			// Every failure ends here, including the path check and the length check;
			// onPostExecute reads this flag on the UI thread.
			mFalhou = true;
		}
		// The state is set to COMPLETE whatever happened; onPostExecute replaces it with
		// NOT_STARTED when mFalhou is set.
		item.setDownloadState(DownloadState.COMPLETE);
		return null;
	}

	private boolean isInsideFilesDir(File target) throws IOException {
		// The trailing separator stops a sibling directory whose name merely starts with the same
		// text from passing the prefix test.
		String base = mContext.getFilesDir().getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	@Override
	protected void onPostExecute(Void result) {
		item.setProgress(0);
		ProgressBar bar = item.getProgressBar();
		if (bar != null) {
			bar.setProgress(item.getProgress().intValue());
			bar.invalidate();
		}
		item.setDownloadState(mFalhou ? DownloadState.NOT_STARTED : DownloadState.COMPLETE);
		item.setProgressBarState(ProgressBarState.INVISIBLE);
		item.setButtonActionState(mFalhou ? ButtonActionState.DOWNLOAD : ButtonActionState.READ);
		UtilCountTotalTasks totalTasks = new UtilCountTotalTasks();
		// This balances addTotalTasks from onPreExecute, on both the success and failure paths.
		totalTasks.subTotalTasks();
		Button actBtn = item.getActionButton();
		actBtn.setText(mFalhou ? R.string.reader_action_button_download : R.string.reader_action_button_read);
		actBtn.getBackground().setAlpha(255);
		actBtn.setEnabled(true);
		item.getProgressBar().setVisibility(View.INVISIBLE);
		// On failure the delete button and the stored preference are left untouched, so the
		// magazine stays not downloaded.
		if (mFalhou) {
			return;
		}
		Button delBtn = item.getDeleteButton();
		delBtn.setVisibility(View.VISIBLE);
		delBtn.setEnabled(true);
		// The flag is keyed by magazine id and written only after a complete, length-verified
		// download.
		mDownloadPrefs.setDownloadState(item.getMagazineID(), true);
		if (!MyApplication.isActivityVisible()) {
			UtilNotification notify = new UtilNotification(mContext);
			notify.createNotification();
		}
	}

	@Override
	protected void onPreExecute() {
		item.setProgress(0);
		item.setDownloadState(DownloadState.DOWNLOADING);
		item.setProgressBarState(ProgressBarState.VISIBLE);
		item.setButtonActionState(ButtonActionState.DOWNLOADING);
		UtilCountTotalTasks totalTasks = new UtilCountTotalTasks();
		totalTasks.addTotalTasks();
		Button actBtn = item.getActionButton();
		actBtn.setText(R.string.reader_action_button_downloading);
		// An alpha of 45 dims the disabled button; onPostExecute restores it to 255.
		actBtn.getBackground().setAlpha(45);
		actBtn.setEnabled(false);
		ProgressBar pBar = item.getProgressBar();
		pBar.setVisibility(View.VISIBLE);
	}

}
