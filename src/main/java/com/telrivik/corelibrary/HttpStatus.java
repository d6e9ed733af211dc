/*
 * Maps a set of HTTP status codes to enum constants and back. Each constant holds its numeric
 * code, which getValue returns. fromInt goes the other way through a switch that lists every
 * constant's code by hand. Any code outside that list maps to HTTP_STATUS_BAD_REQUEST, so turning
 * an int into the enum and back gives the same number only for listed codes.
 */
package com.telrivik.corelibrary;

/**
 * Defines HTTP status codes
 */

public enum HttpStatus {
	/**
	 * Constants are grouped by response class (1xx to 5xx), and the argument is the code kept in
	 * value. A new constant also needs a matching case in fromInt; without one, fromInt returns
	 * the bad-request constant for its code.
	 */
	HTTP_STATUS_CONTINUE(100),
	HTTP_STATUS_SWITCHING_PROTOCOLS(101),
	HTTP_STATUS_OK(200),
	HTTP_STATUS_CREATED(201),
	HTTP_STATUS_ACCEPTED(202),
	HTTP_STATUS_NON_AUTHORITATIVE_INFORMATION(203),
	HTTP_STATUS_NO_CONTENT(204),
	HTTP_STATUS_RESET_CONTENT(205),
	HTTP_STATUS_PARTIAL_CONTENT(206),
	HTTP_STATUS_MULTIPLE_CHOICES(300),
	HTTP_STATUS_MOVED_PERMANENTLY(301),
	HTTP_STATUS_FOUND(302),
	HTTP_STATUS_SEE_OTHER(303),
	HTTP_STATUS_NOT_MODIFIED(304),
	HTTP_STATUS_USE_PROXY(305),
	HTTP_STATUS_UNUSED(306),
	HTTP_STATUS_TEMPORARY_REDIRECT(307),
	HTTP_STATUS_BAD_REQUEST(400),
	HTTP_STATUS_UNAUTHORIZED(401),
	HTTP_STATUS_PAYMENT_REQUIRED(402),
	HTTP_STATUS_FORBIDDEN(403),
	HTTP_STATUS_NOT_FOUND(404),
	HTTP_STATUS_METHOD_NOT_ALLOWED(405),
	HTTP_STATUS_NOT_ACCEPTABLE(406),
	HTTP_STATUS_PROXY_AUTHENTICATION_REQUIRED(407),
	HTTP_STATUS_REQUEST_TIMEOUT(408),
	HTTP_STATUS_CONFLICT(409),
	HTTP_STATUS_GONE(410),
	HTTP_STATUS_LENGTH_REQUIRED(411),
	HTTP_STATUS_PRECONDITION_FAILED(412),
	HTTP_STATUS_REQUEST_ENTITY_TOO_LONG(413),
	HTTP_STATUS_REQUEST_URI_TOO_LONG(414),
	HTTP_STATUS_UNSUPPORTED_MEDIA_TYPE(415),
	HTTP_STATUS_REQUEST_RANGE_NOT_SATISFIABLE(416),
	HTTP_STATUS_EXPECTATION_FAILED(417),
	HTTP_STATUS_INTERNAL_SERVER_ERROR(500),
	HTTP_STATUS_NOT_IMPLEMENTED(501),
	HTTP_STATUS_BAD_GATEWAY(502),
	HTTP_STATUS_SERVICE_UNAVAILABLE(503),
	HTTP_STATUS_GATEWAY_TIMEOUT(504),
	HTTP_STATUS_HTTP_VERSION_NOT_SUPPORTED(505);
	
	/**
	 * Set once by the constructor and never changed, so each constant keeps the code it was
	 * declared with.
	 */
	private int value;
	
	private HttpStatus(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return this.value;
	}
	
