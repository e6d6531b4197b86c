package com.qzonex.component.requestengine.request;

/**
 * Stand-in for the host's network request type; the request engine itself is not rebuilt.
 */
public class Request {
}
