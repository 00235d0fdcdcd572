/*
 * Runs one request and returns its raw response, or throws HodoError.
 */
package com.xy.reportsdk.http;

public interface INetwork {

    NetworkResponse performRequest(Request<?> request) throws HodoError;
}
