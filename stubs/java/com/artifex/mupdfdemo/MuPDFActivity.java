/*
 * Stand-in for MuPDF's reader activity (MuPDF is not served by Maven Central): it opens the PDF of
 * the intent's Uri and shows the document's name and size; it renders no pages.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		File file = new File(uri.getPath());
		TextView docName = new TextView(this);
		docName.setId(R.id.docNameText);
		docName.setText(file.canRead() ? file.getName() + " (" + file.length() + " bytes)"
				: "Cannot open document " + uri);
		setContentView(docName);
	}
}
