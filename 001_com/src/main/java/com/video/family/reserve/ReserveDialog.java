/*
 * A full-screen dialog that shows a given message with confirm and cancel buttons. The constructor
 * builds the views at once, so the message must be passed in when the dialog is created. show()
 * puts focus on confirm. A click on either button hides the dialog, and only a confirm click
 * reaches the callback, with a null result.
 */
package com.video.family.reserve;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.video.family.R;
import com.video.family.base.ResultCallback;

public class ReserveDialog extends Dialog implements View.OnClickListener {
    private String content;
    private View confirmButton;
    private View cancelButton;
    private TextView contentView;
    private ResultCallback clickListener;

    public ReserveDialog(Context context, String content) {
        super(context, R.style.exit_dialog);
        this.content = content;
        initView();
    }

    private void initView() {
        View rootView = View.inflate(getContext(), R.layout.dialog_reserve, null);
        setContentView(rootView, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Sizing the window as well as the content view makes the dialog fill the screen rather
        // than wrap its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmButton = rootView.findViewById(R.id.confirm);
        cancelButton = rootView.findViewById(R.id.cancel);
        contentView = rootView.findViewById(R.id.content);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        contentView.setText(content);
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show(), once the window is up, so key navigation starts
        // on confirm.
        confirmButton.requestFocus();
    }

    public void setClickListener(ResultCallback clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // With no listener set, confirm behaves like cancel and only hides the dialog.
                if (clickListener != null) clickListener.onResult(null);
                break;
        }
        // hide() keeps the dialog and its views, so the same instance can be shown again.
        hide();
    }
}
