/*
 * A key-value pair for a config entry; both fields start as "" rather than null.
 */
package com.rensara.smartsystem;

// 智能系统配置项
public final class ConfigItem {
    public String key = "";
    public String value = "";
}
