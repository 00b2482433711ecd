package cn.calvito.le_android_sdk.command;

/**
 * Another name of JsonParser, used by some callers.
 */
public class JsonUtils extends JsonParser {
}
