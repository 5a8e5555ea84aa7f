/*
 * Stand-in for the maker's base library (com.qxq.base.QxqBasePresenter): written from the app's
 * callers, not from the library. The app's presenter only extends it, typed by its view; it has
 * no members of its own.
 */
package com.qxq.base;

public abstract class QxqBasePresenter<V> {
}
