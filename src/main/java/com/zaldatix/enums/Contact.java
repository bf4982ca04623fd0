/*
 * Lists the three contact channels; Home passes EMAIL to Utilities.contact for email support.
 */
package com.zaldatix.enums;

public enum Contact {
  EMAIL, FACEBOOK, GROUP
}
