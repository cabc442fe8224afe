package com.zentaria.util.interfaces;

public interface PathConstants {
	/** System property holding the product's library folder */
	String LIBRARY_PATH_VARIABLE = "cs.library";
}
