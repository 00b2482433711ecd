package com.zalsatec.sdk.lskj;

/**
 * AppResources under the name the remote list reads it by: the same nested holders and numbers.
 */
public class YKResources extends AppResources {
}
