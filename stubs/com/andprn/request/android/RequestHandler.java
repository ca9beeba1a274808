package com.andprn.request.android;

/**
 * Stand-in for the AndPRN (Sewoo) SDK's RequestHandler (a vendor download that is not served): the
 * runnable that reads the printer's answers. The fake printer sends none, so it ends at once.
 */
public class RequestHandler implements Runnable {
	public RequestHandler() {
	}

	public void run() {
	}
}
