/*
 * Routes a parsed voice command to the right stored remote and sends its code over the Wi-Fi
 * device. sendCommand ranks the parsed commands and resolves the top one's device name to a saved
 * entry. When a generic air-conditioner name matches several entries, it records the command and
 * the candidate names, so that a later utterance naming one of them completes the command. The
 * chosen entry's MAC selects the device, whose presence and online state are checked before a
 * controller is built. Learned-key entries send a code from their JSON map, and other remotes go
 * to AirControl or KeyCodeSender by remote type id.
 */
package com.zalsatec.sdk.lskj.control;

import android.content.Context;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvito.lskj_base.ui.StatusMessages;
import com.calvito.lskj_base.yk.YkConstants;
import com.calvito.lskj_base.yk.model.ControlResult;
import com.calvirio.sdk.model.RemoteControl;
import com.calvirio.sdk.wifi.DeviceController;
import com.calvirio.sdk.wifi.listener.IDeviceControllerListener;
import com.zalsatec.sdk.lskj.AppResources.StringResources;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.voice.CommandParser;
import com.zalsatec.sdk.lskj.voice.CommandParser.ParseResult;
import com.zalsatec.sdk.lskj.voice.CommandParser.ParsedCommand;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import text.charmap.TextConverter;

public class RemoteSender {
    protected static final String TAG = RemoteSender.class.getSimpleName();
    private static RemoteSender instance;

    /**
     * Static, so every instance uses the context from whichever constructor call ran last.
     */
    private static Context context;


    public RemoteSender(Context context) {
        this.context = context;

    }

    /**
     * Only the first call's context builds the singleton, and later contexts passed here are
     * ignored.
     */
    public static RemoteSender getInstance(Context context) {
        if (instance == null)
            instance = new RemoteSender(context);
        return instance;
    }


    /**
     * Pending-selection state: the candidate air-conditioner names, plus the command and action
     * waiting for the user's choice. It is filled when several entries match and cleared once a
     * command resolves.
     */
    private List<String> pendingNames = new ArrayList<>();
    private ParsedCommand pendingItem;
    private String pendingKey;

