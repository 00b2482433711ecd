/*
 * Server endpoint constants; entryUrl is concatenated once at class load, so later changes to host
 * or entryPath do not reach it.
 */
package com.quanofen.config;

public class ApiConfig {

    public static String host = "https://api.service.example";

    public static String entryPath = "/api/api.entry";

    public static String entryUrl = host + entryPath;
}
