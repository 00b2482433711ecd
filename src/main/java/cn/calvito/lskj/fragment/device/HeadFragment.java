/*
 * Shows the normal head layout with a single charge button, which is visible only while the SDK's
 * account key is non-null and non-empty; a click on it is passed to the registered
 * HeadClickListener. refreshVisibility can be called again whenever the account changes, but only
 * after onCreateView has set the button.
 */
package cn.calvito.lskj.fragment.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.huayilighting.smart.R;

public class HeadFragment extends Fragment {
    private ImageView chargeButton;
    private HeadClickListener listener;

    public interface HeadClickListener {
        void onHeadClick();
    }

    /**
     * Reads the listener at click time, so a listener set after this call still receives clicks,
     * and a null listener makes clicks do nothing.
     */
    public void refreshVisibility() {
        if (SdkApplication.getInstance().getAccountKey() != null &&
                !SdkApplication.getInstance().getAccountKey().equals("")) {
            chargeButton.setVisibility(View.VISIBLE);
            chargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeadClick();
                    }
                }
            });
        } else {
            chargeButton.setVisibility(View.GONE);
        }
    }

    public void setListener(HeadClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout parameters are not applied
        // from the container.
        View view = inflater.inflate(R.layout.fragment_device_head_normal, null);
        chargeButton = (ImageView) view.findViewById(R.id.btn_charge_to_camera);
        refreshVisibility();
        return view;
    }
}
