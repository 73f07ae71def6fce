/*
 * One plugin module entry: its download address, checksum, package name and module code.
 */
package com.dravidor.model;

import java.io.Serializable;

/**
 * 一个插件模块：下载地址、md5、包名和模块编码。
 */
public class ModuleItem implements Serializable {
    public String modelCode;
    public String packagename;
    public String download;
    public String md5;

    /**
     * 插件文件名：下载地址的最后一段（去掉参数），同时用作 assets 文件名和本地缓存文件名。
     */
    public String getFileName() {
        String path = download == null ? "" : download;
        int query = path.indexOf('?');
        // For example, a/b/plug.apk?v=2 becomes plug.apk. A path with no slash is kept whole, and
        // a null download gives an empty name.
        if (query >= 0)
            path = path.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
