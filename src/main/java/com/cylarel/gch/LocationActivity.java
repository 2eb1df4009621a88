/*
 * onCreate reads the extras once into fields that findAddress, showDistance and the map button all
 * reuse. The address text is set either right away or later from findAddress's worker thread via
 * handler, while the distance is worked out before onCreate returns.
 */
package com.cylarel.gch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 显示一个地点：调用方传来的 extra "name"、"address"、"latitude"、"longitude"。没有地址时用系统的
 * Geocoder 按经纬度查出地址；知道当前位置时显示距离。"在地图中打开"交给系统中能打开 geo: 链接的应用，
 * 不用地图 SDK。
 */
public class LocationActivity extends BaseActivity {
    private double latitude;
    private double longitude;
    private String name;
    private TextView tvAddress;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Missing coordinates default to 0, and that point is still used for the lookup, the
        // distance and the map link.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        name = getIntent().getStringExtra("name");
        String address = getIntent().getStringExtra("address");

        ((TextView) findViewById(R.id.tvTitle)).setText("位置");
        findViewById(R.id.lineLeft).setOnClickListener(this);
        findViewById(R.id.btn_open_map).setOnClickListener(this);
        TextUtil.setText(findViewById(R.id.location_name_tv), name);
        TextUtil.setText(findViewById(R.id.location_coordinate_tv), "纬度 " + latitude + "，经度 " + longitude);
        tvAddress = (TextView) findViewById(R.id.location_address_tv);
        // A supplied address skips the Geocoder lookup entirely.
        if (Utils.stringIsNull(address)) {
            findAddress();
        } else {
            tvAddress.setText(address);
        }
        showDistance((TextView) findViewById(R.id.location_distance_tv));
    }

    /**
     * 在工作线程里按经纬度查地址，查到后显示第一行。
     */
    private void findAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locale.CHINA asks for Chinese-language results, and at most one match is
                    // requested.
                    List<Address> result = new Geocoder(LocationActivity.this, Locale.CHINA)
                            .getFromLocation(latitude, longitude, 1);
                    // When there is no result or its first line is null, nothing is posted and the
                    // view keeps the text from the layout.
                    if (result != null && result.size() > 0 && result.get(0).getAddressLine(0) != null) {
                        final String line = result.get(0).getAddressLine(0);
                        // Views may only be touched on the main thread, so the text is posted
                        // through handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvAddress.setText(line);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Thrown when the network or the geocoding service is unavailable; the address
                    // then stays unset.
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    // Geocoder throws this for a latitude outside -90..90 or a longitude outside
                    // -180..180.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 当前位置取最近一次的定位结果，没有时用启动页定到的位置；都没有就不显示距离。
     */
    private void showDistance(TextView tvDistance) {
        Location last = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, and the newest fix by getTime wins: a network fix
            // from 10 seconds ago beats a GPS fix from 5 minutes ago.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限
        }
        // distanceBetween writes the metres into results[0]; one slot is enough because no
        // bearings are requested.
        float[] results = new float[1];
        if (last != null) {
            Location.distanceBetween(last.getLatitude(), last.getLongitude(), latitude, longitude, results);
        } else if (SplashActivity.mIsLocated) {
            Location.distanceBetween(SplashActivity.mLatitude, SplashActivity.mLongitude, latitude, longitude, results);
        } else {
            return;
        }
        // The metre value is handed to Utils.formatDistance as a string.
        tvDistance.setText("距您 " + Utils.formatDistance(String.valueOf(results[0])));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lineLeft:
                finish();
                break;
            case R.id.btn_open_map:
                // The name is URI-encoded and placed in parentheses after the query coordinates,
                // the label form of a geo: query, as in geo:31.2,121.5?q=31.2,121.5(Office);
                // without a name only the coordinates are sent.
                String label = Utils.stringIsNull(name) ? "" : "(" + Uri.encode(name) + ")";
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + label));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CommonUtil.showToast(this, "没有可以打开地图的应用");
                }
                break;
            default:
                break;
        }
    }
}
