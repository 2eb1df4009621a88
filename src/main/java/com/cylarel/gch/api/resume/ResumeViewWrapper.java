/*
 * Holds a resume view together with the user and an optional application record.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.ResumeViewEntity;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.user.UserDto;

public class ResumeViewWrapper  extends DataDto {


    public ResumeViewEntity resume;

    public UserDto user;
    /**
     * Uses boxed number types, so a value that the body does not set stays null instead of
     * becoming zero.
     */
    public static class Application {
        public Integer id;
        public Long createdTime;
        public String createdTimeFormat;
        public String status;
        public String statusFormat;
    }
    /**
     * application stays null when the response does not carry one.
     */
    public Application application;
}
