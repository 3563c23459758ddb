/*
 * Static helpers for dialogs, toasts and a shared progress dialog. The two dialog builders differ
 * in who shows the dialog. DialogDoubleButton returns an unshown dialog whose buttons call a
 * YesOrNo callback, while DialogSingleButton shows its dialog before returning it. progress keeps
 * one ProgressDialog per Context, so separate calls from the same screen get the same instance.
 */
package com.unicom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.WeakHashMap;

/**
 * 弹出框：对话框、提示和进度条
 */
public class Popups {

	/**
	 * Callback for DialogDoubleButton: yes runs when the positive button is clicked, no when the
	 * negative one is.
	 */
	public interface YesOrNo {
		public void yes();

		public void no();
	}

	/**
	 * 每个界面一个进度框，show() 与 dismiss() 取到的是同一个
	 */
	private static WeakHashMap<Context, ProgressDialog> progressMap = new WeakHashMap<Context, ProgressDialog>();

	/**
	 * 两个按钮的对话框，返回时尚未显示，由调用者 show() 和 dismiss()
	 */
	public static Dialog DialogDoubleButton(Context context, String title,
			String yesText, String noText, String message, final YesOrNo yesOrNo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				yesOrNo.yes();
			}
		});
		builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				yesOrNo.no();
			}
		});
		return builder.create();
	}

	/**
	 * 一个按钮（确定）的对话框，直接显示
	 */
	public static Dialog DialogSingleButton(Context context, String title,
			String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The positive button label is fixed; the caller only chooses what its click does.
		builder.setPositiveButton("确定", listener);
		Dialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static void getToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The first call for a context creates the dialog with a default waiting message. Later calls
	 * return that same object, so one method can show it and another can dismiss it. Because the
	 * map holds its keys weakly, an entry goes away once its context is no longer strongly
	 * referenced elsewhere.
	 */
	public static ProgressDialog progress(Context context) {
		ProgressDialog pd = progressMap.get(context);
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage("请稍候...");
			progressMap.put(context, pd);
		}
		return pd;
	}
}
