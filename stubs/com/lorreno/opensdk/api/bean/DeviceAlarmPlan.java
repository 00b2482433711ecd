// Stand-in for the camera SDK's alarm-plan bean (the com.lorreno.opensdk SDK can't be had here): the
// "data" of the deviceAlarmPlan answer, and the rule the app sends back with modifyDeviceAlarmPlan.
package com.lorreno.opensdk.api.bean;

import java.util.List;

public class DeviceAlarmPlan {
    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public String channelId;
        public List<RulesElement> rules;

        public static class RulesElement {
            public String beginTime;
            public String endTime;
            public String period;
            public boolean enable;
            public long timestamp;
        }
    }
}
