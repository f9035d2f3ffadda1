/*
 * A custom dialog built through the nested Builder. Builder collects a title, icon, message or
 * custom view, up to three buttons, colours, gravity and width, then inflates one layout in create
 * and fills it. Each button that has text gets the Builder as its click listener, and onClick
 * calls the matching listener with the dialog and the standard button constant, then dismisses.
 * show creates the dialog once and reuses it on later calls, while create builds a new one on each
 * call and replaces the stored reference.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;

public class MyAlertDialog extends Dialog {
	private TextView msg;
	/**
	 * Independent of the Builder's isHtml: create does not pass the builder's value on to the
	 * dialog.
	 */
	private boolean isHtml = true;

	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyAlertDialog(Context mCtx) {
		super(mCtx);
	}

	/**
	 * msg is assigned only in create(), so call this after create or show. The message is parsed
	 * as HTML unless setIsHtml(false) was called.
	 */
	public void setMessage(String message) {
		msg.setText(isHtml ? Html.fromHtml(message) : message);
	}

	public void setIsHtml(boolean isHtml) {
		this.isHtml = isHtml;
	}

	public static class Builder implements View.OnClickListener {
		private MyAlertDialog dialog;
		private Context context;
		private String title;
		private String message;
		private String neutralButtonText;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * -1 means no icon: the icon view is left INVISIBLE, and with no title as well the whole
		 * header is hidden.
		 */
		private int icon = -1;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private View mView;
		private boolean isCancel = true;
		/**
		 * The value is applied to the message text only.
		 */
		private int gravity = Gravity.CENTER_HORIZONTAL;// 默认居中
		/**
		 * These hold resolved colours, not resource ids; -1 means keep the layout's default text
		 * colour.
		 */
		private int color1 = -1;
		private int color2 = -1;
		private int color3 = -1;
		private View layout;
		/**
		 * Dialog width in sevenths of AbleApplication.sWidth; the default of 6 gives six sevenths.
		 */
		private int w = 6;
		private boolean isHtml = true;

		public Builder(Context context) {
			this.context = context;
		}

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

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int iconId) {
			this.icon = iconId;
			return this;
		}

		public Builder setView(View v) {
			this.mView = v;
			return this;
		}

		/**
		 * Each argument is a colour resource id, or -1 to leave that button unchanged, in the
		 * order positive, neutral, negative.
		 */
		public Builder setButtonColor(int color1, int color2, int color3) {
			if (color1 != -1) {
				this.color1 = context.getResources().getColor(color1);
			}
			if (color2 != -1) {
				this.color2 = context.getResources().getColor(color2);
			}
			if (color3 != -1) {
				this.color3 = context.getResources().getColor(color3);
			}
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(int neutralButtonText, DialogInterface.OnClickListener listener) {
			this.neutralButtonText = (String) context.getText(neutralButtonText);
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(String neutralButtonText, DialogInterface.OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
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

		public MyAlertDialog create() {
			// Every call makes a new dialog and stores it in dialog, which onClick later passes to
			// listeners and dismisses.
			dialog = new MyAlertDialog(context, R.style.Dialog);
			dialog.setCancelable(isCancel);
			// Touching outside never closes the dialog; the back key cancels it only if
			// setCancelable left isCancel true.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					dialogInterface.dismiss();
				}
			});
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialogInterface.dismiss();
				}
			});
			layout = View.inflate(context, R.layout.myalertdialog, null);
			LinearLayout head = (LinearLayout) layout.findViewById(R.id.head);
			View iv_icon = layout.findViewById(R.id.icon);
			TextView tv_title = (TextView) layout.findViewById(R.id.title);
			dialog.msg = (TextView) layout.findViewById(R.id.message);
			TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
			TextView neutralButton = (TextView) layout.findViewById(R.id.neutralButton);
			TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
			LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
			// The header hides only when icon and title are both missing; otherwise the missing
			// one is INVISIBLE and keeps its space.
			if (icon == -1 && title == null) {
				head.setVisibility(View.GONE);
			} else {
				head.setVisibility(View.VISIBLE);
			}
			if (icon != -1) {
				iv_icon.setBackgroundResource(icon);
				iv_icon.setVisibility(View.VISIBLE);
			} else {
				iv_icon.setVisibility(View.INVISIBLE);
			}
			if (title != null) {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(title);
				tv_title.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				tv_title.setVisibility(View.INVISIBLE);
			}
			// A button without text is hidden and gets no listener; a button with text but a null
			// listener still dismisses the dialog when clicked.
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				if (color1 != -1) {
					positiveButton.setTextColor(color1);
				}
				positiveButton.setOnClickListener(this);
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			if (neutralButtonText != null) {
				neutralButton.setText(neutralButtonText);
				if (color2 != -1) {
					neutralButton.setTextColor(color2);
				}
				neutralButton.setOnClickListener(this);
				neutralButton.setVisibility(View.VISIBLE);
			} else {
				neutralButton.setVisibility(View.GONE);
			}
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				if (color3 != -1) {
					negativeButton.setTextColor(color3);
				}
				negativeButton.setOnClickListener(this);
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			// The message wins over a custom view: if both are set, mView is never added.
			if (message != null) {
				dialog.msg.setVisibility(View.VISIBLE);
				// Parsed as HTML unless isHtml(false) was called; the scrolling movement method
				// lets long text scroll inside the text view.
				dialog.msg.setText(isHtml ? Html.fromHtml(message) : message);
				dialog.msg.setGravity(gravity);
				dialog.msg.setMovementMethod(ScrollingMovementMethod.getInstance());
			} else if (mView != null) {
				content.removeAllViews();
				// The custom view replaces whatever the content area held, filling its width and
				// wrapping its height.
				content.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Example: with sWidth 1080 and the default w of 6, integer division gives 1080 / 7 =
			// 154, and 154 * 6 = 924 pixels wide.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(AbleApplication.sWidth / 7 * w, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		public Builder setWidth(int w) {
			this.w = w;
			return this;
		}

		public MyAlertDialog show() {
			// A dialog already made by create or show is shown again rather than rebuilt, so
			// setters called after that do not change it.
			if (dialog == null) {
				dialog = create();
			}
			dialog.show();
			return dialog;
		}

		@Override
		public void onClick(View view) {
			// One listener serves all three buttons, told apart by view id; the caller's listener
			// runs before the dismiss.
			switch (view.getId()) {
			case R.id.negativeButton:
				if (negativeButtonClickListener != null) {
					negativeButtonClickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case R.id.positiveButton:
				if (positiveButtonClickListener != null) {
					positiveButtonClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case R.id.neutralButton:
				if (neutralButtonClickListener != null) {
					neutralButtonClickListener.onClick(dialog, Dialog.BUTTON_NEUTRAL);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}
	}
}
