/*
 * Holds a display name and a package name for an app; equals and hashCode both read only the
 * package name, so instances that share a package collapse to one entry in a HashSet or HashMap
 * whatever their names, and the name shows up only in toString.
 */
package com.ralrevio.connector.util.ant;

/**
 * An app (e.g. an ANT service) the ANT radio needs: its name for the user and its package, so the
 * user can be sent to install it. Equal when the packages are equal.
 */
public class AppInstallStatus {

    private final String mName;

    private final String mPackageName;

    public AppInstallStatus(String name, String packageName) {
        mName = name;
        mPackageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInstallStatus)) return false;
        return mPackageName.equals(((AppInstallStatus) o).mPackageName);
    }

    @Override
    public int hashCode() {
        return mPackageName.hashCode();
    }

    @Override
    public String toString() {
        return "AppInstallStatus [" + mName + " " + mPackageName + "]";
    }
}