	/**
	 * Returns the constant whose code equals value; for example, fromInt(404) gives
	 * HTTP_STATUS_NOT_FOUND. It never returns null and never throws.
	 */
	public static HttpStatus fromInt(int value)
	{
		HttpStatus status;
		
		switch (value) {
		case 100:
			status = HTTP_STATUS_CONTINUE;
			break;
			
		case 101:
			status = HTTP_STATUS_SWITCHING_PROTOCOLS;
			break;
			
		case 200:
			status = HTTP_STATUS_OK;
			break;

		case 201:
			status = HTTP_STATUS_CREATED;
			break;

		case 202:
			status = HTTP_STATUS_ACCEPTED;
			break;

		case 203:
			status = HTTP_STATUS_NON_AUTHORITATIVE_INFORMATION;
			break;

		case 204:
			status = HTTP_STATUS_NO_CONTENT;
			break;

		case 205:
			status = HTTP_STATUS_RESET_CONTENT;
			break;

		case 206:
			status = HTTP_STATUS_PARTIAL_CONTENT;
			break;

		case 300:
			status = HTTP_STATUS_MULTIPLE_CHOICES;
			break;

		case 301:
			status = HTTP_STATUS_MOVED_PERMANENTLY;
			break;

		case 302:
			status = HTTP_STATUS_FOUND;
			break;

		case 303:
			status = HTTP_STATUS_SEE_OTHER;
			break;

		case 304:
			status = HTTP_STATUS_NOT_MODIFIED;
			break;

		case 305:
			status = HTTP_STATUS_USE_PROXY;
			break;

		case 306:
			status = HTTP_STATUS_UNUSED;
			break;

		case 307:
			status = HTTP_STATUS_TEMPORARY_REDIRECT;
			break;

		case 400:
			status = HTTP_STATUS_BAD_REQUEST;
			break;

		case 401:
			status = HTTP_STATUS_UNAUTHORIZED;
			break;

		case 402:
			status = HTTP_STATUS_PAYMENT_REQUIRED;
			break;

		case 403:
			status = HTTP_STATUS_FORBIDDEN;
			break;

		case 404:
			status = HTTP_STATUS_NOT_FOUND;
			break;

		case 405:
			status = HTTP_STATUS_METHOD_NOT_ALLOWED;
			break;

		case 406:
			status = HTTP_STATUS_NOT_ACCEPTABLE;
			break;

		case 407:
			status = HTTP_STATUS_PROXY_AUTHENTICATION_REQUIRED;
			break;

		case 408:
			status = HTTP_STATUS_REQUEST_TIMEOUT;
			break;

		case 409:
			status = HTTP_STATUS_CONFLICT;
			break;

		case 410:
			status = HTTP_STATUS_GONE;
			break;

		case 411:
			status = HTTP_STATUS_LENGTH_REQUIRED;
			break;

		case 412:
			status = HTTP_STATUS_PRECONDITION_FAILED;
			break;

		case 413:
			status = HTTP_STATUS_REQUEST_ENTITY_TOO_LONG;
			break;

		case 414:
			status = HTTP_STATUS_REQUEST_URI_TOO_LONG;
			break;

		case 415:
			status = HTTP_STATUS_UNSUPPORTED_MEDIA_TYPE;
			break;

		case 416:
			status = HTTP_STATUS_REQUEST_RANGE_NOT_SATISFIABLE;
			break;

		case 417:
			status = HTTP_STATUS_EXPECTATION_FAILED;
			break;

		case 500:
			status = HTTP_STATUS_INTERNAL_SERVER_ERROR;
			break;

		case 501:
			status = HTTP_STATUS_NOT_IMPLEMENTED;
			break;

		case 502:
			status = HTTP_STATUS_BAD_GATEWAY;
			break;

		case 503:
			status = HTTP_STATUS_SERVICE_UNAVAILABLE;
			break;

		case 504:
			status = HTTP_STATUS_GATEWAY_TIMEOUT;
			break;

		case 505:
			status = HTTP_STATUS_HTTP_VERSION_NOT_SUPPORTED;
			break;
			
		// Any unlisted code, such as 418, 0 or a negative number, lands here. So
		// fromInt(418).getValue() returns 400, not 418, and callers cannot tell an unknown code
		// from a real 400.
		default:
			status = HTTP_STATUS_BAD_REQUEST;
			break;
		}
		
		return status;
	}
}
