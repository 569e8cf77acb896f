/*
 * Tests ParsePlist directly on inline plist XML and, through a start, the app's reaction when the
 * saved catalogue cannot be parsed.
 */
package br.com.ralvatix.guiasalad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.ralvatix.guiasalad.model.ModelRevista;
import br.com.ralvatix.guiasalad.parse.ParsePlist;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

public class ParsePlistTest extends AppTestBase {

	@Test
	public void cadaChaveTemOSeuValor() {
		// Each key maps to one ModelRevista field; Published and Featured do not shift the others.
		// Authenticate is read from a string value "true", and with no edition key
		// getMagazineEdition gives an empty string.
		List<ModelRevista> revistas = new ParsePlist().parsePlist("<plist><array><dict>"
				+ "<key>Id</key><string>7</string>"
				+ "<key>Published</key><date>2026-01-01T00:00:00Z</date>"
				+ "<key>Title</key><string>X</string>"
				+ "<key>Featured</key><true/>"
				+ "<key>Pdf Name</key><string>x.pdf</string>"
				+ "<key>Authenticate</key><string>true</string>"
				+ "<key>Authenticate ID</key><string>a7</string>"
				+ "</dict></array></plist>");
		assertEquals(1, revistas.size());
		ModelRevista revista = revistas.get(0);
		assertEquals("7", revista.getMagazineID());
		assertEquals("X", revista.getMagazineTitle());
		assertEquals("x.pdf", revista.getMagazineFileName());
		assertEquals("", revista.getMagazineEdition());
		assertTrue(revista.isMagazineAuthenticate());
		assertEquals("a7", revista.getMagazineAuthenticateId());
	}

	@Test
	public void plistMalformadoDaListaVaziaEOAppAvisa() throws Exception {
		// XML cut off inside a dict yields an empty list instead of an exception.
		assertTrue(new ParsePlist().parsePlist("<plist><array><dict>").isEmpty());

		// Mode 0 is MODE_PRIVATE. The broken file becomes the saved catalogue, so an offline start
		// parses it and toasts reader_nenhuma_edicao.
		try (FileOutputStream out = app.openFileOutput("store.plist", 0)) {
			out.write("<plist><array><dict>".getBytes());
		}
		offline();
		iniciar();
		assertEquals(app.getString(R.string.reader_nenhuma_edicao), ShadowToast.getTextOfLatestToast());
	}
}
