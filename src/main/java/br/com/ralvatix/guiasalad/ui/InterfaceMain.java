/*
 * Callbacks the main screen provides to start an edition download and show alerts.
 */
package br.com.ralvatix.guiasalad.ui;

import br.com.ralvatix.guiasalad.model.ModelRevista;

public interface InterfaceMain {
	
	public void baixarEdicao(ModelRevista item);
	public void alerta(String mensagem);
	
}
