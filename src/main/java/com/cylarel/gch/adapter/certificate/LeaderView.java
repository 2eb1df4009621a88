package com.cylarel.gch.adapter.certificate;

/**
 * Leader entity viewer
 *
 */
public final class LeaderView {

}
