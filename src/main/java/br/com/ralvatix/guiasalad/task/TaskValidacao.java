/*
 * Posts the reader's email and name, with the vehicle and the edition's authentication id, as a
 * form to a credential-validation endpoint, and starts the magazine download when the reply code
 * is 100. onPreExecute shows a modal progress dialog and builds the client and request.
 * doInBackground checks connectivity, posts, and pulls the "retorno" field of the JSON reply into
 * a code string. onPostExecute closes the dialog and maps that code either to an alert through the
 * InterfaceMain listener or to a new TaskDownload. The locally set codes 400# and 401# share the
 * same switch as the server codes.
 */
package br.com.ralvatix.guiasalad.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.ralvatix.guiasalad.R;
import br.com.ralvatix.guiasalad.config.Config;
import br.com.ralvatix.guiasalad.model.ModelRevista;
import br.com.ralvatix.guiasalad.preference.PreferenceUsuario;
import br.com.ralvatix.guiasalad.ui.InterfaceMain;
import br.com.ralvatix.guiasalad.util.UtilLog;
import br.com.ralvatix.guiasalad.util.UtilNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskValidacao extends AsyncTask<Void, Void, String>
{
	private static final String TAG = TaskValidacao.class.getSimpleName();

	private Context mContext;
	private ModelRevista mModelRevista;
	private HttpClient client;
	private HttpPost post;
	private String mResposta;
	private String mEmail;
	private String mNome;
	private ProgressDialog progresso;
	private InterfaceMain listener;
	PreferenceUsuario mUsuarioPrefs;

	public TaskValidacao(Context ctx, InterfaceMain listener, ModelRevista item, String email, String nome)
	{
		mContext = ctx;
		mEmail = email;
		mNome = nome;
		mModelRevista = item;
		this.listener = listener;
		mUsuarioPrefs = new PreferenceUsuario(mContext);
		UtilLog.LOGD(TAG, "email = " + email);
		UtilLog.LOGD(TAG, "nome = " + nome);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mostraProgresso();
		// The client and request are created here, so doInBackground relies on onPreExecute having
		// run first.
		client = new DefaultHttpClient();
		post = new HttpPost("https://revistas.example/app/credencial/validar");
	}

	@Override
	protected String doInBackground(Void... params)
	{
		// The empty default remains when the request or JSON parsing fails, and onPostExecute then
		// reports it as an unexpected reply.
		mResposta = "";
		if (UtilNetwork.isAvailable(mContext))
		{
			// The server reachability check runs only once a network is available; each negative
			// result gets its own local code.
			if (UtilNetwork.isServerAvailable())
			{
				try
				{
					List<NameValuePair> values = new ArrayList<NameValuePair>();
					UtilLog.LOGD(TAG, "Envia POST");
					UtilLog.LOGD(TAG, "Veiculo: " + Config.POST_VEICULO);
					UtilLog.LOGD(TAG, "Edicao : " + mModelRevista.getMagazineAuthenticateId());
					UtilLog.LOGD(TAG, "Email  : " + mEmail);
					UtilLog.LOGD(TAG, "Nome   : " + mNome);
					values.add(new BasicNameValuePair("veiculo", Config.POST_VEICULO));
					values.add(new BasicNameValuePair("edicao", mModelRevista.getMagazineAuthenticateId()));
					values.add(new BasicNameValuePair("email", mEmail));
					values.add(new BasicNameValuePair("nome", mNome));
					post.setEntity(new UrlEncodedFormEntity(values));
					HttpResponse resp = client.execute(post);
					String resposta_json = EntityUtils.toString(resp.getEntity());
					UtilLog.LOGD(TAG, "Resposta POST: " + resposta_json);
					try
					{
						JSONObject obj = new JSONObject(resposta_json);
						// optString returns an empty string when "retorno" is missing, which falls
						// through to the unexpected-reply alert.
						mResposta = obj.optString("retorno");
						UtilLog.LOGD(TAG, "RETORNO = " + mResposta);
					}
					catch (JSONException e)
					{
						UtilLog.LOGE(TAG, "JSONException: " +  e);
					}
				}
				catch (ClientProtocolException e)
				{
					UtilLog.LOGE(TAG, "ClientProtocolException: " +  e);
				}
				catch (IOException e)
				{
					UtilLog.LOGE(TAG, "IOException: " +  e);
				}
			}
			else
			{
				// This local code makes onPostExecute show the server-unavailable alert.
				mResposta = "401#";
			}
		}
		else
		{
			// This local code makes onPostExecute show the check-your-internet alert.
			mResposta = "400#";
		}
		// The connection manager is shut down on every path, including the error ones, because
		// each task uses its own client once.
		client.getConnectionManager().shutdown();
		return mResposta;
	}

	@Override
	protected void onPostExecute(String resposta)
	{
		fecharProgress();
		// Codes are compared as exact strings, so any reply other than these five, including an
		// empty one, reaches the final else.
		if (resposta.equals("400#"))
		{
			UtilLog.LOGD(TAG, mContext.getString(R.string.erro_verifique_internet));
			listener.alerta(mContext.getString(R.string.erro_verifique_internet));
		}
		else if (resposta.equals("401#"))
		{
			UtilLog.LOGD(TAG, mContext.getString(R.string.erro_servidor_indisponivel));
			listener.alerta(mContext.getString(R.string.erro_servidor_indisponivel));
		}
		else if (resposta.equals("100"))
		{
			// CREDENCIAL VALIDADA (iniciar download)
			UtilLog.LOGD(TAG, mContext.getString(R.string.apcd_100));
			// Email and name are saved only after a 100 reply, so credentials that are not
			// accepted are never stored.
			mUsuarioPrefs.setEmail(mEmail);
			mUsuarioPrefs.setNome(mNome);
			// The download runs as a separate task after the dialog has already been closed.
			TaskAsyncTools.execute(new TaskDownload(mContext, mModelRevista));
		}
		else if (resposta.equals("101"))
		{
			UtilLog.LOGD(TAG, mContext.getString(R.string.apcd_101));
			listener.alerta(mContext.getString(R.string.apcd_101));
		}
		else if (resposta.equals("102"))
		{
			UtilLog.LOGD(TAG, mContext.getString(R.string.apcd_102));
			listener.alerta(mContext.getString(R.string.apcd_102));
		}
		else
		{
			// RETORNO INESPERADO (informar)
			UtilLog.LOGD(TAG, mContext.getString(R.string.erro_inesperado));
			listener.alerta(mContext.getString(R.string.erro_inesperado));
		}
	}

	private void mostraProgresso()
	{
		try
		{
			// Any Throwable from showing the dialog is logged and leaves progresso null, which
			// fecharProgress then skips.
			progresso = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.credencial_validando));
		}
		catch (Throwable e)
		{
			UtilLog.LOGE(TAG, e.getMessage(), e);
		}
	}

	private void fecharProgress()
	{
		try
		{
			// progresso is null when mostraProgresso could not show the dialog.
			if (progresso != null)
			{
				progresso.dismiss();
			}
		}
		catch (final Throwable e)
		{
			UtilLog.LOGE(TAG, e.getMessage(), e);
		}
	}
}
