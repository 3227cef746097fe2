/*
 * Checked IOException subtype whose only behaviour is passing its message to IOException.
 */
package cc.sp.gamesdk.util;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String s) {
		super(s);
	}
}
