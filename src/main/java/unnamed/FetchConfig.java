/*
 * Immutable pair of fetch settings that only Builder can create, by copying the builder's current
 * values. fetchTimeout always keeps the builder default of 60, while the minimum interval can be
 * overridden.
 */
package unnamed;

import androidx.annotation.NonNull;

public class FetchConfig
{
private final long fetchTimeout;
private final long minimumFetchInterval;

public long getFetchTimeout()
{
return this.fetchTimeout;
}

public long getMinimumFetchInterval()
{
return this.minimumFetchInterval;
}

private FetchConfig(Builder builder)
{
this.fetchTimeout = builder.fetchTimeout;
this.minimumFetchInterval = builder.minimumFetchInterval;
}

public static class Builder
{
private long fetchTimeout = 60L;
private long minimumFetchInterval = com.google.firebase.remoteconfig.internal.d.j;

@NonNull
public FetchConfig build()
{
return new FetchConfig(this);
}

@NonNull
public Builder setMinimumFetchInterval(long n)
{
// Zero is accepted; a negative value throws and leaves the builder unchanged.
if ( n >= 0 )
{
this.minimumFetchInterval = n;
return this;
}
throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + n + " is an invalid argument");
}
}

}
