/*
 * Builds a full-screen confirmation dialog from a Builder. The title, the optional confirm and
 * cancel buttons, their click listeners and cancelability are all read once, in the constructor.
 * Builder.build passes itself to the dialog, and initView copies its values into the views, so
 * changing the builder later does not alter a dialog already built. show() focuses cancel when it
 * is visible, otherwise confirm.
 */
package com.video.family.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.video.family.R;

public class ShareDialog extends Dialog {

    private Builder builder;
    private TextView confirmButton;
    private TextView cancelButton;

    public ShareDialog(Context context, Builder builder) {
        super(context, R.style.exit_dialog);
        this.builder = builder;
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_share, null);
        setContentView(view, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView titleView = view.findViewById(R.id.title);

        confirmButton = view.findViewById(R.id.confirm);
        cancelButton = view.findViewById(R.id.cancel);

        titleView.setText(builder.title);
        // A null or empty label hides the button instead of showing a blank one.
        if (TextUtils.isEmpty(builder.confirmText)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(builder.confirmText);
        }

        if (TextUtils.isEmpty(builder.cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(builder.cancelText);
        }

        // Defaults to true. Pass false to setCancelable to stop back and outside touches from
        // closing it.
        setCancelable(builder.cancelable);

        // A listener left unset in the builder arrives here as null, so clicking that button does
        // nothing, not even dismiss.
        confirmButton.setOnClickListener(builder.confirmListener);
        cancelButton.setOnClickListener(builder.cancelListener);
    }

    /**
     * Replaces the listener given to the builder; neither listener dismisses the dialog by itself.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    @Override
    public void show() {
        super.show();
        if (cancelButton.getVisibility() == View.VISIBLE) {
            cancelButton.requestFocus();
        } else {
            confirmButton.requestFocus();
        }
    }

    public static class Builder {
        /**
         * Defaults to an empty string, so setText gets text even when setTitle is never called.
         * confirmText and cancelText stay null, which hides their buttons.
         */
        String title = "";
        String confirmText;
        String cancelText;
        View.OnClickListener confirmListener;
        View.OnClickListener cancelListener;
        boolean cancelable = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ShareDialog build(Context context) {
            return new ShareDialog(context, this);
        }
    }
}
