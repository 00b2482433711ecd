/*
 * Lists gateways inside a PopupWindow for choosing the active one. Each row shows the name and a
 * connection label taken from mode and status, and the row of
 * MyApplication.instance.currentGateway is highlighted. Tapping a row switches to that gateway, or
 * reconnects if it is already current, and then dismisses the popup. Local gateways appear greyed
 * and only show a toast when tapped.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.MyApplication;

import com.huayilighting.smart.R;

import java.util.List;

public class PopupGatewayAdapter extends BaseItemAdapter<GatewayInfo> {
	private PopupWindow popupWindow;
	public PopupGatewayAdapter(Context context, List<GatewayInfo> items, int resource, PopupWindow popupWindow) {
		super(context, items, resource);
		this.popupWindow = popupWindow;
		// An empty list gets one row titled pop_no_gateway, added to the caller's list object
		// itself; its click is recognised by that title in convert.
		if (items.size() == 0) {
			GatewayInfo gateway = new GatewayInfo();
			gateway.setTitle(this.context.getString(R.string.pop_no_gateway));
			gateway.setId("0000000000000000");
			items.add(gateway);
		}
	}

	@Override
	public void convert(ViewHolder helper, final GatewayInfo item) {
		ImageView modeImageView = (ImageView) helper.findView(R.id.item_pop_gateway_icon);
		TextView nameTxt = helper.findTextView(R.id.item_pop_gateway_name_txt);
		TextView stateTxt = helper.findTextView(R.id.item_pop_gateway_name_state_txt);
		LinearLayout llayout = (LinearLayout) helper.findView(R.id.item_pop_llayout);
		nameTxt.setText(item.getTitle());
		// The label is hidden only when status is null and mode is 0. Otherwise mode 1 shows
		// lan_txt, mode 2 shows remote_online when status is 1 and remote_offline otherwise, and
		// mode 3 shows lan_and_online_txt.
		if (item.getStatus() == null && item.getMode() == 0) {
			stateTxt.setVisibility(View.GONE);
		} else {
			stateTxt.setVisibility(View.VISIBLE);
			if (item.getMode() == 1) {
				stateTxt.setText(context.getString(R.string.lan_txt));
			} else if (item.getMode() == 2) {
				if (item.getStatus().equals("1")) {
					stateTxt.setText(context.getString(R.string.remote_online));
				} else {
					stateTxt.setText(context.getString(R.string.remote_offline));
				}
			} else if (item.getMode() == 3) {
				stateTxt.setText(context.getString(R.string.lan_and_online_txt));
			}
		}
		// Local gateways override the mode label with no_power_txt; a tap only shows a toast, and
		// the popup stays open.
		if (MyApplication.instance.localGatewayList.contains(item)) {
			nameTxt.setTextColor(context.getResources().getColor(R.color.txt999));
			modeImageView.setImageResource(R.drawable.btn_voice_b);
			stateTxt.setText(context.getString(R.string.no_power_txt));
			stateTxt.setVisibility(View.VISIBLE);
			llayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, context.getString(R.string.hint_gateway_was_bind), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			nameTxt.setTextColor(context.getResources().getColor(R.color.txt333));
			modeImageView.setImageResource(R.drawable.icon_add_gw);
			// Only the row equal to currentGateway gets bg_color; every other row, including all
			// rows when no gateway is current, is reset to white.
			if (MyApplication.instance.currentGateway == null || item == null) {
				llayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			} else {
				if (MyApplication.instance.currentGateway.equals(item)) {
					llayout.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
				} else {
					llayout.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
			}
			llayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pop_no_gateway row is matched by title, so tapping it only dismisses the
					// popup.
					if (!item.getTitle().equals(context.getString(R.string.pop_no_gateway))) {
						if (MyApplication.instance.currentGateway != null) {
							if (!MyApplication.instance.currentGateway.equals(item)) {
								MyApplication.switchGateway(context, item);
							} else {
								MyApplication.reconnectGateway(context);
							}
						} else {
							MyApplication.switchGateway(context, item);
						}
					}
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
		}
	}
}
