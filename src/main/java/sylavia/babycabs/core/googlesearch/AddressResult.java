/*
 * Maps one geocoding result parsed from JSON onto the Search interface. Latitude and longitude are
 * read from the nested geometry.location object. City, state and country, in long or short form,
 * are found by scanning address_components for the first entry whose types list holds locality,
 * administrative_area_level_1 or country.
 */
package sylavia.babycabs.core.googlesearch;

import java.util.List;

/**
 * One element of a geocoding reply's "results"; the field names are the JSON keys.
 */
public class AddressResult implements Search {
    private String formatted_address;
    private Geometry geometry;
    private List<Component> address_components;

    private static class Geometry {
        Location location;
    }

    private static class Location {
        double lat;
        double lng;
    }

    private static class Component {
        String long_name;
        String short_name;
        List<String> types;
    }

    public String getFormattedAddress() {
        return formatted_address;
    }

    @Override
    public double getLatitude() {
        // Returns 0 when either geometry or its location is missing, the same value a point on the
        // equator would give.
        return geometry == null || geometry.location == null ? 0 : geometry.location.lat;
    }

    @Override
    public double getLongitude() {
        return geometry == null || geometry.location == null ? 0 : geometry.location.lng;
    }

    /**
     * The row text of the suggestion lists.
     */
    @Override
    public String toString() {
        return formatted_address;
    }

    @Override
    public boolean isGoogleSearch() {
        return true;
    }

    @Override
    public String getSearchCity() {
        // Returns the long name of the first locality component, or null when there is none.
        return component("locality", false);
    }

    /**
     * Geocoding results carry no numeric city id.
     */
    @Override
    public int getSearchCityId() {
        return -1;
    }

    @Override
    public String getSearchState() {
        return component("administrative_area_level_1", false);
    }

    @Override
    public String getSearchCountry() {
        return component("country", false);
    }

    @Override
    public String getSearchCityCode() {
        return component("locality", true);
    }

    @Override
    public String getSearchStateCode() {
        return component("administrative_area_level_1", true);
    }

    @Override
    public String getSearchCountryCode() {
        return component("country", true);
    }

    /**
     * The long or short name of the first address component of that type, or null.
     */
    private String component(String type, boolean shortName) {
        // A reply without address_components, or a component without types, is skipped rather than
        // throwing. When two components share a type, list order decides; for example, two
        // locality entries return the first one.
        if (address_components != null) {
            for (Component c : address_components) {
                if (c.types != null && c.types.contains(type)) {
                    return shortName ? c.short_name : c.long_name;
                }
            }
        }
        return null;
    }
}
