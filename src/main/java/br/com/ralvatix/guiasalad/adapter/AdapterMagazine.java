/*
 * Builds one grid cell per ModelRevista and wires its buttons. The cover comes from the item's
 * folder under the app's files directory. The action button's label comes from the item's
 * DOWNLOADING state or, failing that, from PreferenceDownload. A click on the action button either
 * asks InterfaceMain to download or opens the PDF in MuPDFActivity. The delete button removes the
 * PDF, clears its saved state and resets the cell to Download.
 */
package br.com.ralvatix.guiasalad.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralvatix.guiasalad.R;
import br.com.ralvatix.guiasalad.model.ModelRevista;
import br.com.ralvatix.guiasalad.model.ModelRevista.ButtonActionState;
import br.com.ralvatix.guiasalad.preference.PreferenceDownload;
import br.com.ralvatix.guiasalad.ui.InterfaceMain;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.util.List;

/**
 * Celula do grid: capa, titulo, botao de acao, botao de apagar e barra de progresso de cada revista.
 * Cada celula e criada de novo e entregue ao ModelRevista, para que um download em andamento
 * atualize sempre a celula visivel.
 */
public class AdapterMagazine extends ArrayAdapter<ModelRevista> {

	private Context mContext;
	private InterfaceMain mListener;
	/**
	 * One PreferenceDownload for the adapter; getView reads it on every bind and the delete
	 * handler writes it.
	 */
	private PreferenceDownload mDownloadPrefs;

	public AdapterMagazine(Context context, InterfaceMain listener, int resource, List<ModelRevista> items) {
		super(context, resource, items);
		mContext = context;
		mListener = listener;
		mDownloadPrefs = new PreferenceDownload(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelRevista item = getItem(position);
		// convertView is ignored, so every bind inflates a new view and the item's button and bar
		// references are replaced by this view's.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_revista, parent, false);
		// The folder is named by the magazine ID and holds both capa.png and the PDF. When the
		// cover is missing, decodeFile gives null and the ImageView shows nothing.
		final File dir = new File(mContext.getFilesDir(), item.getMagazineID());

		((ImageView) view.findViewById(R.id.revista_capa)).setImageBitmap(
				BitmapFactory.decodeFile(new File(dir, "capa.png").getAbsolutePath()));
		((TextView) view.findViewById(R.id.revista_titulo)).setText(item.getMagazineTitle());

		final Button actBtn = (Button) view.findViewById(R.id.revista_botao_acao);
		final Button delBtn = (Button) view.findViewById(R.id.revista_botao_apagar);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.revista_progresso);
		item.setActionButton(actBtn);
		item.setDeleteButton(delBtn);
		item.setProgressBar(bar);

		// DOWNLOADING is checked before the saved state, so a cell rebuilt mid-download keeps the
		// disabled button faded to alpha 45 of 255 and the current progress instead of offering
		// Read or Download.
		if (item.getButtonActionState() == ButtonActionState.DOWNLOADING) {
			actBtn.setText(R.string.reader_action_button_downloading);
			actBtn.getBackground().setAlpha(45);
			actBtn.setEnabled(false);
			bar.setProgress(item.getProgress().intValue());
			bar.setVisibility(View.VISIBLE);
		} else if (mDownloadPrefs.getDownloadState(item.getMagazineID())) {
			item.setButtonActionState(ButtonActionState.READ);
			actBtn.setText(R.string.reader_action_button_read);
			delBtn.setVisibility(View.VISIBLE);
		} else {
			item.setButtonActionState(ButtonActionState.DOWNLOAD);
			actBtn.setText(R.string.reader_action_button_download);
		}

		// The state is read at click time, not bind time, so a delete or finished download changes
		// what the same button does. In DOWNLOADING neither branch runs.
		actBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getButtonActionState() == ButtonActionState.DOWNLOAD) {
					mListener.baixarEdicao(item);
				} else if (item.getButtonActionState() == ButtonActionState.READ) {
					Intent intent = new Intent(mContext, MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.fromFile(new File(dir, item.getMagazineFileName())));
					mContext.startActivity(intent);
				}
			}
		});

		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved state is cleared and the cell reset to DOWNLOAD whatever delete
				// returns.
				new File(dir, item.getMagazineFileName()).delete();
				mDownloadPrefs.deleteDownloadState(item.getMagazineID());
				item.setButtonActionState(ButtonActionState.DOWNLOAD);
				actBtn.setText(R.string.reader_action_button_download);
				delBtn.setVisibility(View.GONE);
			}
		});

		return view;
	}
}
