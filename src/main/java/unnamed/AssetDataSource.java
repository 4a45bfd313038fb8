/*
 * Streams bytes from an app asset through the open, read and close cycle of MediaDataSourceBase,
 * and reports transfer start, progress and end to the base class. open turns the URI path into an
 * asset name, skips to the requested position and sets how many bytes may be read. read counts
 * that budget down, and close releases the stream and ends the transfer. A bytesRemaining of -1
 * means no limit is known.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public final class AssetDataSource extends MediaDataSourceBase {
    private long bytesRemaining;
    private InputStream inputStream;
    private boolean opened;
    private final AssetManager assets;
    private Uri uri;

    public static final class AssetDataSourceException extends DataReadException {
        public AssetDataSourceException(Throwable cause, int reason) {
            super(cause, reason);
        }
    }

    public AssetDataSource(Context context) {
        super(false);
        this.assets = context.getAssets();
    }

    @Override
    public void close() throws AssetDataSourceException {
        // uri is cleared before the stream is closed, so getUri returns null even if closing the
        // stream fails.
        this.uri = null;
        try {
            InputStream inputStream = this.inputStream;
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new AssetDataSourceException(e, 2000);
        } finally {
            this.inputStream = null;
            if (this.opened) {
                this.opened = false;
                onTransferEnded();
            }
        }
    }

    @Override
    public long open(DataSource dataSource) throws AssetDataSourceException {
        try {
            Uri uri = dataSource.uri;
            this.uri = uri;
            String path = Checks.checkNotNull(uri.getPath());
            // The prefix is 15 characters long, so substring(15) drops all of it:
            // /android_asset/a/b.mp3 becomes a/b.mp3, and other paths only lose a leading slash.
            if (path.startsWith("/android_asset/")) {
                path = path.substring(15);
            } else if (path.startsWith("/")) {
                path = path.substring(1);
            }
            onTransferInitializing(dataSource);
            InputStream open = this.assets.open(path, 1);
            this.inputStream = open;
            // A short skip means the asset ends before the requested position, and that case is
            // reported with its own reason code.
            if (open.skip(dataSource.position) < dataSource.position) {
                throw new AssetDataSourceException(null, 2008);
            }
            long length = dataSource.length;
            if (length != -1) {
                this.bytesRemaining = length;
            } else {
                long available = this.inputStream.available();
                this.bytesRemaining = available;
                // When available() returns Integer.MAX_VALUE, the length is treated as unknown.
                if (available == 2147483647L) {
                    this.bytesRemaining = -1L;
                }
            }
            this.opened = true;
            onTransferStarted(dataSource);
            return this.bytesRemaining;
        } catch (AssetDataSourceException e) {
            // Rethrown unchanged so the skip failure keeps its reason code; other IOExceptions get
            // one of two codes, depending on whether they are a FileNotFoundException.
            throw e;
        } catch (IOException e2) {
            throw new AssetDataSourceException(e2, e2 instanceof FileNotFoundException ? 2005 : 2000);
        }
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws AssetDataSourceException {
        // A zero-length request returns 0 before the end-of-data check runs.
        if (readLength == 0) {
            return 0;
        }
        long remaining = this.bytesRemaining;
        if (remaining == 0) {
            return -1;
        }
        try {
            if (remaining != -1) {
                // The cast cannot overflow, because the minimum is never larger than readLength.
                readLength = (int) Math.min(remaining, readLength);
            }
            int bytesRead = Empty.castNonNull(this.inputStream).read(buffer, offset, readLength);
            if (bytesRead == -1) {
                return -1;
            }
            long remainingBefore = this.bytesRemaining;
            if (remainingBefore != -1) {
                this.bytesRemaining = remainingBefore - bytesRead;
            }
            onBytesTransferred(bytesRead);
            return bytesRead;
        } catch (IOException e) {
            throw new AssetDataSourceException(e, 2000);
        }
    }
}
