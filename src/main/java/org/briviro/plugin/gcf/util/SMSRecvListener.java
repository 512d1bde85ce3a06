/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package org.briviro.plugin.gcf.util;

public interface SMSRecvListener {
}
