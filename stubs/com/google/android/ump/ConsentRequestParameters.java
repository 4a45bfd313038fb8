/*
 * Stand-in for UMP's consent request parameters (see ConsentInformation): the app builds them
 * with no options.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
