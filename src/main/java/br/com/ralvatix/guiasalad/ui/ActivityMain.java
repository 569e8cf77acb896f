/*
 * Shows the magazine catalogue in a grid. On creation or refresh, DownloadFileAsync fetches the
 * catalogue plist from the server and saves it as store.plist in internal storage. It then always
 * chains into ParserPlist, which parses that file, downloads missing covers and binds the list to
 * the grid, so the loading dialog opened by the first task is closed by the second. The parsed
 * list in the plist field is shared state: ParserPlist fills it, and the two cleanup methods read
 * it, so they may run only after a successful parse. Grid items call back through InterfaceMain to
 * start a download, passing first through a validation or confirmation dialog.
 */
package br.com.ralvatix.guiasalad.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import br.com.ralvatix.guiasalad.MyApplication;
import br.com.ralvatix.guiasalad.R;
import br.com.ralvatix.guiasalad.adapter.AdapterMagazine;
import br.com.ralvatix.guiasalad.dialog.DialogAlertFragment;
import br.com.ralvatix.guiasalad.dialog.DialogLoading;
import br.com.ralvatix.guiasalad.dialog.DialogQuestionFragment;
import br.com.ralvatix.guiasalad.dialog.DialogValidationFragment;
import br.com.ralvatix.guiasalad.gcm.Gcm;
import br.com.ralvatix.guiasalad.model.ModelRevista;
import br.com.ralvatix.guiasalad.parse.ParsePlist;
import br.com.ralvatix.guiasalad.preference.PreferenceDownload;
import br.com.ralvatix.guiasalad.preference.PreferenceUsuario;
import br.com.ralvatix.guiasalad.task.TaskAsyncTools;
import br.com.ralvatix.guiasalad.task.TaskDownload;
import br.com.ralvatix.guiasalad.task.TaskValidacao;
import br.com.ralvatix.guiasalad.util.FlushedInputStream;
import br.com.ralvatix.guiasalad.util.UtilCountTotalTasks;
import br.com.ralvatix.guiasalad.util.UtilDialog;
import br.com.ralvatix.guiasalad.util.UtilLog;
import br.com.ralvatix.guiasalad.util.UtilNetwork;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class ActivityMain extends ActionBarActivity implements InterfaceMain, DialogQuestionFragment.DialogQuestionFragmentListener, DialogAlertFragment.DialogAlertFragmentListener, DialogValidationFragment.OnValidationDialogListener {
	
	/**
	 * Used as the listener id for every dialog opened here; none of the callbacks branch on the id
	 * they get back.
	 */
	private final static int DIALOG_NORMAL = 11;
	private static final String TAG = "ActivityMain";
	
	private GridView gridView;
	/**
	 * Edition picked in baixarEdicao, kept because the dialog callbacks receive only a listener id
	 * and need to know which edition to validate or download.
	 */
	private ModelRevista mModelRevista;
	/**
	 * Assigned only in ParserPlist.doInBackground, and stays null until a non-empty store.plist
	 * has been parsed; the cleanup methods and the grid adapter read it.
	 */
	private List<ModelRevista> plist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		gridView = (GridView)findViewById(R.id.gridview);
		DownloadFileAsync download = new DownloadFileAsync(ActivityMain.this);
		// Runs the fetch-then-parse chain; because the parse reads the saved file, the grid can
		// still be filled from an earlier store.plist when the fetch fails.
		download.execute("http://revistas.example/app/arquivo/plist/12233731409106757126");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_magazine, menu);
		
		return true;
	}	
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// A refresh starts a new fetch only when the network is up and no downloads are counted as
		// running; otherwise the user gets an alert or a toast.
		if( item.getItemId() == R.action_activity_magazine.btn_refresh ) {
			
			if( !UtilNetwork.isAvailable(this)) {
				
				UtilDialog.alerta(getSupportFragmentManager(), DIALOG_NORMAL, getString(R.string.comum_atencao), getString(R.string.erro_verifique_internet));
				
			} else {
				
				UtilCountTotalTasks counttask = new UtilCountTotalTasks();
				int totaltask = counttask.getTotalTasks();
				
				if( totaltask > 0 ) {
					String msg;
					// Exactly one running download gets the singular message; two or more get the
					// plural one.
					if( totaltask == 1 )
						msg = getString(R.string.erro_aguarde_download);
					else
						msg = getString(R.string.erro_aguarde_downloads);
					
					Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					DownloadFileAsync download = new DownloadFileAsync(ActivityMain.this);
					download.execute("http://revistas.example/app/arquivo/plist/12233731409106757126");
					
				}
				
			}
			
		} 
		
		// Every item, including refresh, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
		// Rebuilds the options menu each time the activity returns to the foreground.
		supportInvalidateOptionsMenu();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MyApplication.activityPaused();
	}
	
	@Override
	public void onBackPressed () {
		
		UtilCountTotalTasks counttask = new UtilCountTotalTasks();
		int totaltask = counttask.getTotalTasks();
		
		// While downloads are counted as running, Back sends the user to the home screen instead
		// of finishing, so this activity is not destroyed.
		if( totaltask > 0 ) {
			/**
			 * Minimiza caso tenha download em andamento
			 */
		    Intent setIntent = new Intent(Intent.ACTION_MAIN);
		    setIntent.addCategory(Intent.CATEGORY_HOME);
		    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(setIntent); 
		    
		} else {
			
			/**
			 * Finaliza a activity
			 */
		    finish();
		}
	    
	}
	
	/**
	 * Decodes the response through FlushedInputStream, writes the bitmap as a PNG to local and
	 * returns it. Any failure while connecting or reading is logged and gives null. A failure
	 * while writing the file is logged on its own, and the decoded bitmap is still returned. PNG
	 * is lossless, so the quality argument of 90 has no effect.
	 */
	private static Bitmap downloadBitmap(final String stringUrl, final String local) {
		 HttpURLConnection urlConnection = null;
		 try {	
			URL url = new URL(stringUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(true);
			InputStream inputStream = urlConnection.getInputStream();
			
			final Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
			try {
				FileOutputStream out = new FileOutputStream(local);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			} catch (Exception e) {
				UtilLog.LOGE(TAG, "Error: " + e);
			}
			return bitmap;
            
	     } catch(Exception ex) {
	    	 
	    	 UtilLog.LOGE(TAG, "Error while retrieving bitmap from " + stringUrl, ex);
	    	 
	    } finally {
	    	
	        if (urlConnection != null) {
	        	// Runs in finally, so the connection is released on success and on failure alike.
	        	urlConnection.disconnect();
	        }
	    }
	    
	    return null;
	}
	
	/**
	 * Reads store.plist line by line and joins the lines without separators, so the result has no
	 * newlines. If the file cannot be opened, the error is printed and an empty string is
	 * returned.
	 */
	private String readPlistFromInternalMemory() {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		
		try {
			FileInputStream in = openFileInput("store.plist"); 
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			br = new BufferedReader(inputStreamReader);
			String temp = "";
			while ((temp = br.readLine()) != null){
				sb.append(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Varre a pasta interna de armazenamento e remove as revistas que já não existem mais no store.plist
	 * @param myCtx
	 */
	public void removeFolderNotInPlist(Context myCtx) {
		
		File mydir = new File(myCtx.getFilesDir().getAbsolutePath());
		
		// Every entry in the files directory except store.plist is treated as an edition folder
		// named by a magazine ID. For example, with folders "a" and "b" and a plist listing only
		// "a", folder "b" and everything in it are deleted.
		for( String list : mydir.list() ) {
			
			if( !list.equals("store.plist") ) {
			
				/**
				 * Se no Store.plist tem essa pasta com o mesmo nome da revista então é por que ainda existe.
				 */
				boolean exist = false;
				
				Iterator<ModelRevista> i = plist.iterator();
				while (i.hasNext()) {
				
					ModelRevista d = i.next();
					
					if( list.equals(d.getMagazineID()) ) {
						exist = true;
					}
				}
				
				/**
				 * Quer dizer que no store.plist não há essa revista chamada dentro da pasta, logo essa edição não existe mais
				 */
				
				if( !exist ) {
					String localfile = getFilesDir().getAbsolutePath() + File.separator + list;		
					File file = new File(localfile);
					
					UtilLog.LOGD(TAG, "Remove diretorio: " + localfile);
					
					/**
					 * Faz a deleção da revista da memória do aplicativo, incluindo todas as suas imagens
					 */
					deleteDirectory(file);				 
				}
			}
		}
	}
	
	/**
	 * Remove das preferências o estado de download das revistas que não são mais parte do store
	 * @param myCtx
	 */
	public void removeSharedPreferencesNotInPlist(Context myCtx) {
		
		PreferenceDownload arraypref = new PreferenceDownload(myCtx);
		
		Map<String,?> items = arraypref.getArray();
	
		// Each key of the download-state preferences is matched by name against the magazine IDs;
		// keys with no matching edition have their download state deleted.
		for( String s : items.keySet() ) {
			
			/**
			 * Se no Store.plist tem essa revista com o mesmo nome então é por que ainda existe.
			 */
			boolean exist = false;
			
			Iterator<ModelRevista> i = plist.iterator();
			while (i.hasNext()) {
			
				ModelRevista d = i.next();
				
				if( s.equals(d.getMagazineID()) ) {
					exist = true;
				}
			}
			
			if( !exist ) {
				
				UtilLog.LOGD(TAG, "Remove das preferencias: " + s);
				arraypref.deleteDownloadState(s);
			}
	
		}
		
	}
	
	/**
	 * Deleta o edição desejada 
	 * @param path
	 * @return
	 */
	public static boolean deleteDirectory(File path) {
	    // Recurses into subdirectories, deletes plain files and finally deletes path itself. Only
	    // that last delete decides the result, so a failure on a child is ignored. If listFiles
	    // gives null, the method returns true and path is left in place.
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      if (files == null) {
	          return true;
	      }
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	           deleteDirectory(files[i]);
	         }
	         else {
	           files[i].delete();
	         }
	      }
	    }
	    return(path.delete());
	  }
	
	private static boolean isInsideDirectory(File base, File target) {
		try {
			// The separator is appended so that a sibling such as "files2" does not count as
			// inside "files". Canonical paths resolve ".." segments, so a magazine ID like "../x"
			// falls outside and yields false, as does any IOException.
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Blocks the calling thread on a Volley future until the response arrives. It is called from
	 * doInBackground, so the wait stays off the UI thread. Returns an empty string when the wait
	 * is interrupted or the request fails. Each call builds its own queue and stops it afterwards.
	 */
	public String getXMLFromServer() {
		String retorno = "";
		
		RequestQueue queue = Volley.newRequestQueue(this); //the "this" refers to the current context.
		RequestFuture<String> future = RequestFuture.newFuture();

		final String myURL = "http://revistas.example/app/arquivo/plist/12233731409106757126";
		StringRequest getRequest = new StringRequest(Request.Method.GET, myURL, future, future);
		queue.add(getRequest);

		try {
		   retorno = future.get();
		} catch (InterruptedException e) {
		    UtilLog.LOGE(TAG,"InterruptedException: " + e);
		} catch (ExecutionException e) {
			UtilLog.LOGE(TAG,"ExecutionException: " + e);
		}
		queue.stop();
		
		return retorno;	
	}
	
	private void writeToFile(String data) {
	    try {
	        // MODE_PRIVATE replaces any earlier store.plist with the new text.
	        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("store.plist", Context.MODE_PRIVATE));
	        outputStreamWriter.write(data);
	        outputStreamWriter.close();
	    }
	    catch (IOException e) {
	        UtilLog.LOGE("Exception", "File write failed: " + e.toString());
	    } 
	}
	
	
	public class DownloadFileAsync extends AsyncTask<String, String, String> {
		
		private Context myCtx;
		
		public DownloadFileAsync(Context ctx) {
			myCtx = ctx;
		}
	
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();

	        // The dialog is registered under the tag "MyProgressDialog", which
	        // ParserPlist.onPostExecute uses to find and dismiss it; it cannot be cancelled by the
	        // user in between.
	        DialogLoading dialog = new DialogLoading();
    		dialog.setCancelable(false);
    		dialog.show(getSupportFragmentManager(), "MyProgressDialog");
	    }
	
	    @Override
	    protected String doInBackground(String... aurl) {
	    	// GCM registration and the fetch happen only when both the device network and the
	    	// server are reachable. An empty response leaves the saved store.plist untouched.
	    	if( !UtilNetwork.isAvailable(myCtx) ||  !UtilNetwork.isServerAvailable() ) {
		    	
	    		
	        } else {
	        	Gcm googleGcm = new Gcm(myCtx);
	        	googleGcm.init();
	        	
	        	
	        	String xml = getXMLFromServer();
	        	if( !TextUtils.isEmpty(xml) )
	        		writeToFile(xml);
	        	
	        }

	        return null;

	    }
	
	    @Override
	    protected void onProgressUpdate(String... progress) {}
	    
	    @Override
	    protected void onPostExecute(String unused) {
	    	// The parse runs after every fetch, successful or not, so it works on whatever copy of
	    	// store.plist is saved.
	    	ParserPlist parser = new ParserPlist(myCtx);

			parser.execute();
	    }
	}
	
	class ParserPlist extends AsyncTask<String, String, String> {
		
		/**
		 * Counts editions that pass the directory check; onPostExecute uses it to decide whether
		 * to show the "no edition" toast.
		 */
		int totalEdition;
		/**
		 * Set to true only when store.plist exists and its text is non-empty; onPostExecute uses
		 * it to choose between an error toast and binding the grid.
		 */
		boolean setAdapter = false;
		
		private Context myCtx;
		
		public ParserPlist(Context ctx) {
			myCtx = ctx;
			totalEdition = 0;
		}
	
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	
	    @Override
	    protected String doInBackground(String... aurl) {
	    	
	    	File plistFile = new File(myCtx.getFilesDir().getAbsolutePath() + File.separator + "store.plist");
	    	
	    	/**
			 * Caso não exista o arquivo da plist
			 */
			if( !plistFile.exists() ) {
				setAdapter = false;
				
			} else {
				setAdapter = true;
		    	
				String xml = readPlistFromInternalMemory();
				// TextUtils.isEmpty already covers null and zero length. A store.plist that exists
				// but is empty ends with setAdapter false.
				if( !TextUtils.isEmpty(xml) && xml != null && xml.length() > 0 ) {
			    
					ParsePlist pp = new ParsePlist();
					plist = pp.parsePlist(xml);
					
					
					Iterator<ModelRevista> i = plist.iterator();
					while (i.hasNext()) {
						 
						ModelRevista d = i.next();
						String dirPath = getFilesDir().getAbsolutePath() + File.separator + d.getMagazineID();
						File projDir = new File(dirPath);
						
						// An edition whose ID resolves outside the files directory gets no folder
						// and no cover and is not counted, but it stays in plist and is still
						// handed to the adapter.
						if( !isInsideDirectory(getFilesDir(), projDir) ) {
							UtilLog.LOGE(TAG, "Diretorio invalido para a revista: " + d.getMagazineID());
							continue;
						}
						
						if( !projDir.exists() ) {
							projDir.mkdirs();
						}
						
						String localdownload = dirPath + File.separator + "capa.png";
						File coverFile = new File(localdownload);
						
						// A cover is downloaded only once. When offline, no file is written, so
						// the cover is tried again on the next parse.
						if( coverFile.exists() ) {
							UtilLog.LOGD(TAG, "Capa ja existe");
						} else if( UtilNetwork.isAvailable(myCtx) && UtilNetwork.isServerAvailable() ) {
							UtilLog.LOGD(TAG, "Faz o download da capa: " + d.getMagazineUrlCover());
							/**
			            	 * Faz o download da imagem da capa
			            	 */
			            	downloadBitmap(d.getMagazineUrlCover(), localdownload);
						}
						
			            totalEdition++;
					}
				}  else
					setAdapter = false;
	        }

	        return null;

	    }
	
	    @Override
	    protected void onProgressUpdate(String... progress) {}
	    
	    @Override
	    protected void onPostExecute(String unused) {
	    	
	    	DialogLoading loadingDialog = (DialogLoading) getSupportFragmentManager().findFragmentByTag("MyProgressDialog");
			// Closes the loading dialog opened by DownloadFileAsync.onPreExecute.
			if (loadingDialog != null) loadingDialog.getDialog().dismiss();
	    	
	        // Without parsed data, the message depends on the network state: no network shows the
	        // "check internet" text, and otherwise the server is reported unavailable.
	        if( !setAdapter ) {
	        	
	        	if( !UtilNetwork.isAvailable(myCtx) )  {
	        	
	        		Toast toast = Toast.makeText(myCtx, getString(R.string.erro_verifique_internet), Toast.LENGTH_SHORT);
	    			toast.setGravity(Gravity.CENTER, 0, 0);
	    			toast.show();
	        	
	        	} else {
	        		Toast toast = Toast.makeText(myCtx, getString(R.string.erro_servidor_indisponivel), Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
	        	}
	        	
	        } else {
	        	
	        	/**
	        	 * Varre a pasta interna de armazenamento e remove as revistas que já não existem mais
	        	 */
	        	removeFolderNotInPlist(myCtx);
	        	
	        	/**
	        	 * Remove das Shared Preferences as informações referente a já não existência da revista dentro da plist
	        	 */
	        	removeSharedPreferencesNotInPlist(myCtx);
	        	
	        	/**
	        	 * Set o AdapterMagazine para setar todas as revistas lidas do store.plist
	        	 */
	        	gridView.setAdapter(new AdapterMagazine(myCtx,ActivityMain.this, R.id.gridview, plist));
	        	
	        	// For example, a plist with three editions, one of them rejected by the directory
	        	// check, gives totalEdition 2 and no toast; the toast appears only when no edition
	        	// was counted.
	        	if( totalEdition == 0 ) {
	        		
	        		Toast toast = Toast.makeText(myCtx, getString(R.string.reader_nenhuma_edicao), Toast.LENGTH_SHORT);
	    			toast.setGravity(Gravity.CENTER, 0, 0);
	    			toast.show();
	        	}
	        }
	    	
	    }
	}
	
	
	@Override
	public void baixarEdicao(ModelRevista item) {
		mModelRevista = item;
		if (item.isMagazineAuthenticate()) {
			PreferenceUsuario usuario = new PreferenceUsuario(this);
			UtilDialog.validation(getSupportFragmentManager(), DIALOG_NORMAL, getString(R.string.credencial_titulo), usuario.getEmail(), usuario.getNome());
		} else {
			UtilDialog.question(getSupportFragmentManager(), DIALOG_NORMAL, getString(R.string.comum_atencao), getString(R.string.reader_conteudo_medico));
		}
	}

	@Override
	public void onValidationSet(final int listenerId, String email, String nome) {
		TaskAsyncTools.execute(new TaskValidacao(this, this, mModelRevista, email, nome));
	}

	@Override
	public void onDialogQuestionClick(final int listenerId, final boolean click) {
		UtilLog.LOGD(TAG, "Click = " + click);
		// The download starts only on a positive answer.
		if (click)
			TaskAsyncTools.execute(new TaskDownload(this, mModelRevista));
		
	}

	@Override
	public void alerta(String mensagem) {
		// Lets other code that holds this screen as an InterfaceMain show a message in the
		// standard alert dialog.
		UtilDialog.alerta(getSupportFragmentManager(), DIALOG_NORMAL, getString(R.string.comum_atencao), mensagem);
		
	}

	@Override
	public void onDialogAlertClick(final int listenerId, int which) {
		// Alert clicks are only logged; no action follows.
		UtilLog.LOGD(TAG, "Clique no alerta");
		
	}
}
