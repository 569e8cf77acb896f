/*
 * Starts an AsyncTask on the shared THREAD_POOL_EXECUTOR instead of execute's default serial
 * executor, passing the params through unchanged.
 */
package br.com.ralvatix.guiasalad.task;

import android.os.AsyncTask;

/**
 * Executa as tarefas no pool de threads, para que os downloads andem lado a lado.
 */
public class TaskAsyncTools {

	@SafeVarargs
	public static <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
