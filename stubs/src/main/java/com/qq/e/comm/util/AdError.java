/*
 * Stand-in for the ad SDK's AdError (com.qq.e.comm.util), an ad service: a plain replacement
 * written from the app's callers, not from the SDK. The app uses it only as the parameter type of
 * NativeExpressADListener.onNoAD, which the stand-in calls when it has no context to build ads in
 * or noFill is set.
 */
package com.qq.e.comm.util;

public class AdError {
}
