/*
 * Pairs a zzbve value with a separate version number and exposes single fields of that value
 * through package-private getters. Every getter except getVersion returns one field of info, so
 * values are read from the held reference at call time rather than captured when the descriptor is
 * made.
 */
package unnamed;

import android.content.pm.PackageInfo;

import com.google.android.gms.internal.ads.zzbve;

import java.util.List;

public final class PackageDescriptor {
    private final zzbve info;
    private final int version;

    public PackageDescriptor(zzbve info, int version) {
        this.info = info;
        this.version = version;
    }

    final int getVersion() {
        return this.version;
    }

    final PackageInfo getPackageInfo() {
        return this.info.c;
    }

    final String getPackageName() {
        return this.info.b;
    }

    final String getVersionName() {
        return this.info.d;
    }

    final String getSignature() {
        return this.info.f;
    }

    final List getPermissions() {
        return this.info.g;
    }

    final boolean isEnabled() {
        return this.info.i;
    }

    final boolean isTrusted() {
        return this.info.h;
    }
}
