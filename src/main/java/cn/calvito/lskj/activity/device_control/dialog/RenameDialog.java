/*
 * Lets the user rename a device and tag it with one of nine icon types, kept as a single leading
 * digit of the stored name. While binding, getInitialName splits the current name into that digit
 * and the editable text and highlights the matching icon. An icon click records selectedType, and
 * when the input still holds the previous type's default name it puts in the new type's default.
 * OK validates the text and sends the digit plus the text through the LAN client.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.utils.DeviceUtils;

import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public class RenameDialog extends DeviceDialog implements
		View.OnClickListener {
	/**
	 * Default names per type, indexed by type − 1, so R.array.type needs at least nine entries.
	 */
	private String[] typeNames;
	private EditText nameInput;
	/**
	 * Stays 0 until an icon is chosen or the name starts with a digit; confirmRename prefixes it
	 * as it stands, so with no selection the name gets a leading "0".
	 */
	private int selectedType;
	private TextView errorText;
	/**
	 * Default name of the last applied type; it stays "?" until a type from 1 to 9 is applied, so
	 * the first icon click replaces the input only if the input reads "?".
	 */
	private String currentTypeName = "?";
	/**
	 * Filled in icon order by bindViews; highlightType assumes that indexes 0 to 8 hold icons 1 to
	 * 9.
	 */
	private List<ImageView> typeViews = new ArrayList();

	public RenameDialog(Context ctx, LanCommander lanCommander,
			DeviceInfo deviceInfo) {
		super(ctx);
		this.client = lanCommander;
		this.device = deviceInfo;
		this.typeNames = ctx.getResources().getStringArray(
				R.array.type);

	}

	private void selectType(int type) {
		highlightType(type, true);
	}

	private void highlightType(int type, boolean replaceDefaultName) {
		// The text is replaced only when it still equals the previous default: choosing type 2
		// then sets the input to typeNames[1] with the cursor at its end, while edited text is
		// kept.
		if ((replaceDefaultName)
				&& (this.nameInput.getText().toString()
						.equals(this.currentTypeName))
				&& (type - 1 >= 0)) {
			this.nameInput.setText(this.typeNames[type - 1]);
			this.nameInput.setSelection(this.typeNames[type - 1].length());
		}
		if (type - 1 >= 0) {
			this.currentTypeName = typeNames[(type - 1)];
		}
		// All nine icons are reset to their _b drawable, and then the switch gives only the chosen
		// one its _a drawable; type 0 or any value outside 1 to 9 leaves none highlighted.
		this.typeViews.get(0)
				.setBackgroundResource(R.drawable.btn_use_1_b);
		this.typeViews.get(1)
				.setBackgroundResource(R.drawable.btn_use_2_b);
		this.typeViews.get(2)
				.setBackgroundResource(R.drawable.btn_use_3_b);
		this.typeViews.get(3)
				.setBackgroundResource(R.drawable.btn_use_4_b);
		this.typeViews.get(4)
				.setBackgroundResource(R.drawable.btn_use_5_b);
		this.typeViews.get(5)
				.setBackgroundResource(R.drawable.btn_use_6_b);
		this.typeViews.get(6)
				.setBackgroundResource(R.drawable.btn_use_7_b);
		this.typeViews.get(7)
				.setBackgroundResource(R.drawable.btn_use_8_b);
		this.typeViews.get(8)
				.setBackgroundResource(R.drawable.btn_use_9_b);
		switch (type) {
		default:
			return;
		case 1:
			this.typeViews.get(0)
					.setBackgroundResource(R.drawable.btn_use_1_a);

			break;
		case 2:
			this.typeViews.get(1)
					.setBackgroundResource(R.drawable.btn_use_2_a);

			break;
		case 3:
			this.typeViews.get(2)
					.setBackgroundResource(R.drawable.btn_use_3_a);

			break;
		case 4:
			this.typeViews.get(3)
					.setBackgroundResource(R.drawable.btn_use_4_a);

			break;
		case 5:
			this.typeViews.get(4)
					.setBackgroundResource(R.drawable.btn_use_5_a);

			break;
		case 6:
			this.typeViews.get(5)
					.setBackgroundResource(R.drawable.btn_use_6_a);

			break;
		case 7:
			this.typeViews.get(6)
					.setBackgroundResource(R.drawable.btn_use_7_a);

			break;
		case 8:
			this.typeViews.get(7)
					.setBackgroundResource(R.drawable.btn_use_8_a);

			break;
		case 9:
			this.typeViews.get(8)
					.setBackgroundResource(R.drawable.btn_use_9_a);
		}
	}

	private void bindViews(View v) {
		ImageView typeIcon1 = (ImageView) v.findViewById(R.id.iv_type_1);
		typeIcon1.setOnClickListener(this);
		this.typeViews.add(typeIcon1);
		ImageView typeIcon2 = (ImageView) v.findViewById(R.id.iv_type_2);
		typeIcon2.setOnClickListener(this);
		this.typeViews.add(typeIcon2);
		ImageView typeIcon3 = (ImageView) v.findViewById(R.id.iv_type_3);
		typeIcon3.setOnClickListener(this);
		this.typeViews.add(typeIcon3);
		ImageView typeIcon4 = (ImageView) v.findViewById(R.id.iv_type_4);
		typeIcon4.setOnClickListener(this);
		this.typeViews.add(typeIcon4);
		ImageView typeIcon5 = (ImageView) v.findViewById(R.id.iv_type_5);
		typeIcon5.setOnClickListener(this);
		this.typeViews.add(typeIcon5);
		ImageView typeIcon6 = (ImageView) v.findViewById(R.id.iv_type_6);
		typeIcon6.setOnClickListener(this);
		this.typeViews.add(typeIcon6);
		ImageView typeIcon7 = (ImageView) v.findViewById(R.id.iv_type_7);
		typeIcon7.setOnClickListener(this);
		this.typeViews.add(typeIcon7);
		ImageView typeIcon8 = (ImageView) v.findViewById(R.id.iv_type_8);
		typeIcon8.setOnClickListener(this);
		this.typeViews.add(typeIcon8);
		ImageView typeIcon9 = (ImageView) v.findViewById(R.id.iv_type_9);
		typeIcon9.setOnClickListener(this);
		this.typeViews.add(typeIcon9);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
		this.nameInput = ((EditText) v
				.findViewById(R.id.et_deveice_name));
		// Called only after all nine icons are in typeViews, because it highlights through them.
		String initialName = getInitialName();
		this.nameInput.setText(initialName);
		this.nameInput.setSelection(initialName.length());
		this.errorText = ((TextView) v.findViewById(R.id.tv_error));
	}

	/**
	 * A name like "3Kitchen" gives selectedType 3, highlights icon 3 and returns "Kitchen"; a name
	 * without a leading digit is returned whole, with no icon highlighted and selectedType left as
	 * it was.
	 */
	private String getInitialName() {
		if (!Character.isDigit(this.device.getName().charAt(0))) {
			highlightType(0, false);
			return this.device.getName();

		}
		this.selectedType = Integer.valueOf(this.device.getName().substring(0,
				1)).intValue();
		highlightType(this.selectedType, false);
		return this.device.getName().substring(1);

	}

	private void confirmRename() {
		String newName = this.nameInput.getText().toString().trim();
		if (!TextUtils.isEmpty(newName)) {
			// The limit counts encoded bytes, not characters: in UTF-8, five three-byte characters
			// fit exactly and a sixth does not.
			if (newName.getBytes().length > 15) {
				this.errorText.setVisibility(View.VISIBLE);
				this.errorText.setText(R.string.almn_hint_name_too_long);
			} else if (!DeviceUtils.isSafeName(newName)) {
				this.errorText.setVisibility(View.VISIBLE);
				this.errorText.setText(R.string.rename_illegality_txt);
			} else {
				// With selectedType 3 and the text "Kitchen" the stored name becomes "3Kitchen";
				// the dialog closes only on this path, and each error leaves it open.
				this.device.setName(this.selectedType + newName);
				this.client.sendSetName(this.device);
				dismiss();
			}

		} else {
			this.errorText.setVisibility(View.VISIBLE);
			this.errorText.setText(R.string.app_hint_name_require);
		}
	}

	@Override
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		View contentView = LayoutInflater.from(this.context).inflate(
				R.layout.dialog_deveice_rename, null);
		builder.setView(contentView);
		bindViews(contentView);
		this.dialog = builder.create();
		this.dialog.show();
	}

	@Override
	public void onDeviceChanged() {
		// Before show there is no dialog and no nameInput, so a device change at that point is
		// only stored, and bindViews reads it later.
		if (this.dialog != null) {
			String initialName = getInitialName();
			this.nameInput.setText(initialName);
			this.nameInput.setSelection(initialName.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		// Each icon stores its type before selectType, so confirmRename uses it even when the text
		// is left unchanged.
		case R.id.iv_type_1:
			this.selectedType = 1;
			selectType(this.selectedType);
			return;

		case R.id.iv_type_2:
			this.selectedType = 2;
			selectType(this.selectedType);
			return;

		case R.id.iv_type_3:
			this.selectedType = 3;
			selectType(this.selectedType);
			return;
		case R.id.iv_type_4:
			this.selectedType = 4;
			selectType(this.selectedType);
			return;
		case R.id.iv_type_5:
			this.selectedType = 5;
			selectType(this.selectedType);
			return;
		case R.id.iv_type_6:
			this.selectedType = 6;
			selectType(this.selectedType);
			return;
		case R.id.iv_type_7:
			this.selectedType = 7;
			selectType(this.selectedType);
			return;
		case R.id.iv_type_8:
			this.selectedType = 8;
			selectType(this.selectedType);
			return;
		case R.id.iv_type_9:
			this.selectedType = 9;
			selectType(this.selectedType);
			return;

		case R.id.btn_cancel:
			dismiss();
			return;

		case R.id.btn_ok:
			confirmRename();
			return;
		}

	}
}
