/*
 * Stand-in for the WeChat SDK (a billing service, not rebuilt): a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
