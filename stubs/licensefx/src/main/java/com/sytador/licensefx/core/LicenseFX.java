/* Stand-in for the maker's licensing library, which is not to be had. */
package com.sytador.licensefx.core;

import com.sytador.licensefx.model.ActiveLicense;

/**
 * Checks and keeps the licence of one version of an application. This stand-in holds no key to
 * verify a signature with, so it never answers VALID or NEWER_VERSION.
 */
public class LicenseFX {
    private final int version;
    private ActiveLicense activeLicense;

    /**
     * @param version   The version of the application this instance checks licences for.
     */
    public LicenseFX(int version) {
        this.version = version;
    }

    public LicenseStatus getLicenseStatus(ActiveLicense license) {
        return license.getLicenseVersion() < version ? LicenseStatus.OLDER_VERSION : LicenseStatus.INVALID;
    }

    public void storeActiveLicense(ActiveLicense license) {
        activeLicense = license;
    }
}
