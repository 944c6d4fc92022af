/*
 * Plain data holder for one list entry; ParsePHListXML fills one for each item tag. Every field
 * starts as an empty string rather than null, so a field whose attribute is absent still reads as
 * empty.
 */
package com.rensara.smartsystem;

// 智能系统列表项：应用（app）或视图（view）
public final class SSItem {
    public String id = "";
    public String type = "";            // app 或 view
    public String pType = "";           // 分类
    public String name = "";            // 名字
    public String desc = "";            // 描述
    public String jumpType = "";        // 跳转类型，4 为市场链接
    public String picUrl = "";          // 图片地址
    public String picName = "";         // 图片文件名（图片地址的MD5）
    public String url = "";             // 链接地址
    public String appVersion = "";      // 版本号
    public String packageName = "";     // 包名
    public String tjUrl = "";           // 统计上报url
    public String marketName = "";      // 市场名称
    public String marketPackage = "";   // 市场包名
}
