/*
 * Reuses the appcore alarm receiver in this app's package by subclassing it, with nothing added.
 */
package jp.co.evmeto.maoujou4;

public class AlarmReceiver extends jp.co.evmeto.appcore.AlarmReceiver {}
