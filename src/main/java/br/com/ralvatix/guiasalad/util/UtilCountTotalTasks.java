/*
 * Keeps one task counter in a static field, so every instance raises, lowers and reads the same
 * value.
 */
package br.com.ralvatix.guiasalad.util;

/**
 * Contador global de tarefas em andamento
 */
public class UtilCountTotalTasks {

    private static Integer mTotalTasks = 0;

    public void addTotalTasks() {
        mTotalTasks++;
    }

    public void subTotalTasks() {
        // Decrements stop at zero: an extra call at 0 leaves the count at 0.
        if (mTotalTasks > 0) {
            mTotalTasks--;
        }
    }

    public Integer getTotalTasks() {
        return mTotalTasks;
    }

}
