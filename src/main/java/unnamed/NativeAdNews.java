package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblabex.cryptocyrrency.R;

/**
 * Base of the native ads shown as rows of the news list: the row's title, description,
 * call-to-action, image and "Ad" label, found among the view's children once it is inflated.
 */
public class NativeAdNews extends FrameLayout {
    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView ctaView;
    protected ImageView imageView;
    protected TextView adLabel;

    public NativeAdNews(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        ctaView = findViewById(R.id.cta);
        imageView = findViewById(R.id.image_view);
        adLabel = findViewById(R.id.ad_label);
    }
}
