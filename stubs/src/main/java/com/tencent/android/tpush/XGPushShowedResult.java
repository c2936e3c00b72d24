/*
 * Stand-in for the XG push SDK (Tencent's push service, not rebuilt): the service's news reaches the
 * app as a broadcast with the action com.tencent.android.tpush.action.PUSH, which the app's
 * XGPushBaseReceiver turns into its callbacks. A notification the service showed.
 */
package com.tencent.android.tpush;

/** The app reads nothing of it. */
public class XGPushShowedResult {
}
