/*
 * Serializable user who starred a post, built either with id, nickname and photo only or with
 * company and position too. The three-argument form leaves company and position null.
 */
package com.cylarel.gch.entity.project_circle;

import java.io.Serializable;

/**
 * @function 点赞用户
 */
public class DynamicStarz implements Serializable {

    public String id;
    public String photo;
    public String nickname;
    public String company;
    public String position;

    public DynamicStarz(String id, String nickname, String photo) {
        this.id = id;
        this.nickname = nickname;
        this.photo = photo;
    }

    public DynamicStarz(String id, String nickname, String photo,
                        String company, String position) {
        this.id = id;
        this.nickname = nickname;
        this.photo = photo;
        this.company = company;
        this.position = position;
    }
}
