/*
 * Translates a numeric status code from one numbering into another through a fixed table; codes
 * not listed come back unchanged.
 */
package com.landatia.xpgconnect;

class StatusCodeMapper {
    /**
     * Several inputs share one result: 8006, 8033, 8036, 8037 and 8038 all give -20, and 8020,
     * 8310 and 8311 all give -39, so the mapping cannot be reversed. Example: 8036 returns -20,
     * while 9000 has no case and is returned as 9000.
     */
    public static int mapErrorCode(int code) {
        switch (code) {
            case 8002:
                code = -49;
                break;
            case 8004:
                code = -30;
                break;
            case 8006:
                code = -20;
                break;
            case 8020:
                code = -39;
                break;
            case 8021:
                code = -41;
                break;
            case 8022:
                code = -46;
                break;
            case 8023:
                code = -40;
                break;
            case 8029:
                code = -11;
                break;
            case 8033:
                code = -20;
                break;
            case 8036:
                code = -20;
                break;
            case 8037:
                code = -20;
                break;
            case 8038:
                code = -20;
                break;
            case 8041:
                code = -27;
                break;
            case 8044:
                code = -27;
                break;
            case 8045:
                code = -45;
                break;
            case 8047:
                code = -7;
                break;
            case 8049:
                code = -9;
                break;
            case 8050:
                code = -7;
                break;
            case 8099:
                code = -25;
                break;
            case 8100:
                code = -1;
                break;
            case 8101:
                code = -23;
                break;
            case 8102:
                code = -15;
                break;
            case 8307:
                code = -47;
                break;
            case 8308:
                code = -40;
                break;
            case 8310:
                code = -39;
                break;
            case 8311:
                code = -39;
                break;
            case 8312:
                code = -42;
                break;
            case 8315:
                code = -46;
                break;
            // Zero maps to itself here, the same outcome an unlisted code would get.
            case 0:
                code = 0;
                break;
        }
        // With no default branch, the parameter keeps its input value whenever no case matched.
        return code;
    }

}
