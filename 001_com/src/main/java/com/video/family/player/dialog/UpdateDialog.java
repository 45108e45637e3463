/*
 * Offers an app update described by an AppUpdater.UpdateInfo: the title shows its versionName, the
 * body its description, and confirm starts installing the downloaded file. When mustUpdate is set,
 * the cancel button is removed and back or outside touches no longer close the dialog.
 */
package com.video.family.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.video.family.R;
import com.video.family.util.AppUpdater;
import com.video.family.util.AppUtils;

import java.io.File;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private View confirmButton;
    private View cancelButton;

    /**
     * Read in the constructor and again on confirm; fileName must name the install file inside the
     * storage directory.
     */
    private AppUpdater.UpdateInfo info;

    public UpdateDialog(Context context, AppUpdater.UpdateInfo info) {
        super(context, R.style.exit_dialog);
        this.info = info;
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_update, null);
        setContentView(view, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmButton = view.findViewById(R.id.confirm);
        cancelButton = view.findViewById(R.id.cancel);
        titleView = view.findViewById(R.id.title);
        contentView = view.findViewById(R.id.content);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setText("发现新版本 " + info.versionName);
        contentView.setText(info.description);
        if (info.mustUpdate) {
            cancelButton.setVisibility(View.GONE);
            setCancelable(false);
        }
    }

    @Override
    public void show() {
        super.show();
        confirmButton.requestFocus();
    }

    /**
     * Confirm builds the file path from AppUtils.getStorageDir and info.fileName, then starts the
     * install intent. On any Throwable it falls back to AppUpdater.installApk, and the dialog
     * stays open either way. Cancel uses hide(), which leaves the dialog undismissed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            File file = new File(AppUtils.getStorageDir(getContext()), info.fileName);
            try {
                getContext().startActivity(AppUpdater.createInstallIntent(getContext(), file.getAbsolutePath()));
            } catch (Throwable e) {
                e.printStackTrace();
                AppUpdater.getInstance().installApk(getContext(), file);
            }
        } else {
            hide();
        }

    }
}
