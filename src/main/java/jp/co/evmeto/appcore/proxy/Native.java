/*
 * Declares the JNI entry points through which the Java side passes lifecycle events, surface
 * setup, the per-frame loop, text field and alert events, taps, purchase results and network
 * connection callbacks into native code. Every method is static, so callers need no instance; the
 * native ones need their library loaded before the first call. Only two have Java bodies.
 */
package jp.co.evmeto.appcore.proxy;

/** native library.
 * Android NDK JNI
 */

public abstract class Native {

    public static native void Init(String assetDir);
    public static native void Quit();
    public static native void onSurfaceCreated();
    public static native void onSurfaceChanged(int width, int height, int dummy1, int dummy2);
    public static native void mainloop();
    /**
     * The body is empty, so back-toggle events stop here and never reach native code.
     */
    public static void eventBackToggle(boolean toggled) {
    }
    public static native boolean textFieldShouldReturn(int senderTag);
    public static native boolean textFieldShouldBeginEditing(int senderTag);
    public static native void textFieldDidBeginEditing(int senderTag);
    public static native void textFieldDidEndEditing(int senderTag);
    public static native boolean textFieldShouldChangeCharactersInRange(int senderTag, int buttonIndex, int bufferLength, String message);
    public static native void willPresentAlertView();
    public static native void willDismissWithButtonIndex(int buttonIndex);
    public static native boolean DebugBuild();
    public static native void setDeviceToken(String deviceToken);
    public static native void applicationDidFinishLaunching();
    public static native void applicationDidBecomeActive();
    public static native void applicationWillResignActive();
    public static native void applicationWillTerminate();
    public static native void handleTap(int tag, int type, int state);
    public static native void productsRequestDidReceiveResponse(String productIdentifiers);
    public static native void purchaseDidFailWithError(int errorCode, String errorString);
    public static native void purchaseDidFinish(String productIdentifier);
    public static native void initWithFrame(int left, int top, int width, int height);
    public static native void applicationDidReceiveMemoryWarning();
    public static native void connectionDidFinishLoading(int connectionId);
    public static native void didFailWithError(int connectionId, int error, String domain);
    public static native void didReceiveData(int connectionId, byte[] data);
    public static native void didReceiveResponse(int connectionId, int statusCode);

    /**
     * Returns true on every call and has no native counterpart.
     */
    public static boolean enableAppQuit() {
    	return true;
    }
}
