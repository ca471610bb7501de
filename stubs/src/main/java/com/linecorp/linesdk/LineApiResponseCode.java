// Stand-in for the LINE SDK's LineApiResponseCode (com.linecorp.linesdk): the codes LineSDK switches on.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
	SUCCESS,
	CANCEL,
}
