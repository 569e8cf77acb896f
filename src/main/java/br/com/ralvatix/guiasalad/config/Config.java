/*
 * Constants for the push registration POST (its field names and fixed values) and for the
 * credential validation request, read statically by the classes that build those requests.
 */
package br.com.ralvatix.guiasalad.config;

/**
 * Configuracoes do registro de push e da validacao de credencial.
 */
public class Config {

	// Numero do projeto no servico de push
	public static final String SENDER_ID = "000000000000";

	// Campos do POST de registro do dispositivo
	public static final String POST_TOKEN = "token";
	public static final String POST_SO = "so";
	public static final String ANDROID = "android";
	public static final String POST_APP = "app";
	public static final String POST_CHAVE = "chave";
	public static final String CHAVE = "YOUR_APP_KEY";

	// Veiculo enviado na validacao de credencial
	public static final String POST_VEICULO = "1";
}
