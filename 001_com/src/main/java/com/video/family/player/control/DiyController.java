/*
 * Shows a full-screen overlay with an address built from the device's first network address and
 * the port RemoteLoader reports, as text and as a QR code. The view is inflated once and added to
 * the host hidden. show() works the address out again on every call, hide() only hides the view,
 * and Back closes it.
 */
package com.video.family.player.control;

import android.arch.AutoFitHelper;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevik.util.Logger;
import com.video.family.R;
import com.video.family.util.NetworkAddresses;
import com.video.family.util.QrCodeUtil;
import com.video.family.util.RemoteLoader;
import com.video.family.video.controller.BaseController;
import com.video.family.video.controller.ControllerHost;

import java.net.InetAddress;

/**
 * Full-screen panel showing the address of a local web page as text and as a QR code.
 */
public class DiyController extends BaseController {

    private TextView addressText;
    private ImageView barcodeView;

    public DiyController(ControllerHost host) {
        super(host);
        // The view is inflated against the host root but not attached, so the host adds it just
        // below with match-parent parameters.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.ly_diy, host.getRoot(), false);
        bindViews(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setVisibility(View.GONE);
        host.addView(rootView, lp);
    }

    private void bindViews(Context context) {
        addressText = rootView.findViewById(R.id.share_add_address);
        barcodeView = rootView.findViewById(R.id.diy_barcode);
    }

    @Override
    public void show() {
        super.show();
        rootView.setVisibility(View.VISIBLE);
        // Only the first address is used. When none is found, the text and QR code keep whatever
        // they showed before.
        InetAddress[] addresses = NetworkAddresses.getAddresses(1, null);
        if (addresses != null && addresses.length > 0) {
            String address = "http://" + addresses[0].getHostAddress() + ":" + RemoteLoader.getPort();
            addressText.setText(address + "/index.html");
            Logger.debug("DiyController", addresses[0].getHostAddress());
            // The QR side is 210 passed through AutoFitHelper.scaleDimension. Width and height are
            // the same value, so the code is square.
            int size = AutoFitHelper.scaleDimension(context, 210);
            barcodeView.setImageBitmap(QrCodeUtil.createQrCode(size, size, address));
        }
    }

    @Override
    public void hide() {
        super.hide();
        rootView.setVisibility(View.GONE);
    }


    @Override
    public boolean onKeyDown(KeyEvent event) {
        // Only key-down is handled, so the matching key-up is reported as not consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            // Back closes the panel and consumes the key. Every other key passes through.
            case KeyEvent.KEYCODE_BACK:
                hide();
                return true;
        }
        return false;
    }

}
