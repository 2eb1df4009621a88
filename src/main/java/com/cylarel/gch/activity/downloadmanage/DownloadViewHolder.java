/*
 * Declares an empty placeholder type for download list view holders.
 */
package com.cylarel.gch.activity.downloadmanage;

public class DownloadViewHolder {
}
