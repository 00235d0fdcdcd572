package com.xy.reportsdk.http;

public interface INetwork {

    NetworkResponse performReuqest(Request<?> request) throws HodoError;
}
