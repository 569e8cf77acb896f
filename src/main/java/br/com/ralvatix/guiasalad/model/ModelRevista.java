/*
 * Holds one magazine's metadata strings, as ParsePlist fills them, together with its download
 * status, progress percentage and the progress bar and buttons that show that status. There is no
 * logic beyond getters and setters: callers decide when the states change and keep them consistent
 * with one another. The download, progress-bar and button states are separate fields that can be
 * set independently, so nothing here stops, for example, DOWNLOADING being paired with an
 * INVISIBLE bar. The state and widget fields are volatile, so a value written on one thread is
 * seen by reads on other threads.
 */
package br.com.ralvatix.guiasalad.model;

import android.widget.Button;
import android.widget.ProgressBar;

// Model que representa uma revista, juntamente com os metadados associados
public class ModelRevista {
    private String magazineMonth;
    private String magazineYear;
    private String magazineID;
    private String magazineTitle;
    private String magazineEdition;
    private String magazineUrlCover;
    private String magazineUrlFile;
    private String magazineFileName;
    /**
     * When filled by ParsePlist, this is true only if the "Authenticate" value is the exact string
     * "true"; any other text, or a missing key, gives false.
     */
    private boolean magazineAuthenticate;
    private String magazineAuthenticateId;

    // Enumeradores para definir o estado do download, da progressBar e do botao
    public enum DownloadState {NOT_STARTED, DOWNLOADING, COMPLETE};
    public enum ProgressBarState {INVISIBLE, VISIBLE};
    public enum ButtonActionState {DOWNLOAD, DOWNLOADING, READ};

    // Enumeradores para definir o estado atual do download, da progressBar e do botao.
    private volatile DownloadState mDownloadState = DownloadState.NOT_STARTED;
    private volatile ProgressBarState mProgressState = ProgressBarState.INVISIBLE;
    private volatile ButtonActionState mBtnActionState = ButtonActionState.DOWNLOAD;

    // Percentual do download
    private volatile Integer mProgress = 0;

    // Cada ModelRevista tem seus proprios componentes graficos de progressBar e 2 botoes.
    private volatile ProgressBar mProgressBar = null;
    private volatile Button mDeleteButton = null;
    private volatile Button mActionButton = null;

    // Methods getters e setters
    public String getMagazineID()
    {
        return magazineID;
    }
    public void setMagazineID(String value)
    {
        magazineID = value;
    }
    public String getMagazineTitle()
    {
        return magazineTitle;
    }
    public void setMagazineTitle(String value)
    {
        magazineTitle = value;
    }
    public String getMagazineMonth()
    {
        return magazineMonth;
    }
    public void setMagazineMonth(String value)
    {
        magazineMonth = value;
    }
    public String getMagazineYear()
    {
        return magazineYear;
    }
    public void setMagazineYear(String value)
    {
        magazineYear = value;
    }
    public String getMagazineEdition()
    {
        return magazineEdition;
    }
    public void setMagazineEdition(String value)
    {
        magazineEdition = value;
    }
    public String getMagazineUrlCover()
    {
        return magazineUrlCover;
    }
    public void setMagazineUrlCover(String value)
    {
        magazineUrlCover = value;
    }
    public String getMagazineUrlFile()
    {
        return magazineUrlFile;
    }
    public void setMagazineUrlFile(String value)
    {
        magazineUrlFile = value;
    }
    public String getMagazineFileName()
    {
        return magazineFileName;
    }
    public void setMagazineFileName(String value)
    {
        magazineFileName = value;
    }
    /**
     * Returns false for a model whose setter was never called, because a boolean field defaults to
     * false.
     */
    public boolean isMagazineAuthenticate()
    {
        return magazineAuthenticate;
    }
    public void setMagazineAuthenticate(boolean value)
    {
        magazineAuthenticate = value;
    }
    public String getMagazineAuthenticateId()
    {
        return magazineAuthenticateId;
    }
    public void setMagazineAuthenticateId(String value)
    {
        magazineAuthenticateId = value;
    }
    public Button getDeleteButton()
    {
        return mDeleteButton;
    }
    public void setDeleteButton(Button value)
    {
        mDeleteButton = value;
    }
    public Button getActionButton()
    {
        return mActionButton;
    }
    public void setActionButton(Button value)
    {
        mActionButton = value;
    }
    public ProgressBar getProgressBar()
    {
        return mProgressBar;
    }
    public void setProgressBar(ProgressBar value)
    {
        mProgressBar = value;
    }
    /**
     * Any state may follow any other: these setters do no transition checks, so going from
     * COMPLETE back to NOT_STARTED is accepted.
     */
    public void setDownloadState(DownloadState state) { mDownloadState = state; }
    public DownloadState getDownloadState() { return mDownloadState; }
    public void setProgressBarState(ProgressBarState state) { mProgressState = state; }
    public ProgressBarState getProgressBarState() { return mProgressState; }
    public void setButtonActionState(ButtonActionState state) { mBtnActionState = state; }
    public ButtonActionState getButtonActionState() { return mBtnActionState; }
    public Integer getProgress() { return mProgress; }
    public void setProgress(Integer value) { mProgress = value; }
}
