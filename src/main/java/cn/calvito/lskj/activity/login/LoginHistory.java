/*
 * Keeps up to three past login names in SdkApplication's shared preferences under the keys
 * history0 to history2, with an empty string marking an unused slot. getLoginHistory returns the
 * non-empty slots in slot order. saveLoginHistory ignores a name already stored and writes a new
 * one into the lowest empty slot. When all three slots are full it overwrites a random one, so the
 * oldest name is not always the one replaced.
 */
package cn.calvito.lskj.activity.login;

import cn.calvito.le_android_sdk.common.SdkApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class LoginHistory {
    public static ArrayList<String> getLoginHistory(){
        ArrayList<String> history = new ArrayList<>();
        for (int i = 0;i<3;i++){
            String h = SdkApplication.instance.sharedPreferences.getString("history"+i,"");
            if(h.length()>0)
                history.add(h);
        }
        return history;
    }
    public static void saveLoginHistory(String name){
        HashMap<Integer,String> cache = new HashMap<>();
        for (int i = 0;i<3;i++){
            String h = SdkApplication.instance.sharedPreferences.getString("history"+i,"");
            if(h.length()>0)
                cache.put(i,h);
        }
        if(cache.containsValue(name)){
            return;
        }else {
            if(cache.size()!=3){
                for (int i = 0;i<3;i++){
                    if(!cache.containsKey(i)){
                        SdkApplication.instance.sharedPreferences.edit().putString("history"+i,name).commit();
                        break;
                    }
                }
            }else {
                Random random = new Random();
                int j = random.nextInt(3);
                SdkApplication.instance.sharedPreferences.edit().putString("history"+j,name).commit();
            }
        }
    }
}
