/*
 * Builds the form fields for listing circle posts, clamping the page and defaulting the channel
 * before passing the instance to CertificationPostDto.map.
 */
package com.cylarel.gch.api.circle;

import com.cylarel.gch.api.certificate.CertificationPostDto;
import com.cylarel.gch.storage.entity.circle.Channel;

import java.util.Map;

public class CircleNewsPostDto {
    public int page;
    public String channel;

    public static Map<String, Object> of(Channel channel, int page) {
        CircleNewsPostDto dto = new CircleNewsPostDto();
        // Pages below 1 become 1, so 0 or -3 both give page 1.
        dto.page = page < 1 ? 1 : page;
        // A null channel falls back to the code "R"; otherwise the channel's stored code is sent.
        dto.channel = channel == null ? "R" : channel.realmGet$code();
        return CertificationPostDto.map(dto);
    }
}
