/* Stand-in for the maker's licensing library, which is not to be had. */
package com.sytador.licensefx.core;

/** The answers a licence check gives. */
public enum LicenseStatus {
    VALID,
    NEWER_VERSION,
    OLDER_VERSION,
    INVALID
}