    /**
     * A null parse result is reported as not handled. Otherwise the flag says whether the text was
     * handled, and a message, when set, is meant for the user.
     */
    public ControlResult sendCommand(ParseResult parseResult) {

        if(parseResult==null){
            return new ControlResult(false);
        }

        List<ParsedCommand> cmds = parseResult.getCommands();
        ParsedCommand pItem = null;
        String action;
        MyRemoteControlEntry entry = null;
        boolean match = false;
        String name = "";
        // 没有解析出指令时，按上次待选的设备名匹配
        if(cmds.size()==0){
            // The state is read through the singleton rather than this. The first pending name, in
            // list order, that occurs in the text wins: with pending names "A" and "B" and text
            // containing "B", name becomes "B".
            for (String n : instance.pendingNames) {
                if(parseResult.getText().contains(n)){
                    match = true;
                    name = n;
                    break;
                }
            }
            if(!match){
                return new ControlResult(false);
            }
        }
        // The list is reordered only when more than one command was parsed, so the first command
        // taken below is the best-ranked one.
        if(cmds.size()>1){
            try {
                //根据指令中滑槽的个数降序,名字长度降序
                Collections.sort(cmds, new Comparator<ParsedCommand>() {
                    @Override
                    public int compare(ParsedCommand lhs, ParsedCommand rhs) {
                        // Null commands sort before non-null ones.
                        if (lhs == null && rhs == null)
                            return 0;
                        if (lhs == null)
                            return -1;
                        if (rhs == null)
                            return 1;
                        // A larger slot count sorts first, then a longer device name.
                        if (lhs.getSlots().size() > rhs.getSlots().size())
                            return -1;
                        // With equal slot counts, each side uses the value of its first slot whose
                        // key contains "name". A side with no such slot keeps the empty string,
                        // and a slot whose value is null sorts last. For example, names of length
                        // 4 and 2 return -1, which puts the longer name first.
                        if(lhs.getSlots().size()==rhs.getSlots().size()){
                            String name1 = "";
                            String name2="";
                            List<String> keys = new ArrayList<>(lhs.getSlots().keySet());
                            List<String> keys2 = new ArrayList<>(rhs.getSlots().keySet());
                            for(String n:keys){
                                if(n.contains("name")){
                                    name1=lhs.getSlots().get(n);
                                    break;
                                }
                            }
                            for(String n:keys2){
                                if(n.contains("name")){
                                    name2=rhs.getSlots().get(n);
                                    break;
                                }
                            }
                            if(name1==null&&name2==null){
                                return 0;
                            }
                            if(name1==null){
                                return 1;
                            }
                            if(name2==null){
                                return -1;
                            }
                            if (name1.length() > name2.length()) {
                                return -1;
                            }
                            if(name1.length()==name2.length()){
                                return 0;
                            }
                            if (name1.length() < name2.length()) {
                                return 1;
                            }
                        }
                        // Reached only when lhs has fewer slots, because every equal-count path
                        // returns above, so lhs sorts after rhs.
                        return 1;
                    }
                });
            } catch (Exception e) {
                // A failed sort is only printed, and processing continues with the list in its
                // current order.
                e.printStackTrace();
            }
        }

        if(!match){
            // Empty command lists without a pending match have already returned, so a first
            // command exists here.
            pItem = parseResult.getCommands().get(0);
            action = pItem.getAction();
            String devName = "";
            // The first keyword slot present in the command supplies the device name, which is
            // looked up in the parser's name-to-entry map. If no keyword slot is present, devName
            // ends up null.
            for (String k : CommandParser.getInstance().keywords) {
                devName = pItem.getSlots().get(k);
                if(devName!=null){
                    entry = CommandParser.getInstance().remoteEntries.get(devName);
                    break;
                }
            }
            if(entry==null){

                // An unknown device name is recovered only for the literal "kongtiao". Every other
                // unknown or absent name returns not handled.
                if(devName!=null&&devName.equals("kongtiao")){
                    List<MyRemoteControlEntry > entryList = DaoSessionManager.getInstance(null).getDaoSession().getMyRemoteControlEntryDao().loadAll();

                    if(entryList==null){
                        return new ControlResult(false);
                    }
                    if(entryList.size()>0){
                        int airCount=0;
                        StringBuffer sb = new StringBuffer();
                        // Each air-type entry is added to pendingNames and to the list text, with
                        // a separator before each name, and entry ends up as the last one found.
                        for(MyRemoteControlEntry ew:entryList){
                            if(ew.getType()!=null&&ew.getType()== YkConstants.AIR_TYPE){
                                airCount++;
                                instance.pendingNames.add(ew.getName());
                                entry = ew;
                                sb.append("、");
                                sb.append(entry.getName());
                            }
                        }
                        // Exactly one air entry: it becomes the target and execution continues,
                        // and the name just added to pendingNames is cleared after this branch.
                        if(airCount==1){

                        }else {
                            // 多台设备时先记下指令，等待用户选择
                            if(airCount>0) {
                                // For example, with two air entries A and B, the command and
                                // action are kept and the reply lists "A、B" after substring(1)
                                // drops the leading separator. A later utterance containing B then
                                // finishes the command.
                                instance.pendingItem = pItem;
                                instance.pendingKey = action;
                                ControlResult result = new ControlResult(true);
                                result.setMessage(
                                        context.getString(StringResources.yk_more_info_please_select_one)+
                                        sb.substring(1).toString());
                                return result;
                            }else {
                                return new ControlResult(false);
                            }
                        }
                    }else {
                        return new ControlResult(false);
                    }
                }else {
                    return new ControlResult(false);
                }
            }
            // A directly resolved command discards any earlier pending selection.
            instance.pendingItem=null;
            instance.pendingKey=null;
            instance.pendingNames.clear();
        }else {
            // Resumes the stored command: the matched name picks the entry, the saved command and
            // action stand in for the empty current ones, and the pending state is cleared.
            ParsedCommand pendingItem = instance.pendingItem;
            String pendingKey = instance.pendingKey;
            MyRemoteControlEntry entryByName = CommandParser.getInstance().remoteEntries.get(name);
            if(entryByName==null){
                return new ControlResult(false);
            }
            pItem = pendingItem;
            action = pendingKey;
            instance.pendingNames.clear();
            instance.pendingItem=null;
            instance.pendingKey=null;
            entry = entryByName;
        }
        // A missing or offline device returns a handled result that carries a user message, not a
        // failure.
        GizWifiDevice gizWifiDevice = DeviceManager.getInstance(context).deviceMap.get(entry.getMac());
        if (null == gizWifiDevice) {
            return new ControlResult(true, context.getString(StringResources.yk_little_apple_not_exist));
        }
        if (!DeviceManager.getInstance(context).isOnline(gizWifiDevice.getNetStatus())) {
            return new ControlResult(true, context.getString(StringResources.yk_little_apple_offline_check_power));
        }
        // None of the listener callbacks act; the controller here only sends codes.
        DeviceController deviceController = new DeviceController(context, gizWifiDevice, new IDeviceControllerListener() {
            @Override
            public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
                switch (device.getNetStatus()) {
                    default:
                        break;
                }
            }

            @Override
            public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
                if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
                } else {
                }
            }

