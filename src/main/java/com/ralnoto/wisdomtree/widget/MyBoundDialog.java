package com.ralnoto.wisdomtree.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;

/**
 * Dialog built by Builder from R.layout.mybounddialog. Each dialog keeps its own message view and
 * HTML flag.
 */
public class MyBoundDialog extends Dialog {
	private TextView msg;
	private boolean ishtml = false;

	public MyBoundDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyBoundDialog(Context context) {
		super(context);
	}

	
	/**
	 * Works only on a dialog made by Builder.create(). It writes into this dialog's message view
	 * and parses the text as HTML when this dialog's flag is set.
	 */
	public void setMessage(String message) {
		msg.setText(ishtml?Html.fromHtml(message):message);
	}
	public void setIsHtml(boolean isHtml) {
		ishtml=isHtml;
	}

	public static class Builder implements View.OnClickListener {
		private Context context;
		private String title;
		private String message;
		private int icon = -1;
		private String buttonText;
		private boolean isCancel = true;
		private int gravity = Gravity.CENTER_HORIZONTAL;
		private boolean isHtml=false;
		/**
		 * This also applies to the dialog this builder made, so its later setMessage calls use this
		 * choice.
		 */
		public Builder setIsHtml(boolean ishtml) {
			if (dialog != null)
				dialog.ishtml = ishtml;
			this.isHtml = ishtml;
			return this;
		}

		private DialogInterface.OnClickListener buttonClickListener;

		MyBoundDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int resid) {
			icon = resid;
			return this;
		}

		/**
		 * 替换自定义视图
		 * */
		private View mView;

		public Builder setView(View view) {
			this.mView = view;
			return this;
		}

		/**
		 * Set the button resource and it's listener
		 * 
		 * @param buttonText
		 * @param listener
		 * @return
		 */
		public Builder setButton(int buttonText,
				DialogInterface.OnClickListener listener) {
			this.buttonText = (String) context.getText(buttonText);
			this.buttonClickListener = listener;
			return this;
		}

		public Builder setButton(String buttonText,
				DialogInterface.OnClickListener listener) {
			this.buttonText = buttonText;
			this.buttonClickListener = listener;
			return this;
		}

		public Builder setCancelable(boolean isCancel) {
			this.isCancel = isCancel;
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		/**
		 * Each call builds a new dialog with its own message view and HTML flag.
		 */
		public MyBoundDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new MyBoundDialog(context, R.style.Dialog);
			dialog.ishtml = isHtml;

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

			final View layout = inflater.inflate(R.layout.mybounddialog, null);
			LinearLayout head = (LinearLayout) layout.findViewById(R.id.head);
			View iv_icon = layout.findViewById(R.id.icon);
			TextView tv_title = (TextView) layout.findViewById(R.id.title);
			TextView msg = (TextView) layout.findViewById(R.id.message);
			dialog.msg = msg;
			TextView button = (TextView) layout.findViewById(R.id.button);
			LinearLayout content = (LinearLayout) layout
					.findViewById(R.id.content);

			// The header row collapses only when neither an icon nor a title was set. Otherwise
			// the absent one stays INVISIBLE, so the other keeps its place.
			if (icon == -1 && title == null)
				head.setVisibility(View.GONE);
			else
				head.setVisibility(View.VISIBLE);
			if (icon != -1) {
				iv_icon.setBackgroundResource(icon);
				iv_icon.setVisibility(View.VISIBLE);
			} else
				iv_icon.setVisibility(View.INVISIBLE);

			if (title != null) {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(title);
				tv_title.setGravity(gravity);
			} else
				tv_title.setVisibility(View.INVISIBLE);

			if (buttonText != null) {
				button.setText(buttonText);
				button.setOnClickListener(this);
			} else
				button.setVisibility(View.GONE);

			// A text message takes precedence: the custom view replaces the content area only when
			// no message was set.
			if (message != null) {
				msg.setVisibility(View.VISIBLE);
				msg.setText(isHtml?Html.fromHtml(message):message);
				msg.setGravity(gravity);
				msg.setMovementMethod(ScrollingMovementMethod.getInstance());
			}else if (mView != null) {
				content.removeAllViews();
				content.addView(mView,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// Width is six sevenths of the stored screen width, with the integer division done
			// first. For example, 720 / 7 = 102, and 102 * 6 = 612.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					AbleApplication.sWidth / 7 * 6,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
		
		/**
		 * Reuses the first dialog built, so builder changes made after the first show are not
		 * applied.
		 */
		public MyBoundDialog show() {
			if (dialog == null)
				dialog = create();
			dialog.show();
			return dialog;
		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button:
				// The dialog closes after the listener runs, whether or not a listener was given.
				if (buttonClickListener != null)
					buttonClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
				dialog.dismiss();
				break;
			}
		}
	}

}
