/*
 * Shows a full-screen notice, styled by TextStyler from the mianze string resource, with one
 * confirm button that dismisses it.
 */
package com.video.family.player.dialog;

import android.app.Dialog;
import android.arch.TextView;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.callevik.util.TextStyler;
import com.video.family.R;

public class MianzeDialog extends Dialog {

    private View confirmButton;

    public MianzeDialog(Context context) {
        super(context, R.style.exit_dialog);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_mianze, null);
        setContentView(view, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmButton = view.findViewById(R.id.mianze_confirm);

        TextView contentView = view.findViewById(R.id.mianze_content);

        // TextStyler gets "[]" as its markers, green as the highlight colour and white as the base
        // colour; the styled CharSequence replaces the raw resource text.
        CharSequence content = TextStyler.from(getContext().getResources().getString(R.string.mianze))
                .setMarkers("[]")
                .setHighlightColor(Color.GREEN)
                .setTextColor(Color.WHITE)
                .build();
        contentView.setText(content);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Focus moves to confirm only after super.show() has put the window up, so the single button
     * starts out focused.
     */
    @Override
    public void show() {
        super.show();
        confirmButton.requestFocus();
    }
}
