/* Stand-in for the maker's licensing library, which is not to be had. */
package com.sytador.licensefx.model;

/** A licence as the user entered it: e-mail, signature, type and version. */
public class ActiveLicense {
    private String userID;
    private byte[] licenseSignature;
    private LicenseType licenseType;
    private int licenseVersion;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setLicenseSignature(byte[] licenseSignature) {
        this.licenseSignature = licenseSignature;
    }

    public void setLicenseType(LicenseType licenseType) {
        this.licenseType = licenseType;
    }

    public void setLicenseVersion(int licenseVersion) {
        this.licenseVersion = licenseVersion;
    }

    public int getLicenseVersion() {
        return licenseVersion;
    }
}
