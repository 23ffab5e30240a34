// Stand-in for the native licence library's rights record (com.ellaza.license); stays empty.
package com.ellaza.license;

public class LicenseRightNew {
}
