/*
 * Gives the library's Weibo share activity a class in this app's package, adding no behaviour of
 * its own.
 */
package com.beltadex;

public class WBShareActivity extends Fast.Activity.WBShareActivity{

}
