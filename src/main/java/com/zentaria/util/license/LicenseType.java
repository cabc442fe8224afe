/*
 * Two licence kinds, CADREADER and CATIA5.
 */
package com.zentaria.util.license;

public enum LicenseType {
	CADREADER, CATIA5;
}
