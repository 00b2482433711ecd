/*
 * Base dialog for controlling a light. show inflates the subclass layout, initViews wires the
 * shared on/off box, the two sub-channel boxes and the brightness and CCT bars, and then bindViews
 * lets the subclass wire the rest. Checkbox clicks edit the device's sub bit field and send it
 * through client, which this class never sets. While a bar is dragged, a background thread resends
 * the latest value every 300 ms, reading fields that the UI thread writes; releasing the bar stops
 * that loop and sends the final value once. The dialog itself lives in dialog2, and dismiss and
 * showing refer to it.
 */
package cn.calvito.lskj.activity.device_control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.command.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;

public abstract class LightControlDialog extends DeviceDialog implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	  /**
	   * Read only in initViews, so subViewVisible and cctVisible must be set before show to take
	   * effect.
	   */
	  protected boolean subViewVisible;
	  protected AlertDialog dialog2;
	  protected boolean cctVisible = true;
	  private LinearLayout subView;
	  protected TextView deviceNameText;
	  protected CheckBox onOffBox,sub1Box,sub2Box;
	  private LinearLayout cctSeekbarLayout;
	  private RelativeLayout cctTextLayout;
	  protected SeekBar brightnessBar,cctBar;
	  /**
	   * Opaque white, which is -1 as an int; because it is non-zero, the RGB branch of the loop
	   * sends it on its first pass.
	   */
	  protected int rgbValue= Color.argb(255, 255, 255, 255);
	  /**
	   * Volatile because the send loop thread polls it; the UI thread sets it when a touch starts
	   * and clears it when the touch stops.
	   */
	  protected volatile boolean tracking;
	  protected Context context3;
	  private int brightness =0,  cct = 0;

	  public LightControlDialog(Context context)
	  {
	    super(context);
	    this.context3 = context;
	  }

	  /**
	   * Status "01" calls queryStatus and checks the box, and "02" calls querySensor and unchecks
	   * it; any other status leaves the box as the click set it. The device status itself is not
	   * changed here.
	   */
	  private void toggleDevice(CheckBox checkBox)
	  {
	    if (this.device.getStatus().equals("01"))
	    {
	      LanCommander.getInstance().queryStatus(this.device);
	      checkBox.setChecked(true);
	      return;
	    }

	    if (this.device.getStatus().equals("02"))
	    {
	      LanCommander.getInstance().querySensor(this.device);
	      checkBox.setChecked(false);
	      return;
	    }
	  }

	  private void initViews(View v)
	  {
	    this.cctSeekbarLayout = ((LinearLayout)v.findViewById(R.id.ll_cct_seekbar));
	    this.cctTextLayout = ((RelativeLayout)v.findViewById(R.id.rl_cct_text));
	    this.deviceNameText = ((TextView)v.findViewById(R.id.tv_contorl_dialog_device_name));
	    this.onOffBox = ((CheckBox)v.findViewById(R.id.cb_contorl_dialog_device_on_off));
	    this.onOffBox.setOnClickListener(this);
	    this.sub1Box = ((CheckBox)v.findViewById(R.id.cb_contorl_dialog_device_sub1));
	    this.sub1Box.setOnClickListener(this);
	    this.sub2Box = ((CheckBox)v.findViewById(R.id.cb_contorl_dialog_device_sub2));
	    this.sub2Box.setOnClickListener(this);
	    this.brightnessBar = ((SeekBar)v.findViewById(R.id.light_child_lbar));
	    this.brightnessBar.setOnSeekBarChangeListener(this);
	    this.cctBar = ((SeekBar)v.findViewById(R.id.light_child_cbar));
	    this.cctBar.setOnSeekBarChangeListener(this);
	    this.subView = ((LinearLayout)v.findViewById(R.id.ll_sub_view));
	    if (this.subViewVisible)
	    {
	      this.subView.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	      this.subView.setVisibility(View.GONE);
	    }
	    if (this.cctVisible)
	    {
	      this.cctSeekbarLayout.setVisibility(View.VISIBLE);
	      this.cctTextLayout.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	      this.cctSeekbarLayout.setVisibility(View.GONE);
	      this.cctTextLayout.setVisibility(View.GONE);
	    }
	    // Brightness is progress + 5, so a max of 995 spans 5 to 1000; CCT is 6400 minus progress,
	    // so a max of 3400 spans 6400 at the start of the bar down to 3000 at its end.
	    this.brightnessBar.setMax(995);
	    this.cctBar.setMax(3400);
	  }

	  /**
	   * Treats the last character of toBinary8(sub) as the bit worth 1: when it is not "1" the box
	   * is checked and 1 is added, otherwise the box is unchecked and 1 is subtracted. For a sub
	   * of value 2 the result is 3, and the whole device is then sent with sendDate.
	   */
	  private void toggleSub1(CheckBox checkBox)
	  {
	    String sub = this.device.getSub();
	    String b8 = DeviceUtils.toBinary8(sub);
	    if (!b8.substring(7, 8).equals("1"))
	    {
	      checkBox.setChecked(true);
	      this.device.setSub(DeviceUtils.toHexByte(1 + DeviceUtils.parseHex(sub)));
	      this.client.sendDate(this.device);
	      return;
	    }

	    checkBox.setChecked(false);
	    this.device.setSub(DeviceUtils.toHexByte(-1 + DeviceUtils.parseHex(sub)));
	    this.client.sendDate(this.device);
	  }

	  /**
	   * Same as toggleSub1 but for the seventh character, the bit worth 2: value 1 becomes 3, and
	   * 3 returns to 1.
	   */
	  private void toggleSub2(CheckBox checkBox)
	  {
	    String sub = this.device.getSub();
	    String b8 = DeviceUtils.toBinary8(sub);
	    if (!b8.substring(6, 7).equals("1"))
	    {
	      checkBox.setChecked(true);
	      this.device.setSub(DeviceUtils.toHexByte(2 + DeviceUtils.parseHex(sub)));
	      this.client.sendDate(this.device);
	      return;
	    }

	    checkBox.setChecked(false);
	    this.device.setSub(DeviceUtils.toHexByte(-2 + DeviceUtils.parseHex(sub)));
	    this.client.sendDate(this.device);
	  }

	  @Override
	  public void dismiss()
	  {
	    // showing is cleared here and also in the dismiss listener; only dialog2 is closed,
	    // because show never assigns the base dialog.
	    this.showing = false;
	    if (this.dialog2 != null)
	      this.dialog2.dismiss();
	  }

	  protected abstract void bindViews(View v);

	  protected abstract int getLayoutId();

	  @Override
	  protected abstract void onDeviceChanged();

	  // The loop of the latest touch; an older one ends at its next check.
	  private volatile Thread sendLoop;

	  // keeps sending the latest seek bar value every 300 ms while the user is dragging
	  protected void startSendLoop(final int slider)
	  {
	    Thread loop = new Thread()
	    {
	      @Override
	      public void run()
	      {
	        // lastValue starts at 0, and brightness (at least 5) and CCT (at least 3000) are never
	        // 0, so the first pass always sends; later passes send only when the value has moved.
	        int lastValue = 0;
	        // The loop ends when tracking is cleared or a newer touch has replaced sendLoop, and
	        // both are checked once per 300 ms tick.
	        while (LightControlDialog.this.tracking && sendLoop == this)
	        {
	          try
	          {
	            switch (slider)
	            {
	            case 1:
	              if (lastValue != LightControlDialog.this.brightness)
	              {
	                lastValue = LightControlDialog.this.brightness;
	                LightControlDialog.this.device.setBrightness(lastValue);
	                LightControlDialog.this.client.sendBrightness(LightControlDialog.this.device);
	              }
	              break;
	            case 2:
	            	   if (lastValue != LightControlDialog.this.cct){
	            		   lastValue = LightControlDialog.this.cct;
	                LightControlDialog.this.device.setCCT(lastValue);
	                LightControlDialog.this.client.sendCct(LightControlDialog.this.device);
	              }
	              break;
	            // Slider 3 sends rgbValue; within this class only slider 1 (brightness) and slider
	            // 2 (CCT) are started.
	            case 3:
	              if (lastValue != LightControlDialog.this.rgbValue)
	              {
	                lastValue = LightControlDialog.this.rgbValue;
	                LightControlDialog.this.device.setRGB_Value(lastValue);
	                String sub = LightControlDialog.this.device.getSub();
	              
	                // If the second character of the sub bits, the bit worth 64, is clear, 64 is
	                // added before the RGB send, so value 3 becomes 67; if it is set, sub is kept
	                // as is.
	                if (!DeviceUtils.toBinary8(sub).substring(1, 2).equals("1"))
	                {
		                String newSub = DeviceUtils.toHexByte(DeviceUtils.parseHex(sub)+64);
	                	 
	                	LightControlDialog.this.device.setSub(newSub);
	                }
	                else
	                {
	                	LightControlDialog.this.device.setSub(sub);
	                }
	                LightControlDialog.this.client.sendRgb(LightControlDialog.this.device);
	                
	              }
	              break;
	            default:
	              break;
	            }
	    
	            Thread.sleep(300L);
	          }
	          catch (Exception ex)
	          {
	            ex.printStackTrace();
	          }
	        }
	      }
	    };
	    // Assigned before start so that the new thread's first identity check passes and any older
	    // loop stops at its next check.
	    sendLoop = loop;
	    loop.start();
	  }

	  protected void updateDeviceName(boolean isChecked)
	  {
	    this.deviceNameText.setText(DeviceUtils2.getDeviceName(this.context3, this.device));
	  }

	  protected void updateOnOffState()
	  {
	    if (this.device.getStatus().equals("01"))
	    {
	      this.onOffBox.setChecked(false);
	      return;
	    }
	    if (this.device.getStatus().equals("02"))
	    {
	      this.onOffBox.setChecked(true);
	      return;
	    }
	  }

	  protected void updateSliders()
	  {
	    // Inverse of the bar mapping: brightness 500 gives progress 495, and CCT 4000 gives
	    // progress 2400.
	    this.brightnessBar.setProgress(this.device.getBrightness() - 5);
	    this.cctBar.setProgress(6400 - this.device.getCCT());
	  }

	  protected void updateSubChecks(String subBits)
	  {
	    if (subBits.substring(7, 8).equals("1"))
	      this.sub1Box.setChecked(true);
	    else
	      this.sub1Box.setChecked(false);
	    if (subBits.substring(6, 7).equals("1"))
	      this.sub2Box.setChecked(true);
	    else
	      this.sub2Box.setChecked(false);
	  }

	  @Override
	  public void onClick(View v)
	  {
	    switch (v.getId())
	    {
	    case R.id.cb_contorl_dialog_device_on_off:
	      toggleDevice(this.onOffBox);
	      return;
	    case R.id.cb_contorl_dialog_device_sub1:
	      toggleSub1(this.sub1Box);
	      return;
	    case R.id.cb_contorl_dialog_device_sub2:
	      toggleSub2(this.sub2Box);
	      return;
	    default:
	      return;
	    }
	  }

	  @Override
	  public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	  {
	    switch (seekbar.getId()){
	    case R.id.light_child_cbar://cct
	    	cct = (6400 - progress);
	    	 break;
	    case R.id.light_child_lbar:
	    	// Progress 0 to 4 gives 5 to 9, which is pinned to 5; progress 986 to 995 gives 991 to
	    	// 1000, which is pinned to 1000. Only the field changes here, and the send loop or the
	    	// touch stop transmits it.
	    	brightness= (progress + 5);
	    	if (this.brightness < 10){
	    		brightness = 5;
	    		break;
			}
	    	 if (brightness > 990){
	    		 brightness =1000;
	    	 }
	    	 break;
	    default:
	      break;
	    }
	 
	  }

	  @Override
	  public void onStartTrackingTouch(SeekBar seekBar)
	  {
	    // tracking is set before the loop starts; otherwise the new thread's first check would
	    // fail and it would exit at once.
	    this.tracking = true;
	    switch (seekBar.getId())
	    {
	     case R.id.light_child_cbar://cct
	      this.cct = (6400 - seekBar.getProgress());
	      this.startSendLoop(2);
	      break;
	    case R.id.light_child_lbar:
	      this.brightness = seekBar.getProgress() + 5;
	      startSendLoop(1);
	      break;
	    default:
	      break;
	    }
	  }

	  @Override
	  public void onStopTrackingTouch(SeekBar seekBar)
	  {
	    // Clearing tracking stops the loop, and the final value is then sent directly, so the
	    // release position goes out even between ticks. CCT is sent without clamping; brightness
	    // gets the same 5/1000 pinning as onProgressChanged.
	    this.tracking = false;
	    switch (seekBar.getId())
	    {   case R.id.light_child_cbar://cct
	      {
	    	this.device.setCCT(6400 - seekBar.getProgress());
	        this.client.sendCct(this.device);
	        break;
	      }
	    case R.id.light_child_lbar:
	      {
	    	this.brightness =  seekBar.getProgress() + 5;
            if (this.brightness < 10){
            	this.brightness=5;
            }
            else if (this.brightness > 990){
            	this.brightness=1000;
            }
	    	device.setBrightness(brightness);
	        this.client.sendBrightness(device);
	        break;
	      }
	    default:
	      break;
	    }
	  }

	  @Override
	  public void show()
	  {
	    this.showing = true;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this.context3);
	    View contentView = LayoutInflater.from(this.context3).inflate(getLayoutId(), null);
	    builder.setView(contentView);
	    // initViews runs before bindViews, so subclasses find the shared widgets assigned and the
	    // visibility flags already applied.
	    initViews(contentView);
	    bindViews(contentView);
	    this.dialog2 = builder.create();
	    this.dialog2.show();
	    // The listener resets showing whenever the dialog closes, by any route and not only
	    // through dismiss.
	    this.dialog2.setOnDismissListener(new DialogInterface.OnDismissListener()
	    {
	      @Override
	      public void onDismiss(DialogInterface dialogInterface)
	      {
	        LightControlDialog.this.showing = false;
	      }
	    });
	  }
}
