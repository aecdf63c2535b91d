/*
 * Defines an enum with exactly two HTTP request methods, GET and POST.
 */
package com.meltazo.net;

public enum HttpMethod {
	GET, POST,
}
