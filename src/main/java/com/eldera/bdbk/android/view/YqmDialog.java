/*
 * Builds a dialog that shows a given view in a centered window stretched to match its parent in
 * both directions, with its own window animation.
 */
package com.eldera.bdbk.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.eldera.bdbk.android.R;

public class YqmDialog extends Dialog {
    private static int default_width = 160;
    private static int default_height = 120;
	
    /**
     * 默认的对话框显示
     * @param context
     * @param layout
     * @param style
     */
	public YqmDialog(Context context, View layout, int style) {
		// Forwards 160 by 120, but the main constructor sets both dimensions to MATCH_PARENT, so
		// these values do not change the size.
		this(context, default_width, default_height, layout, style);
	}
	public YqmDialog(Context context, int width, int height, View view, int style) {
		super(context, style);
		setContentView(view);
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.yzmDialogWindowAnim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		// Writes the attributes back so the full-size layout and centering take effect.
		dialogWindow.setAttributes(lp);
	}
}
