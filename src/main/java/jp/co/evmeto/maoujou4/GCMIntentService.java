/*
 * Places the appcore GCM intent service in this package, inheriting all of its behaviour
 * unchanged.
 */
package jp.co.evmeto.maoujou4;

public class GCMIntentService extends jp.co.evmeto.appcore.GCMIntentService {}
