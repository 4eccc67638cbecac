package com.drabetro.http;

/**
 * The GET request DrabeTroApi uses (field getRequest); all behaviour is GetRequest's.
 */
public class ImageFetcher extends GetRequest {
}
