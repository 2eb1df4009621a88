package com.cylarel.gch;

import com.cylarel.gch.pic.activity.ActivityPhotoSourceChoose;

/**
 * The photo source pop-up of the older publish screens: take a photo, pick one from the album or
 * cancel, the photo source chooser under the name those screens start.
 */
public class SelectPicPopup extends ActivityPhotoSourceChoose {
}
