package cn.calvito.lskj.qq;

/**
 * What a QQ step reports: status "success", "cancel", "error:..." or "exception".
 */
public class QQBaseInfo {
    public String status;
}
