/*
 * Reads and submits the user's certifications. Both calls block and throw BusinessException when
 * they fail.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.certificate.CertificateApi;
import com.cylarel.gch.api.certificate.CertificateWrapper;
import com.cylarel.gch.api.certificate.CertificationPostDto;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.service.exception.BusinessException;

/**
 * 描述：认证服务
 **/
public class CertificateService {

    /**
     * 描述：我的各项认证信息
     **/
    public CertificationDto certify() throws BusinessException {
        CertificateWrapper wrapper = RestAPI.call(RestAPI.api(CertificateApi.class).certificate());
        // Only the certification field of the wrapper is returned.
        return wrapper.certification;
    }

    /**
     * 描述：提交认证(只提交第一个非空的认证项)
     **/
    public void certify(CertificationDto dto) throws BusinessException {
        // CertificationPostDto.of builds the post body from the DTO, and so decides which item is
        // sent.
        RestAPI.call(RestAPI.api(CertificateApi.class).certificate(CertificationPostDto.of(dto)));
    }
}
