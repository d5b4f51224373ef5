/*
 * Declares an empty class with no fields or methods.
 */
package sylavia.babycabs.core.utils;

public class DummyDataProvider {
}
