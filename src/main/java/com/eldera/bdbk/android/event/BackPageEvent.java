/*
 * Empty marker event; subscribers match on its type alone.
 */
package com.eldera.bdbk.android.event;

public class BackPageEvent {
}
