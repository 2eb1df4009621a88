/*
 * Request fields that InformationService maps into resource calls; int fields left unset default
 * to 0.
 */
package com.cylarel.gch.api.information;

public class ResourceOut {
    public int page;
    public String keyword;

    public String tab;
    public String order;//相应的排序参数

    public String id;

    public String channel;

    public int starlevel;
}
