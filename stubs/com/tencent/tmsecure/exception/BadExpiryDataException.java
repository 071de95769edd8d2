// Stand-in for the security SDK's BadExpiryDataException: thrown when the licence expiry data fails its check.
package com.tencent.tmsecure.exception;

public class BadExpiryDataException extends RuntimeException {
}
