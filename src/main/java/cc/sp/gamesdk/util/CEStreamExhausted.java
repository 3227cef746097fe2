/*
 * Message-less IOException subtype, told apart from other I/O failures only by its type.
 */
package cc.sp.gamesdk.util;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
