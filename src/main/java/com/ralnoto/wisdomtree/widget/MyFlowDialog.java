/*
 * A dialog inflated from the myflowdialog layout, in which the clickable flow_play_ll area is the
 * only button. Builder collects the message, cancelability and listener; create inflates the
 * layout, wires num_tv as the dialog's message view and flow_play_ll to the builder's onClick,
 * which calls the listener with BUTTON_POSITIVE and then dismisses the dialog.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class MyFlowDialog extends Dialog {

	public MyFlowDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyFlowDialog(Context context) {
		super(context);
	}

	private TextView msg;

	/**
	 * Works only on a dialog made by Builder.create(), which assigns msg; text set here is always
	 * parsed as HTML, whatever the builder's isHtml was.
	 */
	public void setMessage(String message) {
		msg.setText(Html.fromHtml(message));
	}

	public static class Builder implements View.OnClickListener {
		private Context context;
		private String message;

		private DialogInterface.OnClickListener positiveButtonClickListener;

		private MyFlowDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		private boolean isCancel = true;
		private int w = 6;

		private boolean isHtml = true;

		public Builder isHtml(boolean isHtml) {
			this.isHtml = isHtml;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setCancelable(boolean isCancel) {
			this.isCancel = isCancel;
			return this;
		}

		private View layout;

		/**
		 * Each call makes a new dialog and points the builder's dialog field at it, so onClick
		 * dismisses the newest one. Touches outside never close it, and the back key closes it
		 * only while isCancel is true.
		 */
		public MyFlowDialog create() {
			dialog = new MyFlowDialog(context, R.style.Dialog);

			dialog.setCancelable(isCancel);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					dialogInterface.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialogInterface.dismiss();
				}
			});
			layout = View.inflate(context, R.layout.myflowdialog, null);

			dialog.msg = (TextView) layout.findViewById(R.id.num_tv);
			LinearLayout bn_ll = (LinearLayout) layout
					.findViewById(R.id.flow_play_ll);
			bn_ll.setOnClickListener(this);

			if (message != null) {
				dialog.msg.setVisibility(View.VISIBLE);
				// isHtml affects only this initial text, and it defaults to true.
				dialog.msg.setText(isHtml ? Html.fromHtml(message) : message);
				dialog.msg.setMovementMethod(ScrollingMovementMethod
						.getInstance());
			}

			dialog.setContentView(layout);

			return dialog;
		}

		public Builder setWidth(int w) {
			this.w = w;
			return this;
		}

		/**
		 * Reuses a dialog from an earlier create or show instead of building another.
		 */
		public MyFlowDialog show() {
			if (dialog == null)
				dialog = create();
			dialog.show();
			return dialog;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.flow_play_ll:
				// The listener runs before dismiss, so the dialog is still showing when it is
				// called.
				if (positiveButtonClickListener != null)
					positiveButtonClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}
	}

}
