/*
 * OkHttp interceptor of the image requests Glide makes (MyGlideModule): adds the image CDN's
 * security key from the native key library, when it holds one, as the request's "key" header.
 * The stand-in library holds none, so requests go out as they are.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;

import app.common.data.network.AppApiKey;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String key = new AppApiKey(AppPrefs.getInstance()).getTcaCdnSecurityKey();
        if (key == null || key.isEmpty()) return chain.proceed(request);
        return chain.proceed(request.newBuilder().header("key", key).build());
    }
}
