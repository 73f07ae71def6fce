/*
 * Upgrade details: the forced flag, the current version, a description and the package address.
 */
package com.dravidor.model;

import java.io.Serializable;

public class Upgrade implements Serializable {
    /** "Y" 为强制升级 */
    public String forceUpd;
    public String curAppVersion;
    public String updDesc;
    /** 安装包下载地址 */
    public String url;
}
