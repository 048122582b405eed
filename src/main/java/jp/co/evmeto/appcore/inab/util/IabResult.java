/*
 * Holds the response code and message of one billing step; code 0 is success, and every other
 * code, whether from the store or the helper, is failure.
 */
package jp.co.evmeto.appcore.inab.util;

/**
 * アプリ内課金処理の結果。response 0 が成功。
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
