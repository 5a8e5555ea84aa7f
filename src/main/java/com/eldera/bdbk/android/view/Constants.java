/*
 * Holds string constants for the app ID and for the splash, self-rendered and template-rendered ad
 * position IDs.
 */
package com.eldera.bdbk.android.view;

/*
 * 从 Constants.java 中更改要引用开发者自己的账号，否则无法成功获得广告。
 */

public class Constants {	
	
	public static final String APPID = "YOUR_APP_ID";		
	public static final String SplashPosID = "YOUR_SPLASH_POS_ID";	
	
	// 自渲染广告位
    public static final String CONTENT_AD_POS_ID = "YOUR_NATIVE_POS_ID";

    // 模板渲染广告位
    public static final String NativeExpressPosID = "YOUR_NATIVE_POS_ID";
}
