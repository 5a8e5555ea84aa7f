/*
 * Builds a dialog that shows a given view in a centered window with its own window animation. The
 * window is half the screen width wide and as tall as its content.
 */
package com.eldera.bdbk.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.eldera.bdbk.android.R;
import com.qxq.utils.QxqUtils;

public class GoldDialog extends Dialog {
    private static int default_width = 160;
    private static int default_height = 120;
	
    /**
     * 默认的对话框显示
     * @param context
     * @param layout
     * @param style
     */
	public GoldDialog(Context context, View layout, int style) {
		// Forwards 160 by 120 as width and height, but the main constructor sizes the window from
		// the screen width instead.
		this(context, default_width, default_height, layout, style);
	}
	public GoldDialog(Context context, int width, int height, View view, int style) {
		super(context, style);
		setContentView(view);
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.goldDialogWindowAnim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Half of the width that QxqUtils.getWidth reports for this context, so 1080 gives 540.
		lp.width = QxqUtils.getWidth(context)/2;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		// Writes the changed attributes back so the new width, height and gravity take effect.
		dialogWindow.setAttributes(lp);
	}
}
