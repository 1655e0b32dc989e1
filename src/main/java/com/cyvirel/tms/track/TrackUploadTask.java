/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyvirel.tms.track;

public class TrackUploadTask {
}
