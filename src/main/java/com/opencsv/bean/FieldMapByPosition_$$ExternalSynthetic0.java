/*
 * Declares an empty public class that has no fields, methods or behaviour.
 */
package com.opencsv.bean;

public class FieldMapByPosition_$$ExternalSynthetic0 {
}
