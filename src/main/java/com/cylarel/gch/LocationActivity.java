package com.cylarel.gch;

/**
 * Declares nothing beyond what BaseActivity supplies.
 */
public class LocationActivity extends BaseActivity {
}
