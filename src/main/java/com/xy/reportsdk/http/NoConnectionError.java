/*
 * HodoError subtype; callers can tell it apart by type alone.
 */
package com.xy.reportsdk.http;

public class NoConnectionError extends HodoError {
}
