/*
 * Async transform that appends one query parameter to the shared builder, named by a flag and set
 * to "12", and returns the resulting string as an already-completed future.
 */
package unnamed;

import android.net.Uri;

public final class QueryParamAppender implements AsyncTransform {
    public final Uri.Builder queryBuilder;

    public QueryParamAppender(Uri.Builder builder) {
        this.queryBuilder = builder;
    }

    @Override
    public final pu4 apply(Object obj) {
        Uri.Builder builder = this.queryBuilder;
        builder.appendQueryParameter((String) FlagStore.getInstance().get(AdFlags.QUERY_PARAM_NAME), "12");
        return FutureUtils.immediate(builder.toString());
    }
}
