/*
 * Empty marker interface with no methods, so it declares no behaviour of its own.
 */
package app.plan;

public interface BubbleCallback {
}
