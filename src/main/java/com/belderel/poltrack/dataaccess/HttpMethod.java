/*
 * The request verbs HttpRequestAsyncTask can send; it uses GET unless setHttpMethod chooses POST.
 */
package com.belderel.poltrack.dataaccess;

public enum HttpMethod
{
	GET, POST
}
