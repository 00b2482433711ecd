/*
 * Android service that connects the stored remote-control list to text commands and saved scenes.
 * onCreate clamps the scene step delay and fills the device icon table. It also installs two
 * callbacks. The CommandExecutor resolver parses a command and sends it through RemoteSender. The
 * SceneManager callback stores each scene as a Scene row holding a Gson JSON list of YKinfo.
 * onStartCommand does one of two things. If the intent carries a list, it runs it as a scene,
 * sending each item's name plus saved action. If there is no list, it rebuilds CommandParser's
 * name map and matching rules on a worker thread.
 */
package com.zalsatec.sdk.lskj.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvito.lskj_base.ui.NameComparator;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.yk.YkConstants;
import com.calvito.lskj_base.yk.command.CommandExecutor;
import com.calvito.lskj_base.yk.command.CommandResult;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvito.lskj_base.yk.scene.YKinfo;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;
import com.zalsatec.sdk.lskj.bean_dao.Scene;
import com.zalsatec.sdk.lskj.callback.BooleanCallback;
import com.zalsatec.sdk.lskj.callback.DeviceListListener;
import com.zalsatec.sdk.lskj.control.RemoteSender;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.voice.CommandParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import text.charmap.TextConverter;

public class YKService extends Service implements DeviceListListener {
    private String tag = YKService.class.getSimpleName();
    /**
     * The default 300 ms is replaced in onCreate by the stored preference, which is never allowed
     * below 300.
     */
    private long sceneDelayMillis = 300L;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, so
     * posted scene steps run on that thread. onDestroy clears any that are still pending.
     */
    private Handler handler = new Handler();

    /**
     * Called once InitTask has succeeded and the service is registered with DeviceManager. The
     * body is empty, so device list changes have no effect here.
     */
    @Override
    public void onDeviceListChanged(List<GizWifiDevice> list) {

    }

