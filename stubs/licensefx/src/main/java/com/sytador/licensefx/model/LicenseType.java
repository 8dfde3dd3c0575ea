/* Stand-in for the maker's licensing library, which is not to be had. */
package com.sytador.licensefx.model;

public enum LicenseType {
    full,
    upgrade
}
