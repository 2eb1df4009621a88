/*
 * Payload of the version call, holding one VersionDto in versions.
 */
package com.cylarel.gch.api.version;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.version.VersionDto;

public class VersionWrapper extends DataDto {
    public VersionDto versions;
}
