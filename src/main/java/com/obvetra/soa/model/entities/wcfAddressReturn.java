/*
 * Gson data class pairing an address string with a nested Location that holds a latitude and a
 * longitude, read from the Address and Location keys. Location is a non-static inner class, so
 * each instance is bound to an enclosing wcfAddressReturn, and code outside must create it as
 * outer.new Location().
 */
package com.obvetra.soa.model.entities;

import com.google.gson.annotations.SerializedName;

public class wcfAddressReturn
{
    @SerializedName("Location")
    private Location mLocation;
    @SerializedName("Address")
    private String mAddress;

    /**
     *
     * @return
     * The Location
     */
    public Location getLocation()
    {
        return mLocation;
    }

    /**
     *
     * @param Location
     * The Location
     */
    public final void setLocation(Location Location)
    {
        this.mLocation = Location;
    }

    /**
     *
     * @return
     * The Address
     */
    public String getAddress()
    {
        return mAddress;
    }

    /**
     *
     * @param Address
     * The Address
     */
    public final void setAddress(String Address)
    {
        this.mAddress = Address;
    }

    /**
     * Latitude and Longitude are boxed Doubles here, unlike the primitive doubles in Notification,
     * so a missing key leaves null and unboxing it throws NullPointerException.
     */
    public class Location
    {
        /**
         *
         * @return
         * The Latitude
         */
        public Double getLatitude()
        {
            return mLatitude;
        }

        /**
         *
         * @param Latitude
         * The Latitude
         */
        public final void setLatitude(Double Latitude)
        {
            this.mLatitude = Latitude;
        }

        /**
         *
         * @return
         * The Longitude
         */
        public Double getLongitude()
        {
            return mLongitude;
        }

        /**
         *
         * @param Longitude
         * The Longitude
         */
        public final void setLongitude(Double Longitude)
        {
            this.mLongitude = Longitude;
        }

        @SerializedName("Latitude")
        private Double mLatitude;
        @SerializedName("Longitude")
        private Double mLongitude;
    }
}
