/*
 * Shows a full-screen message with one confirm button that dismisses it; setMessage fills the
 * title view.
 */
package com.video.family.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.video.family.R;

public class NetworkDialog extends Dialog {

    private TextView titleView;

    public NetworkDialog(Context context) {
        super(context, R.style.exit_dialog);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_network, null);

        titleView = view.findViewById(R.id.title);
        setContentView(view, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The dialog's own findViewById finds the button here only because setContentView has
        // already attached the inflated view.
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Can be called before or after show(), since titleView is bound in the constructor.
     */
    public void setMessage(String message) {
        titleView.setText(message);
    }
}
