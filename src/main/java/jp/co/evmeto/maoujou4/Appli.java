/*
 * Places the appcore application class in this package unchanged, with every behaviour inherited.
 */
package jp.co.evmeto.maoujou4;

public class Appli extends jp.co.evmeto.appcore.Appli {}
