/*
 * Builds the form map for a profile update. It copies the editable fields of a UserDto into a
 * UserPostDto and passes that to CertificationPostDto.map. A null dto gives an empty map.
 */
package com.cylarel.gch.api.user;

import com.cylarel.gch.api.certificate.CertificationPostDto;
import com.cylarel.gch.entity.user.UserDto;

import java.util.HashMap;
import java.util.Map;

public class UserPostDto {
    public String nickname;
    public String sex;
    public Long birthday;
    public String city;
    public String photo;

    public String mood;
    public String introduction;
    public String education;
    public String province;
    public String email;
    public String address;
    public String website;
    public String tagz;

    /**
     * Copies field by field, so a field added to either class must also be copied here to reach
     * the request.
     */
    public static Map<String, Object> of(UserDto dto) {
        if (dto == null) {
            return new HashMap<>();
        }
        UserPostDto upd = new UserPostDto();
        upd.nickname = dto.nickname;
        upd.sex = dto.sex;
        // Keeps birthday null when unset instead of calling getTime on null; a set value becomes
        // the Long from getTime.
        if (dto.birthday != null) {
            upd.birthday = dto.birthday.getTime();
        }
        upd.city = dto.city;
        upd.photo = dto.photo;

        upd.mood = dto.mood;
        upd.introduction = dto.introduction;
        upd.education = dto.education;
        upd.province = dto.province;
        upd.email = dto.email;
        upd.address = dto.address;
        upd.website = dto.website;
        upd.tagz = dto.tagz;
        return CertificationPostDto.map(upd);
    }

}
