package com.eldera.bdbk.android.view;

/**
 * 提供给WebView方便通讯使用的js交互
 *    原生调用js,Java调用
 *    Java获取js调用回来的执行结果
 */
public interface WebViewJavaScriptFunction {
	  //call javascript function for observer.
	  void onJsFunctionCalled(String desc);
}
