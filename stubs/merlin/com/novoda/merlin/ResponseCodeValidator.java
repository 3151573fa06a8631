// Stand-in for com.novoda.merlin: decides which HTTP status of the endpoint counts as internet access.
package com.novoda.merlin;

public interface ResponseCodeValidator {
    boolean isResponseCodeValid(int responseCode);
}
