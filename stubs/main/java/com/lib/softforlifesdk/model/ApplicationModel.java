package com.lib.softforlifesdk.model;

/**
 * Stand-in for the maker's SDK app model (not served by any registry): a type only.
 */
public class ApplicationModel {
}
