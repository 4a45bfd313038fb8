/*
 * Loads an app asset as a ParcelFileDescriptor by filling in the open and close steps of the
 * shared asset-fetching base class, which receives the asset manager and path through the
 * constructor.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import java.io.IOException;

public class AssetFileDescriptorFetcher extends AssetDataFetcher<ParcelFileDescriptor> {
    public AssetFileDescriptorFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    @NonNull
    public Class<ParcelFileDescriptor> getDataClass() {
        return ParcelFileDescriptor.class;
    }

    @Override
    protected void close(ParcelFileDescriptor parcelFileDescriptor) throws IOException {
        parcelFileDescriptor.close();
    }

    @Override
    protected ParcelFileDescriptor loadResource(AssetManager assetManager, String assetPath) throws IOException {
        // openFd works only for assets stored uncompressed in the package, and only the underlying
        // descriptor is kept, which close later releases.
        return assetManager.openFd(assetPath).getParcelFileDescriptor();
    }
}
