// Stands in for Google Play services' Api (play-services-base), which needs the Play services app
// on the device and is not on this build's class path. Only the API token that
// LocationServices.API hands to GoogleApiClient.Builder.addApi is kept; it carries nothing.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
