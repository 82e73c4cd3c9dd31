package cn.torsalio.im.utils;

/** The client platform, as it appears in local message ids. */
public enum IMPlatformType {
    Android
}
