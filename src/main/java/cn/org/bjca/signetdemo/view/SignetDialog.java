/*
 * The dialog is built entirely in the constructor, so a caller needs only show(); cancelable
 * decides whether the back key can dismiss it.
 */
package cn.org.bjca.signetdemo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框：标题、内容和一个"确定"按钮（listener为null时只关闭）
 */
public class SignetDialog extends AlertDialog {

	public SignetDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener, boolean cancelable) {
		super(context);
		setTitle(title);
		setMessage(message);
		setCancelable(cancelable);
		setButton(BUTTON_POSITIVE, "确定", listener);
	}
}
