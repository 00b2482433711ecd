package cn.calvito.lskj.utils;

/**
 * Another name of UserApi (reportDevUser), used by sign-up.
 */
public class UserUtils extends UserApi {
}
