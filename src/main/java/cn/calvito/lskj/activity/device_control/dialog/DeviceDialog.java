/*
 * Base for the device dialogs: it holds the context, LAN client, device and AlertDialog that
 * subclasses fill in, dismisses that dialog only when one was created, and lets subclasses react
 * to setDevice through onDeviceChanged.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;

public abstract class DeviceDialog {
  protected LanCommander client;
  protected Context context;
  protected DeviceInfo device;
  protected AlertDialog dialog;

  protected DeviceDialog()
  {
  }

  public DeviceDialog(Context ctx)
  {
    this.context = ctx;
  }

  public void dismiss()
  {
    if (this.dialog != null)
      this.dialog.dismiss();
  }

  public void onRelease()
  {
  }

  protected void onDeviceChanged()
  {
  }

  public void setDevice(DeviceInfo deviceInfo)
  {
    // The device is stored before the hook runs, so an override reads the new device.
    this.device = deviceInfo;
    onDeviceChanged();
  }

  public boolean showing = false;

  public abstract void show();
}
