package com.xy.reportsdk.http;

public class NoConnctionError extends HodoError {
}
