/*
 * Declares an empty class with no fields and no methods.
 */
package com.telrofen.base;

public class CloudSettingInfo {
}