            @Override
            public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo) {
                if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {

                } else {

                }
            }

        });
        // Entries of type YkUtils.lastIndex hold learned codes as a JSON map from key name to
        // code. A key matches when its TextConverter conversion equals the "study" slot.
        if(entry.getType()!=null&&entry.getType()==YkUtils.lastIndex){
            String studyKey = pItem.getSlots().get("study");
            String studyValue = null;
            Type type = new TypeToken<LinkedHashMap<String, String>>() {
            }.getType();
            Gson gson = new Gson();
            // A null map, or a key list with no match, returns not handled.
            LinkedHashMap<String, String> map = gson.fromJson(entry.getStudyKey(), type);
            if(map!=null) {
                Iterator it = map.entrySet().iterator();
                String namePinyin = "";
                while (it.hasNext()) {
                    Map.Entry<String, String> el = (Map.Entry<String, String>) it.next();
                    namePinyin = el.getKey();
                    String convert = TextConverter.convert(namePinyin, "", PinyinFormat.WITHOUT_TONE);
                    if (studyKey != null && studyKey.equals(convert)) {
                        studyValue = el.getValue();
                        break;
                    }
                }
                // After the break, namePinyin holds the matched key name, and it is appended to
                // the entry name in the status message.
                if (studyValue != null) {
                    deviceController.sendCMD(studyValue);
                    String typeString = SdkApplication.getInstance().getString(StringResources.yk_little_apple);
                    StatusMessages.message = "[" + typeString + "]" + entry.getName() + namePinyin;
                    return new ControlResult(true);
                } else {
                    return new ControlResult(false);
                }
            }else {
                return new ControlResult(false);
            }

        }else {
            RemoteControl rc = YkUtils.getRemoteControl(entry);
            if(rc==null){
                return new ControlResult(false);
            }
            // Remote type id 7 goes to AirControl and the four listed type ids go to
            // KeyCodeSender. Any other id sends nothing but is still reported as handled.
            if (rc.gettId() == 7) {

                // Re-binding happens only when the bound entry's name differs, so when the same
                // entry is already bound the controller built above is left unused.
                if(AirControl.getInstance().remoteEntry==null||!AirControl.getInstance().remoteEntry.getName().equals(entry.getName())){
                    // 绑定控制设备
                    AirControl.getInstance().bind(entry,deviceController);
                }
                AirControl.getInstance().handleKey(action,pItem);
            } else if (rc.gettId() == YkConstants.REMOTE_TYPE_B || rc.gettId() == YkConstants.REMOTE_TYPE_A || rc.gettId() == YkConstants.REMOTE_TYPE_F || rc.gettId() == YkConstants.REMOTE_TYPE_C) {
                // The same name check as for AirControl: KeyCodeSender keeps its earlier
                // controller and key map when the entry name matches.
                if(KeyCodeSender.getInstance().currentEntry==null||!KeyCodeSender.getInstance().currentEntry.getName().equals(entry.getName())){
                    // 绑定控制设备
                    KeyCodeSender.getInstance().setup(entry,deviceController);
                }
                KeyCodeSender.getInstance().sendKey(action,pItem);

            }
            return new ControlResult(true);
        }

    }

}
