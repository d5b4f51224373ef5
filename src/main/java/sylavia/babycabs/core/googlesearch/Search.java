/*
 * Read-only view of a searched place: city, state and country names and codes, a numeric city id,
 * latitude and longitude, and a flag telling whether it is a Google search.
 */
package sylavia.babycabs.core.googlesearch;

public interface Search {
    public String toString();

    public boolean isGoogleSearch();

    public String getSearchCity();

    public int getSearchCityId();

    public String getSearchState();

    public String getSearchCountry();

    public String getSearchCityCode();

    public String getSearchStateCode();

    public String getSearchCountryCode();

    public double getLatitude();

    public double getLongitude();
}