    /**
     * Returning null makes the service start-only. All work arrives through intents in
     * onStartCommand.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("system service yk", "onCreate");
        // A stored value below 300, for example 100, is raised to 300 and written back, so later
        // starts read 300 as well.
        sceneDelayMillis = PreferenceHelper.getInstance().getInt("yk_scene_delay_time");
        if (sceneDelayMillis < 300) {
            sceneDelayMillis = 300;
            PreferenceHelper.getInstance().putValue("yk_scene_delay_time", 300);
        }
        super.onCreate();
        // Refills YkUtils' type-to-icon table each time the service is created.
        YkUtils.initDeviceTypes();
        // The service is added as a device-list listener only when InitTask reports success
        // through this callback.
        new InitTask(getBaseContext(), new BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    DeviceManager.getInstance(getBaseContext()).addListener(YKService.this);
                }
            }
        });

        // Sets the callback CommandExecutor uses to turn a command string into a CommandResult.
        // RemoteSender's result for the parsed command is returned unchanged.
        CommandExecutor.getInstance().setCallback(new CommandExecutor.CommandCallback() {
            @Override
            public CommandResult resolve(String cmd) {
                // Commands go through the same TextConverter call that syncToServer applies to
                // names and rules, so both sides compare converted text.
                String text = TextConverter.convert(cmd, "", PinyinFormat.WITHOUT_TONE);

                // 解析命令
                CommandParser.ParseResult parseResult = CommandParser.getInstance().parseCommand(text);

                // 发送命令
                return RemoteSender.getInstance(getBaseContext()).sendCommand(parseResult);
            }
        });
        // Scene storage callback. loadAll builds the list of devices and actions a scene can
        // choose from. The other methods read and write Scene rows whose content is a Gson JSON
        // list of YKinfo.
        SceneManager.getInstance().setCallback(new SceneManager.Callback() {
            @Override
            public List<YKinfo> loadAll() {
                List<YKinfo> sceneList = new ArrayList<>();

                //"从遥控列表获取"
                List<MyRemoteControlEntry> mRemoteControlEntries =
                        DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().loadAll();
                if (mRemoteControlEntries != null && mRemoteControlEntries.size() > 0) {
                    for (MyRemoteControlEntry entry : mRemoteControlEntries) {
                        YKinfo sceneItem = new YKinfo();
                        sceneItem.setType(entry.getType());
                        sceneItem.setName(entry.getName());

                        // The study key is a JSON object whose keys, kept in order by the
                        // LinkedHashMap, become the action names. An object with keys on and off
                        // gives the actions [on, off].
                        String key_study = entry.getStudyKey();
                        if (key_study != null && key_study.length() > 0) {
                            Type type = new TypeToken<LinkedHashMap<String, String>>() {
                            }.getType();
                            LinkedHashMap<String, String> contentMap = new Gson().fromJson(key_study, type);
                            List<String> actionList = new ArrayList<>(contentMap.keySet());
                            sceneItem.setActionList(actionList);
                        }
                        // A remote with no study keys gets an empty list, so the insert at index 0
                        // below never meets null.
                        if (sceneItem.getActionList() == null) {
                            sceneItem.setActionList(new ArrayList<String>());
                        }
                        // Air remotes get the close action put first, and TV-like remotes get
                        // power put first. A TV with study keys [a, b] ends up as [power, a, b].
                        // Any other type keeps only its learned keys.
                        if (sceneItem.getType() == YkConstants.TYPE_AIR) {
                            sceneItem.getActionList().add(0, getString(AppResources.StringResources.yk_scene_close));
                        } else if (sceneItem.getType() == YkConstants.TYPE_STB ||
                                sceneItem.getType() == YkConstants.TYPE_TV ||
                                sceneItem.getType() == YkConstants.TYPE_BOX ||
                                sceneItem.getType() == YkConstants.TYPE_PROJECTOR) {
                            sceneItem.getActionList().add(0, getString(AppResources.StringResources.yk_scene_power));
                        }
                        sceneList.add(sceneItem);
                    }
                }
                return sceneList;
            }

            @Override
            public List<YKinfo> load(String key) {
                List<YKinfo> value = null;
                // A missing row leaves value as null. Gson also returns null when the stored
                // content is null.
                Scene entry = DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getSceneDao().load(key);
                if (entry != null) {
                    String json = entry.getContent();
                    Type type = new TypeToken<List<YKinfo>>() {
                    }.getType();
                    List<YKinfo> command = new Gson().fromJson(json, type);
                    value = command;
                }
                return value;
            }

            @Override
            public void delete(String key) {
                DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getSceneDao().deleteByKey(key);
            }

            @Override
            public long save(String key, List<YKinfo> list) {
                // The whole list is serialized as one JSON string. insertOrReplace overwrites any
                // scene with the same key and returns the row id.
                String json = new Gson().toJson(list);
                Scene entry = new Scene(key, json);
                return DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getSceneDao().insertOrReplace(entry);
            }

            @Override
            public long rename(String type, String OldName, String newName) {
                // Scans every stored scene and changes at most the first matching item in each
                // one, then rewrites that scene. The scan stops and returns -1 as soon as a
                // scene's content parses to null, and scenes after it are left unchecked.
                List<Scene> mList = DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getSceneDao().loadAll();
                if (mList != null && mList.size() > 0) {
                    for (Scene scene : mList) {
                        String json = scene.getContent();
                        Type t = new TypeToken<List<YKinfo>>() {
                        }.getType();
                        List<YKinfo> mYKinfos = new Gson().fromJson(json, t);
                        if (mYKinfos == null) {
                            return -1;
                        }
                        for (YKinfo y_ : mYKinfos) {
                            // With type null, OldName and newName are device names and the item's
                            // name is replaced.
                            if (type == null) {
                                if (y_.getName().equals(OldName)) {
                                    y_.setName(newName);
                                    DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getSceneDao()
                                            .insertOrReplace(new Scene(scene.getId(), new Gson().toJson(mYKinfos)));
                                    break;
                                }
                            } else {
                                // Otherwise type is a device name, and only the saved action of
                                // that device's item is renamed from OldName to newName.
                                if (y_.getName().equals(type) && y_.getSaveAction() != null && y_.getSaveAction().equals(OldName)) {
                                    y_.setSaveAction(newName);
                                    DaoSessionManager.getInstance(getBaseContext()).getDaoSession().getSceneDao()
                                            .insertOrReplace(new Scene(scene.getId(), new Gson().toJson(mYKinfos)));
                                    break;
                                }
                            }
                        }
                    }
                }
                return 0;
            }

        });
    }


    @Override
    public void onDestroy() {
        Log.i("system service yk", "onDestroy");
        // Drops the scene steps still pending so none of them run after the service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which Android can deliver when it restarts a sticky service, is treated
        // like an intent without a list and leads to a rule sync.
        List<YKinfo> mList = intent == null ? null : (List<YKinfo>) intent.getSerializableExtra("yk_list");
        if (mList != null) {
            // A single item runs at once, not through the handler. The command is the name joined
            // to the saved action, so TV plus power gives TVpower. An item with an empty saved
            // action sends nothing.
            if (mList.size() == 1) {
                YKinfo item = mList.get(0);
                if (item.getSaveAction() != null && item.getSaveAction().length() > 0) {
                    CommandExecutor.getInstance().execute(item.getName() + item.getSaveAction());
                }
            } else {
                // Pending steps from an earlier scene are cancelled first, so a newly started
                // scene replaces one that is still running.
                handler.removeCallbacksAndMessages(null);
                int index = 0;
                for (final YKinfo item : mList) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (item.getSaveAction() != null && item.getSaveAction().length() > 0) {
                                CommandExecutor.getInstance().execute(item.getName() + item.getSaveAction());
                            }
                        }
                    }, index * sceneDelayMillis + 1);
                    index++;
                }
            }
        } else {
            syncToServer();
        }
        // Returns Service's default start mode, which depends on the app's target SDK.
        return super.onStartCommand(intent, flags, startId);

    }


    /**
     * 根据本地遥控列表生成语音匹配规则
     */
    private void syncToServer() {
        // Each call starts a new thread for the full table read and the rule building.
        // remoteEntries is cleared first and then refilled entry by entry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MyRemoteControlEntry> mList = DaoSessionManager.getInstance(YKService.this.getBaseContext()).getDaoSession().getMyRemoteControlEntryDao().loadAll();
                // The map is cleared even when the load returns null, and in that case no rules
                // are passed to loadRules.
                CommandParser.getInstance().remoteEntries.clear();
                if (mList != null) {
                    List<String> array = new ArrayList<>();
                    //"红外空调"
                    List<String> kongtiao = new ArrayList<>();
                    //"电视-机顶盒"
                    List<String> yjh_array = new ArrayList<>();
                    List<String> yezh_array = new ArrayList<>();

                    StringBuffer study_value = new StringBuffer();
                    StringBuffer aircon_study_value = new StringBuffer();
                    for (MyRemoteControlEntry entry : mList) {
                        // Groups entry names for the name rules: air remotes, the TV-like types,
                        // and entries whose type equals YkUtils.lastIndex. Entries with a null
                        // type join no group but are still added to the name map below.
                        if (entry.getType() != null) {
                            if (entry.getType() == YkConstants.TYPE_AIR) {
                                kongtiao.add(entry.getName());
                                String key_study = entry.getStudyKey();
                                if (key_study != null && key_study.length() > 0) {
                                    Type type = new TypeToken<LinkedHashMap<String, String>>() {
                                    }.getType();
                                    LinkedHashMap<String, String> contentMap = new Gson().fromJson(key_study, type);
                                    List<String> studyList = new ArrayList<>(contentMap.keySet());
                                    for (String name : studyList) {
                                        aircon_study_value.append(",").append(name);
                                    }
                                }
                            } else if (entry.getType() == YkConstants.TYPE_STB
                                    || entry.getType() == YkConstants.TYPE_TV
                                    || entry.getType() == YkConstants.TYPE_BOX
                                    || entry.getType() == YkConstants.TYPE_PROJECTOR) {
                                yjh_array.add(entry.getName());
                            } else if (entry.getType() == YkUtils.lastIndex) {
                                // Only entries whose type equals the current YkUtils.lastIndex go
                                // into the study_name rule.
                                yezh_array.add(entry.getName());
                            }
                        }

                        String name = entry.getName();
                        // Names are converted the same way as incoming commands before being used
                        // as keys. If two names convert to the same text, the later entry replaces
                        // the earlier one.
                        name = TextConverter.convert(name, "", PinyinFormat.WITHOUT_TONE);
                        CommandParser.getInstance().remoteEntries.put(name, entry);

                        // Study keys of every typed entry except type 7 are gathered into the
                        // general study rule.
                        if (entry.getType() != null && entry.getType() != 7) {
                            String key_study = entry.getStudyKey();
                            if (key_study != null && key_study.length() > 0) {
                                Type type = new TypeToken<LinkedHashMap<String, String>>() {
                                }.getType();
                                LinkedHashMap<String, String> contentMap = new Gson().fromJson(key_study, type);
                                List<String> studyList = new ArrayList<>(contentMap.keySet());
                                for (String s : studyList) {
                                    study_value.append(",").append(s);
                                }
                            }
                        }
                    }


                    // One air_study rule holds the study keys of all air remotes. For remotes
                    // with keys a,b and then c, the rule is "air_study = a,b,c".
                    if (aircon_study_value.length() > 0) {
                        String value = "air_study = " + aircon_study_value.substring(1);
                        value = TextConverter.convert(value, "", PinyinFormat.WITHOUT_TONE);
                        array.add(value);
                    }

                    if (kongtiao.size() > 0) {
                        try {
                            // If sorting throws, the error is printed and the names stay in
                            // database order.
                            Collections.sort(kongtiao, new NameComparator());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The list prints as "[a, b]". The spaces are then removed and the
                        // brackets cut off, giving "air_name = kongtiao,a,b". Spaces inside a name
                        // are removed too, so Living Room becomes LivingRoom.
                        String aircon_value = kongtiao.toString().replaceAll(" ", "");
                        aircon_value = "air_name = kongtiao," + aircon_value.substring(1, aircon_value.length() - 1);
                        String value = TextConverter.convert(aircon_value, "", PinyinFormat.WITHOUT_TONE);
                        array.add(value);
                    }
                    //"电视-机顶盒"
                    if (yjh_array.size() > 0) {
                        try {
                            Collections.sort(yjh_array, new NameComparator());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String tv_value = yjh_array.toString().replaceAll(" ", "");
                        // Built like air_name but with no leading word, so names x and y give
                        // "tv_name = x,y".
                        tv_value = "tv_name = " + tv_value.substring(1, tv_value.length() - 1);
                        String value = TextConverter.convert(tv_value, "", PinyinFormat.WITHOUT_TONE);
                        array.add(value);
                    }
                    if (yezh_array.size() > 0) {
                        try {
                            Collections.sort(yezh_array, new NameComparator());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String tv_value = yezh_array.toString().replaceAll(" ", "");
                        tv_value = "study_name = " + tv_value.substring(1, tv_value.length() - 1);
                        String value = TextConverter.convert(tv_value, "", PinyinFormat.WITHOUT_TONE);
                        array.add(value);
                    }
                    if (study_value.length() > 0) {
                        // substring(1) drops the comma that comes before the first key, so keys p
                        // and q give "study = p,q".
                        String value = "study = " + study_value.substring(1);
                        value = TextConverter.convert(value, "", PinyinFormat.WITHOUT_TONE);
                        array.add(value);
                    }
                    // Rules are passed in this order: air_study, air_name, tv_name,
                    // study_name, study.
                    CommandParser.getInstance().loadRules(array);
                }
            }
        }).start();
    }
}
