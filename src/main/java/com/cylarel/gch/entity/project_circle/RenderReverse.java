/*
 * Reverse-geocoding result holding the business area, formatted address, location and nearby
 * points of interest. Each Address entry can be marked with ischecked, and its Point gives
 * coordinates as strings.
 */
package com.cylarel.gch.entity.project_circle;

import java.util.List;

/**
 * @function 地理位置反地址解析
 */
public class RenderReverse {

    public String business;
    public String formatted_address;
    public Location location;
    public List<Address> pois;

    /**
     * Non-static inner classes, so creating one in code, as with new Address(name), requires an
     * enclosing RenderReverse instance.
     */
    public class Address {
        public String addr;
        public String cp;
        public String direction;
        public String distance;
        public String name;
        public String poiType;
        public Point point;
        public String tag;
        public String uid;
        public boolean ischecked;
        public Address(String name) {
            this.name = name;
        }
    }

    public class AddressComponent {
        String adcode;
        String city;
        String country;
        String country_code;
        String direction;
        String distance;
        String district;
        String province;
        String street;
        String street_number;
    }

    public class Point {
        public String x;
        public String y;
    }

    /**
     * Package-private fields, readable only by code in this package.
     */
    public class Location {
        String lat;
        String lng;
    }
}
