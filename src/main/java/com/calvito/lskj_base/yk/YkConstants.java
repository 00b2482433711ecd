package com.calvito.lskj_base.yk;

/**
 * 描述：红外遥控设备类型（遥控码云端的类型编号）
 */
public class YkConstants {
    /** 机顶盒 */
    public static final int TYPE_STB = 1;
    /** 电视 */
    public static final int TYPE_TV = 2;
    /** 投影仪 */
    public static final int TYPE_PROJECTOR = 5;
    /** 空调 */
    public static final int TYPE_AIR = 7;
    /** 网络盒子 */
    public static final int TYPE_BOX = 10;
    /** Another name of TYPE_AIR. */
    public static final int AIR_TYPE = TYPE_AIR;
    /**
     * The remotes that take power, channel, volume and mute keys: the types the scene and voice
     * code handle as TV-like.
     */
    public static final int REMOTE_TYPE_A = TYPE_STB;
    public static final int REMOTE_TYPE_B = TYPE_TV;
    public static final int REMOTE_TYPE_C = TYPE_BOX;
    public static final int REMOTE_TYPE_F = TYPE_PROJECTOR;
}
