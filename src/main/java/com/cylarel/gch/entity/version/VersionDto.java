/*
 * Version info per platform, with one Version for each device kind holding a build number, a
 * version name, a package url, update text and a force flag.
 */
package com.cylarel.gch.entity.version;

public class VersionDto {
    public Version iPad;
    public Version iPhone;
    public Version Android;

    /**
     * The inner class is not static, so a Version built by hand needs an enclosing VersionDto
     * instance.
     */
    public class Version {
        /**
         *  版本号
         */
        public int build;
        /**
         * 版本号
         */
        public String version;
        /**
         * 升级包的网址
         */
        public String url;
        /**
         * 升级内容
         */
        public String content;
        /**
         * 是否需要强制更新
         */
        public String force;
    }
}
