package com.cylarel.gch;

/**
 * Shows a place the same way LocationActivity does, from the same extras (name, address,
 * latitude, longitude).
 */
public class ShowMapActivity extends LocationActivity {

}
