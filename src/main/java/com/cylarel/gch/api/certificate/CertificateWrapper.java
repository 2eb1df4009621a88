/*
 * Response payload holding the user's certification from the certification-info query.
 */
package com.cylarel.gch.api.certificate;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.certificate.CertificationDto;

public class CertificateWrapper extends DataDto{
    public CertificationDto certification;
}
