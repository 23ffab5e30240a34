package com.ellaza.android.model;

/** A new version announced by the update check. */
public class VersionInfo {
}
