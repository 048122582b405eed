/*
 * Checked exception that carries the IabResult of a failed billing call and uses that result's
 * message as its own.
 */
package jp.co.evmeto.appcore.inab.util;

/**
 * アプリ内課金処理の失敗。
 */
public class IabException extends Exception {

	private final IabResult result;

	public IabException(IabResult result) {
		super(result.getMessage());
		this.result = result;
	}

	public IabResult getResult() {
		return result;
	}
}
