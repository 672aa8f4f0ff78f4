/*
 * Stores the reverse-geocoded address for one coordinate pair, with Gson field names for JSON and
 * a Parcelable form. isUpdateRequired weighs the address's age, its distance from the current
 * location and the configured reverse geocoder source. updateAddress queries GeocodeHelper with
 * that source and, on success, overwrites every field and stamps the time. Equality looks only at
 * latitude and longitude.
 */
package org.lansaza.lib.location;

import android.content.Context;
import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.config.WeatherSettings;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.geocode.GeocodeHelper;
import org.lansaza.lib.options.ReverseGeocoderSource;
import org.lansaza.lib.utils.UnitHelper;

public class AddressData implements Parcelable {
    private static final String TAG = AppLog.tagFor(AddressData.class);

    /**
     * Milliseconds since the epoch of the last successful update; it is 0 until then, which makes
     * the age test in isUpdateRequired pass.
     */
    @SerializedName("last_update")
    private long lastUpdate = 0;

    @SerializedName("latitude")
    private double latitude = 0;

    @SerializedName("longitude")
    private double longitude = 0;

    @SerializedName("country")
    private String country = "";

    @SerializedName("country_code")
    private String countryCode = "";

    @SerializedName("postal_code")
    private String postalCode = "";

    @SerializedName("admin_area")
    private String adminArea = "";

    @SerializedName("locality")
    private String locality = "";

    @SerializedName("sub_locality")
    private String subLocality = "";

    @SerializedName("address")
    private String address = "";

    /**
     * Name of the ReverseGeocoderSource that produced the address; the initial empty value differs
     * from any enum name, so the first check asks for an update.
     */
    @SerializedName("source")
    private String source = "";

    protected AddressData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with address before source and
     * subLocality last; changing one side alone scrambles the fields.
     */
    protected AddressData(Parcel in) {
        lastUpdate = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        country = in.readString();
        countryCode = in.readString();
        postalCode = in.readString();
        adminArea = in.readString();
        locality = in.readString();
        address = in.readString();
        source = in.readString();
        subLocality = in.readString();
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public String getAddress() {
        return address;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DateTime getLastUpdate(DateTimeZone timezone) {
        // lastUpdate is taken as a UTC instant and shown in the requested zone.
        return new DateTime(lastUpdate, DateTimeZone.UTC).withZone(timezone);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Two addresses with identical coordinates are equal whatever their text or source;
        // coordinates are compared with exact double equality.
        return o instanceof AddressData
                && latitude == ((AddressData) o).latitude
                && longitude == ((AddressData) o).longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocality() {
        return locality;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public boolean hasCountry() {
        return country != null && !country.isEmpty();
    }

    /**
     * Both the age limit and the distance limit must be exceeded, unless the source changed.
     * Example with a 60-minute interval and a 5 km distance: 90 minutes old and 3 km away gives
     * false, 90 minutes and 6 km gives true, and a different source gives true at any age.
     */
    protected boolean isUpdateRequired(Context context, LocationData currentLocation) {
        ContentLoader cl = ContentLoader.getInstance(context);

        long maxAge = cl.getAddressUpdateInterval();
        float maxDistanceKm = cl.getAddressUpdateDistance();
        long currentAge = (System.currentTimeMillis() - lastUpdate);
        double delta = UnitHelper.haversineKm(getLatitude(), currentLocation.getLatitude(), getLongitude(), currentLocation.getLongitude());

        ReverseGeocoderSource rgSrc = WeatherSettings.Companion.getInstance(context).getReverseGeocoderSource();

        boolean updateRequired = (currentAge > maxAge && delta > maxDistanceKm) || !rgSrc.name().equals(source);

        // Ages are logged in minutes, under the delta label, and the distance in kilometres under
        // dst.
        AppLog.infoFormatted(
                TAG,
                "Address update required: %b src:%s!=%s [delta %dm>%dm AND dst %f>%fkm]",
                updateRequired,
                rgSrc,
                source,
                currentAge / 1000 / 60,
                maxAge / 1000 / 60,
                delta,
                maxDistanceKm);
        return updateRequired;
    }

    /**
     * Reverse-geocodes currentLocation with the configured source. An IllegalArgumentException
     * from the geocoder, or a null address, becomes a LocationException and leaves every field
     * unchanged, so the method returns only true.
     */
    protected boolean updateAddress(Context context, LocationData currentLocation) throws LocationException {
        long msStart = System.currentTimeMillis();
        double latitude = currentLocation.getLatitude();
        double longitude = currentLocation.getLongitude();
        Address addr;
        ReverseGeocoderSource rgSrc = WeatherSettings.Companion.getInstance(context).getReverseGeocoderSource();
        try {
            addr = GeocodeHelper.reverseGeocode(context, latitude, longitude, rgSrc);
        } catch (IllegalArgumentException e) {
            throw new LocationException(e.getMessage());
        }
        if (addr != null) {
            // The queried coordinates are kept so the distance test in isUpdateRequired measures
            // from them next time.
            this.latitude = latitude;
            this.longitude = longitude;
            source = rgSrc.name();
            // nullToEmpty keeps these fields non-null when the Address lacks a value.
            country = nullToEmpty(addr.getCountryName());
            countryCode = nullToEmpty(addr.getCountryCode());
            postalCode = nullToEmpty(addr.getPostalCode());
            address = nullToEmpty(addr.getAddressLine(0));
            adminArea = nullToEmpty(addr.getAdminArea());
            locality = GeocodeHelper.getBestLocality(addr);
            subLocality = GeocodeHelper.getPlaceName(addr);
            // Stamped after the geocoder returns, so the age counts from completion.
            lastUpdate = System.currentTimeMillis();
            return true;
        } else {
            throw new LocationException("Geocoder returned an empty address for: " + currentLocation);
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastUpdate);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(country);
        dest.writeString(countryCode);
        dest.writeString(postalCode);
        dest.writeString(adminArea);
        dest.writeString(locality);
        dest.writeString(address);
        dest.writeString(source);
        dest.writeString(subLocality);
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AddressData> CREATOR = new Parcelable.Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel in) {
            return new AddressData(in);
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };
}
