/*
 * Callback interface whose only method receives a GeocodeResponse result.
 */
package sylavia.babycabs.core.googlesearch;

public interface GoogleSearchListener {
    public void searchedResult(GeocodeResponse result);
}
