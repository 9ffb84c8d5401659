/*
 * Builds and shows a two-button alert. The nested Builder collects the title, message, button
 * texts and button callbacks, and create() copies them onto a new dialog. onCreate inflates the
 * alert layout and writes only the values that were supplied, leaving the layout's own content for
 * the rest. Either button first dismisses the dialog, then calls its listener, if one was given,
 * with the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.utils.ResourceUtils;

public class BelsanexAlertDialog extends Dialog implements View.OnClickListener {

	public static class Builder {
		private Context mContext;
		/**
		 * Defaults to true; create() applies it both to back-key cancel and to touching outside.
		 */
		private boolean mCancelable = true;
		private CharSequence mTitle, mMessage;
		private CharSequence mPositiveButtonText, mNegativeButtonText;
		private OnClickListener mPositiveButtonListener,
				mNegativeButtonListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			this.mTitle = title;
			return this;
		}

		/**
		 * The int overloads resolve the text at once through the context, so the id must name a
		 * valid string resource when called.
		 */
		public Builder setMessage(int messageId) {
			this.mMessage = this.mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.mMessage = message;
			return this;
		}

		public Builder setPositiveButton(int textId,
				final OnClickListener listener) {
			this.mPositiveButtonText = this.mContext.getText(textId);
			this.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				final OnClickListener listener) {
			this.mPositiveButtonText = text;
			this.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId,
				final OnClickListener listener) {
			this.mNegativeButtonText = this.mContext.getText(textId);
			this.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				final OnClickListener listener) {
			this.mNegativeButtonText = text;
			this.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
			return this;
		}

		/**
		 * Each call builds a fresh dialog from the builder's current values. The fields must be
		 * set before show(), because onCreate reads them only when the dialog is first shown.
		 */
		public BelsanexAlertDialog create() {
			BelsanexAlertDialog dialog = new BelsanexAlertDialog(this.mContext);
			dialog.setCanceledOnTouchOutside(this.mCancelable);

			dialog.setCancelable(this.mCancelable);

			dialog.mTitle = this.mTitle;
			dialog.mMessage = this.mMessage;
			dialog.mPositiveButtonText = this.mPositiveButtonText;
			dialog.mPositiveButtonListener = this.mPositiveButtonListener;
			dialog.mNegativeButtonText = this.mNegativeButtonText;
			dialog.mNegativeButtonListener = this.mNegativeButtonListener;

			return dialog;
		}
	}
	
	
	private CharSequence mTitle;
	private CharSequence mMessage;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private OnClickListener mPositiveButtonListener;
	private OnClickListener mNegativeButtonListener;

	public BelsanexAlertDialog(Context context) {
		super(context, ResourceUtils.getThemeId(context,"sf_dialog_style"));

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	protected int getResourceId(String resName) {
		return ResourceUtils.getResourceId(getContext(), resName);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int viewId = ResourceUtils.getLayoutId(getContext(),
				"belsanex_dialog_alert");
		View contentView = View.inflate(getContext(), viewId, null);
		setContentView(contentView);

		// The title view is made visible only when a title was given.
		if (this.mTitle != null) {
			((TextView) findViewById(getResourceId("alert_title")))
					.setText(this.mTitle);
			findViewById(getResourceId("alert_title"))
					.setVisibility(View.VISIBLE);
		}

		if (this.mMessage != null) {
			((TextView) findViewById(getResourceId("alert_content")))
					.setText(this.mMessage);
		}

		if (this.mPositiveButtonText != null) {
			((TextView) findViewById(getResourceId("alert_ok")))
					.setText(this.mPositiveButtonText);
		}

		if (this.mNegativeButtonText != null) {
			((TextView) findViewById(getResourceId("alert_cancel")))
					.setText(this.mNegativeButtonText);
		}

		// Listeners are attached even when no custom text or callback was set, so either button
		// always closes the dialog.
		findViewById(getResourceId("alert_cancel")).setOnClickListener(this);
		findViewById(getResourceId("alert_ok")).setOnClickListener(this);
	}

	public void onClick(View view) {
		// Ids are looked up by resource name on each click; a view matching neither id is ignored.
		if (view.getId() == getResourceId("alert_cancel")) {
			dismiss();
			if (this.mNegativeButtonListener != null) {
				this.mNegativeButtonListener.onClick(this,
						DialogInterface.BUTTON_NEGATIVE);
			}
		} else if (view.getId() == getResourceId("alert_ok")) {
			dismiss();
			if (this.mPositiveButtonListener != null)
				this.mPositiveButtonListener.onClick(this,
						DialogInterface.BUTTON_POSITIVE);
		}
	}
}
