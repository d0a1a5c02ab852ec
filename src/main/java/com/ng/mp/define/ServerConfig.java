/*
 * Holds server answer codes the client treats specially, in a fixed-size list.
 */
package com.ng.mp.define;

import java.util.Arrays;
import java.util.List;

public class ServerConfig {
	/** Answers that mean the session is no longer valid and the user must log in again. */
	public static final List<Integer> reconnectionStateList = Arrays.asList(-1001);
}
