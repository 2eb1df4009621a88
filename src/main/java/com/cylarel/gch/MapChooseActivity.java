/*
 * Location fixes and the search button both lead into search(), which runs the Geocoder on a
 * worker thread and posts the result back through the handler. showAddresses keeps addresses and
 * the adapter rows in the same order, so a tapped row's position indexes the matching Address that
 * choose() returns. searchSeq drops results from lookups that a newer one has replaced, and
 * searchedByName stops later location fixes from overwriting a name search. Location updates are
 * registered in locate(), then removed after the first fresh fix and again in onDestroy.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.entity.Address2;
import com.cylarel.gch.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择位置：用系统的定位 (LocationManager) 和地址解析 (Geocoder) 找地点，不用地图 SDK。
 * 打开时列出当前位置的地址，输入地址点"搜索"列出匹配的地点。点一条地址，就以 extra "address"
 * (Address2：地址、纬度、经度，经纬度为数字文本) 返回 RESULT_OK；直接返回时不带数据。
 */
public class MapChooseActivity extends Activity implements View.OnClickListener, LocationListener {
    private EditText etAddress;
    private TextView tvTip;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter rows: index i here is the Address behind row i.
     */
    private final List<Address> addresses = new ArrayList<Address>();
    private LocationManager locationManager;
    private final Handler handler = new Handler();
    /**
     * Incremented for each started search; a finished lookup is shown only if its number is still
     * the latest.
     */
    private int searchSeq;
    /**
     * Set by the first name search and never reset, so after that only name searches change the
     * list.
     */
    private boolean searchedByName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_choose);
        ((TextView) findViewById(R.id.tvTitle)).setText("选择位置");
        findViewById(R.id.lineLeft).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        etAddress = (EditText) findViewById(R.id.et_address);
        tvTip = (TextView) findViewById(R.id.tv_tip);

        ListView lvAddress = (ListView) findViewById(R.id.lv_address);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvAddress.setAdapter(adapter);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(addresses.get(position));
            }
        });
        locate();
    }

    /**
     * 先用最近一次的定位结果（没有时用启动页定到的位置），同时请求一次新的定位。
     */
    private void locate() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            // Of the enabled providers' cached fixes, the one with the largest getTime() wins; for
            // example, a network fix at time 2000 beats a GPS fix at time 1500.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                // Updates are requested from every enabled provider with zero interval and
                // distance, so the first fix from any of them arrives as soon as possible.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        } catch (SecurityException e) {
            // 没有定位权限时只能搜索地址
        }
        // A cached fix is used at once, and the fresh fix requested above can still replace it
        // later.
        if (last != null) {
            search(null, last.getLatitude(), last.getLongitude());
        } else if (SplashActivity.mIsLocated) {
            search(null, SplashActivity.mLatitude, SplashActivity.mLongitude);
        } else {
            tvTip.setText("正在定位…");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates stop after the first fresh fix, so each opening of the screen makes at most one
        // more reverse lookup from location.
        locationManager.removeUpdates(this);
        search(null, location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * name 为 null 时按经纬度查地址，否则按地址名查地点。在工作线程里解析，结果回到主线程显示。
     */
    private void search(final String name, final double latitude, final double longitude) {
        // A location-based lookup arriving after the user has searched by name is ignored, so a
        // late fix cannot replace the name results.
        if (name == null && searchedByName) {
            return;
        }
        if (name != null) {
            searchedByName = true;
        }
        // Example: a location lookup takes seq 1 and a name search then takes seq 2; when lookup 1
        // finishes, 1 != 2 and its addresses are dropped.
        final int seq = ++searchSeq;
        tvTip.setText("正在查找地址…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> result = null;
                try {
                    Geocoder geocoder = new Geocoder(MapChooseActivity.this, Locale.CHINA);
                    // Both calls ask for at most 10 results, in the Chinese locale.
                    result = name == null ? geocoder.getFromLocation(latitude, longitude, 10)
                            : geocoder.getFromLocationName(name, 10);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                final List<Address> found = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seq == searchSeq) {
                            showAddresses(found);
                        }
                    }
                });
            }
        }).start();
    }

    private void showAddresses(List<Address> found) {
        addresses.clear();
        adapter.clear();
        if (found != null) {
            for (Address address : found) {
                // Entries without both coordinates are skipped, so every listed address can be
                // returned with latitude and longitude.
                if (address.hasLatitude() && address.hasLongitude()) {
                    addresses.add(address);
                    adapter.add(addressText(address));
                }
            }
        }
        adapter.notifyDataSetChanged();
        tvTip.setText(addresses.isEmpty() ? "没有找到地址" : "请选择地址");
    }

    /**
     * 地址各行连起来；没有地址行时用地点名。
     */
    private static String addressText(Address address) {
        StringBuilder sb = new StringBuilder();
        // getMaxAddressLineIndex() is -1 when there are no lines, so the loop does not run and the
        // feature name is used; concatenating with "" turns a null feature name into the text
        // "null".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                sb.append(address.getAddressLine(i));
            }
        }
        return sb.length() > 0 ? sb.toString() : "" + address.getFeatureName();
    }

    private void choose(Address address) {
        Address2 address2 = new Address2();
        address2.setAddress(addressText(address));
        // The coordinates are stored as String.valueOf text, for example 31.23 becomes "31.23".
        address2.setAddress_lt(String.valueOf(address.getLatitude()));
        address2.setAddress_lg(String.valueOf(address.getLongitude()));
        Intent data = new Intent();
        data.putExtra("address", address2);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lineLeft:
                finish();
                break;
            case R.id.btn_search:
                String name = etAddress.getText().toString().trim();
                if (!Utils.stringIsNull(name)) {
                    // A name search ignores the coordinates, so 0, 0 are placeholders; input is
                    // searched only when Utils.stringIsNull(name) is false after trimming.
                    search(name, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener here stops fixes from reaching a destroyed activity if no fix has
        // arrived yet.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
