/*
 * Holds the location ApiDefinition, built with a null Api and a LocationClientFactory as its
 * client builder.
 */
package app.location;

import api.ApiDefinition;

public final class LocationApis {
    /** The fused location API; Play services' own Api object is not here (LocationServices is a stand-in). */
    public static final ApiDefinition LOCATION_API = new ApiDefinition(null, new LocationClientFactory());
}
